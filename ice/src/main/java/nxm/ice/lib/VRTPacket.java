/*
 * Builds and reads VRT data packet headers and a matching context packet, packing every 32-bit
 * word through a ByteBuffer whose order follows FLG_BIGE at the time of each call. The size field
 * in header word 0 counts header, payload and trailer in words, so setBytes and
 * getPacketDataLength convert between it and payload bytes. The context packet exists only after
 * createContextFor, and setSID and setBits update it when it is present. getNextContext refreshes
 * the context count and copies the stream ID, class ID and time from the data header before the
 * context is sent. Because flags decide the byte order, setDataRep has to come before headers are
 * read.
 */
package nxm.ice.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import nxm.sys.inc.PacketHandler;
import nxm.sys.lib.Data;

/**
 * <code>VRTPacket.java</code> handles VITA-49 (VRT) packets, laid out as the public VRT format in
 * 32-bit words. With FLG_BIGE the words are big-endian (the VRT order), else little-endian like
 * the BLUE data. A data packet is its 28-byte header, the payload, then a 4-byte trailer; buf holds
 * the header followed by the trailer (getHeaderLength() = 32 bytes). Words of buf (byte: content):
 * <pre>
 *  0  header: bits 31-28 type 1 (IF data with stream ID), 27 class ID present, 26 trailer present,
 *     23-22 integer time UTC (1), 21-20 fractional time in picoseconds (2), 19-16 packet count
 *     (mod 16), 15-0 packet size in words (header, payload and trailer)
 *  4  stream ID
 *  8  class ID (OUI, then information and packet class codes; 0)
 * 16  integer seconds since 1970
 * 20  fractional seconds in picoseconds (64 bits)
 * 28  trailer (0)
 * </pre>
 * A context packet (cbuf, 48 bytes) is the same header with type 4 and no trailer, then the
 * context indicator (bit 21 sample rate, bit 15 payload format) at 28, the sample rate in Hz
 * with 20 fraction bits (64 bits) at 32, and the payload format (64 bits) at 40: bits 30-29
 * real/complex (0 real, 1 complex), 28-24 item format (0 signed fixed point, 14 IEEE single, 15
 * IEEE double), 11-6 packing field size less one, 5-0 item size less one; second word 0.
 */
public class VRTPacket implements PacketHandler {

    /** Flags by name (bit n for entry n). */
    public static final String flagsList = "BigE";
    /** Words are big-endian. */
    public static final int FLG_BIGE = 1;

    /** The data packet header and trailer. */
    public byte[] buf = new byte[32];
    /** The context packet (after createContextFor). */
    public byte[] cbuf;

    /**
     * Byte order is looked up on every access, so setting FLG_BIGE later reads the existing bytes
     * in the other order.
     */
    private int flags;
    private String format;
    private int bits;
    private int ccount;	// context packet count

    /**
     * @param format (String) data format, e.g. "CI"
     * @param flags (int) FLG_ flags
     */
    public VRTPacket(String format, int flags) {
        this.format = format;
        this.flags = flags;
        bits = 8 * Data.getBPS((byte)format.charAt(1));
        // 0x1C000000 sets type 1, class ID present and trailer present; TSI 1 and TSF 2 are ORed
        // in at bits 22 and 20.
        put(buf, 0, 0x1C000000 | (1 << 22) | (2 << 20));
        // With no payload the size is 8 words, the 32 bytes of buf.
        setBytes(0);
    }

    /** A handler for reading a file's packets (made by name from its PACKET keyword). */
    public VRTPacket() {
        // SB with little-endian words until setDataRep says otherwise.
        this("SB", 0);
    }

    /** A packet of elem elements of the format. */
    public VRTPacket(String format, int elem, int flags) {
        this(format, flags);
        setBytes(elem * Data.getBPA(format));
    }

    private ByteBuffer bb(byte[] b) {
        return ByteBuffer.wrap(b).order(
            (flags & FLG_BIGE) != 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    }
    private int get(byte[] b, int off) { return bb(b).getInt(off); }
    private void put(byte[] b, int off, int word) { bb(b).putInt(off, word); }

    public int getHeaderLength() { return buf.length; }

    /** Bits per sample (the context's item size). */
    public void setBits(int bits) {
        this.bits = bits;
        if (cbuf != null) { setPayloadFormat(); }
    }

    /** Payload bytes per packet (sets the packet size). */
    public void setBytes(int bytes) {
        // The size in words rounds up, e.g. 1000 payload bytes give (32 + 1000 + 3) / 4 = 258
        // words; the upper half of word 0 is kept.
        put(buf, 0, (get(buf, 0) & 0xFFFF0000) | ((buf.length + bytes + 3) / 4));
    }

    public void setSID(int sid) {
        put(buf, 4, sid);
        if (cbuf != null) { put(cbuf, 4, sid); }
    }

    /** Time stamp from J1950 whole and fractional seconds. */
    public void setTC(double wsec, double fsec) {
        // Shifts J1950 to 1970-based seconds; the cast keeps the low 32 bits of the result.
        put(buf, 16, (int)(long)(wsec - 631152000.));
        // The fraction in picoseconds; for example, 0.5 s gives 500000000000.
        bb(buf).putLong(20, Math.round(fsec * 1e12));
    }

    /** Next packet count (mod 16). */
    public void upCount() {
        int h = get(buf, 0);
        // The count in bits 19-16 wraps from 15 to 0, and the other bits of word 0 are untouched.
        put(buf, 0, (h & 0xFFF0FFFF) | (((h >> 16) + 1) & 0xF) << 16);
    }

    /** Make the context packet for a sample rate in Hz. */
    public void createContextFor(int rate) {
        cbuf = new byte[48];
        // 0x48000000 sets type 4 and class ID present with no trailer; the size of 12 words is the
        // 48 bytes of cbuf.
        put(cbuf, 0, 0x48000000 | (1 << 22) | (2 << 20) | 12);
        put(cbuf, 4, get(buf, 4));
        put(cbuf, 28, (1 << 21) | (1 << 15));
        // The rate in Hz is shifted 20 bits into the fixed-point field; for example, 1000000 Hz
        // becomes 1000000 << 20.
        bb(cbuf).putLong(32, (long)rate << 20);
        setPayloadFormat();
    }

    private void setPayloadFormat() {
        char type = format.charAt(1);
        int item = type == 'F' ? 14 : type == 'D' ? 15 : 0;
        int cx = format.charAt(0) == 'C' ? 1 : 0;
        // Example: a complex integer format with 16 bits gives (1<<29) | (15<<6) | 15 =
        // 0x200003CF.
        put(cbuf, 40, (cx << 29) | (item << 24) | ((bits - 1) << 6) | (bits - 1));
    }

    /** The context packet with the next context count and the data packet's stream and time. */
    public byte[] getNextContext() {
        // The context count wraps mod 16 on its own counter, separate from the data packets'
        // count.
        put(cbuf, 0, (get(cbuf, 0) & 0xFFF0FFFF) | (ccount++ & 0xF) << 16);
        // Bytes 4-27 cover stream ID, class ID and time stamp, so the context always carries the
        // latest data time.
        System.arraycopy(buf, 4, cbuf, 4, 24);
        return cbuf;
    }

    public int getPacketHeaderLength() { return buf.length; }

    /** A file whose data rep is IEEE holds big-endian packets. */
    public void setDataRep(String rep) {
        if (rep.equals("IEEE")) { flags |= FLG_BIGE; }
    }

    public void readPacketHeader(byte[] b, int off) {
        System.arraycopy(b, off, buf, 0, buf.length);
    }

    /**
     * Example: a size of 258 words gives 1032 - 32 = 1000 payload bytes.
     */
    public int getPacketDataLength() { return (get(buf, 0) & 0xFFFF) * 4 - buf.length; }

    /** Sets the packet size from the payload bytes and copies header and trailer out. */
    public void writePacketHeader(byte[] b, int off, int bytes) {
        // The size is recomputed from the actual payload before the header is copied out.
        setBytes(bytes);
        System.arraycopy(buf, 0, b, off, buf.length);
    }
}
