/*
 * Exercises the Backtracker: the example program must print its six paths once each, and a direct
 * loop of choose, backtrack and hasMore must enumerate every combination of nested choices once,
 * in order.
 */
package step.testing.backtracker;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import step.MainTest;

public class BacktrackerTest {

	@Test(timeout = 60000)
	public void exampleMainPrintsEachOfTheSixPathsOnce() throws Exception {
		List<String> paths = new ArrayList<String>();
		// Three outcomes of the first pair of conditions times two of the second give the six
		// expected lines.
		for (String first : List.of("x_0 > x_1 && x_2 > x_1", "!(x_0 > x_1) && (x_2 > x_1)", "!(x_0 > x_1) && !(x_2 > x_1)"))
			for (String second : List.of("x_11 > 10", "x_11 <= 10"))
				paths.add("PATH: [" + first + ", " + second + "]");
		Object[] r = MainTest.run(null, "step.testing.backtracker.ExampleBacktracker");
		assertEquals(r[1].toString(), 0, r[0]);
		assertEquals(paths, r[1].toString().lines().toList());
	}

	/** The inner choices are made on one branch of the outer one only. */
	@Test(timeout = 10000)
	public void nestedChoicesGiveEveryCombinationOnce() {
		Backtracker bt = Backtracker.getSingleton();
		List<String> runs = new ArrayList<String>();
		do {
			int outer = bt.choose(0, 2);
			// The inner choices happen only when outer is 1, giving four runs there and one each
			// for 0 and 2: six in all.
			runs.add(outer == 1 ? outer + " " + bt.choose() + " " + bt.choose(5, 6) : "" + outer);
			bt.backtrack();
		} while (bt.hasMore());
		assertEquals(List.of("0", "1 false 5", "1 false 6", "1 true 5", "1 true 6", "2"), runs);
	}
}
