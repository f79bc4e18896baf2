/*
 * Keeps one 64-byte ICE header in buf and reads or writes its fields at fixed little-endian
 * offsets through Convert; the packet data itself never passes through this class. As a
 * PacketHandler, it is filled by readPacketHeader. It reports how many payload bytes follow as
 * SIZE times the bytes per element. On writing, it recomputes SIZE from the payload length before
 * copying the header out. The time code fields sit together at bytes 38-63, so setTC(ICEPacket)
 * can copy them in one block, with the mode byte at 7 copied separately.
 */
package nxm.ice.lib;

import nxm.sys.inc.PacketHandler;
import nxm.sys.lib.Convert;
import nxm.sys.lib.Data;
import nxm.sys.lib.Time;

/**
 * <code>ICEPacket.java</code> handles the 64-byte header of an ICE packet (this project's own
 * layout): a packet is the header followed by SIZE data elements of the format MODE,TYPE. Values
 * are little-endian. The fields in order (also the subrecords of a type 3000 file of headers):
 * <pre>
 *  #  byte  format  name   content
 *  0    0   4B      KEYW   "ICEP"
 *  1    4   SB      MODE   format mode, 'S' or 'C'
 *  2    5   SB      TYPE   format type, 'B', 'I', 'L', 'F' or 'D'
 *  3    6   SB      FLAG   packet flags (Archiver's PKTFLG)
 *  4    7   SB      TCM    time code mode
 *  5    8   SL      COUNT  packet count
 *  6   12   SL      SIZE   data elements in this packet
 *  7   16   SL      FSIZE  elements in every packet of the stream (0: sizes vary)
 *  8   20   SI      CHAN   channel (1-based)
 *  9   22   SD      USR0   user data 0
 * 10   30   SD      USR1   user data 1 (the sample delta)
 * 11   38   SI      TCS    time code status: above 0 valid, 0 none, below 0 bad
 * 12   40   SD      TCO    time code offset: the element, from the packet's first, the time is for
 * 13   48   SD      TCWS   time code whole seconds (J1950)
 * 14   56   SD      TCFS   time code fractional seconds
 * </pre>
 */
public class ICEPacket implements PacketHandler {

    /** The header. */
    public byte[] buf = new byte[64];

    public ICEPacket() {
        // Only the keyword is set; every other field starts at zero, so FSIZE 0 means sizes vary
        // until a size is given.
        Convert.packS(buf, 0, 4, "ICEP");
    }

    /**
     * @param format (String) data format, e.g. "CI"
     * @param size (int) elements per packet (also the fixed size)
     * @param flags (int) packet flags
     */
    public ICEPacket(String format, int size, int flags) {
        this();
        setFormat(format);
        Convert.packL(buf, 12, size);
        // FSIZE is set equal to SIZE, marking every packet of the stream as the same length.
        Convert.packL(buf, 16, size);
        buf[6] = (byte)flags;
    }

    public void setFormat(String format) {
        buf[4] = (byte)format.charAt(0);
        buf[5] = (byte)format.charAt(1);
    }

    /** Bytes per element of the format (1 when none is set). */
    public int getBPA() {
        // Samples per element from the mode times bytes per sample from the type. The floor of 1
        // keeps getPacketDataLength and writePacketHeader from multiplying or dividing by zero
        // when no format is set.
        return Math.max(1, Data.getSPA(buf[4]) * Data.getBPS(buf[5]));
    }

    public void copyFrom(ICEPacket p) {
        System.arraycopy(p.buf, 0, buf, 0, 64);
    }

    public int getCount() { return Convert.unpackL(buf, 8); }
    public void setCount(int count) { Convert.packL(buf, 8, count); }
    public void upCount() { upCount(1); }
    /**
     * The count is a 32-bit int and wraps on overflow like any int sum.
     */
    public void upCount(int n) { setCount(getCount() + n); }

    public int getSize() { return Convert.unpackL(buf, 12); }

    /** Elements in every packet of the stream, or this packet's size when they vary. */
    public int getFixedSize() {
        int n = Convert.unpackL(buf, 16);
        return n > 0 ? n : getSize();
    }

    public int getChannel() { return Convert.unpackI(buf, 20); }
    /**
     * The channel is stored in 16 bits; values outside the short range are truncated.
     */
    public void setChannel(int chan) { Convert.packI(buf, 20, (short)chan); }

    /** User data i (0 or 1). */
    public double getUserDataD(int i) { return Convert.unpackD(buf, 22 + 8*i); }
    /**
     * i must be 0 or 1: the offset 22 + 8*i gives USR0 at byte 22 and USR1 at byte 30.
     */
    public void setUserData(double value, int i) { Convert.packD(buf, 22 + 8*i, value); }

    public int getTCStatus() { return Convert.unpackI(buf, 38); }
    public double getTCO() { return Convert.unpackD(buf, 40); }

    /** Move the time code offset back by n elements (for the next packet of a block). */
    public void decTCO(int n) { Convert.packD(buf, 40, getTCO() - n); }

    /**
     * Set the time code. A status of 0 with a time other than 0 marks the time valid (status 1);
     * all zeros clear it.
     */
    public void setTC(int mode, int status, double offset, double wsec, double fsec) {
        // Example: status 0 with wsec 1e9 becomes status 1, while status 0 with both times 0 stays
        // 0, leaving the code marked absent.
        if (status == 0 && (wsec != 0. || fsec != 0.)) { status = 1; }
        buf[7] = (byte)mode;
        Convert.packI(buf, 38, (short)status);
        Convert.packD(buf, 40, offset);
        Convert.packD(buf, 48, wsec);
        Convert.packD(buf, 56, fsec);
    }

    /** Copy the time code (mode, status, offset and time) of another packet. */
    public void setTC(ICEPacket p) {
        buf[7] = p.buf[7];
        // Bytes 38 through 63 hold TCS, TCO, TCWS and TCFS back to back, so 26 bytes copy the
        // whole time code.
        System.arraycopy(p.buf, 38, buf, 38, 26);
    }

    /**
     * Time of element offset (counted from the packet's first), e.g. offset 0 gives the packet
     * start: the time code less (TCO - offset) * delta; delta 0 gives the time code itself.
     * @return (int) the time code status
     */
    public int getTC(Time t, double offset, double delta) {
        t.set(Convert.unpackD(buf, 48), Convert.unpackD(buf, 56));
        // Example: with TCO 10 and delta 0.001, offset 0 subtracts 0.01 s and gives the first
        // element's time, while offset 10 leaves the time code unchanged.
        t.addSec((offset - getTCO()) * delta);
        return getTCStatus();
    }

    public String listHeader() {
        Time t = new Time(Convert.unpackD(buf, 48), Convert.unpackD(buf, 56));
        return "ICE count=" + getCount() + " chan=" + getChannel() + " size=" + getSize()
            + " fsize=" + Convert.unpackL(buf, 16) + " form=" + (char)buf[4] + (char)buf[5]
            + " flags=" + buf[6] + " tcm=" + buf[7] + " tcs=" + getTCStatus()
            + " tco=" + getTCO() + " tc=" + t.toString(9)
            + " usr=" + getUserDataD(0) + "," + getUserDataD(1);
    }

    public int getPacketHeaderLength() { return 64; }

    public void readPacketHeader(byte[] b, int off) {
        System.arraycopy(b, off, buf, 0, 64);
    }

    /**
     * SIZE times bytes per element; for example, 1000 elements of 4 bytes give 4000 payload bytes.
     */
    public int getPacketDataLength() { return getSize() * getBPA(); }

    /** Sets SIZE from the payload bytes and copies the header out. */
    public void writePacketHeader(byte[] b, int off, int bytes) {
        // Integer division drops a partial trailing element: with 4 bytes per element, 4002 bytes
        // still give SIZE 1000.
        Convert.packL(buf, 12, bytes / getBPA());
        System.arraycopy(buf, 0, b, off, 64);
    }
}
