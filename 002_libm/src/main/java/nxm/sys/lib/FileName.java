package nxm.sys.lib;

/** A file name with optional qualifiers in braces: dir/root.ext{KEY=value,...}. */
public class FileName {

	private String name;
	private String quals = "";

	public FileName(String text) {
		String s = (text == null) ? "" : text.trim();
		int q = s.indexOf('{');
		if (q > 0) {
			quals = s.substring(q);
			s = s.substring(0, q);
		}
		name = s;
	}

	/** The name without qualifiers. */
	public String getFullName() {
		return name;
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
		return (dot > slash + 1) ? dot : -1;
	}

	/** The name without its extension. */
	public String getRoot() {
		int e = extStart();
		return (e < 0) ? name : name.substring(0, e);
	}

	/** Set the extension (without the dot). */
	public void setExt(String ext) {
		name = getRoot() + "." + ext;
	}

	public String toString() {
		return name + quals;
	}
}
