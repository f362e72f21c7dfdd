/*
 * Explores the decision graph depth first, taking each unit's then edge before its else edge, and
 * runs the test runner at every unit without outgoing edges. The variant without a map keeps
 * assertions and definitions in the solver, and each edge's additions are scoped by a
 * pushState/popState pair. The map variant instead inlines earlier definitions into each assertion
 * through a per-edge name-to-expression map, so the solver receives only assertions.
 */
package step.exploring.dfs.SSA;

import com.microsoft.z3.BoolExpr;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import soot.Unit;

import step.decisionGraph.DecisionGraph;
import step.decisionGraph.DecisionGraphEdge;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;
import step.exploring.dfs.TransparentHashMap;
import step.exploring.dfs.nonSSA.InlineExpression;
import step.genTests.ModelTester;
import step.solving.solver.SMTSolver;
import step.timer.Timer;
import step.timer.TimerState;

public class StackSSA extends SSAApproaches{

    Set<SMTExpr> knownNull =new HashSet<>();

    Set<SMTExpr> knownNotNull =new HashSet<>();

    protected StackSSA(DecisionGraph decisionGraph,
                       ModelTester testRunner,
                       SMTSolver solver) {
        super(decisionGraph, testRunner , solver);
    }

    @Override
    protected void step(Unit currentUnit){
        // Only edges marked then or else are kept. If several edges carry the same mark, the last
        // one wins, and a missing branch stays null, which processInc skips.
        Collection<DecisionGraphEdge> outEdges =  decisionGraph.getOutEdges(currentUnit);
        if(!outEdges.isEmpty()) {
            DecisionGraphEdge thenEdge = null;
            DecisionGraphEdge elseEdge = null;
            for (DecisionGraphEdge edge : outEdges) {
                if (edge.isThenEdge())
                    thenEdge = edge;
                if (edge.isElseEdge())
                    elseEdge = edge;
            }
            processInc(thenEdge);
            processInc(elseEdge);
        }
        else{
            // A unit without outgoing edges ends a path whose checks all passed, so it is counted
            // as feasible before the test run.
            state.incFeasible();
            Timer.setTimer(TimerState.Rest);
            testRunner.test(solver);
            Timer.setTimer(TimerState.Explorer);
        }
    }

    /**
     * Descends only when this edge's assertions are satisfiable together with everything already
     * asserted or defined on the path. Definitions are added after the check, so they reach only
     * the destination's edges. popState then removes both, so the solver is ready for the sibling
     * edge.
     */
    protected void processInc(DecisionGraphEdge edge){
        if(edge!=null) {
            solver.pushState();
            for (SMTExpr expr : edge.getAssertions()) {
                solver.assertBoolExpr((BoolExpr) solver.getAST(expr));
            }
            boolean goOn = solver.checkSat();
            if (goOn) {
                state.inSolvableQuery();
                for (SMTDefun defun : edge.getDefinitions()) {
                    solver.define(defun);
                }
                step(decisionGraph.getDest(edge));
            } else {
                state.inUnsolvableQuery();
            }
            solver.popState();
        }
    }


    protected void step(Unit currentUnit, HashMap<String, SMTExpr> prevStack){
        Collection<DecisionGraphEdge> outEdges =  decisionGraph.getOutEdges(currentUnit);
        if(!outEdges.isEmpty()) {
            DecisionGraphEdge thenEdge =null;
            DecisionGraphEdge elseEdge =null;
            for(DecisionGraphEdge edge: outEdges){
                if(edge.isThenEdge())
                    thenEdge=edge;
                if(edge.isElseEdge())
                    elseEdge=edge;
            }
            processInc(thenEdge, prevStack);
            processInc(elseEdge,prevStack);
        }
        else{
            state.incFeasible();
            Timer.setTimer(TimerState.Rest);
            testRunner.test(solver);
            Timer.setTimer(TimerState.Explorer);
        }

    }

    /**
     * Here the solver never receives definitions: assertions and definition bodies are rewritten
     * by passArgToParameter against currStack, a map built from prevStack. Definitions are stored
     * after the check, so this edge's assertions see only earlier ones. Because writes go to
     * currStack, the sibling edge is not affected by them.
     */
    protected void processInc(DecisionGraphEdge edge, HashMap<String, SMTExpr> prevStack){
        if(edge!=null) {
            HashMap<String, SMTExpr> currStack = new TransparentHashMap<String, SMTExpr>(prevStack);
            solver.pushState();
            for (SMTExpr expr : edge.getAssertions()) {
                expr= InlineExpression.passArgToParameter(expr, currStack);
                solver.assertExpr(expr);
            }
            boolean goOn = solver.checkSat();
            if (goOn) {
                state.inSolvableQuery();
                for (SMTDefun defun : edge.getDefinitions()) {
                    SMTExpr simplifiedDef=InlineExpression.passArgToParameter(defun.getDefinition(), currStack);
                    currStack.put(defun.getName().getName(), simplifiedDef);
                }
                step(decisionGraph.getDest(edge), currStack);
            } else {
                state.inUnsolvableQuery();
            }
            solver.popState();
            return;
        }
    }
}
