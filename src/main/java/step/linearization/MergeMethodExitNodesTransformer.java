/*
 * Appends one final return and routes every non-throw exit to it; a body that returns a value gets
 * a new local DSEret, which each former return site assigns before jumping to the end. A body with
 * a single tail is left untouched. For example, "if c goto L; return a; L: return b" becomes "if c
 * goto X; DSEret = a; goto R; R: return DSEret; X: DSEret = b; goto R".
 */
package step.linearization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.Type;
import soot.Unit;
import soot.jimple.GotoStmt;
import soot.jimple.Jimple;
import soot.jimple.internal.JAssignStmt;
import soot.jimple.internal.JGotoStmt;
import soot.jimple.internal.JIfStmt;
import soot.jimple.internal.JNopStmt;
import soot.jimple.internal.JReturnStmt;
import soot.jimple.internal.JReturnVoidStmt;
import soot.jimple.internal.JThrowStmt;
import soot.toolkits.graph.BriefUnitGraph;
import soot.toolkits.graph.UnitGraph;

/**
 * Merges a body with several return units into one exit at the end. A throw ends its path and
 * stays where it is.
 */
public class MergeMethodExitNodesTransformer extends BodyTransformer{

	@Override protected void internalTransform(Body b, String phaseName, Map options) {
		UnitGraph graph =new BriefUnitGraph(b);
		if(graph.getTails().size()>1){
			List<Unit> ends =new ArrayList<Unit>();
			// Taken from the last tail that returns a value; null means no tail does, so the void
			// branch below runs.
			Type retType =null;
			for(Unit end:graph.getTails()){
				if(end instanceof JThrowStmt)
					continue;
				if(end instanceof JReturnStmt)
					retType=((JReturnStmt) end).getOp().getType();
				ends.add(end);
			}
			if(retType!=null){
				Local n =Jimple.v().newLocal("DSEret", retType);
				b.getLocals().add(n);
				JReturnStmt stmt =new JReturnStmt(n);
				b.getUnits().addLast(stmt);
				for(Unit u:ends){
					// A fresh graph is built for each exit because earlier exits have already
					// added and moved units.
					for(Unit pred: new BriefUnitGraph(b).getPredsOf(u)){
						if(pred instanceof JGotoStmt){
							JGotoStmt real =(JGotoStmt) pred;
							// The copy for a jumping predecessor is appended after the final
							// return, so it is reached only through the retargeted jump and leaves
							// by its own goto.
							JAssignStmt ass =new JAssignStmt(n, ((JReturnStmt) u).getOp());
							b.getUnits().addLast(ass);
							real.setTarget(ass);
							GotoStmt jg =Jimple.v().newGotoStmt(stmt);
							b.getUnits().insertAfter(jg,ass);
						}
						else if(pred instanceof JIfStmt){
							JIfStmt real =(JIfStmt) pred;
							if(real.getTarget().equals(u)){
								JAssignStmt ass =new JAssignStmt(n, ((JReturnStmt) u).getOp());
								b.getUnits().addLast(ass);
								real.setTarget(ass);
								GotoStmt jg =Jimple.v().newGotoStmt(stmt);
								b.getUnits().insertAfter(jg,ass);
							}
							else{
								JAssignStmt ass =new JAssignStmt(n, ((JReturnStmt) u).getOp());
								b.getUnits().insertAfter(ass,pred);
								GotoStmt jg =Jimple.v().newGotoStmt(stmt);
								b.getUnits().insertAfter(jg,ass);
							}
						}
						else{
							JAssignStmt ass =new JAssignStmt(n, ((JReturnStmt) u).getOp());
							b.getUnits().insertAfter(ass,pred);
							GotoStmt jg =Jimple.v().newGotoStmt(stmt);
							b.getUnits().insertAfter(jg,ass);
						}
					}
					// Removed only after all of its predecessors have been rerouted.
					b.getUnits().remove(u);
				}
			}
			else{
				JReturnVoidStmt stmt =new JReturnVoidStmt();
				b.getUnits().addLast(stmt);
				for(Unit u:ends){
					JGotoStmt g =new JGotoStmt(stmt);
					b.getUnits().insertAfter(g, u);
					// The goto is placed after the return first, then a nop takes the return's
					// place, so flow that reaches that spot continues into the goto.
					b.getUnits().swapWith(u, new JNopStmt());
				}
			}

			
		}
		
		
	}

}
