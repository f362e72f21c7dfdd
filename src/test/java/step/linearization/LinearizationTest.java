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
import soot.jimple.IntConstant;
import soot.jimple.LengthExpr;
import soot.jimple.Stmt;
import soot.jimple.toolkits.annotation.logic.LoopFinder;
import soot.toolkits.graph.BriefUnitGraph;
import step.STEPConfig;

/**
 * Linearizes subjects.Linear.sum with the loop unrolled twice: the two copies of the loop body
 * each inline next.
 */
public class LinearizationTest {

	private static Body linearize(String approach) {
		G.reset();
		STEPConfig.readOptions(new String[] { approach, "subjects.Linear", "sum", "2", "0" });
		return Linearization.run();
	}

	private static void assertLinear(Body body) {
		assertTrue(body.getTraps().isEmpty());
		assertTrue(new LoopFinder().getLoops(new BriefUnitGraph(body)).isEmpty());

		List<String> casts = new ArrayList<String>();
		int stores = 0, loads = 0, lengths = 0, tableInits = 0, indexInits = 0, divisions = 0;
		for (Unit u : body.getUnits()) {
			assertFalse(u.toString(), ((Stmt) u).containsInvokeExpr());
			for (ValueBox vb : u.getUseAndDefBoxes()) {
				Value v = vb.getValue();
				assertFalse(u.toString(), v instanceof ArrayRef || v instanceof LengthExpr || v instanceof CaughtExceptionRef);
				if (v instanceof CastExpr)
					casts.add(((CastExpr) v).getCastType().toString());
			}
			if (u instanceof ArrayStoreStmt)
				stores++;
			if (u instanceof ArrayLoadStmt)
				loads++;
			if (u instanceof FieldLoadStmt)
				lengths++;
			if (u instanceof ValueTableInitStmt)
				tableInits++;
			if (u instanceof AllocIndexInitStmt)
				indexInits++;
			if (u instanceof AssignStmt && ((AssignStmt) u).getRightOp() instanceof DivExpr) {
				// q = a[n] / d and n / 2.0 each follow "divisor != 0" with a zero of the divisor's type.
				divisions++;
				Value divisor = ((DivExpr) ((AssignStmt) u).getRightOp()).getOp2();
				AnnotationStmt guard = (AnnotationStmt) body.getUnits().getPredOf(u);
				assertEquals(ExprType.NE, guard.getOperator());
				// SSA leaves several Local objects of one name.
				assertEquals(divisor.toString(), guard.getLeftOp().toString());
				Value zero = divisor.getType().equals(soot.DoubleType.v()) ? DoubleConstant.v(0) : IntConstant.v(0);
				assertTrue(guard.toString(), guard.getRightOp().equivTo(zero));
			}
		}
		// (long) and (short) are dropped; (double) n and (int) of the quotient stay.
		assertEquals(List.of("double", "int"), casts);
		assertEquals(2, divisions);
		assertTrue(DivideByNoZeroTransformer.hasReal);
		// a[i] = ... twice, a[i] in both inlined copies and a[n]; a.length in both copies.
		assertEquals(2, stores);
		assertEquals(3, loads);
		assertEquals(2, lengths);
		assertEquals(1, tableInits);
		assertEquals(1, indexInits);

		Set<String> prefixes = new HashSet<String>();
		for (Local l : body.getLocals())
			if (l.getName().contains("Linear_next_")) {
				assertTrue(l.getName(), l.getName().matches("_\\d+_subjects\\.Linear_next_.*"));
				prefixes.add(l.getName().substring(0, l.getName().indexOf("s")));
			}
		assertEquals(2, prefixes.size());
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
