/*
 * Writes the time code into the low bit of each element and finds it again, leaving the other bits
 * of each element as they were. A writer picks a mode with setMode and sets the time of sample 0
 * with setTime. Then, once per second, it calls nextHack to learn how many samples to skip and
 * what time the next block carries. It writes that block with setTimeCodeWords and the samples
 * between with setFillWords. A reader calls findTimeCodeWords, which scans every bit position for
 * the sync word and a matching check, then loads time from the first block that passes. pos and
 * hacks carry the writer's place between nextHack calls, and setTime resets them.
 */
package nxm.ice.lib;

import nxm.sys.lib.MidasException;
import nxm.sys.lib.Time;

/**
 * <code>TimeCode.java</code> writes and finds this project's own raw time code, carried in the
 * lowest bit of the elements of a raw data stream. Every hack (each whole second) a block of 128
 * time code words starts; the elements between are fill words. A time code word holds one bit of
 * the code in its lowest bit, a fill word has that bit clear; the other bits keep the data. The
 * code's 128 bits, the first in the block's first word, each field most significant bit first:
 * <pre>
 *  bit  bits  content
 *    0   16   sync pattern 0xEB90
 *   16   32   whole seconds (J1950) of the block's first word
 *   48   64   its fractional seconds in units of 2^-64
 *  112   16   check: the sum of the seven 16-bit words before it (mod 2^16)
 * </pre>
 * The mode names the format of the stream, which gives the bytes per element: SB (1), SI (2) or
 * CI (4, the code rides in the real part). Buffers are little-endian, so the code bit is bit 0 of
 * each element's first byte. Offsets and counts are in elements.
 */
public class TimeCode {

    /** The time code modes. */
    public static final String modeList = "SB,SI,CI";
    /**
     * Bytes per element, in the same order as modeList.
     */
    private static final int[] BYTES = { 1, 2, 4 };

    /** Words in a time code block. */
    public static final int BLOCK = 128;
    private static final int SYNC = 0xEB90;
    /**
     * 2^32, used to split the fraction into two 32-bit halves and to join them again.
     */
    private static final double TWO32 = 4294967296.;

    /** The time of the code: the one found last, or the one due at the hack reached by nextHack. */
    public Time time = new Time();

    private int bpe;                    // bytes per element (0 until a mode is set)
    private Time start = new Time();    // time of sample 0 (setTime)
    private long pos;                   // samples from sample 0 to the hack reached last
    private int hacks;                  // hacks reached since setTime

    /** Select a mode from modeList; any other is an error. */
    public void setMode(String mode) {
        String[] list = modeList.split(",");
        for (int i = 0; i < list.length; i++) {
            // Case is ignored, so "ci" selects CI.
            if (list[i].equalsIgnoreCase(mode)) { bpe = BYTES[i]; return; }
        }
        throw new MidasException("Bad time code mode " + mode + ", choose from " + modeList);
    }

    /** Samples per hack (one second) at the sample delta. */
    public int getHack(double delta) {
        // Example: delta 1e-6 gives 1000000 samples a second.
        return (int)Math.round(1. / delta);
    }

    /** Set the time of sample 0; the first hack is the first whole second at or after it. */
    public void setTime(Time t) {
        start.fromTime(t);
        time.fromTime(t);
        pos = 0;
        hacks = 0;
    }

    /**
     * Move on to the next hack and return the samples to it from the hack reached last (from
     * sample 0 the first time). A code starts on the first sample at or after its hack, and time
     * becomes that sample's time.
     */
    public int nextHack(double delta) {
        // A block of 128 code words must fit within one second of samples.
        if (getHack(delta) <= BLOCK) {
            throw new MidasException("Time code needs more than " + BLOCK + " samples a second, delta=" + delta);
        }
        // Seconds from sample 0 to this hack: a start fraction of 0.25 gives 0.75, 1.75 and so on,
        // while a start on a whole second gives 0, 1 and so on.
        double sec = (start.getFSec() > 0 ? 1 : 0) + hacks++ - start.getFSec();
        // The small epsilon keeps a hack that falls on a sample, up to rounding error, from moving
        // on to the next sample; for example, 0.75 s at delta 0.001 gives sample 750.
        long n = (long)Math.ceil(sec / delta - 1e-6);
        // Returning the difference from pos lets callers advance by relative counts; the first
        // call counts from sample 0.
        int samples = (int)(n - pos);
        pos = n;
        time.fromTime(start);
        // time is the chosen sample's own time, which may lie up to one delta after the whole
        // second.
        time.addSec(n * delta);
        return samples;
    }

    /** The 16-bit words of the code for a time. */
    private static int[] words(Time t) {
        long w = (long)t.getWSec();
        // The fraction times 2^32 gives the upper 32 bits in fhi, and the remainder times 2^32
        // gives the lower 32 bits in flo, 64 fraction bits in all.
        double f = t.getFSec() * TWO32;
        long fhi = (long)f;
        long flo = (long)((f - fhi) * TWO32);
        // Word order: sync, high and low halves of the seconds, the fraction in four 16-bit
        // pieces, then the check.
        int[] word = { SYNC, (int)(w >>> 16), (int)w, (int)(fhi >>> 16), (int)fhi, (int)(flo >>> 16), (int)flo, 0 };
        for (int i = 0; i < 7; i++) {
            word[i] &= 0xffff;
            // Each word is cut to 16 bits before it is summed, so the check matches what
            // findTimeCodeWords rebuilds from the bits.
            word[7] += word[i];
        }
        word[7] &= 0xffff;
        return word;
    }

    private int elementBytes() {
        if (bpe == 0) throw new MidasException("No time code mode set");
        return bpe;
    }

    /** Write the code for time into elements off to off+n (a block; elements past it get fill). */
    public void setTimeCodeWords(byte[] buf, int off, int n) {
        int b = elementBytes();
        int[] word = words(time);
        for (int i = 0; i < n; i++) {
            // Code bit i is bit 15-(i&15) of word i>>4, most significant first; for example, bit
            // 17 is bit 14 of word 1.
            int bit = (i < BLOCK) ? (word[i >> 4] >> (15 - (i & 15))) & 1 : 0;
            // Element index times bytes per element locates the element's first byte, which holds
            // the low bit in little-endian order.
            int k = (off + i) * b;
            // Only bit 0 changes; the other data bits of the byte are kept.
            buf[k] = (byte)((buf[k] & ~1) | bit);
        }
    }

    /** Make elements off to off+n fill words. */
    public void setFillWords(byte[] buf, int off, int n) {
        int b = elementBytes();
        for (int i = 0; i < n; i++) buf[(off + i) * b] &= ~1;
    }

    /** The 16-bit word w of a code starting at bit s. */
    private static int word(int[] bits, int s, int w) {
        int v = 0;
        for (int i = s + 16 * w; i < s + 16 * w + 16; i++) v = (v << 1) | bits[i];
        return v;
    }

    /**
     * Search elements off to off+n for a whole code with a good check; on a hit time takes its
     * time.
     * @return (int) the element of the buffer the code starts at, or -1 if none
     */
    public int findTimeCodeWords(byte[] buf, int off, int n) {
        int b = elementBytes();
        // One code bit per element is gathered once, so every candidate start reuses the same
        // bits.
        int[] bits = new int[n];
        for (int i = 0; i < n; i++) bits[i] = buf[(off + i) * b] & 1;
        // Every start is tried, not just multiples of 128, so a code is found at any alignment; a
        // range shorter than 128 elements never matches.
        for (int s = 0; s + BLOCK <= bits.length; s++) {
            if (word(bits, s, 0) != SYNC) continue;
            int[] w = new int[8];
            int sum = 0;
            for (int i = 0; i < 8; i++) w[i] = word(bits, s, i);
            for (int i = 0; i < 7; i++) sum += w[i];
            // A sync match with a wrong check is passed over, and the search moves on by one
            // element.
            if ((sum & 0xffff) != w[7]) continue;
            long fhi = ((long)w[3] << 16) | w[4];
            long flo = ((long)w[5] << 16) | w[6];
            // Seconds and fraction are rebuilt as words() split them: fhi/2^32 + flo/2^64.
            time.set(((long)w[1] << 16) | w[2], fhi / TWO32 + flo / TWO32 / TWO32);
            // The result indexes the whole buffer, not the range starting at off.
            return off + s;
        }
        return -1;
    }
}
