/*
 * Splits a file specification into name, element range and qualifiers. It takes off the brace part
 * first, then a trailing parenthesized range, so "a.tmp(1:5){X=1}" gives name "a.tmp", range "1:5"
 * and qualifiers "{X=1}"; toString joins the three again.
 */
package nxm.sys.lib;

/**
 * A file name with an optional element range and qualifiers in braces:
 * dir/root.ext(start:end){KEY=value,...}.
 */
public class FileName {

	private String name;
	private String quals = "";
	private String range = "";

	public FileName(String text) {
		String s = (text == null) ? "" : text.trim();
		int q = s.indexOf('{');
		// A brace at index 0 is not taken as qualifiers, so the whole text stays in the name.
		if (q > 0) {
			quals = s.substring(q);
			s = s.substring(0, q);
		}
		int r = s.lastIndexOf('(');
		if (r > 0 && s.endsWith(")")) {
			range = s.substring(r + 1, s.length() - 1);
			s = s.substring(0, r);
		}
		name = s;
	}

	/** The name without qualifiers. */
	public String getFullName() {
		return name;
	}

	/** The element range (start:end, without the parentheses), or "". */
	public String getRange() {
		return range;
	}

	/** The qualifiers with their braces, or "". */
	public String getQualifiers() {
		return quals;
	}

	/** The qualifiers as a table (empty when there are none). */
	public Table getQualifierTable() {
		return quals.length() > 0 ? new Table(quals) : new Table();
	}

	private int extStart() {
		int dot = name.lastIndexOf('.');
		int slash = name.lastIndexOf('/');
		// The dot counts only when at least one character sits between it and the last slash:
		// "dir/a.tmp" gives 5, while "dir/.tmp" and "a.b/c" give -1.
		return (dot > slash + 1) ? dot : -1;
	}

	/** The name without its extension. */
	public String getRoot() {
		int e = extStart();
		return (e < 0) ? name : name.substring(0, e);
	}

	/** Set the extension (without the dot). */
	public void setExt(String ext) {
		// Any existing extension is replaced rather than appended to.
		name = getRoot() + "." + ext;
	}

	public String toString() {
		return name + (range.length() > 0 ? "(" + range + ")" : "") + quals;
	}
}
