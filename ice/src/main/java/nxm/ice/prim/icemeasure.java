/*
 * Computes one set of measurements per frame of an input file, chosen by the FUNC argument, and
 * writes each result as one table record into a type 3000 output file. open validates the
 * arguments for the selected function and precomputes everything that does not change between
 * frames: frame length, bin index sets, scratch arrays, harmonic spur lists and bit weights, all
 * kept in fields. process then reads a frame, copies the selected bins into the scratch arrays,
 * sorts them where medians or peaks are needed, formats a record string and inserts it. open must
 * run before process. The SONET mode also carries alignment state from one process call to the
 * next.
 */
package nxm.ice.prim;

import java.security.MessageDigest;
import java.util.ArrayList;

import nxm.ice.lib.MDevIce;
import nxm.ice.lib.QuickSort;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Table;

/**
 * Fields set in open are read unchanged by every process call, so a frame costs only copying,
 * sorting and formatting. The exceptions are str and the SONET state.
 */
public class icemeasure extends Primitive {
    
    /**
     * The constants below number these entries from 1 in list order. Inserting or reordering a
     * name here shifts which branch of open and process runs.
     */
    private static final String funcList = "Bandwidth,Characterize,Flash,Harmonics,Histogram,Mse,NoiseFloor,Notch,Npr,Sonet,Udp";
    
    private static final int BAND   =  1;
    private static final int CHAR   =  2;
    private static final int FLASH  =  3;
    private static final int HARM   =  4;
    private static final int HIST   =  5;
    private static final int MSE    =  6;
    private static final int NOISE  =  7;
    private static final int NOTCH  =  8;
    private static final int NPR    =  9;
    private static final int SONET  = 10;
    private static final int UDP    = 11;
    
    /**
     * The Flash function requires the input file to hold exactly this many bytes, and the
     * read-back buffer uses the same length.
     */
    private static final int FLASHSIZE = 65536;
    /**
     * MATCH and BER are the two SONET modes kept in the mode field; only their difference from
     * each other matters.
     */
    private static final int MATCH = 24;
    private static final int BER = 25;
    /**
     * Selection index from funcList, fixed in open and switched on for every frame in process.
     */
    private int func;
    /**
     * hi2 stays null unless the function needs a second input (MSE, SONET), which is why close
     * checks it before closing.
     */
    private DataFile hi1,hi2,ho;
    private Data dbi1;
    private Data dbi2;
    private double freq1,freq2;
    private double fbw;
    /**
     * Number of bins dropped at each end of the frame, one percent of the frame length, so bins
     * near the frame edges stay out of the statistics.
     */
    private int dcend;
    /**
     * Each dataN/indsN pair is a scratch copy of bin values and the bin indices they came from.
     * process sorts the data array together with a clone of the indices, so the field indices
     * survive for the next frame.
     */
    private double[] data1;
    private int[] inds1;
    private int len1 = 0;
    private double[] data2;
    private int[] inds2;
    private int len2;
    private double[] datan;
    private int[] indsn;
    private int lenn;
    /**
     * Holds 10*log10(fpb) for the spectral functions, converting between per-bin and
     * per-frequency-unit dB; HIST stores a bit count scale here instead.
     */
    private double adj_val;
    private double fpb,fs;
    /**
     * Linear power ratio from the dB threshold for the spectral functions; UDP stores 2^levels
     * here.
     */
    private double thresh;
    private QuickSort qsort;
    private ArrayList<IceSpur> spurs;
    private boolean complex;
    /**
     * medind is the middle position of a sorted scratch array. mode, seek_ind, frames and matched
     * drive the SONET frame alignment across calls.
     */
    private int medind,mode,seek_ind,frames,matched;
    /**
     * Element offset into IN2 where SONET comparison restarts after each seek.
     */
    private long skip;
    /**
     * Carries the card alias (Flash) or result name (SONET) from open, and the record text within
     * process.
     */
    private String str;
    /**
     * Per-bit set counts for the real and imaginary parts in HIST, cleared at the start of every
     * frame.
     */
    private long[] bit_accumr, bit_accumi;
    
    public int open() {
        int tmpbeg,tmpend;
        double npoints,mappedFreq1,threshDb;
        hi1 = MA.getDataFile("IN1");
        hi1.open();
        hi1.setDFS(0);
        // The frame length is /TL if given, else the file's (the subsize of a type 2000 file).
        xfer = MA.getL("/TL",hi1.getFrameSize());
        // A negative x start is treated as a two-sided spectrum; mapFreq, unmapFreq and
        // freqFromInd then shift frequencies by half the sample rate.
        complex = (hi1.getXStart() < 0);
        hi2 = null; // set in specific functions for those which need them

        // Output records are tables; each case below declares its own sub-record columns before
        // the file is opened after the switch.
        ho = MA.getDataFile("OUT","3000","NH",0);
        func = MA.getSelectionIndex("FUNC",funcList,0);
        int nargs = MA.getNArgs();
        str = null;
        switch(func) {
        // Each parameter is read by keyword when that lookup is non-null, else from its position
        // on the command line, as in the other cases.
        case BAND:
            if( nargs != 6 ) M.error("Error! Incorrect number of arguments for function: Bandwidth! i.e. icemeasure band <out> <in1> <fs> <fbw> <thresh>");
            ho.setSubRecords("MEDIAN|SD,IN|SD,OUT|SD");
            fs = (null == MA.get("FS")) ? MA.getD(4) : MA.getD("FS");
            if(fs <= 0) M.error("You must supply a valid sampling rate!");
            fbw = (null == MA.get("FBW")) ? MA.getD(5) : MA.getD("FBW");
            if(fbw < 0.0 || fbw > 1.0) M.error("Fractional bandwidth (FBW) must be between 0.0 and 1.0!");
            // The threshold is read as an integer dB value and turned into a linear power ratio,
            // e.g. 3 dB gives about 1.995.
            threshDb = (null == MA.get("THRESH")) ? MA.getL(6) : MA.getL("THRESH");
            if(threshDb < 0.0) M.error("Threshold must be a logarithmic value!");
            thresh = Math.pow(10.0,threshDb/10.0);
            
            dcend = detDcInds(xfer);
            
            // Band of interest is fbw of the frame, centred, shrunk by the DC margin at both ends.
            // Example xfer=1024, fbw=0.5: dcend=10, npoints=492, tmpbeg=266, tmpend=758, so inds1
            // is 266..757 and the remaining 532 bins go to inds2.
            npoints = fbw*xfer - 2*dcend;
            tmpbeg =(int) Math.floor(0.5*(xfer - npoints));
            tmpend = tmpbeg + (int) Math.ceil(npoints);
            len1 = tmpend - tmpbeg;
            data1 = new double[len1];
            inds1 = new int[len1];
            len2 = xfer - len1;
            data2 = new double[len2];
            inds2 = new int[len2];
            for(int idx = 0; idx < len1; idx++) inds1[idx] = idx + tmpbeg;
            // inds2 gets every bin outside the band, low side first and then high side, matching
            // how process packs data2.
            for(int idx = 0; idx < tmpbeg; idx++) inds2[idx] = idx;
            int pos = tmpbeg;
            for(int idx = tmpend; idx < xfer; idx++) inds2[pos++] = idx;
            // process reads the sorted order as largest first, so medind picks the median and
            // positions before it the strongest bins.
            medind = len1/2;
            qsort = new QuickSort();
            break;
        case CHAR:
            if( nargs != 7 ) M.error("Error! Error! Incorrect number of arguments for function: Characterize! i.e. icemeasure char <out> <in1> <fs> <fbw> <thresh> <freq1>");
            ho.setSubRecords("SNR|SD,SFDR|SD,NF|SD,THRESH|SD,SIG|SD,MAXSPUR|SD,MAXSPURFREQ|SD");
            fs = (null == MA.get("FS")) ? MA.getD(4) : MA.getD("FS");
            if(fs <= 0) M.error("You must supply a valid sampling rate!");
            fbw = (null == MA.get("FBW")) ? MA.getD(5) : MA.getD("FBW");
            if(fbw < 0.0 || fbw > 1.0) M.error("Fractional bandwidth (FBW) must be between 0.0 and 1.0!");
            threshDb = (null == MA.get("THRESH")) ? MA.getL(6) : MA.getL("THRESH");
            if(threshDb < 0.0) M.error("Threshold must be a logarithmic value!");
            thresh = Math.pow(10.0,threshDb/10.0);
            freq1 = (null == MA.get("FREQ1")) ? MA.getD(7) : MA.getD("FREQ1");
            mappedFreq1 = mapFreq(freq1);
            if(mappedFreq1 > fs || mappedFreq1 < 0.0) M.error("Specified frequency is outside of sampling rate!");
            
            // A complex frame spans fs across its bins, a real one fs/2. Example: real, fs=100e6,
            // xfer=1024 gives fpb of about 48828 and adj_val of about 46.9 dB.
            fpb = complex ? fs/xfer : 0.5*fs/xfer; // freq per bin
            adj_val = 10.0 * Math.log10(fpb);
            
            dcend = detDcInds(xfer);
            
            npoints = fbw*xfer - 2*dcend;
            tmpbeg =(int) Math.floor(0.5*(xfer - npoints));
            tmpend = tmpbeg + (int) Math.ceil(npoints);
            len1 = tmpend - tmpbeg;
            data1 = new double[len1];
            inds1 = new int[len1];
            
            // pos was declared in the BAND case; all cases share one switch block in Java, so the
            // name is in scope here even though BAND's initializer did not run.
            pos = tmpbeg;
            for(int idx = 0; idx < len1; idx++) { inds1[idx] = pos; pos++; }
            
            medind = len1/2;
            
            // Carrier bins around the tone, dcend bins wide. Example fpb=48828, tone at 10e6:
            // centre 204.8, so bins 199..210 (12 bins).
            inds2 = fillIndices(mappedFreq1,dcend,0);
            len2 = inds2.length;
            qsort = new QuickSort();
            break;
        case FLASH:
            if(nargs != 5) M.error("Error! Incorrect number of arguments for function: Flash! i.e. icemeasure flash <out> <in1> <alias> <cardnum>");
            // For Flash the whole file is one frame, so the read buffer created at the end of open
            // holds the entire image.
            xfer = (int) hi1.getSize();
            if(xfer != FLASHSIZE) {
                M.error("File size (" + xfer + ") not equal to " + FLASHSIZE);
                return FINISH;
            }
            else if (!(hi1.getFormat().equals("SB"))) {
                M.error("Input type must be SB");
                return FINISH;
            }
            ho.setSubRecords("ERROR|SB,SHA1|8A,SHA2|8A");
            str = (null == MA.get("ALIAS")) ? MA.getCS(4) : MA.getCS("ALIAS");
            int idx = (null == MA.get("CARDNUM")) ? MA.getL(5) : MA.getL("CARDNUM");
            // The alias is a format pattern filled with the card number minus one, e.g. CARDNUM 1
            // fills in 0.
            str = (String.format(str,idx-1));
            break;
        case HARM:
            if( nargs != 8 ) M.error("Error!  Error! Incorrect number of arguments for function: Harmonics! i.e. icemeasure harm <out> <in1> <fs> <thresh> <freq1> <freq2> <order>");
            ho.setSubRecords("SNR|SD,S1S2|SD,SFDR|SD,NF|SD,THRESH|SD,MAXSPURFREQ|SL,MAXSPUR|SD");
            
            fs = (null == MA.get("FS")) ? MA.getD(4) : MA.getD("FS");
            if(fs <= 0) M.error("You must supply a valid sampling rate!");
            
            threshDb = (null == MA.get("THRESH")) ? MA.getL(5) : MA.getL("THRESH");
            if(threshDb < 0.0) M.error("Threshold must be a logarithmic value!");
            thresh = Math.pow(10.0,threshDb/10.0);
            
            freq1 = (null == MA.get("FREQ1")) ? MA.getD(6) : MA.getD("FREQ1");
            mappedFreq1 = mapFreq(freq1);
            if(mappedFreq1 < 0.0 || mappedFreq1 > fs) M.error("First frequency is outside of sampling rate!");
            
            freq2  = (null == MA.get("FREQ2")) ? MA.getD(7) : MA.getD("FREQ2");
            double mappedFreq2 = mapFreq(freq2);
            if(mappedFreq2 < 0.0 || mappedFreq2 > fs) M.error("Second frequency is outside of sampling rate!");
            
            int order = (null == MA.get("ORDER")) ? MA.getL(8) : MA.getL("ORDER");
            
            dcend = detDcInds(xfer);
            
            // The noise set spans the whole frame except dcend bins at each end, e.g. 1024 bins
            // give 1004 bins, 10..1013.
            lenn = xfer - 2*dcend;
            datan = new double[lenn];
            indsn = new int[lenn];
            pos = dcend;
            for(idx = 0; idx < lenn; idx++) indsn[idx] = pos++;
            
            fpb = complex ? fs/xfer : 0.5*fs/xfer; // freq per bin
            adj_val = 10.0 * Math.log10(fpb);
            
            // Bin spans around the two tones, used in process for their peaks and to keep them out
            // of the spur search.
            inds1 = fillIndices(mappedFreq1,dcend,0);
            len1 = inds1.length;
            inds2 = fillIndices(mappedFreq2,dcend,0);
            len2 = inds2.length;
            
            spurs = new ArrayList<IceSpur>();
            /*
             * Determine harmonic frequencies..........
             */
            for(idx = 2; idx <= order; idx++) {
                double fh1,fh2,fh3,fh4;
                fh1 = mapFreq(idx*freq1); // mapped harmonic of 1st freq
                fh2 = mapFreq(idx*freq2); // mapped harmonic of 2nd freq
                if(fh1 <= fs && fh1 > 0.0) {
                    IceSpur spur = new IceSpur();
                    spur.setIndices(fillIndices(fh1,dcend,dcend));
                    spur.setColumn("H"+idx+"F1");
                    spur.setFreq(unmapFreq(fh1));
                    spurs.add(spur);
                    ho.addSubRec(spur.getColumn() + "FREQ","SL");
                    ho.addSubRec(spur.getColumn() + "POW","SD");
                    ho.addSubRec(spur.getColumn() + "DBC","SD");
                }
                if(fh2 <= fs && fh2 > 0.0) {
                    IceSpur spur = new IceSpur();
                    spur.setIndices(fillIndices(fh2,dcend,dcend));
                    spur.setColumn("H"+idx+"F2");
                    spur.setFreq(unmapFreq(fh2));
                    spurs.add(spur);
                    ho.addSubRec(spur.getColumn() + "FREQ","SL");
                    ho.addSubRec(spur.getColumn() + "POW","SD");
                    ho.addSubRec(spur.getColumn() + "DBC","SD");
                }
                /*
                 * 1st and 2nd order intermodulation products....
                 */
                double mult;
                // Even orders give the difference and sum of mult times each tone; odd orders give
                // four mixed products. Example f1=10, f2=11: order 2 gives 1 and 21; order 3 gives
                // 9, 12, 31 and 32.
                if((idx % 2) == 0) {
                    mult= idx/2.0;
                    fh1 = mapFreq(Math.abs(mult*freq1 - mult*freq2)); // 1st order AA
                    fh2 = mapFreq(mult*freq1 + mult*freq2); // 1st order BA
                    // Placing these above fs makes the range checks below skip them.
                    fh3 = fs + 1; fh4 = fs + 1; // no 2nd order products for even orders (placed out of range)
                } else {
                    mult = (idx-1)/2.0;
                    // For odd orders this difference can be negative on a real spectrum; the > 0.0
                    // check below then drops it.
                    fh1 = mapFreq((mult+1.0)*freq1 - (mult)*freq2); // 1st order AA
                    fh2 = mapFreq((mult+1.0)*freq2 - (mult)*freq1); // 1st order BA
                    fh3 = mapFreq((mult+1.0)*freq1 + (mult)*freq2); // 2nd order AA
                    fh4 = mapFreq((mult+1.0)*freq2 + (mult)*freq1); // 2nd order BA
                }
                if(fh1 <= fs && fh1 > 0.0) {
                    IceSpur spur = new IceSpur();
                    spur.setIndices(fillIndices(fh1,dcend,dcend));
                    spur.setColumn("I"+idx+"A");
                    spur.setFreq(unmapFreq(fh1));
                    spurs.add(spur);
                    ho.addSubRec(spur.getColumn() + "FREQ","SL");
                    ho.addSubRec(spur.getColumn() + "POW","SD");
                    ho.addSubRec(spur.getColumn() + "DBC","SD");
                }
                if(fh2 <= fs && fh2 > 0.0) {
                    IceSpur spur = new IceSpur();
                    spur.setIndices(fillIndices(fh2,dcend,dcend));
                    spur.setColumn("I"+idx+"B");
                    spur.setFreq(unmapFreq(fh2));
                    spurs.add(spur);
                    ho.addSubRec(spur.getColumn() + "FREQ","SL");
                    ho.addSubRec(spur.getColumn() + "POW","SD");
                    ho.addSubRec(spur.getColumn() + "DBC","SD");
                }
                if(fh3 <= fs && fh3 > 0.0) {
                    IceSpur spur = new IceSpur();
                    spur.setIndices(fillIndices(fh3,dcend,dcend));
                    spur.setColumn("I"+idx+"C");
                    spur.setFreq(unmapFreq(fh3));
                    spurs.add(spur);
                    ho.addSubRec(spur.getColumn() + "FREQ","SL");
                    ho.addSubRec(spur.getColumn() + "POW","SD");
                    ho.addSubRec(spur.getColumn() + "DBC","SD");
                }
                if(fh4 <= fs && fh4 > 0.0) {
                    IceSpur spur = new IceSpur();
                    spur.setIndices(fillIndices(fh4,dcend,dcend));
                    spur.setColumn("I"+idx+"D");
                    spur.setFreq(unmapFreq(fh4));
                    spurs.add(spur);
                    ho.addSubRec(spur.getColumn() + "FREQ","SL");
                    ho.addSubRec(spur.getColumn() + "POW","SD");
                    ho.addSubRec(spur.getColumn() + "DBC","SD");
                }
            }
            medind = lenn/2;
            qsort = new QuickSort();
            break;
        case HIST:
            if(nargs != 5) M.error("Error! Incorrect number of arguments for function: Histogram! i.e. icemeasure hist <out> <in1> <bits> <bitsoff>");
            int nbits = (null == MA.get("BITS")) ? MA.getL(4) : MA.getL("BITS");
            int bitsoff = (null == MA.get("BITSOFF")) ? MA.getL(5) : MA.getL("BITSOFF");
            // Bit weights run from the most significant counted bit down. Example BITS=4,
            // BITSOFF=12: bitpow=15, weights 32768, 16384, 8192, 4096.
            int bitpow = nbits + bitsoff - 1;
            adj_val = (int) Math.pow(2,bitpow+1);
            bit_accumr = new long[nbits];
            bit_accumi = new long[nbits];
            indsn = new int[nbits];
    
            // Real columns are REMSB, RE1.. and imaginary columns IMMSB, IM1.., matching the keys
            // process writes.
            ho.addSubRec("REMSB","SL");
            indsn[0] = (int) Math.pow(2,bitpow);
            for(idx = 1; idx < nbits; idx++) {
                indsn[idx] = (int) Math.pow(2,bitpow-idx);
                ho.addSubRec("RE"+idx,"SL");
            }
            ho.addSubRec("IMMSB","SL");
            for(idx = 1; idx < nbits; idx++) {
                ho.addSubRec("IM"+idx,"SL");
            }
            
            // HIST uses its own frame length, 16384 unless /TL is given, replacing the value taken
            // from the file above; the read buffer is sized from it after the switch.
            xfer = MA.getL("/TL",16384);
            break;
        case MSE: // mean squared error
            if(nargs != 5) M.error("Error! Error! Incorrect number of arguments for function: Mean Square Error! i.e. icemeasure mse <out> <in1> <in2> <segments>");
            ho.setSubRecords("AVERAGE|SD,WORST|SD");
            hi2 = MA.get("IN2") == null ? MA.getDataFile(4) : MA.getDataFile("IN2");
            hi2.open();
            hi2.setDFS(0);
            // IN2 is read in frames of the same length as IN1, and process compares them bin by
            // bin.
            dbi2 = hi2.getDataBuffer(xfer);
            int nsegs = (null == MA.get("SEGMENTS")) ? MA.getL(5) : MA.getL("SEGMENTS");
            nsegs = (nsegs < 1) ? 1 : nsegs; // in case nsegs comes in as 0
            
            dcend = detDcInds(xfer);
            
            // Both spectra are compared over the same bins, the frame minus dcend at each end.
            len1 = len2 = xfer - 2*dcend;
            data1 = new double[len1];
            data2 = new double[len1];
            inds1 = new int[len1];
            pos   = dcend;
            for(idx = 0; idx < len1; idx++) inds1[idx] = pos++;
            // indsn holds the exclusive end bin of each segment as an absolute bin index. Example
            // len1=1004, dcend=10, 4 segments: pps=251, ends 261, 512, 763, 1014; the last segment
            // takes any remainder left by the floor.
            indsn = new int[nsegs];
            if(nsegs > 1) {
                int pps = (int) Math.floor(1.0*len1/nsegs);
                for(idx = 0; idx < nsegs-1; idx++) {
                    indsn[idx] = pps*(idx+1) + dcend;
                }
            }
            indsn[nsegs-1] = len1 + dcend;
            qsort = new QuickSort();
            break;
        case NOISE:
            if( nargs != 6 ) M.error("Error! Incorrect number of arguments for function: Noise Floor! i.e. icemeasure noise <out> <in1> <fs> <fbw> <thresh>");
            ho.setSubRecords("NF|SD,THRESH|SD,MAXSPUR|SD,MAXSPURFREQ|SD");
            fs = (null == MA.get("FS")) ? MA.getD(4) : MA.getD("FS");
            if(fs <= 0) M.error("You must supply a valid sampling rate!");
            fbw = (null == MA.get("FBW")) ? MA.getD(5) : MA.getD("FBW");
            if(fbw < 0.0 || fbw > 1.0) M.error("Fractional bandwidth (FBW) must be between 0.0 and 1.0!");
            
            threshDb = (null == MA.get("THRESH")) ? MA.getL(6) : MA.getL("THRESH");
            if(threshDb < 0.0) M.error("Threshold must be a logarithmic value!");
            thresh = Math.pow(10.0,threshDb/10.0);
            
            fpb = complex ? fs/xfer : 0.5*fs/xfer; // freq per bin
            adj_val = 10.0 * Math.log10(fpb);
            
            dcend = detDcInds(xfer);
            // Same centred-band construction as BAND, with inds1 holding only the band.
            fbw = fbw > 1.0 ? 1.0 : fbw < 0.0 ? 0.0 : fbw;
            npoints = fbw*xfer - 2*dcend;
            tmpbeg =(int) Math.floor(0.5*(xfer - npoints));
            tmpend = tmpbeg + (int) Math.ceil(npoints);
            len1 = tmpend - tmpbeg;
            
            data1 = new double[len1];
            inds1 = new int[len1];
            pos = tmpbeg;
            for(idx = 0; idx < len1; idx++) inds1[idx] = pos++;
            
            medind = len1/2;
            
            qsort = new QuickSort();
            break;
        case NOTCH:
            if( nargs != 6 ) M.error("Error! Error! Incorrect number of arguments for function: Notch! i.e. icemeasure notch <out> <in1> <fs> <nbw> <fbw>");
            ho.setSubRecords("MEDIAN|SD,NOTCH|SD,TONE|SD");
            
            fs = (null == MA.get("FS")) ? MA.getD(4) : MA.getD("FS");
            if(fs <= 0) M.error("You must supply a valid sampling rate!");
            
            double nbw = (null == MA.get("NBW")) ? MA.getD(5) : MA.getD("NBW");
            if(nbw > fs || nbw < 0) M.error("Notch bandwidth must be less than the sampling rate and greater than zero!");
            
            fbw = (null == MA.get("FBW")) ? MA.getD(6) : MA.getD("FBW");
            if(fbw < 0.0 || fbw > 1.0) M.error("Fractional bandwidth (FBW) must be between 0.0 and 1.0!");
            
            fpb = complex ? fs/xfer : 0.5*fs/xfer; // freq per bin
            
            // The tone region is the bins spanning 500 frequency units at the frame centre, and
            // the notch region spans nbw. Example real fs=1e6, xfer=1024: fpb about 488, tone bins
            // 511..512, notch bins 491..532.
            npoints = 500/fpb;
            tmpbeg = (int) Math.floor(0.5*(xfer - npoints));
            tmpend = (int) Math.ceil(0.5*(xfer + npoints));
            
            int tlen = tmpend - tmpbeg;
            
            npoints = nbw/fpb;
            int pbeg = (int) Math.floor(0.5*(xfer - npoints));
            int pend = (int) Math.ceil(0.5*(xfer + npoints));
            
            // inds1 is the notch region minus the tone bins: 491..510 and 513..532 in the example,
            // 40 bins.
            len1 = (pend - pbeg) - tlen;
            inds1 = new int[len1];
            data1 = new double[len1];
            pos = 0;
            for(idx = pbeg; idx < tmpbeg; idx++) inds1[pos++] = idx;
            for(idx = tmpend; idx < pend; idx++) inds1[pos++] = idx;
            npoints = (fbw > 1.0 ? 1.0 : fbw < 0.0 ? 0.0 : fbw)*xfer;
            pbeg = (int) Math.floor(0.5*(xfer - npoints));
            pend = (int) Math.ceil(0.5*(xfer + npoints));
            // The outer region is fbw of the frame minus the notch. Its second loop starts at the
            // last notch bin itself, and the +1 counts that bin. Example fbw=0.5: 256..490 and
            // 532..767, 471 bins.
            len2 = (pend - pbeg) - (tlen + len1) + 1;
            if(len2 < 0) M.error("FBW (" + fbw +")value is too small! Please increase!");
            inds2 = new int[len2];
            data2 = new double[len2];
            pos = 0;
            for(idx = pbeg; idx < inds1[0]; idx++) inds2[pos++] = idx;
            for(idx = inds1[len1-1]; idx < pend; idx++) inds2[pos++] = idx;
            qsort = new QuickSort();
            break;
        case NPR:
            if( nargs != 9 ) M.error("Error! Error! Incorrect number of arguments for function: Noise Power Ratio! i.e. icemeasure npr <out> <in1> <freq1> <bw1> <freq2> <bw2> <freqn> <bwn>");
            ho.setSubRecords("SIGNAL|SD,NOTCH|SD");
            freq1 = (null == MA.get("FREQ1")) ? MA.getD(4) : MA.getD("FREQ1");
            if(freq1 < 0.0 || freq1 > 1.0) M.error("Please specify passband as a percentage into the signal (i.e. 0 < freq1 < 1.0)!");
            double bw1 =(null == MA.get("BW1")) ?   MA.getD(5) : MA.getD("BW1");
            if(bw1 < 0.0 || bw1 >  1.0) M.error("Please specify passband width as a percentage into the signal (i.e. 0 < bw1 < 1.0)!");
            freq2 = (null == MA.get("FREQ2")) ? MA.getD(6) : MA.getD("FREQ2");
            if(freq2 < 0.0 || freq2 > 1.0) M.error("Please specify passband as a percentage into the signal (i.e. 0 < freq2 < 1.0)!");
            double bw2 =(null == MA.get("BW2")) ?   MA.getD(7) : MA.getD("BW2");
            if(bw2 < 0.0 || bw2 >  1.0) M.error("Please specify passband width as a percentage into the signal (i.e. 0 < bw2 < 1.0)!");
            double freqn = (null == MA.get("FREQN")) ? MA.getD(8) : MA.getD("FREQN");
            if(freqn < 0.0 || freqn > 1.0) M.error("Please specify passband as a percentage into the signal (i.e. 0 < freqn < 1.0)!");
            double bwn =(null == MA.get("BWN")) ?   MA.getD(9) : MA.getD("BWN");
            if(bwn < 0.0 || bwn >  1.0) M.error("Please specify passband width as a percentage into the signal (i.e. 0 < bwn < 1.0)!");
            // Each region is given as a start and a width, both as fractions of the frame, and
            // turned into contiguous bin lists by detInds.
            inds1 = detInds(freq1,bw1);
            inds2 = detInds(freq2,bw2);
            indsn = detInds(freqn,bwn);
            break;
        case SONET:
            if(nargs != 8) M.error("Error! Error! Incorrect number of arguments for function: SONET! i.e. icemeasure sonet <out> <in1> <in2> <skip2> <frame> <cor> <off>");
            ho.setSubRecords("ERRORS|SD,PROC|SD,BER|SD");
            xfer = MA.getL("/TL",4096);
            hi2 = MA.get("IN2") == null ? MA.getDataFile(4) : MA.getDataFile("IN2");
            hi2.open();
            hi2.setDFS(0);
            // SKIP2 counts frames, converted to elements once the frame length is known from
            // FRAME.
            int skip2 = (null == MA.get("SKIP2")) ? MA.getL(5) : MA.getL("SKIP2");
            xfer = (null == MA.get("FRAME")) ? MA.getL(6) : MA.getL("FRAME");
            frames = (null == MA.get("COR")) ? MA.getL(7) : MA.getL("COR");
            str = (null == MA.get("OFF")) ? MA.getS(8) : MA.getS("OFF");
            // The result named by OFF is set to -1 here and only overwritten with the aligned
            // offset once process finds enough matching frames.
            MR.put(str,-1);
            // Example SKIP2=3 with FRAME=1000 starts every IN2 comparison at element 3000.
            skip = skip2*xfer;
            dbi2 = hi2.getDataBuffer(xfer);
            hi2.seek(skip);
            // Alignment starts by comparing IN1 frame 0 with IN2 at skip; seek_ind advances one
            // IN1 frame per mismatch.
            mode = MATCH;    // start by searching for matching frames
            matched = 0;     // set to number of frames which are the same
            seek_ind = 0;    // index to number of frames to seek forward
            break;
        case UDP:
            if(nargs != 4 ) M.error("Error! Error! Incorrect number of arguments for function: UDP! i.e. icemeasure udp <out> <in1> <levels>");
            ho.setSubRecords("MAXDELTA|SD,ERRORS|SI");
            
            int levels = (null == MA.get("LEVELS")) ? MA.getL(4) : MA.getL("LEVELS");
            // Frame length is 2^LEVELS elements, e.g. LEVELS 8 gives 256; process also uses thresh
            // to pick the step size it ignores.
            thresh = Math.pow(2.0,levels);
            xfer = (int) thresh;
            break;
        default:
            M.error("Error! Function " + "TBD" + " does not exist! Valid functions are " + funcList);
            break;
        }
        // The output is opened only after every sub-record, including those added in the HARM and
        // HIST loops, is declared.
        ho.open(2);
        // The read buffer is sized from the final xfer, after the cases that replace it (Flash,
        // HIST, SONET, UDP).
        dbi1 = hi1.getDataBuffer(xfer);
        return NORMAL;
    }
    
    public int process() {
        int i,n1,n2;
        double median;
        double[] in1,in2;
        int[] sinds1,sinds2;
    
        // A negative read count returns FINISH without writing a record.
        if((n1 = hi1.read(dbi1)) < 0) return FINISH;
        in1 = dbi1.castD(true);
        switch(func) {
            case BAND:
            {
                // The band is contiguous, so its bounds come straight from the first and last
                // entries of inds1.
                int tmpbeg = inds1[0];
                int tmpend = inds1[len1-1]+1;
                System.arraycopy(in1, tmpbeg, data1, 0, len1);
                // Sorting reorders the index array too; the clone keeps inds1 ordered for the next
                // frame.
                sinds1 = inds1.clone();
                qsort.sort(data1,sinds1,len1);
                median = data1[medind];
                double cur_thresh = median*thresh;
                // Counts the strongest in-band bins above median*thresh, stopping at the first one
                // below or at the median. Example: 30 such bins of 492 give IN about 6.1 percent.
                for(i = 0; i < medind; i++) {
                    if(data1[i] < cur_thresh) break;
                }
                double pin = 100*(double) i/len1;
                double pout = 0.0;
                if(len2 > 0) {
                    // data2 is packed low side then high side, the same layout as inds2.
                    System.arraycopy(in1,0,data2,0,tmpbeg);
                    System.arraycopy(in1,tmpend,data2,tmpbeg,xfer-tmpend);
                    sinds2 = inds2.clone();
                    qsort.sort(data2,sinds2,len2);
                    // OUT counts the strongest out-of-band bins above the in-band threshold as a
                    // percent of the whole frame, e.g. 5 bins of 1024 give about 0.49; it stays 0
                    // if the strongest one is below.
                    for(i = 0; i < len2; i++) {
                        if(data2[i] < cur_thresh) break;
                        pout=100*(i+1)/(double) xfer;
                    }
                }
                str = String.format("{MEDIAN=%f,IN=%f,OUT=%f}",10.0*Math.log10(median),pin,pout);
                break;
            }
            case CHAR:
            {
                // Double.MIN_VALUE is the smallest positive double, so the peak stays positive and
                // its log stays finite.
                double peak = Double.MIN_VALUE;
                for(i = 0; i < len2; i++) {
                    if(peak < in1[inds2[i]]) peak = in1[inds2[i]];
                }
                /*
                 * Determine total noise Power
                 */
                System.arraycopy(in1,inds1[0],data1,0,len1);
                sinds1 = inds1.clone();
                qsort.sort(data1,sinds1,len1); // sort data1 AND the accompanying indices
                // Bins from ib to ie belong to the carrier and are left out of the spur search and
                // the threshold count.
                int ib = inds2[0];
                int ie = inds2[len2-1];
                double max_spur = Double.MIN_VALUE;
                int max_ind = -1;
                // In the sorted band, the first bin outside the carrier span is the strongest
                // spur. If every band bin lies in the span, max_ind stays -1 and MIN_VALUE is
                // reported.
                for(i = 0; i < len1; i++) {
                    if(sinds1[i] < ib || sinds1[i] > ie)  {
                        max_spur = data1[i];
                        max_ind = sinds1[i];
                        break;
                    }
                }
                median = data1[medind];
                double cur_thresh = median*thresh;
                
                int ni = 0;
                for(i = 0; i < medind; i++) {
                    if(data1[i] < cur_thresh) break;
                    if(sinds1[i] < ib || sinds1[i] > ie) ni++;
                }
                // npow is the median converted to dB per frequency unit by subtracting adj_val.
                // Example: median -100 dB, adj_val 46.9, carrier -10 dB gives NF -146.9 and SNR
                // 136.9.
                double cpow = 10.0*Math.log10(peak);
                double spow = 10.0*Math.log10(max_spur);
                double npow = 10.0*Math.log10(median) - adj_val;
                str = String.format("{SNR=%s,SFDR=%s,NF=%s,THRESH=%s,SIG=%s,MAXSPUR=%s,MAXSPURFREQ=%s}",cpow-npow,cpow-spow,npow,100.0*ni/len1,cpow,spow,freqFromInd(max_ind));
                break;
            }
            case FLASH:
            {
                // A device handle is opened for each frame; for Flash the whole file is one frame,
                // so the card is written once.
                MDevIce pic = new MDevIce(MA, str);
                
                if (pic.open() <= 0) {
                    M.error("Cannot open alias: " + str);
                    return FINISH;
                }
                if (pic.reset(0) <= 0) {
                    pic.close();
                    M.error("Cannot reset card");
                    return FINISH;
                }
                // The image is written to key 0x8000 and read back, and the two copies are
                // compared. A failing step closes the card and ends the run with an error.
                if (pic.setKey(0, 0x8000, dbi1.buf, FLASHSIZE) <= 0) {
                    pic.close();
                    M.error("Cannot set flash");
                    return FINISH;
                }
                byte[] buf = new byte[FLASHSIZE];
                if ((pic.getKey(0, 0x8000, buf, FLASHSIZE)) <= 0) {
                    pic.close();
                    M.error("Cannot get flash");
                    return FINISH;
                }
                pic.close();
    
                // ERROR is 1 when the read-back image differs from the written one, and the two
                // SHA-256 digests let the record show which content each side held.
                int error = (java.util.Arrays.equals(dbi1.buf,buf) ? 0 : 1);
                str = (String.format("{ERROR=%s,SHA1=%s,SHA2=%s}",error,checkSum(dbi1.buf,FLASHSIZE),checkSum(buf,FLASHSIZE)));
                break;
            }
            case HARM:
            {
                // Peak linear power over each tone's bin span; tone 1 is the reference for the
                // SNR, S1S2 and DBC values.
                double peak1 = Double.MIN_VALUE;
                for(i = 0; i < len1; i++) {
                    if(peak1 < in1[inds1[i]]) peak1 = in1[inds1[i]];
                }
                double peak2 = Double.MIN_VALUE;
                for(i = 0; i < len2; i++) {
                    if(peak2 < in1[inds2[i]]) peak2 = in1[inds2[i]];
                }
                /*
                 * Loop through all spurs to determine peak power of spur
                 */
                String harmstr = "";
                // Each spur's power is the peak over its bin span. DBC is relative to tone 1, e.g.
                // tone peak 1e-2 and spur peak 1e-8 give -60 dBc. The columns are appended to the
                // record text.
                for(i = 0; i < spurs.size(); i++) {
                    double cp = Double.MIN_VALUE;
                    int[] tmpinds = spurs.get(i).getIndices();
                    for(int pos = 0; pos < tmpinds.length; pos++) {
                        if(cp < in1[tmpinds[pos]]) cp = in1[tmpinds[pos]];
                    }
                    spurs.get(i).setMaxPower(cp, -1);
                    harmstr = String.format("%s,%sFREQ=%d",harmstr,spurs.get(i).getColumn(),(int) spurs.get(i).getFreq());
                    harmstr = String.format("%s,%sPOW=%.02f",harmstr,spurs.get(i).getColumn(),10.0*Math.log10(spurs.get(i).getMaxPower()));
                    harmstr = String.format("%s,%sDBC=%.02f",harmstr,spurs.get(i).getColumn(),-10.0*Math.log10(peak1/spurs.get(i).getMaxPower()));
                }
                /*
                 * Now, find the peak noise spur
                 */
                System.arraycopy(in1,indsn[0],datan,0,lenn);
                sinds1 = indsn.clone();
                qsort.sort(datan,sinds1,lenn); // sort datan AND the accompanying indices
                int i1b = inds1[0];
                int i1e = inds1[len1-1];
                int i2b = inds2[0];
                int i2e = inds2[len2-1];
                double maxHarm = Double.MIN_VALUE;
                int maxInd = -1;
                // The strongest noise-set bin outside both tone spans is the largest spur;
                // harmonic and intermodulation bins are not excluded here.
                for(i = 0; i < lenn; i++) {
                    if( (sinds1[i] < i1b || sinds1[i] > i1e) &&
                        (sinds1[i] < i2b || sinds1[i] > i2e) ) {
                        maxHarm = datan[i];
                        maxInd = sinds1[i];
                        break;
                    }
                }
                int np = 0;
                median = datan[medind];
                double cur_thresh = median*thresh;
                // THRESH counts strong bins outside the tone spans, as a percent of the full noise
                // set, stopping at the median.
                for(i = 0; i < medind; i++) {
                    if(datan[i] < cur_thresh) break;
                    if( (sinds1[i] < i1b || sinds1[i] > i1e) &&
                        (sinds1[i] < i2b || sinds1[i] > i2e) ) np++;
                }
                str = String.format("{SNR=%.02f,S1S2=%.02f,SFDR=%.02f,NF=%02f,THRESH=%.02f,MAXSPURFREQ=%d,MAXSPUR=%.02f%s}",
                                    10.0*Math.log10(peak1/median) + adj_val,
                                    10.0*Math.log10(peak1/peak2),
                                    10.0*Math.log10(peak1/maxHarm),
                                    10*Math.log10(median) - adj_val,
                                    100*np/(double) lenn,
                                    (int) freqFromInd(maxInd),
                                    10.0*Math.log10(maxHarm),
                                    harmstr);
                break;
            }
            case HIST:
            {
                int valr,vali;
                int bits = bit_accumr.length;
                // Counts restart for every frame, so each record describes one frame only.
                for(i = 0; i < bits; i++) bit_accumi[i] = bit_accumr[i] = 0;
                // Elements are taken as interleaved real/imaginary pairs, n1 pairs per frame, with
                // negative values counted as zero.
                for(i = 0; i < n1*2; i+=2) {
                    valr = (in1[i]   >= 0 ) ? (int) in1[i] : 0;
                    vali = (in1[i+1] >= 0 ) ? (int) in1[i+1] : 0;
                    // A value is split into bits by weight, largest first, taking the remainder
                    // after each set bit. Example weights 32768..4096 and value 40000: bits 0 and
                    // 3 are counted and 3136 is left over.
                    for(int b = 0; b < bits; b++) {
                        if( valr >= indsn[b] ) {
                            bit_accumr[b]++;
                            valr = valr % indsn[b];
                        }
                        if( vali >= indsn[b] ) {
                            bit_accumi[b]++;
                            vali = vali % indsn[b];
                        }
                    }
                }
                str = "{REMSB="+bit_accumr[0]+",IMMSB="+bit_accumi[0];
                for(i=1;i<bits;i++) str += ",RE"+i+"="+bit_accumr[i]+",IM"+i+"="+bit_accumi[i];
                str = str + "}";
                break;
            }
            case MSE:
            {
                // IN2 is read in lockstep with IN1, and the run ends as soon as either input runs
                // out.
                if((n2 = hi2.read(dbi2)) < 0) return FINISH;
                in2 = dbi2.castD(true);
                
                double worst = -1.0;
                double accum = 0.0;
                double accum2 = 0.0;
                double accum1 = 0.0;
                for(int i1 = 0; i1 < len1; i1++) {
                    // Bin powers are turned into magnitudes. The factor scale multiplies IN2 so its mean
                    // magnitude matches IN1.
                    data1[i1] = Math.sqrt(in1[inds1[i1]]);
                    data2[i1] = Math.sqrt(in2[inds1[i1]]);
                    accum1+=data1[i1]/len1;
                    accum2+=data2[i1]/len1;
                }
                dbi2.uncast(in2,false);
                // scale makes IN2's mean magnitude equal IN1's, so only shape differences add to
                // the error.
                double scale = accum1/accum2;   // calculate referencing factor based on average bin values
                /*
                 * invdenom = 1 / ( (mean^2 * nbins) / nsegs )
                 */
                double invdenom = 1.0/((accum1*accum1*len1)/indsn.length);
                int b = 0;
                // b1 walks absolute bin numbers to compare with the segment ends in indsn, while b
                // walks positions in data1 and data2; both start at the first compared bin.
                int b1 = inds1[0];
                double acc, acc2,cur;
                for(int s = 0; s < indsn.length; s++) {
                    acc = acc2 = 0.0;
                    while(b1 < indsn[s]) {
                        acc+=data1[b];
                        acc2+=data2[b];
                        b1++;b++;
                    }
                    // Each segment's error is the squared difference of its summed magnitudes,
                    // normalised. AVERAGE is the mean over segments and WORST the largest.
                    cur = Math.pow(acc-scale*acc2,2.0)*invdenom;
                    if(worst < cur) worst = cur; // capture max if larger
                    accum+=cur;
                }
                str = String.format("{AVERAGE=%f,WORST=%f}",accum/indsn.length,worst);
                break;
            }
            case NOISE:
                // The band is contiguous, so one array copy fills data1.
                System.arraycopy(in1,inds1[0],data1,0,len1);
                sinds1 = inds1.clone();
                qsort.sort(data1,sinds1,len1); // sort data1 AND the accompanying indices
                
                median = data1[medind];
                double cur_thresh = thresh*median;
                for(i = 0; i < medind; i++) {
                    if(data1[i] < cur_thresh) break;
                }
                // After sorting, data1[0] and sinds1[0] are the strongest band bin and its index,
                // reported as MAXSPUR and its frequency.
                str = String.format("{NF=%f,THRESH=%f,MAXSPUR=%f,MAXSPURFREQ=%f}",10.0*Math.log10(median) - adj_val,100*(double) i/len1, 10.0*Math.log10(data1[0]),freqFromInd(sinds1[0]));
                break;
            case NOTCH:
                // Medians of the notch bins and of the outer bins give the NOTCH and MEDIAN
                // levels.
                for(i = 0; i < len1; i++) data1[i] = in1[inds1[i]];
                for(i = 0; i < len2; i++) data2[i] = in1[inds2[i]];
                sinds1 = inds1.clone();
                qsort.sort(data1,sinds1,len1);
                sinds2 = inds2.clone();
                qsort.sort(data2,sinds2,len2);
                
                double peak = Double.MIN_VALUE;
                // This scan runs from the first notch bin up to but not including the last, which
                // covers the tone bins between the two notch halves, so TONE is the tone peak.
                for(i = inds1[0]; i < inds1[len1-1]; i++) {
                    if(peak < in1[i]) peak = in1[i];
                }
    
                str = String.format("{MEDIAN=%f,NOTCH=%f,TONE=%f}",10*Math.log10(data2[len2/2]),10*Math.log10(data1[len1/2]),10*Math.log10(peak));
                break;
            case NPR:
            {
                // Each region's mean linear power is computed. SIGNAL compares region 1 with
                // region 2, and NOTCH compares region 1 with the noise region, both in dB.
                double accum1 = 0.0;
                for(i = 0; i < inds1.length; i++) {
                    accum1+=in1[inds1[i]];
                }
                accum1 = accum1/inds1.length;
    
                double accum2 = 0.0;
                for(i = 0; i < inds2.length; i++) {
                    accum2+=in1[inds2[i]];
                }
                accum2 = accum2/inds2.length;
    
                double accumn = 0.0;
                for(i = 0; i < indsn.length; i++) {
                    accumn+=in1[indsn[i]];
                }
                accumn = accumn/indsn.length;
    
                str = String.format("{SIGNAL=%f,NOTCH=%f}",10.0*Math.log10(accum1/accum2),10.0*Math.log10(accum1/accumn));
                break;
            }
            case SONET:
                n2 = hi2.read(dbi2);
                // Only as many elements as both reads returned are compared; zero or a failed read
                // from either input ends the run.
                len1 = (n2 > n1) ? n1 : n2;
                if(len1 <= 0) return FINISH;
                in2 = dbi2.castD(true);
                
                switch (mode) {
                    case MATCH:
                        // Any differing element drops the match count, moves IN1 one frame
                        // further, rewinds IN2 to skip, and returns without writing a record.
                        for(i = 0; i < len1; i++) {
                            if(in1[i] != in2[i]) {
                                matched = 0;
                                mode = MATCH;
                                seek_ind++;
                                hi1.seek(seek_ind*xfer); // move to the next frame of the first input
                                hi2.seek(skip);
                                dbi1.uncast(in1,false);
                                dbi2.uncast(in2,false);
                                return NORMAL;
                            }
                        }
                        dbi1.uncast(in1,false);
                        dbi2.uncast(in2,false);
                        // IN1 and IN2 keep advancing together while frames match. Once COR
                        // consecutive frames match, both rewind to the start of the match, BER
                        // mode begins and the aligned element offset is published. Example COR=3
                        // with the match at seek_ind 2 publishes 2*xfer.
                        matched++;
                        if(matched < frames) {
                            mode = MATCH;
                        }
                        else {
                            mode = BER;
                            hi1.seek(seek_ind*xfer);
                            hi2.seek(skip);
                            MR.put(str,seek_ind*xfer);
                        }
                        return NORMAL;
                    case BER:
                        double accum2 = 0.0;
                        double accum1 = 0.0;
                        for(i = 0; i < len1; i++) {
                            // Every differing element counts as one error; BER is the error
                            // percent for this frame.
                            if(in1[i] != in2[i]) accum1++;
                        }
                        accum2+=len1;
                        dbi2.uncast(in2,false);
                        str = String.format("{ERRORS=%s,PROC=%s,BER=%.02f}",accum1,accum2,100.0*(accum1/accum2));
                        break;
                    default:
                        break;
                }
                break;
            case UDP:
                double max_delta = 0;
                int errs = 0;
                // Adjacent-sample steps equal to 2*thresh-1 (511 when LEVELS is 8) are ignored.
                // Other steps feed MAXDELTA, and those larger than 1 count as errors.
                for(i = 1; i < n1; i++) {
                    double cur = Math.abs(in1[i]-in1[i-1]);
                    if(cur != (2.0*thresh-1)) {
                        if(cur > max_delta) max_delta = cur;
                        if(cur > 1.0) errs++;
                    }
                }
                str = String.format("{MAXDELTA=%f,ERRORS=%s}",max_delta,errs);
                break;
            default:
                str = null;
                M.error("Got through to default case!!");
                break;
        }
        // Paths that reach here write one record per frame, at x -1.0, built from the key=value
        // text in str.
        ho.insertData(-1.0,new Table(str));
        dbi1.uncast(in1,false);
        return NORMAL;
    }
    
    
    public int close() {
        hi1.close();
        ho.close();
        if(hi2 != null) hi2.close();
        // close always returns FINISH.
        return FINISH;
    }
    
    /**
     * Shifts a two-sided frequency into 0..fs bin space, e.g. with fs=100 a frequency of -10 maps
     * to 40; real data is unchanged.
     */
    private double mapFreq(double freq) {
        return complex ? freq + 0.5*fs : freq;
    }
    
    /**
     * Inverse of mapFreq, used to report spur frequencies in the caller's frequency terms.
     */
    private double unmapFreq(double freq) {
        return complex ? freq - 0.5*fs : freq;
    }
    
    /**
     * Bin number times fpb, shifted down by fs/2 for complex data. Example complex fs=100,
     * xfer=1024: bin 512 gives 0.
     */
    private double freqFromInd(int ind) {
        return complex ? ind*fpb - 0.5*fs : ind*fpb;
    }
    
    /**
     * Returns the contiguous bins from floor(centre - np/2) to ceil(centre + np/2), clamped to
     * dcinds..xfer-dcinds-1. A frequency outside 0..fs, or a span left empty after clamping,
     * yields the single bin 0 instead of an empty array, so callers can still read the first and
     * last entries.
     */
    private int[] fillIndices(double freq, int np, int dcinds) {
        if(freq < 0.0 || freq >= fs) {
            int[] out = new int[1];
            out[0] = 0;
            return out;
        }
        double cb1 = freq/fpb;
        int ib = (int) Math.floor(cb1 - 0.5*np);
        int ie = (int) Math.ceil(cb1 + 0.5*np);
        
        ib = ib < dcinds ? dcinds : ib;
        ie = ie >= xfer - (dcinds+1) ? xfer - (dcinds+1) : ie;
        if(ib >= xfer || ie <=  0 || ie < ib) {  // signal falls outside of range
            M.warning("Signal falls outside of sampling rate!!!");
            int[] out = new int[1];
            out[0] = 0;
            return out;
        }
        int[] out = new int[ie-ib+1];
        int pos = 0;
        for(int idx = ib; idx <= ie; idx++) {
            out[pos] = idx;
            pos++;
        }
        
        return out;
    }
    
    
    /*
     * strt - start of indices as a fraction of the frame
     * wid  - number of points as a fraction of the frame
     */
    private int[] detInds(double strt, double wid) {
        // Example strt=0.25, wid=0.1, xfer=1024: bins 256..357 (102 bins).
        int beg = (int) Math.ceil(strt*xfer);
        int np = (int) Math.floor(wid*xfer);
        int[] points = new int[np];
        for(int idx = 0;idx < np;idx++) {
            points[idx] = idx+beg;
        }
        return points;
    }
    
    private int detDcInds(int nfft) {
        // One percent of the frame, floored, e.g. 1024 gives 10 and frames under 100 give 0.
        return (int) Math.floor(0.01*nfft);
    }
    
    /**
     * Returns the SHA-256 of the first len bytes as 64 lowercase hex characters; if the digest
     * cannot be computed, the stack trace is printed and null is returned.
     */
    private String checkSum(byte[] in, int len) {
        try {
            MessageDigest hash = MessageDigest.getInstance("SHA-256");
            hash.update(in, 0, len);
            byte[] dig = hash.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < dig.length; ++i) {
                sb.append(String.format("%02x", dig[i] & 0xff));
            }
            return (sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Holds one harmonic or intermodulation product: its bin span, output column prefix, reported
     * frequency and the peak power found in the latest frame.
     */
    private class IceSpur {
        private int[] inds = null;
        private double freq = 0.0;
        private double maxpow = 0.0;
        private int maxind = -1;
        private String col = null;
        public IceSpur(){};
        
        public void setIndices(int[] in) {
            inds = in;
        }
        
        public void setMaxPower(double pow, int ind) {
            maxpow = pow;
            maxind = ind;
        }
        
        public void setColumn(String s) {
            col = s;
        }
        
        public void setFreq(double f) {
            freq = f;
        }
        
        public int[] getIndices() {
            return inds;
        }
        
        public double getMaxPower() {
            return maxpow;
        }
        
        public int getMaxInd() {
            return maxind;
        }
        
        public String getColumn() {
            return col;
        }
        
        public double getFreq() {
            return freq;
        }
    }
}
