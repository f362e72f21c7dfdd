package step.linearization;

import soot.ArrayType;
import soot.Type;
import soot.util.Switch;

import step.solving.solver.STEPTypeSwitch;

/**
 * Type of the locals that hold the contents of all arrays of one array type, as a table indexed
 * by array id and element index.
 */
public class ValueTableType extends Type implements GlobalType
{
	private final ArrayType array;
	
	public ValueTableType(ArrayType array)
	{
		this.array = array;
	}
	
	/**
	 * The array type, which is also the type of the array ids.
	 */
	public Type getArray()
	{
		return array;
	}
	
	/**
	 * The element type, which is the type of the table entries.
	 */
	public Type getBaseType()
	{
		return array.getElementType();
	}

	/**
	 * The cast is unconditional, so any switch that is not a STEPTypeSwitch raises
	 * ClassCastException.
	 */
	@Override
	public void apply(Switch sw)
	{
		((STEPTypeSwitch) sw).caseValueTableType(this);
	}
	
	@Override
	public String toString()
	{
		return "ValueTable(" + array + ")";
	}
}
