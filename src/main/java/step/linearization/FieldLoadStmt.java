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
 * Assignment of the form "lhs = LOAD(field, object)". The left box receives the loaded value, and
 * the right box holds the field local.
 */
public class FieldLoadStmt extends JAssignStmt implements HasTargetObject
{
	ValueBox object;
	
	/**
	 * object is kept in a box of its own, outside the inherited assignment operands.
	 */
	public FieldLoadStmt(Value lhs, Value field, Value object) {
		super(lhs, field);
		this.object = Jimple.v().newRValueBox(object);
	}
	
	@Override
	public String toString() {
		return leftBox.getValue() + " = LOAD(" + rightBox.getValue() + ", " + object.getValue() + ")";
	}
	
	@Override
	public void toString(UnitPrinter up) {
		leftBox.toString(up);
		up.literal(" = LOAD(");
		rightBox.toString(up);
		up.literal(", ");
		object.toString(up);
		up.literal(")");
	}

	@Override
	public void apply(Switch sw) {
		// DynamicSSAJimpleSwitch is tested before NonSSAJimpleSwitch, so a switch that is both
		// takes the first branch. Any other switch is ignored.
		if (sw instanceof DynamicSSAJimpleSwitch)
			((DynamicSSAJimpleSwitch) sw).caseFieldLoadStmt(this);
		else if (sw instanceof NonSSAJimpleSwitch)
			((NonSSAJimpleSwitch) sw).caseFieldLoadStmt(this);
		else if (sw instanceof AbstractSTEPStmtSwitch)
			((AbstractSTEPStmtSwitch) sw).caseFieldLoadStmt(this);
	}
	
	@Override
	public List<ValueBox> getUseBoxes()
	{
		// Appends object so that use analyses see all three operands.
		List<ValueBox> useBoxes = super.getUseBoxes();
		useBoxes.add(object);
		return useBoxes;
	}
	
	@Override
	public Value getObjectValue()
	{
		return object.getValue();
	}
	
	@Override
	public Object clone()
	{
		return new FieldLoadStmt(Jimple.cloneIfNecessary(this.leftBox.getValue()), 
				Jimple.cloneIfNecessary(this.rightBox.getValue()), 
				Jimple.cloneIfNecessary(this.object.getValue()));
	}
}
