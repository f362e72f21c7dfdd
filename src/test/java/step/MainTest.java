/*
 * Runs step.Main end to end in a child JVM for each exploration approach, then checks the JUnit
 * source and CSV files it writes into a temporary folder. run starts the process and collects its
 * output. The tests pick the written calls out with regular expressions, map each argument list to
 * the branch path it reaches, and require every expected path to appear. A failing assertion shows
 * the tool's output or the generated source as its message.
 */
package step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program as a user does, in a new JVM on the test class path.
 */
public class MainTest {
	/**
	 * A fresh folder per test, so files written by one test are never read by another.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Runs a main class in the temporary folder and returns its exit code and output. */
	public static Object[] run(File workDir, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), mainClass));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a child that fills the pipe is not left
		// blocked.
		String out = new String(p.getInputStream().readAllBytes());
		return new Object[] { p.waitFor(), out };
	}

	/**
	 * Captures the two signed int arguments of each written call to classify.
	 */
	private static final Pattern CALL = Pattern.compile("subjects\\.Branches\\.classify\\((-?\\d+), (-?\\d+)\\);");

	private void runApproach(String approach) throws Exception {
		Object[] r = run(dir.getRoot(), "step.Main", approach, "subjects.Branches", "classify", "2", "0");
		assertEquals(r[1].toString(), 0, r[0]);
		File test = new File(dir.getRoot(), "unittests/" + approach + "/subjects/Branches_UNROLL_2_TIMEOUT_0.java");
		String source = Files.readString(test.toPath());
		Matcher m = CALL.matcher(source);
		Set<String> paths = new HashSet<String>();
		int tests = 0;
		while (m.find()) {
			tests++;
			int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
			// taken is x clamped to 0..2, and the path adds whether y exceeds it: x = 5, y = 1
			// gives 2/false.
			int taken = Math.min(Math.max(x, 0), 2);
			paths.add(taken + "/" + (y > taken));
		}
		assertEquals(source, 6, tests);
		// Three values of taken times two outcomes make six paths, so six tests on six distinct
		// paths means each test covers a path of its own and all paths are reached.
		assertEquals(source, 6, paths.size());
		List<String> csv = Files.readAllLines(new File(dir.getRoot(), approach + "_data.csv").toPath());
		// A header line and one data row, which begins with the approach name.
		assertEquals(2, csv.size());
		assertTrue(csv.get(1), csv.get(1).startsWith(approach + " "));
	}

	@Test
	public void stackSSA() throws Exception {
		runApproach("StackSSA");
	}

	@Test
	public void baseline() throws Exception {
		runApproach("Baseline");
	}

	@Test
	public void caching() throws Exception {
		runApproach("Caching");
	}

	@Test
	public void cachingOpt() throws Exception {
		runApproach("CachingOpt");
	}

	@Test
	public void stackNonSSA() throws Exception {
		runApproach("StackNonSSA");
	}

	/** The path that the written arguments reach; a boolean must be written as true or false. */
	private static String kindsPath(String method, String[] args) {
		if (method.equals("flag")) {
			assertTrue(args[0], args[0].matches("true|false"));
			// The flag and the test are concatenated: true with 9 gives truetrue, and false with
			// any number gives falsefalse, so three paths exist.
			return args[0] + (args[0].equals("true") && Integer.parseInt(args[1]) > 7);
		}
		// A method written with one argument gets b = 0.
		int a = Integer.parseInt(args[0]), b = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		switch (method) {
		case "nested":
			// Seven paths: none, or a in 1..2 paired with b clamped to 0..2.
			return a <= 0 ? "none" : Math.min(a, 2) + "/" + Math.min(Math.max(b, 0), 2);
		case "ternary":
			return (a > b) + "/" + (Math.max(a, b) == 7);
		case "fields":
			// With a and b both at most zero the sum is zero, so 7 of the 8 combinations can
			// occur.
			return (a > 0) + "/" + (b > 0) + "/" + (Math.max(a, 0) + Math.max(b, 0) > 10);
		default:
			return String.valueOf(a > 3);
		}
	}

	@Test
	public void kindsUnderStackSSAAndCaching() throws Exception {
		// Each count is the number of distinct paths kindsPath can return for that method.
		Map<String, Integer> expected = Map.of("nested", 7, "flag", 3, "ternary", 4, "fields", 7, "print", 2);
		for (String approach : List.of("StackSSA", "Caching")) {
			for (Map.Entry<String, Integer> e : expected.entrySet()) {
				Object[] r = run(dir.getRoot(), "step.Main", approach, "subjects.Kinds", e.getKey(), "2", "0");
				assertEquals(r[1].toString(), 0, r[0]);
				// Every run rewrites this file, so it is read before the next run starts.
				File test = new File(dir.getRoot(), "unittests/" + approach + "/subjects/Kinds_UNROLL_2_TIMEOUT_0.java");
				String source = Files.readString(test.toPath());
				Matcher m = Pattern.compile("subjects\\.Kinds\\." + e.getKey() + "\\((.*)\\);").matcher(source);
				Set<String> paths = new HashSet<String>();
				while (m.find()) {
					paths.add(kindsPath(e.getKey(), m.group(1).split(", ")));
				}
				assertEquals(approach + " " + source, e.getValue().intValue(), paths.size());
			}
		}
	}

	@Test
	public void onlyLinearization() throws Exception {
		// No timeout argument is passed here, and the data row starts with the package and the 2.
		Object[] r = run(dir.getRoot(), "step.Main", "--onlyLinearization", "subjects.Branches", "classify", "2");
		assertEquals(r[1].toString(), 0, r[0]);
		List<String> csv = Files.readAllLines(new File(dir.getRoot(), "linearization_data.csv").toPath());
		assertTrue(csv.get(1), csv.get(1).startsWith("subjects 2 "));
	}

	@Test
	public void wrongApproachPrintsUsage() throws Exception {
		Object[] r = run(dir.getRoot(), "step.Main", "Fastest", "subjects.Branches", "classify", "2", "0");
		// An unknown approach name must end with a nonzero exit and the usage text.
		assertNotEquals(0, r[0]);
		assertTrue(r[1].toString(), r[1].toString().contains("approach argument is incorrect."));
		assertTrue(r[1].toString(), r[1].toString().contains("STEP.jar"));
	}
}
