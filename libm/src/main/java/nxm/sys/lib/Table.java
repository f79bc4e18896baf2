/*
 * Ordered key-value table with a text form. The parsing constructor and toString mirror each other
 * for text and nested tables: a value starting with "{" is parsed recursively and printed through
 * its own toString.
 */
package nxm.sys.lib;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys and values in order, written as {KEY=value,KEY2={A=1}}. A value is text, Data or a nested
 * Table.
 */
public class Table {

	private final Map<String, Object> map = new LinkedHashMap<String, Object>();
	private String mode = "";

	public Table() {
	}

	/** Parse {KEY=value,...} (the braces may be left out). */
	public Table(String text) {
		String s = text.trim();
		if (s.startsWith("{") && s.endsWith("}")) s = s.substring(1, s.length() - 1);
		int depth = 0, start = 0;
		// Reading one place past the end, with a made-up ',', flushes the last item without a
		// separate step.
		for (int i = 0; i <= s.length(); i++) {
			char c = (i < s.length()) ? s.charAt(i) : ',';
			if (c == '{') depth++;
			if (c == '}') depth--;
			// Commas split items only outside braces. "A=1,B={C=2,D=3}" gives A as the text "1"
			// and B as a nested table holding C and D.
			if (c == ',' && depth == 0) {
				String item = s.substring(start, i).trim();
				start = i + 1;
				// Empty items, as in "A=1,,B=2", are skipped.
				if (item.length() == 0) continue;
				int eq = item.indexOf('=');
				// An item with no '=', or one that starts with '=', has no key and is refused.
				if (eq <= 0) throw new MidasException("Bad table entry: " + item);
				String value = item.substring(eq + 1).trim();
				// A repeated key keeps its first position and takes the last value.
				map.put(item.substring(0, eq).trim(), value.startsWith("{") ? new Table(value) : value);
			}
		}
	}

	/** Set the table's mode (such as "KV", keys and values). */
	public void setMode(String mode) {
		this.mode = mode;
	}

	public String[] getKeys() {
		return map.keySet().toArray(new String[0]);
	}

	/** The value of a key (text, Data or Table), or null. */
	public Object get(String key) {
		return map.get(key);
	}

	/** The value of a key as Data (text is read as a number where it is one), or null. */
	public Data getData(String key) {
		Object o = map.get(key);
		if (o == null) return null;
		if (o instanceof Data) return (Data) o;
		// Text is handed to Data.parse on every call; the stored value stays text.
		return Data.parse(o.toString());
	}

	public void put(String key, Object value) {
		map.put(key, value);
	}

	public void put(String key, Data value) {
		map.put(key, value);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (sb.length() > 1) sb.append(',');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.append('}').toString();
	}
}
