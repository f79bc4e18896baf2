/*
 * An unchecked exception that carries the message of a failed command.
 */
package nxm.sys.lib;

/** An error that ends the running command; the Shell prints its message. */
public class MidasException extends RuntimeException {

	public MidasException(String message) {
		super(message);
	}
}
