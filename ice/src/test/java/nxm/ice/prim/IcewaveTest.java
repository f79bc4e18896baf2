/*
 * Tests the icewave generator: the shapes SINE, WHITE, TRAMP, RAMP and NOTCH, output formats,
 * chirp stepping, errors for a bad format or shape, and a format change in the middle of a run.
 * The local run puts the output path after the command name, requires Shell.run to return 0 and
 * reads every scalar back through read. formatChangeRestarts instead drives an icewave instance by
 * hand through open, process, restart and close.
 */
package nxm.ice.prim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import nxm.sys.lib.Args;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Results;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Terminal;
import org.junit.Test;

public class IcewaveTest {

  private static final File DIR = new File("icewave");

  private static String path(String name) {
    DIR.mkdirs();
    return new File(DIR, name).getPath();
  }

  /** Runs icewave into a file and reads it back: all scalars, the file left in f[0]. */
  private static double[] run(DataFile[] f, String... args) {
    // Every run writes the same w.tmp, so each call replaces the previous output.
    String out = path("w.tmp");
    String[] words = new String[args.length + 2];
    words[0] = "icewave";
    words[1] = out;
    System.arraycopy(args, 0, words, 2, args.length);
    assertEquals(0, Shell.run(words));
    return read(f, out);
  }

  private static double[] read(DataFile[] f, String name) {
    DataFile df = new DataFile(new Midas(), name, "", "", 1);
    df.open();
    // spa is scalars per element, so 3000 complex elements read back as 6000 values.
    double[] v = new double[(int) df.getSize() * df.spa];
    nxm.sys.lib.Data d = df.getDataBuffer((int) df.getSize());
    df.read(d);
    for (int i = 0; i < v.length; i++) v[i] = d.getD(i);
    df.close();
    // The file is already closed here; it is handed back only so its header can be checked.
    if (f != null) f[0] = df;
    return v;
  }

  /** 1000 SF elements of a 100 Hz sine at rate 1000, with their header; CF (and CD, 16-byte elements) is cos + i sin; SI peaks at 30720. */
  @Test
  public void sineFormats() {
    DataFile[] f = new DataFile[1];
    double[] v = run(f, "SINE", "SF", "1000", "100", "1000", "0");
    // typeClass 1 means a type 1000 file.
    assertEquals(1000, f[0].typeClass * 1000);
    assertEquals("SF", f[0].getFormat());
    assertEquals(0.001, f[0].getXDelta(), 0);
    assertEquals(1000, v.length);
    // At 100 Hz and rate 1000 there are 10 samples to a cycle.
    for (int i = 0; i < 1000; i++) assertEquals(Math.sin(2 * Math.PI * 100 * i / 1000), v[i], 1e-6);
    for (String form : new String[] {"CF", "CD"}) {
      v = run(f, "SINE", form, "3000", "100", "1000");
      assertEquals(6000, v.length);
      for (int i = 0; i < 3000; i++) {
        assertEquals(Math.cos(2 * Math.PI * 100 * i / 1000), v[2 * i], 1e-6);
        assertEquals(Math.sin(2 * Math.PI * 100 * i / 1000), v[2 * i + 1], 1e-6);
      }
    }
    v = run(f, "SINE", "SI", "8", "250");
    // A peak at element 1 and a trough at element 3 mean a four-element period.
    assertEquals(30720, v[1], 0);
    assertEquals(-30720, v[3], 0);
  }

  /** WHITE has the /SDEV asked for; TRamp steps by 3 in SB and wraps 126 to -127; Ramp climbs to the peak 120 and restarts at -120. */
  @Test
  public void noiseAndRamps() {
    double[] v = run(null, "WHITE", "SF", "100000", "/SDEV=2");
    double s2 = 0;
    for (double x : v) s2 += x * x;
    // The RMS of 100000 samples must be within 0.02 of the requested 2.
    assertEquals(2, Math.sqrt(s2 / v.length), 0.02);
    v = run(null, "TRAMP", "SB", "50");
    assertEquals(3, v[0], 0);
    assertEquals(126, v[41], 0);
    // 3 + 41*3 = 126 at element 41; the next step would reach 129, which wraps to 129 - 256 =
    // -127.
    assertEquals(-127, v[42], 0);
    v = run(null, "RAMP", "SB", "300");
    assertEquals(0, v[0], 0);
    assertEquals(120, v[120], 0);
    // The ramp rises by 1 from 0 to 120 at element 120, then restarts at -120.
    assertEquals(-120, v[121], 0);
  }

  /** NOTCH at 100 Hz (stop band 80..120 at rate 1000): at least 20 dB less power a bin inside than away from it. */
  @Test
  public void notchStopBand() {
    double[] v = run(null, "NOTCH", "SF", "2048", "100", "1000", "/NTAP=256");
    double in = 0, out = 0;
    int nin = 0, nout = 0, n = v.length;
    // With n = 2048 at rate 1000, bin k is k*0.488 Hz; bins are computed by a direct DFT, skipping
    // DC.
    for (int k = 1; k < n / 2; k++) {
      double re = 0, im = 0;
      for (int i = 0; i < n; i++) {
        // A Hann window keeps leakage from the strong bins away from the notch, so the depth of
        // the notch can be measured.
        double x = v[i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / n)), w = 2 * Math.PI * k * i / n;
        re += x * Math.cos(w);
        im -= x * Math.sin(w);
      }
      double fr = k * 1000.0 / n, p = re * re + im * im;
      if (fr > 80 && fr < 120) { in += p; nin++; }
      // 50..80 Hz and 120..150 Hz are transition bands and count toward neither average.
      if (fr < 50 || fr > 150) { out += p; nout++; }
    }
    assertTrue(10 * Math.log10((out / nout) / (in / nin)) >= 20);
  }

  /** /CHIRP=1000 with 100-element blocks at rate 1000 raises the frequency 100 Hz a block. */
  @Test
  public void chirpStepsByBlock() {
    double[] v = run(null, "SINE", "CF", "300", "100", "1000", "/CHIRP=1000", "/TL=100");
    for (int i = 0; i < 299; i++) {
      // These are the real and imaginary parts of sample i+1 times the conjugate of sample i; its
      // angle over 2π, times the rate, is the frequency in hertz.
      double re = v[2 * i + 2] * v[2 * i] + v[2 * i + 3] * v[2 * i + 1];
      double im = v[2 * i + 3] * v[2 * i] - v[2 * i + 2] * v[2 * i + 1];
      // Block 0 runs at 100 Hz, block 1 at 200 Hz and block 2 at 300 Hz. At i = 99 the step into
      // the next block is still 100 Hz, so the change of frequency causes no phase jump.
      assertEquals(100 * (i / 100 + 1), Math.atan2(im, re) / (2 * Math.PI) * 1000, 1e-3);
    }
  }

  /** A format outside S#,C# and an unknown shape end with an error naming them. */
  @Test
  public void badFormatAndShape() {
    assertTrue(Commands.run(1, "icewave", path("e.tmp"), "SINE", "NH").contains("ERROR: Bad format FORM=NH"));
    assertTrue(Commands.run(1, "icewave", path("e.tmp"), "WOBBLE", "SF").contains("ERROR: Bad SHAPE=WOBBLE"));
  }

  /**
   * Driven as Primitive.run does: a CF run moves 8192 bytes a transfer; after one, setFormat("SI") goes
   * through state RESTART and restart(), which starts the file again in SI with the elements left.
   */
  @Test
  public void formatChangeRestarts() {
    String out = path("fc.tmp");
    // The primitive is built directly and given the same context fields that Primitive.run would
    // set.
    icewave w = new icewave();
    w.M = new Midas();
    w.MA = new Args(w.M, "ICE", "ICEWAVE", new String[] {out, "SINE", "CF", "3000", "250", "1000"});
    w.MT = new Terminal();
    w.MR = new Results();
    w.state = Primitive.OPEN;
    w.open();
    // A CF element is 8 bytes, so one 8192-byte transfer holds 1024 elements.
    assertEquals(8192 / 8, w.xfer);
    w.state = Primitive.PROCESS;
    assertEquals(Primitive.NORMAL, w.process());
    // Changing the format does not write anything by itself; it only moves the state to RESTART.
    w.setFormat("SI");
    assertEquals(Primitive.RESTART, w.state);
    // Follows the same loop Primitive.run uses: restart whenever the state is RESTART, then
    // process until FINISH.
    while (true) {
      if (w.state == Primitive.RESTART) {
        w.restart();
        w.state = Primitive.PROCESS;
      }
      if (w.process() == Primitive.FINISH) break;
    }
    w.close();
    assertEquals("SI", w.getFormat());
    DataFile[] f = new DataFile[1];
    double[] v = read(f, out);
    assertEquals("SI", f[0].getFormat());
    // The first transfer of 1024 CF elements is lost when the file starts again, leaving 1976 SI
    // elements.
    assertEquals(3000 - 1024, v.length);
    // The sine carries on from element 1024 rather than from 0; at 250 Hz and rate 1000 the period
    // is 4 elements.
    for (int i = 0; i < v.length; i++) assertEquals(Math.round(Math.sin(2 * Math.PI * (1024 + i) / 4)), v[i], 0);
  }
}
