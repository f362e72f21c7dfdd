/*
 * Marker interface with no members, implemented by InstanceFieldType.
 */
package step.linearization;

public interface GlobalType {
}
