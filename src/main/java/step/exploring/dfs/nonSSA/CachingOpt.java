/*
 * Explores the decision graph depth first like the cached non-incremental walk, but updates the
 * variable clustering incrementally: each path carries a PartitionResult, and a new branch
 * condition is merged only into the clusters it touches instead of the whole stack being
 * repartitioned. Groups of constraints that share no variables are then evaluated one by one,
 * through a cache unless caching is disabled. The EstimateResult from the last check reaches the
 * test runner at a leaf. Both sibling branches start from the parent's PartitionResult, since
 * partition builds new lists rather than changing prevPR.
 */
package step.exploring.dfs.nonSSA;

import com.google.common.collect.Sets;

import coral.PartitionResult;
import coral.counters.CoralConstant;
import coral.counters.EstimateResult;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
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

public class CachingOpt extends NonSSAApproaches {

    int parNumber;

    public CachingOpt(DecisionGraph decisionGraph,
                      SMTSolver timedSolver,
                      ModelTester testRunner,
                      SootMethod sootMethod) {
        super(decisionGraph, testRunner , timedSolver);
        this.parNumber=sootMethod.getParameterCount();
    }

    @Override
    protected void step(Unit currentUnit, HashMap<String, SMTExpr> prevStack) {
        // The walk starts from an empty partition, so the first non-constant condition forms a
        // group of its own.
        step(currentUnit, null, prevStack,new PartitionResult(Collections.EMPTY_LIST, Collections.EMPTY_LIST));
    }


    protected void step(Unit currentUnit, EstimateResult inputs, HashMap<String, SMTExpr> prevStack, PartitionResult prevPR) {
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
            if(fallThroughEdge!=null){
                SMTDefun smtDefun=sw.convertFieldStmtToSMTDefun(fallThroughEdge.getJimpleStmt());
                if(smtDefun!=null) {
                    SMTExpr simplifiedDef = InlineExpression.passArgToParameter(smtDefun.getDefinition(), prevStack);
                    prevStack.put(smtDefun.getName().getName(), simplifiedDef);
                }
                // A fall-through edge adds no condition, so both the inputs and the partition pass
                // through unchanged.
                step(decisionGraph.getDest(fallThroughEdge), inputs, prevStack,prevPR);
                return;
            }
            processNonincIndep(thenEdge, prevStack,prevPR);
            processNonincIndep(elseEdge, prevStack,prevPR);
        } else {
            state.incFeasible();
            Timer.setTimer(TimerState.Rest);
            testRunner.test(inputs);
            Timer.setTimer(TimerState.Explorer);
        }

    }


    /**
     * Only the new condition is partitioned against prevPR, while analyze still scans the whole
     * stack for constant constraints. The pop afterwards restores the stack for the sibling edge.
     */
    protected void processNonincIndep(DecisionGraphEdge edge, HashMap<String, SMTExpr> currStack, PartitionResult prevPR) {
        if(edge!=null) {
            SMTExpr exp = sw.convertDecisionStmtToSMTExpr((DecisionStmt)(edge.getJimpleStmt()));
            exp=InlineExpression.passArgToParameter(exp, currStack);
            PartitionResult currPR=prevPR;
            expres.push(exp);

            Timer.setTimer(TimerState.Cache_Partition);
            currPR=partition(exp, prevPR);

            Timer.setTimer(TimerState.Cache_Loading);
            EstimateResult eResult=analyze(expres, currPR);

            Timer.setTimer(TimerState.Explorer);
            if (eResult.goOn()) {
                state.inSolvableQuery();
                step(decisionGraph.getDest(edge), eResult, new TransparentHashMap<String, SMTExpr>(currStack), currPR);
            } else {
                state.inUnsolvableQuery();
            }
            expres.pop();
        }
    }

    /**
     * Returns prevPR unchanged for a constant condition, since it has no variables, so constants
     * never join a group. Otherwise the new condition starts a group with its own variables. Every
     * earlier cluster that shares a variable with it is merged into that group, and the others are
     * copied over in order, keeping position i of the cluster list and the constraint list paired.
     * Example: earlier groups {x,y}:{c1} and {z}:{c2} with a new c3 over {y,w} give
     * {y,w,x}:{c3,c1} followed by {z}:{c2}; a condition over {x,z} would merge both.
     */
    protected PartitionResult partition(SMTExpr conjunct, PartitionResult prevPR) {
        if (conjunct.isConstant())
            return prevPR;
        Set<String> pars = conjunct.getParameters();
        if (pars == null) {
            pars = new HashSet<>();
            conjunct.getAllParameters(pars);
            conjunct.setParameters(pars);
        }
        List<Set<String>> clusters = new LinkedList<>();
        List<Set<SMTExpr>> partitions = new LinkedList<>();

        // The merged group is placed first and grows in place as matches are found, so a condition
        // bridging several clusters ends up as a single group.
        Set<String> unionCluster = new HashSet<>(pars);
        Set<SMTExpr> unionPartitions=new HashSet<>();
        unionPartitions.add(conjunct);
        clusters.add(unionCluster);
        partitions.add(unionPartitions);

        for (int i = 0; i < prevPR.incIndependentVarsClusters.size(); i++) {
            Set<String> cluster = prevPR.incIndependentVarsClusters.get(i);
            Set<SMTExpr> partition = prevPR.incConstraintsRelatedToACluster.get(i);
            Sets.SetView<String> joined = Sets.intersection(cluster, pars);
            //The partition and the new constraint share some vars, coalesce them
            if (!joined.isEmpty()) {
                unionCluster.addAll(cluster);
                unionPartitions.addAll(partition);
            }
            //The partition and the new constraint do not share any vars
            else {
                clusters.add(cluster);
                partitions.add(partition);
            }
        }
        return new PartitionResult(clusters, partitions);
    }

    protected EstimateResult analyze(Stack<SMTExpr> conjunct, PartitionResult partitionResult) {
        HashMap<String, Number> solutions = new HashMap<>();

        // Constants are collected from the whole stack on each call, since partition leaves them
        // out of every group.
        Set<SMTExpr> constantProblems = new HashSet<>();
        for (SMTExpr smtExpr : conjunct) {
            if (smtExpr.isConstant()) {
                constantProblems.add(smtExpr);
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

        // Each group is evaluated alone, and the first one that does not allow going on is
        // returned. Otherwise each group's inputs are merged, and once every group passes, SAT is
        // reported with all the merged inputs.
        for (int i = 0; i < partitionResult.incConstraintsRelatedToACluster.size(); i++) {
            Set<SMTExpr> problem = partitionResult.incConstraintsRelatedToACluster.get(i);

            EstimateResult cached = null;
            if (mcDisableCache)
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
        return new EstimateResult(solutions, EstimateResult.Truth.SAT);
    }

}
