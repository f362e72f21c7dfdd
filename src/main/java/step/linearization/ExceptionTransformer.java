package step.linearization;

import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.jimple.toolkits.scalar.UnreachableCodeEliminator;

/**
 * Drops exception handling: the traps are removed, and with them the handler code, which only the
 * traps made reachable. A method keeps the single exit it had before.
 */
public class ExceptionTransformer extends BodyTransformer {

	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		body.getTraps().clear();
		// Without traps, the handlers' @caughtexception units can no longer be reached.
		UnreachableCodeEliminator.v().transform(body);
	}
}
