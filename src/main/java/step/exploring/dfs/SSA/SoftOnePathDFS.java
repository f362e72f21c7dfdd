/*
 * Depth-first enumeration of every path of the decision graph. It loads each edge's definitions
 * and assertions as switchable assumptions without checking them while descending. The solver runs
 * once per leaf on the whole path, counting unsat paths as pruned and testing satisfiable ones.
 */
package step.exploring.dfs.SSA;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import soot.Unit;

import step.decisionGraph.DecisionGraph;
import step.decisionGraph.DecisionGraphEdge;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.genTests.ModelTester;
import step.solving.solver.SMTSolver;
import step.timer.Timer;
import step.timer.TimerState;

public class SoftOnePathDFS extends SSAApproaches {
	private static AssumptionBuilder assumeBuilder;

	protected SoftOnePathDFS(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver) {
		super(decisionGraph, testRunner, solver);
		assumeBuilder = new AssumptionBuilder(solver);
	}

	@Override
	protected void step(Unit currentUnit) {

		Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);
		if (!outEdges.isEmpty()) {
			for (DecisionGraphEdge edge : outEdges) {

				List<SMTLiteral> newAssumptions = new ArrayList<>();

				for (SMTDefun defun : edge.getDefinitions()) {
					SMTLiteral var = defun.getName();
					// The declared flag on the literal keeps each name from being declared twice
					// across edges.
					if (!var.declared) {
						var.declared = true;
						solver.declare(var);
					}
					SMTLiteral lit = assumeBuilder.addAssumption(defun.getAssertion());
					newAssumptions.add(lit);
				}
				for (SMTExpr expr : edge.getAssertions()) {
					SMTLiteral lit = assumeBuilder.addAssumption(expr);
					newAssumptions.add(lit);
				}
				// Only definitions and assertions are loaded here; the null and not-null assertion
				// maps of the edge are not turned into assumptions.
				assumptions.addAll(newAssumptions);

				step(decisionGraph.getDest(edge));

				// Pops this edge's switches so the next sibling path starts from the parent's
				// assumptions.
				assumptions.removeAll(newAssumptions);
			}
		} else {
			// path feasibility is only checked once a leaf is reached
			boolean feasiblePath = solver.checkSat(assumptions);
			if (!feasiblePath) {
				state.incPrunings();
			} else {
				state.incFeasible();
				// Test time is charged to Rest, and the Explorer timer resumes once the test run
				// returns.
				Timer.setTimer(TimerState.Rest);
				testRunner.test(solver);
				Timer.setTimer(TimerState.Explorer);
			}
		}
	}

}
