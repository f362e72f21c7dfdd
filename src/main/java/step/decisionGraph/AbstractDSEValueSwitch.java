package step.decisionGraph;

import soot.BooleanType;
import soot.jimple.BinopExpr;
import soot.shimple.AbstractShimpleValueSwitch;

import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTExpr;
import step.linearization.NaturalConstant;

public class AbstractDSEValueSwitch extends AbstractShimpleValueSwitch {
    /**
     * Natural constants fall through to defaultCase, like any unhandled value.
     */
    public void caseNaturalConstant(NaturalConstant nat) {
        defaultCase(nat);
    }

    /**
     * Java's / and % round toward zero, but Int div and mod round down for a negative dividend,
     * so that dividend is negated and the result negated back: -7 / 2 gives -(div 7 2) = -3 and
     * -7 % 3 gives -(mod 7 3) = -1. Any other call, e.g. bvsdiv or bvsrem, is returned as it is.
     * zero is the integer 0 as the caller converts it.
     */
    protected static SMTExpr towardZero(SMTExpr expr, SMTExpr zero) {
        SMTBuiltinCall call = (SMTBuiltinCall) expr;
        String name = call.getCallable().toString();
        if (!name.equals("div") && !name.equals("mod"))
            return call;
        SMTExpr lhs = call.getChildren().get(0);
        SMTExpr rhs = call.getChildren().get(1);
        SMTExpr negated = SMTBuiltinCall.get("-", SMTBuiltinCall.get(name, SMTBuiltinCall.get("-", lhs), rhs));
        return SMTBuiltinCall.get("ite", SMTBuiltinCall.get(">=", lhs, zero), call, negated);
    }

    /**
     * Java's &, | and ^ are logical on booleans and bitwise on ints, which only bitvectors have.
     */
    protected static String bitwise(String boolName, String bvName, BinopExpr expr, boolean integersAsBitvectors) {
        if (expr.getOp1().getType() instanceof BooleanType)
            return boolName;
        if (!integersAsBitvectors)
            throw new UnsupportedOperationException("Bitwise operations are only available if integers are represented as bitvectors");
        return bvName;
    }
}
