/*
 * Wraps a Type, keeps it for getRealType and prints as "Fake". apply accepts only a
 * STEPTypeSwitch.
 */
package soot;

import soot.util.Switch;

import step.solving.solver.STEPTypeSwitch;

public class FakeType extends Type {

    private final Type realType;

    public FakeType(Type type){
        this.realType = type;
    }

    @Override
    public void apply(Switch sw) {
        ((STEPTypeSwitch) sw).caseFakeType(this);
    }

    @Override
    public String toString() {
        return "Fake";
    }

    public Type getRealType() {
        return realType;
    }
}
