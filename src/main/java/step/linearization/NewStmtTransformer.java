/*
 * Turns each allocation assignment x = new ... into x = counter followed by counter = counter + 1.
 * Each allocated type gets one counter, a Natural-typed local set up by an AllocIndexInitStmt
 * through TransformerUtils.addInitStmt. The body is scanned in a first pass and rewritten only
 * after that, so the units are not changed while they are being iterated.
 */
package step.linearization;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import soot.ArrayType;
import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.RefLikeType;
import soot.RefType;
import soot.Unit;
import soot.Value;
import soot.jimple.AnyNewExpr;
import soot.jimple.AssignStmt;
import soot.jimple.Jimple;
import soot.jimple.internal.JAssignStmt;

public class NewStmtTransformer extends BodyTransformer {

    @Override
    protected void internalTransform(Body b, String phaseName, Map options) {
        List<JAssignStmt> toConvert = new LinkedList<>();
        Map<JAssignStmt, RefLikeType> types = new HashMap<>();
        Map<RefLikeType, Local> allocIndices = new HashMap<>();

        for (Unit u : b.getUnits()) {
            if (!(u instanceof JAssignStmt)) {
                continue;
            }

            JAssignStmt ass = (JAssignStmt) u;

            if (ass.getRightOp() instanceof AnyNewExpr) {
                AnyNewExpr expr = (AnyNewExpr) ass.getRightOp();
                toConvert.add(ass);

                RefLikeType classtype = (RefLikeType) expr.getType();
                types.put(ass, classtype);
            }
        }

        // One counter per distinct type. For example, two new A and one new int[] give a counter
        // named from A's full class name plus !!allocindex and one named int[]!!allocindex, and
        // both A sites read and bump the same A counter.
        for (RefLikeType c : new HashSet<>(types.values())) {
            Local l;
            if (c instanceof RefType) {
                l = Jimple.v().newLocal(makeAllocIndex(((RefType) c).getSootClass().getName()), new NaturalType(c));
            } else if (c instanceof ArrayType) {
                l = Jimple.v().newLocal(makeAllocIndex(c.toString()), new NaturalType(c));
            } else {
                // Any AnyNewExpr type other than a class or array type stops the transform.
                throw new RuntimeException(String.format("%s is not supported", c));
            }

            b.getLocals().add(l);

            allocIndices.put(c, l);

            TransformerUtils.addInitStmt(b, l, new AllocIndexInitStmt(l, c));
        }

        for (JAssignStmt conv : toConvert) {
            RefLikeType t = types.get(conv);
            Local allocIndex = allocIndices.get(t);

            Value lhs = conv.getLeftOp();

            AssignStmt newAssign = new AllocationAssignStmt(lhs, allocIndex);
            AssignStmt increment = new AllocIncrStmt(allocIndex,
                    Jimple.v().newAddExpr(allocIndex, NaturalConstant.v(1)));

            List<Unit> newUnits = Arrays.asList(newAssign, increment);

            // Both new units carry the old statement's tags, so tag data attached to the
            // allocation survives the rewrite.
            newAssign.addAllTagsOf(conv);
            increment.addAllTagsOf(conv);

            // The read comes before the increment, so the first object of each type receives the
            // counter's initial value.
            b.getUnits().insertBefore(newUnits, conv);

            b.getUnits().remove(conv);
        }
    }

    private String makeAllocIndex(String classname) {
        return classname + "!!allocindex";
    }

}
