/*
 * Tests Archiver by writing through it into a scratch directory or to loopback UDP sockets, then
 * reading back what came out. The static block creates and empties that directory before any test,
 * so files left by an earlier run cannot satisfy an assertion. The helpers build a 1 kHz SF
 * archive starting at T0 and make float ramps whose values identify each sample. They also reopen
 * output files and the root_toc table of contents for reading. File tests check data, ToC records
 * and side files. Network tests bind a receiver on an ephemeral port, point the archive's udp:
 * name at it and check each datagram's header and payload bytes.
 */
package nxm.ice.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import nxm.sys.inc.PacketHandler;
import nxm.sys.lib.Convert;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Native;
import nxm.sys.lib.Time;
import org.junit.Test;

public class ArchiverTest {

    /**
     * One Midas context shared by every helper and test.
     */
    private static final Midas M = new Midas();
    private static final String DIR = "archiver/";
    /**
     * Reference start time: record times are checked against T0.getSec(), plus offsets derived
     * from sample counts.
     */
    private static final Time T0 = Time.parse("2020:01:01::00:00:00");

    static {
        // mkdirs must come first, because File.listFiles returns null for a missing directory and
        // the loop would throw.
        new File(DIR).mkdirs();
        for (File f : new File(DIR).listFiles()) { f.delete(); }
    }

    /** An archive (not yet open) of SF samples at 1 kHz from T0. */
    private static Archiver archive(String name) {
        Archiver a = new Archiver();
        // The name may carry qualifiers in braces, such as {NFFT=64} or {MULTI=-1}. open(2) is
        // left to the caller so tests can set more options first.
        a.init(M, name);
        a.setFormat("SF");
        a.setXDelta(1e-3);
        a.setTime(T0);
        return a;
    }

    /** n floats from, from+1, ... as bytes. */
    private static byte[] ramp(int n, int from) {
        byte[] b = new byte[4*n];
        // Sample i holds from+i, so a value read back tells which input sample it was. For
        // example, ramp(50, 500) packs 500..549 into 200 bytes.
        for (int i=0; i<n; i++) { Convert.packF(b, 4*i, from + i); }
        return b;
    }

    private static DataFile in(String name) {
        // Empty format arguments leave the header's own values in force. Mode 1 reads back what
        // the archive wrote with mode 2.
        DataFile d = new DataFile(M, DIR + name, "", "", 0);
        d.open(1);
        return d;
    }

    private static float[] floats(DataFile d, int n) {
        Data x = new Data("SF", n);
        d.read(x);
        return x.castF(true);
    }

    private static Archiver.ToC toc(String root) {
        // Opens an existing ToC file named root + "_toc" only to inspect its records.
        return new Archiver.ToC(M, DIR + root + "_toc", -1, -1, 1);
    }

    /** A ToC of two 10 s SF records at 1 kHz, at times 100 and 200. */
    private static Archiver.ToC twoRecords(String root) {
        // Two slots are written from the same tocr, with only the time changed in between, so the
        // records differ only in time: 100..110 s and 200..210 s.
        Archiver.ToC t = new Archiver.ToC(M, DIR + root + "_toc", 2, 1e6, 2);
        t.tocr.setStatus("CLOSED");
        t.tocr.setFormat("SF");
        t.tocr.setRate(1e3);
        t.tocr.setLength(10);
        t.tocr.setTime(100.);
        t.write(t.tocr, 0);
        t.tocr.setTime(200.);
        t.write(t.tocr, 1);
        return t;
    }

    private static DatagramSocket listen() throws IOException {
        // Port 0 takes any free port on loopback. The 5000 ms timeout makes a missing datagram
        // fail with a SocketTimeoutException instead of hanging.
        DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        s.setSoTimeout(5000);
        return s;
    }

    private static byte[] receive(DatagramSocket s) throws IOException {
        // The buffer is larger than any datagram sent here. copyOf trims it to the received
        // length, so length assertions see the real datagram size.
        DatagramPacket p = new DatagramPacket(new byte[9000], 9000);
        s.receive(p);
        return Arrays.copyOf(p.getData(), p.getLength());
    }

    /** An open network archive sending to s, of format at 1/delta Hz. */
    private static Archiver net(DatagramSocket s, String quals, String format, double delta,
                                PacketHandler pkh) {
        // The qualifiers are appended after the port. The archive is already open, so callers
        // write straight away.
        Archiver a = archive("udp:127.0.0.1:" + s.getLocalPort() + quals);
        a.setFormat(format);
        a.setXDelta(delta);
        a.setPacketHandler(pkh);
        a.open(2);
        return a;
    }

    /** The data, a ToC record and a spectrum whose peak is the tone's bin (from a native buffer at an offset). */
    @Test
    public void archivesStreamWithTocAndPsd() {
        Archiver a = archive(DIR + "norm.tmp{NFFT=64}");
        a.open(2);
        // The buffer holds 128 floats: a tone at bin 20 in the first 64 and a tone at bin 8 in the
        // next 64, since cos(pi*i/4) = cos(2*pi*8*i/64).
        byte[] b = new byte[512];
        for (int i=0; i<64; i++) {
            Convert.packF(b, 4*i, (float)Math.cos(Math.PI*i*20/32));	// bin 20, before the offset
            Convert.packF(b, 256 + 4*i, (float)Math.cos(Math.PI*i/4));	// bin 8
        }
        long lb = Native.alloc(512);
        Native.ja2p(b, 0, lb, 0, 512);
        // Writing 256 bytes from offset 256 should archive only the bin-8 tone. A spectrum peak at
        // 8 rather than 20 shows the offset was honoured.
        a.write(lb, 256, 256, -1);
        a.close();
        DataFile d = in("norm.tmp");
        assertEquals(64, d.getSize(), 0);
        // Sample 8 of cos(pi*i/4) is cos(2*pi) = 1.
        assertEquals(1.0, floats(d, 64)[8], 1e-6);
        Archiver.ToC t = toc("norm");
        assertEquals(1, t.size());
        t.read(0);
        assertEquals("CLOSED", t.tocr.getStatus());
        assertEquals(1, t.tocr.getKey());
        assertEquals("SF", t.tocr.getFormat());
        assertEquals(T0.getSec(), t.tocr.getTime(), 1e-6);
        // 64 samples at 1e-3 s is 0.064 s.
        assertEquals(0.064, t.tocr.getLength(), 1e-9);
        DataFile p = in("norm_psd");
        assertEquals(32, p.getFrameSize());
        float[] s = floats(p, 64);
        // The search starts at bin 1, leaving out bin 0, and compares the magnitudes of the 32
        // complex (re, im) pairs.
        int peak = 1;
        for (int k=1; k<32; k++) {
            if (Math.hypot(s[2*k], s[2*k+1]) > Math.hypot(s[2*peak], s[2*peak+1])) { peak = k; }
        }
        assertEquals(8, peak);
    }

    /** MULTI>0: each channel's data go to its own line file root_N, with a ToC record each. */
    @Test
    public void multiWritesOneLineFilePerChannel() {
        Archiver a = archive(DIR + "multi.tmp{MULTI=2}");
        a.open(2);
        // Channel 0 writes 0..99, then channel 1 writes 500..549, then channel 0 writes 100..199.
        // Both channel-0 writes land in multi_1, so its sample 199 is 199.
        a.write(0, ramp(100, 0), 0, 400, 0);
        a.write(0, ramp(50, 500), 0, 200, 1);
        a.write(0, ramp(100, 100), 0, 400, 0);
        a.close();
        assertEquals(199f, floats(in("multi_1"), 200)[199], 0);
        assertEquals(500f, floats(in("multi_2"), 50)[0], 0);
        Archiver.ToC t = toc("multi");
        // Record 1 belongs to channel key 2: 50 samples at 1e-3 s gives 0.05 s.
        t.read(1);
        assertEquals(2, t.tocr.getKey());
        assertEquals(0.05, t.tocr.getLength(), 1e-9);
    }

    /** MULTI<0: full lines roll over the ToC slots, skipping SAVED ones, never past the last. */
    @Test
    public void rollingLinesReuseSlotsAndSkipSaved() {
        Archiver a = archive(DIR + "roll.tmp{MULTI=-1}");
        // A 400-byte line holds 100 SF samples, so each 400-byte write below fills one whole line,
        // and three writes fill the three slots.
        a.setMaxLines(3);
        a.setMaxLineSize(400);
        a.open(2);
        byte[] b = ramp(100, 0);
        for (int k=0; k<3; k++) { a.write(0, b, 0, 400, -1); }
        // PROTECT is expected to mark two records SAVED; the comments below show these are slots 1
        // and 2.
        assertEquals(2, Archiver.doFunc(M, "PROTECT", DIR + "roll", -2, -2, "", null));
        a.write(0, b, 0, 200, -1);	// slot 0 again
        // discontinue ends the current line, so the next write must find a new slot. With 1 and 2
        // SAVED, that is slot 0 again, not a fourth file.
        a.discontinue();
        a.write(0, b, 0, 200, -1);	// slots 1 and 2 are SAVED: slot 0 once more
        a.close();
        assertFalse(new File(DIR + "roll_4").exists());
        // roll_1 holds only the last 200 bytes, i.e. 50 samples, because each reuse of slot 0
        // replaced its earlier contents.
        assertEquals(50, in("roll_1").getSize(), 0);
        Archiver.ToC t = toc("roll");
        assertEquals(3, t.size());
        t.read(2);
        assertEquals("SAVED", t.tocr.getStatus());
    }

    /** doFunc counts the records matching a time window or slot range and an event. */
    @Test
    public void tocFunctionsCountAndRewrite() {
        twoRecords("funcs").close();
        String f = DIR + "funcs";
        // Time 205 lies only inside record 1 (200..210), so one record gets event EV.
        assertEquals(1, Archiver.doFunc(M, "ASSIGN", f, 205, 1, "EV", null));
        assertEquals(1, Archiver.doFunc(M, "SELECT", f, 0, 1e9, "EV", null));
        // The "*" event with -1, -2 is expected to mark both records SAVED.
        assertEquals(2, Archiver.doFunc(M, "PROTECT", f, -1, -2, "*", null));
        // UNPROTECT matches only the EV record. Record 0 stays SAVED, while record 1 returns to
        // CLOSED and keeps its event.
        assertEquals(1, Archiver.doFunc(M, "UNPROTECT", f, 0, 1e9, "EV", null));
        Archiver.ToC t = toc("funcs");
        t.read(0);
        assertEquals("SAVED", t.tocr.getStatus());
        t.read(1);
        assertEquals("CLOSED", t.tocr.getStatus());
        assertEquals("EV", t.tocr.getEvent());
    }

    /** The export header has the time of the line that holds the top, the first line's too; input needs no header. */
    @Test
    public void exportHeaderHasTopLineTime() {
        Archiver a = archive(DIR + "lines.tmp{MULTI=-1}");
        a.setMaxLines(3);
        // A 4000-byte line is 1000 samples, i.e. 1 s, so each write below fills one line: the
        // first starts at T0, the second at T0+10 s.
        a.setMaxLineSize(4000);
        a.open(2);
        for (int k=0; k<2; k++) {
            a.setTime(new Time(T0.getWSec() + 10*k, 0.));
            a.write(0, ramp(1000, 0), 0, 4000, -1);
        }
        a.close();
        for (int k=0; k<2; k++) {
            // The first pass gives a 512-byte header buffer and the second passes null; both must
            // allow an export.
            Archiver e = Archiver.openForExport(M, DIR + "lines.tmp{MULTI=-1}", k == 0 ? new byte[512] : null, 0);
            // 0.3 s into line k, so the header's double at byte 56 should be that line's start
            // time, not the top time.
            e.setTop(T0.getSec() + 10*k + 0.3);
            byte[] h = new byte[512];
            e.readExport(h, 0, 512);
            e.close();
            assertEquals(T0.getSec() + 10*k, Convert.unpackD(h, 56), 1e-6);
        }
    }

    /** A top time in no record starts the export at the first record, at its time. */
    @Test
    public void topNotFoundStartsAtFirstRecord() {
        Archiver.ToC t = twoRecords("top");
        // 500 s lies in neither record (100..110 or 200..210).
        t.setTop(500.);
        assertEquals(100., t.topTime, 0);
        assertEquals(0, t.topIndex);
    }

    /** Export of a span: a BLUE header, then its data; writeExport imports them. */
    @Test
    public void exportsSpanAndImportsIt() {
        Archiver a = archive(DIR + "exp.tmp");
        a.setXDelta(1e-6);
        a.open(2);
        // 393216 floats at 1e-6 s each: 1,572,864 bytes, i.e. 1.6 s of data at 4 bytes per
        // microsecond.
        a.write(0, ramp(393216, 0), 0, 1572864, -1);	// 1.5 MB
        a.close();
        Archiver e = Archiver.openForExport(M, DIR + "exp.tmp", new byte[512], 0);
        // 0.3 s is 1,200,000 bytes, rounded down to 1,048,576 bytes = 262144 samples. That moves
        // the start time to T0+0.262144 and makes the first exported value 262144.
        e.setTop(T0.getSec() + 0.3);	// 1.2 MB in, rounded down to 1 MB
        e.setDur(0.1);
        assertEquals(512 + 1048576, e.getExportSize());
        byte[] h = new byte[512];
        assertEquals(512, e.readExport(h, 0, 512));
        byte[] d = new byte[8];
        // The first 8 data bytes are two floats, 262144 and 262145, and they are reused below as
        // the import's data.
        e.readExport(d, 512, 8);
        e.close();
        assertEquals("BLUE", new String(h, 0, 4));
        assertEquals(1000, Convert.unpackL(h, 48));
        assertEquals("SF", new String(h, 52, 2));
        assertEquals(1048576., Convert.unpackD(h, 40), 0);
        assertEquals(T0.getSec() + 0.262144, Convert.unpackD(h, 56), 1e-6);
        assertEquals(262144f, Convert.unpackF(d, 0), 0);
        // The same header opened with mode 1 creates imp.tmp from it. The two floats written after
        // it keep the export's start time.
        Archiver i = Archiver.openForExport(M, DIR + "imp.tmp", h, 1);
        i.writeExport(d, 8);
        i.close();
        DataFile c = in("imp.tmp");
        assertEquals(T0.getSec() + 0.262144, c.getTime().getSec(), 1e-6);
        assertEquals(262145f, floats(c, 2)[1], 0);
    }

    /** ICEMULTI: 64-byte ICE headers with count, channel and time code; a bank splits by channel. */
    @Test
    public void iceMultiSendsPacketsAndBanks() throws IOException {
        try (DatagramSocket s = listen()) {
            // 64 SF samples a packet, i.e. 256 payload bytes after a 64-byte header.
            ICEPacket h = new ICEPacket("SF", 64, 0);
            h.setTC(0, 1, 10., T0.getWSec(), 0.5);
            h.setUserData(1e-3, 1);
            Archiver a = archive("udp:127.0.0.1:" + s.getLocalPort() + "{FUNC=ICEMULTI,NCPA=2}");
            a.setNChan(2);
            a.setPacketHandler(h);
            a.open(2);
            byte[] b = ramp(256, 0);
            // 512 bytes on channel 0 make two packets, both numbered channel 1.
            a.write(0, b, 0, 512, 0);
            long lb = Native.alloc(1024);
            Native.ja2p(b, 0, lb, 0, 1024);
            // Channel -2 sends the 1024 native bytes as a bank. This makes four packets that
            // alternate channels 1 and 2 and take the payloads at offsets 0, 256, 512 and 768 in
            // order.
            a.write(lb, 0, 1024, -2);
            a.close();
            ICEPacket p = new ICEPacket();
            for (int k=0; k<6; k++) {
                byte[] g = receive(s);
                assertEquals(64 + 256, g.length);
                p.readPacketHeader(g, 0);
                // The count runs 0..5 across both writes, not per channel.
                assertEquals(k, p.getCount());
                assertEquals(k < 2 ? 1 : k % 2 + 1, p.getChannel());
                assertEquals(64, p.getSize());
                // Packets 0 and 1 come from the first write and packets 2..5 from the bank, and
                // both writes start at the same ramp bytes.
                int off = (k < 2 ? k : k - 2) * 256;
                assertArrayEquals(Arrays.copyOfRange(b, off, off + 256), Arrays.copyOfRange(g, 64, g.length));
            }
            assertEquals(1, p.getTCStatus());
            assertEquals(1e-3, p.getUserDataD(1), 0);
        }
    }

    /** SDDSMULTI: 56-byte SDDS headers and 1024-byte payloads; only the first carries the time. */
    @Test
    public void sddsMultiSendsNetworkHeaders() throws IOException {
        try (DatagramSocket s = listen()) {
            // 512 SI samples a packet: 1024 payload bytes.
            ICEPacket h = new ICEPacket("SI", 512, 0);
            h.setTC(0, 1, 0., T0.getWSec(), 0.25);
            Archiver a = net(s, "{FUNC=SDDSMULTI}", "SI", 1e-6, new ICEPacket("SI", 512, 0));
            a.setPktHeader(h);	// the card's header, with its time code
            byte[] b = ramp(512, 0);
            // 2048 bytes make two datagrams of 56 header bytes plus 1024 payload bytes, i.e. 1080
            // bytes.
            a.write(0, b, 0, 2048, 0);
            a.close();
            for (int k=0; k<2; k++) {
                ByteBuffer g = ByteBuffer.wrap(receive(s));
                assertEquals(1080, g.limit());
                assertEquals(0x82, g.get(0) & 0xff);	// standard format, data mode 2
                assertEquals(15, g.get(1));		// 16 bits per sample
                // A per-packet sequence that starts at 0.
                assertEquals(k, g.getShort(2));
                assertEquals(k == 0, g.get(4) < 0);	// time tag valid
                assertEquals(k == 0 ? 1000000000L : 0L, g.getLong(8));
                // The 64-bit field at byte 24 divided by 2^32 gives 1e6, which is 1/delta for
                // delta = 1e-6.
                assertEquals(1e6, g.getLong(24) / 4294967296., 1e-6);
                assertArrayEquals(Arrays.copyOfRange(b, 1024*k, 1024*k + 1024),
                                  Arrays.copyOfRange(g.array(), 56, 1080));
            }
        }
    }

    /** VRTMULTI: a context packet ahead of each run, header + payload + trailer, one delay a block. */
    @Test
    public void vrtMultiSendsContextAndDataPackets() throws IOException {
        try (DatagramSocket s = listen()) {
            Archiver a = net(s, "{FUNC=VRTMULTI,PKTFLG=1,THROTTLE=0.01}", "SI", 1e-3,
                             new ICEPacket("SI", 256, 0));
            byte[] b = ramp(512, 0);
            long t = System.nanoTime();
            // 2048 bytes of SI make four data packets of 512 bytes, so six datagrams arrive: a
            // context packet at positions 0 and 4, data packets at 1, 2, 3 and 5.
            a.write(0, b, 0, 2048, 0);	// 204800 us at 100 us/byte
            double sec = (System.nanoTime() - t) * 1e-9;
            a.close();
            // The lower bound checks that the throttle delayed the sends; the upper bound leaves
            // room for scheduling.
            assertTrue(sec >= 0.2 && sec < 0.7);
            int data = 0;
            for (int k=0; k<6; k++) {
                ByteBuffer g = ByteBuffer.wrap(receive(s));	// VRT big-endian with PKTFLG=1
                int w = g.getInt(0);
                if (k == 0 || k == 4) {
                    assertEquals(4, w >>> 28);
                    // Context packets keep their own 4-bit count, 0 then 1.
                    assertEquals(k / 4, (w >> 16) & 0xf);
                    // 1/delta = 1000, shifted left 20 bits.
                    assertEquals(1000L << 20, g.getLong(32));
                    continue;
                }
                // A data packet is 28 header bytes, 512 payload bytes and a 4-byte trailer: 544
                // bytes, or 136 32-bit words, the low field of the header word.
                assertEquals(544, g.limit());
                // The data count in bits 16..19 runs 0..3 across the data packets only.
                assertEquals(0x1C000000 | 1 << 22 | 2 << 20 | data << 16 | 136, w);
                assertArrayEquals(Arrays.copyOfRange(b, 512*data, 512*data + 512),
                                  Arrays.copyOfRange(g.array(), 28, 540));
                assertEquals(0, g.getInt(540));
                data++;
            }
        }
    }

    /** ICEUNPACK sends the data as they are, from the buffer offset, PKTLEN bytes a datagram. */
    @Test
    public void iceUnpackSendsWholePackets() throws IOException {
        try (DatagramSocket s = listen()) {
            Archiver a = net(s, "{FUNC=ICEUNPACK,PKTLEN=320}", "SF", 1e-3, null);
            // 240 floats, 960 bytes. Writing 640 bytes from offset 320 should send bytes 320..959
            // as two 320-byte datagrams and never the first 320.
            byte[] b = ramp(240, 0);
            long lb = Native.alloc(960);
            Native.ja2p(b, 0, lb, 0, 960);
            a.write(lb, 320, 640, 0);
            a.close();
            assertArrayEquals(Arrays.copyOfRange(b, 320, 640), receive(s));
            assertArrayEquals(Arrays.copyOfRange(b, 640, 960), receive(s));
        }
    }

    /** A network function without a packet handler is refused. */
    @Test
    public void networkNeedsPacketHandler() throws IOException {
        try (DatagramSocket s = listen()) {
            // net opens the archive with a null handler, so open is expected to throw before
            // fail() is reached.
            net(s, "{FUNC=ICEMULTI}", "SF", 1e-3, null);
            fail();
        } catch (MidasException e) {
            assertEquals("Must use /APACKET=ICE for NetIO options", e.getMessage());
        }
    }

    /** RAWMULTI: frames from the buffer offset go to the channels in turn, one detached file root_ch_NNNN and ToC length each. */
    @Test
    public void rawMultiDeinterleavesFrames() {
        Archiver a = archive(DIR + "raw.tmp{FUNC=RAWMULTI}");
        a.setNChan(2);
        a.open(2);
        long lb = Native.alloc(36);
        // Samples 0..8. Offset 4 skips sample 0, and the 32 bytes written are samples 1..8, i.e.
        // four frames for each of the two channels.
        Native.ja2p(ramp(9, 0), 0, lb, 0, 36);
        a.write(lb, 4, 32, -1);
        a.close();
        DataFile c = in("raw_ch_0001.tmp");
        // Each channel receives every second sample, so its spacing doubles from 1e-3 to 2e-3.
        assertEquals(2e-3, c.getXDelta(), 0);
        assertArrayEquals(new float[] { 2, 4, 6, 8 }, floats(c, 4), 0);
        Archiver.ToC t = toc("raw");
        t.read(1);
        // 4 samples at 2e-3 s gives 0.008 s.
        assertEquals(0.008, t.tocr.getLength(), 1e-9);
    }

    /** With a packet handler: lines hold plain samples, a line's time code is backed off by what it holds, MAXLEN counts samples. */
    @Test
    public void packetArchiveKeepsPlainLines() {
        Archiver a = new Archiver(new nxm.ice.prim.sourcepic("SF", 0., 1, T0));
        a.init(M, DIR + "pk.tmp{MULTI=-1}");
        a.setFormat("SF");
        a.setXDelta(1e-3);
        a.setPacketHandler(new ICEPacket("SF", 250, 0));
        a.open(2);
        // 1000 bytes = 250 samples fill the first line.
        a.write(0, ramp(250, 0), 0, 1000, -1);
        a.discontinue();
        // The second line starts with 250 samples and no time code.
        a.write(0, ramp(250, 0), 0, 1000, -1);	// no time code yet
        ICEPacket h = new ICEPacket("SF", 250, 0);
        h.setTC(1, 1, 0., T0.getWSec() + 10, 0.);
        a.setPktHeader(h);
        // Once the header's time arrives, the line's time is backed off by the 250 samples it
        // already holds: T0+10 - 250*1e-3 = T0+9.75.
        a.write(0, ramp(250, 250), 0, 1000, -1);
        a.close();
        DataFile d = in("pk_2");
        assertEquals(T0.getSec() + 9.75, d.getTime().getSec(), 1e-6);
        // Lines are written as plain samples, so the file has no packet handler.
        assertEquals(null, d.getPacketHandler());
        assertEquals(499f, floats(d, 500)[499], 0);
        // MAXLEN=250 counts samples, not bytes, so one 250-sample write of 1000 bytes is enough to
        // finish the archive.
        Archiver m = archive(DIR + "max.tmp{MAXLEN=250}");
        m.setPacketHandler(new ICEPacket("SF", 250, 0));
        m.open(2);
        m.write(0, ramp(250, 0), 0, 1000, -1);
        assertTrue(m.isFinished());
        m.close();
    }

    /** An SDDS packet (64-byte header, 1024 bytes) from port p of 127.0.0.1, its payload all v. */
    private static byte[] sdds(Time t, int p, int v) {
        SDDSPacket h = new SDDSPacket("SI", 0);
        h.setTC(0, 1e-6, t.getWSec(), t.getFSec());
        // 64 header bytes plus 1024 payload bytes, i.e. 1088 bytes.
        byte[] b = new byte[1088];
        Arrays.fill(b, (byte)v);
        h.writePacketHeader(b, 0, 1024);
        // After the header is written, the port goes into bytes 2..3 and the address into bytes
        // 4..7.
        ByteBuffer.wrap(b).putShort(2, (short)p).putInt(4, 0x7f000001);
        return b;
    }

    /** SDDSUNPACK: packets go to one line file per source address and port. */
    @Test
    public void sddsUnpackSplitsBySource() {
        Archiver a = archive(DIR + "sdds.tmp{FUNC=SDDSUNPACK,MULTI=2}");
        a.setFormat("SI");
        a.open(2);
        Time t = new Time();
        t.fromCurrent();
        long lb = Native.alloc(3*1088);
        // Ports 1001, 1002, 1001: the first and third packets share a source, so they go to the
        // same line file.
        Native.ja2p(sdds(t, 1001, 1), 0, lb, 0, 1088);
        Native.ja2p(sdds(t, 1002, 2), 0, lb, 1088, 1088);
        Native.ja2p(sdds(t, 1001, 3), 0, lb, 2176, 1088);
        a.write(lb, 0, 3*1088, -1);
        a.close();
        DataFile d = in("sdds_1");
        // sdds_1 receives two packets of 512 SI samples.
        assertEquals(1024, d.getSize(), 0);	// two packets of 512 SI
        Data x = d.getDataBuffer(512);
        d.read(x);
        // The second read returns the third packet, whose payload is all 3.
        d.read(x);
        assertEquals(3, x.buf[0]);
        assertEquals(512, ((SDDSPacket)d.getPacketHandler()).getSize());
        assertEquals(512, in("sdds_2").getSize(), 0);
        Archiver.ToC c = toc("sdds");
        c.read(1);
        // Record 1 is the second source seen, port 1002.
        assertEquals(1002, c.tocr.getPort());
        assertEquals(0x7f000001, c.tocr.getAddress());
        assertEquals(t.getSec(), c.tocr.getTime(), 1e-6);
    }

    /** More sources than MULTI channels is an error. */
    @Test
    public void sddsUnpackRunsOutOfChannels() {
        // MULTI=1 gives a single channel, so the second port has nowhere to go.
        Archiver a = archive(DIR + "sdds1.tmp{FUNC=SDDSUNPACK,MULTI=1}");
        a.open(2);
        Time t = new Time();
        t.fromCurrent();
        long lb = Native.alloc(2*1088);
        Native.ja2p(sdds(t, 1001, 1), 0, lb, 0, 1088);
        Native.ja2p(sdds(t, 1002, 2), 0, lb, 1088, 1088);
        try {
            a.write(lb, 0, 2*1088, -1);
            fail();
        } catch (MidasException e) {
            assertEquals("Out of archive channels", e.getMessage());
        }
    }
}
