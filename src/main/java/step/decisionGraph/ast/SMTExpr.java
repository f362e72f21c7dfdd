package step.decisionGraph.ast;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import soot.Unit;

/**
 * Base of the SMT expression tree. Children live in a list copied at construction.
 */
public abstract class SMTExpr  {

	protected final List<SMTExpr> children;
	protected SMTExpr smtExpr;
	protected boolean swapAssertion;
        protected Set<String> parameters;
        protected static final StringBuilder sb = new StringBuilder();
	
	public Set<String> getParameters() {
		return parameters;
	}


	public void setParameters(Set<String> parameters) {
		this.parameters = parameters;
	}


	protected SMTExpr (List<? extends SMTExpr> children) {
		// Copied so later changes to the caller's list do not reach this expression.
		this.children = new LinkedList<>(children);
	}
	
	public List<SMTExpr> getChildren() {
		// Returns the live list, so changes made through it alter this expression.
		return this.children;
	}


    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashing and equality at this level use only the child lists. Any two SMTExprs with equal
        // children compare equal, whatever their subclass.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.children == null) ? 0 : this.children.hashCode());
        return result;
    }
	
	/**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof SMTExpr))
            return false;
        SMTExpr other = (SMTExpr) obj;
        if (this.children == null) {
            if (other.children != null)
                return false;
        } else if (!this.children.equals(other.children))
            return false;
        return true;
    }
	
	/**
	 * Collected in traversal order with duplicates kept.
	 */
	public Collection<SMTLiteral> getAllLiterals() {
		Collection<SMTLiteral> result = new LinkedList<>();
		for (SMTExpr exp : this.children) {
			result.addAll(exp.getAllLiterals());
		}
		return result;
	}

	/**
	 * Create a new expression by substituting a literal with an expression.
	 * @param lhs Literal to be substituted
	 * @param rhs Expression to replace lhs with.
	 * @return Expression with substitutions made.
	 */
	public abstract SMTExpr substitute (SMTLiteral lhs, SMTExpr rhs);
	
	protected List<SMTExpr> substituteInChildren (SMTLiteral lhs, SMTExpr rhs) {
	    List<SMTExpr> newChildren = new LinkedList<>();
	    for (SMTExpr child : this.children){
	        newChildren.add(child.substitute(lhs,rhs));
	    }
	    return newChildren;
	}

	/**
	 * Create a new expression by substituting an expression with another expression.
	 * @param lhs Expression to be substituted
	 * @param rhs Expression to replace lhs with.
	 * @return Expression with substitutions made.
	 */
	public abstract SMTExpr substitute (SMTExpr lhs, SMTExpr rhs);
	
	protected List<SMTExpr> substituteInChildren (SMTExpr lhs, SMTExpr rhs) {
	    List<SMTExpr> newChildren = new LinkedList<>();
	    for (SMTExpr child : this.children){
	        newChildren.add(child.substitute(lhs,rhs));
	    }
	    return newChildren;
	}

    /**
     * Create a new expression by resolving all the phi nodes for the given unit.
     * @param unit Unit the phi nodes are resolved for.
     * @return Expression with phi nodes resolved.
     */
    public abstract SMTExpr resolvePhi(Unit unit);


    protected List<SMTExpr> resolveInChildren(Unit unit) {
        List<SMTExpr> newChildren = new LinkedList<>();
        for (SMTExpr child : this.children){
            newChildren.add(child.resolvePhi(unit));
        }
        return newChildren;
    }

    public abstract void apply(SMTExprSwitch<?> sw);

    public void setSMTExpr(SMTExpr smtExpr){
        this.smtExpr = smtExpr;
    }
    public SMTExpr getSMTExpr(){
        return this.smtExpr;
    }
    
    public Collection<SMTDefunCall> getAllDefunCalls() {
    	Collection<SMTDefunCall> result = new LinkedList<>();
    	for (SMTExpr exp : this.children) {
    		result.addAll(exp.getAllDefunCalls());
    	}
    	return result;
    }

    /**
     * Duplicates are kept. Which literals count as variables is decided by each literal.
     */
    public Collection<SMTLiteral> getAllVariableLiterals() {
		Collection<SMTLiteral> result = new LinkedList<>();
		for (SMTExpr exp : this.children) {
			result.addAll(exp.getAllVariableLiterals());
		}
		return result;
	}

    public abstract void getAllRefAndPriVars(Set<SMTLiteral> parameters);
    public abstract void getAllParameters(Set<String> parameters);

    public boolean isSwapAssertion() {
		return swapAssertion;
	}


	/**
	 * The flag can only be raised; nothing here clears it.
	 */
	public void setSwapAssertion() {
		this.swapAssertion = true;
	}
	/**
	 * Parameters are computed on the first call and cached. setParameters replaces that cache.
	 * Provided Constants.phiVarsNumber is positive, the size cap does not affect emptiness: the
	 * set is empty exactly when no parameter exists.
	 */
	public final boolean isConstant() {
	    if (parameters == null) {
	        parameters = new HashSet<>();
	        this.getAllParameters(parameters);
	    }
	    
	    return parameters.isEmpty();
	}


}
