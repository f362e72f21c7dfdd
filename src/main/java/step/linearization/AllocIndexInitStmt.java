package step.linearization;

import java.util.ArrayList;
import java.util.List;

import soot.RefLikeType;
import soot.UnitPrinter;
import soot.Value;
import soot.ValueBox;
import soot.jimple.Jimple;
import soot.jimple.internal.AbstractStmt;
import soot.util.Switch;

import step.decisionGraph.AbstractSTEPStmtSwitch;

/**
 * Marks the allocation counter of one type as in use. It is not a definition: it has no def boxes,
 * so the explorers neither define nor roll back the counter here.
 */
public class AllocIndexInitStmt extends AbstractStmt
{
	private final ValueBox allocIndex;
	private final RefLikeType type;
	
	public AllocIndexInitStmt(Value allocIndex, RefLikeType type) {
		this.allocIndex = Jimple.v().newRValueBox(allocIndex);
		this.type = type;
	}
	
	public Value getAllocIndex() {
		return allocIndex.getValue();
	}
	
	/**
	 * The type whose allocations the counter numbers.
	 */
	public RefLikeType getType() {
		return type;
	}
	
	@Override
	public Object clone() {
		return new AllocIndexInitStmt(Jimple.cloneIfNecessary(getAllocIndex()), type);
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
		return "INIT_ALLOCINDEX(" + allocIndex.getValue() + ", " + type + ")";
	}
	
	@Override
	public void toString(UnitPrinter up) {
		up.literal("INIT_ALLOCINDEX(");
		allocIndex.toString(up);
		up.literal(", " + type + ")");
	}
	
	/**
	 * The counter is listed as a use only.
	 */
	@Override
	public List<ValueBox> getUseBoxes() {
		List<ValueBox> useBoxes = new ArrayList<ValueBox>();
		useBoxes.add(allocIndex);
		return useBoxes;
	}

	/**
	 * Only an AbstractSTEPStmtSwitch gets a case; any other switch is ignored.
	 */
	@Override
	public void apply(Switch sw) {
		if (sw instanceof AbstractSTEPStmtSwitch)
			((AbstractSTEPStmtSwitch) sw).caseAllocIndexInitStmt(this);
	}
}
