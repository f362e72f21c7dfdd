package step.linearization;

/**
 * The comparison operators of annotation and condition-swap statements.
 */
public enum ExprType {
	EQ, NE, LT, LE, GT, GE
}
