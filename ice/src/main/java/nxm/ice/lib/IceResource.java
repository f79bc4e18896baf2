/*
 * A thin pass-through to Native, so memory from malloc must be released with free_mem on the same
 * handle.
 */
package nxm.ice.lib;

import nxm.sys.lib.Native;

/**
 * <code>IceResource.java</code> gives memory to the ICE libraries through Native: malloc returns
 * a handle (an address, see Native) and free_mem frees it.
 */
public class IceResource {

    public static long malloc(int bytes) { return Native.alloc(bytes); }

    public static void free_mem(long handle) { Native.free(handle); }
}
