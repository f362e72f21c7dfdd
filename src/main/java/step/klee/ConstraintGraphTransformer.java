/*
 * Parses a file of SMT-LIB2 queries into one node per query and links the nodes into a tree.
 * Vertex -1 is a synthetic root, and each query i gets exactly one incoming edge. That edge comes
 * from the nearest earlier query whose constraints it contains and carries only the added
 * constraints and their declarations; otherwise it comes from -1 and carries the whole query.
 * getFileContent must run before getKleeConstraintGraph, because the path-end indices it records
 * are read while edges are built.
 */
package step.klee;

import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.Set;

public class ConstraintGraphTransformer {

	public KLEEConstraintGraph getKleeConstraintGraph(LinkedList<PCNode> fileContent) {

		KLEEConstraintGraph graph = new KLEEConstraintGraph();
		// Starting at -1 adds the root before the query vertices 0..n-1.
		for (int i = -1; i < fileContent.size(); i++)
			graph.addVertex(i);

		for (int i = 0; i < fileContent.size(); i++) {
			PCNode curr = fileContent.get(i);
			// Scanning backwards picks the closest earlier ancestor and the break stops at the
			// first match; reaching j == -1 means no earlier query's constraints are a subset.
			for (int j = i - 1; j >= -1; j--)
				if (j != -1) {
					PCNode prev = fileContent.get(j);
					if (curr.containsAllConstraints(prev)) {
						KLEEConstraintGraphEdge edge = new KLEEConstraintGraphEdge(
								new HashSet<String>(), new HashSet<String>(),
								new HashSet<String>());
						
						// For example, prev {c1} and curr {c1,c2} give the edge {c2}.
						Sets.SetView<String> diffConstraints = Sets.difference(curr.constraints, prev.constraints);
						Set<String> diffVariables = getDiffVariables(curr.variables, diffConstraints);
						//variable declarations for those equal contraints shall be cleared out.
						Set<String> diffVariableDeclarations = getDiffVariableDeclarations(curr.variableDeclarations, diffVariables);
						
						edge.addAllConstraints(diffConstraints);
						edge.addAllvariables(diffVariables);
						edge.addAllVariableDeclarations(diffVariableDeclarations);
						
						if(leaves.contains(i)){
							edge.setLeaf(true);
						}
						
						graph.addEdge(edge, j, i);

						break;
					}
				} else {
					// This edge reuses the node's own sets instead of copying them.
					KLEEConstraintGraphEdge edge = new KLEEConstraintGraphEdge(curr);
					graph.addEdge(edge, j, i);
				}
		}
		return graph;
	}

	private Set<String> getDiffVariableDeclarations(
			Set<String> variableDeclarations, Set<String> diffVariables) {
		
		Set<String> result = new HashSet<String>();
		
		for(String v: variableDeclarations){//for each variable
			for(String diffVariable: diffVariables)
				if(v.contains(" " + diffVariable + " ")){
					result.add(v);
					break;
				}
		}
		return result;
	}

	private Set<String> getDiffVariables(Set<String> variables,
			Set<String> diffConstraints) {
		
		Set<String> result = new HashSet<String>();
		
		for(String v: variables){//for each variable
			for(String cons: diffConstraints)
				if(cons.contains(" " +v + " ")){
					result.add(v);
					break;
				}
		}
		
		return result;
	}


	private Set<Integer> leaves = new HashSet<>();
	
	public LinkedList<PCNode> getFileContent(File inputFile){
		LinkedList<PCNode> content = new LinkedList<>();
		PCNode block;
		try {
			Scanner scanner = new Scanner(new FileInputStream(inputFile));
			block = null;
			while (scanner.hasNextLine()) {
				// Collapses double spaces so that the space-delimited lookups above can match;
				// interning makes repeated lines share one string.
				String line = scanner.nextLine().replace("  ", " ").intern();
				
				if (line.startsWith("; Query")) {
					// content.size() before the add is the index the new block is about to get.
					if(line.contains("InitialValues"))//if it is an end of a path
						leaves.add(content.size());
					
					block = new PCNode(new HashSet<String>(),
							new HashSet<String>(), new HashSet<String>());
					content.add(block);
				} 
				else if (line.startsWith("(declare-fun")) {
					// The second space-separated token is the declared name, for example "x" from
					// "(declare-fun x () ...)".
					block.addVariable(line.split(" ")[1].intern());
					block.addVariableDeclarations(line);
				}
				else if (line.startsWith("(assert")) {
					block.addConstraint(line);
				}
			}
		} 
		catch (FileNotFoundException e) {
			// A missing file is reported, and the empty list is returned.
			e.printStackTrace();
		}
		return content;
	}
	
	public Set<Integer> getLeaves(){
		return leaves;
	}
}
