package step.solving.solver;

import java.util.LinkedList;
import java.util.List;

import step.decisionGraph.MethodContext;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTNumeral;
import step.linearization.NaturalConstant;

/**
 * Static counterpart of SimplifySMTExprSwitch. A builtin arithmetic call whose two simplified
 * operands are int numerals is folded into one constant, built by the method context's value
 * converter. Other builtin calls come back rebuilt with simplified children; every other
 * expression comes back unchanged.
 */
public class SimplifySMTExpr {

	public static Object simplify(SMTExpr expr) {
		if (!(expr instanceof SMTBuiltinCall))
			return expr;
		SMTBuiltinCall call = (SMTBuiltinCall) expr;
		List<SMTExpr> operands = new LinkedList<>();
		for (SMTExpr child : call.getChildren()) {
			operands.add((SMTExpr) simplify(child));
		}
		if (operands.size() == 2 && isInt(operands.get(0)) && isInt(operands.get(1))) {
			int l = (Integer) ((SMTNumeral) operands.get(0)).getValue();
			int r = (Integer) ((SMTNumeral) operands.get(1)).getValue();
			String op = ((SMTLiteral) call.getCallable()).getName();
			Integer res = null;
			// Java int arithmetic wraps like a 32-bit vector. A zero divisor is left to the solver.
			if (op.equals("bvadd") || op.equals("+")) {
				res = l + r;
			} else if (op.equals("bvsub") || op.equals("-")) {
				res = l - r;
			} else if (op.equals("bvmul") || op.equals("*")) {
				res = l * r;
			} else if ((op.equals("bvsdiv") || op.equals("/")) && r != 0) {
				res = l / r;
			} else if (op.equals("bvsrem") && r != 0) {
				// The sign follows the dividend: -7 rem 3 is -1.
				res = l % r;
			} else if (op.equals("bvsmod") && r != 0) {
				// The sign follows the divisor: -7 mod 3 is 2.
				res = Math.floorMod(l, r);
			}
			if (res != null)
				return MethodContext.getInstance().getValueConverter().convert(NaturalConstant.v(res));
		}
		return SMTBuiltinCall.get(call.getCallable(), operands);
	}

	private static boolean isInt(SMTExpr expr) {
		return expr instanceof SMTNumeral && ((SMTNumeral) expr).getValue() instanceof Integer;
	}
}
