/*
 * Evaluates path constraints against concrete models and rewrites expressions using definitions
 * gathered during exploration. Two static maps form shared state. update files each definition
 * either as a field function in evalFuns or as a variable in evalVariables, and updateInit seeds
 * the allocation indices. makeApps and substitueExpr inline those definitions into an expression.
 * eval and evalConstant then decide constraints through SymEvaluation. Nothing in this class
 * clears the maps, so definitions persist across calls.
 */
package step.exploring.dfs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import soot.RefType;

import step.decisionGraph.MethodContext;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTDefunCall;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTNumeral;
import step.decisionGraph.type.SMTBuiltinType;
import step.genTests.Model;
import step.linearization.InstanceFieldType;
import step.linearization.NaturalConstant;
import step.solving.solver.SimplifySMTExpr;
import step.solving.solver.SymEvaluation;
import step.timer.Timer;
import step.timer.TimerState;

public class SymEval {

    /**
     * Result of evalConstant: ALLSAT when every constraint is constant and true, SOMESAT when all
     * constant ones are true but some are not constant, UNSAT when any constant one is false.
     */
    public static enum EvalResult {
        ALLSAT, SOMESAT, UNSAT
    }

    /**
     * Maps each variable literal to its defining expression; read by makeApps and substitueExpr.
     */
    public static HashMap<SMTLiteral, SMTExpr> evalVariables = new HashMap<SMTLiteral, SMTExpr>();
    /**
     * Maps each InstanceFieldType literal to its definition, which may contain a placeholder
     * literal named !!obj that is replaced by the application's argument when used.
     */
    public static HashMap<SMTLiteral, SMTExpr> evalFuns = new HashMap<SMTLiteral, SMTExpr>();


    public static void updateInit() {
        // Time spent here is charged to the Eval timer state, which is reset on exit; the other
        // timed methods follow the same pattern.
        Timer.setTimer(TimerState.Eval);

        // Every used allocation index literal is seeded with the converted NaturalConstant.v(1).
        for (SMTLiteral lit : MethodContext.getInstance()
                                           .getUsedAllocIndices()
                                           .keySet()) {
            evalVariables.put(lit, MethodContext.getInstance()
                                                .getValueConverter()
                                                .convert(NaturalConstant.v(1)));
        }
        Timer.resetTimer();
    }

    /**
     * InstanceFieldType literals go to evalFuns. Numerals and literals of SMTBuiltinType or
     * RefType are dropped. Every other literal goes to evalVariables, replacing any earlier
     * definition.
     */
    public static void update(SMTDefun defun) {
        Timer.setTimer(TimerState.Eval);

        SMTLiteral lit = defun.getName();
        SMTExpr expr = defun.getDefinition();

        if (lit.getType() instanceof InstanceFieldType) {
            evalFuns.put(lit, expr);
        } else if (!(lit instanceof SMTNumeral) &&!(lit.getType() instanceof InstanceFieldType) && !(lit.getType() instanceof SMTBuiltinType) && !(lit.getType() instanceof RefType) ) {
            evalVariables.put(lit, expr);
        }
        Timer.resetTimer();
    }   

    public static SMTExpr makeApps(SMTExpr expr) {
        Timer.setTimer(TimerState.Eval);
        
        SMTExpr result = expr;
        // Iterates over the literals of the original expression, so literals introduced by earlier
        // substitutions are not revisited in this loop.
        for (SMTLiteral lit: result.getAllLiterals()) {
            if(evalFuns.containsKey(lit)) {
                SMTExpr funExpr = lit.getSMTExpr();
                // Child 1 of the field application is taken as its argument, so the application
                // must have at least two children.
                SMTExpr arg = funExpr.getChildren().get(1);
                SMTExpr replacer = evalFuns.get(lit);
                for (SMTLiteral obj: replacer.getAllLiterals()) {
                    if(obj.getName().equals("!!obj")) {
                        // Each !!obj placeholder in the stored definition is replaced by that
                        // argument before the whole application is swapped for it.
                        replacer = replacer.substitute(obj, arg);  
                    }
                }
                result = result.substitute(funExpr, replacer);
            }
        }
        
        // Variables are inlined after field applications, so variables brought in by a field
        // definition are replaced as well.
        for (SMTLiteral obj: result.getAllLiterals()) {
            
            if(evalVariables.containsKey(obj)) {
                result = result.substitute(obj, evalVariables.get(obj));
            }
        }
        Timer.resetTimer();
        return result;
    }

    public static boolean eval(List<SMTExpr> exprs, Model model) {
        Timer.setTimer(TimerState.Eval);
        List<Number> inputs = model.getInputs();
        boolean result = true;
        for (SMTExpr expr : exprs) {
        	
        	// SymEvaluation reads its inputs from a static field, so that field is set before each
        	// evaluation.
        	SymEvaluation.inputs = inputs;
        	// The && short-circuits, so after the first false constraint the later ones are not
        	// evaluated; an empty list yields true.
        	result = result && (Boolean) SymEvaluation.eval(expr);
        }
        Timer.resetTimer();
        return result;
    }

    public static SMTExpr substitueExpr(SMTExpr expr) {
    	// Same inlining as makeApps, but it walks defun calls and variable literals and simplifies
    	// the result at the end.
    	for(SMTDefunCall fun: expr.getAllDefunCalls()) {
            if(evalFuns.containsKey(fun)) {
                SMTExpr funExpr = fun.getSMTExpr();
                SMTExpr arg = funExpr.getChildren().get(1);
                SMTExpr replacer = evalFuns.get(fun);
                for (SMTLiteral obj: replacer.getAllLiterals()) {
                    if(obj.getName().equals("!!obj")) {
                        replacer = replacer.substitute(obj, arg);  
                    }
                }
                expr = expr.substitute(funExpr, replacer);
            }
    	}
    	
        for (SMTLiteral childLit : expr.getAllVariableLiterals()) {
            if (evalVariables.containsKey(childLit)) {
                expr = expr.substitute(childLit, evalVariables.get(childLit));
            }
        }
        expr = (SMTExpr) SimplifySMTExpr.simplify(expr);
		return expr;
    }
    
    private static SMTDefunCall searchFun(SMTExpr expr) {
        // Returns the first SMTDefunCall in pre-order, or null when the tree has none.
        Iterator<SMTExpr> iterator = returnAllNodes(expr).iterator();
        while (iterator.hasNext()) {
            SMTExpr fun = iterator.next();
            if(fun instanceof SMTDefunCall ) {
                return (SMTDefunCall) fun;
            }
        }
        return null;
    }
    
    private static List<SMTExpr> returnAllNodes(SMTExpr node) {
        List<SMTExpr> listOfNodes = new ArrayList<>();
        addAllNodes(node, listOfNodes);
        return listOfNodes;
    }

    /**
     * Pre-order walk that adds each node before its children; null nodes and null child lists are
     * skipped.
     */
    private static void addAllNodes(SMTExpr node, List<SMTExpr> listOfNodes) {
        if (node != null) {
            listOfNodes.add(node);
            List<SMTExpr> children = node.getChildren();

            if (children != null) {
                for (SMTExpr child : children) {
                    addAllNodes(child, listOfNodes);
                }
            }
        }
    }

    public static EvalResult evalConstant(List<SMTExpr> exprs) {
        boolean eval = true;
        int num = exprs.size();
        for (SMTExpr expr : exprs) {
            // Only constant constraints are evaluated, and num ends as the count of non-constant
            // ones. Example: two constant true constraints and one non-constant give num 1 and
            // eval true, so SOMESAT. An empty list gives ALLSAT.
            if (expr.isConstant()) {
                num--;
                eval &= (Boolean) SymEvaluation.eval(expr);
            }
        }
        
        if(num ==0 && eval) {
            return EvalResult.ALLSAT;
        }else if(num != 0 && eval) {
            return EvalResult.SOMESAT;
        }else {
            return EvalResult.UNSAT;
        }
    }

}
