/*
 * Prints each double constant used in the body to standard output, reparsed from its text with
 * Double.parseDouble. The body is left unchanged.
 */
package step.linearization;

import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Value;
import soot.ValueBox;
import soot.jimple.DoubleConstant;

public class ScientificRepresentationTransformer extends BodyTransformer {

	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		for (ValueBox vb : body.getUseBoxes()) {
			Value v = vb.getValue();
			if (v instanceof DoubleConstant) {
				DoubleConstant dc = (DoubleConstant) v;
                System.out.println(Double.parseDouble(dc.toString()));
			}
		}
	}

}
