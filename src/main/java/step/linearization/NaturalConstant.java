/*
 * Int constant typed as natural: getType returns the shared NaturalType.v(), and apply casts its
 * switch to AbstractDSEValueSwitch and calls caseNaturalConstant. v builds a new object on each
 * call.
 */
package step.linearization;

import soot.Type;
import soot.jimple.IntConstant;
import soot.util.Switch;

import step.decisionGraph.AbstractDSEValueSwitch;

public class NaturalConstant extends IntConstant {

    protected NaturalConstant(int value) {
        super(value);
    }

    public static NaturalConstant v(int value) {
        return new NaturalConstant(value);
    }

    @Override
    public void apply(Switch sw) {
        ((AbstractDSEValueSwitch) sw).caseNaturalConstant(this);
    }

    @Override
    public Type getType() {
        return NaturalType.v();
    }
}
