package step.timer;

import java.util.HashMap;
import java.util.Map;

/**
 * Static stopwatch that adds wall time to the current TimerState.
 */
public class Timer {

	private static TimerState state = TimerState.Rest;
	private static long lastStart = System.nanoTime();
	private static TimerState lastState = null;
	
	private static Map<TimerState, Long> durations = new HashMap<TimerState, Long>();
	
	/**
	 * Returns the total in whole seconds, truncated. Time in the current state since the last
	 * switch is not included.
	 */
	public static int getExpiried () {
		long res = 0;
		
		for(TimerState ts : TimerState.values()) {
			res += getDuration(ts);
		}

		return (int) (res * 1.0e-9);
	}
	
	/**
	 * Adds the time since lastStart to the outgoing state before switching, so each interval is
	 * charged to the state active during it. It also remembers that state for resetTimer.
	 */
	public static void setTimer(TimerState newState) {
		long now = System.nanoTime();
		long lastDuration = now - lastStart;
		durations.put(state, getDuration(state) + lastDuration);
		lastState = state;
		state = newState;
		lastStart = System.nanoTime();
	}
	
	/**
	 * Returns to the state before the last switch, for example SSA→Eval→reset goes back to SSA.
	 * Clearing lastState makes a second reset throw until setTimer runs again.
	 */
	public static void resetTimer () {
		if(lastState == null) {
			throw new RuntimeException("Can reset timer only once");
		}
		setTimer(lastState);
		lastState = null;
	}
	
	public static void resetIfNeeded() {
		if (lastState != null)
			resetTimer();
	}
	public static void stopTimer () {
		setTimer(TimerState.Rest);
	}
	
	public static long getDuration(TimerState state) {
		Long result =  durations.get(state);
		if(result != null)
			return result;
		else
			return 0;
	}
}
