/*
 * Marker tag whose isInitial is true for every instance, because the only constructor sets it.
 * Linearization attaches it to the initial statements it inserts at the start of a body.
 */
package step.linearization;

import soot.tagkit.AttributeValueException;
import soot.tagkit.Tag;

public class InitPositionTag implements Tag {

	private boolean initial = false;
	
	public boolean isInitial() {
		return initial;
	}
	
	public InitPositionTag()
	{
		initial = true;
	}
	
	@Override
	public String getName() {
		return "InitPositionTag"; //$NON-NLS-1$
	}

	@Override
	public byte[] getValue() throws AttributeValueException {
		// InitPositionTag has no value for bytecode
		throw new RuntimeException("InitPositionTag has no value for bytecode"); //$NON-NLS-1$
	}
}
