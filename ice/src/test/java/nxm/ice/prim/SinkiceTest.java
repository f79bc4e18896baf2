/*
 * Tests the sinkice primitive packing sample files into ICE, SDDS and VRT packet streams, both in
 * files and as UDP datagrams, along with its /LOSSY, /RT, /ARCHSF and archive-time options. wave
 * makes SI sine inputs timed at T0, raw reads a file's whole data section as bytes with packet
 * headers included, and part slices out byte ranges so packet headers and payloads can be compared
 * with the input. Files go under the sinkice directory, except for the archsf test's bare names,
 * which must sit in the working directory.
 */
package nxm.ice.prim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import nxm.ice.lib.Archiver;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Time;
import org.junit.Test;

public class SinkiceTest {

  private static final File DIR = new File("sinkice");
  private static final Time T0 = Time.parse("2020:01:01::00:00:00");

  private static String path(String name) {
    DIR.mkdirs();
    return new File(DIR, name).getPath();
  }

  /** An icewave SI sine of n elements at rate Hz, its time set to T0. */
  private static String wave(String path, int n, int rate) {
    assertEquals(0, Shell.run("icewave", path, "SINE", "SI", "" + n, "100", "" + rate, "0"));
    // The file is reopened only to set its start time to T0, so the packet time codes can be
    // predicted.
    DataFile df = new DataFile(new Midas(), path, "", "", 3);
    df.open();
    df.setTime(T0);
    df.close();
    return path;
  }

  /** The data section as bytes (packet headers included), little-endian; PACKET keyword in pkt[0]. */
  private static ByteBuffer raw(String path, String[] pkt) {
    DataFile df = new DataFile(new Midas(), path, "", "", 1);
    df.open();
    if (pkt != null) pkt[0] = df.keywords.getMain("PACKET");
    byte[] b = new byte[(int) df.getDataSize()];
    df.read(b, 0, b.length);
    df.close();
    // Buffers are little-endian; the SDDS checks switch to big-endian where the packet fields need
    // it.
    return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
  }

  private static byte[] part(ByteBuffer b, int off, int n) {
    return Arrays.copyOfRange(b.array(), off, off + n);
  }

  /** ICE, SDDS and VRT files: whole packets only, counts, time codes from the input's time, payloads. */
  @Test
  public void packetFiles() {
    // 40960 SI elements at 10 kHz is 81920 bytes of payload.
    ByteBuffer in = raw(wave(path("w.tmp"), 40960, 10000), null);
    String[] pkt = new String[1];
    assertEquals(0, Shell.run("sinkice", path("w.tmp"), path("ice.tmp")));
    ByteBuffer b = raw(path("ice.tmp"), pkt);
    assertEquals("ICE", pkt[0]);
    // ICE packets are a 64-byte header plus 2048 SI elements (4096 bytes); 40960/2048 = 20
    // packets.
    assertEquals(20 * (64 + 4096), b.limit());
    for (int k = 0; k < 20; k++) {
      int o = k * (64 + 4096);
      assertEquals(k, b.getInt(o + 8));
      assertEquals(2048, b.getInt(o + 12));
      // The time is the sum of two doubles at offsets 48 and 56, advancing by 2048/10000 = 0.2048
      // s a packet.
      assertEquals(T0.getSec() + k * 0.2048, b.getDouble(o + 48) + b.getDouble(o + 56), 1e-6);
      assertArrayEquals(part(in, k * 4096, 4096), part(b, o + 64, 4096));
    }
    assertEquals(0, Shell.run("sinkice", path("w.tmp"), path("sdds.tmp"), "/PT=SDDS"));
    b = raw(path("sdds.tmp"), pkt).order(ByteOrder.BIG_ENDIAN);
    assertEquals("SDDS", pkt[0]);
    // SDDS packets are 64 + 1024 bytes, or 512 elements; 40960/512 = 80 packets.
    assertEquals(80 * 1088, b.limit());
    for (int k = 0; k < 80; k++) {
      int o = k * 1088;
      // For example, packet 31 carries count 32, since 31 is skipped.
      assertEquals(k + k / 31, b.getShort(o + 10));	// counts ending in 0x1f are skipped
      assertEquals(0x8000, b.getShort(o + 12) & 0xffff);	// time tag valid
      // 512 elements at 10 kHz is 0.0512 s, which is 204800000 units of 250 ps.
      assertEquals(k * 204800000L, b.getLong(o + 16));		// 250 ps units from the start of 2020
      assertArrayEquals(part(in, k * 1024, 1024), part(b, o + 64, 1024));
    }
    assertEquals(0, Shell.run("sinkice", path("ice.tmp"), path("sdds2.tmp"), "/PT=SDDS"));	// 2048-element packets in
    // Packing from 2048-element ICE packets must give the same bytes as packing from the plain
    // file.
    assertEquals(b.order(ByteOrder.LITTLE_ENDIAN), raw(path("sdds2.tmp"), null));
    assertEquals(0, Shell.run("sinkice", path("w.tmp"), path("vrt.tmp"), "/PT=VRT"));
    b = raw(path("vrt.tmp"), pkt);
    assertEquals("VRT", pkt[0]);
    assertEquals(56 * (32 + 1440), b.limit());		// the last 640 elements are not a packet
    for (int k = 0; k < 56; k++) {
      int o = k * 1472;
      // The low 16 bits hold the packet size in 32-bit words, 1472/4 = 368, and bits 16..19 hold a
      // four-bit count that wraps every 16 packets.
      assertEquals(0x1C000000 | 1 << 22 | 2 << 20 | (k % 16) << 16 | 368, b.getInt(o));
      // Whole seconds at offset 16 plus picoseconds at offset 20, advancing by 720/10000 = 0.072 s
      // a packet.
      assertEquals(T0.getSec() - 631152000 + k * 0.072, b.getInt(o + 16) + b.getLong(o + 20) * 1e-12, 1e-6);
      assertArrayEquals(part(in, k * 1440, 1440), part(b, o + 32, 1440));
    }
    DataFile v = new DataFile(new Midas(), path("vrt.tmp"), "", "", 1);
    v.open();
    assertEquals(56 * 720, v.getSize(), 0);	// payload elements, through its PACKET handler
    assertEquals(0, Shell.run("sinkice", path("w.tmp"), path("vrtb.tmp"), "/PT=VRT", "/REP=IEEE"));
    v = new DataFile(new Midas(), path("vrtb.tmp"), "", "", 1);
    v.open();
    assertEquals(56 * 720, v.getSize(), 0);	// big-endian packets
  }

  /** One datagram a packet: ICE 64 + payload (from a plain or an ICE input, whose headers pass), SDDS 56 + payload, VRT header, payload, trailer. */
  @Test
  public void udpPackets() throws Exception {
    wave(path("u.tmp"), 8192, 10000);
    assertEquals(0, Shell.run("sinkice", path("u.tmp"), path("u_ice.tmp")));
    String[][] runs = {{"u.tmp", "ICE"}, {"u_ice.tmp", "ICE"}, {"u.tmp", "SDDS"}, {"u.tmp", "VRT"}};
    int[] lens = {64 + 4096, 64 + 4096, 56 + 1024, 32 + 1440};
    ByteBuffer in = raw(path("u.tmp"), null);
    for (int r = 0; r < 4; r++) {
      // An ephemeral loopback port; the 5 s timeout makes a missing datagram fail the test instead
      // of hanging it.
      try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
        s.setSoTimeout(5000);
        assertEquals(0, Shell.run("sinkice", path(runs[r][0]), "udp:127.0.0.1:" + s.getLocalPort(), "/PT=" + runs[r][1]));
        for (int k = 0; k < 2; k++) {
          DatagramPacket p = new DatagramPacket(new byte[9000], 9000);
          s.receive(p);
          assertEquals(lens[r], p.getLength());
          ByteBuffer g = ByteBuffer.wrap(p.getData()).order(ByteOrder.LITTLE_ENDIAN);
          if (r < 2) {
            assertEquals(k, g.getInt(8));
            assertEquals(2048, g.getInt(12));
            assertEquals(T0.getSec() + k * 0.2048, g.getDouble(48) + g.getDouble(56), 1e-6);
            assertArrayEquals(part(in, k * 4096, 4096), part(g, 64, 4096));
          } else if (r == 2) {
            assertEquals(k, g.order(ByteOrder.BIG_ENDIAN).getShort(2));
            assertEquals(k * 204800000L, g.getLong(8));
            assertArrayEquals(part(in, k * 1024, 1024), part(g, 56, 1024));
          } else {
            // A VRT datagram has its payload at byte 28 and a 4-byte zero trailer, 28 + 1440 + 4 =
            // 1472 bytes in all.
            assertArrayEquals(part(in, k * 1440, 1440), part(g, 28, 1440));
            assertEquals(0, g.getInt(28 + 1440));
          }
        }
      }
    }
  }

  /** /LOSSY=2 drops packets 101, 201-202, 301, 401-402; /RT takes the input's duration. */
  @Test
  public void lossyAndRealtime() {
    wave(path("l.tmp"), 40960, 100000);
    long t = System.nanoTime();
    // 40960 elements at 100 kHz last 0.4096 s, so with /RT the run must take more than 0.35 s.
    assertEquals(0, Shell.run("sinkice", path("l.tmp"), path("lossy.tmp"), "/TL=100", "/LOSSY=2", "/RT"));
    assertTrue((System.nanoTime() - t) * 1e-9 > 0.35);
    ByteBuffer b = raw(path("lossy.tmp"), null);
    // /TL=100 gives 409 whole packets of 100 elements (200 bytes); dropping 6 leaves 403.
    assertEquals(403 * (64 + 200), b.limit());
    int[] gone = {100, 200, 201, 300, 400, 401};
    for (int k = 0, c = 0; k < 403; k++, c++) {
      while (Arrays.binarySearch(gone, c) >= 0) c++;
      assertEquals(c, b.getInt(k * 264 + 8));
    }
  }

  /** /ARCHSF=3 on 8.tmp (a bare name: its first character is its number) reads 8, 9 and 10.tmp in turn. */
  @Test
  public void archsfRollsOverThreeFiles() {
    int[] n = {2048, 4096, 6144};
    ByteBuffer all = ByteBuffer.allocate(2 * 12288);
    // Writes 8.tmp, 9.tmp and 10.tmp in the working directory, totalling 12288 elements; each size
    // is a multiple of 2048, so packets never straddle two files.
    for (int i = 0; i < 3; i++) all.put(raw(wave((8 + i) + ".tmp", n[i], 10000), null));
    assertEquals(0, Shell.run("sinkice", "8.tmp", path("seq.tmp"), "/ARCHSF=3"));
    ByteBuffer b = raw(path("seq.tmp"), null);
    assertEquals(6 * (64 + 4096), b.limit());
    for (int k = 0; k < 6; k++) assertArrayEquals(part(all, k * 4096, 4096), part(b, k * 4160 + 64, 4096));
  }

  /** Through an Archiver's ToC of 3 records (the last shorter): a top in record 2 and 0.8 s run 2, 3 and 1 (whole transfers), the first packet timed at its first sample; a top in none starts at 1. */
  @Test
  public void archTopAndDur() {
    ByteBuffer in = raw(wave(path("a.tmp"), 10240, 10000), null);
    Archiver a = new Archiver();
    a.init(new Midas(), path("arc.tmp{MULTI=-1}"));
    a.setFormat("SI");
    a.setXDelta(1e-4);
    a.setMaxLines(3);
    a.setTime(T0);
    a.open(2);
    int[] n = {4096, 4096, 2048};
    // Three records at element offsets 0, 4096 and 8192, each timed at T0 plus its offset times
    // 1e-4 s.
    for (int i = 0, off = 0; i < 3; off += n[i++]) {
      a.setMaxLineSize(2 * n[i]);
      a.setTime(new Time(T0.getWSec(), off * 1e-4));
      // Each record's bytes start at twice its element offset, since SI elements are 2 bytes.
      a.write(0, in.array(), 2 * off, 2 * n[i], -1);
    }
    a.close();
    String arc = path("arc");
    assertEquals(0, Shell.run("sinkice", arc, path("top.tmp"), "/ARCHSF=1", "/ARCHTOP=" + (T0.getSec() + 0.5), "/ARCHDUR=0.8"));
    ByteBuffer b = raw(path("top.tmp"), null);
    // Record 2 (two packets), record 3 (one packet) and record 1 (two packets) make five packets.
    assertEquals(5 * 4160, b.limit());
    // The output starts at record 2's first sample (element 4096), not at the sample at 0.5 s.
    assertArrayEquals(part(in, 8192, 4096), part(b, 64, 4096));
    assertArrayEquals(part(in, 0, 4096), part(b, 3 * 4160 + 64, 4096));
    assertEquals(0, Shell.run("sinkice", arc, path("top100.tmp"), "/ARCHSF=1", "/ARCHTOP=" + (T0.getSec() + 0.5), "/ARCHDUR=0.1", "/TL=100"));
    b = raw(path("top100.tmp"), null);
    // With 100-element transfers, 0.5 s is element 5000, which is 904 into record 2; the transfer
    // holding it starts at 900, which is element 4996.
    assertArrayEquals(part(in, 2 * 4996, 200), part(b, 64, 200));
    assertEquals(T0.getSec() + 0.4996, b.getDouble(48) + b.getDouble(56), 1e-6);
    assertEquals(0, Shell.run("sinkice", arc, path("none.tmp"), "/ARCHSF=1", "/ARCHTOP=" + (T0.getSec() + 100)));
    b = raw(path("none.tmp"), null);
    assertEquals(5 * 4160, b.limit());
    assertArrayEquals(part(in, 0, 4096), part(b, 64, 4096));
  }
}
