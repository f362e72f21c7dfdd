package subjects;

public class Branches {
	/**
	 * Six feasible paths: x <= 0, x == 1 or x >= 2, each with y > 10 or not.
	 */
	public static int classify(int x, int y) {
		int r = 0;
		for (int i = 0; i < 2; i++) {
			if (x > i)
				r++;
		}
		if (y > 10)
			r += 10;
		return r;
	}
}
