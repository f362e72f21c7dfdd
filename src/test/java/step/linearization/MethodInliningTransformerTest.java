package step.linearization;

import org.junit.Test;

import soot.G;
import step.STEPConfig;

public class MethodInliningTransformerTest {

	// A recursive method stops the run with a message instead of being inlined into itself.
	@Test(expected = UnsupportedOperationException.class)
	public void recursionIsRefused() {
		G.reset();
		STEPConfig.readOptions(new String[] { "StackSSA", "subjects.Shapes", "fact", "1", "0" });
		Linearization.run();
	}
}
