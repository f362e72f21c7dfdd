package step.decisionGraph.ast;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Application of a callable to the argument children. Equality, hashing and printing include the
 * callable, so (< x 5) and (> x 5) differ.
 */
public abstract class SMTCall extends SMTExpr {

	protected final SMTExpr callable;

	protected SMTCall(SMTExpr callable, List<SMTExpr> children) {
		super(children);
		this.callable = callable;
	}

	public SMTExpr getCallable() {
		return this.callable;
	}

	/**
	 * Walks getChildren(), so a defun call also reports its head. A head met this way is linked
	 * back to this call through setSMTExpr, which lets callers reach its arguments.
	 */
	@Override
	public Collection<SMTLiteral> getAllLiterals() {
		Collection<SMTLiteral> result = new LinkedList<>();
		for (SMTExpr exp : this.getChildren()) {
			if (exp == this.callable)
				exp.setSMTExpr(this);
			result.addAll(exp.getAllLiterals());
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((this.callable == null) ? 0 : this.callable.hashCode());
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SMTCall))
			return false;
		if (!super.equals(obj))
			return false;
		SMTCall other = (SMTCall) obj;
		if (this.callable == null) {
			if (other.callable != null)
				return false;
		} else if (!this.callable.equals(other.callable))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Example output: (bvadd x 1).
		StringBuilder result = new StringBuilder("(" + this.callable);
		for (SMTExpr child : this.children) {
			result.append(" " + child);
		}
		result.append(")");
		return result.toString();
	}
}
