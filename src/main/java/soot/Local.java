package soot;

import soot.util.Numberable;

/**
 * A Local represents a local variable in a body.
 */
public interface Local extends Value, Numberable, Immediate {
	public String getName();

	public void setName(String name);

	public void setType(Type t);

	public boolean isStackLocal();

	/**
	 * Counter changed in steps of one by the two methods below.
	 */
	public int getUpdate();

	public void incUpdateByOne();

	public void decUpdateByOne();

}
