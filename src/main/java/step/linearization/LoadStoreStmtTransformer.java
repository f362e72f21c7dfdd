/*
 * Rewrites Jimple assignments that read or write an instance field into FieldLoadStmt or
 * FieldStoreStmt statements that go through one local per field. A first pass over the units sorts
 * field-touching assignments into stores and loads and gathers the distinct fields. Each field
 * then gets one local of InstanceFieldType with an init statement. Only after that are the
 * collected assignments swapped for the new statements; static field accesses are left as they
 * are.
 */
package step.linearization;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.SootField;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.AbstractJimpleValueSwitch;
import soot.jimple.InstanceFieldRef;
import soot.jimple.Jimple;
import soot.jimple.StaticFieldRef;
import soot.jimple.internal.JAssignStmt;
import soot.jimple.internal.JInstanceFieldRef;

public class LoadStoreStmtTransformer extends BodyTransformer {
    protected void internalTransform(Body body, String phaseName, Map options) {
        List<JAssignStmt> convertToStore = new LinkedList();
        List<JAssignStmt> convertToLoad = new LinkedList();
        Set<SootField> fields = new HashSet<>();
        Map<SootField, Local> newVariables = new HashMap();

        // This loop only collects; the unit chain is changed after it ends, so the iteration never
        // runs over a chain being edited.
        for (Unit u : body.getUnits()) {
            if (u instanceof JAssignStmt) {
                JAssignStmt ju = (JAssignStmt) u;
                if (ju.containsFieldRef()) {
                    // The left side is tested first, so an assignment is a store when its target
                    // is an instance field and a load only otherwise.
                    if (isFieldRef(ju.getLeftOpBox())) {
                        fields.add(getField(ju.getLeftOpBox()));
                        convertToStore.add(ju);
                    } else if (isFieldRef(ju.getRightOpBox())) {
                        fields.add(getField(ju.getRightOpBox()));
                        convertToLoad.add(ju);
                    } else if (!(ju.getFieldRef() instanceof StaticFieldRef)) {
                        // Static field refs are left alone; later passes translate them.
                        throw new RuntimeException("FieldRef not found");
                    }
                }
            }
        }

        // The set holds each field once, so all loads and stores of one field share one local,
        // named after the field, whatever object they go through.
        for (SootField f : fields) {
            Local l = Jimple.v().newLocal(f.getName(), new InstanceFieldType(f));
            body.getLocals().add(l);
            newVariables.put(f, l);
            TransformerUtils.addInitStmt(body, l, null);
        }

        for (JAssignStmt j : convertToStore) {
            JInstanceFieldRef ifr = (JInstanceFieldRef) j.getLeftOp();
            FieldStoreStmt newStmt = new FieldStoreStmt(newVariables.get(ifr.getField()), newVariables.get(ifr.getField()), ifr.getBase(), j.getRightOp());
            newStmt.addAllTagsOf(j);
            body.getUnits().swapWith(j, newStmt);
        }

        for (JAssignStmt j : convertToLoad) {
            JInstanceFieldRef ifr = (JInstanceFieldRef) j.getRightOp();
            FieldLoadStmt newStmt = new FieldLoadStmt(j.getLeftOp(), newVariables.get(ifr.getField()), ifr.getBase());
            newStmt.addAllTagsOf(j);
            body.getUnits().swapWith(j, newStmt);
        }

    }

    private boolean isFieldRef(ValueBox vb) {
        if (getField(vb) != null) {
            return true;
        }
        return false;
    }

    /**
     * Runs the switch over the box's value: only an instance field reference leaves a field in
     * result, while static references and any other value give null, which isFieldRef reads as
     * false.
     */
    private SootField getField(ValueBox vb) {
        Value v = vb.getValue();
        FindFieldRefSwitch sw = new FindFieldRefSwitch();
        v.apply(sw);
        return sw.result;
    }

    private class FindFieldRefSwitch extends AbstractJimpleValueSwitch {
        SootField result;

        @Override
        public void defaultCase(Object object) {
            result = null;
        }

        @Override
        public void caseStaticFieldRef(StaticFieldRef v) {
            result = null;
        }

        @Override
        public void caseInstanceFieldRef(InstanceFieldRef v) {
            result = v.getField();
        }

    }
}
