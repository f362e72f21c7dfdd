package step.decisionGraph;

import soot.shimple.AbstractShimpleValueSwitch;

import step.linearization.NaturalConstant;

public class AbstractDSEValueSwitch extends AbstractShimpleValueSwitch {
    /**
     * Natural constants fall through to defaultCase, like any unhandled value.
     */
    public void caseNaturalConstant(NaturalConstant nat) {
        defaultCase(nat);
    }
}
