/*
 * Explores the decision graph symbolically with no concrete model. Each non-decision edge's
 * statement becomes a solver definition; each decision edge's condition is asserted and followed
 * only when the solver finds it satisfiable, and a leaf counts as one feasible path. The program
 * is shut down once the state count reaches the configured limit.
 */
package step.exploring.dfs.nonSSA;

import java.util.Collection;
import java.util.HashMap;

import soot.DecisionStmt;
import soot.Local;
import soot.Unit;
import soot.ValueBox;
import soot.jimple.Stmt;

import step.Main;
import step.STEPConfig;
import step.decisionGraph.DecisionGraph;
import step.decisionGraph.DecisionGraphEdge;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;
import step.genTests.ModelTester;
import step.solving.solver.SMTSolver;

public class DynamicStackDFS extends NonSSAApproaches {
    public DynamicStackDFS(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver) {
        super(decisionGraph, testRunner, solver);
    }

    /**
     * Converts Jimple statements to SMT definitions and decision statements to SMT conditions.
     */
    private final DynamicSSAJimpleSwitch sw = new DynamicSSAJimpleSwitch();

    @Override
    protected void step(Unit currentUnit, HashMap<String, SMTExpr> currStack) {
        if (state.stateNum >= STEPConfig.getStateLimit())
            Main.shutdown();
        Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);
        if (!outEdges.isEmpty()) {
            DecisionGraphEdge thenEdge = null;
            DecisionGraphEdge elseEdge = null;
            DecisionGraphEdge fallThroughtEdge = null;
            // Edges of decision statements are sorted into then and else by their flags; any other
            // edge is taken as the fall-through, the last one seen if there are several.
            for (DecisionGraphEdge edge : outEdges) {
                if(edge.getJimpleStmt() instanceof DecisionStmt) {
                    if (edge.isThenEdge())
                        thenEdge = edge;
                    if (edge.isElseEdge())
                        elseEdge = edge;
                }else{
                    fallThroughtEdge = edge;
                }
            }

            if(fallThroughtEdge!=null){
                SMTDefun smtDefun = sw.convertStmtToSMTDefun(fallThroughtEdge.getJimpleStmt());
                // The definition is not wrapped in a push/pop, so it stays in the solver after
                // this subtree returns; a null conversion defines nothing.
                if(smtDefun!=null)
                    solver.define(smtDefun);
                step(decisionGraph.getDest(fallThroughtEdge), currStack);
                // Runs only after the whole subtree below the fall-through edge has been explored;
                // every def box must hold a Local or the cast fails.
                decreaseLocalUpdateByOne(fallThroughtEdge.getJimpleStmt());
            }
            if(thenEdge!=null){
                SMTExpr exp = sw.convertDecisionStmtToSMTExpr((DecisionStmt) thenEdge.getJimpleStmt());
                // Each branch asserts its condition in its own scope, so the then-condition is
                // popped before the else-condition is tried; unsatisfiable branches are only
                // counted.
                solver.pushState();
                solver.assertExpr(exp);
                boolean goOn = solver.checkSat();
                if (goOn){
                    state.inSolvableQuery();
                    step(decisionGraph.getDest(thenEdge), currStack);
                }
                else{
                    state.inUnsolvableQuery();
                }
                solver.popState();
            }
            if(elseEdge!=null){
                SMTExpr exp = sw.convertDecisionStmtToSMTExpr((DecisionStmt) elseEdge.getJimpleStmt());
                solver.pushState();
                solver.assertExpr(exp);
                boolean goOn = solver.checkSat();
                if (goOn){
                    state.inSolvableQuery();
                    step(decisionGraph.getDest(elseEdge), currStack);
                }
                else{
                    state.inUnsolvableQuery();
                }
                solver.popState();
            }
        } else
            state.incFeasible();
    }

    private void decreaseLocalUpdateByOne(Stmt jimpleStmt) {
        for(ValueBox vb : jimpleStmt.getDefBoxes()){
            ((Local)vb.getValue()).decUpdateByOne();
        }
    }
}
