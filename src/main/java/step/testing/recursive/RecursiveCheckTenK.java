/*
 * Runs RecursiveFunctionsFinder's command-line entry point against one hundred benchmark entry
 * points and asserts that none of them is reported as recursive. Before each test, Soot's global
 * singleton is reset and the finder's static recursiveTrace is printed and then emptied. Both are
 * static, so without this they would carry over from one test into the next. Each test passes a
 * two-token argument array to main, --class followed by a class:method target, and then queries
 * hasRecursives once main returns. The tests differ only in the target package, which runs from
 * bench6 to bench10 and exp1 to exp10, and each test has a 60-second limit.
 */
package step.testing.recursive;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import soot.G;

public class RecursiveCheckTenK {

    /**
     * G.reset swaps Soot's global singleton for a fresh one. Whatever classes and settings the
     * previous test's analysis loaded into Soot are dropped before main runs again. Without this,
     * a later target would be analysed against a Soot state still holding an earlier target's
     * classes.
     */
    @Before
    public void resetSoot() {
        // The reset has to happen before main is called. It therefore lives in @Before rather than
        // @After, so the first test in the run also starts from a fresh singleton.
        G.reset();
    }

    @Before
    public void clearTrace() {
        // print runs before clear, so the output shows the trace the previous test left behind.
        // For the first test in a run, it shows whatever the trace held before any test ran.
        RecursiveFunctionsFinder.print();
        // recursiveTrace is reached through the class name, so it is shared by every test.
        // Emptying it here keeps entries from earlier targets out of the state that this test's
        // main call and hasRecursives query work on.
        RecursiveFunctionsFinder.recursiveTrace.clear();
    }

    /**
     * The timeout is in milliseconds: 60000 ms is 60 seconds. If the analysis and assertion take
     * longer, JUnit fails this test with a timeout exception, so one slow target cannot stall the
     * rest of the suite.
     */
    @Test(timeout=60000)
    public void testLinearization0() throws Exception {
        // split(" ") breaks only on the single space, giving two tokens: "--class" and
        // "rugrat.bench6.linear.tenk.exp1.TenKLOCStart:entryMethod". The colon between class and
        // method stays inside the second token.
        String args = "--class rugrat.bench6.linear.tenk.exp1.TenKLOCStart:entryMethod";
        // main is called as an ordinary static method inside the test JVM, not as a separate
        // process. Any exception it throws passes out through the throws clause, and JUnit reports
        // the test as an error rather than as an assertion failure.
        RecursiveFunctionsFinder.main(args.split(" "));
        // The test passes only if hasRecursives returns false once main has finished analysing the
        // exp1 target. A true result raises an AssertionError that names no target, so the test
        // method name is the only pointer to the failing package.
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * Test numbers map to targets by a fixed rule: bench is 6 plus (n / 10) % 5, and exp is n % 10
     * plus 1. Here n = 1 gives bench6, exp2.
     */
    @Test(timeout=60000)
    public void testLinearization1() throws Exception {
        // The only token that changes from the previous test is the package segment, now exp2. The
        // "--class" flag and the ":entryMethod" suffix are the same in every test.
        String args = "--class rugrat.bench6.linear.tenk.exp2.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 2, the rule gives bench6 and exp3, so the method number and the exp number differ by
     * one.
     */
    @Test(timeout=60000)
    public void testLinearization2() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp3.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 3, the rule gives bench6, exp4. Every test in this group keeps the same TenKLOCStart
     * class and entryMethod inside its package.
     */
    @Test(timeout=60000)
    public void testLinearization3() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp4.TenKLOCStart:entryMethod";
        // This is a fresh Soot run on the exp4 target. resetSoot has already discarded the exp3
        // analysis, so exp4's result does not depend on it.
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 4, the rule gives bench6, exp5. Each test has its own 60-second limit; the limit is
     * not shared across the group.
     */
    @Test(timeout=60000)
    public void testLinearization4() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp5.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 5, the rule gives bench6, exp6.
     */
    @Test(timeout=60000)
    public void testLinearization5() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp6.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        // The assertion reads static state that main leaves in RecursiveFunctionsFinder. It must
        // come after main returns and before the next test's @Before methods clear the trace.
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 6, the rule gives bench6, exp7.
     */
    @Test(timeout=60000)
    public void testLinearization6() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp7.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 7, the rule gives bench6, exp8.
     */
    @Test(timeout=60000)
    public void testLinearization7() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp8.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 8, the rule gives bench6, exp9.
     */
    @Test(timeout=60000)
    public void testLinearization8() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp9.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 9, the rule gives bench6, exp10, the last bench6 target in the first pass.
     */
    @Test(timeout=60000)
    public void testLinearization9() throws Exception {
        // Splitting gives "--class" and
        // "rugrat.bench6.linear.tenk.exp10.TenKLOCStart:entryMethod". The two-digit exp10 is just
        // another package segment to split.
        String args = "--class rugrat.bench6.linear.tenk.exp10.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 10, (10 / 10) % 5 is 1, so the bench moves to bench7 and exp goes back to exp1.
     */
    @Test(timeout=60000)
    public void testLinearization10() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp1.TenKLOCStart:entryMethod";
        // main receives a new argument array built for this test alone. Nothing is passed between
        // tests through the array; only Soot's and the finder's static state could carry over, and
        // the @Before methods reset both.
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 11, the rule gives bench7, exp2.
     */
    @Test(timeout=60000)
    public void testLinearization11() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp2.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization12() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp3.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 13, the rule gives bench7, exp4.
     */
    @Test(timeout=60000)
    public void testLinearization13() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp4.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization14() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp5.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 15, the rule gives bench7, exp6.
     */
    @Test(timeout=60000)
    public void testLinearization15() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp6.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization16() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp7.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 17, the rule gives bench7, exp8.
     */
    @Test(timeout=60000)
    public void testLinearization17() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp8.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization18() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp9.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 19, the rule gives bench7, exp10, which ends the bench7 group of the first pass.
     */
    @Test(timeout=60000)
    public void testLinearization19() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp10.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 20, (20 / 10) % 5 is 2, giving bench8, exp1.
     */
    @Test(timeout=60000)
    public void testLinearization20() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp1.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        // assertFalse takes no message here. A failure report shows only that a true result was
        // found, not which method the finder saw as recursive; clearTrace's print at the start of
        // the next test shows the trace left by this one.
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization21() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp2.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization22() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp3.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 23, the rule gives bench8, exp4.
     */
    @Test(timeout=60000)
    public void testLinearization23() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp4.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization24() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp5.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization25() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp6.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 26, the rule gives bench8, exp7.
     */
    @Test(timeout=60000)
    public void testLinearization26() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp7.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization27() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp8.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization28() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp9.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 29, the rule gives bench8, exp10.
     */
    @Test(timeout=60000)
    public void testLinearization29() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp10.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 30, (30 / 10) % 5 is 3, giving bench9, exp1.
     */
    @Test(timeout=60000)
    public void testLinearization30() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp1.TenKLOCStart:entryMethod";
        // This call depends on resetSoot having run first. Had the bench8 exp10 classes stayed in
        // Soot's scene, they would still be there when bench9 is analysed.
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization31() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp2.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization32() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp3.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 33, the rule gives bench9, exp4.
     */
    @Test(timeout=60000)
    public void testLinearization33() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp4.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization34() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp5.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization35() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp6.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 36, the rule gives bench9, exp7.
     */
    @Test(timeout=60000)
    public void testLinearization36() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp7.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization37() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp8.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization38() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp9.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 39, the rule gives bench9, exp10, the last bench9 target in the first pass.
     */
    @Test(timeout=60000)
    public void testLinearization39() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp10.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 40, (40 / 10) % 5 is 4, giving bench10, exp1, the highest bench number used.
     */
    @Test(timeout=60000)
    public void testLinearization40() throws Exception {
        // Splitting gives "--class" and
        // "rugrat.bench10.linear.tenk.exp1.TenKLOCStart:entryMethod". The class:method token keeps
        // its colon as before.
        String args = "--class rugrat.bench10.linear.tenk.exp1.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization41() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp2.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization42() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp3.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 43, the rule gives bench10, exp4.
     */
    @Test(timeout=60000)
    public void testLinearization43() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp4.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization44() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp5.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization45() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp6.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 46, the rule gives bench10, exp7.
     */
    @Test(timeout=60000)
    public void testLinearization46() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp7.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization47() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp8.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization48() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp9.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 49, the rule gives bench10, exp10, which ends the first pass of fifty tests.
     */
    @Test(timeout=60000)
    public void testLinearization49() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp10.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }
    /**
     * For n = 50, (50 / 10) % 5 wraps back to 0, so the second pass starts again at bench6, exp1,
     * using the same target string as testLinearization0.
     */
    @Test(timeout=60000)
    public void testLinearization50() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp1.TenKLOCStart:entryMethod";
        // This run starts from a fresh Soot singleton and an emptied trace. Its result should
        // therefore match the n = 0 test that uses the same target, whatever order JUnit runs the
        // tests in.
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization51() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp2.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization52() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp3.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 53, the rule gives bench6, exp4.
     */
    @Test(timeout=60000)
    public void testLinearization53() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp4.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization54() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp5.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization55() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp6.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 56, the rule gives bench6, exp7.
     */
    @Test(timeout=60000)
    public void testLinearization56() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp7.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization57() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp8.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization58() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp9.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 59, the rule gives bench6, exp10.
     */
    @Test(timeout=60000)
    public void testLinearization59() throws Exception {
        String args = "--class rugrat.bench6.linear.tenk.exp10.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }
    
    /**
     * For n = 60, (60 / 10) % 5 is 1, giving bench7, exp1 again.
     */
    @Test(timeout=60000)
    public void testLinearization60() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp1.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization61() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp2.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization62() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp3.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 63, the rule gives bench7, exp4.
     */
    @Test(timeout=60000)
    public void testLinearization63() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp4.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization64() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp5.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization65() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp6.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization66() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp7.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 67, the rule gives bench7, exp8.
     */
    @Test(timeout=60000)
    public void testLinearization67() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp8.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization68() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp9.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization69() throws Exception {
        String args = "--class rugrat.bench7.linear.tenk.exp10.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 70, (70 / 10) % 5 is 2, giving bench8, exp1.
     */
    @Test(timeout=60000)
    public void testLinearization70() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp1.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization71() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp2.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization72() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp3.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 73, the rule gives bench8, exp4.
     */
    @Test(timeout=60000)
    public void testLinearization73() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp4.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization74() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp5.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization75() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp6.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization76() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp7.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 77, the rule gives bench8, exp8.
     */
    @Test(timeout=60000)
    public void testLinearization77() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp8.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization78() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp9.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization79() throws Exception {
        String args = "--class rugrat.bench8.linear.tenk.exp10.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 80, (80 / 10) % 5 is 3, giving bench9, exp1.
     */
    @Test(timeout=60000)
    public void testLinearization80() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp1.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization81() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp2.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization82() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp3.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 83, the rule gives bench9, exp4.
     */
    @Test(timeout=60000)
    public void testLinearization83() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp4.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization84() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp5.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization85() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp6.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization86() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp7.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 87, the rule gives bench9, exp8.
     */
    @Test(timeout=60000)
    public void testLinearization87() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp8.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization88() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp9.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization89() throws Exception {
        String args = "--class rugrat.bench9.linear.tenk.exp10.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }
    /**
     * For n = 90, (90 / 10) % 5 is 4, giving bench10, exp1.
     */
    @Test(timeout=60000)
    public void testLinearization90() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp1.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization91() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp2.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization92() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp3.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 93, the rule gives bench10, exp4.
     */
    @Test(timeout=60000)
    public void testLinearization93() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp4.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization94() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp5.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization95() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp6.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization96() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp7.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 97, the rule gives bench10, exp8.
     */
    @Test(timeout=60000)
    public void testLinearization97() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp8.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    @Test(timeout=60000)
    public void testLinearization98() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp9.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }

    /**
     * For n = 99, (99 / 10) % 5 is 4 and 99 % 10 plus 1 is 10, giving bench10, exp10, the last
     * target.
     */
    @Test(timeout=60000)
    public void testLinearization99() throws Exception {
        String args = "--class rugrat.bench10.linear.tenk.exp10.TenKLOCStart:entryMethod";
        RecursiveFunctionsFinder.main(args.split(" "));
        // Once this assertion finishes, nothing clears recursiveTrace, because clearing happens
        // only in @Before. The trace from the final test that JUnit runs stays in memory and is
        // never printed by this class.
        Assert.assertFalse(RecursiveFunctionsFinder.hasRecursives());
    }
}
