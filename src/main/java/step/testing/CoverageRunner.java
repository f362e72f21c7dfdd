/*
 * Turns a solver's solution or a counting estimate into an object graph and appends it as a JUnit
 * test case through the writer kept for the method context. Each test variant then switches the
 * timer back to the explorer state. The static inTesting flag is true while a test is being
 * produced, so other code can tell that this is happening. The variant that also takes a model
 * dumps the underlying SMT-LIB solver first, and builds a test only when test generation is
 * enabled in the configuration.
 */
package step.testing;

import coral.counters.EstimateResult;

import step.STEPConfig;
import step.decisionGraph.MethodContext;
import step.genTests.JUnitTestCasesWriter;
import step.genTests.Model;
import step.genTests.ModelTester;
import step.genTests.ObjectGraph;
import step.solving.solver.SMTSolver;
import step.solving.solver.TimedSolver;
import step.solving.solver.callByPipeline.SMTLibSolver;
import step.timer.Timer;
import step.timer.TimerState;

public class CoverageRunner implements ModelTester {
    private MethodContext context;
    /**
     * Static, so it is shared by every runner instance; each test method sets it at its start and
     * clears it before resetting the timer.
     */
    public static boolean inTesting = false;


    public CoverageRunner(MethodContext context) {
        this.context = context;
    }

    @Override
    public void test(SMTSolver solver) {
        inTesting = true;
        ObjectGraph graph = ObjectGraph.fromSolution(context, solver);
        JUnitTestCasesWriter writer = JUnitTestCasesWriter.getInstance(context);
        writer.append(graph);
        inTesting = false;
        Timer.setTimer(TimerState.Explorer);
    }

    @Override
    public void test(EstimateResult inputs) {
        inTesting = true;
        ObjectGraph graph = ObjectGraph.fromSolution(context, inputs);
        JUnitTestCasesWriter writer = JUnitTestCasesWriter.getInstance(context);
        writer.append(graph);
        inTesting = false;
        Timer.setTimer(TimerState.Explorer);
    }

    @Override
    public void test(SMTSolver solver, Model model) {
        inTesting = true;
        // The solver passed here must be a TimedSolver whose realSolver is an SMTLibSolver, or the
        // casts throw ClassCastException.
        TimedSolver tsolver = (TimedSolver) solver;
        SMTLibSolver lsolver = (SMTLibSolver) tsolver.realSolver;
        lsolver.dump();
        // The dump above runs whatever the configuration says; only the graph and the JUnit output
        // depend on this flag.
        if (STEPConfig.isGenTests()) {
            ObjectGraph graph = ObjectGraph.fromSolution(context, solver);
            JUnitTestCasesWriter writer = JUnitTestCasesWriter.getInstance(context);
            writer.append(graph);
        }
        inTesting = false;
        Timer.setTimer(TimerState.Explorer);
    }

}
