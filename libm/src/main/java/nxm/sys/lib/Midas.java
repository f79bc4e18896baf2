/*
 * Routes command messages: info and warning print to standard output, warnings with a prefix, and
 * error never returns because it throws MidasException.
 */
package nxm.sys.lib;

/** The message channel of a running command: information, warnings and errors. */
public class Midas {

	/** Print an information line. */
	public void info(String text) {
		System.out.println(text);
	}

	/** Print a warning line. */
	public void warning(String text) {
		System.out.println("WARNING: " + text);
	}

	/** Print a deprecation warning. */
	public void deprecate(String text) {
		warning("Deprecated: " + text);
	}

	/** End the command with an error. */
	public void error(String text) {
		throw new MidasException(text);
	}
}
