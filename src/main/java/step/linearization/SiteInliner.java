package step.linearization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import soot.Body;
import soot.Local;
import soot.SootMethod;
import soot.Unit;
import soot.UnitBox;
import soot.Value;
import soot.ValueBox;
import soot.jimple.AssignStmt;
import soot.jimple.IdentityStmt;
import soot.jimple.InstanceInvokeExpr;
import soot.jimple.InvokeExpr;
import soot.jimple.InvokeStmt;
import soot.jimple.Jimple;
import soot.jimple.ParameterRef;
import soot.jimple.ReturnStmt;
import soot.jimple.ReturnVoidStmt;
import soot.jimple.Stmt;
import soot.jimple.ThisRef;
import soot.util.Chain;

/**
 * Inlines one call site, after Soot's own site inliner. Every inlined local is renamed with the
 * prefix "_n_" of the site number n, and no other local is renamed. The callee bodies carry no
 * traps at this point, and no null checks, casts or monitors are added.
 */
public class SiteInliner {

	/**
	 * Inlines inlinee into the body of container at toInline, which is then removed. Parameters
	 * and this become assignments from the call's arguments and receiver, and each return becomes
	 * an assignment to the call's left side, if any, and a goto to the unit after the call.
	 * Returns a list of its own holding the inserted units, nested call sites included.
	 */
	public static List<Unit> inlineSite(Body inlinee, Stmt toInline, SootMethod container, int siteNumber) {
		final Body containerB = container.getActiveBody();
		final Chain<Unit> containerUnits = containerB.getUnits();
		final InvokeExpr ie = toInline.getInvokeExpr();
		final Value thisToAdd = (ie instanceof InstanceInvokeExpr) ? ((InstanceInvokeExpr) ie).getBase() : null;
		final Unit exitPoint = containerUnits.getSuccOf(toInline);

		// First, clone all of the inlinee's units, with their tags, and its locals. Locals are
		// matched by name, since SSA leaves several Local objects with the same name.
		HashMap<String, Local> oldLocalsToNew = new HashMap<String, Local>();
		HashMap<Unit, Unit> oldUnitsToNew = new HashMap<Unit, Unit>();
		{
			Unit cursor = toInline;
			for (Unit u : inlinee.getUnits()) {
				Unit currPrime = (Unit) u.clone();
				currPrime.addAllTagsOf(u);
				containerUnits.insertAfter(currPrime, cursor);
				oldUnitsToNew.put(u, currPrime);
				cursor = currPrime;
			}

			for (Local l : inlinee.getLocals()) {
				if (!oldLocalsToNew.containsKey(l.getName())) {
					Local lPrime = Jimple.v().newLocal("_" + siteNumber + "_" + l.getName(), l.getType());
					containerB.getLocals().add(lPrime);
					oldLocalsToNew.put(l.getName(), lPrime);
				}
			}
		}

		// Backpatch the newly-inserted units using the maps.
		for (Unit patchee : insertedUnits(containerUnits, toInline, exitPoint)) {
			for (ValueBox box : patchee.getUseAndDefBoxes()) {
				Value value = box.getValue();
				if (value instanceof Local) {
					Local lPrime = oldLocalsToNew.get(((Local) value).getName());
					if (lPrime == null) {
						throw new RuntimeException("local has no clone!");
					}
					box.setValue(lPrime);
				}
			}
			for (UnitBox box : patchee.getUnitBoxes()) {
				Unit uPrime = oldUnitsToNew.get(box.getUnit());
				if (uPrime == null) {
					throw new RuntimeException("inlined stmt has no clone!");
				}
				box.setUnit(uPrime);
			}
		}

		// Handle identity statements and returns.
		for (Unit u : insertedUnits(containerUnits, toInline, exitPoint)) {
			if (u instanceof IdentityStmt) {
				IdentityStmt idStmt = (IdentityStmt) u;
				Value rhs = idStmt.getRightOp();
				if (rhs instanceof ThisRef) {
					if (thisToAdd == null) {
						throw new RuntimeException("thisref with no receiver!");
					}
					containerUnits.swapWith(u, Jimple.v().newAssignStmt(idStmt.getLeftOp(), thisToAdd));
				} else if (rhs instanceof ParameterRef) {
					ParameterRef pref = (ParameterRef) rhs;
					containerUnits.swapWith(u, Jimple.v().newAssignStmt(idStmt.getLeftOp(), ie.getArg(pref.getIndex())));
				}
			} else if (u instanceof ReturnStmt) {
				if (toInline instanceof InvokeStmt) {
					containerUnits.swapWith(u, Jimple.v().newGotoStmt(exitPoint));
				} else if (toInline instanceof AssignStmt) {
					AssignStmt as = Jimple.v().newAssignStmt(((AssignStmt) toInline).getLeftOp(), ((ReturnStmt) u).getOp());
					containerUnits.insertBefore(as, u);
					containerUnits.swapWith(u, Jimple.v().newGotoStmt(exitPoint));
				} else {
					throw new RuntimeException("invoking stmt neither InvokeStmt nor AssignStmt!??!?!");
				}
			} else if (u instanceof ReturnVoidStmt) {
				containerUnits.swapWith(u, Jimple.v().newGotoStmt(exitPoint));
			}
		}

		List<Unit> newStmts = insertedUnits(containerUnits, toInline, exitPoint);

		// Remove the original statement toInline.
		containerUnits.remove(toInline);

		return newStmts;
	}

	/**
	 * Copies the units between toInline and exitPoint, both excluded, into a new list.
	 */
	private static List<Unit> insertedUnits(Chain<Unit> containerUnits, Unit toInline, Unit exitPoint) {
		List<Unit> units = new ArrayList<Unit>();
		for (Iterator<Unit> it = containerUnits.iterator(containerUnits.getSuccOf(toInline),
				containerUnits.getPredOf(exitPoint)); it.hasNext();) {
			units.add(it.next());
		}
		return units;
	}
}
