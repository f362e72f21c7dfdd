package rugrat.bench5k.linear.five.exp1;

import org.junit.Test;

/**
 * Shaped like a generated test: reaches three of Sign's four branches (never x == 0).
 */
public class Sign_UNROLL_1_TIMEOUT_0 {
	@Test
	public void test0() {
		Sign.sign(5);
	}

	@Test
	public void test1() {
		Sign.sign(-5);
	}
}
