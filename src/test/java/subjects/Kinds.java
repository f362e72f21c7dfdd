package subjects;

/**
 * A static constant field, nested loops, a boolean parameter, a ternary, fields of a nested class
 * and a call to System.out.
 */
public class Kinds {
	static final int LIMIT = 7;

	/** With unroll 2, seven paths: a <= 0, or a of 1 or 2 with b <= 0, b == 1 or b == 2. */
	public static int nested(int a, int b) {
		int s = 0;
		for (int i = 0; i < a; i++)
			for (int j = 0; j < b; j++)
				s++;
		return s;
	}

	/** Three paths: !f, f with x <= LIMIT, f with x > LIMIT. */
	public static int flag(boolean f, int x) {
		if (f) {
			if (x > LIMIT)
				return 2;
			return 1;
		}
		return 0;
	}

	/** Four paths: a > b or not, each with the larger one 7 or not. */
	public static int ternary(int a, int b) {
		int m = a > b ? a : b;
		return m == 7 ? 1 : 0;
	}

	static class Acc {
		int total;

		void add(int v) {
			if (v > 0)
				total += v;
		}
	}

	/** Seven paths: a > 0 or not, b > 0 or not, and total > 10 where it can be reached. */
	public static int fields(int a, int b) {
		Acc acc = new Acc();
		acc.add(a);
		acc.add(b);
		if (acc.total > 10)
			return 1;
		return 0;
	}

	/** Two paths: a <= 3, a > 3. */
	public static int print(int a) {
		if (a > 3)
			System.out.println("big");
		return a;
	}
}
