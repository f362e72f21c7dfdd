/*
 * Turns one analyzed statement into an SMT function definition. fromUnit dispatches the unit to
 * StmtSwitch, which converts the operands with the given ValueToSMT and stores an SMTDefun holding
 * a name literal, formals, a return type and a body. Identity statements, assignments and field
 * loads become nullary definitions. Field and array stores become functions of an object or of an
 * (array, index) pair, unless STEPConfig selects the theory of arrays, in which case field
 * accesses use select and store terms. getAssertion and toString then render the definition as a
 * constraint or as define-fun text.
 */
package step.decisionGraph.ast;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import soot.IntType;
import soot.Type;
import soot.Unit;
import soot.jimple.AssignStmt;
import soot.jimple.DefinitionStmt;
import soot.jimple.IdentityStmt;

import step.STEPConfig;
import step.decisionGraph.AbstractSTEPStmtSwitch;
import step.decisionGraph.ValueToSMT;
import step.linearization.ArrayStoreStmt;
import step.linearization.FieldLoadStmt;
import step.linearization.FieldStoreStmt;
import step.linearization.InstanceFieldType;
import step.linearization.ValueTableType;

public class SMTDefun {
    private final SMTLiteral name;
    private final List<SMTLiteral> args;
    private final Type returnType;
    private final SMTExpr definition;
    
    /**
     * Visitor whose result stays null for any statement kind it does not handle, because
     * defaultCase does nothing.
     */
    static class StmtSwitch extends AbstractSTEPStmtSwitch {
        SMTDefun result = null;
        @Override
        public SMTDefun getResult() {
            return this.result;
        }

        private ValueToSMT vts;

        StmtSwitch (ValueToSMT vts){
            super();
            this.vts = vts;
        }

        public void defaultCase(Object obj) {
            
        }

        public void caseIdentityStmt(IdentityStmt stmt) {
            caseDefinitionStmt (stmt);
        }

        public void caseAssignStmt(AssignStmt stmt) {
            caseDefinitionStmt (stmt);
        }
        /**
         * Identity and assignment statements share this path: the left operand becomes a constant
         * with no formals, and its body is the converted right operand.
         */
        private void caseDefinitionStmt (DefinitionStmt stmt) {
            this.result = new SMTDefun (this.vts.convertToLiteral(stmt.getLeftOp()),
                    Collections.emptyList(),
                    stmt.getLeftOp().getType(),
                    this.vts.convert(stmt.getRightOp()));
        }
        @Override
        public void caseFieldLoadStmt(FieldLoadStmt stmt) {
            // With the theory of arrays the field is an array indexed by object and is read with
            // (select field obj); otherwise the field is a function applied to the object.
            if (STEPConfig.isTheoryOfArray()){
                SMTLiteral lhs = this.vts.convertToLiteral(stmt.getLeftOp());
                SMTExpr rhs = SMTBuiltinCall.get("select",
                        vts.convertToLiteral(stmt.getRightOp()),
                        vts.convert(stmt.getObjectValue()));
                this.result = new SMTDefun(lhs,Collections.<SMTLiteral>emptyList(), stmt.getLeftOp().getType(),rhs);
            } else {
                this.result = new SMTDefun (this.vts.convertToLiteral(stmt.getLeftOp()),
                        Collections.<SMTLiteral>emptyList(),
                        stmt.getLeftOp().getType(),
                        SMTDefunCall.get(this.vts.convert(stmt.getRightOp()),this.vts.convert(stmt.getObjectValue())));
            }
        }
        /**
         * The cast requires the left operand of a field store to carry an InstanceFieldType; its
         * container type gives the formal's sort, and its field type gives the return sort.
         */
        public void caseFieldStoreStmt(FieldStoreStmt stmt) {
            InstanceFieldType ift = (InstanceFieldType)stmt.getLeftOp().getType();
            Type classType = ift.getContainerType();
            Type fieldType = ift.getFieldType();
            if (STEPConfig.isTheoryOfArray()){
                SMTLiteral lhs = this.vts.convertToLiteral(stmt.getLeftOp());
                SMTExpr rhs = SMTBuiltinCall.get("store",
                        vts.convertToLiteral(stmt.getRightOp()),
                        vts.convert(stmt.getObjectValue()),
                        vts.convert(stmt.getRHSValue()));
                this.result = new SMTDefun(lhs,Collections.<SMTLiteral>emptyList(), ift ,rhs);
            } else {

                // For a store of value v into object o, this defines a one-argument function that
                // returns v when !!obj equals o and otherwise returns the right operand's function
                // applied to !!obj, so only o's entry differs.
                SMTLiteral local = SMTLiteral.get("!!obj", classType);
                this.result = new SMTDefun (this.vts.convertToLiteral(stmt.getLeftOp()),
                        Collections.singletonList(local),
                        fieldType,
                        SMTBuiltinCall.get("ite",
                                SMTBuiltinCall.get("=",local,this.vts.convert(stmt.getObjectValue())),
                                this.vts.convert(stmt.getRHSValue()),
                                SMTDefunCall.get(this.vts.convert(stmt.getRightOp()), local)));
            }
        }
        

        @Override
        public void caseArrayStoreStmt(ArrayStoreStmt stmt) {
            ValueTableType vtt = (ValueTableType)stmt.getLeftOp().getType();
            Type arrayType = stmt.getArrayId().getType();
            Type elementType = vtt.getBaseType();
            // The formals !!array and !!index have fixed names, so they come from the shared
            // literal cache as the same objects in every array-store definition.
            SMTLiteral arrayid = SMTLiteral.get("!!array", arrayType);
            SMTLiteral index = SMTLiteral.get("!!index", IntType.v());
            List<SMTLiteral> args = new LinkedList<>();
            args.add(arrayid);
            args.add(index);
            
            // Storing v at a[2] yields v for the pair (a, 2) and the right operand's function
            // applied to (!!array, !!index) for any other pair.
            this.result = new SMTDefun (this.vts.convertToLiteral(stmt.getLeftOp()),
                    /*formals*/ args ,
                    /* return Type */ elementType,
                    SMTBuiltinCall.get("ite", 
            		SMTBuiltinCall.get("and", 
            		SMTBuiltinCall.get("=",arrayid,
            		vts.convert(stmt.getArrayId())),
            		SMTBuiltinCall.get("=",index,
            		vts.convert(stmt.getIndexValue()))
            		),
            		vts.convert(stmt.getRHSValue()),
            		SMTDefunCall.get(vts.convert(stmt.getRightOp()),arrayid,index)));
        }
    }

    /**
     * Returns null when the unit is not one of the handled statement kinds.
     */
    public static SMTDefun fromUnit (Unit u, ValueToSMT vts){
        StmtSwitch sw = new StmtSwitch(vts);
        u.apply(sw);
        return  sw.getResult();
    }

    /**
     * Constructs a new SMTDefun.
     */
    public SMTDefun (SMTLiteral name, List<SMTLiteral> args, Type returnType, SMTExpr definition) {
        this.name = name;
        this.args = args;
        this.returnType = returnType;
        this.definition = definition;
    }

    public SMTLiteral getName () {
        return this.name;
    }

    public List<SMTLiteral> getArgs () {
        return this.args;
    }

    public Type getReturnType () {
        return this.returnType;
    }

    public SMTExpr getDefinition () {
        return this.definition;
    }
    /**
     * A nullary definition becomes (= name definition). With formals, it becomes a forall over
     * them asserting (= (name args...) definition), with the call itself as the quantifier
     * pattern.
     */
    public SMTExpr getAssertion () {
        if (this.args.size() == 0 ) {
            return SMTBuiltinCall.get("=", this.name, this.definition);
        } else {
            // Copied into a List<SMTExpr> because SMTDefunCall.get takes expressions, not
            // literals.
            List<SMTExpr> arglist = new LinkedList<>(this.args);
            SMTExpr lhs = SMTDefunCall.get(this.name,arglist);
            return new SMTForall (this.args, SMTBuiltinCall.get("=",lhs,this.definition),lhs);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashing and equality use the name only, so two definitions with the same name and
        // different bodies count as equal.
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof SMTDefun))
            return false;
        SMTDefun other = (SMTDefun) obj;
        if (this.name == null) {
            if (other.name != null)
                return false;
        } else if (!this.name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public String toString(){
        StringBuilder result = new StringBuilder();
        // Each formal is printed by its name only.
        result.append("(define-fun " + this.name + " ( ");
        for (SMTLiteral arg: this.args) {
            result.append(arg.toString() + " ");

        }
        result.append(") "  + this.returnType.toString() + " ");

        result.append(this.definition.toString() + ")");
        
        return result.toString();
    }
}
