/*
 * Holds a little-endian byte buffer together with its format. mode sets the scalars per element
 * (spa), type sets the bytes per scalar, and bpe and size are derived from them. setType
 * recomputes spa and bpe, and setSize reallocates buf to match, so mode must be set before either
 * is called. Scalars are read and written through Convert by scalar index. The constructors and
 * parse turn numbers, arrays and text into the matching type.
 */
package nxm.sys.lib;

/**
 * A buffer of data elements of one format: mode 'S' (one scalar an element) or 'C' (two), and a
 * type code (B, I, L, X, F, D, A). The bytes are little-endian.
 */
public class Data {

	/** The bytes. */
	public byte[] buf;
	/** Mode: 'S' scalar or 'C' complex. */
	public byte mode = 'S';
	/** Type code. */
	public byte type = 'D';
	/** Scalars per element. */
	public int spa = 1;
	/** Bytes per element. */
	public int bpe = 8;
	/** Number of elements. */
	public int size;

	public Data() {
		buf = new byte[0];
	}

	/** A buffer of size elements of a format such as "CF". */
	public Data(String format, int size) {
		// mode is set first because setType reads it to compute spa and bpe.
		mode = (byte) format.charAt(0);
		setType((byte) format.charAt(1));
		// This allocates size*bpe zeroed bytes, 8 per element for "CF".
		setSize(size);
	}

	/** Bytes from boff of a buffer, of the given type and scalars per element. */
	public Data(byte[] in, int boff, int bytes, byte type, int spa) {
		// spa 2 means complex. The mode goes in before setType for the same reason as above.
		this.mode = (byte) (spa == 2 ? 'C' : 'S');
		setType(type);
		buf = new byte[bytes];
		System.arraycopy(in, boff, buf, 0, bytes);
		// A trailing partial element is not counted in size, though its bytes stay in buf.
		size = bytes / bpe;
	}

	/** Text as 'A' data (8 characters an element). */
	public Data(String value) {
		setType((byte) 'A');
		// Text is rounded up to whole 8-character elements: 9 characters give 2 elements, or 16
		// bytes, with blanks padding the end.
		setSize((value.length() + 7) / 8);
		Convert.packS(buf, 0, buf.length, value);
	}

	public Data(double value) {
		this(new double[] { value });
	}

	public Data(float value) {
		this(new float[] { value });
	}

	public Data(int value) {
		this(new int[] { value });
	}

	public Data(byte[] value) {
		setType((byte) 'B');
		// The array is copied, so later changes to value do not reach the Data.
		buf = value.clone();
		size = buf.length;
	}

	public Data(short[] value) {
		setType((byte) 'I');
		setSize(value.length);
		for (int i = 0; i < value.length; i++) Convert.packI(buf, 2 * i, value[i]);
	}

	public Data(int[] value) {
		setType((byte) 'L');
		setSize(value.length);
		for (int i = 0; i < value.length; i++) Convert.packL(buf, 4 * i, value[i]);
	}

	public Data(float[] value) {
		setType((byte) 'F');
		setSize(value.length);
		for (int i = 0; i < value.length; i++) Convert.packF(buf, 4 * i, value[i]);
	}

	public Data(double[] value) {
		setType((byte) 'D');
		setSize(value.length);
		for (int i = 0; i < value.length; i++) Convert.packD(buf, 8 * i, value[i]);
	}

	/** Data from any value: another Data (copied), text, a number or an array. */
	public Data(Object value) {
		Data d = from(value);
		// from returns a Data argument itself, so the buffer is cloned to keep the two
		// independent.
		buf = d.buf.clone();
		mode = d.mode;
		type = d.type;
		spa = d.spa;
		bpe = d.bpe;
		size = d.size;
	}

	private static Data from(Object value) {
		if (value instanceof Data) return (Data) value;
		// Integer, Short and Byte become 'L'; Float becomes 'F'; any other Number, Long included,
		// becomes 'D'; a Boolean becomes the int 1 or 0.
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) return new Data(((Number) value).intValue());
		if (value instanceof Float) return new Data(((Float) value).floatValue());
		if (value instanceof Number) return new Data(((Number) value).doubleValue());
		if (value instanceof Boolean) return new Data(((Boolean) value) ? 1 : 0);
		if (value instanceof byte[]) return new Data((byte[]) value);
		if (value instanceof short[]) return new Data((short[]) value);
		if (value instanceof int[]) return new Data((int[]) value);
		if (value instanceof float[]) return new Data((float[]) value);
		if (value instanceof double[]) return new Data((double[]) value);
		// Anything else becomes its text, so null becomes the 4-character text "null".
		return new Data(String.valueOf(value));
	}

	/** Data from text: an int for whole numbers, a double for other numbers, else 'A' text. */
	public static Data parse(String text) {
		String s = text.trim();
		try {
			// parseUnsignedInt lets "0xFFFFFFFF" through, as the int -1.
			if (s.toUpperCase().startsWith("0X")) return new Data(Integer.parseUnsignedInt(s.substring(2), 16));
			// "12" gives 'L' 12. "1.5", and "3000000000" (too big for an int), fall through to
			// 'D'. "abc" becomes 'A' text.
			return new Data(Integer.parseInt(s));
		} catch (NumberFormatException e) {
			try {
				return new Data(Double.parseDouble(s));
			} catch (NumberFormatException e2) {
				// The untrimmed text is kept, so blanks at the front survive; trailing blanks are
				// lost in unpackS.
				return new Data(text);
			}
		}
	}

	/** Scalars per element of a mode ('S' 1, 'C' 2). */
	public static int getSPA(byte mode) {
		return (mode == 'C') ? 2 : 1;
	}

	/** Bytes per scalar of a type. */
	public static int getBPS(byte type) {
		return Convert.bytesPerScalar(type);
	}

	/** Bytes per element of a format such as "CF" (a leading count multiplies, as in "8A"). */
	public static int getBPA(String format) {
		int i = 0;
		while (i < format.length() && Character.isDigit(format.charAt(i))) i++;
		// "8A" gives a count of 8 and 8*8 = 64 bytes. "CF" has no count and gives 1*2*4 = 8 bytes.
		int count = (i > 0) ? Integer.parseInt(format.substring(0, i)) : 1;
		String f = format.substring(i);
		// A single letter is a type only, with one scalar.
		if (f.length() == 1) return count * getBPS((byte) f.charAt(0));
		return count * getSPA((byte) f.charAt(0)) * getBPS((byte) f.charAt(1));
	}

	public void setType(byte type) {
		this.type = type;
		spa = getSPA(mode);
		// An unknown type counts as 1 byte per scalar, so bpe stays positive.
		bpe = spa * Math.max(1, getBPS(type));
		// buf is null during the first setType in a constructor, and setSize then sets size.
		if (buf != null) size = buf.length / bpe;
	}

	/** Resize to n elements, keeping the leading bytes. */
	public void setSize(int n) {
		byte[] b = new byte[n * bpe];
		// The leading bytes are kept; growing adds zeros at the end and shrinking cuts from the
		// end.
		if (buf != null) System.arraycopy(buf, 0, b, 0, Math.min(buf.length, b.length));
		buf = b;
		size = n;
	}

	/** Scalar i as a double. */
	public double getD(int i) {
		// i counts scalars, not elements, so 'C' data have 2*size of them.
		return Convert.getScalar(buf, 0, type, i);
	}

	/** Scalar i as an int. */
	public int getP(int i) {
		return (int) Math.round(getD(i));
	}

	/** Set scalar i. */
	public void setD(int i, double value) {
		Convert.setScalar(buf, 0, type, i, value);
	}

	public double toD() {
		return getD(0);
	}

	public float toF() {
		return (float) getD(0);
	}

	public int toL() {
		// 'A' data are parsed as text, so "0x10" gives 16 and "abc" throws a MidasException.
		if (type == 'A') return Convert.s2l(toString());
		return getP(0);
	}

	/** All scalars as doubles (zeros unless copy). */
	public double[] castD(boolean copy) {
		double[] d = new double[size * spa];
		// Without copy the array has the right length but holds only zeros.
		if (copy) for (int i = 0; i < d.length; i++) d[i] = getD(i);
		return d;
	}

	/** All scalars as floats (zeros unless copy). */
	public float[] castF(boolean copy) {
		float[] f = new float[size * spa];
		if (copy) Convert.bb2ja(buf, 0, type, f, 0, (byte) 'F', f.length);
		return f;
	}

	/** Write doubles made by castD back (only if copy). */
	public void uncast(double[] d, boolean copy) {
		// Only as many scalars as both the array and the buffer hold are written back.
		if (copy) for (int i = 0; i < Math.min(d.length, size * spa); i++) setD(i, d[i]);
	}

	/** Write floats made by castF back (only if copy). */
	public void uncast(float[] f, boolean copy) {
		if (copy) Convert.ja2bb(f, 0, (byte) 'F', buf, 0, type, Math.min(f.length, size * spa));
	}

	public void packD(int off, double value) {
		Convert.packD(buf, off, value);
	}

	public void packI(int off, short value) {
		Convert.packI(buf, off, value);
	}

	public void packL(int off, int value) {
		Convert.packL(buf, off, value);
	}

	public void packS(int off, int len, String value) {
		Convert.packS(buf, off, len, value);
	}

	public double unpackD(int off) {
		return Convert.unpackD(buf, off);
	}

	public short unpackI(int off) {
		return Convert.unpackI(buf, off);
	}

	public int unpackL(int off) {
		return Convert.unpackL(buf, off);
	}

	public String unpackS(int off, int len) {
		return Convert.unpackS(buf, off, len);
	}

	/** The value as text: the characters of 'A' data, else the scalars separated by commas. */
	public String toString() {
		// For 'A' data the trailing blanks and NULs are dropped.
		if (type == 'A') return Convert.unpackS(buf, 0, buf.length);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size * spa; i++) {
			if (i > 0) sb.append(',');
			double v = getD(i);
			// 'F' and 'D' print as Java doubles, such as "1.5". Integer types print as whole
			// numbers, so an 'L' 3 is "3", not "3.0".
			if (type == 'F' || type == 'D') sb.append(v);
			else sb.append((long) v);
		}
		return sb.toString();
	}
}
