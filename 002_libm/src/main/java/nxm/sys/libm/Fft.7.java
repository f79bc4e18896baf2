package nxm.sys.libm;

public class Fft extends Operator    {

    /* =============================================================================
     *
     * Generic radix pass - applies the twiddles to each input row, then
     * multiplies by the radix wave table (wn) to form the output rows.
     *
     * ============================================================================= */

    void radixpass_generic(float in[], float out[], float twids[], int size, int la, int dirflag,
                           int radixsize, float tt[], float wn[])
        {
        if (size < radixsize || la < 1)
            return;

        int ospan = 2 * size / radixsize;
        int ispan = la;
        // The guard above keeps la from being zero here, which would make this division throw
        // ArithmeticException. For example, size=8, radixsize=2, la=1 gives ospan=8 and mm=8, so
        // kk takes 0, 2, 4, 6.
        int mm = ospan / ispan;

        if (dirflag == 8)
            {
            for (int kk = 0; kk < mm; kk += 2)
                {
                int istep = kk * radixsize;
                for (int ll = 0; ll < ispan * 2; ll += 2)
                    {
                    tt[0] = in[ispan * (istep + 0) + ll];
                    tt[1] = in[ispan * (istep + 0) + ll + 1];

                    /* Apply conjugate twiddles to the remaining rows */
                    for (int irow = 1; irow < radixsize; irow++)
                        {
                        // Row 0 is copied without a twiddle. Rows 1 and up read twids at
                        // irow*kk*ispan, so twids must reach (radixsize-1)*(mm-2)*ispan+1.
                        float wxx_re = twids[irow * kk * ispan];
                        float wxx_im = twids[irow * kk * ispan + 1];
                        float xxx_re = in[ispan * (istep + irow * 2) + ll];
                        float xxx_im = in[ispan * (istep + irow * 2) + ll + 1];
                        // This multiplies by the conjugate of the twiddle, and the wn product
                        // below is not conjugated. The other branch does the reverse: plain
                        // twiddle, conjugated wn.
                        tt[irow * 2]     = wxx_re * xxx_re + wxx_im * xxx_im;
                        tt[irow * 2 + 1] = wxx_re * xxx_im - wxx_im * xxx_re;
                        }

                    // tt holds 2*radixsize floats, one complex value per row. wn is a
                    // radixsize-by-radixsize complex matrix, so it needs 2*radixsize*radixsize
                    // floats.
                    for (int irow = 0; irow < radixsize; irow++)
                        {
                        float yxx_re = 0.0F;
                        float yxx_im = 0.0F;
                        for (int icol = 0; icol < radixsize; icol++)
                            {
                            float wxx_re = wn[(irow * radixsize + icol) * 2];
                            float wxx_im = wn[(irow * radixsize + icol) * 2 + 1];
                            float txx_re = tt[icol * 2];
                            float txx_im = tt[icol * 2 + 1];
                            yxx_re += wxx_re * txx_re - wxx_im * txx_im;
                            yxx_im += wxx_re * txx_im + wxx_im * txx_re;
                            }
                        out[kk * ispan + irow * ospan + ll]     = yxx_re;
                        out[kk * ispan + irow * ospan + ll + 1] = yxx_im;
                        }
                    }
                }
            }
        else
            {
            for (int kk = 0; kk < mm; kk += 2)
                {
                int istep = kk * radixsize;
                for (int ll = 0; ll < ispan * 2; ll += 2)
                    {
                    tt[0] = in[ispan * (istep + 0) + ll];
                    tt[1] = in[ispan * (istep + 0) + ll + 1];

                    /* Apply twiddles to the remaining rows */
                    for (int irow = 1; irow < radixsize; irow++)
                        {
                        float wxx_re = twids[irow * kk * ispan];
                        float wxx_im = twids[irow * kk * ispan + 1];
                        float xxx_re = in[ispan * (istep + irow * 2) + ll];
                        float xxx_im = in[ispan * (istep + irow * 2) + ll + 1];
                        tt[irow * 2]     = wxx_re * xxx_re - wxx_im * xxx_im;
                        tt[irow * 2 + 1] = wxx_re * xxx_im + wxx_im * xxx_re;
                        }

                    for (int irow = 0; irow < radixsize; irow++)
                        {
                        float yxx_re = 0.0F;
                        float yxx_im = 0.0F;
                        for (int icol = 0; icol < radixsize; icol++)
                            {
                            float wxx_re = wn[(irow * radixsize + icol) * 2];
                            float wxx_im = wn[(irow * radixsize + icol) * 2 + 1];
                            float txx_re = tt[icol * 2];
                            float txx_im = tt[icol * 2 + 1];
                            // The wn entry is conjugated here, to match the non-conjugated twiddle
                            // product above.
                            yxx_re += wxx_re * txx_re + wxx_im * txx_im;
                            yxx_im += wxx_re * txx_im - wxx_im * txx_re;
                            }
                        out[kk * ispan + irow * ospan + ll]     = yxx_re;
                        out[kk * ispan + irow * ospan + ll + 1] = yxx_im;
                        }
                    }
                }
            }
        } /* end radixpass_generic */

    protected final void fft_work(double a[])
        {
        System.out.println("fft_work is not implemented for double data in Java.  Use native.");
        } /* end fft_work */

    /* =============================================================================
     * Scale Transform - no scaling is applied here.
     * ============================================================================= */

    void fft_func_scale(float c[], int n, int sign, int type, int half)
        {
        } /* end fft_func_scale */

    /* =============================================================================
     *
     * Pack/unpack data for real-to-complex and complex-to-real FFT's.
     *
     * ============================================================================= */

    void fft_pack(float a[], float twids[], int n, int sign, int all)
        {
        float xr, xi;
        float yr, yi;
        float xrpyr, xrmyr, xipyi, ximyi;
        float wr, wi;
        float tr, ti;
        int ij, fij, ikmk, krk2mi;

        // For n below 1, a is left unchanged.
        if (n < 1)
            return;

        switch (sign)
            {
            case 8:  /* interleaved - real to hermitian complex */

                // On entry, a[0] and a[1] hold a pair of reals. They become the DC term in a[0]
                // and the Nyquist term in a[1].
                xr = a[0];
                xi = a[1];
                a[0] = 2.0F * (xr + xi);
                a[1] = 2.0F * (xr - xi);

                // The loop pairs bin ij from the front with ikmk from the back until they meet.
                // With n=8, ij runs 2,4,6,8 and ikmk runs 14,12,10,8, so the middle bin is folded
                // against itself. krk2mi runs 30,28,26,24, so twids needs at least 4n floats.
                for (ij = 2, ikmk = 2*n - 2, krk2mi = 4*n - 2; ij <= n; ij += 2, ikmk -= 2, krk2mi -= 2)
                    {
                    xr = a[ij];
                    yr = a[ikmk];
                    xrpyr = xr + yr;
                    xrmyr = xr - yr;

                    xi = a[ij + 1];
                    yi = a[ikmk + 1];
                    xipyi = xi + yi;
                    ximyi = xi - yi;

                    wr = twids[krk2mi];
                    wi = twids[krk2mi + 1];

                    tr = wr*xipyi + wi*xrmyr;
                    ti = wi*xipyi - wr*xrmyr;

                    xr = (xrpyr + tr);
                    yr = (xrpyr - tr);

                    xi = (ti + ximyi);
                    yi = (ti - ximyi);

                    a[ij]   = xr;
                    a[ij+1] = xi;

                    a[ikmk]   = yr;
                    a[ikmk+1] = yi;

                    } /* end normal form process */

                switch (all)
                    {
                    // With 64, a must hold 2n+2 floats, because the Nyquist real moves to a[2n].
                    case 64:
                        /* Move the n-th real element into the upper slot */
                        a[2*n]   = a[1];
                        a[2*n+1] = 0.0F;

                        a[1]   = 0.0F;

                        break;
                    // With 128, the Nyquist value is dropped. Any other flag leaves it packed in
                    // a[1].
                    case 128:
                        a[1]   = 0.0F;
                        break;
                    default:
                        break;
                    } /* end packflag switch */

                break;  /* end of case 8 */

            case 16: /* interleaved - hermitian complex to real */

                // This restore must run before a[1] is read below, so the data must have been
                // packed with the same all flag.
                if (all == 64)
                    {
                    a[1]     = a[2*n];
                    a[2*n]   = 0.0F;
                    a[2*n+1] = 0.0F;
                    }

                xr = a[0];
                xi = a[1];
                // Unlike case 8, no factor of 2 is applied here.
                a[0] = xr + xi;
                a[1] = xr - xi;

                // This direction reads the twiddles upward from 2n+2, while case 8 reads them
                // downward from 4n-2. For even n, both stop at index 3n (24 when n=8).
                for (fij = 2, ikmk = (2*n - 2), krk2mi = (2*n + 2); 
                     fij <= n; 
                     fij += 2, ikmk -= 2, krk2mi += 2)
                    {
                    xr    = a[fij];
                    yr    = a[ikmk];
                    xrpyr = (xr + yr);
                    xrmyr = (xr - yr);

                    xi    = a[fij + 1];
                    yi    = a[ikmk + 1];
                    xipyi = (xi + yi);
                    ximyi = (xi - yi);

                    wr = twids[krk2mi];
                    wi = twids[krk2mi + 1];

                    tr = (wr*xipyi + wi*xrmyr);
                    ti = (wi*xipyi - wr*xrmyr);

                    xr = (xrpyr + tr);
                    yr = (xrpyr - tr);

                    xi = (ti + ximyi);
                    yi = (ti - ximyi);

                    a[fij]   = xr;
                    a[fij+1] = xi;

                    a[ikmk]   = yr;
                    a[ikmk+1] = yi; 

                    } /* end normal form process */
                break;

            default:
                break;
            } /* end sign switch */

}  /* end fft_pack */

}
