package step.linearization;

import java.util.List;

import soot.UnitPrinter;
import soot.Value;
import soot.ValueBox;
import soot.jimple.Jimple;
import soot.jimple.internal.JAssignStmt;
import soot.util.Switch;

import step.decisionGraph.AbstractSTEPStmtSwitch;
import step.exploring.dfs.nonSSA.DynamicSSAJimpleSwitch;
import step.exploring.dfs.nonSSA.NonSSAJimpleSwitch;

/**
 * Assignment of the form "lhs = LOAD(table, arrayId, index)". The left box receives the element,
 * and the right box holds the value table of the array's type.
 */
public class ArrayLoadStmt extends JAssignStmt
{
	ValueBox arrayId;
	ValueBox index;
	
	/**
	 * arrayId and index are kept in boxes of their own, outside the inherited assignment operands.
	 */
	public ArrayLoadStmt(Value lhs, Value valueTable, Value arrayId, Value index) {
		super(lhs, valueTable);
		this.arrayId = Jimple.v().newRValueBox(arrayId);
		this.index = Jimple.v().newRValueBox(index);
	}
	
	@Override
	public String toString() {
		return leftBox.getValue() + " = LOAD(" + rightBox.getValue() + ", " + arrayId.getValue() + ", " + index.getValue() + ")";
	}
	
	@Override
	public void toString(UnitPrinter up) {
		leftBox.toString(up);
		up.literal(" = LOAD(");
		rightBox.toString(up);
		up.literal(", ");
		arrayId.toString(up);
		up.literal(", ");
		index.toString(up);
		up.literal(")");
	}

	@Override
	public void apply(Switch sw) {
		// DynamicSSAJimpleSwitch is tested before NonSSAJimpleSwitch, so a switch that is both
		// takes the first branch. Any other switch is ignored.
		if (sw instanceof DynamicSSAJimpleSwitch)
			((DynamicSSAJimpleSwitch) sw).caseArrayLoadStmt(this);
		else if (sw instanceof NonSSAJimpleSwitch)
			((NonSSAJimpleSwitch) sw).caseArrayLoadStmt(this);
		else if (sw instanceof AbstractSTEPStmtSwitch)
			((AbstractSTEPStmtSwitch) sw).caseArrayLoadStmt(this);
	}
	
	@Override
	public List<ValueBox> getUseBoxes()
	{
		// Appends arrayId and index so that use analyses see all four operands.
		List<ValueBox> useBoxes = super.getUseBoxes();
		useBoxes.add(arrayId);
		useBoxes.add(index);
		return useBoxes;
	}
	
	public Value getArrayId()
	{
		return arrayId.getValue();
	}
	
	public Value getIndexValue()
	{
		return index.getValue();
	}
	
	@Override
	public Object clone()
	{
		return new ArrayLoadStmt(Jimple.cloneIfNecessary(this.leftBox.getValue()), 
				Jimple.cloneIfNecessary(this.rightBox.getValue()), 
				Jimple.cloneIfNecessary(this.arrayId.getValue()),
				Jimple.cloneIfNecessary(this.index.getValue()));
	}
}
