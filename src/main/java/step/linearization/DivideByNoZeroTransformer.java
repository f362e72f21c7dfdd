package step.linearization;

import java.util.Iterator;
import java.util.Map;

import soot.AnnotationStmt;
import soot.Body;
import soot.BodyTransformer;
import soot.DoubleType;
import soot.FloatType;
import soot.LongType;
import soot.Type;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.BinopExpr;
import soot.jimple.DivExpr;
import soot.jimple.DoubleConstant;
import soot.jimple.FloatConstant;
import soot.jimple.IntConstant;
import soot.jimple.LongConstant;
import soot.jimple.RemExpr;

/**
 * States before each division or remainder that its divisor is not zero, as an annotation
 * "divisor != 0".
 */
public class DivideByNoZeroTransformer extends BodyTransformer {
	/**
	 * Set once a division or remainder on float or double is met in any body. The SMT-LIB solver
	 * reads it when its class is initialised, so linearization must run first.
	 */
	public static boolean hasReal = false;

	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		// A snapshot is used because units are inserted while iterating.
		for (Iterator<Unit> it = body.getUnits().snapshotIterator(); it.hasNext();) {
			Unit u = it.next();
			for (ValueBox vb : u.getUseBoxes()) {
				Value v = vb.getValue();
				if (v instanceof DivExpr || v instanceof RemExpr) {
					Value divisor = ((BinopExpr) v).getOp2();
					if (v.getType() instanceof DoubleType || v.getType() instanceof FloatType)
						hasReal = true;
					// Jumps to the division now reach the annotation first.
					body.getUnits().insertBefore(new AnnotationStmt(divisor, zeroOf(divisor.getType()), ExprType.NE), u);
				}
			}
		}
	}

	/**
	 * The zero constant of the divisor's type, so that the comparison stays within one sort.
	 */
	private Value zeroOf(Type t) {
		if (t instanceof DoubleType)
			return DoubleConstant.v(0);
		if (t instanceof FloatType)
			return FloatConstant.v(0);
		if (t instanceof LongType)
			return LongConstant.v(0);
		return IntConstant.v(0);
	}
}
