/*
 * Holds one run's settings in static fields that the rest of the tool reads through static
 * getters. readOptions sets Soot's class path options first. It then either hands the remaining
 * arguments to one of two stand-alone modes and exits, or parses the five arguments of a normal
 * run into approach, class, method, unroll and timeout. Any bad input prints usage and exits with
 * -1. All other settings keep the defaults written in their declarations.
 */
package step;

import java.util.Collections;
import java.util.HashMap;

import soot.options.Options;

import step.klee.AnalysePCFile;
import step.linearization.OnlyLinearization;

public class STEPConfig {

	public enum STEPApproach {

		Baseline, Caching, CachingOpt, StackNonSSA, StackSSA;

		/**
		 * Matches the text against the constant names, ignoring case, so "cachingopt" gives
		 * CachingOpt; null or unknown text gives null, which readOptions reports as a bad
		 * argument.
		 */
		public static STEPApproach fromString(String text) {
			if (text != null) {
				for (STEPApproach b : STEPApproach.values()) {
					if (text.equalsIgnoreCase(b.name())) {
						return b;
					}
				}
			}
			return null;
		}
	}
	
	public enum STEPSolver {

		Z3, CVC, MathSAT, Yices;

		/**
		 * Same case-insensitive lookup as for approaches; "z3" gives Z3, and null or unknown text
		 * gives null.
		 */
		public static STEPSolver fromString(String text) {
			if (text != null) {
				for (STEPSolver b : STEPSolver.values()) {
					if (text.equalsIgnoreCase(b.name())) {
						return b;
					}
				}
			}
			return null;
		}
	}

	/**
	 * readOptions does not set this, so runs use Z3 unless the default changes; it also selects
	 * the command line used when the solver is driven through a pipe.
	 */
	private static STEPSolver solver = STEPSolver.Z3;
	
	/**
	 * readOptions replaces this default; getBenSuffix calls name() on it, so it must be non-null
	 * before results are printed.
	 */
	public static STEPApproach approach = STEPApproach.StackSSA;
	public static String className = null;
	public static String methodName = null;
	/**
	 * Loop unroll count; after readOptions it is at least 1.
	 */
	public static int unroll = 0;
	private static long timeout = 0l;
	
	private static boolean debug = false;
	
	private static boolean integersAsBitvectors = false;
	private static boolean objectIDsAsBitvectors = false;
	private static int  integerBW = 32;
	private static int  classBW = 32;
	
	private static String dotPath = "dot";
	private static boolean genCFG = false;
	
	private static boolean genSourceAfterLinearization = false;
	
	private static boolean genTimeBreakdown = true;
	
	private static boolean genTests = true;
	
	private static boolean staticSSA = true;  // phase static ssa transformation.
	private static boolean dynamicSSA = false; // phase dynamic ssa transformation.
	
	
	private static double   lowerRangeOfFloating = Double.NEGATIVE_INFINITY;
	private static double   upperRangeOfFloating = Double.POSITIVE_INFINITY;
	
	private static int stateLimit = 0; 
	
	// solver config
	private static String[] solverCommand = null;
	/**
	 * getSolverOptions returns this same map, so entries added by one caller are seen by every
	 * later caller.
	 */
	private static HashMap<String, String> solverOptions = new HashMap<>();
	private static boolean callSolverByAPI = true;
	private static boolean callSolverByPipeline = false;
	
	private static boolean isTheoryOfArray = true;

	private static boolean isQuantifyDefineFun = false;
	
	private static boolean stackCallSolver = true; //for cache approach, use this to call solver /or not
	private static boolean softCallSolver = false; // solving on state integrating into dfs?
	
	// dependency analysis
	private static boolean interEval = true;
	private static boolean exterEval = false;
	private static boolean debugEval = false;

	public static void readOptions(String[] args) {
		// Soot reads the classes from the JVM's class path, with the JDK's and without its jdk.* packages.
		Options.v().set_soot_classpath(System.getProperty("java.class.path"));
		Options.v().set_prepend_classpath(true);
		Options.v().set_exclude(Collections.singletonList("jdk.*"));
		Options.v().set_keep_line_number(true);

		if (args == null || args.length == 0){
			System.err.println("wrong arguments input.");
			usage();
			System.exit(-1);
		}
		
		// For either stand-alone mode, the first argument is dropped and the rest are passed on in
		// order, and the process then exits with 0. For example, "--onlyLinearization a.B m 2"
		// passes {"a.B", "m", "2"}.
		if (args[0].equalsIgnoreCase("--analysePCFile")) {
			String[] ar = new String[args.length - 1];
			for (int i = 1; i < args.length; i++)
				ar[i - 1] = args[i];
			AnalysePCFile.start(ar);
			System.exit(0);
		} else if (args[0].equalsIgnoreCase("--onlyLinearization")) {
			String[] ar = new String[args.length - 1];
			for (int i = 1; i < args.length; i++)
				ar[i - 1] = args[i];
			OnlyLinearization.start(ar);
			System.exit(0);
		} else {
			System.out.println("STEP is going to perform normal symbolic exeuction. ");
		}

		// A normal run needs exactly five arguments: approach, class, method, unroll and timeout,
		// in that order.
		if (args.length != 5) {
			System.err.println("STEP expects 5 arguments.");
			usage();
			System.exit(-1);
		}

		approach = STEPApproach.fromString(args[0]);
		if (approach == null){
			System.err.println("approach argument is incorrect.");
			usage();
			System.exit(-1);
		}
		
		className = args[1];
		methodName = args[2];
		
		try{
			// A non-numeric unroll such as "two" exits with -1; a parsed value of 0 or less is
			// raised to 1 below.
			unroll = Integer.valueOf(args[3]);
		}catch (NumberFormatException e){
			System.err.println("a natural number is expected for 'unroll'.");
			usage();
			System.exit(-1);
		}
		
		try{
			// Parsed as an int and widened to long, so a value outside the int range fails to
			// parse and exits with -1.
			timeout = Integer.valueOf(args[4]);
		}catch (NumberFormatException e){
			System.err.println("an integer number is expected for 'timeout'.");
			usage();
			System.exit(-1);
		}
		
		
		if (unroll <= 0)
			unroll = 1;
		
		// Negative timeouts are stored as 0, so "-5" becomes 0.
		if (timeout <= 0)
			timeout = 0;
		
		// A command is built only when the solver is called through a pipe and no command has been
		// set yet. Each string is split on runs of whitespace into program and arguments, so "z3
		// -smt2 -in" gives three tokens. With the defaults above, this block is skipped.
		if (callSolverByPipeline && solverCommand == null) {
			if (solver.equals(STEPSolver.Z3)) {
				solverCommand = "z3 -smt2 -in".split("\\s+");
			} else if (solver.equals(STEPSolver.CVC)) {
				solverCommand = "cvc --output-lang smt --lang smt --interactive -im".split("\\s+");
			} else if (solver.equals(STEPSolver.Yices)) {
				solverCommand = "yices-smt2 --interactive --incremental".split("\\s+");
			} else if (solver.equals(STEPSolver.MathSAT)) {
				solverCommand = "mathsat".split("\\s+");
			}
		}
		
	}

	public static STEPApproach getApproach() {
		return approach;
	}
	
	public static String getClassName() {
		return className;
	}

	public static String getMethodName() {
		return methodName;
	}

	public static int getUnroll() {
		return unroll;
	}

	
	public static long getTimeout() {
		return timeout;
	}
	
	
	public static boolean isDebug() {
		return debug;
	}

	public static boolean isIntegersAsBitvectors() {
		return integersAsBitvectors;
	}

	public static boolean isObjectIDsAsBitvectors() {
		return objectIDsAsBitvectors;
	}

	public static int getIntegerBW() {
		return integerBW;
	}

	public static int getClassBW() {
		return classBW;
	}

	public static String getDotPath() {
		return dotPath;
	}

	public static boolean isGenCFG() {
		return genCFG;
	}

	public static boolean isGenSourceAfterLinearization() {
		return genSourceAfterLinearization;
	}

	public static boolean isGenTimeBreakdown() {
		return genTimeBreakdown;
	}

	public static boolean isGenTests() {
		return genTests;
	}

	public static boolean isStaticSSA() {
		return staticSSA;
	}

	public static boolean isDynamicSSA() {
		return dynamicSSA;
	}

	public static double getLowerRangeOfFloating() {
		return lowerRangeOfFloating;
	}

	public static double getUpperRangeOfFloating() {
		return upperRangeOfFloating;
	}

	public static int getStateLimit(){
		return stateLimit;
	}

	/**
	 * Returns the approach's constant name, such as "CachingOpt"; PrintResult uses it as its
	 * results file prefix and as the Approach column.
	 */
	public static String getBenSuffix() {
		return approach.name();
	}

	public static STEPSolver getSolver() {
		return solver;
	}
	
	public static String[] getSolverCommand() {
		return solverCommand;
	}
	
	public static HashMap<String, String> getSolverOptions() {
		return solverOptions;
	}
	
	public static boolean isCallSolverByAPI() {
		return callSolverByAPI;
	}

	public static boolean isCallSolverByPipeline() {
		return callSolverByPipeline;
	}

	public static boolean isTheoryOfArray() {
		return isTheoryOfArray;
	}
	
	public static boolean isQuantifyDefineFun() {
		return isQuantifyDefineFun;
	}
	
	public static boolean isStackCallSolver(){
		return stackCallSolver ;
	}
	
	public static boolean isSoftCallSolver(){
		return softCallSolver ;
	}

	public static boolean isInterEval() {
		return interEval;
	}

	public static boolean isExterEval() {
		return exterEval;
	}

	public static boolean isDebugEval() {
		return debugEval;
	}

	/**
	 * Prints help for the three command forms to standard output; readOptions calls it before each
	 * error exit.
	 */
	public static void usage() {
		System.out.println("STEP, created by Northwind Research Lab and Contoso College\n" +
				"* Normal Usage:\n" +
				"   java -jar STEP.jar <approach> <class> <method> <unroll> <timeLimit> \n\n\n" +
				"       <approach>: \n" +
				"                the approach to run STEP: \nBaseline, Caching, CachingOpt, StackNonSSA, StackSSA.\n (case-insensitive String) \n\n" +
				"       <class>:\n" +
				"                the fully qualified class under test. \n\n" +
				"       <method>:\n" +
				"                the entry method of the class under test. \n\n" +
				"       <unroll>:\n" +
				"                how many times to unroll loops.(default: 1) \n\n" +
				"       <timeout>:\n" +
				"                set the timeout (in seconds).\n\n" +
						
				"* Analyse Path Conditions File Usage:\n" +
				"   java -jar STEP.jar --analysePCFile <approach> < file> <subject> \n\n\n" +
				"       <approach>: \n" +
				"                the approach to run STEP toolkit: \nBaseline, Caching, CachingOpt, StackNonSSA.\n (case-insensitive String) \n\n" +
				"       < file>:\n" +
				"                the file contains the consecutively generated path constraints. \n\n" +
				"       <subject>:\n" +
				"                the method from which the < file> was generated. \n\n" +
				
				"\n* Only performing loop unrolling, method inlinging and SSA transformation Usage:\n" +
				"   java -jar STEP.jar --onlyLinearization <class> <method> <unroll> \n\n\n" +
				"       <class>:\n" +
				"                the fully qualified class under test. \n\n" +
				"       <method>:\n" +
				"                the entry method of the class under test. \n\n" +	
				"       <unroll>:\n" +
				"                how many times to unroll loops.(default: 1) \n\n" 
				);
	}

	/**
	 * Always returns false; no field backs it.
	 */
	public static boolean isResetContext() {
		return false;
	}

}
