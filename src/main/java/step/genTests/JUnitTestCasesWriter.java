/*
 * Builds the source of one JUnit test class as text and writes it to disk. The constructor writes
 * the package line, import and class header into tcBuffer. Each append call adds one @Test method
 * that declares every non-wrapper object reachable through fields from the receiver and
 * parameters, sets their fields, and calls the method under test. flush closes the class and
 * writes the file. Objects are named "o" plus their hash code, so the declarations, assignments
 * and call all refer to the same variables, and getInstance keeps one shared writer.
 */
package step.genTests;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;

import soot.FloatType;
import soot.Type;

import step.Main;
import step.STEPConfig;
import step.decisionGraph.MethodContext;

public class JUnitTestCasesWriter {

	private String className;
	private String methodName;
	public StringBuilder tcBuffer;
	private MethodContext context;
	/**
	 * Numbers the generated methods test0, test1, ... in the order append is called.
	 */
	private int testIndex = 0;
	/**
	 * Set by flush to the file it writes; null until then, and returned by getPathName.
	 */
	private String path;

	JUnitTestCasesWriter(MethodContext context) {
		this.context = context;
		this.methodName = context.getMethod().getName();
		this.className = context.getMethod().getDeclaringClass().getName();
		objects = new HashSet<Object>();
		pairs = new HashSet<Entry>();
		// tcBuffer is always null in a new instance, so the class header is written exactly once
		// per writer, before any test is appended.
		if (tcBuffer == null) {
			this.tcBuffer = new StringBuilder();
			initTestClass(context);
		}
	}

	/**
	 * The three parts must come in this order so that every variable is declared before its fields
	 * are assigned and before the call uses it.
	 */
	public void append(ObjectGraph g) {
		tcBuffer.append("	@Test\n");
		tcBuffer.append("	public void test" + testIndex + "() {\n");
		tcBuffer.append(allocateObjects(g).toString());
		tcBuffer.append(heapConstruction(g).toString());
		// While this argument is evaluated, invokedMethod writes the call's indentation straight
		// into tcBuffer, before its own result is appended.
		tcBuffer.append(invokedMethod(g).toString());
		tcBuffer.append("	}\n");
		testIndex++;
	}

	// TODO: Combine allocation and assignment.
	@SuppressWarnings("unchecked")
	private StringBuilder allocateObjects(ObjectGraph g) {
		// Clears the objects left from the previous test so that each test declares all of its
		// objects again.
		objects.clear();
		if (!context.getMethod().isStatic()) {
			// Only an instance method has a receiver root; a static method has no STEPthis entry.
			traverseObjectGraph(g.getRoot("STEPthis"));
		}

		for (int i = 0; i < context.getMethod().getParameterCount(); i++) {
			traverseObjectGraph(g.getRoot("STEPparameter" + i));
		}

		StringBuilder result = new StringBuilder();
		for (@SuppressWarnings("rawtypes")
		Iterator it = objects.iterator(); it.hasNext();) {
			Object o = it.next();
			String className = o.getClass().getName();
			// Example: a hash code of -123 gives the variable name o_123, since a minus sign is
			// not allowed in a Java identifier.
			String objName = "o" + Integer.toString(o.hashCode()).replace("-", "_");

			// Each object is created with its no-argument constructor; heapConstruction fills in
			// its fields afterwards.
			result.append("		" + className + " " + objName + " = new " + className + "();\n");
		}
		return result;
	}

	/**
	 * Objects already declared for the current test; traverseObjectGraph relies on add returning
	 * false to stop at shared objects and cycles.
	 */
	private HashSet<Object> objects;
	/**
	 * Object and field pairs already assigned in the current test.
	 */
	private HashSet<Entry> pairs;

	private StringBuilder heapConstruction(ObjectGraph g) {
		// pairs is cleared only here, so an object reached from several roots gets its fields set
		// only once per test.
		pairs.clear();
		StringBuilder result = new StringBuilder();
		if (!context.getMethod().isStatic()) {
			Object root = g.getRoot("STEPthis");
			result.append(getStmt(root).toString());
		}

		for (int i = 0; i < context.getMethod().getParameterCount(); i++) {
			Object par = g.getRoot("STEPparameter" + i);
			// Null and wrapper parameters have no fields to assign; they appear as literals in the
			// call instead.
			if ((par == null) || (isWrapperType(par.getClass())))
				continue;
			StringBuilder parStr = getStmt(par);
			if (parStr != null)
				result.append(parStr.toString());
		}

		return result;
	}

	/**
	 * When root is null or a wrapper, returns the text that finishes an assignment ("null;" or a
	 * literal). Otherwise returns the field assignments for root and, depth first, for each object
	 * its fields reach. For example, a field next that points to an object with hash 7 yields
	 * "next = o7;" followed by o7's own assignments.
	 */
	private StringBuilder getStmt(Object root) {
		if (root == null) {
			return new StringBuilder("null;\n");
		}
		if (isWrapperType(root.getClass()))
			return new StringBuilder(literal(root) + ";\n");
		// Arrays are not handled and abort the generation of the test.
		if (root.getClass().isArray())
			throw new UnsupportedOperationException();
		StringBuilder result = new StringBuilder();
		String objName = "o" + Integer.toString(root.hashCode()).replace("-", "_");

		try {
			for (Field f : root.getClass().getDeclaredFields()) {
				// If add returns false, this object and field were already emitted. This is what
				// ends the recursion when objects are shared or form cycles. Static fields belong
				// to the class, not to the object graph.
				if (Modifier.isStatic(f.getModifiers()) || !pairs.add(new Entry(root, f))) {
					continue;
				}
				f.setAccessible(true);
				// Null and wrapper values are written inline; getStmt supplies the literal and the
				// closing semicolon.
				if ((f.get(root) == null) || (isWrapperType(f.get(root).getClass()))) {
					String tarName = getStmt(f.get(root)).toString();
					result.append("\t\t" + objName + "." + f.getName() + " = "
							+ tarName);
				} else {
					// An object value is referred to by the same o-name that allocateObjects
					// declared for it, and its own fields are emitted next.
					String tarName = "o"
							+ Integer.toString(f.get(root).hashCode()).replace("-", "_");

					result.append("		" + objName + "." + f.getName() + " = "
							+ tarName + ";\n");
					result.append(getStmt(f.get(root)).toString());
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// TODO: Rewrite the code for traversing.
	private void traverseObjectGraph(Object root) {
		// Null and wrappers become literals rather than allocated objects, so they are not
		// collected.
		if ((root == null) || (isWrapperType(root.getClass()))) {
			return;
		}

		if (root.getClass().isArray()) {
			throw new UnsupportedOperationException();
		}
		// An object that was already seen ends the walk, which keeps cycles from recursing
		// forever.
		if (!objects.add(root)) {
			return;
		}
		for (Field f : root.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			f.setAccessible(true);
			try {
				traverseObjectGraph(f.get(root));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Builds the call to the method under test. A static method is called on its declaring class
	 * name, an instance method on the receiver's o-name. Arguments come from the same roots: null
	 * as null, wrappers as literals and objects by o-name.
	 */
	private StringBuilder invokedMethod(ObjectGraph g) {
		tcBuffer.append("		");
		Object root = g.getRoot("STEPthis");
		String objName;
		if (context.getMethod().isStatic()) {
			objName = context.getMethod().getDeclaringClass().getName();
		} else {
			objName = "o" + Integer.toString(root.hashCode()).replace("-", "_");
		}
		StringBuilder result = new StringBuilder(objName + "." + methodName + "(");
		for (int i = 0; i < context.getMethod().getParameterCount(); i++) {
			Object par = g.getRoot("STEPparameter" + i);
			Type parType = context.getMethod().getParameterType(i);
			String parName;
			if (par == null) {
				parName = "null";
			} else if (isWrapperType(par.getClass())) {
				// A parameter declared as float gets an f suffix, e.g. 1.5 becomes 1.5f.
				if (parType instanceof FloatType)
					parName = String.format("%sf", par);
				else {
					parName = literal(par);
				}
			} else {
				parName = "o" + Integer.toString(par.hashCode()).replace("-", "_");
			}
			result.append(parName);
			// The separator goes only between arguments, so a two-parameter method gives m(x, y).
			if (i + 1 < context.getMethod().getParameterCount()) {
				result.append(", ");
			}
		}
		result.append(");\n");
		return result;
	}

	/**
	 * Example: class a.b.Foo with unroll 3 and timeout 60 gives Foo_UNROLL_3_TIMEOUT_60. With no
	 * dot, lastIndexOf returns -1 and the whole name is kept.
	 */
	public String generateClassName() {
		String pureClassName = className.substring(className.lastIndexOf(".") + 1);
		long timeout = STEPConfig.getTimeout();
		long unroll = STEPConfig.getUnroll();
		return pureClassName + "_UNROLL_" + unroll + "_TIMEOUT_" + timeout;
	}

	/**
	 * Requires a dot in className; initTestClass checks for one before calling this.
	 */
	public String generatePackageName() {
		return className.substring(0, className.lastIndexOf("."));
	}

	private void initTestClass(MethodContext context) {
		if (className.contains(".")) {
			tcBuffer.append("package " + generatePackageName() + ";");
			tcBuffer.append("\n");
		}

		tcBuffer.append("import org.junit.Test;");
		tcBuffer.append("\n");
		tcBuffer.append("\n");
		tcBuffer.append("public class " + generateClassName() + " {");
		tcBuffer.append("\n");
	}

	/**
	 * Writes the class to user.dir/unittests/<bench suffix>/<package dirs>/<generated name>.java
	 * and creates the directories as needed. It appends the closing brace to tcBuffer, so every
	 * test must be appended before this call.
	 */
	public void flush() {
		try {
			String home = System.getProperty("user.dir");
			String srcpath = home + System.getProperty("file.separator") + "unittests"
					+ System.getProperty("file.separator") + STEPConfig.getBenSuffix()
					+ System.getProperty("file.separator");

			int lastSeparator = className.lastIndexOf(".");
			String targetClassTestPath = className.replace(".",
					System.getProperty("file.separator"));
			// Example: a.b.Foo becomes a/b/Foo, and lastSeparator 3 keeps a/b/; a name without a
			// dot gives -1 and an empty package path. Each dot is replaced by one separator
			// character, so the indices still line up.
			String packagePath = targetClassTestPath.substring(0, lastSeparator + 1);
			String filename = srcpath + packagePath + generateClassName() + ".java";
			this.path = filename;

			File file = new File(filename);
			file.getParentFile().mkdirs();
			file.createNewFile();

			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			tcBuffer.append("}" + "\n");
			out.write(tcBuffer.toString());
			out.flush();
			out.close();
		} catch (Exception e) {
			System.out.println(e.getStackTrace());
			Main.shutdown();
		}
	}

	/**
	 * Writes a wrapper value as a literal of its own type, e.g. (char) 97, 5000000000L or 1.5f.
	 */
	private static String literal(Object value) {
		// A char is written as its numeric code cast back to char, which avoids quoting and
		// escaping.
		if (value instanceof Character)
			return "(char) " + (int) (Character) value;
		// Without the cast, an int literal would not match a byte or short parameter in the
		// generated call.
		if (value instanceof Byte || value instanceof Short)
			return "(" + value.getClass().getSimpleName().toLowerCase() + ") " + value;
		if (value instanceof Long || value instanceof Float)
			return value + (value instanceof Long ? "L" : "f");
		// Boolean, Integer, Double and Void values fall through to toString, e.g. true, 42 or 2.5.
		return value.toString();
	}

	/**
	 * The exact classes that are treated as literal values, not heap objects, during traversal and
	 * code output.
	 */
	private static final HashSet<Class<?>> WRAPPER_TYPES = getWrapperTypes();

	public static boolean isWrapperType(Class<?> clazz) {
		return WRAPPER_TYPES.contains(clazz);
	}

	private static HashSet<Class<?>> getWrapperTypes() {
		HashSet<Class<?>> ret = new HashSet<Class<?>>();
		ret.add(Boolean.class);
		ret.add(Character.class);
		ret.add(Byte.class);
		ret.add(Short.class);
		ret.add(Integer.class);
		ret.add(Long.class);
		ret.add(Float.class);
		ret.add(Double.class);
		ret.add(Void.class);
		return ret;
	}

	private static JUnitTestCasesWriter instance = null;

	/**
	 * Only the first call creates the writer; later calls return it and ignore their context, so
	 * the class and file names stay those of the first method.
	 */
	public static JUnitTestCasesWriter getInstance(MethodContext context) {
		if (instance == null) {
			instance = new JUnitTestCasesWriter(context);
		}
		return instance;
	}

	/**
	 * Returns null if no writer has been created yet.
	 */
	public static JUnitTestCasesWriter getInstance() {
		return instance;
	}

	public String getPathName() {
		return path;
	}
}
