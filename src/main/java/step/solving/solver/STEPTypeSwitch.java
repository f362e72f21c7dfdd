package step.solving.solver;

import soot.FakeType;
import soot.TypeSwitch;

import step.decisionGraph.type.SMTBooleanType;
import step.linearization.InstanceFieldType;
import step.linearization.NaturalType;
import step.linearization.ValueTableType;

/**
 * Type switch that also knows the types this tool adds to Soot. Like Soot's own cases, each new
 * case falls back to defaultCase.
 */
public class STEPTypeSwitch extends TypeSwitch<Object> {

	public void caseFakeType(FakeType t) {
		defaultCase(t);
	}

	public void caseNaturalType(NaturalType t) {
		defaultCase(t);
	}

	public void caseInstanceFieldType(InstanceFieldType t) {
		defaultCase(t);
	}

	public void caseSMTBooleanType(SMTBooleanType t) {
		defaultCase(t);
	}

	public void caseValueTableType(ValueTableType t) {
		defaultCase(t);
	}
}
