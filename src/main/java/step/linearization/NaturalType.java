/*
 * Soot type printed as Natural that may wrap another type. v() returns one shared instance
 * wrapping null, while the constructor wraps a given type, as NewStmtTransformer does for each
 * allocated type. apply casts its switch to STEPTypeSwitch.
 */
package step.linearization;

import soot.Type;
import soot.util.Switch;

import step.solving.solver.STEPTypeSwitch;

public class NaturalType extends Type implements GlobalType {

    private Type type;

    public NaturalType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return this.type;
    }

    @Override
    public void apply(Switch sw) {
        ((STEPTypeSwitch) sw).caseNaturalType(this);
    }

    @Override
    public String toString() {
        return "Natural";
    }

    private static NaturalType instance = new NaturalType(null);

    public static Type v() {
        return instance;
    }

}
