/*
 * Gives a statement switch extra case methods for the project's own statement kinds, such as
 * condition swaps, field and array loads and stores, table initialisation, annotations and frame
 * axioms. Each case only forwards to defaultCase. A subclass overrides just the kinds it handles,
 * and every other kind falls through to its defaultCase.
 */
package step.decisionGraph;

import soot.AnnotationStmt;
import soot.ConditionSwapStmt;
import soot.FrameAxiomStmt;
import soot.jimple.AbstractStmtSwitch;

import step.linearization.AllocIndexInitStmt;
import step.linearization.ArrayLoadStmt;
import step.linearization.ArrayStoreStmt;
import step.linearization.FieldLoadStmt;
import step.linearization.FieldStoreStmt;
import step.linearization.ValueTableInitStmt;

/**
 * Subclasses should extend this class rather than AbstractStmtSwitch directly, so that these
 * statement kinds reach defaultCase instead of having no case method.
 */
public class AbstractSTEPStmtSwitch extends AbstractStmtSwitch {
    public void caseConditionSwapStmt(ConditionSwapStmt stmt) {
        defaultCase(stmt);
    }

    public void caseFieldLoadStmt(FieldLoadStmt stmt) {
        defaultCase(stmt);
    }

    public void caseFieldStoreStmt(FieldStoreStmt stmt) {
        defaultCase(stmt);
    }

    public void caseArrayLoadStmt(ArrayLoadStmt stmt) {
        defaultCase(stmt);
    }

    public void caseArrayStoreStmt(ArrayStoreStmt stmt) {
        defaultCase(stmt);
    }

    public void caseAllocIndexInitStmt(AllocIndexInitStmt stmt) {
        defaultCase(stmt);
    }

    public void caseValueTableInitStmt(ValueTableInitStmt stmt) {
        defaultCase(stmt);
    }

    public void caseAnnotationStmt(AnnotationStmt stmt) {
        defaultCase(stmt);
    }

    public void caseFrameAxiomStmt(FrameAxiomStmt stmt) {
        defaultCase(stmt);
    }
}
