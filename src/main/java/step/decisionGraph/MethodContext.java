/*
 * Collects, for one Soot method, the SMT identifiers its constraints use (body locals, parameters,
 * helper variables, fields, length fields, allocation indices, value tables) and then writes their
 * declarations and prestate assertions into a solver. The constructor picks a converter and fills
 * these caches by walking the active body's units in topological order. Under the StackSSA
 * approach it also records a defining expression per local in localValues, the same map the
 * converter was given. setUpSolver must run after construction: it registers the context, declares
 * variables, constrains allocation indices, then bounds double parameters.
 */
package step.decisionGraph;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import soot.DoubleType;
import soot.IntType;
import soot.Local;
import soot.RefLikeType;
import soot.Scene;
import soot.SootClass;
import soot.SootField;
import soot.SootMethod;
import soot.Unit;
import soot.Value;
import soot.jimple.AssignStmt;
import soot.jimple.DefinitionStmt;
import soot.jimple.DoubleConstant;
import soot.jimple.IdentityStmt;
import soot.jimple.IntConstant;

import step.STEPConfig;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTDefunCall;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTForall;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTPhi;
import step.linearization.AllocIndexInitStmt;
import step.linearization.ArrayLoadStmt;
import step.linearization.ArrayStoreStmt;
import step.linearization.FieldLoadStmt;
import step.linearization.FieldStoreStmt;
import step.linearization.InstanceFieldType;
import step.linearization.MathExprTransformer;
import step.linearization.NaturalConstant;
import step.linearization.ValueTableInitStmt;
import step.linearization.ValueTableType;
import step.solving.solver.SMTSolver;

public class MethodContext {

	/**
	 * Set only by the first constructor call; contexts built later never replace it.
	 */
	private static MethodContext instance = null;

	private final SootMethod method;

	/**
	 * A Map that gives the corresponding field for each field name of the application classes.
	 */
	private final Map<String, SootField> boundFieldNames = new HashMap<String,SootField>();

	/**
	 * All locals of the method body
	 */
	private final Map<SMTLiteral,Local> locals = new HashMap<>();

	/**
	 * Only parameters
	 */
	private final Set<SMTLiteral> parameters = new HashSet<>();

	/**
	 * Only syntactic sugar
	 */
	private final Set<SMTLiteral> syntactics = new HashSet<>();

	/**
	 * Maps an AllocationIndex to a type
	 */
	private final Map<SMTLiteral, RefLikeType> usedAllocIndices = new HashMap<>();

	/**
	 * All identifiers for fields
	 */
	private final Set<SMTLiteral> usedFields = new HashSet<>();

	/**
	 * All identifiers that facilitate computations of the length of arrays
	 */
	private final Set<SMTLiteral> lengthFields = new HashSet<>();

	/**
	 * All identifiers that facilitate nested arrays
	 */
	private final Set<SMTLiteral> usedValueTables = new HashSet<>();

	/**
	 * Only Locals that never get re-defined with alternative values.
	 */
	private final Map<SMTLiteral, SMTExpr> localValues = new HashMap<>(); 

	/**
	 * Under StackSSA this converter holds the localValues map itself, so definitions that
	 * fillCache adds later are visible to it.
	 */
	private final ValueToSMT valueToSMT;

	/**
	 * Copied from the configuration once, so later configuration changes do not affect this
	 * context.
	 */
	private final boolean objectIDsAsBitvectors;

	/**
	 * SMT operator names for reference comparisons: unsigned bitvector comparisons when object ids
	 * are bitvectors, arithmetic > and >= otherwise.
	 */
	private final String gt;

	private final String ge;

	/**
	 * The converted natural constant 0, used as the null reference and as the lower bound asserted
	 * for every reference value.
	 */
	private final SMTExpr nil;

	public MethodContext(SootMethod method) {
		this.method = method;

		if(STEPConfig.getApproach().equals(STEPConfig.STEPApproach.StackSSA)) {
			this.valueToSMT = new ValueToSMTWithLocals(localValues, STEPConfig.isIntegersAsBitvectors(), STEPConfig.isObjectIDsAsBitvectors());
		}else {
			this.valueToSMT = new ValueToSMT(STEPConfig.isIntegersAsBitvectors(), STEPConfig.isObjectIDsAsBitvectors());
		}
		this.objectIDsAsBitvectors = STEPConfig.isObjectIDsAsBitvectors();
		if(STEPConfig.isObjectIDsAsBitvectors()) {
			gt = "bvugt";
			ge = "bvuge";
		}else {
			gt = ">";
			ge = ">=";			
		}
		// Must run after valueToSMT is assigned, since nil is produced by the converter.
		this.nil = valueToSMT.convert(NaturalConstant.v(0));

		// Both cache fillers use valueToSMT, so they must come after the converter is chosen.
		if(STEPConfig.getApproach().equals(STEPConfig.STEPApproach.StackSSA)) {
			fillCache();
		}else {
			fillCacheNonSSA();
		}

		if(instance == null) {
			instance = this;
		}
	}

	/**
	 * The assert only fires when assertions are enabled; otherwise this returns null if no context
	 * was built yet.
	 */
	public static MethodContext getInstance() {
		assert instance != null;
		return instance;
	}

	public Map<SMTLiteral,Local> getLocals(){
		return this.locals;
	}

	/**
	 * Fills the same caches as fillCache but never records local definitions; stores and all other
	 * statements fall to the empty defaultCase.
	 */
	private void fillCacheNonSSA() {
		// fields
		for(SootClass c: Scene.v().getApplicationClasses()) {
			try {
				for (SootField f: c.getFields()) {
					// Keyed by simple name only, so equally named fields of different classes
					// overwrite each other; later checks compare names alone.
					boundFieldNames.put(f.getName(), f);
				}
			}catch(Exception e) {
				// Any failure while reading a class's fields aborts setup with a RuntimeException
				// naming that class.
				throw new RuntimeException("Class" + c.getName() + " was not correctly loaded" );
			}
		}

		// locals
		for(Local l: this.method.retrieveActiveBody().getLocals()) {
			this.locals.put(this.valueToSMT.convertToLiteral(l), l);
		}

		// parameters
		for(int i = 0; i < this.method.getParameterCount(); i++) {
			// Parameters are named by position, e.g. a method taking (int, Object) yields
			// STEPparameter0 of int and STEPparameter1 of Object; isBound recognises the same
			// prefix.
			this.parameters.add(SMTLiteral.get("STEPparameter" + i, this.method.getParameterType(i)));
		}

		// syntactics
		for(Local l: MathExprTransformer.syntactics) {
			// The helper locals come from a static set in MathExprTransformer, not from this
			// method's body.
			this.syntactics.add(SMTLiteral.get(l.getName(), l.getType()));
		}

		List<Unit> topologicalOrder = CFGSorter.getTopologicalOrder(method.retrieveActiveBody());

		for(Unit u: topologicalOrder) {
			u.apply(new AbstractSTEPStmtSwitch() {
				@Override
				public void defaultCase(Object u) {}

				@Override
				public void caseAllocIndexInitStmt(AllocIndexInitStmt s) {
					Local allocIndex = (Local) s.getAllocIndex();
					SMTLiteral lit = SMTLiteral.get(allocIndex.getName(), allocIndex.getType());
					usedAllocIndices.put(lit, s.getType());
				};

				@Override
				public void caseValueTableInitStmt(ValueTableInitStmt s) {
					usedValueTables.add(valueToSMT.convertToLiteral(s.getValueTable()));
				};


				public void caseIdentityStmt(IdentityStmt s) {
					caseDefinitionStmt(s);
				}

				public void caseAssignStmt(AssignStmt s) {
					caseDefinitionStmt(s);
				}

				@Override
				public void caseFieldLoadStmt(FieldLoadStmt s) {
					caseDefinitionStmt(s);
				}

				@Override
				public void caseArrayLoadStmt(ArrayLoadStmt s) {
					caseDefinitionStmt(s);
				}

				// A left side whose name matches an application field goes to usedFields, one
				// ending in "!!lengths" goes to lengthFields, and anything else is ignored here.
				private void caseDefinitionStmt(DefinitionStmt s) {
					SMTLiteral lhs = valueToSMT.convertToLiteral(s.getLeftOp());
					if(boundFieldNames.keySet().contains(lhs.getName())) {
						usedFields.add(lhs);
					}else if(lhs.getName().endsWith("!!lengths")) {
						lengthFields.add(lhs);
					}
				}
			});
		}
	}

	/**
	 * Walks units in topological order so a definition seen earlier can be dropped or replaced by
	 * a later statement for the same literal.
	 */
	private void fillCache() {
		// fields
		for(SootClass c: Scene.v().getApplicationClasses()) {
			try {
				for (SootField f: c.getFields()) {
					boundFieldNames.put(f.getName(), f);
				}
			}catch(Exception e) {
				throw new RuntimeException("Class" + c.getName() + " was not correctly loaded" );
			}
		}

		// locals
		for(Local l: this.method.retrieveActiveBody().getLocals()) {
			this.locals.put(this.valueToSMT.convertToLiteral(l), l);
		}

		// parameters
		for(int i = 0; i < this.method.getParameterCount(); i++) {
			this.parameters.add(SMTLiteral.get("STEPparameter" + i, this.method.getParameterType(i)));
		}

		// syntactics
		for(Local l: MathExprTransformer.syntactics) {
			this.syntactics.add(SMTLiteral.get(l.getName(), l.getType()));
		}

		List<Unit> topologicalOrder = CFGSorter.getTopologicalOrder(method.retrieveActiveBody());

		for(Unit u: topologicalOrder) {
			u.apply(new AbstractSTEPStmtSwitch() {				@Override
				public void defaultCase(Object u) {}

				@Override
				public void caseAllocIndexInitStmt(AllocIndexInitStmt s) {
					Local allocIndex = (Local) s.getAllocIndex();
					SMTLiteral lit = SMTLiteral.get(allocIndex.getName(), allocIndex.getType());
					usedAllocIndices.put(lit, s.getType());
					// An allocation index is not a fixed-valued local, so any definition recorded
					// for it earlier is discarded.
					localValues.remove(lit);
				};

				@Override
				public void caseValueTableInitStmt(ValueTableInitStmt s) {
					Local valueTable = (Local) s.getValueTable();
					SMTLiteral lit = SMTLiteral.get(valueTable.getName(), valueTable.getType());
					usedValueTables.add(lit);
					// Value tables are declared or defined separately in declareVars, so a
					// recorded definition for them is dropped.
					localValues.remove(lit);
				};


				public void caseIdentityStmt(IdentityStmt s) {
					caseDefinitionStmt(s);
				}

				public void caseAssignStmt(AssignStmt s) {
					caseDefinitionStmt(s);
				}

				@Override
				public void caseFieldLoadStmt(FieldLoadStmt s) {
					SMTLiteral lhs = valueToSMT.convertToLiteral(s.getLeftOp());
					SMTExpr rhs = null;
					// With the theory of arrays a field read becomes (select field obj); otherwise
					// the field is an uninterpreted function applied to the object.
					if(STEPConfig.isTheoryOfArray()) {
						rhs = SMTBuiltinCall.get("select", 
								valueToSMT.convert(s.getRightOp()),
								valueToSMT.convert(s.getObjectValue()));
					}else{
						rhs = SMTDefunCall.get(
								valueToSMT.convertToLiteral(s.getRightOp()), 
								valueToSMT.convert(s.getObjectValue()));
					}
					addLocalDefinition(lhs, rhs);
				}

				@Override
				public void caseArrayLoadStmt(ArrayLoadStmt s) {
					SMTLiteral lhs = valueToSMT.convertToLiteral(s.getLeftOp());
					SMTExpr rhs = null;
					if(STEPConfig.isTheoryOfArray()) {
						// Array reads index the table by array id and position, e.g. (select table
						// a i), or call the table as a two-argument function.
						rhs = SMTBuiltinCall.get("select", 
								valueToSMT.convertToLiteral(s.getRightOp()),
								valueToSMT.convert(s.getArrayId()),
								valueToSMT.convert(s.getIndexValue()));
					}else{
						rhs = SMTDefunCall.get(
								valueToSMT.convertToLiteral(s.getRightOp()), 
								valueToSMT.convert(s.getArrayId()),
								valueToSMT.convert(s.getIndexValue()));
					}
					addLocalDefinition(lhs, rhs);
				}

				@Override
				public void caseFieldStoreStmt(FieldStoreStmt stmt) {
					SMTLiteral lhs = null;
					SMTExpr rhs = null;
					// Field stores are only translated with the theory of arrays, as (store field
					// obj value); otherwise the process prints the statement and exits.
					if(STEPConfig.isTheoryOfArray()) {
						lhs = valueToSMT.convertToLiteral(stmt.getLeftOp());
						rhs = SMTBuiltinCall.get(
								"store",
								valueToSMT.convert(stmt.getRightOp()),
								valueToSMT.convert(stmt.getObjectValue()),
								valueToSMT.convert(stmt.getRHSValue())
								);
					}else {
						System.err.println("STEP has not implemented this: " + stmt);
						System.exit(-1);
					}
					addLocalDefinition(lhs, rhs);
				}

				@Override
				public void caseArrayStoreStmt(ArrayStoreStmt stmt) {
					// Array stores record nothing in this pass.
					defaultCase(stmt);
				}

				private void caseDefinitionStmt(DefinitionStmt s) {
					SMTLiteral lhs = valueToSMT.convertToLiteral(s.getLeftOp());
					if(boundFieldNames.keySet().contains(lhs.getName())) {
						usedFields.add(lhs);
					}else if(lhs.getName().endsWith("!!lengths")) {
						lengthFields.add(lhs);
					}else {
						// Plain assignments and identity statements record their converted right
						// side as the local's definition.
						Value v = s.getRightOp();
						SMTExpr rhs = valueToSMT.convert(v);
						addLocalDefinition(lhs, rhs);
					}
				}

				private void addLocalDefinition(SMTLiteral lhs, SMTExpr rhs) {
					// Records only for body locals that are not bound (fields, allocation indices,
					// STEPthis, parameters) and whose value is not a phi merge; a later call for
					// the same literal replaces the earlier entry.
					if(locals.containsKey(lhs) && !MethodContext.this.isBound(lhs) && !(rhs instanceof SMTPhi)) {
						localValues.put(lhs, rhs);
					}
				}
			});
		}
	}

	/**
	 * Order matters: the solver gets the context first, declarations precede the assertions that
	 * mention them, and the double range comes last.
	 */
	public void setUpSolver(SMTSolver solver) {
		solver.setMethodContext(this);
		declareVars(solver);
		addAllocIndexAssertions(solver);
		assertInputRange(solver);
	}

	/**
	 * Search for parameters of reference-type.
	 * 
	 * @return true if and only if such a parameter can be found
	 */
	private boolean needsPrestateHeap() {
		for(SMTLiteral par: parameters) {
			if(par.getType() instanceof RefLikeType) {
				return true;
			}
		}
		return false;
	}

	private void declareAll(SMTSolver solver, Collection<SMTLiteral> variables) {
		for(SMTLiteral var: variables) {
			solver.addSMTPrefixDeclare(var);
		}
	}

	private void declareSyntacticVars(SMTSolver solver, Collection<SMTLiteral> syntactics) {
		for(SMTLiteral var: syntactics) {
			solver.addSMTPrefixDeclare(var);
		}
	}

	/**
	 * Asserts (ge var nil) for each reference-typed variable, keeping object ids at or above null.
	 */
	private void assertReferences(SMTSolver solver, Collection<SMTLiteral> variables){
		for(SMTLiteral var: variables) {
			if(var.getType() instanceof RefLikeType) {
				SMTExpr fun = SMTBuiltinCall.get(ge, var, nil);
				solver.addSMTPrefixAssert(fun);
			}
		}
	}

	/**
	 * For each field holding references asserts, for every object !!obj of the container type,
	 * that field(!!obj) is at least nil; the cast assumes field literals carry an
	 * InstanceFieldType.
	 */
	private void assertFields(SMTSolver solver, Collection<SMTLiteral> variables){
		for(SMTLiteral var: variables) {
			if(var.getBaseType() instanceof RefLikeType) {
				InstanceFieldType ift = (InstanceFieldType) var.getType();
				SMTLiteral local = SMTLiteral.get("!!obj", ift.getContainerType());
				SMTExpr exp = new SMTForall(Collections.singletonList(local), 
						SMTBuiltinCall.get(ge, 
								SMTDefunCall.get(var, local),
								nil));
				solver.addSMTPrefixAssert(exp);
			}
		}
	}

	/**
	 * Used when there is no prestate heap: each field becomes a constant function returning its
	 * default (nil for references, 0.0 for doubles, 0 otherwise), e.g. an int field yields
	 * f(!!obj) = 0 for all objects; with the theory of arrays it is only declared.
	 */
	private void defineEmptyFields(SMTSolver solver, Collection<SMTLiteral> variables){
		for(SMTLiteral var: variables) {
			SMTExpr body;
			if(STEPConfig.isTheoryOfArray()) {
				solver.addSMTPrefixDeclare(var);
				continue;
			}else if(var.getBaseType() instanceof RefLikeType) {
				body = nil;
			}else if(var.getBaseType() instanceof DoubleType) {
				body = valueToSMT.convert(DoubleConstant.v(0));
			}else {
				body = valueToSMT.convert(IntConstant.v(0));
			}
			InstanceFieldType ift = (InstanceFieldType) var.getType();
			SMTLiteral local = SMTLiteral.get("!!obj", ift.getContainerType());
			SMTDefun defun = new SMTDefun(var, Collections.singletonList(local), var.getBaseType(), body);
			solver.addSMTPrefixDeclare(defun.getName());
			solver.addSMTPrefixAssert(defun.getDefinition());
		}
	}

	/**
	 * Same nonnegativity as assertFields, quantified over both the array !!a and the integer index
	 * !!i.
	 */
	private void assertValueTables(SMTSolver solver, Collection<SMTLiteral> variables){
		for(SMTLiteral var: variables) {
			if(var.getBaseType() instanceof RefLikeType) {
				ValueTableType vtt = (ValueTableType) var.getType();
				SMTLiteral array = SMTLiteral.get("!!a", vtt.getArray());
				SMTLiteral index = SMTLiteral.get("!!i", IntType.v());
				List<SMTLiteral> forallArgs = new LinkedList<SMTLiteral>();
				forallArgs.add(array);
				forallArgs.add(index);
				SMTExpr exp = new SMTForall(forallArgs,
						SMTBuiltinCall.get(ge, 
								SMTDefunCall.get(var, array, index), 
								nil)
						);
				solver.addSMTPrefixAssert(exp);
			}
		}
	}

	/**
	 * Each table is defined as returning nil for references or 0 for everything else, with no
	 * separate double case; definitions go through addSMTPrefixDefine rather than a declare plus
	 * assert.
	 */
	private void defineEmptyValueTables(SMTSolver solver, Collection<SMTLiteral> variables){
		for(SMTLiteral var: variables) {
			SMTExpr body;
			if(var.getBaseType() instanceof RefLikeType) {
				body = nil;
			}else {
				body = valueToSMT.convert(IntConstant.v(0));
			}
			ValueTableType vtt = (ValueTableType) var.getType();
			SMTLiteral array = SMTLiteral.get("!!a", vtt.getArray());
			SMTLiteral index = SMTLiteral.get("!!i", IntType.v());
			List<SMTLiteral> arglist = new LinkedList<SMTLiteral>();
			arglist.add(array);
			arglist.add(index);
			SMTDefun defun = new SMTDefun(var, arglist, var.getBaseType(), body);
			solver.addSMTPrefixDefine(defun);
		}
	}

	/**
	 * Adds definitions and assertions informing the solver of all values of fields, length fields, allocIndices etc. at the prestate.
	 * 
	 * @param solver
	 */
	private void declareVars(SMTSolver solver) {
		// With a reference parameter, fields, length fields and value tables are declared free
		// (reference-valued ones bounded below by nil); without one they start empty with default
		// values.
		boolean needsPrestateHeap = needsPrestateHeap();

		declareAll(solver, parameters);
		assertReferences(solver, parameters);

		declareSyntacticVars(solver, syntactics);

		if(needsPrestateHeap) {
			declareAll(solver, usedFields);
			assertFields(solver, usedFields);

		}else {
			defineEmptyFields(solver, usedFields);
		}
		// Allocation indices are always declared; addAllocIndexAssertions later fixes or bounds
		// their values.
		declareAll(solver, usedAllocIndices.keySet());


		if(needsPrestateHeap) {
			declareAll(solver, lengthFields);
		}else {
			defineEmptyFields(solver, lengthFields);
		}

		if(needsPrestateHeap) {
			declareAll(solver, usedValueTables);
			assertValueTables(solver, usedValueTables);
		}else {
			defineEmptyValueTables(solver, usedValueTables);
		}		
	}

	/**
	 * Assert that allocation indices stand for new objects.
	 * 
	 * @param solver
	 */
	private void addAllocIndexAssertions(SMTSolver solver) {

		for(Map.Entry<SMTLiteral, RefLikeType> alloc: usedAllocIndices.entrySet()) {
			SMTLiteral allocIndex = alloc.getKey();
			RefLikeType sc = alloc.getValue();
			// With bitvector ids the prestate references are kept below a fixed center 1 << 29 =
			// 536870912 and the allocation index equals that center, so it differs from every
			// prestate reference of the same type.
			if(objectIDsAsBitvectors){

				if(needsPrestateHeap()) {
					SMTExpr center = valueToSMT.convert(NaturalConstant.v(1 << 29));
					// all parameters of this type should be smaller than center
					for(SMTLiteral var: this.localsOfType(sc)) {
						SMTExpr exp = SMTBuiltinCall.get(gt, center, var);
						solver.addSMTPrefixAssert(exp);
					}
					// all fields should be smaller than center
					for(SMTLiteral field: this.fieldsOfType(sc)) {
						// The quantified object shares the allocation index's type, so it ranges
						// over objects of the allocated type.
						SMTLiteral local = SMTLiteral.get("o", allocIndex.getType());
						SMTExpr exp = new SMTForall(
								Collections.singletonList(local), 
								SMTBuiltinCall.get(
										gt, 
										center,
										SMTDefunCall.get(field, local)
										)
								);
						solver.addSMTPrefixAssert(exp);
					}			
					// allocindex itself should be center
					SMTExpr exp = SMTBuiltinCall.get("=", allocIndex, center);
					solver.addSMTPrefixAssert(exp);

				}else {
					// Only null is possibly in the prestate. So allocated things should not be 0.
					SMTExpr exp = SMTBuiltinCall.get("=", allocIndex, valueToSMT.convert(NaturalConstant.v(1)));
					solver.addSMTPrefixAssert(exp);
				}			

			} else {
				// In the integer encoding the index is not fixed; it only has to exceed every
				// same-typed parameter, every same-typed field value and 0.
				if(needsPrestateHeap()) {
					// allocation indices are bigger than all refs of this type from the prestate
					for(SMTLiteral var: this.localsOfType(sc)) {
						SMTExpr exp = SMTBuiltinCall.get(gt, allocIndex, var);
						solver.addSMTPrefixAssert(exp);
					}
					for(SMTLiteral field: this.fieldsOfType(sc)) {
						SMTLiteral local = SMTLiteral.get("o", allocIndex.getType());
						SMTExpr expr = new SMTForall(
								Collections.singletonList(local), 
								SMTBuiltinCall.get(
										gt, 
										allocIndex, 
										SMTDefunCall.get(
												field, 
												local)
										)
								);
						solver.addSMTPrefixAssert(expr);
					}


					// allocation indexes should be bigger than 0
					SMTExpr ex = SMTBuiltinCall.get(gt, 
							allocIndex, 
							valueToSMT.convert(NaturalConstant.v(0)));
					solver.addSMTPrefixAssert(ex);

				}else {
					// Only null is possibly in the prestate. So allocated things should not be 0.
					SMTExpr e = SMTBuiltinCall.get("=", 
							allocIndex, 
							valueToSMT.convert(NaturalConstant.v(1)));
					solver.addSMTPrefixAssert(e);
				}

			}
		}
	}

	/**
	 * Restrict double parameters to the configured lower and upper bound
	 * 
	 * @param solver
	 */
	private void assertInputRange(SMTSolver solver) {
		// An infinite bound adds no assertion; plain >= and <= are used because doubles are never
		// encoded as bitvectors here.
		double lowerRange = STEPConfig.getLowerRangeOfFloating();
		double upperRange = STEPConfig.getUpperRangeOfFloating();

		for(SMTLiteral par: this.parameters) {
			if(par.getType() instanceof DoubleType) {
				if(lowerRange != Double.NEGATIVE_INFINITY) {
					SMTExpr e = SMTBuiltinCall.get(">=", par,
							valueToSMT.convert(DoubleConstant.v(lowerRange)));
					solver.addSMTPrefixAssert(e);
				}
				if(upperRange != Double.POSITIVE_INFINITY) {
					SMTExpr e = SMTBuiltinCall.get("<=", par,
							valueToSMT.convert(DoubleConstant.v(upperRange)));
					solver.addSMTPrefixAssert(e);
				}
			}
		}
	}

	/**
	 * Searches only parameters, not body locals; matching is exact type equality, so subtypes are
	 * not included.
	 */
	private List<SMTLiteral> localsOfType(RefLikeType type){
		List<SMTLiteral> result = new LinkedList<SMTLiteral>();
		for(SMTLiteral lit: parameters) {
			if(lit.getType() instanceof RefLikeType) {
				RefLikeType rt = (RefLikeType) lit.getType();
				if(rt.equals(type)) {
					result.add(lit);
				}
			}
		}
		return result;
	}

	/**
	 * Keeps used fields whose declared field type equals the given type exactly; fields with
	 * non-reference values are skipped.
	 */
	private List<SMTLiteral> fieldsOfType(RefLikeType type){
		List<SMTLiteral> result = new LinkedList<SMTLiteral>();
		for(SMTLiteral lit: usedFields) {
			if(lit.getType() instanceof InstanceFieldType) {
				InstanceFieldType ift = (InstanceFieldType) lit.getType();
				if(ift.getFieldType() instanceof RefLikeType) {
					RefLikeType rt = (RefLikeType) ift.getFieldType();
					if(rt.equals(type)) {
						result.add(lit);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Bound literals are field names, allocation indices, STEPthis in an instance method, and
	 * STEPparameter<n> with n below the parameter count, e.g. with two parameters STEPparameter1
	 * is bound, STEPparameter2 is not, and a non-numeric suffix returns false.
	 */
	public boolean isBound(SMTLiteral literal) {

		String name = literal.getName();
		if(boundFieldNames.keySet().contains(literal.getName())) {
			return true;
		}else if(this.usedAllocIndices.containsKey(literal)) {
			return true;
		}else if(name.equals("STEPthis") && method.isStatic() == false) {
			return true;
		}else if(name.startsWith("STEPparameter")) {
			int index;
			try {
				index = Integer.parseInt(name.substring("STEPparameter".length()));
			} catch (NumberFormatException ex) {
				return false;
			}
			if(index < method.getParameterCount()) {
				return true;
			}else {
				return false;
			}
		}
		return false;
	}

	public ValueToSMT getValueConverter() {
		return this.valueToSMT;
	}

	public SootMethod getMethod() {
		return method;
	}

	/**
	 * Returns the internal set itself, so a caller's changes alter this context.
	 */
	public Set<SMTLiteral> getParameters(){
		return parameters;
	}

	/**
	 * Returns the internal map itself, keyed by allocation index literal with the allocated type
	 * as value.
	 */
	public Map<SMTLiteral, RefLikeType> getUsedAllocIndices(){
		return this.usedAllocIndices;
	}
}
