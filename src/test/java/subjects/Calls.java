package subjects;

/**
 * ping and pong call each other; plain calls twice at two sites without recursion.
 */
public class Calls {
	public static int ping(int n) {
		return n <= 0 ? 0 : pong(n - 1);
	}

	static int pong(int n) {
		return ping(n) + 1;
	}

	public static int plain(int n) {
		return twice(n) + twice(n + 1);
	}

	static int twice(int n) {
		return 2 * n;
	}
}
