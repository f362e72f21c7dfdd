/*
 * Finds the loops in a body with Soot's LoopFinder and makes the outside entries to each loop head
 * pass through one goto. When two or more units outside a loop lead to its head, a new goto to the
 * head is added, and gotos, ifs and plain units among them are redirected to it. Loops are handled
 * one after another on the same body, so each pass sees the units added and the jumps changed by
 * the passes before it.
 */
package step.linearization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Unit;
import soot.jimple.internal.JGotoStmt;
import soot.jimple.internal.JIfStmt;
import soot.jimple.toolkits.annotation.logic.Loop;
import soot.jimple.toolkits.annotation.logic.LoopFinder;
import soot.toolkits.graph.BriefUnitGraph;

public class LoopInitJoinerTransformer extends BodyTransformer {

    @SuppressWarnings("unchecked")
    @Override
    protected void internalTransform(Body body, String phaseName, Map options) {
        LoopFinder lf = new LoopFinder();
        lf.transform(body);
        Collection<Loop> loops = lf.getLoops(body);
        ArrayList<Loop> result = new ArrayList<Loop>();
        for (Loop loop : loops) {
            result.add(loop);
        }

        ArrayList<Unit> list = new ArrayList<Unit>();
        for (Unit u : body.getUnits()) {
            list.add(u);
        }

        for (Loop loop : result) {

            Unit head = loop.getHead();
            // Rebuilt for each loop because earlier loops may already have inserted gotos and
            // retargeted jumps, which changes the predecessors.
            BriefUnitGraph graph = new BriefUnitGraph(body);

            // predecessors of the loop head that lie outside the loop
            ArrayList<Unit> normalPreds = new ArrayList<Unit>();
            for (Unit unit : graph.getPredsOf(head)) {
                if (!loop.getLoopStatements().contains(unit)) {
                    normalPreds.add(unit);
                }
            }
            // With zero or one outside predecessor the loop is left as it is.
            if (normalPreds.size() > 1) {
                // single joined entry that all outside predecessors jump to
                JGotoStmt newInit = new JGotoStmt(head);

                // The joined goto goes right after the first predecessor that falls through, so
                // that unit reaches it by falling through. With none it goes last, where nothing
                // falls into it.
                Unit immeBefore = null;
                for (Unit unit : normalPreds) {
                    if (!unit.branches()) {
                        body.getUnits().insertAfter(newInit, unit);
                        immeBefore = unit;
                        break;
                    }
                }
                if (immeBefore == null) {
                    body.getUnits().addLast(newInit);
                }

                // For example, with outside predecessors a (an assignment), b (goto head) and c
                // (if ... goto head), the join goes right after a; b and c are retargeted to it,
                // and a reaches it by falling through.
                for (Unit unit : normalPreds) {

                    if (unit.equals(newInit)) {
                        continue;
                    }

                    // An outside goto that leads to the head can only be jumping to it, so it is
                    // simply retargeted.
                    if (unit instanceof JGotoStmt) {

                        JGotoStmt back1 = (JGotoStmt) unit;
                        back1.setTarget(newInit);

                    } else if (unit instanceof JIfStmt) {

                        JIfStmt back1 = (JIfStmt) unit;
                        // An if that jumps to the head is retargeted. Otherwise it reaches the
                        // head by falling through, so a goto to the join is placed after it to
                        // keep that path.
                        if (back1.getTarget().equals(head)) {

                            back1.setTarget(newInit);

                        } else {

                            JGotoStmt g = new JGotoStmt(newInit);
                            body.getUnits().insertAfter(g, back1);

                        }

                    } else if (!unit.branches()) {
                        // This unit already falls into the join, which was inserted directly after
                        // it.
                        if (unit.equals(immeBefore)) {
                            continue;
                        } else {
                            JGotoStmt g = new JGotoStmt(newInit);
                            body.getUnits().insertAfter(g, unit);
                        }
                    }
                }
            }
        }
    }

}
