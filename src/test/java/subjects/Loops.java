package subjects;

/**
 * Loops of several shapes: a continue, do-while loops (one with a join inside, one with a try
 * inside), and a loop entered from two jumps.
 */
public class Loops {
	public static int skip(int n) {
		int s = 0;
		int i = 0;
		while (i < n) {
			i++;
			if (i == 3)
				continue;
			s += i;
		}
		return s;
	}

	public static int doWhile(int n) {
		int i = 0;
		do {
			i++;
		} while (i < n);
		return i;
	}

	public static int doWhileJoin(int n) {
		int i = 0;
		do {
			if (n > 5)
				i += 2;
			else
				i++;
		} while (i < n);
		return i;
	}

	public static int caught(int n) {
		int i = 0;
		do {
			i++;
			try {
				tick();
			} catch (RuntimeException e) {
				return -1;
			}
		} while (i < n);
		return i;
	}

	public static int twoEntries(int n, boolean b) {
		int i = 0;
		if (b) {
			while (i < 3)
				i++;
		}
		do {
			i++;
		} while (i < n);
		return i;
	}

	static void tick() {
	}
}
