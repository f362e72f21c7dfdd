/*
 * A directed multigraph of query indices whose edges carry constraint deltas. It adds a cached
 * list of root vertices and returns out-edges in ascending destination order, so traversals follow
 * file order.
 */
package step.klee;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.MultiGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class KLEEConstraintGraph extends DirectedSparseMultigraph<Integer, KLEEConstraintGraphEdge> implements MultiGraph<Integer, KLEEConstraintGraphEdge> {
	
	private List<Integer> heads = new ArrayList<>();
	
	public List<Integer> getHeads() {
		// Computed on the first call and cached afterwards; calling it before the graph is fully
		// built would freeze an incomplete list.
		if(heads.isEmpty()){
			for(Integer i: super.getVertices())
				if(super.inDegree(i) == 0) 
					heads.add(i);
			Collections.sort(heads);
		}
		
		return heads;
	}

	@Override
	public Collection<KLEEConstraintGraphEdge> getOutEdges(Integer vertex) {
		List<Integer> successors = new ArrayList<>(super.getSuccessors(vertex));
		Collections.sort(successors);
		List<KLEEConstraintGraphEdge> edges = new ArrayList<>();
		for(Integer i: successors)
			edges.add(super.findEdge(vertex, i));
		return edges;
	}
}
