/*
 * Describes an instance field by its name, its declaring container type and its value type.
 * Equality and hashing use only the container and field types, so two fields of one class with the
 * same type compare equal. toString shows only the field type.
 */
package step.linearization;

import soot.RefLikeType;
import soot.SootField;
import soot.Type;
import soot.util.Switch;

import step.solving.solver.STEPTypeSwitch;

public class InstanceFieldType extends Type implements GlobalType
{
	private final String name;
	private final RefLikeType containerType;
	private final Type fieldType;
	
	public InstanceFieldType(SootField field)
	{
		// The declaring class's type serves as the container type.
		this(field.getName(), field.getDeclaringClass().getType(), field.getType());
	}
	
	public InstanceFieldType(String name, RefLikeType containerType, Type fieldType)
	{
		this.name = name;
		this.containerType = containerType;
		this.fieldType = fieldType;
	}

	/**
	 * Any switch that is not a STEPTypeSwitch fails with a ClassCastException.
	 */
	@Override
	public void apply(Switch sw) 
	{
		((STEPTypeSwitch) sw).caseInstanceFieldType(this);
	}

	public String getName() 
	{
		return name;
	}
	
	public RefLikeType getContainerType()
	{
		return containerType;
	}

	public Type getFieldType() 
	{
		return fieldType;
	}
	
	@Override
	public String toString()
	{
		return "InstanceField(" + fieldType + ")";
	}

	/**
	 * The name is left out, so fields A.x and A.y, both int, give the same hash and are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((containerType == null) ? 0 : containerType.hashCode());
		result = prime * result
				+ ((fieldType == null) ? 0 : fieldType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof InstanceFieldType))
			return false;
		InstanceFieldType other = (InstanceFieldType) obj;
		if (containerType == null) {
			if (other.containerType != null)
				return false;
		} else if (!containerType.equals(other.containerType))
			return false;
		if (fieldType == null) {
			if (other.fieldType != null)
				return false;
		} else if (!fieldType.equals(other.fieldType))
			return false;
		return true;
	}
}
