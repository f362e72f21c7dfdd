package step.testing.backtracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes every sequence of choices once by running the program again and again. A run replays the
 * choices already on the stack and opens a new generator for each choice beyond it; backtrack
 * then moves the deepest generator with values left on to its next value.
 */
public class Backtracker {

	private static final Backtracker singleton = new Backtracker();

	private List<ChoiceGenerator> stack = new ArrayList<ChoiceGenerator>();
	private int depth = 0;

	public static Backtracker getSingleton() {
		return singleton;
	}

	/**
	 * Returns a value from lo through hi inclusive.
	 */
	public int choose(int lo, int hi) {
		ChoiceGenerator cg;
		if (depth < stack.size()) {
			// Replay: the generator's last value is returned again.
			cg = stack.get(depth);
			cg.backOne();
		} else {
			cg = new IntervalChoiceGenerator(lo, hi);
			stack.add(cg);
		}
		depth++;
		return cg.next();
	}

	/**
	 * Returns false first, then true.
	 */
	public boolean choose() {
		return choose(0, 1) != 0;
	}

	/**
	 * Called after each run. Drops the exhausted generators from the top and advances the new top,
	 * so that the next run takes its next value there.
	 */
	public void backtrack() {
		depth = 0;
		while (!stack.isEmpty()) {
			ChoiceGenerator top = stack.get(stack.size() - 1);
			if (top.hasNext()) {
				top.next();
				return;
			}
			stack.remove(stack.size() - 1);
		}
	}

	/**
	 * True while some sequence of choices has not been run yet.
	 */
	public boolean hasMore() {
		return !stack.isEmpty();
	}
}
