/*
 * Explores a decision graph depth-first, carrying a concrete model of parameter values down each
 * path and calling the SMT solver for a new model only to flip a branch the current model does not
 * take. The entry step builds an all-zero model, records parameter types in the shared static
 * Model.inputsTypes, then recurses. At each two-way branch evalEdge tests the first edge against
 * the model; the other edge is solved for with extractFromEdge, and each subtree is explored when
 * satisfiable. Solver pushState/popState pairs bracket every descent, so constraints loaded for
 * one path are dropped before its sibling, and each model gets at most one test.
 */
package step.exploring.dfs.nonSSA;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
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

/***
 * This class implements the DFS approach.
 */

public class ConcolicDFS extends NonSSAApproaches {
    /**
     * Method under test; its parameter types decide the initial inputs and the type of constant
     * asserted for each parameter.
     */
    protected final SootMethod sootMethod;
    /**
     * Cached parameter count, also the number of solver values read back by extractModel.
     */
    protected final int nParameters;

    /**
     * TRUE means the model takes the edge or a solver model was found for it, FALSE means the
     * model misses it, and UNSAT means even the solver cannot satisfy the edge's synthetic
     * assertions.
     */
    protected enum Result{TRUE, FALSE, UNSAT}

    protected ConcolicDFS(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver, SootMethod sootMethod) {
        super(decisionGraph, testRunner, solver);
        this.sootMethod = sootMethod;
        nParameters = sootMethod.getParameterCount();
    }

    @Override
    protected void step(Unit currentUnit, HashMap<String, SMTExpr> varStack) {
        // Each parameter starts at zero, e.g. (double, boolean) gives inputs [0.0, 0]; a boolean
        // starts false and a reference null. Every parameter type is recorded in inputsTypes.
        List<Number> inputs = new ArrayList<>(nParameters);
        List<Type> inputsTypes = new ArrayList<>(nParameters);
        for (int i = 0; i < nParameters; i++) {
            if(sootMethod.getParameterType(i) instanceof DoubleType) {
                inputs.add(0.0d);
            }
            else if(sootMethod.getParameterType(i) instanceof FloatType) {
                inputs.add(0.0f);
            }
            else if(sootMethod.getParameterType(i) instanceof LongType) {
                inputs.add(0L);
            }
            else {
                inputs.add(0);
            }
            inputsTypes.add(sootMethod.getParameterType(i));
        }
        // SymEval is initialised before any edge is evaluated whenever it may be used for concrete
        // evaluation.
        if(STEPConfig.isExterEval() || STEPConfig.isDebugEval()){
            SymEval.updateInit();
        }
        Model m = new Model(inputs);
        // Must be set before recursing, because mapInputToStatements reads the type of parameter i
        // from this static list.
        Model.inputsTypes = inputsTypes;
        step(currentUnit, m, varStack);
    }

    protected void step(Unit currentUnit, Model model, HashMap<String, SMTExpr> varStack) {
        // A method with no parameters yields an empty model and so is rejected here.
        if (model == null || model.getInputs().size() == 0)
            throw new RuntimeException("this shouldn't happen!");

        Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);

        // A leaf ends a path; since each model triggers at most one test, a leaf reached by an
        // already tested model adds nothing.
        if (outEdges.isEmpty()){
            if (model.isTestGenerated()) {
                return;
            }
            else {
                state.incFeasible();
                testRunner.test(solver, model);                                                                                           // TEST
                model.setTestGenerated(true);
            }
        }
        else {
            // Branch nodes must have exactly two out-edges; the first edge the collection yields
            // is the one evaluated against the model.
            DecisionGraphEdge edgeTrue = (DecisionGraphEdge)outEdges.toArray()[0];
            DecisionGraphEdge edgeFalse = (DecisionGraphEdge)outEdges.toArray()[1];

            ModelResult modelResult = evalEdge(edgeTrue, solver, model);
            boolean covered = modelResult.result==Result.TRUE;
            if (!covered)
                state.incUncovered();

            // If the model already follows edgeTrue, the false edge needs a fresh model; otherwise
            // edgeTrue does, and edgeFalse is the one the model follows.
            DecisionGraphEdge nonTrivialEdge = covered ? edgeFalse : edgeTrue;
            DecisionGraphEdge trivialEdge = covered ? edgeTrue : edgeFalse;

            // UNSAT arises only when edgeTrue carries synthetic assertions the solver cannot
            // satisfy, so that subtree is skipped entirely.
            if (modelResult.result == Result.UNSAT) {//there is assertion that go wrong in this branch.
                if(STEPConfig.isDebug()) System.out.println("unsat assertion here!");
            } else {
                // When edgeTrue needed its synthetic assertions solved, this is a new solver model
                // that has not yet produced a test.
                model = modelResult.model; // update the model
                if (!model.isTestGenerated()) {
                    state.incFeasible();
                    testRunner.test(solver, model);                                                                                   // TEST
                    model.setTestGenerated(true);
                }

                solver.pushState();
                // extractFromEdge adds the flipped edge's constraints on top of everything
                // ancestors loaded, so the returned model satisfies the whole path prefix plus
                // this edge; the pop below removes them again.
                Model m = extractFromEdge(nonTrivialEdge, solver, nParameters);
                if (m != Model.UNSAT_MODEL)
                    step(decisionGraph.getDest(nonTrivialEdge), m, varStack);
                solver.popState();
            }

            solver.pushState();
            // A model that misses edgeTrue may still violate synthetic assertions on edgeFalse, so
            // it is re-evaluated; when they are unsatisfiable the subtree is abandoned, popping
            // first to keep pushes and pops balanced.
            if (!covered && trivialEdge.hasSyntheticAssertions()) {
                ModelResult trivialModelResult= evalEdge(trivialEdge, solver, model);
                if (trivialModelResult.result == Result.UNSAT) {
                    solver.popState();
                    return;
                }
                model = trivialModelResult.model;
            }
            // Loading the trivial edge's constraints lets deeper extractFromEdge calls solve under
            // the full path condition.
            loadDefsAndAsserts(trivialEdge, solver);
            step(decisionGraph.getDest(trivialEdge), model, varStack);
            solver.popState();
        }
    }

    /**
     * Leaves the edge's constraints in the solver, so callers push before and pop after.
     * Unsatisfiable input yields the Model.UNSAT_MODEL sentinel, which callers compare by
     * identity.
     */
    protected Model extractFromEdge(DecisionGraphEdge edge, SMTSolver solver, int nParameters) {
        loadDefsAndAsserts(edge, solver);

        boolean sat = solver.checkSat();
        Model model;
        if (sat) {
            model = extractModel(solver, nParameters);
        } else {
            model = Model.UNSAT_MODEL;
        }
        return model;
    }

    protected void loadDefsAndAsserts(DecisionGraphEdge edge, SMTSolver solver){
        // Definitions go first so the assertions below can refer to the defined functions.
        for (SMTDefun defun : edge.getDefinitions()) {
            solver.define(defun);
        }

        for (SMTExpr expr : edge.getAssertions()) {
            solver.assertExpr(expr);
        }

        // Only the values of the null and not-null maps are asserted; their keys are not used
        // here.
        for (Map.Entry<SMTExpr,SMTExpr> entry:edge.getNullAssertions().entrySet()){
            solver.assertExpr(entry.getValue());
        }
        for (Map.Entry<SMTExpr,SMTExpr> entry:edge.getNotNullAssertions().entrySet()){
            solver.assertExpr(entry.getValue());
        }
    }

    protected ModelResult evalEdge(DecisionGraphEdge edge, SMTSolver solver, Model model){
        boolean result;
        // Exactly one evaluation mode is taken: external evaluation is checked first and wins if
        // several flags are set, and debug mode evaluates through the solver.
        if(STEPConfig.isExterEval()) {
            result = concreteEval(edge, model);
        }
        else if(STEPConfig.isInterEval()){
            result = solverEval(edge, solver, model);
        }
        else if(STEPConfig.isDebugEval()){
            result = solverEval(edge, solver, model);
        }
        else throw new RuntimeException("shouldn't happen!");

        ModelResult modelResult;
        // A model that misses an edge carrying synthetic assertions gets a second try: the edge is
        // solved without pinning inputs, giving a new model with TRUE or UNSAT_MODEL with UNSAT,
        // inside its own push/pop.
        if (!result && edge.hasSyntheticAssertions()) {
            solver.pushState();
            loadDefsAndAsserts(edge, solver);
            result = solver.checkSat();
            if (result) model = extractModel(solver, nParameters);
            else
                model = Model.UNSAT_MODEL;
            modelResult = new ModelResult(model, result?Result.TRUE:Result.UNSAT);
            solver.popState();
        }
        else {
            // Without synthetic assertions the original model is returned unchanged, with FALSE
            // when it misses the edge.
            modelResult = new ModelResult(model, result?Result.TRUE:Result.FALSE);
        }
        return modelResult;
    }

    /**
     * Pins every parameter to its model value and checks the edge together with the current path
     * constraints; sat means the model takes the edge, and the pins are popped again.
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
     * Only the plain assertions are passed to SymEval; the edge's null and not-null assertions are
     * not evaluated here, while its definitions are handed to SymEval first.
     */
    private boolean concreteEval(DecisionGraphEdge edge, Model model) {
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
     * Pairs an evaluation outcome with the model to continue with; the model is Model.UNSAT_MODEL
     * when the result is UNSAT.
     */
    protected class ModelResult{
        Model model;
        Result result;
        ModelResult(Model m, Result r){
            model = m;
            result = r;
        }
    }

    /**
     * Parameter names must match the "STEPparameter" + i names used in mapInputToStatements.
     */
    protected Model extractModel(SMTSolver solver, int nParameters) {
        // Requires a preceding satisfiable checkSat so the solver holds a value for every
        // STEPparameter name.
        List<Number> inputs = new ArrayList<>();
        for (int i = 0; i < nParameters; i++) {
            inputs.add(solver.getValue("STEPparameter" + i));
        }
        return new Model(inputs);
    }

    /**
     * Asserts STEPparameter_i = value for every input. Floating types become DoubleConstant,
     * references become NaturalConstant, integer types IntConstant and long LongConstant. Any
     * other type throws.
     */
    protected void mapInputToStatements(Model model, SMTSolver solver){
        for(int i = 0; i < model.getInputs().size(); i++) {
            // The literal is declared with IntType whatever the parameter type; only the
            // right-hand constant carries the parameter's own type.
            SMTLiteral lit = SMTLiteral.get("STEPparameter"+i, IntType.v());
            Number value = model.getInputs().get(i);
            // The solver must be a TimedSolver wrapping an SMTLibSolver, whose context converts
            // Jimple constants into SMT expressions; any other solver fails this cast.
            SMTLibSolver smtlibsolver = (SMTLibSolver) ((TimedSolver) solver).realSolver;
            Type t = Model.inputsTypes.get(i);
            Value v;
            // Example: parameters (double, Object) with model [1.5, 3] assert STEPparameter0 equal
            // to DoubleConstant 1.5 and STEPparameter1 equal to NaturalConstant 3, each converted
            // by the solver context.
            if (t instanceof DoubleType || t instanceof FloatType) {
                v = DoubleConstant.v(value.doubleValue());
            }
            else if(t instanceof RefLikeType){
                v = NaturalConstant.v(value.intValue());
            }
            else if(t instanceof IntegerType){
                v = IntConstant.v(value.intValue());
            }
            else if(t instanceof LongType){
                v = LongConstant.v(value.longValue());
            }
            else throw new RuntimeException();

            SMTExpr expr = SMTBuiltinCall.get("=",lit,smtlibsolver.getContext().getValueConverter().convert(v));
            solver.assertExpr(expr);
        }
    }
}
