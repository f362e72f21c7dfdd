/*
 * Translates Soot Jimple statements and values, plus the project's own load, store, decision and
 * annotation statements, into SMT terms. Translation is a visitor: a statement or value calls
 * apply(this), and the matching case method builds a term. Value cases push an SMTExpr onto
 * smtexprs, which convertValueToSMTExpr pops straight away. Statement cases that define a local
 * push an SMTDefun onto smtdefuns, which convertFieldStmtToSMTDefun pops. Two configuration flags
 * choose between integer and bitvector operator names and numeral widths. The nested
 * ConstantEvaluation class folds a term built only from numerals into a plain Java value.
 */
package step.exploring.dfs.nonSSA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import soot.AnnotationStmt;
import soot.ConditionSwapStmt;
import soot.DecisionStmt;
import soot.DoubleType;
import soot.FloatType;
import soot.FrameAxiomStmt;
import soot.IntType;
import soot.IntegerType;
import soot.Local;
import soot.SootMethod;
import soot.Type;
import soot.Value;
import soot.jimple.AddExpr;
import soot.jimple.AndExpr;
import soot.jimple.ArrayRef;
import soot.jimple.AssignStmt;
import soot.jimple.BinopExpr;
import soot.jimple.BreakpointStmt;
import soot.jimple.CastExpr;
import soot.jimple.CaughtExceptionRef;
import soot.jimple.ClassConstant;
import soot.jimple.CmpExpr;
import soot.jimple.CmpgExpr;
import soot.jimple.CmplExpr;
import soot.jimple.DefinitionStmt;
import soot.jimple.DivExpr;
import soot.jimple.DoubleConstant;
import soot.jimple.DynamicInvokeExpr;
import soot.jimple.EnterMonitorStmt;
import soot.jimple.EqExpr;
import soot.jimple.ExitMonitorStmt;
import soot.jimple.FloatConstant;
import soot.jimple.GeExpr;
import soot.jimple.GotoStmt;
import soot.jimple.GtExpr;
import soot.jimple.IdentityStmt;
import soot.jimple.IfStmt;
import soot.jimple.InstanceFieldRef;
import soot.jimple.InstanceOfExpr;
import soot.jimple.IntConstant;
import soot.jimple.InterfaceInvokeExpr;
import soot.jimple.InvokeStmt;
import soot.jimple.Jimple;
import soot.jimple.LeExpr;
import soot.jimple.LengthExpr;
import soot.jimple.LongConstant;
import soot.jimple.LookupSwitchStmt;
import soot.jimple.LtExpr;
import soot.jimple.MulExpr;
import soot.jimple.NeExpr;
import soot.jimple.NegExpr;
import soot.jimple.NewArrayExpr;
import soot.jimple.NewExpr;
import soot.jimple.NewMultiArrayExpr;
import soot.jimple.NopStmt;
import soot.jimple.NullConstant;
import soot.jimple.OrExpr;
import soot.jimple.ParameterRef;
import soot.jimple.RemExpr;
import soot.jimple.RetStmt;
import soot.jimple.ReturnStmt;
import soot.jimple.ReturnVoidStmt;
import soot.jimple.ShlExpr;
import soot.jimple.ShrExpr;
import soot.jimple.SpecialInvokeExpr;
import soot.jimple.StaticFieldRef;
import soot.jimple.StaticInvokeExpr;
import soot.jimple.Stmt;
import soot.jimple.StmtSwitch;
import soot.jimple.StringConstant;
import soot.jimple.SubExpr;
import soot.jimple.TableSwitchStmt;
import soot.jimple.ThisRef;
import soot.jimple.ThrowStmt;
import soot.jimple.UshrExpr;
import soot.jimple.VirtualInvokeExpr;
import soot.jimple.XorExpr;
import soot.jimple.internal.JimpleLocal;

import step.STEPConfig;
import step.decisionGraph.AbstractDSEValueSwitch;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTDefunCall;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTNumeral;
import step.linearization.ArrayLoadStmt;
import step.linearization.ArrayStoreStmt;
import step.linearization.FieldLoadStmt;
import step.linearization.FieldStoreStmt;
import step.linearization.InstanceFieldType;
import step.linearization.NaturalConstant;
import step.linearization.NaturalType;
import step.linearization.ValueTableType;

/**
 * Acts as both a value switch and a statement switch, so one instance translates whole statements
 * and their operands. Every value case that returns normally pushes exactly one term; unsupported
 * values throw UnsupportedOperationException instead. Nested operands are converted recursively,
 * and each one's push is popped before its parent pushes, so the stack stays balanced.
 */
public class NonSSAJimpleSwitch extends AbstractDSEValueSwitch implements StmtSwitch {

    /**
     * Scratch stack for value results. Each push from a case method is matched by the pop in
     * convertValueToSMTExpr or convertLocalToLit. The exceptions are caseDecisionStmt,
     * caseConditionSwapStmt and caseAnnotationStmt, which leave their condition on this stack.
     */
    private final Stack<SMTExpr> smtexprs = new Stack();
    /**
     * Definitions built by statement cases, one per statement that defines a local;
     * convertFieldStmtToSMTDefun pops the newest.
     */
    private final Stack<SMTDefun> smtdefuns = new Stack();

    // tells the parser how the values should be represented 
    private final boolean integersAsBitvectors = STEPConfig.isIntegersAsBitvectors();
    /**
     * Both flags are read from STEPConfig once, in the field initializers. A configuration change
     * made after an instance is built does not affect that instance.
     */
    private final boolean objectIDsAsBitvectors = STEPConfig.isObjectIDsAsBitvectors();

    /**
     * Nothing to set up, because both stacks and both flags are initialised by their field
     * declarations.
     */
    public NonSSAJimpleSwitch() {
    }

    /**
     * Converts only the condition and returns it directly, so unlike caseDecisionStmt it leaves
     * nothing on smtexprs.
     */
    public SMTExpr convertDecisionStmtToSMTExpr(DecisionStmt jimpleStmt) {
        return (convertValueToSMTExpr(jimpleStmt.getCondition()));
    }

    /**
     * The converted condition stays on smtexprs for whoever dispatched the statement; no SMTDefun
     * is produced.
     */
    public void caseDecisionStmt(DecisionStmt decisionStmt) {
        SMTExpr exp = convertValueToSMTExpr(decisionStmt.getCondition());
        smtexprs.push(exp);
    }

    /**
     * Depends on the dispatched case pushing exactly one term. If the case throws, nothing is
     * pushed and the exception propagates. A case that pushed nothing would make pop take an
     * unrelated entry or throw EmptyStackException.
     */
    private SMTExpr convertValueToSMTExpr(Value val) {
        val.apply(this); // calls corresponding case function - switches value for JimpleLocal
        return smtexprs.pop();
    }

    /**
     * Dispatches any statement and returns the newest definition if one exists. Statements handled
     * by caseDefault push nothing here, so for them the result is null.
     */
    public SMTDefun convertFieldStmtToSMTDefun(Stmt jimpleStmt) {
        jimpleStmt.apply(this);
        if (!smtdefuns.isEmpty())
            return smtdefuns.pop(); //may be a fieldStore stmt else returns null
        else
            return null;
    }

    /**
     * applyLocalDefination routes back into this switch, where caseLocalDefination delegates to
     * caseLocal. That pushes an SMTLiteral named after the local with its type. Any other kind of
     * term on top of the stack raises a RuntimeException that names both the local and the result.
     */
    private SMTLiteral convertLocalToLit(JimpleLocal local) {
        local.applyLocalDefination(this);
        SMTExpr result = smtexprs.pop();
        if (result instanceof SMTLiteral)
            return (SMTLiteral) result;
        throw new RuntimeException(
                "Cannot convert " + local + " to literal (result is " + result + ").");
    }

    /**
     * Same as caseDecisionStmt: the converted condition is pushed onto smtexprs, not turned into a
     * definition.
     */
    public void caseConditionSwapStmt(ConditionSwapStmt stmt) {
        SMTExpr condition = convertValueToSMTExpr(stmt.getCondition());
        this.smtexprs.push(condition);
    }

    /**
     * The condition goes onto smtexprs, like the other condition-carrying statements.
     */
    public void caseAnnotationStmt(AnnotationStmt stmt) {
        SMTExpr condition = convertValueToSMTExpr(stmt.getCondition());
        this.smtexprs.push(condition);
    }

    /**
     * The left side must be a JimpleLocal, or the cast throws ClassCastException. The result is a
     * definition with no parameters: a constant named after the local, of the local's type, equal
     * to the right side. For example x = y + 1 in integer mode gives the name x, no arguments, x's
     * type and (+ y 1).
     */
    public void caseDefinationStmt(DefinitionStmt stmt) {
        JimpleLocal local = (JimpleLocal) stmt.getLeftOp();
        SMTExpr rhs = convertValueToSMTExpr(stmt.getRightOp());
        SMTLiteral lhs = convertLocalToLit(local);
        SMTDefun fun = new SMTDefun(lhs, Collections.emptyList(), local.getType(), rhs);
        smtdefuns.push(fun);
    }

    /**
     * Frame axioms produce no term or definition here.
     */
    public void caseFrameAxiomStmt(FrameAxiomStmt stmt) {
        caseDefault(stmt);
    }

    /**
     * Reads o.f into a local. With theory of arrays the field is an SMT array indexed by object,
     * so the value is (select f o). Otherwise the field is a function from object to value,
     * applied as (f o). In both branches the object is converted before the field, and the result
     * is a parameterless definition of the local.
     */
    public void caseFieldLoadStmt(FieldLoadStmt stmt) {

        // Here select takes the field array first and the object second, as SMT-LIB array reads
        // do.
        if (STEPConfig.isTheoryOfArray()) {
            SMTExpr rho = convertValueToSMTExpr(stmt.getObjectValue());
            SMTExpr rhf = convertValueToSMTExpr(stmt.getRightOp());
            JimpleLocal local = (JimpleLocal) stmt.getLeftOp();
            SMTLiteral lhs = convertLocalToLit(local);
            SMTExpr rhs = SMTBuiltinCall.get("select", rhf, rho);
            SMTDefun fun = new SMTDefun(lhs, Collections.emptyList(), stmt.getLeftOp().getType(), rhs);
            smtdefuns.push(fun);
        } else {
            // Function mode: the field term becomes the callee of an SMTDefunCall with the object
            // as its single argument.
            SMTExpr rho = convertValueToSMTExpr(stmt.getObjectValue());
            SMTExpr rhf = convertValueToSMTExpr(stmt.getRightOp());
            SMTExpr rhs = SMTDefunCall.get(rhf, rho);
            JimpleLocal local = (JimpleLocal) stmt.getLeftOp();
            SMTLiteral lhs = convertLocalToLit(local);
            SMTDefun fun = new SMTDefun(lhs, Collections.emptyList(), local.getType(), rhs);
            smtdefuns.push(fun);
        }
    }

    public void caseFieldStoreStmt(FieldStoreStmt stmt) {
        // The new field array is the old one with the object's entry replaced: (store field obj
        // value). Its sort is the left operand's InstanceFieldType, an array from object to value.
        if (STEPConfig.isTheoryOfArray()) {
            // Array mode takes the sort from the left operand's InstanceFieldType, which is the
            // new field itself.
            JimpleLocal l = (JimpleLocal) stmt.getLeftOp();
            SMTLiteral lhs = convertLocalToLit(l);
            InstanceFieldType ift = (InstanceFieldType) stmt.getLeftOp().getType();
            // Arguments are built left to right: old field, object, stored value.
            SMTExpr rhs = SMTBuiltinCall.get("store",
                    convertValueToSMTExpr(stmt.getRightOp()), convertValueToSMTExpr(stmt.getObjectValue()),
                    convertValueToSMTExpr(stmt.getRHSValue()));

            SMTDefun fun = new SMTDefun(lhs, Collections.emptyList(), ift, rhs);
            smtdefuns.push(fun);
        } else {
            // Function mode reads the InstanceFieldType from the right operand, the old field. Its
            // container type gives the parameter sort and its field type gives the result sort.
            InstanceFieldType ift = (InstanceFieldType) stmt.getRightOp().getType();
            Type classType = ift.getContainerType();
            // Bound parameter of the new field function; the same symbol appears in the equality
            // test and in the call to the old field.
            SMTLiteral obj = SMTLiteral.get("!!obj", classType);
            // New field f' is defined pointwise: f'(!!obj) is the stored value when !!obj equals
            // the target object, otherwise the old f(!!obj). For example, after o.f = 5, f'(o) is
            // 5 and f'(p) is f(p) for any other p.
            SMTExpr definition =
                    SMTBuiltinCall.get("ite",
                            SMTBuiltinCall.get("=",
                                    obj,
                                    convertValueToSMTExpr(stmt.getObjectValue())),
                            convertValueToSMTExpr(stmt.getRHSValue()),
                            SMTDefunCall.get(convertValueToSMTExpr(stmt.getRightOp()), obj));
            JimpleLocal l = (JimpleLocal) stmt.getLeftOp();
            SMTLiteral lhs = convertLocalToLit(l);
            // Unlike array mode, the result here is a function of one argument, so its sort is the
            // field type rather than the InstanceFieldType.
            SMTDefun fun = new SMTDefun(lhs, Collections.singletonList(obj), ift.getFieldType(), definition);
            smtdefuns.push(fun);
        }
    }

    /**
     * Array contents are modelled as a function of (array id, index). A read a[i] becomes a call
     * of the current array-definition function on the id and the index.
     */
    public void caseArrayLoadStmt(ArrayLoadStmt stmt) {
        // In theory-of-arrays mode the message is printed and the whole JVM ends through
        // System.exit(-1).
        if (STEPConfig.isTheoryOfArray()) {
            System.err.println("STEP has not implemented this feature: parse array load statement");
            System.exit(-1);
        } else {
            //1. get all expressions
            SMTExpr rhi = convertValueToSMTExpr(stmt.getArrayId()); //aID
            // The three operands are converted in turn; each is popped before the next, so the
            // order does not affect the stack.
            SMTExpr rhv = convertValueToSMTExpr(stmt.getIndexValue());//idVal
            SMTExpr rhf = convertValueToSMTExpr(stmt.getRightOp());//arrayDef

            //2. get def expression
            SMTExpr rhs = SMTDefunCall.get(rhf, rhi, rhv);
            // The left side must be a JimpleLocal; the loaded value keeps the local's type as its
            // sort.
            JimpleLocal local = (JimpleLocal) stmt.getLeftOp();
            SMTLiteral lhs = convertLocalToLit(local);
            //3. build def
            SMTDefun fun = new SMTDefun(lhs, Collections.emptyList(), local.getType(), rhs);
            smtdefuns.push(fun);
        }
    }

    /**
     * A store a[i] = v defines a new array function of two parameters that returns v at (a, i) and
     * the old function's value everywhere else.
     */
    public void caseArrayStoreStmt(ArrayStoreStmt stmt) {
        // Same early exit as caseArrayLoadStmt: the JVM ends with status -1.
        if (STEPConfig.isTheoryOfArray()) {
            System.err.println("STEP has not implemented this feature: parse array store statement");
            System.exit(-1);
        } else {
            //1. basic array info
            List<SMTLiteral> args = new LinkedList<>();
            // The parameter sorts come from the array id's type and IntType. The index parameter
            // is IntType whatever type the stored index value has.
            Type arrayType = stmt.getArrayId().getType();
            // The result sort is the element type taken from the left operand's ValueTableType.
            Type elementType =
                    ((ValueTableType) stmt.getLeftOp().getType()).getBaseType();
            SMTLiteral arrayid = SMTLiteral.get("!!array", arrayType);
            SMTLiteral index = SMTLiteral.get("!!index", IntType.v());
            // Parameter order is id first, then index. This matches the argument order that
            // caseArrayLoadStmt and the fallback call below use.
            args.add(arrayid);
            args.add(index);

            //2.definition expression                                                                          
            SMTExpr definition =
                    SMTBuiltinCall.get("ite", //aID=aid and idVal=index then target_val else arrayDef(aID,idVal)
                            SMTBuiltinCall.get("and",
                                    SMTBuiltinCall.get("=",
                                            arrayid,
                                            convertValueToSMTExpr(stmt.getArrayId())),
                                    SMTBuiltinCall.get("=",
                                            index,
                                            convertValueToSMTExpr(stmt.getIndexValue()))),
                            convertValueToSMTExpr(stmt.getRHSValue()), //target_val
                            SMTDefunCall.get(convertValueToSMTExpr(stmt.getRightOp()),//arrayDef
                                    arrayid, index));//arrayDef(aID,idVal)

            //3.left value
            JimpleLocal l = (JimpleLocal) stmt.getLeftOp();
            // The new array function is named after the left-hand local.
            SMTLiteral lhs = convertLocalToLit(l);

            //4.build SMTDefun
            SMTDefun fun = new SMTDefun(lhs, args, elementType, definition);
            // Example: after a[2] = 7, the new function gives 7 for (a, 2) and defers to the old
            // function for any other id or index.
            smtdefuns.push(fun);
        }
    }

    /**
     * Breakpoints carry no value to model.
     */
    @Override
    public void caseBreakpointStmt(BreakpointStmt stmt) {
        caseDefault(stmt);
    }

    /**
     * A call whose result is not assigned produces nothing here.
     */
    @Override
    public void caseInvokeStmt(InvokeStmt stmt) {
        caseDefault(stmt);
    }

    /**
     * The same pattern as caseDefinationStmt. Assignments whose left side is not a JimpleLocal,
     * such as field or array-element writes, fail the cast with ClassCastException.
     */
    @Override
    public void caseAssignStmt(AssignStmt stmt) {
        // The right side is converted before the left side. Both are balanced push-and-pop pairs,
        // so either order leaves the stack unchanged.
        JimpleLocal local = (JimpleLocal) stmt.getLeftOp();
        SMTExpr rhs = convertValueToSMTExpr(stmt.getRightOp());
        SMTLiteral lhs = convertLocalToLit(local);

        SMTDefun fun = new SMTDefun(lhs, Collections.emptyList(), local.getType(), rhs);//build the definition expression(using the getType() to get sort)
        smtdefuns.push(fun);//push into the stacks
    }

    @Override
    public void caseIdentityStmt(IdentityStmt stmt) {
        // The cast succeeds because an identity statement's left side is a local.
        JimpleLocal local = (JimpleLocal) stmt.getLeftOp();//IdentityStmt only contains local
        SMTExpr rhs = convertValueToSMTExpr(stmt.getRightOp());//convert right side into smt expression
        SMTLiteral lhs = convertLocalToLit(local);
        SMTDefun fun = new SMTDefun(lhs, Collections.emptyList(), local.getType(), rhs);
        smtdefuns.push(fun);
    }

    @Override
    public void caseEnterMonitorStmt(EnterMonitorStmt stmt) {
        caseDefault(stmt);
    }

    @Override
    public void caseExitMonitorStmt(ExitMonitorStmt stmt) {
        caseDefault(stmt);
    }

    @Override
    public void caseGotoStmt(GotoStmt stmt) {
        caseDefault(stmt);
    }

    /**
     * IfStmt yields no term in this class. Branch conditions are translated only through
     * caseDecisionStmt or convertDecisionStmtToSMTExpr.
     */
    @Override
    public void caseIfStmt(IfStmt stmt) {
        caseDefault(stmt);
    }

    @Override
    public void caseLookupSwitchStmt(LookupSwitchStmt stmt) {
        caseDefault(stmt);
    }

    @Override
    public void caseNopStmt(NopStmt stmt) {
        caseDefault(stmt);
    }

    @Override
    public void caseRetStmt(RetStmt stmt) {
        caseDefault(stmt);
    }

    @Override
    public void caseReturnStmt(ReturnStmt stmt) {
        caseDefault(stmt);
    }

    @Override
    public void caseReturnVoidStmt(ReturnVoidStmt stmt) {
        caseDefault(stmt);
    }

    @Override
    public void caseTableSwitchStmt(TableSwitchStmt stmt) {
        caseDefault(stmt);
    }

    @Override
    public void caseThrowStmt(ThrowStmt stmt) {
        caseDefault(stmt);
    }

    /**
     * Shared no-op for every statement kind that has no SMT meaning here, so dispatching such a
     * statement changes neither stack.
     */
    public void caseDefault(Stmt stmt) {
        // other statements produce no SMT expression
    }

    /**
     * A local's defining occurrence and its uses map to the same symbol.
     */
    public void caseLocalDefination(JimpleLocal jimpleLocal) {
        caseLocal(jimpleLocal);
    }

    /**
     * The SMT symbol is the local's plain name with no version suffix. Every definition and use of
     * one local therefore refers to the same name.
     */
    @Override
    public void caseLocal(Local l) {
        smtexprs.push(SMTLiteral.get(l.getName(), l.getType()));
    }

    /**
     * Doubles are pushed with width 0, the form used for values that are not bitvectors.
     */
    @Override
    public void caseDoubleConstant(DoubleConstant v) {
        smtexprs.push(SMTNumeral.get(Double.valueOf(v.value), 0, v.getType()));
    }

    /**
     * Floats are kept as Float values with width 0, the same form as doubles.
     */
    @Override
    public void caseFloatConstant(FloatConstant v) {
        smtexprs.push(SMTNumeral.get(Float.valueOf(v.value), 0, v.getType()));
    }

    /**
     * In bitvector mode the width is STEPConfig.getIntegerBW(); otherwise it is 0, for an
     * unbounded integer numeral.
     */
    @Override
    public void caseIntConstant(IntConstant v) {
        if(integersAsBitvectors)
            smtexprs.push(SMTNumeral.get(Integer.valueOf(v.value), STEPConfig.getIntegerBW(), v.getType()));
        else
            smtexprs.push(SMTNumeral.get(Integer.valueOf(v.value), 0, v.getType()));
    }

    /**
     * Longs use the same configured width as ints, not a separate wider one.
     */
    @Override
    public void caseLongConstant(LongConstant v) {
        if(integersAsBitvectors)
            smtexprs.push(SMTNumeral.get(Long.valueOf(v.value), STEPConfig.getIntegerBW(), v.getType()));
        else
            smtexprs.push(SMTNumeral.get(Long.valueOf(v.value), 0, v.getType()));

    }

    /**
     * Object ids follow objectIDsAsBitvectors, not the integer flag. Integer.valueOf holds the
     * value, so the id stays within int range.
     */
    @Override
    public void caseNaturalConstant(NaturalConstant v) {
        if(objectIDsAsBitvectors)
            smtexprs.push(SMTNumeral.get(Integer.valueOf(v.value), STEPConfig.getIntegerBW(), v.getType()));
        else
            smtexprs.push(SMTNumeral.get(Integer.valueOf(v.value), 0, v.getType()));
    }

    /*
     Null always has value 0
     */
    @Override
    public void caseNullConstant(NullConstant v) {
        // Because null goes through caseNaturalConstant, it follows the object-id representation.
        // It is equal to any object id term whose value is 0.
        caseNaturalConstant(NaturalConstant.v(0));

    }

    /**
     * Strings have no translation; dispatching one throws.
     */
    @Override
    public void caseStringConstant(StringConstant v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    @Override
    public void caseClassConstant(ClassConstant v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    /**
     * Catches every value kind without its own case, so any unrecognised value throws rather than
     * pushing nothing.
     */
    @Override
    public void defaultCase(Object object) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    /**
     * For example, x + y with int operands gives (bvadd x y) in bitvector mode and (+ x y)
     * otherwise.
     */
    @Override
    public void caseAddExpr(AddExpr v) {
        smtexprs.push(smtBinop("+", "bvadd", v));
    }

    @Override
    public void caseAndExpr(AndExpr v) {
        // Java's & on ints, like | and ^ below: integer SMT terms have no bitwise operators. On
        // booleans it is the logical and.
        smtexprs.push(SMTBuiltinCall.get(bitwise("and", "bvand", v, integersAsBitvectors), getBinopChildren(v)));
    }

    /**
     * Builds Java's three-way comparison as nested ite terms: 1 when gt holds, else -1 when lt
     * holds, else 0. For example, with operands 3 and 5, gt is false and lt is true, so the result
     * is -1.
     */
    @Override
    public void caseCmpExpr(CmpExpr v) {
        // Each smtBinpred call converts the operands again through getBinopChildren, so every
        // predicate gets its own copies of the operand terms.
        Value left = v.getOp1(), right = v.getOp2();
        SMTExpr gt = smtBinpred(">", "bvsgt", Jimple.v().newGtExpr(left, right));
        SMTExpr lt = smtBinpred("<", "bvslt", Jimple.v().newGtExpr(left, right));
        // The constants go through caseIntConstant, so they carry the configured bitvector width
        // when that mode is on.
        SMTExpr zero = convertValueToSMTExpr(IntConstant.v(0));
        SMTExpr one = convertValueToSMTExpr(IntConstant.v(1));
        SMTExpr neOne = convertValueToSMTExpr(IntConstant.v(-1));
        SMTExpr nest1 = SMTBuiltinCall.get(
                "ite",
                Arrays.asList(lt, neOne, zero));
        SMTExpr nest2 = SMTBuiltinCall.get(
                "ite",
                Arrays.asList(gt, one, nest1));
        smtexprs.push(nest2);
    }

    /**
     * Cmpg nests three ite terms: 1 if gt, else -1 if lt, else 0 if eq, else -1. The last -1 is
     * reached only when none of the three predicates holds.
     */
    @Override
    public void caseCmpgExpr(CmpgExpr v) {
        Value left = v.getOp1(), right = v.getOp2();
        SMTExpr gt = smtBinpred(">", "bvsgt", Jimple.v().newGtExpr(left, right));
        SMTExpr eq = smtBinpred("=", "=", Jimple.v().newGtExpr(left, right));
        SMTExpr lt = smtBinpred("<", "bvslt", Jimple.v().newGtExpr(left, right));
        SMTExpr zero = convertValueToSMTExpr(IntConstant.v(0));
        SMTExpr one = convertValueToSMTExpr(IntConstant.v(1));
        SMTExpr neOne = convertValueToSMTExpr(IntConstant.v(-1));
        SMTExpr nest1 = SMTBuiltinCall.get(
                "ite",
                Arrays.asList(eq, zero, neOne));
        SMTExpr nest2 = SMTBuiltinCall.get(
                "ite",
                Arrays.asList(lt, neOne, nest1));
        SMTExpr nest3 = SMTBuiltinCall.get(
                "ite",
                Arrays.asList(gt, one, nest2));
        smtexprs.push(nest3);
    }

    /**
     * Cmpl nests three ite terms: 1 if gt, else -1 if lt, else nest1. Both branches of nest1 are
     * zero, so when neither gt nor lt holds the result is 0 whatever eq gives.
     */
    @Override
    public void caseCmplExpr(CmplExpr v) {
        Value left = v.getOp1(), right = v.getOp2();

        SMTExpr gt = smtBinpred(">", "bvsgt", Jimple.v().newGtExpr(left, right));
        SMTExpr eq = smtBinpred("=", "=", Jimple.v().newGtExpr(left, right));
        SMTExpr lt = smtBinpred("<", "bvslt", Jimple.v().newGtExpr(left, right));
        SMTExpr zero = convertValueToSMTExpr(IntConstant.v(0));
        SMTExpr one = convertValueToSMTExpr(IntConstant.v(1));
        SMTExpr neOne = convertValueToSMTExpr(IntConstant.v(-1));
        SMTExpr nest1 = SMTBuiltinCall.get(
                "ite",
                Arrays.asList(eq, zero, zero));
        SMTExpr nest2 = SMTBuiltinCall.get(
                "ite",
                Arrays.asList(lt, neOne, nest1));
        SMTExpr nest3 = SMTBuiltinCall.get(
                "ite",
                Arrays.asList(gt, one, nest2));
        smtexprs.push(nest3);
    }

    @Override
    public void caseDivExpr(DivExpr v) {
        // Doubles and floats divide as reals; integers round toward zero, see towardZero. Bitvector
        // mode uses signed division.
        Type type = v.getOp1().getType();
        smtexprs.push(towardZero(smtBinop(type instanceof DoubleType || type instanceof FloatType ? "/" : "div", "bvsdiv", v), convertValueToSMTExpr(IntConstant.v(0))));
    }

    /**
     * With isNegFlag set, the equality is wrapped in not, so one EqExpr node can carry either
     * sense.
     */
    @Override
    public void caseEqExpr(EqExpr v) {
        SMTExpr expr = buildEQ(v);
        if (v.isNegFlag()) {
            expr = SMTBuiltinCall.get("not", expr);
        }
        smtexprs.push(expr);//false:EqExpr,true:NeExpr
    }

    /**
     * The base form is (not (= a b)). A set negation flag wraps it once more, giving (not (not (=
     * a b))).
     */
    @Override
    public void caseNeExpr(NeExpr v) {
        SMTExpr expr = SMTBuiltinCall.get("not", Collections.singletonList(buildEQ(v)));
        if (v.isNegFlag()) {
            expr = SMTBuiltinCall.get("not", expr);
        }
        smtexprs.push(expr);
    }

    /**
     * SMT-LIB "=" applies to every sort, so equality needs no separate int or bitvector name.
     */
    private SMTBuiltinCall buildEQ(BinopExpr v) {
        return SMTBuiltinCall.get("=", getBinopChildren(v));
    }

    /**
     * In bitvector mode the signed predicate bvsge is chosen for integer operands. Object-id
     * operands always get the plain >=, because smtBinpred has no NaturalType case.
     */
    @Override
    public void caseGeExpr(GeExpr v) {
        SMTExpr expr = smtBinpred(">=", "bvsge", v);
        if (v.isNegFlag()) {
            expr = SMTBuiltinCall.get("not", expr);
        }
        smtexprs.push(expr);
    }

    /**
     * Same pattern as caseGeExpr: bvsgt or >, then an optional not.
     */
    @Override
    public void caseGtExpr(GtExpr v) {
        SMTExpr expr = smtBinpred(">", "bvsgt", v);
        if (v.isNegFlag()) {
            expr = SMTBuiltinCall.get("not", expr);
        }
        smtexprs.push(expr);
    }

    /**
     * Same pattern: bvsle or <=, then an optional not.
     */
    @Override
    public void caseLeExpr(LeExpr v) {
        SMTExpr expr = smtBinpred("<=", "bvsle", v);
        if (v.isNegFlag()) {
            expr = SMTBuiltinCall.get("not", expr);
        }
        smtexprs.push(expr);
    }

    /**
     * Same pattern: bvslt or <, then an optional not.
     */
    @Override
    public void caseLtExpr(LtExpr v) {
        SMTExpr expr = smtBinpred("<", "bvslt", v);
        if (v.isNegFlag()) {
            expr = SMTBuiltinCall.get("not", expr);
        }
        smtexprs.push(expr);
    }

    /**
     * bvmul or *, chosen by smtBinop from the first operand's type.
     */
    @Override
    public void caseMulExpr(MulExpr v) {
        smtexprs.push(smtBinop("*", "bvmul", v));
    }

    /**
     * Or on ints in bitvector mode, logical or otherwise; the name is chosen by bitwise.
     */
    @Override
    public void caseOrExpr(OrExpr v) {
        smtexprs.push(SMTBuiltinCall.get(bitwise("or", "bvor", v, integersAsBitvectors), getBinopChildren(v)));
    }

    @Override
    public void caseRemExpr(RemExpr v) {
        // Integer mode uses "mod", see towardZero; bitvector mode uses signed remainder.
        smtexprs.push(towardZero(smtBinop("mod", "bvsrem", v), convertValueToSMTExpr(IntConstant.v(0))));
    }

    /**
     * Shifts exist only as bitvector operations, so integer mode rejects them before any operand
     * is converted.
     */
    @Override
    public void caseShlExpr(ShlExpr v) {
        if (!integersAsBitvectors) {
            throw new UnsupportedOperationException("Bitshifts are only "
                    + "available if integers are represented as bitvectors");
        }
        // bvshl shifts left, filling with zeros.
        smtexprs.push(SMTBuiltinCall.get("bvshl", getBinopChildren(v)));
    }

    @Override
    public void caseShrExpr(ShrExpr v) {
        if (!integersAsBitvectors) {
            throw new UnsupportedOperationException("Bitshifts are only "
                    + "available if integers are represented as bitvectors");
        }
        // Java >> keeps the sign, which is the arithmetic shift bvashr.
        smtexprs.push(SMTBuiltinCall.get("bvashr", getBinopChildren(v)));
    }

    @Override
    public void caseUshrExpr(UshrExpr v) {
        if (!integersAsBitvectors) {
            throw new UnsupportedOperationException("Bitshifts are only "
                    + "available if integers are represented as bitvectors");
        }
        // Java >>> fills with zeros, which is the logical shift bvlshr.
        smtexprs.push(SMTBuiltinCall.get("bvlshr", getBinopChildren(v)));
    }

    /**
     * bvsub or -, chosen by smtBinop.
     */
    @Override
    public void caseSubExpr(SubExpr v) {
        smtexprs.push(smtBinop("-", "bvsub", v));
    }

    /**
     * Xor, with the operator name chosen by bitwise like And and Or.
     */
    @Override
    public void caseXorExpr(XorExpr v) {
        smtexprs.push(SMTBuiltinCall.get(bitwise("xor", "bvxor", v, integersAsBitvectors), getBinopChildren(v)));
    }

    /**
     * Interface calls have no translation.
     */
    @Override
    public void caseInterfaceInvokeExpr(InterfaceInvokeExpr v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    @Override
    public void caseSpecialInvokeExpr(SpecialInvokeExpr v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    @Override
    public void caseStaticInvokeExpr(StaticInvokeExpr v) {
        // Only argument 0 is read, and only methods named abs or floor (in any case) push a
        // result. Any other call throws, like every value without a translation.
        SootMethod sm = v.getMethod();
        // && binds tighter than ||, so this throws if the name is neither abs nor floor, or if the
        // call does not have exactly one argument. For example, Math.max(a, b) fails the name
        // test, and a two-argument abs fails the count.
        if (!sm.getName().equalsIgnoreCase("abs") && !sm.getName().equalsIgnoreCase("floor")
                || v.getArgCount() != 1) {
            throw new UnsupportedOperationException("Unsupported Value");
        }
        // The argument is converted once and the same term is reused in every position below.
        SMTExpr argExpr = convertValueToSMTExpr(v.getArg(0));
        //Absolute
        if (sm.getName().equalsIgnoreCase("abs")) {
            // abs(x) becomes (ite (>= x 0.0) x (- x)). The zero is a DoubleConstant, so x is
            // compared against a real zero. For example, -3.5 gives 3.5.
            smtexprs.push(SMTBuiltinCall.get("ite",
                    SMTBuiltinCall.get(">=", argExpr, convertValueToSMTExpr(DoubleConstant.v(0))),
                    argExpr,
                    SMTBuiltinCall.get("-", argExpr)));
        }
        //Floor
        if (sm.getName().equalsIgnoreCase("floor")) {
            // to_int rounds a real down, so floor(x) is to_real(to_int(x)); 2.5 gives 2.0.
            smtexprs.push(SMTBuiltinCall.get("to_real", SMTBuiltinCall.get("to_int", argExpr)));
        }

    }

    /**
     * Virtual calls have no translation.
     */
    @Override
    public void caseVirtualInvokeExpr(VirtualInvokeExpr v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    /**
     * Picks the translation from the target and source types: any cast to double or float yields a
     * real, a cast from a real to an integer type truncates, and every other cast passes the
     * operand through.
     */
    @Override
    public void caseCastExpr(CastExpr v) {
        Type ctype = v.getCastType();
        SMTExpr argExpr = convertValueToSMTExpr(v.getOp());
        Type otype = v.getOp().getType();
        // Built for every cast but pushed only in the first branch. Dividing by the real 1.0 gives
        // a term of real division equal to the operand.
        SMTExpr divByOne = SMTBuiltinCall.get("/", argExpr, convertValueToSMTExpr(DoubleConstant.v(1)));
        if (ctype instanceof DoubleType || ctype instanceof FloatType)
            smtexprs.push(divByOne);
        else if (otype instanceof DoubleType || otype instanceof FloatType) {
            // A real cast to an integer type is truncated toward zero: 2.7 gives 2, -2.7 gives -2.
            SMTExpr negExpr = SMTBuiltinCall.get("-", argExpr);
            // For a negative x, -x is positive, so to_int(-x) rounds its magnitude down, and
            // negating that yields the truncated value.
            SMTExpr toint = SMTBuiltinCall.get("to_int", negExpr);
            smtexprs.push(SMTBuiltinCall.get("ite",
                    SMTBuiltinCall.get(">=", argExpr, convertValueToSMTExpr(DoubleConstant.v(0))),
                    SMTBuiltinCall.get("to_int", argExpr),
                    SMTBuiltinCall.get("-", toint)));
        } else {
            // All integer types share one sort, and a reference cast keeps the object id.
            smtexprs.push(argExpr);
        }
    }

    /**
     * Type tests have no translation.
     */
    @Override
    public void caseInstanceOfExpr(InstanceOfExpr v) {
        throw new UnsupportedOperationException("Unsupported Value");

    }

    @Override
    public void caseNewArrayExpr(NewArrayExpr v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    @Override
    public void caseNewMultiArrayExpr(NewMultiArrayExpr v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    @Override
    public void caseNewExpr(NewExpr v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    @Override
    public void caseLengthExpr(LengthExpr v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    /**
     * Rewritten as 0 - x and dispatched to caseSubExpr. The outer push re-pushes the single term
     * that the inner conversion popped, so one entry is left.
     */
    @Override
    public void caseNegExpr(NegExpr v) {
        smtexprs.push(convertValueToSMTExpr(Jimple.v().newSubExpr(IntConstant.v(0), v.getOp())));
    }

    /**
     * Array elements are modelled only through ArrayLoadStmt and ArrayStoreStmt; a bare ArrayRef
     * throws.
     */
    @Override
    public void caseArrayRef(ArrayRef v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    /**
     * The symbol is the field's simple name only. Static fields with the same name in different
     * classes get the same symbol name.
     */
    @Override
    public void caseStaticFieldRef(StaticFieldRef v) {
        smtexprs.push(SMTLiteral.get(v.getField().getName(), v.getField().getType()));
    }

    /**
     * Instance fields are modelled only through FieldLoadStmt and FieldStoreStmt; a bare reference
     * throws.
     */
    @Override
    public void caseInstanceFieldRef(InstanceFieldRef v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    /**
     * Parameters are named by position, so parameter index 2 becomes STEPparameter2, typed with
     * the parameter's type.
     */
    @Override
    public void caseParameterRef(ParameterRef v) {
        smtexprs.push(SMTLiteral.get("STEPparameter" + v.getIndex(), v.getType()));
    }

    @Override
    public void caseCaughtExceptionRef(CaughtExceptionRef v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    /**
     * The receiver is the single fixed symbol STEPthis, typed with the this-reference's type.
     */
    @Override
    public void caseThisRef(ThisRef v) {
        smtexprs.push(SMTLiteral.get("STEPthis", v.getType()));
    }

    /**
     * Convert a binary operation literal, with the different int/bitvector names
     * dependent if integers are represented as int/bitvector.
     * @param intName  Operation name if the operands are not bitvectors
     * @param bvName  Operation name for bitvector
     * @param expr  Corresponding binary expression
     * @return The constructed SMTExpr
     */
    private SMTExpr smtBinop(String intName, String bvName, BinopExpr expr) {
        final String function;
        // Only the first operand's type is checked. For example, with both flags on, int operands
        // and object-id operands both get bvName, while a double operand gets intName.
        if ((integersAsBitvectors) && expr.getOp1().getType() instanceof IntegerType) {
            function = bvName;
        } else if (objectIDsAsBitvectors && expr.getOp1().getType() instanceof NaturalType) {
            function = bvName;
        } else {
            function = intName;
        }
        return SMTBuiltinCall.get(function, getBinopChildren(expr));
    }

    /**
     * Convert a binary predicate, with the different int/bitvector names
     * dependent if integers are represented as int/bitvector.
     * @param intName   Predicate name if the operands are not bitvectors
     * @param bvName    Predicate name for bitvector
     * @param expr      Corresponding binary expression
     * @return The constructed SMTExpr
     */
    private SMTExpr smtBinpred(String intName, String bvName, BinopExpr expr) {
        // Unlike smtBinop, there is no object-id case, so NaturalType operands always take
        // intName.
        final String function;
        if (integersAsBitvectors && expr.getOp1().getType() instanceof IntegerType) {
            function = bvName;
        } else {
            function = intName;
        }
        return SMTBuiltinCall.get(function, getBinopChildren(expr));
    }

    /**
     * Operand 1 is converted before operand 2. Each conversion pops what it pushed, so the
     * returned list holds the pair in source order and the stack is unchanged.
     */
    private List<SMTExpr> getBinopChildren(BinopExpr v) {
        SMTExpr lhs = convertValueToSMTExpr(v.getOp1());
        SMTExpr rhs = convertValueToSMTExpr(v.getOp2());
        List<SMTExpr> result = new LinkedList<>();
        Collections.addAll(result, lhs, rhs);
        return result;
    }

    /**
     * Invokedynamic has no translation and throws with its own message.
     */
    @Override
    public void caseDynamicInvokeExpr(DynamicInvokeExpr v) {
        throw new UnsupportedOperationException("Unsupported Dynamic Invoke Expr");
    }

    /**
     * Evaluate a SMTExpr instance. Made for computations with constant reals or integers.
     */
    static class ConstantEvaluation {

        /**
         * Works bottom-up: every child is evaluated first, including both branches of an ite, and
         * then the operator name picks the Java operation. A numeral returns its stored value; any
         * other leaf, such as a symbol x, throws. For example, (ite (> 3 2) 1 0) evaluates gt(3,
         * 2) to true and returns 1.
         */
        static public Object eval(SMTExpr expr) {
            if (expr instanceof SMTBuiltinCall) {
                SMTBuiltinCall call = (SMTBuiltinCall) expr;
                // Operands are Java Numbers or Booleans from nested calls. The casts below throw
                // ClassCastException when a child's kind does not fit its operator.
                List<Object> operands = new ArrayList<>();
                for (SMTExpr child : call.getChildren()) {
                    operands.add(eval(child));
                }
                // The callable must be an SMTLiteral, and its name is compared exactly against the
                // SMT-LIB and bitvector spellings below.
                String op = ((SMTLiteral) call.getCallable()).getName();
                // Int-mode and bitvector-mode names share one branch, because the Java evaluation
                // is the same for both.
                if (op.equals(">") || op.equals("bvsgt")) {
                    return gt((Number) operands.get(0), (Number) operands.get(1));
                } else if (op.equals(">=") || op.equals("bvsge")) {
                    return ge((Number) operands.get(0), (Number) operands.get(1));
                } else if (op.equals("=")) {
                    return eq((Number) operands.get(0), (Number) operands.get(1));
                } else if (op.equals("<") || op.equals("bvslt")) {
                    return lt((Number) operands.get(0), (Number) operands.get(1));
                } else if (op.equals("<=") || op.equals("bvsle")) {
                    return le((Number) operands.get(0), (Number) operands.get(1));
                } else if (op.equals("not")) {
                    return !((Boolean) operands.get(0)).booleanValue();
                } else if (op.equals("and")) {
                    if (((Boolean) operands.get(0)).booleanValue() && ((Boolean) operands.get(1)).booleanValue()) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (op.equals("or")) {
                    if (((Boolean) operands.get(0)).booleanValue() || ((Boolean) operands.get(1)).booleanValue()) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (op.equals("ite")) {
                    // Both branches were already evaluated above; the condition only selects which
                    // result is returned.
                    return ((Boolean) operands.get(0)).booleanValue() ? operands.get(1) : operands.get(2);
                } else if (op.equals("bvadd") || op.equals("+")) {
                    return add((Number) operands.get(0), (Number) operands.get(1));
                } else if (op.equals("bvsub") || op.equals("-")) {
                    // A single operand means unary minus, evaluated as 0 - x; for example, (- 4)
                    // gives -4.
                    if (operands.size() > 1) {
                        return sub((Number) operands.get(0), (Number) operands.get(1));
                    } else {
                        // negative
                        return sub(0, (Number) operands.get(0));
                    }
                } else if (op.equals("bvmul") || op.equals("*")) {
                    // Uses mul, whose int branch wraps on overflow as Java int multiplication
                    // does.
                    return mul((Number) operands.get(0), (Number) operands.get(1));
                } else if (op.equals("bvsdiv") || op.equals("/")) {
                    // Uses div: two non-Double operands divide as ints and truncate toward zero,
                    // so 7 / 2 gives 3 and -7 / 2 gives -3.
                    return div((Number) operands.get(0), (Number) operands.get(1));
                } else if (op.equals("bvsrem") || op.equals("bvsmod")) {
                    // Java % takes the sign of the dividend: -7 rem 2 gives -1, and 7 rem -2 gives
                    // 1.
                    return mod((Number) operands.get(0), (Number) operands.get(1));
                } else if (op.equals("bvsmod")) {
                    return mod((Number) operands.get(0), (Number) operands.get(1));
                } else {
                    // Operator names not listed above, for example div, mod, to_int or ite-free
                    // bitwise names, reach this exception.
                    throw new RuntimeException(String.format(
                            "not implemented literal: %s", op));
                }
            } else if (expr instanceof SMTNumeral) {
                SMTNumeral numeral = (SMTNumeral) expr;
                // The stored value is returned as it is, so its Java class decides which
                // arithmetic branch later uses it.
                return numeral.getValue();
            } else {
                throw new RuntimeException(String.format(
                        "not implemented %s", expr));
            }
        }

        /**
         * Only Double is checked. Any other Number, such as Integer, Long or Float, is read with
         * intValue, so 2.5f counts as 2. The int-plus-int case wraps on overflow.
         */
        static Object add(Number l, Number r) {
            if (l instanceof Double) {
                if (r instanceof Double) {
                    return l.doubleValue() + r.doubleValue();
                } else {
                    return l.doubleValue() + r.intValue();
                }
            } else {
                if (r instanceof Double) {
                    return l.intValue() + r.doubleValue();
                } else {
                    return l.intValue() + r.intValue();
                }
            }
        }

        /**
         * Same dispatch as add; int minus int wraps on overflow, and a mixed pair gives a double.
         */
        static Object sub(Number l, Number r) {
            if (l instanceof Double) {
                if (r instanceof Double) {
                    return l.doubleValue() - r.doubleValue();
                } else {
                    return l.doubleValue() - r.intValue();
                }
            } else {
                if (r instanceof Double) {
                    return l.intValue() - r.doubleValue();
                } else {
                    return l.intValue() - r.intValue();
                }
            }
        }

        /**
         * Same dispatch as add; the int product wraps on overflow, for example 65536 * 65536 gives
         * 0.
         */
        static Object mul(Number l, Number r) {
            if (l instanceof Double) {
                if (r instanceof Double) {
                    return l.doubleValue() * r.doubleValue();
                } else {
                    return l.doubleValue() * r.intValue();
                }
            } else {
                if (r instanceof Double) {
                    return l.intValue() * r.doubleValue();
                } else {
                    return l.intValue() * r.intValue();
                }
            }
        }

        /**
         * Any Double operand gives double division, where dividing by zero yields Infinity or NaN.
         * Two non-Double operands divide as ints and throw ArithmeticException on a zero divisor.
         */
        static Object div(Number l, Number r) {
            if (l instanceof Double) {
                if (r instanceof Double) {
                    return l.doubleValue() / r.doubleValue();
                } else {
                    return l.doubleValue() / r.intValue();
                }
            } else {
                if (r instanceof Double) {
                    return l.intValue() / r.doubleValue();
                } else {
                    // Int division truncates toward zero: 7 / 2 gives 3.
                    return l.intValue() / r.intValue();
                }
            }
        }

        /**
         * Remainder with the same dispatch as add. The int case throws ArithmeticException on a
         * zero divisor; the double cases give NaN.
         */
        static Object mod(Number l, Number r) {
            if (l instanceof Double) {
                if (r instanceof Double) {
                    return l.doubleValue() % r.doubleValue();
                } else {
                    return l.doubleValue() % r.intValue();
                }
            } else {
                if (r instanceof Double) {
                    return l.intValue() % r.doubleValue();
                } else {
                    // The result takes the dividend's sign: -7 % 3 gives -1.
                    return l.intValue() % r.intValue();
                }
            }
        }

        /**
         * With mixed operands the int is widened to double before comparing, so eq(2.0, 2) is
         * true.
         */
        static Object eq(Number l, Number r) {
            if (l instanceof Double) {
                if (r instanceof Double) {
                    if (l.doubleValue() == r.doubleValue()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // A non-Double right operand is read with intValue, so its fractional part is
                    // dropped before the comparison.
                    if (l.doubleValue() == r.intValue()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (r instanceof Double) {
                    if (l.intValue() == r.doubleValue()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (l.intValue() == r.intValue()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        /**
         * Same mixed-type rules as eq, for strict less-than.
         */
        static Object lt(Number l, Number r) {
            if (l instanceof Double) {
                if (r instanceof Double) {
                    if (l.doubleValue() < r.doubleValue()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (l.doubleValue() < r.intValue()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (r instanceof Double) {
                    if (l.intValue() < r.doubleValue()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (l.intValue() < r.intValue()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        /**
         * Same mixed-type rules as eq, for less-or-equal.
         */
        static Object le(Number l, Number r) {
            if (l instanceof Double) {
                if (r instanceof Double) {
                    if (l.doubleValue() <= r.doubleValue()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (l.doubleValue() <= r.intValue()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (r instanceof Double) {
                    if (l.intValue() <= r.doubleValue()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (l.intValue() <= r.intValue()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        /**
         * Same mixed-type rules as eq, for strict greater-than.
         */
        static Object gt(Number l, Number r) {
            if (l instanceof Double) {
                if (r instanceof Double) {
                    if (l.doubleValue() > r.doubleValue()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (l.doubleValue() > r.intValue()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (r instanceof Double) {
                    if (l.intValue() > r.doubleValue()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (l.intValue() > r.intValue()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        /**
         * Same mixed-type rules as eq, for greater-or-equal.
         */
        static Object ge(Number l, Number r) {
            if (l instanceof Double) {
                if (r instanceof Double) {
                    if (l.doubleValue() >= r.doubleValue()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (l.doubleValue() >= r.intValue()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (r instanceof Double) {
                    if (l.intValue() >= r.doubleValue()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (l.intValue() >= r.intValue()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }
}
