package step.linearization;

import java.util.ArrayList;
import java.util.List;

import soot.Type;
import soot.UnitPrinter;
import soot.Value;
import soot.ValueBox;
import soot.jimple.Jimple;
import soot.jimple.internal.AbstractStmt;
import soot.util.Switch;

import step.decisionGraph.AbstractSTEPStmtSwitch;

/**
 * Marks the value table of one array type as in use. It is not a definition: it has no def boxes,
 * so the explorers neither define nor roll back the table here.
 */
public class ValueTableInitStmt extends AbstractStmt
{
	private final ValueBox valueTable;
	private final Type array;
	
	public ValueTableInitStmt(Value valueTable, Type array) {
		this.valueTable = Jimple.v().newRValueBox(valueTable);
		this.array = array;
	}
	
	public Value getValueTable() {
		return valueTable.getValue();
	}
	
	@Override
	public Object clone() {
		return new ValueTableInitStmt(Jimple.cloneIfNecessary(getValueTable()), array);
	}

	@Override
	public boolean fallsThrough() {
		return true;
	}

	@Override
	public boolean branches() {
		return false;
	}
	
	@Override
	public String toString() {
		return "INIT_VALUETABLE(" + valueTable.getValue() + ", " + array + ")";
	}
	
	@Override
	public void toString(UnitPrinter up) {
		up.literal("INIT_VALUETABLE(");
		valueTable.toString(up);
		up.literal(", " + array + ")");
	}
	
	/**
	 * The table is listed as a use only.
	 */
	@Override
	public List<ValueBox> getUseBoxes() {
		List<ValueBox> useBoxes = new ArrayList<ValueBox>();
		useBoxes.add(valueTable);
		return useBoxes;
	}

	/**
	 * Only an AbstractSTEPStmtSwitch gets a case; any other switch is ignored.
	 */
	@Override
	public void apply(Switch sw) {
		if (sw instanceof AbstractSTEPStmtSwitch)
			((AbstractSTEPStmtSwitch) sw).caseValueTableInitStmt(this);
	}
}
