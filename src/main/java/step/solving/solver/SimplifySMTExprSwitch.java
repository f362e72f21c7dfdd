/*
 * Folds constant arithmetic in an SMT expression tree into a single converted value. A builtin
 * call first simplifies each child with its own switch. When the operands fold to numbers and the
 * operator is one of the arithmetic ones, it computes the Java int result and turns it back into
 * an SMT expression through the method context's value converter. Literals and numerals come back
 * as they are; any other operator, or a failure during the arithmetic, leaves the call itself as
 * the result.
 */
package step.solving.solver;

import java.util.ArrayList;
import java.util.List;

import step.decisionGraph.MethodContext;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTCall;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTExprSwitch;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTNumeral;
import step.linearization.NaturalConstant;

public class SimplifySMTExprSwitch<T> extends SMTExprSwitch<SMTExpr> {

    @Override
    public void caseSMTBuiltinCall(SMTBuiltinCall call) {
        List<Object> operands = new ArrayList<>();
        for (SMTExpr child : call.getChildren()) {
            // A new switch per child keeps each child's result separate. A plain SMTCall child
            // throws here, before the try block below, so that exception is not caught.
            SimplifySMTExprSwitch sw = new SimplifySMTExprSwitch<>();
            child.apply(sw);
            // A numeral operand is folded by its value; any other operand stays an expression.
            operands.add(sw.getResult() instanceof SMTNumeral ? ((SMTNumeral) sw.getResult()).getValue() : sw.getResult());
        }
        try {
            String op = ((SMTLiteral) call.getCallable()).getName();
            if (op.equals("bvadd") || op.equals("+")) {
                // Example: (bvadd 2 3) gives operands [2, 3], res 5, and then the converted form
                // of 5; int arithmetic wraps on overflow.
                int res = (Integer)operands.get(0)+(Integer)operands.get(1);
                setResult(MethodContext.getInstance().getValueConverter().convert(NaturalConstant.v(res)));
            } else if (op.equals("bvsub") || op.equals("-")) {
                int res = (Integer) operands.get(0)-(Integer)operands.get(1);
                setResult(MethodContext.getInstance().getValueConverter().convert(NaturalConstant.v(res)));
            } else if (op.equals("bvmul") || op.equals("*")) {
                int res = (Integer)operands.get(0)*(Integer)operands.get(1);
                setResult(MethodContext.getInstance().getValueConverter().convert(NaturalConstant.v(res)));
            } else if (op.equals("bvsdiv") || op.equals("/")) {
                int res = (Integer)operands.get(0)/(Integer)operands.get(1);
                setResult(MethodContext.getInstance().getValueConverter().convert(NaturalConstant.v(res)));
            } else if (op.equals("bvsrem")) {
                int res = (Integer)operands.get(0)%(Integer)operands.get(1);
                setResult(MethodContext.getInstance().getValueConverter().convert(NaturalConstant.v(res)));
            } else if (op.equals("bvsmod")) {
                // bvsmod takes the divisor's sign: -7 bvsmod 3 is 2.
                int res = Math.floorMod((Integer)operands.get(0), (Integer)operands.get(1));
                setResult(MethodContext.getInstance().getValueConverter().convert(NaturalConstant.v(res)));
            } else {
                setResult(call);
            }
        } catch (Exception e) {
            // A non-numeral operand fails the Integer cast, a zero divisor throws
            // ArithmeticException and a missing operand throws IndexOutOfBoundsException. Each of
            // these yields the original call, not one built from the simplified children.
            setResult(call);
        }
    }

    @Override
    public void caseSMTCall(SMTCall expr) {
        defaultCase(expr);
    }

    @Override
    public void caseSMTLiteral(SMTLiteral literal) {
    	setResult(literal);
    }

    @Override
    public void caseSMTNumeral(SMTNumeral numeral) {
    	setResult(numeral);
    }

    @Override
    public void defaultCase(SMTExpr expr) {
        throw new RuntimeException("This should be unreachable " + expr);
    }
}
