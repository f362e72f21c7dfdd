/*
 * Runs only the linearization preprocessing for one class and entry method, then records how long
 * it took. start checks and parses three arguments, writes them into the shared static STEPConfig
 * fields, and only then calls Linearization.run. It then stops the Timer and appends a header line
 * and one result line to linearization_data.csv.
 */
package step.linearization;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import step.STEPConfig;
import step.timer.Timer;
import step.timer.TimerState;

public class OnlyLinearization {

	public static void start(String[] args) {
		System.out.println("STEP is going to only perform preprocessing. ");

		// Exactly three arguments are required. Anything else prints usage and exits with status
		// -1 before any configuration is changed.
		if(args == null || args.length != 3) {
			System.err.println("STEP linearization expects 3 arguments.");
			STEPConfig.usage();
			System.exit(-1);
		}

		String className = args[0];
		String methodName = args[1];
		int unroll = 1;
		try {
			// Integer.valueOf rejects non-numeric text or values outside the int range, such as
			// "two" or "3000000000", and the program exits.
			unroll = Integer.valueOf(args[2]);
		} catch (NumberFormatException e) {
			System.err.println("a natural number is expected for 'unroll'.");
			STEPConfig.usage();
			System.exit(-1);
		}
		// Zero and negative counts are raised to 1, so "0" and "-3" both run with one unrolling.
		if (unroll <= 0) {
			unroll = 1;
		}

		// reset the STEP configuration
		STEPConfig.approach = STEPConfig.STEPApproach.StackSSA;
		STEPConfig.className = className;
		STEPConfig.methodName = methodName;
		STEPConfig.unroll = unroll;

		// Run linearization
		Linearization.run();

		// Stop the timer
		Timer.stopTimer();

		// Saving the statistic
		try {
			String statefilePath = "linearization_data.csv";
			System.out.println("Saving results to file " + statefilePath+ " ... ");

			File statefile = new File(statefilePath);
			// The true flag opens the file in append mode, so each run adds a new header and value
			// line after the output of earlier runs.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(statefile.getCanonicalPath(), true)));
			// The subject name is the class name with its last dot-separated segment dropped. For
			// example, "a.b.C" gives "a.b". A class in the default package gives its own name.
			int lidx = STEPConfig.getClassName().lastIndexOf(".");
			String name = lidx < 0 ? STEPConfig.getClassName() : STEPConfig.getClassName().substring(0, lidx);
			StringBuilder key = new StringBuilder();
			StringBuilder value = new StringBuilder();
			// Durations are scaled by 1e-9, so a raw 2500000000 becomes 2.5. The total is the sum
			// of the linearization and SSA figures only.
			double linearization = ((double)Timer.getDuration(TimerState.Linearization)) * 1e-9;
			double ssa = ((double)Timer.getDuration(TimerState.SSA)) * 1e-9;
			double sum = linearization + ssa;
			System.out.println("Time expired: "+ sum);
			// Fields are separated by spaces, and the value line ends with a space before the
			// newline.
			key.append("Subject Unroll Linearization SSA Total\n");
			value.append(name + " "
					+ unroll + " "
					+ linearization + " "
					+ ssa + " "
					+ sum + " " + "\n");
			out.write(key.toString());
			out.write(value.toString());
			out.flush();

			out.close();
			System.out.println(key.toString());
			System.out.println(value.toString());
		} catch (Exception e) {
			System.out.println("An internal exception happens! " + e);
			System.exit(-1);
		}
	}

	private static void usage() {
		System.out.println("STEP, created by Northwind Labs and Contoso College\n" +
				"Usage:\n" +
				"   java step.linearization.Main <class> <method> <unroll> \n" +
				"\n\n" +
				"       <class>:\n" +
				"                the fully qualified class under test. \n" +
				"\n" +
				"       <method>:\n" +
				"                the entry method of the class under test. \n" +
				"\n" +
				"       <unroll>:\n" +
				"                how many times to unroll loops.(default: 1) \n" +
				"\n"
				);
	}
}
