/*
 * Loads the configured class with Soot, checks every application class against unsupported
 * features, and then searches for recursive call chains from the configured method. traverse walks
 * invoke statements depth-first and builds a chain of CallNode objects, and isRecursive inspects
 * that chain at each call. Each recursive cycle it finds is stored as a method list in the static
 * recursiveTrace set, which print and hasRecursives read afterwards.
 */
package step.testing.recursive;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import soot.Body;
import soot.Scene;
import soot.SootClass;
import soot.SootMethod;
import soot.jimple.Stmt;
import soot.jimple.internal.JAssignStmt;
import soot.jimple.internal.JCastExpr;
import soot.options.Options;
import soot.tagkit.LineNumberTag;

import step.STEPConfig;
import step.linearization.InitateFieldsWrite;

public class RecursiveFunctionsFinder {

	
	/**
	 * A HashSet of LinkedLists compares the lists by content, so a cycle found again along another
	 * path is kept only once.
	 */
	public static HashSet<LinkedList<SootMethod>> recursiveTrace = new HashSet<LinkedList<SootMethod>>();


	public static void main(String[] args) {

		// "--class C:m" stands for the five-argument form; only the class and method matter here.
		if (args.length == 2 && args[0].equals("--class"))
			args = ("StackSSA " + args[1].replace(':', ' ') + " 1 0").split(" ");
		STEPConfig.readOptions(args);

		System.out.format("%s\n", STEPConfig.getClassName());

		// process program options
		Options.v().set_app(true);
		Options.v().set_keep_line_number(true);

		//process main class
		SootClass sClass = Scene.v().loadClassAndSupport(STEPConfig.getClassName());
		sClass.setApplicationClass();
		Scene.v().loadNecessaryClasses();

		SootMethod sMethod =  sClass.getMethodByName(STEPConfig.getMethodName());

		
		validate();
		
		RecursiveFunctionsFinder rff = new RecursiveFunctionsFinder();
		rff.traverse(sMethod, new CallNode(sMethod, null, null));
		print();
	
		System.out.println(" done");
	}


	
	/**
	 * Prints each trace as "[ a --> b -->  ]", in the set's iteration order.
	 */
	public static void print () {
		for (LinkedList<SootMethod> ll : recursiveTrace) {
			System.out.print("[ ");
			for (SootMethod sm : ll) {
				System.out.print(sm.getName() + " --> ");
			}
			System.out.println(" ]");
		}
	}
	
	public static boolean hasRecursives() {
		return (recursiveTrace.size()>0) ? true:false;
		
	}
	
		
	/**
	 * Throws UnsupportedOperationException at the first offending class or method. The faults it
	 * rejects are a superclass that is not a Java library class, a java.* return or parameter type
	 * in any non-main method, and an assignment whose left or right side is a cast.
	 */
	private static void validate() {
		
		for (SootClass sc : Scene.v().getApplicationClasses()) {
			
			if(sc.hasSuperclass() && !sc.getSuperclass().isJavaLibraryClass()){
				throw new UnsupportedOperationException("We don't support Inheritance yet: " + sc.getName() +
				sc.getSuperclass().getName());
			}
			
			for ( SootMethod sm : sc.getMethods()) {
				// Main methods skip both the type checks and the cast check.
				if( sm.isMain())
					continue;
				if(sm.getReturnType().toString().startsWith("java.")){
					throw new UnsupportedOperationException("We don't support java.* as return type, "
							+ "because casting may happen. \n" + "in method: " + sm.getSignature());
				}
				for(Object t : sm.getParameterTypes()){
					if (t.toString().startsWith("java."))
						throw new UnsupportedOperationException("We don't support java.* as input type, "
								+ "because casting may happen. \n" + "in method: " + sm.getSignature());
				}
				
				// An abstract or native method has no body to check.
				if (!sm.isConcrete())
					continue;
				// retrieveActiveBody builds the body when it is missing, and traverse later
				// depends on it through getActiveBody.
				Body b = sm.hasActiveBody() ? sm.getActiveBody() : sm.retrieveActiveBody();
				Iterator it = b.getUnits().iterator();
				while (it.hasNext()) {
					Stmt stmt = (Stmt) it.next();
					if(stmt instanceof  JAssignStmt) {
						JAssignStmt real = (JAssignStmt) stmt;
						
						if(real.getLeftOp() instanceof JCastExpr || real.getRightOp() instanceof JCastExpr)
							throw new UnsupportedOperationException("We don't support reference casting : \n"
									+ "in method " + sm.getSignature()
									+ "\n"
									+ "in line " 	+ ((LineNumberTag) stmt.getTag("LineNumberTag")).getLineNumber());
					}
				}
			}	
		}
		
		
		
		
		InitateFieldsWrite.addUnInitializedFields();
	}
	
	/**
	 * Each call site creates a node whose prev is the caller's node. Setting prev.next means the
	 * forward links always follow the most recent path, which isRecursive relies on when it copies
	 * a cycle.
	 */
	void traverse (SootMethod container, CallNode prev) {

		Stmt stmt;
		SootMethod inlineeMethod;

		Body containerBody = container.getActiveBody();

		for (@SuppressWarnings("rawtypes")
		Iterator it = containerBody.getUnits().iterator(); it.hasNext();) {
			stmt = (Stmt) it.next();
			if (stmt.containsInvokeExpr()) {
				inlineeMethod = stmt.getInvokeExpr().getMethod();
				CallNode curr = new CallNode(inlineeMethod, prev, null);
				prev.next = curr;
				if(!isRecursive(curr)){
					// A library, phantom or abstract callee has no body whose calls could be followed.
					if (inlineeMethod.hasActiveBody())
						traverse(inlineeMethod, curr);
				}
				else{
					// we have recursive, early termination
					return ;
				}
			}
		}

	}
	
	/**
	 * Walks back through prev for an earlier node with the same method. On a match it copies
	 * forward along next, from that earlier node to the end of the chain, so a chain main→a→b→a
	 * records [a, b, a].
	 */
	private  boolean isRecursive(CallNode node){
		if(node != null){
			SootMethod value = node.data;
			CallNode curr = node.prev;
			while (curr != null) {
				if(curr.data.equals(value)){
					
					CallNode temp = curr;
					LinkedList<SootMethod> queue = new LinkedList<SootMethod>();
					
					while(temp != null){
						queue.addLast(temp.data);
						temp = temp.next;
					}
					recursiveTrace.add(queue);
					
					return true;
				}
				curr = curr.prev;
			}
		}
		return false;
	}

}
