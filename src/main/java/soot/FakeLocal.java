/*
 * Wraps a Local so it can stand as a separate Value. It reports NullType as its type and no use
 * boxes, and apply does nothing, so switches see nothing in it. The wrapped local can be swapped
 * with setRealLocal.
 */
package soot;

import java.util.Collections;
import java.util.List;

import soot.util.Switch;

/**
 * Value wrapping a real Local; equivalence and printing are delegated to it.
 */
public class FakeLocal implements Value{
	Local realLocal;
	@Override
	public void apply(Switch sw) {
		// No-op
	}

	@Override
	public boolean equivTo(Object o) {
		return realLocal.equivTo(o);
	}

	@Override
	public int equivHashCode() {
		return realLocal.equivHashCode();
	}

	@Override
	public List getUseBoxes() {
		return Collections.EMPTY_LIST;
	}

	@Override
	public Type getType() {
		return NullType.v(); 
	}

	@Override
	public void toString(UnitPrinter up) {
		realLocal.toString(up);
	}

	public Local getRealLocal() {
		return realLocal;
	}

	public void setRealLocal(Local realLocal) {
		this.realLocal = realLocal;
	}
	
    public FakeLocal(Local realLocal) {
        this.realLocal = realLocal;
    }

	@Override
	public Object clone() {
		// The copy wraps the very same Local object, not a clone of it.
		return new FakeLocal(realLocal);
	}

}
