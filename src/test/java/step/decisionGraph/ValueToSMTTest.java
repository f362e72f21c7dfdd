package step.decisionGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import soot.BooleanType;
import soot.DoubleType;
import soot.IntType;
import soot.Local;
import soot.LongType;
import soot.Unit;
import soot.Value;
import soot.jimple.AssignStmt;
import soot.jimple.Jimple;
import soot.jimple.StaticInvokeExpr;
import step.MainTest;
import step.SootSetup;

public class ValueToSMTTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static final Local d = Jimple.v().newLocal("d", DoubleType.v()), e = Jimple.v().newLocal("e", DoubleType.v()),
			i = Jimple.v().newLocal("i", IntType.v()), j = Jimple.v().newLocal("j", IntType.v());

	private static String smt(boolean bitvectors, Value v) {
		return new ValueToSMT(bitvectors, false).convert(v).toString();
	}

	/** Casts keep an int's value and truncate a double toward zero; doubles divide and negate as reals. */
	@Test
	public void castsAndDoubles() {
		assertEquals("i", smt(false, Jimple.v().newCastExpr(i, LongType.v())));
		assertEquals("(ite (>= d 0.0) (to_int d) (- (to_int (- d))))", smt(false, Jimple.v().newCastExpr(d, IntType.v())));
		assertEquals("(/ d e)", smt(false, Jimple.v().newDivExpr(d, e)));
		assertEquals("(- 0.0 d)", smt(true, Jimple.v().newNegExpr(d)));
		// with bitvectors, the three-way compare gives -1 when less
		assertEquals("(ite (bvsgt i j) 1 (ite (bvslt i j) -1 0))", smt(true, Jimple.v().newCmpExpr(i, j)));
	}

	/** & is bitwise on ints, which only bitvectors have, and logical on booleans. */
	@Test
	public void bitwiseAnd() {
		Local p = Jimple.v().newLocal("p", BooleanType.v()), q = Jimple.v().newLocal("q", BooleanType.v());
		assertEquals("(bvand i j)", smt(true, Jimple.v().newAndExpr(i, j)));
		assertEquals("(and p q)", smt(false, Jimple.v().newAndExpr(p, q)));
	}

	/** Math.floor rounds down; a library call it does not model is rejected, not read as its first argument. */
	@Test
	public void libraryCalls() {
		List<Value> calls = new ArrayList<Value>();
		for (Unit u : SootSetup.body("subjects.Casts", "floor").getUnits())
			if (u instanceof AssignStmt && ((AssignStmt) u).getRightOp() instanceof StaticInvokeExpr)
				calls.add(((AssignStmt) u).getRightOp());
		ValueToSMT vts = new ValueToSMT(false, false);
		assertEquals("(/ (to_int d0) 1.0)", vts.convert(calls.get(0)).toString());
		try {
			vts.convert(calls.get(1));
			throw new AssertionError("Math.max converted to " + vts.getResult());
		} catch (UnsupportedOperationException expected) {
		}
	}

	/** A normal run finds the one input whose % and / results are negative, as Java's round toward zero. */
	@Test
	public void normalRunOnNegativeRemainder() throws Exception {
		for (String approach : List.of("StackSSA", "StackNonSSA")) {
			Object[] r = MainTest.run(dir.getRoot(), "step.Main", approach, "subjects.Casts", "remDiv", "1", "0");
			assertEquals(r[1].toString(), 0, r[0]);
			String tests = Files.readString(new File(dir.getRoot(), "unittests/" + approach + "/subjects/Casts_UNROLL_1_TIMEOUT_0.java").toPath());
			assertTrue(tests, tests.contains("Casts.remDiv(-7);"));
		}
	}
}
