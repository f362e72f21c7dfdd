package step.linearization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import soot.Body;
import soot.jimple.ReturnStmt;
import soot.jimple.ReturnVoidStmt;
import soot.jimple.ThrowStmt;
import step.SootSetup;

public class MergeMethodExitNodesTransformerTest {

	private static long count(Body body, Class<?> c) {
		return body.getUnits().stream().filter(c::isInstance).count();
	}

	// The handler of a finally block ends in a throw; the returns merge, the throw stays.
	@Test
	public void valueMethodKeepsItsThrow() {
		Body body = SootSetup.body("subjects.Shapes", "guarded");
		new MergeMethodExitNodesTransformer().transform(body);
		assertEquals(1, count(body, ReturnStmt.class));
		assertEquals(1, count(body, ThrowStmt.class));
	}

	// The throw is not turned into a jump to the return.
	@Test
	public void voidMethodKeepsItsThrow() {
		Body body = SootSetup.body("subjects.Shapes", "check");
		new MergeMethodExitNodesTransformer().transform(body);
		assertEquals(1, count(body, ReturnVoidStmt.class));
		assertEquals(1, count(body, ThrowStmt.class));
	}
}
