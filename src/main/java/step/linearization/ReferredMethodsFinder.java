/*
 * Starts from the method whose body is transformed and gathers every method reachable through
 * calls into the public visited set. Calls to Java library methods are not followed.
 */
package step.linearization;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.SootMethod;
import soot.Unit;
import soot.jimple.Stmt;

public class ReferredMethodsFinder extends BodyTransformer {

	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		traverse(body.getMethod());
	}
	
	/**
	 * The set stays on the instance across bodies, so methods found earlier are skipped. It also
	 * ends recursion on call cycles, such as a calling b calling a.
	 */
	public HashSet<SootMethod> visited = new HashSet<SootMethod>();
	
	private void traverse(SootMethod sm){
		if (visited.add(sm)) {
			// A callee with no active body gets one from retrieveActiveBody before its statements
			// are scanned.
			Body body = sm.hasActiveBody() ? sm.getActiveBody() : sm.retrieveActiveBody();
			for (Iterator<Unit> it = body.getUnits().iterator(); it.hasNext();) {
				Stmt stmt = (Stmt) it.next();
				if (stmt.containsInvokeExpr()) {
					SootMethod inlineeMethod = stmt.getInvokeExpr().getMethod();
					if (!inlineeMethod.isJavaLibraryMethod()) {
						traverse(inlineeMethod);
					}
				}
			}
		}
	}
	
	
}
