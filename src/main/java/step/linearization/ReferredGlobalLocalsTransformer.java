package step.linearization;

import java.util.List;
import java.util.Map;
import java.util.Set;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.Unit;

/**
 * To collect the referred global local forward declaration
 */
public class ReferredGlobalLocalsTransformer extends BodyTransformer {
	
	static Set<String> referredGlobalLocalNames;
	static List<Local> referredGlobalLocals;
	
	/**
	 * Both collections are kept in static fields, so every instance uses the set and list from the
	 * latest call.
	 */
	public static ReferredGlobalLocalsTransformer v(Set<String> names, List<Local> locals) {
		referredGlobalLocals = locals;
		referredGlobalLocalNames = names;
		return new  ReferredGlobalLocalsTransformer();
	}

	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		for (Unit unit : body.getUnits()) {
			// A unit tagged InitPositionTag is taken to define a local through its first def box.
			// The name set keeps each local in the list once.
			if (unit.hasTag("InitPositionTag")) {
				Local local = (Local) unit.getDefBoxes().iterator().next().getValue();
				if(referredGlobalLocalNames.add(local.getName()) ) {// if the local is not in the Set then add it to the global local list.
					referredGlobalLocals.add(local);
				}
			}
		}
	}

}
