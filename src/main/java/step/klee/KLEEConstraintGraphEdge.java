/*
 * A PCNode used as a graph edge: it holds the constraints, variables and declarations added
 * between two queries, plus a path-end flag that the transformer sets when the destination query
 * ends a path.
 */
package step.klee;

import com.google.common.collect.Sets;

import java.util.Set;

public class KLEEConstraintGraphEdge extends PCNode {

	public KLEEConstraintGraphEdge(Set<String> variables,
			Set<String> constraints, Set<String> variableDeclarations) {
		super(variables, constraints, variableDeclarations);
	}
	
	/**
	 * Shares the node's three sets rather than copying them, so changes made through either object
	 * are seen by both.
	 */
	public KLEEConstraintGraphEdge(PCNode pcNode) {
		this(pcNode.getVariables(), pcNode.getConstraints(),
				pcNode.getVariableDeclarations());
	}

	private boolean isLeaf = false;

	public void setLeaf(boolean b) {
		isLeaf = b;
	}
	
	public boolean isLeaf(){
		return this.isLeaf;
	}

	/**
	 * These add into the sets that were passed to the constructor.
	 */
	public void addAllConstraints(Sets.SetView<String> diffConstraints) {
		super.constraints.addAll(diffConstraints);
	}

	public void addAllvariables(Set<String> diffVariables) {
		super.variables.addAll(diffVariables);		
	}

	public void addAllVariableDeclarations(Set<String> diffVariableDeclarations) {
		super.variableDeclarations.addAll(diffVariableDeclarations);
	}
	
}
