package step.exploring.dfs.SSA;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import soot.Body;
import soot.IntType;
import soot.Unit;
import soot.toolkits.graph.BriefUnitGraph;
import step.MainTest;
import step.STEPConfig;
import step.SootSetup;
import step.decisionGraph.DecisionGraph;
import step.decisionGraph.DecisionGraphBuilder;
import step.decisionGraph.MethodContext;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTNumeral;
import step.genTests.JUnitTestCasesWriter;
import step.genTests.Model;
import step.linearization.Linearization;
import step.solving.solver.SMTSolver;
import step.solving.solver.TimedSolver;
import step.solving.solver.callByAPI.Z3Solver;
import step.testing.CoverageRunner;
import step.timer.TimerState;

/**
 * Runs the SSA explorers that step.Main does not start, set up as step.Main sets up StackSSA, each
 * in a new JVM.
 */
public class SSAExplorersTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Main's arguments; sets up as step.Main does for StackSSA, then runs runOnePath. */
	public static void main(String[] args) {
		STEPConfig.readOptions(args);
		Body body = Linearization.run();
		MethodContext context = new MethodContext(body.getMethod());
		DecisionGraph graph = DecisionGraphBuilder.build(context, new BriefUnitGraph(body), null);
		SMTSolver solver = new TimedSolver(Z3Solver.getInstance(), TimerState.Explorer);
		context.setUpSolver(solver);
		SSAApproaches.runOnePath(graph, solver, new CoverageRunner(context));
		JUnitTestCasesWriter.getInstance().flush();
		System.exit(0);
	}

	/** The one-path run writes a test for each of classify's six feasible paths. */
	@Test
	public void onePathTestsEveryFeasiblePath() throws Exception {
		Object[] r = MainTest.run(dir.getRoot(), SSAExplorersTest.class.getName(), "StackSSA", "subjects.Branches",
				"classify", "2", "0");
		assertEquals(r[1].toString(), 0, r[0]);
		File test = new File(dir.getRoot(), "unittests/StackSSA/subjects/Branches_UNROLL_2_TIMEOUT_0.java");
		Matcher m = Pattern.compile("classify\\((-?\\d+), (-?\\d+)\\);").matcher(Files.readString(test.toPath()));
		Set<String> paths = new HashSet<String>();
		while (m.find()) {
			int x = Integer.parseInt(m.group(1)), taken = Math.min(Math.max(x, 0), 2);
			paths.add(taken + "/" + (Integer.parseInt(m.group(2)) > taken));
		}
		assertEquals(6, paths.size());
	}

	/**
	 * The concolic search starts every parameter at zero (false, 0L, null, 0) and reads a model
	 * back under the parameter names that the formulas use.
	 */
	@Test
	public void concolicSearchStartsAtZeroAndReadsTheFormulasNames() {
		List<Number> start = new ArrayList<Number>();
		new ConcolicDFS(null, null, null, SootSetup.body("subjects.Arith", "mixed").getMethod()) {
			@Override
			protected void step(Unit u, Model model) {
				start.addAll(model.getInputs());
			}
		}.step(null);
		assertEquals(List.of(0, 0L, 0, 0), start);

		Body body = Linearization.body = SootSetup.body("subjects.Branches", "classify");
		MethodContext context = new MethodContext(body.getMethod());
		SMTSolver solver = new TimedSolver(Z3Solver.getInstance(), TimerState.Explorer);
		context.setUpSolver(solver);
		solver.pushState();
		solver.assertExpr(SMTBuiltinCall.get("=", SMTLiteral.get("STEPparameter1", IntType.v()),
				SMTNumeral.get(5, 0, IntType.v())));
		Model model = new ConcolicDFS(null, null, null, body.getMethod()).check_sat_and_get_model(solver, 2);
		solver.popState();
		assertEquals(5, model.getInputs().get(1).intValue());
	}
}
