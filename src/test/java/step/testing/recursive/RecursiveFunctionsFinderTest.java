package step.testing.recursive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import step.MainTest;

public class RecursiveFunctionsFinderTest {
	private static final List<String> PING_PONG = List.of("[ ping --> pong --> ping -->  ]");

	/** Runs the finder in a new JVM; returns the chain lines it prints. */
	private static List<String> chains(String... args) throws Exception {
		Object[] r = MainTest.run(null, "step.testing.recursive.RecursiveFunctionsFinder", args);
		String out = r[1].toString();
		assertEquals(out, 0, r[0]);
		assertTrue(out, out.lines().anyMatch(" done"::equals));
		return out.lines().filter(l -> l.startsWith("[")).toList();
	}

	@Test
	public void mutualRecursionIsPrintedAsItsChain() throws Exception {
		assertEquals(PING_PONG, chains("StackSSA", "subjects.Calls", "ping", "1", "0"));
	}

	@Test
	public void callingAMethodAtTwoSitesIsNoRecursion() throws Exception {
		assertEquals(List.of(), chains("StackSSA", "subjects.Calls", "plain", "1", "0"));
	}

	/**
	 * Math.abs has no body to follow; a constructor and a method called once are no recursion. The
	 * interface method beside them, with no body, is passed over.
	 */
	@Test
	public void callsWithoutABodyAreNoRecursion() throws Exception {
		assertEquals(List.of(), chains("--class", "subjects.Values:calls"));
	}

	@Test
	public void classColonMethodFormReachesTheFinder() throws Exception {
		assertEquals(PING_PONG, chains("--class", "subjects.Calls:ping"));
	}
}
