/*
 * Emulates native memory with a static table of byte arrays keyed by handle. The copy methods
 * resolve a handle through getBuffer and use its low 32 bits plus the given offset as the array
 * position. castF and uncastF are a pair, called in that order, to write float edits back into the
 * source bytes.
 */
package nxm.sys.lib;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Buffers addressed by handle, in pure Java (no native libraries exist here): alloc gives a handle
 * (&gt; 0) to a byte buffer kept in a table, and the copy functions move bytes through handles.
 * A handle is an address: handle+n addresses byte n of its buffer (the low 32 bits are the offset).
 */
public class Native {

	/** Use native math libraries (none here). */
	public static boolean useMath = false;
	/** Use CUDA libraries (none here). */
	public static boolean useCuda = false;

	/**
	 * Keys are base handles only, whose low 32 bits are zero.
	 */
	private static final Map<Long, byte[]> buffers = new HashMap<Long, byte[]>();
	/**
	 * Keyed by array identity, so each float array maps back to the exact byte array it came from.
	 */
	private static final Map<float[], byte[]> casts = new IdentityHashMap<float[], byte[]>();
	private static long next = 1;

	/** Allocate a buffer of bytes; returns its handle, or -1 for a bad size. */
	public static synchronized long alloc(int bytes) {
		if (bytes < 0) return -1;
		// The counter sits in the high 32 bits: the first handle is 1<<32 = 4294967296, and
		// handle+16 addresses byte 16 of that buffer.
		long handle = (next++) << 32;
		buffers.put(handle, new byte[bytes]);
		return handle;
	}

	/** Free the buffer of a handle. */
	public static synchronized void free(long handle) {
		buffers.remove(handle);
	}

	/** The buffer of a handle (for handle+n, the buffer of handle). */
	public static synchronized byte[] getBuffer(long handle) {
		// Masking off the low 32 bits maps handle+n back to its base entry.
		byte[] buf = buffers.get(handle & ~0xFFFFFFFFL);
		if (buf == null) throw new MidasException("Bad native buffer handle " + handle);
		return buf;
	}

	/** Copy bytes from a handle's buffer to an array. */
	public static void p2ja(long handle, int hoff, byte[] buf, int boff, int bytes) {
		// With handle = base+16 and hoff 4, the copy starts at byte 20 of the buffer.
		System.arraycopy(getBuffer(handle), (int) handle + hoff, buf, boff, bytes);
	}

	/** Copy bytes from an array to a handle's buffer. */
	public static void ja2p(byte[] buf, int boff, long handle, int hoff, int bytes) {
		System.arraycopy(buf, boff, getBuffer(handle), (int) handle + hoff, bytes);
	}

	/** Copy bytes between two handles' buffers. */
	public static void p2p(long from, int foff, long to, int toff, int bytes) {
		System.arraycopy(getBuffer(from), (int) from + foff, getBuffer(to), (int) to + toff, bytes);
	}

	/** The bytes of a buffer as floats; uncastF writes them back. */
	public static synchronized float[] castF(byte[] buf) {
		float[] f = new float[buf.length / 4];
		Convert.bb2ja(buf, 0, (byte) 'F', f, 0, (byte) 'F', f.length);
		casts.put(f, buf);
		return f;
	}

	/** Write floats made by castF back into their bytes. */
	public static synchronized void uncastF(float[] f) {
		// The mapping is removed, so a second uncastF on the same array does nothing.
		byte[] buf = casts.remove(f);
		if (buf != null) Convert.ja2bb(f, 0, (byte) 'F', buf, 0, (byte) 'F', f.length);
	}
}
