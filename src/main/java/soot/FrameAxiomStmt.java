/*
 * Defines a non-branching statement pairing a left and a right value, printed as an "FA:"
 * equation. getUseBoxes exposes both operand boxes and their inner uses. apply routes the
 * statement to whichever of two switch families is given.
 */
package soot;

import java.util.ArrayList;
import java.util.List;

import soot.jimple.Jimple;
import soot.jimple.internal.AbstractStmt;
import soot.jimple.internal.RValueBox;
import soot.util.Switch;

import step.decisionGraph.AbstractSTEPStmtSwitch;
import step.exploring.dfs.nonSSA.NonSSAJimpleSwitch;

public class FrameAxiomStmt extends AbstractStmt {
    private ValueBox leftBox;
    private ValueBox rightBox;
    /**
     * Holds the value given to setOrder. It is 0 at first and is not carried over by clone.
     */
    private int order;

    public FrameAxiomStmt(Value leftLocal, Value right) {
        this.leftBox = new RValueBox(leftLocal);
        this.rightBox = new RValueBox(right);
    }

    public Value getLeftOp() {
        return leftBox.getValue();
    }
    
    public Value getRightOp() {
        return rightBox.getValue();
    }

    @Override
    public Object clone() {
        // Only the operands are copied, through Jimple.cloneIfNecessary, so the clone's order is
        // 0.
        return new FrameAxiomStmt(Jimple.cloneIfNecessary(leftBox.getValue()), Jimple
                .cloneIfNecessary(rightBox.getValue()));
    }

    @Override
    public boolean fallsThrough() {
        return true;
    }

    @Override
    public boolean branches() {
        return false;
    }

    /**
     * Output has the form "FA: x = 3" for a left operand x and a right operand 3.
     */
    @Override
    public void toString(UnitPrinter up) {
        up.literal("FA: ");
        leftBox.toString(up);
        up.literal(" = ");
        rightBox.toString(up);
    }

    @Override
    public String toString() {
        String ret = "";
        ret += "FA: ";
        ret += leftBox.getValue().toString();
        ret += " = ";
        ret += rightBox.getValue().toString();
        return ret;
    }

    @Override
    public List<ValueBox> getUseBoxes() {
        // Inner uses of the left operand come first, then those of the right, then the two operand
        // boxes.
        List<ValueBox> useBoxes = new ArrayList<ValueBox>();
        useBoxes.addAll(leftBox.getValue().getUseBoxes());
        useBoxes.addAll(rightBox.getValue().getUseBoxes());
        useBoxes.add(leftBox);
        useBoxes.add(rightBox);
        return useBoxes;
    }

    @Override
    public void apply(Switch sw) {
        // Non-SSA switches get their own case; everything else is treated as a STEP statement switch.
        if (sw instanceof NonSSAJimpleSwitch) {
            ((NonSSAJimpleSwitch) sw).caseFrameAxiomStmt(this);
        } else {
            ((AbstractSTEPStmtSwitch) sw).caseFrameAxiomStmt(this);
        }
    }

    @Override
    public void setOrder(int i) {
        this.order = i;
    }

    @Override
    public int order() {
        return order;
    }
}
