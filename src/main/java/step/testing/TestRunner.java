/*
 * Replays a solver solution by invoking the analysed method through reflection. The solution
 * becomes an object graph whose roots named STEPparameter<i> and STEPthis supply the arguments and
 * the receiver. Soot parameter types are mapped to Java classes through a TypeSwitch, so that
 * getDeclaredMethod can pick the exact overload. Reflection failures are rethrown as
 * RuntimeExceptions, while an exception thrown by the invoked method is only logged as a failed
 * test. Only the single-solver variant is implemented: the model variant throws and the estimate
 * variant does nothing.
 */
package step.testing;

import coral.counters.EstimateResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import soot.BooleanType;
import soot.ByteType;
import soot.CharType;
import soot.IntType;
import soot.LongType;
import soot.NullType;
import soot.RefType;
import soot.ShortType;
import soot.SootMethod;
import soot.Type;
import soot.TypeSwitch;

import step.decisionGraph.MethodContext;
import step.genTests.Model;
import step.genTests.ModelTester;
import step.genTests.ObjectGraph;
import step.solving.solver.SMTSolver;
import step.timer.Timer;
import step.timer.TimerState;

public class TestRunner implements ModelTester {
    Logger log = Logger.getLogger(TestRunner.class.getName()); 
    private MethodContext context;

    public TestRunner(MethodContext context) {
        this.context = context;
    }

    @Override
    public void test(SMTSolver solver) {
        ObjectGraph graph = ObjectGraph.fromSolution(context, solver);
        // The method is run before the timer is switched back to the explorer state.
        run(graph);
        Timer.setTimer(TimerState.Explorer);
    }

    public void run(ObjectGraph graph) {
        SootMethod sm = context.getMethod();
        Class<? extends Object> clazz = null;
        try {
            clazz = Class.forName(sm.getDeclaringClass().getName());
            List<Class<? extends Object>> parameterClasses = new LinkedList<Class<? extends Object>>();
            // Arguments and their classes are filled by position, because getDeclaredMethod
            // matches the parameter classes in order.
            Object[] parameters = new Object[sm.getParameterCount()];
            for (int i = 0; i < sm.getParameterCount(); i++) {
                parameterClasses.add(getJavaClass(sm.getParameterType(i)));
                // Roots are named by parameter index; for example the third parameter is read from
                // "STEPparameter2".
                parameters[i] = graph.getRoot("STEPparameter" + i);
                log.finer("STEPparameter" + i + ": " + parameterClasses.get(i) + " " + parameters[i]);
            }
            // getDeclaredMethod finds only methods declared in this exact class, not inherited
            // ones.
            Method method = clazz.getDeclaredMethod(sm.getName(), parameterClasses.toArray(new Class[0]));
            // This lets private and package-private methods be invoked as well.
            method.setAccessible(true);

            Object thisObj = graph.getRoot("STEPthis");
            // If there is no receiver root, a new instance is created through the nullary
            // constructor. A static method needs none, since invoke ignores the receiver.
            if (thisObj == null && !sm.isStatic())
                thisObj = clazz.newInstance();
            log.finer("STEPthis: " + clazz + " " + thisObj);
            log.finer("invoking " + " method...");
            // The return value is discarded, since only running the method matters here.
            method.invoke( thisObj, parameters );
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException("Class " + sm.getDeclaringClass().getName() + " could not be found.", ex);
        } catch (NoSuchMethodException ex) {
            throw new RuntimeException("Method " + sm.getName() + " could not be found", ex);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException("Cannot access class " + clazz.getName(), ex);
        } catch (InstantiationException ex) {
            throw new RuntimeException(
                    "Could not create instance of " + clazz.getName() + ". Is a nullary constructor available?");
        } catch (InvocationTargetException ex) {
            // The cause is the exception thrown inside the invoked method; it is logged, not
            // rethrown, so the run continues.
            log.warning("Test failed with exception: " + ex.getCause() + " (" + ex.getCause().getMessage() + ")");
        }

    }

    /**
     * A new switch is made on each call, because the result is kept in the switch's field.
     */
    private Class<? extends Object> getJavaClass(Type type) {
        TS ts = new TS();
        type.apply(ts);
        return ts.result;
    }

    /**
     * Maps a Soot type to a Java class; float, double, array types and any other type not handled
     * below fall to defaultCase and throw.
     */
    private class TS extends TypeSwitch {
        public Class<? extends Object> result;

        @Override
        public void defaultCase(Type t) {
            throw new RuntimeException("Type not supported");
        }

        @Override
        public void caseBooleanType(BooleanType t) {
            result = boolean.class;
        }

        @Override
        public void caseByteType(ByteType t) {
            result = byte.class;
        }

        @Override
        public void caseCharType(CharType t) {
            result = char.class;
        }

        @Override
        public void caseIntType(IntType t) {
            result = int.class;
        }

        @Override
        public void caseLongType(LongType t) {
            result = long.class;
        }

        @Override
        public void caseRefType(RefType t) {
            try {
                // Reference types are resolved by name with Class.forName, so the class must be
                // reachable from this class's loader.
                result = Class.forName(t.getClassName());
            } catch (ClassNotFoundException ex) {
                throw new RuntimeException("Class" + t.getClassName() + " not found");
            }
        }

        @Override
        public void caseShortType(ShortType t) {
            result = short.class;
        }

        @Override
        public void caseNullType(NullType t) {
            // The null type yields no class at all; a null then goes into the parameter class
            // list.
            result = null;
        }
    }

    @Override
    public void test(SMTSolver solver, Model model) {
        // Always throws, so this runner cannot be used where a model is passed.
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public void test(EstimateResult inputs) {
    }

}
