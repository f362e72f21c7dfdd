package step.genTests;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import step.MainTest;

public class JUnitTestCasesWriterTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * A Caching run on an instance method writes a test class that compiles: the receiver is
	 * built, its constant is not assigned, and its float, long and char fields are typed literals.
	 * The class's interface, whose method has no body, does not stop the run.
	 */
	@Test
	public void instanceMethodGivesATestThatCompiles() throws Exception {
		Object[] r = MainTest.run(dir.getRoot(), "step.Main", "Caching", "subjects.Values", "above", "1", "0");
		assertEquals(r[1].toString(), 0, r[0]);
		File test = new File(dir.getRoot(), "unittests/Caching/subjects/Values_UNROLL_1_TIMEOUT_0.java");
		int javac = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.newFolder().getPath(), "-cp",
				System.getProperty("java.class.path"), test.getPath());
		assertEquals(0, javac);
	}
}
