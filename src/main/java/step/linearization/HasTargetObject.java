/*
 * Marks statements that expose the object they act on, as FieldStoreStmt does.
 */
package step.linearization;

import soot.Value;

public interface HasTargetObject extends GlobalVariableStmt
{
	Value getObjectValue();
}
