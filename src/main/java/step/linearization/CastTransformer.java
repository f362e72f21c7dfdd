package step.linearization;

import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.DoubleType;
import soot.FloatType;
import soot.IntType;
import soot.Type;
import soot.Unit;
import soot.jimple.AssignStmt;
import soot.jimple.CastExpr;

/**
 * Leaves only casts to int or double, the two the SMT translation knows. Integral types all map to
 * one sort, and so do float and double. A cast within one sort is dropped; a cast between them
 * becomes a cast to int or to double.
 */
public class CastTransformer extends BodyTransformer {

	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		for (Unit u : body.getUnits()) {
			if (!(u instanceof AssignStmt) || !(((AssignStmt) u).getRightOp() instanceof CastExpr))
				continue;
			AssignStmt s = (AssignStmt) u;
			CastExpr cast = (CastExpr) s.getRightOp();
			boolean toReal = isReal(cast.getCastType());
			if (toReal == isReal(cast.getOp().getType())) {
				// For example, l = (long) i becomes l = i.
				s.setRightOp(cast.getOp());
			} else {
				// For example, l = (long) d becomes l = (int) d.
				cast.setCastType(toReal ? DoubleType.v() : IntType.v());
			}
		}
	}

	private boolean isReal(Type t) {
		return t instanceof DoubleType || t instanceof FloatType;
	}
}
