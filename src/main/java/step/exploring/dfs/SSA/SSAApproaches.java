/*
 * Base class for depth-first explorers that walk a DecisionGraph from its head unit. As they go
 * they feed each edge's SMT definitions and assertions to a solver and hand inputs the solver
 * finds to a ModelTester. runStackSSA, runConcolicDFS and runFlipLastDFS first replay the solver's
 * prefix declarations, definitions and assertions, while runOnePath and runSoftDFS start stepping
 * at once. Subclasses share the protected assumptions stack, whose contents follow the current
 * path. All of them add to the single static State counter object.
 */
package step.exploring.dfs.SSA;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import soot.SootMethod;
import soot.Unit;

import step.STEPConfig;
import step.decisionGraph.DecisionGraph;
import step.decisionGraph.DecisionGraphEdge;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.type.SMTBooleanType;
import step.exploring.dfs.SymEval;
import step.genTests.Model;
import step.genTests.ModelTester;
import step.solving.solver.SMTSolver;

public abstract class SSAApproaches {
	protected final DecisionGraph decisionGraph;
	protected final ModelTester testRunner;

	protected final SMTSolver solver;

	public boolean genTest;
	/* Assume stack: */
	protected final List<SMTExpr> assumptions = new LinkedList<>();

	/**
	 * Counters and timing lists for a run; the one instance in the static state field below is
	 * updated by every subclass.
	 */
	public static class State {
		public int pathsFeasible;
		public int stateNum;
		public int testNum;
		int prunings;
		int isomorphic;
		int uncovered;
		int unreachable;
		public int unsovlvableQuery;
		public int solvableQuery;

		State() {
			pathsFeasible = 0;
			prunings = 0;
		}

		/**
		 * With debug on, prints the summary each time the count reaches a multiple of 100, e.g. at
		 * 100 and 200.
		 */
		void incFeasible() {
			pathsFeasible++;
			if (STEPConfig.isDebug() && pathsFeasible % 100 == 0) {
				System.out.println(toString());
			}
		}

		/**
		 * Same debug print every 100 steps as incFeasible, counting pruned branches instead.
		 */
		void incPrunings() {
			prunings++;
			if (STEPConfig.isDebug() && prunings % 100 == 0) {
				System.out.println(toString());
			}
		}

		void incUnReachable() {
			unreachable++;
		}

		void incStateNum() {
			stateNum++;
		}

		void incUncovered() {
			uncovered++;
		}

		/**
		 * Both query counters also bump stateNum, so stateNum counts solvable plus unsolvable
		 * queries on top of any incStateNum calls.
		 */
		public void inUnsolvableQuery() {
			unsovlvableQuery++;
			stateNum++;
		}

		public void inSolvableQuery() {
			solvableQuery++;
			stateNum++;
		}

		@Override
		public String toString() {
			// The summary leaves out stateNum, testNum, isomorphic and the query counts.
			return ";feasible: " + pathsFeasible + ", pruned: " + prunings + ", uncovered: " + uncovered
					+ ", unreachable: " + unreachable;
		}

		public ArrayList<Double> solver = new ArrayList<Double>();
		public ArrayList<Double> explorer = new ArrayList<Double>();
		public ArrayList<Double> constructExpr = new ArrayList<Double>();
		public ArrayList<Double> solverInterface = new ArrayList<Double>();
		public ArrayList<Double> sum = new ArrayList<Double>();
	}

	/**
	 * Makes a constraint that can be switched on per check. It permanently asserts switch =>
	 * constraint, so the constraint binds only when the switch literal is passed to checkSat as an
	 * assumption. If the switch is left out, the solver may set it false and ignore the
	 * constraint.
	 */
	static class AssumptionBuilder {
		SMTSolver solver;
		int switchIndex;

		AssumptionBuilder(SMTSolver solver) {
			this.solver = solver;
			switchIndex = 0;
		}

		SMTLiteral addAssumption(SMTExpr assumption) {
			SMTLiteral switchLiteral = nextSwitchLiteral();

			solver.declare(switchLiteral);
			solver.assertExpr(SMTBuiltinCall.get("=>", switchLiteral, assumption));

			return switchLiteral;
		}

		/**
		 * Names run !s0, !s1 and so on for each builder; the post-increment gives each call a
		 * fresh index starting from zero.
		 */
		private SMTLiteral nextSwitchLiteral() {
			return SMTLiteral.get("!s" + switchIndex++, SMTBooleanType.v());
		}
	}

	public static final State state = new State();

	/**
	 * Explores from the given unit; each run method calls it once, on the graph's head.
	 */
	protected abstract void step(Unit currentUnit);

	protected SSAApproaches(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver) {
		this.decisionGraph = decisionGraph;
		this.testRunner = testRunner;
		this.solver = solver;
	}

	public static void runOnePath(DecisionGraph decisionGraph, SMTSolver solver, ModelTester testRunner) {
		SSAApproaches dfs = new OnePathDFS(decisionGraph, testRunner, solver);
		Unit head = dfs.decisionGraph.getHead();
		dfs.step(head);
	}

	public static void runSoftDFS(DecisionGraph decisionGraph, SMTSolver solver, ModelTester testRunner) {
		SSAApproaches dfs = new SoftDFS(decisionGraph, testRunner, solver);
		Unit head = dfs.decisionGraph.getHead();
		dfs.step(head);
	}

	/**
	 * Declarations are replayed first and definitions before assertions, since definitions and
	 * assertions may use the declared names and assertions may call the defined functions.
	 */
	public static void runStackSSA(DecisionGraph decisionGraph, SMTSolver solver, ModelTester testRunner) {
		for (SMTLiteral lit : solver.getSMTPrefixDeclare()) {
			solver.declare(lit);
		}
		for (SMTDefun lit : solver.getSMTPrefixDefine()) {
			solver.define(lit);
		}
		for (SMTExpr lit : solver.getSMTPrefixAssert()) {
			solver.assertExpr(lit);
		}
		new StackSSA(decisionGraph, testRunner, solver).step(decisionGraph.getHead());
	}

	/**
	 * Chooses ConcolicDFS for the stack call solver and SoftConcolicDFS for the soft one. It then
	 * replays the prefix in the same order as runStackSSA before stepping from the head.
	 */
	public static void runConcolicDFS(DecisionGraph decisionGraph, SMTSolver solver, ModelTester testRunner,
			SootMethod sootMethod) {
		System.out.println("concolic mode (experimental)!");
		SSAApproaches dfs = null;
		if (STEPConfig.isStackCallSolver()) {
			dfs = new ConcolicDFS(decisionGraph, testRunner, solver, sootMethod);
		} else if (STEPConfig.isSoftCallSolver()) {
			dfs = new SoftConcolicDFS(decisionGraph, testRunner, solver, sootMethod);
		}
		for (SMTLiteral lit : solver.getSMTPrefixDeclare()) {
			solver.declare(lit);
		}
		for (SMTDefun lit : solver.getSMTPrefixDefine()) {
			solver.define(lit);
		}
		for (SMTExpr lit : solver.getSMTPrefixAssert()) {
			solver.assertExpr(lit);
		}
		Unit head = dfs.decisionGraph.getHead();
		dfs.step(head);
	}

	/**
	 * Same solver-mode selection and prefix replay as runConcolicDFS, using the FlipLast variants.
	 */
	public static void runFlipLastDFS(DecisionGraph decisionGraph, SMTSolver solver, ModelTester testRunner,
			SootMethod sootMethod) {
		System.out.println("Flip Last mode (experimental)!");
		SSAApproaches dfs = null;
		if (STEPConfig.isStackCallSolver()) {
			dfs = new FlipLastDFS(decisionGraph, testRunner, solver, sootMethod);
		} else if (STEPConfig.isSoftCallSolver()) {
			dfs = new SoftFlipLastDFS(decisionGraph, testRunner, solver, sootMethod);
		}
		for (SMTLiteral lit : solver.getSMTPrefixDeclare()) {
			solver.declare(lit);
		}
		for (SMTDefun lit : solver.getSMTPrefixDefine()) {
			solver.define(lit);
		}
		for (SMTExpr lit : solver.getSMTPrefixAssert()) {
			solver.assertExpr(lit);
		}
		Unit head = dfs.decisionGraph.getHead();
		dfs.step(head);
	}

	/**
	 * Registers the edge's definitions with SymEval first, so the assertions are evaluated under
	 * the model with those definitions in place; returns SymEval's verdict on all the edge's
	 * assertions.
	 */
	protected boolean eval(DecisionGraphEdge edge, Model model) {
		List<SMTExpr> exprApps = new ArrayList<>();
		for (SMTDefun defun : edge.getDefinitions()) {
			SymEval.update(defun);
		}
		for (SMTExpr expr : edge.getAssertions()) {
			exprApps.add(expr);
		}
		return SymEval.eval(exprApps, model);

	}

	/**
	 * Same as eval, except that assertions flagged as swap assertions are left out of the
	 * evaluated list.
	 */
	protected boolean evalNoSwapCond(DecisionGraphEdge edge, Model model) {
		List<SMTExpr> exprApps = new ArrayList<>();
		for (SMTDefun defun : edge.getDefinitions()) {
			SymEval.update(defun);
		}
		for (SMTExpr expr : edge.getAssertions()) {
			if (!expr.isSwapAssertion()) {
				exprApps.add(expr);
			}
		}
		return SymEval.eval(exprApps, model);
	}

	/**
	 * Collects the same expressions as eval and returns the same SymEval result.
	 */
	protected boolean evalPlus(DecisionGraphEdge edge, Model model) {
		List<SMTExpr> exprApps = new ArrayList<>();
		for (SMTDefun defun : edge.getDefinitions()) {
			SymEval.update(defun);
		}
		for (SMTExpr expr : edge.getAssertions()) {
			exprApps.add(expr);
		}
		return SymEval.eval(exprApps, model);
	}

	/**
	 * Reads one value per parameter named STEPparameter0 to STEPparameter(n-1); with
	 * nParameters = 2 it asks for STEPparameter0 and STEPparameter1. Unsat yields the shared
	 * Model.UNSAT_MODEL, which callers compare by identity.
	 */
	protected Model check_sat_and_get_model(SMTSolver solver, int nParameters) {
		Model model;
		// Plain check of everything asserted so far, with no assumption literals passed.
		boolean sat = solver.checkSat();
		if (sat) {

			List<Number> inputs = new ArrayList<>();
			for (int i = 0; i < nParameters; i++) {
				inputs.add(solver.getValue("STEPparameter" + i));
			}
			model = new Model(inputs);

		} else {
			model = Model.UNSAT_MODEL;
		}
		return model;
	}

	/**
	 * Gives at most one test per Model object, since the flag is set after testing; a model
	 * carried down several paths is tested once, and UNSAT_MODEL never reaches the tester.
	 */
	protected void genUniqTests(Model model) {
		if (!model.isTestGenerated() && model != Model.UNSAT_MODEL) {
			state.incFeasible();
			testRunner.test(solver, model);
			model.setTestGenerated(true);
		}
	}
}
