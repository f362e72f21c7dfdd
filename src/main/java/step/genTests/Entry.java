package step.genTests;

import java.lang.reflect.Field;

/**
 * An (object, field) pair. The object is compared by identity, since a subject's own equals may be
 * value-based or not end on cyclic objects; the field is compared by equals.
 */
class Entry {

	private final Object object;
	private final Field field;

	Entry(Object object, Field field) {
		this.object = object;
		this.field = field;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Entry))
			return false;
		Entry e = (Entry) o;
		return object == e.object && field.equals(e.field);
	}

	@Override
	public int hashCode() {
		return 31 * System.identityHashCode(object) + field.hashCode();
	}
}
