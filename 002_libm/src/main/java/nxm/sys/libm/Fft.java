package nxm.sys.libm;

import nxm.sys.inc.MidasReference;
import nxm.sys.lib.Convert;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Native;
import nxm.sys.lib.Shell;

/**
 * Fourier Transform operator with native and Java implementations.
 * <BR><BR> Modes (<I>imode</I>):
 * <UL>
 * <LI>Real -> Complex Hermitian Forward Transform,
 * <LI>Complex -> Real Hermitian Inverse Transform,
 * <LI>Complex <-> Complex Forward Transform, and
 * <LI>Complex <-> Complex Inverse Transform.
 * </UL>
 * Supported data types (<I>cast</I>):
 * <UL>
 * <LI>CF - Complex Float, required for COMPLEX mode,
 * <LI>SF - Single Float, necessary for REAL mode,
 * </UL>
 * Data must be organized as follows:
 * <UL>
 * <LI>REAL - N contiguous elements {0..(N-1)}, in order,
 * <LI>COMPLEX - 2*N contiguous elements {0r, 0i, 1r, 1i...}, in order.
 * </UL>
 */
public class Fft extends Operator {

	private static final boolean USE_NATIVE = true;		// Native (defaut).

	/** Real-to-Complex transform. */
	public static final int REAL		= 0x00000001;
	/** Complex-to-Complex transform. */
	public static final int COMPLEX		= 0x00000002;

	/** Forward Direction Transform. */
	public static final int FORWARD		= 0x00000008;
	/** Inverse Direction Transform. */
	public static final int INVERSE		= 0x00000010;

	/** Fourier transform flags. */
	public static final int PACKED      = 0x00000020;			// Data in packed (IMAG.) format (DEFAULT).
	public static final int UNPACKED    = 0x00000040;			// Data in unpacked (REAL/IMAG.) format (TEST).
	public static final int NONYQUIST   = 0x00000080;			// Exclude Nyquist data point from output.
	public static final int SCALE		= 0x00000100;			// Scale data (use for reverse only).

	/** Initialize internal buffers. */
	public static final int INITPLANS	= 0x10000000;			// Initialize Plans.	
	/** Free internal buffers. */
	public static final int FREEPLANS	= 0x20000000;			// Free Plans.	
	/** Mask for initialized plan flag. */
	public static final int VALIDPLAN	= 0x40000000;			// Plan is Valid.	

	/** Smallest valid radix factor. */
    private static final int FFT_RADIX_MIN = 2;
	/** Largest valid radix factor. */
    private static final int FFT_RADIX_MAX = 32;
	/** Null Flag. */
	private static final int FFT_FLAGS_NULL 	= 0x00000000;
	/** Real input samples. */
	private static final int FFT_FLAGS_REAL		= 0x00000001;
	/** Complex input samples. */
	private static final int FFT_FLAGS_COMPLEX 	= 0x00000002;
	/** Forwards transform. */
	private static final int FFT_FLAGS_FORWARD 	= 0x00000008;
	/** Backwards transform. */
	private static final int FFT_FLAGS_INVERSE 	= 0x00000010;
	/** Packed real/imag FFT output data (Default). */
	private static final int FFT_FLAGS_PACKED 	= 0x00000020;
	/** Unpacked output data. */
	private static final int FFT_FLAGS_UNPACKED	= 0x00000040;
	/** Exclude Nyquist data point (Real Only). */
	private static final int FFT_FLAGS_NONYQUIST= 0x00000080;
	/** Scale output data (use for reverse transform). */
	private static final int FFT_FLAGS_SCALE 	= 0x00000100;
	/** Initialize Plans. */
	private static final int FFT_FLAGS_INITPLANS= 0x10000000;
	/** Free Plans. */ 
	private static final int FFT_FLAGS_FREEPLANS= 0x20000000;
	/** Mask for initialized plan flag. */
	private static final int FFT_FLAGS_VALIDPLAN= 0x40000000;
	/** Malloc has failed. */
	private static final int FFT_FLAGS_OUTOFMEM	= 0x80000000;
	/** (Hidden) Type of FFT decomposition. */
	// Format is {radix,  min-n, max-n, limit}
	private static final int[][] radix_decomp_profile =
	{
		{2, 0, Integer.MAX_VALUE, Integer.MAX_VALUE},
		{3, 0, Integer.MAX_VALUE, Integer.MAX_VALUE},
		{4, 0, Integer.MAX_VALUE, Integer.MAX_VALUE},
		{5, 0, Integer.MAX_VALUE, Integer.MAX_VALUE},
		{8, 0, Integer.MAX_VALUE, Integer.MAX_VALUE},
		{16,4000,Integer.MAX_VALUE, 1},		// Not activated below 4K.
		{32,0,   0,               0}
	};
	
	private static final double twopi = 2.0*java.lang.Math.PI;
	
    // Load DLL info..
    private static boolean loaded = Shell.loadLibrary("sys", "libm", "Fft");
	
	/** Plan pointer. */
	private long planp;

	private int fflags;
	private int size;
	private int dir;
	private int nc;
	private int logn;
	private double[] twd;
	private double[] rtwd;
	
	private float[] twf;
	private float[] rtwf;
		
	/* Debug file handles. */	
    private DataFile hcbi;
	private DataFile hcbo;
	
	/** Use Native Method. */
	private boolean useNative;
	private boolean useCuda;
	
	// Plan data (Java version).
	private int planFlags;
	private int planValidflag;
	private int planScale;
	private int planSize;
	private int planType;
	private int planDirection;
	private int planPacking;
	private int planRadixevenodd;
	private int planRadixgeneric;
	private int planRadixcount;
	private int[] planRadixpassid;
	private int[] planRadixpasscnt;
	private float[] planRdxgen_t;
	private float[] planRdxgen_w;
	private float[] planTwidtable;
	private float[] planWorkbuf;


	public Fft() { }
	
	public Fft(int size, int fftFlags) {
    	init(size, fftFlags);
	}
	
	@Override
	public int validate(char caster, int size, int mode) { 
		int val_size      = -1;

		switch ( mode ) {
		// Mode 33 is REAL|PACKED and yields size/2 complex points. Mode 34 is COMPLEX|PACKED and
		// yields size points. Any other mode returns -1.
		case 33:
			val_size = size/2;
			break;
		case 34:
			val_size = size;
			break;
		default:
			val_size      = -1;
			break;
		}		

		return( val_size );
	}
	
	public static void process(Object buf, int size, int flag) {
		// A new Java plan is built on every call when the native library is not in use.
		boolean useNative = Native.useMath && loaded;
		if (useNative) {
			processNative(buf, size, flag);
		} else {
			new Fft(size, flag).work(buf);
		}
	}

    private static native void processNative(Object buf, int size, int flag);
    private static native long initPlan(int size, int fftFlags);
    private static native void workPlan(long plan, Object buf);
    private static native long freePlan(long plan);
	private static native long initPlanCU(int size, int fftFlags);
    private static native void workPlanCU(long plan, Object buf);
    private static native long freePlanCU(long plan);
	
	/**
	 * Transform a float array from a source to a destination.
	 * 
	 * @param src the source.
	 * @param dst the destination.
	 * @param size the number of data points.
	 * @param mode the transform mode.
	 * @return if it was successful.
	 */
	public boolean XX(float[] src, float[] dst, int size, int mode) {
		if (src != dst) {
			System.arraycopy(src, 0, dst, 0, size);
		}
		process(dst, size, mode);
		return true;
	}

    /**
     * Return a valid FFT size given any size.
     * @param size the input size.
     * @param flags the FFT flags.
     * @return the valid size.
     */
    public static int validSize(int size, int flags) {
    	// This steps up one at a time until the constructor accepts the size. For REAL flags, odd
    	// sizes are always skipped.
    	while(true) {
    		try {
    			new Fft(size, flags);
    			return size;
    		} catch (MidasException me) {
    			// Invalid size, try the next one.
    		}
    		size++;
    	}
    }
    
	public void init(int size, int fftFlags) {
		fflags = fftFlags;
		this.size = size;
		if ((fftFlags & COMPLEX) != 0) {
			// nc is the number of complex output points: size for complex input, and size/2 for
			// real input.
			nc = size;
		} else {
			nc = size/2;
		}
		if ((fftFlags & INVERSE) != 0) {
			dir = -1;
		} else {
			dir = 1;
		}
		useNative = Native.useMath && loaded;
		useCuda = useNative && Native.useCuda;
		if (useNative) {
			planp = useCuda ? initPlanCU(size, fftFlags) : initPlan(size, fftFlags);
		} else {
			planp = init_internal();
		}
		// A zero handle means the size or flags were rejected, whether by the native plan or by
		// the Java plan. The Java plan returns 1 when it is valid.
		if (planp == 0) {
			throw new MidasException("Problem initializing FFT plan: size="+size+" flags="+fftFlags);
		}
	}

	public void setDebugFileIn(Object ref, String filename) {
		hcbi = new DataFile();
		if (ref instanceof MidasReference) {
    		// Input frames hold size real (SF) values. The output file in setDebugFileOut holds nc
    		// complex (CF) values per frame.
    		hcbi.init((MidasReference)ref, filename, "2000", "SF",  0);
		} else {
    		hcbi.init(Convert.ref2Midas(ref), filename, "2000", "SF",  0);
		}
		hcbi.setSubSize(size);
		hcbi.setSize(1.0);
		hcbi.open(2);
	}	
		
	public void setDebugFileOut(Object ref, String filename) {
		hcbo = new DataFile();
		if (ref instanceof MidasReference) {
			hcbo.init((MidasReference)ref, filename, "2000", "CF",  0);
		} else {
			hcbo.init(Convert.ref2Midas(ref), filename, "2000", "CF",  0);
		}
		hcbo.setSubSize(nc);
		hcbo.setSize(1.0);
		hcbo.open(2);
	}	
	
	public void work(Object buf) {
		// Write Debug File (Input). 
		if (hcbi != null) {
			// This writes size floats (4 bytes each) of input and nc complex values (8 bytes each)
			// of output.
			hcbi.write(Convert.o2ba(buf), 0, size*4);
		}
		// Process Data.
		if (useNative) {
			if (useCuda) {
				workPlanCU(planp, buf);
			} else {
				workPlan(planp, buf);
			}
		} else {
			// On the Java path, buffers that are not float[], double[] or byte[] are left
			// unchanged.
			if (buf instanceof float[]) {
				fft_work((float[])buf);
			} else if (buf instanceof double[]) {
				fft_work((double[])buf);
			} else if (buf instanceof byte[]) {
				// The bytes are read as 32-bit floats, transformed, and then written back into the
				// same byte array.
				byte[] bbuf = (byte[])buf;
				float[] fbuf = new float[bbuf.length/4];
				Convert.bb2ja(bbuf, 0, (byte)'F', fbuf, 0, (byte)'F', fbuf.length);
				fft_work(fbuf);
				Convert.ja2bb(fbuf, 0, (byte)'F', bbuf, 0, (byte)'F', fbuf.length);
			}
		}
		// Write Debug File (Output).
		if (hcbo != null) {
			hcbo.write(Convert.o2ba(buf), 0, nc*8);
		}
	}
	
	public void work(Data data) {
		// Write Debug File (Input). 
		if (hcbi != null) {
			hcbi.write(data.buf, 0, size*4);
		}
		// Process Data.
		if (useNative) {
			if (useCuda) {
				workPlanCU(planp, data.buf);
			} else {
				workPlan(planp, data.buf);
			}
			float[] buf = data.castF(true);
			data.uncast(buf, true);
		} else {
			float[] buf = data.castF(true);
			fft_work(buf);
			data.uncast(buf, true);
		}
		// Write Debug File (Output). 
		if (hcbo != null) {
			hcbo.write(data.buf, 0, nc*8);
		}
	}
	
	/**
	 * Rotate buffer to correspond to Hyperion format in frequency domain.
	 * @param data the data buffer.
	 */
	public void rotate(Data data) { 
		float[] buf = data.castF(true);
		if (data.spa == 1) {
			rotateSF(buf);
		}
		if (data.spa == 2) {
			rotateCF(buf);
		}
		data.uncast(buf, true);		
	}
	
	/**
	 * Shift buffer left by the given amount of elements.
	 * @param data the data buffer.
	 * @param nrot the shift amount.
	 */
	public void unrotate(Data data, int nrot) {
		float[] buf = data.castF(true);
		if (data.spa == 1) {
			shiftLeftSF(buf, nrot);
		}
		if (data.spa == 2) {
			shiftLeftCF(buf, nrot);
		}
		data.uncast(buf, true);		
	}
	
	/**
	 * Rotate real array to correspond to Hyperion format in frequency domain.
	 * @param buf the data buffer.
	 */
	public void rotateSF(float[] buf) {
		int i = 0;
		int j = 0;
		int k = size/2+1;
		// The first two floats are saved before the loop overwrites them, and are then written
		// back after the moved data.
		float r0 = buf[j++];
		float i0 = buf[j++];
		while(k < size) {
			buf[i++] = buf[k];
			buf[k++] = buf[j++];
		}
		buf[i++] = r0;
		buf[i++] = i0;
	}

	/**
	 * Rotate complex array to correspond to Hyperion format in frequency domain.
	 * @param buf the data buffer.
	 */
	public void rotateCF(float[] buf) {
		int i = 0;
		int j = 0;
		int k = size+2;
		// The first two complex points are saved before the loop overwrites them.
		float r0 = buf[j++];
		float i0 = buf[j++];
		float r1 = buf[j++];
		float i1 = buf[j++];
		while(k < size*2) {
			buf[i++] = buf[k];
			buf[i++] = buf[k+1];
			buf[k++] = buf[j++];
			buf[k++] = buf[j++];
		}
		buf[i++] = r0;
		buf[i++] = i0;
		buf[i++] = r1;
		buf[i++] = i1;
	}

	/**
	 * Shift real array left by the given amount of elements.
	 * @param buf the data buffer.
	 * @param amount the shift amount.
	 */
	public void shiftLeftSF(float[] buf, int amount) {
		int i = size-1;
		int j = size-1;
		int k = amount-1;
		// The shift works backward from the end of the buffer. The last two floats are saved first
		// because the loop overwrites them.
		float r0 = buf[j--];
		float i0 = buf[j--];
		while(k >= 0) {
			buf[i--] = buf[k];
			buf[k--] = buf[j--];
		}
		buf[i--] = r0;
		buf[i--] = i0;
	}

	/**
	 * Shift complex array left by the given amount of elements.
	 * @param buf the data buffer.
	 * @param amount the shift amount.
	 */
	public void shiftLeftCF(float[] buf, int amount) {
		int i = size*2-1;
		int j = size*2-1;
		int k = amount*2-1;
		float r0 = buf[j--];
		float i0 = buf[j--];
		float r1 = buf[j--];
		float i1 = buf[j--];
		while(k >= 0) {
			buf[i--] = buf[k];
			buf[i--] = buf[k-1];
			buf[k--] = buf[j--];
			buf[k--] = buf[j--];
		}
		buf[i--] = r0;
		buf[i--] = i0;
		buf[i--] = r1;
		buf[i--] = i1;
	}
	
	/**
	 * Free the associated native resources.
	 */
	public void free() {
		if (hcbi != null) {
			hcbi.close();
		}
		if (hcbo != null) {
			hcbo.close();
		}
		if (useNative && planp != 0) {
			// The plan handle is replaced by what the native free returns. The Java plan holds no
			// native resources.
			planp = useCuda ? freePlanCU(planp) : freePlan(planp);
		}
	}
	
	@Override
	public int getInputs() {
		return 1;
	}


	@Override
	public int getOutputs() {
		return 1;
	}
	
	
	// Internal implementation - Java version.
	private long init_internal() {

		int ii, jj;
		int nsize;
		int[] mradixid = new int[33];
		int[] mradixcnt = new int[33];

		//Reset Plan.
		planFlags = 0;
		planValidflag = FFT_FLAGS_NULL;
		planScale = FFT_FLAGS_NULL;
		planSize = size;
		planType = FFT_FLAGS_COMPLEX;
		planDirection = FFT_FLAGS_FORWARD;
		planPacking = FFT_FLAGS_PACKED;
		planRadixevenodd = 0;
		planRadixgeneric = 0;
		planRadixcount = 0;
		planRdxgen_t = null;
		planRdxgen_w = null;
		planTwidtable = null;
		planWorkbuf = null;
		// Both tables are indexed by radix value from 0 to FFT_RADIX_MAX until compaction repacks
		// them.
		planRadixpassid = new int[FFT_RADIX_MAX+1];
		planRadixpasscnt = new int[FFT_RADIX_MAX+1];
		for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) {
			planRadixpassid[ii] = FFT_FLAGS_NULL;
			planRadixpasscnt[ii] = FFT_FLAGS_NULL;
		}

		// Initialize.

		planFlags = fflags;

		int lclflags = fflags;

		// Set type.
		if ( (lclflags & FFT_FLAGS_REAL)  == FFT_FLAGS_REAL ) {
		planType = FFT_FLAGS_REAL;
		} 
		if ( (lclflags & FFT_FLAGS_COMPLEX)  == FFT_FLAGS_COMPLEX ) {
			planType = FFT_FLAGS_COMPLEX;
		}

		// Set dir.
		if ( (lclflags & FFT_FLAGS_FORWARD)  == FFT_FLAGS_FORWARD ) {
			planDirection = FFT_FLAGS_FORWARD;
		}
		if ( (lclflags & FFT_FLAGS_INVERSE)  == FFT_FLAGS_INVERSE ) {
			planDirection = FFT_FLAGS_INVERSE;
		}

		// Set packing.
		if ( (lclflags & FFT_FLAGS_PACKED)  == FFT_FLAGS_PACKED ) {
			planPacking = FFT_FLAGS_PACKED;
		}
		if ( (lclflags & FFT_FLAGS_UNPACKED)  == FFT_FLAGS_UNPACKED ) {
			planPacking = FFT_FLAGS_UNPACKED;
		}
		if ( (lclflags & FFT_FLAGS_NONYQUIST)  == FFT_FLAGS_NONYQUIST ) {
			planPacking = FFT_FLAGS_NONYQUIST;
		}

		// Set Scale.
		if ( (lclflags & FFT_FLAGS_SCALE)  == FFT_FLAGS_SCALE ) {
			planScale = FFT_FLAGS_SCALE;
		}

		// Complex transforms always use packed layout, whatever packing flag was passed.
		if ( planType == FFT_FLAGS_COMPLEX ) { // Override Complex case.
			planPacking = FFT_FLAGS_PACKED;
		}

		// Initialize plan.

		nsize = (size > 0) ? size : 0;
		if ( planType == FFT_FLAGS_REAL ) {
			if ( fft_checkradix(nsize,FFT_FLAGS_REAL) >= 0 ) {
				nsize = nsize/2;
				planSize = nsize;
				fft_genradix(nsize);
				planValidflag = FFT_FLAGS_VALIDPLAN; // Valid.
			} else { // Invalid
				nsize = 0;
				planSize = nsize;
				planValidflag = FFT_FLAGS_NULL;
			}
		} else {
			if ( fft_checkradix(nsize,FFT_FLAGS_COMPLEX) >= 0 ) {
				nsize = size;
				planSize = nsize;
				fft_genradix(nsize);
				planValidflag = FFT_FLAGS_VALIDPLAN; // Valid.
			} else { // Invalid
				nsize = 0;
				planSize = nsize;
				planValidflag = FFT_FLAGS_NULL;
			}
		}

		if ( planValidflag == FFT_FLAGS_VALIDPLAN ) { // Valid.
			for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) { 
				mradixid[ii]  = planRadixpassid[ii];
				mradixcnt[ii] = planRadixpasscnt[ii];
			}
			for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) {
				planRadixpassid[ii] = FFT_FLAGS_NULL;
				planRadixpasscnt[ii] = FFT_FLAGS_NULL;
			}
			jj = 0;
			planRadixcount = 0;
			// Nonzero radix counts are packed to the front in ascending radix order. fft_work
			// walks them from the end, so the largest radix runs first.
			for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) {
				if (mradixcnt[ii] != 0) {
					planRadixcount = planRadixcount + 1; 
					planRadixpassid[jj] = mradixid[ii];
					planRadixpasscnt[jj] = mradixcnt[ii];
					planRadixevenodd = planRadixevenodd + mradixcnt[ii];
					jj = jj + 1;
				}
			}
			if ( planRadixgeneric != 0 ) { 
				planRadixevenodd = planRadixevenodd + 1;
			}
			// This parity decides which buffer the first pass writes to in fft_work. The generic
			// pass counts as one more pass.
			planRadixevenodd = intmod(planRadixevenodd,2);
		} else {
			planRadixgeneric = 0;
			planRadixcount = 0;
			for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) {
				planRadixpassid[ii] = FFT_FLAGS_NULL;
				planRadixpasscnt[ii] = FFT_FLAGS_NULL;
			}
		}

		if ( planValidflag == FFT_FLAGS_VALIDPLAN ) { // Valid.
			// The real plan size was halved, so it is doubled back here. The twiddle table covers
			// the full real length, with 8 floats of slack.
			nsize = (planType == FFT_FLAGS_COMPLEX) ? planSize : 2*planSize;
			planTwidtable = new float[nsize*2+8]; 
			planWorkbuf =   new float[nsize*2+8]; 

			fft_gen_twiddle(planTwidtable, nsize, planType);
		}

		if ( planValidflag == FFT_FLAGS_VALIDPLAN ) { // Valid.
			if ( planRadixgeneric > 0 ) { // Generic Radix.
				nsize = planRadixgeneric;
				planRdxgen_t = new float[nsize*2];
				planRdxgen_w = new float[nsize*nsize*2];
				fft_generic_matrix(nsize,planRdxgen_w);
			}
		}

		return (planValidflag == FFT_FLAGS_VALIDPLAN) ? 1 : 0;
	}

	// Internal implementation - Main (Java version).
	void fft_work( float[] buf )
	{

		// Local Variables.
		int ii, jj, iradix, iradixcnt;
		boolean toppointer, destpointer;
		
		// Sizes 0 and 1 leave the buffer untouched.
		if (planSize < 2) return;  // No FFT to do.

		// Set arrays.
		// Data ping-pongs between the caller's buffer and the work buffer.
		toppointer = true;
		// Every pass swaps source and destination. When the pass count (including any generic
		// pass) is odd, the first pass writes back into the caller's buffer; when it is even, it
		// writes into planWorkbuf. Either way, the last pass always lands in the caller's buffer.
		destpointer = (planRadixevenodd != 0);

		// Real Transform.
		if ( planType == FFT_FLAGS_REAL ) {
			// An inverse real transform is unpacked before the complex passes, while a forward one
			// is packed after them.
			if ( planDirection == FFT_FLAGS_INVERSE ) {
				fft_pack(buf, planTwidtable, planSize, planDirection, planPacking);
			}
		}

		// Set partial product
		int partProd = planSize;

		// Do generic radix-n Pass.
		if ( planRadixgeneric != 0 ) {
			// partProd starts at planSize and is divided by each radix as it is used. For example,
			// 48 goes through passes of 8, 3 and 2 as 6, then 2, then 1.
			partProd = partProd / planRadixgeneric;
			radixpass_generic((toppointer ? buf : planWorkbuf), (destpointer ? buf : planWorkbuf),
					planTwidtable, planSize, partProd, planDirection,
					planRadixgeneric, planRdxgen_t, planRdxgen_w);
			if ( destpointer ) {
				toppointer = true;
				destpointer = false;
			} else {
				toppointer = false;
				destpointer = true;
			}
		}

		for ( ii = planRadixcount - 1; ii >= 0; ii-- ) {
			// Clamping to at least 1 prevents a division by zero on partProd.
			iradix = (planRadixpassid[ii] > 0) ? planRadixpassid[ii] : 1;
			iradixcnt = planRadixpasscnt[ii];
			for ( jj = iradixcnt; jj > 0; jj-- ) {
				partProd = partProd / iradix;

				switch ( iradix ) {
				case 2:
					radixpass_2((toppointer ? buf : planWorkbuf), (destpointer ? buf : planWorkbuf),
							planTwidtable, planSize, partProd, planDirection);
					if ( destpointer ) {
						toppointer = true;
						destpointer = false;
					} else {
						toppointer = false;
						destpointer = true;
					}
					break;
				case 3:
					radixpass_3((toppointer ? buf : planWorkbuf), (destpointer ? buf : planWorkbuf),
							planTwidtable, planSize, partProd, planDirection);
					if ( destpointer ) {
						toppointer = true;
						destpointer = false;
					} else {
						toppointer = false;
						destpointer = true;
					}
					break;
				case 4:
					radixpass_4((toppointer ? buf : planWorkbuf), (destpointer ? buf : planWorkbuf),
							planTwidtable, planSize, partProd, planDirection);
					if ( destpointer ) {
						toppointer = true;
						destpointer = false;
					} else {
						toppointer = false;
						destpointer = true;
					}
					break;
				case 5:
					radixpass_5((toppointer ? buf : planWorkbuf), (destpointer ? buf : planWorkbuf),
							planTwidtable, planSize, partProd, planDirection);
					if ( destpointer ) {
						toppointer = true;
						destpointer = false;
					} else {
						toppointer = false;
						destpointer = true;
					}
					break;
				case 8:
					radixpass_8((toppointer ? buf : planWorkbuf), (destpointer ? buf : planWorkbuf),
							planTwidtable, planSize, partProd, planDirection);
					if ( destpointer ) {
						toppointer = true;
						destpointer = false;
					} else {
						toppointer = false;
						destpointer = true;
					}
					break;
				case 16:
					radixpass_16((toppointer ? buf : planWorkbuf), (destpointer ? buf : planWorkbuf),
							planTwidtable, planSize, partProd, planDirection);
					if ( destpointer ) {
						toppointer = true;
						destpointer = false;
					} else {
						toppointer = false;
						destpointer = true;
					}
					break;
				case 32:
					radixpass_32((toppointer ? buf : planWorkbuf), (destpointer ? buf : planWorkbuf),
							planTwidtable, planSize, partProd, planDirection);
					if ( destpointer ) {
						toppointer = true;
						destpointer = false;
					} else {
						toppointer = false;
						destpointer = true;
					}
					break;
				default: {
					// Nothing here.
				}
				}
			}
		}

		// Real Transform.
		if ( planType == FFT_FLAGS_REAL ) {
			if ( planDirection == FFT_FLAGS_FORWARD ) {
				fft_pack( buf, planTwidtable, planSize, planDirection, planPacking );
			}
		}

		// Scale data if planScale flag set.
		if (planScale == FFT_FLAGS_SCALE) {
			fft_func_scale( buf, planSize, planDirection, planType, planPacking );
		}
	}

	int intmod( int iarg, int idiv )
	{
		// A zero divisor returns -1 instead of throwing.
		return ( ( idiv != 0 ) ? iarg % idiv : -1 );
	}

	void fft_genradix(int nsize)
	{

		// Local Variables.
		int ii, ip, jloop;

		nsize = (planSize > 0) ? planSize : 0; 
		planRadixgeneric = 0;
		for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) {
			planRadixpassid[ii] = ii;
			planRadixpasscnt[ii] = 0;
		}

		// Determine radix decomposition.
		for ( ii = FFT_RADIX_MAX; ii >= FFT_RADIX_MIN; ii-- ) {

			for ( ip = 0; ip < (radix_decomp_profile.length); ip++ ) {
				// Check valid n and radix.
				if ( (ii == radix_decomp_profile[ip][0])
						&& (nsize   > radix_decomp_profile[ip][1])
						&& (nsize   < radix_decomp_profile[ip][2]) ) {

					jloop = nsize;
					// Radices are tried from 32 down to 2, so larger factors are taken first. For
					// example, n=48 gives 8 (48→6), then 3 (6→2), then 2 (2→1); n=14 gives 2 and
					// leaves 7 for the generic pass.
					while ((jloop > 1) && (intmod( jloop, ii ) == 0) && (planRadixpasscnt[ii] < radix_decomp_profile[ip][3])) {
						planRadixpasscnt[ii] = planRadixpasscnt[ii] + 1;
						jloop = jloop / ii;

					}
					nsize = jloop;
				}
			}
		}

		// CHECK END CONDITION
		if ( nsize != 1 ) {
			planRadixgeneric = nsize;
			nsize = 1;
		}

		// This reset keeps the decomposition cleared whenever a leftover factor remains.
		if ( nsize != 1 ) { // never true after the step above
			// reset decomp data before returning
			planRadixgeneric = 0;
			for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) {
				planRadixpassid[ii]= ii;
				planRadixpasscnt[ii] = 0;
			}
		}
	}

	int fft_checkradix(int n, int fftFlags)
	{

		// Local Variables.
		int irtn;
		int nfft;

		int lclflags = fftFlags;
		planRadixgeneric = 0;
		nfft  = n;

		// Compute nfft.
		irtn = 1;
		if ( (lclflags & FFT_FLAGS_REAL) == FFT_FLAGS_REAL ) {
			// Real input needs an even length, because it is run as an n/2-point complex
			// transform. An odd length gives nfft=0 and a result of -1.
			nfft = (intmod(n,2) == 0) ? n / 2 : 0;
		}

		// Add to radix decomp.
		if ( nfft > 0 ) {
			fft_genradix(nfft);
		} else {
			irtn = -1;
		}

		// Test Conditions.
		if ( planRadixgeneric > 0 ) {
			// A prime factor left over above 101 rejects the size. A smaller leftover returns 0,
			// which still counts as valid but needs the generic DFT pass.
			irtn = (planRadixgeneric > 101) ?  -1 : 0;
		}
		if ( n < 1 ) irtn = -1;
		return( irtn );
	}

	void fft_gen_twiddle(float[] twids, int n, int rcflag)
	{

		// Local Variables
		double rnfft, radphas;
		int ii, nfft, nfft2;

		if ( n < 1 ) return;
		nfft = n;
		nfft2 = (rcflag == FFT_FLAGS_REAL) ? nfft / 2 : 0;
		rnfft = 1.0 / nfft;

		// Entries k in [nfft2, nfft) hold cos and sin of 2πk/n. For complex plans nfft2 is 0, so
		// this loop fills the whole table.
		for ( ii = nfft - 1; ii >= nfft2; ii-- ) {
			radphas = twopi * ii * rnfft;
			twids[ii * 2] = (float) java.lang.Math.cos( radphas );
			twids[ii * 2 + 1] = (float)  java.lang.Math.sin( radphas );
		}
		if ( rcflag == FFT_FLAGS_REAL ) {
			// For real plans, the lower half holds angle 4πk/n, which gives the twiddles of the
			// n/2-point complex transform. For example, with n=8, entries 0..3 have angle πk/2 and
			// entries 4..7 have angle πk/4.
			for ( ii = nfft2 - 1; ii >= 0; ii-- ) {
				radphas = 2.0 * twopi * ii * rnfft;
				twids[ii * 2] = (float) java.lang.Math.cos( radphas );
				twids[ii * 2 + 1] = (float) java.lang.Math.sin( radphas );
			}
		}
	}
	
	void fft_generic_matrix(int size, float[] matrix)
	{
		double dn = size;
		double dtwid = (size > 0) ? (twopi / dn) : 0.0;

		for ( int irow = 0; irow < size; irow++ ) {
			for ( int icol = 0; icol < size; icol++ ) {
				// Taking r·c modulo size keeps the angle below 2π. Each entry is stored as (cos,
				// -sin) in row-major order, giving size*size complex values.
				double  dftarg = dtwid * intmod( irow * icol, size );
				int idx = irow * size + icol;
				matrix[idx * 2 ] =  (float)java.lang.Math.cos( dftarg );
				matrix[idx * 2 + 1] = -1.0f * (float) java.lang.Math.sin( dftarg );
			}
		}
	}

}
