/*
 * Models hardware-style building blocks in plain Java: typed scratch values, byte streams,
 * windowed buffers, channelled RAM, copy engines between them, and float and complex tap or table
 * memories. Data moves as raw bytes: a Value's buf is copied into and out of a Stream's or
 * Buffer's array, or a RamRWC's array, and Dma copies bytes between RamRWC and Buffer instances.
 * Stream tracks fill level and read/write offsets that every transfer updates, and Buffer reuses
 * those offsets as the base for random access. Most classes also carry static string constants
 * named handleArgs and handleMethod_<name>, paired with methods only by name.
 */
package nxm.ice.lib;

import nxm.sys.lib.Convert;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Parser;

public class CoreComponent extends CoreCommon {
    /**
     * Typed value held as raw bytes in buf, with len giving its current size in bytes. Element
     * accessors scale the index by the element width before calling Convert, so the offset is an
     * element index, not a byte offset.
     */
    public static class Value {
        public int len;
        public int bps;
        public int spa;
        public int bpa;
        public byte type;
        public byte mode;
        public byte[] buf;

        /**
         * The format's first character is taken as mode and its second as type, so format needs at
         * least two characters. The buffer is sized bpa * size bytes; for example, spa 2 and bps 4
         * give bpa 8, and size 10 gives a 80-byte buf.
         */
        public Value(String format, int size) {
            mode = (byte) format.charAt(0);
            type = (byte) format.charAt(1);
            // The two Data lookups are taken from the mode and type characters respectively, and
            // their product bpa is the byte count of one element.
            spa = Data.getSPA(mode);
            bps = Data.getBPS(type);
            bpa = spa * bps;
            len = bpa * size;
            buf = new byte[len];
        }

        /**
         * Wraps the caller's array as buf without allocating; len is derived from elem and is not
         * checked against buf.length.
         */
        public Value(byte[] buf, byte mode, byte type, int elem) {
            this.buf = buf;
            this.mode = mode;
            this.type = type;
            spa = Data.getSPA(mode);
            bps = Data.getBPS(type);
            bpa = spa * bps;
            len = bpa * elem;
        }

        /**
         * Only len changes; buf is never reallocated, so a size above the allocation just prints a
         * warning and still sets len. For example, bpa 8 and size 4 give len 32.
         */
        public void setSize(int size) {
            int nlen = size * bpa;
            // The comparison is against the current len, not buf.length, so after a shrink a later
            // grow back to the original size also prints this warning.
            if (nlen > len)
                System.out.println("Value setSize=" + size +
                        " with BPA=" + bpa +
                        " greater than allocated len=" + len);
            len = nlen;
        }

        /**
         * Only bpa changes; len, spa and bps keep their values, so len is not recomputed until
         * setSize is called.
         */
        public void setBPA(int bpa) {
            if (bpa > this.bpa)
                System.out.println("Value setBPA=" + bpa +
                        " greater than allocated BPA=" + this.bpa);
            this.bpa = bpa;
        }

        public void fromL(int value) {
            setL(0, value);
        }

        public void fromF(float value) {
            setF(0, value);
        }

        public void fromD(double value) {
            setD(0, value);
        }

        public int toL() {
            return getL(0);
        }

        public float toF() {
            return getF(0);
        }

        public double toD() {
            return getD(0);
        }

        /**
         * Replaces the content with the index-th entry of list, packed as one byte per character,
         * and sets len to the string's character count. buf is not grown, so the entry must fit in
         * the existing buffer.
         */
        public void fromList(String list, int index) {
            String s = Parser.get(list, index);
            len = s.length();
            Convert.packS(buf, 0, len, s);
        }

        /**
         * Unpacks the first len bytes as a string and looks it up in list from position 0,
         * returning what Parser.find returns for that match.
         */
        public int toList(String list) {
            return Parser.find(list, Convert.unpackS(buf, 0, len), 0);
        }

        /**
         * Converts the whole content from type to floats: the scalar count is len / bps, so len 80
         * with bps 4 yields a 20-element array.
         */
        public float[] toFA() {
            int scalars = len / bps;
            float fa[] = new float[scalars];
            Convert.bb2ja(buf, 0, type, fa, 0, (byte) 'F', scalars);
            return fa;
        }

        /**
         * String constants of this form sit beside the methods whose names they carry; the Java
         * methods in this class do not read them.
         */
        public static final String handleArgs =
                "i:wen," +
                        "i:8:woff," +
                        "i:BW:wbus," +
                        "i:ren," +
                        "i:8:roff," +
                        "o:BW:rbus";

        // Setter
        public void setI(int off, short value) {
            // Shifting by 1 turns a 16-bit element index into a byte offset: setI(3, v) writes
            // bytes 6 and 7.
            off <<= 1;
            Convert.packI(buf, off, value);
        }

        /**
         * Shift by 2 for 4-byte ints: setL(3, v) writes bytes 12 through 15.
         */
        public void setL(int off, int value) {
            off <<= 2;
            Convert.packL(buf, off, value);
        }

        public void setF(int off, float value) {
            off <<= 2;
            Convert.packF(buf, off, value);
        }

        /**
         * Complex floats take 8 bytes per element, the real part first and the imaginary part 4
         * bytes later; setCF(2, v) writes bytes 16 to 23.
         */
        public void setCF(int off, CxFloat value) {
            off <<= 3;
            Convert.packF(buf, off, value.x);
            Convert.packF(buf, off + 4, value.y);
        }

        public void setCFxy(int off, float x, float y) {
            off <<= 3;
            Convert.packF(buf, off, x);
            Convert.packF(buf, off + 4, y);
        }

        public void setD(int off, double value) {
            off <<= 3;
            Convert.packD(buf, off, value);
        }

        // Getter
        public static final String handleMethod_getI =
                "$ren=T," +
                        "$roff=%1," +
                        "x=1," +
                        "%0=$rbus," +
                        "o=1";

        public static final String handleMethod_getL =
                "$ren=T," +
                        "$roff=%1," +
                        "x=1," +
                        "%0=$rbus," +
                        "o=1";

        public static final String handleMethod_getF =
                "$ren=T," +
                        "$roff=%1," +
                        "x=1," +
                        "%0=$rbus," +
                        "o=1";

        public short getI(int off) {
            off <<= 1;
            return Convert.unpackI(buf, off);
        }

        public int getL(int off) {
            off <<= 2;
            return Convert.unpackL(buf, off);
        }

        public float getF(int off) {
            off <<= 2;
            return Convert.unpackF(buf, off);
        }

        public static final String handleMethod_getCF =
                "$ren=T," +
                        "$roff=%1," +
                        "x=1," +
                        "%2=$rbus," +
                        "o=1";

        /**
         * Fills the caller's object instead of returning a new one, matching the layout setCF
         * writes.
         */
        public void getCF(int off, CxFloat value) {
            off <<= 3;
            value.x = Convert.unpackF(buf, off);
            value.y = Convert.unpackF(buf, off + 4);
        }

        public double getD(int off) {
            off <<= 3;
            return Convert.unpackD(buf, off);
        }

        /**
         * Unlike the typed getters, off here is a raw byte index, and the byte is widened to char
         * directly, so bytes above 127 map to characters above 0xFF7F.
         */
        public char charAt(int off) {
            return (char) buf[off];
        }

        public static final String handleMethod_setI =
                "$wen=T," +
                        "$woff=%1," +
                        "$wbus=%2," +
                        "x=0," +
                        "o=1";

        public static final String handleMethod_setL =
                "$wen=T," +
                        "$woff=%1," +
                        "$wbus=%2," +
                        "x=0," +
                        "o=1";

        public static final String handleMethod_setF =
                "$wen=T," +
                        "$woff=%1," +
                        "$wbus=%2," +
                        "x=0," +
                        "o=1";

        public static final String handleMethod_setCF =
                "$wen=T," +
                        "$woff=%1," +
                        "$wbus=%2," +
                        "x=0," +
                        "o=1";

        public static final String handleMethod_setCFxy =
                "$wen=T," +
                        "$woff=%1," +
                        "$wbus=muxf(%2,%3)," +
                        "x=0," +
                        "o=1";
    }

    /**
     * Byte queue over array b. woff and roff are the next write and read byte positions, bib
     * counts bytes written but not yet read, and wok and rok say whether the last transfer sizes
     * would fit again.
     */
    public static class Stream {
        public byte[] b;
        public int len;
        public int woff;
        public int roff;
        public int wbpe;
        public int rbpe;
        /**
         * Bytes currently held; writes add to it and reads subtract, both through update.
         */
        public int bib;
        public boolean wok;
        public boolean rok;
        /**
         * When true, offsets wrap at len so b acts as a ring; load clears it for a one-pass linear
         * buffer.
         */
        public boolean fifo = true;


        public Stream(int size) {
        }

        /**
         * Allocates size bytes and starts empty: writing is allowed (wok), reading is not (rok
         * false), and bib is zero.
         */
        public Stream(int size, int IBW, int OBW) {
            len = size;
            wok = true;
            b = new byte[size];
        }

        public Stream() {
        }

        /**
         * Adopts bytes without copying. A nonzero len means bytes already holds len bytes of data
         * to read; zero means the whole array is free for writing. For example, a 100-byte array
         * with len 40 gives woff 40, bib 40, rok true and wok false, while len 0 gives this.len
         * 100, wok true and rok false.
         */
        public void load(byte[] bytes, int len) {
            roff = 0;
            // Setting woff and bib to len marks those bytes as already written and ready to read
            // from offset 0.
            woff = bib = len;
            wok = len == 0;
            // This assigns the parameter, which shadows the field; the field is set from it a few
            // steps later.
            if (wok) len = bytes.length;
            rok = woff > 0;
            this.b = bytes;
            this.len = len;
            // Loaded data is read once front to back, so offsets never wrap.
            fifo = false;
        }

        public static final String handleArgs =
                "b:wok," +
                        "b:wen," +
                        "b:BW:wbus," +
                        "b:rok," +
                        "b:ren," +
                        "b:BW:rbus";

        /**
         * Every transfer funnels through here with a signed byte count: positive for writes,
         * negative for reads. rok uses the last read size and wok the last write size, so both
         * flags predict whether a same-sized transfer can go ahead.
         */
        private void update(int xfer) {
            bib += xfer;
            rok = bib >= rbpe;
            // Free space is len minus bib; with len 64, bib 56 and wbpe 8, wok stays true, and one
            // more 8-byte write makes it false.
            wok = (len - bib) >= wbpe;
            if (!fifo) return;
            // Wrapping subtracts len once, after the copy. The copies themselves are contiguous,
            // so a single transfer must end at or before the end of b; a len that is a multiple of
            // the transfer size keeps this true.
            if (roff >= len) roff -= len;
            if (woff >= len) woff -= len;
        }

        /**
         * Reads exactly val.len bytes into val.buf, and records that count as rbpe for the next
         * rok check.
         */
        public void rd(Value val) {
            rbpe = val.len;
            System.arraycopy(b, roff, val.buf, 0, rbpe);
            roff += rbpe;
            update(-rbpe);
        }

        /**
         * Reads n elements, sized from bps and spa rather than from val.len, so n may be smaller
         * than the value's current size.
         */
        public void rdx(Value val, int n) {
            rbpe = n * val.bps * val.spa;
            System.arraycopy(b, roff, val.buf, 0, rbpe);
            roff += rbpe;
            update(-rbpe);
        }

        public void rdCF(CxFloat val) {
            rbpe = 8;
            val.x = Convert.unpackF(b, roff); roff += 4;
            val.y = Convert.unpackF(b, roff); roff += 4;
            update(-rbpe);
        }

        /**
         * Reads two 16-bit integers and scales each by 1/32768, so 16384 becomes 0.5 and -32768
         * becomes -1.0; it consumes 4 bytes.
         */
        public void rdCIF(CxFloat val) {
            rbpe = 4;
            val.x = Convert.unpackI(b, roff) / 32768f; roff += 2;
            val.y = Convert.unpackI(b, roff) / 32768f; roff += 2;
            update(-rbpe);
        }

        public static final String handleMethod_rd =
                "$ren=T," +
                        "x=2," +
                        "%1_wen==$ren," +
                        "%1_wbus==$rbus," +
                        "o=3";

        /**
         * Writes the first val.len bytes of val.buf at woff, recording that count as wbpe for the
         * next wok check.
         */
        public void wr(Value val) {
            wbpe = val.len;
            System.arraycopy(val.buf, 0, b, woff, wbpe);
            woff += wbpe;
            update(wbpe);
        }

        public void wrx(Value val, int n) {
            // Returns before touching wbpe, so a zero count leaves the previous write size in
            // force for wok.
            if (n == 0) return;
            wbpe = n * val.bps * val.spa;
            System.arraycopy(val.buf, 0, b, woff, wbpe);
            woff += wbpe;
            update(wbpe);
        }

        public void wrCF(CxFloat val) {
            wbpe = 8;
            Convert.packF(b, woff, val.x); woff += 4;
            Convert.packF(b, woff, val.y); woff += 4;
            update(wbpe);
        }

        /**
         * Any n of zero or below writes nothing; for every positive n exactly one 8-byte complex
         * value is written.
         */
        public void wrCFx(CxFloat val, int n) {
            if (n <= 0) return;
            wbpe = 8;
            Convert.packF(b, woff, val.x); woff += 4;
            Convert.packF(b, woff, val.y); woff += 4;
            update(wbpe);
        }

        /**
         * Stores each part as a 16-bit fixed-point value, 4 bytes in all; the inverse of rdCIF.
         */
        public void wrCFI(CxFloat val) {
            wbpe = 4;
            // Adding 0.5 then casting rounds nonnegative inputs to nearest (0.5 gives 16384).
            // Casting a float to short narrows through int, so inputs of 1.0 or more wrap: 1.0
            // gives 32768, which narrows to -32768.
            Convert.packI(b, woff, (short) ((val.x * 32768f) + 0.5f)); woff += 2;
            Convert.packI(b, woff, (short) ((val.y * 32768f) + 0.5f)); woff += 2;
            update(wbpe);
        }

        public void wrCFxy(float x, float y) {
            wbpe = 8;
            Convert.packF(b, woff, x); woff += 4;
            Convert.packF(b, woff, y); woff += 4;
            update(wbpe);
        }

        public static final String handleMethod_wr =
                "x=0," +
                        "$wen=T," +
                        "%1_ren==$wen," +
                        "$wbus==%1_rbus";

        @Override
        public String toString() {
            return "Stream" +
                    " len=" + len +
                    " woff=" + woff +
                    " wok=" + wok +
                    " roff=" + roff +
                    " rok=" + rok;
        }
    }

    /**
     * Random-access view over Stream's array: reads are relative to roff and writes to woff, and
     * neither changes state until nxt moves both.
     */
    public static class Buffer extends Stream {
        // Constructors
        public Buffer() {
        }

        /**
         * Copies val.len bytes starting ioff bytes after roff; no flags or counters change.
         */
        public void rd(int ioff, Value val) {
            System.arraycopy(b, roff + ioff, val.buf, 0, val.len);
        }

        public void wr(int ioff, Value val) {
            System.arraycopy(val.buf, 0, b, woff + ioff, val.len);
        }

        /**
         * Advances both offsets by the same byte count, with no wrap. rok and wok just say whether
         * each offset is still inside the array: with len 64 and roff 48, nxt(16) brings roff to
         * 64 and clears rok.
         */
        public void nxt(int len) {
            roff += len;
            woff += len;
            rok = roff < this.len;
            wok = woff < this.len;
        }

        /**
         * ioff is a raw byte offset here, unlike Value's element-scaled accessors.
         */
        public byte getB(int ioff) {
            return Convert.unpackB(b, roff + ioff);
        }

        public void setB(int ioff, byte val) {
            Convert.packB(b, woff + ioff, val);
        }

        public int getL(int ioff) {
            return Convert.unpackL(b, roff + ioff);
        }

        public void setL(int ioff, int val) {
            Convert.packL(b, woff + ioff, val);
        }

        /**
         * Reads 8 bytes as a long; setX writes the same width at woff + ioff.
         */
        public long getX(int ioff) {
            return Convert.unpackX(b, roff + ioff);
        }

        public void setX(int ioff, long val) {
            Convert.packX(b, woff + ioff, val);
        }

        @Override
        public String toString() {
            return "Buffer" +
                    " len=" + len +
                    " woff=" + woff +
                    " wok=" + wok +
                    " roff=" + roff +
                    " rok=" + rok;
        }
    }

    /**
     * Constant strings only; the names match Buffer's methods wr, nxt and setX.
     */
    public interface BufferO {
        String handleArgs =
                "i:wr," +
                        "c:32:dma," +
                        "i:nxt," +
                        "i:AW:adr," +
                        "o:AW:len," +
                        "i:BW:bus";

        String handleMethod_wr =
                "x=0," +
                        "$wr=T," +
                        "$adr=%1," +
                        "$bus=%2.bus";

        String handleMethod_nxt =
                "$nxt=T," +
                        "$adr=%1";

        String handleMethod_setX =
                "x=0," +
                        "$wr=T," +
                        "$adr=%1," +
                        "$bus=%2";
    }

    public interface StreamO {
        String handleArgs =
                "o:wok," +
                        "i:wen," +
                        "i:BW:wbus";

        String handleMethod_wr =
                "x=0," +
                        "$wen=T," +
                        "%1_ren==$wen," +
                        "$wbus==%1_rbus";

        String handleMethod_wrx =
                "x=0," +
                        "$wen=%2," +
                        "%1_ren==$wen," +
                        "$wbus==%1_rbus";

        String handleMethod_wrCF =
                "x=0," +
                        "$wen=T," +
                        "$wbus=%1";

        String handleMethod_wrCFx =
                "x=0," +
                        "$wen=%2," +
                        "$wbus=%1";

        String handleMethod_wrCFI =
                "x=0," +
                        "$wen=T," +
                        "$wbus=cf2ci(%1)";

        String handleMethod_wrCFxy =
                "x=0," +
                        "$wen=T," +
                        "$wbus=muxf(%1,%2)";
    }

    public interface StreamI {
        String handleArgs =
                "o:rok," +
                        "i:ren," +
                        "o:BW:rbus";

        String handleMethod_rd =
                "$ren=T," +
                        "x=2," +
                        "%1_wen==$ren," +
                        "%1_wbus==$rbus," +
                        "o=3";

        String handleMethod_rdx =
                "$ren=T," +
                        "x=2," +
                        "%1_wen==$ren," +
                        "%1_wbus==$rbus," +
                        "o=3";

        String handleMethod_rdCF =
                "$ren=T," +
                        "x=2," +
                        "%1=$rbus," +
                        "o=3";

        String handleMethod_rdCIF =
                "$ren=T," +
                        "x=2," +
                        "%1=ci2cf($rbus)," +
                        "o=3";
    }

    public interface BufferI {
        String handleArgs =
                "i:rd," +
                        "d:32:dma," +
                        "i:nxt," +
                        "i:AW:adr," +
                        "o:AW:len," +
                        "o:BW:bus," +
                        "o:8:busb";

        String handleMethod_rd =
                "$rd=T," +
                        "$adr=%1," +
                        "x=2," +
                        "%2.bus=$bus," +
                        "o=3";

        String handleMethod_nxt =
                "$nxt=T," +
                        "$adr=%1";

        String handleMethod_getX =
                "$rd=T," +
                        "$adr=%1," +
                        "x=2," +
                        "%0=$bus," +
                        "o=3";

        String handleMethod_getB =
                "$rd=T," +
                        "$adr=%1," +
                        "x=2," +
                        "%0=$busb," +
                        "o=3";
    }

    public interface Ram {
        String handleArgs =
                "i:AW:adr," +
                        "i:wr," +
                        "i:BW:wbus," +
                        "i:rd," +
                        "o:BW:rbus";

        String handleMethod_wr =
                "x=0," +
                        "$wr=T," +
                        "$chn=%1," +
                        "$adr=%2," +
                        "$wbus=%3";

        String handleMethod_rd =
                "$rd=T," +
                        "$chn=%1," +
                        "$adr=%2," +
                        "x=2," +
                        "%3=$rbus," +
                        "o=3";
    }

    /**
     * Byte RAM split into 2^OC channels of 2^OL bytes each. The current channel, set by setC,
     * selects the high address bits, and an offset selects the low bits.
     */
    public static class RamRWC {
        public byte[] b;
        /**
         * WA and WB are stored from the constructor; the Java accessors here do not use them.
         */
        public int WA, WB, OL, OC;
        private int AL, AC, ML, MC;
        private int chn;

        /**
         * AL is the channel length and ML its mask. For example, orderLength 10 and orderChannel 2
         * give 4 channels of 1024 bytes, a 4096-byte array, and ML 1023.
         */
        public RamRWC(int orderLength, int widthA, int widthB, int orderChannel) {
            WA = widthA;
            WB = widthB;
            OL = orderLength;
            AL = (1 << OL);
            ML = AL - 1;
            OC = orderChannel;
            AC = 1 << OC;
            MC = AC - 1;
            b = new byte[1 << (OL + OC)];
            chn = 0;
        }

        /**
         * The channel is not range-checked; a value of AC or more indexes past the array and fails
         * on the next access.
         */
        public void setC(int chn) {
            this.chn = chn;
        }

        /**
         * The address is built with OR, which only works if off is below AL. rd and wr do not mask
         * off, so larger offsets change the channel bits. With OL 10, chn 2 and off 5, the copy
         * starts at byte 2053.
         */
        public void rd(int off, Value val) {
            System.arraycopy(b, (chn << OL) | off, val.buf, 0, val.len);
        }

        public void wr(int off, Value val) {
            System.arraycopy(val.buf, 0, b, (chn << OL) | off, val.len);
        }

        /**
         * Masking with ML keeps the byte inside the current channel, so off 1030 with OL 10 reads
         * channel byte 6.
         */
        public byte rdB(int off) {
            off &= ML;
            return b[((chn << OL) | off)];
        }

        public void wrB(int off, int val) {
            off &= ML;
            b[(chn << OL) | off] = (byte) val;
        }

        @Override
        public String toString() {
            return "Ram" +
                    " len=" + (1 << OL) +
                    " chn=" + (1 << OC);
        }

        public static final String handleArgs =
                "i:rd," +
                        "d:32:rdma," +
                        "i:#4:rchn," +
                        "i:#1:radr," +
                        "o:#2:rbus," +
                        "o:8:rbusb," +
                        "NL2," + "i:wr," +
                        "c:32:wdma," +
                        "i:#4:wchn," +
                        "i:#1:wadr," +
                        "i:#3:wbus";

        public static final String handleMethod_setC =
                "x=0," +
                        "$rchn=%1," +
                        "$wchn=%1";

        public static final String handleMethod_wr =
                "x=0," +
                        "$wr=T," +
                        "$wadr=%1," +
                        "$wbus=%2";

        public static final String handleMethod_rd =
                "$rd=T," +
                        "$radr=%1," +
                        "x=2," +
                        "%2=$rbus," +
                        "o=3";

        public static final String handleMethod_wrB =
                "x=0," +
                        "$wr=T," +
                        "$wadr=%1," +
                        "$wbus=%2";

        public static final String handleMethod_rdB =
                "$rd=T," +
                        "$radr=%1," +
                        "x=2," +
                        "%0=$rbusb," +
                        "o=3";
    }

    /**
     * Static copy routines between RamRWC and Buffer. Being nested in the same class, they read
     * RamRWC's private AL, ML and chn directly. They copy immediately and move no Buffer offsets.
     */
    public static class Dma {
        /**
         * Copies len bytes from the current channel of ramIn, starting at off, to bufOut at woff +
         * boff. The source offset is first reduced to the channel, and the tail that runs past the
         * channel end is taken from the channel start.
         */
        public static void r2b(RamRWC ramIn, int off, Buffer bufOut, int boff, int len) {
            off &= ramIn.ML;
            // part past the end of the channel wraps to its start
            int xlen = off + len - ramIn.AL;
            // With AL 1024, off 1000 and len 50, xlen is 26: 24 bytes come from 1000 to 1023, and
            // the next 26 from the channel start land at boff + 24. When there is no overrun, xlen
            // becomes 0 and the second copy is skipped.
            if (xlen > 0)
                len -= xlen;
            else
                xlen = 0;
            System.arraycopy(ramIn.b, (ramIn.chn << ramIn.OL) | off, bufOut.b, bufOut.woff + boff, len);
            if (xlen > 0)
                System.arraycopy(ramIn.b, (ramIn.chn << ramIn.OL), bufOut.b, bufOut.woff + boff + len, xlen);
        }

        /**
         * Reverse of r2b: the source is read at roff + boff and the RAM destination is reduced and
         * wrapped within the channel the same way. For example, off 1000 and len 50 with AL 1024
         * put 24 bytes at the channel end and 26 at its start.
         */
        public static void b2r(Buffer bufIn, int boff, RamRWC ramOut, int off, int len) {
            off &= ramOut.ML;
            // part past the end of the channel wraps to its start
            int xlen = off + len - ramOut.AL;
            if (xlen > 0)
                len -= xlen;
            else
                xlen = 0;
            System.arraycopy(bufIn.b, bufIn.roff + boff, ramOut.b, (ramOut.chn << ramOut.OL) | off, len);
            if (xlen > 0)
                System.arraycopy(bufIn.b, bufIn.roff + boff + len, ramOut.b, (ramOut.chn << ramOut.OL), xlen);
        }

        /**
         * No masking or wrap: both offsets plus len must stay within their current channels, or
         * the OR-built address spills into other channels or past the array.
         */
        public static void r2r(RamRWC ramIn, int offi, RamRWC ramOut, int offo, int len) {
            System.arraycopy(ramIn.b, (ramIn.chn << ramIn.OL) | offi, ramOut.b, (ramOut.chn << ramOut.OL) | offo, len);
        }

        /**
         * Offsets are relative to bufIn's roff and bufOut's woff; neither is advanced.
         */
        public static void b2b(Buffer bufIn, int boffi, Buffer bufOut, int boffo, int len) {
            System.arraycopy(bufIn.b, bufIn.roff + boffi, bufOut.b, bufOut.woff + boffo, len);
        }

        public static void sync() {
        }

        public static void addReader(Object o) {
        }

        public Dma(int AW, int BW) {
        }

        public static final String handleArgs =
                "i:#1:radr," +
                        "i:#2:rbus," +
                        "d:32:rdma," +
                        "i:start," +
                        "i:#1:cnt," +
                        "NL2," +
                        "i:#1:wadr," +
                        "o:#2:wbus," +
                        "o:32:wdma," +
                        "o:busy," +
                        "o:shrd";

        public static final String handleMethod_r2r =
                "$start=T," +
                        "$radr=%2," +
                        "$wadr=%4," +
                        "$cnt=%5," +
                        "x=0," +
                        "%1_rdma==$rdma," +
                        "$rbus=%1_rbus," +
                        "%3_wdma=$wdma," +
                        "%3_wbus=$wbus," +
                        "a=$busy";

        public static final String handleMethod_r2b =
                "$start=T," +
                        "$radr=%2," +
                        "$wadr=%4," +
                        "$cnt=%5," +
                        "x=0," +
                        "%1_rdma==$rdma," +
                        "$rbus=%1_rbus," +
                        "%3_dma=$wdma," +
                        "%3_bus=$wbus," +
                        "a=$busy";

        public static final String handleMethod_b2r =
                "$start=T," +
                        "$radr=%2," +
                        "$wadr=%4," +
                        "$cnt=%5," +
                        "x=0," +
                        "%1_dma==$rdma," +
                        "$rbus=%1_bus," +
                        "%3_wdma=$wdma," +
                        "%3_wbus=$wbus," +
                        "a=$busy";

        public static final String handleMethod_b2b =
                "$start=T," +
                        "$radr=%2," +
                        "$wadr=%4," +
                        "$cnt=%5," +
                        "x=0," +
                        "%1_dma==$rdma," +
                        "$rbus=%1_bus," +
                        "%3_dma=$wdma," +
                        "%3_bus=$wbus," +
                        "a=$busy";

        public static final String handleMethod_addReader =
                "$shrd==%1_rd";

        public static final String handleMethod_sync =
                "s=1," +
                        "a=$busy";
    }

    /**
     * Two-dimensional float table sized by powers of two; ow is accepted but not used by the
     * constructor.
     */
    public static class RomF2D {
        int N, M;
        public float[][] data;

        public RomF2D(int oN, int oM, int ow) {
            // oN 3 and oM 2 give 8 rows of 4 floats. Indexes outside these bounds throw from the
            // array access.
            N = 1 << oN;
            M = 1 << oM;
            data = new float[N][M];
        }

        public void set(int n, int m, float d) {
            data[n][m] = d;
        }

        public float get(int n, int m) {
            return data[n][m];
        }

        @Override
        public String toString() {
            return "Ram2D N=" + N + " M=" + M;
        }

        public static final String handleArgs =
                "sets," +
                        "noinit," +
                        "i:ren[#3]," +
                        "i:#1:rN[#3]," +
                        "i:4:rM[#3]," +
                        "o:fptx:rbus[#3]";

        public static final String handleMethod_get =
                "$ren[IX]==T," +
                        "$rN[IX]==%1," +
                        "$rM[IX]==%2," +
                        "x=0," +
                        "%0==$rbus[IX]," +
                        "o=1";
    }

    public static class TapBuf {
        int N, n;
        public float[] data;

        /**
         * Float shift register of capacity 2^ord, with an active length n that starts at 0 until
         * setLength sets it.
         */
        public TapBuf(int ord, int iw, int ow) {
            N = 1 << ord;
            data = new float[N];
        }

        /**
         * n is the smaller of len and N; a request above N prints a notice and keeps N taps.
         */
        public void setLength(int len) {
            n = min(len, N);
            if (len > N)
                System.out.println("TapBuffer limited from " + len + " to " + n + " taps");
        }

        /**
         * Shifts the first n entries one place toward the end, dropping entry n-1, then puts d at
         * index 0. With n 3 and [a, b, c], load(d) gives [d, a, b]. Each call costs n moves.
         */
        public void load(float d) {
            for (int i = n - 1; i > 0; i--)
                data[i] = data[i - 1];
            // Written even when n is 0 or 1 and the loop does not run, so index 0 always holds the
            // newest sample.
            data[0] = d;
        }

        /**
         * Any index below N is accepted, not only those below n.
         */
        public float get(int i) {
            return data[i];
        }

        @Override
        public String toString() {
            return "SRArrayF N=" + N;
        }

        public static final String handleArgs =
                "noinit," +
                        "i:load," +
                        "i:fptx:wbus," +
                        "i:ren[#3]," +
                        "i:#1:radr[#3]," +
                        "o:fptx:rbus[#3]";

        public static final String handleMethod_load =
                "$load==T," +
                        "$wbus==%1";

        public static final String handleMethod_get =
                "$ren[IX]==T," +
                        "$radr[IX]==%1," +
                        "x=0," +
                        "%0=$rbus[IX]," +
                        "o=1";
    }

    /**
     * Complex version of TapBuf, keeping real and imaginary parts in parallel arrays that every
     * method indexes together.
     */
    public static class CxTapBuf {
        int N, n;
        public float[] datax, datay;

        public CxTapBuf(int ord, int iw, int ow) {
            N = 1 << ord;
            datax = new float[N];
            datay = new float[N];
        }

        public void setLength(int len) {
            n = min(len, N);
            if (len > N)
                System.out.println("TapBuffer limited from " + len + " to " + n + " taps");
        }

        /**
         * Same shift as TapBuf.load applied to both arrays, so the pair at each index stays
         * together.
         */
        public void load(CxFloat v) {
            for (int i = n - 1; i > 0; i--) {
                datax[i] = datax[i - 1];
                datay[i] = datay[i - 1];
            }
            datax[0] = v.x;
            datay[0] = v.y;
        }

        public void get(int i, CxFloat cf) {
            cf.x = datax[i];
            cf.y = datay[i];
        }

        public void set(int i, CxFloat cf) {
            datax[i] = cf.x;
            datay[i] = cf.y;
        }

        public void setxy(int i, float x, float y) {
            datax[i] = x;
            datay[i] = y;
        }

        /**
         * Prints only the first n pairs, followed by n.
         */
        public void print() {
            System.out.print("Taps ");
            for (int i = 0; i < n; i++)
                System.out.print("(" + datax[i] + "," + datay[i] + ")");
            System.out.println(" " + n);
        }

        @Override
        public String toString() {
            return "SRArrayF N=" + N;
        }

        public static final String handleArgs =
                "noinit," +
                        "i:load," +
                        "i:CxFptx:wbus," +
                        "i:ren[#3]," +
                        "i:#1:radr[#3]," +
                        "o:CxFptx:rbus[#3]";

        public static final String handleMethod_load =
                "$load==T," +
                        "$wbus==%1";

        public static final String handleMethod_get =
                "$ren[IX]==T," +
                        "$radr[IX]==%1," +
                        "x=0," +
                        "%2=$rbus[IX]," +
                        "o=1";
    }

    /**
     * Plain indexed float memory; n is set by setLength but get and set accept any index below N.
     */
    public static class RamBuf {
        int N, n;
        public float[] data;

        public RamBuf(int ord, int iw, int ow) {
            N = 1 << ord;
            data = new float[N];
        }

        public void setLength(int len) {
            n = min(len, N);
            if (len > N)
                System.out.println("RamBuffer limited from " + len + " to " + n + " taps");
        }

        /**
         * No bound check beyond the array's own, so indexes from n to N-1 still write.
         */
        public void set(int i, float x) {
            data[i] = x;
        }

        public float get(int i) {
            return data[i];
        }

        @Override
        public String toString() {
            return "SRArrayF N=" + N;
        }

        public static final String handleArgs =
                "sets," +
                        "noinit," +
                        "i:wen[#3]," +
                        "i:#1:wadr[#3]," +
                        "i:fptx:wbus[#2]," +
                        "i:ren[#3]," +
                        "i:#1:radr[#3]," +
                        "o:fptx:rbus[#3]";

        public static final String handleMethod_set =
                "$wen[IX]==T," +
                        "$wadr[IX]==%1," +
                        "$wbus[IX]==%2";

        public static final String handleMethod_get =
                "$ren[IX]==T," +
                        "$radr[IX]==%1," +
                        "x=0," +
                        "%0=$rbus[IX]," +
                        "o=1";
    }

    /**
     * Complex indexed memory in two parallel float arrays, with print and dump limited to the
     * first n entries.
     */
    public static class CxRamBuf {
        int N, n;
        public float[] datax, datay;

        public CxRamBuf(int ord, int iw, int ow) {
            N = 1 << ord;
            datax = new float[N];
            datay = new float[N];
        }

        public void setLength(int len) {
            n = min(len, N);
            if (len > N)
                System.out.println("RamBuffer limited from " + len + " to " + n + " taps");
        }

        public void get(int i, CxFloat cf) {
            cf.x = datax[i];
            cf.y = datay[i];
        }

        public void set(int i, CxFloat cf) {
            datax[i] = cf.x;
            datay[i] = cf.y;
        }

        public void setxy(int i, float x, float y) {
            datax[i] = x;
            datay[i] = y;
        }

        public void print() {
            System.out.print("Taps ");
            for (int i = 0; i < n; i++)
                System.out.print("(" + datax[i] + "," + datay[i] + ")");
            System.out.println(" " + n);
        }

        /**
         * Created and opened on the first dump and kept for later calls.
         */
        DataFile df;

        /**
         * Because the file is opened only once, fname matters only on the first call; each later
         * call writes n more complex pairs to the same file and flushes.
         */
        public void dump(String fname) {
            if (df == null) {
                df = new DataFile(null, fname, "1000", "CF", 0, 128.0, null);
                df.setFS(n);
                df.setXUnits(1);
                df.setYUnits(1);
                df.open(2);
            }
            // Each pair is packed as two 4-byte floats, real then imaginary, into one 8-byte
            // record per entry.
            byte bytes[] = new byte[8];
            for (int i = 0; i < n; i++) {
                Convert.packF(bytes, 0, datax[i]);
                Convert.packF(bytes, 4, datay[i]);
                df.write(bytes, 0, 8);
            }
            // Flushing after each dump makes the written entries reach the file before the next
            // call.
            df.flush();
        }

        @Override
        public String toString() {
            return "SRArrayF N=" + N;
        }

        public static final String handleArgs =
                "sets," +
                        "noinit," +
                        "i:wen[#3]," +
                        "i:#1:wadr[#3]," +
                        "i:CxFptx:wbus[#2]," +
                        "i:ren[#3]," +
                        "i:#1:radr[#3]," +
                        "o:CxFptx:rbus[#3]";

        public static final String handleMethod_set =
                "$wen[IX]==T," +
                        "$wadr[IX]==%1," +
                        "$wbus[IX]==%2";

        public static final String handleMethod_get =
                "$ren[IX]==T," +
                        "$radr[IX]==%1," +
                        "x=0," +
                        "%2=$rbus[IX]," +
                        "o=1";
    }

    /**
     * String constants only, named after Value's getCF, setCF and setCFxy.
     */
    public interface ValueIF {
        String handleMethod_getCF =
                "$.ren=T," +
                        "$.roff=%1," +
                        "x=1," +
                        "%0=$.rbus," +
                        "o=1";

        String handleMethod_setCF =
                "$.wen=T," +
                        "$.woff=%1," +
                        "$.wbus=%2," +
                        "x=0," +
                        "o=1";

        String handleMethod_setCFxy =
                "$.wen=T," +
                        "$.woff=%1," +
                        "$.wbus=muxf(%2,%3)," +
                        "x=0," +
                        "o=1";
    }

    public interface ValueI {
        String handleMethod_getCF =
                "$ren=T," +
                        "$roff=%1," +
                        "x=1," +
                        "%0=$rbus," +
                        "o=1";
    }

    public interface ValueO {
        String handleMethod_setCF =
                "$wen=T," +
                        "$woff=%1," +
                        "$wbus=%2," +
                        "x=0," +
                        "o=1";

        String handleMethod_setCFxy =
                "$wen=T," +
                        "$woff=%1," +
                        "$wbus=muxf(%2,%3)," +
                        "x=0," +
                        "o=1";
    }
    /**
     * Default processing hook: it ignores both streams and returns -1.
     */
    public int process(Stream inb, Stream outb) { return -1; }
}
