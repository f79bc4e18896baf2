/*
 * Runs command lines through Shell.run end to end and checks the status it returns, the text it
 * prints and any file it writes. The run helper points System.out and System.err at in-memory
 * buffers for one call, then restores the real streams in a finally block. A failing assertion
 * therefore never leaves later tests printing into a buffer.
 */
package nxm.sys.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class ShellTest {

  /** Runs a command line, asserts its status and returns { stdout, stderr }. */
  private static String[] run(int status, String... words) {
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream bo = new ByteArrayOutputStream(), be = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bo, true));
    System.setErr(new PrintStream(be, true));
    try {
      // The status is checked inside the try so that the real streams are restored even when this
      // assertion throws.
      assertEquals(status, Shell.run(words));
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return new String[] {bo.toString(), be.toString()};
  }

  /** A command found by name in the ICE tree runs to its end and prints; an absolute file name is a parameter, not a switch. */
  @Test
  public void commandRunsAndPrints() {
    // The absolute path contains a second '/' and a '.', so it cannot match Args' switch pattern,
    // which must match the whole word; it is taken as a positional value.
    File f = new File("shell/sh.tmp").getAbsoluteFile();
    f.getParentFile().mkdirs();
    // Start without a file left over from an earlier run.
    f.delete();
    String[] o = run(0, "ICEWAVE", f.getPath(), "ZERO", "SF", "100", "/STATS");
    assertTrue(o[0], o[0].contains("Size="));
    // 912 bytes is the 512-byte header plus 100 SF elements of 4 bytes each. By
    // DataFile.writeHeader, any extended keywords would start at byte 1024 and make the file
    // longer, so this also shows that none were written.
    assertEquals(512 + 400, f.length());
  }

  /** An unknown command is a MidasException: ERROR on stderr, nothing on stdout, status 1. */
  @Test
  public void unknownCommandIsAnError() {
    String[] o = run(1, "nosuch", "x");
    assertEquals("", o[0]);
    assertEquals("ERROR: Unknown command nosuch", o[1].trim());
  }
}
