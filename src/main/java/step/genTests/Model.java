/*
 * Holds the numeric input values of one solution, along with a flag that records whether a test
 * has already been generated from it.
 */
package step.genTests;

import java.util.Collections;
import java.util.List;

import soot.Type;

public class Model {

	/**
	 * Sentinel for an unsatisfiable result; it has no inputs.
	 */
	public static final Model UNSAT_MODEL = new Model(Collections.<Number>emptyList());

	private final List<Number> inputs;
	public static List<Type> inputsTypes;

	private boolean testGenerated;

	public Model(List<Number> inputs) {
		this.inputs = inputs;
		this.testGenerated = false;
	}

	public boolean isTestGenerated() {
		return testGenerated;
	}

	public void setTestGenerated(boolean testGenerated) {
		this.testGenerated = testGenerated;
	}

	public List<Number> getInputs() {
		return inputs;
	}

	@Override
	public String toString() {
		return inputs.toString();
	}

}
