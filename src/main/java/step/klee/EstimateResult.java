/*
 * Holds the outcome of solving one constraint set: SAT or UNSAT, plus a map from variable to
 * value. Callers test goOn to decide whether to keep exploring.
 */
package step.klee;

import java.util.Map;

public class EstimateResult {
	
	public enum Truth {
		SAT, UNSAT
    }
	
	public void setInputs(Map<String, String> inputs) {
		this.inputs = inputs;
	}


	private Map<String/*var*/, String/*val*/> inputs;
	private Truth satisfibility;

	public EstimateResult(Map<String, String> inputs, Truth satisfibility){
		this.inputs = inputs;
		this.satisfibility = satisfibility;
	}

	public Map<String, String> getInputs() {
		return inputs;
	}

	public Truth getSatisfibility() {
		return satisfibility;
	}
	
	/**
	 * True only for SAT.
	 */
	public boolean goOn(){
		return satisfibility.equals(Truth.SAT);
	}


	@Override
	public String toString() {
		return "EstimateResult [inputs=" + inputs + "]";
	}
}
