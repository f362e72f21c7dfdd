package step.linearization;

import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Unit;

/**
 * Removes the initialisers tagged with InitPositionTag. Their locals stay in the body; the
 * initialisers are put back once, at the top of the inlined target body.
 */
public class RemoveInitPositionStmtTransformer extends BodyTransformer {

	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		// A snapshot is used because units are removed while iterating.
		for (Iterator<Unit> it = body.getUnits().snapshotIterator(); it.hasNext();) {
			Unit u = it.next();
			if (u.hasTag("InitPositionTag"))
				body.getUnits().remove(u);
		}
	}
}
