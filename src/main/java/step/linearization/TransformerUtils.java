package step.linearization;

import soot.Body;
import soot.Local;
import soot.Unit;
import soot.jimple.IdentityStmt;
import soot.jimple.Jimple;

/**
 * Helpers shared by the transformers that introduce global locals.
 */
public class TransformerUtils {

	/**
	 * Inserts initStmt, or the definition "l = l" when initStmt is null, after the identity
	 * statements and tags it with InitPositionTag. The definition lets the contexts find the local
	 * and leaves its value as declared, which under the theory of arrays must stay an array. Each
	 * call inserts before the units added by earlier calls, and no jump is redirected to the new
	 * unit, so it runs once on entry.
	 */
	public static void addInitStmt(Body body, Local l, Unit initStmt) {
		if (initStmt == null)
			initStmt = Jimple.v().newAssignStmt(l, l);
		initStmt.addTag(new InitPositionTag());
		for (Unit u : body.getUnits()) {
			if (!(u instanceof IdentityStmt)) {
				body.getUnits().insertBeforeNoRedirect(initStmt, u);
				return;
			}
		}
	}
}
