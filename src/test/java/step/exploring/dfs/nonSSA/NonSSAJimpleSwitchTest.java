package step.exploring.dfs.nonSSA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;

import soot.Body;
import soot.BooleanType;
import soot.IntType;
import soot.Local;
import soot.Unit;
import soot.jimple.AssignStmt;
import soot.jimple.CastExpr;
import soot.jimple.IntConstant;
import soot.jimple.InvokeExpr;
import soot.jimple.Jimple;
import soot.jimple.Stmt;
import step.STEPConfig;
import step.SootSetup;
import step.decisionGraph.ast.SMTExpr;
import step.genTests.Model;
import step.linearization.FieldStoreStmt;
import step.linearization.LoadStoreStmtTransformer;

public class NonSSAJimpleSwitchTest {

	/** The right side of stmt as both switches translate it. */
	private static List<SMTExpr> translate(Stmt stmt) {
		return List.of(new NonSSAJimpleSwitch().convertFieldStmtToSMTDefun(stmt).getDefinition(),
				new DynamicSSAJimpleSwitch().convertStmtToSMTDefun(stmt).getDefinition());
	}

	/** The statement of a subject method whose right side is a call or a cast. */
	private static Stmt callOrCast(String method) {
		for (Unit u : SootSetup.body("subjects.Arith", method).getUnits())
			if (u instanceof AssignStmt && (((AssignStmt) u).getRightOp() instanceof InvokeExpr
					|| ((AssignStmt) u).getRightOp() instanceof CastExpr))
				return (Stmt) u;
		throw new AssertionError(method);
	}

	/** Whether Z3 proves the formula, with % standing for the translated term. */
	private static void assertValid(String decls, String formula, SMTExpr term) {
		try (Context ctx = new Context()) {
			Solver s = ctx.mkSolver();
			s.add(ctx.parseSMTLIB2String(decls + "(assert (not " + formula.replace("%", term.toString()) + "))",
					null, null, null, null));
			assertEquals(formula + " with % = " + term, Status.UNSATISFIABLE, s.check());
		}
	}

	/** Math.floor, Math.abs and casts of a double keep Java's values; other calls stop plainly. */
	@Test
	public void libraryCallsAndCasts() {
		String d = "(declare-const d0 Real)";
		for (SMTExpr t : translate(callOrCast("floor")))
			assertValid(d, "(=> (= d0 2.5) (= % 2.0))", t);
		for (SMTExpr t : translate(callOrCast("abs")))
			assertValid(d, "(=> (= d0 (- 2.5)) (= % 2.5))", t);
		for (String cast : List.of("trunc", "chop"))
			for (SMTExpr t : translate(callOrCast(cast)))
				assertValid(d, "(and (=> (= d0 2.7) (= % 2)) (=> (= d0 (- 2.7)) (= % (- 2))))", t);
		for (SMTExpr t : translate(callOrCast("narrow")))
			assertValid(d, "(=> (= d0 2.5) (= % 2.5))", t);
		Stmt max = callOrCast("max");
		assertThrows(UnsupportedOperationException.class, () -> new NonSSAJimpleSwitch().convertFieldStmtToSMTDefun(max));
		assertThrows(UnsupportedOperationException.class, () -> new DynamicSSAJimpleSwitch().convertStmtToSMTDefun(max));
	}

	/** With integers as bitvectors, cmp gives -1 for a smaller left side and & is bitwise. */
	@Test
	public void bitvectorCmpAndBitwiseAnd() throws Exception {
		Field flag = STEPConfig.class.getDeclaredField("integersAsBitvectors");
		flag.setAccessible(true);
		flag.set(null, true);
		try {
			Jimple j = Jimple.v();
			Local r = j.newLocal("r", IntType.v()), a = j.newLocal("a", IntType.v()), b = j.newLocal("b", IntType.v());
			for (SMTExpr t : translate(j.newAssignStmt(r, j.newCmpExpr(IntConstant.v(1), IntConstant.v(2)))))
				assertEquals(-1, NonSSAJimpleSwitch.ConstantEvaluation.eval(t));
			for (SMTExpr t : translate(j.newAssignStmt(r, j.newAndExpr(a, b))))
				assertValid("(declare-const a (_ BitVec 32))(declare-const b (_ BitVec 32))",
						"(=> (and (= a #x00000006) (= b #x00000003)) (= % #x00000002))", t);
		} finally {
			flag.set(null, false);
		}
	}

	/** On booleans & stays the logical and, in integer mode too. */
	@Test
	public void booleanAndIsLogical() {
		Jimple j = Jimple.v();
		Local r = j.newLocal("r", BooleanType.v()), p = j.newLocal("p", BooleanType.v()), q = j.newLocal("q", BooleanType.v());
		for (SMTExpr t : translate(j.newAssignStmt(r, j.newAndExpr(p, q))))
			assertValid("(declare-const p Bool)(declare-const q Bool)", "(= % (and p q))", t);
	}

	/** Integer % and / round toward zero, as in Java: -7 % 3 is -1 and -7 / 2 is -3. */
	@Test
	public void remainderAndDivisionRoundTowardZero() {
		Jimple j = Jimple.v();
		Local r = j.newLocal("r", IntType.v()), a = j.newLocal("a", IntType.v());
		String decls = "(declare-const a Int)";
		for (SMTExpr t : translate(j.newAssignStmt(r, j.newRemExpr(a, IntConstant.v(3)))))
			assertValid(decls, "(=> (= a (- 7)) (= % (- 1)))", t);
		for (SMTExpr t : translate(j.newAssignStmt(r, j.newDivExpr(a, IntConstant.v(2)))))
			assertValid(decls, "(=> (= a (- 7)) (= % (- 3)))", t);
	}

	/** With the theory of arrays a stored field is a whole array, so that is its sort. */
	@Test
	public void fieldStoreDefinesTheFieldArray() {
		Body body = SootSetup.body("subjects.Counter", "next");
		new LoadStoreStmtTransformer().transform(body);
		FieldStoreStmt store = null;
		for (Unit u : body.getUnits())
			if (u instanceof FieldStoreStmt)
				store = (FieldStoreStmt) u;
		assertEquals(store.getLeftOp().getType(), new NonSSAJimpleSwitch().convertFieldStmtToSMTDefun(store).getReturnType());
	}

	/** The concolic search starts every parameter at zero: false, 0L, null, 0. */
	@Test
	public void concolicSearchStartsEveryParameterAtZero() {
		List<Number> start = new ArrayList<Number>();
		new ConcolicDFS(null, null, null, SootSetup.body("subjects.Arith", "mixed").getMethod()) {
			@Override
			protected void step(Unit u, Model model, HashMap<String, SMTExpr> varStack) {
				start.addAll(model.getInputs());
			}
		}.step(null, null);
		assertEquals(List.of(0, 0L, 0, 0), start);
	}
}
