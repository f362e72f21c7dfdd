/*
 * Concolic depth-first exploration like its parent, except that at each branch it first follows
 * the edge the current model already takes and only afterwards flips the other edge by solving for
 * a new model. Tests run only at leaves, with the timer switched to the Rest state around each so
 * test time is kept apart from exploration time. Pushes and pops bracket each subtree, so the
 * flipped edge is solved under the ancestors' constraints alone, not those of the sibling just
 * explored.
 */
package step.exploring.dfs.nonSSA;

import java.util.Collection;
import java.util.HashMap;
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

public class FlipLastDFS extends ConcolicDFS {
    protected FlipLastDFS(DecisionGraph decisionGraph, ModelTester testRunner, SMTSolver solver, SootMethod sootMethod) {
        super(decisionGraph, testRunner, solver, sootMethod);
    }

    Set<SMTExpr> knownNull = new HashSet<>();
    Set<SMTExpr> knownNotNull = new HashSet<>();

    @Override
    protected void step(Unit currentUnit, Model model, HashMap<String, SMTExpr> varStack) {
        if (model == null || model.getInputs().size() == 0)
            throw new RuntimeException("this shouldn't happen!");

        Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);

        if (outEdges.isEmpty()){
            // Since tests are only run at leaves here, a model that reaches a leaf after already
            // producing a test is treated as an error.
            if (model.isTestGenerated())
                throw new RuntimeException("Should not happen with FlipLastDFS!");

            else {
                state.incFeasible();

                Timer.setTimer(TimerState.Rest);
                testRunner.test(solver, model);                                                                                           // TEST
                model.setTestGenerated(true);
                Timer.setTimer(TimerState.Explorer);
            }
        } else {
            // Exactly two out-edges are expected; the first one yielded is evaluated against the
            // model.
            DecisionGraphEdge edgeTrue = (DecisionGraphEdge)outEdges.toArray()[0];
            DecisionGraphEdge edgeFalse = (DecisionGraphEdge)outEdges.toArray()[1];

            ModelResult modelResult = evalEdge(edgeTrue, solver, model);
            boolean covered = modelResult.result==Result.TRUE;
            if (!covered)
                state.incUncovered();

            DecisionGraphEdge nonTrivialEdge = covered ? edgeFalse : edgeTrue;
            DecisionGraphEdge trivialEdge = covered ? edgeTrue : edgeFalse;

            boolean exploreNonTrivial = true;
            if (modelResult.result == Result.UNSAT) {//there is assertion that go wrong in this branch.
                if(STEPConfig.isDebug()) System.out.println("unsat assertion here!");
                // Unsatisfiable synthetic assertions on edgeTrue rule out its subtree, but the
                // trivial edge is still explored.
                exploreNonTrivial = false;
            } else {
                model = modelResult.model; // update the model
            }

            solver.pushState();
            boolean goForward = true;
            // As in the parent, a model that misses edgeTrue is re-checked against synthetic
            // assertions on edgeFalse; an UNSAT result skips the subtree but still reaches the pop
            // below.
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
                step(decisionGraph.getDest(trivialEdge), model, varStack);
            }
            solver.popState();

            if (exploreNonTrivial) {
                solver.pushState();
                // The model here may be the one updated by the trivial-edge check, and its input
                // count sets how many solver values are read.
                Model m = extractFromEdge(nonTrivialEdge, solver, model.getInputs().size());
                if (m != Model.UNSAT_MODEL)
                    step(decisionGraph.getDest(nonTrivialEdge), m, varStack);
                solver.popState();
            }
        }
    }
}
