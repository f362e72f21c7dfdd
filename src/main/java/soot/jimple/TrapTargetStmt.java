package soot.jimple;

import soot.UnitPrinter;
import soot.jimple.internal.AbstractStmt;

/**
 * The single synthetic sink of the decision graph that trap edges lead to. It never stands in a
 * body and execution does not go on after it.
 */
@SuppressWarnings("serial")
public class TrapTargetStmt extends AbstractStmt {

	@Override
	public Object clone() {
		return new TrapTargetStmt();
	}

	@Override
	public boolean fallsThrough() {
		return false;
	}

	@Override
	public boolean branches() {
		return false;
	}

	@Override
	public String toString() {
		return "trap";
	}

	@Override
	public void toString(UnitPrinter up) {
		up.literal("trap");
	}
}
