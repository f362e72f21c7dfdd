/*
 * Solves each parsed query on its own, in file order, with no graph and no caching. It counts
 * feasible and pruned queries and turns satisfiable queries that end a path into test cases, which
 * are written once the timed loop finishes.
 */
package step.klee;

import com.microsoft.z3.Z3Exception;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Baseline {
	
	private static List<TestCase> testcases = new ArrayList<>();
	private static Set<Integer> leaves;
	private static final State state = new State();
	
	public static void run(File inputFile, String subject) {
		try {
			System.out.println("Loading PC file ... ");
			Timer.setTimer(TimerState.loading);
			ConstraintGraphTransformer transformer = new ConstraintGraphTransformer(); 
			LinkedList<PCNode> fileContent = transformer.getFileContent(inputFile);
			leaves = transformer.getLeaves();
			
			System.out.println("Exploring ... ");
			Timer.setTimer(TimerState.rest);
			// Index i matches the indices the transformer recorded in leaves while parsing, so
			// leaves.contains(i) marks the queries that end a path.
			for (int i = 0; i < fileContent.size(); i++) {
				process(fileContent.get(i), leaves.contains(i));    
			}
			Timer.stopTimer();
			shutdown(inputFile, subject);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	private static void shutdown(File inputFile, String subject) throws Z3Exception {
		// No cache exists in this strategy, so status is reported with a null cache and zero query
		// counts.
		Utils.genStatus(null, 0L, 0L, subject);
		Utils.generateTestCases(".", testcases);
	}

	private static void process(PCNode node, boolean leaf) throws Z3Exception {
		EstimateResult eResult = Utils.processConstraint(node.getConstraints(), node.getVariableDeclarations());
		
		if (eResult.goOn()) {
			state.incFeasible();
			// Tests come only from satisfiable queries that end a path; other satisfiable queries
			// only add to the feasible count.
			if(leaf)
		    Utils.genTests(eResult, testcases);
		}
		else {
			state.incPrunings();
		}
}

}
