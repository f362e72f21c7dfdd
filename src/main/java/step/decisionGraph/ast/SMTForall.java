/*
 * Represents a universally quantified formula whose single child is the body, with the bound
 * literals in args. It also holds a trigger pattern, which is null when the two-argument
 * constructor is used. Substitution and phi resolution rebuild only the body and carry args and
 * pattern over unchanged.
 */
package step.decisionGraph.ast;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import soot.Unit;

import step.Constants;

public class SMTForall extends SMTExpr {
    private final List<SMTLiteral> args;
    private final SMTExpr pattern;
    public SMTForall(List<SMTLiteral> vars, SMTExpr expr) {
        super(Collections.singletonList(expr));
        this.args = vars;
        this.pattern = null;
    }

    public SMTForall (List<SMTLiteral> vars, SMTExpr expr, SMTExpr pattern) {
        super(Collections.singletonList(expr));
        this.args = vars;
        this.pattern = pattern;
    }


    @Override
    public SMTForall substitute(SMTLiteral lhs, SMTExpr rhs) {
        // A literal bound by this quantifier is left alone, so substituting x in (forall (x) ...)
        // returns the same formula; membership uses SMTLiteral equality, which compares names.
        if (this.args.contains(lhs))
            return this;
        return new SMTForall(this.args, this.children.get(0).substitute(lhs, rhs), this.pattern);
    }


    @Override
    public SMTForall resolvePhi(Unit unit){
        return new SMTForall(args,children.get(0).resolvePhi(unit),pattern);
    }

    public SMTExpr getPattern(){
        return this.pattern;
    }

    public List<SMTLiteral> getArgs() {
		return args;
	}

    public void apply(SMTExprSwitch<?> sw) {
        sw.caseSMTForall(this);
    }
	@Override
	public SMTExpr substitute(SMTExpr lhs, SMTExpr rhs) {
		// Expression substitution skips the binding check and rewrites inside the body.
		return new SMTForall(this.args, this.children.get(0).substitute(lhs, rhs), this.pattern);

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
		for (SMTExpr exp : this.children) {
			exp.getAllRefAndPriVars(parameters);
		}
	}

}
