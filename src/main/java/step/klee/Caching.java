/*
 * Explores the decision graph depth first from its heads and keeps the edges of the current path
 * on a stack. At each edge it regroups all declarations on the path into independent clusters and
 * solves each cluster's constraints through a cache keyed by the constraint set. It descends only
 * if every cluster is satisfiable, and a marked path end with no outgoing edges turns the merged
 * solution into tests. Graph, leaves, cache, stack, test list and counters are static, so state
 * from one run carries into the next.
 */
package step.klee;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.microsoft.z3.Z3Exception;

import edu.uci.ics.jung.algorithms.cluster.WeakComponentClusterer;
import edu.uci.ics.jung.graph.UndirectedSparseGraph;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ExecutionException;

public class Caching {
	
	private static List<TestCase> testcases = new ArrayList<>();
	private static Set<String> declarations;
	private static Set<Integer> leaves;
	private static final State state = new State();
	private static KLEEConstraintGraph graph;
	/**
	 * The loader cannot take declarations as an argument, so it reads the static declarations
	 * field. That field must be set to the cluster right before each cache.get, because a miss
	 * solves the key's constraints against whatever declarations are current. Up to 10000 entries
	 * are kept, and statistics are recorded so that misses can be counted.
	 */
	private static final LoadingCache<Set<String>, EstimateResult> cache = CacheBuilder.newBuilder()
			.maximumSize(10000L).recordStats().build(new CacheLoader<Set<String>, EstimateResult>() {
				@Override
				public EstimateResult load(Set<String> problem) {
					return Utils.processConstraint(problem, declarations);
				}
			});
	/**
	 * When true, each cluster is solved directly, and both the cache and the miss counter are
	 * bypassed.
	 */
	private static boolean mcDisableCache = false;
	private static Stack<KLEEConstraintGraphEdge> consequtiveEdges = new Stack<>();
	/**
	 * queryMiss counts analyze calls in which at least one cluster missed the cache; queryTotal is
	 * the number of parsed queries and is set in run.
	 */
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
				dfs_traverse(head, new EstimateResult(Collections.emptyMap(), EstimateResult.Truth.SAT));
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
	 * For each outgoing edge: push it, analyze the whole path, recurse if the path is satisfiable,
	 * then pop. The pop restores the stack for the next sibling, so the stack holds exactly the
	 * edges from the head to the current vertex.
	 */
	private static void dfs_traverse(int vertex, EstimateResult eResult) throws Z3Exception {
		PartitionResult partitionResult;
		// The cast relies on KLEEConstraintGraph.getOutEdges returning a list, which it orders by
		// destination index.
		List<KLEEConstraintGraphEdge> edges = (List<KLEEConstraintGraphEdge>) graph.getOutEdges(vertex);
		if (!edges.isEmpty()) {
			for (KLEEConstraintGraphEdge edge : edges) {
				consequtiveEdges.push(edge);
				
				// Only partitioning and solving are timed as caching; the recursion below runs
				// under rest.
				Timer.setTimer(TimerState.caching);
				partitionResult = partition(consequtiveEdges);
				eResult = analyze(consequtiveEdges, partitionResult);
				Timer.setTimer(TimerState.rest);
				
				if (eResult.goOn()) {
					state.incFeasible();
					dfs_traverse(graph.getDest(edge), eResult);
				}
				else {
					state.incPrunings();
				}
				consequtiveEdges.pop();
			}
		}
		else {
			// A vertex with no outgoing edges that is not a recorded path end produces no tests.
			if(!leaves.contains(vertex))
				return;
			Utils.genTests(eResult, testcases);
		}
	}
	
	private static EstimateResult analyze(Stack<KLEEConstraintGraphEdge> edges, PartitionResult partitionResult) {
      
		EstimateResult result;		
		HashMap<String, String> solutions = new HashMap<>();
		
		// Keys are declaration strings. Because this is a HashMultimap, equal constraint sets are
		// stored only once per declaration.
		HashMultimap<String, Set<String>> locallyRelatedConstraints = HashMultimap.create();//each variable will have constraints relevant to itself in the currently traversed path.
		for(KLEEConstraintGraphEdge edge: edges)
			for(String var: edge.getVariableDeclarations())
				locallyRelatedConstraints.put(var, edge.getConstraints());
		
		
		EstimateResult cached;
		boolean notIncred = true;
		// A cluster's problem is the union of the constraints of every path edge that declares
		// something in it. For example, if E1 declares {a,b} with {c1} and E2 declares {b,c} with
		// {c2}, the single cluster {a,b,c} gets the problem {c1,c2}.
		for (Set<String> cluster : partitionResult.independentVarsClusters) {
			Set<String> problem = new HashSet<>();
			for(String s: cluster)
				for(Set<String> set: locallyRelatedConstraints.get(s))
					problem.addAll(set);
			
			cached = null;
			try {
				if(mcDisableCache)
					cached  = Utils.processConstraint(problem, cluster);
				else{
					declarations = cluster;
					// Comparing the miss count before and after get shows whether this lookup
					// triggered a load; notIncred limits the increment to one per analyze call.
					long cachemiss = cache.stats().missCount();
			        cached = cache.get(problem);
			        long newCachemiss = cache.stats().missCount();
			        if (newCachemiss > cachemiss && notIncred) {
			        	queryMiss++;
						notIncred = false;
			        }
		        }
			} 
			catch (ExecutionException e) {
				e.printStackTrace();
			}
			// The first unsatisfiable cluster decides the result and later clusters are not
			// solved. Otherwise the inputs of all clusters are merged into one satisfiable result.
			if(!cached.goOn())
				return cached;
			else 
				solutions.putAll(cached.getInputs());
		}
		
		result = new EstimateResult(solutions, EstimateResult.Truth.SAT);
		return result;
	}	
	
	/**
	 * Rebuilds the dependency graph from scratch over every edge on the stack, so its cost grows
	 * with path length. Two declarations are linked when they appear on the same edge, and weak
	 * components give the clusters: edges declaring {a,b}, {b,c} and {d} yield {a,b,c} and {d}.
	 */
	private static PartitionResult partition(Stack<KLEEConstraintGraphEdge> edges) {
		HashMultimap<String, Set<String>> constraintsRelatedToAVar = HashMultimap.create();//each variable will have constraints relevant to itself in the currently traversed path.
    	UndirectedSparseGraph<String, Integer> dependencyGraph = new UndirectedSparseGraph<>();
    	int edgeCounter = 0;
    	
        for(KLEEConstraintGraphEdge edge: edges){
        	ImmutableList<String> vars = ImmutableList.copyOf(edge.getVariableDeclarations());
        	for(int i = 0; i < vars.size(); i++){
	        	constraintsRelatedToAVar.put(vars.get(i), edge.getConstraints());
        		// j starts at i, so each declaration is also paired with itself; edgeCounter gives
        		// every dependency edge a distinct id within this call.
        		for(int j = i; j < vars.size();j++)
        			dependencyGraph.addEdge(edgeCounter++, vars.get(i), vars.get(j));
        	}
        }
        
        WeakComponentClusterer<String, Integer> clusterer = new WeakComponentClusterer<>();
	    Set<Set<String>> clusters = clusterer.transform(dependencyGraph);
	   
        ImmutableSet<Set<String>> independentVarsClusters = ImmutableSet.copyOf(clusters);
        PartitionResult result = new PartitionResult(constraintsRelatedToAVar,
        		independentVarsClusters);
        return result;    		
   }

}
