package step.linearization;

import soot.Value;
import soot.jimple.internal.JAssignStmt;

/**
 * Assignment "counter = counter + 1" that follows each allocation. Every later pass treats it as a
 * plain assignment.
 */
public class AllocIncrStmt extends JAssignStmt
{
	public AllocIncrStmt(Value allocIndex, Value increment) {
		super(allocIndex, increment);
	}
}
