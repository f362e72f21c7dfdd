package soot;

import java.util.List;

import soot.shimple.internal.SPhiExpr;
import soot.shimple.internal.SValueUnitPair;

/**
 * A phi-function represents selecting a value one of several alternatives based
 * on the location of the last traversed control flow edge.
 */
public class STEPPhiExpr extends SPhiExpr {

	public STEPPhiExpr(List<Value> args, List<Unit> preds) {
		super(args, preds);
	}

	/**
	 * Always returns true. Nothing checks whether this predecessor already has an argument.
	 */
	public boolean addArg(Value arg, Unit predTailUnit) {
		// Creates a (Value, Unit) pair for the rhs
		SValueUnitPair newPair = new SValueUnitPair(arg, predTailUnit);

        argPairs.add(newPair);
        predToPair.put(predTailUnit, newPair);
		return true;
	}

}
