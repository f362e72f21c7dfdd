package subjects;

/**
 * Method shapes for the linearization passes: a finally block, a throw, recursion, and a
 * variable defined inside a short-circuit condition.
 */
public class Shapes {
	// The finally block is copied into a handler that ends in a throw.
	public static int guarded(int x) {
		int r = 1;
		try {
			if (x > 0)
				r = 2;
		} finally {
			r = r + 1;
		}
		return r;
	}

	// One path ends in a throw, the other in the return.
	public static void check(int x) {
		if (x < 0)
			throw new IllegalStateException();
	}

	// The throw comes first, the merge point of the if after it.
	public static int bounded(int x) {
		if (x < 0)
			throw new IllegalStateException();
		int r = 0;
		if (x > 5)
			r = 1;
		return r;
	}

	// The else part is reached from both conditions, with x defined between them.
	public static int versions(int a, int b) {
		int x = 0;
		if (a > 0 && (x = b) > 0) {
			if (b > 5)
				x = x + 1;
			if (b > 7)
				x = x + 2;
		} else {
			x = x * 2;
		}
		return x;
	}

	public static int fact(int n) {
		if (n <= 1)
			return 1;
		return n * fact(n - 1);
	}
}
