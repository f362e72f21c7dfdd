/*
 * Evaluates an SMT expression tree to an Integer or Boolean as a visitor, with the parameter
 * values passed to the constructor. A builtin call evaluates each child with a new switch sharing
 * the same inputs list, then applies the operator with Java int arithmetic and comparisons.
 * Numerals give their value and parameter literals index into inputs. Every operand is cast to
 * Integer or Boolean, so other numeric types fail with ClassCastException. Any other literal, a
 * plain call or an unknown operator throws a RuntimeException.
 */
package step.solving.solver;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import step.Constants;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTCall;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTExprSwitch;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTNumeral;

public class SymEvaluationSwitch<T> extends SMTExprSwitch {

    /**
     * Indexed by the number parsed from each parameter literal's name. The same list reference is
     * handed to every child switch.
     */
    List<Integer> inputs; //Current parameter values

    public SymEvaluationSwitch(List<Integer> inputs){
        this.inputs = inputs;
    }

    @Override
    public void caseSMTBuiltinCall(SMTBuiltinCall call) {
        List<Object> operands = new ArrayList<>();
        for (SMTExpr child : call.getChildren()) {
            SymEvaluationSwitch sw = new SymEvaluationSwitch<>(inputs);
            child.apply(sw);
            operands.add(sw.getResult());
        }
        String op = ((SMTLiteral) call.getCallable()).getName();
        if (op.equals(">") || op.equals("bvsgt")) {
            setResult((Integer)operands.get(0) > (Integer)operands.get(1));
        } else if (op.equals(">=") || op.equals("bvsge")) {
            setResult((Integer)operands.get(0) >= (Integer)operands.get(1));
        } else if (op.equals("=")) {
            // Objects.equals compares the boxed values. Using == on two Integer objects would
            // compare references and can be false for equal values outside the small cached range.
            setResult(Objects.equals((Integer)operands.get(0), (Integer)operands.get(1)));
        } else if (op.equals("<") || op.equals("bvslt")) {
            setResult((Integer)operands.get(0) < (Integer)operands.get(1));
        } else if (op.equals("<=") || op.equals("bvsle")) {
            setResult((Integer)operands.get(0) <= (Integer)operands.get(1));
        } else if (op.equals("not")) {
            setResult(!(Boolean)operands.get(0));
        } else if (op.equals("and")) {
            setResult((Boolean)operands.get(0) && (Boolean)operands.get(1));
        } else if (op.equals("or")) {
            setResult((Boolean)operands.get(0) || (Boolean)operands.get(1));
        } else if (op.equals("ite")) {
            // Both branches are already evaluated, so the result is either branch's value as it
            // stands.
            setResult((Boolean)operands.get(0) ? operands.get(1) : operands.get(2));
        } else if (op.equals("bvadd") || op.equals("+")) {
            setResult((Integer)operands.get(0)+(Integer)operands.get(1));
        } else if (op.equals("bvsub") || op.equals("-")) {
            setResult((Integer)operands.get(0)-(Integer)operands.get(1));
        } else if (op.equals("bvmul") || op.equals("*")) {
            setResult((Integer)operands.get(0)*(Integer)operands.get(1));
        } else if (op.equals("bvsdiv") || op.equals("/")) {
            // Example: -7 / 2 is -3 and -7 % 2 is -1, since Java truncates toward zero; a zero
            // divisor throws ArithmeticException.
            setResult((Integer)operands.get(0)/(Integer)operands.get(1));
        } else if (op.equals("bvsrem")) {
            setResult((Integer)operands.get(0)%(Integer)operands.get(1));
        } else if (op.equals("bvsmod")) {
            // bvsmod takes the divisor's sign: -7 bvsmod 3 is 2, where -7 % 3 is -1.
            setResult(Math.floorMod((Integer)operands.get(0), (Integer)operands.get(1)));
        } else {
            throw new RuntimeException(String.format("not implemented literal: %s", op));
        }
    }

    @Override
    public void caseSMTCall(SMTCall expr) {
        defaultCase(expr);
    }

    @Override
    public void caseSMTLiteral(SMTLiteral literal) {
        String op = literal.getName();
        if (op.startsWith("STEPparameter")) { //We should use params numbers
            int id = Constants.parseParameterNumber(op);
            // Example: a parameter literal whose parsed index is 1 yields inputs.get(1) unboxed.
            setResult(inputs.get(id).intValue());
        }
        else{
            throw new RuntimeException(String.format("not implemented literal: %s", op));
        }
    }

    @Override
    public void caseSMTNumeral(SMTNumeral numeral) {
        setResult(numeral.getValue());
    }

    @Override
    public void defaultCase(SMTExpr expr) {
        throw new RuntimeException("This should be unreachable " + expr);
    }
}
