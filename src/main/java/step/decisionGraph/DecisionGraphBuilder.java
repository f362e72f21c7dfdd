/*
 * Turns a Soot unit graph of one method into a DecisionGraph. Both entry points first mirror the
 * CFG vertex for vertex, adding an extra trap-target sink. They then walk the units in topological
 * order with a statement switch that annotates out-edges, either with SMT assertions, definitions
 * and state changes (build) or with Jimple statements and decision conditions (buildJimpleGraph).
 * build then merges runs of single-successor units into single edges between branch points, drops
 * vertices left without predecessors, prunes definitions nothing depends on, and writes the number
 * of frame-axiom statements to Constants.phiVarsNumber. The cfg field keeps the method's real
 * control flow for predecessor and successor queries, while decisionGraph gains else and trap
 * edges and is replaced by rebuilt graphs.
 */
package step.decisionGraph;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.multimap.MultiHashMap;

import soot.AnnotationStmt;
import soot.Body;
import soot.ConditionSwapStmt;
import soot.DecisionStmt;
import soot.FrameAxiomStmt;
import soot.IntType;
import soot.Local;
import soot.Unit;
import soot.Value;
import soot.jimple.AssignStmt;
import soot.jimple.Expr;
import soot.jimple.GotoStmt;
import soot.jimple.IdentityStmt;
import soot.jimple.IfStmt;
import soot.jimple.IntConstant;
import soot.jimple.InvokeStmt;
import soot.jimple.Jimple;
import soot.jimple.NopStmt;
import soot.jimple.NullConstant;
import soot.jimple.Stmt;
import soot.jimple.TrapTargetStmt;
import soot.jimple.internal.AbstractBinopExpr;
import soot.jimple.internal.JEqExpr;
import soot.jimple.internal.JGeExpr;
import soot.jimple.internal.JGtExpr;
import soot.jimple.internal.JLeExpr;
import soot.jimple.internal.JLtExpr;
import soot.jimple.internal.JNeExpr;
import soot.jimple.internal.JNopStmt;
import soot.toolkits.graph.DominatorsFinder;
import soot.toolkits.graph.UnitGraph;

import step.Constants;
import step.STEPConfig;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTDefunCall;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTPhi;
import step.linearization.AllocIndexInitStmt;
import step.linearization.ArrayLoadStmt;
import step.linearization.ArrayStoreStmt;
import step.linearization.FieldLoadStmt;
import step.linearization.FieldStoreStmt;
import step.linearization.HasTargetObject;
import step.linearization.InstanceFieldType;
import step.linearization.ValueTableInitStmt;
import step.linearization.ValueTableType;
import step.timer.Timer;
import step.timer.TimerState;

/**
 * Instances live only inside build or buildJimpleGraph; each holds one method's graph while the
 * passes rewrite it in place or swap in a rebuilt one.
 */
public class DecisionGraphBuilder {
    /**
     * Replaced wholesale by compactDecisionGraph and removeEmptyUnits, so edges or vertices
     * obtained before those passes may no longer belong to it.
     */
    private DecisionGraph    decisionGraph;
    private MethodContext    context;
    /**
     * The Soot unit graph passed in; nothing here modifies it, so successor and predecessor
     * queries against it see no added else or trap edges.
     */
    private UnitGraph        cfg;
    /**
     * Supplies the dominator lists that dominatedBySameObject searches.
     */
    private DominatorsFinder<Unit> dominatorFinder;
    
    /**
     * total counts every addNullTrap call and traps only the calls that added a trap edge, so
     * total minus traps is the number of checks skipped because a dominating access used the same
     * object.
     */
    int                      total  = 0;
    int                      traps  = 0;

    /**
     * Converts eagerly, so every pass starts from a graph that mirrors cfg plus the trap-target
     * vertex.
     */
    private DecisionGraphBuilder(MethodContext context, UnitGraph cfg){
        super();
        this.context = context;
        this.cfg = cfg;
        this.decisionGraph = convertCFG(cfg);
    }

    /**
     * Each pass depends on the one before it: compaction copies the annotations annotateEdges
     * placed on the uncompacted edges, deleteUnreachable drops vertices that have no incoming edge
     * after compaction, and removeUnnecessaryDefinitions scans the final merged edges.
     */
    public static DecisionGraph build(MethodContext context, UnitGraph cfg, String dumpFile){
        DecisionGraphBuilder dgb = new DecisionGraphBuilder(context, cfg);
        dgb.annotateEdges();
        dgb.compactDecisionGraph();
        dgb.deleteUnreachable();
        dgb.removeUnnecessaryDefinitions();
        
        dgb.calculatePhiLocals();
        
        return dgb.decisionGraph;
    }
    
    /**
     * Counts over the whole active body rather than over graph vertices, so frame axioms whose
     * vertices were compacted away are still counted; the result overwrites a static field that
     * later readers share.
     */
    private void calculatePhiLocals(){
    	int count = 0;
    	for(Unit u: context.getMethod().getActiveBody().getUnits()){
    		if(u instanceof FrameAxiomStmt){
    			count ++;
    		}
    	}
    	Constants.phiVarsNumber = count;
    }
    
    /**
     * Tags edges with Jimple statements and decision conditions only, with no compaction or
     * pruning, then switches the global timer to the Explorer state.
     */
    public static DecisionGraph buildJimpleGraph(MethodContext context, UnitGraph cfg, String dumpFile){
        DecisionGraphBuilder dgb = new DecisionGraphBuilder(context, cfg);
        dgb.annotateJimpleEdges();
        Timer.setTimer(TimerState.Explorer);
        
        return dgb.decisionGraph;
    }
    
    /**
     * Rebuilds the graph without goto and nop vertices. Each out-edge of a kept vertex is
     * redirected past any chain of such vertices, and the new edge copies only the Jimple
     * statement of the edge it replaces; then/else flags and SMT annotations are not copied.
     */
    private void removeEmptyUnits(){
        DecisionGraph newGraph = new DecisionGraph(decisionGraph.getHead(), decisionGraph.getTrapTarget());
  
        for(Unit u : decisionGraph.getVertices()){
            if(u instanceof GotoStmt || u instanceof NopStmt){
                continue;
            }
            newGraph.addVertex(u);
        }
        
        for(Unit u: newGraph.getVertices()){
            for(DecisionGraphEdge edge: decisionGraph.getOutEdges(u)){
                Unit currentNode = decisionGraph.getDest(edge);
                // Follows the first successor of each goto or nop, e.g. if -> goto -> x becomes an
                // edge from the if straight to x.
                while((currentNode instanceof GotoStmt)||(currentNode instanceof NopStmt)){
                    currentNode = decisionGraph.getSuccessors(currentNode).iterator().next();    
                }
                DecisionGraphEdge newedge = new DecisionGraphEdge();
                newedge.setJimpleStmt(edge.getJimpleStmt());
                newGraph.addEdge(newedge, u, currentNode);
            }
        }
        decisionGraph = newGraph;
    }

    /**
     * Adds every body unit as a vertex before any edge, so addEdge always finds both endpoints; a
     * false return from addVertex, for example for a unit already present, aborts with a
     * RuntimeException.
     */
    private DecisionGraph convertCFG(UnitGraph cfg){
        Unit trapTarget = new TrapTargetStmt();
        // The trap target starts with no edges; addNullTrap and addRangeCheck connect faulting
        // units to it.
        DecisionGraph result = new DecisionGraph(cfg.getHeads().get(0), trapTarget);
        result.addVertex(trapTarget);
        
        Body body = cfg.getBody();
        for(Unit u: body.getUnits()){
            if(!result.addVertex(u)){
                throw new RuntimeException("Could not add vertex");
            }
        }
        
        for(Iterator unitIterator = body.getUnits().iterator(); unitIterator.hasNext();){
            Unit unit = (Unit) unitIterator.next();
            
            // One fresh edge per successor that cfg lists; an if whose jump target is also its
            // fall-through gets a single edge here, which caseIfStmt later doubles.
            for(Unit succ: cfg.getSuccsOf(unit)){
                result.addEdge(new DecisionGraphEdge(), unit, succ);    
            }
        }
        return result;
    }

    private void annotateEdges(){
        final ValueToSMT vts = context.getValueConverter();
        List<Unit> topologicalOrder = CFGSorter.getTopologicalOrder(cfg.getBody());
        for(Unit u : topologicalOrder){
            u.apply(new AbstractSTEPStmtSwitch(){

                // Defines the left local as an SMT function. With the theory of arrays on, it is a
                // constant equal to the converted right side. Otherwise a value table becomes a
                // function of (!!a, !!i) returning the base type, whose body applies the right
                // side to those same arguments; an instance field becomes a function of !!obj;
                // anything else becomes a constant. For a field: lhs(!!obj) = rhs(!!obj).
                public void caseFrameAxiomStmt(FrameAxiomStmt stmt){
                    SMTLiteral lhs = SMTLiteral.get(((Local)stmt.getLeftOp()).getName(), ((Local)stmt.getLeftOp()).getType());
                    SMTExpr rhs = vts.convert(stmt.getRightOp());
                    SMTDefun defun;
					if(STEPConfig.isTheoryOfArray()){
                    	defun = new SMTDefun(lhs, Collections.emptyList(), lhs.getType(), rhs);
                    }else{
                    if(lhs.getType() instanceof ValueTableType){
                        ValueTableType vtt = (ValueTableType)lhs.getType();
                        SMTLiteral array = SMTLiteral.get("!!a", vtt.getArray());
                        SMTLiteral index = SMTLiteral.get("!!i", IntType.v());
                        List<SMTLiteral> defunArgs = new LinkedList<SMTLiteral>();
                        defunArgs.add(array);
                        defunArgs.add(index);
                        defun = new SMTDefun(lhs, defunArgs, vtt.getBaseType(), SMTDefunCall.get(rhs, array, index)); 
                    }else if(lhs.getType() instanceof InstanceFieldType){
                        InstanceFieldType ift = (InstanceFieldType)lhs.getType();
                        SMTLiteral local = SMTLiteral.get("!!obj",ift.getContainerType() );
                        defun = new SMTDefun(lhs, Arrays.asList(local), ift.getFieldType(), SMTDefunCall.get(rhs, local)); 
                    }else{
                        defun = new SMTDefun(lhs, Collections.emptyList(), lhs.getType(), rhs);
                    }}
                    // getNextUnit checks for a single successor only through a Java assert, which
                    // runs only with assertions enabled.
                    decisionGraph.findEdge(stmt, getNextUnit(stmt)).addDefinition(defun);
                }
                
                // A phi right side puts no definition on the assignment's own edge. Each
                // resolution (predecessor unit, value) instead becomes a definition on the edge
                // from that predecessor into the join, so every incoming path defines the variable
                // with its own value.
                public void caseAssignStmt(AssignStmt stmt){
                    SMTExpr rhs = vts.convert(stmt.getRightOp());

                    if(rhs instanceof SMTPhi){
                        SMTLiteral lhs = vts.convertToLiteral(stmt.getLeftOp());
                        SMTPhi phi = (SMTPhi)rhs;
                        for(Map.Entry<Unit, SMTExpr> res: phi.getResolutions().entrySet()){
                            SMTDefun defun = makePhiDefun(lhs, res.getValue());
                            addResolutionEdge(stmt, res.getKey(), defun);
                        }
                    }
                    // Locals starting with '$' are Jimple temporaries and are not recorded as state changes
                    Local lhs = (Local)stmt.getLeftOp();
                    // The state change goes on the first out-edge, and compaction later carries it
                    // into the merged edge.
                    if(!lhs.getName().startsWith("$")){
                        decisionGraph.getOutEdges(stmt).iterator().next().addStateChange(stmt);    
                    }
                    
                }
                
                // The then edge gets the converted condition and the else edge its negation, e.g.
                // x < 5 on the jump-target edge and (not (x < 5)) on the fall-through edge.
                public void caseIfStmt(IfStmt stmt){
                    AbstractBinopExpr jimpleCond = (AbstractBinopExpr) stmt.getCondition();
                    SMTExpr cond = vts.convert(jimpleCond);
                    SMTExpr notCond = SMTBuiltinCall.get("not", cond);
                    
                    List<Unit> succs = cfg.getSuccsOf(stmt);
                    DecisionGraphEdge thenEdge, elseEdge;
                    // With two successors, the then side is the jump target and the else side is
                    // whichever other successor cfg lists.
                    if(succs.size() != 1){
                        Unit thenUnit = stmt.getTarget();
                        Unit elseUnit = null;
                        for(Unit u : cfg.getSuccsOf(stmt)){
                            if(!u.equals(thenUnit)){
                                elseUnit = u;
                                break;
                            }
                        }
                        if(elseUnit == null){
                            throw new RuntimeException("Could not find elseUnit for if statement "+stmt);
                        }
                        
                        thenEdge = decisionGraph.findEdge(stmt, thenUnit);
                        elseEdge = decisionGraph.findEdge(stmt, elseUnit);
                    } else{
                        Unit thenUnit = succs.get(0);
                        Unit elseUnit = succs.get(0);
                        
                        thenEdge = decisionGraph.findEdge(stmt, thenUnit);
                        elseEdge = new DecisionGraphEdge();
                        if(!decisionGraph.addEdge(elseEdge, stmt, elseUnit)){
                            throw new RuntimeException("Could not add else edge");
                        }
                    }
                    thenEdge.addAssertion(cond);
                    elseEdge.addAssertion(notCond);
                    
                    thenEdge.setThenEdge(true);
                    elseEdge.setElseEdge(true);
                }
                
                private Unit getNextUnit(Unit origin){
                    Collection<Unit> successors = decisionGraph.getSuccessors(origin);
                    assert(successors.size() == 1);
                    return successors.iterator().next();
                }

            });
        }
    }
    
    /**
     * Tags edges with the Jimple statement they execute instead of SMT annotations. Ordinary
     * statements label their first out-edge with themselves, an if labels its two edges with
     * DecisionStmts, and condition swaps and annotations label theirs with a fresh nop so they
     * contribute no operation.
     */
    private void annotateJimpleEdges(){
        List<Unit> topologicalOrder = CFGSorter.getTopologicalOrder(cfg.getBody());
        AbstractSTEPStmtSwitch sw = new AbstractSTEPStmtSwitch(){

            @Override
            public void caseFrameAxiomStmt(FrameAxiomStmt stmt){
                caseStmt(stmt);
            }
            
            public void caseFieldLoadStmt(FieldLoadStmt stmt){
                caseStmt(stmt);
            }
            
            public void caseFieldStoreStmt(FieldStoreStmt stmt){
                caseStmt(stmt);
            }
            
            public void caseArrayLoadStmt(ArrayLoadStmt stmt){
                caseStmt(stmt);
            }
            
            public void caseArrayStoreStmt(ArrayStoreStmt stmt){
                caseStmt(stmt);
            }

            public void caseAllocIndexInitStmt(AllocIndexInitStmt stmt){
                caseStmt(stmt);
            }
            
            public void caseValueTableInitStmt(ValueTableInitStmt stmt){
                caseStmt(stmt);
            }
            
            public void caseAssignStmt(AssignStmt stmt){
                caseStmt(stmt);
            }
            
            public void caseIdentityStmt(IdentityStmt stmt){
                caseStmt(stmt);
            }
            
            public void caseGotoStmt(GotoStmt stmt){
                caseStmt(stmt);
            }
            
            public void caseNopStmt(NopStmt stmt){
                caseStmt(stmt);
            }
            
            public void caseInvokeStmt(InvokeStmt stmt){
                caseStmt(stmt);
            }
            
            // iterator().next() throws NoSuchElementException if the statement has no out-edge.
            public void caseStmt(Stmt stmt){
                decisionGraph.getOutEdges(stmt).iterator().next().setJimpleStmt(stmt);    
            }
            
            // Both branches carry an expression with the same operator and operands, and the else
            // side differs only by the neg flag, so consumers must check that flag. Only the six
            // comparison operators are handled; any other condition throws
            // UnsupportedOperationException.
            public void caseIfStmt(IfStmt stmt){
                AbstractBinopExpr cond = (AbstractBinopExpr)stmt.getCondition();
                Value op1 = cond.getOp1();
                Value op2 = cond.getOp2();
                
                Object negatedCond;
                
                // Same comparison as the condition, marked as negated via the neg flag
                if(cond instanceof JNeExpr){
                    negatedCond = Jimple.v().newNeExpr(op1, op2);
                }else if(cond instanceof JLtExpr){
                    negatedCond = Jimple.v().newLtExpr(op1, op2);
                }else if(cond instanceof JGtExpr){
                    negatedCond = Jimple.v().newGtExpr(op1, op2);
                }else if(cond instanceof JGeExpr){
                    negatedCond = Jimple.v().newGeExpr(op1, op2);
                }else if(cond instanceof JEqExpr){
                    negatedCond = Jimple.v().newEqExpr(op1, op2);
                }else if(cond instanceof JLeExpr){
                    negatedCond = Jimple.v().newLeExpr(op1, op2);
                } else{
                    throw new UnsupportedOperationException();
                }
                ((Expr)negatedCond).enableNegFlag();
                
                List<Unit> succs = cfg.getSuccsOf(stmt);
                DecisionGraphEdge thenEdge, elseEdge;
                // Same then/else edge selection as in annotateEdges, including a parallel else
                // edge when both branches reach one unit.
                if(succs.size() != 1){
                    Unit thenUnit = stmt.getTarget();
                    Unit elseUnit = null;
                    for(Unit u : cfg.getSuccsOf(stmt)){
                        if(!u.equals(thenUnit)){
                            elseUnit = u;
                            break;
                        }
                    }
                    if(elseUnit == null){
                        throw new RuntimeException("Could not find elseUnit for if statement "+stmt);
                    }
                    
                    thenEdge = decisionGraph.findEdge(stmt, thenUnit);
                    elseEdge = decisionGraph.findEdge(stmt, elseUnit);
                } else{
                    Unit thenUnit = succs.get(0);
                    Unit elseUnit = succs.get(0);
                    
                    thenEdge = decisionGraph.findEdge(stmt, thenUnit);
                    elseEdge = new DecisionGraphEdge();
                    if(!decisionGraph.addEdge(elseEdge, stmt, elseUnit)){
                        throw new RuntimeException("Could not add else edge");
                    }
                }
                thenEdge.setJimpleStmt(new DecisionStmt(cond));
                elseEdge.setJimpleStmt(new DecisionStmt((AbstractBinopExpr)negatedCond));
                thenEdge.setThenEdge(true);
                elseEdge.setElseEdge(true);
                // Both edges are marked as decision points, which annotateEdges does not do.
                thenEdge.setDecisionPoint(true);
                elseEdge.setDecisionPoint(true);
            }
            
            @Override
            public void caseConditionSwapStmt(ConditionSwapStmt stmt){
                decisionGraph.getOutEdges(stmt).iterator().next().setJimpleStmt(new JNopStmt());    
            }
            
            @Override
            public void caseAnnotationStmt(AnnotationStmt stmt){
                decisionGraph.getOutEdges(stmt).iterator().next().setJimpleStmt(new JNopStmt());
            }

        };
        for(Unit u: topologicalOrder){
            u.apply(sw);
        }
    }
    
    /**
     * Guards a field or array access. Unless a dominating access already used the same object, the
     * edge to next asserts the object is not null and a new edge to the trap target asserts it is
     * null; both assertions are keyed by the object's SMT expression.
     */
    private void addNullTrap(HasTargetObject origin, Unit next){
        
        total++;
        Value trapValue = origin.getObjectValue();
        
        // A dominator runs on every path to origin, so its own check already excludes null here,
        // and skipping it avoids duplicate trap edges.
        if(!dominatedBySameObject(origin)){
            traps++;
        ValueToSMT vts = context.getValueConverter();
        SMTExpr trapObject = vts.convert(trapValue);
        SMTExpr trapCondition = SMTBuiltinCall.get("=", trapObject, vts.convert(NullConstant.v()));
        
        SMTExpr notTrapCondition = SMTBuiltinCall.get("not", trapCondition);
        decisionGraph.findEdge(origin, next).addNotNullAssertion(trapObject, notTrapCondition);
        
        DecisionGraphEdge trapEdge = new DecisionGraphEdge();
        trapEdge.addNullAssertion(trapObject, trapCondition);
        decisionGraph.addEdge(trapEdge, origin, decisionGraph.getTrapTarget());
        }
    }
    
    /**
     * Builds 0 <= index < length(arrayId). The upper bound is converted against a placeholder
     * local !!temp, which is then replaced by applying the length field function to the array. For
     * a[i] this gives (and (>= i 0) (< i (length a))) on the normal edge and its negation on the
     * trap edge.
     */
    private void addRangeCheck(Unit origin, Unit next, Value arrayId, Value index, Value length){
        ValueToSMT vts = context.getValueConverter();
 
        SMTExpr lowerBound = vts.convert(Jimple.v().newGeExpr(index, IntConstant.v(0)));
        
        Local temp = Jimple.v().newLocal("!!temp", IntType.v());
        SMTLiteral tempLiteral = vts.convertToLiteral(temp);
        SMTLiteral lengthsField = context.getValueConverter().convertToLiteral(length);
        
        SMTExpr upperBound = vts.convert(Jimple.v().newLtExpr(index, temp));
        upperBound = upperBound.substitute(tempLiteral, SMTDefunCall.get(lengthsField, vts.convert(arrayId)));

        SMTExpr checkSucceed = SMTBuiltinCall.get("and", lowerBound, upperBound);
        SMTExpr checkFail = SMTBuiltinCall.get("not", checkSucceed);
        decisionGraph.findEdge(origin, next).addAssertion(checkSucceed);
        // Reuses an existing trap edge, e.g. one addNullTrap added for the same access, so both
        // failure conditions sit on one edge.
        if(decisionGraph.findEdge(origin, decisionGraph.getTrapTarget()) == null){
            decisionGraph.addEdge(new DecisionGraphEdge(), origin, decisionGraph.getTrapTarget());
        }
        decisionGraph.findEdge(origin, decisionGraph.getTrapTarget()).addAssertion(checkFail);
    }
    
    /**
     * Compares converted SMT expressions rather than Jimple values, so two accesses count as the
     * same object when they convert to equal expressions; the unit appears in its own dominator
     * list and is skipped.
     */
    private boolean dominatedBySameObject(HasTargetObject unit){
        List<Unit> dominators = dominatorFinder.getDominators(unit);
        ValueToSMT vts = context.getValueConverter();
        SMTExpr target = vts.convert(unit.getObjectValue());
        
        for(Unit dom: dominators){
            if(dom.equals(unit)){
                continue;
            }
            if(dom instanceof HasTargetObject){
                HasTargetObject hto = (HasTargetObject)dom;
                SMTExpr other = vts.convert(hto.getObjectValue());
                if(other.equals(target)){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Same shape as the branch of caseFrameAxiomStmt that runs without the theory of arrays, but
     * it never consults STEPConfig.
     */
    private SMTDefun makePhiDefun(SMTLiteral lhs, SMTExpr rhs){
        SMTDefun defun;
        if(lhs.getType() instanceof ValueTableType){
            ValueTableType vtt = (ValueTableType)lhs.getType();
            SMTLiteral array = SMTLiteral.get("!!a", vtt.getArray());
            SMTLiteral index = SMTLiteral.get("!!i", IntType.v());
            List<SMTLiteral> defunArgs = new LinkedList<SMTLiteral>();
            defunArgs.add(array);
            defunArgs.add(index);
            defun = new SMTDefun(lhs, defunArgs, vtt.getBaseType(), SMTDefunCall.get(rhs, array, index)); 
        }else if(lhs.getType() instanceof InstanceFieldType){
            InstanceFieldType ift = (InstanceFieldType)lhs.getType();
            SMTLiteral local = SMTLiteral.get("!!obj",ift.getContainerType() );
            defun = new SMTDefun(lhs, Arrays.asList(local), ift.getFieldType(), SMTDefunCall.get(rhs, local)); 
        }else{
            defun = new SMTDefun(lhs, Collections.emptyList(), lhs.getType(), rhs);
        }
        return defun;
    }
    
    /**
     * Finds the join above the phi assignment; target must be a direct predecessor of that join,
     * and the definition goes on the edge target -> join. Example: if p1 and p2 both flow into j,
     * and j flows straight to the phi, then p1's resolution lands on p1 -> j. Any other target
     * throws RuntimeException.
     */
    private void addResolutionEdge(Unit start, Unit target, SMTDefun phiDefun){
        // Walk back to the join point where the phi's predecessors meet
        Unit current = start;
        while(cfg.getPredsOf(current).size() == 1){
            current = cfg.getPredsOf(current).get(0);
        }
        // With assertions off, reaching a unit with no predecessors falls through to the not-found
        // exception below.
        assert(cfg.getPredsOf(current).size() > 1);
        
        boolean targetFound = false;
        for(Unit pred : cfg.getPredsOf(current)){
            if(pred.equals(target)){
                targetFound = true;
                decisionGraph.findEdge(pred, current).addDefinition(phiDefun);
            }
        }
        if(targetFound){
            return;
        }
        throw new RuntimeException("Resolving Unit "+target+" not found for PHI " + start);
    }
    
    /**
     * Keeps only vertices whose out-degree is not one (branches, exits and the trap target) and
     * replaces each chain of single-successor vertices with one edge carrying the concatenated
     * annotations. The new head is the first such vertex reached from the old head, and the
     * straight-line prefix leading to it is copied onto the start of each of its out-edges.
     */
    private void compactDecisionGraph(){
        Unit firstBranch = decisionGraph.getHead();
        while(decisionGraph.outDegree(firstBranch) == 1){
            firstBranch = decisionGraph.getSuccessors(firstBranch).iterator().next();
        }

        DecisionGraph newGraph = new DecisionGraph(firstBranch, decisionGraph.getTrapTarget());
        
        if(decisionGraph.outDegree(firstBranch) == 1){
            newGraph.addVertex(firstBranch);
        }
        
        // Vertices with out-degree one are dropped; their edge contents move into the merged edges
        // built below.
        for(Unit u : decisionGraph.getVertices()){
            if(this.decisionGraph.outDegree(u) == 1){
            } else{
                newGraph.addVertex(u);
            }
        }
        
        
        // Collects the annotations from the old head up to firstBranch, in path order.
        DecisionGraphEdge newHeadEdge = new DecisionGraphEdge();
        
        Collection<DecisionGraphEdge> edgesFromHead = decisionGraph.getOutEdges(decisionGraph.getHead());
        // If the old head is itself a branch or an exit, the prefix stays empty.
        if(edgesFromHead.size() == 1){
            DecisionGraphEdge edge = edgesFromHead.iterator().next();
            Unit currentNode = decisionGraph.getDest(edge);
            Unit lastNode = decisionGraph.getHead();
            newHeadEdge.addAllFrom(edge);
            while(decisionGraph.outDegree(currentNode) == 1){
                lastNode = currentNode;
                currentNode = decisionGraph.getSuccessors(currentNode).iterator().next();
                DecisionGraphEdge nextEdge = decisionGraph.findEdge(lastNode, currentNode);
                newHeadEdge.addAllFrom(nextEdge);
            }
        }
        
        for(Unit u : newGraph.getVertices()){

            for(DecisionGraphEdge edge : decisionGraph.getOutEdges(u)){
                DecisionGraphEdge newEdge = new DecisionGraphEdge();
                // The prefix goes first so its definitions precede those on the branch edge,
                // keeping path order for the backward scan in removeUnnecessaryDefinitions.
                if(u.equals(firstBranch)){
                   newEdge.addAllFrom(newHeadEdge);
                }
                
                Unit currentNode = decisionGraph.getDest(edge);
                Unit lastNode = u;
                
                // Then/else flags come from the edge that leaves the branch, the first edge of the
                // chain.
                newEdge.setThenEdge(edge.isThenEdge());
                newEdge.setElseEdge(edge.isElseEdge());
                
                newEdge.addAllFrom(edge);
                // Walks until it reaches a vertex kept in newGraph; e.g. b -> c -> d -> e, with c
                // and d single-successor, yields one edge b -> e holding the contents of b->c,
                // c->d and d->e.
                while(decisionGraph.outDegree(currentNode) == 1){
                    lastNode = currentNode;
                    currentNode = decisionGraph.getSuccessors(currentNode).iterator().next();
                    DecisionGraphEdge nextEdge = decisionGraph.findEdge(lastNode, currentNode);
                    newEdge.addAllFrom(nextEdge);
                }
                newGraph.addEdge(newEdge, u, currentNode);
            }
        }
        decisionGraph = newGraph;
    }
    
    /**
     * Depth-first walk that builds up path. Once an edge on the path has a state change and the
     * walk reaches a vertex whose out-degree is not one, it adds a single edge origin -> current
     * that merges the whole path. Paths that reach an exit without a state change add nothing.
     * path is shared between calls and restored after each recursive call.
     */
    private void exploreBranches(DecisionGraph newGraph, Unit origin, Unit current, List<DecisionGraphEdge> path, boolean foundStateChange){
        if(foundStateChange && decisionGraph.outDegree(current) != 1){
            DecisionGraphEdge newEdge = new DecisionGraphEdge();
            for(DecisionGraphEdge edge : path){
                newEdge.addAllFrom(edge);
            }
            
            newGraph.addEdge(newEdge, origin, current);
            return;
        }
        
        for(DecisionGraphEdge edge : decisionGraph.getOutEdges(current)){
            Unit next = decisionGraph.getDest(edge);
            boolean nextStateChange = foundStateChange || !edge.getStateChanges().isEmpty();
            path.add(edge);
            exploreBranches(newGraph, origin, next, path, nextStateChange);
            path.remove(edge);
        }

    }
    
    /**
     * Groups the out-edges of origin by their state-change list. A group of two or more edges
     * sharing one destination becomes a single edge carrying the first edge's definitions and
     * state changes, plus the disjunction of each edge's conjoined assertions. Groups that reach
     * different destinations are left as they are. Example: [x>0] and [(not x>0), y=1] to d become
     * (or (and x>0) (and (not x>0) y=1)).
     */
    private void compactParallelEdgesFrom(Unit origin, DecisionGraph decisionGraph){
        MultiHashMap map = new MultiHashMap();
        for(DecisionGraphEdge edge : decisionGraph.getOutEdges(origin)){
            map.put(edge.getStateChanges(), edge);
        }
        nextChanges:
        for(List<Unit> changes : (Set<List<Unit>>) map.keySet()){
            Collection<DecisionGraphEdge> edges = (Collection<DecisionGraphEdge>) map.get(changes);
            if(edges.size() > 1){
                DecisionGraphEdge firstEdge = edges.iterator().next();
                Unit destination = decisionGraph.getDest(firstEdge);
                for(DecisionGraphEdge edge : edges){
                    if(!decisionGraph.getDest(edge).equals(destination)){
                        continue nextChanges;
                    }
                    // Only the first edge's definitions are kept, so these must match; the check
                    // runs only with assertions enabled.
                    assert(edge.getDefinitions().equals(firstEdge.getDefinitions()));
                    assert(edge.getStateChanges().equals(firstEdge.getStateChanges()));
                }
                DecisionGraphEdge newEdge = new DecisionGraphEdge();
                newEdge.addDefinitionsFrom(firstEdge);
                newEdge.addStateChangesFrom(firstEdge);
                
                List<SMTExpr> alternatives = new LinkedList<SMTExpr>();
                for(DecisionGraphEdge edge1: edges){
                    alternatives.add(SMTBuiltinCall.get("and", edge1.getAssertions()));
                    decisionGraph.removeEdge(edge1);
                }
                SMTExpr newAssertion = SMTBuiltinCall.get("or", alternatives);
                newEdge.addAssertion(newAssertion);
                
                decisionGraph.addEdge(newEdge, origin, destination);
            }
        }
    }
    
    /**
     * Repeats until a pass removes nothing, because removing a vertex deletes its out-edges and
     * can leave successors with no predecessor. The head is never removed, and the trap target is
     * removed if no edge reaches it. Iterates over a copy because removeVertex changes the vertex
     * collection.
     */
    private void deleteUnreachable(){
        int vertexCount;
        do {
            vertexCount = decisionGraph.getVertexCount();
            for(Unit u : new ArrayList<Unit>(decisionGraph.getVertices())){
                if(u.equals(decisionGraph.getHead())){
                    continue;
                }
                if(decisionGraph.getPredecessorCount(u) == 0){
                    decisionGraph.removeVertex(u);
                }
            }
        } while(decisionGraph.getVertexCount() < vertexCount);
    }
    
    /**
     * Backward pass that visits vertices sinks first and each edge's definitions last to first. A
     * definition survives only if its name is used by an assertion or by a surviving definition
     * already scanned, and each survivor adds the literals of its own body. The needed set is
     * shared by all edges and only grows. Example: defs x = y+1, z = x with assertion z > 0 keep
     * z, then x, and add y.
     */
    private void removeUnnecessaryDefinitions(){
        List<Unit> reverseTopologicalOrder = GraphSorter.getTopologicalOrder(decisionGraph);
        Collections.reverse(reverseTopologicalOrder);
        Set<SMTLiteral> necessaryVariables = new HashSet<SMTLiteral>();
        for(Unit u : reverseTopologicalOrder){
            for(DecisionGraphEdge e : decisionGraph.getOutEdges(u)){
                for(SMTExpr assertion : e.getAssertions()){
                    necessaryVariables.addAll(assertion.getAllLiterals());
                }
                for(Map.Entry<SMTExpr, SMTExpr> entry: e.getNullAssertions().entrySet()){
                    necessaryVariables.addAll(entry.getValue().getAllLiterals());
                }
                for(Map.Entry<SMTExpr, SMTExpr> entry: e.getNotNullAssertions().entrySet()){
                    necessaryVariables.addAll(entry.getValue().getAllLiterals());
                }
                List<SMTDefun> defunList = e.getDefinitions();
                ListIterator<SMTDefun> iter = defunList.listIterator(defunList.size()); 
                while(iter.hasPrevious()){
                    SMTDefun defun = iter.previous();
                    if(!necessaryVariables.contains(defun.getName())){
                        iter.remove();
                    } else{
                        necessaryVariables.addAll(defun.getDefinition().getAllLiterals());
                    }
                }
            }
        }
    }
    
    private void inlineFieldDefinitions(){
        System.out.println("remove unnecessary field definitions");
        List<Unit> reverseTopologicalOrder = GraphSorter.getTopologicalOrder(decisionGraph);
        for(Unit unit : reverseTopologicalOrder){

        }
    }
        
    /**
     * Writes the current graph in Graphviz DOT format, numbering vertices from 0 in iteration
     * order and labelling vertices and edges with their toString; an IOException ends the dump
     * silently.
     */
    private void dumpGraphTo(String filename){

        try{
            FileWriter file = new FileWriter(filename);
            Map<Unit, Integer> nodeIndex = new HashMap<Unit, Integer>();
            int nextIndex = 0;

            file.write("digraph \"\" {\n");
            file.write("node [shape=box];\n");
            for(Unit node : decisionGraph.getVertices()){
                nodeIndex.put(node, nextIndex);
                file.write("\""+(nextIndex++) + "\" [label=\""+node+"\"];\n");
            }
            
            for(DecisionGraphEdge edge : decisionGraph.getEdges()){
                int from = nodeIndex.get(decisionGraph.getSource(edge));
                int to = nodeIndex.get(decisionGraph.getDest(edge));
                
                file.write("\""+from + "\"->\"" + to + "\" [label=\"" + edge.toString()+"\"];\n");
            }
            
            file.write("}");
            file.flush();
            file.close();
        } catch(IOException e){
            return;
        }  
    }
}
