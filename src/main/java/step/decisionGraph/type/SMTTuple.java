/*
 * Pairs a list of function definitions with a list of expressions.
 */
package step.decisionGraph.type;

import java.util.ArrayList;

import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;

public class SMTTuple {
	
	ArrayList<SMTDefun> funs = new ArrayList<SMTDefun>();
	ArrayList<SMTExpr> exps = new ArrayList<SMTExpr>();
	
	public SMTTuple(ArrayList<SMTDefun> funs, ArrayList<SMTExpr> exps) {
		// Non-empty inputs are copied; an empty input leaves the field's own fresh list in place.
		if (!funs.isEmpty())
			this.funs = new ArrayList<SMTDefun>(funs);
		if (!exps.isEmpty())
			this.exps = new ArrayList<SMTExpr>(exps);
	}
	
	/**
	 * Both getters return the internal lists, so callers can modify them.
	 */
	public ArrayList<SMTDefun> getFuns() {
		return funs;
	}
	
	public ArrayList<SMTExpr> getExps() {
		return exps;
	}
}
