/*
 * Builds the Jimple body of one named method from a class on the test class path, after Soot is
 * reset and set to keep line numbers and skip jdk classes.
 */
package step;

import java.util.Collections;

import soot.Body;
import soot.G;
import soot.Scene;
import soot.SootClass;
import soot.options.Options;

/**
 * Loads a class of the test class path into a fresh Soot scene.
 */
public class SootSetup {
	public static Body body(String className, String methodName) {
		// Clears the scene and options left by an earlier call, so each body comes from a fresh
		// load.
		G.reset();
		Options.v().set_soot_classpath(System.getProperty("java.class.path"));
		Options.v().set_prepend_classpath(true);
		Options.v().set_exclude(Collections.singletonList("jdk.*"));
		Options.v().set_keep_line_number(true);
		SootClass c = Scene.v().loadClassAndSupport(className);
		c.setApplicationClass();
		Scene.v().loadNecessaryClasses();
		return c.getMethodByName(methodName).retrieveActiveBody();
	}
}
