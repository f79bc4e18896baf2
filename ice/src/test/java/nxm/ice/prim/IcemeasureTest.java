/*
 * Tests the icemeasure primitive one subcommand at a time, using small hand-built inputs whose
 * results can be worked out on paper. Each test builds its input with write, runs icemeasure
 * through Commands.run, opens the record file with records and compares named fields read by get.
 * The runs that are meant to work pass 0 as the first argument to run, and the usage test passes
 * 1. All files are *.tmp names in the working directory, and every test rewrites the ones it uses.
 */
package nxm.ice.prim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.Arrays;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Table;
import org.junit.Test;

import static nxm.ice.prim.Commands.run;

public class IcemeasureTest
{
    /** Writes frames of n elements as type 2000 (subsize n) or 1000 (one long series). */
    private static void write (String name, int type, String fmt, double xstart, int n, double[]... frames)
    {
        // The type goes in as text, so 1000 or 2000 becomes "1000" or "2000". With type 1000 the
        // frames are written one after another, making a single series of frames.length*n
        // elements.
        DataFile df = new DataFile(null, name, ""+type, fmt, 2);
        if (type == 2000) df.setSubsize(n);
        df.setXStart(xstart);
        df.open();
        // Each frame gets its own n-element buffer in fmt, and the doubles are converted into it
        // before writing, so every frame must hold exactly n values (or 2n scalars for a complex
        // format).
        for (double[] f : frames) { Data d = new Data(fmt, n); d.uncast(f, true); df.write(d); }
        df.close();
    }

    /**
     * Asserts the row count before any field is read, so a wrong record count fails here and not
     * as a bad index later. The file is returned still open.
     */
    private static DataFile records (String name, int rows)
    {
        DataFile df = new DataFile(null, name, "", "", 1);
        df.open();
        assertEquals(rows, (int) df.getNumberOfRows());
        return df;
    }

    private static double get (DataFile df, int row, String key)
    {
        return df.getDataTable(row).getData(key).toD();
    }


    /**
     * Power ratio in decibels; for example db(500) is about 26.99 and db(1000) is 30.
     */
    private static double db (double v) { return 10*Math.log10(v); }

    /** A real spectrum, floor 1.0, tone at bin 512 (256 kHz) 30 dB up in frame 0, 40 dB in frame 1; type 1000 with /TL. */
    @Test
    public void spectraBandCharNoiseNpr ()
    {
        double[] f0 = new double[1024], f1 = new double[1024];
        Arrays.fill(f0, 1.0); Arrays.fill(f1, 1.0);
        // Against the 1.0 floor, 1e3 is 30 dB up and 1e4 is 40 dB up, which are the SIG values
        // expected below.
        f0[512] = 1e3; f1[512] = 1e4;
        write("im_spec.tmp", 1000, "SF", 0, 1024, f0, f1);
        // 1.024e6/2/1024 = 500 Hz a bin, so 256 kHz falls in bin 512.
        double fpb = 500; // 0.5*fs/1024, real
        // /TL=1024 reads the 2048-element series as two 1024-element frames, which is why every
        // output here has two records.
        run(0, "icemeasure", "band", "im_b.tmp", "im_spec.tmp", "1.024e6", "0.8", "10", "/TL=1024");
        DataFile b = records("im_b.tmp", 2);
        // The median bin is the 1.0 floor, and db(1.0) = 0.
        assertEquals(0.0, get(b, 0, "MEDIAN"), 1e-6);
        // IN is a percentage: 1 bin out of 800 is 100/800 = 0.125.
        assertEquals(100.0/800, get(b, 0, "IN"), 1e-6); // one of the 800 band bins above 10x median
        assertEquals(0.0, get(b, 0, "OUT"), 1e-6);
        run(0, "icemeasure", "char", "im_c.tmp", "im_spec.tmp", "FS=1.024e6", "0.8", "10", "256e3", "/TL=1024");
        DataFile c = records("im_c.tmp", 2);
        assertEquals(30.0, get(c, 0, "SIG"), 1e-6);
        assertEquals(40.0, get(c, 1, "SIG"), 1e-6);
        // A floor of 1.0 spread over 500 Hz is 1/500 a hertz, so NF = -db(500) ≈ -26.99; SNR below
        // is 30 + 26.99.
        assertEquals(-db(fpb), get(c, 0, "NF"), 1e-6);
        assertEquals(30.0+db(fpb), get(c, 0, "SNR"), 1e-6);
        // No bin other than the tone rises above the 1.0 floor, so SFDR equals the tone's 30 dB.
        assertEquals(30.0, get(c, 0, "SFDR"), 1e-6);
        // NoiseFloor: THRESH counts the one bin above threshold, not two
        run(0, "icemeasure", "noise", "im_n.tmp", "im_spec.tmp", "1.024e6", "0.8", "10", "/TL=1024");
        DataFile n = records("im_n.tmp", 2);
        assertEquals(100.0/800, get(n, 0, "THRESH"), 1e-6);
        assertEquals(-db(fpb), get(n, 0, "NF"), 1e-5);
        assertEquals(30.0, get(n, 0, "MAXSPUR"), 1e-6);
        // MAXSPURFREQ is bin 512 times 500 Hz.
        assertEquals(256e3, get(n, 0, "MAXSPURFREQ"), 1e-6);
        // Npr: bin 512 against floor bins 103..204 and 820..921
        run(0, "icemeasure", "npr", "im_p.tmp", "im_spec.tmp", "0.5", "0.001", "0.1", "0.1", "0.8", "0.1", "/TL=1024");
        DataFile p = records("im_p.tmp", 2);
        assertEquals(30.0, get(p, 0, "SIGNAL"), 1e-6);
        // In frame 1 the tone is 1e4 over the 1.0 floor, which gives 40 dB.
        assertEquals(40.0, get(p, 1, "NOTCH"), 1e-6);
    }

    /**
     * A complex spectrum (fs 1.024 MHz, 1000 Hz a bin, bin 512 is 0 Hz) on a rising floor, tones at
     * 100 kHz (bin 612) and -200 kHz (bin 312), and a harmonic 2*f1 = 200 kHz (bin 712) 30 dB under f1.
     */
    @Test
    public void harmonicsFindsPlantedHarmonic ()
    {
        double[] f = new double[1024];
        // The floor rises from 1.0 at bin 0 to 2.023 at bin 1023, so the noise median below is a
        // definite floor value and not a tie.
        for (int k = 0; k < 1024; k++) f[k] = 1 + 0.001*k;
        // With xstart -512e3 and 1000 Hz a bin, bin k lies at (k-512)*1000 Hz, which puts bins
        // 612, 312 and 712 at 100 kHz, -200 kHz and 200 kHz. 1e3 against 1e6 is the 30 dB drop
        // expected for H2F1DBC.
        f[612] = 1e6; f[312] = 1e5; f[712] = 1e3;
        write("im_h.tmp", 2000, "SF", -512e3, 1024, f);
        run(0, "icemeasure", "harm", "im_ho.tmp", "im_h.tmp", "1.024e6", "10", "100e3", "-200e3", "2");
        DataFile h = records("im_ho.tmp", 1);
        assertEquals(200000, get(h, 0, "H2F1FREQ"), 0);
        assertEquals(-30.0, get(h, 0, "H2F1DBC"), 1e-9);
        assertEquals(200000, get(h, 0, "MAXSPURFREQ"), 0); // not shifted by fs/2 twice
        // The largest spur is the 1e3 harmonic, 30 dB under the 1e6 tone; the 1e5 tone at -200 kHz
        // is the second input tone and does not count as a spur.
        assertEquals(30.0, get(h, 0, "SFDR"), 1e-9);
        // The three planted tones fall inside bins 10..1013, but after sorting they sit at the top
        // and do not move the median.
        double[] noise = Arrays.copyOfRange(f, 10, 1014); // the 1004 bins inside the DC guards
        Arrays.sort(noise);
        // The array is sorted in ascending order, so ascending index 1004-1-502 = 501 is index 502
        // (1004/2) in largest-first order.
        double median = noise[1004-1-1004/2]; // middle of the largest-first order
        // Subtracting db(1000 Hz a bin) = 30 turns the per-bin median into a level per hertz.
        assertEquals(db(median)-30, get(h, 0, "NF"), 1e-5);
    }

    /**
     * Notch (complex, 1000 Hz a bin, NBW 100 kHz): notch bins 462..510 at 0.01 and 513..561 at 0.001,
     * tone bins 511..512, the rest a rising floor. The notch median is 0.001; the median of the FBW
     * bins outside the notch (256..461, 561..767) is bin 461.
     */
    @Test
    public void notchTakesBothRuns ()
    {
        double[] f = new double[1024];
        for (int k = 0; k < 1024; k++) f[k] = 1 + 0.001*k;
        for (int k = 462; k <= 510; k++) f[k] = 0.01;
        for (int k = 513; k <= 561; k++) f[k] = 0.001;
        // The tone of 100 is 20 dB over 1.0, the TONE value expected below.
        f[512] = 100;
        write("im_no.tmp", 2000, "SF", -512e3, 1024, f);
        run(0, "icemeasure", "notch", "im_noo.tmp", "im_no.tmp", "1.024e6", "100e3", "0.5");
        DataFile n = records("im_noo.tmp", 1);
        // -30 is db(0.001), the median of the 98 notch bins, half of which are at 0.001 and half
        // at 0.01.
        assertEquals(-30.0, get(n, 0, "NOTCH"), 1e-5);
        // Bin 461 holds 1 + 0.001*461 = 1.461.
        assertEquals(db(1.461), get(n, 0, "MEDIAN"), 1e-5);
        assertEquals(20.0, get(n, 0, "TONE"), 1e-5);
    }

    /** Bits 8,4,2,1 of (5,15), (8,-3), (3,0): real 1,1,1,2; imaginary 1,1,1,1 (negative counts as 0). */
    @Test
    public void histogramCountsBits ()
    {
        // The six values are three complex elements: (5,15), (8,-3) and (3,0).
        write("im_hi.tmp", 1000, "CI", 0, 3, new double[] { 5, 15, 8, -3, 3, 0 });
        run(0, "icemeasure", "hist", "im_hio.tmp", "im_hi.tmp", "4", "0", "/TL=3");
        Table t = records("im_hio.tmp", 1).getDataTable(0);
        // Real parts 5, 8 and 3: only 8 has bit 8, only 5 has bit 4, only 3 has bit 2, and both 5
        // and 3 have bit 1, giving 1,1,1,2. Imaginary parts: only 15 has any bits set, since -3
        // counts as 0, giving 1 in each field.
        assertEquals("{REMSB=1,RE1=1,RE2=1,RE3=2,IMMSB=1,IM1=1,IM2=1,IM3=1}", t.toString());
    }

    /** 200 bins, 2 DC bins each end, 3 segments of 65, 65, 66 bins; IN2's last segment has twice the magnitude. */
    @Test
    public void mseAveragesSegments ()
    {
        double[] a = new double[200], b = new double[200];
        Arrays.fill(a, 4.0); Arrays.fill(b, 4.0);
        // Bins 132..197 are exactly the third segment: the 196 bins 2..197 split as 2..66, 67..131
        // and 132..197.
        for (int k = 132; k < 198; k++) b[k] = 16.0;
        write("im_m1.tmp", 2000, "SF", 0, 200, a);
        write("im_m2.tmp", 2000, "SF", 0, 200, b);
        run(0, "icemeasure", "mse", "im_mo.tmp", "im_m1.tmp", "im_m2.tmp", "3");
        DataFile m = records("im_mo.tmp", 1);
        // Magnitudes are square roots of the bins: IN1 is 2 everywhere, while IN2 has 130 bins at
        // 2 and 66 bins at 4. Delta scales IN2's mean, 524/196, onto IN1's mean of 2, which gives
        // about 0.748.
        double delta = 2.0/((130*2.0+66*4.0)/196); // mean magnitudes 2 and 524/196
        double norm = 4.0*196/3;
        // Each error is the squared difference of segment magnitude sums over norm. Segment 1 is
        // 65*2 = 130 against delta*130, and segment 3 is 66*2 = 132 against delta*66*4 =
        // delta*264.
        double e1 = Math.pow(130-delta*130, 2)/norm, e3 = Math.pow(132-delta*264, 2)/norm;
        assertEquals((2*e1+e3)/3, get(m, 0, "AVERAGE"), 1e-5);
        // 132 - 0.748*264 ≈ -65.5 is larger in size than 130 - 0.748*130 ≈ 32.7, so the third
        // segment is the worst.
        assertEquals(e3, get(m, 0, "WORST"), 1e-5);
    }

    /** IN2 is IN1 from frame 2 on (offset 128 elements) with 3 errors in its frame 3. */
    @Test
    public void sonetFindsOffsetAndErrors ()
    {
        double[] a = new double[6*64];
        for (int k = 0; k < a.length; k++) a[k] = (k*7919) % 251;
        // IN2 drops IN1's first two 64-element frames, so it is 256 elements long and gives four
        // output records.
        double[] b = Arrays.copyOfRange(a, 128, a.length);
        // Indices 200, 201 and 250 all lie in IN2's frame 3 (elements 192..255).
        b[200] += 1; b[201] += 1; b[250] += 1;
        write("im_s1.tmp", 1000, "SI", 0, a.length, a);
        write("im_s2.tmp", 1000, "SI", 0, b.length, b);
        String out = run(0, "icemeasure", "sonet", "im_so.tmp", "im_s1.tmp", "im_s2.tmp", "0", "64", "2", "SOFF");
        assertTrue(out, out.contains("SOFF = 128"));
        DataFile s = records("im_so.tmp", 4);
        assertEquals(0, get(s, 2, "ERRORS"), 0);
        assertEquals(3, get(s, 3, "ERRORS"), 0);
        assertEquals(64, get(s, 3, "PROC"), 0);
        // 3 errors in 64 elements is 4.69 percent.
        assertEquals(4.69, get(s, 3, "BER"), 1e-9);
    }

    /** Ramps 0..15 (LEVELS 4) in two frames; frame 1 has element 7 raised by 5: steps +6 and -4. A short last frame counts only its own steps. */
    @Test
    public void udpFindsJump ()
    {
        double[] r = new double[16];
        for (int k = 0; k < 16; k++) r[k] = k;
        double[] j = r.clone();
        // Element 7 becomes 12, so the steps around it are 6→12 (+6) and 12→8 (-4): two errors,
        // and a largest step of 6.
        j[7] += 5;
        write("im_u.tmp", 1000, "SL", 0, 16, r, j);
        run(0, "icemeasure", "udp", "im_uo.tmp", "im_u.tmp", "4");
        DataFile u = records("im_uo.tmp", 2);
        assertEquals(1.0, get(u, 0, "MAXDELTA"), 0);
        assertEquals(0, get(u, 0, "ERRORS"), 0);
        assertEquals(6.0, get(u, 1, "MAXDELTA"), 0);
        assertEquals(2, get(u, 1, "ERRORS"), 0);
        double[] c = new double[24];
        for (int k = 0; k < 24; k++) c[k] = k;
        // 24 elements give one full frame and one short frame, which is why two records are
        // expected.
        write("im_u2.tmp", 1000, "SL", 0, 24, c);
        run(0, "icemeasure", "udp", "im_uo2.tmp", "im_u2.tmp", "4");
        assertEquals(1.0, get(records("im_uo2.tmp", 2), 1, "MAXDELTA"), 0);
    }

    @Test
    public void flashReadsBackImage () throws Exception
    {
        byte[] img = new byte[65536];
        // The bytes follow a computed pattern, so the digest covers a non-uniform image.
        for (int k = 0; k < img.length; k++) img[k] = (byte) (k*31+7);
        double[] v = new double[img.length];
        // Storing the signed byte values means the SB write reproduces img byte for byte, so the
        // expected digest can be taken from img directly.
        for (int k = 0; k < img.length; k++) v[k] = img[k];
        write("im_f.tmp", 1000, "SB", 0, img.length, v);
        run(0, "icemeasure", "flash", "im_fo.tmp", "im_f.tmp", "pic1", "1");
        Table t = records("im_fo.tmp", 1).getDataTable(0);
        StringBuilder sha = new StringBuilder();
        // Lowercase hex of the SHA-256 digest; the SHA1 and SHA2 fields are both compared with it.
        for (byte x : MessageDigest.getInstance("SHA-256").digest(img)) sha.append(String.format("%02x", x & 0xff));
        assertEquals(0, t.getData("ERROR").toL());
        assertEquals(sha.toString(), t.get("SHA1").toString());
        assertEquals(sha.toString(), t.get("SHA2").toString());
    }

    @Test
    public void wrongArgumentCountGivesUsage ()
    {
        // Band needs out, in1, fs, fbw and thresh, and the threshold is left out here, so the run
        // is expected to print the usage line.
        String out = run(1, "icemeasure", "band", "im_x.tmp", "im_spec.tmp", "1e6", "0.8");
        assertTrue(out, out.contains("icemeasure band <out> <in1> <fs> <fbw> <thresh>"));
    }
}
