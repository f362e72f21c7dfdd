/*
 * Runs the recursion finder over a fixed set of generated benchmark entry points and expects it to
 * report none for any of them. Each test builds a two-token argument array and passes it to
 * RecursiveFunctionsFinder.main, so the check goes through the same entry a command-line run would
 * use. It then reads the verdict from hasRecursives. Soot and the finder both keep static state,
 * so two @Before hooks reset Soot's globals and empty recursiveTrace before every test. Test
 * numbers 0 to 99 walk bench6 to bench10 with exp1 to exp10 each, and the second fifty repeat the
 * first fifty targets in the same order.
 */
package step.testing.recursive;

import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

import soot.G;

/*
 * Checks that RecursiveFunctionsFinder reports no recursive functions for the
 * twenty-KLOC linear benchmark programs.
 */
public class RecursiveCheckTwentK {

	/**
	 * Runs before each test. Every target is analysed through main inside one JVM, so Soot's
	 * global singletons must be cleared between tests; otherwise classes loaded and options set
	 * for the previous target would carry over into the next run.
	 */
	@Before
	public void resetSoot() {
		// G.reset replaces Soot's global objects, the Scene and options among them, with fresh
		// instances. It has to happen before main runs, which any @Before hook guarantees.
		G.reset();
	}
	
	@Before
	public void clearTrace(){
		// print is called while recursiveTrace still holds what the previous test left, so it
		// works on that state before it is dropped. On the very first test it runs against the
		// finder's initial static state.
		RecursiveFunctionsFinder.print();
		// recursiveTrace is a static field, so without this clear the entries collected for one
		// target would still be present when the next test asks hasRecursives for its verdict.
		RecursiveFunctionsFinder.recursiveTrace.clear();
	}

	
	/**
	 * The timeout is in milliseconds: 60 * 1000 = 60,000, so a finder run longer than sixty
	 * seconds fails the test. JUnit 4 enforces this by running the test body on a separate thread.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization0() throws Exception {
		// The argument string imitates a command line: an option flag, then the target class and
		// its entry method joined by a colon.
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp1.TwentyKLOCStart:entryMethod";
		// The string holds exactly one space, so split yields two elements. args[0] is --class and
		// args[1] is rugrat.bench6.linear.twentyk.exp1.TwentyKLOCStart:entryMethod.
		String[] args = classPlusMethod.split(" ");
		// main performs the whole analysis for this target and returns nothing. Any exception it
		// throws leaves through the throws clause, so JUnit fails the test before the assertion is
		// reached.
		RecursiveFunctionsFinder.main(args);
		// The verdict is read from the finder only after main returns, so it reflects the static
		// state main left behind. The test passes only when hasRecursives returns false.
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Only the exp segment changes from the test above, exp1 becoming exp2. The class simple name
	 * TwentyKLOCStart and the method entryMethod after the colon stay the same in every test.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization1() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp2.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization2() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp3.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 3 the exp number is 3 % 10 + 1 = 4. The exp number is always one more than the last
	 * digit, because test numbers start at 0 and exp suffixes start at 1.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization3() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp4.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * The sixty-second limit covers only the test body. resetSoot and clearTrace run outside it,
	 * so time spent resetting does not count against the analysis.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization4() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp5.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * Each test rebuilds args from its own literal rather than sharing an array, so main always
	 * receives a freshly split two-element array for its target.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization5() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp6.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * To find the target from a failure report, take the tens digit modulo 5 as the bench offset
	 * from 6, and add one to the last digit for the exp number. For 6 this gives bench6 exp7.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization6() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp7.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization7() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp8.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * The assertion carries no message, so a failure here shows only the test name and an
	 * AssertionError. It does not show which methods the finder placed in its trace.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization8() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp9.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * This is the last bench6 test of the first pass. From testLinearization10 onward the tens
	 * digit moves the target to bench7.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization9() throws Exception {
		// exp10 is the only two-digit exp suffix. split breaks only on the space, so the extra
		// digit stays inside args[1].
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp10.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * The bench block starts here: test n maps to bench 6 + (n / 10) % 5 and exp n % 10 + 1. So n
	 * = 10 gives 6 + 1 = bench7 and 0 + 1 = exp1.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization10() throws Exception {
		// Only the bench segment differs from testLinearization0. The flag, class simple name and
		// method name are unchanged, so the finder is always entered at entryMethod of a
		// TwentyKLOCStart class.
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp1.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 11, 11 / 10 = 1 keeps bench7, and 11 % 10 + 1 = 2 gives exp2.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization11() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp2.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization12() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp3.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * If main throws here, the assertion below never runs, and JUnit reports the exception's stack
	 * trace for this test instead of an assertion failure.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization13() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp4.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization14() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp5.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * bench7 exp6. Like every test in the class it declares throws Exception, so checked
	 * exceptions from main need no handling inside the body.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization15() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp6.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization16() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp7.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 17 the mapping gives bench7 exp8. A failure only here, with bench7 exp7 passing,
	 * points at that one target rather than at the shared setup.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization17() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp8.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization18() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp9.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * This closes the bench7 block of the first pass, with 19 % 10 + 1 = 10 giving exp10.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization19() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp10.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 20, (20 / 10) % 5 = 2 gives 6 + 2 = bench8, and 20 % 10 + 1 = 1 gives exp1, the
	 * first of the bench8 block.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization20() throws Exception {
		// The package differs from the bench7 targets only in its second segment, so each target
		// is located by its fully qualified name alone.
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp1.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization21() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp2.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * bench8 exp3. Soot has already been reset by the time this body starts, so the target is
	 * loaded into an empty Scene.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization22() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp3.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization23() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp4.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization24() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp5.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 25, 25 % 10 + 1 = 6 gives exp6 of bench8.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization25() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp6.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization26() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp7.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization27() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp8.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * bench8 exp9. The verdict depends only on the state main leaves and on what clearTrace
	 * removed beforehand.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization28() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp9.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization29() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp10.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 30, (30 / 10) % 5 = 3 gives bench9, and 30 % 10 = 0 gives exp1.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization30() throws Exception {
		// Split on the single space as before: args[0] is the flag and args[1] names the bench9
		// exp1 class with :entryMethod attached.
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp1.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization31() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp2.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization32() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp3.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 33, 33 % 10 + 1 = 4 gives bench9 exp4.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization33() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp4.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization34() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp5.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization35() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp6.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * bench9 exp7. Each test pays a full Soot reset and reload, so its run time includes loading
	 * the target's classes from scratch.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization36() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp7.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization37() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp8.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization38() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp9.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 39, 39 % 10 + 1 = 10 gives bench9 exp10, the last bench9 target of the first pass.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization39() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp10.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 40, (40 / 10) % 5 = 4 gives 6 + 4 = bench10, and 40 % 10 + 1 = 1 gives exp1.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization40() throws Exception {
		// bench10 is the only bench segment with two digits. The dot-separated name still reaches
		// main unchanged inside args[1].
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp1.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization41() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp2.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization42() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp3.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 43, 43 % 10 + 1 = 4 gives bench10 exp4.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization43() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp4.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization44() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp5.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization45() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp6.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * bench10 exp7. Like the others, this test fails on either a timeout, an exception from main,
	 * or hasRecursives returning true.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization46() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp7.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization47() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp8.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization48() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp9.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 49 the mapping gives bench10 exp10, which ends the first pass over all fifty
	 * distinct targets.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization49() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp10.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 50, (50 / 10) % 5 = 5 % 5 = 0, so the mapping wraps back to bench6 exp1. This is the
	 * same target string as testLinearization0, and Soot is reset and recursiveTrace emptied
	 * before each of the two runs.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization50() throws Exception {
		// The literal is character for character the one in testLinearization0, so args holds the
		// same two elements here.
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp1.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		// This runs in a JVM where the same target may already have been analysed by
		// testLinearization0. Only the state reset by the two @Before hooks is known to start
		// fresh.
		RecursiveFunctionsFinder.main(args);
		// The expected verdict is the same false as for the first run of this target, so both runs
		// must agree.
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization51() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp2.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization52() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp3.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization53() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp4.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization54() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp5.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 55, (55 / 10) % 5 = 0 gives bench6, and 55 % 10 + 1 = 6 gives exp6, matching
	 * testLinearization5.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization55() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp6.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization56() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp7.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization57() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp8.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization58() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp9.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization59() throws Exception {
		String classPlusMethod = "--class rugrat.bench6.linear.twentyk.exp10.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 60, (60 / 10) % 5 = 1 gives bench7 exp1, the same target as testLinearization10.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization60() throws Exception {
		// The second pass keeps the first pass's order: within each bench, exp1 through exp10.
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp1.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization61() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp2.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization62() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp3.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization63() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp4.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization64() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp5.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 65 the mapping gives bench7 exp6, paired with testLinearization15.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization65() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp6.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization66() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp7.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization67() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp8.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization68() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp9.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization69() throws Exception {
		String classPlusMethod = "--class rugrat.bench7.linear.twentyk.exp10.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 70, (70 / 10) % 5 = 2 gives bench8 exp1, the same target as testLinearization20.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization70() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp1.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization71() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp2.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization72() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp3.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization73() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp4.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization74() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp5.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 75 the mapping gives bench8 exp6, paired with testLinearization25.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization75() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp6.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization76() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp7.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization77() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp8.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization78() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp9.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization79() throws Exception {
		String classPlusMethod = "--class rugrat.bench8.linear.twentyk.exp10.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 80, (80 / 10) % 5 = 3 gives bench9 exp1, the same target as testLinearization30.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization80() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp1.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization81() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp2.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization82() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp3.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization83() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp4.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization84() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp5.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 85 the mapping gives bench9 exp6, paired with testLinearization35.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization85() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp6.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization86() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp7.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization87() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp8.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization88() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp9.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization89() throws Exception {
		String classPlusMethod = "--class rugrat.bench9.linear.twentyk.exp10.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 90, (90 / 10) % 5 = 4 gives bench10 exp1, the same target as testLinearization40.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization90() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp1.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization91() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp2.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization92() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp3.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization93() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp4.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization94() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp5.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 95 the mapping gives bench10 exp6, paired with testLinearization45.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization95() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp6.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization96() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp7.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization97() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp8.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	@Test(timeout = 60 * 1000)
	public void testLinearization98() throws Exception {
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp9.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
	
	/**
	 * For n = 99, (99 / 10) % 5 = 9 % 5 = 4 gives bench10, and 99 % 10 + 1 = 10 gives exp10. This
	 * is the last target of the second pass, paired with testLinearization49.
	 */
	@Test(timeout = 60 * 1000)
	public void testLinearization99() throws Exception {
		// As with every exp10 target, the two-digit suffix stays inside args[1] after the split.
		String classPlusMethod = "--class rugrat.bench10.linear.twentyk.exp10.TwentyKLOCStart:entryMethod";
		String[] args = classPlusMethod.split(" ");
		RecursiveFunctionsFinder.main(args);
		// The final check works like all the others. It passes only if the finder, freshly reset,
		// reports no recursive functions for this entry point.
		assertFalse(RecursiveFunctionsFinder.hasRecursives());
	}
}
