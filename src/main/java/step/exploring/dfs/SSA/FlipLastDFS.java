package step.exploring.dfs.SSA;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import soot.SootMethod;
import soot.Unit;

import step.STEPConfig;
import step.decisionGraph.DecisionGraph;
import step.decisionGraph.DecisionGraphEdge;
import step.decisionGraph.ast.SMTExpr;
import step.genTests.Model;
import step.genTests.ModelTester;
import step.solving.solver.SMTSolver;
import step.timer.Timer;
import step.timer.TimerState;

/** concolic type of DFS, while SSA for static single assignment.**/
public class FlipLastDFS extends ConcolicDFS {
	Set<SMTExpr> knownNull = new HashSet<SMTExpr>();
	Set<SMTExpr> knownNotNull = new HashSet<SMTExpr>();

	protected FlipLastDFS(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver, SootMethod sootMethod) {
		super(decisionGraph, testRunner, solver, sootMethod);
	}

	/**
	 * explore the systematic test generation; generate a new input for the current
	 * model by recursively checking the satisfiability of new assertions for the
	 * flipped branch; add the new input as a test if it is represent a new path;
	 * recursively explore the model further.
	 */
	@Override
	protected void step(Unit currentUnit, Model model) {
		
		if (model == null || model.getInputs().size() == 0)
			throw new RuntimeException("this shouldn't happen!");
		
		Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);
		if (outEdges.isEmpty()) {
			// impossible to have a generated test at this place
			if (model.isTestGenerated())
				throw new RuntimeException("Should not happen with FlipLastDFS!");
			// here's a new path, so we have a new test now 
			state.incFeasible();
			// The test run is timed as Rest, so it is not counted as exploration time.
			Timer.setTimer(TimerState.Rest);
			this.testRunner.test(solver, model);
			model.setTestGenerated(true);
			Timer.setTimer(TimerState.Explorer);
			return;
		}
		
		/** the then and else of an if branch **/
		DecisionGraphEdge edgeTrue = (DecisionGraphEdge) (outEdges.toArray())[0];
		DecisionGraphEdge edgeFalse = (DecisionGraphEdge) (outEdges.toArray())[1];
		ModelResult modelResult = evalEdge(edgeTrue, solver, model);
		boolean covered = modelResult.result == Result.TRUE;
		
		if (!covered) 
			state.incUncovered();
		
		// if the model is covering the edge, we want to go to the else branch
		DecisionGraphEdge nonTrivialEdge = covered ? edgeFalse : edgeTrue;
		DecisionGraphEdge trivialEdge = covered ? edgeTrue : edgeFalse;
		
		// An UNSAT result only arises for edgeTrue, which is then the non-trivial edge, so its
		// flip is skipped.
		boolean exploreNonTrivial = true; 
		if (modelResult.result == Result.UNSAT) {
			if (STEPConfig.isDebug())
				System.out.println("unsat assertion here!");
			exploreNonTrivial = false; 
		}
		else {
			model = modelResult.model;
		}

		// The trivial branch is explored first and the flip comes last. Its scope is popped before
		// the non-trivial scope opens, so its assertions do not leak.
		solver.pushState();
		// push the trivial edge in case that it's not syntheticly simplified by unsat
		boolean goForward = true;
		if (!covered && trivialEdge.hasSyntheticAssertions()) {
			ModelResult trivialModelResult = evalEdge(trivialEdge, solver, model);
			if (trivialModelResult.result == Result.UNSAT) {
				goForward = false;
			} else {
				model = trivialModelResult.model;
			}
		}
		
		if (goForward) {
			loadDefsAndAsserts(trivialEdge, solver);
			step(decisionGraph.getDest(trivialEdge), model);
		}
		solver.popState();
		
		if (exploreNonTrivial == true) {
			solver.pushState();
			// The model for the flipped branch has as many inputs as the current model.
			Model m = extractFromEdge(nonTrivialEdge, solver, model.getInputs().size());
			if (m != Model.UNSAT_MODEL)
				step(decisionGraph.getDest(nonTrivialEdge), m);
			solver.popState();
		}
	}

	// paper step
	@Override
	protected void paperStep(Unit node, Model model) {
		// Same traversal as ConcolicDFS: uncovered edge first, then the covered edge.
		genUniqTests(model);
		Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(node);
		if (outEdges.isEmpty() || model == Model.UNSAT_MODEL)
			return;
		/** the then and else of an if branch **/
		DecisionGraphEdge leftEdge = (DecisionGraphEdge) (outEdges.toArray())[0];
		DecisionGraphEdge rightEdge = (DecisionGraphEdge) (outEdges.toArray())[1];
		boolean reachLeft = evalNoSwapCond(leftEdge, model);
		DecisionGraphEdge covered = reachLeft ? leftEdge : rightEdge;
		DecisionGraphEdge uncovered = reachLeft ? rightEdge : leftEdge;

		solver.pushState();
		loadDefsAndAsserts(uncovered, solver);
		Model flipped = check_sat_and_get_model(solver, nParameters);
		paperStep(decisionGraph.getDest(uncovered), flipped);
		solver.popState();

		solver.pushState();
		loadDefsAndAsserts(covered, solver);
		if (covered.hasLoopTermAssertion() && !evalPlus(covered, model))
			model = check_sat_and_get_model(solver, nParameters);
		paperStep(decisionGraph.getDest(covered), model);
		solver.popState();
	}
}
