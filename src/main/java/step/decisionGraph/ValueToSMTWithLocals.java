/*
 * Adds local substitution to the converter: each local is first turned into its usual literal,
 * then replaced by the expression bound to that literal in the given map, or kept as the literal
 * if it is unbound. All other values convert as in ValueToSMT, and operands nested in them reach
 * this override through convert.
 */
package step.decisionGraph;

import java.util.Map;

import soot.Local;

import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;

/**
 * Specialized converter that replaces locals with internal SMT expressions
 */
public class ValueToSMTWithLocals extends ValueToSMT {

	/*===========================================================================
	 * INTERNALS
	 *==========================================================================*/
	
	/**
	 * Locals are "bound" to other expressions
	 */
	private final Map<SMTLiteral, SMTExpr> boundLocals;
	
	
	/*===========================================================================
	 * Constructor
	 *==========================================================================*/
	
	public ValueToSMTWithLocals(Map<SMTLiteral, SMTExpr> boundLocals, boolean integersAsBitvectors, boolean objectIDsAsBitvectors) {
		super(integersAsBitvectors, objectIDsAsBitvectors);
		this.boundLocals = boundLocals;
	}

	
	/*===========================================================================
	 * Locals are substituted
	 *==========================================================================*/
	
	@Override
	public void caseLocal(Local l) {
		super.caseLocal(l);
		
		SMTLiteral lit = (SMTLiteral) this.result;
		// A missing key makes get return null, and the next check turns that back into the plain
		// literal.
		this.result = boundLocals.get(lit);
						
		if(this.result == null)
			this.result = lit;
	}
}
