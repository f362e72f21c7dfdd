/*
 * Singleton type, reached only through v(), that prints as SMTBuiltin.
 */
package step.decisionGraph.type;

import soot.Type;

public class SMTBuiltinType extends Type {

	private static SMTBuiltinType instance = new SMTBuiltinType();
	
	private SMTBuiltinType() {}
	
	public static SMTBuiltinType v() {
		return instance;
	}

	@Override
	public String toString() {
		return "SMTBuiltin";
	}

}
