package subjects;

/**
 * An instance method on a class with a constant and fields whose values need a suffix or a cast
 * in Java source; a method that calls a constructor and the Java library; an interface, whose
 * method has no body.
 */
public class Values {
	static final int LIMIT = 7;
	float rate = 1.5f;
	long big = 5000000000L;
	char letter = 'a';

	/** Two paths: x > LIMIT or not. */
	public int above(int x) {
		if (x > LIMIT)
			return 1;
		return 0;
	}

	/** No recursion: calls the constructor, above and Math.abs. */
	public static int calls(int x) {
		return Math.abs(new Values().above(x) - x);
	}

	interface Rule {
		int apply(int x);
	}

	/** Its parameter type makes Rule an application class. */
	static int apply(Rule rule, int x) {
		return rule.apply(x);
	}
}
