/*
 * Represents a non-branching statement that carries a binary condition, a map of assignment lists
 * keyed by a following unit, and a string-to-integer update map. Assignments are collected with
 * pushFrameStmt, read back per unit with getFrameStmts and dropped together with cleanFrameStmt.
 * applyDecisionStmt dispatches the statement only to NonSSAJimpleSwitch or DynamicSSAJimpleSwitch.
 */
package soot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soot.jimple.internal.AbstractBinopExpr;
import soot.jimple.internal.AbstractStmt;
import soot.jimple.internal.JAssignStmt;
import soot.util.Switch;

import step.exploring.dfs.nonSSA.DynamicSSAJimpleSwitch;
import step.exploring.dfs.nonSSA.NonSSAJimpleSwitch;

public class DecisionStmt extends AbstractStmt {

    private AbstractBinopExpr condition = null;
    private int order;
    /**
     * Created lazily by the first pushFrameStmt, so it stays null until something is pushed.
     */
    HashMap<Unit, ArrayList<JAssignStmt>> frameStmts;
    private HashMap<String, Integer> updates;

    public DecisionStmt(AbstractBinopExpr cond) {
        condition = cond;
    }

    public AbstractBinopExpr getCondition() {
        return condition;
    }
    
    public void setCondition(AbstractBinopExpr condition) {
        this.condition = condition;
    }

	@Override
	public void toString(UnitPrinter up) {

	}

	@Override
	public boolean fallsThrough() {
		return true;
	}

	@Override
	public boolean branches() {
		return false;
	}

	@Override
	public Object clone() {
		return null;
	}

    /**
     * A switch of any other type is silently ignored here.
     */
    public void applyDecisionStmt(Switch sw) {
        if (sw instanceof NonSSAJimpleSwitch) {
            ((NonSSAJimpleSwitch) sw).caseDecisionStmt(this);
        } else if(sw instanceof  DynamicSSAJimpleSwitch){
            ((DynamicSSAJimpleSwitch)sw).caseDecisionStmt(this);
        }
    }

    @Override
	public void setOrder(int i) {
		this.order=i;
	}

	@Override
	public int order() {
		return order;
    }
    
    /**
     * Appends to the list for next in push order. For example, two pushes with the same next unit
     * give a two-element list, while a new key starts a one-element list.
     */
    public void pushFrameStmt(Unit next, JAssignStmt new_stmt) {
        if (frameStmts == null) {
            frameStmts = new HashMap<Unit, ArrayList<JAssignStmt>>();
        }
        if (frameStmts.containsKey(next)) {
            frameStmts.get(next).add(new_stmt);
        } else {
            ArrayList<JAssignStmt> stmts = new ArrayList<JAssignStmt>();
            stmts.add(new_stmt);
            frameStmts.put(next, stmts);
        }
    }

    /**
     * Returns null both when nothing was ever pushed and when next has no entry, so callers must
     * check for null.
     */
    public List<JAssignStmt> getFrameStmts(Unit next) {
        if (frameStmts == null) {
            return null; 
        } else {
            return frameStmts.get(next);       
        }
    }

    /**
     * Empties every per-unit list at once but keeps the map object.
     */
    public void cleanFrameStmt() {
        if (frameStmts != null) {
            frameStmts.clear();
        }
    }

    @Override
    public HashMap<String, Integer> getUpdates() {
        return this.updates;
    }

    @Override
    public void setUpdates(HashMap<String, Integer> updates) {
        this.updates = updates;
    }
}
