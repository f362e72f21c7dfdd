/*
 * Defines a Soot statement that records a comparison between two values under an ExprType operator
 * without acting as a jump. It always reports falling through and never branching. getCondition
 * turns the stored parts into a Jimple comparison expression on demand, and apply hands the
 * statement to a STEP statement switch. The operator can be changed after construction, and
 * getCondition and both toString forms read its current value.
 */
package soot;

import java.util.ArrayList;
import java.util.List;

import soot.jimple.Jimple;
import soot.jimple.internal.AbstractStmt;
import soot.jimple.internal.JEqExpr;
import soot.jimple.internal.JGeExpr;
import soot.jimple.internal.JGtExpr;
import soot.jimple.internal.JLeExpr;
import soot.jimple.internal.JLtExpr;
import soot.jimple.internal.JNeExpr;
import soot.jimple.internal.RValueBox;
import soot.util.Switch;

import step.decisionGraph.AbstractSTEPStmtSwitch;
import step.linearization.ExprType;

public class AnnotationStmt extends AbstractStmt {

	private ExprType operator;
	private ValueBox leftBox;
	private ValueBox rightBox;
	/**
	 * Set through setOrder and returned by order(); it starts at 0.
	 */
	private int order;

	public AnnotationStmt(Value leftLocal, Value right, ExprType operator) {
		// Both operands go into RValueBoxes, which getUseBoxes exposes as the statement's uses.
		this.leftBox = new RValueBox(leftLocal);
		this.rightBox = new RValueBox(right);
		this.operator = operator;
	}

	public Value getLeftOp() {
		return leftBox.getValue();
	}
	
	public Value getRightOp() {
		return rightBox.getValue();
	}
	
	public ExprType getOperator() {
		return this.operator;
	}

	public void setOperator(ExprType operator) {
		this.operator = operator;
	}

	/**
	 * Operands are copied with Jimple.cloneIfNecessary and the operator is kept, but order is not
	 * passed on, so the copy's order starts at 0.
	 */
	@Override
	public Object clone() {
		return new AnnotationStmt(Jimple.cloneIfNecessary(getLeftOp()), Jimple
				.cloneIfNecessary(getRightOp()), this.operator);
	}

	@Override
	public boolean fallsThrough() {
		return true;
	}

	@Override
	public boolean branches() {
		return false;
	}

	/**
	 * Builds a fresh comparison on every call. For example, with operator LT and operands x and 5
	 * it yields x < 5. Any ExprType other than the six comparisons throws.
	 */
	public Value getCondition() {
		Value op1 = getLeftOp();
		Value op2 = getRightOp();
		switch (getOperator()) {
		case NE:
			return new JNeExpr(op1, op2);
		case EQ:
			return new JEqExpr(op1, op2);
		case LT:
			return new JLtExpr(op1, op2);
		case LE:
			return new JLeExpr(op1, op2);
		case GE:
			return new JGeExpr(op1, op2);
		case GT:
			return new JGtExpr(op1, op2);
		default:
			throw new RuntimeException(
					"Wrong ExprType in ConditionSwapStmt:"
							+ getOperator().toString());
		}
	}

	/**
	 * Prints the left operand, then the operator symbol, then the right operand. An operator
	 * outside the six comparisons throws after the left side has already been printed.
	 */
	@Override
	public void toString(UnitPrinter up) {
		leftBox.toString(up);
		if (operator.equals(ExprType.LE))
			up.literal(" <= ");
		else if (operator.equals(ExprType.GE))
			up.literal(" >= ");
		else if (operator.equals(ExprType.NE))
			up.literal(" != ");
		else if (operator.equals(ExprType.EQ))
			up.literal(" == ");
		else if (operator.equals(ExprType.LT))
			up.literal(" < ");
		else if (operator.equals(ExprType.GT))
			up.literal(" > ");
		else
			throw new UnsupportedOperationException();
		rightBox.toString(up);
	}

	@Override
	public String toString() {
		String ret = "";
		ret += leftBox.getValue().toString();
		if (operator.equals(ExprType.LE))
			ret += " <= ";
		else if (operator.equals(ExprType.GE))
			ret += " >= ";
		else if (operator.equals(ExprType.NE))
			ret += " != ";
		else if (operator.equals(ExprType.EQ))
			ret += " == ";
		else if (operator.equals(ExprType.LT))
			ret += " < ";
		else if (operator.equals(ExprType.GT))
			ret += " > ";
		else
			throw new UnsupportedOperationException();
		ret += rightBox.getValue().toString();
		return ret;
	}

	/**
	 * Lists the values used inside each operand first, then the two operand boxes. For a + b >= c
	 * this gives the boxes of a and b, then the box holding a + b, then the box holding c.
	 */
	@Override
	public List<ValueBox> getUseBoxes() {
		List<ValueBox> useBoxes = new ArrayList<ValueBox>();
		useBoxes.addAll(leftBox.getValue().getUseBoxes());
		useBoxes.addAll(rightBox.getValue().getUseBoxes());
		useBoxes.add(leftBox);
		useBoxes.add(rightBox);
		return useBoxes;
	}

	/**
	 * Any switch is cast to AbstractSTEPStmtSwitch, so passing another kind of switch raises
	 * ClassCastException.
	 */
	@Override
	public void apply(Switch sw) {
		((AbstractSTEPStmtSwitch) sw).caseAnnotationStmt(this);
	}

	@Override
	public void setOrder(int i) {
		this.order=i;
	}

	@Override
	public int order() {
		return order;
	}

}
