/*
 * Explores every path of the decision graph depth-first, but without incremental solving: each
 * step re-solves the whole path from scratch. The shared edges list holds the current root-to-node
 * path; processNoninc appends an edge, rebuilds the solver context from every edge on that path,
 * and recurses only when the query is satisfiable.
 */
package step.exploring.dfs.SSA;

import java.util.ArrayList;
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

public class NonIncSSADFS extends SSAApproaches {

	protected NonIncSSADFS(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver) {
		super(decisionGraph, testRunner, solver);
	}

	@Override
	protected void step(Unit currentUnit) {
		Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);
		if (!outEdges.isEmpty()) {
			DecisionGraphEdge thenEdge = null;
			DecisionGraphEdge elseEdge = null;
			for (DecisionGraphEdge edge : outEdges) {
				if (edge.isThenEdge())
					thenEdge = edge;
				if (edge.isElseEdge())
					elseEdge = edge;
			}
			// processNoninc skips a null argument, so a branch without a then or else edge is
			// passed over.
			processNoninc(thenEdge);
			processNoninc(elseEdge);
		} else {
			state.incFeasible();
			Timer.setTimer(TimerState.Rest);
			Timer.setTimer(TimerState.Explorer);
		}
	}
	
	/**
	 * Shared by all recursion levels, in root-to-node order; each call removes its own edge
	 * afterward so siblings see the parent's path.
	 */
	protected ArrayList<DecisionGraphEdge> edges = new ArrayList<>();
	protected void processNoninc(DecisionGraphEdge edge) {
		if (edge != null) {
			edges.add(edge);
			// Resetting drops all earlier state, so every definition and assertion along the path
			// must be reloaded before each check.
			solver.resetContext();
			for (DecisionGraphEdge d : edges) {
				for (SMTDefun defun : d.getDefinitions())
					solver.define(defun);
				for (SMTExpr exp : d.getAssertions()) {
					solver.assertExpr(exp);
				}
			}
			boolean goOn = solver.checkSat();
			
			if (goOn) {
				state.inSolvableQuery();
				step(decisionGraph.getDest(edge));
				
			}
			else {
				state.inUnsolvableQuery();
			}
			edges.remove(edge);
		}
	}
}
