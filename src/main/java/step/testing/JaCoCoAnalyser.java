/*
 * Measures the branch coverage that a JUnit test class achieves over a set of classes. The classes
 * are instrumented with JaCoCo, put into an in-memory class loader, and the test is run with
 * JUnitCore. The execution data is then collected and matched against the original class bytes,
 * and the branch counters are summed into a ratio. main walks a benchmark directory tree and
 * prints one coverage line for each directory whose name starts with "exp".
 */
package step.testing;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jacoco.core.analysis.Analyzer;
import org.jacoco.core.analysis.CoverageBuilder;
import org.jacoco.core.analysis.IClassCoverage;
import org.jacoco.core.data.ExecutionDataStore;
import org.jacoco.core.data.SessionInfoStore;
import org.jacoco.core.instr.Instrumenter;
import org.jacoco.core.runtime.IRuntime;
import org.jacoco.core.runtime.LoggerRuntime;
import org.jacoco.core.runtime.RuntimeData;
import org.junit.runner.JUnitCore;

public final class JaCoCoAnalyser {
	public final MemoryClassLoader	memoryClassLoader	= new MemoryClassLoader();

	/** A class loader that loads classes from in-memory data. */
	public static class MemoryClassLoader extends ClassLoader {

		/**
		 * Maps a binary class name to its class bytes; adding the same name again replaces the
		 * earlier bytes.
		 */
		private final Map<String, byte[]>	definitions	= new HashMap<>();

		/** Add an in-memory representation of a class. */
		public void addDefinition(final String name, final byte[] bytes) {
			definitions.put(name, bytes);
		}

		@Override
		protected Class<?> loadClass(final String name, final boolean resolve)
				throws ClassNotFoundException {

			// A name with a definition is defined directly from its bytes instead of being
			// delegated to the parent, so the instrumented version is the one the test code sees;
			// any other name goes through normal delegation.
			byte[] bytes = definitions.get(name);
			if (bytes != null) {
				return defineClass(name, bytes, 0, bytes.length);
			}
			return super.loadClass(name, resolve);
		}

	}

	private InputStream getTargetClass(final String name) {
		// For example "a.b.C" becomes "/a/b/C.class", which getResourceAsStream resolves from the
		// classpath root because of the leading slash.
		final String resource = '/' + name.replace('.', '/') + ".class";
		return getClass().getResourceAsStream(resource);
	}

	public double runAnalyse(List<String> targetNames, String junitTestName) throws Exception {
		// The test class is added to the caller's list, so it is instrumented and counted along
		// with the targets; the passed list is modified.
		targetNames.add(junitTestName);

		final IRuntime runtime = new LoggerRuntime();

		// Instrument the classes:
		Instrumenter instr = new Instrumenter(runtime);

		RuntimeData data = new RuntimeData();
		// The runtime has to be started on this data before any instrumented code runs, because
		// the probes record into it.
		runtime.startup(data);
		memoryClassLoader.loadClass(junitTestName, true);
		for (String targetName : targetNames) {
			byte[] instrumented = instr.instrument(getTargetClass(targetName), targetName);
			memoryClassLoader.addDefinition(targetName, instrumented);
		}

		final JUnitCore core = new JUnitCore();
		// This load finds the instrumented test class among the definitions; running it executes
		// the instrumented targets.
		core.run(memoryClassLoader.loadClass(junitTestName));

		final ExecutionDataStore executionData = new ExecutionDataStore();
		final SessionInfoStore sessionInfos = new SessionInfoStore();
		// Copies the recorded probes into the stores; false leaves the runtime data as it is
		// rather than resetting it.
		data.collect(executionData, sessionInfos, false);
		runtime.shutdown();

		final CoverageBuilder coverageBuilder = new CoverageBuilder();
		final Analyzer analyzer = new Analyzer(executionData, coverageBuilder);

		for (String targetName : targetNames) {
			// Analysis reads the uninstrumented class bytes again, and JaCoCo matches them to the
			// execution data by class identity.
			analyzer.analyzeClass(getTargetClass(targetName), targetName);
		}
		int totalBranches = 0, coveredBranches = 0;
		for (IClassCoverage cc : coverageBuilder.getClasses()) {
			totalBranches += cc.getBranchCounter().getTotalCount();
			coveredBranches += cc.getBranchCounter().getCoveredCount();
		}
		// For example, 6 covered out of 8 branches gives 0.75; when there are no branches at all,
		// 0.0/0 gives NaN.
		double ratio = (double) coveredBranches / totalBranches;
		return ratio;
	}

	public static void main(String[] args) {
		String benches[] = { "bench5k" };
		String kinds[] = { "linear" };
		String size = "five";

		for (String kind : kinds) {
			for (String bench : benches) {
				String basepack = "rugrat." + bench + "." + kind + "." + size;
				String absBasepath = "bin/rugrat/" + bench + "/" + kind + "/" + size;

				File basedir = new File(absBasepath);
				String[] dirnames = basedir.list();

				List<String> orderList = new LinkedList<String>();

				for (String dirname : dirnames) {
					if (dirname.startsWith("exp")) {
						orderList.add(dirname);
					}
				}

				// The sort is lexicographic, so "exp10" comes before "exp2".
				Collections.sort(orderList);

				for (String dirname : orderList) {
					List<String> targetNames = new ArrayList<>();
					File dir = new File(absBasepath + "/" + dirname);
					String testname = null;
					for (String filename : dir.list()) {
						// The file extension is dropped and the result is qualified with the
						// package; for example "Foo.class" in exp1 gives basepack + ".exp1.Foo".
						String classname = basepack + "." + dirname + "." + filename.substring(0, filename.lastIndexOf("."));
						targetNames.add(classname);
						// The class whose name contains UNROLL is taken as the test; if there are
						// several, the last one listed wins, and a directory with none is skipped.
						if (classname.contains("UNROLL")) {
							testname = classname;
						}
					}
					try {
						if (testname != null) {
							double coverage = new JaCoCoAnalyser().runAnalyse(targetNames, testname);
							// Prints one tab-separated row: kind, bench, directory, coverage
							// ratio.
							System.out.printf("%s\t%s\t%s\t%s%n", kind, bench, dirname, coverage);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

}
