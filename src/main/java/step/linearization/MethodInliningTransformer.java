/*
 * Walks the container's call sites in order and inlines each one through SiteInliner, then walks
 * the units SiteInliner returns to inline the calls nested inside them. methodInlinedTimes numbers
 * the inlined sites in the order they are reached. Each site's number, together with the number of
 * the site it sits in, prefixes renamed locals. The inlining list works as a stack of the methods
 * on the current chain. The map passed to the constructor supplies the last suffix of each global
 * local per inlinee.
 */
package step.linearization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.GlobalLocalsTag;
import soot.Local;
import soot.SootMethod;
import soot.Unit;
import soot.VariableSuffixTag;
import soot.jimple.Jimple;
import soot.jimple.Stmt;
import soot.jimple.internal.JAssignStmt;

import step.STEPConfig;

/**
 * Inlines every non-library call in the body, then inlines the calls inside what was inlined. With
 * StackSSA, it adds copies that link each global local to renamed versions around the call. A
 * recursive call stops the run.
 */
public class MethodInliningTransformer extends BodyTransformer {

    SootMethod container;
    /**
     * Maps a method to the final numeric suffix of each global local name. Only getLatestLocalName
     * reads it; a missing method or name there means the plain name is used.
     */
    HashMap<SootMethod, HashMap<String, Integer>> lastGlobalNames = null;

    public MethodInliningTransformer(HashMap<SootMethod, HashMap<String, Integer>> names) {
        lastGlobalNames = names;
    }

    @Override
    protected void internalTransform(Body body, String phaseName, Map options) {
        container = body.getMethod();
        inlining.add(container);
        // Depth marker 0 means these call sites belong to the container itself, so caller-side
        // names get no prefix.
        inline(body.getUnits().snapshotIterator(), 0);
    }

    /**
     * Counts inlined sites over the life of this instance and is never reset, so site numbers stay
     * distinct across all bodies it transforms.
     */
    int methodInlinedTimes = 0;

    /**
     * The methods whose bodies are being inlined, from the container down to the current site.
     */
    List<SootMethod> inlining = new ArrayList<SootMethod>();

    @SuppressWarnings({ "unchecked" })
    private void inline(Iterator<Unit> stmtIt, int lastMethodInlinedTimes) {
        Stmt newStmt;
        List newMethodRange;
        SootMethod inlineeMethod;
        while (stmtIt.hasNext()) {
            newStmt = (Stmt) stmtIt.next();

            if (newStmt.containsInvokeExpr()) {

                inlineeMethod = newStmt.getInvokeExpr().getMethod();
                if (inlineeMethod.isJavaLibraryMethod()) {
                    continue;
                }
                // A recursive call would be inlined again and again.
                if (inlining.contains(inlineeMethod)) {
                    throw new UnsupportedOperationException("We don't support recursion yet: " + inlineeMethod.getSignature()); //$NON-NLS-1$
                }
                // Incremented before use, so the first inlined site gets 1, leaving 0 to mean the
                // container.
                methodInlinedTimes++;

                if (STEPConfig.getApproach().equals(STEPConfig.STEPApproach.StackSSA)) {
                    inGlobalLocalsStmt(newStmt, methodInlinedTimes, lastMethodInlinedTimes, inlineeMethod);
                }
                // The returned units are walked with this site's number, so nested calls prefix
                // their caller-side names with it.
                newMethodRange = SiteInliner.inlineSite(inlineeMethod.retrieveActiveBody(), newStmt, container,
                        methodInlinedTimes);
                // Pushed before descending and popped after, so a method may be inlined at several
                // sibling sites but not inside its own inlined body.
                inlining.add(inlineeMethod);
                inline(newMethodRange.iterator(), methodInlinedTimes);
                inlining.remove(inlineeMethod);

            }
        }

    }

    /**
     * Brackets a call with copies of each global local L listed in its GlobalLocalsTag. Before the
     * call _k_L = L_b is inserted, and after it L_a = _k_L_m, where k is this site's number, b and
     * a come from VariableSuffixTag, and m comes from lastGlobalNames.
     */
    private void inGlobalLocalsStmt(Stmt stmt, int mitimes, int lastMethodInlinedTimes, SootMethod inlineeMethod) {
        if (stmt.hasTag("GlobalLocalsTag")) {
            GlobalLocalsTag tag = (GlobalLocalsTag) stmt.getTag("GlobalLocalsTag");
            List<Local> locals = tag.getGlobalLocals();
            // A statement carrying GlobalLocalsTag must also carry VariableSuffixTag; otherwise
            // the cast of the missing tag fails here.
            HashMap<String, Integer> beforeUpdates = ((VariableSuffixTag) stmt.getTag("VariableSuffixTag"))
                    .getFieldsBeforeStmt();
            HashMap<String, Integer> afterUpdates = ((VariableSuffixTag) stmt.getTag("VariableSuffixTag"))
                    .getFieldsAfterStmt();

            for (Local local : locals) {
                Integer beforeUpdate = beforeUpdates.get(local.getName());
                String beforeUpdateNameLeftHand = "_" + mitimes + "_" + local.getName();
                String beforeUpdateNameRightHand;
                // With no recorded suffix, the plain local name is copied.
                if (beforeUpdate == null) {
                    beforeUpdateNameRightHand = local.getName();
                } else {
                    beforeUpdateNameRightHand = local.getName() + "_" + beforeUpdate;
                }

                // For example, x with k = 3, b = 2, a = 4 and m = 5 at depth 0 gives _3_x = x_2
                // before and x_4 = _3_x_5 after. At depth 1 the caller-side names gain _1_, giving
                // _3_x = _1_x_2 and _1_x_4 = _3_x_5.
                if (lastMethodInlinedTimes > 0) {
                    beforeUpdateNameRightHand = "_" + lastMethodInlinedTimes + "_" + beforeUpdateNameRightHand;
                }

                Local leftHandLocal = Jimple.v().newLocal(beforeUpdateNameLeftHand, local.getType());
                Local rightHandLocal = Jimple.v().newLocal(beforeUpdateNameRightHand, local.getType());
                JAssignStmt assignStmt = new JAssignStmt(leftHandLocal, rightHandLocal);

                // Each copy creates new Local objects even when the name already exists in the
                // body, so one name can belong to several Local objects.
                container.retrieveActiveBody().getLocals().add(leftHandLocal);
                container.retrieveActiveBody().getLocals().add(rightHandLocal);
                container.retrieveActiveBody().getUnits().insertBefore(assignStmt, stmt);
                // Unboxed to int, so every global local needs an after-suffix entry; a missing one
                // throws NullPointerException.
                int afterUpdate = afterUpdates.get(local.getName());
                String afterUpdateNameLeftHand = local.getName() + "_" + afterUpdate;
                if (lastMethodInlinedTimes > 0) {
                    afterUpdateNameLeftHand = "_" + lastMethodInlinedTimes + "_" + afterUpdateNameLeftHand;
                }
                String afterUpdateNameRightHand = "_" + mitimes + "_" + getLatestLocalName(inlineeMethod, local);

                leftHandLocal = Jimple.v().newLocal(afterUpdateNameLeftHand, local.getType());
                rightHandLocal = Jimple.v().newLocal(afterUpdateNameRightHand, local.getType());
                assignStmt = new JAssignStmt(leftHandLocal, rightHandLocal);

                container.retrieveActiveBody().getLocals().add(leftHandLocal);
                container.retrieveActiveBody().getLocals().add(rightHandLocal);
                // Each after-copy goes directly after the call, so with several globals the copies
                // follow the call in reverse list order.
                container.retrieveActiveBody().getUnits().insertAfter(assignStmt, stmt);
            }
        }
    }

    private String getLatestLocalName(SootMethod method, Local local) {
        HashMap<String, Integer> locs = lastGlobalNames.get(method);
        if (locs != null) {
            Integer i = locs.get(local.getName());
            if (i != null) {
                return local.getName() + "_" + i;
            } else {
                return local.getName();
            }
        } else {
            return local.getName();
        }
    }
}
