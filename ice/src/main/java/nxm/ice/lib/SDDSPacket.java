/*
 * Keeps one 64-byte SDDS header in buf and reads or writes its fields big-endian, wrapping buf in
 * a fresh ByteBuffer on each access. The time tag counts 250 ps ticks from the start of the tag's
 * year. So setTC records that year both at bytes 0-1 and in soy, and reading back needs one of
 * them to rebuild a full J1950 time. As a PacketHandler, the payload is always 1024 bytes whatever
 * the format, and writePacketHeader only copies the header out. Conversions between J1950 seconds
 * and calendar years go through java.time in UTC, shifted by the 1950-1970 seconds.
 */
package nxm.ice.lib;

import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import nxm.sys.inc.PacketHandler;
import nxm.sys.lib.Data;
import nxm.sys.lib.Native;
import nxm.sys.lib.Time;

/**
 * <code>SDDSPacket.java</code> handles the 64-byte header kept before each 1024-byte SDDS
 * payload. Bytes 0-7 are receive information that is not sent (the year of the time tag at 0-1,
 * set with it; an unpacker reads the source port at 2-3 and IPv4 address at 4-7, all big-endian);
 * bytes 8-63 are the 56-byte SDDS network header,
 * big-endian, laid out as the public SDDS header where it is used here (byte: content):
 * <pre>
 *  8  format identifier: bit 7 standard format (set), bits 2-0 data mode
 *  9  bit 7 complex, bits 4-0 bits per sample less one
 * 10  frame sequence (16 bits; numbers ending in 0x1f are skipped, they belong to parity packets)
 * 12  bit 15 time tag valid, bits 10-0 ms pointer (0)
 * 14  ms delta (0)
 * 16  time tag: the first sample's time in 250 ps units since the start of its year (64 bits)
 * 24  time tag extension (0)
 * 28  dF/dt (0)
 * 32  frequency: the sample rate in units of 2^-32 Hz (64 bits)
 * 40  SSC, SSD and AAD (0)
 * </pre>
 * A time tag read back takes the year at bytes 0-1, else that of the last time set here, else the
 * current year.
 */
public class SDDSPacket implements PacketHandler {

    /**
     * Twenty years with five leap days: (20*365 + 5) * 86400 = 631152000.
     */
    private static final double J1970 = 631152000.;	// seconds 1950 to 1970
    /**
     * Four ticks per nanosecond, that is 250 ps each.
     */
    private static final long TICKS = 4000000000L;	// time tag units per second

    /** The header. */
    public byte[] buf = new byte[64];
    private double soy = -1;	// start of the year of the last time set (J1950)

    public SDDSPacket() {
        // Bit 7 of the format byte marks the standard format; the data mode is ORed into bits 2-0
        // by the other constructor.
        buf[8] = (byte)0x80;
    }

    /**
     * @param format (String) data format, e.g. "SI"
     * @param dmode (int) SDDS data mode
     */
    public SDDSPacket(String format, int dmode) {
        this();
        setFormat(format);
        buf[8] |= (byte)(dmode & 7);
    }

    private ByteBuffer bb() { return ByteBuffer.wrap(buf); } // big-endian

    public void setFormat(String format) {
        int bits = 8 * Data.getBPS((byte)format.charAt(1));
        // Example: with 2 bytes per sample, a complex format gives 16 bits and byte 9 = 0x80 | 15
        // = 0x8F.
        buf[9] = (byte)((format.charAt(0) == 'C' ? 0x80 : 0) | ((bits - 1) & 0x1f));
    }

    public int getCount() { return bb().getShort(10) & 0xffff; }
    public void setCount(int count) { bb().putShort(10, (short)count); }

    /** Next frame sequence number, skipping those ending in 0x1f. */
    public void upCount() {
        int n = (getCount() + 1) & 0xffff;
        // Example: 0x001e goes to 0x0020 instead of 0x001f, and 0xfffe passes over 0xffff and
        // wraps to 0.
        if ((n & 0x1f) == 0x1f) { n = (n + 1) & 0xffff; }
        setCount(n);
    }

    /** Sets the frequency field to the sample rate 1/delta. */
    public void setDelta(double delta) {
        // Example: delta 1e-6 is 1 MHz, stored as 1e6 * 2^32. A zero delta gives infinity, and the
        // cast saturates to Long.MAX_VALUE.
        bb().putLong(32, (long)(1. / delta * 4294967296.));
    }

    /**
     * Set the time tag to the time of the first sample, that is the time given less offset samples
     * of delta; a time of 0 clears it.
     */
    public void setTC(int offset, double delta, double wsec, double fsec) {
        ByteBuffer b = bb();
        // A zero time clears the year, the valid bit and the tag, so getTC then returns null.
        if (wsec == 0. && fsec == 0.) {
            b.putShort(0, (short)0);
            b.putShort(12, (short)0);
            b.putLong(16, 0L);
            return;
        }
        Time t = new Time(wsec, fsec);
        // Example: offset 100 at delta 1e-3 moves the time back 0.1 s to the first sample.
        t.addSec(-offset * delta);
        soy = startOfYear(t.getWSec());
        b.putShort(0, (short)year(soy));
        b.putShort(12, (short)0x8000);
        // Whole seconds since the start of the year times 4e9, plus the rounded fraction in ticks.
        // A full year is about 1.26e17 ticks, well within a long.
        b.putLong(16, (long)(t.getWSec() - soy) * TICKS + Math.round(t.getFSec() * TICKS));
    }

    /** The first sample's time, or null when the time tag is not valid. */
    public Time getTC() {
        // Bit 7 of byte 12 is bit 15 of the big-endian short at 12, the valid flag.
        return (buf[12] & 0x80) != 0 ? timeTag(buf, 0, soy) : null;
    }

    /**
     * The first sample's time (valid or not) of the header at offset boff of a byte[] ref, or of
     * the Native buffer lbuf when ref is null.
     */
    public static Time getTC(Object ref, int boff, long lbuf) {
        byte[] b = new byte[64];
        if (ref instanceof byte[]) { System.arraycopy((byte[])ref, boff, b, 0, 64); }
        else { Native.p2ja(lbuf, boff, b, 0, 64); }
        // soy -1 takes the year at bytes 0-1, or failing that the current year; the valid bit is
        // not checked here.
        return timeTag(b, 0, -1);
    }

    private static Time timeTag(byte[] b, int off, double soy) {
        long tag = ByteBuffer.wrap(b).getLong(off + 16);
        int year = ByteBuffer.wrap(b).getShort(off) & 0xffff;
        // A stored year wins over the soy argument.
        if (year > 0) { soy = J1970 + LocalDateTime.of(year, 1, 1, 0, 0).toEpochSecond(ZoneOffset.UTC); }
        else if (soy < 0) { soy = startOfYear(Time.current()); }
        // Example: a tag of 6e9 gives soy + 1 s with fraction 0.5.
        return new Time(soy + tag / TICKS, (double)(tag % TICKS) / TICKS);
    }

    private static int year(double sec) {
        // Seconds are shifted from J1950 to epoch seconds before java.time sees them.
        return LocalDateTime.ofEpochSecond((long)(sec - J1970), 0, ZoneOffset.UTC).getYear();
    }

    private static double startOfYear(double sec) {
        int year = year(sec);
        return J1970 + LocalDateTime.of(year, 1, 1, 0, 0).toEpochSecond(ZoneOffset.UTC);
    }

    /** Copy the 64-byte header into b at off. */
    public void getBuffer(byte[] b, int off) {
        System.arraycopy(buf, 0, b, off, 64);
    }

    /** Elements in the 1024-byte payload. */
    public int getSize() {
        int bits = (buf[9] & 0x1f) + 1;
        // Example: 16-bit complex samples give 8192 / 32 = 256 elements, and 8-bit real samples
        // give 1024.
        return 1024 * 8 / (bits * ((buf[9] & 0x80) != 0 ? 2 : 1));
    }

    public String listHeader() {
        Time t = getTC();
        return "SDDS seq=" + getCount() + " dm=" + (buf[8] & 7) + " bps=" + ((buf[9] & 0x1f) + 1)
            + " cx=" + ((buf[9] & 0x80) != 0) + " rate=" + bb().getLong(32) / 4294967296.
            + " tc=" + (t == null ? "none" : t.toString(9));
    }

    public int getPacketHeaderLength() { return 64; }

    public void readPacketHeader(byte[] b, int off) {
        System.arraycopy(b, off, buf, 0, 64);
    }

    public int getPacketDataLength() { return 1024; }

    /** Copies the header out (SDDS payloads are always 1024 bytes). */
    public void writePacketHeader(byte[] b, int off, int bytes) {
        System.arraycopy(buf, 0, b, off, 64);
    }
}
