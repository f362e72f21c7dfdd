/*
 * Phases the Timer charges time to; the statistics line writes one column per constant, in
 * declaration order.
 */
package step.klee;

public enum TimerState {
    loading,
    translation,
    solving,
    rest,
    caching
}
