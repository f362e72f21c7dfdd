/*
 * Wraps another SMTSolver so that its operations run between Timer.setTimer(ts) and
 * Timer.resetIfNeeded(). Each delegating method sets the timer, forwards its arguments and result
 * to realSolver unchanged, then calls resetIfNeeded. getStackSize is the one method forwarded
 * without the timer calls. The calls are not in a finally block, so an exception from the real
 * solver skips the reset.
 */
package step.solving.solver;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;

import java.util.List;

import step.decisionGraph.MethodContext;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.timer.Timer;
import step.timer.TimerState;

public class TimedSolver implements SMTSolver {

	/**
	 * Public and not final, so the wrapped solver can be replaced after construction; each call
	 * reads it at call time.
	 */
	public SMTSolver realSolver;
	/**
	 * Passed to Timer.setTimer before each timed delegation; fixed for the life of this wrapper.
	 */
	private final TimerState ts;
	
	public TimedSolver(SMTSolver realSolver, TimerState ts) {
		this.realSolver = realSolver;
		this.ts = ts;
	}
	
	@Override
	public void assertExpr(SMTExpr expr) {
		// setTimer must come before the delegate call and resetIfNeeded after it, so the
		// delegate's work falls between the two. The same pair appears in every timed method
		// below.
		Timer.setTimer(ts);
		realSolver.assertExpr(expr);
		Timer.resetIfNeeded();
	}

	@Override
	public void declare(SMTLiteral lit) {
		Timer.setTimer(ts);
		realSolver.declare(lit);
		Timer.resetIfNeeded();
	}

	@Override
	public void define(SMTDefun defun) {
		Timer.setTimer(ts);
		realSolver.define(defun);
		Timer.resetIfNeeded();
	}

	@Override
	public void pushState() {
		Timer.setTimer(ts);
		realSolver.pushState();
		Timer.resetIfNeeded();
	}

	@Override
	public void popState() {
		Timer.setTimer(ts);
		realSolver.popState();
		Timer.resetIfNeeded();
	}

	@Override
	public boolean checkSat() {
		Timer.setTimer(ts);
		boolean result = realSolver.checkSat();
		// The result is saved before resetIfNeeded, so the reset comes after the solver's work and
		// the value is still returned.
		Timer.resetIfNeeded();
		return result;
	}

	@Override
	public Number getValue(String name) {
		Timer.setTimer(ts);
		Number result = realSolver.getValue(name);
		Timer.resetIfNeeded();
		return result;
	}

	@Override
	public int getFieldValue(String fieldName, int objectIndex) {
		Timer.setTimer(ts);
		int result = realSolver.getFieldValue(fieldName, objectIndex);
		Timer.resetIfNeeded();
		return result;
	}

	@Override
	public boolean checkSat(List<SMTExpr> assumptions) {
		Timer.setTimer(ts);
		boolean result = realSolver.checkSat(assumptions);
		Timer.resetIfNeeded();
		return result;
	}

	@Override
	public boolean getValue(SMTExpr expr) {
		Timer.setTimer(ts);
		boolean result = realSolver.getValue(expr);
		Timer.resetIfNeeded();
		return result;
	}

	@Override
	public long getStackSize() {
		// Returned without the timer calls, so this call is not bracketed by ts.
		return realSolver.getStackSize();
	}

	@Override
	public void addSMTPrefixAssert(SMTExpr exp) {
		Timer.setTimer(ts);
		realSolver.addSMTPrefixAssert(exp);
		Timer.resetIfNeeded();
	}

	@Override
	public void addSMTPrefixDeclare(SMTLiteral var) {
		Timer.setTimer(ts);
		realSolver.addSMTPrefixDeclare(var);
		Timer.resetIfNeeded();
	}

	@Override
	public void addSMTPrefixDefine(SMTDefun defun) {
		Timer.setTimer(ts);
		realSolver.addSMTPrefixDefine(defun);
		Timer.resetIfNeeded();
	}

	@Override
	public void resetContext() {
		Timer.setTimer(ts);
		realSolver.resetContext();
		Timer.resetIfNeeded();
	}

	@Override
	public List<SMTExpr> getSMTPrefixAssert() {
		Timer.setTimer(ts);
		List<SMTExpr> result = realSolver.getSMTPrefixAssert();
		Timer.resetIfNeeded();
		return result;
	}

	@Override
	public List<SMTLiteral> getSMTPrefixDeclare() {
		Timer.setTimer(ts);
		List<SMTLiteral> result = realSolver.getSMTPrefixDeclare();
		Timer.resetIfNeeded();
		return result;
	}

	@Override
	public List<SMTDefun> getSMTPrefixDefine() {
		Timer.setTimer(ts);
		List<SMTDefun> result = realSolver.getSMTPrefixDefine();
		Timer.resetIfNeeded();
		return result;
	}

	@Override
	public Expr getAST(SMTExpr expr) {
		Timer.setTimer(ts);
		Expr result = realSolver.getAST(expr);
		Timer.resetIfNeeded();
		return result;
	}

	@Override
	public void assertBoolExpr(BoolExpr expr) {
		Timer.setTimer(ts);
		realSolver.assertBoolExpr(expr);
		Timer.resetIfNeeded();
	}

	@Override
	public void setMethodContext(MethodContext methodContext) {
		Timer.setTimer(ts);
		realSolver.setMethodContext(methodContext);
		Timer.resetIfNeeded();
	}

}
