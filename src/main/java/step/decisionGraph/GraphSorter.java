package step.decisionGraph;

import edu.uci.ics.jung.graph.DirectedGraph;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/*
 * Orders the vertices of a (possibly cyclic) directed graph
 * by a depth-first traversal starting at its head.
 * 
 * We assume exactly one head.
 * 
 */
public class GraphSorter<V,E> {
    private DirectedGraph<V, E> graph;
    private List<V> result;
    private Set<V> visited;

    public static <V,E> List<V> getTopologicalOrder(DirectedGraph<V,E> graph) {
        GraphSorter<V,E> sorter = new GraphSorter<V,E>(graph);
        // find head. assume exactly one head.
        // FIXME more robustness is needed!
        V head = null;
        // Takes the first vertex without in-edges in iteration order. If there are several, the
        // others and whatever only they reach are left out.
        for (V vertex : sorter.graph.getVertices()) {
            if (sorter.graph.getInEdges(vertex).isEmpty()) {
                head = vertex;
                break;
            }
        }
        // An empty graph, or one where every vertex has an in-edge, has no head and is rejected.
        if (head == null) {
            throw new RuntimeException("Graph has no head. No topological sorting possible");
        }

        sorter.visit(head);
        return sorter.result;
    }


    private GraphSorter(DirectedGraph<V, E> graph) {
        this.graph = graph;
        this.result = new LinkedList<V>();
        this.visited = new HashSet<V>();
    }


    /**
     * Same post-order walk as CFGSorter. Cycles are cut at visited vertices, so the order is
     * topological only where the graph is acyclic.
     */
    private void visit(V v) {
        if (visited.contains(v)) {
            return;
        } else {
            visited.add(v);

            for (V succ : graph.getSuccessors(v)) {
                visit(succ);
            }

            result.add(0, v);
        }
    }
}
