/*
 * Tests the icecopy command, run through the Shell on BLUE files it creates under the icecopy
 * directory. make writes a file with known header fields and a byte pattern, in reads it back, and
 * data reads all of its data and closes it. The checks compare the copy's header fields and data
 * with the source, and the file layout that FLAGS produces.
 */
package nxm.ice.prim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Time;
import org.junit.Test;

public class IcecopyTest {

  private static final File DIR = new File("icecopy");

  /** Writes a BLUE file of the given type (2000: frames of 1000 SF) holding bytes i*7. */
  private static String make(String name, int type, int bytes) {
    DIR.mkdirs();
    String path = new File(DIR, name).getPath();
    DataFile df = new DataFile(new Midas(), path, ""+type, "SF", 0);
    // Only type 2000 has frames, so only it gets subsize and y-axis fields to compare.
    if (type == 2000) { df.setSubsize(1000); df.setYStart(5); df.setYDelta(0.25); }
    df.setXStart(3); df.setXDelta(1e-3); df.setTime(new Time(1.5e9, 0.125));
    df.open(2);
    byte[] b = new byte[bytes];
    // The pattern i*7 wraps every 256 bytes and does not line up with the buffer size, so a
    // shifted or repeated block would show.
    for (int i = 0; i < bytes; i++) b[i] = (byte) (i*7);
    df.write(b, 0, bytes);
    df.close();
    return path;
  }

  private static DataFile in(String path) {
    DataFile df = new DataFile(new Midas(), path, "", "", 0);
    df.open(1);
    return df;
  }

  private static byte[] data(DataFile df) {
    byte[] b = new byte[(int) df.getDataSize()];
    df.read(b, 0, b.length);
    df.close();
    return b;
  }

  /** Both types copy whole, through a buffer smaller than the data and not dividing it. */
  @Test
  public void copiesHeaderAndAllData() {
    for (int type : new int[] {1000, 2000}) {
      // 2,404,000 bytes through a 1,000,000-byte buffer make two full passes and a 404,000-byte
      // remainder.
      String src = make("in"+type+".tmp", type, 2_404_000), dst = new File(DIR, "out"+type+".tmp").getPath();
      assertEquals(0, Shell.run("icecopy", src, dst, "/TL=1000000"));
      DataFile a = in(src), b = in(dst);
      // typeClass counts thousands, so 1 or 2 is multiplied back to compare with 1000 or 2000.
      assertEquals(type, b.typeClass*1000);
      assertEquals(a.getFormat(), b.getFormat());
      assertEquals(a.getSubsize(), b.getSubsize());
      assertEquals(a.getXStart(), b.getXStart(), 0);
      assertEquals(a.getXDelta(), b.getXDelta(), 0);
      assertEquals(a.getYStart(), b.getYStart(), 0);
      assertEquals(a.getYDelta(), b.getYDelta(), 0);
      // Times are compared as strings, so both the whole and fractional seconds must match.
      assertEquals(a.getTime().toString(), b.getTime().toString());
      assertArrayEquals(data(a), data(b));
    }
  }

  /** nIn writes the untouched (zero) buffer, nOut writes nothing, Attach keeps the data in the file. */
  @Test
  public void flagsSkipOneSideAndAttach() {
    String src = make("flags.tmp", 1000, 10_000);
    String nin = new File(DIR, "nin.tmp").getPath(), nout = new File(DIR, "nout.tmp").getPath();
    assertEquals(0, Shell.run("icecopy", src, nin, "/FLAGS=nIn|Attach"));
    assertFalse(new File(DIR, "nin.det").exists());
    // With Attach there is no .det file: the 512-byte header and 10,000 data bytes share one file.
    assertEquals(512 + 10_000, new File(nin).length());
    assertArrayEquals(new byte[10_000], data(in(nin)));
    assertEquals(0, Shell.run("icecopy", src, nout, "/FLAGS=nOut"));
    assertTrue(new File(DIR, "nout.det").exists());
    // nOut still creates the detached file but puts no data in it.
    assertEquals(0, in(nout).getDataSize(), 0);
  }

  @Test
  public void negativeBufferIsAnError() {
    String src = make("tl.tmp", 1000, 100);
    // A negative buffer length makes the command return status 1 with this message.
    assertTrue(Commands.run(1, "icecopy", src, new File(DIR, "tlout.tmp").getPath(), "/TL=-1")
        .contains("Unable to allocate buffer"));
  }
}
