/*
 * Rewrites the constructors of application classes before linearization. addUnInitializedFields
 * inserts an explicit default write for every instance field, then deletes each call into a Java
 * library class, such as the super call to java.lang.Object. loadAllClasses walks the same classes
 * and methods, but only its call deletion stays in effect. Both make the body of every concrete
 * method active on the way.
 */
package step.linearization;

import java.util.Iterator;

import soot.Body;
import soot.DoubleType;
import soot.FloatType;
import soot.G;
import soot.LongType;
import soot.PrimType;
import soot.RefLikeType;
import soot.Scene;
import soot.SootClass;
import soot.SootField;
import soot.SootMethod;
import soot.Type;
import soot.Unit;
import soot.Value;
import soot.jimple.DoubleConstant;
import soot.jimple.FloatConstant;
import soot.jimple.IdentityStmt;
import soot.jimple.InstanceFieldRef;
import soot.jimple.IntConstant;
import soot.jimple.Jimple;
import soot.jimple.LongConstant;
import soot.jimple.Stmt;
import soot.util.Chain;

public class InitateFieldsWrite {
	
	public static void addUnInitializedFields() {
		Chain<SootClass> scs = Scene.v().getApplicationClasses();
		for (SootClass sc : scs) {			
			for (SootMethod sm : sc.getMethods()) {					
				// Bodies are retrieved for every method with one, not only for constructors.
				if (!sm.isConcrete())
					continue;
				// retrieveActiveBody is used only when no active body exists yet, so a body that
				// was already changed is kept.
				Body body = sm.hasActiveBody() ? sm.getActiveBody() : sm.retrieveActiveBody();
				if (sm.isConstructor()) {
					for (SootField sf : sc.getFields()) {
						if (sf.isStatic()) {
							continue;
						}
						Value rhv = null;
						// Primitive fields get 0 of their type, references get null, and any other
						// type aborts.
						if (sf.getType() instanceof PrimType) {
							Type t = sf.getType();
							// Long, float and double fields get a zero of their own kind. Boolean,
							// byte, char, short and int fields all get IntConstant 0.
							rhv = t instanceof LongType ? LongConstant.v(0) : t instanceof FloatType ? FloatConstant.v(0) : t instanceof DoubleType ? DoubleConstant.v(0) : IntConstant.v(0);
						} else if (sf.getType() instanceof RefLikeType) {
							rhv = G.v().soot_jimple_NullConstant();
						} else {
							throw new UnsupportedOperationException(sf.getType().toString());
						}							
						InstanceFieldRef lhv = Jimple.v().newInstanceFieldRef(body.getThisLocal(), sf.makeRef());
						// Each write goes before the first statement that is not an identity
						// statement, so this and the parameters are still bound first. That first
						// statement is then the write just added, so later fields end up earlier.
						// For example, fields a then b give b = 0, a = 0, then the original code.
						// A body with only identity statements gets no write.
						for (Iterator<Unit> it = body.getUnits().iterator(); it.hasNext();) {
							Stmt stmt = (Stmt)it.next();
							if (stmt instanceof IdentityStmt) continue;
							body.getUnits().insertBefore(Jimple.v().newAssignStmt(lhv, rhv), stmt);
							break;
						}							
					}			
					// A snapshot iterator lets statements be removed during the loop. Every
					// statement whose invoked method is declared in a Java library class is
					// dropped, including calls whose result is assigned.
					for (@SuppressWarnings("unchecked")Iterator<Unit> it = body.getUnits().snapshotIterator(); it.hasNext();) {
						Stmt stmt = (Stmt)it.next();
						if(stmt.containsInvokeExpr()) {
							SootMethod inlineeMethod = stmt.getInvokeExpr().getMethod();
							if (inlineeMethod.getDeclaringClass().isJavaLibraryClass()) {
								body.getUnits().remove(stmt);
							}
						}
					}
				}				
			}			
		}		
	}
	
	/**
	 * Walks the same way as addUnInitializedFields. Each write is removed
	 * right after it is inserted, so only the library-call removal changes the bodies.
	 */
	public static void loadAllClasses() {
		Chain<SootClass> scs = Scene.v().getApplicationClasses();
		for (SootClass sc : scs) {			
			for (SootMethod sm : sc.getMethods()) {					
				if (!sm.isConcrete())
					continue;
				Body body = sm.hasActiveBody() ? sm.getActiveBody() : sm.retrieveActiveBody();
				if (sm.isConstructor()) {
					for (SootField sf : sc.getFields()) {
						if (sf.isStatic()) {
							continue;
						}
						Value rhv = null;
						if (sf.getType() instanceof PrimType) {
							// Every primitive gets IntConstant 0 here, since the write never stays
							// in the body.
							rhv = IntConstant.v(0);
						} else if (sf.getType() instanceof RefLikeType) {
							rhv = G.v().soot_jimple_NullConstant();
						} else {
							throw new UnsupportedOperationException(sf.getType().toString());
						}							
						InstanceFieldRef lhv = Jimple.v().newInstanceFieldRef(body.getThisLocal(), sf.makeRef());
						for (Iterator<Unit> it = body.getUnits().iterator(); it.hasNext();) {
							Stmt stmt = (Stmt)it.next();
							if (stmt instanceof IdentityStmt) continue;
							Stmt newstmt = Jimple.v().newAssignStmt(lhv, rhv);
							body.getUnits().insertBefore(newstmt, stmt);	
							body.getUnits().remove(newstmt);
							break;

						}							
					}			
					for (@SuppressWarnings("unchecked")Iterator<Unit> it = body.getUnits().snapshotIterator(); it.hasNext();) {
						Stmt stmt = (Stmt)it.next();
						if(stmt.containsInvokeExpr()) {
							SootMethod inlineeMethod = stmt.getInvokeExpr().getMethod();
							if (inlineeMethod.getDeclaringClass().isJavaLibraryClass()) {
								body.getUnits().remove(stmt);
							}
						}
					}
				}				
			}			
		}		
	}	
}
