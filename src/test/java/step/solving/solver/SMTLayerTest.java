package step.solving.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Collections;

import org.junit.Test;

import soot.IntType;
import step.SootSetup;
import step.decisionGraph.MethodContext;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTNumeral;
import step.solving.solver.SExpr.SList;
import step.solving.solver.SExpr.SLiteral;

public class SMTLayerTest {

	@Test
	public void callsDifferByTheirCallable() {
		SMTExpr x = SMTLiteral.get("x", IntType.v()), five = SMTNumeral.get(5, IntType.v());
		SMTBuiltinCall less = SMTBuiltinCall.get("<", x, five);
		assertNotEquals(less, SMTBuiltinCall.get(">", x, five));
		assertEquals(less, SMTBuiltinCall.get("<", x, five));
		assertEquals(less.hashCode(), SMTBuiltinCall.get("<", x, five).hashCode());
		assertEquals("(< x 5)", less.toString());
	}

	/** Solver replies come one after another on one pipe; each read must stop at its reply's end. */
	@Test
	public void repliesAreReadOneAtATimeFromOneReader() throws Exception {
		BufferedReader in = new BufferedReader(
				new StringReader("sat\n( (x  5) )\n(error \"line 1: unknown constant (y)\")\nsuccess\n"));
		assertEquals(SExpr.readFrom("sat"), SExpr.readFrom(in));
		SExpr binding = SExpr.readFrom(in);
		assertEquals(new SList(new SList(new SLiteral("x"), new SLiteral("5"))), binding);
		assertEquals("((x 5))", binding.toString());
		SList error = (SList) SExpr.readFrom(in);
		assertEquals(2, error.size());
		assertEquals(SExpr.readFrom("error"), error.get(0));
		// a list ends at its parenthesis: the rest of its line is still there for readLine
		assertEquals("", in.readLine());
		assertEquals(new SLiteral("success"), SExpr.readFrom(in));
	}

	/** A numeral asked for with a bit width is a bitvector, even after the same plain value. */
	@Test
	public void numeralsKeepTheirWidth() {
		SMTNumeral.get(7, IntType.v());
		assertTrue(SMTNumeral.get(7, 32, IntType.v()).isBitvector());
	}

	/** bvsmod takes the divisor's sign, bvsrem the dividend's; numeral operands fold to one numeral. */
	@Test
	public void evaluationAndFolding() {
		new MethodContext(SootSetup.body("subjects.Casts", "remDiv").getMethod());
		SMTExpr minusSeven = SMTNumeral.get(-7, IntType.v()), three = SMTNumeral.get(3, IntType.v());
		SymEvaluationSwitch<Object> sw = new SymEvaluationSwitch<>(Collections.emptyList());
		SMTBuiltinCall.get("bvsmod", minusSeven, three).apply(sw);
		assertEquals(2, sw.getResult());
		SMTBuiltinCall.get("bvsrem", minusSeven, three).apply(sw);
		assertEquals(-1, sw.getResult());
		assertEquals(2, SymEvaluation.eval(SMTBuiltinCall.get("bvsmod", minusSeven, three)));
		SimplifySMTExprSwitch<Object> fold = new SimplifySMTExprSwitch<>();
		SMTBuiltinCall.get("+", minusSeven, three).apply(fold);
		assertEquals("-4", fold.getResult().toString());
	}
}
