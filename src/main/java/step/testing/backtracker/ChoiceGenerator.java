/*
 * Contract for a generator of successive int choices that can step back one.
 */
package step.testing.backtracker;

public interface ChoiceGenerator {
	
	boolean hasNext();
	int next();
	void backOne();

}
