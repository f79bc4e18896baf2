/*
 * Writes command output lines to standard output, the same stream Shell prints results on.
 */
package nxm.sys.lib;

/** The terminal a command writes lines to. */
public class Terminal {

	public void writeln(String text) {
		System.out.println(text);
	}
}
