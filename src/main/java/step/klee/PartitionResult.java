/*
 * Holds the result of splitting a path condition's constraints into independent variable groups,
 * in one of two forms. One form maps each variable to the constraint sets that mention it,
 * alongside the clusters of variables that share constraints. The other maps each variable cluster
 * straight to its constraints.
 */
package step.klee;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

public class PartitionResult {
    HashMultimap<String, Set<String>> constraintsRelatedToAVar; //P(V) -> N(V)
    Set<Set<String>> independentVarsClusters; //u(V)

    // A set of variables(key) -> a set of constraints(value)
    Map<Set<String>, Set<String>> cachingOpt_constraintsRelatedToACluster;

    /**
     * Fills only the per-variable map and the cluster set; the cluster-to-constraints map stays
     * null.
     */
    public PartitionResult(
            HashMultimap<String, Set<String>> constraintsRelatedToAVar, 
            ImmutableSet<Set<String>> independentVarsClusters) {
        super();
        this.constraintsRelatedToAVar = constraintsRelatedToAVar;
        this.independentVarsClusters = independentVarsClusters;
    }

    /**
     * Fills only the cluster-to-constraints map; the other two fields stay null.
     */
    public PartitionResult(
            Map<Set<String>, Set<String>> cachingOpt_constraintsRelatedToACluster) {
        this.cachingOpt_constraintsRelatedToACluster = cachingOpt_constraintsRelatedToACluster;
    }
}
