/*
 * Represents a field write as an assignment whose left side is the field's new version and whose
 * right side is its previous version. The target object and the stored value are held in two extra
 * boxes. The statement prints as a STORE expression, dispatches to three project switches, and
 * reports both extra boxes as uses.
 */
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

public class FieldStoreStmt extends JAssignStmt implements HasTargetObject
{
	ValueBox object;
	ValueBox rhs;
	
	public FieldStoreStmt(Value newField, Value oldField, Value object, Value rhs) {
		super(newField, oldField);
		this.object = Jimple.v().newRValueBox(object);
		this.rhs = Jimple.v().newRValueBox(rhs);
	}
	
	@Override
	public String toString() {
		// For new field f1, old field f0, object o and value 5, this prints f1 = STORE(f0, o, 5).
		return leftBox.getValue() + " = STORE(" + rightBox.getValue() + ", " + object.getValue() + ", " + rhs.getValue() + ")";
	}
	
	@Override
	public void toString(UnitPrinter up) {
        leftBox.toString(up);
        up.literal(" = STORE(");
        rightBox.toString(up);
        up.literal(", ");
        object.toString(up);
        up.literal(", ");
        rhs.toString(up);
        up.literal(")");
    }

	@Override
	public void apply(Switch sw) {
		// A switch of any other type is ignored, so no case method runs for it.
		if (sw instanceof DynamicSSAJimpleSwitch)
			((DynamicSSAJimpleSwitch) sw).caseFieldStoreStmt(this);
		else if (sw instanceof NonSSAJimpleSwitch)
			((NonSSAJimpleSwitch) sw).caseFieldStoreStmt(this);
		else if (sw instanceof AbstractSTEPStmtSwitch)
			((AbstractSTEPStmtSwitch) sw).caseFieldStoreStmt(this);
	}
	
	@Override
	public List<ValueBox> getUseBoxes()
	{
		// Appending the two extra boxes lets code that walks uses also see the object and the
		// stored value.
		List<ValueBox> useBoxes = super.getUseBoxes();
		useBoxes.add(object);
		useBoxes.add(rhs);
		return useBoxes;
	}
	
	@Override
	public Value getObjectValue()
	{
		return object.getValue();
	}
	
	public Value getRHSValue()
	{
		return rhs.getValue();
	}
	
	@Override
	public Object clone()
	{
		return new FieldStoreStmt(Jimple.cloneIfNecessary(this.leftBox.getValue()), 
				Jimple.cloneIfNecessary(this.rightBox.getValue()), 
				Jimple.cloneIfNecessary(this.object.getValue()),
				Jimple.cloneIfNecessary(this.rhs.getValue()));
	}
}
