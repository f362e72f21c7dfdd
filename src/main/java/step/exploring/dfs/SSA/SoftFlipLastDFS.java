/*
 * Subclass of SSAApproaches that runFlipLastDFS builds when the soft call solver is configured
 * instead of the stack one; its constructor hands the graph, tester and solver to the base class.
 */
package step.exploring.dfs.SSA;

import soot.SootMethod;
import soot.Unit;

import step.decisionGraph.DecisionGraph;
import step.genTests.ModelTester;
import step.solving.solver.SMTSolver;

public class SoftFlipLastDFS extends SSAApproaches {

    protected SoftFlipLastDFS(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver,
            SootMethod sootMethod) {
        super(decisionGraph, testRunner, solver);
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    protected void step(Unit currentUnit) {
    }
}
