package subjects;

/**
 * sum has a loop, a call, an array, two divisions, casts and a try/catch; next reads the array's
 * length and, through at, the array.
 */
public class Linear {
	public static int sum(int n, int d) {
		int[] a = new int[4];
		for (int i = 0; i < n; i++)
			a[i] = next(a, i);
		int q;
		try {
			q = a[n] / d;
		} catch (ArithmeticException e) {
			q = -1;
		}
		long l = q;
		return (short) (l + n) + (int) (n / 2.0);
	}

	static int next(int[] a, int i) {
		return at(a, i) + a.length;
	}

	static int at(int[] a, int i) {
		return a[i];
	}
}
