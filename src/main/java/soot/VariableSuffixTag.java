package soot;

import java.util.HashMap;

import soot.tagkit.AttributeValueException;
import soot.tagkit.Tag;

/**
 * Holds the SSA suffixes of the variables in effect before a unit, and after it.
 */
public class VariableSuffixTag implements Tag {
    HashMap<String, Integer> fieldsBeforeStmt;
    /**
     * The versions before the unit overlaid with the unit's own updates, in a map of its own so
     * that the before-map never sees this unit's definitions.
     */
    HashMap<String, Integer> fieldsAfterStmt;

    public VariableSuffixTag(HashMap<String, Integer> fieldsBeforeStmt, HashMap<String, Integer> updates) {
        this.fieldsBeforeStmt = fieldsBeforeStmt;
        this.fieldsAfterStmt = new HashMap<String, Integer>(fieldsBeforeStmt);
        this.fieldsAfterStmt.putAll(updates);
    }

    public HashMap<String, Integer> getFieldsBeforeStmt() {
        return fieldsBeforeStmt;
    }

    public HashMap<String, Integer> getFieldsAfterStmt() {
        return fieldsAfterStmt;
    }

    public String getName() {
        return "VariableSuffixTag";
    }

    public byte[] getValue() throws AttributeValueException {
        return new byte[0];
    }
}
