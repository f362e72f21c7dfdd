/*
 * Runs the switch-lowering pass on each subjects.Switches method, validates the body, and collects
 * the constant of every resulting if, so one comparison per case, in case order, is expected.
 */
package step.linearization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import soot.Body;
import soot.Unit;
import soot.jimple.IfStmt;
import soot.jimple.IntConstant;
import soot.jimple.SwitchStmt;
import step.SootSetup;

public class SwitchToIfElseTransformerTest {

	private static List<Integer> comparedValues(String method) {
		Body body = SootSetup.body("subjects.Switches", method);
		new SwitchToIfElseTransformer().transform(body);
		body.validate();
		List<Integer> values = new ArrayList<Integer>();
		for (Unit u : body.getUnits()) {
			assertFalse(u instanceof SwitchStmt);
			// The constant is the condition's second use, the case value the key is compared to.
			if (u instanceof IfStmt)
				values.add(((IntConstant) ((IfStmt) u).getCondition().getUseBoxes().get(1).getValue()).value);
		}
		return values;
	}

	@Test
	public void lookupAndTableSwitchesBecomeOneComparisonPerCase() {
		assertEquals(List.of(1, 100, 1000), comparedValues("lookup"));
		assertEquals(List.of(2, 3, 4), comparedValues("table"));
	}
}
