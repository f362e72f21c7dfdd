/*
 * Appends one run's measurements to a per-approach results file and echoes them to standard
 * output. Phase durations come from Timer and cache statistics from the static cache of the
 * Caching or CachingOpt explorer. State and feasible-path counts come from the SSA or non-SSA
 * explorer's shared state, so the figures are final only once the run is over. A header row and a
 * value row are built in lockstep, one space-separated column per metric.
 */
package step;

import com.google.common.cache.LoadingCache;

import coral.counters.EstimateResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Set;

import step.STEPConfig.STEPApproach;
import step.decisionGraph.ast.SMTExpr;
import step.exploring.dfs.SSA.SSAApproaches;
import step.exploring.dfs.nonSSA.Caching;
import step.exploring.dfs.nonSSA.CachingOpt;
import step.exploring.dfs.nonSSA.NonSSAApproaches;
import step.timer.Timer;
import step.timer.TimerState;

/**
 * print the timing, cache and state results of a run and append them to a data file
 *
 */
public class PrintResult {

	/**
	 * Value of the Sample column; it starts at 1 and grows by one on each call within the same
	 * JVM.
	 */
	static int sample = 1;

	/**
	 * Each call appends a header line and then a value line to "<approach>_data.csv" in the
	 * working directory; FileWriter is opened in append mode, so earlier rows are kept. An
	 * IOException is printed and the method returns.
	 */
	public void generateStatesForSuffix() {
		try {
			String statefilePath = STEPConfig.getBenSuffix() + "_data.csv";
			System.out.println("Saving result to file " + statefilePath + " ... ");
			File file = new File(statefilePath);
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file.getCanonicalPath(), true)));

			// Both buffers must receive their appends in the same order, so that the n-th word of
			// the header names the n-th entry of the value row.
			StringBuffer key = new StringBuffer();
			StringBuffer value = new StringBuffer();

			
			// The Subject column is the class name up to its last dot, so "a.b.Foo" is recorded as
			// "a.b".
			int lidx = STEPConfig.getClassName().lastIndexOf(".");
			String name = STEPConfig.getClassName().substring(0, lidx);

			// Each Timer duration is multiplied by 1e-9; a stored 2,500,000,000 is written as 2.5.
			double linearization = Timer.getDuration(TimerState.Linearization) * 1e-9;
			double ssa = Timer.getDuration(TimerState.SSA) * 1e-9;
			double solver = Timer.getDuration(TimerState.Solver_Solving) * 1e-9;
			double explorer = Timer.getDuration(TimerState.Explorer) * 1e-9;
			double solverparser = Timer.getDuration(TimerState.Solver_Parser) * 1e-9;
			double rest = Timer.getDuration(TimerState.Rest) * 1e-9;
			double cache_partition = Timer.getDuration(TimerState.Cache_Partition)* 1e-9;
			double cache_caching = Timer.getDuration(TimerState.Cache_Loading)* 1e-9;
			double sum = linearization + ssa + explorer + solver + solverparser + rest + cache_partition + cache_caching;

			key.append("Approach ");
			value.append(STEPConfig.getBenSuffix() + " ");
			key.append("Solver ");
			value.append(STEPConfig.getSolver() + " ");
			key.append("Sample ");
			value.append(sample++ + " ");
			key.append("Subject ");
			value.append(name + " ");
			key.append("linearization ");
			value.append(linearization + " ");
			key.append("SSA ");
			value.append(ssa + " ");
			key.append("Explorer ");
			value.append(explorer + " ");
			key.append("Solver_Parser ");
			value.append(solverparser+ " ");
			key.append("Solver_Solving ");
			value.append(solver + " ");

			LoadingCache<Set<SMTExpr>, EstimateResult> cachestat = null;
			if (STEPConfig.getApproach().equals(STEPApproach.CachingOpt)) {
				cachestat = CachingOpt.cache;

				key.append("Cache_Partition ");
				value.append(cache_partition + " ");
				key.append("Cache_Loading ");
				value.append(cache_caching + " ");
				key.append("Cache_HitRate ");
				// A cache with no hits is written as 0; this also keeps an unqueried cache from
				// showing Guava's hit rate of 1.0 for zero requests.
				value.append(cachestat.stats().hitCount() == 0 ? "0 " : cachestat.stats().hitRate() + " ");
				key.append("Cache_Hit ");
				value.append(cachestat.stats().hitCount() + " ");
				key.append("Cache_Miss ");
				value.append(cachestat.stats().missCount() + " ");
			}else if (STEPConfig.getApproach().equals(STEPApproach.Caching)) {
				cachestat = Caching.cache;

				key.append("Cache_Partition ");
				value.append(cache_partition + " ");
				key.append("Cache_Loading ");
				value.append(cache_caching + " ");
				key.append("Cache_HitRate ");
				value.append(cachestat.stats().hitCount() == 0 ? "0 " : cachestat.stats().hitRate() + " ");
				key.append("Cache_Hit ");
				value.append(cachestat.stats().hitCount() + " ");
				key.append("Cache_Miss ");
				value.append(cachestat.stats().missCount() + " ");
			}else{
				key.append("Cache_Partition ");
				value.append("0 ");
				key.append("Cache_Loading ");
				value.append("0 ");
				key.append("Cache_HitRate ");
				value.append("0 ");
				key.append("Cache_Hit ");
				value.append("0 ");
				key.append("Cache_Miss ");
				value.append("0 ");
			}

			key.append("Rest ") ;
			value.append(rest + " ");



			key.append("Total ");
			value.append(sum + " ");

			// Only StackSSA reads its counters from the SSA explorer; every other approach,
			// Caching and CachingOpt included, reads the non-SSA explorer's state.
			if (STEPConfig.getApproach().equals(STEPApproach.StackSSA)) {
				key.append("State ");
				value.append(SSAApproaches.state.stateNum + " ");
				key.append("Path ");
				value.append(SSAApproaches.state.pathsFeasible + " ");
			} else {
				key.append("State ");
				value.append(NonSSAApproaches.state.stateNum + " ");
				key.append("Path ");
				value.append(NonSSAApproaches.state.pathsFeasible + " ");
			}


			// Used heap is total minus free memory, integer-divided by 1,048,576; 50,000,000 bytes
			// gives 47.
			int mb = 1024 * 1024;
			Runtime runtime = Runtime.getRuntime();
			System.out.println("Occupied Memory(MB):" + (runtime.totalMemory() - runtime.freeMemory()) / mb);
			key.append("Memory ");
			value.append((int)((runtime.totalMemory() - runtime.freeMemory()) / mb) + " ");
			key.append("\n");
			value.append("\n");

			System.out.println(key.toString());
			System.out.println(value.toString());

			out.write(key.toString());
			out.write(value.toString());
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	

}
