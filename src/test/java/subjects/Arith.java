package subjects;

/**
 * Library calls, casts and parameters of each kind, one to a method.
 */
public class Arith {
	public static double floor(double d) {
		return Math.floor(d);
	}

	public static double abs(double d) {
		return Math.abs(d);
	}

	public static int max(int a, int b) {
		return Math.max(a, b);
	}

	public static int trunc(double d) {
		return (int) d;
	}

	public static long chop(double d) {
		return (long) d;
	}

	public static float narrow(double d) {
		return (float) d;
	}

	/** Two paths; it has a parameter of each kind. */
	public static int mixed(boolean f, long l, Arith o, int x) {
		if (x > 0)
			return 1;
		return 0;
	}
}
