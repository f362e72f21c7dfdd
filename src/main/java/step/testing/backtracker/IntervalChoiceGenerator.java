/*
 * Yields the integers lo through hi inclusive in order, and backOne steps back so the last value
 * is returned again.
 */
package step.testing.backtracker;

public class IntervalChoiceGenerator implements ChoiceGenerator {

	int lo, hi, next;

	/**
	 * Defaults to the two-value range 0..1.
	 */
	public IntervalChoiceGenerator() {
		lo = 0; 
		hi = 1;
		this.next = lo;
	}
	public IntervalChoiceGenerator(int lo, int hi) {
		this.lo = lo; 
		this.hi = hi;
		this.next = lo;
	}
	
	@Override
	public boolean hasNext() {
		if(next <= hi)
			return true;
		return false;
	}

	@Override
	public int next() {
		return next++;
	}

	@Override
	public void backOne() {
		next--;
	}
	
	@Override
	public String toString() {
		// Once 0..1 is exhausted this prints "0-1-(2)".
		return lo + "-" + hi + "-(" + next + ")";
	}

}
