/*
 * Marker subinterface of Unit with no members, extended by HasTargetObject.
 */
package step.linearization;

import soot.Unit;

public interface GlobalVariableStmt extends Unit
{
}
