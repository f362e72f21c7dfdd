/*
 * Explores a path-condition file as a decision graph and writes a test case for each feasible path
 * that reaches a leaf. `run` parses the file into a list of nodes, links it into a graph and
 * searches depth-first from every head. Each edge's declarations and constraints are parsed and
 * added to one shared solver inside a push/pop scope, so each check covers every edge on the
 * current path. The solver and context are static, so `run` must create them before the traversal
 * and `shutdown` closes them afterwards. `shutdown` also writes the statistics line and the test
 * file.
 */
package step.klee;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Global;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;
import com.microsoft.z3.Z3Exception;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
public class StackNonSSA {

    private static Solver solver;
    private static Context context;
    private static List<TestCase> testcases = new ArrayList<>();
    private static Set<Integer> leaves;
    private final static State state = new State();

    private static KLEEConstraintGraph graph;

    public static void run(File inputFile, String subject){
        try {
            //inits
            System.out.println("Loading PC file ... ");
            Timer.setTimer(TimerState.rest);
            Global.ToggleWarningMessages(true);
            context = new Context();
            solver = context.mkSolver();

            //Parse file and store the content to a stack. It follows direct sequence of graph build.
            Timer.setTimer(TimerState.loading);
            ConstraintGraphTransformer transformer = new ConstraintGraphTransformer();
            LinkedList<PCNode> stackAsSSA = transformer.getFileContent(inputFile);

            //Parse the stack to a graph (linkage only)
            System.out.println("Building Decision Graph ... ");
            graph = transformer.getKleeConstraintGraph(stackAsSSA);
            leaves = transformer.getLeaves();

            System.out.println("Exploring ... ");
            Timer.setTimer(TimerState.rest);
            // The starting SAT result with no inputs is used only when a head has no out-edges and
            // is a leaf; it then produces a test case with no parameters.
            for(Integer head:graph.getHeads()) dfs_traverse(head, new EstimateResult(Collections.emptyMap(), EstimateResult.Truth.SAT));

            Timer.stopTimer();
            shutdown(inputFile, subject);

            return;
        } catch (Z3Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * The context is closed first because the rest only writes files. A null cache with zero query
     * counts makes the statistics line carry zeros in every cache column.
     */
    private static void shutdown(final File inputFile, String subject) throws Z3Exception{
        context.close();
        Utils.genStatus(null, 0, 0, subject);
        Utils.generateTestCases(".", testcases);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void dfs_traverse(int i, EstimateResult eResult) throws Z3Exception {
        List<KLEEConstraintGraphEdge> edges = (List) graph.getOutEdges(i);
        // A node with no out-edges that is not among the transformer's leaves ends the path
        // without a test case.
        if(edges.isEmpty()){
            if(!leaves.contains(i)){
                return;
            }
            Utils.genTests(eResult, testcases);
            return;
        }
        for(KLEEConstraintGraphEdge edge: edges){
            Timer.setTimer(TimerState.rest);
            // Pushing before the edge's assertions and popping after its subtree removes this
            // edge's constraints before the next sibling is tried. The ancestors' constraints stay
            // asserted.
            solver.push();
            // The incoming result is replaced for each edge, so a child receives only the model
            // found for the path through that edge.
            eResult = processConstraint(edge.getConstraints(), edge.getVariableDeclarations());
            if(eResult.goOn()){
                state.incFeasible();
                dfs_traverse(graph.getDest(edge), eResult);
            }else{
                state.incPrunings();
            }
            solver.pop();
        }
    }

    /**
     * Declarations are appended before constraints so the SMT-LIB2 parser sees every symbol before
     * it is used. The parsed assertions go onto the shared solver, so the check covers every edge
     * on the current path.
     */
    private static EstimateResult processConstraint(Set<String> problem, Set<String> declarations) {
        // A query that fails to parse or check prunes the edge as UNSAT does.
        EstimateResult result = new EstimateResult(Collections.emptyMap(), EstimateResult.Truth.UNSAT);
        try {
            StringBuilder sb = new StringBuilder();
            for(String s: declarations) sb.append(s);
            for(String s: problem) sb.append(s);

            Timer.setTimer(TimerState.translation);
            BoolExpr[] expr = context.parseSMTLIB2String(sb.toString(), null, null, null, null);

            Timer.setTimer(TimerState.solving);
            solver.add(expr);
            Status status = solver.check();

            Timer.setTimer(TimerState.rest);
            if(status.equals(Status.SATISFIABLE)){
                result = new EstimateResult(Utils.extractModel(problem, solver), EstimateResult.Truth.SAT);
            }else{
                result = new EstimateResult(Collections.emptyMap(), EstimateResult.Truth.UNSAT);
            }

            return result;
        } catch (Z3Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
