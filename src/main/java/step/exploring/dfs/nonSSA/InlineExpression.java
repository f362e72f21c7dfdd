/*
 * Rewrites SMT expressions by replacing each literal bound on the given stack with its bound
 * expression. The literals are taken once from the input expression, so literals introduced by a
 * replacement are not replaced themselves: with stack {x: (+ y 1), y: 2}, (> x 0) becomes (> (+ y
 * 1) 0).
 */
package step.exploring.dfs.nonSSA;

import java.util.HashMap;

import step.STEPConfig;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.linearization.InstanceFieldType;

/***
 * Substitutes literals of an expression with their values on the current stack.
 */
public class InlineExpression {
    public static long duration;

    public static SMTExpr passArgToParameter(SMTExpr expr, HashMap<String, SMTExpr> currStack) {
        SMTExpr result = expr;
        for (SMTLiteral lit : result.getAllLiterals()) {
            SMTExpr replacer = currStack.get(lit.getName());
            if (replacer != null) {
                // For instance-field literals without the array theory, each "!!obj" placeholder
                // in the stack value is first replaced by the second child of the literal's
                // underlying expression, and that whole expression is then replaced.
                if (lit.getType() instanceof InstanceFieldType) {
                    if (STEPConfig.isTheoryOfArray()) {
                        result = result.substitute(lit, replacer);
                        continue;
                    }

                    SMTExpr funExpr = lit.getSMTExpr();
                    SMTExpr arg = funExpr.getChildren().get(1);
                    for (SMTLiteral obj : replacer.getAllLiterals()) {
                        if (obj.getName().equals("!!obj")) {
                            replacer = replacer.substitute(obj, arg);
                        }
                    }

                    result = result.substitute(funExpr, replacer);
                } else {
                    result = result.substitute(lit, replacer);
                }
            }
        }

        return result;
    }


    /**
     * Same plain substitution as passArgToParameter, with no special case for instance fields.
     */
    public static SMTExpr constructExpr(SMTExpr expr, HashMap<String, SMTExpr> currStack) {
        SMTExpr result = expr;

        for (SMTLiteral lit : result.getAllLiterals()) {
            SMTExpr replacer = currStack.get(lit.getName());
            if (replacer != null) {
                result = result.substitute(lit, replacer);
            }
        }

        return result;
    }

    private static void substitute(SMTExpr expr, HashMap<String, SMTExpr> currStack) {
        if (expr instanceof SMTLiteral) {
            SMTLiteral lit = (SMTLiteral) expr;
            SMTExpr expr1 = currStack.get(lit.getName());
        }

        for (SMTExpr child : expr.getChildren()) {
            substitute(child, currStack);
        }
    }
}
