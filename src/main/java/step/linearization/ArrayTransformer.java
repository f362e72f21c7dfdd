package step.linearization;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import soot.ArrayType;
import soot.Body;
import soot.BodyTransformer;
import soot.IntType;
import soot.Local;
import soot.Unit;
import soot.Value;
import soot.jimple.ArrayRef;
import soot.jimple.AssignStmt;
import soot.jimple.Jimple;
import soot.jimple.LengthExpr;
import soot.jimple.Stmt;

/**
 * Replaces array accesses by operations on one value table per array type: x = a[i] becomes
 * x = LOAD(table, a, i) and a[i] = v becomes table = STORE(table, a, i, v). x = lengthof a becomes
 * a load from the length field of the array type.
 */
public class ArrayTransformer extends BodyTransformer {

	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		Map<ArrayType, Local> valueTables = new HashMap<ArrayType, Local>();
		Map<ArrayType, Local> lengths = new HashMap<ArrayType, Local>();

		// A snapshot is used because units are inserted and swapped while iterating.
		for (Iterator<Unit> it = body.getUnits().snapshotIterator(); it.hasNext();) {
			Unit u = it.next();
			if (!(u instanceof AssignStmt))
				continue;
			AssignStmt s = (AssignStmt) u;
			Stmt newStmt;
			if (s.getLeftOp() instanceof ArrayRef) {
				ArrayRef ref = (ArrayRef) s.getLeftOp();
				Local valueTable = getValueTable(body, valueTables, (ArrayType) ref.getBase().getType());
				newStmt = new ArrayStoreStmt(valueTable, valueTable, ref.getBase(), ref.getIndex(), s.getRightOp());
			} else if (s.getRightOp() instanceof ArrayRef) {
				ArrayRef ref = (ArrayRef) s.getRightOp();
				Local valueTable = getValueTable(body, valueTables, (ArrayType) ref.getBase().getType());
				newStmt = new ArrayLoadStmt(s.getLeftOp(), valueTable, ref.getBase(), ref.getIndex());
			} else if (s.getRightOp() instanceof LengthExpr) {
				Value array = ((LengthExpr) s.getRightOp()).getOp();
				Local length = getLength(body, lengths, (ArrayType) array.getType());
				newStmt = new FieldLoadStmt(s.getLeftOp(), length, array);
			} else {
				continue;
			}
			newStmt.addAllTagsOf(s);
			body.getUnits().swapWith(s, newStmt);
		}
	}

	/**
	 * The value table of type t, created with its initialiser on first use. For int[] it is named
	 * "int[]!!valuetable".
	 */
	private Local getValueTable(Body body, Map<ArrayType, Local> valueTables, ArrayType t) {
		Local l = valueTables.get(t);
		if (l == null) {
			l = Jimple.v().newLocal(makeName(t, "!!valuetable"), new ValueTableType(t));
			body.getLocals().add(l);
			valueTables.put(t, l);
			TransformerUtils.addInitStmt(body, l, new ValueTableInitStmt(l, t));
		}
		return l;
	}

	/**
	 * The length field of type t, an int field of the array, created with its initialiser on first
	 * use. For int[] it is named "int[]!!lengths".
	 */
	private Local getLength(Body body, Map<ArrayType, Local> lengths, ArrayType t) {
		Local l = lengths.get(t);
		if (l == null) {
			String name = makeName(t, "!!lengths");
			l = Jimple.v().newLocal(name, new InstanceFieldType(name, t, IntType.v()));
			body.getLocals().add(l);
			lengths.put(t, l);
			TransformerUtils.addInitStmt(body, l, null);
		}
		return l;
	}

	/**
	 * Global locals are matched by name across methods, so the name depends on the type only, with
	 * '$' replaced by '.'.
	 */
	private String makeName(ArrayType t, String suffix) {
		return t.toString().replace('$', '.') + suffix;
	}
}
