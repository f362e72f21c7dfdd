/*
 * Drives the linearization of the configured method. run loads the class, validates the
 * application classes, adds field default writes, and applies a fixed chain of body transformers
 * to each method ReferredMethodsFinder reports. It then either builds SSA per method and inlines
 * (StackSSA), or inlines first and rewrites loads, stores, allocations and arrays on the single
 * inlined body. The result is numbered, optionally dumped and drawn, and kept in static fields.
 * Each call overwrites sClass and body.
 */
package step.linearization;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import soot.Body;
import soot.GlobalLocalsTag;
import soot.Local;
import soot.RefLikeType;
import soot.Scene;
import soot.SootClass;
import soot.SootMethod;
import soot.Type;
import soot.Unit;
import soot.VariableSuffixTag;
import soot.jimple.Jimple;
import soot.jimple.NullConstant;
import soot.jimple.Stmt;
import soot.jimple.ThrowStmt;
import soot.jimple.internal.JAssignStmt;
import soot.jimple.internal.JCastExpr;
import soot.jimple.internal.JIdentityStmt;
import soot.jimple.internal.JIfStmt;
import soot.jimple.toolkits.scalar.LocalNameStandardizer;
import soot.options.Options;
import soot.toolkits.graph.BriefUnitGraph;
import soot.toolkits.scalar.LocalSplitter;

import step.STEPConfig;
import step.timer.Timer;
import step.timer.TimerState;
import step.visualization.ControlFlowGraphGenerator;

public class Linearization
{	
	/**
	 * Holds the last body run returned; it is set only at the end of run.
	 */
	public static Body body= null;
    public static HashMap<Unit, Unit> condSwapedMap =new HashMap<Unit, Unit>();
    public static HashMap<Unit, Unit> finalSwapedMap =new HashMap<Unit, Unit>();
    public static HashMap<String,SootClass> sootclasses = new HashMap<String,SootClass>();
    public static SootClass sClass=null;
	public static Date start;	
	
	public static Body run()
	{
		Timer.setTimer(TimerState.Linearization);
				
		Options.v().set_app(true);
		sClass = Scene.v().loadClassAndSupport(STEPConfig.getClassName());
		sClass.setApplicationClass();
		Scene.v().loadNecessaryClasses();
		SootMethod sMethod = sClass.getMethodByName(STEPConfig.getMethodName());
		
		// validate runs before any body is changed. It rejects unsupported inputs and, through
		// loadAllClasses, already strips library calls from constructors.
		validate();
		
		InitateFieldsWrite.addUnInitializedFields();
		
		// visited holds the methods the finder reached from the target body, and the per-method
		// passes below run only on these.
		ReferredMethodsFinder finder = new ReferredMethodsFinder();
		finder.transform(sMethod.getActiveBody());
		Set<SootMethod> referedMethods = finder.visited;
		
		System.out.println("Transform Java Stmts and unroll loops ... ");
		// The passes run in this order for each method. The load, store, allocation, array and
		// init-position passes run here only for StackSSA; the other approach applies load, store,
		// allocation and array rewriting once, to the inlined body.
		for (SootMethod sm : referedMethods) {
			new SwitchToIfElseTransformer().transform(sm.retrieveActiveBody());
			new FullNameTransformer().transform(sm.retrieveActiveBody());			
			new MergeMethodExitNodesTransformer().transform(sm.retrieveActiveBody());			
			new LoopUnrollingTransformer().transform(sm.retrieveActiveBody());			
			LocalSplitter.v().transform(sm.getActiveBody());			
			new DivideByNoZeroTransformer().transform(sm.retrieveActiveBody());
			new ExceptionTransformer().transform(sm.retrieveActiveBody());
			if (STEPConfig.getApproach().equals(STEPConfig.STEPApproach.StackSSA)) {
				new LoadStoreStmtTransformer().transform(sm.retrieveActiveBody());
				new NewStmtTransformer().transform(sm.retrieveActiveBody());				
				new ArrayTransformer().transform(sm.retrieveActiveBody());				
				new RemoveInitPositionStmtTransformer().transform(sm.retrieveActiveBody());
			}			
			new MathExprTransformer().transform(sm.retrieveActiveBody());
			new CastTransformer().transform(sm.retrieveActiveBody());
			new SplitPureReturnStmtTransformer().transform(sm.retrieveActiveBody());				
		}		
		
		if (STEPConfig.getApproach().equals(STEPConfig.STEPApproach.StackSSA)) {
			System.out.println("SSA ... "); //$NON-NLS-1$
			Timer.setTimer(TimerState.SSA);
			// The global locals are the locals of InstanceFieldType, NaturalType or ValueTableType
			// across all referred methods, one per name. One tag listing all of them is attached
			// to the calls before SSA.
			List<Local> referredGlobalLocals = collectGlobalLocals(referedMethods);
			GlobalLocalsTag globalLocalsTag = new GlobalLocalsTag(referredGlobalLocals);
			assumeLocalUpdatingOnMethodCalls(referedMethods, globalLocalsTag);
	
			for (SootMethod sm : referedMethods) {				
				new SSATransformer(sm.retrieveActiveBody()).transform(sm.retrieveActiveBody());
			}
	
			Timer.setTimer(TimerState.Linearization);		
			System.out.println("Inline methods ..."); //$NON-NLS-1$		
			// After SSA, each method's final suffix for each global local is read and handed to
			// the inliner; in the other branch the inliner receives null.
			HashMap<SootMethod, HashMap<String,Integer>> latestGlobalLocalNames = collectLatestGlobalLocalNames(referedMethods, referredGlobalLocals);
			MethodInliningTransformer methodInliningTransformer = new MethodInliningTransformer(latestGlobalLocalNames);
			methodInliningTransformer.transform(sMethod.getActiveBody());
			// Initial values for the global locals go into the target body after inlining.
			globalStatementsInsertion(referredGlobalLocals, sMethod.retrieveActiveBody());
		}
		else {
			System.out.println("Inline methods ..."); //$NON-NLS-1$
			MethodInliningTransformer methodInliningTransformer = new MethodInliningTransformer(null);			
			methodInliningTransformer.transform(sMethod.getActiveBody());
			// standardize local names after inlining
			if(STEPConfig.isDynamicSSA())
				LocalNameStandardizer.v().transform(sMethod.getActiveBody());
			new LoadStoreStmtTransformer().transform(sMethod.retrieveActiveBody());
			new NewStmtTransformer().transform(sMethod.retrieveActiveBody());
			new ArrayTransformer().transform(sMethod.retrieveActiveBody());
			if(STEPConfig.isDynamicSSA())
			{
				MergeLocalsTransformer.v().transform(sMethod.getActiveBody());
				// drop if statements whose target is their own successor
				List<Unit> list = new ArrayList<Unit>();
				Body b = sMethod.retrieveActiveBody();
				// The if statements are collected first and removed after the loop, so the chain
				// is not changed while its iterator runs. For example, if x goto L directly
				// followed by L reaches L either way.
				for(Iterator<Unit> it = b.getUnits().iterator();it.hasNext();)
				{
					Unit u = it.next();
					if(u instanceof JIfStmt)
					{
						Unit target = ((JIfStmt)u).getTarget();
						Unit another = b.getUnits().getSuccOf(u);
						if(target.equals(another)){
							list.add(u);
						}
					}
				}
				
				for(Unit u : list)
				{
					b.getUnits().remove(u);
				}
			}
		}
		// Each unit gets its position in the final chain, 0, 1, 2 and so on, after every rewrite
		// is done.
		int order = 0;
		for (Unit unit : sMethod.getActiveBody().getUnits())
			unit.setOrder(order++);
				
		if (STEPConfig.isGenSourceAfterLinearization())
			dumpBodyToFile(sMethod.getActiveBody(), "bodyFile");
			
		if (STEPConfig.isGenCFG()) {
			generateGraph(sMethod.getActiveBody());					
		}
		
		Body result = sMethod.getActiveBody();
		body = result;
		return result;
	}

	/**
	 * Inserts initial statements for each global local, all tagged InitPositionTag, before the
	 * first non-identity unit of b. InstanceFieldType locals get null, ValueTableType locals get
	 * null plus a ValueTableInitStmt over their array, and NaturalType locals get 0 plus an
	 * AllocIndexInitStmt for their reference type. The anchor unit is fixed, so statements keep
	 * their insertion order: a field global a then a natural global n give a = null, n = 0, then
	 * n's alloc-index init.
	 */
	private static void globalStatementsInsertion(List<Local> referredGlobalLocals, Body b) {
		Unit firstNonSpecial = getFirstNonSpecial(b);
		for (Local local : referredGlobalLocals) {
			if (local.getType() instanceof InstanceFieldType) {
				//Init local as null
				Stmt stmt = Jimple.v().newAssignStmt(local, NullConstant.v());
				stmt.addTag(new InitPositionTag());
				b.getUnits().insertBefore(stmt, firstNonSpecial);
			} else if (local.getType() instanceof ValueTableType) {
				//Init local as null
				Stmt stmt = Jimple.v().newAssignStmt(local, NullConstant.v());
				stmt.addTag(new InitPositionTag());
				b.getUnits().insertBefore(stmt, firstNonSpecial);				
				//Init array with correct index
				ValueTableInitStmt additionalStmt = new ValueTableInitStmt(local, ((ValueTableType)local.getType()).getArray());
				additionalStmt.addTag(new InitPositionTag());
				b.getUnits().insertBefore(additionalStmt, firstNonSpecial);				
			} else if (local.getType() instanceof NaturalType) {
				//Init local as 0
				Stmt stmt = Jimple.v().newAssignStmt(local, NaturalConstant.v(0));
				stmt.addTag(new InitPositionTag());
				b.getUnits().insertBefore(stmt, firstNonSpecial);

				// initialize corresponding AllocIndex 
				AllocIndexInitStmt additionalStmt = new AllocIndexInitStmt(local, (RefLikeType) ((NaturalType)local.getType()).getType());
				additionalStmt.addTag(new InitPositionTag());
				b.getUnits().insertBefore(additionalStmt, firstNonSpecial);
			}
		}
	}

	/**
	 * Returns the first unit that is not an identity statement, or null when the body is empty or
	 * every unit is one.
	 */
	private static Unit getFirstNonSpecial(Body b) {
		for (Iterator iterator = b.getUnits().iterator(); iterator.hasNext();) {
			Unit u = (Unit) iterator.next();
			if (!(u instanceof JIdentityStmt))
				return u;
		}
		return null;
	}

	/**
	 * For each referred method, maps every global local name to the suffix recorded for it after
	 * the chosen tail. Names with no recorded suffix are left out; for example, recorded f=3 and
	 * g=1 with globals f and h give just f=3.
	 */
	private static HashMap<SootMethod, HashMap<String,Integer>> collectLatestGlobalLocalNames(Set<SootMethod> referedMethods, List<Local> referredGlobalLocals) {
		HashMap<SootMethod, HashMap<String,Integer>> result = new HashMap<SootMethod, HashMap<String,Integer>>();
		for (SootMethod sm : referedMethods) {
			// The return is read, not a tail that throws, and it must carry a VariableSuffixTag.
			Unit tail = null;
			// The loop keeps the last tail that is not a throw, or the first tail when every tail
			// throws.
			for (Unit u : new BriefUnitGraph(sm.retrieveActiveBody()).getTails())
				if (tail == null || !(u instanceof ThrowStmt))
					tail = u;
			HashMap<String,Integer> map = new HashMap<String,Integer>();
			HashMap<String,Integer> orgMap = ((VariableSuffixTag)tail.getTag("VariableSuffixTag")).getFieldsAfterStmt();
			for (Local l : referredGlobalLocals) {
				Integer i = orgMap.get(l.getName());
				if (i != null)
					map.put(l.getName(), i);
			}
			result.put(sm, map);
		}
		return result;		
	}

	/**
	 * Tags every statement in any referred method that invokes a non-library method with the one
	 * shared tag; run applies SSATransformer right after this.
	 */
	private static void assumeLocalUpdatingOnMethodCalls(Set<SootMethod> referedMethods, GlobalLocalsTag globalLocalsTag) {
		for (SootMethod sm : referedMethods)
			for (Iterator<Unit> it = sm.retrieveActiveBody().getUnits().iterator(); it.hasNext();) {
				Stmt stmt = (Stmt)it.next();
				if (stmt.containsInvokeExpr()) {
					SootMethod inlineeMethod = stmt.getInvokeExpr().getMethod();
					if (!inlineeMethod.isJavaLibraryMethod())
						stmt.addTag(globalLocalsTag);
				}
			}		
	}

	/**
	 * Keeps one local per name, the first met while walking the methods, so a global that appears
	 * in several methods is listed once.
	 */
	private static List<Local> collectGlobalLocals(Set<SootMethod> referedMethods) {
		List<Local> result = new ArrayList<Local>();
		Set<String> localNames = new HashSet<String>();
		for (SootMethod sm : referedMethods)
			for (Local local : sm.retrieveActiveBody().getLocals())
				if ((local.getType() instanceof InstanceFieldType
						|| local.getType() instanceof NaturalType
						|| local.getType() instanceof ValueTableType)
					&& localNames.add(local.getName()))
					result.add(local);
		return result;
	}
	
	/**
	 * Writes the body's text to a file of that name, resolved against the working directory. An
	 * IOException is caught and dropped.
	 */
	private static void dumpBodyToFile(Body body, String filename){
		try{
			FileWriter file = new FileWriter(filename);
			file.write(body.toString());
			file.flush();
			file.close();
		} catch (IOException ioe){
		}
	}
	
	//generate the CFG
	public static void generateGraph(Body body){
		// Generates the graph from the body first, then calls generate again with the configured
		// dot path.
		ControlFlowGraphGenerator.generate(body);
		System.out.println("*****    generate control flow graph    *******");
		ControlFlowGraphGenerator.generate(STEPConfig.getDotPath());
	}
	
	/**
	 * Throws UnsupportedOperationException for inputs the linearization does not handle. These are
	 * a superclass outside the Java library, a java.* parameter type in any method other than main
	 * (such as a String parameter), and an assignment with a cast on either side whose left side
	 * has a reference type.
	 */
	private static void validate() {
		for (SootClass sc : Scene.v().getApplicationClasses()) {
			if (sc.hasSuperclass() && !sc.getSuperclass().isJavaLibraryClass())
				throw new UnsupportedOperationException("We don't support Inheritance yet: " + sc.getName() + sc.getSuperclass().getName()); //$NON-NLS-1$
			for (SootMethod sm : sc.getMethods()) {
				if (sm.isMain())
					continue;
				for (Iterator<Type> it = sm.getParameterTypes().iterator(); it.hasNext();) {
					Type t = it.next();
					// The check is textual, so int or int[] passes while java.lang.Integer fails.
					if (t.toString().startsWith("java."))
						throw new UnsupportedOperationException("We don't support java.* as input type, because casting may happen. \nin method: " + sm.getSignature()); //$NON-NLS-1$
				}
				// An abstract or native method has no body to check.
				if (!sm.isConcrete())
					continue;
				Body b = sm.hasActiveBody() ? sm.getActiveBody() : sm.retrieveActiveBody();
				for (@SuppressWarnings("unchecked")Iterator<Unit> it = b.getUnits().iterator(); it.hasNext();) {
					Stmt stmt = (Stmt)it.next();
					if (stmt instanceof JAssignStmt) {
						JAssignStmt real = (JAssignStmt)stmt;
						if ((real.getLeftOp() instanceof JCastExpr || real.getRightOp() instanceof JCastExpr) && real.getLeftOp().getType() instanceof RefLikeType)
							throw new UnsupportedOperationException("We don't support reference casting : \nin method " + sm.getSignature() + "\nin line " + stmt.getJavaSourceStartLineNumber()); //$NON-NLS-1$
					}
				}
			}
		}
		InitateFieldsWrite.loadAllClasses();
	}
}
