/*
 * Keeps a static stopwatch that charges elapsed nanoseconds to the current phase. `setTimer` adds
 * the time since the last switch to the running phase and then switches. `lastState` holds the
 * previous phase so that one `resetTimer` can return to it.
 */
package step.klee;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class Timer {

    private static TimerState state = TimerState.rest;
    private static long lastStart = System.nanoTime();
    private static TimerState lastState = null;

    private static Map<TimerState, Long> durations = new HashMap<>();

    public static int getExpiried(){
        long res = 0;
        for(TimerState ts: TimerState.values()){
            res+=getDuration(ts);
        }
        // The total over all phases is truncated to whole seconds, so 2.7e9 ns gives 2.
        return (int) (res*1e-9);//s
    }

    public static void setTimer(TimerState newState){
        long now = System.nanoTime();
        long lastDuration = now-lastStart;

        durations.put(state, getDuration(state)+lastDuration);
        lastState = state;
        state = newState;
        // `lastStart` is read again after the map update, so the bookkeeping time is counted in no
        // phase.
        lastStart = System.nanoTime();
    }

    public static void resetTimer(){
        // `resetTimer` sets `lastState` to null, so a second call without another switch in
        // between throws.
        if(lastState == null) throw new RuntimeException("Can reset timer only once");
        setTimer(lastState);
        lastState = null;
    }

    public static void resetIfNeeded(){
        if(lastState == null) return;
        resetTimer();
    }

    public static void stopTimer(){
        setTimer(TimerState.rest);
    }

    public static long getDuration(TimerState state){
        Long result = durations.get(state);
        if(result!=null) return result.longValue(); else return 0;
    }
}
