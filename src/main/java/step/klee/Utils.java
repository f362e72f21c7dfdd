/*
 * Holds helpers for standalone solving, model extraction, test-case building and output.
 * `processConstraint` checks one query in its own Z3 context and turns a model into a
 * name-to-value map through `extractModel`. `genTests` stores that map as a test case. `genStatus`
 * and `generateTestCases` append results to files.
 */
package step.klee;

import com.google.common.cache.LoadingCache;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.FuncDecl;
import com.microsoft.z3.FuncInterp;
import com.microsoft.z3.Model;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;
import com.microsoft.z3.Z3Exception;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import step.STEPConfig;

@SuppressWarnings("deprecation")
public class Utils {
    static EstimateResult processConstraint(Set<String> problem, Set<String> declarations) {
        Timer.setTimer(TimerState.rest);
        // A query that fails to parse or check counts as UNSAT.
        EstimateResult result = new EstimateResult(Collections.emptyMap(), EstimateResult.Truth.UNSAT);
        try {
            StringBuilder sb = new StringBuilder();
            for(String s: declarations) sb.append(s);
            for(String s: problem) sb.append(s);

            Timer.setTimer(TimerState.translation);
            Map<String, String> cfg = new HashMap<>();
            cfg.put("model", "true");
            // A new context with model generation on is made for each query, so no assertions
            // carry over between calls, unlike the shared solver in StackNonSSA.
            Context context = new Context(cfg);
            Solver solver = context.mkSolver();
            BoolExpr[] expr = context.parseSMTLIB2String(sb.toString(), null, null, null, null);

            Timer.setTimer(TimerState.solving);
            solver.add(expr);
            Status status = solver.check();

            Timer.setTimer(TimerState.rest);
            if(status.equals(Status.SATISFIABLE)){
                result = new EstimateResult(extractModel(problem, solver), EstimateResult.Truth.SAT);
            }else{
                result = new EstimateResult(Collections.emptyMap(), EstimateResult.Truth.UNSAT);
            }
            context.close();
            return result;
        } catch (Z3Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * If Z3 throws partway through, the map holds whatever entries were collected before the
     * exception and is returned as is.
     */
    static Map<String, String> extractModel(Set<String> problem, Solver solver){
        HashMap<String, String> inputs = new HashMap<>();

        try {
            Model model = solver.getModel();
            // Function interpretations are stored under their declared names as Z3's printed form.
            // A constant with the same name would overwrite one of these entries.
            for(FuncDecl fun: model.getFuncDecls()){
                FuncInterp funInterp = model.getFuncInterp(fun);
                inputs.put(fun.getName().toString(), funInterp.toString());
            }
            // Variables, bit-vectors and arrays alike, are constants, which the model lists apart from
            // functions.
            for(FuncDecl con: model.getConstDecls()){
                inputs.put(con.getName().toString(), model.getConstInterp(con).toString());
            }
            return inputs;
        } catch (Z3Exception e) {
            e.printStackTrace();
        }
        return inputs;
    }

    /**
     * Names and values are copied into parallel arrays in the map's iteration order, so index p
     * matches a name with its value. An empty map gives zero-length arrays.
     */
    static void genTests(EstimateResult eResult, List<TestCase> testcases) {
        Map<String, String> inputs = eResult.getInputs();
        int size = inputs.keySet().size();
        String[] parameters = new String[size];
        String[] assignments = new String[size];

        int p = 0;
        for(String key: inputs.keySet()){
            parameters[p] = key;
            assignments[p] = inputs.get(key);
            p++;
        }
        testcases.add(new TestCase(parameters, assignments));
    }

    /**
     * Each call appends a header line and a data line to klee.csv in the working directory, so
     * repeated runs repeat the header. Phase times are written in seconds.
     */
    static void genStatus(LoadingCache<Set<String>, EstimateResult> cache, long queryTotal, long queryMiss, String subject){
        //save a line to a file as status. Dir: crtDir; Name: klee.csv
        String statefilePath = System.getProperty("user.dir") + File.separatorChar + "klee.csv";
        System.out.print("Saving Statistics to file " + statefilePath + " ... ");

        File file = new File(statefilePath);
        try{
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file.getCanonicalPath(), true)));
            StringBuilder header = new StringBuilder();
            StringBuilder data = new StringBuilder();

            header.append("subject ");
            data.append(subject + " ");

            String approach = STEPConfig.getApproach().name();
            header.append("approach ");
            data.append(approach + " ");

            for(TimerState state: TimerState.values()){
                header.append(state.name() + " ");
                data.append(Timer.getDuration(state)*1e-9 + " ");
            }

            header.append("query_total ");
            header.append("query_hit ");
            header.append("query_hitRate ");
            header.append("PC_total ");
            header.append("PC_hit ");
            header.append("PC_hitRate ");
            header.append("\n");
            // With no cache, all six counter columns are written as 0, which keeps the data line
            // as wide as the header.
            if(cache == null){
                data.append("0 ");
                data.append("0 ");
                data.append("0 ");
                data.append("0 ");
                data.append("0 ");
                data.append("0 ");
                data.append("\n");
            }else{
                // Query columns come from the cache's own statistics, with the hit rate scaled to
                // a percentage. The PC columns come from the arguments: queryTotal 200 and
                // queryMiss 50 give PC_hit 150 and PC_hitRate 75.0.
                data.append((cache.stats().hitCount()+cache.stats().missCount()) + " ");
                data.append(cache.stats().hitCount() + " ");
                data.append(cache.stats().hitRate()*100 + " ");
                data.append(queryTotal + " ");
                data.append((queryTotal-queryMiss) + " ");
                data.append(((queryTotal-queryMiss)*100f)/queryTotal + " ");
                data.append("\n");
            }
            out.write(header.toString());
            out.write(data.toString());
            out.flush();
            out.close();
            System.out.println("done!");
            System.out.print(header);
            System.out.print(data);
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Appends to a file named klee-test under `path`, numbering the test cases from 1, each
     * followed by a tab and its own text form.
     */
    static void generateTestCases(String path, List<TestCase> testcases) {
        String statefilePath = path + File.separatorChar + "klee-test";
        System.out.println("Saving test cases to file " + statefilePath + " ... ");

        File file = new File(statefilePath);
        try{
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file.getCanonicalPath(), true)));

            int i = 1;
            for(TestCase tc: testcases){
                out.write(i + "\t" + tc.toString());
                i++;
            }
            System.out.println("[Number of Tests] : " + testcases.size());
            out.flush();out.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        System.out.println("done!");
    }
}
