/*
 * Holds decision-graph vertices (units) and edges (DecisionGraphEdge) in a directed JUNG
 * multigraph. A head and a trap target are fixed when the graph is built. getOutEdges returns the
 * out-edges ordered by their destination's order() value, so callers walk the branches in a stable
 * order.
 */
package step.decisionGraph;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.MultiGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import soot.Unit;

/* Decision graphs are 
 * - directed
 * - one head
 * - trap target
 * - multigraph
 * 
 */
public class DecisionGraph extends DirectedSparseMultigraph<Unit,DecisionGraphEdge> implements MultiGraph<Unit, DecisionGraphEdge> {
	private final Unit head;
	private final Unit trapTarget;
	
	
	/**
	 * Only the two units are stored here. Neither is added as a vertex, so callers must add them
	 * to the graph themselves.
	 */
	public DecisionGraph(Unit head, Unit trapTarget) {
            this.head = head;
            this.trapTarget = trapTarget;
        }

        
        
        
        
	public Unit getHead() {
		return this.head;
	}
	
	public Unit getTrapTarget() {
		return this.trapTarget;
	}
	
	
        // The outgoing edges are sorted based on their endpoints.
	@Override
	public Collection<DecisionGraphEdge> getOutEdges(Unit vertex) {
            // The edges are copied into a new list, so sorting or changing the result leaves the
            // graph's own edge set untouched.
            Collection<DecisionGraphEdge> nonSortedEdges = super.getOutEdges(vertex);
            List<DecisionGraphEdge> edges = new ArrayList<DecisionGraphEdge>();
            Iterator<DecisionGraphEdge> it = nonSortedEdges.iterator();
            while (it.hasNext()) {
                edges.add(it.next());
            }

            // Sorts ascending by destination order() with a stable sort. For destinations of order
            // 5, 2 and 5 the result is [2,5,5], and the two parallel edges to the same 5 unit keep
            // their original relative order.
            Collections.sort(edges, new Comparator<DecisionGraphEdge>() {
                @Override
                public int compare(DecisionGraphEdge o1, DecisionGraphEdge o2) {
                    Unit one = getDest(o1);
                    Unit two = getDest(o2);
                    return one.order() - two.order();
                }
            });
            return edges;
	}
}
