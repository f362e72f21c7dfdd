package step.linearization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import soot.Body;
import soot.BodyTransformer;
import soot.ConditionSwapStmt;
import soot.Unit;
import soot.jimple.GotoStmt;
import soot.jimple.IfStmt;
import soot.jimple.ReturnStmt;
import soot.jimple.toolkits.annotation.logic.Loop;
import soot.jimple.toolkits.annotation.logic.LoopFinder;
import soot.toolkits.graph.BriefUnitGraph;
import step.STEPConfig;
import step.SootSetup;

public class LoopTransformersTest {

	private static Body transformed(String method, BodyTransformer transformer) {
		Body body = SootSetup.body("subjects.Loops", method);
		transformer.transform(body);
		// Every jump must still point into the body.
		body.validate();
		return body;
	}

	private static long insideOrOutside(Body body, Loop loop, boolean inside) {
		return new BriefUnitGraph(body).getPredsOf(loop.getHead()).stream()
				.filter(u -> loop.getLoopStatements().contains(u) == inside).count();
	}

	@Test
	public void jumpsAloneAreJoinedIntoOneBackEdgeOrEntry() {
		// skip's continue and loop end are both gotos to the head.
		Body body = transformed("skip", new LoopBackTransformer());
		for (Loop loop : new LoopFinder().getLoops(body))
			assertEquals(1, insideOrOutside(body, loop, true));
		// twoEntries' do-while is entered by two ifs, from before and from the end of the while.
		body = transformed("twoEntries", new LoopInitJoinerTransformer());
		for (Loop loop : new LoopFinder().getLoops(body))
			assertEquals(1, insideOrOutside(body, loop, false));
	}

	@Test
	public void doWhileLoopsAreUnrolled() {
		STEPConfig.unroll = 2;
		for (String method : new String[] { "doWhile", "doWhileJoin", "caught" }) {
			Body body = transformed(method, new LoopUnrollingTransformer());
			assertTrue(method, new LoopFinder().getLoops(body).isEmpty());
			// Both copies' loop tests still leave for the return when they fail.
			int exits = 0;
			for (Unit u : body.getUnits()) {
				Unit next = body.getUnits().getSuccOf(u);
				if (u instanceof IfStmt && next instanceof GotoStmt
						&& ((GotoStmt) next).getTarget() instanceof ReturnStmt)
					exits++;
				if (u instanceof ConditionSwapStmt)
					assertNotNull(method, ((ConditionSwapStmt) u).getOperator());
			}
			assertEquals(method, 2, exits);
		}
	}
}
