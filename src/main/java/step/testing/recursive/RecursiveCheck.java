/*
 * Runs RecursiveFunctionsFinder.main against a fixed list of benchmark entry methods, one per
 * test, and asserts that RecursiveFunctionsFinder.hasRecursives() returns false afterwards. Before
 * each test, Soot's global singleton is reset with G.reset(), and the finder's static
 * recursiveTrace is printed and then emptied. Both Soot and the finder keep state in static fields
 * that would otherwise carry over from one test to the next. Each test splits a "--class
 * <class>:entryMethod" string into a two-element argument array, and JUnit fails any test that
 * runs past sixty seconds. The hundred tests cover packages bench6 to bench10, each with
 * subpackages exp1 to exp10, and tests 50 to 99 repeat the targets of tests 0 to 49 in the same
 * order.
 */
package step.testing.recursive;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import soot.G;

/**
 * JUnit 4 test class with no instance fields; all shared state lives in static members of soot.G
 * and RecursiveFunctionsFinder. Test n targets package bench(6 + (n / 10) % 5) and subpackage
 * exp(n % 10 + 1). For example, n = 73 gives 7 % 5 = 2, so bench8, and 3 + 1, so exp4, which
 * matches testLinearization73.
 */
public class RecursiveCheck {
	
	@Before
	public void resetSoot() {
		// G.reset() drops Soot's global singleton, so the Scene and options are rebuilt from
		// scratch on next use.
		G.reset();
	}
	
	/**
	 * Empties the finder's static recursiveTrace before each test, so entries from the previous
	 * test cannot affect the next assertion. Because the collection is static, clearing it here is
	 * the only step in this class that separates one test's trace from another's.
	 */
	@Before
	public void clearTrace() {
		// Called before the clear, so whatever print() reports still sees the entries left over
		// from the previous test; on the first test the trace holds only what class initialisation
		// put there.
		RecursiveFunctionsFinder.print();
		// recursiveTrace is a static collection on RecursiveFunctionsFinder; clear() empties it in
		// place, so the next main call starts from an empty trace.
		RecursiveFunctionsFinder.recursiveTrace.clear();
	}

	/**
	 * Template that every test below follows: build the argument string, run main, then assert on
	 * hasRecursives(). The 60000 ms timeout means a run longer than sixty seconds fails the test
	 * instead of blocking the suite. Any exception thrown by main propagates through "throws
	 * Exception" and fails the test as an error.
	 */
	@Test(timeout = 60000)
	public void testLinearization0() throws Exception {
		// split(" ") turns this string into exactly two elements, "--class" and
		// "rugrat.bench6.linear.fivek.exp1.FiveKLOCStart:entryMethod". The class name and method
		// name stay joined by the colon, because the string contains only one space.
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp1.FiveKLOCStart:entryMethod";
		// main is invoked directly as a static method, not in a new process, so its results stay
		// in RecursiveFunctionsFinder's static state, where hasRecursives() reads them on the next
		// line.
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		// Passes only when hasRecursives() returns false; a true result fails the test with a
		// plain AssertionError that carries no message.
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 1 gives 1 % 10 + 1 = 2, so this test targets exp2 of bench6.
	 */
	@Test(timeout = 60000)
	public void testLinearization1() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp2.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 2 maps to exp3; the bench number stays 6 for indices 0 to 9 because (n / 10) % 5 is 0
	 * there.
	 */
	@Test(timeout = 60000)
	public void testLinearization2() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp3.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization3() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp4.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 4 maps to exp5 of bench6. Each test declares its own local argument string, so no
	 * array is shared between tests.
	 */
	@Test(timeout = 60000)
	public void testLinearization4() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp5.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization5() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp6.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization6() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp7.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization7() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp8.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 8 maps to exp9 of bench6.
	 */
	@Test(timeout = 60000)
	public void testLinearization8() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp9.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 9 is the last bench6 test of the first half; its target exp10 is the only one whose
	 * subpackage number has two digits.
	 */
	@Test(timeout = 60000)
	public void testLinearization9() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp10.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 10 starts the bench7 block: (10 / 10) % 5 = 1, so 6 + 1 = 7, and 10 % 10 + 1 = 1 gives
	 * exp1.
	 */
	@Test(timeout = 60000)
	public void testLinearization10() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp1.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization11() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp2.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization12() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp3.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization13() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp4.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 14 maps to bench7, exp5.
	 */
	@Test(timeout = 60000)
	public void testLinearization14() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp5.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization15() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp6.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization16() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp7.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization17() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp8.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization18() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp9.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 19 closes the bench7 block with exp10; the next index, 20, moves on to bench8.
	 */
	@Test(timeout = 60000)
	public void testLinearization19() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp10.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 20 starts the bench8 block: (20 / 10) % 5 = 2 and 20 % 10 + 1 = 1, so bench8, exp1.
	 */
	@Test(timeout = 60000)
	public void testLinearization20() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp1.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization21() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp2.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization22() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp3.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization23() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp4.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization24() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp5.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 25 maps to bench8, exp6.
	 */
	@Test(timeout = 60000)
	public void testLinearization25() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp6.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization26() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp7.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization27() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp8.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization28() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp9.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 29 closes the bench8 block with exp10.
	 */
	@Test(timeout = 60000)
	public void testLinearization29() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp10.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 30 starts the bench9 block: (30 / 10) % 5 = 3, giving bench9, and 30 % 10 + 1 = 1,
	 * giving exp1.
	 */
	@Test(timeout = 60000)
	public void testLinearization30() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp1.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization31() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp2.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization32() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp3.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization33() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp4.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization34() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp5.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization35() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp6.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization36() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp7.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 37 maps to bench9, exp8, since 37 / 10 = 3 and 37 % 10 = 7.
	 */
	@Test(timeout = 60000)
	public void testLinearization37() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp8.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization38() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp9.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 39 closes the bench9 block with exp10.
	 */
	@Test(timeout = 60000)
	public void testLinearization39() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp10.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 40 starts the bench10 block, the last package in the cycle: (40 / 10) % 5 = 4, so 6 +
	 * 4 = 10.
	 */
	@Test(timeout = 60000)
	public void testLinearization40() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp1.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization41() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp2.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization42() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp3.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization43() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp4.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization44() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp5.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization45() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp6.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 46 maps to bench10, exp7.
	 */
	@Test(timeout = 60000)
	public void testLinearization46() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp7.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization47() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp8.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization48() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp9.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 49 is the last distinct target: bench10, exp10. From index 50 onward, (n / 10) % 5
	 * wraps back to 0.
	 */
	@Test(timeout = 60000)
	public void testLinearization49() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp10.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization50() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp1.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization51() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp2.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization52() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp3.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization53() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp4.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization54() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp5.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 55 repeats the target of testLinearization5, bench6, exp6.
	 */
	@Test(timeout = 60000)
	public void testLinearization55() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp6.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization56() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp7.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization57() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp8.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization58() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp9.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 59 repeats bench6, exp10 from testLinearization9.
	 */
	@Test(timeout = 60000)
	public void testLinearization59() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.fivek.exp10.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 60 begins the repeated bench7 block: (60 / 10) % 5 = 1, so this test has the same
	 * target as testLinearization10.
	 */
	@Test(timeout = 60000)
	public void testLinearization60() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp1.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization61() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp2.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization62() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp3.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization63() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp4.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization64() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp5.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 65 maps to bench7, exp6, the same as testLinearization15.
	 */
	@Test(timeout = 60000)
	public void testLinearization65() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp6.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization66() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp7.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization67() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp8.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization68() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp9.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 69 repeats bench7, exp10 from testLinearization19.
	 */
	@Test(timeout = 60000)
	public void testLinearization69() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.fivek.exp10.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 70 begins the repeated bench8 block, matching testLinearization20.
	 */
	@Test(timeout = 60000)
	public void testLinearization70() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp1.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization71() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp2.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization72() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp3.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 73 maps to bench8, exp4: 7 % 5 = 2 and 3 + 1 = 4. This is the worked case from the
	 * class comment.
	 */
	@Test(timeout = 60000)
	public void testLinearization73() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp4.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization74() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp5.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization75() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp6.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization76() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp7.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization77() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp8.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization78() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp9.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 79 repeats bench8, exp10 from testLinearization29.
	 */
	@Test(timeout = 60000)
	public void testLinearization79() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.fivek.exp10.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 80 begins the repeated bench9 block, matching testLinearization30.
	 */
	@Test(timeout = 60000)
	public void testLinearization80() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp1.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization81() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp2.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization82() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp3.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization83() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp4.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization84() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp5.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 85 maps to bench9, exp6, the same as testLinearization35.
	 */
	@Test(timeout = 60000)
	public void testLinearization85() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp6.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization86() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp7.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization87() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp8.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization88() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp9.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 89 repeats bench9, exp10 from testLinearization39.
	 */
	@Test(timeout = 60000)
	public void testLinearization89() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.fivek.exp10.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 90 begins the repeated bench10 block: (90 / 10) % 5 = 4, matching testLinearization40.
	 */
	@Test(timeout = 60000)
	public void testLinearization90() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp1.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization91() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp2.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization92() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp3.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization93() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp4.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization94() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp5.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 95 maps to bench10, exp6, the same as testLinearization45.
	 */
	@Test(timeout = 60000)
	public void testLinearization95() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp6.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization96() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp7.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization97() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp8.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60000)
	public void testLinearization98() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp9.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Index 99, the last test, repeats bench10, exp10 from testLinearization49, which completes
	 * the second pass over all fifty targets.
	 */
	@Test(timeout = 60000)
	public void testLinearization99() throws Exception {
		// The split again yields two elements, "--class" and the fully qualified bench10, exp10
		// class joined by a colon to entryMethod.
		String classPlusMethod = "--class rugrat.bench10.linear.fivek.exp10.FiveKLOCStart:entryMethod";
		RecursiveFunctionsFinder.main(classPlusMethod.split(" "));
		// As in every test, this assertion reads static state that the next test's @Before methods
		// reset or clear.
		Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}

}
