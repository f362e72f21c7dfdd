/*
 * Attaches a list of Locals to a host as a Soot Tag. Its name is fixed as "GlobalLocalsTag", and
 * getValue returns an empty byte array, so the tag carries no attribute bytes.
 */
package soot;

import java.util.List;

import soot.tagkit.AttributeValueException;
import soot.tagkit.Tag;

/**
 * Used for storing the GlobalLocals that relate to each function.
 */
public class GlobalLocalsTag implements Tag {
    List<Local> globalLocals;

    public GlobalLocalsTag(List<Local> referredGlobalLocals) {
        // The caller's list is kept by reference, so later changes to it show through
        // getGlobalLocals.
        this.globalLocals = referredGlobalLocals;
    }

    public void setGlobalLocals(List<Local> globalLocals) {
        this.globalLocals = globalLocals;
    }

    public List<Local> getGlobalLocals() {
        return globalLocals;
    }

    public String getName() {
        return "GlobalLocalsTag";
    }

    public byte[] getValue() throws AttributeValueException {
        return new byte[0];
    }
}
