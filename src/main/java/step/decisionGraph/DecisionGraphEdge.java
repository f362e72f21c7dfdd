/*
 * Holds what one decision-graph edge carries: the plain assertion list, null and not-null
 * assertions keyed by the value they test, function definitions, state-change units, the source
 * Jimple statement, and then/else/decision-point flags. The add*From methods merge another edge's
 * content into this one. The getters return the live collections, so changes made through them
 * alter this edge.
 */
package step.decisionGraph;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import soot.Unit;
import soot.jimple.Stmt;

import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;

public class DecisionGraphEdge {
	private boolean thenEdge = false;
	private boolean elseEdge = false;
	
	/**
	 * Keeps insertion order and duplicates. The count of entries decides hasSyntheticAssertions.
	 */
	private final List<SMTExpr> assertions = new LinkedList<SMTExpr>();
	/**
	 * Keyed by the tested value, so a second assertion for the same value replaces the first. The
	 * same holds for notNullAssertions.
	 */
	private final Map<SMTExpr,SMTExpr> nullAssertions = new HashMap<SMTExpr,SMTExpr>();
	private final Map<SMTExpr,SMTExpr> notNullAssertions = new HashMap<SMTExpr,SMTExpr>();	
	private final List<SMTDefun> definitions = new LinkedList<SMTDefun>();
	private final List<Unit> stateChanges = new LinkedList<Unit>();
	private Stmt jimpleStmt;
	private boolean decisionPoint;
	
	public DecisionGraphEdge() {
	}
	
	public Stmt getJimpleStmt() {
		return this.jimpleStmt;
	}
	
	public void setJimpleStmt(Stmt jimpleStmt) {
		this.jimpleStmt = jimpleStmt;
	}

	public void addAssertion(SMTExpr assertion) {
		this.assertions.add(assertion);
	}

	public void addNullAssertion(SMTExpr value, SMTExpr assertion) {
		this.nullAssertions.put(value, assertion);
	}

	public  void addNotNullAssertion(SMTExpr value, SMTExpr assertion) {
		this.notNullAssertions.put(value, assertion);
	}
	
	public void addDefinition(SMTDefun definition) {
		this.definitions.add(definition);
	}
	
	public void addStateChange(Unit stateChange) {
		this.stateChanges.add(stateChange);
	}

	/**
	 * Appends the other edge's list after this one's. For the two maps, keys the edges share take
	 * the other edge's assertion.
	 */
	public void addAssertionsFrom(DecisionGraphEdge other) {
		this.assertions.addAll(other.getAssertions());
		this.nullAssertions.putAll(other.getNullAssertions());
		this.notNullAssertions.putAll(other.getNotNullAssertions());
	}
	
	public void addDefinitionsFrom(DecisionGraphEdge other) {
		this.definitions.addAll(other.getDefinitions());
	}

	public void addStateChangesFrom(DecisionGraphEdge other) {
		this.stateChanges.addAll(other.getStateChanges());
	}

	public void addAllFrom(DecisionGraphEdge other) {
		this.addAssertionsFrom(other);
		this.addDefinitionsFrom(other);
		this.addStateChangesFrom(other);
	}

	
	public List<SMTExpr> getAssertions() {
		return assertions;
	}

	public Map<SMTExpr, SMTExpr> getNullAssertions() {
		return nullAssertions;
	}

	public Map<SMTExpr, SMTExpr> getNotNullAssertions() {
		return notNullAssertions;
	}
	
	public List<SMTDefun> getDefinitions() {
		return definitions;
	}	

	public List<Unit> getStateChanges() {
		return stateChanges;
	}

	public String toString() {
		return assertions + " / " +  definitions + " / " + nullAssertions.keySet() + " / " + notNullAssertions.keySet();
	}
	
	/**
	 * True only when the plain list holds two or more assertions. Entries in the null and not-null
	 * maps do not count.
	 */
	public boolean hasSyntheticAssertions() {
	    //FIXME alternatively check of contains a synthetic assertion
	    if (this.assertions.size() > 1) {
                return true;
            }
	    else {
                return false;
            }
	}

        /**
         * Scans the plain list for any assertion whose isSwapAssertion() is true. It returns false
         * when the list is empty.
         */
        public boolean hasLoopTermAssertion() {
            for (SMTExpr assertion : assertions) {
                if (assertion.isSwapAssertion()) {
                    return true;
                }
            }
            return false;
        }

	
	public void setThenEdge(boolean thenEdge) {
		this.thenEdge = thenEdge;
	}
	
	public boolean isThenEdge() {
		return this.thenEdge;
	}
	
	public void setElseEdge(boolean elseEdge) {
		this.elseEdge = elseEdge;
	}
	
	public boolean isElseEdge() {
		return this.elseEdge;
	}
	
	public void setDecisionPoint(boolean decisionPoint) {
		this.decisionPoint = decisionPoint;
	}
	
	public boolean isDecisionPoint() {
		return this.decisionPoint;
	}

        /**
         * Empties all three assertion collections. Definitions, state changes, the statement and
         * the flags are kept.
         */
        public void removeAssertions() {
            this.nullAssertions.clear();
            this.notNullAssertions.clear();
            this.assertions.clear();
        }
}
