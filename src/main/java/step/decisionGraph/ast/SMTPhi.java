/*
 * Represents an SSA phi node as an SMT expression that maps each predecessor unit to the
 * expression flowing in along that edge. fromPhiExpr builds one from a Soot PhiExpr through a
 * ValueToSMT converter. Both substitute overloads return a new phi node and leave this one
 * unchanged. resolvePhi collapses the node to a single branch once the incoming unit is known.
 */
package step.decisionGraph.ast;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import soot.Unit;
import soot.shimple.PhiExpr;
import soot.toolkits.scalar.ValueUnitPair;

import step.Constants;
import step.decisionGraph.ValueToSMT;

public class SMTPhi extends SMTExpr {

    /**
     * Keyed by predecessor unit; the constructor copies the caller's map, so later changes to that
     * map do not reach this node.
     */
    private final Map<Unit, SMTExpr> resolutions;

    public SMTPhi(Map<Unit, SMTExpr> resolutions) {
        // The branch values are passed up as children in the map's iteration order, which HashMap
        // leaves unspecified.
        super(new LinkedList<>(resolutions.values()));
        this.resolutions = new HashMap<Unit, SMTExpr>(resolutions);
    }

    @Override
    public Collection<SMTLiteral> getAllLiterals() {
        // Literals are gathered from every branch with duplicates kept, so a literal used in two
        // branches appears twice.
        Collection<SMTLiteral> result = new LinkedList<>();
        for (Map.Entry<Unit, SMTExpr> res : resolutions.entrySet()) {
            result.addAll(res.getValue().getAllLiterals());
        }
        return result;
    }

    public Collection<Unit> getResolvingUnits() {
        // Read-only view of the predecessor units; attempts to modify it throw.
        return Collections.unmodifiableCollection(resolutions.keySet());
    }

    @Override
    public SMTPhi substitute(SMTLiteral lhs, SMTExpr rhs) {
        Map<Unit, SMTExpr> newResolutions = new HashMap<>();
        for (Map.Entry<Unit, SMTExpr> res : resolutions.entrySet()) {
            newResolutions.put(res.getKey(), res.getValue().substitute(lhs, rhs));
        }
        return new SMTPhi(newResolutions);
    }

    @Override
    public SMTExpr resolvePhi(Unit unit) {
        // Returns the branch taken from the given predecessor; a unit that is not a key leaves the
        // phi unresolved, and the same node comes back.
        if (resolutions.containsKey(unit)) {
            return resolutions.get(unit);
        }
        return this;
    }

    public Map<Unit, SMTExpr> getResolutions() {
        return Collections.unmodifiableMap(resolutions);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((resolutions == null) ? 0 : resolutions.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof SMTPhi))
            return false;
        SMTPhi other = (SMTPhi) obj;
        if (resolutions == null) {
            if (other.resolutions != null)
                return false;
        } else if (!resolutions.equals(other.resolutions))
            return false;
        return true;
    }

    @Override
    public String toString() {

        // Only the branch expressions are printed, not their units, and in HashMap iteration
        // order.
        StringBuilder sb = new StringBuilder();
        sb.append("PHI(");
        for (SMTExpr r : resolutions.values()) {
            sb.append(r + " ");
        }
        sb.append(")");
        return sb.toString();
    }

    public static SMTExpr fromPhiExpr(PhiExpr v, ValueToSMT vts) {
        Map<Unit, SMTExpr> resolutions = new HashMap<Unit, SMTExpr>();
        // If a predecessor unit appears in two arguments, only the last converted value is kept.
        for (ValueUnitPair vup : v.getArgs()) {
            resolutions.put(vup.getUnit(), vts.convert(vup.getValue()));
        }
        return new SMTPhi(resolutions);
    }

    @Override
    public void apply(SMTExprSwitch<?> sw) {
            sw.caseSMTPhi(this);
    }

	@Override
	public SMTExpr substitute(SMTExpr lhs, SMTExpr rhs) {
        Map<Unit, SMTExpr> newResolutions = new HashMap<>();
        for (Map.Entry<Unit, SMTExpr> res : resolutions.entrySet()) {
        	// A branch equal to lhs as a whole is replaced by rhs directly; other branches
        	// recurse, so matches deeper inside them are replaced.
        	if(res.getValue().equals(lhs))
        		newResolutions.put(res.getKey(), rhs);
        	else
        		newResolutions.put(res.getKey(), res.getValue().substitute(lhs, rhs));
        }
        return new SMTPhi(newResolutions);
	}

	@Override
	public void getAllParameters(Set<String> parameters) {
		for (SMTExpr exp:this.children) {
			// The size check runs before each child, so collection stops once the set reaches
			// Constants.phiVarsNumber, although a single child may push it past that bound.
			if(parameters.size() < Constants.phiVarsNumber)
				exp.getAllParameters(parameters);
		}
	}

	@Override
	public void getAllRefAndPriVars(Set<SMTLiteral> parameters) {
		for (SMTExpr exp:this.children) {
			exp.getAllRefAndPriVars(parameters);
		}
	}

}
