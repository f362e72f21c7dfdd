/*
 * Holds one loop as statements: its head, its back statement, its body statements, its exit
 * statements, and a map from statements to their target statements. clone duplicates every body
 * statement and points the copy's head, back, exits and targets at those duplicates.
 */
package step.linearization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import soot.jimple.Stmt;

class STEPLoop {
    public Stmt head;
    public Stmt back;
    public ArrayList<Stmt> loopStmts = new ArrayList<Stmt>();
    public ArrayList<Stmt> exits = new ArrayList<Stmt>();
    public HashMap<Stmt,ArrayList<Stmt>> targets = new HashMap<Stmt,ArrayList<Stmt>>();

    /**
     * The contents are copied into new lists, so later changes to the caller's collections do not
     * reach this loop. The Stmt objects themselves are shared.
     */
    public STEPLoop(Stmt head, Stmt back, List<Stmt> loopStmts, 
            Collection<Stmt> exits, HashMap<Stmt,Collection<Stmt>> targets) {
        this.head = head;
        this.back = back;
        for(Stmt stmt : loopStmts) {
            this.loopStmts.add(stmt);
        }
        for(Stmt stmt : exits) {
            this.exits.add(stmt);
        }
        for(Stmt stmt : targets.keySet()) {
            ArrayList<Stmt> list = new ArrayList<Stmt>();
            for(Stmt target : targets.get(stmt)) {
                list.add(target);
            }
            this.targets.put(stmt, list);
        }
    }

    /**
     * Leaves head and back null. clone fills them in.
     */
    public STEPLoop() {
    }

    @Override
    public STEPLoop clone() {
        STEPLoop loop = new STEPLoop();
        HashMap<Stmt,Stmt> old2new = new HashMap<Stmt,Stmt>();
        for(Stmt stmt : loopStmts) {
            // old2new must be complete before targets are remapped below. If head or back is not
            // in loopStmts, that field of the copy stays null.
            Stmt last = (Stmt) stmt.clone();
            old2new.put(stmt, last);
            if(stmt.equals(this.head)) {
                loop.head = last;
            }
            if(stmt.equals(this.back)) {
                loop.back = last;
            }
            if(exits.contains(stmt)) {
                loop.exits.add(last);
            }
            // This holds for every statement taken from loopStmts, so each clone is appended in
            // the original order.
            if(loopStmts.contains(stmt)) {
                loop.loopStmts.add(last);
            }
        }
        // A key or target outside loopStmts has no entry in old2new and becomes null in the copy,
        // for example a target outside the loop.
        for(Stmt stmt : targets.keySet()) {
            ArrayList<Stmt> newlist = new ArrayList<Stmt>();
            loop.targets.put(old2new.get(stmt), newlist);
            for(Stmt target : targets.get(stmt)) {
                newlist.add(old2new.get(target));
            }
        }
        return loop;
    }
}
