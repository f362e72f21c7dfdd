/*
 * Concolic exploration over switchable assumptions, starting from a model that sets every
 * parameter to 0. At each branch it asks the solver whether that model's inputs satisfy the first
 * out edge. The edge the model does not follow is explored with a fresh model read from the
 * solver, and the other edge keeps the current model without a new solve. Edge constraints and
 * pinned inputs all go onto the shared assumptions stack as switch literals and are popped after
 * each check or subtree, so this class only ever adds assertions to the solver.
 */
package step.exploring.dfs.SSA;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import soot.IntType;
import soot.SootMethod;
import soot.Unit;
import soot.Value;
import soot.jimple.DoubleConstant;
import soot.jimple.IntConstant;

import step.decisionGraph.DecisionGraph;
import step.decisionGraph.DecisionGraphEdge;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.genTests.Model;
import step.genTests.ModelTester;
import step.solving.solver.SMTSolver;
import step.solving.solver.TimedSolver;
import step.solving.solver.callByPipeline.SMTLibSolver;

public class SoftConcolicDFS extends SSAApproaches {

	/**
	 * Taken from the Soot method's parameter count; it fixes how many STEPparameter values a fresh
	 * model reads.
	 */
	private final int nParameters;
	protected final SootMethod sootMethod;
	/**
	 * Static, so each new instance replaces the builder for the whole class, and switch numbering
	 * restarts at !s0.
	 */
	private static AssumptionBuilder assumeBuilder;

	protected SoftConcolicDFS(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver,
			SootMethod sootMethod) {
		super(decisionGraph, testRunner, solver);
		this.sootMethod = sootMethod;
		this.nParameters = sootMethod.getParameterCount();
		assumeBuilder = new AssumptionBuilder(solver);
	}

	@Override
	protected void step(Unit currentUnit) {
		// Initial concrete input is one 0 per parameter, e.g. [0, 0] for two parameters.
		List<Number> inputs = new ArrayList<>(nParameters);
		for (int i = 0; i < nParameters; i++) {
			inputs.add(Integer.valueOf(0));
		}
		Model m = new Model(inputs);
		concolicStepSoft(currentUnit, m);
	}

	private void concolicStepSoft(Unit currentUnit, Model model) {
		// A null model counts as a pruned branch and ends this path.
		if (model == null) {
			state.incPrunings();
			return;
		}
		Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);
		if (outEdges.isEmpty()) {
			// At a leaf the model is tested unless an earlier branch already tested it.
			if (model.isTestGenerated()) {
				return;
			}
			state.incFeasible();
			testRunner.test(solver, model);
			model.setTestGenerated(true);

		} else {
			// Needs at least two out edges; the first in the collection's iteration order is
			// treated as the true edge and the second as the false edge.
			DecisionGraphEdge edgeTrue = (DecisionGraphEdge) outEdges.toArray()[0];
			DecisionGraphEdge edgeFalse = (DecisionGraphEdge) outEdges.toArray()[1];
			// covered means the model's pinned inputs satisfy the first edge together with the
			// current path assumptions. Example: with inputs [0] and a first edge asserting the
			// parameter is above 5, the check is unsat and covered is false. The solver is then
			// asked for inputs that take that edge, while [0] continues down the second edge.
			boolean covered = checkIfCoverEdgeTrueSoft(edgeTrue, solver, model);
			if (!covered) {
				state.incUncovered();
			}
			// the edge the current model does not follow needs a new model from the solver
			DecisionGraphEdge nonTrivialEdge = covered ? edgeFalse : edgeTrue;
			DecisionGraphEdge trivialEdge = covered ? edgeTrue : edgeFalse;
			// The model is tested at the first branch or leaf it reaches, before either edge is
			// descended.
			if (!model.isTestGenerated()) {
				state.incFeasible();
				testRunner.test(solver, model);
				model.setTestGenerated(true);
			}
			// The edge that needs a new model is explored first; both calls leave the assumptions
			// stack as they found it.
			traverseNonTrivialEdge(nonTrivialEdge, solver, model.getInputs().size());
			traverseTrivialEdge(trivialEdge, solver, model);
		}
	}

	void traverseTrivialEdge(DecisionGraphEdge trivialEdge, SMTSolver solver, Model model) {
		List<SMTLiteral> newAssumptions = loadDefsAndAssertsSoft(trivialEdge, solver);
		concolicStepSoft(decisionGraph.getDest(trivialEdge), model);
		// Pops this edge's switches after the subtree has removed its own; removeAll drops them
		// wherever they sit.
		assumptions.removeAll(newAssumptions);
	}

	private void traverseNonTrivialEdge(DecisionGraphEdge nonTrivialEdge, SMTSolver solver, int nParameters) {
		List<SMTLiteral> newAssumptions = loadDefsAndAssertsSoft(nonTrivialEdge, solver);
		// Checks the path so far plus this edge; if unsat, the subtree is skipped but the edge's
		// switches are still popped.
		boolean sat = solver.checkSat(assumptions);
		Model model;
		if (sat) {
			model = extractModelSoft(solver, nParameters);
		} else {
			model = Model.UNSAT_MODEL;
		}
		if (model != Model.UNSAT_MODEL) {
			concolicStepSoft(decisionGraph.getDest(nonTrivialEdge), model);
		}
		assumptions.removeAll(newAssumptions);
	}

	/**
	 * Gives each constraint of the edge its own switch: definitions in their assertion form, plain
	 * assertions, then the values of the null and not-null maps. The switches are pushed onto the
	 * stack and returned, so the caller can pop exactly these later.
	 */
	private List<SMTLiteral> loadDefsAndAssertsSoft(DecisionGraphEdge edge, SMTSolver solver) {
		List<SMTLiteral> newAssumptions = new ArrayList<>();
		for (SMTDefun defun : edge.getDefinitions()) {
			SMTLiteral var = defun.getName();
			// The declared flag lives on the literal, so a name is declared at most once however
			// many edges define it.
			if (!var.declared) {
				var.declared = true;
				solver.declare(var);
			}
			SMTLiteral lit = assumeBuilder.addAssumption(defun.getAssertion());
			newAssumptions.add(lit);
		}
		for (SMTExpr expr : edge.getAssertions()) {
			SMTLiteral lit = assumeBuilder.addAssumption(expr);
			newAssumptions.add(lit);

		}
		for (Map.Entry<SMTExpr, SMTExpr> entry : edge.getNullAssertions().entrySet()) {
			SMTLiteral lit = assumeBuilder.addAssumption(entry.getValue());
			newAssumptions.add(lit);
		}
		for (Map.Entry<SMTExpr, SMTExpr> entry : edge.getNotNullAssertions().entrySet()) {
			SMTLiteral lit = assumeBuilder.addAssumption(entry.getValue());
			newAssumptions.add(lit);
		}
		assumptions.addAll(newAssumptions);
		return newAssumptions;
	}

	/**
	 * Pins the inputs, loads the edge, checks, then removes both sets of switches, leaving the
	 * stack unchanged. The implications stay asserted but are inactive once their switches are
	 * gone.
	 */
	boolean checkIfCoverEdgeTrueSoft(DecisionGraphEdge edge, SMTSolver solver, Model model) {
		List<SMTLiteral> newAssumptions1 = mapInputToStatementsSoft(model, solver);
		assumptions.addAll(newAssumptions1);
		List<SMTLiteral> newAssumptions2 = loadDefsAndAssertsSoft(edge, solver);

		boolean result = solver.checkSat(assumptions);

		assumptions.removeAll(newAssumptions1);
		assumptions.removeAll(newAssumptions2);

		return result;
	}

	/**
	 * Reads values from the solver's current model, so it must follow a sat check.
	 */
	private Model extractModelSoft(SMTSolver solver, int nParameters) {
		List<Number> inputs = new ArrayList<>();
		for (int i = 0; i < nParameters; i++) {
			inputs.add(solver.getValue("STEPparameter" + i));
		}
		return new Model(inputs);
	}

	/**
	 * Pins each STEPparameter i to the model's value. A value whose text contains "." becomes a
	 * double constant (2.5), otherwise an int constant (3). Needs a TimedSolver wrapping an
	 * SMTLibSolver, or the cast throws.
	 */
	List<SMTLiteral> mapInputToStatementsSoft(Model model, SMTSolver solver) {
		List<SMTLiteral> newAssumptions = new ArrayList<>();
		for (int i = 0; i < model.getInputs().size(); i++) {
			SMTLiteral lit = SMTLiteral.get("STEPparameter" + i, IntType.v());
			Number value = model.getInputs().get(i);
			Value v;
			if (value.toString().contains(".")) {
				v = DoubleConstant.v(value.doubleValue());

			} else {
				v = IntConstant.v(value.intValue());
			}
			// Builds parameter = value, converting the Soot constant through the SMT-LIB solver's
			// value converter.
			SMTExpr expr = SMTBuiltinCall.get("=", lit,
					((SMTLibSolver) (((TimedSolver) solver).realSolver)).getContext().getValueConverter().convert(v));
			SMTLiteral var = assumeBuilder.addAssumption(expr);
			newAssumptions.add(var);
		}
		return newAssumptions;
	}

}
