/*
 * Qualifies the names in a method body. Each field a statement references is rebound to a field
 * named after its declaring class, and that field is added to the class the first time it is
 * needed. Each local is prefixed with its class and method names. A unit that is not an
 * AbstractStmt only gets its class printed as a stack trace.
 */
package step.linearization;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.SootField;
import soot.Unit;
import soot.jimple.internal.AbstractStmt;

public class FullNameTransformer extends BodyTransformer {
	@SuppressWarnings("unchecked")
	@Override
	protected void internalTransform(Body body, String phaseName, @SuppressWarnings("rawtypes") Map options) {
		List<SootField> toRemove = new LinkedList<SootField>();
		for (Unit unit : body.getUnits()) {
			if (unit instanceof AbstractStmt) {
				AbstractStmt stmt = (AbstractStmt)unit;
				if (stmt.containsFieldRef()){
					SootField originField = stmt.getFieldRef().getField();
					String originName = originField.getName();
					// For field x declared in class A, the new name is A.x. A later reference to x
					// finds that field through declaresField and reuses it.
					String newName = originField.getDeclaringClass().toString() + "." + originName;
					SootField newsf;
					if (!originField.getDeclaringClass().declaresField(newName, originField.getType())) {
						newsf = new SootField(newName, originField.getType());
						originField.getDeclaringClass().addField(newsf);
						toRemove.add(originField);
					} else 
						newsf = originField.getDeclaringClass().getField(newName, originField.getType());
					stmt.getFieldRef().setFieldRef(newsf.makeRef());
				}
			}
			else {	
				try {
					throw new RuntimeException(unit.getClass().toString());
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}	
		// Locals starting with @ keep the @ first, with the prefix inserted after it. Any other
		// local, such as i0 of method foo in class A, becomes A_foo_i0, so locals of different
		// methods get distinct names.
		for (Local l : body.getLocals()) {
			if (l.getName().startsWith("@")) //$NON-NLS-1$
				l.setName(l.getName().replace("@", "@" + body.getMethod().getDeclaringClass().getName() + "_" + body.getMethod().getName())); //$NON-NLS-1$ //$NON-NLS-2$
			else 
				l.setName(body.getMethod().getDeclaringClass().getName() + "_" + body.getMethod().getName() + "_" + l.getName());
		}	
	}
}
