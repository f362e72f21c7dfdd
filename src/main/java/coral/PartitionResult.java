/*
 * Holds a constraint partitioning in one of two shapes, chosen by constructor: a
 * string-to-constraint multimap with a set of string clusters, or a list of clusters with a list
 * of constraint sets. The other shape's fields stay null.
 */
package coral;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

import step.decisionGraph.ast.SMTExpr;

public class PartitionResult {

    public HashMultimap<String, SMTExpr> constraintsRelatedToAVar;
    public Set<Set<String>> independentVarsClusters;

    public List<Set<SMTExpr>> incConstraintsRelatedToACluster;
    public List<Set<String>> incIndependentVarsClusters ;

    public PartitionResult(HashMultimap<String, SMTExpr> constraintsRelatedToAVar, ImmutableSet<Set<String>> independentVarsClusters)
    {
        this.constraintsRelatedToAVar = constraintsRelatedToAVar;
        // The value stored here is a Guava ImmutableSet, so adding to it through this field
        // throws.
        this.independentVarsClusters = independentVarsClusters;
    }

    public PartitionResult(List<Set<String>> clusters, List<Set<SMTExpr>> partitions) {
        this.incIndependentVarsClusters = clusters;
        this.incConstraintsRelatedToACluster = partitions;
    }
}
