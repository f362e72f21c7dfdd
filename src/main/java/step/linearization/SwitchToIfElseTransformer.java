/*
 * Rewrites each lookup and table switch in a body as a chain of equality if-statements, one per
 * case in order, followed by a goto to the default target. Switches are collected first, so the
 * unit chain is not modified while it is being iterated.
 */
package step.linearization;

import java.util.HashSet;
import java.util.Iterator;

import soot.Body;
import soot.JastAddJ.IntType;
import soot.Unit;
import soot.Value;
import soot.jimple.Jimple;
import soot.jimple.LookupSwitchStmt;
import soot.jimple.Stmt;
import soot.jimple.TableSwitchStmt;
import soot.jimple.internal.JIfStmt;

public class SwitchToIfElseTransformer {

	public void transform(Body body) {
		HashSet<Stmt> set = collectSwitches(body);
		for (Stmt s : set) {
			if (s instanceof LookupSwitchStmt) {
				LookupSwitchStmt stmt = (LookupSwitchStmt) s;
				Iterator<? extends Value> i = stmt.getLookupValues().iterator();
				Iterator<Unit> j = stmt.getTargets().iterator();
				// A lookup switch with no cases is left untouched.
				if (i.hasNext() && j.hasNext()) {
					JIfStmt switchStmt = (JIfStmt) Jimple.v().newIfStmt(Jimple.v().newEqExpr(stmt.getKey(), i.next()),
							j.next());
					// The first if takes the switch's place in the unit chain, and later cases are
					// added after it.
					body.getUnits().swapWith(stmt, switchStmt);

					// Each new if goes after the previous one, which keeps the case order. For
					// example, lookup values 1 and 5 give key==1 to the first target, key==5 to
					// the second, then the goto to default.
					while (i.hasNext()) {
						JIfStmt caseStmt = (JIfStmt) Jimple.v().newIfStmt(Jimple.v().newEqExpr(stmt.getKey(), i.next()),
								j.next());
						body.getUnits().insertAfter(caseStmt, switchStmt);
						switchStmt = caseStmt;
					}
					// Values and targets must run out together. This is checked only when
					// assertions are enabled.
					assert (!j.hasNext());
					body.getUnits().insertAfter(Jimple.v().newGotoStmt(stmt.getDefaultTarget()), switchStmt);
					body.getUnits().remove(stmt);
				}
			}
			if (s instanceof TableSwitchStmt) {
				TableSwitchStmt stmt = (TableSwitchStmt) s;
				// Cases run from low to high index inclusive. For example, low 2 and high 4 test
				// 2, 3 and 4 against the three targets in order.
				int i = stmt.getLowIndex();
				Iterator<Unit> j = stmt.getTargets().iterator();

				// Unlike the lookup branch, this calls j.next() without a check, so the table
				// switch needs at least one target.
				JIfStmt switchStmt = (JIfStmt) Jimple.v().newIfStmt(
						Jimple.v().newEqExpr(stmt.getKey(), IntType.emitConstant(i)), j.next());
				body.getUnits().swapWith(stmt, switchStmt);

				while (i < stmt.getHighIndex()) {
					JIfStmt caseStmt = (JIfStmt) Jimple.v().newIfStmt(
							Jimple.v().newEqExpr(stmt.getKey(), IntType.emitConstant(++i)), j.next());
					body.getUnits().insertAfter(caseStmt, switchStmt);
					switchStmt = caseStmt;
				}
				assert (!j.hasNext());
				body.getUnits().insertAfter(Jimple.v().newGotoStmt(stmt.getDefaultTarget()), switchStmt);
			}
		}
	}

	/**
	 * The set gives no defined order, and each switch is rewritten independently.
	 */
	private HashSet<Stmt> collectSwitches(Body body) {
		HashSet<Stmt> result = new HashSet<Stmt>();
		for (Unit unit : body.getUnits()) {
			if (unit instanceof LookupSwitchStmt || unit instanceof TableSwitchStmt) {
				result.add((Stmt) unit);
			}
		}

		return result;
	}
}
