package nxm.sys.lib;

/**
 * Conversions between values, objects, strings and little-endian byte buffers.
 * Type codes: B 1 byte, I 2-byte short, L 4-byte int, X 8-byte long, F float, D double, A 8 characters.
 */
public class Convert {

	/** Pack a byte. */
	public static void packB(byte[] buf, int off, byte value) {
		buf[off] = value;
	}

	/** Pack a 2-byte short, little-endian. */
	public static void packI(byte[] buf, int off, short value) {
		buf[off] = (byte) value;
		// The arithmetic shift moves the high byte down, and the cast keeps its low 8 bits.
		buf[off + 1] = (byte) (value >> 8);
	}

	/** Pack a 4-byte int, little-endian. */
	public static void packL(byte[] buf, int off, int value) {
		for (int i = 0; i < 4; i++)
			buf[off + i] = (byte) (value >> (8 * i));
	}

	/** Pack an 8-byte long, little-endian. */
	public static void packX(byte[] buf, int off, long value) {
		for (int i = 0; i < 8; i++)
			buf[off + i] = (byte) (value >> (8 * i));
	}

	/** Pack a float, little-endian. */
	public static void packF(byte[] buf, int off, float value) {
		packL(buf, off, Float.floatToRawIntBits(value));
	}

	/** Pack a double, little-endian. */
	public static void packD(byte[] buf, int off, double value) {
		packX(buf, off, Double.doubleToRawLongBits(value));
	}

	/** Pack a string into len bytes, padded with blanks. */
	public static void packS(byte[] buf, int off, int len, String value) {
		for (int i = 0; i < len; i++)
			buf[off + i] = (byte) (i < value.length() ? value.charAt(i) : ' ');
	}

	public static byte unpackB(byte[] buf, int off) {
		return buf[off];
	}

	public static short unpackI(byte[] buf, int off) {
		// The low byte is masked so its sign bit does not spread. The high byte keeps its sign,
		// which gives a signed short.
		return (short) ((buf[off] & 0xFF) | (buf[off + 1] << 8));
	}

	public static int unpackL(byte[] buf, int off) {
		// The lower three bytes are masked for the same reason. The top byte needs no mask because
		// shifting left by 24 drops the sign-extended bits.
		return (buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8) | ((buf[off + 2] & 0xFF) << 16) | (buf[off + 3] << 24);
	}

	public static long unpackX(byte[] buf, int off) {
		// The low word is masked to 32 bits, or a negative low half would set every upper bit.
		return (unpackL(buf, off) & 0xFFFFFFFFL) | ((long) unpackL(buf, off + 4) << 32);
	}

	public static float unpackF(byte[] buf, int off) {
		return Float.intBitsToFloat(unpackL(buf, off));
	}

	public static double unpackD(byte[] buf, int off) {
		return Double.longBitsToDouble(unpackX(buf, off));
	}

	/** Unpack len bytes as a string, trailing blanks and nulls removed. */
	public static String unpackS(byte[] buf, int off, int len) {
		int n = len;
		while (n > 0 && (buf[off + n - 1] == ' ' || buf[off + n - 1] == 0)) n--;
		return new String(buf, off, n, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/** Reverse the byte order of n 2-byte values in place. */
	public static void swap2(byte[] buf, int off, int n) {
		swap(buf, off, n, 2);
	}

	/** Reverse the byte order of n 4-byte values in place. */
	public static void swap4(byte[] buf, int off, int n) {
		swap(buf, off, n, 4);
	}

	/** Reverse the byte order of n values of the given size in place. */
	public static void swap(byte[] buf, int off, int n, int size) {
		for (int k = 0; k < n; k++, off += size) {
			// i < j leaves the middle byte of an odd size in place, and a size of 1 swaps nothing.
			for (int i = 0, j = size - 1; i < j; i++, j--) {
				byte b = buf[off + i];
				buf[off + i] = buf[off + j];
				buf[off + j] = b;
			}
		}
	}

	/** Bytes per scalar of a type code. */
	public static int bytesPerScalar(byte type) {
		switch (type) {
		case 'B': return 1;
		case 'I': return 2;
		case 'L': case 'F': return 4;
		// An 'A' scalar is 8 characters.
		case 'X': case 'D': case 'A': return 8;
		// Unknown codes give -1, which is why Data and DataFile wrap this in Math.max(1, ...).
		default: return -1;
		}
	}

	/** Read scalar i of the given type from a buffer. */
	public static double getScalar(byte[] buf, int off, byte type, int i) {
		switch (type) {
		// 'B' bytes are signed, from -128 to 127.
		case 'B': return buf[off + i];
		case 'I': return unpackI(buf, off + 2 * i);
		case 'L': return unpackL(buf, off + 4 * i);
		// A long beyond 2^53 loses precision as a double.
		case 'X': return unpackX(buf, off + 8 * i);
		case 'F': return unpackF(buf, off + 4 * i);
		case 'D': return unpackD(buf, off + 8 * i);
		// 'A' has no numeric value here and throws like any unknown code.
		default: throw new MidasException("Unsupported data type " + (char) type);
		}
	}

	/** Write scalar i of the given type to a buffer, rounding and clipping for integer types. */
	public static void setScalar(byte[] buf, int off, byte type, int i, double value) {
		switch (type) {
		// clip rounds first and then clamps, so 300.4 stores 127 as a 'B' and -2.5 stores -2,
		// since Math.round rounds halves up.
		case 'B': buf[off + i] = (byte) clip(value, Byte.MIN_VALUE, Byte.MAX_VALUE); break;
		case 'I': packI(buf, off + 2 * i, (short) clip(value, Short.MIN_VALUE, Short.MAX_VALUE)); break;
		case 'L': packL(buf, off + 4 * i, (int) clip(value, Integer.MIN_VALUE, Integer.MAX_VALUE)); break;
		// 'X' is not clipped; Math.round already saturates at the long range.
		case 'X': packX(buf, off + 8 * i, Math.round(value)); break;
		case 'F': packF(buf, off + 4 * i, (float) value); break;
		case 'D': packD(buf, off + 8 * i, value); break;
		default: throw new MidasException("Unsupported data type " + (char) type);
		}
	}

	private static long clip(double value, long min, long max) {
		return Math.max(min, Math.min(max, Math.round(value)));
	}

	/** Convert n scalars from one type to another (the buffers may be the same). */
	public static void type(byte[] in, int ioff, byte itype, byte[] out, int ooff, byte otype, int n) {
		// The values are all read before any is written, so the input and output may share a
		// buffer. Widening in place, for example 'I' to 'F', would otherwise overwrite input that
		// has not been read yet.
		double[] v = new double[n];
		for (int i = 0; i < n; i++) v[i] = getScalar(in, ioff, itype, i);
		for (int i = 0; i < n; i++) setScalar(out, ooff, otype, i, v[i]);
	}

	/** Convert n scalars of a byte buffer into a float array. */
	public static void bb2ja(byte[] in, int ioff, byte itype, float[] out, int ooff, byte otype, int n) {
		for (int i = 0; i < n; i++) out[ooff + i] = (float) getScalar(in, ioff, itype, i);
	}

	/** Convert n floats into scalars of a byte buffer. */
	public static void ja2bb(float[] in, int ioff, byte itype, byte[] out, int ooff, byte otype, int n) {
		for (int i = 0; i < n; i++) setScalar(out, ooff, otype, i, in[ioff + i]);
	}

	/** An array as bytes: byte[] as is, float[] packed little-endian. */
	public static byte[] o2ba(Object o) {
		// A byte[] and a Data's bytes are returned as they are, so writing to the result changes
		// the source.
		if (o instanceof byte[]) return (byte[]) o;
		if (o instanceof Data) return ((Data) o).buf;
		if (o instanceof float[]) {
			float[] f = (float[]) o;
			byte[] b = new byte[f.length * 4];
			ja2bb(f, 0, (byte) 'F', b, 0, (byte) 'F', f.length);
			return b;
		}
		if (o instanceof double[]) {
			double[] d = (double[]) o;
			byte[] b = new byte[d.length * 8];
			for (int i = 0; i < d.length; i++) packD(b, i * 8, d[i]);
			return b;
		}
		// Any other object, null included, throws.
		throw new MidasException("Cannot convert " + o + " to bytes");
	}

	public static Object d2o(double value) {
		return Double.valueOf(value);
	}

	public static Object l2o(int value) {
		return Integer.valueOf(value);
	}

	/** An int as hexadecimal text. */
	public static String l2x(int value) {
		return Integer.toHexString(value).toUpperCase();
	}

	/** An object (number, Data or text) as a double. */
	public static double o2d(Object o) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		if (o instanceof Data) return ((Data) o).toD();
		return s2d(o.toString());
	}

	/** An object (number, Data or text) as an int. */
	public static int o2l(Object o) {
		if (o instanceof Data) return ((Data) o).toL();
		// Values outside the int range keep only their low 32 bits through the int cast.
		return (int) o2x(o);
	}

	/** An object (number, Data or text) as a long. */
	public static long o2x(Object o) {
		// Integer-typed numbers are taken exactly; Double and Float go through rounding below.
		if (o instanceof Number && !(o instanceof Double || o instanceof Float)) return ((Number) o).longValue();
		if (o instanceof String && ((String) o).trim().toUpperCase().startsWith("0X"))
			return Long.parseLong(((String) o).trim().substring(2), 16);
		// Text that is not a number throws in s2d, and null throws a NullPointerException from
		// toString.
		return Math.round(o2d(o));
	}

	/** An object as text. */
	public static String o2s(Object o) {
		return (o == null) ? null : o.toString();
	}

	/** Text as an int (decimal, 0x hexadecimal, or a real number rounded). */
	public static int s2l(String s) {
		// "2.5" rounds to 3, and "0x10" is 16.
		return (int) o2x(s);
	}

	/** Text as a double. */
	public static double s2d(String s) {
		try {
			// Surrounding blanks are allowed.
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			throw new MidasException("Bad number: " + s);
		}
	}

	/** The Midas context behind a reference (a primitive, a file, a Midas), or a new one. */
	public static Midas ref2Midas(Object ref) {
		// The checks run in order: a Midas itself, then a Primitive's context, then a DataFile's
		// context if it has one. Anything else gets a new Midas.
		if (ref instanceof Midas) return (Midas) ref;
		if (ref instanceof Primitive) return ((Primitive) ref).M;
		if (ref instanceof DataFile && ((DataFile) ref).M != null) return ((DataFile) ref).M;
		return new Midas();
	}
}
