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
 * Assignment of the form "newTable = STORE(oldTable, arrayId, index, rhs)". The left box receives
 * the value table after the store, and the right box holds the table before it.
 */
public class ArrayStoreStmt extends JAssignStmt
{
	ValueBox arrayId;
	ValueBox index;
	ValueBox rhs;
	
	/**
	 * arrayId, index and rhs are kept in boxes of their own, outside the inherited assignment
	 * operands.
	 */
	public ArrayStoreStmt(Value newTable, Value oldTable, Value arrayId, Value index, Value rhs) {
		super(newTable, oldTable);
		this.arrayId = Jimple.v().newRValueBox(arrayId);
		this.index = Jimple.v().newRValueBox(index);
		this.rhs = Jimple.v().newRValueBox(rhs);
	}
	
	@Override
	public String toString() {
		return leftBox.getValue() + " = STORE(" + rightBox.getValue() + ", " + arrayId.getValue() + ", " + index.getValue() + ", " + rhs.getValue() + ")";
	}
	
	@Override
	public void toString(UnitPrinter up) {
		leftBox.toString(up);
		up.literal(" = STORE(");
		rightBox.toString(up);
		up.literal(", ");
		arrayId.toString(up);
		up.literal(", ");
		index.toString(up);
		up.literal(", ");
		rhs.toString(up);
		up.literal(")");
	}

	@Override
	public void apply(Switch sw) {
		// DynamicSSAJimpleSwitch is tested before NonSSAJimpleSwitch, so a switch that is both
		// takes the first branch. Any other switch is ignored.
		if (sw instanceof DynamicSSAJimpleSwitch)
			((DynamicSSAJimpleSwitch) sw).caseArrayStoreStmt(this);
		else if (sw instanceof NonSSAJimpleSwitch)
			((NonSSAJimpleSwitch) sw).caseArrayStoreStmt(this);
		else if (sw instanceof AbstractSTEPStmtSwitch)
			((AbstractSTEPStmtSwitch) sw).caseArrayStoreStmt(this);
	}
	
	@Override
	public List<ValueBox> getUseBoxes()
	{
		// Appends arrayId, index and rhs so that use analyses see all five operands.
		List<ValueBox> useBoxes = super.getUseBoxes();
		useBoxes.add(arrayId);
		useBoxes.add(index);
		useBoxes.add(rhs);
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
	
	public Value getRHSValue()
	{
		return rhs.getValue();
	}
	
	@Override
	public Object clone()
	{
		return new ArrayStoreStmt(Jimple.cloneIfNecessary(this.leftBox.getValue()), 
				Jimple.cloneIfNecessary(this.rightBox.getValue()), 
				Jimple.cloneIfNecessary(this.arrayId.getValue()),
				Jimple.cloneIfNecessary(this.index.getValue()),
				Jimple.cloneIfNecessary(this.rhs.getValue()));
	}
}
