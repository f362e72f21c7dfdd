/*
 * Singleton boolean type, printed as bool, that dispatches itself to a STEPTypeSwitch.
 */
package step.decisionGraph.type;

import soot.Type;
import soot.util.Switch;

import step.solving.solver.STEPTypeSwitch;

public class SMTBooleanType extends Type {

	private static SMTBooleanType instance = new SMTBooleanType();
	
	public static SMTBooleanType v() {
		return instance;
	}

	@Override
	public String toString() {
		return "bool";
	}

	@Override
	public void apply(Switch sw) {
		((STEPTypeSwitch) sw).caseSMTBooleanType(this);
	}

}
