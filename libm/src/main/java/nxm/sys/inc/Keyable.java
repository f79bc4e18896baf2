package nxm.sys.inc;

/** An object whose settings can be listed, set and read by key. */
public interface Keyable {

	/** The names of the keys. */
	public String[] getKeys();

	/** Set a key; returns the value set. */
	public Object setKey(String key, Object value);

	/** Get a key's value. */
	public Object getKey(String key);
}
