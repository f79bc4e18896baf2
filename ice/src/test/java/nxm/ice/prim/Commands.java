/*
 * Captures a Shell command's console output so tests can check its error messages as well as its
 * status.
 */
package nxm.ice.prim;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import nxm.sys.lib.Shell;

/** Runs command lines through the Shell for the tests. */
public class Commands {

  /** Runs a command line, asserts its status and returns stdout plus stderr. */
  public static String run (int status, String... words) {
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(bo, true);
    // Both streams go to one buffer. The finally block restores them even when the status
    // assertion fails, so later output is not lost.
    System.setOut(ps); System.setErr(ps);
    try { assertEquals(status, Shell.run(words)); }
    finally { System.setOut(out); System.setErr(err); }
    return bo.toString();
  }
}
