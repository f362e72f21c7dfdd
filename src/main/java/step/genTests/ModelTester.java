/*
 * Callbacks that test a solution from a solver, a model, or an estimate.
 */
package step.genTests;

import coral.counters.EstimateResult;

import step.solving.solver.SMTSolver;

public interface ModelTester {

	public void test(SMTSolver solver);

	public void test(SMTSolver solver, Model model);

	public void test(EstimateResult esr);

}
