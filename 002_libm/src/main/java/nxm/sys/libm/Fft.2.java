package nxm.sys.libm;

/**
 * Every array holds interleaved complex values: value k has its real part at [2k] and its
 * imaginary part at [2k+1], and size counts complex values, so a pass covers 2*size floats.
 */
public class Fft extends Operator {

  // -------------------------------------------------------------
  // Methods

  // The radix-2, radix-3 and radix-4 butterfly passes each take input and output arrays,
  // twiddle factors, a size, a span length and a direction flag. A direction flag of 8
  // uses conjugated twiddle factors; any other value uses them as they are.

  // Radix-2 Butterfly Passes
  // ======================================================

  void radixpass_2(float[] in, float[] out, float[] twids, int size, int la,
      int dirflag) {
    
    float t00_re, t00_im, t01_re, t01_im, o00_re, o00_im;
    int mm, ll, kk;
    int ospan;
    int ispan;
  
    int RADIXSIZE = 2;

    // A size below the radix returns with out untouched; la below 1 returns before ospan / ispan
    // could divide by zero.
    if (size < RADIXSIZE) return;
    if (la < 1) return;
  
    // ospan is the float distance between output legs, 2*size/RADIXSIZE, which for radix 2 is just
    // size. For example, size 8 gives ospan 8 floats, four complex values per leg.
    ospan = (RADIXSIZE * size) / RADIXSIZE;
    ispan = la;
    // mm is counted in floats, so the kk loop below runs mm/2 groups.
    mm = (ospan / ispan);
  
    switch (dirflag) {

    default:
      /* Compute the first pass of the FFT filling out the first array. */
      if (ispan == (ospan / RADIXSIZE)){
        // This branch is taken when la equals size/2, so there is one group and no twiddle factor
        // is applied. A radix-2 butterfly has no j rotation, so this branch is the same for both
        // direction flags.
        for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
          t00_re = in[ll];
          t00_im = in[ll + 1];
          
          t01_re = in[(ispan * RADIXSIZE) + ll];
          t01_im = in[(ispan * RADIXSIZE) + ll + 1];
          
          out[ll] = t00_re + t01_re;
          out[ll + 1] = t00_im + t01_im;
          
          out[ospan + ll] = t00_re - t01_re;
          out[ospan + ll + 1] = t00_im - t01_im;
        }  
      } else {
        // kk steps in floats, so twids[kk * ispan] is always the real half of a pair. A group
        // writes at kk*ispan but reads from kk*RADIXSIZE*ispan, so later groups read regions that
        // earlier groups wrote in out; in and out must be separate arrays.
        for (kk = 0; kk < mm; kk += RADIXSIZE) {
          o00_re = twids[kk * ispan];
          o00_im = twids[kk * ispan + 1];
          int istep = (kk * RADIXSIZE);
          for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
            t00_re = in[(ispan * (istep + 0)) + ll];
            t00_im = in[(ispan * (istep + 0)) + ll + 1];
            
            float xreg_re = in[(ispan * (istep + 2)) + ll];
            float xreg_im = in[(ispan * (istep + 2)) + ll + 1];
            
            // Complex product w*x of the twiddle and the second leg.
            t01_re = o00_re * xreg_re - o00_im * xreg_im;
            t01_im = o00_re * xreg_im + o00_im * xreg_re;
             
            /* Compute the butterflies and place in output. */
            out[kk * ispan + ll] = t00_re + t01_re;
            out[kk * ispan + ll + 1] = t00_im + t01_im;
            out[kk * ispan + ospan + ll] = t00_re - t01_re;
            out[kk * ispan + ospan + ll + 1] = t00_im - t01_im;
          } 
        }
      }
      break;
    // Only the twiddle product differs from the default case.
    case 8:
      /* Compute the first pass of the FFT filling out the first array. */
      if (ispan == (ospan / RADIXSIZE)){
        for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
          t00_re = in[ll];
          t00_im = in[ll + 1];
          
          t01_re = in[(ispan * RADIXSIZE) + ll];
          t01_im = in[(ispan * RADIXSIZE) + ll + 1];
          
          out[ll] = t00_re + t01_re;
          out[ll + 1] = t00_im + t01_im;
          
          out[ospan + ll] = t00_re - t01_re;
          out[ospan + ll + 1] = t00_im - t01_im;
        }  
      } else {
        for (kk = 0; kk < mm; kk += RADIXSIZE) {
          o00_re = twids[kk * ispan];
          o00_im = twids[kk * ispan + 1];
          int istep = (kk * RADIXSIZE);
          for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
            t00_re = in[(ispan * (istep + 0)) + ll];
            t00_im = in[(ispan * (istep + 0)) + ll + 1];
            
            float xreg_re = in[(ispan * (istep + 2)) + ll];
            float xreg_im = in[(ispan * (istep + 2)) + ll + 1];
            
            // Conjugate product: the signs of the o00_im terms are flipped relative to the default
            // case.
            t01_re = o00_re * xreg_re + o00_im * xreg_im;
            t01_im = o00_re * xreg_im - o00_im * xreg_re;
             
            /* Compute the butterflies and place in output. */
            out[kk * ispan + ll] = t00_re + t01_re;
            out[kk * ispan + ll + 1] = t00_im + t01_im;
            out[kk * ispan + ospan + ll] = t00_re - t01_re;
            out[kk * ispan + ospan + ll + 1] = t00_im - t01_im;
          } 
        }
      }
      break;
    }
  }

  // Radix-3 Butterfly Passes
  // =======================================================
  void radixpass_3(float[] in, float[] out, float[] twids, int size, int la,
      int dirflag) {
    
    /* many temporary variables */
    float t01_re, t01_im, t02_re, t02_im, o00_re, o00_im;
    float x00a_re, x00a_im, x01a_re, x01a_im, x02a_im, x02a_re;
    float x00b_re, x00b_im, x01b_re, x01b_im;
    // s1 is -1.5, not -0.5, because x01b starts from x00b, which already holds x0 + (t1 + t2).
    // That gives x0 - 0.5*(t1 + t2). s2 is sin 60 degrees.
    float s1 = -1.5000000000000000F, s2 = 0.866025403784438646F;
    int mm, ll, kk, ospan, ispan;

    int RADIXSIZE = 3;

    if (size < RADIXSIZE) return;
    if (la < 1) return;
  
    // The integer division truncates, so size should be a multiple of 3. For example, size 9 gives
    // ospan 6 floats, three complex values per leg.
    ospan = (2 * size) / RADIXSIZE;
    ispan = la;
    mm = (ospan / ispan);

    switch (dirflag) {

    default:

      // First pass, when la is size/3: one group with no twiddle factors.
      if (ispan == (ospan / 2)) {

        for (ll = 0; ll < (ispan * 2); ll += 2) {

          t01_re = in[ispan * 2 + ll];
          t01_im = in[ispan * 2 + ll + 1];
          
          t02_re = in[ispan * 4 + ll];
          t02_im = in[ispan * 4 + ll + 1];
          
          x01a_re = t02_re + t01_re;
          x02a_re = t02_re - t01_re;
          // The x02a terms are scaled here and crossed between real and imaginary parts in the
          // outputs, forming +-j*s2*(t1 - t2).
          x02a_re *= s2;
          
          x01a_im = t01_im + t02_im;
          x02a_im = t01_im - t02_im;
          x02a_im *= s2;
          
          x00a_re = in[ll];
          x00b_re = x00a_re + x01a_re;
          out[ll] = x00b_re;
          
          x00a_im = in[ll + 1];
          x00b_im = x00a_im + x01a_im;
          out[ll + 1] = x00b_im;
          
          // x00b must already hold the full sum before this line, since s1 depends on it.
          x01b_im = x00b_im + s1 * x01a_im;
          x01b_re = x00b_re + s1 * x01a_re;
          
          // The default direction gives leg 1 x01b + j*s2*(t1 - t2) and leg 2 the minus sign. Case
          // 8 swaps the two.
          out[ospan + ll] = x01b_re - x02a_im;
          out[ospan + ll + 1] = x01b_im - x02a_re;

          out[ospan * 2 + ll] = x01b_re + x02a_im;
          out[ospan * 2 + ll + 1] = x01b_im + x02a_re;
          
        }
     
      } else {
        for (kk = 0; kk < mm; kk += 2) {
          o00_re = twids[kk * ispan];
          o00_im = twids[kk * ispan + 1];

          // The second input leg uses the twiddle at twice the first leg's offset, 2*kk*ispan.
          float o01_re = twids[2 * kk * ispan];
          float o01_im = twids[2 * kk * ispan + 1];

          int istep = (kk * RADIXSIZE);
          
          for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
            
            float xreg_re = in[(ispan * (istep + 2)) + ll];
            float xreg_im = in[(ispan * (istep + 2)) + ll + 1];
            
            t01_re = o00_re * xreg_re - o00_im * xreg_im;
            t01_im = o00_re * xreg_im + o00_im * xreg_re;

            xreg_re = in[(ispan * (istep + 4)) + ll];
            xreg_im = in[(ispan * (istep + 4)) + ll + 1];
            
            t02_re = o01_re * xreg_re - o01_im * xreg_im;
            t02_im = o01_re * xreg_im + o01_im * xreg_re;
            
            x01a_re = t02_re + t01_re;
            x02a_re = t02_re - t01_re;
            x02a_re *= s2;
            
            x01a_im = t01_im + t02_im;
            x02a_im = t01_im - t02_im;
            x02a_im *= s2;
            
            x00a_re = in[(ispan * (istep + 0)) + ll];
            x00b_re = x00a_re + x01a_re;
            out[kk * ispan + ll] = x00b_re;
            
            x00a_im = in[(ispan * (istep + 0)) + ll + 1];
            x00b_im = x00a_im + x01a_im;
            out[kk * ispan + ll + 1] = x00b_im;
            
            x01b_im = x00b_im + s1 * x01a_im;
            x01b_re = x00b_re + s1 * x01a_re;
            
            out[kk * ispan + ospan + ll] = x01b_re - x02a_im;
            out[kk * ispan + ospan + ll + 1] = x01b_im - x02a_re;

            out[kk * ispan + 2 * ospan + ll] = x01b_re + x02a_im;
            out[kk * ispan + 2 * ospan + ll + 1] = x01b_im + x02a_re;

          }
        }
      }      
      break;
    // Case 8 conjugates both twiddles and reverses the sign of the j*s2 term on legs 1 and 2.
    case 8:

      if (ispan == (ospan / 2)) {

        for (ll = 0; ll < (ispan * 2); ll += 2) {

          t01_re = in[ispan * 2 + ll];
          t01_im = in[ispan * 2 + ll + 1];
          
          t02_re = in[ispan * 4 + ll];
          t02_im = in[ispan * 4 + ll + 1];
          
          x01a_re = t02_re + t01_re;
          x02a_re = t02_re - t01_re;
          x02a_re *= s2;
          
          x01a_im = t01_im + t02_im;
          x02a_im = t01_im - t02_im;
          x02a_im *= s2;
          
          x00a_re = in[ll];
          x00b_re = x00a_re + x01a_re;
          out[ll] = x00b_re;
          
          x00a_im = in[ll + 1];
          x00b_im = x00a_im + x01a_im;
          out[ll + 1] = x00b_im;
          
          x01b_im = x00b_im + s1 * x01a_im;
          x01b_re = x00b_re + s1 * x01a_re;
          
          // Signs are swapped relative to the default case, rotating by -j instead of +j.
          out[ospan + ll] = x01b_re + x02a_im;
          out[ospan + ll + 1] = x01b_im + x02a_re;

          out[ospan * 2 + ll] = x01b_re - x02a_im;
          out[ospan * 2 + ll + 1] = x01b_im - x02a_re;
          
        }
     
      } else {
        for (kk = 0; kk < mm; kk += 2) {
          o00_re = twids[kk * ispan];
          o00_im = twids[kk * ispan + 1];

          float o01_re = twids[2 * kk * ispan];
          float o01_im = twids[2 * kk * ispan + 1];

          int istep = (kk * RADIXSIZE);
          
          for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
            
            float xreg_re = in[(ispan * (istep + 2)) + ll];
            float xreg_im = in[(ispan * (istep + 2)) + ll + 1];
            
            t01_re = o00_re * xreg_re + o00_im * xreg_im;
            t01_im = o00_re * xreg_im - o00_im * xreg_re;

            xreg_re = in[(ispan * (istep + 4)) + ll];
            xreg_im = in[(ispan * (istep + 4)) + ll + 1];
            
            t02_re = o01_re * xreg_re + o01_im * xreg_im;
            t02_im = o01_re * xreg_im - o01_im * xreg_re;
            
            x01a_re = t02_re + t01_re;
            x02a_re = t02_re - t01_re;
            x02a_re *= s2;
            
            x01a_im = t01_im + t02_im;
            x02a_im = t01_im - t02_im;
            x02a_im *= s2;
            
            x00a_re = in[(ispan * (istep + 0)) + ll];
            x00b_re = x00a_re + x01a_re;
            out[kk * ispan + ll] = x00b_re;
            
            x00a_im = in[(ispan * (istep + 0)) + ll + 1];
            x00b_im = x00a_im + x01a_im;
            out[kk * ispan + ll + 1] = x00b_im;
            
            x01b_im = x00b_im + s1 * x01a_im;
            x01b_re = x00b_re + s1 * x01a_re;
            
            out[kk * ispan + ospan + ll] = x01b_re + x02a_im;
            out[kk * ispan + ospan + ll + 1] = x01b_im + x02a_re;

            out[kk * ispan + 2 * ospan + ll] = x01b_re - x02a_im;
            out[kk * ispan + 2 * ospan + ll + 1] = x01b_im - x02a_re;

          }
        }
      }            
      break;
    }
  }
  
  // Radix-4 Butterfly Passes
  // =======================================================
  void radixpass_4(float[] in, float[] out, float[] twids, int size, int la,
      int dirflag) {
    
    float t00_re, t00_im, t01_re, t01_im, t02_re, t02_im, t03_re, t03_im, o00_re, o00_im, o01_re, o01_im, o02_re, o02_im;
    float x00a_re, x00a_im, x01a_re, x01a_im, x02a_re, x02a_im, x03a_re, x03a_im;
    int mm, ll, kk, ospan, ispan;
  
    int RADIXSIZE = 4;
 
    if (size < RADIXSIZE) return;
    if (la < 1) return;
  
    // For example, size 16 gives ospan 8 floats, four complex values per output leg.
    ospan = (2 * size) / RADIXSIZE;
    ispan = la;
    mm = (ospan / ispan);
  
    switch (dirflag) {

    default:
      /* Compute the first pass of the FFT filling out the first array. */
      if (ispan == (ospan / 2)) {
        // First pass, when la is size/4: a single group, so no twiddle factors are read.
        for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
    
          t00_re = in[ll];
          t00_im = in[ll + 1];
          
          t01_re = in[(ispan * 2) + ll];
          t01_im = in[(ispan * 2) + ll + 1];
    
          t02_re = in[(ispan * 4) + ll];
          t02_im = in[(ispan * 4) + ll + 1];
    
          t03_re = in[(ispan * 6) + ll];
          t03_im = in[(ispan * 6) + ll + 1];
    
          // The inputs are split into even legs (t00, t02) and odd legs (t01, t03) before
          // combining.
          x00a_re = t00_re + t02_re;
          x02a_re = t00_re - t02_re;
          
          x00a_im = t00_im + t02_im;
          x02a_im = t00_im - t02_im;
          
          x01a_re = t01_re + t03_re;
          x03a_re = t01_re - t03_re;
          
          x01a_im = t01_im + t03_im;
          x03a_im = t01_im - t03_im;
    
          out[ll] = x00a_re + x01a_re;
          out[ll + 1] = x00a_im + x01a_im;
          
          // The default direction forms x02 + j*x03 for leg 1 and x02 - j*x03 for leg 3. Case 8
          // swaps these, matching its conjugated twiddles.
          out[ospan + ll] = x02a_re - x03a_im;
          out[ospan + ll + 1] = x02a_im + x03a_re;
    
          out[2 * ospan + ll] = x00a_re - x01a_re;
          out[2 * ospan + ll + 1] = x00a_im - x01a_im;
    
          out[3 * ospan + ll] = x02a_re + x03a_im;
          out[3 * ospan + ll + 1] = x02a_im - x03a_re;
        }
      } else {
        // For example, with size 16 and la 1: mm is 8, and kk takes 0, 2, 4, 6. The last group
        // reads in up to float 31 and writes out up to float 31, so both arrays need 2*size
        // floats.
        for (kk = 0; kk < mm; kk += 2) {
          o00_re = twids[kk * ispan];
          o00_im = twids[kk * ispan + 1];
          
          // Leg m takes its twiddle at m*kk*ispan. With la 1 the three legs read floats 0,2,4,6,
          // then 0,4,8,12, then 0,6,12,18, so twids needs at least 20 floats here.
          o01_re = twids[2 * kk * ispan];
          o01_im = twids[2 * kk * ispan + 1];
          
          o02_re = twids[3 * kk * ispan];
          o02_im = twids[3 * kk * ispan + 1];
    
          int istep = (kk * RADIXSIZE);
          
          for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
            
            t00_re = in[(ispan * (istep + 0)) + ll];
            t00_im = in[(ispan * (istep + 0)) + ll + 1];
            
            float xreg_re = in[(ispan * (istep + 2)) + ll];
            float xreg_im = in[(ispan * (istep + 2)) + ll + 1];
            
            t01_re = o00_re * xreg_re - o00_im * xreg_im;
            t01_im = o00_re * xreg_im + o00_im * xreg_re;
    
            xreg_re = in[(ispan * (istep + 4)) + ll];
            xreg_im = in[(ispan * (istep + 4)) + ll + 1];
            
            t02_re = o01_re * xreg_re - o01_im * xreg_im;
            t02_im = o01_re * xreg_im + o01_im * xreg_re;
    
            xreg_re = in[(ispan * (istep + 6)) + ll];
            xreg_im = in[(ispan * (istep + 6)) + ll + 1];
    
            t03_re = o02_re * xreg_re - o02_im * xreg_im;
            t03_im = o02_re * xreg_im + o02_im * xreg_re;
    
            x00a_re = t00_re + t02_re;
            x02a_re = t00_re - t02_re;
            
            x00a_im = t00_im + t02_im;
            x02a_im = t00_im - t02_im;
            
            x01a_re = t01_re + t03_re;
            x03a_re = t01_re - t03_re;
            
            x01a_im = t01_im + t03_im;
            x03a_im = t01_im - t03_im;
    
            out[kk * ispan + ll] = x00a_re + x01a_re;
            out[kk * ispan + ll + 1] = x00a_im + x01a_im;
    
            out[kk * ispan + ospan + ll] = x02a_re - x03a_im;
            out[kk * ispan + ospan + ll + 1] = x02a_im + x03a_re;
    
            out[kk * ispan + 2 * ospan + ll] = x00a_re - x01a_re;
            out[kk * ispan + 2 * ospan + ll + 1] = x00a_im - x01a_im;
    
            out[kk * ispan + 3 * ospan + ll] = x02a_re + x03a_im;
            out[kk * ispan + 3 * ospan + ll + 1] = x02a_im - x03a_re;
            
          }
        }
      }
      break;
    // The first-pass branch differs from the default case only in the sign of the j rotation. The
    // twiddled branch also conjugates all three factors.
    case 8:
      /* Compute the first pass of the FFT filling out the first array. */
      if (ispan == (ospan / 2)) {
        for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
    
          t00_re = in[ll];
          t00_im = in[ll + 1];
          
          t01_re = in[(ispan * 2) + ll];
          t01_im = in[(ispan * 2) + ll + 1];
    
          t02_re = in[(ispan * 4) + ll];
          t02_im = in[(ispan * 4) + ll + 1];
    
          t03_re = in[(ispan * 6) + ll];
          t03_im = in[(ispan * 6) + ll + 1];
    
          x00a_re = t00_re + t02_re;
          x02a_re = t00_re - t02_re;
          
          x00a_im = t00_im + t02_im;
          x02a_im = t00_im - t02_im;
          
          x01a_re = t01_re + t03_re;
          x03a_re = t01_re - t03_re;
          
          x01a_im = t01_im + t03_im;
          x03a_im = t01_im - t03_im;
    
          out[ll] = x00a_re + x01a_re;
          out[ll + 1] = x00a_im + x01a_im;
          
          // Rotation by -j: the signs are swapped relative to the default case.
          out[ospan + ll] = x02a_re + x03a_im;
          out[ospan + ll + 1] = x02a_im - x03a_re;
    
          out[2 * ospan + ll] = x00a_re - x01a_re;
          out[2 * ospan + ll + 1] = x00a_im - x01a_im;
    
          out[3 * ospan + ll] = x02a_re - x03a_im;
          out[3 * ospan + ll + 1] = x02a_im + x03a_re;
        }
      } else {
        for (kk = 0; kk < mm; kk += 2) {
          o00_re = twids[kk * ispan];
          o00_im = twids[kk * ispan + 1];
          
          o01_re = twids[2 * kk * ispan];
          o01_im = twids[2 * kk * ispan + 1];
          
          o02_re = twids[3 * kk * ispan];
          o02_im = twids[3 * kk * ispan + 1];
    
          int istep = (kk * RADIXSIZE);
          
          for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
            
            t00_re = in[(ispan * (istep + 0)) + ll];
            t00_im = in[(ispan * (istep + 0)) + ll + 1];
            
            float xreg_re = in[(ispan * (istep + 2)) + ll];
            float xreg_im = in[(ispan * (istep + 2)) + ll + 1];
            
            t01_re = o00_re * xreg_re + o00_im * xreg_im;
            t01_im = o00_re * xreg_im - o00_im * xreg_re;
    
            xreg_re = in[(ispan * (istep + 4)) + ll];
            xreg_im = in[(ispan * (istep + 4)) + ll + 1];
            
            t02_re = o01_re * xreg_re + o01_im * xreg_im;
            t02_im = o01_re * xreg_im - o01_im * xreg_re;
    
            xreg_re = in[(ispan * (istep + 6)) + ll];
            xreg_im = in[(ispan * (istep + 6)) + ll + 1];
    
            t03_re = o02_re * xreg_re + o02_im * xreg_im;
            t03_im = o02_re * xreg_im - o02_im * xreg_re;
    
            x00a_re = t00_re + t02_re;
            x02a_re = t00_re - t02_re;
            
            x00a_im = t00_im + t02_im;
            x02a_im = t00_im - t02_im;
            
            x01a_re = t01_re + t03_re;
            x03a_re = t01_re - t03_re;
            
            x01a_im = t01_im + t03_im;
            x03a_im = t01_im - t03_im;
    
            out[kk * ispan + ll] = x00a_re + x01a_re;
            out[kk * ispan + ll + 1] = x00a_im + x01a_im;
    
            out[kk * ispan + ospan + ll] = x02a_re + x03a_im;
            out[kk * ispan + ospan + ll + 1] = x02a_im - x03a_re;
    
            out[kk * ispan + 2 * ospan + ll] = x00a_re - x01a_re;
            out[kk * ispan + 2 * ospan + ll + 1] = x00a_im - x01a_im;
    
            out[kk * ispan + 3 * ospan + ll] = x02a_re - x03a_im;
            out[kk * ispan + 3 * ospan + ll + 1] = x02a_im + x03a_re;
            
          }
        }
      }
      break;
    }
  }
  
}
