/*
 * Stores values at integer positions, each paired with a key, in two parallel lists that always
 * have the same size.
 */
package nxm.sys.lib;

import java.util.ArrayList;
import java.util.List;

/** Values kept by index, each with a key name. */
public class KeyVector {

	private final List<String> keys;
	private final List<Object> values;

	public KeyVector(int capacity) {
		keys = new ArrayList<String>(Math.max(0, capacity));
		values = new ArrayList<Object>(Math.max(0, capacity));
	}

	/** Set the key and value at an index (the vector grows as needed). */
	public void put(int index, String key, Object value) {
		// Both lists are padded with nulls, so put(3, ...) on an empty vector leaves indexes 0 to
		// 2 null.
		while (values.size() <= index) {
			keys.add(null);
			values.add(null);
		}
		keys.set(index, key);
		values.set(index, value);
	}

	/** The value at an index, or null. */
	public Object get(int index) {
		// Out-of-range indexes, negatives included, give null instead of throwing.
		return (index >= 0 && index < values.size()) ? values.get(index) : null;
	}
}
