/*
 * Turns the program's SMT syntax tree into Z3 Java API terms and runs one Z3 solver with them.
 * getAST sends numerals, literals and builtin calls to converters, going through Guava loading
 * caches unless reset mode is on. Literal sorts come from a type switch that maps Soot and STEP
 * types onto three sorts fixed per context. Asserting, push/pop, checkSat and getValue all act on
 * the single instance returned by getInstance. Prefix declarations, definitions and assertions are
 * recorded so that resetContext can build a fresh solver, and in reset mode a fresh context, and
 * replay them.
 */
package step.solving.solver.callByAPI;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.microsoft.z3.ArithExpr;
import com.microsoft.z3.ArrayExpr;
import com.microsoft.z3.BitVecExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.Global;
import com.microsoft.z3.IntExpr;
import com.microsoft.z3.RealSort;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Sort;
import com.microsoft.z3.Status;
import com.microsoft.z3.Z3Exception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import soot.ArrayType;
import soot.BooleanType;
import soot.FakeType;
import soot.IntType;
import soot.NullType;
import soot.PrimType;
import soot.RefLikeType;
import soot.RefType;
import soot.Type;

import step.Constants;
import step.STEPConfig;
import step.decisionGraph.MethodContext;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTNumeral;
import step.linearization.InstanceFieldType;
import step.linearization.Linearization;
import step.linearization.NaturalType;
import step.solving.solver.SMTSolver;
import step.solving.solver.STEPTypeSwitch;
import step.timer.Timer;
import step.timer.TimerState;

/**
 * Solver backend that talks to Z3 through its Java API.
 */
public class Z3Solver implements SMTSolver {
	/**
	 * Read once at construction. They fix PrimSort and RefSort and decide whether getValue reads a
	 * bitvector or searches the method parameters.
	 */
	private final boolean			integersAsBitvectors;
	private final boolean			objectIDsAsBitvectors;

	/**
	 * Owns every Z3 term and sort built here. resetContext closes and replaces it, which is why
	 * the caches holding its terms are cleared in the same step.
	 */
	private Context			ctx;
	
	/**
	 * On a Z3 or other failure the exception is only printed, and any field not yet assigned stays
	 * null.
	 */
	private Z3Solver(){
		integersAsBitvectors=STEPConfig.isIntegersAsBitvectors();
		objectIDsAsBitvectors=STEPConfig.isObjectIDsAsBitvectors();
		try {
			Global.ToggleWarningMessages(true);
			HashMap<String, String> cfg = new HashMap<String, String>();
			
			ctx = new Context(cfg);
			solver = ctx.mkSolver();
			
			BoolSort = ctx.mkBoolSort();
			// PrimSort is a bitvector of the configured integer width, otherwise Z3's unbounded
			// Int. RefSort is chosen the same way for object IDs, using the class width.
			if (integersAsBitvectors)
				this.PrimSort = ctx.mkBitVecSort(STEPConfig.getIntegerBW());
			else
				this.PrimSort = ctx.mkIntSort();
			if (objectIDsAsBitvectors)
				this.RefSort = ctx.mkBitVecSort(STEPConfig.getClassBW());
			else
				this.RefSort = ctx.mkIntSort();
			// TS reads the outer sort fields each time a case runs, so it sees the sorts set just
			// above.
			ts = new TS();
			
		} catch (Z3Exception ex) {
			System.out.println("Z3 Managed Exception: " + ex.getMessage());
			System.out.println("Stack trace: ");
			ex.printStackTrace(System.out);
		} catch (Exception ex) {
			System.out.println("Unknown Exception: " + ex.getMessage());
			System.out.println("Stack trace: ");
			ex.printStackTrace(System.out);
		}
	}


	
	@Override
	public void assertExpr(SMTExpr expr) {
		// When API calls are off, nothing is asserted. The cast requires the expression to convert
		// to a Bool term.
		if (STEPConfig.isCallSolverByAPI()){
			assertBoolExpr((BoolExpr) getAST(expr));
		}
	}
	
	/**
	 * Asserts an already built Z3 boolean expression on the solver.
	 * @param expr
	 */
	@Override
	public void assertBoolExpr(BoolExpr expr){

		// Adding the term is timed as solving. resetIfNeeded closes that timing afterwards.
		Timer.setTimer(TimerState.Solver_Solving);
		if(STEPConfig.isDebug()){
			System.out.println(expr+"\n");
			sbSMT.append(expr+ "\n");
		}
		try {
			solver.add(expr);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
		Timer.resetIfNeeded();
	}

	
	@Override
	public Expr getAST(SMTExpr expr) {
		// Returns null for any other SMTExpr subtype, and also when a conversion or cache load
		// throws; that exception is printed.
		Timer.setTimer(TimerState.Solver_Parser);
		Expr result=null;
		try { 
			if (expr instanceof SMTNumeral) {
				// resetContext never clears cachedNumber, so reset mode bypasses it and never gets
				// back a numeral from a closed context.
				if(STEPConfig.isResetContext()){
					result=getNumeral((SMTNumeral)expr);
				}else{
					result=cachedNumber.get((SMTNumeral) expr);
				}
			} else if (expr instanceof SMTLiteral) {
				// In StackSSA the caches are used even in reset mode.
				if(STEPConfig.getApproach().equals(STEPConfig.STEPApproach.StackSSA)){
					// names bound by define() take precedence over plain constants
					result = cachedPhiVars.get(((SMTLiteral) expr).getName());
					if (result == null)
						result =  cachedVars.get((SMTLiteral)expr);
				}else{
					if(STEPConfig.isResetContext()){
						result=getASTLiteral((SMTLiteral)expr);
					}else{
						result=cachedVars.get((SMTLiteral)expr);
					}
				}
			} else if (expr instanceof SMTBuiltinCall) {
				if(STEPConfig.isResetContext()){
					result=getASTBuiltinCall((SMTBuiltinCall)expr);
				}else{
					result=cachedExpr.get((SMTBuiltinCall)expr);
				}
			} 
		}catch (Exception e) {
			e.printStackTrace();
		}
		Timer.resetIfNeeded();
		
		return result;
	}

	/**
	 * Names bound by define(), keyed by name. Reset clears this map and binds the prefix
	 * definitions again.
	 */
	final Map<String, Expr> cachedPhiVars = new ConcurrentHashMap<String, Expr>(Constants.phiVarsNumber);
	

	/**
	 * Holds at most 10000 entries. An evicted numeral is simply rebuilt by getNumeral on its next
	 * lookup.
	 */
	final LoadingCache<SMTNumeral, Expr> cachedNumber = CacheBuilder.newBuilder()
			.maximumSize(10000).recordStats().build(new CacheLoader<SMTNumeral, Expr>(){
					@Override
					public Expr load(SMTNumeral lit) throws Z3Exception {		
						return getNumeral(lit);
					}});

	
	/**
	 * A positive bitwidth gives a bitvector numeral, otherwise an Int. The value passes through
	 * intValue, so 4294967297 (2^32+1) becomes 1.
	 */
	private Expr getNumeral(SMTNumeral num){
		Expr o = null;
		try {
			if (num.getBitwidth() > 0) {
				o = ctx.mkBV(num.getValue().intValue(), num.getBitwidth());
			} else {
				o = ctx.mkInt(num.getValue().intValue());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * The size bound is read from Linearization.body when the singleton is created, so body must
	 * be set before the first getInstance call.
	 */
	final LoadingCache<SMTLiteral, Expr> cachedVars = CacheBuilder.newBuilder()
			.maximumSize(Linearization.body.getLocalCount())
			.recordStats()
			.build(new CacheLoader<SMTLiteral, Expr>(){
				@Override
				public Expr load(SMTLiteral lit) throws Z3Exception {
					return getASTLiteral(lit);
				}});
	
	
	/**
	 * Memoizes type-to-sort lookups. It is cleared on reset because the sorts belong to the closed
	 * context.
	 */
	final LoadingCache<Type, Sort> cachedType = CacheBuilder.newBuilder()
			.maximumSize(10000).recordStats()
			.build(new CacheLoader<Type, Sort>(){
				@Override
				public Sort load(Type t) {
					return getZ3Sort(t);			
				}});
	
	/**
	 * Invalidated by define when a name is rebound and by resetContext in reset mode.
	 */
	final LoadingCache<SMTBuiltinCall, Expr> cachedExpr = CacheBuilder.newBuilder()
			.maximumSize(10000)
			.recordStats()
			.build(new CacheLoader<SMTBuiltinCall, Expr>(){
				@Override
				public Expr load(SMTBuiltinCall lit) throws Z3Exception {
					return getASTBuiltinCall(lit);
				}});
	
	/**
	 * Children are converted first, through the caches when enabled. Binary connectives and
	 * arithmetic use only the first two children, so an n-ary and/+ loses its extra operands; "-"
	 * with one child is negation. An unknown operator ends the process.
	 */
	private Expr getASTBuiltinCall(SMTBuiltinCall expr){
		Expr o = null;
		try {
			// The operator name comes from the callable. Every child is converted first,
			// recursively through getAST.
			SMTLiteral callable=(SMTLiteral)expr.getCallable();
			Expr[] childExprs= new Expr[expr.getChildren().size()];
			List<SMTExpr> children = expr.getChildren();
			String op = callable.getName();
			for (int i = 0; i < children.size(); i++)
				childExprs[i]=getAST(children.get(i));
			
			// The comparisons cast to ArithExpr. Bitvector children therefore make "<" throw a
			// ClassCastException, which is printed, and null comes back; bitvector code must use
			// the bvslt family instead.
			if (op.equals(">"))
				return ctx.mkGt((ArithExpr) childExprs[0], (ArithExpr) childExprs[1]);
			else if (op.equals(">="))
				return ctx.mkGe((ArithExpr) childExprs[0], (ArithExpr) childExprs[1]);
			else if (op.equals("="))
				return ctx.mkEq(childExprs[0], childExprs[1]);
			else if (op.equals("<"))
				return ctx.mkLt((ArithExpr) childExprs[0], (ArithExpr) childExprs[1]);
			else if (op.equals("<="))
				return ctx.mkLe((ArithExpr) childExprs[0], (ArithExpr) childExprs[1]);
			else if (op.equals("not"))
				return ctx.mkNot((BoolExpr) childExprs[0]);
			else if (op.equals("and"))
				return ctx.mkAnd(new BoolExpr[] { (BoolExpr) childExprs[0], (BoolExpr) childExprs[1] });
			else if (op.equals("or"))
				return ctx.mkOr(new BoolExpr[] { (BoolExpr) childExprs[0], (BoolExpr) childExprs[1] });
			else if (op.equals("+"))
				return ctx.mkAdd(new ArithExpr[] { (ArithExpr) childExprs[0], (ArithExpr) childExprs[1] });
			else if (op.equals("-") && childExprs.length == 1)
				return ctx.mkUnaryMinus((ArithExpr) childExprs[0]);
			else if (op.equals("-"))
				return ctx.mkSub(new ArithExpr[] { (ArithExpr) childExprs[0], (ArithExpr) childExprs[1] });
			else if (op.equals("*"))
				return ctx.mkMul(new ArithExpr[] { (ArithExpr) childExprs[0], (ArithExpr) childExprs[1] });
			else if (op.equals("/") || op.equals("div"))
				return ctx.mkDiv((ArithExpr) childExprs[0], (ArithExpr) childExprs[1]);
			else if (op.equals("mod"))
				return ctx.mkMod((IntExpr) childExprs[0], (IntExpr) childExprs[1]);
			else if (op.equals("to_int"))
				return ctx.mkReal2Int((Expr<RealSort>) childExprs[0]);
			else if (op.equals("ite"))
				return ctx.mkITE((BoolExpr) childExprs[0], childExprs[1], childExprs[2]);
			else if (op.equals("select"))
				return ctx.mkSelect((ArrayExpr) childExprs[0], childExprs[1]);
			else if (op.equals("store"))
				return ctx.mkStore((ArrayExpr) childExprs[0], childExprs[1], childExprs[2]);
			else if (op.equals("bvadd"))
				return ctx.mkBVAdd((BitVecExpr) childExprs[0], (BitVecExpr) childExprs[1]);
			else if (op.equals("bvsub"))
				return ctx.mkBVSub((BitVecExpr) childExprs[0], (BitVecExpr) childExprs[1]);
			else if (op.equals("bvmul"))
				return ctx.mkBVMul((BitVecExpr) childExprs[0], (BitVecExpr) childExprs[1]);
			else if (op.equals("bvsdiv"))
				return ctx.mkBVSDiv((BitVecExpr) childExprs[0], (BitVecExpr) childExprs[1]);
			else if (op.equals("bvsrem"))
				return ctx.mkBVSRem((BitVecExpr) childExprs[0], (BitVecExpr) childExprs[1]);
			else if (op.equals("bvsmod"))
				return ctx.mkBVSMod((BitVecExpr) childExprs[0], (BitVecExpr) childExprs[1]);
			else if (op.equals("bvslt"))
				return ctx.mkBVSLT((BitVecExpr) childExprs[0], (BitVecExpr) childExprs[1]);
			else if (op.equals("bvsle"))
				return ctx.mkBVSLE((BitVecExpr) childExprs[0], (BitVecExpr) childExprs[1]);
			else if (op.equals("bvsgt"))
				return ctx.mkBVSGT((BitVecExpr) childExprs[0], (BitVecExpr) childExprs[1]);
			else if (op.equals("bvsge"))
				return ctx.mkBVSGE((BitVecExpr) childExprs[0], (BitVecExpr) childExprs[1]);
			else{
				// An unsupported operator ends the JVM with status -1 rather than returning null.
				System.err.println("STEP has not implemented this: "+expr);
				System.exit(-1);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so the result is null.
		return o;
	}
	
	/**
	 * An InstanceFieldType becomes an array constant from the container sort to the field sort, so
	 * an int field of a class maps RefSort to PrimSort. Any other type becomes a plain constant of
	 * its mapped sort.
	 */
	private Expr getASTLiteral(SMTLiteral lit){
		Expr o = null;
		try { 
			if (lit.getType() instanceof InstanceFieldType) {
				InstanceFieldType ift = (InstanceFieldType) lit.getType();
				if(STEPConfig.isResetContext())
					o = ctx.mkArrayConst(lit.getName(), getZ3Sort(ift.getContainerType()), getZ3Sort(ift.getFieldType()));
				else
					o = ctx.mkArrayConst(lit.getName(), cachedType.get(ift.getContainerType()),cachedType.get(ift.getFieldType()));
			} else {
				if(STEPConfig.isResetContext()){
					o = ctx.mkConst(lit.getName(), getZ3Sort(lit.getType()));
				}
				else
					o = ctx.mkConst(lit.getName(), cachedType.get(lit.getType()));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return o;
		
	}

	/**
	 * Nothing is sent to Z3. Constants are created lazily by mkConst when a literal is first
	 * converted.
	 */
	@Override
	public void declare(SMTLiteral lit) { }

	@Override
	public void define(SMTDefun defun) {
		Timer.setTimer(TimerState.Solver_Parser);
		// The definition is converted now and stored under its name. It is never declared in Z3;
		// in StackSSA, getAST substitutes it wherever the name appears.
		Expr rhs = getAST(defun.getDefinition());
		// A name bound again on another path changes what the cached expressions over it mean.
		if (cachedPhiVars.put(defun.getName().getName() ,rhs) != null)
			cachedExpr.invalidateAll();
		Timer.resetIfNeeded();
	}

	@Override
	public void pushState() {
		try {
			if(STEPConfig.isDebug()){
				System.out.println("(push)\n");
				sbSMT.append("(push)\n");
			}
			Timer.setTimer(TimerState.Solver_Parser);
			// Opens a solver scope. The matching popState drops the assertions added after it.
			solver.push();
			
			Timer.resetIfNeeded();
		} catch (Z3Exception ex) {			
			ex.printStackTrace(System.out);
		} catch (Exception ex) {
			
			ex.printStackTrace(System.out);
		}
	}

	@Override
	public void popState() {
		try {
			if(STEPConfig.isDebug()){
				System.out.println("(pop)\n");
				sbSMT.append("(pop)\n");
			}
			Timer.setTimer(TimerState.Solver_Parser);
			solver.pop();
			Timer.resetIfNeeded();
		} catch (Z3Exception ex) {			
			ex.printStackTrace(System.out);
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}
	}

	/**
	 * Thrown by checkSat for any status other than SAT or UNSAT. This includes UNKNOWN, and a null
	 * status when check itself threw.
	 */
	class TestFailedException extends RuntimeException {
		public TestFailedException() {
			super("Check FAILED");
		}
	}

	@Override
	public boolean checkSat() {
		Timer.setTimer(TimerState.Solver_Solving);
		Status status = null;
		try {
			if (STEPConfig.isDebug()) {
				System.out.println("(check-sat)\n");
				sbSMT.append("(check-sat)\n");
				sbSolver.append(";; #Assertions : " + solver.getNumAssertions() + "\n");
				sbSolver.append(";; #Scopes : " + solver.getNumScopes() + "\n");
				sbSolver.append(";; " + solver.toString() + "\n");

			}
			status = solver.check();
			Timer.resetIfNeeded();
		} catch (Z3Exception ex) {

			ex.printStackTrace(System.out);
		} catch (Exception ex) {

			ex.printStackTrace(System.out);
		}

		// SAT maps to true and UNSAT to false. Callers cannot receive an undecided result as a
		// boolean.
		if (status == Status.SATISFIABLE)
			return true;
		else if (status == Status.UNSATISFIABLE)
			return false;
		else 
			throw new TestFailedException();
	}

	/**
	 * Model completion is on, so an unconstrained variable still evaluates to a default value. The
	 * printed numeral is parsed as a long; a Bool gives 1 for true and 0 for false. Any non-Z3 exception is swallowed and null is returned.
	 */
	@Override
	public Number getValue(String name) {
		Number result=null;
		Expr v = null;
		try { 
			Timer.setTimer(TimerState.Solver_Solving);
			Expr o = null;
			// The constant is rebuilt by name; Z3 treats a constant with the same name and sort as
			// the same term, so the model evaluates the asserted variable.
			if (integersAsBitvectors){
				if (o == null)
					o = ctx.mkBVConst(name, STEPConfig.getIntegerBW());
				v = solver.getModel().eval(o, true);
				// The model prints the bits unsigned; from 2^(width-1) up the value is negative.
				long bits = Long.parseLong(v.toString());
				// With width 8 and printed bits 200: 200 >= 128, so the result is 200 - 256 = -56.
				result = bits >= 1L << (STEPConfig.getIntegerBW() - 1) ? bits - (1L << STEPConfig.getIntegerBW()) : bits;
			}else {
				if (o == null) {
					// Only method parameters are searched. If no parameter has this name, o
					// stays null. In reset mode the caches are bypassed, as in getAST.
					for (SMTLiteral lit : methodContext.getParameters()) {
						if (!lit.getName().equals(name)) continue;
						o = STEPConfig.isResetContext() ? getASTLiteral(lit) : cachedVars.get(lit);
						break;
					}
				}
				// When no parameter matches, o is null here. eval then fails inside the silent
				// catch and null is returned.
				v = solver.getModel().eval(o, true);
				// A Bool model value becomes 1 or 0. Any other value's printed form is parsed as a
				// long.
				result = v.isBool() ? (v.isTrue() ? 1L : 0L) : Long.valueOf(v.toString());
			}
			if(STEPConfig.isDebug()){
				System.out.println("(get-value ("+name+")) ; " + result + "\n");
			}
			Timer.resetIfNeeded();
		} catch (Z3Exception ex) {
			ex.printStackTrace(System.out);
		} catch (Exception ex) {
		}
		return result;

	}

	/**
	 * These four operations are not supported by this backend and always throw
	 * UnsupportedOperationException.
	 */
	@Override
	public int getFieldValue(String fieldName, int objectIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean checkSat(List<SMTExpr> assumptions) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getValue(SMTExpr expr) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getStackSize() {
		throw new UnsupportedOperationException();
	}

	/**
	 * After a reset in reset mode, a context obtained earlier is closed and its terms must not be
	 * reused.
	 */
	public Context getContext() {
		return ctx;
	}
	private TS ts=null;
	private Sort RefSort;
	private Sort PrimSort;
	private Sort BoolSort;
	
	/**
	 * The sort is handed back through the shared TS field, so calls are not reentrant across
	 * threads. A nested call inside caseInstanceFieldType finishes before the outer assignment, so
	 * its result is not lost.
	 */
	private Sort getZ3Sort(Type t) {
		t.apply(ts);
		return ts.result;
	}
	/**
	 * Boolean maps to BoolSort. Int maps to PrimSort, as does a FakeType whose real type is
	 * primitive. References, arrays, null and NaturalType map to RefSort, and an instance field
	 * maps to an array sort between its two mapped sorts.
	 */
	private class TS extends STEPTypeSwitch {
		Sort result = null;

		@Override
		public void caseNaturalType(NaturalType type) {
			this.result = RefSort;
		}
		@Override
		public void defaultCase(Type o) {
			// Long, char and similar types end here. The exception reaches getASTLiteral, whose
			// catch prints it and returns null.
			throw new RuntimeException("Cannot convert to Z3 Sort : " + o);
		}
		public void caseBooleanType(BooleanType t) {
			this.result = BoolSort;
		}
		public void caseIntType(IntType t) {
			this.result = PrimSort;
		}
		public void caseRefType(RefType t) {
			this.result = RefSort;
		}
		public void caseArrayType(ArrayType t) {
			this.result = RefSort;
		}
		public void caseNullType(NullType t) {
			this.result = RefSort;
		}
		@Override
		public void caseFakeType(FakeType type) {
			// When the real type is neither primitive nor reference-like, result keeps the sort
			// from the previous lookup.
			if (type.getRealType() instanceof PrimType)
				this.result = PrimSort;
			else if (type.getRealType() instanceof RefLikeType)
				this.result = RefSort;
		}
		@Override
		public void caseInstanceFieldType(InstanceFieldType type) {
			try {
				this.result = ctx.mkArraySort(getZ3Sort(type.getContainerType()),getZ3Sort(type.getFieldType()));
			} catch (Z3Exception e) {
				e.printStackTrace();
			}
		}
	}
	private Solver solver;
	private static Z3Solver instance=null;

	/**
	 * Created on the first call. STEPConfig and Linearization.body are read then and must already
	 * be set.
	 */
	public static Z3Solver getInstance(){
		if (instance==null){
			instance = new Z3Solver();
		}		
		return instance;
	}
	/**
	 * resetContext replaces this solver, so a reference held from before a reset no longer sees
	 * new assertions.
	 */
	public Solver getRealSolver(){
		return this.solver;
	}



	/**
	 * In reset mode the caches are cleared, the context is closed and rebuilt with fresh sorts,
	 * and the prefix definitions are bound again. Otherwise the context and caches are kept and
	 * only the solver is replaced. Either way the prefix assertions are replayed.
	 */
	@Override
	public void resetContext() {
		try {
			if (STEPConfig.isResetContext()) {

				this.cachedVars.cleanUp();
				this.cachedVars.invalidateAll();
				this.cachedType.cleanUp();
				this.cachedType.invalidateAll();
				this.cachedExpr.cleanUp();
				this.cachedExpr.invalidateAll();
				this.cachedPhiVars.clear();
				// The caches are emptied before closing, so no lookup can hand out a term of the
				// closed context.
				this.ctx.close();
				this.ctx=new Context();

				Global.ToggleWarningMessages(true);
				
				this.BoolSort = this.ctx.mkBoolSort();
				if (this.integersAsBitvectors)
					this.PrimSort = this.ctx.mkBitVecSort(STEPConfig.getIntegerBW());
				else
					this.PrimSort = this.ctx.mkIntSort();
				if (this.objectIDsAsBitvectors)
					this.RefSort = this.ctx.mkBitVecSort(STEPConfig.getClassBW());
				else
					this.RefSort = this.ctx.mkIntSort();
				this.ts = new TS();
				// This loop has no effect on Z3 while declare is empty. The prefix definitions are
				// bound again on the new context, before the assertions below use them.
				for(SMTLiteral lit:smtPrefixDeclare){
					declare(lit);
				}
				for(SMTDefun defun:smtPrefixDefine){
					define(defun);
				}
			}
			// Built on the current context, whether new or kept. It starts with no assertions and
			// no scopes.
			this.solver = this.ctx.mkSolver();

			// replay the prefix assertions on the fresh solver
			for(SMTExpr lit:smtPrefixAssert){
				assertExpr(lit);
			}
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Entries are only ever appended, so every reset replays all prefix items added so far, in
	 * insertion order.
	 */
	private final ArrayList<SMTExpr> smtPrefixAssert = new ArrayList<SMTExpr>();
	private final ArrayList<SMTLiteral> smtPrefixDeclare = new ArrayList<SMTLiteral>();
	private final ArrayList<SMTDefun> smtPrefixDefine = new ArrayList<SMTDefun>();

	@Override
	public void addSMTPrefixAssert(SMTExpr exp) {
		this.smtPrefixAssert.add(exp);
	}

	@Override
	public void addSMTPrefixDeclare(SMTLiteral var) {
		this.smtPrefixDeclare.add(var);
	}


	@Override
	public void addSMTPrefixDefine(SMTDefun defun) {
		this.smtPrefixDefine.add(defun);
	}


	/**
	 * Each getter returns the live list, not a copy. A change made by a caller affects later
	 * resets.
	 */
	@Override
	public List<SMTExpr> getSMTPrefixAssert() {
		return this.smtPrefixAssert;
	}


	@Override
	public List<SMTLiteral> getSMTPrefixDeclare() {
		return this.smtPrefixDeclare;
	}


	@Override
	public List<SMTDefun> getSMTPrefixDefine() {
		return this.smtPrefixDefine;
	}

	/**
	 * Must be set before getValue is used in Int mode, because the parameter search reads it. If
	 * it is null, the search throws inside the silent catch and null is returned.
	 */
	public MethodContext methodContext = null;


	@Override
	public void setMethodContext(MethodContext methodContext) {
		this.methodContext=methodContext;

	}


	/**
	 * Exposes the live cache itself, so invalidating it here also affects getAST.
	 */
	public LoadingCache<SMTLiteral, Expr> getCachedVar() {
		return this.cachedVars;
	}

}
