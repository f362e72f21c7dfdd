package subjects;

/**
 * next reads a field, writes it on a new object and returns that object.
 */
public class Counter {
	int count;

	public Counter next() {
		Counter c = new Counter();
		c.count = count + 1;
		return c;
	}
}
