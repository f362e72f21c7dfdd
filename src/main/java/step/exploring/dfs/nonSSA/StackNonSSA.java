/*
 * Explores the decision graph depth-first, carrying a per-path map of variable definitions that
 * are inlined into branch conditions in place of SSA names. A fall-through edge adds its
 * definition to the map and continues. Decision edges each assert their inlined condition inside a
 * solver push/pop, and the edge is followed only if the check is SAT. A unit with no out edges
 * counts one feasible path and runs a test from the solver's current state.
 */
package step.exploring.dfs.nonSSA;

import com.microsoft.z3.BoolExpr;

import java.util.Collection;
import java.util.HashMap;

import soot.DecisionStmt;
import soot.Unit;

import step.decisionGraph.DecisionGraph;
import step.decisionGraph.DecisionGraphEdge;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;
import step.exploring.dfs.TransparentHashMap;
import step.genTests.ModelTester;
import step.solving.solver.SMTSolver;
import step.timer.Timer;
import step.timer.TimerState;

public class StackNonSSA extends NonSSAApproaches {

	protected StackNonSSA(DecisionGraph cfg, ModelTester testRunner, SMTSolver solver) {
		super(cfg, testRunner, solver);
	}

	@Override
	protected void step(Unit currentUnit, HashMap<String, SMTExpr> prevStack) {
		Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);
		if (!outEdges.isEmpty()) {
			DecisionGraphEdge thenEdge = null;
			DecisionGraphEdge elseEdge = null;
			DecisionGraphEdge fallThroughEdge = null;

			// If several non-decision edges exist, the last one seen becomes the fall-through
			// edge.
			for (DecisionGraphEdge edge : outEdges) {
				if (edge.getJimpleStmt() instanceof DecisionStmt) {
					if (edge.isThenEdge()) {
						thenEdge = edge;
					}
					if (edge.isElseEdge()) {
						elseEdge = edge;
					}
				} else
					fallThroughEdge = edge;
			}
			// Each level gets its own map built from prevStack, and this level's definitions are
			// put only into this map.
			HashMap<String, SMTExpr> currStack = new TransparentHashMap<String, SMTExpr>(prevStack);

			// When a fall-through edge exists, any decision edges at this unit are not explored.
			if (fallThroughEdge != null) {
				SMTDefun smtDefun = sw.convertFieldStmtToSMTDefun(fallThroughEdge.getJimpleStmt());
				if (smtDefun != null) {
					// The definition is inlined against the current stack before it is stored, so
					// later lookups get the substituted form.
					SMTExpr simplifiedDef = InlineExpression.passArgToParameter(smtDefun.getDefinition(), currStack);
					currStack.put(smtDefun.getName().getName(), simplifiedDef);

				}

				step(decisionGraph.getDest(fallThroughEdge), currStack);
			} else {
				processInc(thenEdge, currStack);
				processInc(elseEdge, currStack);
			}
		} else {
			NonSSAApproaches.state.incFeasible();
			// The timer is switched to Rest around the test and back to Explorer afterwards, so
			// testing time is not counted as exploration.
			Timer.setTimer(TimerState.Rest);
			testRunner.test(solver);
			Timer.setTimer(TimerState.Explorer);
		}
	}

	/**
	 * The then edge is handled before the else edge. The pop runs after both SAT and UNSAT
	 * outcomes, so one branch's condition is never asserted while its sibling is checked.
	 */
	protected void processInc(DecisionGraphEdge edge, HashMap<String, SMTExpr> currStack) {
		if (edge != null) {
			SMTExpr exp = sw.convertDecisionStmtToSMTExpr((DecisionStmt) edge.getJimpleStmt());
			exp = InlineExpression.passArgToParameter(exp, currStack);
			solver.pushState();
			solver.assertBoolExpr((BoolExpr) solver.getAST(exp));
			boolean goon = solver.checkSat();
			if (goon) {
				state.inSolvableQuery();
				step(decisionGraph.getDest(edge), new TransparentHashMap<String, SMTExpr>(currStack));
			} else {
				state.inUnsolvableQuery();
			}
			solver.popState();
		}
	}

}
