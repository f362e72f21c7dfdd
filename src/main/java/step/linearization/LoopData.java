/*
 * Plain holder for four Unit references and a list of loop statements, with no logic of its own;
 * the fields are package-visible, so code in the same package can bypass the accessors.
 */
package step.linearization;

import java.util.ArrayList;
import java.util.List;

import soot.Unit;
import soot.jimple.Stmt;

public class LoopData {

    Unit head;
    Unit back;
    Unit exit;
    Unit target;

    /**
     * Starts as an empty list. getLoopStmts returns this live list, and setLoopStmts puts the
     * caller's list in its place without copying it.
     */
    List<Stmt> loopStmts = new ArrayList<Stmt>();

    public Unit getHead() {
        return head;
    }

    public void setHead(Unit head) {
        this.head = head;
    }

    public Unit getBack() {
        return back;
    }

    public void setBack(Unit back) {
        this.back = back;
    }

    public Unit getExit() {
        return exit;
    }

    public void setExit(Unit exit) {
        this.exit = exit;
    }

    public Unit getTarget() {
        return target;
    }

    public void setTarget(Unit target) {
        this.target = target;
    }

    public List<Stmt> getLoopStmts() {
        return loopStmts;
    }

    public void setLoopStmts(List<Stmt> list) {
        this.loopStmts = list;
    }
}
