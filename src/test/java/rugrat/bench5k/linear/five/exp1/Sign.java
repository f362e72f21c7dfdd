package rugrat.bench5k.linear.five.exp1;

/**
 * Four branches: x > 0 and x < 0, each true or false.
 */
public class Sign {
	public static int sign(int x) {
		if (x > 0)
			return 1;
		if (x < 0)
			return -1;
		return 0;
	}
}
