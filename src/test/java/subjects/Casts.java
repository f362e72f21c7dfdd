package subjects;

public class Casts {
	/** Feasible only for x = -7: Java's % and / round toward zero, so -7 % 3 is -1 and -7 / 2 is -3. */
	public static int remDiv(int x) {
		if (x % 3 == -1 && x / 2 == -3)
			return 1;
		return 0;
	}

	/** Library calls on doubles, for the converter alone. */
	public static double floor(double d, int x) {
		return Math.floor(d) + Math.max(x, 1);
	}
}
