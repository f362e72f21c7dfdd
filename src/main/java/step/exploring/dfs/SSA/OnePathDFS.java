/*
 * Explores every path of the decision graph depth-first using solver push/pop scopes, and only
 * checks satisfiability at leaves. Each edge's definitions and assertions are stacked while
 * descending, so infeasible prefixes are still walked to the end.
 */
package step.exploring.dfs.SSA;

import java.util.Collection;

import soot.Unit;

import step.decisionGraph.DecisionGraph;
import step.decisionGraph.DecisionGraphEdge;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;
import step.genTests.ModelTester;
import step.solving.solver.SMTSolver;
import step.timer.Timer;
import step.timer.TimerState;

public class OnePathDFS extends SSAApproaches {

	protected OnePathDFS(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver) {
		super(decisionGraph, testRunner, solver);
	}

	@Override
	protected void step(Unit currentUnit) {
		Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);
		if (!outEdges.isEmpty()) {
			for (DecisionGraphEdge edge : outEdges) {
				solver.pushState();
				for (SMTDefun defun : edge.getDefinitions())
					solver.define(defun);
				for (SMTExpr expr : edge.getAssertions())
					solver.assertExpr(expr);
				step(decisionGraph.getDest(edge));
				solver.popState();
			}
		} else {
			// This is the only satisfiability check, so an unsat path is counted as a pruning just
			// once, at its leaf.
			boolean feasiblePath = solver.checkSat();
			if (!feasiblePath) {
				state.incPrunings();
			} else {
				state.incFeasible();
				Timer.setTimer(TimerState.Rest);
				this.testRunner.test(solver);
				Timer.setTimer(TimerState.Explorer);
			}
		}
	}
}
