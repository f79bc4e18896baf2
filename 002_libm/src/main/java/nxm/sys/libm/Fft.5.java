package nxm.sys.libm;

public class Fft extends Operator   {
    /**
     * Performs one radix-16 pass over interleaved complex data: even float indices hold real parts
     * and odd ones hold imaginary parts. For a size that is a multiple of 8, the pass reads and
     * writes floats 0 .. 2*size-1 of in and out, which is size complex values. la becomes the
     * input sub-block length in complex values. Each of the 16 outputs of a butterfly is stored
     * ospan floats after the previous one, in bin order 0..15. dirflag 8 selects the
     * conjugate-sign transform, and every other value takes the default branch. Nothing is written
     * when size < 16 or la < 1.
     */
    void radixpass_16(float[] in, float[] out,
                         float[] twids, int size, int la, int dirflag)
    {
        /*----------------------------------------------------------------------
       Performs one radix-16 butterfly pass of the Fast Fourier Transform.
   ----------------------------------------------------------------------*/

        final int RADIXSIZE = 16;
        // s1 is the only multiplier needed for bins 2, 6, 10 and 14. It also scales the pair
        // differences feeding the odd bins.
        final float s1 = 0.70710677F; // cos(pi/4)
        // s2 is applied before s3 or s4, so the combined factors come out without extra constants.
        // s3 * s2 is about 1.3066 and s4 * s2 is about 0.5412.
        final float s2 = 1.4142135F; // sqrt(2)
        final float s3 = 0.9238795F; // cos(pi/8)
        final float s4 = 0.38268343F; // cos(3pi/8)

        // Temporaries are named by bin number and stage letter. Later letters come earlier in the
        // flow, and the 'a' value feeds the output; for example x09f leads through x09e ... x09b
        // to x09a. Every temporary is assigned before use in each ll iteration, so no value
        // carries between butterflies.
        float  t00_re, t00_im, t01_re, t01_im, t02_re, t02_im, t03_re, t03_im,
                t04_re, t04_im, t05_re, t05_im, t06_re, t06_im, t07_re, t07_im,
                t08_re, t08_im, t09_re, t09_im, t10_re, t10_im, t11_re, t11_im,
                t12_re, t12_im, t13_re, t13_im, t14_re, t14_im, t15_re, t15_im,

                x00a_re, x00a_im, x01a_re, x01a_im, x02a_re, x02a_im, x03a_re,
                x03a_im, x00b_re, x00b_im, x01b_re, x01b_im, x02b_re, x02b_im,
                x03b_re, x03b_im, x00c_re, x00c_im, x01c_re, x01c_im, x02c_re,
                x02c_im, x03c_re, x03c_im,
                x04a_re, x04a_im, x05a_re, x05a_im, x06a_re, x06a_im, x07a_re,
                x07a_im, x04b_re, x04b_im, x05b_re, x05b_im, x06b_re, x06b_im,
                x07b_re, x07b_im, x04c_re, x04c_im, x05c_re, x05c_im, x06c_re,
                x06c_im, x07c_re, x07c_im,
                x08a_re, x08a_im, x09a_re, x09a_im, x10a_re, x10a_im, x11a_re,
                x11a_im, x08b_re, x08b_im, x09b_re, x09b_im, x10b_re, x10b_im,
                x11b_re, x11b_im, x08c_re, x08c_im, x09c_re, x09c_im, x10c_re,
                x10c_im, x11c_re, x11c_im,
                x12a_re, x12a_im, x13a_re, x13a_im, x14a_re, x14a_im, x15a_re,
                x15a_im, x12b_re, x12b_im, x13b_re, x13b_im, x14b_re, x14b_im,
                x15b_re, x15b_im, x12c_re, x12c_im, x13c_re, x13c_im, x14c_re,
                x14c_im, x15c_re, x15c_im, x09d_re, x09d_im, x11d_re, x11d_im,
                x09e_re, x09e_im, x11e_re, x11e_im, x09f_re, x09f_im, x11f_re,
                x11f_im, x14d_re, x14d_im, x10d_re, x10d_im, x10e_re, x10e_im,
                x14e_re, x14e_im, x05d_re, x05d_im, x07d_re, x07d_im, x13d_re,
                x13d_im, x15d_re, x15d_im, x13e_re, x13e_im, x15e_re, x15e_im,
                x05e_re, x05e_im, x07e_re, x07e_im, x15f_re, x15f_im;

        // These hold the twiddle for input j of the current group. They are loaded once per kk and
        // reused for all ispan butterflies in that group.
        float o01_re,o02_re,o03_re, o04_re, o05_re, o06_re, o07_re, o08_re,
                o09_re, o10_re, o11_re,o12_re, o13_re, o14_re, o15_re, o01_im,o02_im,
                o03_im,o04_im,o05_im, o06_im, o07_im, o08_im, o09_im,o10_im,
                o11_im,o12_im, o13_im, o14_im, o15_im;

        int ll, kk;
        int m, istep;
        int ospan, ispan;
		/*
		 too short for a radix-16 pass
		 */
        if (size < RADIXSIZE || la < 1) return;

        // Output stride in floats is one sixteenth of the 2 * size floats. Example: size = 256
        // gives ospan = 32 floats, which is 16 complex values. Integer division truncates when
        // size is not a multiple of 8.
        ospan = (2 * size) / RADIXSIZE;
        // The input stride between successive inputs of one butterfly is 2 * ispan floats, and the
        // ll loop covers 2 * ispan floats, which is ispan complex values.
        ispan = la;

        // m is the number of input sub-blocks per output stride. The la < 1 guard above keeps this
        // division away from zero. Example: size = 1024, la = 4 gives ospan = 128 and m = 32. The
        // twiddle loop then runs kk = 0, 2, ..., 30, which is 16 groups of 4 butterflies each.
        // That makes 64 butterflies in total, which equals size / 16.
        m = ospan / ispan;
        // Only the value 8 is tested. Every other dirflag, including 0 and negative values, runs
        // the default branch.
        switch (dirflag) {
            // dirflag 8 only. The twiddle products use the conjugate, and the fixed ±i rotations
            // have the opposite sign to the default branch. As a result, mirrored bins such as 1
            // and 15 swap their formulas.
            case 8:
            			/*
			 * Special case without twiddles
			 */
                if (ispan == (ospan / 2)) {
                			/*
					* I/P butterflys
					*/
                    for (ll = 0; ll < ispan * 2; ll += 2) {
                        // Here 2 * ispan equals ospan, so input k is read at k * ospan + ll, the
                        // same position that output bin k is written to. All 32 floats are read
                        // before any write, and no iteration touches another iteration's
                        // positions. That is why in and out may be the same array in this branch
                        // only.
                        t00_re = in[0 * ispan + ll];
                        t00_im = in[0 * ispan + ll + 1];
                        t01_re = in[2 * ispan + ll];
                        t01_im = in[2 * ispan + ll + 1];
                        t02_re = in[4 * ispan + ll];
                        t02_im = in[4 * ispan + ll + 1];
                        t03_re = in[6 * ispan + ll];
                        t03_im = in[6 * ispan + ll + 1];
                        t04_re = in[8 * ispan + ll];
                        t04_im = in[8 * ispan + ll + 1];
                        t05_re = in[10 * ispan + ll];
                        t05_im = in[10 * ispan + ll + 1];
                        t06_re = in[12 * ispan + ll];
                        t06_im = in[12 * ispan + ll + 1];
                        t07_re = in[14 * ispan + ll];
                        t07_im = in[14 * ispan + ll + 1];
                        t08_re = in[16 * ispan + ll];
                        t08_im = in[16 * ispan + ll + 1];
                        t09_re = in[18 * ispan + ll];
                        t09_im = in[18 * ispan + ll + 1];
                        t10_re = in[20 * ispan + ll];
                        t10_im = in[20 * ispan + ll + 1];
                        t11_re = in[22 * ispan + ll];
                        t11_im = in[22 * ispan + ll + 1];
                        t12_re = in[24 * ispan + ll];
                        t12_im = in[24 * ispan + ll + 1];
                        t13_re = in[26 * ispan + ll];
                        t13_im = in[26 * ispan + ll + 1];
                        t14_re = in[28 * ispan + ll];
                        t14_im = in[28 * ispan + ll + 1];
                        t15_re = in[30 * ispan + ll];
                        t15_im = in[30 * ispan + ll + 1];

                			/*
			 * Real "twiddle"
			 */
                        x00c_re = t00_re + t08_re;
                        // First stage: each input is paired with the one eight places later as a
                        // sum and a difference. Bins 0, 4, 8 and 12 are built from the sums alone
                        // and need no multiplication. The other bins draw on the differences and
                        // on the differences of sums.
                        x08c_re = t00_re - t08_re;
                        x00c_im = t00_im + t08_im;
                        x08c_im = t00_im - t08_im;
                        x02c_re = t02_re + t10_re;
                        x10e_re = t02_re - t10_re;
                        x02c_im = t02_im + t10_im;
                        x10e_im = t02_im - t10_im;
                        x04c_re = t04_re + t12_re;
                        x12c_re = t04_re - t12_re;
                        x04c_im = t04_im + t12_im;
                        x12c_im = t04_im - t12_im;
                        x06c_re = t06_re + t14_re;
                        x14e_re = t06_re - t14_re;
                        x06c_im = t06_im + t14_im;
                        x14e_im = t06_im - t14_im;
                        // The even-numbered sums are folded twice more. x00a and x02a are the sum
                        // and difference of their pairwise sums, and x04b and x06b keep the
                        // first-level differences for bins 2, 6, 10 and 14.
                        x00b_re = x00c_re + x04c_re;
                        x04b_re = x00c_re - x04c_re;
                        x02b_re = x02c_re + x06c_re;
                        x06b_re = x02c_re - x06c_re;
                        x00a_re = x00b_re + x02b_re;
                        x02a_re = x00b_re - x02b_re;
                        x00b_im = x00c_im + x04c_im;
                        x04b_im = x00c_im - x04c_im;
                        x02b_im = x02c_im + x06c_im;
                        x06b_im = x02c_im - x06c_im;
                        x00a_im = x00b_im + x02b_im;
                        x02a_im = x00b_im - x02b_im;
                        // The same folding applied to the odd-numbered inputs. x01a and x03a
                        // complete bins 0, 4, 8 and 12, and x05d and x07d go on to the s1 stage.
                        x01c_re = t01_re + t09_re;
                        x09f_re = t01_re - t09_re;
                        x01c_im = t01_im + t09_im;
                        x09f_im = t01_im - t09_im;
                        x03c_re = t03_re + t11_re;
                        x11f_re = t03_re - t11_re;
                        x03c_im = t03_im + t11_im;
                        x11f_im = t03_im - t11_im;
                        x05e_re = t05_re + t13_re;
                        x13e_re = t05_re - t13_re;
                        x05e_im = t05_im + t13_im;
                        x13e_im = t05_im - t13_im;
                        x07e_re = t07_re + t15_re;
                        x15f_re = t07_re - t15_re;
                        x07e_im = t07_im + t15_im;
                        x15f_im = t07_im - t15_im;
                        x01b_re = x01c_re + x05e_re;
                        x05d_re = x01c_re - x05e_re;
                        x03b_re = x03c_re + x07e_re;
                        x07d_re = x03c_re - x07e_re;
                        x01a_re = x01b_re + x03b_re;
                        x03a_re = x01b_re - x03b_re;
                        x01b_im = x01c_im + x05e_im;
                        x05d_im = x01c_im - x05e_im;
                        x03b_im = x03c_im + x07e_im;
                        x07d_im = x03c_im - x07e_im;
                        x01a_im = x01b_im + x03b_im;
                        x03a_im = x01b_im - x03b_im;
                			/*
			 * Final distribution Re
			 */
                        out[0 * ospan + ll]
                                = x00a_re + x01a_re;
                        out[0 * ospan + ll + 1]
                                = x00a_im + x01a_im;
                        out[8 * ospan + ll]
                                = x00a_re - x01a_re;
                        out[8 * ospan + ll + 1]
                                = x00a_im - x01a_im;
                        // The combination x02a_re + x03a_im, x02a_im - x03a_re forms x02a -
                        // i*x03a. Multiplying by -i only swaps the parts and flips one sign, so no
                        // multiply is needed.
                        out[4 * ospan + ll]
                                = x02a_re + x03a_im;
                        out[4 * ospan + ll + 1]
                                = x02a_im - x03a_re;
                        out[12 * ospan + ll]
                                = x02a_re - x03a_im;
                        out[12 * ospan + ll + 1]
                                = x02a_im + x03a_re;
                			/*
			 * Imag "twiddle"
			 */
                        x07c_re = x05d_re + x07d_re;
                        x05c_re = x05d_re - x07d_re;
                        x05b_re = s1 * x05c_re;
                        x04a_re = x04b_re + x05b_re;
                        x05a_re = x04b_re - x05b_re;
                        x07b_re = s1 * x07c_re;
                        // x06a_im is built from real parts, and x06a_re further down from
                        // imaginary parts. This cross assignment applies a factor of ±i to the x06
                        // term without arithmetic.
                        x06a_im = x06b_re + x07b_re;
                        x07a_im = x06b_re - x07b_re;
                        x07c_im = x05d_im + x07d_im;
                        x05c_im = x05d_im - x07d_im;
                        x05b_im = s1 * x05c_im;
                        x04a_im = x04b_im + x05b_im;
                        x05a_im = x04b_im - x05b_im;
                        x07b_im = s1 * x07c_im;
                        x06a_re = x06b_im + x07b_im;
                        x07a_re = x06b_im - x07b_im;
                			/*
			 * Final distribution Re
			 */
                        out[2 * ospan + ll]
                                = x04a_re + x06a_re;
                        out[2 * ospan + ll + 1]
                                = x04a_im - x06a_im;
                        out[14 * ospan + ll]
                                = x04a_re - x06a_re;
                        out[14 * ospan + ll + 1]
                                = x04a_im + x06a_im;
                        out[6 * ospan + ll]
                                = x05a_re - x07a_re;
                        out[6 * ospan + ll + 1]
                                = x05a_im + x07a_im;
                        out[10 * ospan + ll]
                                = x05a_re + x07a_re;
                        out[10 * ospan + ll + 1]
                                = x05a_im - x07a_im;
                        // The odd bins start here from the pair differences (t_k - t_(k+8)) with
                        // odd k, combined with x08c, x10e, x12c and x14e from the even inputs.
                        x09e_re = x09f_re - x15f_re;
                        x15e_re = x09f_re + x15f_re;
                        x09e_im = x09f_im - x15f_im;
                        x15e_im = x09f_im + x15f_im;
                        x11e_re = x11f_re - x13e_re;
                        x13d_re = x11f_re + x13e_re;
                        // x13d is updated in place. x13c then equals x11f + x13e + (s2 - 1) *
                        // x15e, an effective coefficient of about 0.4142 on x15e, so only one
                        // multiply is needed.
                        x13d_re -= x15e_re;
                        x15d_re = s2 * x15e_re;
                        x13c_re = x13d_re + x15d_re;
                        x15c_re = x13d_re - x15d_re;
                        x11e_im = x11f_im - x13e_im;
                        x13d_im = x11f_im + x13e_im;
                        x13d_im -= x15e_im;
                        x15d_im = s2 * x15e_im;
                        x13c_im = x13d_im + x15d_im;
                        x15c_im = x13d_im - x15d_im;
                        x14d_re = x10e_re + x14e_re;
                        x10d_re = x10e_re - x14e_re;
                        x10c_re = s1 * x10d_re;
                        x08b_re = x08c_re + x10c_re;
                        x10b_re = x08c_re - x10c_re;
                        x14c_re = s1 * x14d_re;
                        x14d_im = x10e_im + x14e_im;
                        x10d_im = x10e_im - x14e_im;
                        x10c_im = s1 * x10d_im;
                        x08b_im = x08c_im + x10c_im;
                        x10b_im = x08c_im - x10c_im;
                        x14c_im = s1 * x14d_im;
                        // x12b = -i * (x12c + x14c) and x14b = -i * (x12c - x14c), formed by
                        // swapping the real and imaginary parts and negating one of them.
                        x12b_im = -x12c_re - x14c_re;
                        x14b_im = -x12c_re + x14c_re;
                        x12b_re = x12c_im + x14c_im;
                        x14b_re = x12c_im - x14c_im;
                			/*
			 * Imag "twiddle" again
			 */
                        x09d_re = x09e_re - x11e_re;
                        // x11e is scaled by s2 here and then by s3 or s4 below. x09b therefore
                        // equals s3 * x09d + about 1.3066 * x11e.
                        x11d_re = s2 * x11e_re;
                        x09c_re = x09d_re + x11d_re;
                        x11c_re = x09d_re - x11d_re;
                        x09b_re = s3 * x09c_re;
                        x08a_re = x08b_re + x09b_re;
                        x09a_re = x08b_re - x09b_re;
                        x09d_im = x09e_im - x11e_im;
                        x11d_im = s2 * x11e_im;
                        x09c_im = x09d_im + x11d_im;
                        x11c_im = x09d_im - x11d_im;
                        x09b_im = s3 * x09c_im;
                        x08a_im = x08b_im + x09b_im;
                        x09a_im = x08b_im - x09b_im;
                        // The s3 products cross between real and imaginary parts, so x13b acts as
                        // a ±i-rotated term when added to x12b.
                        x13b_im = s3 * x13c_im;
                        x12a_re = x12b_re + x13b_im;
                        x13a_re = x12b_re - x13b_im;
                        x13b_re = s3 * x13c_re;
                        x12a_im = x12b_im - x13b_re;
                        x13a_im = x12b_im + x13b_re;
                			/*
			 * Final distribution Re
			 */
                        out[1 * ospan + ll]
                                = x08a_re + x12a_re;
                        out[1 * ospan + ll + 1]
                                = x08a_im + x12a_im;
                        out[15 * ospan + ll]
                                = x08a_re - x12a_re;
                        out[15 * ospan + ll + 1]
                                = x08a_im - x12a_im;
                        out[7 * ospan + ll]
                                = x09a_re - x13a_re;
                        out[7 * ospan + ll + 1]
                                = x09a_im - x13a_im;
                        out[9 * ospan + ll]
                                = x09a_re + x13a_re;
                        out[9 * ospan + ll + 1]
                                = x09a_im + x13a_im;
                			/*
			 * Imag "twiddle" again again
			 */
                        x11b_re = s4 * x11c_re;
                        x10a_re = x10b_re + x11b_re;
                        x11a_re = x10b_re - x11b_re;
                        x11b_im = s4 * x11c_im;
                        x10a_im = x10b_im + x11b_im;
                        x11a_im = x10b_im - x11b_im;
                        x15b_im = s4 * x15c_im;
                        x14a_re = x14b_re + x15b_im;
                        x15a_re = x14b_re - x15b_im;
                        x15b_re = s4 * x15c_re;
                        x14a_im = x14b_im - x15b_re;
                        x15a_im = x14b_im + x15b_re;
                			/*
			 * Final distribution Im
			 */
                        out[3 * ospan + ll]
                                = x10a_re - x14a_re;
                        out[3 * ospan + ll + 1]
                                = x10a_im - x14a_im;
                        out[13 * ospan + ll]
                                = x10a_re + x14a_re;
                        out[13 * ospan + ll + 1]
                                = x10a_im + x14a_im;
                        out[5 * ospan + ll]
                                = x11a_re + x15a_re;
                        out[5 * ospan + ll + 1]
                                = x11a_im + x15a_im;
                        out[11 * ospan + ll]
                                = x11a_re - x15a_re;
                        out[11 * ospan + ll + 1]
                                = x11a_im - x15a_im;
                    } // FOR ll
                    // Leaves the switch. In this branch m is 2, so the twiddle loop would run only
                    // kk = 0 with these same indices; this branch saves the 30 twiddle products.
                    // twids is never read on this path.
                    break;
                }
                /*
         * Butterflies with twiddles
         */
                for (kk = 0; kk < m; kk += 2)
                {
                    // kk is always even, so j * kk * ispan is even and each o_re/o_im pair is read
                    // from a real slot and the imaginary slot after it. For kk = 0, every twiddle
                    // comes from twids[0] and twids[1]. The largest index read is 15 * (m - 2) *
                    // ispan + 1. Example: ospan = 32, ispan = 2, m = 16 reads up to twids[421].
                    o01_re = twids[1 * kk * ispan];
                    o01_im = twids[1 * kk*ispan + 1];
                    o02_re = twids[2 * kk * ispan];
                    o02_im = twids[2 * kk*ispan + 1];
                    o03_re = twids[3 * kk * ispan];
                    o03_im = twids[3 * kk*ispan + 1];
                    o04_re = twids[4 * kk * ispan];
                    o04_im = twids[4 * kk*ispan + 1];
                    o05_re = twids[5 * kk * ispan];
                    o05_im = twids[5 * kk*ispan + 1];
                    o06_re = twids[6 * kk * ispan];
                    o06_im = twids[6 * kk*ispan + 1];
                    o07_re = twids[7 * kk * ispan];
                    o07_im = twids[7 * kk * ispan + 1];
                    o08_re = twids[8 * kk * ispan];
                    o08_im = twids[8 * kk * ispan + 1];
                    o09_re = twids[9 * kk * ispan];
                    o09_im = twids[9 * kk * ispan + 1];
                    o10_re = twids[10 * kk * ispan];
                    o10_im = twids[10 * kk * ispan + 1];
                    o11_re = twids[11 * kk * ispan];
                    o11_im = twids[11 * kk * ispan + 1];
                    o12_re = twids[12 * kk * ispan];
                    o12_im = twids[12 * kk * ispan + 1];
                    o13_re = twids[13 * kk * ispan];
                    o13_im = twids[13 * kk * ispan + 1];
                    o14_re = twids[14 * kk * ispan];
                    o14_im = twids[14 * kk * ispan + 1];
                    o15_re = twids[15 * kk * ispan];
                    o15_im = twids[15 * kk * ispan + 1];
                    // The input group for kk starts at float 16 * kk * ispan, and its 16 inputs
                    // lie 2 * ispan floats apart. Example: ispan = 2 puts group kk = 2 at floats
                    // 64..127. Earlier groups write output positions that later groups read as
                    // input, so in and out must not share storage in this loop.
                    istep = 16 * kk;

                    // ll is a float offset and always even, so ll + 1 is its imaginary part. The
                    // loop runs ispan times per group.
                    for (ll = 0; ll < ispan * 2; ll += 2)
                    {
                        t00_re = in[ispan*(istep + 0) + ll];
                        t00_im = in[ispan*(istep + 0) + ll + 1];
                        // dirflag 8 multiplies each input by the conjugate of its twiddle: (a +
                        // ib)(c - id) = (ac + bd) + i(bc - ad). The default branch uses the
                        // unconjugated product instead. These two products, together with the sign
                        // of the ±i rotations below, are the only differences between the
                        // branches.
                        t01_re = in[ispan*(istep + 2) + ll] * o01_re
                                + in[ispan*(istep + 2) + ll + 1] * o01_im;
                        t01_im = in[ispan*(istep + 2) + ll + 1] * o01_re
                                - in[ispan*(istep + 2) + ll] * o01_im;

                        t02_re = in[ispan*(istep + 4) + ll] * o02_re
                                + in[ispan*(istep + 4) + ll + 1] * o02_im;
                        t02_im = in[ispan*(istep + 4) + ll + 1] * o02_re
                                - in[ispan*(istep + 4) + ll] * o02_im;

                        t03_re = in[ispan*(istep + 6) + ll] * o03_re
                                + in[ispan*(istep + 6) + ll + 1] * o03_im;
                        t03_im = in[ispan*(istep + 6) + ll + 1] * o03_re
                                - in[ispan*(istep + 6) + ll] * o03_im;

                        t04_re = in[ispan*(istep + 8) + ll] * o04_re
                                + in[ispan*(istep + 8) + ll + 1] * o04_im;
                        t04_im = in[ispan*(istep + 8) + ll + 1] * o04_re
                                - in[ispan*(istep + 8) + ll] * o04_im;

                        t05_re = in[ispan*(istep + 10) + ll] * o05_re
                                + in[ispan*(istep + 10) + ll + 1] * o05_im;
                        t05_im = in[ispan*(istep + 10) + ll + 1] * o05_re
                                - in[ispan*(istep + 10) + ll] * o05_im;

                        t06_re = in[ispan*(istep + 12) + ll] * o06_re
                                + in[ispan*(istep + 12) + ll + 1] * o06_im;
                        t06_im = in[ispan*(istep + 12) + ll + 1] * o06_re
                                - in[ispan*(istep + 12) + ll] * o06_im;

                        t07_re = in[ispan*(istep + 14) + ll] * o07_re
                                + in[ispan*(istep + 14) + ll + 1] * o07_im;
                        t07_im = in[ispan*(istep + 14) + ll + 1] * o07_re
                                - in[ispan*(istep + 14) + ll] * o07_im;

                        t08_re = in[ispan*(istep + 16) + ll] * o08_re
                                + in[ispan*(istep + 16) + ll + 1] * o08_im;
                        t08_im = in[ispan*(istep + 16) + ll + 1] * o08_re
                                - in[ispan*(istep + 16) + ll] * o08_im;

                        t09_re = in[ispan*(istep + 18) + ll] * o09_re
                                + in[ispan*(istep + 18) + ll + 1] * o09_im;
                        t09_im = in[ispan*(istep + 18) + ll + 1] * o09_re
                                - in[ispan*(istep + 18) + ll] * o09_im;

                        t10_re = in[ispan*(istep + 20) + ll] * o10_re
                                + in[ispan*(istep + 20) + ll + 1] * o10_im;
                        t10_im = in[ispan*(istep + 20) + ll + 1] * o10_re
                                - in[ispan*(istep + 20) + ll] * o10_im;

                        t11_re = in[ispan*(istep + 22) + ll] * o11_re
                                + in[ispan*(istep + 22) + ll + 1] * o11_im;
                        t11_im = in[ispan*(istep + 22) + ll + 1] * o11_re
                                - in[ispan*(istep + 22) + ll] * o11_im;

                        t12_re = in[ispan*(istep + 24) + ll] * o12_re
                                + in[ispan*(istep + 24) + ll + 1] * o12_im;
                        t12_im = in[ispan*(istep + 24) + ll + 1] * o12_re
                                - in[ispan*(istep + 24) + ll] * o12_im;

                        t13_re = in[ispan*(istep + 26) + ll] * o13_re
                                + in[ispan*(istep + 26) + ll + 1] * o13_im;
                        t13_im = in[ispan*(istep + 26) + ll + 1] * o13_re
                                - in[ispan*(istep + 26) + ll] * o13_im;

                        t14_re = in[ispan*(istep + 28) + ll] * o14_re
                                + in[ispan*(istep + 28) + ll + 1] * o14_im;
                        t14_im = in[ispan*(istep + 28) + ll + 1] * o14_re
                                - in[ispan*(istep + 28) + ll] * o14_im;

                        t15_re = in[ispan*(istep + 30) + ll] * o15_re
                                + in[ispan*(istep + 30) + ll + 1] * o15_im;
                        t15_im = in[ispan*(istep + 30) + ll + 1] * o15_re
                                - in[ispan*(istep + 30) + ll] * o15_im;

                    	/*
				 * Real "twiddle"
				 */
                        x00c_re = t00_re + t08_re;
                        x08c_re = t00_re - t08_re;
                        x00c_im = t00_im + t08_im;
                        x08c_im = t00_im - t08_im;
                        x02c_re = t02_re + t10_re;
                        x10e_re = t02_re - t10_re;
                        x02c_im = t02_im + t10_im;
                        x10e_im = t02_im - t10_im;
                        x04c_re = t04_re + t12_re;
                        x12c_re = t04_re - t12_re;
                        x04c_im = t04_im + t12_im;
                        x12c_im = t04_im - t12_im;
                        x06c_re = t06_re + t14_re;
                        x14e_re = t06_re - t14_re;
                        x06c_im = t06_im + t14_im;
                        x14e_im = t06_im - t14_im;

                        x00b_re = x00c_re + x04c_re;
                        x04b_re = x00c_re - x04c_re;
                        x02b_re = x02c_re + x06c_re;
                        x06b_re = x02c_re - x06c_re;
                        x00a_re = x00b_re + x02b_re;
                        x02a_re = x00b_re - x02b_re;
                        x00b_im = x00c_im + x04c_im;
                        x04b_im = x00c_im - x04c_im;
                        x02b_im = x02c_im + x06c_im;
                        x06b_im = x02c_im - x06c_im;
                        x00a_im = x00b_im + x02b_im;
                        x02a_im = x00b_im - x02b_im;

                        x01c_re = t01_re + t09_re;
                        x09f_re = t01_re - t09_re;
                        x01c_im = t01_im + t09_im;
                        x09f_im = t01_im - t09_im;
                        x03c_re = t03_re + t11_re;
                        x11f_re = t03_re - t11_re;
                        x03c_im = t03_im + t11_im;
                        x11f_im = t03_im - t11_im;
                        x05e_re = t05_re + t13_re;
                        x13e_re = t05_re - t13_re;
                        x05e_im = t05_im + t13_im;
                        x13e_im = t05_im - t13_im;
                        x07e_re = t07_re + t15_re;
                        x15f_re = t07_re - t15_re;
                        x07e_im = t07_im + t15_im;
                        x15f_im = t07_im - t15_im;

                        x01b_re = x01c_re + x05e_re;
                        x05d_re = x01c_re - x05e_re;
                        x03b_re = x03c_re + x07e_re;
                        x07d_re = x03c_re - x07e_re;
                        x01a_re = x01b_re + x03b_re;
                        x03a_re = x01b_re - x03b_re;
                        x01b_im = x01c_im + x05e_im;
                        x05d_im = x01c_im - x05e_im;
                        x03b_im = x03c_im + x07e_im;
                        x07d_im = x03c_im - x07e_im;
                        x01a_im = x01b_im + x03b_im;
                        x03a_im = x01b_im - x03b_im;

                        // Output goes to kk * ispan + j * ospan + ll. Group kk fills floats
                        // kk*ispan .. kk*ispan + 2*ispan - 1 of each ospan-long output block.
                        // Because kk steps by 2, the groups tile each block with no gaps. Example:
                        // size = 256, la = 2 gives ospan = 32, and group kk = 2 writes offsets
                        // 4..7 of every block.
                        out[kk * ispan + 0 * ospan + ll]
                                = x00a_re + x01a_re;
                        out[kk * ispan + 0 * ospan + ll + 1]
                                = x00a_im + x01a_im;
                        out[kk * ispan + 8 * ospan + ll]
                                = x00a_re - x01a_re;
                        out[kk * ispan + 8 * ospan + ll + 1]
                                = x00a_im - x01a_im;
                        out[kk * ispan + 4 * ospan + ll]
                                = x02a_re + x03a_im;
                        out[kk * ispan + 4 * ospan + ll + 1]
                                = x02a_im - x03a_re;
                        out[kk * ispan + 12 * ospan + ll]
                                = x02a_re - x03a_im;
                        out[kk * ispan + 12 * ospan + ll + 1]
                                = x02a_im + x03a_re;

                    	/*
				 * Imag "twiddle"
				 */
                        x07c_re = x05d_re + x07d_re;
                        x05c_re = x05d_re - x07d_re;
                        x05b_re = s1 * x05c_re;
                        x04a_re = x04b_re + x05b_re;
                        x05a_re = x04b_re - x05b_re;
                        x07b_re = s1 * x07c_re;
                        x06a_im = x06b_re + x07b_re;
                        x07a_im = x06b_re - x07b_re;
                        x07c_im = x05d_im + x07d_im;
                        x05c_im = x05d_im - x07d_im;
                        x05b_im = s1 * x05c_im;
                        x04a_im = x04b_im + x05b_im;
                        x05a_im = x04b_im - x05b_im;
                        x07b_im = s1 * x07c_im;
                        x06a_re = x06b_im + x07b_im;
                        x07a_re = x06b_im - x07b_im;

                        out[kk * ispan + 2 * ospan + ll]
                                = x04a_re + x06a_re;
                        out[kk * ispan + 2 * ospan + ll + 1]
                                = x04a_im - x06a_im;
                        out[kk * ispan + 14 * ospan + ll]
                                = x04a_re - x06a_re;
                        out[kk * ispan + 14 * ospan + ll + 1]
                                = x04a_im + x06a_im;
                        out[kk * ispan + 6 * ospan + ll]
                                = x05a_re - x07a_re;
                        out[kk * ispan + 6 * ospan + ll + 1]
                                = x05a_im + x07a_im;
                        out[kk * ispan + 10 * ospan + ll]
                                = x05a_re + x07a_re;
                        out[kk * ispan + 10 * ospan + ll + 1]
                                = x05a_im - x07a_im;

                    	/*
				 * Imag "twiddle" again
				 */
                        x09e_re = x09f_re - x15f_re;
                        x15e_re = x09f_re + x15f_re;
                        x09e_im = x09f_im - x15f_im;
                        x15e_im = x09f_im + x15f_im;
                        x11e_re = x11f_re - x13e_re;
                        x13d_re = x11f_re + x13e_re;
                        x13d_re -= x15e_re;
                        x15d_re = s2 * x15e_re;
                        x13c_re = x13d_re + x15d_re;
                        x15c_re = x13d_re - x15d_re;
                        x11e_im = x11f_im - x13e_im;
                        x13d_im = x11f_im + x13e_im;
                        x13d_im -= x15e_im;
                        x15d_im = s2 * x15e_im;
                        x13c_im = x13d_im + x15d_im;
                        x15c_im = x13d_im - x15d_im;
                        x14d_re = x10e_re + x14e_re;
                        x10d_re = x10e_re - x14e_re;
                        x10c_re = s1 * x10d_re;
                        x08b_re = x08c_re + x10c_re;
                        x10b_re = x08c_re - x10c_re;
                        x14c_re = s1 * x14d_re;
                        x14d_im = x10e_im + x14e_im;
                        x10d_im = x10e_im - x14e_im;
                        x10c_im = s1 * x10d_im;
                        x08b_im = x08c_im + x10c_im;
                        x10b_im = x08c_im - x10c_im;
                        x14c_im = s1 * x14d_im;
                        x12b_im = -x12c_re - x14c_re;
                        x14b_im = -x12c_re + x14c_re;
                        x12b_re = x12c_im + x14c_im;
                        x14b_re = x12c_im - x14c_im;

                        x09d_re = x09e_re - x11e_re;
                        x11d_re = s2 * x11e_re;
                        x09c_re = x09d_re + x11d_re;
                        x11c_re = x09d_re - x11d_re;
                        x09b_re = s3 * x09c_re;
                        x08a_re = x08b_re + x09b_re;
                        x09a_re = x08b_re - x09b_re;
                        x09d_im = x09e_im - x11e_im;
                        x11d_im = s2 * x11e_im;
                        x09c_im = x09d_im + x11d_im;
                        x11c_im = x09d_im - x11d_im;
                        x09b_im = s3 * x09c_im;
                        x08a_im = x08b_im + x09b_im;
                        x09a_im = x08b_im - x09b_im;
                        x13b_im = s3 * x13c_im;
                        x12a_re = x12b_re + x13b_im;
                        x13a_re = x12b_re - x13b_im;
                        x13b_re = s3 * x13c_re;
                        x12a_im = x12b_im - x13b_re;
                        x13a_im = x12b_im + x13b_re;


                        out[kk * ispan + 1 * ospan + ll]
                                = x08a_re + x12a_re;
                        out[kk * ispan + 1 * ospan + ll + 1]
                                = x08a_im + x12a_im;
                        out[kk * ispan + 15 * ospan + ll]
                                = x08a_re - x12a_re;
                        out[kk * ispan + 15 * ospan + ll + 1]
                                = x08a_im - x12a_im;
                        out[kk * ispan + 7 * ospan + ll]
                                = x09a_re - x13a_re;
                        out[kk * ispan + 7 * ospan + ll + 1]
                                = x09a_im - x13a_im;
                        out[kk * ispan + 9 * ospan + ll]
                                = x09a_re + x13a_re;
                        out[kk * ispan + 9 * ospan + ll + 1]
                                = x09a_im + x13a_im;

                    	/*
				 * Imag "twiddle" again again
				 */
                        x11b_re = s4 * x11c_re;
                        x10a_re = x10b_re + x11b_re;
                        x11a_re = x10b_re - x11b_re;
                        x11b_im = s4 * x11c_im;
                        x10a_im = x10b_im + x11b_im;
                        x11a_im = x10b_im - x11b_im;
                        x15b_im = s4 * x15c_im;
                        x14a_re = x14b_re + x15b_im;
                        x15a_re = x14b_re - x15b_im;
                        x15b_re = s4 * x15c_re;
                        x14a_im = x14b_im - x15b_re;
                        x15a_im = x14b_im + x15b_re;


                        out[kk * ispan + 3 * ospan + ll]
                                = x10a_re - x14a_re;
                        out[kk * ispan + 3 * ospan + ll + 1]
                                = x10a_im - x14a_im;
                        out[kk * ispan + 13 * ospan + ll]
                                = x10a_re + x14a_re;
                        out[kk * ispan + 13 * ospan + ll + 1]
                                = x10a_im + x14a_im;
                        out[kk * ispan + 5 * ospan + ll]
                                = x11a_re + x15a_re;
                        out[kk * ispan + 5 * ospan + ll + 1]
                                = x11a_im + x15a_im;
                        out[kk * ispan + 11 * ospan + ll]
                                = x11a_re - x15a_re;
                        out[kk * ispan + 11 * ospan + ll + 1]
                                = x11a_im - x15a_im;
                    } // For ll
                } //for kk
                // Ends the dirflag 8 pass. Every position of out in the range described above has
                // been written once.
                break;

            // This branch is taken for any dirflag other than 8. It uses unconjugated twiddles and
            // the opposite sign for the ±i rotations.
            default:

                            /*
             * Special case without twiddles
             */
                if (ispan == (ospan / 2)) {
                    			/*
					* I/P butterflys
					*/
                    for (ll = 0; ll < ispan * 2; ll += 2) {
                        t00_re = in[0 * ispan + ll];
                        t00_im = in[0 * ispan + ll + 1];
                        t01_re = in[2 * ispan + ll];
                        t01_im = in[2 * ispan + ll + 1];
                        t02_re = in[4 * ispan + ll];
                        t02_im = in[4 * ispan + ll + 1];
                        t03_re = in[6 * ispan + ll];
                        t03_im = in[6 * ispan + ll + 1];
                        t04_re = in[8 * ispan + ll];
                        t04_im = in[8 * ispan + ll + 1];
                        t05_re = in[10 * ispan + ll];
                        t05_im = in[10 * ispan + ll + 1];
                        t06_re = in[12 * ispan + ll];
                        t06_im = in[12 * ispan + ll + 1];
                        t07_re = in[14 * ispan + ll];
                        t07_im = in[14 * ispan + ll + 1];
                        t08_re = in[16 * ispan + ll];
                        t08_im = in[16 * ispan + ll + 1];
                        t09_re = in[18 * ispan + ll];
                        t09_im = in[18 * ispan + ll + 1];
                        t10_re = in[20 * ispan + ll];
                        t10_im = in[20 * ispan + ll + 1];
                        t11_re = in[22 * ispan + ll];
                        t11_im = in[22 * ispan + ll + 1];
                        t12_re = in[24 * ispan + ll];
                        t12_im = in[24 * ispan + ll + 1];
                        t13_re = in[26 * ispan + ll];
                        t13_im = in[26 * ispan + ll + 1];
                        t14_re = in[28 * ispan + ll];
                        t14_im = in[28 * ispan + ll + 1];
                        t15_re = in[30 * ispan + ll];
                        t15_im = in[30 * ispan + ll + 1];

                			/*
			 * Real "twiddle"
			 */
                        x00c_re = t00_re + t08_re;
                        x08c_re = t00_re - t08_re;
                        x00c_im = t00_im + t08_im;
                        x08c_im = t00_im - t08_im;
                        x02c_re = t02_re + t10_re;
                        x10e_re = t02_re - t10_re;
                        x02c_im = t02_im + t10_im;
                        x10e_im = t02_im - t10_im;
                        x04c_re = t04_re + t12_re;
                        x12c_re = t04_re - t12_re;
                        x04c_im = t04_im + t12_im;
                        x12c_im = t04_im - t12_im;
                        x06c_re = t06_re + t14_re;
                        x14e_re = t06_re - t14_re;
                        x06c_im = t06_im + t14_im;
                        x14e_im = t06_im - t14_im;
                        x00b_re = x00c_re + x04c_re;
                        x04b_re = x00c_re - x04c_re;
                        x02b_re = x02c_re + x06c_re;
                        x06b_re = x02c_re - x06c_re;
                        x00a_re = x00b_re + x02b_re;
                        x02a_re = x00b_re - x02b_re;
                        x00b_im = x00c_im + x04c_im;
                        x04b_im = x00c_im - x04c_im;
                        x02b_im = x02c_im + x06c_im;
                        x06b_im = x02c_im - x06c_im;
                        x00a_im = x00b_im + x02b_im;
                        x02a_im = x00b_im - x02b_im;
                        x01c_re = t01_re + t09_re;
                        x09f_re = t01_re - t09_re;
                        x01c_im = t01_im + t09_im;
                        x09f_im = t01_im - t09_im;
                        x03c_re = t03_re + t11_re;
                        x11f_re = t03_re - t11_re;
                        x03c_im = t03_im + t11_im;
                        x11f_im = t03_im - t11_im;
                        x05e_re = t05_re + t13_re;
                        x13e_re = t05_re - t13_re;
                        x05e_im = t05_im + t13_im;
                        x13e_im = t05_im - t13_im;
                        x07e_re = t07_re + t15_re;
                        x15f_re = t07_re - t15_re;
                        x07e_im = t07_im + t15_im;
                        x15f_im = t07_im - t15_im;
                        x01b_re = x01c_re + x05e_re;
                        x05d_re = x01c_re - x05e_re;
                        x03b_re = x03c_re + x07e_re;
                        x07d_re = x03c_re - x07e_re;
                        x01a_re = x01b_re + x03b_re;
                        x03a_re = x01b_re - x03b_re;
                        x01b_im = x01c_im + x05e_im;
                        x05d_im = x01c_im - x05e_im;
                        x03b_im = x03c_im + x07e_im;
                        x07d_im = x03c_im - x07e_im;
                        x01a_im = x01b_im + x03b_im;
                        x03a_im = x01b_im - x03b_im;
                			/*
			 * Final distribution Re
			 */
                        out[0 * ospan + ll]
                                = x00a_re + x01a_re;
                        // Same position as out[0 * ospan + ll + 1], just written in a different
                        // order.
                        out[ll + 0 * ospan + 1]
                                = x00a_im + x01a_im;
                        out[8 * ospan + ll]
                                = x00a_re - x01a_re;
                        out[8 * ospan + ll + 1]
                                = x00a_im - x01a_im;
                        // Here x02a + i*x03a is formed, the opposite rotation to case 8. Bins 4
                        // and 12 therefore swap formulas between the branches.
                        out[4 * ospan + ll]
                                = x02a_re - x03a_im;
                        out[4 * ospan + ll + 1]
                                = x02a_im + x03a_re;
                        out[12 * ospan + ll]
                                = x02a_re + x03a_im;
                        out[12 * ospan + ll + 1]
                                = x02a_im - x03a_re;

                			/*
			 * Imag "twiddle"
			 */
                        x07c_re = x05d_re + x07d_re;
                        // The s1 stage is identical to case 8. Only the signs where x06a and x07a
                        // join below differ.
                        x05c_re = x05d_re - x07d_re;
                        x05b_re = s1 * x05c_re;
                        x04a_re = x04b_re + x05b_re;
                        x05a_re = x04b_re - x05b_re;
                        x07b_re = s1 * x07c_re;
                        x06a_im = x06b_re + x07b_re;
                        x07a_im = x06b_re - x07b_re;
                        x07c_im = x05d_im + x07d_im;
                        x05c_im = x05d_im - x07d_im;
                        x05b_im = s1 * x05c_im;
                        x04a_im = x04b_im + x05b_im;
                        x05a_im = x04b_im - x05b_im;
                        x07b_im = s1 * x07c_im;
                        x06a_re = x06b_im + x07b_im;
                        x07a_re = x06b_im - x07b_im;
                			                        /*
			 * Final distribution Re
			 */
                        out[2 * ospan + ll]
                                = x04a_re - x06a_re;
                        out[2 * ospan + ll + 1]
                                = x04a_im + x06a_im;
                        out[14 * ospan + ll]
                                = x04a_re + x06a_re;
                        out[14 * ospan + ll + 1]
                                = x04a_im - x06a_im;
                        out[6 * ospan + ll]
                                = x05a_re + x07a_re;
                        out[6 * ospan + ll + 1]
                                = x05a_im - x07a_im;
                        out[10 * ospan + ll]
                                = x05a_re - x07a_re;
                        out[10 * ospan + ll + 1]
                                = x05a_im + x07a_im;
                        x09e_re = x09f_re - x15f_re;
                        x15e_re = x09f_re + x15f_re;
                        x09e_im = x09f_im - x15f_im;
                        x15e_im = x09f_im + x15f_im;
                        x11e_re = x11f_re - x13e_re;
                        x13d_re = x11f_re + x13e_re;
                        x13d_re -= x15e_re;
                        x15d_re = s2 * x15e_re;
                        x13c_re = x13d_re + x15d_re;
                        x15c_re = x13d_re - x15d_re;
                        x11e_im = x11f_im - x13e_im;
                        x13d_im = x11f_im + x13e_im;
                        x13d_im -= x15e_im;
                        x15d_im = s2 * x15e_im;
                        x13c_im = x13d_im + x15d_im;
                        x15c_im = x13d_im - x15d_im;
                        x14d_re = x10e_re + x14e_re;
                        x10d_re = x10e_re - x14e_re;
                        x10c_re = s1 * x10d_re;
                        x08b_re = x08c_re + x10c_re;
                        x10b_re = x08c_re - x10c_re;
                        x14c_re = s1 * x14d_re;
                        x14d_im = x10e_im + x14e_im;
                        x10d_im = x10e_im - x14e_im;
                        x10c_im = s1 * x10d_im;
                        x08b_im = x08c_im + x10c_im;
                        x10b_im = x08c_im - x10c_im;
                        x14c_im = s1 * x14d_im;
                        x12b_im = -x12c_re - x14c_re;
                        x14b_im = -x12c_re + x14c_re;
                        x12b_re = x12c_im + x14c_im;
                        x14b_re = x12c_im - x14c_im;
                			/*
			 * Imag "twiddle" again
			 */
                        x09d_re = x09e_re - x11e_re;
                        x11d_re = s2 * x11e_re;
                        x09c_re = x09d_re + x11d_re;
                        x11c_re = x09d_re - x11d_re;
                        x09b_re = s3 * x09c_re;
                        x08a_re = x08b_re + x09b_re;
                        x09a_re = x08b_re - x09b_re;
                        x09d_im = x09e_im - x11e_im;
                        x11d_im = s2 * x11e_im;
                        x09c_im = x09d_im + x11d_im;
                        x11c_im = x09d_im - x11d_im;
                        x09b_im = s3 * x09c_im;
                        x08a_im = x08b_im + x09b_im;
                        x09a_im = x08b_im - x09b_im;
                        x13b_im = s3 * x13c_im;
                        x12a_re = x12b_re + x13b_im;
                        x13a_re = x12b_re - x13b_im;
                        x13b_re = s3 * x13c_re;
                        x12a_im = x12b_im - x13b_re;
                        x13a_im = x12b_im + x13b_re;
          			/*
			 * Final distribution Re
			 */
                        out[1 * ospan + ll]
                                = x08a_re - x12a_re;
                        // Bins 1 and 15, and likewise 7 and 9, take the swapped formulas compared
                        // with case 8, mirroring the conjugated transform.
                        out[1 * ospan + ll + 1]
                                = x08a_im - x12a_im;
                        out[15 * ospan + ll]
                                = x08a_re + x12a_re;
                        out[15 * ospan + ll + 1]
                                = x08a_im + x12a_im;
                        out[7 * ospan + ll]
                                = x09a_re + x13a_re;
                        out[7 * ospan + ll + 1]
                                = x09a_im + x13a_im;
                        out[9 * ospan + ll]
                                = x09a_re - x13a_re;
                        out[9 * ospan + ll + 1]
                                = x09a_im - x13a_im;

                			/*
			 * Imag "twiddle" again again
			 */
                        x11b_re = s4 * x11c_re;
                        x10a_re = x10b_re + x11b_re;
                        x11a_re = x10b_re - x11b_re;
                        x11b_im = s4 * x11c_im;
                        x10a_im = x10b_im + x11b_im;
                        x11a_im = x10b_im - x11b_im;
                        x15b_im = s4 * x15c_im;
                        x14a_re = x14b_re + x15b_im;
                        x15a_re = x14b_re - x15b_im;
                        x15b_re = s4 * x15c_re;
                        x14a_im = x14b_im - x15b_re;
                        x15a_im = x14b_im + x15b_re;

                			/*
			 * Final distribution Im
			 */
                        out[3 * ospan + ll]
                                = x10a_re + x14a_re;
                        // Bins 3 and 13, and likewise 5 and 11, are also exchanged relative to
                        // case 8.
                        out[3 * ospan + ll + 1]
                                = x10a_im + x14a_im;
                        out[13 * ospan + ll]
                                = x10a_re - x14a_re;
                        out[13 * ospan + ll + 1]
                                = x10a_im - x14a_im;
                        out[5 * ospan + ll]
                                = x11a_re - x15a_re;
                        out[5 * ospan + ll + 1]
                                = x11a_im - x15a_im;
                        out[11 * ospan + ll]
                                = x11a_re + x15a_re;
                        out[11 * ospan + ll + 1]
                                = x11a_im + x15a_im;
                    } // FOR ll
                    // Leaves the switch for the same reason as in case 8, so the twiddled loop
                    // below is not run for this layout.
                    break;
                }
                /*
         * Butterflies with twiddles
         */
                for (kk = 0; kk < m; kk += 2) {
                    // The index layout is the same as in case 8. kk is even, so every index falls
                    // on a real part followed by its imaginary part.
                    o01_re = twids[1 * kk * ispan];
                    o01_im = twids[1 * kk * ispan + 1];
                    o02_re = twids[2 * kk * ispan];
                    o02_im = twids[2 * kk * ispan + 1];
                    o03_re = twids[3 * kk * ispan];
                    o03_im = twids[3 * kk * ispan + 1];
                    o04_re = twids[4 * kk * ispan];
                    o04_im = twids[4 * kk * ispan + 1];
                    o05_re = twids[5 * kk * ispan];
                    o05_im = twids[5 * kk * ispan + 1];
                    o06_re = twids[6 * kk * ispan];
                    o06_im = twids[6 * kk * ispan + 1];
                    o07_re = twids[7 * kk * ispan];
                    o07_im = twids[7 * kk * ispan + 1];
                    o08_re = twids[8 * kk * ispan];
                    o08_im = twids[8 * kk * ispan + 1];
                    o09_re = twids[9 * kk * ispan];
                    o09_im = twids[9 * kk * ispan + 1];
                    o10_re = twids[10 * kk * ispan];
                    o10_im = twids[10 * kk * ispan + 1];
                    o11_re = twids[11 * kk * ispan];
                    o11_im = twids[11 * kk * ispan + 1];
                    o12_re = twids[12 * kk * ispan];
                    o12_im = twids[12 * kk * ispan + 1];
                    o13_re = twids[13 * kk * ispan];
                    o13_im = twids[13 * kk * ispan + 1];
                    o14_re = twids[14 * kk * ispan];
                    o14_im = twids[14 * kk * ispan + 1];
                    o15_re = twids[15 * kk * ispan];
                    o15_im = twids[15 * kk * ispan + 1];
                    istep = 16 * kk;

                    for (ll = 0; ll < ispan * 2; ll += 2) {
                        t00_re = in[ispan*(istep + 0) + ll];
                        t00_im = in[ispan*(istep + 0) + ll + 1];
                        // The plain complex product: (a + ib)(c + id) = (ac - bd) + i(bc + ad).
                        t01_re = in[ispan*(istep + 2) + ll] * o01_re
                                - in[ispan*(istep + 2) + ll + 1] * o01_im;
                        t01_im = in[ispan*(istep + 2) + ll + 1] * o01_re
                                + in[ispan*(istep + 2) + ll] * o01_im;

                        t02_re = in[ispan*(istep + 4) + ll] * o02_re
                                - in[ispan*(istep + 4) + ll + 1] * o02_im;
                        t02_im = in[ispan*(istep + 4) + ll + 1] * o02_re
                                + in[ispan*(istep + 4) + ll] * o02_im;

                        t03_re = in[ispan*(istep + 6) + ll] * o03_re
                                - in[ispan*(istep + 6) + ll + 1] * o03_im;
                        t03_im = in[ispan*(istep + 6) + ll + 1] * o03_re
                                + in[ispan*(istep + 6) + ll] * o03_im;

                        t04_re = in[ispan*(istep + 8) + ll] * o04_re
                                - in[ispan*(istep + 8) + ll + 1] * o04_im;
                        t04_im = in[ispan*(istep + 8) + ll + 1] * o04_re
                                + in[ispan*(istep + 8) + ll] * o04_im;

                        t05_re = in[ispan*(istep + 10) + ll] * o05_re
                                - in[ispan*(istep + 10) + ll + 1] * o05_im;
                        t05_im = in[ispan*(istep + 10) + ll + 1] * o05_re
                                + in[ispan*(istep + 10) + ll] * o05_im;

                        t06_re = in[ispan*(istep + 12) + ll] * o06_re
                                - in[ispan*(istep + 12) + ll + 1] * o06_im;
                        t06_im = in[ispan*(istep + 12) + ll + 1] * o06_re
                                + in[ispan*(istep + 12) + ll] * o06_im;

                        t07_re = in[ispan*(istep + 14) + ll] * o07_re
                                - in[ispan*(istep + 14) + ll + 1] * o07_im;
                        t07_im = in[ispan*(istep + 14) + ll + 1] * o07_re
                                + in[ispan*(istep + 14) + ll] * o07_im;

                        t08_re = in[ispan*(istep + 16) + ll] * o08_re
                                - in[ispan*(istep + 16) + ll + 1] * o08_im;
                        t08_im = in[ispan*(istep + 16) + ll + 1] * o08_re
                                + in[ispan*(istep + 16) + ll] * o08_im;

                        t09_re = in[ispan*(istep + 18) + ll] * o09_re
                                - in[ispan*(istep + 18) + ll + 1] * o09_im;
                        t09_im = in[ispan*(istep + 18) + ll + 1] * o09_re
                                + in[ispan*(istep + 18) + ll] * o09_im;

                        t10_re = in[ispan*(istep + 20) + ll] * o10_re
                                - in[ispan*(istep + 20) + ll + 1] * o10_im;
                        t10_im = in[ispan*(istep + 20) + ll + 1] * o10_re
                                + in[ispan*(istep + 20) + ll] * o10_im;

                        t11_re = in[ispan*(istep + 22) + ll] * o11_re
                                - in[ispan*(istep + 22) + ll + 1] * o11_im;
                        t11_im = in[ispan*(istep + 22) + ll + 1] * o11_re
                                + in[ispan*(istep + 22) + ll] * o11_im;

                        t12_re = in[ispan*(istep + 24) + ll] * o12_re
                                - in[ispan*(istep + 24) + ll + 1] * o12_im;
                        t12_im = in[ispan*(istep + 24) + ll + 1] * o12_re
                                + in[ispan*(istep + 24) + ll] * o12_im;

                        t13_re = in[ispan*(istep + 26) + ll] * o13_re
                                - in[ispan*(istep + 26) + ll + 1] * o13_im;
                        t13_im = in[ispan*(istep + 26) + ll + 1] * o13_re
                                + in[ispan*(istep + 26) + ll] * o13_im;

                        t14_re = in[ispan*(istep + 28) + ll] * o14_re
                                - in[ispan*(istep + 28) + ll + 1] * o14_im;
                        t14_im = in[ispan*(istep + 28) + ll + 1] * o14_re
                                + in[ispan*(istep + 28) + ll] * o14_im;

                        t15_re = in[ispan*(istep + 30) + ll] * o15_re
                                - in[ispan*(istep + 30) + ll + 1] * o15_im;
                        t15_im = in[ispan*(istep + 30) + ll + 1] * o15_re
                                + in[ispan*(istep + 30) + ll] * o15_im;

                    			/*
				 * Real "twiddle"
				 */
                        x00c_re = t00_re + t08_re;
                        x08c_re = t00_re - t08_re;
                        x00c_im = t00_im + t08_im;
                        x08c_im = t00_im - t08_im;
                        x02c_re = t02_re + t10_re;
                        x10e_re = t02_re - t10_re;
                        x02c_im = t02_im + t10_im;
                        x10e_im = t02_im - t10_im;
                        x04c_re = t04_re + t12_re;
                        x12c_re = t04_re - t12_re;
                        x04c_im = t04_im + t12_im;
                        x12c_im = t04_im - t12_im;
                        x06c_re = t06_re + t14_re;
                        x14e_re = t06_re - t14_re;
                        x06c_im = t06_im + t14_im;
                        x14e_im = t06_im - t14_im;

                        x00b_re = x00c_re + x04c_re;
                        x04b_re = x00c_re - x04c_re;
                        x02b_re = x02c_re + x06c_re;
                        x06b_re = x02c_re - x06c_re;
                        x00a_re = x00b_re + x02b_re;
                        x02a_re = x00b_re - x02b_re;
                        x00b_im = x00c_im + x04c_im;
                        x04b_im = x00c_im - x04c_im;
                        x02b_im = x02c_im + x06c_im;
                        x06b_im = x02c_im - x06c_im;
                        x00a_im = x00b_im + x02b_im;
                        x02a_im = x00b_im - x02b_im;

                        x01c_re = t01_re + t09_re;
                        x09f_re = t01_re - t09_re;
                        x01c_im = t01_im + t09_im;
                        x09f_im = t01_im - t09_im;
                        x03c_re = t03_re + t11_re;
                        x11f_re = t03_re - t11_re;
                        x03c_im = t03_im + t11_im;
                        x11f_im = t03_im - t11_im;
                        x05e_re = t05_re + t13_re;
                        x13e_re = t05_re - t13_re;
                        x05e_im = t05_im + t13_im;
                        x13e_im = t05_im - t13_im;
                        x07e_re = t07_re + t15_re;
                        x15f_re = t07_re - t15_re;
                        x07e_im = t07_im + t15_im;
                        x15f_im = t07_im - t15_im;

                        x01b_re = x01c_re + x05e_re;
                        x05d_re = x01c_re - x05e_re;
                        x03b_re = x03c_re + x07e_re;
                        x07d_re = x03c_re - x07e_re;
                        x01a_re = x01b_re + x03b_re;
                        x03a_re = x01b_re - x03b_re;
                        x01b_im = x01c_im + x05e_im;
                        x05d_im = x01c_im - x05e_im;
                        x03b_im = x03c_im + x07e_im;
                        x07d_im = x03c_im - x07e_im;
                        x01a_im = x01b_im + x03b_im;
                        x03a_im = x01b_im - x03b_im;

                        // The output layout is the same as in case 8: group kk fills its 2 *
                        // ispan-float slice of each ospan block.
                        out[kk * ispan + 0 * ospan + ll]
                                = x00a_re + x01a_re;
                        out[kk * ispan + 0 * ospan + ll + 1]
                                = x00a_im + x01a_im;
                        out[kk * ispan + 8 * ospan + ll]
                                = x00a_re - x01a_re;
                        out[kk * ispan + 8 * ospan + ll + 1]
                                = x00a_im - x01a_im;
                        out[kk * ispan + 4 * ospan + ll]
                                = x02a_re - x03a_im;
                        out[kk * ispan + 4 * ospan + ll + 1]
                                = x02a_im + x03a_re;
                        out[kk * ispan + 12 * ospan + ll]
                                = x02a_re + x03a_im;
                        out[kk * ispan + 12 * ospan + ll + 1]
                                = x02a_im - x03a_re;

                    			/*
				 * Imag "twiddle"
				 */
                        x07c_re = x05d_re + x07d_re;
                        x05c_re = x05d_re - x07d_re;
                        x05b_re = s1 * x05c_re;
                        x04a_re = x04b_re + x05b_re;
                        x05a_re = x04b_re - x05b_re;
                        x07b_re = s1 * x07c_re;
                        x06a_im = x06b_re + x07b_re;
                        x07a_im = x06b_re - x07b_re;
                        x07c_im = x05d_im + x07d_im;
                        x05c_im = x05d_im - x07d_im;
                        x05b_im = s1 * x05c_im;
                        x04a_im = x04b_im + x05b_im;
                        x05a_im = x04b_im - x05b_im;
                        x07b_im = s1 * x07c_im;
                        x06a_re = x06b_im + x07b_im;
                        x07a_re = x06b_im - x07b_im;

                        out[kk * ispan + 2 * ospan + ll]
                                = x04a_re - x06a_re;
                        out[kk * ispan + 2 * ospan + ll + 1]
                                = x04a_im + x06a_im;
                        out[kk * ispan + 14 * ospan + ll]
                                = x04a_re + x06a_re;
                        out[kk * ispan + 14 * ospan + ll + 1]
                                = x04a_im - x06a_im;
                        out[kk * ispan + 6 * ospan + ll]
                                = x05a_re + x07a_re;
                        out[kk * ispan + 6 * ospan + ll + 1]
                                = x05a_im - x07a_im;
                        out[kk * ispan + 10 * ospan + ll]
                                = x05a_re - x07a_re;
                        out[kk * ispan + 10 * ospan + ll + 1]
                                = x05a_im + x07a_im;

                    			/*
				 * Imag "twiddle" again
				 */
                        x09e_re = x09f_re - x15f_re;
                        x15e_re = x09f_re + x15f_re;
                        x09e_im = x09f_im - x15f_im;
                        x15e_im = x09f_im + x15f_im;
                        x11e_re = x11f_re - x13e_re;
                        x13d_re = x11f_re + x13e_re;
                        x13d_re -= x15e_re;
                        x15d_re = s2 * x15e_re;
                        x13c_re = x13d_re + x15d_re;
                        x15c_re = x13d_re - x15d_re;
                        x11e_im = x11f_im - x13e_im;
                        x13d_im = x11f_im + x13e_im;
                        x13d_im -= x15e_im;
                        x15d_im = s2 * x15e_im;
                        x13c_im = x13d_im + x15d_im;
                        x15c_im = x13d_im - x15d_im;
                        x14d_re = x10e_re + x14e_re;
                        x10d_re = x10e_re - x14e_re;
                        x10c_re = s1 * x10d_re;
                        x08b_re = x08c_re + x10c_re;
                        x10b_re = x08c_re - x10c_re;
                        x14c_re = s1 * x14d_re;
                        x14d_im = x10e_im + x14e_im;
                        x10d_im = x10e_im - x14e_im;
                        x10c_im = s1 * x10d_im;
                        x08b_im = x08c_im + x10c_im;
                        x10b_im = x08c_im - x10c_im;
                        x14c_im = s1 * x14d_im;
                        x12b_im = -x12c_re - x14c_re;
                        x14b_im = -x12c_re + x14c_re;
                        x12b_re = x12c_im + x14c_im;
                        x14b_re = x12c_im - x14c_im;

                        x09d_re = x09e_re - x11e_re;
                        x11d_re = s2 * x11e_re;
                        x09c_re = x09d_re + x11d_re;
                        x11c_re = x09d_re - x11d_re;
                        x09b_re = s3 * x09c_re;
                        x08a_re = x08b_re + x09b_re;
                        x09a_re = x08b_re - x09b_re;
                        x09d_im = x09e_im - x11e_im;
                        x11d_im = s2 * x11e_im;
                        x09c_im = x09d_im + x11d_im;
                        x11c_im = x09d_im - x11d_im;
                        x09b_im = s3 * x09c_im;
                        x08a_im = x08b_im + x09b_im;
                        x09a_im = x08b_im - x09b_im;
                        x13b_im = s3 * x13c_im;
                        x12a_re = x12b_re + x13b_im;
                        x13a_re = x12b_re - x13b_im;
                        x13b_re = s3 * x13c_re;
                        x12a_im = x12b_im - x13b_re;
                        x13a_im = x12b_im + x13b_re;


                        out[kk * ispan + 1 * ospan + ll]
                                = x08a_re - x12a_re;
                        out[kk * ispan + 1 * ospan + ll + 1]
                                = x08a_im - x12a_im;
                        out[kk * ispan + 15 * ospan + ll]
                                = x08a_re + x12a_re;
                        out[kk * ispan + 15 * ospan + ll + 1]
                                = x08a_im + x12a_im;
                        out[kk * ispan + 7 * ospan + ll]
                                = x09a_re + x13a_re;
                        out[kk * ispan + 7 * ospan + ll + 1]
                                = x09a_im + x13a_im;
                        out[kk * ispan + 9 * ospan + ll]
                                = x09a_re - x13a_re;
                        out[kk * ispan + 9 * ospan + ll + 1]
                                = x09a_im - x13a_im;

                    			/*
				 * Imag "twiddle" again again
				 */
                        x11b_re = s4 * x11c_re;
                        x10a_re = x10b_re + x11b_re;
                        x11a_re = x10b_re - x11b_re;
                        x11b_im = s4 * x11c_im;
                        x10a_im = x10b_im + x11b_im;
                        x11a_im = x10b_im - x11b_im;
                        x15b_im = s4 * x15c_im;
                        x14a_re = x14b_re + x15b_im;
                        x15a_re = x14b_re - x15b_im;
                        x15b_re = s4 * x15c_re;
                        x14a_im = x14b_im - x15b_re;
                        x15a_im = x14b_im + x15b_re;


                        out[kk * ispan + 3 * ospan + ll]
                                = x10a_re + x14a_re;
                        out[kk * ispan + 3 * ospan + ll + 1]
                                = x10a_im + x14a_im;
                        out[kk * ispan + 13 * ospan + ll]
                                = x10a_re - x14a_re;
                        out[kk * ispan + 13 * ospan + ll + 1]
                                = x10a_im - x14a_im;
                        out[kk * ispan + 5 * ospan + ll]
                                = x11a_re - x15a_re;
                        out[kk * ispan + 5 * ospan + ll + 1]
                                = x11a_im - x15a_im;
                        out[kk * ispan + 11 * ospan + ll]
                                = x11a_re + x15a_re;
                        out[kk * ispan + 11 * ospan + ll + 1]
                                = x11a_im + x15a_im;
                    } // For ll
                } //for kk
                // Ends the default pass. All groups kk = 0, 2, ..., below m have been written.
                break;
        }
    }

    
}
