/*
 * Named command results kept in insertion order, which is the order Shell prints them in. Values
 * are stored as given and turned into text only when they are printed.
 */
package nxm.sys.lib;

import java.util.LinkedHashMap;
import java.util.Map;

/** The named results a command stores; the Shell prints them when the command ends. */
public class Results {

	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	/** Store a result (a blank name stores nothing). */
	public void put(String name, Object value) {
		// Names are trimmed, so "A" and " A " are one result. A repeated name replaces the value
		// but keeps its first position.
		if (name != null && name.trim().length() > 0) map.put(name.trim(), value);
	}

	public void put(String name, int value) {
		put(name, Integer.valueOf(value));
	}

	/** Store a time; the result shows the time as it is when the command ends. */
	public void put(String name, Time value) {
		put(name, (Object) value);
	}

	public Object get(String name) {
		return map.get(name);
	}

	public String[] getKeys() {
		return map.keySet().toArray(new String[0]);
	}
}
