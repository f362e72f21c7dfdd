package subjects;

public class Branches {
	/**
	 * Six feasible paths: x <= 0, x == 1 or x >= 2, each with y above the count of the loop's
	 * taken branches or not.
	 */
	public static int classify(int x, int y) {
		int r = 0;
		for (int i = 0; i < 2; i++) {
			if (x > i)
				r++;
		}
		if (y > r)
			r += 10;
		return r;
	}
}
