/*
 * Pairs a map of named numeric inputs with a SAT or UNSAT verdict. goOn reports whether the
 * verdict is SAT, and the inputs can be replaced after construction.
 */
package coral.counters;

import java.util.Map;

public class EstimateResult {
  
  private Map<String,Number> inputs;
  private Truth satisfibility;
  
  public void setInputs(Map<String, Number> inputs) {
    this.inputs = inputs;
  }

  public EstimateResult(Map<String, Number> inputs, Truth satisfibility) {
    this.inputs = inputs;
    this.satisfibility = satisfibility;
  }
  
  public Map<String,Number> getInputs() {
    return inputs;
  }
  
  public Truth getSatisfibility() {
    return satisfibility;
  }

  public static enum Truth{
    SAT, UNSAT
  }

  /**
   * This calls equals on the field, so an object built with a null verdict throws
   * NullPointerException here.
   */
  public boolean goOn() {
    return this.satisfibility.equals(Truth.SAT); 
  }
  
  @Override
  public String toString() {
    return "EstimateResult [inputs=" + inputs + "] : " + this.satisfibility;
  }
  
}
