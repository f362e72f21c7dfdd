package step;

import soot.Body;
import soot.SootMethod;
import soot.toolkits.graph.BriefUnitGraph;

import step.STEPConfig.STEPApproach;
import step.decisionGraph.DecisionGraph;
import step.decisionGraph.DecisionGraphBuilder;
import step.decisionGraph.MethodContext;
import step.exploring.dfs.SSA.SSAApproaches;
import step.exploring.dfs.nonSSA.NonSSAApproaches;
import step.genTests.JUnitTestCasesWriter;
import step.genTests.ModelTester;
import step.linearization.Linearization;
import step.solving.solver.SMTSolver;
import step.solving.solver.TimedSolver;
import step.solving.solver.callByAPI.Z3Solver;
import step.solving.solver.callByPipeline.SMTLibSolver;
import step.testing.CoverageRunner;
import step.testing.TestRunner;
import step.timer.SamplingThread;
import step.timer.Timer;
import step.timer.TimerState;
import step.timer.TimerThread;

/**
 * Starts STEP: java -jar STEP.jar <approach> <class> <method> <unroll> <timeout>, or one of the
 * modes that STEPConfig.readOptions runs by itself.
 */
public class Main {

	private static boolean shutDown = false;

	public static void main(String[] args) {
		STEPConfig.readOptions(args);

		// The timeout covers linearization too; 0 means no timeout.
		if (STEPConfig.getTimeout() > 0) {
			new TimerThread(STEPConfig.getTimeout()).start();
			new SamplingThread(STEPConfig.getTimeout()).start();
		}

		// The order is fixed: the solver reads the linearized body, and build() sets the number
		// of phi variables that the solver's caches are sized by.
		Body body = Linearization.run();
		SootMethod method = body.getMethod();
		MethodContext context = new MethodContext(method);

		STEPApproach approach = STEPConfig.getApproach();
		BriefUnitGraph cfg = new BriefUnitGraph(body);
		DecisionGraph graph = approach == STEPApproach.StackSSA ? DecisionGraphBuilder.build(context, cfg, null)
				: DecisionGraphBuilder.buildJimpleGraph(context, cfg, null);

		SMTSolver realSolver = STEPConfig.isCallSolverByPipeline() ? new SMTLibSolver() : Z3Solver.getInstance();
		SMTSolver solver = new TimedSolver(realSolver, TimerState.Explorer);
		context.setUpSolver(solver);

		ModelTester tester = STEPConfig.isGenTests() ? new CoverageRunner(context) : new TestRunner(context);

		Timer.setTimer(TimerState.Explorer);
		switch (approach) {
		case Baseline:
			NonSSAApproaches.runBaseline(graph, solver, tester);
			break;
		case Caching:
			NonSSAApproaches.runCaching(graph, solver, tester, method);
			break;
		case CachingOpt:
			NonSSAApproaches.runCachingOpt(graph, solver, tester, method);
			break;
		case StackNonSSA:
			NonSSAApproaches.runStackNonSSA(graph, solver, tester);
			break;
		case StackSSA:
			SSAApproaches.runStackSSA(graph, solver, tester);
			break;
		}

		Timer.setTimer(TimerState.GenTests);
		// The writer exists once a test has been appended; flush writes the file and may run only once.
		JUnitTestCasesWriter writer = JUnitTestCasesWriter.getInstance();
		if (writer != null) {
			writer.flush();
			System.out.println("Tests written to " + writer.getPathName());
		}
		shutdown();
	}

	/**
	 * Writes the results row and ends the program. The tests are flushed by the caller.
	 */
	public static synchronized void shutdown() {
		if (!shutDown) {
			shutDown = true;
			Timer.stopTimer();
			if (STEPConfig.isGenTimeBreakdown())
				new PrintResult().generateStatesForSuffix();
			if (STEPConfig.isCallSolverByPipeline())
				SMTLibSolver.finalizeHook();
		}
		System.exit(0);
	}

	/**
	 * Writes one more results row; the sampling thread calls it once a minute.
	 */
	public static synchronized void statistic() {
		if (!shutDown && STEPConfig.isGenTimeBreakdown())
			new PrintResult().generateStatesForSuffix();
	}
}
