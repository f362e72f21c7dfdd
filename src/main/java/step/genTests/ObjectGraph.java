/*
 * Turns a solution into concrete Java values for a method's receiver and parameters, stored as
 * roots named STEPthis and STEPparameter<i>, which JUnitTestCasesWriter reads back. The values
 * come from an SMT solver, from a model's list of numbers, or from an estimate's input map. From a
 * solver, a reference is an integer index: 0 means null, and any other index maps to one instance
 * per type and index. Each such instance is created through a no-argument constructor, and its
 * non-static fields are filled recursively from the solver's field values. Primitives are boxed to
 * match their Soot type.
 */
package step.genTests;

import coral.counters.EstimateResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import soot.BooleanType;
import soot.ByteType;
import soot.DoubleType;
import soot.FloatType;
import soot.IntType;
import soot.LongType;
import soot.RefType;
import soot.ShortType;
import soot.SootField;
import soot.SootMethod;
import soot.Type;
import soot.TypeSwitch;
import soot.VoidType;
import soot.toolkits.scalar.Pair;

import step.decisionGraph.MethodContext;
import step.solving.solver.SMTSolver;

public class ObjectGraph {
	Logger log = Logger.getLogger(ObjectGraph.class.getName());

	private final Map<String, Object> roots = new HashMap<String, Object>();
	/**
	 * Caches each created object by type and index, so every reference to the same index yields
	 * the same instance. The entry is stored before the fields are filled, so cycles end at the
	 * partly built object.
	 */
	private final Map<Pair<? extends Type, Integer>, Object> objects = new HashMap<Pair<? extends Type, Integer>, Object>();

	/**
	 * Only one of solver and inputs is set, depending on the constructor; getValue and
	 * getFieldValue need the solver.
	 */
	private SMTSolver solver;
	EstimateResult inputs;

	public static ObjectGraph fromSolution(MethodContext context, SMTSolver solver) {
		ObjectGraph g = new ObjectGraph(solver);
		SootMethod m = context.getMethod();

		// add `this` object
		if (!context.getMethod().isStatic()) {
			g.addRoot(m.getDeclaringClass().getType(), "STEPthis");
		}
		// add parameter objects
		for (int i = 0; i < m.getParameterCount(); i++) {
			g.addRoot(m.getParameterType(i), "STEPparameter" + i);
		}
		return g;
	}

	public static ObjectGraph fromSolution(MethodContext context, EstimateResult inputs) {
		ObjectGraph g = new ObjectGraph(inputs);
		SootMethod m = context.getMethod();

		// add `this` object; the estimate has no solver to read fields from, so it is a new instance
		if (!context.getMethod().isStatic()) {
			g.roots.put("STEPthis", g.makeNewObject(m.getDeclaringClass().getType()));
		}
		// add parameter objects
		for (int i = 0; i < m.getParameterCount(); i++) {
			String o = "STEPparameter" + i;
			// A parameter that no constraint names gets 0.
			Number value = inputs.getInputs().containsKey(o) ? inputs.getInputs().get(o) : 0;
			// A reference-typed parameter has no case in convertPrimitive and throws there.
			g.roots.put(o, g.convertPrimitive(m.getParameterType(i), value));
		}
		return g;
	}

	/**
	 * Model values are stored as they are, without conversion to the parameter type, and the
	 * number of parameter roots follows the length of the model's list.
	 */
	public static ObjectGraph fromSolution(MethodContext context, SMTSolver solver,
			Model model) {
		ObjectGraph g = new ObjectGraph(solver);
		SootMethod m = context.getMethod();

		// add `this` object
		if (!context.getMethod().isStatic()) {
			g.addRoot(m.getDeclaringClass().getType(), "STEPthis");
		}
		// add parameter objects
		int i = 0;
		for (Number val : model.getInputs()) {
			g.addRoot("STEPparameter" + i, val);
			i++;
		}
		return g;
	}

	private ObjectGraph(SMTSolver solver) {
		this.solver = solver;
	}

	private ObjectGraph(EstimateResult inputs) {
		this.inputs = inputs;
	}

	private void addRoot(Type type, String name) {
		roots.put(name, getValue(type, name));
	}

	private void addRoot(String name, Number value) {
		roots.put(name, value);
	}

	public Object getRoot(String name) {
		return roots.get(name);
	}

	/**
	 * Boxes value as the Java primitive for type, using Java narrowing: a boolean is true for any
	 * non-zero value, and 300 as a byte becomes 44. Char, reference and any other uncovered type
	 * reach defaultCase and throw.
	 */
	private Object convertPrimitive(Type type, final Number value) {
		TypeSwitch converter = new TypeSwitch() {

			// ---------- Primitives ----------
			@Override
			public void defaultCase(Type t) {
				throw new RuntimeException("No primitive type conversion for " + t);
			}

			@Override
			public void caseBooleanType(BooleanType t) {
				setResult(value.intValue() != 0);
			}

			@Override
			public void caseByteType(ByteType t) {
				setResult(value.byteValue());
			}

			@Override
			public void caseIntType(IntType t) {
				setResult(value.intValue());

			}

			@Override
			public void caseLongType(LongType t) {
				setResult(value.longValue());

			}

			@Override
			public void caseShortType(ShortType t) {
				setResult(value.shortValue());

			}

			@Override
			public void caseDoubleType(DoubleType t) {
				setResult(value.doubleValue());

			}

			@Override
			public void caseFloatType(FloatType t) {
				setResult(value.floatValue());
			}
		};
		// apply dispatches to the matching case, which stores the boxed value through setResult.
		type.apply(converter);
		return converter.getResult();
	}

	/**
	 * For a reference type, the solver's value is an object index that getObject resolves; void
	 * yields null.
	 */
	private Object getValue(Type type, String name) {
		if (type instanceof RefType) {
			return getObject((RefType) type, solver.getValue(name).intValue());
		}
		if (type instanceof VoidType) {
			return null;
		} else {
			return convertPrimitive(type, solver.getValue(name));
		}
	}

	/**
	 * Reads the value, keyed by the field name, for the object at objectIndex, so reference fields
	 * recurse through getObject.
	 */
	private Object getFieldValue(SootField field, int objectIndex) {
		Type type = field.getType();
		String fqn = field.getName();
		if (type instanceof RefType) {
			return getObject((RefType) type, solver.getFieldValue(fqn, objectIndex));
		}
		return convertPrimitive(field.getType(), solver.getFieldValue(fqn, objectIndex));
	}

	private Object getObject(RefType type, int index) {
		Pair<RefType, Integer> key = new Pair<RefType, Integer>(type, index);

		// Index 0 stands for null and is never cached.
		if (index == 0) {
			return null;
		} else if (objects.containsKey(key)) {
			return objects.get(key);
		} else {
			// create new object
			Object newObj = makeNewObject(type);
			objects.put(key, newObj);
			// set fields; static fields belong to the class, not to the object at this index
			for (SootField f : type.getSootClass().getFields()) {
				if (!f.isStatic())
					assignFieldByName(newObj, f.getName(), getFieldValue(f, index));
			}
		}
		return objects.get(key);
	}

	/**
	 * Loads the class by name and calls its no-argument constructor even if it is private; any
	 * failure becomes a RuntimeException.
	 */
	private Object makeNewObject(RefType type) {
		try {
			Class<? extends Object> c = Class.forName(type
					.getClassName());
			Constructor<? extends Object> cons = c.getDeclaredConstructor();
			cons.setAccessible(true);
			return cons.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Object construction failed (no nullary constructor?)",
					e);
		}
	}

	/**
	 * Sets the field on the object's runtime class only, since getDeclaredField does not search
	 * superclasses. Any failure is rethrown with the field's name, or with a placeholder when the
	 * field was not found.
	 */
	private void assignFieldByName(Object o, String fieldName, Object value) {
		// Field names may carry a class prefix, e.g.
		// "BlockDeclaration.min_timestamp"; strip everything up to the last dot.
		if (fieldName.contains(".")) {
			fieldName = fieldName.substring(fieldName.lastIndexOf(".") + 1);
		}

		Class<? extends Object> c = null;
		Field f = null;

		try {
			c = o.getClass();
			f = c.getDeclaredField(fieldName);
			f.setAccessible(true);
			f.set(o, value);

		} catch (Exception e) {
			String fName = "";
			if (f == null) {
				fName = "<could not getField>";
			} else {
				fName = f.getName();
			}
			throw new RuntimeException("Could not assign field "
					+ fName, e);
		}
	}
}
