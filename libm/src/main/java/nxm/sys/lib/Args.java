/*
 * Parses a command's argument words against the command's line in the commands table of its option
 * tree. Parameter names and defaults come from that table, which loadTable reads once in the
 * constructor. Each argument word is then sorted into a switch (/NAME or /NAME=value), a named
 * value (NAME=value) or a positional value, which fills the parameter at its place. Named and
 * positional values go into given; switches go into their own map. The typed getters look a name
 * up with value (given value first, then the table default) and convert the text through Convert,
 * Parser, Table, Data or Time. All names are upper-cased, so lookups ignore case.
 */
package nxm.sys.lib;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A command's arguments. Its parameters, in order and with defaults, come from the commands table
 * of its option tree (resource nxm/TREE/commands.txt, a line per command: NAME PARAM[=default] ...).
 * The n-th argument word fills the n-th parameter; NAME=value sets one by name; /NAME=value and a
 * bare /NAME are switches.
 */
public class Args {

	/** The option tree of the command (such as "ICE"). */
	public String option;
	/** The Midas context of the command. */
	public Midas M;

	private final List<String> params = new ArrayList<String>();
	private final Map<String, String> defaults = new LinkedHashMap<String, String>();
	/** Argument words: name (or null) and value, in order. */
	private final List<String[]> words = new ArrayList<String[]>();
	private final Map<String, String> given = new LinkedHashMap<String, String>();
	private final Map<String, String> switches = new LinkedHashMap<String, String>();

	/** Arguments of a command of an option tree, from its words. */
	public Args(Midas M, String option, String command, String[] argv) {
		this.M = M;
		this.option = option;
		loadTable(option, command);
		for (String w : argv) {
			// The pattern must match the whole word, so "/stats" becomes the key "/STATS" with a
			// null value, while a path such as "/a/b.c" falls through to the positional case.
			if (w.matches("/[A-Za-z_][A-Za-z0-9_]*(=.*)?")) {
				int eq = w.indexOf('=');
				String name = (eq < 0 ? w : w.substring(0, eq)).toUpperCase();
				switches.put(name, eq < 0 ? null : w.substring(eq + 1));
			} else if (w.matches("[A-Za-z_][A-Za-z0-9_]*=.*")) {
				int eq = w.indexOf('=');
				String name = w.substring(0, eq).toUpperCase();
				words.add(new String[] { name, w.substring(eq + 1) });
				given.put(name, w.substring(eq + 1));
			} else {
				// A positional word's index counts every word before it, named ones included. With
				// parameters A B C, the words "B=5 x" put x at index 1, so x would fill B. Since B
				// is already given, x fills nothing.
				int n = words.size();
				String name = (n < params.size()) ? params.get(n) : null;
				words.add(new String[] { null, w });
				// An earlier NAME=value keeps its value against a later positional word. A later
				// NAME=value always overwrites, because it uses put.
				if (name != null && !given.containsKey(name)) given.put(name, w);
			}
		}
	}

	private void loadTable(String option, String command) {
		// The option name is lower-cased for the resource path, so "ICE" reads
		// /nxm/ice/commands.txt.
		String res = "/nxm/" + option.toLowerCase() + "/commands.txt";
		InputStream in = Args.class.getResourceAsStream(res);
		// With no table there are no parameters, so positional words fill nothing and only named
		// values and switches can be looked up.
		if (in == null) return;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
			String line;
			while ((line = br.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				// Both the command name and the table entry are compared ignoring case. A blank
				// line splits to [""] and matches no command.
				if (f.length == 0 || !f[0].equalsIgnoreCase(command)) continue;
				for (int i = 1; i < f.length; i++) {
					int eq = f[i].indexOf('=');
					String name = (eq < 0 ? f[i] : f[i].substring(0, eq)).toUpperCase();
					params.add(name);
					if (eq >= 0) defaults.put(name, f[i].substring(eq + 1));
				}
				// Only the first line that matches is used.
				return;
			}
		} catch (java.io.IOException e) {
			throw new MidasException("Cannot read commands table " + res);
		}
	}

	/** The value given for a name (parameter, NAME=value or /SWITCH), else null. */
	public Object get(String name) {
		String n = name.toUpperCase();
		// A bare switch and an absent switch both give null here; isPresent tells them apart.
		if (n.startsWith("/")) return switches.get(n);
		return given.get(n);
	}

	/** The value given, else the table's default, else null. */
	private String value(String name) {
		String n = name.toUpperCase();
		if (n.startsWith("/")) {
			String v = switches.get(n);
			// A bare switch reads as "" so that getState counts it as true, while an absent switch
			// stays null.
			return (v == null && switches.containsKey(n)) ? "" : v;
		}
		String v = given.get(n);
		// A value given on the command line wins over the table default.
		return (v != null) ? v : defaults.get(n);
	}

	private static boolean blank(String v) {
		return v == null || v.length() == 0;
	}

	/** Given on the command line. */
	public boolean isPresent(String name) {
		String n = name.toUpperCase();
		return n.startsWith("/") ? switches.containsKey(n) : given.containsKey(n);
	}

	public boolean find(String name) {
		return isPresent(name);
	}

	/** Number of argument words (switches not counted). */
	public int getNArgs() {
		return words.size();
	}

	public int numberOf() {
		return words.size();
	}

	/** Name of the n-th argument word (1-based): its NAME, or the parameter it fills, or "". */
	public String getKey(int n) {
		// n is 1-based. An index out of range gives "" rather than throwing.
		if (n < 1 || n > words.size()) return "";
		String[] w = words.get(n - 1);
		if (w[0] != null) return w[0];
		return (n <= params.size()) ? params.get(n - 1) : "";
	}

	private String word(int n) {
		// The value of the n-th word, whether it was named or positional.
		return (n >= 1 && n <= words.size()) ? words.get(n - 1)[1] : null;
	}

	/** Text in upper case. */
	public String getS(String name) {
		return getS(name, "");
	}

	public String getS(String name, String def) {
		return getCS(name, def).toUpperCase();
	}

	public String getS(int n) {
		return getCS(n).toUpperCase();
	}

	/** A value as typed (such as the name of a result to store). */
	public String getU(String name) {
		return getCS(name, "");
	}

	/** Case-sensitive text: the value as typed. */
	public String getCS(String name) {
		return getCS(name, "");
	}

	public String getCS(String name, String def) {
		String v = value(name);
		// An empty value such as "NAME=" is blank, so it falls back to def in the same way an
		// absent one does.
		return blank(v) ? def : v;
	}

	public String getCS(int n) {
		String v = word(n);
		return (v == null) ? "" : v;
	}

	public double getD(String name) {
		// -1.0 stands for "not given" in the getters that take no default.
		return getD(name, -1.0);
	}

	public double getD(String name, double def) {
		String v = value(name);
		// Text that is not a number throws a MidasException from Convert.s2d.
		return blank(v) ? def : Convert.s2d(v);
	}

	public double getD(int n) {
		String v = word(n);
		return blank(v) ? -1.0 : Convert.s2d(v);
	}

	public int getL(String name) {
		return getL(name, -1);
	}

	public int getL(String name, int def) {
		String v = value(name);
		// Convert.s2l accepts 0x hexadecimal and rounds real numbers, so "0x10" gives 16 and "2.6"
		// gives 3.
		return blank(v) ? def : Convert.s2l(v);
	}

	public int getL(int n) {
		String v = word(n);
		return blank(v) ? -1 : Convert.s2l(v);
	}

	/** A state: a bare switch is true; a value reads as true for T, TRUE, YES, ON or a number above 0. */
	public boolean getState(String name) {
		String v = value(name);
		if (v == null) return false;
		// A bare switch or an empty value counts as true.
		if (v.length() == 0) return true;
		String u = v.toUpperCase();
		if (u.equals("T") || u.equals("TRUE") || u.equals("YES") || u.equals("ON")) return true;
		if (u.equals("F") || u.equals("FALSE") || u.equals("NO") || u.equals("OFF")) return false;
		// Any other text must be a number: "0.5" is true, "0" is false, and "abc" throws a
		// MidasException from Convert.s2d.
		return Convert.s2d(v) > 0;
	}

	/** The 1-based index of the list entry the value selects, or def if none was given. */
	public int getChoice(String name, String list, int def) {
		return getSelectionIndex(name, list, def, 0);
	}

	public int getSelectionIndex(String name, String list, int def) {
		return getSelectionIndex(name, list, def, 0);
	}

	/** The 1-based index plus offset of the list entry the value selects, or def if none was given. */
	public int getSelectionIndex(String name, String list, int def, int offset) {
		String v = value(name);
		if (blank(v)) return def;
		int i = Parser.index(list, v);
		// The code treats an index of 0 or less from Parser.index as no match and throws, so a
		// value not in the list is never quietly replaced by def.
		if (i <= 0) throw new MidasException("Bad " + name + "=" + v + ", choose from " + list);
		return i + offset;
	}

	/** A bit mask of the list entries named (0-based bit per entry), or def. */
	public int getOptionMask(String name, String list, int def) {
		return Parser.mask(list, value(name), def);
	}

	/** A data format (such as SF) that must match one of a list of patterns (# stands for any type). */
	public String getFormat(String name, String allowed) {
		// The value is upper-cased before matching. A value that is missing or blank is "", which
		// fails the length check in formatMatches, so this throws even when the argument is left
		// out.
		String v = getS(name, "");
		if (!DataFile.formatMatches(v, allowed)) throw new MidasException("Bad format " + name + "=" + v + ", allowed " + allowed);
		return v;
	}

	/** A table {KEY=value,...}, or null if not given. */
	public Table getTable(String name) {
		String v = value(name);
		return blank(v) ? null : new Table(v);
	}

	/** A value as Data (an int, a double or text), or null if not given. */
	public Data getData(String name) {
		String v = value(name);
		// Unlike the other getters, only an absent value gives null here. An empty value parses to
		// empty 'A' text.
		return (v == null) ? null : Data.parse(v);
	}

	public Time getTime(String name) {
		return getTime(name, new Time());
	}

	/** A time (YYYY:MM:DD::hh:mm:ss.fff or J1950 seconds), or def. */
	public Time getTime(String name, Time def) {
		String v = value(name);
		return blank(v) ? def : Time.parse(v);
	}

	/** The file a value names, not yet opened. */
	public DataFile getDataFile(String name) {
		// A missing name gives an empty file name, and DataFile.open then returns false for it.
		return new DataFile(M, getCS(name), "", "", 0);
	}

	/** The file the n-th argument word names, not yet opened. */
	public DataFile getDataFile(int n) {
		return new DataFile(M, getCS(n), "", "", 0);
	}

	/** The file a value names, of the allowed types and formats (the first is the default for an output). */
	public DataFile getDataFile(String name, String types, String formats, int flags) {
		return new DataFile(M, getCS(name), types, formats, flags);
	}

	/** An output file named by a value, taking its type, format, sizes and axes from a template. */
	public DataFile getDataFile(String name, DataFile template, int flags) {
		return new DataFile(M, getCS(name), template, flags);
	}
}
