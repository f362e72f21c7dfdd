/*
 * Parses three command-line arguments, stores the chosen approach and method name in shared
 * STEPConfig fields, checks that the constraint file exists, and hands the file to one of four
 * exploration strategies. Any bad argument prints an error, shows usage and ends the process with
 * status -1 before any analysis starts.
 */
package step.klee;

import java.io.File;

import step.STEPConfig;

public class AnalysePCFile {
	
	public static void start(String[] args) {
		System.out.println("STEP is going to analyse PC file. ");
		
		// Exactly three arguments are required, in order: the approach, the constraint file and
		// the method name.
		if(args == null || args.length != 3) {
			System.err.println("STEP expects 3 arguments.");
			STEPConfig.usage();
			System.exit(-1);
		}

		// parsing args[0] that specifies which approach STEP to use.
		STEPConfig.approach = STEPConfig.STEPApproach.fromString(args[0]);
		// A null from fromString is how an unrecognised approach name is reported.
		if(STEPConfig.approach == null) {
			System.err.println("approach argument is incorrect.");
			STEPConfig.usage();
			System.exit(-1);
		}

		// parsing args[1] that specifies the file containing the PCs.
		File file = new File(args[1]);
		// Only existence is checked here; problems with reading or format show up later, while the
		// file is parsed.
		if(!file.exists()) {
			System.err.println("The file "+ args[1] + " does not exist!");
			STEPConfig.usage();
			System.exit(-1);
		} 
        
		// parsing args[2] that specifies the java method from which the PC file was generated.   
		STEPConfig.methodName = args[2];
		
		// Each strategy receives the same file and method name. An approach value that matches
		// none of these four branches leaves the method without running anything.
		if(STEPConfig.approach.equals(STEPConfig.STEPApproach.Baseline)) {			
			Baseline.run(file, STEPConfig.methodName);
		}
		
		else if(STEPConfig.approach.equals(STEPConfig.STEPApproach.Caching)) {
		   Caching.run(file, STEPConfig.methodName);
		}		
		
		else if(STEPConfig.approach.equals(STEPConfig.STEPApproach.CachingOpt)) {
		   CachingOpt.run(file, STEPConfig.methodName);
		}
		
		else if(STEPConfig.approach.equals(STEPConfig.STEPApproach.StackNonSSA)) {
		   StackNonSSA.run(file, STEPConfig.methodName);
		}
		
	}
	
    /**
     * Prints the argument summary to standard output; the error paths above call STEPConfig.usage
     * instead.
     */
    private static void usage() {
        System.out.println("step.klee.Main, a toolkit to load the consecutively generated path constraints in SMTLIB2\n" +
                ", build the decision graph, and explore the graph. \n"+
                "Created by Sample Lab and Demo College\n" +
                "Usage:\n" +
                "   java step.klee.Main <approach> < file> <subject> \n\n\n" +
                "       <approach>: \n                " +
                "the approach to run STEP toolkit: \n" +
                "Baseline, Caching, CachingOpt, StackNonSSA.\n (case-insensitive String) \n\n" +
                "       < file>:\n                " +
                "the file contains the consecutively generated path constraints. \n\n" +
                "       <subject>:\n" +
                "                the method from which the < file> was generated. \n\n");
	}

}
