package nxm.sys.inc;

/** An object linked into a chain of processing objects. */
public interface Chainable {

	/** The next link of the chain (or null). */
	public Object getNextLink();

	/** The previous link of the chain (or null). */
	public Object getPrevLink();
}
