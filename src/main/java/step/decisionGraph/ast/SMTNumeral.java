/*
 * Represents a numeric constant, either a plain numeral or a bitvector of a given width, created
 * only through the cached get factories. Its name is the value's toString, so it prints and
 * compares like a literal spelled with those digits. Substitution and phi resolution always return
 * it unchanged.
 */
package step.decisionGraph.ast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soot.Type;
import soot.Unit;

public class SMTNumeral extends SMTLiteral  {
    private final Number value;
    private final int bitwidth;

    private final boolean isBitvector;
    /**
     * Holds the same type passed to the superclass; getType returns this field.
     */
    private final Type sootType;
    
    /**
     * Keyed by the Number, the bitwidth and the type, so Integer 5 and Long 5 are distinct
     * entries, and get(5, 32, t) after get(5, t) returns a new bitvector numeral.
     */
    private static Map<List<Object>,SMTNumeral> cachedNumbers = new HashMap<>();
    public static SMTNumeral get(Number value, Type sootType) {
        // Uses 0 as the width in the key, so this shares a cache slot with get(value, 0, type),
        // which also builds a plain numeral.
        List<Object> key = Arrays.asList(value, 0, sootType);
        SMTNumeral lit = cachedNumbers.get(key);
        if (lit == null) {
            lit = new SMTNumeral(value, sootType);
            cachedNumbers.put(key, lit);
        }
        return lit;
    }

    public static SMTNumeral get(Number value, int bitwidth, Type sootType){
        List<Object> key = Arrays.asList(value, bitwidth, sootType);
        SMTNumeral lit = cachedNumbers.get(key);
        if (lit == null) {
            if(bitwidth == 0){
                lit = new SMTNumeral(value,sootType);
            } else {
                lit = new SMTNumeral(value,bitwidth,sootType);
            }
            
            cachedNumbers.put(key,lit);
        }
        return lit;

    }

    private SMTNumeral(Number value, Type sootType){
        // Calls the SMTLiteral constructor directly rather than SMTLiteral.get, so numerals never
        // enter the literal name cache.
        super (value.toString(), sootType);
        this.value = value;
        // A plain numeral reports bitwidth -1 and isBitvector false.
        this.bitwidth = -1;
        this.isBitvector = false;
        this.sootType = sootType;
    }

    private SMTNumeral(Number value, int bitwidth,Type sootType){
        super(value.toString(),sootType);
        this.value = value;
        this.bitwidth = bitwidth;
        this.isBitvector = true;
        this.sootType = sootType;
    }

    @Override
    public SMTNumeral substitute(SMTLiteral lhs, SMTExpr rhs){
        return this;
    }
    @Override
    public SMTNumeral resolvePhi(Unit unit){
        return this;
    }
    public Number getValue(){
        return this.value;
    }
    public int getBitwidth(){
        return this.bitwidth;
    }

    public boolean isBitvector(){
        return this.isBitvector;
    }
    public Type getType(){
    	return sootType;
    }

    public void apply(SMTExprSwitch<?> sw){
        sw.caseSMTNumeral(this);
    }

	
	

	
}
