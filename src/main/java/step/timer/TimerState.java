/*
 * The phases whose elapsed time Timer records separately.
 */
package step.timer;

public enum TimerState {

	Rest,
	Linearization,
	SSA,
	Explorer,
	Solver_Parser,
	Solver_Solving,
	Eval,
	Cache_Partition,
	Cache_Loading,
	GenTests;
}
