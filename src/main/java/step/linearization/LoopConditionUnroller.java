/*
 * Unrolls the loops of one body, innermost first, until LoopFinder finds none. For each loop,
 * unroll picks a copy count from a positive integer constant in the first if exit's condition, or
 * the constructor's count otherwise. insertClonees lays copies of the loop statements one after
 * another behind the back jump, with updateConnection wiring each copy's edges and recording which
 * copied statements lead back to the head. swapCondition ends the chain with a ConditionSwapStmt
 * for the exit test and a goto to the exit target, then points each copy's back edges at the next
 * copy's head and the last copy's at that final part.
 */
package step.linearization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import soot.Body;
import soot.ConditionSwapStmt;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.Constant;
import soot.jimple.GotoStmt;
import soot.jimple.Jimple;
import soot.jimple.Stmt;
import soot.jimple.internal.AbstractBinopExpr;
import soot.jimple.internal.AbstractJimpleIntBinopExpr;
import soot.jimple.internal.JAssignStmt;
import soot.jimple.internal.JEqExpr;
import soot.jimple.internal.JGeExpr;
import soot.jimple.internal.JGotoStmt;
import soot.jimple.internal.JGtExpr;
import soot.jimple.internal.JIfStmt;
import soot.jimple.internal.JLeExpr;
import soot.jimple.internal.JLtExpr;
import soot.jimple.internal.JNeExpr;
import soot.jimple.toolkits.annotation.logic.Loop;
import soot.jimple.toolkits.annotation.logic.LoopFinder;
import soot.toolkits.graph.BriefUnitGraph;

class LoopConditionUnroller {
    /**
     * Copy count used when the exit condition gives no positive int constant; the original loop
     * body counts as one of these copies.
     */
    private int maxSize;
    private Body body;

    public LoopConditionUnroller(int unrollTimes, Body body) {
        this.maxSize = unrollTimes;
        this.body = body;
    }

    /**
     * Set by concrete to the integer it finds and kept between calls.
     */
    int op = 0;

    /**
     * Walks backwards through single-predecessor units to find the integer a value holds. A unit
     * with no def or several defs is stepped over to its predecessor; a unit whose single def is
     * some other value ends with false. A def of value with one use either reads an int literal,
     * stored in op, or copies another value, which is then followed from the predecessor. A unit
     * with zero or several predecessors gives false. E.g. "b = 5; a = b" asked for a at the second
     * unit follows b back and sets op to 5, provided "b = 5" also has one predecessor.
     */
    boolean concrete(Unit unit, Value value) {
        if (unit.getDefBoxes().size() == 1) {
            if (unit.getDefBoxes().get(0).getValue().equals(value)) {
                if (unit.getUseBoxes().size() == 1) {
                    ValueBox vb2 = unit.getUseBoxes().get(0);
                    BriefUnitGraph graph = new BriefUnitGraph(body);
                    if (graph.getPredsOf(unit).size() == 1) {
                        if (integer(vb2.getValue())) {
                            op = Integer.parseInt(vb2.getValue().toString());
                            return true;
                        } else {
                            return concrete(graph.getPredsOf(unit).get(0), vb2.getValue());
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            BriefUnitGraph graph = new BriefUnitGraph(body);
            if (graph.getPredsOf(unit).size() == 1) {
                return concrete(graph.getPredsOf(unit).get(0), value);
            } else {
                return false;
            }
        }
    }

    /**
     * True when the value's printed form parses as a Java int; locals, non-int constants and
     * numbers outside int range give false.
     */
    boolean integer(Value value) {
        try {
            Integer.parseInt(value.toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void unroll() {
        STEPLoop loop = getLoop();
        while (loop != null) {
            int size = maxSize;
            Unit firstExit = getFirstExit(loop);
            int op1 = 0;
            int op2 = 0;
            size = -1;
            try {
                if (firstExit instanceof JIfStmt) {
                    JIfStmt real = (JIfStmt) firstExit;
                    Value cond = real.getCondition();

                    if (cond instanceof AbstractJimpleIntBinopExpr) {
                        AbstractJimpleIntBinopExpr expr = (AbstractJimpleIntBinopExpr) cond;

                        // With "if i >= 10" op2 is 10, so the loop is laid out 10 times; op2 wins
                        // over op1 when both are positive. With "if 0 < n", op1 is 0 and op2 stays
                        // 0, so size remains -1 and maxSize is used below.
                        if (expr.getOp1() instanceof Constant) {
                            op1 = Integer.parseInt(expr.getOp1().toString());
                        }

                        if (expr.getOp2() instanceof Constant) {
                            op2 = Integer.parseInt(expr.getOp2().toString());
                        }

                        // Use a positive constant bound of the exit condition as unroll count
                        if (op2 > 0) {
                            size = op2;
                        } else if (op1 > 0) {
                            size = op1;
                        }
                    }

                }
            } catch (NumberFormatException e) {
                // A constant operand that isn't an int literal fails to parse and likewise falls
                // back to maxSize.
                System.out.println(firstExit);
                size = maxSize;
            }
            if (size == -1) {
                size = maxSize;
            }

            ArrayList<Unit> predUnits = new ArrayList<>();
            Unit headExit = getFirstExit(loop);
            if (!loop.head.equals(headExit)) {
                BriefUnitGraph graph = new BriefUnitGraph(body);
                // When head and exit differ, the units on the path from head to exit are kept so
                // swapCondition can copy them ahead of the final exit test, making the last copy
                // run the head code before testing.
                List<Unit> path = graph.getExtendedBasicBlockPathBetween(loop.head, headExit);
                // A join between head and exit leaves no single path (null); predUnits then stays
                // empty and the exit is checked right after the last copy.
                if (path != null) {
                    for (Unit unit : path) {
                        predUnits.add(unit);
                    }
                }
            }
            insertClonees(loop, size, predUnits);
            // The while loop ends only when getLoop returns null, so each insertClonees pass has
            // to leave the loop it handled without a back edge that LoopFinder would find again.
            loop = getLoop();
        }
    }

    private boolean constant(BriefUnitGraph graph, Unit unit, Value op1) {

        if (unit instanceof JAssignStmt) {
            JAssignStmt stmt = (JAssignStmt) unit;
            if (stmt.getLeftOp().equivTo(op1) && (stmt.getRightOp() instanceof Constant)) {
                return true;
            }
        }
        return false;
    }

    private int getConstant(BriefUnitGraph graph, Unit unit, Value op1) {
        JAssignStmt stmt = (JAssignStmt) unit;
        return Integer.parseInt(stmt.getRightOp().toString());
    }

    /**
     * The maxSize parameter is the count chosen by unroll, not the field. The original loop's back
     * edges, successors and clone lists are captured before any copy is made, because inserting
     * copies and gotos changes the live graph.
     */
    private void insertClonees(STEPLoop loop, int maxSize, ArrayList<Unit> predUnits) {
        unitsPointingToHead.clear();
        old2Clones.clear();
        heads.clear();
        originUnitPointingToHead.clear();
        succsOfUnit.clear();
        Unit last = loop.back;
        Unit firstExit = getFirstExit(loop);

        // Original statements that lead to the head are filed under the head itself, which becomes
        // the first entry of heads; each old2Clones list starts with the original, so index k
        // later means copy k.
        for (Unit unit : loop.loopStmts) {
            if (new BriefUnitGraph(body).getSuccsOf(unit).contains(loop.head)) {
                if (unitsPointingToHead.containsKey(loop.head)) {
                    unitsPointingToHead.get(loop.head).add(unit);
                } else {
                    ArrayList<Unit> list = new ArrayList<>();
                    list.add(unit);
                    unitsPointingToHead.put(loop.head, list);
                    heads.add(loop.head);
                }
            }

            ArrayList<Unit> clones = new ArrayList<Unit>();
            clones.add(unit);
            old2Clones.put(unit, clones);
        }

        for (Unit unit : new BriefUnitGraph(body).getPredsOf(loop.head)) {
            if (loop.loopStmts.contains(unit)) {
                originUnitPointingToHead.add(unit);
            }
        }

        // updateConnection reads these successors after copies have been inserted, when the live
        // graph would show the new fall-through edges instead of the original ones.
        for (Unit unit : loop.loopStmts) {
            ArrayList<Unit> list = new ArrayList<>();
            succsOfUnit.put(unit, list);
            for (Unit succ : new BriefUnitGraph(body).getSuccsOf(unit)) {
                succsOfUnit.get(unit).add(succ);
            }
        }

        // A back jump that is an if falls through to the exit; a goto keeps that edge once the
        // copies are put after it.
        if (last instanceof JIfStmt) {
            Unit exitGoto = Jimple.v().newGotoStmt(body.getUnits().getSuccOf(last));
            body.getUnits().insertAfter(exitGoto, last);
            last = exitGoto;
        }

        // The test i++ < maxSize passes maxSize - 1 times: with 3 it makes two copies, which with
        // the original give three bodies; a count of 1 or less makes none.
        int i = 1;
        while (i++ < maxSize) {

            old2CurrClone.clear();
            currClone2Old.clear();

            for (Unit unit : loop.loopStmts) {
                last = insertCloneAfter(unit, last);
                old2CurrClone.put(unit, last);
                old2Clones.get(unit).add(last);
                currClone2Old.put(last, last);
            }

            last = updateConnection(loop, last);
        }

        swapCondition(loop, last, firstExit, predUnits);
    }

    /**
     * Returns the first if exit in loopStmts order; other exits only throw into a handler outside
     * the loop. Throws when there is none.
     */
    private Unit getFirstExit(STEPLoop loop) {
        for (Unit curr : loop.loopStmts) {
            if (loop.exits.contains(curr)) {
                if (curr instanceof JIfStmt) {
                    return curr;
                }
            }
        }
        throw new UnsupportedOperationException("Loop without an if exit: " + loop.head);
    }

    /**
     * Walks the original statements and fixes the edges of their copies in the current copy
     * (old2CurrClone), using the saved original successors. A jump, or an if's fall-through, to
     * another loop statement goes to that statement's copy; an edge leaving the loop keeps its
     * target through the jump or an added goto; an edge to the head is not changed here but
     * recorded under this copy's head for swapCondition to redirect.
     */
    private Unit updateConnection(STEPLoop loop, Unit last) {
        for (Stmt node : loop.loopStmts) {
            if (node instanceof JIfStmt) {
                JIfStmt stmt = (JIfStmt) node;
                for (Unit out : succsOfUnit.get(node)) {
                    if (!loop.loopStmts.contains(out)) {

                        if (stmt.getTarget().equals(out)) {
                            ((JIfStmt) old2CurrClone.get(stmt)).setTarget(out);
                        } else {
                            // The clone's fall-through now leads to the next clone, so an
                            // out-of-loop fall-through needs an explicit goto. Behind the last
                            // clone it becomes last, so the next copy goes after it.
                            Unit exitGoto = Jimple.v().newGotoStmt(out);
                            body.getUnits().insertAfter(exitGoto, old2CurrClone.get(stmt));
                            if (old2CurrClone.get(stmt).equals(last)) {
                                last = exitGoto;
                            }
                        }
                    } else {
                        if (stmt.getTarget().equals(out)) {
                            if (out.equals(loop.head)) {
                                // loop end
                                if (unitsPointingToHead.containsKey(old2CurrClone.get(loop.head))) {
                                    unitsPointingToHead.get(old2CurrClone.get(loop.head)).add(old2CurrClone.get(node));
                                } else {
                                    ArrayList<Unit> list = new ArrayList<>();
                                    list.add(old2CurrClone.get(node));
                                    unitsPointingToHead.put(old2CurrClone.get(loop.head), list);
                                    heads.add(old2CurrClone.get(loop.head));
                                }
                            } else {
                                ((JIfStmt) old2CurrClone.get(stmt)).setTarget(old2CurrClone.get(out));
                            }
                        } else {
                            if (out.equals(loop.head)) {
                                if (unitsPointingToHead.containsKey(old2CurrClone.get(loop.head))) {
                                    unitsPointingToHead.get(old2CurrClone.get(loop.head)).add(old2CurrClone.get(node));
                                } else {
                                    ArrayList<Unit> list = new ArrayList<>();
                                    list.add(old2CurrClone.get(node));
                                    unitsPointingToHead.put(old2CurrClone.get(loop.head), list);
                                    heads.add(old2CurrClone.get(loop.head));
                                }
                            } else {
                                // The copy's fall-through would reach whatever follows it in the
                                // copy layout, so an explicit goto pins it to the copy of the
                                // original fall-through successor.
                                body.getUnits().insertAfter(Jimple.v().newGotoStmt(old2CurrClone.get(out)),
                                        old2CurrClone.get(stmt));
                            }
                        }
                    }
                }
            } else if (node instanceof JGotoStmt) {
                JGotoStmt stmt = (JGotoStmt) node;

                if (!loop.loopStmts.contains(stmt.getTarget())) {
                    Stmt target = (Stmt) stmt.getTarget();
                    if (target.equals(loop.head)) {
                        try {
                            throw new RuntimeException(
                                    "target of if statement outside of loop block, and target of if statement is head");
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ((JGotoStmt) old2CurrClone.get(stmt)).setTarget(target);
                    }
                } else {
                    Stmt target = (Stmt) stmt.getTarget();
                    if (target.equals(loop.head)) {
                        if (unitsPointingToHead.containsKey(old2CurrClone.get(loop.head))) {
                            unitsPointingToHead.get(old2CurrClone.get(loop.head)).add(old2CurrClone.get(node));
                        } else {
                            ArrayList<Unit> list = new ArrayList<>();
                            list.add(old2CurrClone.get(node));
                            unitsPointingToHead.put(old2CurrClone.get(loop.head), list);
                            heads.add(old2CurrClone.get(loop.head));
                        }
                    } else {
                        ((JGotoStmt) old2CurrClone.get(stmt)).setTarget(old2CurrClone.get(target));
                    }
                }
            } else {
                // Other statements can only fall through, so just their edge into the head is
                // recorded; a fall-through to another loop statement is left to the order in which
                // the copies were laid out.
                for (Unit out : succsOfUnit.get(node)) {
                    if (out.equals(loop.head)) {
                        if (unitsPointingToHead.containsKey(old2CurrClone.get(loop.head))) {
                            unitsPointingToHead.get(old2CurrClone.get(loop.head)).add(old2CurrClone.get(node));
                        } else {
                            ArrayList<Unit> list = new ArrayList<>();
                            list.add(old2CurrClone.get(node));
                            unitsPointingToHead.put(old2CurrClone.get(loop.head), list);
                            heads.add(old2CurrClone.get(loop.head));
                        }
                    }
                }
            }
        }
        return last;
    }

    private void swapCondition(STEPLoop loop, Unit last, Unit firstExit, ArrayList<Unit> predUnits) {
        Unit finalHead = null;

        // When the exit is not the head, copies of the head-to-exit path open the final part and
        // finalHead is the first of them, so the last copy's back edges rerun that path before the
        // exit test.
        if (!loop.head.equals(firstExit) && !predUnits.isEmpty()) {
            List<Unit> predsStmt = new ArrayList<>();
            for (Unit unit : predUnits) {
                // The copies follow one another in path order, so a goto on the path is left
                // out; its copy would jump back into the original loop.
                if (unit instanceof JGotoStmt) {
                    continue;
                }
                Unit clone = (Unit) unit.clone();
                predsStmt.add(clone);
                old2Clones.get(unit).add(clone);
            }
            // The path ends at the exit itself, whose copy is dropped: the ConditionSwapStmt below
            // takes its place.
            predsStmt.remove(predsStmt.size() - 1);
            body.getUnits().insertAfter(predsStmt, last);
            finalHead = predsStmt.get(0);
            last = predsStmt.get(predsStmt.size() - 1);
        }

        ExprType newType = null;
        Value leftValue = null;
        Value rigthValue = null;
        if (firstExit instanceof JIfStmt) {
            JIfStmt stmt = (JIfStmt) firstExit;
            AbstractBinopExpr expr = (AbstractBinopExpr) stmt.getCondition();
            leftValue = expr.getOp1();
            rigthValue = expr.getOp2();

            // Negate the condition when the branch target stays inside the loop
            if (loop.loopStmts.contains(stmt.getTarget())) {
                if (expr instanceof JNeExpr) {
                    newType = ExprType.EQ;
                } else if (expr instanceof JLtExpr) {
                    newType = ExprType.GE;
                } else if (expr instanceof JGtExpr) {
                    newType = ExprType.LE;
                } else if (expr instanceof JGeExpr) {
                    newType = ExprType.LT;
                } else if (expr instanceof JEqExpr) {
                    newType = ExprType.NE;
                } else if (expr instanceof JLeExpr) {
                    newType = ExprType.GT;
                } else {
                    System.out.println(expr.getClass());
                    throw new UnsupportedOperationException();
                }
            } else {
                // A target outside the loop means the branch itself leaves, so the condition keeps
                // its sense; either way newType is the test under which the loop is left, e.g. "if
                // i < n goto body" with body inside the loop gives GE.
                if (expr instanceof JNeExpr) {
                    newType = ExprType.NE;
                } else if (expr instanceof JLtExpr) {
                    newType = ExprType.LT;
                } else if (expr instanceof JGtExpr) {
                    newType = ExprType.GT;
                } else if (expr instanceof JGeExpr) {
                    newType = ExprType.GE;
                } else if (expr instanceof JEqExpr) {
                    newType = ExprType.EQ;
                } else if (expr instanceof JLeExpr) {
                    newType = ExprType.LE;
                } else {
                    System.out.println(expr.getClass());
                    throw new UnsupportedOperationException();
                }
            }
        } else if (firstExit instanceof JAssignStmt) {
            try {
                throw new RuntimeException(firstExit.getClass().toString());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            try {
                throw new RuntimeException(firstExit.getClass().toString());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        ConditionSwapStmt newStmt = new ConditionSwapStmt(leftValue, rigthValue, newType);
        body.getUnits().insertAfter(newStmt, last);
        old2Clones.get(firstExit).add(newStmt);

        if (finalHead == null) {
            finalHead = newStmt;
        }

        if (loop.targets.get(firstExit).size() > 1) {
            throw new UnsupportedOperationException(
                    "Multi-targets of one exit not supported yet: " + loop.targets.get(firstExit));
        }

        // The goto sends control from the condition statement to the exit's single target, and
        // condSwapedMap in Linearization pairs the two statements.
        GotoStmt gotostmt = Jimple.v().newGotoStmt((Unit) loop.targets.get(firstExit).toArray()[0]);
        body.getUnits().insertAfter(gotostmt, newStmt);

        Linearization.condSwapedMap.put(newStmt, gotostmt);

        // heads are in copy order, so index + 1 in the head's old2Clones list is the next copy's
        // head. The last copy's edges go to finalHead: the cloned head from predUnits, or the
        // ConditionSwapStmt when there is none. With maxSize 3, heads are h0, h1, h2, and h2's
        // edges go to finalHead. Clones keep the original's jump targets, so an edge is matched
        // against the original head.
        for (Unit head : heads) {
            int index = heads.indexOf(head);
            for (Unit pred : unitsPointingToHead.get(head)) {
                redirectUnitTohead(pred, loop.head,
                        index + 1 < heads.size() ? old2Clones.get(loop.head).get(index + 1) : finalHead);
            }
        }
    }

    /**
     * Per-loop state shared by insertClonees, updateConnection and swapCondition, reset at the
     * start of each insertClonees: heads lists the original head and then each copy's head, and
     * unitsPointingToHead maps each of those to the statements of that copy that lead back to the
     * loop head.
     */
    private HashMap<Unit, ArrayList<Unit>> unitsPointingToHead = new HashMap<>();
    private ArrayList<Unit> heads = new ArrayList<>();
    /**
     * Maps each original statement to its copy in the copy being built; this map and currClone2Old
     * are cleared before each copy.
     */
    private HashMap<Unit, Unit> old2CurrClone = new HashMap<>();
    private HashMap<Unit, Unit> currClone2Old = new HashMap<>();
    private ArrayList<Unit> originUnitPointingToHead = new ArrayList<>();
    private HashMap<Unit, ArrayList<Unit>> succsOfUnit = new HashMap<>();

    /**
     * Sends pred's edge into oldHead to newHead: an if that jumps there is retargeted, while an if
     * that falls through into it, or a non-branching unit, gets a goto to newHead right after it.
     * A goto is retargeted without checking, since its only successor is its target.
     */
    private void redirectUnitTohead(Unit pred, Unit oldHead, Unit newHead) {
        if (pred instanceof JIfStmt) {
            JIfStmt stmt = (JIfStmt) pred;
            if (stmt.getTarget().equals(oldHead)) {
                stmt.setTarget(newHead);
            } else {
                body.getUnits().insertAfter(Jimple.v().newGotoStmt(newHead), stmt);
            }
        } else if (pred instanceof JGotoStmt) {
            JGotoStmt stmt = (JGotoStmt) pred;

            stmt.setTarget(newHead);

        } else {
            body.getUnits().insertAfter(Jimple.v().newGotoStmt(newHead), pred);
        }
    }

    /**
     * Runs LoopFinder afresh on the current body and returns an innermost loop, or null when there
     * are none.
     */
    private STEPLoop getLoop() {
        // The body changes with every unroll, so loops are found again on each call rather than
        // reused.
        LoopFinder loopFinder = new LoopFinder();
        loopFinder.transform(body);

        ArrayList<STEPLoop> list = new ArrayList<>();
        Collection<Loop> loops = loopFinder.getLoops(body);
        if (loops.isEmpty()) {
            return null;
        }
        for (Loop loop : loops) {
            Collection<Stmt> exits = loop.getLoopExits();
            // For each exit, the statements it leaves to; swapCondition takes the target of its
            // final goto from here.
            HashMap<Stmt, Collection<Stmt>> targets = new HashMap<Stmt, Collection<Stmt>>();
            for (Stmt stmt : exits) {
                targets.put(stmt, loop.targetsOfLoopExit(stmt));
            }

            list.add(new STEPLoop(loop.getHead(), loop.getBackJumpStmt(), loop.getLoopStatements(), exits,
                    targets));
        }

        if (list.isEmpty()) {
            return null;
        }

        // A nested loop has fewer statements than the loop around it, so the smallest is innermost.
        return Collections.min(list, Comparator.comparingInt(l -> l.loopStmts.size()));
    }

    /**
     * For each original loop statement: itself, then its copy in each unrolled copy in order, then
     * any copy swapCondition adds (a path copy, or for the first exit the ConditionSwapStmt).
     * swapCondition takes the next copy's head from the head's list.
     */
    private HashMap<Unit, ArrayList<Unit>> old2Clones = new HashMap<>();

    /**
     * Tags are copied onto the clone explicitly, and returning the clone lets the caller insert
     * the next copy after it.
     */
    private Unit insertCloneAfter(Unit toClone, Unit node) {
        Unit clone = (Unit) toClone.clone();
        clone.addAllTagsOf(toClone);
        body.getUnits().insertAfter(clone, node);
        return clone;
    }
}
