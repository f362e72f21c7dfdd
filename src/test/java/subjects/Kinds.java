package subjects;

/**
 * A static constant field, nested loops and a boolean parameter.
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
}
