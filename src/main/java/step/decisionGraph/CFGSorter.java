/*
 * Puts a body's units in reverse postorder by a depth-first walk over a BriefUnitGraph, starting
 * from its first head. For an acyclic graph this is a topological order. Back edges from loops are
 * cut by the visited set.
 */
package step.decisionGraph;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import soot.Body;
import soot.Unit;
import soot.toolkits.graph.BriefUnitGraph;

/*
 * Orders the units of a body by a depth-first traversal starting at the first head.
 */
public class CFGSorter {
    private BriefUnitGraph cfg;
    private List<Unit> result;
    private Set<Unit> visited;

    public static List<Unit> getTopologicalOrder(Body body) {
        CFGSorter sorter = new CFGSorter(body);
        // Only units reachable from this first head appear in the result. An empty body has no
        // head, so get(0) throws.
        Unit head = sorter.cfg.getHeads().get(0);
        sorter.visit(head);
        return sorter.result;
    }


    private CFGSorter(Body body) {
        this.cfg = new BriefUnitGraph(body);
        this.result = new LinkedList<Unit>();
        this.visited = new HashSet<Unit>();
    }


    private void visit(Unit u) {
        if (visited.contains(u)) {
            return;
        } else {
            visited.add(u);

            for (Unit succ : cfg.getSuccsOf(u)) {
                visit(succ);
            }

            // A unit is prepended only after all its successors are done. For a→b→c, c is added
            // first, then b, then a, which gives [a,b,c].
            result.add(0, u);
        }
    }
}
