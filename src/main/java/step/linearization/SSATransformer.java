package step.linearization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.FrameAxiomStmt;
import soot.GlobalLocalsTag;
import soot.Local;
import soot.Type;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.VariableSuffixTag;
import soot.jimple.Jimple;
import soot.jimple.internal.JGotoStmt;
import soot.jimple.internal.JIfStmt;
import soot.toolkits.graph.BriefUnitGraph;

/**
 * Renames locals into numbered versions (name_n) by walking the graph backward from its first
 * tail. Frame-axiom copies are then added on every edge into a merge point, so all incoming paths
 * agree on version numbers.
 */
public class SSATransformer extends BodyTransformer {
	private final BriefUnitGraph graph;
	private final Body body;
	/**
	 * Original local names mapped to their types, used to type the locals created for frame
	 * axioms.
	 */
	private final Map<String, Type> localTypes;
	/**
	 * Latest version number issued per original name across the whole body.
	 */
	private final HashMap<String, Integer> localUpdates;

	// indicate if the global local types are already added into the localTypes map, thus in order to prevent the same global local are added twice.
	private boolean isGlobalLocalsAdded;
	
	public SSATransformer(Body body) {
		super();
		this.body = body;
		this.graph = new BriefUnitGraph(body);
		localTypes = new HashMap<String, Type>();
		for (Local local : body.getLocals()) {
			localTypes.put(local.getName(), local.getType());
		}
		localUpdates = new HashMap<String, Integer>();
		
		isGlobalLocalsAdded = false;
	}
	
	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		// Each tail is a root: besides the one return, a throw can end a path.
		for (Unit tail : graph.getTails()) {
			traverse(tail);
		}
		insertFrameAxiomStmts();
	}
	

	
	/**
	 * Post-order: predecessors are handled before the unit, so their tags exist when mergePrevious
	 * reads them. Predecessors that are already tagged are not visited again.
	 */
	private void traverse(Unit unit) {
		
		// traverse the previous units
		List<Unit> previousUnits = graph.getPredsOf(unit);
		for (Unit previousUnit : previousUnits) {
			if (!previousUnit.hasTag("VariableSuffixTag")) {
				traverse(previousUnit);
			}
		}
		
		HashMap<String,Integer> updatesBefore = mergePrevious(unit);
		HashMap<String,Integer> updateFields = new HashMap<String,Integer>();
		
		// use boxes = rhs
		for (ValueBox vb : unit.getUseBoxes()) {
			if(vb.getValue() instanceof Local){
				Local local = (Local)vb.getValue();
				// A use takes the version in effect before this unit. A local with no version yet
				// keeps its original name.
				Integer update = updatesBefore.get(local.getName());
				
			
				if(update != null){
					Local newLocal = Jimple.v().newLocal(local.getName()+"_"+update, local.getType());
					body.getLocals().add(newLocal);
					vb.setValue(newLocal);
				}
			}
		}
		
		// def boxes = lhs
		for(ValueBox vb : unit.getDefBoxes()){
			Value v = vb.getValue();
			if(v instanceof Local){
				Local local = (Local)v;
				// The first definition gets version 0 and each later one the next number. For
				// example, three assignments to x give x_0, x_1 and x_2.
				Integer update = localUpdates.get(local.getName());
				if(update == null){
					update = 0;
				}else{
					update++;
				}
				localUpdates.put(local.getName(), update);

				Local newLocal = Jimple.v().newLocal(
						local.getName() + "_" + update,
						local.getType());
				body.getLocals().add(newLocal);
				vb.setValue(newLocal);
				updateFields.put(local.getName(), update);
			}
		}

		// GlobalLocal updates
		if (unit.hasTag("GlobalLocalsTag")) {
        	// Every global local in the tag counts as redefined at this unit and gets a new
        	// version, like a def box.
        	for(Local local : ((GlobalLocalsTag)unit.getTag("GlobalLocalsTag")).getGlobalLocals()){
        		Integer update = localUpdates.get(local.getName());
        		if(update == null){
    				update = 0;
    			}else{
    				update++;
    			}
        		localUpdates.put(local.getName(), update);
				updateFields.put(local.getName(), update);
			}
    		
    		if (!isGlobalLocalsAdded) {
    			for(Local local : ((GlobalLocalsTag)unit.getTag("GlobalLocalsTag")).getGlobalLocals()){
    				this.localTypes.put(local.getName(), local.getType());
    			}
    			isGlobalLocalsAdded = true;
    		}
		}

		
		// The tag is added only after renaming. Its presence marks the unit as done for traverse.
		VariableSuffixTag tag = new VariableSuffixTag(updatesBefore,updateFields);
		unit.addTag(tag);
	}
	
	
	
	/**
	 * Merge the localUpdate information from the previousUnit
	 * @param unit
	 * @return
	 */
	private HashMap<String, Integer> mergePrevious(Unit unit) {
		HashMap<String, Integer> result;
		
		// A unit with no predecessors also takes this path and starts from an empty map.
		if(graph.getPredsOf(unit).size() != 1){ // when unit is a merge point
			result = new HashMap<String, Integer>();
			
			// take the biggest integer from the branches as result
			for (Unit previousUnit : graph.getPredsOf(unit)) {
				// This relies on traverse having tagged every predecessor first.
				HashMap<String, Integer> previousMap = ((VariableSuffixTag)previousUnit.getTag("VariableSuffixTag")).getFieldsAfterStmt();
				for (String variableName : previousMap.keySet()) {
					int previousUnitInteger = previousMap.get(variableName);
					Integer currentVarInteger = result.get(variableName);
					if(currentVarInteger == null){
						result.put(variableName, previousUnitInteger);
					}else if(currentVarInteger < previousUnitInteger){
						result.put(variableName, previousUnitInteger);
					}
					// currentVarInteger >= previousUnitInteger will result doing nothing
				}
			}
			
			// when the variable number has been updated in some previous path. add another node such that the node has same variableNumber as the current
			// such that initialize every path has the same environment
			List<String> variableNames = new ArrayList<String>(result.keySet());
			// Example: the branches carry x_1 and x_3, so the max is 3. One branch lags, so x
			// becomes 4 here and localUpdates advances to 4. A name missing from a branch also
			// counts as lagging.
			for (String variableName : variableNames) {
				int currentVarValue = result.get(variableName);
				boolean isVariableUpdated = false;
				for (Unit previousUnit : graph.getPredsOf(unit)) {
					HashMap<String, Integer> previousMap = ((VariableSuffixTag)previousUnit.getTag("VariableSuffixTag")).getFieldsAfterStmt();
					Integer previousInteger = previousMap.get(variableName);
					if(previousInteger == null || previousInteger < currentVarValue){
						isVariableUpdated = true;
						break;
					}
				}
				if (isVariableUpdated) {
					// A fresh version: paths visited earlier may have issued numbers above the max.
					int fresh = localUpdates.get(variableName) + 1;
					result.put(variableName, fresh);
					localUpdates.put(variableName, fresh);
				}
			}
		}else{ // when unit is a single previousStatement
			Unit previousUnit = graph.getPredsOf(unit).iterator().next();
			if(!previousUnit.hasTag("VariableSuffixTag")){
				// We assume NULL contains no information
				result = new HashMap<String, Integer>();
			}else{
				// 1) if the pre-unit is a branch, use a copy of its map, so that each successor gets its own map
				if (previousUnit.branches()) {
					result = new HashMap<String, Integer>(((VariableSuffixTag)previousUnit.getTag("VariableSuffixTag")).getFieldsAfterStmt());
				} else { // 2) previousUnit is not a branch, directly inherit the result
					result = ((VariableSuffixTag)previousUnit.getTag("VariableSuffixTag")).getFieldsAfterStmt();
				}
			}
		}
		return result;
	}
	
	private void insertFrameAxiomStmts() {
		// For each merged unit with n predecessors, add the frame axioms into the predecessors.
		// the merge point means an merged unit with its n predecessors {(u_j->u_i) | u_j in predecessors(u_i)}
		
		HashMap<Pair, List<Unit>> unitsToAddForLocals = new HashMap<Pair, List<Unit>>();
		
		for (Unit unit : body.getUnits()){
			// Only merge points with two or more predecessors need frame axioms.
			if(graph.getPredsOf(unit).size()<=1){
				continue;
			}
			
			HashMap<String, Integer> currStack = ((VariableSuffixTag)unit.getTag("VariableSuffixTag")).getFieldsBeforeStmt();
			for(Unit previousUnit : graph.getPredsOf(unit)){
				
				HashMap<String, Integer> predStack = ((VariableSuffixTag)previousUnit.getTag("VariableSuffixTag")).getFieldsAfterStmt();
				if(predStack == null){
					continue;
				}
				List<Unit> units = new ArrayList<Unit>();
				// For each name, if the predecessor has no version, copy from the unversioned
				// name. If its version is older, copy from that version. Equal versions need no
				// copy. For example, pred x_1 and merge x_4 give x_4 = x_1.
				for(String name : currStack.keySet()){
					Type type = localTypes.get(name);
					Integer predNumber = predStack.get(name);
					int currNumber = currStack.get(name);
					if(predNumber == null){
						Local lhs = Jimple.v().newLocal(name+"_"+currNumber,type);
						Local rhs = Jimple.v().newLocal(name, type);
						units.add(new FrameAxiomStmt(lhs, rhs));
					}else if(currNumber > predNumber){
						Local lhs = Jimple.v().newLocal(name+"_"+currNumber,type);
						Local rhs = Jimple.v().newLocal(name+"_"+predNumber, type);
						units.add(new FrameAxiomStmt(lhs, rhs));
					}
				}
				// An entry is stored even with no copies, so every incoming edge still gets its
				// own block ending in a goto.
				unitsToAddForLocals.put(new Pair(previousUnit,unit), units);
			}
		}
		
		// add statement into corresponding branch for local restore
		for(Pair p : unitsToAddForLocals.keySet()){
			Unit pred = p.pred;
			Unit curr = p.curr;
			List<Unit> units = unitsToAddForLocals.get(p);
			// The block is appended at the end of the body, so it must jump back to the merge
			// point.
			units.add(new JGotoStmt(curr));
			insertUnitsBetweenPredAndCurr(units, pred, curr);
		}
	}
	
	/**
	 * Insert the units between two units, the trick here is, according to the predecessor is the branch unit or not do different operations
	 * @param units
	 * @param pred
	 * @param curr
	 */
	private void insertUnitsBetweenPredAndCurr(List<Unit> units, Unit pred, Unit curr) {
		// add the necessary units
		for (Unit u : units) {
			// Every local used by the new statements is added to the body's locals.
			for(Object obj : u.getUseAndDefBoxes()){
				if (obj instanceof ValueBox) {
					ValueBox vb = (ValueBox) obj;
					if (vb.getValue() instanceof Local) {
						body.getLocals().add((Local) vb.getValue());
					}
				}
			}
			// The block is reachable only through the jumps redirected below.
			body.getUnits().add(u);
		}
		// If pred jumps to curr, that jump is retargeted to the block. Otherwise pred reaches curr
		// by fall-through, so a goto to the block is inserted right after it.
		if(pred instanceof JIfStmt){
			JIfStmt real = (JIfStmt)pred;
			if(real.getTarget().equals(curr)){
				real.setTarget(units.iterator().next());
			}else{
				JGotoStmt gt = new JGotoStmt(units.iterator().next());
				body.getUnits().insertAfter(gt, pred);
			}
		}else if(pred instanceof JGotoStmt){
			JGotoStmt real = (JGotoStmt)pred;
			if(real.getTarget().equals(curr)){
				real.setTarget(units.iterator().next());
			}else{
				JGotoStmt gt = new JGotoStmt(units.iterator().next());
				body.getUnits().insertAfter(gt, pred);
			}
		}else{
			JGotoStmt gt = new JGotoStmt(units.iterator().next());
			body.getUnits().insertAfter(gt, pred);
		}
	}
	
	

	/**
	 * There is no equals or hashCode override, so each edge's Pair is its own map key.
	 */
	class Pair{
		Unit pred;
		Unit curr;
		
		public Pair (Unit pred, Unit curr){
			this.pred = pred;
			this.curr = curr;
		}
	}
}
