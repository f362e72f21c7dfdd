/*
 * Represents a named SMT symbol with a Soot type, interned by name through the static get cache;
 * it is the leaf at which the SMTExpr tree walks stop. The three variable collectors decide by
 * type which literals count. Numerals, builtin operator names and RefType literals are skipped by
 * all three, while field-typed and NaturalType literals are kept or dropped depending on the
 * collector.
 */
package step.decisionGraph.ast;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import soot.RefType;
import soot.Type;
import soot.Unit;

import step.Constants;
import step.decisionGraph.type.SMTBuiltinType;
import step.linearization.InstanceFieldType;
import step.linearization.NaturalType;
import step.linearization.ValueTableType;

public class SMTLiteral extends SMTExpr {

	private final String name;
	private final Type sootType;
	public boolean declared;
	/**
	 * Keyed by name alone and shared program-wide, so get("x", t2) after get("x", t1) returns the
	 * literal typed t1.
	 */
	private static Map<String,SMTLiteral> cachedLiterals = new HashMap<String,SMTLiteral>();
	protected SMTLiteral (String name, Type sootType) {
		super (Collections.emptyList());
		this.name = name;
		this.sootType = sootType;
	}

	
	public String getName () {
        return this.name;
    }

    public Type getType () {
        return this.sootType;
    }

    /**
     * Unwraps field and value-table types to the stored element's type; any other type is returned
     * as is.
     */
    public Type getBaseType(){
        if (this.sootType instanceof InstanceFieldType){
            return ((InstanceFieldType)this.sootType).getFieldType();
        } else if (this.sootType instanceof ValueTableType){
            return ((ValueTableType)this.sootType).getBaseType();
        } else {
            return this.sootType;
        }
    }
    @Override
    public Collection<SMTLiteral> getAllLiterals() {
    	return Collections.singleton(this);
    }

    public SMTExpr substitute(SMTLiteral lhs, SMTExpr rhs) {
        if (this.equals(lhs))
            return rhs;
        return this;
    }


    public SMTLiteral resolvePhi(Unit unit){
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
    	return this.name.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
    	// Compares the name with obj.toString(), so a literal equals any object that prints the
    	// same text, including an SMTNumeral with the same digits.
    	return this.name.equals(obj.toString());
    }
    @Override
    public String toString() {
    	return this.name;
    }
    
    public static SMTLiteral get(String name, Type sootType) {
    	SMTLiteral lit = cachedLiterals.get(name);
    	if (lit == null) {
    		lit = new SMTLiteral(name,sootType);
    		cachedLiterals.put(name, lit);
    	}
    	return lit;
    }


    public void apply(SMTExprSwitch<?> sw) {
        sw.caseSMTLiteral(this);
    }


	@Override
	public SMTExpr substitute(SMTExpr lhs, SMTExpr rhs) {
		// Expression substitution never replaces a literal, even when lhs equals it; only the
		// SMTLiteral overload does.
		return this;
	}


	@Override
	public Collection<SMTLiteral> getAllVariableLiterals() {
		if (this instanceof SMTNumeral
                || this.sootType instanceof InstanceFieldType
                || this.sootType instanceof SMTBuiltinType || this.sootType instanceof RefType) {
            return Collections.emptyList();
        } else {
            return Collections.singleton(this);
        }
	}


	@Override
	public void getAllParameters(Set<String> parameters) {
		// Besides the exclusions of getAllVariableLiterals, NaturalType literals are skipped, and
		// nothing is added once the set holds Constants.phiVarsNumber names.
		if (!(this instanceof SMTNumeral) && 
				!(this.sootType instanceof InstanceFieldType) &&
				!(this.sootType instanceof NaturalType) &&
				!(this.sootType instanceof SMTBuiltinType) &&
				!(this.sootType instanceof RefType) &&
				parameters.size() < Constants.phiVarsNumber) 
			parameters.add(this.getName());
		
	}


	@Override
	public void getAllRefAndPriVars(Set<SMTLiteral> parameters) {
		// Unlike the other two collectors, this one includes field-typed and NaturalType literals.
		if (!(this instanceof SMTNumeral) && 
				!(this.sootType instanceof SMTBuiltinType) &&
				!(this.sootType instanceof RefType)
				) 
			parameters.add(this);
		
	}

}
