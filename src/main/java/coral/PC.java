/*
 * Stores the SMT constraint list given at construction and returns that same list as a
 * wildcard-typed collection.
 */
package coral;

import java.util.Collection;
import java.util.List;

import step.decisionGraph.ast.SMTExpr;

public class PC {
	List<SMTExpr> constraints;

	public Collection<? extends SMTExpr> getConstraints() {
		return constraints;
	}
	
	public PC(List<SMTExpr> constraints) {
		this.constraints = constraints;
	}
}
