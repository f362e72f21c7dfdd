/*
 * Runs step.Main with --analysePCFile in a separate JVM through MainTest.run and checks the files
 * it leaves in a working folder. The first element of the run's result is compared with zero, and
 * the second supplies the message text. For the example file, leafOf matches each line of
 * klee-test to a query block: the names must match and Z3 must accept the line's values. Other
 * tests feed a hand-written file and a missing file, and check the status, the klee.csv line count
 * and the error text.
 */
package step.klee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;

import step.MainTest;

/**
 * Runs --analysePCFile on the README's example file, as a user does, in a new JVM.
 */
public class AnalysePCFileTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Resolved once against the test's own working directory, before any run starts.
	 */
	private static final File SAMPLE = new File("examples/sample.pc").getAbsoluteFile();

	@Test
	public void eachApproachWritesOneTestPerSatisfiableLeaf() throws Exception {
		// blocks[q + 1] is query q; queries 1, 2 and 5 are satisfiable leaves, query 4 is not.
		String[] blocks = Files.readString(SAMPLE.toPath()).split("; Query ");
		for (String approach : List.of("Baseline", "Caching", "CachingOpt", "StackNonSSA")) {
			File work = dir.newFolder(approach);
			Object[] r = MainTest.run(work, "step.Main", "--analysePCFile", approach, SAMPLE.getPath(), "sample");
			assertEquals(r[1].toString(), 0, r[0]);
			List<String> tests = Files.readAllLines(new File(work, "klee-test").toPath());
			Set<Integer> leaves = new HashSet<Integer>();
			for (String test : tests)
				leaves.add(leafOf(blocks, test));
			// Three lines mapping to the set {1, 2, 5} means no leaf is written twice, and no
			// other query gets a test; an unmatched line adds -1 to the set.
			assertEquals(approach + " " + tests, 3, tests.size());
			assertEquals(approach + " " + tests, Set.of(1, 2, 5), leaves);
			List<String> csv = Files.readAllLines(new File(work, "klee.csv").toPath());
			// klee.csv must hold exactly two lines, the second naming the run and the approach.
			assertTrue(csv.toString(), csv.size() == 2 && csv.get(1).startsWith("sample " + approach + " "));
		}
	}

	/**
	 * The leaf query whose variables are exactly those of the test line "n\tx = 8; y = 3" and
	 * whose constraints its values satisfy, or -1. Plain numerals are 32-bit bit-vectors.
	 */
	private static int leafOf(String[] blocks, String test) {
		Set<String> names = new HashSet<String>();
		StringBuilder values = new StringBuilder();
		// The text after the tab splits into pairs; for "n\tx = 8; y = 3" the names are {x, y} and
		// the asserts are (= x (_ bv8 32)) and (= y (_ bv3 32)).
		for (String pair : test.substring(test.indexOf('\t') + 1).split("; ")) {
			String[] nv = pair.split(" = ", 2);
			names.add(nv[0]);
			if (nv.length == 2)
				values.append("(assert (= " + nv[0] + " " + (nv[1].matches("\\d+") ? "(_ bv" + nv[1] + " 32)" : nv[1])
						+ "))\n");
		}
		// Splitting on "; Query " leaves the text before the first query in blocks[0], so query q
		// is in blocks[q + 1].
		for (int q = 0; q + 1 < blocks.length; q++) {
			// Only InitialValues blocks whose number matches their position are candidates.
			if (!blocks[q + 1].startsWith(q + " -- Type : InitialValues"))
				continue;
			Set<String> declared = new HashSet<String>();
			StringBuilder smt = new StringBuilder();
			for (String line : blocks[q + 1].split("\n"))
				if (line.startsWith("(declare-fun") || line.startsWith("(assert")) {
					smt.append(line).append("\n");
					if (line.startsWith("(declare-fun"))
						declared.add(line.split(" ")[1]);
				}
			// Values for a different set of variables never match, even if they would satisfy the
			// asserts.
			if (!declared.equals(names))
				continue;
			try (Context ctx = new Context()) {
				Solver solver = ctx.mkSolver();
				solver.add(ctx.parseSMTLIB2String(smt.toString() + values, null, null, null, null));
				// The first satisfiable candidate wins; if none is satisfiable, the result is -1.
				if (solver.check() == Status.SATISFIABLE)
					return q;
			}
		}
		return -1;
	}

	/** The last assert's x, with no space before its parenthesis, is missed on the tree's edge. */
	@Test
	public void queryThatFailsToParseIsPrunedAndTheRunEnds() throws Exception {
		File pc = dir.newFile("tight.pc");
		String block = "(declare-fun x () (_ BitVec 32) )\n(assert (bvslt x (_ bv10 32) ) )\n";
		// Query 0 is a Truth block, and query 1 repeats its declaration and assert and adds one
		// more.
		Files.writeString(pc.toPath(), "; Query 0 -- Type : Truth\n" + block + "; Query 1 -- Type : InitialValues\n"
				+ block + "(assert (bvsgt (_ bv5 32) x))\n");
		for (String approach : List.of("CachingOpt", "StackNonSSA")) {
			File work = dir.newFolder(approach);
			Object[] r = MainTest.run(work, "step.Main", "--analysePCFile", approach, pc.getPath(), "tight");
			assertEquals(r[1].toString(), 0, r[0]);
			// Each approach must still exit with status zero and write two lines to klee.csv.
			assertEquals(2, Files.readAllLines(new File(work, "klee.csv").toPath()).size());
		}
	}

	@Test
	public void missingFileIsReportedAndEndsWithAnError() throws Exception {
		Object[] r = MainTest.run(dir.getRoot(), "step.Main", "--analysePCFile", "Baseline", "missing.pc", "sample");
		assertNotEquals(r[1].toString(), 0, r[0]);
		assertTrue(r[1].toString(), r[1].toString().contains("The file missing.pc does not exist!"));
		// A missing input leaves no klee-test file behind.
		assertFalse(new File(dir.getRoot(), "klee-test").exists());
	}
}
