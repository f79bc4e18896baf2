/*
 * Tests the icecore primitive, run on a packet file made by packets, which writes three
 * 64-byte-header packets into an SB file and returns their bytes as the expected input. Keys come
 * from command-line pairs or a /CFG table and are printed by /DUMP. The output must have the same
 * length as the input, with counts renumbered and the header cleared after word 1. The last test
 * builds the primitive directly to reach it through Keyable and Chainable.
 */
package nxm.ice.prim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import nxm.ice.lib.Core;
import nxm.sys.inc.Chainable;
import nxm.sys.inc.Keyable;
import nxm.sys.lib.Args;
import nxm.sys.lib.Convert;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Terminal;
import org.junit.Test;

import static nxm.ice.prim.Commands.run;

public class IcecoreTest {

  private static final int[] LENS = {16, 8, 24};

  /** Three packets in one SB block: word 0 count 100+p over 0xABCD, word 1 payload length over 0x1234, word 2 set. */
  private static byte[] packets (String name) {
    // A null Midas with mode 2 given to the constructor, so open() writes the file.
    DataFile df = new DataFile(null, name, "1000", "SB", 2);
    df.open();
    byte[] all = new byte[0];
    for (int p = 0; p < 3; p++) {
      byte[] b = new byte[64+LENS[p]];
      Convert.packX(b, 0, (100L+p) << 32 | 0xABCD);
      Convert.packX(b, 8, (long) LENS[p] << 32 | 0x1234);
      Convert.packX(b, 16, 0x7777);
      for (int i = 0; i < LENS[p]; i++) b[64+i] = (byte) (p*50+i+1);
      df.write(b, 0, b.length);
      // Each packet is appended to the running copy, giving the exact bytes the file holds.
      byte[] a = new byte[all.length+b.length];
      System.arraycopy(all, 0, a, 0, all.length);
      System.arraycopy(b, 0, a, all.length, b.length);
      all = a;
    }
    df.close();
    return all;
  }


  @Test
  public void packetsPassThroughWithKeys () {
    byte[] in = packets("ic_in.tmp");
    // FLAGS=0x1F prints as Value=31 Hex=1F.
    String out = run(0, "icecore", "ic_in.tmp", "ic_out.tmp", "PKT2DAT", "FILTER=3", "/CFG={FLAGS=0x1F}", "/DUMP=1");
    assertTrue(out, out.contains("Key=FLAGS Value=31 Hex=1F"));
    assertTrue(out, out.contains("Key=FILTER Value=3 Hex=3"));
    DataFile df = new DataFile(null, "ic_out.tmp", "", "", 1);
    df.open();
    // One byte more than the input, so a read that returns exactly in.length shows nothing extra
    // was written.
    byte[] got = new byte[in.length+1];
    assertEquals(in.length, df.read(got, 0, got.length));
    df.close();
    for (int p = 0, off = 0; p < 3; off += 64+LENS[p++]) {
      // The count in the high half of word 0 restarts at p, not 100+p, while the low 0xABCD is
      // kept.
      assertEquals((long) p << 32 | 0xABCD, Convert.unpackX(got, off));
      assertEquals((long) LENS[p] << 32 | 0x1234, Convert.unpackX(got, off+8));
      assertEquals(0, Convert.unpackX(got, off+16)); // the rest of the header area is cleared
      // Payload bytes pass through unchanged.
      for (int i = 64; i < 64+LENS[p]; i++) assertEquals(in[off+i], got[off+i]);
    }
  }

  @Test
  public void unknownKeysEndTheRun () {
    packets("ic_in2.tmp");
    assertTrue(run(1, "icecore", "ic_in2.tmp", "ic_out2.tmp", "PKT2DAT", "XYZ=1").contains("Problem setting key=XYZ "));
    // A nested /CFG key is named by joining its levels with an underscore, Q_R.
    assertTrue(run(1, "icecore", "ic_in2.tmp", "ic_out2.tmp", "PKT2DAT", "/CFG={Q={R=1}}").contains("Problem setting key=Q_R "));
  }

  @Test
  public void nativeCoreWithoutLibraryFails () {
    packets("ic_in3.tmp");
    // /CORE=CPU needs a native library that fails to load here, so the run ends with status 1.
    String out = run(1, "icecore", "ic_in3.tmp", "ic_out3.tmp", "PKT2DAT", "/CORE=CPU");
    assertTrue(out, out.contains("ERROR: Problem with load of native library: "));
  }

  @Test
  public void keysThroughKeyable () {
    packets("ic_in4.tmp");
    icecore c = new icecore();
    c.M = new Midas();
    // Args is built by hand, so open() runs without the Shell.
    c.MA = new Args(c.M, "ICE", "ICECORE", new String[] {"ic_in4.tmp", "ic_out4.tmp", "PKT2DAT", "FILTER=3"});
    c.MT = new Terminal();
    c.open();
    Keyable k = c;
    // Only FILTER, from the command line, is listed.
    assertArrayEquals(new String[] {"FILTER"}, k.getKeys());
    k.setKey("FLAGS", 9);
    assertEquals(9, Convert.o2l(k.getKey("FLAGS")));
    assertEquals(3, Convert.o2l(k.getKey("FILTER")));
    // open() is expected to link a Core as the next element of the chain.
    assertTrue(((Chainable) c).getNextLink() instanceof Core);
    c.close();
  }
}
