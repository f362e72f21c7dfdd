/*
 * Implements a Soot statement that stores a left value, a right value and an ExprType comparison.
 * It rebuilds that comparison as a Jimple expression whenever getCondition is called. The
 * statement reports that it never branches and always falls through, and visitors reach it through
 * caseConditionSwapStmt on an AbstractSTEPStmtSwitch. setOperator replaces the comparison in
 * place, and printing, getCondition and clone all read the operator at call time.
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

/**
 * Customized statement, only for swapping condition
 */
public class ConditionSwapStmt extends AbstractStmt {

	private ExprType operator;
	private ValueBox leftBox;
	private ValueBox rightBox;
	/**
	 * Holds the value given to setOrder. It is 0 until then and is not copied by clone.
	 */
	private int order;

	public ConditionSwapStmt(Value leftLocal, Value right, ExprType operator) {
		// Each operand sits in its own RValueBox, and getUseBoxes returns those boxes.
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

	@Override
	public Object clone() {
		// The copy gets possibly cloned operands and the same operator, but its order is left at
		// 0.
		return new ConditionSwapStmt(Jimple.cloneIfNecessary(getLeftOp()), Jimple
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
	 * Maps the operator to the matching Jimple comparison over the current operands. For example,
	 * GE with i and n gives i >= n. Any other ExprType ends in a RuntimeException.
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
	 * Writes left operand, symbol and right operand through the printer. An unknown operator
	 * throws UnsupportedOperationException once the left operand is already out.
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

	/**
	 * Builds the same text as a plain string, for example "i != 0" for operator NE.
	 */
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
	 * Nested uses of both operands come first, followed by the two operand boxes themselves.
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
	 * The switch must be an AbstractSTEPStmtSwitch; any other type fails the cast.
	 */
	@Override
	public void apply(Switch sw) {
		((AbstractSTEPStmtSwitch) sw).caseConditionSwapStmt(this);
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
