/*
 * Splits text into trimmed words at a separator and resolves keys against comma-separated choice
 * lists. An instance holds one split list, read by 1-based position. The static methods build on
 * index, which find, the minlen form of find and mask all call, so a change to its matching rule
 * changes every choice lookup. get(list,index,offset) splits the list with a new instance.
 */
package nxm.sys.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of words separated by a character, and choices from a comma-separated list: a key selects
 * the entry it equals, or else the one entry it is a leading part of, ignoring case.
 */
public class Parser {

	private final List<String> items = new ArrayList<String>();

	/** Split a string at each separator character. */
	public Parser(String text, char sep) {
		int start = 0;
		// Running i one past the end treats the end of the text as a final separator. So "a,,b"
		// gives three words with "" in the middle, a trailing separator adds a trailing "", and
		// empty text gives one "" word.
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == sep) {
				items.add(text.substring(start, i).trim());
				start = i + 1;
			}
		}
	}

	/** Number of elements. */
	public int elements() {
		return items.size();
	}

	/** Element n (1-based), or "" outside the list. */
	public String get(int n) {
		return (n >= 1 && n <= items.size()) ? items.get(n - 1) : "";
	}

	/**
	 * The 1-based position of a key in a comma-separated list: an exact match, else the only entry
	 * it starts; 0 when none matches, -1 when several do.
	 */
	public static int index(String list, String key) {
		if (key == null) return 0;
		String k = key.trim().toUpperCase();
		if (k.length() == 0) return 0;
		String[] entries = list.split(",");
		int found = 0;
		for (int i = 0; i < entries.length; i++) {
			String e = entries[i].trim().toUpperCase();
			// An exact match wins even after earlier prefix matches: in "REALLY,REAL" the key
			// "real" gives 2.
			if (e.equals(k)) return i + 1;
			// A second prefix match makes the result -1 unless a later entry is exact. With
			// "READ,REAL,WRITE" the key "re" gives -1 and the key "w" gives 3.
			if (e.startsWith(k)) found = (found == 0) ? i + 1 : -1;
		}
		return found;
	}

	/** The 1-based position of a key in a list, or def when it matches no single entry. */
	public static int find(String list, String key, int def) {
		return find(list, key, def, 0);
	}

	/** As find(list,key,def), plus offset (offset -1 gives a 0-based position). */
	public static int find(String list, String key, int def, int offset) {
		int i = index(list, key);
		// Both 0 and -1 from index fall back to def.
		return (i > 0) ? i + offset : def;
	}

	/**
	 * As find(list,key,def,offset), where a key shorter than minlen characters matches only exactly.
	 */
	public static int find(String list, String key, int def, int offset, int minlen) {
		// The length is counted after trimming, so " A " counts as one character.
		if (key != null && key.trim().length() < minlen) return def;
		return find(list, key, def, offset);
	}

	/** Entry index (1-based) of a comma-separated list, or "" outside it. */
	public static String get(String list, int index) {
		return get(list, index, 0);
	}

	/** Entry index-offset (1-based) of a comma-separated list: offset -1 takes a 0-based index. */
	public static String get(String list, int index, int offset) {
		// Subtracting the offset shifts the index: with offset -1, index 0 becomes 1, the first
		// entry.
		return new Parser(list, ',').get(index - offset);
	}

	/**
	 * A bit mask of the entries a key names (0-based bit per list entry), the names separated by
	 * '|', '+' or ','; def when the key is empty.
	 */
	public static int mask(String list, String key, int def) {
		if (key == null || key.trim().length() == 0) return def;
		int mask = 0;
		// Names may mix separators, and blank pieces are skipped. With list "A,B,C" the key "a||c"
		// sets bit 0 and bit 2, giving mask 5.
		for (String k : key.split("[|+,]")) {
			if (k.trim().length() == 0) continue;
			int i = index(list, k);
			// An unknown or ambiguous name throws; it is not left out.
			if (i <= 0) throw new MidasException("Bad choice " + k + " from " + list);
			mask |= 1 << (i - 1);
		}
		return mask;
	}
}
