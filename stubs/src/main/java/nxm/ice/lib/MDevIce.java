/*
 * Keys live in one static map that every instance shares, keyed by alias, index and key, and
 * setKey stores a copy of the caller's bytes.
 */
package nxm.ice.lib;

import java.util.HashMap;
import java.util.Map;

import nxm.sys.lib.Args;

/**
 * Stand-in for the ICE card device (the card is hardware and is not rebuilt here). It keeps each
 * alias's key data in memory: what setKey stores, getKey returns, for as long as the program runs.
 */
public class MDevIce {

	private static final Map<String, byte[]> store = new HashMap<String, byte[]>();
	private final String alias;
	private boolean isOpen;

	public MDevIce(Args MA, String alias) {
		this.alias = alias;
	}

	/** The configuration of the card an alias names. */
	public static String getConfig(Args MA, String alias) {
		return "DEV=" + alias;
	}

	/** Open the card (1), or 0 for a blank alias. */
	public int open() {
		isOpen = alias != null && alias.trim().length() > 0;
		return isOpen ? 1 : 0;
	}

	/** Reset the card (1 when open). */
	public int reset(int flags) {
		return isOpen ? 1 : 0;
	}

	/** Store len bytes for a key of an index; returns the bytes stored. */
	public int setKey(int index, int key, byte[] buf, int len) {
		if (!isOpen) return 0;
		byte[] b = new byte[len];
		System.arraycopy(buf, 0, b, 0, len);
		synchronized (store) {
			store.put(alias + ":" + index + ":" + key, b);
		}
		return len;
	}

	/** Read up to len bytes of a key of an index; returns the bytes read (0 when none were stored). */
	public int getKey(int index, int key, byte[] buf, int len) {
		if (!isOpen) return 0;
		byte[] b;
		synchronized (store) {
			b = store.get(alias + ":" + index + ":" + key);
		}
		if (b == null) return 0;
		int n = Math.min(len, b.length);
		System.arraycopy(b, 0, buf, 0, n);
		return n;
	}

	public void close() {
		isOpen = false;
	}
}
