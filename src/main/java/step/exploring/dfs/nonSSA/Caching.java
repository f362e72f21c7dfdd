/*
 * Explores the decision graph depth first without an incremental solver, deciding each branch by
 * splitting the path condition into groups of constraints that share no variables and evaluating
 * each group separately, through a cache unless CoralConstant.mcDisableCache is set. The
 * EstimateResult of the last successful check travels down the path and is what the test runner
 * receives at a leaf. partition must run before analyze on the same stack, because it fills in
 * each constraint's parameter set that analyze reads. Any group whose result does not allow going
 * on stops the branch.
 */
package step.exploring.dfs.nonSSA;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import coral.PartitionResult;
import coral.counters.CoralConstant;
import coral.counters.EstimateResult;

import edu.uci.ics.jung.algorithms.cluster.WeakComponentClusterer;
import edu.uci.ics.jung.graph.UndirectedSparseGraph;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import soot.DecisionStmt;
import soot.SootMethod;
import soot.Unit;

import step.decisionGraph.DecisionGraph;
import step.decisionGraph.DecisionGraphEdge;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;
import step.exploring.dfs.TransparentHashMap;
import step.genTests.ModelTester;
import step.solving.solver.SMTSolver;
import step.timer.Timer;
import step.timer.TimerState;

public class Caching extends NonSSAApproaches {

    int parNumber;

    public Caching(DecisionGraph decisionGraph,
                   SMTSolver timedSolver,
                   ModelTester testRunner,
                   SootMethod sootMethod) {
        super(decisionGraph, testRunner , timedSolver);
        this.parNumber=sootMethod.getParameterCount();
    }

    @Override
    protected void step(Unit currentUnit, HashMap<String, SMTExpr> prevStack) {
        // Starts with no inputs, so a root without outgoing edges is tested with null.
        step(currentUnit, null, prevStack);
    }

    protected void step(Unit currentUnit, EstimateResult inputs, HashMap<String, SMTExpr> prevStack) {
        Collection<DecisionGraphEdge> outEdges = decisionGraph.getOutEdges(currentUnit);
        if (!outEdges.isEmpty()) {
            DecisionGraphEdge thenEdge = null;
            DecisionGraphEdge elseEdge = null;
            DecisionGraphEdge fallThroughEdge=null;
            for (DecisionGraphEdge edge : outEdges) {
                if(!(edge.getJimpleStmt() instanceof DecisionStmt)){
                    fallThroughEdge=edge;
                }
                else {
                    if (edge.isThenEdge())
                        thenEdge = edge;
                    if (edge.isElseEdge())
                        elseEdge = edge;
                }
            }
            // With a fall-through edge the then and else edges are not explored. Inputs pass
            // through unchanged, since no check is made on this edge.
            if(fallThroughEdge!=null){
                SMTDefun smtDefun=sw.convertFieldStmtToSMTDefun(fallThroughEdge.getJimpleStmt());
                if(smtDefun!=null) {
                    SMTExpr simplifiedDef = InlineExpression.passArgToParameter(smtDefun.getDefinition(), prevStack);
                    prevStack.put(smtDefun.getName().getName(), simplifiedDef);
                }
                step(decisionGraph.getDest(fallThroughEdge), inputs, prevStack);
                return;
            }
            processNonincIndep(thenEdge, prevStack);
            processNonincIndep(elseEdge, prevStack);
        } else {
            state.incFeasible();
            Timer.setTimer(TimerState.Rest);
            testRunner.test(inputs);
            Timer.setTimer(TimerState.Explorer);
        }
    }

    /**
     * Pushes this edge's inlined condition, then partitions and analyzes the whole stack from
     * scratch. It descends with a fresh map built from prevStack when the result allows it, and
     * the pop keeps the stack matching the current path for the sibling edge.
     */
    protected void processNonincIndep(DecisionGraphEdge edge, HashMap<String, SMTExpr> prevStack) {
        if (edge != null) {
            SMTExpr exp = sw.convertDecisionStmtToSMTExpr((DecisionStmt)(edge.getJimpleStmt()));
            exp=InlineExpression.passArgToParameter(exp, prevStack);
            expres.push(exp);

            Timer.setTimer(TimerState.Cache_Partition);
            PartitionResult partitionResult=partition(expres);

            Timer.setTimer(TimerState.Cache_Loading);
            EstimateResult eResult=analyze(expres, partitionResult);

            Timer.setTimer(TimerState.Explorer);
            if (eResult.goOn()) {
                state.inSolvableQuery();
                step(decisionGraph.getDest(edge), eResult, new TransparentHashMap<String, SMTExpr>(prevStack));
            } else {
                state.inUnsolvableQuery();
            }
            expres.pop();
        }
    }

    /**
     * Groups variables into clusters connected through shared constraints. Each non-constant
     * constraint links its variables pairwise, each variable also with itself, in an undirected
     * graph with unique integer edge ids from edgeCounter. The weak components of that graph are
     * the clusters. Example: c1 over {x,y}, c2 over {y,z} and c3 over {u,w} give clusters {x,y,z}
     * and {u,w}, because c1 and c2 meet at y.
     */
    PartitionResult partition(List<SMTExpr> conjuncts) {
        HashMultimap<String, SMTExpr> constraintsRelatedToAVar = HashMultimap.create();

        UndirectedSparseGraph<String, Integer> dependencyGraph = new UndirectedSparseGraph();
        int edgeCounter = 0;
        for (SMTExpr constraint : conjuncts) {
            Set<String> vars = constraint.getParameters();
            if (constraint.isConstant())
                continue;
            // Parameter sets are computed once and stored on the expression, so later calls and
            // analyze reuse them.
            if (vars == null) {
                vars = new HashSet<>();
                constraint.getAllParameters(vars);
                constraint.setParameters(vars);
            }
            ImmutableList<String> variables = ImmutableList.copyOf(vars);
            for (int i = 0; i < variables.size(); i++) {
                constraintsRelatedToAVar.put(variables.get(i), constraint);
                for (int j = i; j < variables.size(); j++) {
                    dependencyGraph.addEdge(edgeCounter++, variables.get(i), variables.get(j));
                }
            }
        }

        WeakComponentClusterer<String, Integer> clusterer = new WeakComponentClusterer();
        Set<Set<String>> clusters = clusterer.transform(dependencyGraph);
        ImmutableSet<Set<String>> independentVarsClusters = ImmutableSet.copyOf(clusters);

        return new PartitionResult(constraintsRelatedToAVar, independentVarsClusters);

    }

    EstimateResult analyze(List<SMTExpr> conjunct, PartitionResult partitionResult) {
        HashMap<String, Number> solutions = new HashMap<>();

        // analyze builds its own variable-to-constraint map from the conjuncts rather than reading
        // the one in partitionResult.
        HashMultimap<String, SMTExpr> locallyRelatedConstraints = HashMultimap.create();

        // Constant constraints have no variables to cluster, so they are checked together as one
        // group before any cluster is.
        Set<SMTExpr> constantProblems = new HashSet<>();
        for (SMTExpr smtExpr : conjunct) {
            if (smtExpr.isConstant()) {
                constantProblems.add(smtExpr);
                continue;
            }
            for (String v : smtExpr.getParameters()) {
                locallyRelatedConstraints.put(v, smtExpr);
            }
        }

        if (!constantProblems.isEmpty()) {
            EstimateResult cached = null;
            if (CoralConstant.mcDisableCache)
                cached = processConstraint(constantProblems);
            else try {
                cached = cache.get(constantProblems);
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            if (!cached.goOn())
                return cached;
        }

        // Each cluster's problem is the union of the constraints that mention any of its
        // variables; in the example above, cluster {x,y,z} yields {c1,c2}. The first group that
        // does not allow going on is returned and the rest are skipped; otherwise the group's
        // inputs are merged into solutions.
        for (Set<String> cluster : partitionResult.independentVarsClusters) {
            Set<SMTExpr> problem = new HashSet<>();
            for (String var : cluster) {
                Set<SMTExpr> subProblems = locallyRelatedConstraints.get(var);
                if (!subProblems.isEmpty())
                    problem.addAll(subProblems);
            }

            EstimateResult cached = null;
            if (CoralConstant.mcDisableCache)
                cached = processConstraint(problem);
            else try {
                cached = cache.get(problem);
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            if (!cached.goOn())
                return cached;

            solutions.putAll(cached.getInputs());
        }
        // Reached only when every group allowed going on, so the merged inputs are reported as
        // SAT.
        return new EstimateResult(solutions, EstimateResult.Truth.SAT);
    }
}
