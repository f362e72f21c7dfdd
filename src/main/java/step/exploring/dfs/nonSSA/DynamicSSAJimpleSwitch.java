/*
 * Translates Jimple statements and values into SMT expressions and function definitions, passing
 * results through two stacks: value cases push one SMTExpr each onto smtexprs, and the definition,
 * load and store cases push an SMTDefun onto smtdefuns. The public convert methods apply the
 * visitor and pop the top entry, returning null when the case pushed nothing. A local on the left
 * of a definition gets a literal named from its update counter after caseLocalDefination bumps it,
 * so successive writes become separately named definitions. Field and array stores define a new
 * function over an object id (and an index) that yields the stored value at the written spot and
 * the previous function's value elsewhere. Integers and object ids map to bitvector operators or
 * to plain arithmetic ones, as set in STEPConfig at construction.
 */
package step.exploring.dfs.nonSSA;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import soot.DecisionStmt;
import soot.DoubleType;
import soot.FloatType;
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
 * Nested conversions share the two stacks, so each convert call pops what its case pushed before
 * the next conversion on the same instance begins.
 */
public class DynamicSSAJimpleSwitch extends AbstractDSEValueSwitch implements StmtSwitch {
    /**
     * Relies on last-in order: getBinopChildren converts op1 and then op2, popping each result
     * right after it is pushed.
     */
    private final Stack<SMTExpr> smtexprs = new Stack<>();
    /**
     * Filled by the definition, load and store cases and read only through convertStmtToSMTDefun.
     */
    private final Stack<SMTDefun> smtdefuns = new Stack<>();

    /**
     * Read once in the constructor, so changing STEPConfig later does not affect an instance that
     * already exists.
     */
    private final boolean integersAsBitvectors;
    /**
     * Separate from the integer flag, so object ids can be bitvectors while integers are not, or
     * the reverse.
     */
    private final boolean objectIDsAsBitvectors;

    public DynamicSSAJimpleSwitch() {
        integersAsBitvectors = STEPConfig.isIntegersAsBitvectors();
        objectIDsAsBitvectors = STEPConfig.isObjectIDsAsBitvectors();
    }

    /**
     * caseDecisionStmt pushes the translated condition, which is popped here; null if nothing was
     * pushed.
     */
    public SMTExpr convertDecisionStmtToSMTExpr(DecisionStmt jimpleStmt) {
        jimpleStmt.applyDecisionStmt(this);
        return smtexprs.isEmpty() ? null : smtexprs.pop();
    }

    /**
     * Pops whatever the statement case left on smtexprs. Assign and identity statements push onto
     * smtdefuns instead, and the cases routed to caseDefault push nothing, so for those this
     * returns null.
     */
    public SMTExpr convertStmtToSMTExpr(Stmt jimpleStmt) {
        jimpleStmt.apply(this);
        return smtexprs.isEmpty() ? null : smtexprs.pop();
    }

    /**
     * Used by every compound case to translate a subvalue in place; it depends on each value case
     * pushing exactly one entry.
     */
    private SMTExpr convertValueToSMTExpr(Value val) {
        val.apply(this);
        return smtexprs.isEmpty() ? null : smtexprs.pop();
    }

    /**
     * Returns the definition a statement case pushed; statements that push none give null.
     */
    public SMTDefun convertStmtToSMTDefun(Stmt jimpleStmt) {
        jimpleStmt.apply(this);
        return smtdefuns.isEmpty() ? null : smtdefuns.pop();
    }

    /**
     * caseLocalDefination bumps the local's update counter and then builds the literal the same
     * way caseLocal does, so the write gets a new name while earlier reads keep the old one. Any
     * result other than an SMTLiteral is rejected with a RuntimeException.
     */
    private SMTLiteral convertLeftLocalToLiteral(JimpleLocal local) {
        local.applyLocalDefination(this);
        SMTExpr result = smtexprs.pop();
        if (!(result instanceof SMTLiteral)) {
            throw new RuntimeException("Cannot convert " + local + " to literal (result is " + result + ").");
        }
        return (SMTLiteral) result;
    }

    /**
     * The right side is converted before the left, so reads of the same local still see its
     * previous name: for x = x + 1 with the counter at 1, the right side uses x_1 and, once the
     * bump takes the counter to 2, the left becomes x_2. The definition has no parameters and the
     * left local's type.
     */
    public void caseDefinationStmt(DefinitionStmt stmt) {
        SMTExpr rhs = convertValueToSMTExpr(stmt.getRightOp());
        SMTLiteral lhs = convertLeftLocalToLiteral((JimpleLocal) stmt.getLeftOp());
        smtdefuns.push(new SMTDefun(lhs, Collections.emptyList(), stmt.getLeftOp().getType(), rhs));
    }

    /**
     * Only the condition is translated; the branch targets play no part in the pushed expression.
     */
    public void caseDecisionStmt(DecisionStmt decisionStmt) {
        smtexprs.push(convertValueToSMTExpr(decisionStmt.getCondition()));
    }

    /**
     * The field's current version is a function from object id to value, so the load defines the
     * left local as that function applied to the translated object id.
     */
    public void caseFieldLoadStmt(FieldLoadStmt stmt) {
        SMTExpr rho = convertValueToSMTExpr(stmt.getObjectValue());
        SMTExpr rhs = convertValueToSMTExpr(stmt.getRightOp());
        SMTLiteral lhs = convertLeftLocalToLiteral((JimpleLocal) stmt.getLeftOp());
        smtdefuns.push(new SMTDefun(lhs, Collections.emptyList(), stmt.getLeftOp().getType(),
                                    SMTDefunCall.get(rhs, rho)));
    }

    public void caseFieldStoreStmt(FieldStoreStmt stmt) {
        // The left operand names the new version of the field map; its InstanceFieldType carries
        // the object's class and the field's value type.
        InstanceFieldType ift = (InstanceFieldType) stmt.getLeftOp().getType();
        Type classType = ift.getContainerType();
        Type fieldType = ift.getFieldType();
        // Bound parameter of the new function, typed as the class, while the definition's return
        // type is the field type.
        SMTLiteral obj = SMTLiteral.get("!!obj", classType);
        SMTExpr rho = convertValueToSMTExpr(stmt.getObjectValue());
        SMTExpr rhv = convertValueToSMTExpr(stmt.getRHSValue());
        SMTExpr rhs = convertValueToSMTExpr(stmt.getRightOp());
        SMTLiteral lhs = convertLeftLocalToLiteral((JimpleLocal) stmt.getLeftOp());
        // At the written object the new version yields the stored value, elsewhere it defers to
        // the previous version. Storing 5 through object o with old version f_1 gives f_2(!!obj) =
        // ite(!!obj = o, 5, f_1(!!obj)).
        smtdefuns.push(new SMTDefun(lhs, Collections.singletonList(obj), fieldType, SMTBuiltinCall.get("ite",
                SMTBuiltinCall.get("=", obj, rho),
                rhv,
                SMTDefunCall.get(rhs, obj))));
    }

    /**
     * Like a field load with two arguments: the value table is applied to the array id and then
     * the index, the same parameter order the array store definitions use.
     */
    public void caseArrayLoadStmt(ArrayLoadStmt stmt) {
        SMTExpr rhs = convertValueToSMTExpr(stmt.getRightOp());
        SMTExpr rho = convertValueToSMTExpr(stmt.getArrayId());
        SMTExpr rhi = convertValueToSMTExpr(stmt.getIndexValue());
        SMTLiteral lhs = convertLeftLocalToLiteral((JimpleLocal) stmt.getLeftOp());
        smtdefuns.push(new SMTDefun(lhs, Collections.emptyList(), stmt.getLeftOp().getType(),
                                    SMTDefunCall.get(rhs, rho, rhi)));
    }

    public void caseArrayStoreStmt(ArrayStoreStmt stmt) {
        ValueTableType vtt = (ValueTableType) stmt.getLeftOp().getType();
        Type arrayType = stmt.getArrayId().getType();
        Type elementType = vtt.getBaseType();
        // Parameters of the new table in order array id, index; the index is always typed int.
        SMTLiteral arrayid = SMTLiteral.get("!!array", arrayType);
        SMTLiteral index = SMTLiteral.get("!!index", IntType.v());
        List<SMTLiteral> args = new LinkedList<>();
        args.add(arrayid);
        args.add(index);
        SMTExpr rhs = convertValueToSMTExpr(stmt.getRightOp());
        SMTExpr rhv = convertValueToSMTExpr(stmt.getRHSValue());
        SMTExpr rhi = convertValueToSMTExpr(stmt.getIndexValue());
        SMTExpr rho = convertValueToSMTExpr(stmt.getArrayId());
        SMTLiteral lhs = convertLeftLocalToLiteral((JimpleLocal) stmt.getLeftOp());
        // The stored value is returned only when both id and index match, otherwise the previous
        // table at the same position, so writing 7 at a[2] leaves a[3] and b[2] unchanged.
        smtdefuns.push(new SMTDefun(lhs, args, elementType, SMTBuiltinCall.get("ite",
                SMTBuiltinCall.get("and",
                        SMTBuiltinCall.get("=", arrayid, rho),
                        SMTBuiltinCall.get("=", index, rhi)),
                rhv,
                SMTDefunCall.get(rhs, arrayid, index))));
    }

    /* DEFAULT CASE *************************/

    public void caseBreakpointStmt(BreakpointStmt stmt) {
        // Statements without a translation end in caseDefault, which pushes nothing on either
        // stack, so the convert methods return null for them.
        caseDefault(stmt);
    }

    public void caseInvokeStmt(InvokeStmt stmt) {
        caseDefault(stmt);
    }

    @Override
    public void caseAssignStmt(AssignStmt stmt) {
        caseDefinationStmt(stmt);
    }

    @Override
    public void caseIdentityStmt(IdentityStmt stmt) {
        caseDefinationStmt(stmt);
    }

    public void caseEnterMonitorStmt(EnterMonitorStmt stmt) {
        caseDefault(stmt);
    }

    public void caseExitMonitorStmt(ExitMonitorStmt stmt) {
        caseDefault(stmt);
    }

    public void caseGotoStmt(GotoStmt stmt) {
        caseDefault(stmt);
    }

    /**
     * If statements push nothing here; in this switch a condition is translated only by
     * caseDecisionStmt.
     */
    @Override
    public void caseIfStmt(IfStmt stmt) {
        caseDefault(stmt);
    }

    public void caseLookupSwitchStmt(LookupSwitchStmt stmt) {
        caseDefault(stmt);
    }

    public void caseNopStmt(NopStmt stmt) {
        caseDefault(stmt);
    }

    public void caseRetStmt(RetStmt stmt) {
        caseDefault(stmt);
    }

    public void caseReturnStmt(ReturnStmt stmt) {
        caseDefault(stmt);
    }

    public void caseReturnVoidStmt(ReturnVoidStmt stmt) {
        caseDefault(stmt);
    }

    public void caseTableSwitchStmt(TableSwitchStmt stmt) {
        caseDefault(stmt);
    }

    public void caseThrowStmt(ThrowStmt stmt) {
        caseDefault(stmt);
    }

    public void caseDefault(Stmt stmt) {

    }

    /**
     * Meant for locals on the left of a definition; calling it for a read would bump the counter
     * and rename the local.
     */
    public void caseLocalDefination(JimpleLocal jimpleLocal) {
        jimpleLocal.incUpdateByOne();
        caseLocal(jimpleLocal);
    }

    /**
     * A local whose counter is 0 keeps its bare name; any other counter is appended, so x with
     * counter 3 becomes x_3.
     */
    public void caseLocal(Local l) {
        // for SSA, each new local (on left) defination(or line) will be set a SSAUpdate value.
        if (l.getUpdate() != 0) { // unintialized
            // scalar variable
            smtexprs.push(SMTLiteral.get(String.format("%s_%d", l.getName(), l.getUpdate()), l.getType()));
        } else {
            smtexprs.push(SMTLiteral.get(l.getName(), l.getType()));
        }
    }

    /**
     * Width 0 in both modes; only integer and object-id constants switch to 32-bit numerals.
     */
    public void caseDoubleConstant(DoubleConstant v) {
        smtexprs.push(SMTNumeral.get(v.value, 0, v.getType()));
    }

    public void caseFloatConstant(FloatConstant v) {
        smtexprs.push(SMTNumeral.get(v.value, 0, v.getType()));
    }

    /**
     * The 32 matches Java's int width, so constants get the same width as bitvector operands.
     */
    public void caseIntConstant(IntConstant v) {
        if (integersAsBitvectors) {
            smtexprs.push(SMTNumeral.get(v.value, 32, v.getType()));
        } else {
            smtexprs.push(SMTNumeral.get(v.value, 0, v.getType()));
        }
    }

    public void caseLongConstant(LongConstant v) {
        if (integersAsBitvectors) {
            smtexprs.push(SMTNumeral.get(v.value, 32, v.getType()));
        } else {
            smtexprs.push(SMTNumeral.get(v.value, 0, v.getType()));
        }
    }

    @Override
    public void caseNaturalConstant(NaturalConstant v) {
        // Follows the object-id flag, not the integer one, so id constants match the operators
        // smtBinop picks for NaturalType operands.
        if (objectIDsAsBitvectors) {
            smtexprs.push(SMTNumeral.get(v.value, 32, v.getType()));
        } else {
            smtexprs.push(SMTNumeral.get(v.value, 0, v.getType()));
        }
    }

    public void caseNullConstant(NullConstant v) {
        // null becomes object id 0, so a null check is an equality against that numeral.
        caseNaturalConstant(NaturalConstant.v(0));
    }

    public void caseStringConstant(StringConstant v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    public void caseClassConstant(ClassConstant v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    /**
     * Any value without its own case throws rather than leaving the stack empty, so a missing
     * translation fails where it occurs.
     */
    @Override
    public void defaultCase(Object object) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    public void caseAddExpr(AddExpr v) {
        // smtBinop decides between + and bvadd from the first operand's type and the two flags.
        smtexprs.push(smtBinop("+", "bvadd", v));
    }

    /**
     * Java's & on ints, like | and ^ below: only bitvectors have bitwise operators. On booleans it
     * is the logical and.
     */
    public void caseAndExpr(AndExpr v) {
        // TODO: Wtf does java do if you bitand two different types of int
        smtexprs.push(SMTBuiltinCall.get(bitwise("and", "bvand", v, integersAsBitvectors), getBinopChildren(v)));
    }


    /**
     * Three-way compare as nested ite: nest2 gives 1 when gt holds, otherwise nest1 gives -1 when
     * its test holds, otherwise 0. With left 5 and right 3, gt holds and the result is 1.
     */
    public void caseCmpExpr(CmpExpr v) {
        Value left = v.getOp1();
        Value right = v.getOp2();
        SMTExpr gt = smtBinpred(">", "bvsgt", Jimple.v().newGtExpr(left, right));
        SMTExpr lt = smtBinpred("<", "bvslt", Jimple.v().newGtExpr(left, right));
        SMTExpr zero = convertValueToSMTExpr(IntConstant.v(0));
        SMTExpr one = convertValueToSMTExpr(IntConstant.v(1));
        SMTExpr neOne = convertValueToSMTExpr(IntConstant.v(-1));

        SMTExpr nest1 = SMTBuiltinCall.get("ite", Arrays.asList(lt, neOne, zero));
        SMTExpr nest2 = SMTBuiltinCall.get("ite", Arrays.asList(gt, one, nest1));
        smtexprs.push(nest2);
    }

    /**
     * Three tests nest: 1 when gt holds, then -1 when lt holds, then 0 when eq holds, and -1 when
     * none of them holds.
     */
    public void caseCmpgExpr(CmpgExpr v) {
        Value left = v.getOp1();
        Value right = v.getOp2();
        SMTExpr gt = smtBinpred(">", "bvsgt", Jimple.v().newGtExpr(left, right));
        SMTExpr eq = smtBinpred("=", "=", Jimple.v().newGtExpr(left, right));
        SMTExpr lt = smtBinpred("<", "bvslt", Jimple.v().newGtExpr(left, right));
        SMTExpr zero = convertValueToSMTExpr(IntConstant.v(0));
        SMTExpr one = convertValueToSMTExpr(IntConstant.v(1));
        SMTExpr neOne = convertValueToSMTExpr(IntConstant.v(-1));

        SMTExpr nest1 = SMTBuiltinCall.get("ite", Arrays.asList(eq, zero, neOne));
        SMTExpr nest2 = SMTBuiltinCall.get("ite", Arrays.asList(lt, neOne, nest1));
        SMTExpr nest3 = SMTBuiltinCall.get("ite", Arrays.asList(gt, one, nest2));
        smtexprs.push(nest3);
    }

    /**
     * Same nesting as caseCmpgExpr, except nest1 returns 0 on both branches, so any case not
     * caught by gt or lt yields 0.
     */
    public void caseCmplExpr(CmplExpr v) {
        Value left = v.getOp1();
        Value right = v.getOp2();
        SMTExpr gt = smtBinpred(">", "bvsgt", Jimple.v().newGtExpr(left, right));
        SMTExpr eq = smtBinpred("=", "=", Jimple.v().newGtExpr(left, right));
        SMTExpr lt = smtBinpred("<", "bvslt", Jimple.v().newGtExpr(left, right));
        SMTExpr zero = convertValueToSMTExpr(IntConstant.v(0));
        SMTExpr one = convertValueToSMTExpr(IntConstant.v(1));
        SMTExpr neOne = convertValueToSMTExpr(IntConstant.v(-1));

        SMTExpr nest1 = SMTBuiltinCall.get("ite", Arrays.asList(eq, zero, zero));
        SMTExpr nest2 = SMTBuiltinCall.get("ite", Arrays.asList(lt, neOne, nest1));
        SMTExpr nest3 = SMTBuiltinCall.get("ite", Arrays.asList(gt, one, nest2));
        smtexprs.push(nest3);
    }

    public void caseDivExpr(DivExpr v) {
        // Doubles and floats divide as reals; integers round toward zero, see towardZero. Bitvector
        // mode uses signed division.
        Type type = v.getOp1().getType();
        // The operator is chosen from op1's type alone, and the int zero is converted here and
        // passed to towardZero with the quotient.
        smtexprs.push(towardZero(smtBinop(type instanceof DoubleType || type instanceof FloatType ? "/" : "div", "bvsdiv", v), convertValueToSMTExpr(IntConstant.v(0))));
    }

    public void caseEqExpr(EqExpr v) {
        smtexprs.push(buildEQ(v));
    }

    /**
     * Inequality is the negation of the same = call, so it matches caseEqExpr for every operand
     * type.
     */
    public void caseNeExpr(NeExpr v) {
        smtexprs.push(SMTBuiltinCall.get("not", Collections.singletonList(buildEQ(v))));
    }

    /**
     * = has no bitvector variant, so one form serves integers, reals and object ids in both modes.
     */
    private SMTBuiltinCall buildEQ(BinopExpr v) {
        return SMTBuiltinCall.get("=", getBinopChildren(v));
    }

    /**
     * Predicates use the signed bitvector comparisons, matching Java's signed ordering of ints.
     */
    public void caseGeExpr(GeExpr v) {
        smtexprs.push(smtBinpred(">=", "bvsge", v));
    }

    public void caseGtExpr(GtExpr v) {
        smtexprs.push(smtBinpred(">", "bvsgt", v));
    }

    public void caseLeExpr(LeExpr v) {
        smtexprs.push(smtBinpred("<=", "bvsle", v));
    }

    public void caseLtExpr(LtExpr v) {
        smtexprs.push(smtBinpred("<", "bvslt", v));
    }

    public void caseMulExpr(MulExpr v) {
        smtexprs.push(smtBinop("*", "bvmul", v));
    }

    public void caseOrExpr(OrExpr v) {
        // TODO: Wtf does java do if you bitor two different types of int
        smtexprs.push(SMTBuiltinCall.get(bitwise("or", "bvor", v, integersAsBitvectors), getBinopChildren(v)));
    }

    public void caseRemExpr(RemExpr v) {
        // Integer mode uses "mod", see towardZero; bitvector mode uses signed remainder.
        smtexprs.push(towardZero(smtBinop("mod", "bvsrem", v), convertValueToSMTExpr(IntConstant.v(0))));
    }

    /**
     * Shifts have no form over plain integers here, so integer mode throws instead of
     * approximating.
     */
    public void caseShlExpr(ShlExpr v) {
        if (integersAsBitvectors) {
            smtexprs.push(SMTBuiltinCall.get("bvshl", getBinopChildren(v)));
        } else {
            throw new UnsupportedOperationException("Bitshifts are only available if integers are represented as " +
                    "bitvectors");
        }
    }

    /**
     * bvashr keeps the sign bit as Java's >> does, while caseUshrExpr uses bvlshr, which fills
     * with zeros as >>> does.
     */
    public void caseShrExpr(ShrExpr v) {
        if (integersAsBitvectors) {
            smtexprs.push(SMTBuiltinCall.get("bvashr", getBinopChildren(v)));
        } else {
            throw new UnsupportedOperationException("Bitshifts are only available if integers are represented as " +
                    "bitvectors");
        }
    }

    public void caseUshrExpr(UshrExpr v) {
        if (integersAsBitvectors) {
            smtexprs.push(SMTBuiltinCall.get("bvlshr", getBinopChildren(v)));
        } else {
            throw new UnsupportedOperationException("Bitshifts are only available if integers are represented as " +
                    "bitvectors");
        }
    }

    public void caseSubExpr(SubExpr v) {
        smtexprs.push(smtBinop("-", "bvsub", v));
    }

    public void caseXorExpr(XorExpr v) {
        // TODO: Wtf does java do if you bitxor two different types of int
        smtexprs.push(SMTBuiltinCall.get(bitwise("xor", "bvxor", v, integersAsBitvectors), getBinopChildren(v)));
    }

    public void caseInterfaceInvokeExpr(InterfaceInvokeExpr v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    public void caseSpecialInvokeExpr(SpecialInvokeExpr v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    public void caseStaticInvokeExpr(StaticInvokeExpr v) {
        SootMethod sm = v.getMethod();
        // Only calls named abs or floor (ignoring case), with one argument, push a result. Any
        // other static call throws, like every value without a translation.
        if (!sm.getName().equalsIgnoreCase("abs") && !sm.getName().equalsIgnoreCase("floor") || v.getArgCount() != 1) {
            throw new UnsupportedOperationException("Unsupported Value");
        }
        SMTExpr argExpr = convertValueToSMTExpr(v.getArg(0));
        if (sm.getName().equalsIgnoreCase("abs")) {
            // abs is ite(x >= 0.0, x, -x): for -3.0 the test fails and -(-3.0) = 3.0 is pushed.
            // The zero is a double constant, so the test compares against a real.
            smtexprs.push(SMTBuiltinCall.get("ite",SMTBuiltinCall.get(">=",argExpr,convertValueToSMTExpr(DoubleConstant
            .v(0.0))),argExpr,SMTBuiltinCall.get("-",argExpr)));
        }
        // A name cannot equal both abs and floor, so exactly one of the two branches pushes.
        if (sm.getName().equalsIgnoreCase("floor")) {
            // to_int rounds a real down, so floor(x) is to_real(to_int(x)).
            smtexprs.push(SMTBuiltinCall.get("to_real",SMTBuiltinCall.get("to_int",argExpr)));
        }
    }

    public void caseVirtualInvokeExpr(VirtualInvokeExpr v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    /**
     * A cast to a floating type divides by 1.0, so the result is built with real division even
     * from an integer operand.
     */
    public void caseCastExpr(CastExpr v) {
        Type ctype = v.getCastType();
        SMTExpr argExpr = convertValueToSMTExpr(v.getOp());
        Type otype = v.getOp().getType();
        // Built before the type check.
        SMTExpr divByOne = SMTBuiltinCall.get("/", argExpr, convertValueToSMTExpr(DoubleConstant.v(1.0)));
        if (ctype instanceof DoubleType || ctype instanceof FloatType) {
            smtexprs.push(divByOne);
        } else if (otype instanceof DoubleType || otype instanceof FloatType) {
            // A real cast to an integer type is truncated toward zero: 2.7 gives 2, -2.7 gives -2.
            SMTExpr negExpr = SMTBuiltinCall.get("-",argExpr);
            // to_int alone rounds down, so to_int(-2.7) would give -3; negating, taking to_int and
            // negating again rounds a negative value toward zero instead.
            SMTExpr toint = SMTBuiltinCall.get("to_int", negExpr);
            smtexprs.push(SMTBuiltinCall.get("ite",SMTBuiltinCall.get(">=",argExpr,convertValueToSMTExpr(DoubleConstant
                    .v(0.0))),SMTBuiltinCall.get("to_int",argExpr),
                    SMTBuiltinCall.get("-",toint)));
        } else {
            // All integer types share one sort, and a reference cast keeps the object id.
            smtexprs.push(argExpr);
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
        // Negation is rewritten as 0 - op and run through caseSubExpr, so the subtraction rules
        // pick the operator.
        smtexprs.push(convertValueToSMTExpr(Jimple.v().newSubExpr(IntConstant.v(0), v.getOp())));
        // This is a 'neg' operator -- we don't have one, but it's an easy enough substitute
    }

    public void caseArrayRef(ArrayRef v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    /**
     * Static fields map to one literal named after the field with no update counter, so every read
     * of it is the same symbol.
     */
    public void caseStaticFieldRef(StaticFieldRef v) {
        smtexprs.push(SMTLiteral.get(v.getField().getName(), v.getField().getType()));
    }

    public void caseInstanceFieldRef(InstanceFieldRef v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    public void caseParameterRef(ParameterRef v) {
        // Parameters are keyed by position, so index 2 becomes STEPparameter2 whatever local
        // receives it.
        smtexprs.push(SMTLiteral.get("STEPparameter" + v.getIndex(), v.getType()));
    }

    public void caseCaughtExceptionRef(CaughtExceptionRef v) {
        throw new UnsupportedOperationException("Unsupported Value");
    }

    public void caseThisRef(ThisRef v) {
        // The receiver is one fixed literal for every method this switch translates.
        smtexprs.push(SMTLiteral.get("STEPthis", v.getType()));
    }

    /**
     * Only op1's type is checked: an integer-typed operand in integer bitvector mode, or a
     * NaturalType operand in object-id bitvector mode, gives bvName; everything else, doubles
     * included, gets intName.
     */
    private SMTExpr smtBinop(String intName, String bvName, BinopExpr expr) {
        String function;
        if ((integersAsBitvectors && expr.getOp1().getType() instanceof IntegerType) ||
                (objectIDsAsBitvectors && expr.getOp1().getType() instanceof NaturalType)) {
            function = bvName;
        } else {
            function = intName;
        }
        return SMTBuiltinCall.get(function, getBinopChildren(expr));
    }

    /**
     * Unlike smtBinop this ignores the object-id flag, so comparisons of object ids use intName in
     * either mode.
     */
    private SMTExpr smtBinpred(String intName, String bvName, BinopExpr expr) {
        String function;
        if (integersAsBitvectors && expr.getOp1().getType() instanceof IntegerType) {
            function = bvName;
        } else {
            function = intName;
        }
        return SMTBuiltinCall.get(function, getBinopChildren(expr));
    }

    /**
     * op1 is converted before op2 and the list keeps that order, which becomes the argument order
     * of the SMT call; each call returns a new list.
     */
    private List<SMTExpr> getBinopChildren(BinopExpr v) {
        SMTExpr lhs = convertValueToSMTExpr(v.getOp1());
        SMTExpr rhs = convertValueToSMTExpr(v.getOp2());

        List<SMTExpr> result = new LinkedList<>();
        Collections.addAll(result, lhs, rhs);

        return result;
    }

    /**
     * Invokedynamic has no translation and throws, like the other unsupported values.
     */
    public void caseDynamicInvokeExpr(DynamicInvokeExpr v) {
        throw new UnsupportedOperationException("Unsupported Dynamic Invoke Expr");
    }
}
