/*
 * Transforms Counter.next with LoadStoreStmtTransformer and checks how its field accesses are
 * rewritten. No statement keeps a field reference, and a single tagged initialiser defines one
 * local of InstanceFieldType. The read becomes a FieldLoadStmt and the write a FieldStoreStmt;
 * both name that local and list it, the object and any stored value among their uses.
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
import soot.Local;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.AssignStmt;
import soot.jimple.Stmt;
import step.SootSetup;

public class LoadStoreStmtTransformerTest {

	/**
	 * Gathers the values in u's use boxes, so the asserts can check which operands a statement
	 * exposes to later passes.
	 */
	private static List<Value> uses(Unit u) {
		List<Value> values = new ArrayList<Value>();
		for (ValueBox vb : u.getUseBoxes())
			values.add(vb.getValue());
		return values;
	}

	@Test
	public void fieldReadAndWriteBecomeLoadAndStoreOnOneInitialisedFieldLocal() {
		Body body = SootSetup.body("subjects.Counter", "next");
		new LoadStoreStmtTransformer().transform(body);
		// Copied to a list so statements can be fetched by position.
		List<Unit> units = new ArrayList<Unit>(body.getUnits());

		// The initialiser comes right after "r1 := @this" and defines the one field local.
		AssignStmt init = (AssignStmt) units.get(1);
		assertTrue(init.hasTag("InitPositionTag"));
		Local field = (Local) init.getLeftOp();
		assertTrue(field.getType() instanceof InstanceFieldType);

		// If several loads or stores appear, the last of each is kept.
		FieldLoadStmt load = null;
		FieldStoreStmt store = null;
		int tagged = 0;
		for (Unit u : units) {
			assertFalse(u.toString(), ((Stmt) u).containsFieldRef());
			if (u.hasTag("InitPositionTag"))
				tagged++;
			if (u instanceof FieldLoadStmt)
				load = (FieldLoadStmt) u;
			if (u instanceof FieldStoreStmt)
				store = (FieldStoreStmt) u;
		}
		assertEquals(1, tagged);

		// $i0 = r1.count became $i0 = LOAD(count, r1).
		assertSame(field, load.getRightOp());
		assertSame(body.getThisLocal(), load.getObjectValue());
		assertTrue(uses(load).containsAll(List.of(field, body.getThisLocal())));

		// $r0.count = $i1 became count = STORE(count, $r0, $i1), $r0 being the new object.
		Value created = ((AssignStmt) units.get(2)).getLeftOp();
		assertSame(field, store.getLeftOp());
		// The store both reads and redefines the same field local, so the whole field flows
		// through it.
		assertSame(field, store.getRightOp());
		assertSame(created, store.getObjectValue());
		assertTrue(uses(store).containsAll(List.of(field, created, store.getRHSValue())));
	}
}
