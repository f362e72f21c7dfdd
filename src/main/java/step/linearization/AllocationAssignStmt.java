package step.linearization;

import soot.Value;
import soot.jimple.internal.JAssignStmt;

/**
 * Assignment "x = counter" that gives a new object the current value of its type's allocation
 * counter. Every later pass treats it as a plain assignment.
 */
public class AllocationAssignStmt extends JAssignStmt
{
	public AllocationAssignStmt(Value lhs, Value allocIndex) {
		super(lhs, allocIndex);
	}
}
