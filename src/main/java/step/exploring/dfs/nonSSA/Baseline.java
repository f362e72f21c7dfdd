/*
 * Explores the decision graph depth first without keeping solver state between queries: each
 * branch query resets the solver and re-asserts the whole path condition held on the inherited
 * expres stack. Statements that are not decisions are turned into definitions and inlined, through
 * a name-to-expression map, into later conditions instead of being sent to the solver. Each leaf
 * reached with a satisfiable path is counted as feasible and handed to the test runner.
 */
package step.exploring.dfs.nonSSA;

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

public class Baseline extends NonSSAApproaches {

    public Baseline(DecisionGraph decisionGraph,
                    SMTSolver timedSolver,
                    ModelTester testRunner) {
        super(decisionGraph, testRunner, timedSolver);
    }

    @Override
    protected void step(Unit currentUnit, HashMap<String, SMTExpr> prevStack) {
        Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);
        if (!outEdges.isEmpty()) {
            DecisionGraphEdge thenEdge = null;
            DecisionGraphEdge elseEdge = null;
            DecisionGraphEdge fallThroughEdge = null;
            for (DecisionGraphEdge edge : outEdges) {
                // An edge whose statement is not a DecisionStmt is treated as a fall-through. When
                // one exists, the then and else edges of this unit are not explored.
                if(!(edge.getJimpleStmt() instanceof DecisionStmt)){
                    fallThroughEdge=edge;
                }
                else {
                    if (edge.isThenEdge())
                        thenEdge = edge;
                    if (edge.isElseEdge())
                        elseEdge = edge;
                }
            }
            if(fallThroughEdge!=null){
                SMTDefun smtDefun=sw.convertFieldStmtToSMTDefun(fallThroughEdge.getJimpleStmt());
                // A statement that converts to no definition adds nothing to the map, but the walk
                // still follows the edge.
                if(smtDefun!=null){
                    // The put goes into the map passed to this call; when the call comes from
                    // processNoninc, that is the map created for this branch.
                    SMTExpr simplifiedDef=InlineExpression.passArgToParameter(smtDefun.getDefinition(), prevStack);
                    prevStack.put(smtDefun.getName().getName(), simplifiedDef);
                }
                step(decisionGraph.getDest(fallThroughEdge), prevStack);
                return;
            }
            processNoninc(thenEdge, prevStack);
            processNoninc(elseEdge, prevStack);
        } else {
            state.incFeasible();
            Timer.setTimer(TimerState.Rest);
            testRunner.test(solver);
            Timer.setTimer(TimerState.Explorer);
        }
    }

    protected void processNoninc(DecisionGraphEdge edge, HashMap<String, SMTExpr> prevStack) {
        if (edge != null) {
            SMTExpr exp = sw.convertDecisionStmtToSMTExpr((DecisionStmt)(edge.getJimpleStmt()));
            exp=InlineExpression.passArgToParameter(exp, prevStack);
            // The reset drops the previous query, so the loop must assert every pushed condition,
            // with this edge's condition last. The pop afterwards restores the stack for the
            // sibling edge.
            solver.resetContext();
            expres.push(exp);
            for (SMTExpr e : expres)
                solver.assertExpr(e);
            boolean goOn = solver.checkSat();
            if (goOn) {
                state.inSolvableQuery();
                step(decisionGraph.getDest(edge), new TransparentHashMap<String, SMTExpr>(prevStack));
            } else {
                state.inUnsolvableQuery();
            }
            expres.pop();
            return;
        }
    }

}
