/*
 * Three JUnit tests, each calling TestTarget.run with a different integer; none of them asserts
 * anything, so each passes unless run throws.
 */
package step.testing;

import org.junit.Test;

public class JaCoCoAnalyserTest {

	@Test
	public void test0() throws Exception {
		new TestTarget().run(3);
	}
	
	@Test
	public void test1() throws Exception {
		new TestTarget().run(1);
	}
	
	@Test
	public void test2() throws Exception {
		new TestTarget().run(2);
	}
	
	
}
