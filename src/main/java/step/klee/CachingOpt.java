/*
 * Explores the decision graph depth first, but carries the declaration clusters down the recursion
 * instead of rebuilding them from the whole path. Each edge merges its declarations into the
 * clusters it shares a declaration with, together with their accumulated constraints. Each
 * cluster's constraint set is solved through a shared cache, and descent continues only while all
 * clusters are satisfiable. Marked path ends with no outgoing edges turn the merged solution into
 * tests, and all state is static, so it carries across runs.
 */
package step.klee;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;
import com.microsoft.z3.Z3Exception;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ExecutionException;

public class CachingOpt {

	private static List<TestCase> testcases = new ArrayList<>();
	private static Set<String> declarations;
	private static Set<Integer> leaves;
	private static final State state = new State();
	private static KLEEConstraintGraph graph;
	/**
	 * The loader follows the same contract: declarations must hold the cluster's declarations
	 * before each cache.get.
	 */
	private static LoadingCache<Set<String>, EstimateResult> cache = CacheBuilder.newBuilder()
			.maximumSize(10000L).recordStats().build(new CacheLoader<Set<String>, EstimateResult>() {
				@Override
				public EstimateResult load(Set<String> problem) {
					return Utils.processConstraint(problem, declarations);
				}
			});
	private static boolean mcDisableCache = false;
	private static Stack<KLEEConstraintGraphEdge> consequtiveEdges = new Stack<>();
	private static int queryMiss = 0;
	private static int queryTotal = 0;
	
	public static void run(File inputFile, String subject) {
		try {
			System.out.println("Loading PC file ... ");
			Timer.setTimer(TimerState.loading);
			ConstraintGraphTransformer transformer = new ConstraintGraphTransformer(); 
			LinkedList<PCNode> fileContent = transformer.getFileContent(inputFile);
			
			System.out.println("Building Decision Graph ... ");
			graph = transformer.getKleeConstraintGraph(fileContent);
			leaves = transformer.getLeaves();
			queryTotal = fileContent.size();
			
			System.out.println("Exploring ... ");
			Timer.setTimer(TimerState.rest);
			for (Integer head : graph.getHeads())
				dfs_traverse(head, new PartitionResult(Collections.emptyMap()), new EstimateResult(Collections.emptyMap(), EstimateResult.Truth.SAT));
			Timer.stopTimer();
			shutdown(inputFile, subject);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	
	private static void shutdown(File inputFile, String subject) throws Z3Exception {
		Utils.genStatus(cache, queryTotal, queryMiss, subject);
		Utils.generateTestCases(".", testcases);
	}

	/**
	 * prevPR is the clustering of the path up to vertex. Each child gets its own currPR, while
	 * every sibling starts again from the same prevPR.
	 */
	private static void dfs_traverse(int vertex, PartitionResult prevPR, EstimateResult eResult) throws Z3Exception {
		PartitionResult currPR;
		List<KLEEConstraintGraphEdge> edges = (List<KLEEConstraintGraphEdge>) graph.getOutEdges(vertex);
		if (!edges.isEmpty()) {
			for (KLEEConstraintGraphEdge edge : edges) {
				consequtiveEdges.push(edge);
				
				Timer.setTimer(TimerState.caching);
				// partition builds a new map and leaves prevPR unchanged, which matters because
				// the loop reuses prevPR for the next sibling edge.
				currPR = partition(edge, prevPR);
				eResult = analyze(consequtiveEdges, currPR);
				Timer.setTimer(TimerState.rest);
				
				if (eResult.goOn()) {
					state.incFeasible();
					dfs_traverse(graph.getDest(edge), currPR, eResult);
				}
				else {
					state.incPrunings();
				}
				// Popping keeps the stack equal to the current path; analyze takes its constraints
				// from the clusters, not from this stack.
				consequtiveEdges.pop();
			}
		}
		else {
			if(!leaves.contains(vertex))
				return;
			Utils.genTests(eResult, testcases);
		}
	}
	
	private static EstimateResult analyze(Stack<KLEEConstraintGraphEdge> edges, PartitionResult partitionResult) {
		EstimateResult result;		
		HashMap<String, String> solutions = new HashMap<>();
		EstimateResult cached;
		boolean notIncred = true;
		// Keys are clusters of declaration strings and values are the constraints collected for
		// them; each pair is solved as one query.
		for (Iterator<Set<String>> it = partitionResult.cachingOpt_constraintsRelatedToACluster.keySet().iterator(); it.hasNext();) {
			Set<String> d = it.next();
			Set<String> p = partitionResult.cachingOpt_constraintsRelatedToACluster.get(d);
			cached = null;
			if(mcDisableCache)
				cached  = Utils.processConstraint(p, d);
			else{
				try {
					declarations = d;
					long cachemiss = cache.stats().missCount();
					cached = cache.get(p);
					long newCachemiss = cache.stats().missCount();
					// A lookup counts as a miss only if it raised the cache's miss count, and at
					// most one miss is counted per call.
					if (newCachemiss > cachemiss && notIncred) {
						queryMiss++;
						notIncred = false;
					}	
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}	
			// The first unsatisfiable cluster ends the check; otherwise the inputs of all clusters
			// are merged.
			if(!cached.goOn()){
				return cached;
			}
			else{
				solutions.putAll(cached.getInputs());
			}
		}
		result = new EstimateResult(solutions, EstimateResult.Truth.SAT);
		return result;
	}
	
	
	/**
	 * Example: with earlier clusters {a}→{c1} and {b}→{c2}, an edge declaring {a,d} with
	 * constraint c3 yields {b}→{c2} and {a,d}→{c1,c3}. An edge with no constraints returns prevPR
	 * itself.
	 */
	private static PartitionResult partition(KLEEConstraintGraphEdge edge, PartitionResult prevPR) {
		if(edge.getConstraints().isEmpty())
			return prevPR;
		Map<Set<String>, Set<String>> new_cachingOpt_constraintsRelatedToACluster = new HashMap<>();
		Set<String> unionCluster = new HashSet<>(edge.getVariableDeclarations());
		Set<String> unionConstraints = new HashSet<>(edge.getConstraints());
		Set<String> currCluster = edge.getVariableDeclarations();
		
		for (Iterator<Set<String>> it = prevPR.cachingOpt_constraintsRelatedToACluster.keySet().iterator(); it.hasNext();) {
			Set<String> cluster = it.next();
			Set<String> constraint = prevPR.cachingOpt_constraintsRelatedToACluster.get(cluster);
			// Guava's intersection and union are live views over the underlying sets, not copies,
			// so merging several clusters nests views.
			Sets.SetView<String> joined = Sets.intersection(cluster, currCluster);
			if(!joined.isEmpty()){ // it needs to merge currCluster with its prev one(s).
				unionCluster = Sets.union(unionCluster, cluster);
				unionConstraints = Sets.union(unionConstraints, constraint);
			}
			else
				new_cachingOpt_constraintsRelatedToACluster.put(cluster, constraint);
		}
		// The merged cluster is always added, so an edge whose declarations are all new forms a
		// cluster of its own.
		new_cachingOpt_constraintsRelatedToACluster.put(unionCluster, unionConstraints);
		
        PartitionResult result = new PartitionResult(new_cachingOpt_constraintsRelatedToACluster);
        return result;
    }
}
