/*
 * Represents a call of a user-defined function whose callable is itself an expression. Unlike
 * SMTBuiltinCall, getChildren exposes the callable as the first element, and substitution by
 * literal and phi resolution also rewrite the callable. The callable is also reported by
 * getAllRefAndPriVars.
 */
package step.decisionGraph.ast;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import soot.Unit;

import step.Constants;

public class SMTDefunCall extends SMTCall {

	private SMTDefunCall(SMTExpr callable, List<SMTExpr> children) {
		super(callable,children);
	}

	private SMTDefunCall(SMTExpr callable, SMTExpr ... children ) {
		this(callable, Arrays.asList(children));
	}

	static Map<Integer,SMTDefunCall> cachedDefunCalls = new HashMap<Integer,SMTDefunCall>();
	public static SMTDefunCall get(SMTExpr callable, SMTExpr ... children) {
		return new SMTDefunCall (callable,children);
		
	}
	public static SMTDefunCall get(SMTExpr callable, List<SMTExpr> children) {
		return new SMTDefunCall (callable,children);
	}
	
	

    @Override
    public List<SMTExpr> getChildren() {
        // Returns a fresh list, so adding to it leaves the call unchanged; the children field
        // itself holds only the arguments.
        List<SMTExpr> result = new LinkedList<>(super.getChildren());
        result.add(0,this.callable);
        return result;
    }
	
	
    @Override
    public SMTDefunCall substitute(SMTLiteral lhs, SMTExpr rhs) {
        return SMTDefunCall.get(callable.substitute(lhs, rhs),substituteInChildren(lhs,rhs));
    }

    @Override
    public SMTDefunCall resolvePhi(Unit unit){
        return new SMTDefunCall(this.callable.resolvePhi(unit), resolveInChildren(unit));
    }

    public void apply(SMTExprSwitch<?> sw) {
        sw.caseSMTDefunCall(this);
    }
	@Override
	public SMTExpr substitute(SMTExpr lhs, SMTExpr rhs) {
		if (this.equals(lhs))
		    return rhs;
		
		
		// In this overload the callable is kept as is, and only the arguments are rewritten.
		return SMTDefunCall.get(this.callable,substituteInChildren(lhs,rhs));
	}
	@Override
	public Collection<SMTDefunCall> getAllDefunCalls() {
		// Reports only this call; calls nested inside its arguments are not collected.
		return Collections.singleton(this);
	}
	@Override
	public void getAllParameters(Set<String> parameters) {
		for (SMTExpr exp : this.children) {
			if (parameters.size() < Constants.phiVarsNumber)
				exp.getAllParameters(parameters);
		}
		
	}
	@Override
	public void getAllRefAndPriVars(Set<SMTLiteral> parameters) {
		// The cast requires the callable to be an SMTLiteral.
		parameters.add((SMTLiteral) callable);
		for (SMTExpr exp : this.children) {
			exp.getAllRefAndPriVars(parameters);
		}
	}

}
