/*
 * Evaluates an SMT expression tree to a concrete Java value: a Number for arithmetic and a Boolean
 * for comparisons and connectives, under the parameter values held in the static inputs list.
 * Builtin calls evaluate every child first and then apply the operator; numerals yield their value
 * and parameter literals index into inputs. Other literals are looked up in SymEval.evalVariables
 * and evaluated in turn, and user function calls are expanded from SymEval.evalFuns before being
 * evaluated. The arithmetic and comparison helpers share one promotion rule, and inputs must be
 * set before any call.
 */
package step.solving.solver;

import java.util.ArrayList;
import java.util.List;

import step.Constants;
import step.decisionGraph.MethodContext;
import step.decisionGraph.ValueToSMT;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTDefunCall;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTNumeral;
import step.exploring.dfs.SymEval;
import step.linearization.NaturalConstant;

public class SymEvaluation {

    /**
     * Read by eval for each STEPparameter literal. It is static, so callers set it before
     * evaluating, and every evaluation sees the same list.
     */
    public static List<Number> inputs; //Current parameter values
    /**
     * The converter reference is taken once, when the class is first loaded.
     */
    static ValueToSMT vs = MethodContext.getInstance().getValueConverter();

    public static Object eval(SMTExpr expr) {
        if(expr instanceof SMTBuiltinCall) {
            SMTBuiltinCall call = (SMTBuiltinCall) expr;
            // Children are evaluated before the operator is examined. So both ite branches and
            // both sides of and/or are always computed, and an unknown operator is reported only
            // after its operands evaluate.
            List<Object> operands = new ArrayList<>();
            for (SMTExpr child : call.getChildren()) {
                operands.add(eval(child));
            }
            String op = ((SMTLiteral) call.getCallable()).getName();
            if (op.equals(">") || op.equals("bvsgt")) {
                return gt((Number)operands.get(0),(Number)operands.get(1));
            } else if (op.equals(">=") || op.equals("bvsge")) {
                return ge((Number)operands.get(0),(Number)operands.get(1));
            } else if (op.equals("=")) {
                return eq((Number)operands.get(0),(Number)operands.get(1));
            } else if (op.equals("<") || op.equals("bvslt")) {
                return lt((Number)operands.get(0),(Number)operands.get(1));
            } else if (op.equals("<=") || op.equals("bvsle")) {
                return le((Number)operands.get(0),(Number)operands.get(1));
            } else if (op.equals("not")) {
                // Casting to Boolean requires the child to be a comparison or connective; a
                // numeric child throws ClassCastException.
                return !((Boolean) operands.get(0));
            } else if (op.equals("and")) {
                if((Boolean)operands.get(0) && (Boolean)operands.get(1)){
                    return true;
                }else{
                    return false;
                }
            } else if (op.equals("or")) {
                if(!(Boolean)operands.get(0) && !(Boolean) operands.get(1)){
                    return false;
                }else{
                    return true;
                }
            } else if (op.equals("ite")) {
                // The chosen branch value is returned as it is, so an ite can yield a Number or a
                // Boolean depending on its branches.
                return (Boolean)operands.get(0) ? operands.get(1) : operands.get(2);
            } else if (op.equals("bvadd") || op.equals("+")) {
                return add((Number)operands.get(0),(Number)operands.get(1));
            } else if (op.equals("bvsub") || op.equals("-")) {
                // One operand means negation: (- 5) becomes 0 - 5, which is -5.
                if(operands.size() > 1)
                    return sub((Number)operands.get(0),(Number)operands.get(1));
                else
                    return sub(0,(Number)operands.get(0));
            } else if (op.equals("bvmul") || op.equals("*")) {
                return mul((Number)operands.get(0),(Number)operands.get(1));
            } else if (op.equals("bvsdiv") || op.equals("/")) {
                // For two ints the quotient truncates toward zero, so 7 / -2 is -3, and a zero
                // divisor throws ArithmeticException; with a Double it follows floating-point
                // rules.
                return div((Number)operands.get(0),(Number)operands.get(1));
            } else if (op.equals("bvsrem")) {
                return mod((Number)operands.get(0),(Number)operands.get(1));
            } else if (op.equals("bvsmod")) {
                // bvsmod takes the divisor's sign: -7 bvsmod 3 is 2, where -7 % 3 is -1.
                return Math.floorMod(((Number)operands.get(0)).intValue(), ((Number)operands.get(1)).intValue());
            } else {
                // Any operator not matched above throws, naming the operator.
                throw new RuntimeException(String.format("not implemented literal: %s", op));
            }
        }else if(expr instanceof SMTNumeral){
            SMTNumeral numeral = (SMTNumeral) expr;
            return numeral.getValue();
        }else if(expr instanceof SMTLiteral){
            SMTLiteral literal = (SMTLiteral) expr;
            String op = literal.getName();
            // The index parsed from the name selects the entry of inputs, returned as whatever
            // Number type it holds.
            if (op.startsWith("STEPparameter")) { //We should use params numbers
                int id = Constants.parseParameterNumber(op);
                return inputs.get(id);
            }else{
                // A user variable maps to another expression, which is evaluated recursively under
                // the same inputs.
                return eval(SymEval.evalVariables.get(literal));    //User variables
            }
        }else if(expr instanceof SMTDefunCall){
            SMTDefunCall call = (SMTDefunCall) expr;
            // Only the second child supplies the argument. The cast requires it to evaluate to an
            // Integer; a Double here throws ClassCastException.
            int arg = (int) eval(call.getChildren().get(1));
            SMTExpr argExpr = vs.convert(NaturalConstant.v(arg));
            SMTExpr replacer = SymEval.evalFuns.get(call.getCallable());   //User functions
            // Each literal named !!obj in the function body is replaced by the argument's
            // converted expression. The literal list is taken once from the original body, while
            // each substitution builds on the previous result.
            for(SMTLiteral obj:replacer.getAllLiterals()){
                if(obj.getName().equals("!!obj")){
                    replacer = replacer.substitute(obj,argExpr);
                }
            }
            return eval(replacer);
        }else{
            throw new RuntimeException(String.format("not implemented %s",expr));
        }
    }

    /**
     * Promotion rule shared by all helpers below: if either side is a Double the operation is done
     * in double, otherwise both sides go through intValue, so a Long or Float operand is narrowed
     * to int. The result is boxed as Integer or Double. Example: add(2, 1.5) gives 3.5, add(2, 3L)
     * gives 5.
     */
    static Object add(Number l,Number r){
        if(l instanceof Double){
            if(r instanceof Double){
                return l.doubleValue()+r.doubleValue();
            }else{
                return l.doubleValue()+r.intValue();
            }
        }else{
            if(r instanceof Double){
                return l.intValue()+r.doubleValue();
            }else{
                return l.intValue()+r.intValue();
            }
        }
    }
    static Object sub(Number l,Number r){
        if(l instanceof Double){
            if(r instanceof Double){
                return l.doubleValue()-r.doubleValue();
            }else{
                return l.doubleValue()-r.intValue();
            }
        }else{
            if(r instanceof Double){
                return l.intValue()-r.doubleValue();
            }else{
                return l.intValue()-r.intValue();
            }
        }
    }
    static Object mul(Number l,Number r){
        if(l instanceof Double){
            if(r instanceof Double){
                return l.doubleValue()*r.doubleValue();
            }else{
                return l.doubleValue()*r.intValue();
            }
        }else{
            if(r instanceof Double){
                return l.intValue()*r.doubleValue();
            }else{
                return l.intValue()*r.intValue();
            }
        }
    }
    static Object div(Number l,Number r){
        if(l instanceof Double){
            if(r instanceof Double){
                return l.doubleValue()/r.doubleValue();
            }else{
                return l.doubleValue()/r.intValue();
            }
        }else{
            if(r instanceof Double){
                return l.intValue()/r.doubleValue();
            }else{
                return l.intValue()/r.intValue();
            }
        }
    }
    /**
     * Java remainder takes the dividend's sign, as bvsrem does: 7 % -3 is 1. A zero int divisor
     * throws ArithmeticException, and a zero double divisor gives NaN.
     */
    static Object mod(Number l,Number r){
        if(l instanceof Double){
            if(r instanceof Double){
                return l.doubleValue()%r.doubleValue();
            }else{
                return l.doubleValue()%r.intValue();
            }
        }else{
            if(r instanceof Double){
                return l.intValue()%r.doubleValue();
            }else{
                return l.intValue()%r.intValue();
            }
        }
    }
    /**
     * Compares numerically after the promotion rule, so eq(2, 2.0) is true. Doubles compare
     * exactly, so values that differ only by rounding are unequal.
     */
    static Object eq(Number l,Number r){
        if(l instanceof Double){
            if(r instanceof Double){
                if(l.doubleValue()==r.doubleValue()){
                    return true;
                }else{
                    return false;
                }
            }else{
                if(l.doubleValue()==r.intValue()){
                    return true;
                }else{
                    return false;
                }
            }
        }else{
            if(r instanceof Double){
                if(l.intValue()==r.doubleValue()){
                    return true;
                }else{
                    return false;
                }
            }else{
                if(l.intValue()==r.intValue()){
                    return true;
                }else{
                    return false;
                }
            }
        }
    }
    /**
     * lt, le, gt and ge follow the same pattern with their own operator, each returning a boxed
     * Boolean.
     */
    static Object lt(Number l,Number r){
        if(l instanceof Double){
            if(r instanceof Double){
                if(l.doubleValue()<r.doubleValue()){
                    return true;
                }else{
                    return false;
                }
            }else{
                if(l.doubleValue()<r.intValue()){
                    return true;
                }else{
                    return false;
                }
            }
        }else{
            if(r instanceof Double){
                if(l.intValue()<r.doubleValue()){
                    return true;
                }else{
                    return false;
                }
            }else{
                if(l.intValue()<r.intValue()){
                    return true;
                }else{
                    return false;
                }
            }
        }
    }
    static Object le(Number l,Number r){
        if(l instanceof Double){
            if(r instanceof Double){
                if(l.doubleValue()<=r.doubleValue()){
                    return true;
                }else{
                    return false;
                }
            }else{
                if(l.doubleValue()<=r.intValue()){
                    return true;
                }else{
                    return false;
                }
            }
        }else{
            if(r instanceof Double){
                if(l.intValue()<=r.doubleValue()){
                    return true;
                }else{
                    return false;
                }
            }else{
                if(l.intValue()<=r.intValue()){
                    return true;
                }else{
                    return false;
                }
            }
        }
    }
    static Object gt(Number l,Number r){
        if(l instanceof Double){
            if(r instanceof Double){
                if(l.doubleValue()>r.doubleValue()){
                    return true;
                }else{
                    return false;
                }
            }else{
                if(l.doubleValue()>r.intValue()){
                    return true;
                }else{
                    return false;
                }
            }
        }else{
            if(r instanceof Double){
                if(l.intValue()>r.doubleValue()){
                    return true;
                }else{
                    return false;
                }
            }else{
                if(l.intValue()>r.intValue()){
                    return true;
                }else{
                    return false;
                }
            }
        }
    }
    static Object ge(Number l,Number r){
        if(l instanceof Double){
            if(r instanceof Double){
                if(l.doubleValue()>=r.doubleValue()){
                    return true;
                }else{
                    return false;
                }
            }else{
                if(l.doubleValue()>=r.intValue()){
                    return true;
                }else{
                    return false;
                }
            }
        }else{
            if(r instanceof Double){
                if(l.intValue()>=r.doubleValue()){
                    return true;
                }else{
                    return false;
                }
            }else{
                if(l.intValue()>=r.intValue()){
                    return true;
                }else{
                    return false;
                }
            }
        }
    }


}
