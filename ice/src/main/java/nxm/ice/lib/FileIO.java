/*
 * Hands out byte arrays backed by Native allocations and remembers each array's handle, so
 * freeBuffer releases exactly the memory that allocBuffer obtained.
 */
package nxm.ice.lib;

import java.util.IdentityHashMap;
import java.util.Map;

import nxm.sys.lib.Native;

/**
 * Buffers for fast file transfers. Each buffer is kept in the Native table by its handle until it
 * is freed.
 */
public class FileIO {

	/**
	 * Keyed by identity, not content, so two buffers holding equal bytes still map to their own
	 * handles.
	 */
	private static final Map<byte[], Long> handles = new IdentityHashMap<byte[], Long>();

	/** Allocate a transfer buffer of the given number of bytes. */
	public static synchronized byte[] allocBuffer(int bytes) {
		long handle = Native.alloc(bytes);
		byte[] buf = Native.getBuffer(handle);
		handles.put(buf, handle);
		return buf;
	}

	/** Free a buffer made by allocBuffer (others are left alone). */
	public static synchronized void freeBuffer(byte[] buf) {
		Long handle = handles.remove(buf);
		// A null handle means the array was never registered here or was already freed, so a
		// second free does nothing.
		if (handle != null) Native.free(handle);
	}
}
