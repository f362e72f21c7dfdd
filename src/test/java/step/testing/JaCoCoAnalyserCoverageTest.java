/*
 * Checks the branch-coverage ratio JaCoCoAnalyser reports for a Sign subject run by its generated
 * test class, both through runAnalyse directly and through the class's main entry over a temporary
 * bin tree.
 */
package step.testing;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import step.MainTest;

public class JaCoCoAnalyserCoverageTest {
	private static final String EXP1 = "rugrat/bench5k/linear/five/exp1/";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void ratioIsTheShareOfBranchesTheTestReaches() throws Exception {
		List<String> targets = new ArrayList<String>(List.of("rugrat.bench5k.linear.five.exp1.Sign"));
		// The zero delta demands exactly 0.75, no rounding allowed.
		assertEquals(0.75, new JaCoCoAnalyser().runAnalyse(targets, "rugrat.bench5k.linear.five.exp1.Sign_UNROLL_1_TIMEOUT_0"), 0);
	}

	/** exp2 holds the subject without a test, so it gives no line. */
	@Test
	public void mainPrintsALinePerExpDirectoryWithATest() throws Exception {
		File exp1 = new File(dir.getRoot(), "bin/" + EXP1), exp2 = new File(dir.getRoot(), "bin/rugrat/bench5k/linear/five/exp2");
		exp1.mkdirs();
		exp2.mkdirs();
		// The compiled classes come from the test resources; exp2 gets only Sign, with no test
		// class, so it must add no output line.
		for (String name : List.of("Sign", "Sign_UNROLL_1_TIMEOUT_0"))
			Files.copy(getClass().getResourceAsStream("/" + EXP1 + name + ".class"), new File(exp1, name + ".class").toPath());
		Files.copy(new File(exp1, "Sign.class").toPath(), new File(exp2, "Sign.class").toPath());
		Object[] r = MainTest.run(dir.getRoot(), "step.testing.JaCoCoAnalyser");
		// The exit code must be 0, and the captured output is the failure message, so a crash
		// shows its log.
		assertEquals(r[1].toString(), 0, r[0]);
		assertEquals(List.of("linear\tbench5k\texp1\t0.75"), r[1].toString().lines().toList());
	}
}
