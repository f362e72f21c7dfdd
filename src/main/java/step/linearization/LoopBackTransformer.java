/*
 * Gives each loop a single back edge: when several loop statements lead into the loop head, one
 * shared goto to the head is added and those edges are routed through it. LoopFinder's loops are
 * collected once up front, while a fresh BriefUnitGraph is built per loop so that gotos added for
 * earlier loops are part of the edges examined.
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

public class LoopBackTransformer extends BodyTransformer {
    protected void internalTransform(Body body, String phase, Map options) {
        LoopFinder lf = new LoopFinder();
        lf.transform(body);
        Collection<Loop> lps = lf.getLoops(body);
        ArrayList<Loop> loops = new ArrayList<Loop>();
        for (Loop loop : lps) {
            loops.add(loop);
        }
        ArrayList<Unit> list = new ArrayList<Unit>();
        for (Unit u : body.getUnits()) {
            list.add(u);
        }

        for (Loop loop : loops) {
            Unit head = loop.getHead();
            BriefUnitGraph graph = new BriefUnitGraph(body);

            ArrayList<Unit> loopBacks = new ArrayList<Unit>();

            // A loop statement with the head among its successors is a back edge, whether it jumps
            // there or falls through into it.
            for (Unit unit : loop.getLoopStatements()) {
                if (graph.getSuccsOf(unit).contains(head)) {
                    loopBacks.add(unit);
                }
            }

            // Merge several back edges into a single goto to the loop head
            if (loopBacks.size() > 1) {
                // For example, back edges from "if x goto head" and "goto head" both end up
                // targeting one new "goto head", which is appended at the end of the body since
                // neither of them falls through.
                JGotoStmt newBack = new JGotoStmt(head);
                Unit immeBefore = null;
                // The shared goto goes right after the first unit that falls through into the
                // head, and takes over that fall-through edge. With none it goes last, where
                // nothing falls into it.
                for (Unit unit : loopBacks) {
                    if (!unit.branches()) {
                        body.getUnits().insertAfter(newBack, unit);
                        immeBefore = unit;
                        break;
                    }
                }
                if (immeBefore == null) {
                    body.getUnits().addLast(newBack);
                }

                for (Unit unit : loopBacks) {
                    if (unit.equals(newBack)) {
                        continue;
                    }

                    // A jump that went to the head now goes to the shared goto; an if whose target
                    // is elsewhere reached the head by falling through, so it gets a goto to the
                    // shared one right after it.
                    if (unit instanceof JGotoStmt) {
                        JGotoStmt real = (JGotoStmt) unit;
                        real.setTarget(newBack);
                    } else if (unit instanceof JIfStmt) {
                        JIfStmt real = (JIfStmt) unit;
                        if (real.getTarget().equals(head)) {
                            real.setTarget(newBack);
                        } else {
                            JGotoStmt back1 = new JGotoStmt(newBack);
                            body.getUnits().insertAfter(back1, real);
                        }
                    } else if (!unit.branches() && unit.equals(immeBefore)) {
                        continue;
                    } else if (!unit.branches()) {
                        JGotoStmt back1 = new JGotoStmt(newBack);
                        body.getUnits().insertAfter(back1, unit);
                    }
                }
            }
        }
    }
}
