/*
 * Command-line entry point. It finds the command class in each tree of trees in turn and creates
 * it through getInstanceForClassName. It gives the command a Midas context, the remaining
 * arguments, a terminal and a results table, runs its life cycle and prints its results. Only
 * MidasException becomes an ERROR line and status 1; other exceptions leave run unhandled.
 */
package nxm.sys.lib;

import java.util.Arrays;

/**
 * Runs one command: Shell COMMAND ARG ... [NAME=value ...] [/SWITCH[=value] ...]. The command's
 * class is nxm.TREE.prim.COMMAND (in lower case) in an option tree the Shell knows. When the
 * command ends its stored results are printed as NAME = value. An error prints ERROR: message and
 * gives exit status 1.
 */
public class Shell {

	/** The option trees searched for commands. */
	public static final String[] trees = { "ICE" };

	public static void main(String[] argv) {
		System.exit(run(argv));
	}

	/** Run a command line; returns the exit status (0, or 1 after an error). */
	public static int run(String... argv) {
		try {
			if (argv.length == 0) throw new MidasException("Usage: shell COMMAND ARG ... [NAME=value ...] [/SWITCH[=value] ...]");
			String command = argv[0];
			Midas M = new Midas();
			Primitive prim = null;
			String tree = null;
			for (String t : trees) {
				// Both parts are lower-cased, so "ADD" and "add" in tree ICE both look for
				// nxm.ice.prim.add.
				String name = "nxm." + t.toLowerCase() + ".prim." + command.toLowerCase();
				// The first tree that holds the class wins; later trees are not searched.
				if (exists(name)) {
					prim = (Primitive) getInstanceForClassName(name);
					tree = t;
					break;
				}
			}
			if (prim == null) throw new MidasException("Unknown command " + command);
			prim.M = M;
			// The arguments after the command name go to Args; argv itself is not changed.
			prim.MA = new Args(M, tree, command, Arrays.copyOfRange(argv, 1, argv.length));
			prim.MT = new Terminal();
			prim.MR = new Results();
			prim.verbose = prim.MA.getState("/VERBOSE");
			prim.run();
			for (String key : prim.MR.getKeys())
				System.out.println(key + " = " + prim.MR.get(key));
			return 0;
		} catch (MidasException e) {
			// Flushing standard output first keeps any results already printed ahead of the error
			// line.
			System.out.flush();
			System.err.println("ERROR: " + e.getMessage());
			return 1;
		}
	}

	private static boolean exists(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** A new instance of a class by its name (no-argument constructor). */
	public static Object getInstanceForClassName(String name) {
		try {
			return Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (java.lang.reflect.InvocationTargetException e) {
			// A MidasException thrown by the constructor passes out unchanged, keeping its own
			// message.
			if (e.getCause() instanceof MidasException) throw (MidasException) e.getCause();
			throw new MidasException("Unable to create an instance of " + name + ": " + e.getCause());
		} catch (ReflectiveOperationException | LinkageError e) {
			throw new MidasException("Unable to create an instance of " + name + ": " + e);
		}
	}

	/** Load a native library; false when it is absent. */
	public static boolean loadLibrary(String name) {
		try {
			System.loadLibrary(name);
			return true;
		} catch (UnsatisfiedLinkError | SecurityException e) {
			return false;
		}
	}

	/** Load the native library of a class of an option tree's area (such as sys, libm, Fft). */
	public static boolean loadLibrary(String tree, String area, String name) {
		// The three parts are joined with nothing between them, so tree "X", area "Y" and name "Z"
		// load the library "XYZ".
		return loadLibrary(tree + area + name);
	}
}
