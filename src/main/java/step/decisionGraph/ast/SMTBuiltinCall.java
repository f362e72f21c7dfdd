/*
 * Represents the application of a solver-builtin operator such as "=", "ite" or "select" to child
 * expressions. Callers outside the class create it through the static get overloads, which forward
 * to private constructors. String operator names become SMTLiteral instances of SMTBuiltinType via
 * SMTLiteral.get, so repeated names share one literal. Substitution and phi resolution keep the
 * operator and rebuild only the children, and the collector methods walk the children alone.
 */
package step.decisionGraph.ast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import soot.Unit;

import step.Constants;
import step.decisionGraph.type.SMTBuiltinType;

public class SMTBuiltinCall extends SMTCall {
	static Map<Integer,SMTBuiltinCall> cachedBuiltinCalls = new HashMap<Integer,SMTBuiltinCall>();
	public static SMTBuiltinCall get(String callable, SMTExpr ... children) {
		return new SMTBuiltinCall(callable,children);
		
	}
	public static SMTBuiltinCall get(String callable, List<SMTExpr> children) {
		return new SMTBuiltinCall(callable,children);
		
	}
	public static SMTBuiltinCall get(SMTExpr callable, List<SMTExpr> children) {
		return new SMTBuiltinCall(callable,children);
		
	}
	public static SMTBuiltinCall get(SMTExpr callable, SMTExpr ... children) {
		return new SMTBuiltinCall(callable,children);
		
	}

	private SMTBuiltinCall(SMTExpr callable, List<SMTExpr> children) {
		super(callable,children);
	}

	private SMTBuiltinCall(SMTExpr callable, SMTExpr ... children ) {
		this(callable, Arrays.asList(children));
	}
	/**
	 * Interns the operator name through the shared literal cache; if a literal of that name
	 * already exists, it is reused with the type it was first created with.
	 */
	private SMTBuiltinCall(String callable, List<SMTExpr> children ) {
		this(SMTLiteral.get(callable, SMTBuiltinType.v()),children);
	}
	
	private SMTBuiltinCall(String callable, SMTExpr ... children ) {
		this(SMTLiteral.get(callable, SMTBuiltinType.v()), Arrays.asList(children));
	}


    @Override
    public SMTBuiltinCall substitute(SMTLiteral lhs, SMTExpr rhs) {
        return SMTBuiltinCall.get(callable, substituteInChildren(lhs,rhs));
    }
    @Override
    public SMTBuiltinCall resolvePhi(Unit unit){
        return new SMTBuiltinCall(callable, resolveInChildren(unit));
    }

    public void apply(SMTExprSwitch<?> sw) {
        sw.caseSMTBuiltinCall(this);
    }
	@Override
	public SMTExpr substitute(SMTExpr lhs, SMTExpr rhs) {
		// The whole call is matched first, so a call equal to lhs is replaced as a unit before its
		// children are searched.
		if (this.equals(lhs))
		    return rhs;
		return SMTBuiltinCall.get(callable, substituteInChildren(lhs,rhs));

	}
	@Override
	public void getAllParameters(Set<String> parameters) {
		// The size check runs before each child, so collection stops descending once the set holds
		// Constants.phiVarsNumber names.
		for (SMTExpr exp : this.children) {
			if (parameters.size() < Constants.phiVarsNumber)
				exp.getAllParameters(parameters);
		}
		
	}
	@Override
	public void getAllRefAndPriVars(Set<SMTLiteral> parameters) {
		for (SMTExpr exp : this.children) {
			exp.getAllRefAndPriVars(parameters);
		}
	}

}
