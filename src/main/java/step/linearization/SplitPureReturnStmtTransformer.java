package step.linearization;

import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.SootMethod;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.Stmt;
import soot.jimple.internal.JAssignStmt;
import soot.jimple.internal.JimpleLocal;

/**
 * Redirects the result of an invocation of a non-library, non-constructor method
 * into a fresh temporary local.
 */
public class SplitPureReturnStmtTransformer extends BodyTransformer {

	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		int i = 0;
		// A snapshot iterator is needed because assignments are inserted into the unit chain
		// inside the loop.
		for (Iterator<Unit> iterator = body.getUnits().snapshotIterator(); iterator.hasNext();) {
			Stmt stmt = (Stmt) iterator.next();
			if (!stmt.containsInvokeExpr() || stmt.getDefBoxes().isEmpty()) {
				continue;
			}
			Value v = stmt.getDefBoxes().iterator().next().getValue(); 
			// Only results of these types are redirected. Other calls keep their original
			// assignment.
			if (v.getType() instanceof NaturalType || v.getType() instanceof InstanceFieldType || v.getType() instanceof ValueTableType ) {
				
				SootMethod inlineeMethod = stmt.getInvokeExpr().getMethod();
				if (inlineeMethod.isJavaLibraryMethod() || inlineeMethod.isConstructor()) {
					continue;
				}
				
				// Temps are numbered per body as $temp0, $temp1 and so on. The copy into v follows
				// the call, so after SSA it reads the version of the temp that the call defines.
				Local tempLocal = new JimpleLocal("$temp"+ i++, v.getType());
				body.getLocals().add(tempLocal);
				body.getUnits().insertAfter(new JAssignStmt(v, tempLocal), stmt);
				// The call now writes to the temp instead of its original target.
				stmt.getDefBoxes().iterator().next().setValue(tempLocal);
			}
		}
	}

	
}
