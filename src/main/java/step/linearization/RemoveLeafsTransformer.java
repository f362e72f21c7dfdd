/*
 * Walks backward from the first tail of the body's unit graph and removes the tail together with
 * the straight-line run of units before it.
 */
package step.linearization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Unit;
import soot.toolkits.graph.BriefUnitGraph;
import soot.toolkits.graph.UnitGraph;

public class RemoveLeafsTransformer extends  BodyTransformer {

	List<Unit> unitsTobeRemoved = new ArrayList<Unit>();
	
	UnitGraph graph;
	
	Body body;
	
	@Override
	protected void internalTransform(Body b, String phaseName, Map options) {
		body = b;
		graph = new BriefUnitGraph(b);
		// Only the first tail is followed, so any other tails are left in place.
		Unit curr = graph.getTails().iterator().next();
		collectUnitToRemvoe(curr);
		removeCollectedUnits();
	}

	private void removeCollectedUnits() {
		for (Unit unit : unitsTobeRemoved) {
			body.getUnits().remove(unit);
		}
	}

	/**
	 * A unit is collected once for each of its predecessors that does not branch. With "if; a; b;
	 * return", return and b are removed, and a is kept because its predecessor branches.
	 */
	private void collectUnitToRemvoe(Unit curr) {
		for (Unit previousUnit : graph.getPredsOf(curr)) {
			if (!previousUnit.branches()) {
				unitsTobeRemoved.add(curr);
				collectUnitToRemvoe(previousUnit);
			}
		}
	}
	
}
