/*
 * Makes every use and definition of locals that share a name point to one Local object, the first
 * one met in the body's use-and-def box order. It then removes from the locals chain every Local
 * that was not chosen. For example, two Locals both named i become one, and a Local that no box
 * refers to is removed as well.
 */
package step.linearization;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.Value;
import soot.ValueBox;

public class MergeLocalsTransformer extends BodyTransformer {
	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		HashMap<String, Local> locals = new HashMap<String, Local>();
		for (ValueBox valueBox : body.getUseAndDefBoxes()) {
			Value alternativeValue = valueBox.getValue();
			if (alternativeValue instanceof Local) {
				Local selectedValue = locals.get(((Local) alternativeValue).getName());
				if (selectedValue != null) {
					valueBox.setValue(selectedValue);
				} else {
					locals.put(((Local) alternativeValue).getName(), (Local) alternativeValue);
				}
			}
		}

		Iterator lsit = body.getLocals().snapshotIterator();

		while (lsit.hasNext()) {
			Local l = (Local) lsit.next();

			if (!locals.containsValue(l)) {
				body.getLocals().remove(l);
			}
		}
	}
	/**
	 * Returns a new instance on each call.
	 */
	public static MergeLocalsTransformer v() {
		return new MergeLocalsTransformer();
	}
}
