/*
 * Base visitor for SMT expressions: each expression's apply calls the matching case method, and
 * cases that are not overridden fall back along the class hierarchy. Builtin and defun calls fall
 * back to caseSMTCall and numerals to caseSMTLiteral, and every chain ends at defaultCase, which
 * does nothing. Subclasses store their outcome with setResult.
 */
package step.decisionGraph.ast;

public abstract class SMTExprSwitch <TResult > {
    private TResult result;

    protected void setResult (TResult result) {
        this.result = result;
    }

    public TResult getResult () {
        return this.result;
    }

    public void caseSMTBuiltinCall (SMTBuiltinCall expr) {
        this.caseSMTCall(expr);
    }
    public void caseSMTDefunCall (SMTDefunCall expr) {
        this.caseSMTCall(expr);
    }
    public void caseSMTForall (SMTForall expr) {
        this.defaultCase(expr);
    }
    public void caseSMTLiteral (SMTLiteral expr) {
        this.defaultCase(expr);
    }
    public void caseSMTNumeral (SMTNumeral expr) {
        this.caseSMTLiteral(expr);
    }
    public void caseSMTPhi (SMTPhi expr) {
        this.defaultCase(expr);
    }
    public void caseSMTCall (SMTCall expr) {
        this.defaultCase(expr);
    }
    public void defaultCase (SMTExpr expr) {
    }
}
