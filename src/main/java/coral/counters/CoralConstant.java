package coral.counters;

/**
 * Holder for global parameters.
 */
public class CoralConstant {
	
	/**
	 * Global and mutable, so a change made at runtime is seen by every reader.
	 */
	public static boolean mcDisableCache = false;
	
}
