/*
 * Three string sets describe one query: variable names, assert lines and declare-fun lines. The
 * fields are package-visible, so other classes in the package read the sets directly.
 */
package step.klee;

import com.google.common.collect.Sets;

import java.util.Set;

public class PCNode {
	
	Set<String> variables;
	Set<String> constraints;
	Set<String> variableDeclarations;

	public PCNode(Set<String> variables,
			Set<String> constraints, Set<String> variableDeclarations) {
		// The sets are stored by reference, not copied.
		this.variables = variables;
		this.constraints = constraints;
		this.variableDeclarations = variableDeclarations;
	}

	public Set<String> getVariables() {
		return variables;
	}
	public Set<String> getConstraints() {
		return constraints;
	}
	public Set<String> getVariableDeclarations() {
		return variableDeclarations;
	}
	public boolean addConstraint(String e){
		return constraints.add(e);
	}
	
	public boolean addVariable(String e){
		return variables.add(e);
	}
	
	public boolean addVariableDeclarations(String e){
		return variableDeclarations.add(e);
	}
	
	/**
	 * True when every constraint of prev is also here, including equal sets or an empty prev. The
	 * HashSet copies are only for the test and change neither node.
	 */
	public boolean containsAllConstraints(PCNode prev){
		if(Sets.newHashSet(constraints).containsAll(Sets.newHashSet(prev.getConstraints())))
			return true;
		return false;
	}
}
