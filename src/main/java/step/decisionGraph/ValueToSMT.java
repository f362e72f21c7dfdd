/*
 * Translates Soot Jimple and Shimple values into SMT expression trees by double dispatch: convert
 * calls val.apply(this), Soot runs the matching case method, and that method stores its answer in
 * the shared result field, which convert then returns. Compound cases convert their operands
 * through convert, so each nested call overwrites result, and a case must take its children's
 * values from convert's return before it assigns its own result. The two constructor flags choose
 * between integer/real operators and bitvector operators, and between unbounded and fixed-width
 * numerals. Locals, static fields, parameters and this become named literals, while most heap,
 * invoke and allocation expressions throw UnsupportedOperationException.
 */
package step.decisionGraph;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import soot.DoubleType;
import soot.FloatType;
import soot.IntType;
import soot.IntegerType;
import soot.LongType;
import soot.Local;
import soot.SootMethod;
import soot.Type;
import soot.Value;
import soot.jimple.AddExpr;
import soot.jimple.AndExpr;
import soot.jimple.ArrayRef;
import soot.jimple.BinopExpr;
import soot.jimple.CastExpr;
import soot.jimple.CaughtExceptionRef;
import soot.jimple.ClassConstant;
import soot.jimple.CmpExpr;
import soot.jimple.CmpgExpr;
import soot.jimple.CmplExpr;
import soot.jimple.DivExpr;
import soot.jimple.DoubleConstant;
import soot.jimple.DynamicInvokeExpr;
import soot.jimple.EqExpr;
import soot.jimple.FloatConstant;
import soot.jimple.GeExpr;
import soot.jimple.GtExpr;
import soot.jimple.InstanceFieldRef;
import soot.jimple.InstanceOfExpr;
import soot.jimple.IntConstant;
import soot.jimple.InterfaceInvokeExpr;
import soot.jimple.Jimple;
import soot.jimple.LeExpr;
import soot.jimple.LengthExpr;
import soot.jimple.LongConstant;
import soot.jimple.LtExpr;
import soot.jimple.MulExpr;
import soot.jimple.NeExpr;
import soot.jimple.NegExpr;
import soot.jimple.NewArrayExpr;
import soot.jimple.NewExpr;
import soot.jimple.NewMultiArrayExpr;
import soot.jimple.NullConstant;
import soot.jimple.OrExpr;
import soot.jimple.ParameterRef;
import soot.jimple.RemExpr;
import soot.jimple.ShlExpr;
import soot.jimple.ShrExpr;
import soot.jimple.SpecialInvokeExpr;
import soot.jimple.StaticFieldRef;
import soot.jimple.StaticInvokeExpr;
import soot.jimple.StringConstant;
import soot.jimple.SubExpr;
import soot.jimple.ThisRef;
import soot.jimple.UshrExpr;
import soot.jimple.VirtualInvokeExpr;
import soot.jimple.XorExpr;
import soot.shimple.PhiExpr;

import step.STEPConfig;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTNumeral;
import step.decisionGraph.ast.SMTPhi;
import step.linearization.NaturalConstant;
import step.linearization.NaturalType;

/**
 * Switch that converts Soot Jimple values to SMT expressions
 *
 */
public class ValueToSMT extends AbstractDSEValueSwitch {

	/*===========================================================================
	 * INTERNALS
	 *==========================================================================*/

	/**
	 * Field to store the result of the computation
	 */
	protected SMTExpr result = null;
	
	/**
	 * When true, int and long constants get STEPConfig's integer width, and integer-typed
	 * arithmetic and comparisons use bv operators; the shift cases throw when it is false.
	 */
	protected boolean integersAsBitvectors;
	/**
	 * When true, natural constants (object IDs, null included) get the bitvector width and binops
	 * whose first operand is NaturalType use bv operators; comparison predicates ignore this flag.
	 */
	protected boolean objectIDsAsBitvectors;
	

	/**
	 * Returns the result of the last switch
	 */
	@Override
	public SMTExpr getResult() {
		return result;
	}
	

	/**
	 * Converts a Value to an SMT Literal, throws an exception if not possible
	 * @param val the value to convert
	 * @return the resulting SMTLiteral
	 */
	public SMTLiteral convertToLiteral(Value val) {
		// This local shadows the field and holds convert's return value, so later conversions
		// cannot change it.
		SMTExpr result = convert(val);

		// Locals, static fields, parameters and this yield literals; constants and operators give
		// other SMTExpr kinds and end here, as does a local that the subclass replaces with a
		// bound expression.
		if(!(result instanceof SMTLiteral))
			throw new RuntimeException("Cannot convert " + val + " to literal (result is " + result + ").");

		return (SMTLiteral) result;
	}

	
	/**
	 * Converts a Value to an SMTExpr.
	 * @param val the value to convert
	 * @return the resulting SMTExpr
	 */
	public SMTExpr convert(Value val) {
		// Dispatches on val's runtime class; an unsupported value throws here, so nothing is
		// returned.
		val.apply(this);
		return this.result;
	}
	

	/*===========================================================================
	 * CONSTRUCTOR
	 *==========================================================================*/

	public ValueToSMT(boolean integersAsBitvectors, boolean objectIDsAsBitvectors) {
		this.integersAsBitvectors = integersAsBitvectors;
		this.objectIDsAsBitvectors = objectIDsAsBitvectors;
	}


	/*===========================================================================
	 * JIMPLE LOCAL
	 *==========================================================================*/

	public void caseLocal(Local l) {
		//a local is always a literal...
		this.result = SMTLiteral.get(l.getName(), l.getType());
	}


	/*===========================================================================
	 * L: CONSTANTS
	 *==========================================================================*/

	public void caseDoubleConstant(DoubleConstant v) {
		// Floating constants never become bitvectors: width 0 is passed whatever the flags are.
		result = SMTNumeral.get(v.value, 0, v.getType());
	}

	public void caseFloatConstant(FloatConstant v) {
		result = SMTNumeral.get(v.value, 0, v.getType());
	}

	public void caseIntConstant(IntConstant v) {
	  // With the flag set the numeral carries the configured integer width; otherwise width 0 is
	  // passed, as for reals.
	  if (this.integersAsBitvectors) {
	    result = SMTNumeral.get(v.value, STEPConfig.getIntegerBW(), v.getType());
	  } else {
	    result = SMTNumeral.get(v.value, 0, v.getType());
	  }
	}

	public void caseLongConstant(LongConstant v) {
	  // Longs share the single configured width with ints.
	  if (this.integersAsBitvectors) {
	    result = SMTNumeral.get(v.value, STEPConfig.getIntegerBW(), v.getType());
	  } else {
	    result = SMTNumeral.get(v.value, 0, v.getType());  
	  }
	}
	
	@Override
	public void caseNaturalConstant(NaturalConstant v) {
	  // Keyed on the object-ID flag, not the integer flag, so object IDs and integers can be
	  // encoded differently.
	  if (this.objectIDsAsBitvectors) {
	    result = SMTNumeral.get(v.value, STEPConfig.getIntegerBW(), v.getType());
	  } else {
	    result = SMTNumeral.get(v.value, 0, v.getType());  
	  }	  
	}

	public void caseNullConstant(NullConstant v) {
	  // Null is encoded as object ID 0, so it follows the object-ID encoding.
	  caseNaturalConstant(NaturalConstant.v(0));	  
	}

	public void caseStringConstant(StringConstant v) {
		throw new UnsupportedOperationException("Unsupported Value");	  	  
	}

	public void caseClassConstant(ClassConstant v) {
		throw new UnsupportedOperationException("Unsupported Value");
	}

	@Override
	public void defaultCase(Object object) {
		// Reached for any value with no case method here or in the parent switch.
		throw new UnsupportedOperationException("Unsupported Value");
	}


	/*===========================================================================
	 * E: BINOP
	 *==========================================================================*/

	public void caseAddExpr(AddExpr v) {
		// smtBinop picks bvadd when the first operand is integer-typed (or natural-typed with the
		// ID flag) under bitvectors, and + otherwise; the second operand's type is not checked.
		this.result = smtBinop("+", "bvadd", v);
	}

	public void caseAndExpr(AndExpr v) {
		// The operator name comes from bitwise, which is passed the integer flag; both operands
		// are converted, left then right.
		this.result = SMTBuiltinCall.get(bitwise("and", "bvand", v, integersAsBitvectors), getBinopChildren(v));
	}

	public void caseCmpExpr(CmpExpr v) {
		Value left = v.getOp1();
		Value right = v.getOp2();
		
		// Encodes cmp as ite(left > right, 1, ite(left < right, -1, 0)); for left 3 and right 5,
		// gt is false and lt true, giving -1. The Gt and Lt Jimple expressions are built only so
		// that smtBinpred picks the operator.
		SMTExpr gt = smtBinpred(">", "bvsgt", Jimple.v().newGtExpr(left, right));
		SMTExpr lt = smtBinpred("<", "bvslt", Jimple.v().newLtExpr(left, right));
		// Converting IntConstants through this switch gives these results the same width as other
		// integers when the bitvector flag is set.
		SMTExpr zero = convert(IntConstant.v(0));
		SMTExpr one = convert(IntConstant.v(1));
		SMTExpr neOne = convert(IntConstant.v(-1));
		
		SMTExpr nest1 = SMTBuiltinCall.get("ite", Arrays.asList(lt, neOne, zero));
		result = SMTBuiltinCall.get("ite", Arrays.asList(gt, one, nest1));
	}

	public void caseCmpgExpr(CmpgExpr v) {
		Value left = v.getOp1();
		Value right = v.getOp2();
		
		SMTExpr gt = smtBinpred(">", "bvsgt", Jimple.v().newGtExpr(left, right));
		SMTExpr eq = smtBinpred("=", "bvsgt", Jimple.v().newGtExpr(left, right));
		SMTExpr lt = smtBinpred("<", "bvsgt", Jimple.v().newGtExpr(left, right));
		SMTExpr zero = convert(IntConstant.v(0));
		SMTExpr one = convert(IntConstant.v(1));
		SMTExpr neOne = convert(IntConstant.v(-1));
		
		SMTExpr nest1 = SMTBuiltinCall.get("ite", Arrays.asList(eq, zero, neOne));
		SMTExpr nest2 = SMTBuiltinCall.get("ite", Arrays.asList(lt, neOne, nest1));

		result = SMTBuiltinCall.get("ite", Arrays.asList(gt, one, nest2));
	}

	public void caseCmplExpr(CmplExpr v) {
		Value left = v.getOp1();
		Value right = v.getOp2();
		
		SMTExpr gt = smtBinpred(">", "bvsgt", Jimple.v().newGtExpr(left, right));
		SMTExpr eq = smtBinpred("=", "bvsgt", Jimple.v().newGtExpr(left, right));
		SMTExpr lt = smtBinpred("<", "bvsgt", Jimple.v().newGtExpr(left, right));
		SMTExpr zero = convert(IntConstant.v(0));
		SMTExpr one = convert(IntConstant.v(1));
		SMTExpr neOne = convert(IntConstant.v(-1));
		
		SMTExpr nest1 = SMTBuiltinCall.get("ite", Arrays.asList(eq, zero, zero));
		SMTExpr nest2 = SMTBuiltinCall.get("ite", Arrays.asList(lt, neOne, nest1));

		result = SMTBuiltinCall.get("ite", Arrays.asList(gt, one, nest2));
	}

	public void caseDivExpr(DivExpr v) {
		// Doubles and floats divide as reals; integers round toward zero, see towardZero.
		Type type = v.getOp1().getType();
		// The integer quotient uses div, or bvsdiv under bitvectors; the quotient and a converted
		// int 0 are then passed to towardZero.
		this.result = towardZero(smtBinop(type instanceof DoubleType || type instanceof FloatType ? "/" : "div", "bvsdiv", v), convert(IntConstant.v(0)));
	}

	public void caseEqExpr(EqExpr v) {
		this.result = buildEQ(v);
	}

	public void caseNeExpr(NeExpr v) {
		// Built as the negation of the equality, so it shares buildEQ's operand conversion.
		this.result = SMTBuiltinCall.get("not", Collections.singletonList(buildEQ(v)));
	}

	private SMTBuiltinCall buildEQ(BinopExpr v) {
		return SMTBuiltinCall.get("=", getBinopChildren(v));
	}

	public void caseGeExpr(GeExpr v) {
		this.result = smtBinpred(">=", "bvsge", v);
	}

	public void caseGtExpr(GtExpr v) {
		this.result = smtBinpred(">", "bvsgt", v);
	}

	public void caseLeExpr(LeExpr v) {
		this.result = smtBinpred("<=", "bvsle", v);
	}

	public void caseLtExpr(LtExpr v) {
		this.result = smtBinpred("<", "bvslt", v);
	}

	public void caseMulExpr(MulExpr v) {
		this.result = smtBinop("*", "bvmul", v);
	}

	public void caseOrExpr(OrExpr v) {
		this.result = SMTBuiltinCall.get(bitwise("or", "bvor", v, integersAsBitvectors), getBinopChildren(v));
	}

	public void caseRemExpr(RemExpr v) {
		// mod is used for unbounded integers and bvsrem for bitvectors; as with division, the
		// result goes through towardZero with int 0.
		this.result = towardZero(smtBinop("mod", "bvsrem", v), convert(IntConstant.v(0)));
	}

	public void caseShlExpr(ShlExpr v) {
	  // Shifts have no unbounded-integer form, so the flag must be set; the second operand is
	  // passed as the shift count unchanged.
	  if (!integersAsBitvectors)
	    throw new UnsupportedOperationException("Bitshifts are only available if integers are represented as bitvectors");
	  
		this.result = SMTBuiltinCall.get("bvshl", getBinopChildren(v));
	}

	public void caseShrExpr(ShrExpr v) {
	  if (!integersAsBitvectors)
	    throw new UnsupportedOperationException("Bitshifts are only available if integers are represented as bitvectors");
	    
		// Java >> keeps the sign bit, which matches the arithmetic shift bvashr.
		this.result = SMTBuiltinCall.get("bvashr", getBinopChildren(v));
	}

	public void caseUshrExpr(UshrExpr v) {
	  if (!integersAsBitvectors)
	    throw new UnsupportedOperationException("Bitshifts are only available if integers are represented as bitvectors");
	  
		// Java >>> fills with zeros, which matches the logical shift bvlshr.
		this.result = SMTBuiltinCall.get("bvlshr", getBinopChildren(v));
	}

	public void caseSubExpr(SubExpr v) {
		this.result = smtBinop("-", "bvsub", v);
	}

	public void caseXorExpr(XorExpr v){
	  this.result = SMTBuiltinCall.get(bitwise("xor", "bvxor", v, integersAsBitvectors), getBinopChildren(v));
	}


	/*===========================================================================
	 * E: OTHER EXPRS
	 *==========================================================================*/

	public void caseInterfaceInvokeExpr(InterfaceInvokeExpr v) {
		throw new UnsupportedOperationException("Unsupported Value");
	}

	public void caseSpecialInvokeExpr(SpecialInvokeExpr v) {
		throw new UnsupportedOperationException("Unsupported Value");
	}

	public void caseStaticInvokeExpr(StaticInvokeExpr v) {
		// Only methods named abs or floor, in any letter case and any declaring class, are
		// handled; argument 0 is converted before the name check, and further arguments are
		// ignored.
		SootMethod sm = v.getMethod();
		
		SMTExpr argExpr = convert(v.getArg(0));
		
		if(sm.getName().equalsIgnoreCase("abs")) {
			// abs(x) becomes ite(x >= 0.0, x, -x); for x = -3 this gives 3.
			result = SMTBuiltinCall.get("ite", 
						SMTBuiltinCall.get(">=", argExpr, convert(DoubleConstant.v(0))),
						argExpr,
						SMTBuiltinCall.get("-", argExpr));
		}
			
		else if(sm.getName().equalsIgnoreCase("floor")) {
			// to_int rounds down, and dividing by 1.0 makes the result a real again.
			result = SMTBuiltinCall.get("/", SMTBuiltinCall.get("to_int", argExpr), convert(DoubleConstant.v(1)));
		}

		else
			throw new UnsupportedOperationException("Unsupported Value");
	}

	public void caseVirtualInvokeExpr(VirtualInvokeExpr v) {
		throw new UnsupportedOperationException("Unsupported Value");
	}



	public void caseCastExpr(CastExpr v) {
		
		// The result starts as the operand and is overridden in two cases: a cast to double or
		// float divides by 1.0 to make a real, and a cast from double or float to int or long
		// truncates.
		Type ctype = v.getCastType();
		SMTExpr argExpr = convert(v.getOp());
		
		// Built on every call, but used only for casts to floating types.
		SMTExpr divByOne = SMTBuiltinCall.get("/", argExpr, convert(DoubleConstant.v(1)));
		// Any other cast, e.g. int to long or between references, keeps the operand's value.
		result = argExpr;
		
		if(ctype instanceof DoubleType || ctype instanceof FloatType) {
			result = divByOne;
		}
		
		Type optype = v.getOp().getType();
		if((ctype instanceof IntType || ctype instanceof LongType) && (optype instanceof DoubleType || optype instanceof FloatType)) {
			// Java truncates toward zero, while to_int rounds down: a negative operand is
			// negated, passed to to_int, then negated back. For example, 2.5 gives to_int(2.5) = 2
			// and -2.5 gives -(to_int(2.5)) = -2.
			SMTExpr negExpr  = SMTBuiltinCall.get("-", argExpr);
			// to_int of the negated operand, used only in the negative branch below.
			SMTExpr toint    = SMTBuiltinCall.get("to_int", negExpr);
			
			result = SMTBuiltinCall.get("ite", 
						SMTBuiltinCall.get(">=", argExpr, convert(DoubleConstant.v(0))),
						SMTBuiltinCall.get("to_int", argExpr),
						SMTBuiltinCall.get("-", toint));
		}		
	}

	public void caseInstanceOfExpr(InstanceOfExpr v) {
		throw new UnsupportedOperationException("Unsupported Value");
	}

	public void caseNewArrayExpr(NewArrayExpr v) {
		throw new UnsupportedOperationException("Unsupported Value");
	}

	public void caseNewMultiArrayExpr(NewMultiArrayExpr v) {
		throw new UnsupportedOperationException("Unsupported Value");
	}

	public void caseNewExpr(NewExpr v) {
		throw new UnsupportedOperationException("Unsupported Value");
	}

	public void caseLengthExpr(LengthExpr v) {
		throw new UnsupportedOperationException("Unsupported Value");
	}

	public void caseNegExpr(NegExpr v) {
		// Negation is rewritten as 0 - op, with a double 0 for a double or float operand, so the
		// choice between "-" and "bvsub" follows the operand's type.
		Type type = v.getOp().getType();
		// For an int operand 7 this builds 0 - 7 and converts it through caseSubExpr, which picks
		// - or bvsub.
		Value zero = type instanceof DoubleType || type instanceof FloatType ? DoubleConstant.v(0) : IntConstant.v(0);
		this.result = convert(Jimple.v().newSubExpr(zero, v.getOp()));
	}


	/*===========================================================================
	 * R: ARRAY + FIELD
	 *==========================================================================*/

	public void caseArrayRef(ArrayRef v) {
		throw new UnsupportedOperationException("Unsupported Value");
	}

	public void caseStaticFieldRef(StaticFieldRef v) {
	  // The literal uses only the bare field name, so static fields with the same name in
	  // different classes map to one literal.
	  result = SMTLiteral.get(v.getField().getName(), v.getField().getType());
	}

	public void caseInstanceFieldRef(InstanceFieldRef v) {
		throw new UnsupportedOperationException("Unsupported Value");
	}

	public void caseParameterRef(ParameterRef v) {
		// Parameter i maps to the literal STEPparameter followed by i; index 2 gives
		// STEPparameter2.
		this.result = SMTLiteral.get("STEPparameter" + v.getIndex(), v.getType());
	}

	public void caseCaughtExceptionRef(CaughtExceptionRef v) {
		throw new UnsupportedOperationException("Unsupported Value");
	}

	public void caseThisRef(ThisRef v) {
	  // Every this reference maps to the one literal name STEPthis, typed by the ref.
	  result = SMTLiteral.get("STEPthis", v.getType());
	}


	/*===========================================================================
	 * SHIMPLE
	 *==========================================================================*/

	public void casePhiExpr(PhiExpr v) {
		// Conversion is handed to SMTPhi together with this converter, so incoming values see the
		// same flags and any local bindings of a subclass.
		this.result = SMTPhi.fromPhiExpr(v, this);
	}

	 
	
	/*===========================================================================
	 * HELPER
	 *==========================================================================*/

	/**
	 * Helper for converting binary operators
	 */
	private SMTExpr smtBinop(String intName, String bvName, BinopExpr expr) {
		String function;
		
		// Only the first operand's type decides; with both flags set, an IntType or NaturalType
		// add gives bvadd, while a double add gives +.
		if((this.integersAsBitvectors && expr.getOp1().getType() instanceof IntegerType)
		|| (this.objectIDsAsBitvectors && expr.getOp1().getType() instanceof NaturalType))
			function = bvName;
		else
			function = intName;
		
		return SMTBuiltinCall.get(function, getBinopChildren(expr));
	}
	
	/**
	 * Helper for converting binary predicates
	 */
	private SMTExpr smtBinpred(String intName, String bvName, BinopExpr expr) {
		String function;
		
		// Unlike smtBinop, natural-typed operands never select the bitvector predicate.
		if(this.integersAsBitvectors && expr.getOp1().getType() instanceof IntegerType)
			function = bvName;
		else
			function = intName;
		
		return SMTBuiltinCall.get(function, getBinopChildren(expr));
	}


	/**
	 * Helper for converting both operands of a binary operator
	 */
	private List<SMTExpr> getBinopChildren(BinopExpr v){		
		// Each operand's result is captured in a local before the next convert overwrites the
		// shared field; the order is left, then right.
		SMTExpr lhs = convert(v.getOp1());
		SMTExpr rhs = convert(v.getOp2());
		
		List<SMTExpr> result = new LinkedList<>();
		Collections.addAll(result, lhs, rhs);
		
		return result;
	}

	/*===========================================================================
	 * NOT SUPPORTED
	 *==========================================================================*/

	public void caseDynamicInvokeExpr(DynamicInvokeExpr v) {
		// invokedynamic has no translation.
		throw new UnsupportedOperationException("Unsupported Dynamic Invoke Expr");
	}
}
