package step.exploring.dfs.SSA;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import soot.DoubleType;
import soot.FloatType;
import soot.IntType;
import soot.IntegerType;
import soot.LongType;
import soot.RefLikeType;
import soot.SootMethod;
import soot.Type;
import soot.Unit;
import soot.Value;
import soot.jimple.DoubleConstant;
import soot.jimple.IntConstant;
import soot.jimple.LongConstant;

import step.STEPConfig;
import step.decisionGraph.DecisionGraph;
import step.decisionGraph.DecisionGraphEdge;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.exploring.dfs.SymEval;
import step.genTests.Model;
import step.genTests.ModelTester;
import step.linearization.NaturalConstant;
import step.solving.solver.SMTSolver;
import step.solving.solver.TimedSolver;
import step.solving.solver.callByPipeline.SMTLibSolver;

/** concolic type of DFS, while SSA for static single assignment.**/
public class ConcolicDFS extends SSAApproaches {
	// the sootMethod and parameter count fields
	protected final SootMethod sootMethod;
	protected final int nParameters;

	/**
	 * TRUE: the current model follows the edge, or the solver found a new model for it. FALSE: the
	 * model misses the edge. UNSAT: the edge's synthetic assertions cannot be satisfied.
	 */
	protected enum Result {
		TRUE, FALSE, UNSAT
	}
	
	/**
	 * nParameters is fixed from the method signature and sets how many STEPparameter values
	 * extractModel reads back.
	 */
	protected ConcolicDFS(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver, SootMethod sootMethod) {
		super(decisionGraph, testRunner, solver);
		this.sootMethod = sootMethod;
		nParameters = sootMethod.getParameterCount();
	}

	/**
	 * Every parameter gets a zero input (0.0 for double and float, 0L for long, null for a
	 * reference) and its type in inputsTypes. mapInputToStatements indexes inputsTypes by input
	 * position.
	 */
	@Override
	protected void step(Unit currentUnit) {
		/** initiate inputs to be zero **/
		List<Number> inputs = new ArrayList<Number>(nParameters);
		List<Type> inputsTypes = new ArrayList<Type>(nParameters);
		// "initiate"
		for (int i = 0; i < nParameters; i++) {
			if (sootMethod.getParameterType(i) instanceof DoubleType)
				inputs.add(0d);
			else if (sootMethod.getParameterType(i) instanceof FloatType)
				inputs.add(0f);
			else if (sootMethod.getParameterType(i) instanceof LongType)
				inputs.add(0L);
			else
				inputs.add(0);
			inputsTypes.add(sootMethod.getParameterType(i));
		}
		if (STEPConfig.isExterEval() || STEPConfig.isDebugEval())
			SymEval.updateInit();
		Model m = new Model(inputs);
		// inputsTypes is static, so it holds the types of the method set up most recently.
		Model.inputsTypes = inputsTypes;
		step(currentUnit, m);
	}

	// why we need explict "push" and "pop" states instead of push edge's result?
	protected void step(Unit currentUnit, Model model) {
		if (model == null || model.getInputs().size() == 0)
			throw new RuntimeException("this shouldn't happen!");
	
		Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);
		// The trivial branch passes the same model down, so several leaves can see one model. The
		// flag makes sure it is tested only once.
		if (outEdges.isEmpty()) {
			if (model.isTestGenerated())
				return;
			state.incFeasible();
			this.testRunner.test(solver, model);
			model.setTestGenerated(true);
			return;
		}
		/** the then and else of an if branch **/
		DecisionGraphEdge edgeTrue = (DecisionGraphEdge) (outEdges.toArray())[0];
		DecisionGraphEdge edgeFalse = (DecisionGraphEdge) (outEdges.toArray())[1];
		ModelResult modelResult = evalEdge(edgeTrue, solver, model);
		// covered means the current model already drives execution along edgeTrue. Otherwise the
		// model was FALSE or UNSAT for edgeTrue.
		boolean covered = modelResult.result == Result.TRUE;
		if (!covered)
			state.incUncovered();
		DecisionGraphEdge nonTrivialEdge = covered ? edgeFalse : edgeTrue;
		DecisionGraphEdge trivialEdge = covered ? edgeTrue : edgeFalse;
		/**
		 * we deal with non-trivial edge first, because if the non-trivial edge has
		 * solution, we can save one sat call; if it's unsat, the trivial edge may
		 * be simplified by adding some assertion, thus save 2 sat calls
		 **/
		if (modelResult.result == Result.UNSAT) {
			// UNSAT is only produced for edgeTrue, which is then the non-trivial edge, so that
			// branch is skipped entirely.
			if (STEPConfig.isDebug())
				System.out.println("unsat assertion here!");
		} else {
			// evalEdge may have solved the synthetic assertions and returned a fresh model. It
			// gets a test before it is used further down.
			model = modelResult.model;
			if (!model.isTestGenerated()) {
				state.incFeasible();
				this.testRunner.test(solver, model);
				model.setTestGenerated(true);
			}
			// because there were assertions added.
			// even though if non-trivial edge is unstable, we have to pop state,
			// otherwise assertion of the nonTrival edge of this level will pollute lower
			// levels!!!!
			solver.pushState();
			// Loads the edge into the pushed scope and asks the solver for a model that flips the
			// branch.
			Model m = extractFromEdge(nonTrivialEdge, solver, nParameters);
			if (m != Model.UNSAT_MODEL)
				step(decisionGraph.getDest(nonTrivialEdge), m);
			solver.popState();
		}
		// Opens the scope for the trivial edge. Every exit below must pop it, including the early
		// return.
		solver.pushState();
		// push the trivial edge in case that it's not syntheticly simplified by unsat
		if (!covered && trivialEdge.hasSyntheticAssertions()) {
			ModelResult trivialModelResult = evalEdge(trivialEdge, solver, model);
			if (trivialModelResult.result == Result.UNSAT) {
				// if the trivial edge can't reach, no need to go along it
				solver.popState();
				return;
			} else {
				model = trivialModelResult.model;
			}
		}
		// The trivial edge's assertions stay loaded while descending, so deeper queries include
		// the whole path condition.
		loadDefsAndAsserts(trivialEdge, solver);
		step(decisionGraph.getDest(trivialEdge), model);
		solver.popState();
	}

	/**
	 * Leaves the edge's definitions and assertions on the solver. The caller owns the surrounding
	 * push/pop.
	 */
	protected Model extractFromEdge(DecisionGraphEdge edge, SMTSolver solver, int nParameters) {
		Model model;
		loadDefsAndAsserts(edge, solver);
		boolean sat = solver.checkSat();
		if (sat)
			model = extractModel(solver, nParameters);
		else
			model = Model.UNSAT_MODEL;
		return model;
	}

	/**
	 * Definitions are loaded before assertions so the assertions can refer to them. For the null
	 * and not-null maps only the values are asserted.
	 */
	protected void loadDefsAndAsserts(DecisionGraphEdge edge, SMTSolver solver) {
		for (SMTDefun defun : edge.getDefinitions()) {
			solver.define(defun);
		}
		for (SMTExpr expr : edge.getAssertions()) {
			solver.assertExpr(expr);
		}
		for (Map.Entry<SMTExpr, SMTExpr> entry : edge.getNullAssertions().entrySet()) {
			solver.assertExpr(entry.getValue());
		}
		for (Map.Entry<SMTExpr, SMTExpr> entry : edge.getNotNullAssertions().entrySet()) {
			solver.assertExpr(entry.getValue());
		}

	}

	/**
	 * The debug mode evaluates through the solver, exactly like the internal mode.
	 */
	protected ModelResult evalEdge(DecisionGraphEdge edge, SMTSolver solver, Model model) {
		boolean result;
		if (STEPConfig.isExterEval()) {
			result = concreteEval(edge, model);
		} else if (STEPConfig.isInterEval()) {
			result = solverEval(edge, solver, model);
		} else if (STEPConfig.isDebugEval()) {
			result = solverEval(edge, solver, model);
		} else
			throw new RuntimeException("shouldn't happen!");
		ModelResult modelResult;
		// If the model misses an edge that has synthetic assertions, the solver is asked directly
		// in a temporary scope. sat gives TRUE with a new model, unsat gives UNSAT.
		if (!result && edge.hasSyntheticAssertions()) {
			solver.pushState();
			loadDefsAndAsserts(edge, solver);
			result = solver.checkSat();
			if (result)
				model = extractModel(solver, nParameters);
			else
				model = Model.UNSAT_MODEL;
			modelResult = new ModelResult(model, result ? Result.TRUE : Result.UNSAT);
			solver.popState();
		} else {
			modelResult = new ModelResult(model, result ? Result.TRUE : Result.FALSE);
		}
		return modelResult;
	}

	/**
	 * Pins every parameter to the model's value and checks the edge against the current stack. The
	 * pop leaves the solver state unchanged.
	 */
	private boolean solverEval(DecisionGraphEdge edge, SMTSolver solver, Model model) {
		solver.pushState();
		mapInputToStatements(model, solver);
		loadDefsAndAsserts(edge, solver);
		boolean result = solver.checkSat();
		solver.popState();
		return result;
	}

	/**
	 * SymEval updates from definitions are not scoped. Null and not-null assertions take no part
	 * in this check.
	 */
	private boolean concreteEval(DecisionGraphEdge edge, Model model) {
		List<SMTExpr> exprApps = new ArrayList<SMTExpr>();
		for (SMTDefun def : edge.getDefinitions())
			SymEval.update(def);
		for (SMTExpr expr : edge.getAssertions())
			exprApps.add(expr);
		return SymEval.eval(exprApps, model);
	}

	protected class ModelResult {
		Model model;
		Result result;

		ModelResult(Model m, Result r) {
			this.model = m;
			this.result = r;
		}
	}

	/**
	 * The names STEPparameter0..n-1 must match the literals asserted in mapInputToStatements.
	 */
	protected Model extractModel(SMTSolver solver, int nParameters) {
		List<Number> inputs = new ArrayList<Number>();
		for (int i = 0; i < nParameters; i++) {
			inputs.add(solver.getValue("STEPparameter" + i));
		}
		return new Model(inputs);
	}

	/** tease out assertions on parameters using model info **/
	protected void mapInputToStatements(Model model, SMTSolver solver) {
		// The solver must be a TimedSolver wrapping an SMTLibSolver, otherwise the cast fails.
		// Types outside double, float, reference, integer and long throw an exception.
		for (int i = 0; i < model.getInputs().size(); i++) {
			SMTLiteral lit = SMTLiteral.get("STEPparameter" + i, IntType.v());
			Number value = model.getInputs().get(i);
			SMTLibSolver smtlibsolver = (SMTLibSolver) ((TimedSolver) solver).realSolver;
			Type t = Model.inputsTypes.get(i);
			Value v = null;
			if (t instanceof DoubleType || t instanceof FloatType) {
				v = DoubleConstant.v(value.doubleValue());
			} else if (t instanceof RefLikeType) {
				v = NaturalConstant.v(value.intValue());
			} else if (t instanceof IntegerType) {
				v = IntConstant.v(value.intValue());
			} else if (t instanceof LongType) {
				v = LongConstant.v(value.longValue());
			} else {
				throw new RuntimeException();
			}
			// For example, an int input 3 at position 0 asserts (= STEPparameter0 <converted 3>).
			SMTExpr expr = SMTBuiltinCall.get("=", lit,
					smtlibsolver.getContext().getValueConverter().convert(v));
			solver.assertExpr(expr);
		}

	}

	// paper step
	protected void paperStep(Unit node, Model model) {
		// Exploration stops at a leaf or when no model exists.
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
		// The uncovered edge always needs a new model from the solver.
		Model flipped = check_sat_and_get_model(solver, nParameters);
		paperStep(decisionGraph.getDest(uncovered), flipped);
		solver.popState();

		solver.pushState();
		loadDefsAndAsserts(covered, solver);
		// The covered branch keeps the model unless it carries a loop-termination assertion that
		// evalPlus rejects.
		if (covered.hasLoopTermAssertion() && !evalPlus(covered, model))
			model = check_sat_and_get_model(solver, nParameters);
		paperStep(decisionGraph.getDest(covered), model);
		solver.popState();
	}
}
