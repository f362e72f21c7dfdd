/*
 * Replaces each assignment r = Math.sqrt(x) with annotation statements that bound a fresh local t,
 * followed by r = t. Calls to other methods of a library class named Math pass the check but are
 * left in place. Units are read from a snapshot, so the insertions and the removal do not disturb
 * the walk. Each fresh t is also added to the shared static set syntactics.
 */
package step.linearization;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import soot.AnnotationStmt;
import soot.Body;
import soot.BodyTransformer;
import soot.DoubleType;
import soot.Local;
import soot.SootMethod;
import soot.Type;
import soot.Value;
import soot.jimple.DoubleConstant;
import soot.jimple.IntConstant;
import soot.jimple.InvokeExpr;
import soot.jimple.Jimple;
import soot.jimple.Stmt;
import soot.jimple.internal.AbstractDefinitionStmt;
import soot.jimple.internal.JAssignStmt;

public class MathExprTransformer extends BodyTransformer {
	/**
	 * Shared by all instances and bodies and never cleared here; it holds the t locals but not the
	 * product locals.
	 */
	public static Set<Local> syntactics =new HashSet<Local>();
	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		Iterator<?> it =body.getUnits().snapshotIterator();
		while (it.hasNext()) {
			Stmt stmt =(Stmt)it.next();
			if(hasTargetMethod(stmt)){
				InvokeExpr sie =stmt.getInvokeExpr();
				Type returntype =sie.getMethod().getReturnType();
				Value arg =sie.getArg(0);
				String mName =sie.getMethod().getName();
				Value lhs =((AbstractDefinitionStmt)stmt).getLeftOp();
				// r = sqrt(x) becomes: x >= 0, t >= 0, t*t <= x, r = t
				if(mName.equalsIgnoreCase("sqrt")){
					Local tempLocal =Jimple.v().newLocal(makeName(), returntype);
					body.getLocals().add(tempLocal);
					syntactics.add(tempLocal);
					stmt.getDefBoxes().get(0).setValue(tempLocal);
					// The zero bound follows the call's return type: 0.0 for double, int 0 for any
					// other type.
					Value v0 =returntype instanceof DoubleType?DoubleConstant.v(0):IntConstant.v(0);
					AnnotationStmt s =new AnnotationStmt(arg, v0, ExprType.GE);
					body.getUnits().insertAfter(s,stmt);
					
					Value mulVal =Jimple.v().newLocal(makeName(), returntype);
					body.getLocals().add((Local)mulVal);
					Value mulExpr =Jimple.v().newMulExpr(tempLocal, tempLocal);
					JAssignStmt stmt1 =new JAssignStmt(mulVal,mulExpr);
					body.getUnits().insertAfter(stmt1,s);
					
					AnnotationStmt stmt2 =new AnnotationStmt(tempLocal, v0, ExprType.GE);
					body.getUnits().insertAfter(stmt2,stmt1);
					
					AnnotationStmt stmt3 =new AnnotationStmt(mulVal, arg, ExprType.LE);
					body.getUnits().insertAfter(stmt3,stmt2);
					
					JAssignStmt stmt4 =new JAssignStmt(lhs, tempLocal);
					body.getUnits().insertAfter(stmt4,stmt3);
					// After this no unit calls sqrt; t has no assignment of its own and appears
					// only in the annotations, the product and r = t.
					body.getUnits().remove(stmt);
				}

			}
		}
	}
	/**
	 * Static, so the names math0, math1 and so on keep counting across bodies and instances and
	 * never repeat within a run.
	 */
	static int idx =0;
	String makeName() {
		return String.format("math%d",idx ++);
	}
	boolean hasTargetMethod(Stmt stmt) {
		if (!(stmt instanceof AbstractDefinitionStmt)) {
			return false;
		}
		if(!stmt.containsInvokeExpr()){
			return false;
		}
		SootMethod sm =stmt.getInvokeExpr().getMethod();
		if(!sm.isJavaLibraryMethod()){
			return false;
		}
		// Compares the declaring class's Java-style name with Math, ignoring case.
		if(!sm.getDeclaringClass().getJavaStyleName().equalsIgnoreCase("Math")){
			return false;
		}
		return true;
	}
}
