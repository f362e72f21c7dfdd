/*
 * Unrolls loops in each body by passing the body and the STEPConfig.getUnroll() setting to a new
 * LoopConditionUnroller. A fresh unroller is built per body and this class keeps no fields, so
 * nothing carries over from one body to the next.
 */
package step.linearization;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.SootMethod;
import soot.jimple.Stmt;
import soot.jimple.toolkits.annotation.logic.LoopFinder;

import step.STEPConfig;

public class LoopUnrollingTransformer extends BodyTransformer {

    @SuppressWarnings({ "unchecked" })
    @Override
    protected void internalTransform(Body body, String phaseName, Map options) {

        new LoopConditionUnroller(STEPConfig.getUnroll(), body).unroll();
    }

    private void unroll(SootMethod container) {
        Body containerBody = container.getActiveBody();

        LoopFinder myLoopFinder = new LoopFinder();
        myLoopFinder.transform(containerBody);
        myLoopFinder.getLoops(containerBody);

        Stmt newStmt;
        Body inlineeBody;

        SootMethod inlineeMethod;

        Iterator stmtIt = containerBody.getUnits().snapshotIterator();

        while (stmtIt.hasNext()) {

            newStmt = (Stmt) stmtIt.next();

            if (newStmt.containsInvokeExpr()) {

                inlineeMethod = newStmt.getInvokeExpr().getMethod();
                inlineeBody = null;

                if (!inlineeMethod.hasActiveBody()) {
                    inlineeBody = inlineeMethod.retrieveActiveBody();
                } else {
                    inlineeBody = inlineeMethod.getActiveBody();
                }

                unroll(inlineeMethod);

                soot.jimple.toolkits.invoke.SiteInliner.inlineSite(inlineeBody.getMethod(), newStmt, container,
                        Collections.EMPTY_MAP);
            }
        }
    }
}
