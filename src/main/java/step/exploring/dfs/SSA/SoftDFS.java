/*
 * Depth-first search over every path of the decision graph using switchable assumptions. Each
 * edge's constraints are pushed onto the assumptions stack, the path is checked with the solver,
 * and only satisfiable prefixes are followed. A leaf counts as a feasible path and triggers a test
 * run, with the timer moved out of the explorer phase while testing.
 */
package step.exploring.dfs.SSA;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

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

public class SoftDFS extends SSAApproaches {
	private static AssumptionBuilder assumeBuilder;

	protected SoftDFS(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver) {
		super(decisionGraph, testRunner, solver);
		assumeBuilder = new AssumptionBuilder(solver);
	}

	@Override
	protected void step(Unit currentUnit) {
		Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);
		if (!outEdges.isEmpty()) {
			for (DecisionGraphEdge edge : outEdges) {

				// Holds switch literals for this edge only, so exactly these can be popped after
				// its subtree.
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
				for (Map.Entry<SMTExpr, SMTExpr> entry : edge.getNullAssertions().entrySet()) {
					SMTLiteral lit = assumeBuilder.addAssumption(entry.getValue());
					newAssumptions.add(lit);

				}
				for (Map.Entry<SMTExpr, SMTExpr> entry : edge.getNotNullAssertions().entrySet()) {
					SMTLiteral lit = assumeBuilder.addAssumption(entry.getValue());
					newAssumptions.add(lit);
				}
				assumptions.addAll(newAssumptions);

				boolean goOn = true;
				// An edge that adds no constraint skips the solver call and is followed directly.
				if (newAssumptions.size() > 0) {
					goOn = solver.checkSat(assumptions);
				}
				if (goOn) {
					step(decisionGraph.getDest(edge));
				} else {
					state.incPrunings();
				}
				// Pops this edge's switches before the next sibling edge is tried, so siblings
				// never see each other's constraints.
				assumptions.removeAll(newAssumptions);
			}
		} else {
			state.incFeasible();
			// Test time is charged to Rest rather than Explorer, and the Explorer timer resumes
			// afterward.
			Timer.setTimer(TimerState.Rest);
			testRunner.test(solver);
			Timer.setTimer(TimerState.Explorer);
		}
	}
}
