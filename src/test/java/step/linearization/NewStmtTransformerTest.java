/*
 * Checks that the pass rewriting object creation in subjects.Counter.next turns the new expression
 * into a read of a natural-numbered allocation index followed by its increment, with one tagged
 * index initialisation placed right after the this-identity unit.
 */
package step.linearization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import soot.Body;
import soot.RefType;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.AddExpr;
import soot.jimple.AnyNewExpr;
import soot.jimple.AssignStmt;
import step.SootSetup;

public class NewStmtTransformerTest {

	@Test
	public void newBecomesCounterValueAndIncrementAfterTaggedCounterInit() {
		Body body = SootSetup.body("subjects.Counter", "next");
		// $r0 = new subjects.Counter follows r1 := @this.
		Value created = ((AssignStmt) body.getUnits().getSuccOf(body.getUnits().getFirst())).getLeftOp();
		new NewStmtTransformer().transform(body);
		List<Unit> units = new ArrayList<Unit>(body.getUnits());

		// r1 := @this; INIT_ALLOCINDEX(idx, Counter); $r0 = idx; idx = idx + 1; ...
		AllocIndexInitStmt init = (AllocIndexInitStmt) units.get(1);
		assertTrue(init.hasTag("InitPositionTag"));
		assertTrue(init.getAllocIndex().getType() instanceof NaturalType);
		assertEquals(RefType.v("subjects.Counter"), init.getType());

		AllocationAssignStmt assign = (AllocationAssignStmt) units.get(2);
		assertSame(created, assign.getLeftOp());
		assertSame(init.getAllocIndex(), assign.getRightOp());
		AllocIncrStmt incr = (AllocIncrStmt) units.get(3);
		assertSame(init.getAllocIndex(), incr.getLeftOp());
		AddExpr add = (AddExpr) incr.getRightOp();
		assertSame(init.getAllocIndex(), add.getOp1());
		assertEquals("1", add.getOp2().toString());

		// Every unit is scanned: no creation expression may survive in any use or definition, and
		// only the single init statement may carry the position tag.
		int tagged = 0;
		for (Unit u : units) {
			for (ValueBox vb : u.getUseAndDefBoxes())
				assertFalse(u.toString(), vb.getValue() instanceof AnyNewExpr);
			if (u.hasTag("InitPositionTag"))
				tagged++;
		}
		assertEquals(1, tagged);
	}
}
