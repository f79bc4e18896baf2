/*
 * Holds a file's keywords in two insertion-ordered maps and converts each map to its stored form:
 * main keywords as NUL-terminated name=value text in a fixed header area, and extended keywords as
 * binary records aligned to 8 bytes. Both unpack methods clear their map first, so unpacking
 * replaces rather than merges.
 */
package nxm.sys.lib;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The keywords of a data file: main keywords (text, kept in the 512-byte header) and extended
 * keywords (kept after the data, each as: int record length, short length of what follows the
 * value, byte tag length, byte type, value, tag, padding to 8 bytes).
 */
public class Keywords {

	private final Map<String, String> main = new LinkedHashMap<String, String>();
	private final Map<String, Object> ext = new LinkedHashMap<String, Object>();

	/** Set an extended keyword: an Integer, Long, Double, String or Data. */
	public void put(String name, Object value) {
		ext.put(name, value);
	}

	/** An extended keyword's value, or null. */
	public Object get(String name) {
		return ext.get(name);
	}

	public void remove(String name) {
		ext.remove(name);
	}

	public int getL(String name, int def) {
		Object o = ext.get(name);
		// A missing keyword gives the default, and a present one is converted by Convert whatever
		// its stored type.
		return (o == null) ? def : Convert.o2l(o);
	}

	public double getD(String name, double def) {
		Object o = ext.get(name);
		return (o == null) ? def : Convert.o2d(o);
	}

	public void putMain(String name, String value) {
		main.put(name, value);
	}

	public void removeMain(String name) {
		main.remove(name);
	}

	/** A main keyword's value, or null. */
	public String getMain(String name) {
		return main.get(name);
	}

	/** Copy all keywords of another set. */
	public void putAll(Keywords k) {
		main.putAll(k.main);
		ext.putAll(k.ext);
	}

	/** Main keywords into the header (length at 160, text at 164, 92 bytes). */
	void packMain(byte[] hb) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : main.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\0');
		byte[] b = sb.toString().getBytes(StandardCharsets.ISO_8859_1);
		if (b.length > 92) throw new MidasException("Main keywords too long: " + sb);
		// The whole 92-byte area is cleared so that shorter text leaves nothing of an earlier
		// header behind.
		java.util.Arrays.fill(hb, 164, 256, (byte) 0);
		System.arraycopy(b, 0, hb, 164, b.length);
		Convert.packL(hb, 160, b.length);
	}

	void unpackMain(byte[] hb) {
		main.clear();
		// The stored length is clamped to 0..92, so a corrupt header cannot make the read leave
		// the keyword area.
		int len = Math.min(92, Math.max(0, Convert.unpackL(hb, 160)));
		for (String kv : new String(hb, 164, len, StandardCharsets.ISO_8859_1).split("\0")) {
			int eq = kv.indexOf('=');
			// Pieces with no '=', or with '=' as the first character, are dropped.
			if (eq > 0) main.put(kv.substring(0, eq), kv.substring(eq + 1));
		}
	}

	/** The extended keywords as bytes. */
	byte[] packExt() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (Map.Entry<String, Object> e : ext.entrySet()) {
			Object v = e.getValue();
			byte type;
			byte[] val;
			// Integer is tested before Long and Number, so Integer becomes 'L' and Long 'X', while
			// any other Number, such as Float or Short, is stored as a double 'D'.
			if (v instanceof Integer) {
				type = 'L';
				val = new byte[4];
				Convert.packL(val, 0, (Integer) v);
			} else if (v instanceof Long) {
				type = 'X';
				val = new byte[8];
				Convert.packX(val, 0, (Long) v);
			} else if (v instanceof Number) {
				type = 'D';
				val = new byte[8];
				Convert.packD(val, 0, ((Number) v).doubleValue());
			} else if (v instanceof Data && ((Data) v).type != 'A') {
				type = ((Data) v).type;
				val = ((Data) v).buf;
			} else {
				type = 'A';
				val = String.valueOf(v).getBytes(StandardCharsets.ISO_8859_1);
			}
			byte[] tag = e.getKey().getBytes(StandardCharsets.ISO_8859_1);
			int n = 8 + val.length + tag.length;
			// The record size is rounded up to a multiple of 8: an Integer tagged "ABC" has n =
			// 8+4+3 = 15, giving lkey 16 and a short field of 16-8-4 = 4, which covers the tag and
			// one pad byte.
			int lkey = (n + 7) / 8 * 8;
			byte[] rec = new byte[lkey];
			Convert.packL(rec, 0, lkey);
			Convert.packI(rec, 4, (short) (lkey - 8 - val.length));
			rec[6] = (byte) tag.length;
			rec[7] = type;
			System.arraycopy(val, 0, rec, 8, val.length);
			System.arraycopy(tag, 0, rec, 8 + val.length, tag.length);
			out.write(rec, 0, lkey);
		}
		return out.toByteArray();
	}

	void unpackExt(byte[] b) {
		ext.clear();
		int off = 0;
		while (off + 8 <= b.length) {
			int lkey = Convert.unpackL(b, off);
			// Reading stops at a record too short for its own header or one that runs past the
			// end, and any bytes after it are ignored.
			if (lkey < 8 || off + lkey > b.length) break;
			// This inverts the packing: with lkey 16 and a short field of 4, lval is 4.
			int lval = lkey - 8 - Convert.unpackI(b, off + 4);
			int ltag = b[off + 6] & 0xFF;
			byte type = b[off + 7];
			String tag = new String(b, off + 8 + lval, ltag, StandardCharsets.ISO_8859_1);
			Object v;
			if (type == 'L') v = Convert.unpackL(b, off + 8);
			else if (type == 'X') v = Convert.unpackX(b, off + 8);
			else if (type == 'D') v = Convert.unpackD(b, off + 8);
			else if (type == 'A') v = new String(b, off + 8, lval, StandardCharsets.ISO_8859_1);
			else v = new Data(b, off + 8, lval, type, 1);
			ext.put(tag, v);
			off += lkey;
		}
	}
}
