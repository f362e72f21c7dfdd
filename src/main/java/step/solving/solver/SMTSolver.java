package step.solving.solver;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;

import java.util.List;

import step.decisionGraph.MethodContext;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;

/**
 * Common face of the solver backends, whether called through an API or through a pipe.
 */
public interface SMTSolver {

	/**
	 * Debug transcripts: the commands sent, and the solver's own state at each check.
	 */
	public static final StringBuilder sbSMT = new StringBuilder(), sbSolver = new StringBuilder();

	/**
	 * Asserts a Bool-sorted expression in the current scope.
	 */
	void assertExpr(SMTExpr expr);

	/**
	 * Asserts an expression already built for the Z3 API.
	 */
	void assertBoolExpr(BoolExpr expr);

	/**
	 * Builds the Z3 API form of an expression; null where there is no API.
	 */
	Expr getAST(SMTExpr expr);

	void declare(SMTLiteral lit);

	void define(SMTDefun defun);

	void pushState();

	void popState();

	/**
	 * True iff the asserted constraints are satisfiable.
	 */
	boolean checkSat();

	/**
	 * Checks under the given assumption literals.
	 */
	boolean checkSat(List<SMTExpr> assumptions);

	/**
	 * Model value of a constant after a satisfiable check.
	 */
	Number getValue(String name);

	/**
	 * Model value of a Boolean expression after a satisfiable check.
	 */
	boolean getValue(SMTExpr expr);

	/**
	 * Model value of field fieldName on the object with index objectIndex.
	 */
	int getFieldValue(String fieldName, int objectIndex);

	/**
	 * Number of open push scopes.
	 */
	long getStackSize();

	/**
	 * Starts over with a fresh solver and replays the recorded prefix.
	 */
	void resetContext();

	void addSMTPrefixAssert(SMTExpr exp);

	void addSMTPrefixDeclare(SMTLiteral var);

	void addSMTPrefixDefine(SMTDefun defun);

	List<SMTExpr> getSMTPrefixAssert();

	List<SMTLiteral> getSMTPrefixDeclare();

	List<SMTDefun> getSMTPrefixDefine();

	void setMethodContext(MethodContext methodContext);
}
