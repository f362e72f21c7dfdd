/*
 * Base class for depth-first strategies that walk a decision graph and check path conditions with
 * a solver, without SSA renaming. Each static run method builds one concrete subclass and calls
 * step on the graph head. Some run methods first load the solver's prefix declarations,
 * definitions and assertions. Every instance shares one static solver, one static State of
 * counters and a bounded cache from constraint sets to results. A cache miss resets the solver's
 * context and rebuilds it from the set alone. The helper methods evaluate edges against a model,
 * read inputs from a SAT solver and run at most one test per model.
 */
package step.exploring.dfs.nonSSA;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.microsoft.z3.BoolExpr;

import coral.counters.EstimateResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import soot.Scene;
import soot.SootClass;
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
import step.exploring.dfs.TransparentHashMap;
import step.genTests.Model;
import step.genTests.ModelTester;
import step.solving.solver.SMTSolver;

public abstract class NonSSAApproaches {
	protected final DecisionGraph decisionGraph;
	protected final ModelTester testRunner;
	/**
	 * Static, and each constructor overwrites it, so the static cache loader always works on the
	 * solver of the most recently built instance.
	 */
	protected static SMTSolver solver;
	public boolean genTest;
	protected final List<SMTExpr> assumptions = new LinkedList<>();

	/**
	 * Shared counters for an exploration run; every field starts at zero and grows across all
	 * instances, since only the single static instance below exists.
	 */
	public static class State {
		public int pathsFeasible;
		int prunings;
		int isomorphic;
		int uncovered;
		int unreachable;
		public int testNum;
		public int stateNum;

		public int solvableQuery;
		public int unsovlvableQuery;

		State() {
			pathsFeasible = 0;
			prunings = 0;
		}

		void incStateNum() {
			stateNum++;
		}

		public void incFeasible() {
			++pathsFeasible;
			// In debug mode this prints the query totals on every 100th feasible path, e.g. at 100
			// and 200, and never in between.
			if (STEPConfig.isDebug() && (pathsFeasible % 100 == 0)) {
				System.out.println(toString());
			}
		}

		public void incPrunings() {
			++prunings;
			if (STEPConfig.isDebug() && (prunings % 100 == 0)) {
				System.out.println(toString());
			}
		}

		void incUnReachable() {
			++unreachable;
		}

		void incUncovered() {
			++uncovered;
		}

		/**
		 * Each query outcome also bumps stateNum, so stateNum equals solvable plus unsolvable
		 * queries plus any incStateNum calls.
		 */
		public void inUnsolvableQuery() {
			unsovlvableQuery++;
			stateNum++;
		}

		public void inSolvableQuery() {
			solvableQuery++;
			stateNum++;
		}

		/**
		 * Reports only the query counters; pathsFeasible and prunings are not included.
		 */
		public String toString() {
			return ";feasible: " + solvableQuery + ", pruned: " + unsovlvableQuery;
		}

		public ArrayList<Double> linearization = new ArrayList<>();
		public ArrayList<Double> ssa = new ArrayList<>();
		public ArrayList<Double> solver = new ArrayList<>();

		public ArrayList<Double> explorer = new ArrayList<>();
		public ArrayList<Double> constructExpr = new ArrayList<>();

		public ArrayList<Double> solverInterface = new ArrayList<>();

		public ArrayList<Double> rest = new ArrayList<>();
		public ArrayList<Double> prepro = new ArrayList<>();
		public ArrayList<Double> sum = new ArrayList<>();
	}

	/**
	 * Guards an assumption with a fresh boolean switch literal by asserting "switch =>
	 * assumption". The assumption then constrains the solver only when the switch is true. The
	 * first call returns !s0 and the second returns !s1, so literals never repeat within one
	 * builder.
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

		private SMTLiteral nextSwitchLiteral() {
			return SMTLiteral.get("!s" + switchIndex++, SMTBooleanType.v());
		}
	}

	/**
	 * One instance for the whole process, so counts from consecutive runs add up unless the caller
	 * resets them.
	 */
	public static final State state = new State();

	/**
	 * Recursive exploration step; prevStack carries the symbolic definitions visible on the
	 * current path, keyed by variable name.
	 */
	protected abstract void step(Unit currentUnit, HashMap<String, SMTExpr> prevStack);

	protected NonSSAApproaches(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver) {
		this.decisionGraph = decisionGraph;
		this.testRunner = testRunner;
		NonSSAApproaches.solver = solver;

	}

	public static void runBaseline(DecisionGraph decisionGraph, SMTSolver timedSolver, ModelTester testRunner) {
		NonSSAApproaches dfs = new Baseline(decisionGraph, timedSolver, testRunner);
		Unit head = decisionGraph.getHead();
		dfs.step(head, new TransparentHashMap<>(null));
	}

	public static void runCaching(DecisionGraph decisionGraph, SMTSolver timedSolver, ModelTester testRunner,
			SootMethod sootMethod) {
		NonSSAApproaches dfs = new Caching(decisionGraph, timedSolver, testRunner, sootMethod);
		Unit head = decisionGraph.getHead();
		dfs.step(head, new TransparentHashMap<>(null));
	}

	public static void runCachingOpt(DecisionGraph decisionGraph, SMTSolver timedSolver, ModelTester testRunner,
			SootMethod sootMethod) {
		NonSSAApproaches dfs = new CachingOpt(decisionGraph, timedSolver, testRunner, sootMethod);
		Unit head = decisionGraph.getHead();
		dfs.step(head, new TransparentHashMap<>(null));
	}

	/**
	 * The prefix is loaded in a fixed order: declarations first, then definitions, then
	 * assertions, so later items can refer to literals already declared.
	 */
	public static void runDynamicDFS(DecisionGraph cfg, SMTSolver solver, ModelTester testRunner) {
		NonSSAApproaches dfs = new DynamicStackDFS(cfg, testRunner, solver);
		Unit head = cfg.getHead();
		// We feed z3 with the prefix path.
		for (SMTLiteral lit : solver.getSMTPrefixDeclare()) {
			solver.declare(lit);
		}
		for (SMTDefun lit : solver.getSMTPrefixDefine()) {
			solver.define(lit);
		}
		for (SMTExpr lit : solver.getSMTPrefixAssert()) {
			solver.assertExpr(lit);
		}
		// Unlike the other run methods, this one starts with a null stack rather than an empty
		// map.
		dfs.step(head, null);

	}

	public static void runStackNonSSA(DecisionGraph cfg, SMTSolver solver, ModelTester testRunner) {
		NonSSAApproaches dfs = new StackNonSSA(cfg, testRunner, solver);
		Unit head = cfg.getHead();
		// We feed z3 with the prefix path.
		for (SMTLiteral lit : solver.getSMTPrefixDeclare()) {
			solver.declare(lit);
		}
		for (SMTDefun lit : solver.getSMTPrefixDefine()) {
			solver.define(lit);
		}
		for (SMTExpr lit : solver.getSMTPrefixAssert()) {
			solver.assertExpr(lit);
		}
		dfs.step(head, new TransparentHashMap<>(null));

	}

	public static void runConcolicDFS(DecisionGraph decisionGraph, SMTSolver solver, ModelTester testRunner,
			SootMethod sootMethod) {
		System.out.println("concolic mode (experimental)!");
		NonSSAApproaches dfs = new ConcolicDFS(decisionGraph, testRunner, solver, sootMethod);

		Unit head = dfs.decisionGraph.getHead();
		// We feed z3 with the prefix path.
		for (SMTLiteral lit : solver.getSMTPrefixDeclare()) {
			solver.declare(lit);
		}
		for (SMTDefun lit : solver.getSMTPrefixDefine()) {
			solver.define(lit);
		}
		for (SMTExpr lit : solver.getSMTPrefixAssert()) {
			solver.assertExpr(lit);
		}
		dfs.step(head, new TransparentHashMap<>(null));
	}

	public static void runFlipLastDFS(DecisionGraph decisionGraph, SMTSolver solver, ModelTester testRunner,
			SootMethod sootMethod) {
		System.out.println("Flip Last mode (experimental)!");
		NonSSAApproaches dfs = new FlipLastDFS(decisionGraph, testRunner, solver, sootMethod);

		Unit head = dfs.decisionGraph.getHead();
		// We feed z3 with the prefix path.
		for (SMTLiteral lit : solver.getSMTPrefixDeclare()) {
			solver.declare(lit);
		}
		for (SMTDefun lit : solver.getSMTPrefixDefine()) {
			solver.define(lit);
		}
		for (SMTExpr lit : solver.getSMTPrefixAssert()) {
			solver.assertExpr(lit);
		}
		dfs.step(head, new TransparentHashMap<>(null));
	}

	/**
	 * Every definition on the edge is pushed into SymEval before the assertions are evaluated, so
	 * the assertions see values defined on this same edge.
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
	 * Same as eval, except that swap assertions are dropped before evaluation, so only the edge's
	 * ordinary conditions decide the result.
	 */
	protected boolean evalNoSwapCond(DecisionGraphEdge edge, Model model) {
		List<SMTExpr> exprApps = new ArrayList<>();
		for (SMTDefun defun : edge.getDefinitions()) {
			SymEval.update(defun);
		}
		for (SMTExpr expr : edge.getAssertions()) {
			if (expr.isSwapAssertion() == false) {
				exprApps.add(expr);
			}
		}
		return SymEval.eval(exprApps, model);
	}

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
	 * Inputs are read by name. For example, nParameters = 2 reads STEPparameter0 and STEPparameter1.
	 * An unsat check returns the shared sentinel Model.UNSAT_MODEL.
	 */
	protected Model check_sat_and_get_model(SMTSolver solver, int nParameters) {
		// Inputs are kept in parameter order, so index i of the model holds STEPparameter i.
		boolean sat = solver.checkSat();
		Model model;
		if (sat) {
			List<Number> inputs = new ArrayList<>();
			for (int i = 0; i < nParameters; ++i)
				inputs.add(solver.getValue("STEPparameter" + i));
			model = new Model(inputs);
		} else {
			model = Model.UNSAT_MODEL;
		}
		return model;
	}

	protected void genUniqTests(Model model) {
		// The UNSAT sentinel and any model already tested are skipped, so each model adds at most
		// one feasible path and one test.
		if (model.isTestGenerated() || model == Model.UNSAT_MODEL) {
			return;
		} else {
			state.incFeasible();
			testRunner.test(solver, model);
			// The flag is set only after the test runs, so a test that throws leaves the model
			// eligible again.
			model.setTestGenerated(true);
		}

	}

	protected NonSSAJimpleSwitch sw = new NonSSAJimpleSwitch();
	protected static Stack<BoolExpr> solverExpres = new Stack<BoolExpr>();
	protected static Stack<SMTExpr> expres = new Stack<SMTExpr>();

	protected static HashMap<SMTExpr, BoolExpr> expressionMap = new HashMap<>();

	/**
	 * Keyed by the whole constraint set and capped at 10000 entries, with stats recorded so the
	 * hit-rate getters return real figures. A miss runs processConstraint, which wipes the shared
	 * solver's context as a side effect.
	 */
	public static final LoadingCache<Set<SMTExpr>, EstimateResult> cache = CacheBuilder.newBuilder()
			.maximumSize(10000).recordStats().build(new CacheLoader<Set<SMTExpr>, EstimateResult>() {
				public EstimateResult load(Set<SMTExpr> problem) {
					return processConstraint(problem);
				}
			});

	protected static boolean mcDisableCache = false;

	public double getHitRate() {
		return cache.stats().hitRate();
	}

	public long getHitCount() {
		return cache.stats().hitCount();
	}

	public long getMissCount() {
		return cache.stats().missCount();
	}

	protected static EstimateResult processConstraint(Set<SMTExpr> problem) {
		EstimateResult result = null;
		// The context reset means the problem is judged on its own constraints, with no path state
		// left over from exploration.
		solver.resetContext();
		for (SMTExpr smtExpr : problem) {
			solver.assertExpr(smtExpr);
		}
		boolean goOn = solver.checkSat();
		// If the path condition is SAT, then we want to extract the model
		if (goOn) {
			result = extractModel(problem);
		} else {
			// Create an EstimateResult only with the state since there
			// is no model
			result = new EstimateResult(Collections.emptyMap(), EstimateResult.Truth.UNSAT);
		}
		return result;
	}

	/**
	 * The parameter count comes from loading the configured class and method. If the method has 3
	 * parameters and the problem mentions only STEPparameter0 and STEPparameter2, the map holds at
	 * most those two entries. A name is skipped when the solver returns null for it.
	 */
	protected static EstimateResult extractModel(Set<SMTExpr> problem) {
		HashMap<String, Number> inputs = new HashMap<String, Number>();
		// Only the problem's own parameters get a value: the others are free in this problem, and
		// their values must not overwrite those that another cluster's problem gives them.
		Set<String> variables = new HashSet<String>();
		for (SMTExpr smtExpr : problem)
			smtExpr.getAllParameters(variables);
		SootClass sClass = Scene.v().loadClassAndSupport(STEPConfig.getClassName());
		SootMethod sMethod = sClass.getMethodByName(STEPConfig.getMethodName());
		for (int i = 0; i < sMethod.getParameterCount(); ++i) {
			String name = "STEPparameter" + i;
			Number n = solver.getValue(name);
			if (n != null && variables.contains(name)) {
				inputs.put(name, n);
			}
		}
		// The solver found the problem SAT, so our state is SAT
		return new EstimateResult(inputs, EstimateResult.Truth.SAT);
	}
}
