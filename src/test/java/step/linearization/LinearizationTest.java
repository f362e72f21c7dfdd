package step.linearization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import soot.AnnotationStmt;
import soot.Body;
import soot.DoubleType;
import soot.FrameAxiomStmt;
import soot.G;
import soot.Local;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.ArrayRef;
import soot.jimple.AssignStmt;
import soot.jimple.CastExpr;
import soot.jimple.CaughtExceptionRef;
import soot.jimple.DivExpr;
import soot.jimple.DoubleConstant;
import soot.jimple.IdentityStmt;
import soot.jimple.IntConstant;
import soot.jimple.LengthExpr;
import soot.jimple.ReturnStmt;
import soot.jimple.Stmt;
import soot.jimple.toolkits.annotation.logic.LoopFinder;
import soot.toolkits.graph.BriefUnitGraph;
import step.STEPConfig;

/**
 * Linearizes subjects.Linear.sum with the loop unrolled twice: the two copies of the loop body
 * each inline next, and at inside it.
 */
public class LinearizationTest {

	private static Body linearize(String approach) {
		G.reset();
		STEPConfig.readOptions(new String[] { approach, "subjects.Linear", "sum", "2", "0" });
		return Linearization.run();
	}

	private static long count(Body body, Class<?> c) {
		return body.getUnits().stream().filter(c::isInstance).count();
	}

	private static void assertLinear(Body body) {
		assertTrue(body.getTraps().isEmpty());
		assertTrue(new LoopFinder().getLoops(new BriefUnitGraph(body)).isEmpty());
		// Only sum's parameters and return are left; the callees' became assignments and gotos.
		assertEquals(2, count(body, IdentityStmt.class));
		assertEquals(1, count(body, ReturnStmt.class));
		// a[i] = ... twice; a[i] in both copies of at, and a[n]; a.length in both copies of next.
		assertEquals(2, count(body, ArrayStoreStmt.class));
		assertEquals(3, count(body, ArrayLoadStmt.class));
		assertEquals(2, count(body, FieldLoadStmt.class));
		assertEquals(1, count(body, ValueTableInitStmt.class));
		assertEquals(1, count(body, AllocIndexInitStmt.class));

		List<String> casts = new ArrayList<String>();
		int divisions = 0;
		Set<String> defined = new HashSet<String>(), read = new HashSet<String>();
		for (Unit u : body.getUnits()) {
			assertFalse(u.toString(), ((Stmt) u).containsInvokeExpr());
			for (ValueBox vb : u.getUseAndDefBoxes()) {
				Value v = vb.getValue();
				assertFalse(u.toString(), v instanceof ArrayRef || v instanceof LengthExpr || v instanceof CaughtExceptionRef);
				if (v instanceof CastExpr)
					casts.add(((CastExpr) v).getCastType().toString());
			}
			for (ValueBox vb : u.getDefBoxes())
				defined.add(vb.getValue().toString());
			if (u instanceof FrameAxiomStmt)
				defined.add(((FrameAxiomStmt) u).getLeftOp().toString());
			if (u instanceof ArrayLoadStmt || u instanceof FieldLoadStmt)
				read.add(((AssignStmt) u).getRightOp().toString());
			if (u instanceof AssignStmt && ((AssignStmt) u).getRightOp() instanceof DivExpr) {
				// q = a[n] / d and n / 2.0 each follow "divisor != 0", with a zero of the divisor's type.
				divisions++;
				Value divisor = ((DivExpr) ((AssignStmt) u).getRightOp()).getOp2();
				AnnotationStmt guard = (AnnotationStmt) body.getUnits().getPredOf(u);
				assertEquals(ExprType.NE, guard.getOperator());
				// SSA leaves several Local objects of one name.
				assertEquals(divisor.toString(), guard.getLeftOp().toString());
				Value zero = divisor.getType() instanceof DoubleType ? DoubleConstant.v(0) : IntConstant.v(0);
				assertTrue(guard.toString(), guard.getRightOp().equivTo(zero));
			}
		}
		assertEquals(2, divisions);
		assertTrue(DivideByNoZeroTransformer.hasReal);
		// (long) and (short) are dropped; (double) n and (int) of the quotient stay.
		assertEquals(List.of("double", "int"), casts);
		// Every table or length field that a load reads is defined. In StackSSA, at's copies are
		// linked to next's through the tags copied onto the inlined call.
		for (String name : read)
			assertTrue(name, defined.contains(name));

		// Two sites of next, each with a site of at inside.
		Set<String> prefixes = new HashSet<String>();
		for (Local l : body.getLocals())
			if (l.getName().matches(".*Linear_(next|at)_.*")) {
				assertTrue(l.getName(), l.getName().matches("_\\d+_subjects\\.Linear_(next|at)_.*"));
				prefixes.add(l.getName().substring(0, l.getName().indexOf('s')));
			}
		assertEquals(4, prefixes.size());
	}

	@Test
	public void stackSSA() {
		assertLinear(linearize("StackSSA"));
	}

	@Test
	public void stackNonSSA() {
		assertLinear(linearize("StackNonSSA"));
	}
}
