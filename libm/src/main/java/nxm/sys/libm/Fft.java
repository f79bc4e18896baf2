/*
 * Computes in-place fast Fourier transforms on interleaved float buffers, either through native
 * plan functions or through a pure-Java mixed-radix engine. init picks the path once: with native
 * math loaded it asks initPlan or initPlanCU for a plan handle, otherwise init_internal factors
 * the length into radix passes, builds twiddle tables and yields 1 for a usable plan. work then
 * hands the buffer to the native plan or to fft_work, which alternates data between the caller's
 * array and planWorkbuf through the radixpass methods, wrapping real transforms in fft_pack and
 * finishing with fft_func_scale when SCALE is set. free releases the native plan and any debug
 * files.
 */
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
	
	/**
	 * Full-circle angle used by fft_gen_twiddle and fft_generic_matrix. Both compute every angle
	 * and its cosine and sine in double precision from this value and only then round the results
	 * to float, so the stored tables carry a single rounding step per entry.
	 */
	private static final double twopi = 2.0*java.lang.Math.PI;
	
    // Load DLL info..
    private static boolean loaded = Shell.loadLibrary("sys", "libm", "Fft");
	
	/** Plan pointer. */
	private long planp;

	/**
	 * Flag word handed to init and kept here because init_internal reads it from the field rather
	 * than taking a parameter. The native path receives the same value directly in initPlan or
	 * initPlanCU, so both paths see identical flags.
	 */
	private int fflags;
	/**
	 * Transform length as given to init: complex points for a COMPLEX plan, real samples for a
	 * REAL plan. The rotate and shift helpers, the debug file record length and the input debug
	 * write all take their extent from this value, so it must match the buffers passed to them.
	 */
	private int size;
	private int dir;
	/**
	 * Number of complex output points: size for COMPLEX, size/2 otherwise, so a 1024-sample real
	 * plan gives 512. setDebugFileOut uses it as the record length, and work writes nc*8 bytes
	 * after each transform, one pair of 4-byte floats per point.
	 */
	private int nc;
	private int logn;
	private double[] twd;
	private double[] rtwd;
	
	private float[] twf;
	private float[] rtwf;
		
	/* Debug file handles. */	
    private DataFile hcbi;
	/**
	 * Debug outputs for work: when hcbi is set, size*4 bytes of input are written before the
	 * transform, and when this one is set, nc*8 bytes of output are written after it. Both stay
	 * null unless setDebugFileIn or setDebugFileOut has been called, and free closes whichever is
	 * open.
	 */
	private DataFile hcbo;
	
	/** Use Native Method. */
	private boolean useNative;
	/**
	 * True only when useNative is true and Native.useCuda was set at init time. It then routes
	 * init, work and free to the CU variants of the native calls, and because it is fixed per
	 * instance, a plan handle is always freed by the same family that created it.
	 */
	private boolean useCuda;
	
	// Plan data (Java version).
	private int planFlags;
	/**
	 * Plan state for the Java path, filled by init_internal and read by fft_work and the helpers
	 * it calls. The native path never touches these fields, so on that path they keep their
	 * default values.
	 */
	private int planValidflag;
	/**
	 * Holds SCALE when the caller asked for normalisation and 0 otherwise. fft_work checks it
	 * after all passes and packing, so scaling applies to the final output layout.
	 */
	private int planScale;
	/**
	 * Number of complex points the radix passes work on: size for a COMPLEX plan, size/2 for a
	 * REAL plan, and 0 for a rejected plan. A value below 1 makes fft_work return at once, which
	 * leaves the buffer untouched.
	 */
	private int planSize;
	/**
	 * REAL or COMPLEX after decoding the flags. A flag word with neither bit keeps the COMPLEX
	 * default set during the reset in init_internal, and a word with both bits also ends as
	 * COMPLEX because that test runs second.
	 */
	private int planType;
	/**
	 * FORWARD or INVERSE as a flag value rather than as +1 or -1. It is passed to every radix pass
	 * as dirflag, where only the FORWARD value selects conjugated twiddles, and to fft_pack, which
	 * acts only on these two values.
	 */
	private int planDirection;
	/**
	 * One of PACKED, UNPACKED or NONYQUIST for a real plan; init_internal forces PACKED for
	 * complex plans. fft_pack uses it to decide where the Nyquist value goes, and fft_func_scale
	 * uses it to decide whether two extra floats are scaled.
	 */
	private int planPacking;
	/**
	 * Parity, 0 or 1, of the total number of passes including any generic pass. fft_work uses it
	 * to choose whether the first pass writes back into the caller's buffer, which is what makes
	 * the last pass always land there.
	 */
	private int planRadixevenodd;
	/**
	 * Leftover factor that none of the fixed radices divide out, handled by radixpass_generic; 0
	 * when the length factors completely. fft_checkradix rejects any leftover above 101, so an
	 * accepted plan keeps this at 0 or between 2 and 101.
	 */
	private int planRadixgeneric;
	/**
	 * Number of used entries at the front of planRadixpassid and planRadixpasscnt once
	 * init_internal has compacted them; fft_work loops exactly this many entries, from the last
	 * one down to the first.
	 */
	private int planRadixcount;
	/**
	 * After compaction, holds the distinct radices in ascending order, e.g. {3,4,5} for 60 points,
	 * with the matching pass counts at the same positions in planRadixpasscnt. Before compaction
	 * fft_genradix uses both arrays indexed by the radix itself, so slot 8 describes radix 8.
	 */
	private int[] planRadixpassid;
	private int[] planRadixpasscnt;
	/**
	 * Scratch of 2*planRadixgeneric floats holding one butterfly's twiddled inputs for
	 * radixpass_generic. It and the matrix in planRdxgen_w stay null when the length factors
	 * fully, because init_internal only allocates them for a non-zero leftover factor.
	 */
	private float[] planRdxgen_t;
	/**
	 * planRadixgeneric-by-planRadixgeneric DFT matrix from fft_generic_matrix, stored as
	 * interleaved cosine and negated sine pairs; a leftover factor of 7 needs 98 floats.
	 */
	private float[] planRdxgen_w;
	/**
	 * Twiddle table of nsize*2+8 floats built by fft_gen_twiddle, where nsize is the complex
	 * length or, for a real plan, twice planSize. The radix passes read its lower entries and
	 * fft_pack reads its upper half.
	 */
	private float[] planTwidtable;
	/**
	 * Alternate buffer for the ping-pong in fft_work, with the same length as planTwidtable. It
	 * only holds intermediate results; the pass order is arranged so that the final result is
	 * always back in the caller's array.
	 */
	private float[] planWorkbuf;


	/**
	 * Leaves the object without a plan: planp stays 0 and the Java plan fields keep their
	 * defaults, so init must be called before work. XX works without a plan because it goes
	 * through the static process method.
	 */
	public Fft() { }
	
	/**
	 * Builds the plan at once, so an unsupported length or flag combination throws MidasException
	 * from the constructor itself. validSize relies on exactly this to probe candidate sizes.
	 */
	public Fft(int size, int fftFlags) {
    	init(size, fftFlags);
	}
	
	/**
	 * Maps a mode to the number of complex output points; caster is not used. The mode must match
	 * a case exactly: REAL|PACKED with size 1024 gives 512, COMPLEX|PACKED gives 1024, and any
	 * extra bit such as FORWARD makes the switch fall to the default, which returns -1.
	 */
	@Override
	public int validate(char caster, int size, int mode) { 
		int val_size      = -1;

		switch ( mode ) {
		// REAL|PACKED yields size/2 complex points and COMPLEX|PACKED yields size points. Any
		// other mode returns -1.
		case REAL|PACKED:
			val_size = size/2;
			break;
		case COMPLEX|PACKED:
			val_size = size;
			break;
		default:
			val_size      = -1;
			break;
		}		

		return( val_size );
	}
	
	/**
	 * Runs a one-off transform in place on buf. With native math loaded it goes straight to
	 * processNative; otherwise it builds a Java plan for this size and flag and runs it, so every
	 * call repeats the factoring and twiddle generation. An unsupported size throws MidasException
	 * from that constructor before the buffer is touched.
	 */
	public static void process(Object buf, int size, int flag) {
		// The path is decided per call from the current Native.useMath and the library load
		// result, with no instance state involved, so a change to Native.useMath affects the very
		// next call.
		boolean useNative = Native.useMath && loaded;
		if (useNative) {
			processNative(buf, size, flag);
		} else {
			new Fft(size, flag).work(buf);
		}
	}

    /**
     * Native entry points. initPlan returns a plan handle, which init treats as failed when it is
     * 0; workPlan transforms buf in place with that handle; freePlan takes the handle, and its
     * return value is stored back into planp. processNative does a one-off transform without a
     * handle.
     */
    private static native void processNative(Object buf, int size, int flag);
    private static native long initPlan(int size, int fftFlags);
    private static native void workPlan(long plan, Object buf);
    private static native long freePlan(long plan);
	/**
	 * CUDA counterparts with the same contract as initPlan, workPlan and freePlan, selected when
	 * useCuda was set during init. Because useCuda is fixed per instance, a CU handle is only ever
	 * passed to workPlanCU and freePlanCU.
	 */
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
		// Copying first lets process work in place on dst. The copy length follows the layout:
		// 2*size floats for COMPLEX, size+2 for a real INVERSE|UNPACKED input whose Nyquist value
		// sits past the half spectrum, and size floats otherwise. When both arguments are the same
		// array the copy is skipped and the source is overwritten.
		if (src != dst) {
			// A complex buffer holds 2*size floats, a real one size (size+2 for an UNPACKED inverse).
			System.arraycopy(src, 0, dst, 0, ((mode & COMPLEX) != 0) ? 2*size : ((mode & (INVERSE|UNPACKED)) == (INVERSE|UNPACKED)) ? size+2 : size);
		}
		// process builds or uses its own plan and ignores any plan held by this object, so XX
		// behaves the same on an instance made with the no-argument constructor. The result is
		// always true; an unsupported size surfaces as MidasException instead of false.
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
    	// Probes successive sizes by building and freeing a plan for each, returning the first one
    	// init accepts. On the Java path a complex size of 206 fails because its leftover factor
    	// 103 exceeds 101, 207 = 3*3*23 is accepted, and the method returns 207. The answer
    	// depends on which path init chooses.
    	while(true) {
    		try {
    			// free runs straight after construction because only acceptance matters here; it
    			// releases a native plan so probing many sizes does not hold plan memory.
    			new Fft(size, flags).free();
    			return size;
    		} catch (MidasException me) {
    			// Invalid size, try the next one.
    		}
    		// Rejected sizes are skipped one by one, so the result is the smallest accepted size
    		// not below the input.
    		size++;
    	}
    }
    
	/**
	 * Stores the request, derives nc and dir, then builds a plan on the path selected by
	 * Native.useMath, the library load result and Native.useCuda. Any failure ends in
	 * MidasException, so after a normal return planp is non-zero and work can run.
	 */
	public void init(int size, int fftFlags) {
		// fflags must be assigned before init_internal runs, because that method reads the field;
		// size likewise must be set first since init_internal copies it into planSize.
		fflags = fftFlags;
		this.size = size;
		// nc counts complex results: COMPLEX keeps size, and anything else halves it, so a
		// 1000-sample real request gives 500 and an odd real size rounds down.
		if ((fftFlags & COMPLEX) != 0) {
			nc = size;
		} else {
			nc = size/2;
		}
		// dir is +1 for forward and -1 when the INVERSE bit is set; the Java engine takes its
		// direction from planDirection instead.
		if ((fftFlags & INVERSE) != 0) {
			dir = -1;
		} else {
			dir = 1;
		}
		// The path is fixed per instance at init time and kept in useNative and useCuda, so work
		// and free later follow the same path even if Native.useMath changes in between.
		useNative = Native.useMath && loaded;
		useCuda = useNative && Native.useCuda;
		if (useNative) {
			// The native handle is opaque here; init only checks it against 0, and work passes it
			// back unchanged.
			planp = useCuda ? initPlanCU(size, fftFlags) : initPlan(size, fftFlags);
		} else {
			// On the Java path planp is just a status: 1 for a valid plan, 0 for a rejected one.
			// Nothing needs releasing later, which is why free only calls a native free function
			// when useNative is set.
			planp = init_internal();
		}
		// Both paths report failure the same way: a zero handle becomes MidasException carrying
		// the size and flag word, e.g. size=206 flags=2 for a complex request on the Java path.
		if (planp == 0) {
			throw new MidasException("Problem initializing FFT plan: size="+size+" flags="+fftFlags);
		}
	}

	/**
	 * Opens a debug file that work fills with each input block as SF records of size elements. A
	 * MidasReference is used as it is; any other reference goes through Convert.ref2Midas first.
	 * Call it after init, since the record length is read from size.
	 */
	public void setDebugFileIn(Object ref, String filename) {
		hcbi = new DataFile();
		if (ref instanceof MidasReference) {
    		hcbi.init((MidasReference)ref, filename, "2000", "SF",  0);
		} else {
    		hcbi.init(Convert.ref2Midas(ref), filename, "2000", "SF",  0);
		}
		// The record length is copied from size at this moment, so a later init with a different
		// length keeps the old record length in an already open file.
		hcbi.setSubSize(size);
		hcbi.setSize(1.0);
		// The file is opened during this call, so write errors or open failures surface here
		// rather than in work.
		hcbi.open(2);
	}	
		
	/**
	 * Output counterpart of setDebugFileIn: CF records of nc complex points, matching the nc*8
	 * bytes work writes after each transform. It also reads nc at call time, so it belongs after
	 * init.
	 */
	public void setDebugFileOut(Object ref, String filename) {
		hcbo = new DataFile();
		if (ref instanceof MidasReference) {
			hcbo.init((MidasReference)ref, filename, "2000", "CF",  0);
		} else {
			hcbo.init(Convert.ref2Midas(ref), filename, "2000", "CF",  0);
		}
		// For a real plan nc is size/2, so a 1024-sample forward transform is recorded as 512
		// complex points per record.
		hcbo.setSubSize(nc);
		hcbo.setSize(1.0);
		hcbo.open(2);
	}	
	
	/**
	 * Transforms buf in place on the path chosen at init. On the Java path float[] goes straight
	 * to fft_work, double[] goes to its double overload, and byte[] is unpacked to floats,
	 * transformed and packed back; other types reach no Java transform. Debug files, if set, see
	 * the raw bytes before and after.
	 */
	public void work(Object buf) {
		// Write Debug File (Input). 
		if (hcbi != null) {
			// size*4 bytes is size floats, one record of the SF input file opened by
			// setDebugFileIn.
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
			// Dispatch is by runtime array type; the native calls instead receive buf unchanged
			// whatever its type.
			if (buf instanceof float[]) {
				fft_work((float[])buf);
			} else if (buf instanceof double[]) {
				fft_work((double[])buf);
			} else if (buf instanceof byte[]) {
				byte[] bbuf = (byte[])buf;
				// bbuf.length/4 floats: each 4-byte group becomes one float through Convert.bb2ja
				// with the 'F' code on both sides, and ja2bb later writes the results back into
				// the same bytes, so the caller's byte array ends up holding the transform.
				float[] fbuf = new float[bbuf.length/4];
				// The float copy is a fresh array, so fft_work never writes into bbuf directly;
				// only the ja2bb step after the transform changes the caller's bytes.
				Convert.bb2ja(bbuf, 0, (byte)'F', fbuf, 0, (byte)'F', fbuf.length);
				fft_work(fbuf);
				Convert.ja2bb(fbuf, 0, (byte)'F', bbuf, 0, (byte)'F', fbuf.length);
			}
		}
		// Write Debug File (Output).
		if (hcbo != null) {
			// nc*8 bytes is nc complex float pairs, one record of the CF output file.
			hcbo.write(Convert.o2ba(buf), 0, nc*8);
		}
	}
	
	/**
	 * Variant for a Data object. On the native path data.buf is transformed directly and then
	 * passed through castF and uncast; on the Java path castF supplies a float array, fft_work
	 * transforms it and uncast stores it back into data. Debug files see data.buf before and
	 * after.
	 */
	public void work(Data data) {
		// Write Debug File (Input). 
		if (hcbi != null) {
			// The input record comes from data.buf itself, before any cast, with the same size*4
			// byte length as in the Object variant.
			hcbi.write(data.buf, 0, size*4);
		}
		// Process Data.
		if (useNative) {
			// The native calls receive data.buf as stored; the cast round trip comes only after
			// they have finished writing it.
			if (useCuda) {
				workPlanCU(planp, data.buf);
			} else {
				workPlan(planp, data.buf);
			}
			float[] buf = data.castF(true);
			data.uncast(buf, true);
		} else {
			// fft_work only accepts float[], so the data is taken as floats with castF and handed
			// back with uncast once the transform has run.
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
		// spa selects the layout: 1 rotates the buffer as real floats, 2 as complex pairs. Any
		// other value leaves the values in place, with only the castF and uncast round trip
		// applied.
		float[] buf = data.castF(true);
		// Both tests are plain ifs, but spa can only equal one of the two values, so at most one
		// rotation runs.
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
		// nrot counts elements: floats for spa 1, complex pairs for spa 2. With size 8 real data,
		// nrot 3 undoes rotate, because rotate moves the data left by size/2+1 = 5 and a further
		// left shift of 3 completes the full turn of 8.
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
		// Rotates the first size floats left by size/2+1 without a second buffer. With size 8,
		// b0..b7 becomes b5,b6,b7,b0,b1,b2,b3,b4: the loop moves the tail to the front while
		// pushing b2..b4 into the freed tail slots, and the saved b0 and b1 fill the remaining
		// gap.
		int i = 0;
		int j = 0;
		int k = size/2+1;
		// The first two floats are saved because the loop overwrites them before they reach their
		// final place; j then starts at 2 for the values the loop pushes into the tail.
		float r0 = buf[j++];
		float i0 = buf[j++];
		// Each step copies one tail float to the front and one front float into the tail slot just
		// read. With size 8 the loop runs three times, for k 5, 6 and 7.
		while(k < size) {
			buf[i++] = buf[k];
			buf[k++] = buf[j++];
		}
		// i now points at size/2-1, directly below the block the loop moved into the tail, so b0
		// and b1 land immediately before b2.
		buf[i++] = r0;
		buf[i++] = i0;
	}

	/**
	 * Rotate complex array to correspond to Hyperion format in frequency domain.
	 * @param buf the data buffer.
	 */
	public void rotateCF(float[] buf) {
		// Complex version of rotateSF: rotates size pairs left by size/2+1 pairs. With size 4,
		// floats b0..b7 become b6,b7,b0,b1,b2,b3,b4,b5. Two whole pairs are saved first because
		// the loop writes over the front before those values are placed.
		int i = 0;
		int j = 0;
		int k = size+2;
		// Four floats, two complex pairs, are held aside; j then starts at the third pair for the
		// values pushed into the tail.
		float r0 = buf[j++];
		float i0 = buf[j++];
		float r1 = buf[j++];
		float i1 = buf[j++];
		// Each step moves one pair from the tail to the front and one pair from the front into the
		// freed tail slot. With size 4 this happens once, for k 6.
		while(k < size*2) {
			buf[i++] = buf[k];
			buf[i++] = buf[k+1];
			buf[k++] = buf[j++];
			buf[k++] = buf[j++];
		}
		// The saved pairs fill the two slots just below the block the loop moved into the tail,
		// keeping b0..b3 in order ahead of b4 and b5.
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
		// Rotates the first size floats left by amount, working down from the end. With size 8 and
		// amount 3, b0..b7 becomes b3,b4,b5,b6,b7,b0,b1,b2. The last two floats are saved first
		// and written just below the wrapped head.
		int i = size-1;
		int j = size-1;
		int k = amount-1;
		// The top two floats are saved because the loop writes the wrapped head into the tail
		// before they have been placed.
		float r0 = buf[j--];
		float i0 = buf[j--];
		// Each step copies a head float to the tail and pulls a float from below the saved pair
		// into the vacated head slot. With size 8 and amount 3, k runs 2, 1 and 0.
		while(k >= 0) {
			buf[i--] = buf[k];
			buf[k--] = buf[j--];
		}
		// r0 is the old last float and goes to the higher of the two slots, so b7 ends right after
		// b6.
		buf[i--] = r0;
		buf[i--] = i0;
	}

	/**
	 * Shift complex array left by the given amount of elements.
	 * @param buf the data buffer.
	 * @param amount the shift amount.
	 */
	public void shiftLeftCF(float[] buf, int amount) {
		// Complex form of shiftLeftSF: rotates size pairs left by amount pairs. With size 4 and
		// amount 1, floats b0..b7 become b2,b3,b4,b5,b6,b7,b0,b1. It saves the last four floats,
		// two pairs, before the loop overwrites the tail.
		int i = size*2-1;
		int j = size*2-1;
		int k = amount*2-1;
		// Saved from the top down, so r0 holds the last float and i1 the fourth from the end.
		float r0 = buf[j--];
		float i0 = buf[j--];
		float r1 = buf[j--];
		float i1 = buf[j--];
		// Each step moves one head pair to the tail, keeping real before imaginary, and pulls one
		// pair from below the saved block into the vacated head slots.
		while(k >= 0) {
			buf[i--] = buf[k];
			buf[i--] = buf[k-1];
			buf[k--] = buf[j--];
			buf[k--] = buf[j--];
		}
		// The saved floats go back in reverse order of saving, so with size 4 and amount 1 b7
		// lands at float 5 and b4 at float 2, directly after the new head pair b2,b3.
		buf[i--] = r0;
		buf[i--] = i0;
		buf[i--] = r1;
		buf[i--] = i1;
	}
	
	/**
	 * Free the associated native resources.
	 */
	public void free() {
		// Releases what init and the debug setters acquired. Debug files are closed on every path;
		// only a native plan with a non-zero handle is handed back, to the same CPU or CUDA family
		// that created it. On the Java path nothing else needs releasing.
		if (hcbi != null) {
			hcbi.close();
		}
		if (hcbo != null) {
			hcbo.close();
		}
		// The planp check lets free be called on an object whose init threw or that never had a
		// plan, without reaching the native code.
		if (useNative && planp != 0) {
			// The value returned by the free call replaces planp, so a 0 returned there makes a
			// second free skip the native call.
			planp = useCuda ? freePlanCU(planp) : freePlan(planp);
		}
	}
	
	/**
	 * Every transform runs in place on one buffer, so the operator reports a single input and a
	 * single output.
	 */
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
		// Scratch copies used while compacting the pass table. They are indexed by radix, so they
		// need FFT_RADIX_MAX+1 slots to reach index 32.
		int[] mradixid = new int[FFT_RADIX_MAX+1];
		int[] mradixcnt = new int[FFT_RADIX_MAX+1];

		//Reset Plan.
		planFlags = 0;
		// Every plan field is reset first, so calling init again on this object never mixes passes
		// or tables from an earlier size into the new plan.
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
		// Fresh arrays are allocated on each call, so pass tables from different init calls are
		// never shared.
		planRadixpassid = new int[FFT_RADIX_MAX+1];
		planRadixpasscnt = new int[FFT_RADIX_MAX+1];
		for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) {
			planRadixpassid[ii] = FFT_FLAGS_NULL;
			planRadixpasscnt[ii] = FFT_FLAGS_NULL;
		}

		// Initialize.

		planFlags = fflags;

		// The flags are tested one at a time and later tests win: REAL together with COMPLEX ends
		// as COMPLEX, FORWARD with INVERSE ends as INVERSE, and NONYQUIST overrides UNPACKED,
		// which overrides PACKED.
		int lclflags = fflags;

		// Set type.
		if ( (lclflags & FFT_FLAGS_REAL)  == FFT_FLAGS_REAL ) {
		planType = FFT_FLAGS_REAL;
		} 
		// Tested after REAL, so a flag word carrying both type bits produces a complex plan.
		if ( (lclflags & FFT_FLAGS_COMPLEX)  == FFT_FLAGS_COMPLEX ) {
			planType = FFT_FLAGS_COMPLEX;
		}

		// Set dir.
		if ( (lclflags & FFT_FLAGS_FORWARD)  == FFT_FLAGS_FORWARD ) {
			planDirection = FFT_FLAGS_FORWARD;
		}
		// Tested after FORWARD, so INVERSE wins when both bits are present; with neither bit the
		// reset default FORWARD stays.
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
		// NONYQUIST is stored in the same field as the packing choice, so it replaces UNPACKED
		// rather than combining with it.
		if ( (lclflags & FFT_FLAGS_NONYQUIST)  == FFT_FLAGS_NONYQUIST ) {
			planPacking = FFT_FLAGS_NONYQUIST;
		}

		// Set Scale.
		if ( (lclflags & FFT_FLAGS_SCALE)  == FFT_FLAGS_SCALE ) {
			// Scaling is opt-in: without SCALE, fft_work leaves results unnormalised, and a
			// forward then inverse round trip grows by the length.
			planScale = FFT_FLAGS_SCALE;
		}

		// Complex plans ignore UNPACKED and NONYQUIST because fft_pack only runs for real plans,
		// and fft_func_scale then always covers exactly 2*size floats.
		if ( planType == FFT_FLAGS_COMPLEX ) { // Override Complex case.
			planPacking = FFT_FLAGS_PACKED;
		}

		// Initialize plan.

		nsize = (size > 0) ? size : 0;
		// A real plan is checked at its full length and then halved, because a real N-point
		// transform runs as an N/2-point complex transform plus fft_pack. N=8 gives planSize 4 and
		// a single radix-4 pass.
		if ( planType == FFT_FLAGS_REAL ) {
			// fft_checkradix returns 1 for a clean factorisation, 0 for one with an accepted
			// leftover factor, and -1 for rejection; both non-negative results lead to a valid
			// plan.
			if ( fft_checkradix(nsize,FFT_FLAGS_REAL) >= 0 ) {
				nsize = nsize/2;
				planSize = nsize;
				// fft_genradix reads planSize rather than its argument, so planSize must hold the
				// halved length before this call.
				fft_genradix(nsize);
				planValidflag = FFT_FLAGS_VALIDPLAN; // Valid.
			} else { // Invalid
				// A rejected request leaves planSize at 0, so fft_work does nothing even if it is
				// reached.
				nsize = 0;
				planSize = nsize;
				planValidflag = FFT_FLAGS_NULL;
			}
		} else {
			// Complex plans keep the full length; a 60-point complex plan factors into one pass
			// each of radix 5, 4 and 3.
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

		// The pass table is compacted: fft_genradix left counts in slots indexed by radix, and
		// this moves the non-zero ones to the front in ascending radix order so fft_work can loop
		// a short dense list.
		if ( planValidflag == FFT_FLAGS_VALIDPLAN ) { // Valid.
			for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) { 
				mradixid[ii]  = planRadixpassid[ii];
				mradixcnt[ii] = planRadixpasscnt[ii];
			}
			// Both plan arrays are cleared before refilling, so slots past the compacted entries
			// read 0.
			for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) {
				planRadixpassid[ii] = FFT_FLAGS_NULL;
				planRadixpasscnt[ii] = FFT_FLAGS_NULL;
			}
			jj = 0;
			planRadixcount = 0;
			// For 60 points the counts sit in slots 3, 4 and 5; afterwards planRadixpassid starts
			// {3,4,5}, planRadixpasscnt {1,1,1} and planRadixcount is 3. planRadixevenodd collects
			// the total pass count along the way.
			for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) {
				if (mradixcnt[ii] != 0) {
					planRadixcount = planRadixcount + 1; 
					planRadixpassid[jj] = mradixid[ii];
					planRadixpasscnt[jj] = mradixcnt[ii];
					planRadixevenodd = planRadixevenodd + mradixcnt[ii];
					jj = jj + 1;
				}
			}
			// The generic pass counts as one more pass for the parity.
			if ( planRadixgeneric != 0 ) { 
				planRadixevenodd = planRadixevenodd + 1;
			}
			// Only parity matters: three passes give 1, and one radix-2 pass plus a generic pass,
			// as for 14 points, give 0.
			planRadixevenodd = intmod(planRadixevenodd,2);
		} else {
			// A rejected plan clears all pass information so that no pass could run on it.
			planRadixgeneric = 0;
			planRadixcount = 0;
			for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) {
				planRadixpassid[ii] = FFT_FLAGS_NULL;
				planRadixpasscnt[ii] = FFT_FLAGS_NULL;
			}
		}

		if ( planValidflag == FFT_FLAGS_VALIDPLAN ) { // Valid.
			// The twiddle table covers the full length: the complex length, or twice planSize for
			// a real plan, which fft_gen_twiddle splits into a half-length table for the passes
			// and an upper half for fft_pack.
			nsize = (planType == FFT_FLAGS_COMPLEX) ? planSize : 2*planSize;
			// For a 64-point complex plan both arrays get 136 floats: 128 for the 64 interleaved
			// values plus 8 more. The work buffer must hold 2*planSize floats, which this always
			// covers.
			planTwidtable = new float[nsize*2+8]; 
			planWorkbuf =   new float[nsize*2+8]; 

			// The twiddle table is filled once here and only read afterwards, so every later work
			// call reuses it.
			fft_gen_twiddle(planTwidtable, nsize, planType);
		}

		if ( planValidflag == FFT_FLAGS_VALIDPLAN ) { // Valid.
			// Only a plan with a leftover factor needs the generic tables: a scratch row of nsize
			// complex values and an nsize-by-nsize matrix, e.g. 14 and 98 floats for a factor of
			// 7.
			if ( planRadixgeneric > 0 ) { // Generic Radix.
				nsize = planRadixgeneric;
				planRdxgen_t = new float[nsize*2];
				planRdxgen_w = new float[nsize*nsize*2];
				fft_generic_matrix(nsize,planRdxgen_w);
			}
		}

		// The result becomes planp in init: 1 signals a usable Java plan and 0 makes init throw
		// MidasException.
		return (planValidflag == FFT_FLAGS_VALIDPLAN) ? 1 : 0;
	}

	// Internal implementation - Main (Java version).
	void fft_work( float[] buf )
	{

		// Local Variables.
		int ii, jj, iradix, iradixcnt;
		// toppointer selects the source of the next pass and destpointer its destination; true
		// means the caller's buffer, false means planWorkbuf.
		boolean toppointer, destpointer;
		
		// Size 0 leaves the buffer untouched (a real N=2 transform has plan size 1).
		if (planSize < 1) return;  // No FFT to do.

		// Set arrays.
		// Data ping-pongs between the caller's buffer and the work buffer.
		toppointer = true;
		// Starting in place when the pass count is odd makes the destinations alternate so that
		// the last pass writes buf: one pass goes buf to buf, three go buf to buf, buf to work,
		// work to buf, and two go buf to work, then work to buf.
		destpointer = (planRadixevenodd != 0);

		// Real Transform.
		if ( planType == FFT_FLAGS_REAL ) {
			// An inverse real transform first turns the packed half spectrum back into a
			// half-length complex sequence, so the complex passes that follow complete the real
			// result.
			if ( planDirection == FFT_FLAGS_INVERSE ) {
				fft_pack(buf, planTwidtable, planSize, planDirection, planPacking);
			}
		}

		// Set partial product
		int partProd = planSize;

		// Do generic radix-n Pass.
		if ( planRadixgeneric != 0 ) {
			// The generic pass runs first, with the largest span: la is planSize divided by the
			// leftover factor. For 14 points the factor 7 runs with la 2, and the radix-2 pass
			// then runs with la 1.
			partProd = partProd / planRadixgeneric;
			radixpass_generic((toppointer ? buf : planWorkbuf), (destpointer ? buf : planWorkbuf),
					planTwidtable, planSize, partProd, planDirection,
					planRadixgeneric, planRdxgen_t, planRdxgen_w);
			// After each pass the roles swap exactly as for the fixed radices, keeping the
			// alternation in step with the parity chosen above.
			if ( destpointer ) {
				toppointer = true;
				destpointer = false;
			} else {
				toppointer = false;
				destpointer = true;
			}
		}

		// Passes run from the largest radix down, because the compacted table is ascending. For 16
		// points, radix 8 runs with la 2, then radix 2 with la 1.
		for ( ii = planRadixcount - 1; ii >= 0; ii-- ) {
			// The loop stops at planRadixcount, so only filled slots are read; a zero id would be
			// read as 1, which the switch below does not match.
			iradix = (planRadixpassid[ii] > 0) ? planRadixpassid[ii] : 1;
			iradixcnt = planRadixpasscnt[ii];
			for ( jj = iradixcnt; jj > 0; jj-- ) {
				// partProd is divided before the pass, so la is the span left after this pass; for
				// 4096 points the spans are 256, 32, 4 and 1 for radices 16, 8, 8 and 4.
				partProd = partProd / iradix;

				// Each case runs the matching butterfly and swaps source and destination.
				// fft_genradix only fills counts for radices that appear in radix_decomp_profile,
				// so the default case is only reached with an id outside that set.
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
			// A forward real transform turns the half-length complex result into the half spectrum
			// of the full real input after all passes have run.
			if ( planDirection == FFT_FLAGS_FORWARD ) {
				fft_pack( buf, planTwidtable, planSize, planDirection, planPacking );
			}
		}

		// Scale data if planScale flag set.
		if (planScale == FFT_FLAGS_SCALE) {
			// Scaling comes last, after packing, so the factors in fft_func_scale apply to the
			// final layout, including the Nyquist pair of an unpacked result.
			fft_func_scale( buf, planSize, planDirection, planType, planPacking );
		}
	}

	/**
	 * Remainder helper that returns -1 for a zero divisor instead of throwing. Java's % keeps the
	 * dividend's sign, so intmod(-7, 2) is -1 as well; the callers in this class pass non-negative
	 * values and divisors of at least 2.
	 */
	int intmod( int iarg, int idiv )
	{
		// A zero divisor cannot arise from the callers here, since radices start at 2 and
		// fft_generic_matrix loops only when size is positive.
		return ( ( idiv != 0 ) ? iarg % idiv : -1 );
	}

	/**
	 * Fills the pass table for planSize by trying radices 32 down to 2 and dividing each out as
	 * often as radix_decomp_profile allows; whatever remains becomes planRadixgeneric. 60 gives
	 * one pass each of 5, 4 and 3; 14 gives one radix-2 pass and a leftover 7.
	 */
	void fft_genradix(int nsize)
	{

		// Local Variables.
		int ii, ip, jloop;

		// The argument is replaced by planSize, so both callers must set planSize to the length
		// they want factored before calling.
		nsize = (planSize > 0) ? planSize : 0; 
		planRadixgeneric = 0;
		// Ids start as their own index, so slot ii describes radix ii until init_internal compacts
		// the table.
		for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) {
			planRadixpassid[ii] = ii;
			planRadixpasscnt[ii] = 0;
		}

		// Determine radix decomposition.
		for ( ii = FFT_RADIX_MAX; ii >= FFT_RADIX_MIN; ii-- ) {

			// Each profile row is {radix, min, max, limit}: the radix is tried only while the
			// remaining length lies strictly between min and max, and at most limit times. So 16
			// is used at most once and only while more than 4000 points remain, and 32, whose
			// range is empty, is never chosen.
			for ( ip = 0; ip < (radix_decomp_profile.length); ip++ ) {
				// Check valid n and radix.
				if ( (ii == radix_decomp_profile[ip][0])
						&& (nsize   > radix_decomp_profile[ip][1])
						&& (nsize   < radix_decomp_profile[ip][2]) ) {

					jloop = nsize;
					// The loop stops when the remainder is 1, no longer divisible, or the limit is
					// reached; 4096 with radix 16 stops after one division at 256 because its
					// limit is 1.
					while ((jloop > 1) && (intmod( jloop, ii ) == 0) && (planRadixpasscnt[ii] < radix_decomp_profile[ip][3])) {
						planRadixpasscnt[ii] = planRadixpasscnt[ii] + 1;
						jloop = jloop / ii;

					}
					// nsize carries the remainder into the next smaller radix, so radix 8 sees 256
					// and divides it twice down to 4, and radix 4 then finishes it.
					nsize = jloop;
				}
			}
		}

		// CHECK END CONDITION
		if ( nsize != 1 ) {
			// Any remainder above 1 is left to radixpass_generic; its size is not limited here but
			// in fft_checkradix, which rejects leftovers above 101.
			planRadixgeneric = nsize;
			nsize = 1;
		}

		if ( nsize != 1 ) { // never true after the step above
			// reset decomp data before returning
			planRadixgeneric = 0;
			for (ii=0; ii<(FFT_RADIX_MAX+1); ii++) {
				planRadixpassid[ii]= ii;
				planRadixpasscnt[ii] = 0;
			}
		}
	}

	/**
	 * Decides whether a length is supported: 1 when it factors fully, 0 when it factors with a
	 * leftover of at most 101, and -1 otherwise. It calls fft_genradix, so it overwrites the pass
	 * table and planRadixgeneric as a side effect; init_internal calls fft_genradix again
	 * afterwards.
	 */
	int fft_checkradix(int n, int fftFlags)
	{

		// Local Variables.
		int irtn;
		int nfft;

		int lclflags = fftFlags;
		// Cleared first so a leftover from an earlier check cannot leak into this verdict, for
		// instance when the length is odd and real and fft_genradix is never called.
		planRadixgeneric = 0;
		nfft  = n;

		// Compute nfft.
		irtn = 1;
		// Real lengths must be even; an odd real length sets nfft to 0 and is rejected below.
		if ( (lclflags & FFT_FLAGS_REAL) == FFT_FLAGS_REAL ) {
			nfft = (intmod(n,2) == 0) ? n / 2 : 0;
		}

		// Add to radix decomp.
		if ( nfft > 0 ) {
			// fft_genradix factors planSize, which init_internal has set to the full requested
			// length before calling this method.
			fft_genradix(nfft);
		} else {
			irtn = -1;
		}

		// Test Conditions.
		if ( planRadixgeneric > 0 ) {
			// A leftover above 101 rejects the length, so 206 = 2*103 fails while 207 = 3*3*23
			// passes with 0.
			irtn = (planRadixgeneric > 101) ?  -1 : 0;
		}
		// Zero and negative lengths are rejected whatever the factorisation returned, overriding
		// any earlier result.
		if ( n < 1 ) irtn = -1;
		return( irtn );
	}

	/**
	 * Fills twids with interleaved cosine and sine pairs. For a complex plan every entry ii of n
	 * gets angle 2*pi*ii/n. For a real plan n is the full length: entries from n/2 upward keep
	 * that angle for fft_pack, and the lower n/2 entries get twice the angle, giving the table of
	 * the n/2-point transform the passes need.
	 */
	void fft_gen_twiddle(float[] twids, int n, int rcflag)
	{

		// Local Variables
		double rnfft, radphas;
		int ii, nfft, nfft2;

		// A zero or negative length leaves the table untouched.
		if ( n < 1 ) return;
		nfft = n;
		nfft2 = (rcflag == FFT_FLAGS_REAL) ? nfft / 2 : 0;
		// rnfft is the reciprocal, so each angle needs a multiply rather than a divide; with n 8,
		// entry 3 gets 2*pi*3/8.
		rnfft = 1.0 / nfft;

		// Walking down from n-1 fills the upper entries first; for complex plans nfft2 is 0, so
		// this loop covers the whole table.
		for ( ii = nfft - 1; ii >= nfft2; ii-- ) {
			radphas = twopi * ii * rnfft;
			twids[ii * 2] = (float) java.lang.Math.cos( radphas );
			twids[ii * 2 + 1] = (float)  java.lang.Math.sin( radphas );
		}
		// Real plans only: entry ii of the lower half gets angle 2*pi*ii/(n/2). With n 8 the lower
		// entries 0 to 3 hold the 4-point table that the radix passes read.
		if ( rcflag == FFT_FLAGS_REAL ) {
			for ( ii = nfft2 - 1; ii >= 0; ii-- ) {
				radphas = 2.0 * twopi * ii * rnfft;
				twids[ii * 2] = (float) java.lang.Math.cos( radphas );
				twids[ii * 2 + 1] = (float) java.lang.Math.sin( radphas );
			}
		}
	}
	
	/**
	 * Builds the size-by-size DFT matrix for radixpass_generic as interleaved pairs: element
	 * (irow, icol) is cos(a) and -sin(a), with a = 2*pi*(irow*icol mod size)/size, the
	 * negative-exponent root of unity.
	 */
	void fft_generic_matrix(int size, float[] matrix)
	{
		// A non-positive size gives a zero step, and the loops below then do not run at all.
		double dtwid = (size > 0) ? (twopi / size) : 0.0;

		for ( int irow = 0; irow < size; irow++ ) {
			for ( int icol = 0; icol < size; icol++ ) {
				// Reducing irow*icol modulo size keeps every angle below 2*pi before it is rounded
				// to float; for size 7, row 3 and column 5 give 15 mod 7 = 1, the same value as
				// row 1 column 1.
				double  dftarg = dtwid * intmod( irow * icol, size );
				int idx = irow * size + icol;
				matrix[idx * 2 ] =  (float)java.lang.Math.cos( dftarg );
				// The sine is stored negated, so the forward branch of radixpass_generic
				// multiplies by the matrix as stored and the other branch reaches the opposite
				// sign by conjugating it.
				matrix[idx * 2 + 1] = -1.0f * (float) java.lang.Math.sin( dftarg );
			}
		}
	}


/**
 * Every array holds interleaved complex values: value k has its real part at [2k] and its
 * imaginary part at [2k+1], and size counts complex values, so a pass covers 2*size floats.
 */
  // -------------------------------------------------------------
  // Methods

  // The radix-2, radix-3 and radix-4 butterfly passes each take input and output arrays,
  // twiddle factors, a size, a span length and a direction flag. A direction flag of FFT_FLAGS_FORWARD
  // uses conjugated twiddle factors; any other value uses them as they are.

  // Radix-2 Butterfly Passes
  // ======================================================

  void radixpass_2(float[] in, float[] out, float[] twids, int size, int la,
      int dirflag) {
    
    // t00 and t01 hold the two butterfly inputs of one column, o00 the group's twiddle; each pair
    // is split into real and imaginary parts.
    float t00_re, t00_im, t01_re, t01_im, o00_re, o00_im;
    int mm, ll, kk;
    int ospan;
    int ispan;
  
    int RADIXSIZE = 2;

    // Lengths below 2 or a span below 1 leave out untouched; fft_work never passes these, since
    // partProd stays at least 1.
    if (size < RADIXSIZE) return;
    if (la < 1) return;
  
    // ospan is the float distance between output rows: (2*size)/2 = size floats, so output row 0
    // fills the lower half of the 2*size-float buffer and row 1 the upper half.
    ospan = (RADIXSIZE * size) / RADIXSIZE;
    ispan = la;
    // With size 16 and la 1, ispan is 1 and mm is 16, so kk runs 0, 2, ..., 14 over eight groups.
    mm = (ospan / ispan);
  
    switch (dirflag) {

    default:
      /* Compute the first pass of the FFT filling out the first array. */
      if (ispan == (ospan / RADIXSIZE)){
        // Taken when la equals size/2, the first pass: only group 0 exists, whose twiddle would be
        // 1, so the multiply is skipped. Row 1 of the input sits 2*ispan floats after row 0.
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
        // Group kk reads twiddle entry (kk/2)*ispan, stored at float kk*ispan; with size 16 and
        // ispan 1, group kk=6 uses angle 2*pi*3/16.
        for (kk = 0; kk < mm; kk += RADIXSIZE) {
          o00_re = twids[kk * ispan];
          o00_im = twids[kk * ispan + 1];
          // Input group kk/2 is a block of two rows of ispan values starting at float ispan*kk*2;
          // row 1 starts 2*ispan floats later.
          int istep = (kk * RADIXSIZE);
          for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
            t00_re = in[(ispan * (istep + 0)) + ll];
            t00_im = in[(ispan * (istep + 0)) + ll + 1];
            
            float xreg_re = in[(ispan * (istep + 2)) + ll];
            float xreg_im = in[(ispan * (istep + 2)) + ll + 1];
            
            // Default direction: the twiddle is applied as stored, (o_re + j o_im)(x_re + j x_im).
            t01_re = o00_re * xreg_re - o00_im * xreg_im;
            t01_im = o00_re * xreg_im + o00_im * xreg_re;
             
            /* Compute the butterflies and place in output. */
            out[kk * ispan + ll] = t00_re + t01_re;
            out[kk * ispan + ll + 1] = t00_im + t01_im;
            // Outputs of group kk land at float kk*ispan in each row, rows ospan floats apart, so
            // successive groups fill each row in order without overlap.
            out[kk * ispan + ospan + ll] = t00_re - t01_re;
            out[kk * ispan + ospan + ll + 1] = t00_im - t01_im;
          } 
        }
      }
      break;
    case FFT_FLAGS_FORWARD:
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
        // Forward twiddled loop, with the same index pattern as the default one.
        for (kk = 0; kk < mm; kk += RADIXSIZE) {
          o00_re = twids[kk * ispan];
          o00_im = twids[kk * ispan + 1];
          int istep = (kk * RADIXSIZE);
          for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
            t00_re = in[(ispan * (istep + 0)) + ll];
            t00_im = in[(ispan * (istep + 0)) + ll + 1];
            
            float xreg_re = in[(ispan * (istep + 2)) + ll];
            float xreg_im = in[(ispan * (istep + 2)) + ll + 1];
            
            // Conjugate product: conj(o) times x gives o_re*x_re + o_im*x_im for the real part and
            // o_re*x_im - o_im*x_re for the imaginary part.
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
    // s1 and s2 are the fixed butterfly coefficients; every branch uses them identically, and only
    // the sign with which the s2-scaled differences join legs 1 and 2 depends on the direction.
    float s1 = -1.5000000000000000F, s2 = 0.866025403784438646F;
    int mm, ll, kk, ospan, ispan;

    int RADIXSIZE = 3;

    if (size < RADIXSIZE) return;
    if (la < 1) return;
  
    // ospan = 2*size/3 floats between output rows; size is a multiple of 3 here, so the division
    // is exact. For size 9 and la 1, ospan is 6 and mm 6, so kk takes 0, 2 and 4.
    ospan = (2 * size) / RADIXSIZE;
    ispan = la;
    mm = (ospan / ispan);

    switch (dirflag) {

    default:

      // la == size/3: the first pass, with one group and unit twiddles, so the inputs are used
      // without multiplies.
      if (ispan == (ospan / 2)) {

        for (ll = 0; ll < (ispan * 2); ll += 2) {

          t01_re = in[ispan * 2 + ll];
          t01_im = in[ispan * 2 + ll + 1];
          
          t02_re = in[ispan * 4 + ll];
          t02_im = in[ispan * 4 + ll + 1];
          
          // x01a is the sum of rows 1 and 2 and x02a their scaled difference; the real and
          // imaginary differences are taken in opposite orders, t2 - t1 for the real part and t1 -
          // t2 for the imaginary part, which lets the output lines form the j rotation with plain
          // adds.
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
          
          // x01b starts from x00b, the leg-0 output, rather than from row 0, with s1 adjusting for
          // the sum already added into it.
          x01b_im = x00b_im + s1 * x01a_im;
          x01b_re = x00b_re + s1 * x01a_re;
          
          // The default direction gives leg 1 x01b + j*s2*(t1 - t2) and leg 2 the minus sign. The forward
          // case swaps the two.
          out[ospan + ll] = x01b_re - x02a_im;
          out[ospan + ll + 1] = x01b_im - x02a_re;

          out[ospan * 2 + ll] = x01b_re + x02a_im;
          out[ospan * 2 + ll + 1] = x01b_im + x02a_re;
          
        }
     
      } else {
        for (kk = 0; kk < mm; kk += 2) {
          o00_re = twids[kk * ispan];
          o00_im = twids[kk * ispan + 1];

          // Row 2 reads its twiddle at twice row 1's float offset, entry kk*ispan instead of
          // (kk/2)*ispan, the square of row 1's twiddle.
          float o01_re = twids[2 * kk * ispan];
          float o01_im = twids[2 * kk * ispan + 1];

          // Group kk/2 starts at float ispan*kk*3, three rows of 2*ispan floats each.
          int istep = (kk * RADIXSIZE);
          
          for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
            
            float xreg_re = in[(ispan * (istep + 2)) + ll];
            float xreg_im = in[(ispan * (istep + 2)) + ll + 1];
            
            // Default direction multiplies by the twiddle as stored; the forward branch below uses
            // the conjugate.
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
    // The forward case conjugates both twiddles and reverses the sign of the j*s2 term on legs 1 and 2.
    case FFT_FLAGS_FORWARD:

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
            
            // Conjugate products, as in the other forward passes.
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
  
    // ospan = size/2 floats separates the four output rows; for size 16 and la 1, ospan is 8 and
    // mm 8, so kk = 0, 2, 4, 6 covers four groups.
    ospan = (2 * size) / RADIXSIZE;
    ispan = la;
    mm = (ospan / ispan);
  
    switch (dirflag) {

    default:
      /* Compute the first pass of the FFT filling out the first array. */
      if (ispan == (ospan / 2)) {
        // First-pass layout (la == size/4): rows 0 to 3 of the single group are 2*ispan floats
        // apart and need no twiddles.
        for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
    
          t00_re = in[ll];
          t00_im = in[ll + 1];
          
          t01_re = in[(ispan * 2) + ll];
          t01_im = in[(ispan * 2) + ll + 1];
    
          t02_re = in[(ispan * 4) + ll];
          t02_im = in[(ispan * 4) + ll + 1];
    
          t03_re = in[(ispan * 6) + ll];
          t03_im = in[(ispan * 6) + ll + 1];
    
          // Radix 4 runs as two radix-2 stages: rows 0 and 2 are combined first, then rows 1 and
          // 3.
          x00a_re = t00_re + t02_re;
          x02a_re = t00_re - t02_re;
          
          x00a_im = t00_im + t02_im;
          x02a_im = t00_im - t02_im;
          
          // Rows 1 and 3 form the second pair; x03a is the difference the j rotation acts on for
          // legs 1 and 3.
          x01a_re = t01_re + t03_re;
          x03a_re = t01_re - t03_re;
          
          x01a_im = t01_im + t03_im;
          x03a_im = t01_im - t03_im;
    
          // Leg 0 is the sum of all four rows and leg 2 the alternating sum; neither needs a
          // rotation.
          out[ll] = x00a_re + x01a_re;
          out[ll + 1] = x00a_im + x01a_im;
          
          // The default direction forms x02 + j*x03 for leg 1 and x02 - j*x03 for leg 3. The forward case
          // swaps these, matching its conjugated twiddles.
          out[ospan + ll] = x02a_re - x03a_im;
          out[ospan + ll + 1] = x02a_im + x03a_re;
    
          out[2 * ospan + ll] = x00a_re - x01a_re;
          out[2 * ospan + ll + 1] = x00a_im - x01a_im;
    
          out[3 * ospan + ll] = x02a_re + x03a_im;
          out[3 * ospan + ll + 1] = x02a_im - x03a_re;
        }
      } else {
        for (kk = 0; kk < mm; kk += 2) {
          o00_re = twids[kk * ispan];
          o00_im = twids[kk * ispan + 1];
          
          // Rows 2 and 3 take twiddles at two and three times the base float offset, entries
          // kk*ispan and 3*(kk/2)*ispan.
          o01_re = twids[2 * kk * ispan];
          o01_im = twids[2 * kk * ispan + 1];
          
          o02_re = twids[3 * kk * ispan];
          o02_im = twids[3 * kk * ispan + 1];
    
          // Group kk/2 begins at float ispan*kk*4.
          int istep = (kk * RADIXSIZE);
          
          for (ll = 0; ll < (ispan * 2); ll += 2) {    /* Initialize the butterfly indexes. */
            
            t00_re = in[(ispan * (istep + 0)) + ll];
            t00_im = in[(ispan * (istep + 0)) + ll + 1];
            
            float xreg_re = in[(ispan * (istep + 2)) + ll];
            float xreg_im = in[(ispan * (istep + 2)) + ll + 1];
            
            // Twiddled rows: t01, t02 and t03 are the inputs multiplied by their twiddles before
            // the same butterfly as in the first pass.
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
    case FFT_FLAGS_FORWARD:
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
          
          // Leg 2 needs no rotation and matches the default branch.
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
            
            // Conjugate products for the forward direction.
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

	/**
	* radix-5 FFT pass
	* @param in[]			input array
	* @param out[]			output array
	* @param twids[]		twiddle factors
	* @param size 			transform length
	* @param la				input span (can be 1)
	* @param dirflag		FFT_FLAGS_FORWARD for the conjugate-twiddle pass, anything else for the direct pass
	*/
	void radixpass_5(float in[], float out[], float twids[],
			   int size, int la, int dirflag){
		final int RADIXSIZE=5;
		// Fixed coefficients of the five-point butterfly, shared by both directions; only the
		// combining signs and the twiddle conjugation differ.
		final float s1=-1.25F,s2=0.559017F,s3=0.95105654F,s4=0.618034F;
		float t01_re,t02_re,t03_re,t04_re;
		float t01_im,t02_im,t03_im,t04_im;
		float x01a_re,x02a_re,x03a_re,x04a_re,x00a_re;
		float x01a_im,x02a_im,x03a_im,x04a_im,x00a_im;
		float x01b_re,x02b_re,x03b_re,x04b_re;
		float x01b_im,x02b_im,x03b_im,x04b_im;
		float x00a3_re,x00a2_re,x00a1_re;
		float x00a3_im,x00a2_im,x00a1_im;
		float o01_re,o02_re,o03_re,o00_re;
		float o01_im,o02_im,o03_im,o00_im;
		float xreg_re,xreg_im;
		// ospan = 2*size/5 floats between output rows; for size 25 and la 5, ospan is 10, which
		// equals 2*ispan, so the no-twiddle loop runs.
		int ospan=(2*size)/RADIXSIZE;
		int ispan=la;
		int ll,kk,mm;

		// Checked after ospan has been computed; the early return leaves out untouched for lengths
		// below 5 or a zero span.
		if (size < RADIXSIZE || la < 1)
			return;

		mm=ospan/ispan;
		switch(dirflag){
		    case FFT_FLAGS_FORWARD:	/* conjugate twiddles */
		    // Every pass except the one with la == size/5 applies twiddles: rows 1 to 4 read them
		    // at float offsets kk*ispan, 2*kk*ispan, 3*kk*ispan and 4*kk*ispan.
		    if(ispan!=ospan/2){
		    	for(kk=0;kk<mm;kk+=2){
		    		o00_re=twids[kk*ispan];
		    		o00_im=twids[kk*ispan+1];
		    		o01_re=twids[2*kk*ispan];
		    		o01_im=twids[2*kk*ispan+1];
		    		o02_re=twids[3*kk*ispan];
		    		o02_im=twids[3*kk*ispan+1];
		    		o03_re=twids[4*kk*ispan];
		    		o03_im=twids[4*kk*ispan+1];
		    		// offset*ispan is the first float of group kk/2, five rows of 2*ispan floats
		    		// each.
		    		int offset=kk*RADIXSIZE;
		    		
		    		for(ll=0;ll<2*ispan;ll+=2){
		    			xreg_re=in[ll+  2*ispan+offset*ispan];
		    			xreg_im=in[ll+1+2*ispan+offset*ispan];
		    			// Rows are loaded in the order 1, 4, 2, 3, so each symmetric pair is
		    			// formed right after its two members are loaded.
		    			t01_re=o00_re*xreg_re+o00_im*xreg_im;
		    			t01_im=o00_re*xreg_im-o00_im*xreg_re;
		    			xreg_re=in[ll+  8*ispan+offset*ispan];
		    			xreg_im=in[ll+1+8*ispan+offset*ispan];
		    			t04_re=o03_re*xreg_re+o03_im*xreg_im;
		    			t04_im=o03_re*xreg_im-o03_im*xreg_re;
		    			// Rows 1 and 4 are combined first, then rows 2 and 3, so each output needs
		    			// only these symmetric sums and differences.
		    			x01a_re=t01_re+t04_re;
		    			x04a_re=t01_re-t04_re;
		    			x01a_im=t01_im+t04_im;
		    			x04a_im=t01_im-t04_im;
		    			xreg_re=in[ll+  4*ispan+offset*ispan];
		    			xreg_im=in[ll+1+4*ispan+offset*ispan];
		    			t02_re=o01_re*xreg_re+o01_im*xreg_im;
		    			t02_im=o01_re*xreg_im-o01_im*xreg_re;
		    			xreg_re=in[ll+  6*ispan+offset*ispan];
		    			xreg_im=in[ll+1+6*ispan+offset*ispan];
		    			t03_re=o02_re*xreg_re+o02_im*xreg_im;
		    			t03_im=o02_re*xreg_im-o02_im*xreg_re;
		    			// x02a is the sum and x03a the difference of rows 2 and 3.
		    			x02a_re=t02_re+t03_re;
		    			x03a_re=t02_re-t03_re;
		    			x02a_im=t02_im+t03_im;
		    			x03a_im=t02_im-t03_im;
		    			xreg_re=in[ll+  offset*ispan];
		    			// x01b adds all four non-zero rows, so leg 0 is row 0 plus x01b; x02b
		    			// keeps the difference of the two pair sums.
		    			x02b_re=(x01a_re-x02a_re);x01b_re=(x01a_re+x02a_re);
		    			x00a_re=xreg_re+x01b_re;out[ll+kk*ispan]=x00a_re;
		    			xreg_im=in[ll+1+offset*ispan];
		    			x02b_im=(x01a_im-x02a_im);x01b_im=(x01a_im+x02a_im);
		    			x00a_im=xreg_im+x01b_im;out[ll+1+kk*ispan]=x00a_im;
		    			// x00a1 and x00a2 combine the sum terms for legs 1 and 4 and for legs 2
		    			// and 3; the s3 and s4 terms built next from the differences are added to
		    			// one leg of each pair and subtracted from the other.
		    			x01b_re=s1*x01b_re+x00a_re;x02b_re=s2*x02b_re;
		    			x00a1_re=x01b_re+x02b_re;x00a2_re=x01b_re-x02b_re;
		    			x01b_im=s1*x01b_im+x00a_im;x02b_im=s2*x02b_im;
		    			x00a1_im=x01b_im+x02b_im;x00a2_im=x01b_im-x02b_im;
		    			// x03b and x04b are built from the imaginary parts of the differences and
		    			// feed the real outputs, and the next two lines do the reverse; that
		    			// crossing forms the j rotation.
		    			x03b_re=s3*x03a_im;x04b_re=s3*x04a_im;
		    			x00a3_re=s4*x04b_re-x03b_re;
		    			x04b_re=s4*x03b_re+x04b_re;
		    			x03b_im=s3*x03a_re;x04b_im=s3*x04a_re;
		    			x00a3_im=s4*x04b_im-x03b_im;
		    			x04b_im=s4*x03b_im+x04b_im;
		    			// Forward case: leg 1 takes +x04b in the real part and -x04b in the
		    			// imaginary part; the default branch below reverses both signs.
		    			out[ll+kk*ispan+ospan]=x00a1_re+x04b_re;out[ll+1+kk*ispan+ospan]=x00a1_im-x04b_im;
		    			out[ll+kk*ispan+2*ospan]=x00a2_re+x00a3_re;out[ll+1+kk*ispan+2*ospan]=x00a2_im-x00a3_im;
		    			out[ll+kk*ispan+3*ospan]=x00a2_re-x00a3_re;out[ll+1+kk*ispan+3*ospan]=x00a2_im+x00a3_im;
		    			out[ll+kk*ispan+4*ospan]=x00a1_re-x04b_re;out[ll+1+kk*ispan+4*ospan]=x00a1_im+x04b_im;
		    		}
		    	}
		    }else{ /* last pass - no twiddle multiplications needed*/
		    	// Single group: rows are read at fixed offsets of 2, 4, 6 and 8 times ispan.
		    	for (ll=0;ll<2*ispan;ll+=2){
		    		t01_re=in[  2*ispan+ll]; t01_im=in[1+2*ispan+ll];
		    		t04_re=in[  8*ispan+ll]; t04_im=in[1+8*ispan+ll];
		    		x01a_re=t01_re+t04_re; x04a_re=t01_re-t04_re;
		    		x01a_im=t01_im+t04_im; x04a_im=t01_im-t04_im;
		    		t02_re=in[  4*ispan+ll]; t02_im=in[1+4*ispan+ll];
		    		t03_re=in[  6*ispan+ll]; t03_im=in[1+6*ispan+ll];
		    		x02a_re=t02_re+t03_re; x03a_re=t02_re-t03_re;
		    		x02a_im=t02_im+t03_im; x03a_im=t02_im-t03_im;
		    		xreg_re=in[  ll];
		    		x02b_re=(x01a_re-x02a_re);x01b_re=(x01a_re+x02a_re);
		    		x00a_re=xreg_re+x01b_re;out[ll]=x00a_re;
		    		xreg_im=in[1+ll];
		    		x02b_im=(x01a_im-x02a_im);x01b_im=(x01a_im+x02a_im);
		    		x00a_im=xreg_im+x01b_im;out[1+ll]=x00a_im;
		    		x01b_re=s1*x01b_re+x00a_re;x02b_re=s2*x02b_re;
		    		x00a1_re=x01b_re+x02b_re;x00a2_re=x01b_re-x02b_re;
		    		x01b_im=s1*x01b_im+x00a_im;x02b_im=s2*x02b_im;
		    		x00a1_im=x01b_im+x02b_im;x00a2_im=x01b_im-x02b_im;
		    		x03b_re=s3*x03a_im;x04b_re=s3*x04a_im;
		    		x00a3_re=s4*x04b_re-x03b_re;
		    		x04b_re=s4*x03b_re+x04b_re;
		    		x03b_im=s3*x03a_re;x04b_im=s3*x04a_re;
		    		x00a3_im=s4*x04b_im-x03b_im;
		    		x04b_im=s4*x03b_im+x04b_im;
		    		out[ll+ospan]=x00a1_re+x04b_re;out[ll+1+ospan]=x00a1_im-x04b_im;
		    		out[ll+2*ospan]=x00a2_re+x00a3_re;out[ll+1+2*ospan]=x00a2_im-x00a3_im;
		    		out[ll+3*ospan]=x00a2_re-x00a3_re;out[ll+1+3*ospan]=x00a2_im+x00a3_im;
		    		out[ll+4*ospan]=x00a1_re-x04b_re;out[ll+1+4*ospan]=x00a1_im+x04b_im;
		    	}
		    }
		    break;
	    default:			/* direct transform*/
		    if(ispan!=ospan/2){
		    	for(kk=0;kk<mm;kk+=2){
		    		o00_re=twids[kk*ispan];
		    		o00_im=twids[kk*ispan+1];
		    		o01_re=twids[2*kk*ispan];
		    		o01_im=twids[2*kk*ispan+1];
		    		o02_re=twids[3*kk*ispan];
		    		o02_im=twids[3*kk*ispan+1];
		    		o03_re=twids[4*kk*ispan];
		    		o03_im=twids[4*kk*ispan+1];
		    		int offset=kk*RADIXSIZE;
		    		for(ll=0;ll<2*ispan;ll+=2){
		    			xreg_re=in[ll+  2*ispan+offset*ispan];
		    			xreg_im=in[ll+1+2*ispan+offset*ispan];
		    			// Direct product o*x, the unconjugated twiddle.
		    			t01_re=o00_re*xreg_re-o00_im*xreg_im;
		    			t01_im=o00_re*xreg_im+o00_im*xreg_re;
		    			xreg_re=in[ll+  8*ispan+offset*ispan];
		    			xreg_im=in[ll+1+8*ispan+offset*ispan];
		    			t04_re=o03_re*xreg_re-o03_im*xreg_im;
		    			t04_im=o03_re*xreg_im+o03_im*xreg_re;
		    			x01a_re=t01_re+t04_re;x04a_re=t01_re-t04_re;
		    			x01a_im=t01_im+t04_im;x04a_im=t01_im-t04_im;
		    			xreg_re=in[ll+  4*ispan+offset*ispan];
		    			xreg_im=in[ll+1+4*ispan+offset*ispan];
		    			t02_re=o01_re*xreg_re-o01_im*xreg_im;
		    			t02_im=o01_re*xreg_im+o01_im*xreg_re;
		    			xreg_re=in[ll+  6*ispan+offset*ispan];
		    			xreg_im=in[ll+1+6*ispan+offset*ispan];
		    			t03_re=o02_re*xreg_re-o02_im*xreg_im;
		    			t03_im=o02_re*xreg_im+o02_im*xreg_re;
		    			x02a_re=t02_re+t03_re;x03a_re=t02_re-t03_re;
		    			x02a_im=t02_im+t03_im;x03a_im=t02_im-t03_im;
		    			xreg_re=in[ll+  offset*ispan];
		    			x02b_re=(x01a_re-x02a_re);x01b_re=(x01a_re+x02a_re);
		    			x00a_re=xreg_re+x01b_re;out[ll+kk*ispan]=x00a_re;
		    			xreg_im=in[ll+1+offset*ispan];
		    			x02b_im=(x01a_im-x02a_im);x01b_im=(x01a_im+x02a_im);
		    			x00a_im=xreg_im+x01b_im;out[ll+1+kk*ispan]=x00a_im;
		    			x01b_re=s1*x01b_re+x00a_re;x02b_re=s2*x02b_re;
		    			x00a1_re=x01b_re+x02b_re;x00a2_re=x01b_re-x02b_re;
		    			x01b_im=s1*x01b_im+x00a_im;x02b_im=s2*x02b_im;
		    			x00a1_im=x01b_im+x02b_im;
		    			x00a2_im=x01b_im-x02b_im;
		    			x03b_re=s3*x03a_im;x04b_re=s3*x04a_im;
		    			x00a3_re=s4*x04b_re-x03b_re;
		    			x04b_re=s4*x03b_re+x04b_re;
		    			x03b_im=s3*x03a_re;x04b_im=s3*x04a_re;
		    			x00a3_im=s4*x04b_im-x03b_im;
		    			x04b_im=s4*x03b_im+x04b_im;
		    			// Legs 1 to 4 take the opposite signs from the forward case, so leg 1 here
		    			// matches leg 4 there.
		    			out[ll+kk*ispan+ospan]=x00a1_re-x04b_re;out[ll+1+kk*ispan+ospan]=x00a1_im+x04b_im;
		    			out[ll+kk*ispan+2*ospan]=x00a2_re-x00a3_re;out[ll+1+kk*ispan+2*ospan]=x00a2_im+x00a3_im;
		    			out[ll+kk*ispan+3*ospan]=x00a2_re+x00a3_re;out[ll+1+kk*ispan+3*ospan]=x00a2_im-x00a3_im;
		    			out[ll+kk*ispan+4*ospan]=x00a1_re+x04b_re;out[ll+1+kk*ispan+4*ospan]=x00a1_im-x04b_im;
		    		}
		    	}
		    }else{			/* last pass - no twiddle multiplications needed*/
		    	for (ll=0;ll<2*ispan;ll+=2) {
		    		t01_re=in[  2*ispan+ll];t01_im=in[1+2*ispan+ll];
		    		t04_re=in[  8*ispan+ll];t04_im=in[1+8*ispan+ll];
		    		x01a_re=t01_re+t04_re;x04a_re=t01_re-t04_re;
		    		x01a_im=t01_im+t04_im;x04a_im=t01_im-t04_im;
		    		t02_re=in[  4*ispan+ll];t02_im=in[1+4*ispan+ll];
		    		t03_re=in[  6*ispan+ll];t03_im=in[1+6*ispan+ll];
		    		x02a_re=t02_re+t03_re;x03a_re=t02_re-t03_re;
		    		x02a_im=t02_im+t03_im;x03a_im=t02_im-t03_im;
		    		xreg_re=in[  ll];
		    		x02b_re=(x01a_re-x02a_re);x01b_re=(x01a_re+x02a_re);
		    		x00a_re=xreg_re+x01b_re;out[ll]=x00a_re;
		    		xreg_im=in[1+ll];
		    		x02b_im=(x01a_im-x02a_im);x01b_im=(x01a_im+x02a_im);
		    		x00a_im=xreg_im+x01b_im;out[1+ll]=x00a_im;
		    		x01b_re=s1*x01b_re+x00a_re;x02b_re=s2*x02b_re;
		    		x00a1_re=x01b_re+x02b_re;x00a2_re=x01b_re-x02b_re;
		    		x01b_im=s1*x01b_im+x00a_im;x02b_im=s2*x02b_im;
		    		x00a1_im=x01b_im+x02b_im;x00a2_im=x01b_im-x02b_im;
		    		x03b_re=s3*x03a_im;x04b_re=s3*x04a_im;
		    		x00a3_re=s4*x04b_re-x03b_re;
		    		x04b_re=s4*x03b_re+x04b_re;
		    		x03b_im=s3*x03a_re;x04b_im=s3*x04a_re;
		    		x00a3_im=s4*x04b_im-x03b_im;
		    		x04b_im=s4*x03b_im+x04b_im;
		    		// These outputs use the same signs as the twiddled default loop above.
		    		out[ll+ospan]=x00a1_re-x04b_re;out[ll+1+ospan]=x00a1_im+x04b_im;
		    		out[ll+2*ospan]=x00a2_re-x00a3_re;out[ll+1+2*ospan]=x00a2_im+x00a3_im;
		    		out[ll+3*ospan]=x00a2_re+x00a3_re;out[ll+1+3*ospan]=x00a2_im-x00a3_im;
		    		out[ll+4*ospan]=x00a1_re+x04b_re;out[ll+1+4*ospan]=x00a1_im-x04b_im;
		    	}
		    }
		}
		
	}

/**
 * The radix-8 pass works on float arrays that hold each complex value as a real and an imaginary
 * part side by side.
 */
	/* One radix-8 butterfly pass over interleaved complex data; FFT_FLAGS_FORWARD uses the conjugated twiddles. */
	void radixpass_8( float[] in, float[] out, float[] twids, int size, int la, int dirflag )
	   {
	       // RADIXSIZE and s1 are shared by all four loops; the forward and default branches
	       // differ only in twiddle conjugation and in which output of each mirrored pair (1/7,
	       // 2/6, 3/5) receives the sum.
	       final int RADIXSIZE = 8;
	   	final float s1 = (float)0.70710677; /* sqrt(2)/2 */
	
	   	/* too small for a radix-8 pass: leave the output untouched */
	   	if(size < RADIXSIZE || la < 1) return;
	
	   	// ospan = size/4 floats; for size 64 the first pass has la 8 and ospan 16, so the
	   	// no-twiddle loop runs, and the second has la 1, mm 16 and eight groups.
	   	int ospan = (2*size)/RADIXSIZE;
	   	int ispan = la;
	   	int mm = ospan/ispan;
	   	float o00_re, o00_im;
	   	float o01_re, o01_im;
	   	float o02_re, o02_im;
	   	float o03_re, o03_im;
	   	float o04_re, o04_im;
	   	float o05_re, o05_im;
	   	float o06_re, o06_im;
	   	float xreg_re, xreg_im;
	   	float t00_re, t00_im;
	   	float t01_re, t01_im;
	   	float t02_re, t02_im;
	   	float t03_re, t03_im;
	   	float t04_re, t04_im;
	   	float t05_re, t05_im;
	   	float t06_re, t06_im;
	   	float t07_re, t07_im;
	   	float x00a_re, x00a_im;
	   	float x01a_re, x01a_im;
	   	float x02a_re, x02a_im;
	   	float x03a_re, x03a_im;
	   	float x04a_re, x04a_im;
	   	float x05a_re, x05a_im;
	   	float x06a_re, x06a_im;
	   	float x07a_re, x07a_im;
	   	float x00b_re, x00b_im;
	   	float x01b_re, x01b_im;
	   	float x02b_re, x02b_im;
	   	float x03b_re, x03b_im;
	   	float x04b_re, x04b_im;
	   	float x05b_re, x05b_im; 
	   	float x06b_re, x06b_im; 
	   	float x07b_re, x07b_im;
	   	float x05c_re, x05c_im; 
	   	float x07c_re, x07c_im;
	   	float x05d_re, x05d_im; 
	   	float x07d_re, x07d_im;
	   	switch(dirflag)
	   	{
	   		case FFT_FLAGS_FORWARD:
	   			// First pass (la == size/8): rows are read 2*ispan floats apart with no twiddles.
	   			if(ispan==ospan/2) 
 	        	{
		   		for(int ll = 0; ll < 2*ispan; ll+=2)	
	   			{
	   				t00_re = in[(0*ispan)+ll];
	   				t00_im = in[(0*ispan)+ll+1];	    						
	   				t01_re = in[(2*ispan)+ll];
	   				t01_im = in[(2*ispan)+ll+1];
	   				t02_re = in[(4*ispan)+ll];
	   				t02_im = in[(4*ispan)+ll+1];
	   				t03_re = in[(6*ispan)+ll];
	   				t03_im = in[(6*ispan)+ll+1];
	   				
	   				t04_re = in[(8*ispan)+ll];
	   				t04_im = in[(8*ispan)+ll+1];	    						
	   				t05_re = in[(10*ispan)+ll];
	   				t05_im = in[(10*ispan)+ll+1];
	   				t06_re = in[(12*ispan)+ll];
	   				t06_im = in[(12*ispan)+ll+1];
	   				t07_re = in[(14*ispan)+ll];
	   				t07_im = in[(14*ispan)+ll+1];
	   				
	   				// First radix-2 stage on rows 0/4 and 2/6, the even inputs, which are combined
	   				// below into outputs 0, 2, 4 and 6.
	   				x04a_re = t00_re - t04_re;
	   				x00a_re = t00_re + t04_re;
	   				x02a_re = t02_re + t06_re;
	   				x06a_re = t02_re - t06_re;
	
	   				x00b_re = x00a_re + x02a_re;
	   				x02b_re = x00a_re - x02a_re;
	   				x04a_im = t00_im - t04_im;
	   				x00a_im = t00_im + t04_im;
	   				x02a_im = t02_im + t06_im;
	   				x06a_im = t02_im - t06_im;
	
	   				x00b_im = x00a_im + x02a_im;
	   				x02b_im = x00a_im - x02a_im;
	
	   				// The same stage for the odd rows 1/5 and 3/7.
	   				x05a_re = t01_re - t05_re;
	   				x01a_re = t01_re + t05_re;
	   				x03a_re = t03_re + t07_re;
	   				x07a_re = t03_re - t07_re;
	
	   				x01b_re = x01a_re + x03a_re;
	   				x03b_re = x01a_re - x03a_re;
	   				x05a_im = t01_im - t05_im;
	   				x01a_im = t01_im + t05_im;
	   				x03a_im = t03_im + t07_im;
	   				x07a_im = t03_im - t07_im;
	
	   				x01b_im = x01a_im + x03a_im;
	   				x03b_im = x01a_im - x03a_im;
	
	   				// Outputs 0 and 4 come from the even-row sums and need no rotation.
	   				out[(0*ospan)+ll] = x00b_re + x01b_re;
	   				out[(0*ospan)+ll+1] = x00b_im + x01b_im;
	   				out[(4*ospan)+ll] = x00b_re - x01b_re;
	   				out[(4*ospan)+ll+1] = x00b_im - x01b_im;
	
	   				// Outputs 2 and 6 rotate x03b a quarter turn by crossing parts: in this
	   				// forward branch output 2 is x02b - j*x03b.
	   				out[(2*ospan)+ll] = x02b_re + x03b_im;
	   				out[(2*ospan)+ll+1] = x02b_im - x03b_re;
	   				
	   				out[(6*ospan)+ll] = x02b_re - x03b_im;
	   				out[(6*ospan)+ll+1] = x02b_im + x03b_re;
	
	   				// The odd differences are combined and rotated with s1 to form outputs 1, 3, 5
	   				// and 7.
	   				x07b_re = x05a_re + x07a_re;
	   				x05b_re = x05a_re - x07a_re;
	   				x07b_im = x05a_im + x07a_im;
	   				x05b_im = x05a_im - x07a_im;
	
	   				x05c_re = s1*x05b_re;
	   				x04b_re = x04a_re + x05c_re;
	   				x05d_re = x04a_re - x05c_re;
	   				x05c_im = s1*x05b_im;
	   				x04b_im = x04a_im + x05c_im;
	   				x05d_im = x04a_im - x05c_im;
	
	   				// Real and imaginary parts are crossed here: x07c_re comes from x07b_im and
	   				// x06b_re from x06a_im, which is how the j rotations appear without complex
	   				// multiplies.
	   				x07c_re = s1*x07b_im;
	   				x06b_re = x06a_im + x07c_re;
	   				x07d_re = x06a_im - x07c_re;
	   				x07c_im = s1*x07b_re;
	   				x06b_im = x06a_re + x07c_im;
	   				x07d_im = x07c_im - x06a_re;
	
	   				// Outputs 1 and 7 share x04b and x06b; output 1 takes the difference in the
	   				// imaginary part here, and the default branch takes the sum.
	   				out[(1*ospan)+ll] = x04b_re + x06b_re;
	   				out[(1*ospan)+ll+1] = x04b_im - x06b_im;
	   						
	   				out[(7*ospan)+ll] = x04b_re - x06b_re;
	   				out[(7*ospan)+ll+1] = x04b_im + x06b_im;
	
	   				out[(3*ospan)+ll] = x05d_re - x07d_re;
	   				out[(3*ospan)+ll+1] = x05d_im - x07d_im;
	
	   				out[(5*ospan)+ll] = x05d_re + x07d_re;
	   				out[(5*ospan)+ll+1] = x05d_im + x07d_im;
	   			}
 	        	}
 	        else
 	        	{
				// Later passes: seven twiddles per group, at one to seven times the base float
				// offset kk*ispan.
				for(int kk = 0; kk < mm; kk+=2) 
           		{
           			o00_re = twids[(kk*ispan)];
                   o00_im = twids[(kk*ispan)+1];
                   o01_re = twids[(2*kk*ispan)];
                   o01_im = twids[(2*kk*ispan)+1];
                   o02_re = twids[(3*kk*ispan)];
                   o02_im = twids[(3*kk*ispan)+1];
                   o03_re = twids[(4*kk*ispan)];
                   o03_im = twids[(4*kk*ispan)+1];
			       o04_re = twids[(5*kk*ispan)];
           		o04_im = twids[(5*kk*ispan)+1];
	        		o05_re = twids[(6*kk*ispan)];
                   o05_im = twids[(6*kk*ispan)+1];
                   o06_re = twids[(7*kk*ispan)];
                   o06_im = twids[(7*kk*ispan)+1];
                   // Group kk/2 starts at float ispan*kk*8.
                   int istep = (kk*RADIXSIZE);
                   for(int ll = 0; ll < 2*ispan; ll+=2)
	   			{
	   				t00_re = in[((istep+0)*ispan)+ll];
                       t00_im = in[((istep+0)*ispan)+ll+1];
		              xreg_re = in[((istep+2)*ispan)+ll];
	              	xreg_im = in[((istep+2)*ispan)+ll+1];
	              	// Conjugated products for the forward direction.
	              	t01_re = (o00_re*xreg_re)+(o00_im*xreg_im);
                   t01_im = (o00_re*xreg_im)-(o00_im*xreg_re);
	              	xreg_re = in[((istep+4)*ispan)+ll];
	              	xreg_im = in[((istep+4)*ispan)+ll+1];
			       t02_re = (o01_re*xreg_re)+(o01_im*xreg_im);
                   t02_im = (o01_re*xreg_im)-(o01_im*xreg_re);
	              	xreg_re = in[((istep+6)*ispan)+ll];
	              	xreg_im = in[((istep+6)*ispan)+ll+1];
	              	t03_re = (o02_re*xreg_re)+(o02_im*xreg_im);
                   t03_im = (o02_re*xreg_im)-(o02_im*xreg_re);
	              	xreg_re = in[((istep+8)*ispan)+ll];
	              	xreg_im = in[((istep+8)*ispan)+ll+1];
	              	t04_re = (o03_re*xreg_re)+(o03_im*xreg_im);
                   t04_im = (o03_re*xreg_im)-(o03_im*xreg_re);

		              xreg_re = in[((istep+10)*ispan)+ll];
	              	xreg_im = in[((istep+10)*ispan)+ll+1];
	              	t05_re = (o04_re*xreg_re)+(o04_im*xreg_im);
                   t05_im = (o04_re*xreg_im)-(o04_im*xreg_re);
	              	xreg_re = in[((istep+12)*ispan)+ll];
	              	xreg_im = in[((istep+12)*ispan)+ll+1];
	              	t06_re = (o05_re*xreg_re)+(o05_im*xreg_im);
                   t06_im = (o05_re*xreg_im)-(o05_im*xreg_re);
	              	xreg_re = in[((istep+14)*ispan)+ll];
	              	xreg_im = in[((istep+14)*ispan)+ll+1];
	              	t07_re = (o06_re*xreg_re)+(o06_im*xreg_im);
                   t07_im = (o06_re*xreg_im)-(o06_im*xreg_re);

                       x04a_re = t00_re - t04_re;
		              x00a_re = t00_re + t04_re;
		              x02a_re = t02_re + t06_re;
		              x06a_re = t02_re - t06_re;

		              x00b_re = x00a_re + x02a_re;
	              	x02b_re = x00a_re - x02a_re;
	              	x04a_im = t00_im - t04_im;
	              	x00a_im = t00_im + t04_im;
	              	x02a_im = t02_im + t06_im;
	              	x06a_im = t02_im - t06_im;

	              	x00b_im = x00a_im + x02a_im;
	              	x02b_im = x00a_im - x02a_im;

	              	x05a_re = t01_re - t05_re;
	              	x01a_re = t01_re + t05_re;
	              	x03a_re = t03_re + t07_re;
	              	x07a_re = t03_re - t07_re;

	              	x01b_re = x01a_re + x03a_re;
	              	x03b_re = x01a_re - x03a_re;
	              	x05a_im = t01_im - t05_im;
	              	x01a_im = t01_im + t05_im;
	              	x03a_im = t03_im + t07_im;
	              	x07a_im = t03_im - t07_im;

	              	x01b_im = x01a_im + x03a_im;
	              	x03b_im = x01a_im - x03a_im;

	              	// Outputs of group kk go to float kk*ispan in each of the eight rows, ospan
	              	// floats apart.
	              	out[(kk*ispan)+(0*ospan)+ll] = x00b_re + x01b_re;
	              	out[(kk*ispan)+(0*ospan)+ll+1] = x00b_im + x01b_im;
	              	out[(kk*ispan)+(4*ospan)+ll] = x00b_re - x01b_re;
	              	out[(kk*ispan)+(4*ospan)+ll+1] = x00b_im - x01b_im;

	              	out[(kk*ispan)+(2*ospan)+ll] = x02b_re + x03b_im;
	              	out[(kk*ispan)+(2*ospan)+ll+1] = x02b_im - x03b_re;
	              	
	              	out[(kk*ispan)+(6*ospan)+ll] = x02b_re - x03b_im;
	              	out[(kk*ispan)+(6*ospan)+ll+1] = x02b_im + x03b_re;

	              	x07b_re = x05a_re + x07a_re;
	              	x05b_re = x05a_re - x07a_re;
	              	x07b_im = x05a_im + x07a_im;
	              	x05b_im = x05a_im - x07a_im;

	              	x05c_re = s1*x05b_re;
	              	x04b_re = x04a_re + x05c_re;
	              	x05d_re = x04a_re - x05c_re;
		              x05c_im = s1*x05b_im;
		              x04b_im = x04a_im + x05c_im;
		              x05d_im = x04a_im - x05c_im;

	              	x07c_re = s1*x07b_im;
	              	x06b_re = x06a_im + x07c_re;
	              	x07d_re = x06a_im - x07c_re;
	              	x07c_im = s1*x07b_re;
	              	x06b_im = x06a_re + x07c_im;
	              	x07d_im = x07c_im - x06a_re;

	              	out[(kk*ispan)+(1*ospan)+ll] = x04b_re + x06b_re;
	              	out[(kk*ispan)+(1*ospan)+ll+1] = x04b_im - x06b_im;
	            		     	
	              	out[(kk*ispan)+(7*ospan)+ll] = x04b_re - x06b_re;
	              	out[(kk*ispan)+(7*ospan)+ll+1] = x04b_im + x06b_im;

	              	out[(kk*ispan)+(3*ospan)+ll] = x05d_re - x07d_re;
	              	out[(kk*ispan)+(3*ospan)+ll+1] = x05d_im - x07d_im;

	              	out[(kk*ispan)+(5*ospan)+ll] = x05d_re + x07d_re;
	              	out[(kk*ispan)+(5*ospan)+ll+1] = x05d_im + x07d_im;
			}
			}
           }
	      break;
	      default:	
	      	// Any dirflag other than FFT_FLAGS_FORWARD lands here, including invalid values. Twiddles are applied
	      	// unconjugated and the plus and minus i rotations take the opposite sign.
	      	if(ispan==ospan/2) 
 	        	{
		   		for(int ll = 0; ll < 2*ispan; ll+=2)	
	   			{
	   				t00_re = in[(0*ispan)+ll];
	   				t00_im = in[(0*ispan)+ll+1];	    						
	   				t01_re = in[(2*ispan)+ll];
	   				t01_im = in[(2*ispan)+ll+1];
	   				t02_re = in[(4*ispan)+ll];
	   				t02_im = in[(4*ispan)+ll+1];
	   				t03_re = in[(6*ispan)+ll];
	   				t03_im = in[(6*ispan)+ll+1];
	   				
	   				t04_re = in[(8*ispan)+ll];
	   				t04_im = in[(8*ispan)+ll+1];	    						
	   				t05_re = in[(10*ispan)+ll];
	   				t05_im = in[(10*ispan)+ll+1];
	   				t06_re = in[(12*ispan)+ll];
	   				t06_im = in[(12*ispan)+ll+1];
	   				t07_re = in[(14*ispan)+ll];
	   				t07_im = in[(14*ispan)+ll+1];
	   				
	   				x04a_re = t00_re - t04_re;
	   				x00a_re = t00_re + t04_re;
	   				x02a_re = t02_re + t06_re;
	   				x06a_re = t02_re - t06_re;
	
	   				x00b_re = x00a_re + x02a_re;
	   				x02b_re = x00a_re - x02a_re;
	   				x04a_im = t00_im - t04_im;
	   				x00a_im = t00_im + t04_im;
	   				x02a_im = t02_im + t06_im;
	   				x06a_im = t02_im - t06_im;
	
	   				x00b_im = x00a_im + x02a_im;
	   				x02b_im = x00a_im - x02a_im;
	
	   				x05a_re = t01_re - t05_re;
	   				x01a_re = t01_re + t05_re;
	   				x03a_re = t03_re + t07_re;
	   				x07a_re = t03_re - t07_re;
	
	   				x01b_re = x01a_re + x03a_re;
	   				x03b_re = x01a_re - x03a_re;
	   				x05a_im = t01_im - t05_im;
	   				x01a_im = t01_im + t05_im;
	   				x03a_im = t03_im + t07_im;
	   				x07a_im = t03_im - t07_im;
	
	   				x01b_im = x01a_im + x03a_im;
	   				x03b_im = x01a_im - x03a_im;
	
	   				// Outputs 0 and 4 match the forward case; outputs 2 and 6 exchange formulas.
	   				out[(0*ospan)+ll] = x00b_re + x01b_re;
	   				out[(0*ospan)+ll+1] = x00b_im + x01b_im;
	   				out[(4*ospan)+ll] = x00b_re - x01b_re;
	   				out[(4*ospan)+ll+1] = x00b_im - x01b_im;
	
	   				out[(2*ospan)+ll] = x02b_re - x03b_im;
	   				out[(2*ospan)+ll+1] = x02b_im + x03b_re;
	   				
	   				out[(6*ospan)+ll] = x02b_re + x03b_im;
	   				out[(6*ospan)+ll+1] = x02b_im - x03b_re;
	
	   				x07b_re = x05a_re + x07a_re;
	   				x05b_re = x05a_re - x07a_re;
	   				x07b_im = x05a_im + x07a_im;
	   				x05b_im = x05a_im - x07a_im;
	
	   				x05c_re = s1*x05b_re;
	   				x04b_re = x04a_re + x05c_re;
	   				x05d_re = x04a_re - x05c_re;
	   				x05c_im = s1*x05b_im;
	   				x04b_im = x04a_im + x05c_im;
	   				x05d_im = x04a_im - x05c_im;
	
	   				x07c_re = s1*x07b_im;
	   				x06b_re = x06a_im + x07c_re;
	   				x07d_re = x06a_im - x07c_re;
	   				x07c_im = s1*x07b_re;
	   				x06b_im = x06a_re + x07c_im;
	   				x07d_im = x07c_im - x06a_re;
	
	   				// Outputs 1/7 and 3/5 also exchange, completing the conjugate mirror of the
	   				// forward kernel.
	   				out[(1*ospan)+ll] = x04b_re - x06b_re;
	   				out[(1*ospan)+ll+1] = x04b_im + x06b_im;
	   						
	   				out[(7*ospan)+ll] = x04b_re + x06b_re;
	   				out[(7*ospan)+ll+1] = x04b_im - x06b_im;
	
	   				out[(3*ospan)+ll] = x05d_re + x07d_re;
	   				out[(3*ospan)+ll+1] = x05d_im + x07d_im;
	
	   				out[(5*ospan)+ll] = x05d_re - x07d_re;
	   				out[(5*ospan)+ll+1] = x05d_im - x07d_im;
	   			}
 	        	}
 	        else
 	        	{
				for(int kk = 0; kk < mm; kk+=2) 
           		{
           			o00_re = twids[(kk*ispan)];
                   o00_im = twids[(kk*ispan)+1];
                   o01_re = twids[(2*kk*ispan)];
                   o01_im = twids[(2*kk*ispan)+1];
                   o02_re = twids[(3*kk*ispan)];
                   o02_im = twids[(3*kk*ispan)+1];
                   o03_re = twids[(4*kk*ispan)];
                   o03_im = twids[(4*kk*ispan)+1];
			       o04_re = twids[(5*kk*ispan)];
           		o04_im = twids[(5*kk*ispan)+1];
	        		o05_re = twids[(6*kk*ispan)];
                   o05_im = twids[(6*kk*ispan)+1];
                   o06_re = twids[(7*kk*ispan)];
                   o06_im = twids[(7*kk*ispan)+1];
                   int istep = (kk*RADIXSIZE);
                   for(int ll = 0; ll < 2*ispan; ll+=2)
	   			{
	   				t00_re = in[((istep+0)*ispan)+ll];
                       t00_im = in[((istep+0)*ispan)+ll+1];
		              xreg_re = in[((istep+2)*ispan)+ll];
	              	xreg_im = in[((istep+2)*ispan)+ll+1];
	              	// Unconjugated products o*x.
	              	t01_re = (o00_re*xreg_re)-(o00_im*xreg_im);
                   t01_im = (o00_re*xreg_im)+(o00_im*xreg_re);
	              	xreg_re = in[((istep+4)*ispan)+ll];
	              	xreg_im = in[((istep+4)*ispan)+ll+1];
			       t02_re = (o01_re*xreg_re)-(o01_im*xreg_im);
                   t02_im = (o01_re*xreg_im)+(o01_im*xreg_re);
	              	xreg_re = in[((istep+6)*ispan)+ll];
	              	xreg_im = in[((istep+6)*ispan)+ll+1];
	              	t03_re = (o02_re*xreg_re)-(o02_im*xreg_im);
                   t03_im = (o02_re*xreg_im)+(o02_im*xreg_re);
	              	xreg_re = in[((istep+8)*ispan)+ll];
	              	xreg_im = in[((istep+8)*ispan)+ll+1];
	              	t04_re = (o03_re*xreg_re)-(o03_im*xreg_im);
                   t04_im = (o03_re*xreg_im)+(o03_im*xreg_re);

		              xreg_re = in[((istep+10)*ispan)+ll];
	              	xreg_im = in[((istep+10)*ispan)+ll+1];
	              	t05_re = (o04_re*xreg_re)-(o04_im*xreg_im);
                   t05_im = (o04_re*xreg_im)+(o04_im*xreg_re);
	              	xreg_re = in[((istep+12)*ispan)+ll];
	              	xreg_im = in[((istep+12)*ispan)+ll+1];
	              	t06_re = (o05_re*xreg_re)-(o05_im*xreg_im);
                   t06_im = (o05_re*xreg_im)+(o05_im*xreg_re);
	              	xreg_re = in[((istep+14)*ispan)+ll];
	              	xreg_im = in[((istep+14)*ispan)+ll+1];
	              	t07_re = (o06_re*xreg_re)-(o06_im*xreg_im);
                   t07_im = (o06_re*xreg_im)+(o06_im*xreg_re);

                       x04a_re = t00_re - t04_re;
		              x00a_re = t00_re + t04_re;
		              x02a_re = t02_re + t06_re;
		              x06a_re = t02_re - t06_re;

		              x00b_re = x00a_re + x02a_re;
	              	x02b_re = x00a_re - x02a_re;
	              	x04a_im = t00_im - t04_im;
	              	x00a_im = t00_im + t04_im;
	              	x02a_im = t02_im + t06_im;
	              	x06a_im = t02_im - t06_im;

	              	x00b_im = x00a_im + x02a_im;
	              	x02b_im = x00a_im - x02a_im;

	              	x05a_re = t01_re - t05_re;
	              	x01a_re = t01_re + t05_re;
	              	x03a_re = t03_re + t07_re;
	              	x07a_re = t03_re - t07_re;

	              	x01b_re = x01a_re + x03a_re;
	              	x03b_re = x01a_re - x03a_re;
	              	x05a_im = t01_im - t05_im;
	              	x01a_im = t01_im + t05_im;
	              	x03a_im = t03_im + t07_im;
	              	x07a_im = t03_im - t07_im;

	              	x01b_im = x01a_im + x03a_im;
	              	x03b_im = x01a_im - x03a_im;

	              	out[(kk*ispan)+(0*ospan)+ll] = x00b_re + x01b_re;
	              	out[(kk*ispan)+(0*ospan)+ll+1] = x00b_im + x01b_im;
	              	out[(kk*ispan)+(4*ospan)+ll] = x00b_re - x01b_re;
	              	out[(kk*ispan)+(4*ospan)+ll+1] = x00b_im - x01b_im;

	              	out[(kk*ispan)+(2*ospan)+ll] = x02b_re - x03b_im;
	              	out[(kk*ispan)+(2*ospan)+ll+1] = x02b_im + x03b_re;
	              	
	              	out[(kk*ispan)+(6*ospan)+ll] = x02b_re + x03b_im;
	              	out[(kk*ispan)+(6*ospan)+ll+1] = x02b_im - x03b_re;

	              	x07b_re = x05a_re + x07a_re;
	              	x05b_re = x05a_re - x07a_re;
	              	x07b_im = x05a_im + x07a_im;
	              	x05b_im = x05a_im - x07a_im;

	              	x05c_re = s1*x05b_re;
	              	x04b_re = x04a_re + x05c_re;
	              	x05d_re = x04a_re - x05c_re;
		              x05c_im = s1*x05b_im;
		              x04b_im = x04a_im + x05c_im;
		              x05d_im = x04a_im - x05c_im;

	              	x07c_re = s1*x07b_im;
	              	x06b_re = x06a_im + x07c_re;
	              	x07d_re = x06a_im - x07c_re;
	              	x07c_im = s1*x07b_re;
	              	x06b_im = x06a_re + x07c_im;
	              	x07d_im = x07c_im - x06a_re;

	              	out[(kk*ispan)+(1*ospan)+ll] = x04b_re - x06b_re;
	              	out[(kk*ispan)+(1*ospan)+ll+1] = x04b_im + x06b_im;
	            		     	
	              	out[(kk*ispan)+(7*ospan)+ll] = x04b_re + x06b_re;
	              	out[(kk*ispan)+(7*ospan)+ll+1] = x04b_im - x06b_im;

	              	out[(kk*ispan)+(3*ospan)+ll] = x05d_re + x07d_re;
	              	out[(kk*ispan)+(3*ospan)+ll+1] = x05d_im + x07d_im;

	              	out[(kk*ispan)+(5*ospan)+ll] = x05d_re - x07d_re;
	              	out[(kk*ispan)+(5*ospan)+ll+1] = x05d_im - x07d_im;
			}
			}
           }
	      	
        }
    }

    /**
     * Performs one radix-16 pass over interleaved complex data: even float indices hold real parts
     * and odd ones hold imaginary parts. For a size that is a multiple of 8, the pass reads and
     * writes floats 0 .. 2*size-1 of in and out, which is size complex values. la becomes the
     * input sub-block length in complex values. Each of the 16 outputs of a butterfly is stored
     * ospan floats after the previous one, in bin order 0..15. dirflag FFT_FLAGS_FORWARD selects the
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
        final float s1 = 0.70710677F; // cos(pi/4)
        final float s2 = 1.4142135F; // sqrt(2)
        final float s3 = 0.9238795F; // cos(pi/8)
        final float s4 = 0.38268343F; // cos(3pi/8)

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

        // ospan = size/8 floats. For size 4096, radix 16 runs first with la 256; ospan 512 equals
        // 2*256, so the special no-twiddle loop handles it.
        ospan = (2 * size) / RADIXSIZE;
        ispan = la;

        // m is ospan/ispan; groups step kk by 2, so m/2 groups each get their own set of twiddles.
        m = ospan / ispan;
        // Only FFT_FLAGS_FORWARD is tested. Every other dirflag, including 0 and negative values, runs
        // the default branch.
        switch (dirflag) {
            // FFT_FLAGS_FORWARD only. The twiddle products use the conjugate, and the fixed ±i rotations
            // have the opposite sign to the default branch. As a result, mirrored bins such as 1
            // and 15 swap their formulas.
            case FFT_FLAGS_FORWARD:
            			/*
			 * Special case without twiddles
			 */
                if (ispan == (ospan / 2)) {
                			/*
					* I/P butterflys
					*/
                    for (ll = 0; ll < ispan * 2; ll += 2) {
                        // Row r of the single group is read at 2*r*ispan floats.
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
                        // The same pairing for the odd rows 1, 3, 5 and 7 with rows 9, 11, 13 and
                        // 15.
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
                        // Output 4 gets x02a - j*x03a in this forward branch.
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
                        // x05c and x07c, scaled by s1, form outputs 2, 6, 10 and 14 together with
                        // x04b and x06b.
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
                        // The odd-output chain: the stage-1 differences are paired again, 9 with
                        // 15 and 11 with 13, and scaled by s2, s3 and s4 to build the odd outputs
                        // 1 to 15.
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
                        // x12b and x14b swap real and imaginary parts with a sign change, a
                        // multiply by -j done without arithmetic.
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
                    // The break leaves the whole switch, so the twiddled loop below only runs when
                    // la is not size/16.
                    break;
                }
                /*
         * Butterflies with twiddles
         */
                for (kk = 0; kk < m; kk += 2)
                {
                    // Fifteen twiddles per group: row r reads its twiddle at float offset
                    // r*kk*ispan, and row 0 uses none.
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
                    // Group kk/2 starts at float ispan*kk*16.
                    istep = 16 * kk;

                    for (ll = 0; ll < ispan * 2; ll += 2)
                    {
                        // Row 0 needs no twiddle and is loaded as is.
                        t00_re = in[ispan*(istep + 0) + ll];
                        t00_im = in[ispan*(istep + 0) + ll + 1];
                        // FFT_FLAGS_FORWARD multiplies each input by the conjugate of its twiddle: (a +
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

                        // Group kk writes float kk*ispan of each output row, rows ospan floats
                        // apart, in bin order given by the row multiplier.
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

                        // Forward rows 2 and 14 take x04a plus and minus x06a with reversed
                        // imaginary signs; the default branch exchanges the two rows.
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


                        // Rows 1/15 and 7/9 of group kk with the forward signs.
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
                // Ends the FFT_FLAGS_FORWARD pass. Every position of out in the range described above has
                // been written once.
                break;

            // This branch is taken for any dirflag other than FFT_FLAGS_FORWARD. It uses unconjugated twiddles and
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
                        // Same unit-twiddle layout as in the forward case: rows 2*ispan floats
                        // apart, one group.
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
                        out[ll + 0 * ospan + 1]
                                = x00a_im + x01a_im;
                        out[8 * ospan + ll]
                                = x00a_re - x01a_re;
                        out[8 * ospan + ll + 1]
                                = x00a_im - x01a_im;
                        // Here x02a + i*x03a is formed, the opposite rotation to the forward case. Bins 4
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
                        // The s1 stage is identical to the forward case. Only the signs where x06a and x07a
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
                        // The odd-output chain is identical to the forward case up to the final
                        // sums.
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
                        // with the forward case, mirroring the conjugated transform.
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
                        // the forward case.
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
                    // Leaves the switch for the same reason as in the forward case, so the twiddled loop
                    // below is not run for this layout.
                    break;
                }
                /*
         * Butterflies with twiddles
         */
                for (kk = 0; kk < m; kk += 2) {
                    // The index layout is the same as in the forward case. kk is even, so every index falls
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
                        // Unconjugated product o*x: re = x_re*o_re - x_im*o_im and im = x_im*o_re
                        // + x_re*o_im.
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

                        // The even-output chain matches the forward one line for line; only the
                        // out lines that follow differ in sign and row.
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

                        // The output layout is the same as in the forward case: group kk fills its 2 *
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

                        // Output 2 gets x04a - x06a in the real part here, where the forward
                        // branch adds; rows 2/14 and 6/10 exchange formulas.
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


                        // As in the special case, rows 1/15 and 7/9 take the opposite member of
                        // each sum and difference pair from the forward branch.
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


                        // Rows 3/13 and 5/11 are exchanged the same way.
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
                break;
        }
    }

	/**
	 * Executes one radix-32 pass over interleaved complex data
	 * (re, im, re, im, ...). When la equals size/32 only unit
	 * twiddles remain, so that case skips the twiddle multiplications.
	 *
	 * @param in vector to perform the pass on
	 * @param out resultant output
	 * @param twids  table of interleaved twiddle factors
	 * @param size  number of complex points of the transform
	 * @param la  span (in complex points) of the groups formed by the preceding passes
	 * @param dirflag  FFT_FLAGS_FORWARD applies the conjugated twiddles and the matching kernel,
	 *                 any other value the plain twiddles and the opposite kernel
	 */
	void radixpass_32 (final float[] in, final float[] out, final float[] twids, int size, int la, int dirflag)
	{
	    // RADIXSIZE fixes the row count at 32, so each butterfly reads 32 rows and writes 32
	    // outputs ospan floats apart.
	    final int RADIXSIZE = 32;

	    float t00_re;
	    float t00_im;
	    float t01_re;
	    float t01_im;
	    float t02_re;
	    float t02_im;
	    float t03_re;
	    float t03_im;
	    float t04_re;
	    float t04_im;
	    float t05_re;
	    float t05_im;
	    float t06_re;
	    float t06_im;
	    float t07_re;
	    float t07_im;
	    float t08_re;
	    float t08_im;
	    float t09_re;
	    float t09_im;
	    float t10_re;
	    float t10_im;
	    float t11_re;
	    float t11_im;
	    float t12_re;
	    float t12_im;
	    float t13_re;
	    float t13_im;
	    float t14_re;
	    float t14_im;
	    float t15_re;
	    float t15_im;
	    float t16_re;
	    float t16_im;
	    float t17_re;
	    float t17_im;
	    float t18_re;
	    float t18_im;
	    float t19_re;
	    float t19_im;
	    float t20_re;
	    float t20_im;
	    float t21_re;
	    float t21_im;
	    float t22_re;
	    float t22_im;
	    float t23_re;
	    float t23_im;
	    float t24_re;
	    float t24_im;
	    float t25_re;
	    float t25_im;
	    float t26_re;
	    float t26_im;
	    float t27_re;
	    float t27_im;
	    float t28_re;
	    float t28_im;
	    float t29_re;
	    float t29_im;
	    float t30_re;
	    float t30_im;
	    float t31_re;
	    float t31_im;

	    float x00z_re;
	    float x16z_re;
	    float x00z_im;
	    float x16z_im;
	    float x01z_re;
	    float x17z_re;
	    float x01z_im;
	    float x17z_im;
	    float x02z_re;
	    float x18z_re;
	    float x02z_im;
	    float x18z_im;
	    float x03z_re;
	    float x19z_re;
	    float x03z_im;
	    float x19z_im;
	    float x04z_re;
	    float x20z_re;
	    float x04z_im;
	    float x20z_im;
	    float x05z_re;
	    float x21z_re;
	    float x05z_im;
	    float x21z_im;
	    float x06z_re;
	    float x22z_re;
	    float x06z_im;
	    float x22z_im;
	    float x07z_re;
	    float x23z_re;
	    float x07z_im;
	    float x23z_im;
	    float x08z_re;
	    float x24z_re;
	    float x08z_im;
	    float x24z_im;
	    float x09z_re;
	    float x25z_re;
	    float x09z_im;
	    float x25z_im;
	    float x10z_re;
	    float x26z_re;
	    float x10z_im;
	    float x26z_im;
	    float x11z_re;
	    float x27z_re;
	    float x11z_im;
	    float x27z_im;
	    float x12z_re;
	    float x28z_re;
	    float x12z_im;
	    float x28z_im;
	    float x13z_re;
	    float x29z_re;
	    float x13z_im;
	    float x29z_im;
	    float x14z_re;
	    float x30z_re;
	    float x14z_im;
	    float x30z_im;
	    float x15z_re;
	    float x31z_re;
	    float x15z_im;
	    float x31z_im;
	    float x00c_re;
	    float x08c_re;
	    float x00c_im;
	    float x08c_im;
	    float x02c_re;
	    float x10e_re;
	    float x02c_im;
	    float x10e_im;
	    float x04c_re;
	    float x12c_re;
	    float x04c_im;
	    float x12c_im;
	    float x06c_re;
	    float x14e_re;
	    float x06c_im;
	    float x14e_im;
	    float x00b_re;
	    float x04b_re;
	    float x02b_re;
	    float x06b_re;
	    float x00a_re;
	    float x02a_re;
	    float x00b_im;
	    float x04b_im;
	    float x02b_im;
	    float x06b_im;
	    float x00a_im;
	    float x02a_im;
	    float x01c_re;
	    float x09f_re;
	    float x01c_im;
	    float x09f_im;
	    float x03c_re;
	    float x11f_re;
	    float x03c_im;
	    float x11f_im;
	    float x05e_re;
	    float x13e_re;
	    float x05e_im;
	    float x13e_im;
	    float x07e_re;
	    float x15f_re;
	    float x07e_im;
	    float x15f_im;
	    float x01b_re;
	    float x05d_re;
	    float x03b_re;
	    float x07d_re;
	    float x01a_re;
	    float x03a_re;
	    float x01b_im;
	    float x05d_im;
	    float x03b_im;
	    float x07d_im;
	    float x01a_im;
	    float x03a_im;
	    float x07c_re;
	    float x05c_re;
	    float x05b_re;
	    float x04a_re;
	    float x05a_re;
	    float x07b_re;
	    float x06a_im;
	    float x07a_im;
	    float x07c_im;
	    float x05c_im;
	    float x05b_im;
	    float x04a_im;
	    float x05a_im;
	    float x07b_im;
	    float x06a_re;
	    float x07a_re;
	    float x09e_re;
	    float x15e_re;
	    float x09e_im;
	    float x15e_im;
	    float x11e_re;
	    float x13d_re;
	    float x15d_re;
	    float x13c_re;
	    float x15c_re;
	    float x11e_im;
	    float x13d_im;
	    float x15d_im;
	    float x13c_im;
	    float x15c_im;
	    float x14d_re;
	    float x10d_re;
	    float x10c_re;
	    float x08b_re;
	    float x10b_re;
	    float x14c_re;
	    float x14d_im;
	    float x10d_im;
	    float x10c_im;
	    float x08b_im;
	    float x10b_im;
	    float x14c_im;
	    float x12b_im;
	    float x14b_im;
	    float x12b_re;
	    float x14b_re;
	    float x09d_re;
	    float x11d_re;
	    float x09c_re;
	    float x11c_re;
	    float x09b_re;
	    float x08a_re;
	    float x09a_re;
	    float x09d_im;
	    float x11d_im;
	    float x09c_im;
	    float x11c_im;
	    float x09b_im;
	    float x08a_im;
	    float x09a_im;
	    float x13b_im;
	    float x12a_re;
	    float x13a_re;
	    float x13b_re;
	    float x12a_im;
	    float x13a_im;
	    float x11b_re;
	    float x10a_re;
	    float x11a_re;
	    float x11b_im;
	    float x10a_im;
	    float x11a_im;
	    float x15b_im;
	    float x14a_re;
	    float x15a_re;
	    float x15b_re;
	    float x14a_im;
	    float x15a_im;
	    float x17g_re;
	    float x31g_re;
	    float x17g_im;
	    float x31g_im;
	    float x21g_re;
	    float x27g_re;
	    float x21g_im;
	    float x27g_im;
	    float x23g_re;
	    float x25g_re;
	    float x23g_im;
	    float x25g_im;
	    float x17f_re;
	    float x21f_re;
	    float x17e_re;
	    float x21e_re;
	    float x17f_im;
	    float x21f_im;
	    float x17e_im;
	    float x21e_im;
	    float x18f_re;
	    float x30f_re;
	    float x18f_im;
	    float x30f_im;
	    float x22f_re;
	    float x26f_re;
	    float x22f_im;
	    float x26f_im;
	    float x18e_re;
	    float x22e_re;
	    float x18d_re;
	    float x22d_re;
	    float x18e_im;
	    float x22e_im;
	    float x18d_im;
	    float x22d_im;
	    float x19g_im;
	    float x29g_im;
	    float x19g_re;
	    float x29g_re;
	    float x19f_re;
	    float x23f_re;
	    float x19e_re;
	    float x23e_re;
	    float x19f_im;
	    float x23f_im;
	    float x19e_im;
	    float x23e_im;
	    float x17d_re;
	    float x19d_re;
	    float x17c_re;
	    float x19c_re;
	    float x17d_im;
	    float x19d_im;
	    float x17c_im;
	    float x19c_im;
	    float x21d_re;
	    float x23d_re;
	    float x21c_re;
	    float x23c_re;
	    float x21d_im;
	    float x23d_im;
	    float x21c_im;
	    float x23c_im;
	    float x25f_re;
	    float x29f_re;
	    float x25e_re;
	    float x29e_re;
	    float x25f_im;
	    float x29f_im;
	    float x25e_im;
	    float x29e_im;
	    float x26e_re;
	    float x30e_re;
	    float x26d_re;
	    float x30d_re;
	    float x26e_im;
	    float x30e_im;
	    float x26d_im;
	    float x30d_im;
	    float x27f_re;
	    float x31f_re;
	    float x27e_re;
	    float x31e_re;
	    float x27f_im;
	    float x31f_im;
	    float x27e_im;
	    float x31e_im;
	    float x25d_re;
	    float x27d_re;
	    float x27c_re;
	    float x25c_re;
	    float x25d_im;
	    float x27d_im;
	    float x27c_im;
	    float x25c_im;
	    float x29d_re;
	    float x31d_re;
	    float x29c_re;
	    float x31c_re;
	    float x29d_im;
	    float x31d_im;
	    float x29c_im;
	    float x31c_im;
	    float x20e_re;
	    float x28e_re;
	    float x20e_im;
	    float x28e_im;
	    float x28d_im;
	    float x24c_re;
	    float x28c_re;
	    float x26c_im;
	    float x24b_re;
	    float x26b_re;
	    float x25b_im;
	    float x24a_re;
	    float x25a_re;
	    float x28d_re;
	    float x24c_im;
	    float x28c_im;
	    float x26c_re;
	    float x24b_im;
	    float x26b_im;
	    float x25b_re;
	    float x24a_im;
	    float x25a_im;
	    float x20d_re;
	    float x20c_re;
	    float x16c_re;
	    float x18c_re;
	    float x16b_re;
	    float x18b_re;
	    float x17b_re;
	    float x16a_re;
	    float x17a_re;
	    float x20d_im;
	    float x20c_im;
	    float x16c_im;
	    float x18c_im;
	    float x16b_im;
	    float x18b_im;
	    float x17b_im;
	    float x16a_im;
	    float x17a_im;
	    float x27b_im;
	    float x26a_re;
	    float x27a_re;
	    float x27b_re;
	    float x26a_im;
	    float x27a_im;
	    float x19b_re;
	    float x18a_re;
	    float x19a_re;
	    float x19b_im;
	    float x18a_im;
	    float x19a_im;
	    float x30c_im;
	    float x28b_re;
	    float x30b_re;
	    float x29b_im;
	    float x28a_re;
	    float x29a_re;
	    float x30c_re;
	    float x28b_im;
	    float x30b_im;
	    float x29b_re;
	    float x28a_im;
	    float x29a_im;
	    float x22c_re;
	    float x20b_re;
	    float x22b_re;
	    float x21b_re;
	    float x20a_re;
	    float x21a_re;
	    float x22c_im;
	    float x20b_im;
	    float x22b_im;
	    float x21b_im;
	    float x20a_im;
	    float x21a_im;
	    float x23b_re;
	    float x22a_re;
	    float x23a_re;
	    float x23b_im;
	    float x22a_im;
	    float x23a_im;
	    float x31b_im;
	    float x30a_re;
	    float x31a_re;
	    float x31b_re;
	    float x31a_im;
	    float x30a_im;

	    int ll, kk, istep;

	    // Fixed butterfly coefficients shared by all four loops; each is applied to one
	    // intermediate pair per butterfly, so changing one value changes all four loops alike.
	    final float s1 = 0.707106781186547461715008466854f;
	    final float s2 = 1.414213562373094923430016933709f;
	    final float s3 = 0.923879532511286756128183189397f;
	    final float s4 = 0.382683432365089771728459984030f;
	    final float s5 = 1.847759065022573512256366378794f;
	    final float s6 = 0.765366864730179547456727572892f;
	    final float s7 = 0.980785280403230449126182235860f;
	    final float s8 = 0.195090322016128267848284868477f;
	    final float s9 = 0.831469612302545237078788377967f;
	    final float s10 = 0.555570233019602224742830813949f;


	    // The return happens before ospan is computed; lengths below 32 and zero spans leave out
	    // untouched.
	    if (size < RADIXSIZE || la < 1)
	    		return;

	    // ospan = size/16 floats; for size 1024 and la 32 the unit-twiddle loop runs, with ospan
	    // 64.
	    int ospan = 2 * size / RADIXSIZE;
	    int ispan = la;
	    // Groups step kk by 2, so there are mm/2 of them; for size 1024 and la 1, ospan is 64 and
	    // there are 32 groups.
	    int mm = ospan / ispan;

	    // dirflag picks one of two complete copies of the pass, and each copy has a twiddled loop
	    // and a unit-twiddle loop. All four loops compute the same intermediate values. They
	    // differ only in how the twiddle factor is applied and in the signs and rows of the final
	    // additions. Any change to the butterfly arithmetic must be repeated in all four. Only the
	    // value FFT_FLAGS_FORWARD selects conjugation; every other value, including 0 and negatives, goes to
	    // default.
	    switch (dirflag) {
	    // The forward case pairs conjugated twiddles with the kernel whose quarter-turn factor is -j, so row
	    // 8 gets x02a - j*x03a. This is the negative-exponent sign convention.
	    case FFT_FLAGS_FORWARD: // conjugated twiddles
	        // Unlike the smaller radices, the twiddled loop comes first and breaks out, and the
	        // unit-twiddle loop follows for la == size/32.
	        if (ispan != ospan / 2) {
	            for (kk = 0; kk < mm; kk += 2) {
	                // Thirty-one twiddles: oNN serves input row NN+1 and sits at float
	                // (NN+1)*kk*ispan. For kk 0 all are entry 0, the value 1.
	                float o00_re = twids[1 * kk * ispan];
	                float o00_im = twids[1 * kk * ispan + 1];
	                float o01_re = twids[2 * kk * ispan];
	                float o01_im = twids[2 * kk * ispan + 1];
	                float o02_re = twids[3 * kk * ispan];
	                float o02_im = twids[3 * kk * ispan + 1];
	                float o03_re = twids[4 * kk * ispan];
	                float o03_im = twids[4 * kk * ispan + 1];
	                float o04_re = twids[5 * kk * ispan];
	                float o04_im = twids[5 * kk * ispan + 1];
	                float o05_re = twids[6 * kk * ispan];
	                float o05_im = twids[6 * kk * ispan + 1];
	                float o06_re = twids[7 * kk * ispan];
	                float o06_im = twids[7 * kk * ispan + 1];
	                float o07_re = twids[8 * kk * ispan];
	                float o07_im = twids[8 * kk * ispan + 1];
	                float o08_re = twids[9 * kk * ispan];
	                float o08_im = twids[9 * kk * ispan + 1];
	                float o09_re = twids[10 * kk * ispan];
	                float o09_im = twids[10 * kk * ispan + 1];
	                float o10_re = twids[11 * kk * ispan];
	                float o10_im = twids[11 * kk * ispan + 1];
	                float o11_re = twids[12 * kk * ispan];
	                float o11_im = twids[12 * kk * ispan + 1];
	                float o12_re = twids[13 * kk * ispan];
	                float o12_im = twids[13 * kk * ispan + 1];
	                float o13_re = twids[14 * kk * ispan];
	                float o13_im = twids[14 * kk * ispan + 1];
	                float o14_re = twids[15 * kk * ispan];
	                float o14_im = twids[15 * kk * ispan + 1];
	                float o15_re = twids[16 * kk * ispan];
	                float o15_im = twids[16 * kk * ispan + 1];
	                float o16_re = twids[17 * kk * ispan];
	                float o16_im = twids[17 * kk * ispan + 1];
	                float o17_re = twids[18 * kk * ispan];
	                float o17_im = twids[18 * kk * ispan + 1];
	                float o18_re = twids[19 * kk * ispan];
	                float o18_im = twids[19 * kk * ispan + 1];
	                float o19_re = twids[20 * kk * ispan];
	                float o19_im = twids[20 * kk * ispan + 1];
	                float o20_re = twids[21 * kk * ispan];
	                float o20_im = twids[21 * kk * ispan + 1];
	                float o21_re = twids[22 * kk * ispan];
	                float o21_im = twids[22 * kk * ispan + 1];
	                float o22_re = twids[23 * kk * ispan];
	                float o22_im = twids[23 * kk * ispan + 1];
	                float o23_re = twids[24 * kk * ispan];
	                float o23_im = twids[24 * kk * ispan + 1];
	                float o24_re = twids[25 * kk * ispan];
	                float o24_im = twids[25 * kk * ispan + 1];
	                float o25_re = twids[26 * kk * ispan];
	                float o25_im = twids[26 * kk * ispan + 1];
	                float o26_re = twids[27 * kk * ispan];
	                float o26_im = twids[27 * kk * ispan + 1];
	                float o27_re = twids[28 * kk * ispan];
	                float o27_im = twids[28 * kk * ispan + 1];
	                float o28_re = twids[29 * kk * ispan];
	                float o28_im = twids[29 * kk * ispan + 1];
	                float o29_re = twids[30 * kk * ispan];
	                float o29_im = twids[30 * kk * ispan + 1];
	                float o30_re = twids[31 * kk * ispan];
	                float o30_im = twids[31 * kk * ispan + 1];
	                // Group kk/2 begins at float ispan*kk*32.
	                istep = kk * RADIXSIZE;

	                // Each ll step handles one complex offset within the ispan values of every
	                // row.
	                for (ll = 0; ll < ispan * 2; ll += 2) {
	                    // multiply by the conjugated twiddles
	                    t00_re = in[ispan * (istep + 0) + ll];
	                    t00_im = in[ispan * (istep + 0) + ll + 1];
	                    t01_re = o00_re * in[ispan * (istep + 2) + ll] + o00_im * in[ispan * (istep + 2) + ll + 1];
	                    t01_im = o00_re * in[ispan * (istep + 2) + ll + 1] - o00_im * in[ispan * (istep + 2) + ll];
	                    t02_re = o01_re * in[ispan * (istep + 4) + ll] + o01_im * in[ispan * (istep + 4) + ll + 1];
	                    t02_im = o01_re * in[ispan * (istep + 4) + ll + 1] - o01_im * in[ispan * (istep + 4) + ll];
	                    t03_re = o02_re * in[ispan * (istep + 6) + ll] + o02_im * in[ispan * (istep + 6) + ll + 1];
	                    t03_im = o02_re * in[ispan * (istep + 6) + ll + 1] - o02_im * in[ispan * (istep + 6) + ll];
	                    t04_re = o03_re * in[ispan * (istep + 8) + ll] + o03_im * in[ispan * (istep + 8) + ll + 1];
	                    t04_im = o03_re * in[ispan * (istep + 8) + ll + 1] - o03_im * in[ispan * (istep + 8) + ll];
	                    t05_re = o04_re * in[ispan * (istep + 10) + ll] + o04_im * in[ispan * (istep + 10) + ll + 1];
	                    t05_im = o04_re * in[ispan * (istep + 10) + ll + 1] - o04_im * in[ispan * (istep + 10) + ll];
	                    t06_re = o05_re * in[ispan * (istep + 12) + ll] + o05_im * in[ispan * (istep + 12) + ll + 1];
	                    t06_im = o05_re * in[ispan * (istep + 12) + ll + 1] - o05_im * in[ispan * (istep + 12) + ll];
	                    t07_re = o06_re * in[ispan * (istep + 14) + ll] + o06_im * in[ispan * (istep + 14) + ll + 1];
	                    t07_im = o06_re * in[ispan * (istep + 14) + ll + 1] - o06_im * in[ispan * (istep + 14) + ll];
	                    t08_re = o07_re * in[ispan * (istep + 16) + ll] + o07_im * in[ispan * (istep + 16) + ll + 1];
	                    t08_im = o07_re * in[ispan * (istep + 16) + ll + 1] - o07_im * in[ispan * (istep + 16) + ll];
	                    t09_re = o08_re * in[ispan * (istep + 18) + ll] + o08_im * in[ispan * (istep + 18) + ll + 1];
	                    t09_im = o08_re * in[ispan * (istep + 18) + ll + 1] - o08_im * in[ispan * (istep + 18) + ll];
	                    t10_re = o09_re * in[ispan * (istep + 20) + ll] + o09_im * in[ispan * (istep + 20) + ll + 1];
	                    t10_im = o09_re * in[ispan * (istep + 20) + ll + 1] - o09_im * in[ispan * (istep + 20) + ll];
	                    t11_re = o10_re * in[ispan * (istep + 22) + ll] + o10_im * in[ispan * (istep + 22) + ll + 1];
	                    t11_im = o10_re * in[ispan * (istep + 22) + ll + 1] - o10_im * in[ispan * (istep + 22) + ll];
	                    t12_re = o11_re * in[ispan * (istep + 24) + ll] + o11_im * in[ispan * (istep + 24) + ll + 1];
	                    t12_im = o11_re * in[ispan * (istep + 24) + ll + 1] - o11_im * in[ispan * (istep + 24) + ll];
	                    t13_re = o12_re * in[ispan * (istep + 26) + ll] + o12_im * in[ispan * (istep + 26) + ll + 1];
	                    t13_im = o12_re * in[ispan * (istep + 26) + ll + 1] - o12_im * in[ispan * (istep + 26) + ll];
	                    t14_re = o13_re * in[ispan * (istep + 28) + ll] + o13_im * in[ispan * (istep + 28) + ll + 1];
	                    t14_im = o13_re * in[ispan * (istep + 28) + ll + 1] - o13_im * in[ispan * (istep + 28) + ll];
	                    t15_re = o14_re * in[ispan * (istep + 30) + ll] + o14_im * in[ispan * (istep + 30) + ll + 1];
	                    t15_im = o14_re * in[ispan * (istep + 30) + ll + 1] - o14_im * in[ispan * (istep + 30) + ll];
	                    t16_re = o15_re * in[ispan * (istep + 32) + ll] + o15_im * in[ispan * (istep + 32) + ll + 1];
	                    t16_im = o15_re * in[ispan * (istep + 32) + ll + 1] - o15_im * in[ispan * (istep + 32) + ll];
	                    t17_re = o16_re * in[ispan * (istep + 34) + ll] + o16_im * in[ispan * (istep + 34) + ll + 1];
	                    t17_im = o16_re * in[ispan * (istep + 34) + ll + 1] - o16_im * in[ispan * (istep + 34) + ll];
	                    t18_re = o17_re * in[ispan * (istep + 36) + ll] + o17_im * in[ispan * (istep + 36) + ll + 1];
	                    t18_im = o17_re * in[ispan * (istep + 36) + ll + 1] - o17_im * in[ispan * (istep + 36) + ll];
	                    t19_re = o18_re * in[ispan * (istep + 38) + ll] + o18_im * in[ispan * (istep + 38) + ll + 1];
	                    t19_im = o18_re * in[ispan * (istep + 38) + ll + 1] - o18_im * in[ispan * (istep + 38) + ll];
	                    t20_re = o19_re * in[ispan * (istep + 40) + ll] + o19_im * in[ispan * (istep + 40) + ll + 1];
	                    t20_im = o19_re * in[ispan * (istep + 40) + ll + 1] - o19_im * in[ispan * (istep + 40) + ll];
	                    t21_re = o20_re * in[ispan * (istep + 42) + ll] + o20_im * in[ispan * (istep + 42) + ll + 1];
	                    t21_im = o20_re * in[ispan * (istep + 42) + ll + 1] - o20_im * in[ispan * (istep + 42) + ll];
	                    t22_re = o21_re * in[ispan * (istep + 44) + ll] + o21_im * in[ispan * (istep + 44) + ll + 1];
	                    t22_im = o21_re * in[ispan * (istep + 44) + ll + 1] - o21_im * in[ispan * (istep + 44) + ll];
	                    t23_re = o22_re * in[ispan * (istep + 46) + ll] + o22_im * in[ispan * (istep + 46) + ll + 1];
	                    t23_im = o22_re * in[ispan * (istep + 46) + ll + 1] - o22_im * in[ispan * (istep + 46) + ll];
	                    t24_re = o23_re * in[ispan * (istep + 48) + ll] + o23_im * in[ispan * (istep + 48) + ll + 1];
	                    t24_im = o23_re * in[ispan * (istep + 48) + ll + 1] - o23_im * in[ispan * (istep + 48) + ll];
	                    t25_re = o24_re * in[ispan * (istep + 50) + ll] + o24_im * in[ispan * (istep + 50) + ll + 1];
	                    t25_im = o24_re * in[ispan * (istep + 50) + ll + 1] - o24_im * in[ispan * (istep + 50) + ll];
	                    t26_re = o25_re * in[ispan * (istep + 52) + ll] + o25_im * in[ispan * (istep + 52) + ll + 1];
	                    t26_im = o25_re * in[ispan * (istep + 52) + ll + 1] - o25_im * in[ispan * (istep + 52) + ll];
	                    t27_re = o26_re * in[ispan * (istep + 54) + ll] + o26_im * in[ispan * (istep + 54) + ll + 1];
	                    t27_im = o26_re * in[ispan * (istep + 54) + ll + 1] - o26_im * in[ispan * (istep + 54) + ll];
	                    t28_re = o27_re * in[ispan * (istep + 56) + ll] + o27_im * in[ispan * (istep + 56) + ll + 1];
	                    t28_im = o27_re * in[ispan * (istep + 56) + ll + 1] - o27_im * in[ispan * (istep + 56) + ll];
	                    t29_re = o28_re * in[ispan * (istep + 58) + ll] + o28_im * in[ispan * (istep + 58) + ll + 1];
	                    t29_im = o28_re * in[ispan * (istep + 58) + ll + 1] - o28_im * in[ispan * (istep + 58) + ll];
	                    t30_re = o29_re * in[ispan * (istep + 60) + ll] + o29_im * in[ispan * (istep + 60) + ll + 1];
	                    t30_im = o29_re * in[ispan * (istep + 60) + ll + 1] - o29_im * in[ispan * (istep + 60) + ll];
	                    t31_re = o30_re * in[ispan * (istep + 62) + ll] + o30_im * in[ispan * (istep + 62) + ll + 1];
	                    t31_im = o30_re * in[ispan * (istep + 62) + ll + 1] - o30_im * in[ispan * (istep + 62) + ll];

	                    // Stage 1 pairs row r with row r+16; the sums x00z to x15z feed the even
	                    // outputs, and the differences x16z to x31z feed the odd ones.
	                    x00z_re = t00_re + t16_re;
	                    x16z_re = t00_re - t16_re;
	                    x00z_im = t00_im + t16_im;
	                    x16z_im = t00_im - t16_im;
	                    x01z_re = t01_re + t17_re;
	                    x17z_re = t01_re - t17_re;
	                    x01z_im = t01_im + t17_im;
	                    x17z_im = t01_im - t17_im;
	                    x02z_re = t02_re + t18_re;
	                    x18z_re = t02_re - t18_re;
	                    x02z_im = t02_im + t18_im;
	                    x18z_im = t02_im - t18_im;
	                    x03z_re = t03_re + t19_re;
	                    x19z_re = t03_re - t19_re;
	                    x03z_im = t03_im + t19_im;
	                    x19z_im = t03_im - t19_im;
	                    x04z_re = t04_re + t20_re;
	                    x20z_re = t04_re - t20_re;
	                    x04z_im = t04_im + t20_im;
	                    x20z_im = t04_im - t20_im;
	                    x05z_re = t05_re + t21_re;
	                    x21z_re = t05_re - t21_re;
	                    x05z_im = t05_im + t21_im;
	                    x21z_im = t05_im - t21_im;
	                    x06z_re = t06_re + t22_re;
	                    x22z_re = t06_re - t22_re;
	                    x06z_im = t06_im + t22_im;
	                    x22z_im = t06_im - t22_im;
	                    x07z_re = t07_re + t23_re;
	                    x23z_re = t07_re - t23_re;
	                    x07z_im = t07_im + t23_im;
	                    x23z_im = t07_im - t23_im;
	                    x08z_re = t08_re + t24_re;
	                    x24z_re = t08_re - t24_re;
	                    x08z_im = t08_im + t24_im;
	                    x24z_im = t08_im - t24_im;
	                    x09z_re = t09_re + t25_re;
	                    x25z_re = t09_re - t25_re;
	                    x09z_im = t09_im + t25_im;
	                    x25z_im = t09_im - t25_im;
	                    x10z_re = t10_re + t26_re;
	                    x26z_re = t10_re - t26_re;
	                    x10z_im = t10_im + t26_im;
	                    x26z_im = t10_im - t26_im;
	                    x11z_re = t11_re + t27_re;
	                    x27z_re = t11_re - t27_re;
	                    x11z_im = t11_im + t27_im;
	                    x27z_im = t11_im - t27_im;
	                    x12z_re = t12_re + t28_re;
	                    x28z_re = t12_re - t28_re;
	                    x12z_im = t12_im + t28_im;
	                    x28z_im = t12_im - t28_im;
	                    x13z_re = t13_re + t29_re;
	                    x29z_re = t13_re - t29_re;
	                    x13z_im = t13_im + t29_im;
	                    x29z_im = t13_im - t29_im;
	                    x14z_re = t14_re + t30_re;
	                    x30z_re = t14_re - t30_re;
	                    x14z_im = t14_im + t30_im;
	                    x30z_im = t14_im - t30_im;
	                    x15z_re = t15_re + t31_re;
	                    x31z_re = t15_re - t31_re;
	                    x15z_im = t15_im + t31_im;
	                    x31z_im = t15_im - t31_im;
	                    // The sums now pass through the same steps as radixpass_16 on x00z to
	                    // x15z, producing outputs at twice the radix-16 bin numbers, so bin 4
	                    // becomes row 8.
	                    x00c_re = x00z_re + x08z_re;
	                    x08c_re = x00z_re - x08z_re;
	                    x00c_im = x00z_im + x08z_im;
	                    x08c_im = x00z_im - x08z_im;
	                    x02c_re = x02z_re + x10z_re;
	                    x10e_re = x02z_re - x10z_re;
	                    x02c_im = x02z_im + x10z_im;
	                    x10e_im = x02z_im - x10z_im;
	                    x04c_re = x04z_re + x12z_re;
	                    x12c_re = x04z_re - x12z_re;
	                    x04c_im = x04z_im + x12z_im;
	                    x12c_im = x04z_im - x12z_im;
	                    x06c_re = x06z_re + x14z_re;
	                    x14e_re = x06z_re - x14z_re;
	                    x06c_im = x06z_im + x14z_im;
	                    x14e_im = x06z_im - x14z_im;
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
	                    x01c_re = x01z_re + x09z_re;
	                    x09f_re = x01z_re - x09z_re;
	                    x01c_im = x01z_im + x09z_im;
	                    x09f_im = x01z_im - x09z_im;
	                    x03c_re = x03z_re + x11z_re;
	                    x11f_re = x03z_re - x11z_re;
	                    x03c_im = x03z_im + x11z_im;
	                    x11f_im = x03z_im - x11z_im;
	                    x05e_re = x05z_re + x13z_re;
	                    x13e_re = x05z_re - x13z_re;
	                    x05e_im = x05z_im + x13z_im;
	                    x13e_im = x05z_im - x13z_im;
	                    x07e_re = x07z_re + x15z_re;
	                    x15f_re = x07z_re - x15z_re;
	                    x07e_im = x07z_im + x15z_im;
	                    x15f_im = x07z_im - x15z_im;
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
	                    // Outputs of group kk: float kk*ispan in each row, rows ospan apart.
	                    out[kk * ispan + 0 * ospan + ll] = x00a_re + x01a_re;
	                    out[kk * ispan + 0 * ospan + ll + 1] = x00a_im + x01a_im;
	                    out[kk * ispan + 16 * ospan + ll] = x00a_re - x01a_re;
	                    out[kk * ispan + 16 * ospan + ll + 1] = x00a_im - x01a_im;
	                    out[kk * ispan + 8 * ospan + ll] = x02a_re + x03a_im;
	                    out[kk * ispan + 8 * ospan + ll + 1] = x02a_im - x03a_re;
	                    out[kk * ispan + 24 * ospan + ll] = x02a_re - x03a_im;
	                    out[kk * ispan + 24 * ospan + ll + 1] = x02a_im + x03a_re;
	                    // x05d and x07d scaled by s1 give outputs 4, 12, 20 and 28, the radix-16
	                    // bins 2, 6, 10 and 14 doubled.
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
	                    out[kk * ispan + 4 * ospan + ll] = x04a_re + x06a_re;
	                    out[kk * ispan + 4 * ospan + ll + 1] = x04a_im - x06a_im;
	                    out[kk * ispan + 28 * ospan + ll] = x04a_re - x06a_re;
	                    out[kk * ispan + 28 * ospan + ll + 1] = x04a_im + x06a_im;
	                    out[kk * ispan + 12 * ospan + ll] = x05a_re - x07a_re;
	                    out[kk * ispan + 12 * ospan + ll + 1] = x05a_im + x07a_im;
	                    out[kk * ispan + 20 * ospan + ll] = x05a_re + x07a_re;
	                    out[kk * ispan + 20 * ospan + ll + 1] = x05a_im - x07a_im;
	                    // The radix-16 odd chain on the sums yields outputs 2, 6, 10, 14, 18, 22,
	                    // 26 and 30.
	                    x09e_re = x09f_re - x15f_re;
	                    x15e_re = x09f_re + x15f_re;
	                    x09e_im = x09f_im - x15f_im;
	                    x15e_im = x09f_im + x15f_im;
	                    x11e_re = x11f_re - x13e_re;
	                    x13d_re = x11f_re + x13e_re;
	                    x13d_re = x13d_re - x15e_re;
	                    x15d_re = s2 * x15e_re;
	                    x13c_re = x13d_re + x15d_re;
	                    x15c_re = x13d_re - x15d_re;
	                    x11e_im = x11f_im - x13e_im;
	                    x13d_im = x11f_im + x13e_im;
	                    x13d_im = x13d_im - x15e_im;
	                    x15d_im = s2 * x15e_im;
	                    x13c_im = x13d_im + x15d_im;
	                    x15c_im = x13d_im - x15d_im;
	                    x14d_re = x10e_re + x14e_re;
	                    x10d_re = x10e_re - x14e_re;
	                    x10c_re = s1 * x10d_re;   //sin(2pi/8) = cos(2pi/8) = .707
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
	                    x12a_im = x12b_im - x13b_re; // w = -j*x13b_re
	                    x13a_im = x12b_im + x13b_re;
	                    // Rows 2/30 and 14/18 are mirror pairs. In the forward case row 2 takes the sum,
	                    // while the default branch gives it the difference.
	                    out[kk * ispan + 2 * ospan + ll] = x08a_re + x12a_re;
	                    out[kk * ispan + 2 * ospan + ll + 1] = x08a_im + x12a_im;
	                    out[kk * ispan + 30 * ospan + ll] = x08a_re - x12a_re;
	                    out[kk * ispan + 30 * ospan + ll + 1] = x08a_im - x12a_im;
	                    out[kk * ispan + 14 * ospan + ll] = x09a_re - x13a_re;
	                    out[kk * ispan + 14 * ospan + ll + 1] = x09a_im - x13a_im;
	                    out[kk * ispan + 18 * ospan + ll] = x09a_re + x13a_re;
	                    out[kk * ispan + 18 * ospan + ll + 1] = x09a_im + x13a_im;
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
	                    x14a_im = x14b_im - x15b_re; // w = -j*x15b_re
	                    x15a_im = x14b_im + x15b_re;
	                    out[kk * ispan + 6 * ospan + ll] = x10a_re - x14a_re;
	                    out[kk * ispan + 6 * ospan + ll + 1] = x10a_im - x14a_im;
	                    out[kk * ispan + 26 * ospan + ll] = x10a_re + x14a_re;
	                    out[kk * ispan + 26 * ospan + ll + 1] = x10a_im + x14a_im;
	                    out[kk * ispan + 10 * ospan + ll] = x11a_re + x15a_re;
	                    out[kk * ispan + 10 * ospan + ll + 1] = x11a_im + x15a_im;
	                    out[kk * ispan + 22 * ospan + ll] = x11a_re - x15a_re;
	                    out[kk * ispan + 22 * ospan + ll + 1] = x11a_im - x15a_im;
	                    // Odd-output chain: the differences x17z to x31z are paired symmetrically
	                    // (17/31, 21/27, 23/25, then 18/30, 22/26 and 19/29) and scaled by s2, s5
	                    // and s6 before the final rotations.
	                    x17g_re = x17z_re - x31z_re;
	                    x31g_re = x17z_re + x31z_re;
	                    x17g_im = x17z_im - x31z_im;
	                    x31g_im = x17z_im + x31z_im;
	                    x21g_re = x21z_re - x27z_re;
	                    x27g_re = x21z_re + x27z_re;
	                    x21g_im = x21z_im - x27z_im;
	                    x27g_im = x21z_im + x27z_im;
	                    x23g_re = x23z_re - x25z_re;
	                    x25g_re = x23z_re + x25z_re;
	                    x23g_im = x23z_im - x25z_im;
	                    x25g_im = x23z_im + x25z_im;
	                    x17f_re = x17g_re - x23g_re;
	                    x21f_re = s2 * x21g_re;
	                    x17e_re = x17f_re + x21f_re;
	                    x21e_re = x17f_re - x21f_re;
	                    x17f_im = x17g_im - x23g_im;
	                    x21f_im = s2 * x21g_im;
	                    x17e_im = x17f_im + x21f_im;
	                    x21e_im = x17f_im - x21f_im;
	                    x18f_re = x18z_re - x30z_re;
	                    x30f_re = x18z_re + x30z_re;
	                    x18f_im = x18z_im - x30z_im;
	                    x30f_im = x18z_im + x30z_im;
	                    x22f_re = x22z_re - x26z_re;
	                    x26f_re = x22z_re + x26z_re;
	                    x22f_im = x22z_im - x26z_im;
	                    x26f_im = x22z_im + x26z_im;
	                    x18e_re = x18f_re - x22f_re;
	                    x22e_re = s2 * x22f_re;
	                    x18d_re = x18e_re + x22e_re;
	                    x22d_re = x18e_re - x22e_re;
	                    x18e_im = x18f_im - x22f_im;
	                    x22e_im = s2 * x22f_im;
	                    x18d_im = x18e_im + x22e_im;
	                    x22d_im = x18e_im - x22e_im;
	                    x19g_im = x19z_im - x29z_im;
	                    x29g_im = x19z_im + x29z_im;
	                    x19g_re = x19z_re - x29z_re;
	                    x29g_re = x19z_re + x29z_re;
	                    x19f_re = x19g_re - x21g_re;
	                    x23f_re = s2 * x23g_re;
	                    x19e_re = x19f_re + x23f_re;
	                    x23e_re = x19f_re - x23f_re;
	                    x19f_im = x19g_im - x21g_im;
	                    x23f_im = s2 * x23g_im;
	                    x19e_im = x19f_im + x23f_im;
	                    x23e_im = x19f_im - x23f_im;
	                    // x17c feeds outputs 1, 15, 17 and 31, x19c outputs 7, 9, 23 and 25, x21c
	                    // outputs 3, 13, 19 and 29, and x23c outputs 5, 11, 21 and 27.
	                    x17d_re = x17e_re - x19e_re;
	                    x19d_re = s5 * x19e_re;
	                    x17c_re = x17d_re + x19d_re;
	                    x19c_re = x17d_re - x19d_re;
	                    x17d_im = x17e_im - x19e_im;
	                    x19d_im = s5 * x19e_im;
	                    x17c_im = x17d_im + x19d_im;
	                    x19c_im = x17d_im - x19d_im;
	                    x21d_re = x21e_re - x23e_re;
	                    x23d_re = s6 * x23e_re;
	                    x21c_re = x21d_re + x23d_re;
	                    x23c_re = x21d_re - x23d_re;
	                    x21d_im = x21e_im - x23e_im;
	                    x23d_im = s6 * x23e_im;
	                    x21c_im = x21d_im + x23d_im;
	                    x23c_im = x21d_im - x23d_im;
	                    x25f_re = x25g_re - x31g_re;
	                    x29f_re = s2 * x29g_re;
	                    x25e_re = x25f_re + x29f_re;
	                    x29e_re = x25f_re - x29f_re;
	                    x25f_im = x25g_im - x31g_im;
	                    x29f_im = s2 * x29g_im;
	                    x25e_im = x25f_im + x29f_im;
	                    x29e_im = x25f_im - x29f_im;
	                    x26e_re = x26f_re - x30f_re;
	                    x30e_re = s2 * x30f_re;
	                    x26d_re = x26e_re + x30e_re;
	                    x30d_re = x26e_re - x30e_re;
	                    x26e_im = x26f_im - x30f_im;
	                    x30e_im = s2 * x30f_im;
	                    x26d_im = x26e_im + x30e_im;
	                    x30d_im = x26e_im - x30e_im;
	                    x27f_re = x27g_re - x29g_re;
	                    x31f_re = s2 * x31g_re;
	                    x27e_re = x27f_re + x31f_re;
	                    x31e_re = x27f_re - x31f_re;
	                    x27f_im = x27g_im - x29g_im;
	                    x31f_im = s2 * x31g_im;
	                    x27e_im = x27f_im + x31f_im;
	                    x31e_im = x27f_im - x31f_im;
	                    x25d_re = x25e_re - x27e_re;
	                    x27d_re = s5 * x27e_re;
	                    x27c_re = x25d_re - x27d_re;
	                    x25c_re = x25d_re + x27d_re;
	                    x25d_im = x25e_im - x27e_im;
	                    x27d_im = s5 * x27e_im;
	                    x27c_im = x25d_im - x27d_im;
	                    x25c_im = x25d_im + x27d_im;
	                    x29d_re = x29e_re - x31e_re;
	                    x31d_re = s6 * x31e_re;
	                    x29c_re = x29d_re + x31d_re;
	                    x31c_re = x29d_re - x31d_re;
	                    x29d_im = x29e_im - x31e_im;
	                    x31d_im = s6 * x31e_im;
	                    x29c_im = x29d_im + x31d_im;
	                    x31c_im = x29d_im - x31d_im;
	                    // x20z and x28z are combined next to feed the s1 rotations around x16z and
	                    // x24z.
	                    x20e_re = x20z_re - x28z_re;
	                    x28e_re = x20z_re + x28z_re;
	                    x20e_im = x20z_im - x28z_im;
	                    x28e_im = x20z_im + x28z_im;
	                    // x24z, the difference of rows 8 and 24, is used with its parts crossed
	                    // (x24c_re comes from x24z_im), which rotates it a quarter turn without
	                    // multiplies.
	                    x28d_im = s1 * x28e_im;
	                    x24c_re = x24z_im + x28d_im;
	                    x28c_re = x24z_im - x28d_im;
	                    x26c_im = s3 * x26d_im;
	                    x24b_re = x24c_re + x26c_im;
	                    x26b_re = x24c_re - x26c_im;
	                    x25b_im = s7 * x25c_im;
	                    x24a_re = x24b_re + x25b_im;
	                    x25a_re = x24b_re - x25b_im;
	                    x28d_re = s1 * x28e_re;
	                    x24c_im = x28d_re + x24z_re;
	                    x28c_im = x28d_re - x24z_re;
	                    x26c_re = s3 * x26d_re;
	                    x24b_im = x26c_re + x24c_im;
	                    x26b_im = x26c_re - x24c_im;
	                    x25b_re = s7 * x25c_re;
	                    x24a_im = x25b_re + x24b_im;
	                    x25a_im = x25b_re - x24b_im;
	                    // x16z, the difference of rows 0 and 16, anchors the odd outputs; x20d,
	                    // x18c and x17b are added to and subtracted from it.
	                    x20d_re = s1 * x20e_re;
	                    x20c_re = x16z_re - x20d_re;
	                    x16c_re = x16z_re + x20d_re;
	                    x18c_re = s3 * x18d_re;
	                    x16b_re = x16c_re + x18c_re;
	                    x18b_re = x16c_re - x18c_re;
	                    x17b_re = s7 * x17c_re;
	                    x16a_re = x16b_re + x17b_re;
	                    x17a_re = x16b_re - x17b_re;
	                    x20d_im = s1 * x20e_im;
	                    x20c_im = x16z_im - x20d_im;
	                    x16c_im = x16z_im + x20d_im;
	                    x18c_im = s3 * x18d_im;
	                    x16b_im = x16c_im + x18c_im;
	                    x18b_im = x16c_im - x18c_im;
	                    x17b_im = s7 * x17c_im;
	                    x16a_im = x16b_im + x17b_im;
	                    x17a_im = x16b_im - x17b_im;
	                    // Rows 1/31 and 15/17 are the first mirrored pairs of odd outputs; in this
	                    // branch row 1 adds the real part and subtracts the imaginary part of
	                    // x24a.
	                    out[kk * ispan + 1 * ospan + ll] = x16a_re + x24a_re;
	                    out[kk * ispan + 1 * ospan + ll + 1] = x16a_im - x24a_im;
	                    out[kk * ispan + 31 * ospan + ll] = x16a_re - x24a_re;
	                    out[kk * ispan + 31 * ospan + ll + 1] = x16a_im + x24a_im;
	                    out[kk * ispan + 15 * ospan + ll] = x17a_re - x25a_re;
	                    out[kk * ispan + 15 * ospan + ll + 1] = x17a_im - x25a_im;
	                    out[kk * ispan + 17 * ospan + ll] = x17a_re + x25a_re;
	                    out[kk * ispan + 17 * ospan + ll + 1] = x17a_im + x25a_im;
	                    // x26a and x27a pair with x18a and x19a for outputs 7, 9, 23 and 25.
	                    x27b_im = s8 * x27c_im;
	                    x26a_re = x26b_re + x27b_im;
	                    x27a_re = x26b_re - x27b_im;
	                    x27b_re = s8 * x27c_re;
	                    x26a_im = x26b_im - x27b_re; // w = -j*x27b_re
	                    x27a_im = x26b_im + x27b_re;
	                    x19b_re = s8 * x19c_re;
	                    x18a_re = x18b_re + x19b_re;
	                    x19a_re = x18b_re - x19b_re;
	                    x19b_im = s8 * x19c_im;
	                    x18a_im = x18b_im + x19b_im;
	                    x19a_im = x18b_im - x19b_im;
	                    out[kk * ispan + 7 * ospan + ll] = x18a_re - x26a_re;
	                    out[kk * ispan + 7 * ospan + ll + 1] = x18a_im - x26a_im;
	                    out[kk * ispan + 25 * ospan + ll] = x18a_re + x26a_re;
	                    out[kk * ispan + 25 * ospan + ll + 1] = x18a_im + x26a_im;
	                    out[kk * ispan + 9 * ospan + ll] = x19a_re + x27a_re;
	                    out[kk * ispan + 9 * ospan + ll + 1] = x19a_im + x27a_im;
	                    out[kk * ispan + 23 * ospan + ll] = x19a_re - x27a_re;
	                    out[kk * ispan + 23 * ospan + ll + 1] = x19a_im - x27a_im;
	                    // x28a and x29a pair with x20a and x21a for outputs 3, 13, 19 and 29.
	                    x30c_im = s4 * x30d_im;
	                    x28b_re = x28c_re + x30c_im;
	                    x30b_re = x28c_re - x30c_im;
	                    x29b_im = s9 * x29c_im;
	                    x28a_re = x28b_re + x29b_im;
	                    x29a_re = x28b_re - x29b_im;
	                    x30c_re = s4 * x30d_re;
	                    x28b_im = x28c_im - x30c_re; // w = -j*x30c_re
	                    x30b_im = x28c_im + x30c_re;
	                    x29b_re = s9 * x29c_re;
	                    x28a_im = x28b_im - x29b_re; // w = -j*x29b_re
	                    x29a_im = x28b_im + x29b_re;
	                    x22c_re = s4 * x22d_re;
	                    x20b_re = x20c_re + x22c_re;
	                    x22b_re = x20c_re - x22c_re;
	                    x21b_re = s9 * x21c_re;
	                    x20a_re = x20b_re + x21b_re;
	                    x21a_re = x20b_re - x21b_re;
	                    x22c_im = s4 * x22d_im;
	                    x20b_im = x20c_im + x22c_im;
	                    x22b_im = x20c_im - x22c_im;
	                    x21b_im = s9 * x21c_im;
	                    x20a_im = x20b_im + x21b_im;
	                    x21a_im = x20b_im - x21b_im;
	                    out[kk * ispan + 3 * ospan + ll] = x20a_re - x28a_re;
	                    out[kk * ispan + 3 * ospan + ll + 1] = x20a_im - x28a_im;
	                    out[kk * ispan + 29 * ospan + ll] = x20a_re + x28a_re;
	                    out[kk * ispan + 29 * ospan + ll + 1] = x20a_im + x28a_im;
	                    out[kk * ispan + 13 * ospan + ll] = x21a_re + x29a_re;
	                    out[kk * ispan + 13 * ospan + ll + 1] = x21a_im + x29a_im;
	                    out[kk * ispan + 19 * ospan + ll] = x21a_re - x29a_re;
	                    out[kk * ispan + 19 * ospan + ll + 1] = x21a_im - x29a_im;
	                    // x30a and x31a pair with x22a and x23a for outputs 5, 11, 21 and 27.
	                    x23b_re = s10 * x23c_re;
	                    x22a_re = x22b_re + x23b_re;
	                    x23a_re = x22b_re - x23b_re;
	                    x23b_im = s10 * x23c_im;
	                    x22a_im = x22b_im + x23b_im;
	                    x23a_im = x22b_im - x23b_im;
	                    x31b_im = s10 * x31c_im;
	                    x30a_re = x30b_re + x31b_im;
	                    x31a_re = x30b_re - x31b_im;
	                    x31b_re = s10 * x31c_re;
	                    x31a_im = x30b_im + x31b_re;
	                    x30a_im = x30b_im - x31b_re;
	                    out[kk * ispan + 5 * ospan + ll] = x22a_re + x30a_re;
	                    out[kk * ispan + 5 * ospan + ll + 1] = x22a_im + x30a_im;
	                    out[kk * ispan + 27 * ospan + ll] = x22a_re - x30a_re;
	                    out[kk * ispan + 27 * ospan + ll + 1] = x22a_im - x30a_im;
	                    out[kk * ispan + 11 * ospan + ll] = x23a_re - x31a_re;
	                    out[kk * ispan + 11 * ospan + ll + 1] = x23a_im - x31a_im;
	                    out[kk * ispan + 21 * ospan + ll] = x23a_re + x31a_re;
	                    out[kk * ispan + 21 * ospan + ll + 1] = x23a_im + x31a_im;
	                }
	            }
	            // The break leaves the switch after the twiddled loop, so the unit-twiddle loop
	            // runs only when la == size/32.
	            break;
	        }

	        // only unit twiddles left: no multiplications
	        for (ll = 0; ll < ispan * 2; ll += 2) {
	            // Unit-twiddle version of the forward loop: one group, row r at float 2*r*ispan,
	            // and the same output signs as the twiddled forward loop.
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
	            t16_re = in[32 * ispan + ll];
	            t16_im = in[32 * ispan + ll + 1];
	            t17_re = in[34 * ispan + ll];
	            t17_im = in[34 * ispan + ll + 1];
	            t18_re = in[36 * ispan + ll];
	            t18_im = in[36 * ispan + ll + 1];
	            t19_re = in[38 * ispan + ll];
	            t19_im = in[38 * ispan + ll + 1];
	            t20_re = in[40 * ispan + ll];
	            t20_im = in[40 * ispan + ll + 1];
	            t21_re = in[42 * ispan + ll];
	            t21_im = in[42 * ispan + ll + 1];
	            t22_re = in[44 * ispan + ll];
	            t22_im = in[44 * ispan + ll + 1];
	            t23_re = in[46 * ispan + ll];
	            t23_im = in[46 * ispan + ll + 1];
	            t24_re = in[48 * ispan + ll];
	            t24_im = in[48 * ispan + ll + 1];
	            t25_re = in[50 * ispan + ll];
	            t25_im = in[50 * ispan + ll + 1];
	            t26_re = in[52 * ispan + ll];
	            t26_im = in[52 * ispan + ll + 1];
	            t27_re = in[54 * ispan + ll];
	            t27_im = in[54 * ispan + ll + 1];
	            t28_re = in[56 * ispan + ll];
	            t28_im = in[56 * ispan + ll + 1];
	            t29_re = in[58 * ispan + ll];
	            t29_im = in[58 * ispan + ll + 1];
	            t30_re = in[60 * ispan + ll];
	            t30_im = in[60 * ispan + ll + 1];
	            t31_re = in[62 * ispan + ll];
	            t31_im = in[62 * ispan + ll + 1];

	            x00z_re = t00_re + t16_re;
	            x16z_re = t00_re - t16_re;
	            x00z_im = t00_im + t16_im;
	            x16z_im = t00_im - t16_im;
	            x01z_re = t01_re + t17_re;
	            x17z_re = t01_re - t17_re;
	            x01z_im = t01_im + t17_im;
	            x17z_im = t01_im - t17_im;
	            x02z_re = t02_re + t18_re;
	            x18z_re = t02_re - t18_re;
	            x02z_im = t02_im + t18_im;
	            x18z_im = t02_im - t18_im;
	            x03z_re = t03_re + t19_re;
	            x19z_re = t03_re - t19_re;
	            x03z_im = t03_im + t19_im;
	            x19z_im = t03_im - t19_im;
	            x04z_re = t04_re + t20_re;
	            x20z_re = t04_re - t20_re;
	            x04z_im = t04_im + t20_im;
	            x20z_im = t04_im - t20_im;
	            x05z_re = t05_re + t21_re;
	            x21z_re = t05_re - t21_re;
	            x05z_im = t05_im + t21_im;
	            x21z_im = t05_im - t21_im;
	            x06z_re = t06_re + t22_re;
	            x22z_re = t06_re - t22_re;
	            x06z_im = t06_im + t22_im;
	            x22z_im = t06_im - t22_im;
	            x07z_re = t07_re + t23_re;
	            x23z_re = t07_re - t23_re;
	            x07z_im = t07_im + t23_im;
	            x23z_im = t07_im - t23_im;
	            x08z_re = t08_re + t24_re;
	            x24z_re = t08_re - t24_re;
	            x08z_im = t08_im + t24_im;
	            x24z_im = t08_im - t24_im;
	            x09z_re = t09_re + t25_re;
	            x25z_re = t09_re - t25_re;
	            x09z_im = t09_im + t25_im;
	            x25z_im = t09_im - t25_im;
	            x10z_re = t10_re + t26_re;
	            x26z_re = t10_re - t26_re;
	            x10z_im = t10_im + t26_im;
	            x26z_im = t10_im - t26_im;
	            x11z_re = t11_re + t27_re;
	            x27z_re = t11_re - t27_re;
	            x11z_im = t11_im + t27_im;
	            x27z_im = t11_im - t27_im;
	            x12z_re = t12_re + t28_re;
	            x28z_re = t12_re - t28_re;
	            x12z_im = t12_im + t28_im;
	            x28z_im = t12_im - t28_im;
	            x13z_re = t13_re + t29_re;
	            x29z_re = t13_re - t29_re;
	            x13z_im = t13_im + t29_im;
	            x29z_im = t13_im - t29_im;
	            x14z_re = t14_re + t30_re;
	            x30z_re = t14_re - t30_re;
	            x14z_im = t14_im + t30_im;
	            x30z_im = t14_im - t30_im;
	            x15z_re = t15_re + t31_re;
	            x31z_re = t15_re - t31_re;
	            x15z_im = t15_im + t31_im;
	            x31z_im = t15_im - t31_im;
	            x00c_re = x00z_re + x08z_re;
	            x08c_re = x00z_re - x08z_re;
	            x00c_im = x00z_im + x08z_im;
	            x08c_im = x00z_im - x08z_im;
	            x02c_re = x02z_re + x10z_re;
	            x10e_re = x02z_re - x10z_re;
	            x02c_im = x02z_im + x10z_im;
	            x10e_im = x02z_im - x10z_im;
	            x04c_re = x04z_re + x12z_re;
	            x12c_re = x04z_re - x12z_re;
	            x04c_im = x04z_im + x12z_im;
	            x12c_im = x04z_im - x12z_im;
	            x06c_re = x06z_re + x14z_re;
	            x14e_re = x06z_re - x14z_re;
	            x06c_im = x06z_im + x14z_im;
	            x14e_im = x06z_im - x14z_im;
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
	            x01c_re = x01z_re + x09z_re;
	            x09f_re = x01z_re - x09z_re;
	            x01c_im = x01z_im + x09z_im;
	            x09f_im = x01z_im - x09z_im;
	            x03c_re = x03z_re + x11z_re;
	            x11f_re = x03z_re - x11z_re;
	            x03c_im = x03z_im + x11z_im;
	            x11f_im = x03z_im - x11z_im;
	            x05e_re = x05z_re + x13z_re;
	            x13e_re = x05z_re - x13z_re;
	            x05e_im = x05z_im + x13z_im;
	            x13e_im = x05z_im - x13z_im;
	            x07e_re = x07z_re + x15z_re;
	            x15f_re = x07z_re - x15z_re;
	            x07e_im = x07z_im + x15z_im;
	            x15f_im = x07z_im - x15z_im;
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
	            // Output rows carry no kk offset here, since only group 0 exists.
	            out[0 * ospan + ll] = x00a_re + x01a_re;
	            out[0 * ospan + ll + 1] = x00a_im + x01a_im;
	            out[16 * ospan + ll] = x00a_re - x01a_re;
	            out[16 * ospan + ll + 1] = x00a_im - x01a_im;
	            out[8 * ospan + ll] = x02a_re + x03a_im;
	            out[8 * ospan + ll + 1] = x02a_im - x03a_re;
	            out[24 * ospan + ll] = x02a_re - x03a_im;
	            out[24 * ospan + ll + 1] = x02a_im + x03a_re;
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
	            out[4 * ospan + ll] = x04a_re + x06a_re;
	            out[4 * ospan + ll + 1] = x04a_im - x06a_im;
	            out[28 * ospan + ll] = x04a_re - x06a_re;
	            out[28 * ospan + ll + 1] = x04a_im + x06a_im;
	            out[12 * ospan + ll] = x05a_re - x07a_re;
	            out[12 * ospan + ll + 1] = x05a_im + x07a_im;
	            out[20 * ospan + ll] = x05a_re + x07a_re;
	            out[20 * ospan + ll + 1] = x05a_im - x07a_im;
	            x09e_re = x09f_re - x15f_re;
	            x15e_re = x09f_re + x15f_re;
	            x09e_im = x09f_im - x15f_im;
	            x15e_im = x09f_im + x15f_im;
	            x11e_re = x11f_re - x13e_re;
	            x13d_re = x11f_re + x13e_re;
	            x13d_re = x13d_re - x15e_re;
	            x15d_re = s2 * x15e_re;
	            x13c_re = x13d_re + x15d_re;
	            x15c_re = x13d_re - x15d_re;
	            x11e_im = x11f_im - x13e_im;
	            x13d_im = x11f_im + x13e_im;
	            x13d_im = x13d_im - x15e_im;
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
	            out[2 * ospan + ll] = x08a_re + x12a_re;
	            out[2 * ospan + ll + 1] = x08a_im + x12a_im;
	            out[30 * ospan + ll] = x08a_re - x12a_re;
	            out[30 * ospan + ll + 1] = x08a_im - x12a_im;
	            out[14 * ospan + ll] = x09a_re - x13a_re;
	            out[14 * ospan + ll + 1] = x09a_im - x13a_im;
	            out[18 * ospan + ll] = x09a_re + x13a_re;
	            out[18 * ospan + ll + 1] = x09a_im + x13a_im;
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
	            out[6 * ospan + ll] = x10a_re - x14a_re;
	            out[6 * ospan + ll + 1] = x10a_im - x14a_im;
	            out[26 * ospan + ll] = x10a_re + x14a_re;
	            out[26 * ospan + ll + 1] = x10a_im + x14a_im;
	            out[10 * ospan + ll] = x11a_re + x15a_re;
	            out[10 * ospan + ll + 1] = x11a_im + x15a_im;
	            out[22 * ospan + ll] = x11a_re - x15a_re;
	            out[22 * ospan + ll + 1] = x11a_im - x15a_im;
	            x17g_re = x17z_re - x31z_re;
	            x31g_re = x17z_re + x31z_re;
	            x17g_im = x17z_im - x31z_im;
	            x31g_im = x17z_im + x31z_im;
	            x21g_re = x21z_re - x27z_re;
	            x27g_re = x21z_re + x27z_re;
	            x21g_im = x21z_im - x27z_im;
	            x27g_im = x21z_im + x27z_im;
	            x23g_re = x23z_re - x25z_re;
	            x25g_re = x23z_re + x25z_re;
	            x23g_im = x23z_im - x25z_im;
	            x25g_im = x23z_im + x25z_im;
	            x17f_re = x17g_re - x23g_re;
	            x21f_re = s2 * x21g_re;
	            x17e_re = x17f_re + x21f_re;
	            x21e_re = x17f_re - x21f_re;
	            x17f_im = x17g_im - x23g_im;
	            x21f_im = s2 * x21g_im;
	            x17e_im = x17f_im + x21f_im;
	            x21e_im = x17f_im - x21f_im;
	            x18f_re = x18z_re - x30z_re;
	            x30f_re = x18z_re + x30z_re;
	            x18f_im = x18z_im - x30z_im;
	            x30f_im = x18z_im + x30z_im;
	            x22f_re = x22z_re - x26z_re;
	            x26f_re = x22z_re + x26z_re;
	            x22f_im = x22z_im - x26z_im;
	            x26f_im = x22z_im + x26z_im;
	            x18e_re = x18f_re - x22f_re;
	            x22e_re = s2 * x22f_re;
	            x18d_re = x18e_re + x22e_re;
	            x22d_re = x18e_re - x22e_re;
	            x18e_im = x18f_im - x22f_im;
	            x22e_im = s2 * x22f_im;
	            x18d_im = x18e_im + x22e_im;
	            x22d_im = x18e_im - x22e_im;
	            x19g_im = x19z_im - x29z_im;
	            x29g_im = x19z_im + x29z_im;
	            x19g_re = x19z_re - x29z_re;
	            x29g_re = x19z_re + x29z_re;
	            x19f_re = x19g_re - x21g_re;
	            x23f_re = s2 * x23g_re;
	            x19e_re = x19f_re + x23f_re;
	            x23e_re = x19f_re - x23f_re;
	            x19f_im = x19g_im - x21g_im;
	            x23f_im = s2 * x23g_im;
	            x19e_im = x19f_im + x23f_im;
	            x23e_im = x19f_im - x23f_im;
	            x17d_re = x17e_re - x19e_re;
	            x19d_re = s5 * x19e_re;
	            x17c_re = x17d_re + x19d_re;
	            x19c_re = x17d_re - x19d_re;
	            x17d_im = x17e_im - x19e_im;
	            x19d_im = s5 * x19e_im;
	            x17c_im = x17d_im + x19d_im;
	            x19c_im = x17d_im - x19d_im;
	            x21d_re = x21e_re - x23e_re;
	            x23d_re = s6 * x23e_re;
	            x21c_re = x21d_re + x23d_re;
	            x23c_re = x21d_re - x23d_re;
	            x21d_im = x21e_im - x23e_im;
	            x23d_im = s6 * x23e_im;
	            x21c_im = x21d_im + x23d_im;
	            x23c_im = x21d_im - x23d_im;
	            x25f_re = x25g_re - x31g_re;
	            x29f_re = s2 * x29g_re;
	            x25e_re = x25f_re + x29f_re;
	            x29e_re = x25f_re - x29f_re;
	            x25f_im = x25g_im - x31g_im;
	            x29f_im = s2 * x29g_im;
	            x25e_im = x25f_im + x29f_im;
	            x29e_im = x25f_im - x29f_im;
	            x26e_re = x26f_re - x30f_re;
	            x30e_re = s2 * x30f_re;
	            x26d_re = x26e_re + x30e_re;
	            x30d_re = x26e_re - x30e_re;
	            x26e_im = x26f_im - x30f_im;
	            x30e_im = s2 * x30f_im;
	            x26d_im = x26e_im + x30e_im;
	            x30d_im = x26e_im - x30e_im;
	            x27f_re = x27g_re - x29g_re;
	            x31f_re = s2 * x31g_re;
	            x27e_re = x27f_re + x31f_re;
	            x31e_re = x27f_re - x31f_re;
	            x27f_im = x27g_im - x29g_im;
	            x31f_im = s2 * x31g_im;
	            x27e_im = x27f_im + x31f_im;
	            x31e_im = x27f_im - x31f_im;
	            x25d_re = x25e_re - x27e_re;
	            x27d_re = s5 * x27e_re;
	            x27c_re = x25d_re - x27d_re;
	            x25c_re = x25d_re + x27d_re;
	            x25d_im = x25e_im - x27e_im;
	            x27d_im = s5 * x27e_im;
	            x27c_im = x25d_im - x27d_im;
	            x25c_im = x25d_im + x27d_im;
	            x29d_re = x29e_re - x31e_re;
	            x31d_re = s6 * x31e_re;
	            x29c_re = x29d_re + x31d_re;
	            x31c_re = x29d_re - x31d_re;
	            x29d_im = x29e_im - x31e_im;
	            x31d_im = s6 * x31e_im;
	            x29c_im = x29d_im + x31d_im;
	            x31c_im = x29d_im - x31d_im;
	            x20e_re = x20z_re - x28z_re;
	            x28e_re = x20z_re + x28z_re;
	            x20e_im = x20z_im - x28z_im;
	            x28e_im = x20z_im + x28z_im;
	            x28d_im = s1 * x28e_im;
	            x24c_re = x24z_im + x28d_im;
	            x28c_re = x24z_im - x28d_im;
	            x26c_im = s3 * x26d_im;
	            x24b_re = x24c_re + x26c_im;
	            x26b_re = x24c_re - x26c_im;
	            x25b_im = s7 * x25c_im;
	            x24a_re = x24b_re + x25b_im;
	            x25a_re = x24b_re - x25b_im;
	            x28d_re = s1 * x28e_re;
	            x24c_im = x28d_re + x24z_re;
	            x28c_im = x28d_re - x24z_re;
	            x26c_re = s3 * x26d_re;
	            x24b_im = x26c_re + x24c_im;
	            x26b_im = x26c_re - x24c_im;
	            x25b_re = s7 * x25c_re;
	            x24a_im = x25b_re + x24b_im;
	            x25a_im = x25b_re - x24b_im;
	            x20d_re = s1 * x20e_re;
	            x20c_re = x16z_re - x20d_re;
	            x16c_re = x16z_re + x20d_re;
	            x18c_re = s3 * x18d_re;
	            x16b_re = x16c_re + x18c_re;
	            x18b_re = x16c_re - x18c_re;
	            x17b_re = s7 * x17c_re;
	            x16a_re = x16b_re + x17b_re;
	            x17a_re = x16b_re - x17b_re;
	            x20d_im = s1 * x20e_im;
	            x20c_im = x16z_im - x20d_im;
	            x16c_im = x16z_im + x20d_im;
	            x18c_im = s3 * x18d_im;
	            x16b_im = x16c_im + x18c_im;
	            x18b_im = x16c_im - x18c_im;
	            x17b_im = s7 * x17c_im;
	            x16a_im = x16b_im + x17b_im;
	            x17a_im = x16b_im - x17b_im;
	            out[1 * ospan + ll] = x16a_re + x24a_re;
	            out[1 * ospan + ll + 1] = x16a_im - x24a_im;
	            out[31 * ospan + ll] = x16a_re - x24a_re;
	            out[31 * ospan + ll + 1] = x16a_im + x24a_im;
	            out[15 * ospan + ll] = x17a_re - x25a_re;
	            out[15 * ospan + ll + 1] = x17a_im - x25a_im;
	            out[17 * ospan + ll] = x17a_re + x25a_re;
	            out[17 * ospan + ll + 1] = x17a_im + x25a_im;
	            x27b_im = s8 * x27c_im;
	            x26a_re = x26b_re + x27b_im;
	            x27a_re = x26b_re - x27b_im;
	            x27b_re = s8 * x27c_re;
	            x26a_im = x26b_im - x27b_re;
	            x27a_im = x26b_im + x27b_re;
	            x19b_re = s8 * x19c_re;
	            x18a_re = x18b_re + x19b_re;
	            x19a_re = x18b_re - x19b_re;
	            x19b_im = s8 * x19c_im;
	            x18a_im = x18b_im + x19b_im;
	            x19a_im = x18b_im - x19b_im;
	            out[7 * ospan + ll] = x18a_re - x26a_re;
	            out[7 * ospan + ll + 1] = x18a_im - x26a_im;
	            out[25 * ospan + ll] = x18a_re + x26a_re;
	            out[25 * ospan + ll + 1] = x18a_im + x26a_im;
	            out[9 * ospan + ll] = x19a_re + x27a_re;
	            out[9 * ospan + ll + 1] = x19a_im + x27a_im;
	            out[23 * ospan + ll] = x19a_re - x27a_re;
	            out[23 * ospan + ll + 1] = x19a_im - x27a_im;
	            x30c_im = s4 * x30d_im;
	            x28b_re = x28c_re + x30c_im;
	            x30b_re = x28c_re - x30c_im;
	            x29b_im = s9 * x29c_im;
	            x28a_re = x28b_re + x29b_im;
	            x29a_re = x28b_re - x29b_im;
	            x30c_re = s4 * x30d_re;
	            x28b_im = x28c_im - x30c_re;
	            x30b_im = x28c_im + x30c_re;
	            x29b_re = s9 * x29c_re;
	            x28a_im = x28b_im - x29b_re;
	            x29a_im = x28b_im + x29b_re;
	            x22c_re = s4 * x22d_re;
	            x20b_re = x20c_re + x22c_re;
	            x22b_re = x20c_re - x22c_re;
	            x21b_re = s9 * x21c_re;
	            x20a_re = x20b_re + x21b_re;
	            x21a_re = x20b_re - x21b_re;
	            x22c_im = s4 * x22d_im;
	            x20b_im = x20c_im + x22c_im;
	            x22b_im = x20c_im - x22c_im;
	            x21b_im = s9 * x21c_im;
	            x20a_im = x20b_im + x21b_im;
	            x21a_im = x20b_im - x21b_im;
	            out[3 * ospan + ll] = x20a_re - x28a_re;
	            out[3 * ospan + ll + 1] = x20a_im - x28a_im;
	            out[29 * ospan + ll] = x20a_re + x28a_re;
	            out[29 * ospan + ll + 1] = x20a_im + x28a_im;
	            out[13 * ospan + ll] = x21a_re + x29a_re;
	            out[13 * ospan + ll + 1] = x21a_im + x29a_im;
	            out[19 * ospan + ll] = x21a_re - x29a_re;
	            out[19 * ospan + ll + 1] = x21a_im - x29a_im;
	            x23b_re = s10 * x23c_re;
	            x22a_re = x22b_re + x23b_re;
	            x23a_re = x22b_re - x23b_re;
	            x23b_im = s10 * x23c_im;
	            x22a_im = x22b_im + x23b_im;
	            x23a_im = x22b_im - x23b_im;
	            x31b_im = s10 * x31c_im;
	            x30a_re = x30b_re + x31b_im;
	            x31a_re = x30b_re - x31b_im;
	            x31b_re = s10 * x31c_re;
	            x31a_im = x30b_im + x31b_re;
	            x30a_im = x30b_im - x31b_re;
	            out[5 * ospan + ll] = x22a_re + x30a_re;
	            out[5 * ospan + ll + 1] = x22a_im + x30a_im;
	            out[27 * ospan + ll] = x22a_re - x30a_re;
	            out[27 * ospan + ll + 1] = x22a_im - x30a_im;
	            out[11 * ospan + ll] = x23a_re - x31a_re;
	            out[11 * ospan + ll + 1] = x23a_im - x31a_im;
	            out[21 * ospan + ll] = x23a_re + x31a_re;
	            out[21 * ospan + ll + 1] = x23a_im + x31a_im;
	        }
	        // Ends the forward case; each of the 32 rows of out now holds ospan freshly written
	        // floats.
	        break;

	    // Any dirflag other than FFT_FLAGS_FORWARD lands here. This branch uses plain twiddles o * x and the
	    // kernel with quarter-turn factor +j, so row 8 gets x02a + j*x03a.
	    default: // plain twiddles
	        // As in the forward case, la == size/32 skips to the unit-twiddle loop after this block.
	        if (ispan != ospan / 2) {
	            for (kk = 0; kk < mm; kk += 2) {
	                // The table layout and bounds are the same as in the forward case: factor oNN for input
	                // row NN+1 is at float index (NN+1)*kk*ispan.
	                float o00_re = twids[1 * kk * ispan];
	                float o00_im = twids[1 * kk * ispan + 1];
	                float o01_re = twids[2 * kk * ispan];
	                float o01_im = twids[2 * kk * ispan + 1];
	                float o02_re = twids[3 * kk * ispan];
	                float o02_im = twids[3 * kk * ispan + 1];
	                float o03_re = twids[4 * kk * ispan];
	                float o03_im = twids[4 * kk * ispan + 1];
	                float o04_re = twids[5 * kk * ispan];
	                float o04_im = twids[5 * kk * ispan + 1];
	                float o05_re = twids[6 * kk * ispan];
	                float o05_im = twids[6 * kk * ispan + 1];
	                float o06_re = twids[7 * kk * ispan];
	                float o06_im = twids[7 * kk * ispan + 1];
	                float o07_re = twids[8 * kk * ispan];
	                float o07_im = twids[8 * kk * ispan + 1];
	                float o08_re = twids[9 * kk * ispan];
	                float o08_im = twids[9 * kk * ispan + 1];
	                float o09_re = twids[10 * kk * ispan];
	                float o09_im = twids[10 * kk * ispan + 1];
	                float o10_re = twids[11 * kk * ispan];
	                float o10_im = twids[11 * kk * ispan + 1];
	                float o11_re = twids[12 * kk * ispan];
	                float o11_im = twids[12 * kk * ispan + 1];
	                float o12_re = twids[13 * kk * ispan];
	                float o12_im = twids[13 * kk * ispan + 1];
	                float o13_re = twids[14 * kk * ispan];
	                float o13_im = twids[14 * kk * ispan + 1];
	                float o14_re = twids[15 * kk * ispan];
	                float o14_im = twids[15 * kk * ispan + 1];
	                float o15_re = twids[16 * kk * ispan];
	                float o15_im = twids[16 * kk * ispan + 1];
	                float o16_re = twids[17 * kk * ispan];
	                float o16_im = twids[17 * kk * ispan + 1];
	                float o17_re = twids[18 * kk * ispan];
	                float o17_im = twids[18 * kk * ispan + 1];
	                float o18_re = twids[19 * kk * ispan];
	                float o18_im = twids[19 * kk * ispan + 1];
	                float o19_re = twids[20 * kk * ispan];
	                float o19_im = twids[20 * kk * ispan + 1];
	                float o20_re = twids[21 * kk * ispan];
	                float o20_im = twids[21 * kk * ispan + 1];
	                float o21_re = twids[22 * kk * ispan];
	                float o21_im = twids[22 * kk * ispan + 1];
	                float o22_re = twids[23 * kk * ispan];
	                float o22_im = twids[23 * kk * ispan + 1];
	                float o23_re = twids[24 * kk * ispan];
	                float o23_im = twids[24 * kk * ispan + 1];
	                float o24_re = twids[25 * kk * ispan];
	                float o24_im = twids[25 * kk * ispan + 1];
	                float o25_re = twids[26 * kk * ispan];
	                float o25_im = twids[26 * kk * ispan + 1];
	                float o26_re = twids[27 * kk * ispan];
	                float o26_im = twids[27 * kk * ispan + 1];
	                float o27_re = twids[28 * kk * ispan];
	                float o27_im = twids[28 * kk * ispan + 1];
	                float o28_re = twids[29 * kk * ispan];
	                float o28_im = twids[29 * kk * ispan + 1];
	                float o29_re = twids[30 * kk * ispan];
	                float o29_im = twids[30 * kk * ispan + 1];
	                float o30_re = twids[31 * kk * ispan];
	                float o30_im = twids[31 * kk * ispan + 1];
	                istep = kk * RADIXSIZE;

	                for (ll = 0; ll < ispan * 2; ll += 2) {
	                    t00_re = in[ispan * (istep + 0) + ll];
	                    t00_im = in[ispan * (istep + 0) + ll + 1];
	                    // This computes o * x: re = o_re*x_re - o_im*x_im and im = o_re*x_im +
	                    // o_im*x_re. These two signs are the only difference in the loads from
	                    // the forward case.
	                    t01_re = o00_re * in[ispan * (istep + 2) + ll] - o00_im * in[ispan * (istep + 2) + ll + 1];
	                    t01_im = o00_re * in[ispan * (istep + 2) + ll + 1] + o00_im * in[ispan * (istep + 2) + ll];
	                    t02_re = o01_re * in[ispan * (istep + 4) + ll] - o01_im * in[ispan * (istep + 4) + ll + 1];
	                    t02_im = o01_re * in[ispan * (istep + 4) + ll + 1] + o01_im * in[ispan * (istep + 4) + ll];
	                    t03_re = o02_re * in[ispan * (istep + 6) + ll] - o02_im * in[ispan * (istep + 6) + ll + 1];
	                    t03_im = o02_re * in[ispan * (istep + 6) + ll + 1] + o02_im * in[ispan * (istep + 6) + ll];
	                    t04_re = o03_re * in[ispan * (istep + 8) + ll] - o03_im * in[ispan * (istep + 8) + ll + 1];
	                    t04_im = o03_re * in[ispan * (istep + 8) + ll + 1] + o03_im * in[ispan * (istep + 8) + ll];
	                    t05_re = o04_re * in[ispan * (istep + 10) + ll] - o04_im * in[ispan * (istep + 10) + ll + 1];
	                    t05_im = o04_re * in[ispan * (istep + 10) + ll + 1] + o04_im * in[ispan * (istep + 10) + ll];
	                    t06_re = o05_re * in[ispan * (istep + 12) + ll] - o05_im * in[ispan * (istep + 12) + ll + 1];
	                    t06_im = o05_re * in[ispan * (istep + 12) + ll + 1] + o05_im * in[ispan * (istep + 12) + ll];
	                    t07_re = o06_re * in[ispan * (istep + 14) + ll] - o06_im * in[ispan * (istep + 14) + ll + 1];
	                    t07_im = o06_re * in[ispan * (istep + 14) + ll + 1] + o06_im * in[ispan * (istep + 14) + ll];
	                    t08_re = o07_re * in[ispan * (istep + 16) + ll] - o07_im * in[ispan * (istep + 16) + ll + 1];
	                    t08_im = o07_re * in[ispan * (istep + 16) + ll + 1] + o07_im * in[ispan * (istep + 16) + ll];
	                    t09_re = o08_re * in[ispan * (istep + 18) + ll] - o08_im * in[ispan * (istep + 18) + ll + 1];
	                    t09_im = o08_re * in[ispan * (istep + 18) + ll + 1] + o08_im * in[ispan * (istep + 18) + ll];
	                    t10_re = o09_re * in[ispan * (istep + 20) + ll] - o09_im * in[ispan * (istep + 20) + ll + 1];
	                    t10_im = o09_re * in[ispan * (istep + 20) + ll + 1] + o09_im * in[ispan * (istep + 20) + ll];
	                    t11_re = o10_re * in[ispan * (istep + 22) + ll] - o10_im * in[ispan * (istep + 22) + ll + 1];
	                    t11_im = o10_re * in[ispan * (istep + 22) + ll + 1] + o10_im * in[ispan * (istep + 22) + ll];
	                    t12_re = o11_re * in[ispan * (istep + 24) + ll] - o11_im * in[ispan * (istep + 24) + ll + 1];
	                    t12_im = o11_re * in[ispan * (istep + 24) + ll + 1] + o11_im * in[ispan * (istep + 24) + ll];
	                    t13_re = o12_re * in[ispan * (istep + 26) + ll] - o12_im * in[ispan * (istep + 26) + ll + 1];
	                    t13_im = o12_re * in[ispan * (istep + 26) + ll + 1] + o12_im * in[ispan * (istep + 26) + ll];
	                    t14_re = o13_re * in[ispan * (istep + 28) + ll] - o13_im * in[ispan * (istep + 28) + ll + 1];
	                    t14_im = o13_re * in[ispan * (istep + 28) + ll + 1] + o13_im * in[ispan * (istep + 28) + ll];
	                    t15_re = o14_re * in[ispan * (istep + 30) + ll] - o14_im * in[ispan * (istep + 30) + ll + 1];
	                    t15_im = o14_re * in[ispan * (istep + 30) + ll + 1] + o14_im * in[ispan * (istep + 30) + ll];
	                    t16_re = o15_re * in[ispan * (istep + 32) + ll] - o15_im * in[ispan * (istep + 32) + ll + 1];
	                    t16_im = o15_re * in[ispan * (istep + 32) + ll + 1] + o15_im * in[ispan * (istep + 32) + ll];
	                    t17_re = o16_re * in[ispan * (istep + 34) + ll] - o16_im * in[ispan * (istep + 34) + ll + 1];
	                    t17_im = o16_re * in[ispan * (istep + 34) + ll + 1] + o16_im * in[ispan * (istep + 34) + ll];
	                    t18_re = o17_re * in[ispan * (istep + 36) + ll] - o17_im * in[ispan * (istep + 36) + ll + 1];
	                    t18_im = o17_re * in[ispan * (istep + 36) + ll + 1] + o17_im * in[ispan * (istep + 36) + ll];
	                    t19_re = o18_re * in[ispan * (istep + 38) + ll] - o18_im * in[ispan * (istep + 38) + ll + 1];
	                    t19_im = o18_re * in[ispan * (istep + 38) + ll + 1] + o18_im * in[ispan * (istep + 38) + ll];
	                    t20_re = o19_re * in[ispan * (istep + 40) + ll] - o19_im * in[ispan * (istep + 40) + ll + 1];
	                    t20_im = o19_re * in[ispan * (istep + 40) + ll + 1] + o19_im * in[ispan * (istep + 40) + ll];
	                    t21_re = o20_re * in[ispan * (istep + 42) + ll] - o20_im * in[ispan * (istep + 42) + ll + 1];
	                    t21_im = o20_re * in[ispan * (istep + 42) + ll + 1] + o20_im * in[ispan * (istep + 42) + ll];
	                    t22_re = o21_re * in[ispan * (istep + 44) + ll] - o21_im * in[ispan * (istep + 44) + ll + 1];
	                    t22_im = o21_re * in[ispan * (istep + 44) + ll + 1] + o21_im * in[ispan * (istep + 44) + ll];
	                    t23_re = o22_re * in[ispan * (istep + 46) + ll] - o22_im * in[ispan * (istep + 46) + ll + 1];
	                    t23_im = o22_re * in[ispan * (istep + 46) + ll + 1] + o22_im * in[ispan * (istep + 46) + ll];
	                    t24_re = o23_re * in[ispan * (istep + 48) + ll] - o23_im * in[ispan * (istep + 48) + ll + 1];
	                    t24_im = o23_re * in[ispan * (istep + 48) + ll + 1] + o23_im * in[ispan * (istep + 48) + ll];
	                    t25_re = o24_re * in[ispan * (istep + 50) + ll] - o24_im * in[ispan * (istep + 50) + ll + 1];
	                    t25_im = o24_re * in[ispan * (istep + 50) + ll + 1] + o24_im * in[ispan * (istep + 50) + ll];
	                    t26_re = o25_re * in[ispan * (istep + 52) + ll] - o25_im * in[ispan * (istep + 52) + ll + 1];
	                    t26_im = o25_re * in[ispan * (istep + 52) + ll + 1] + o25_im * in[ispan * (istep + 52) + ll];
	                    t27_re = o26_re * in[ispan * (istep + 54) + ll] - o26_im * in[ispan * (istep + 54) + ll + 1];
	                    t27_im = o26_re * in[ispan * (istep + 54) + ll + 1] + o26_im * in[ispan * (istep + 54) + ll];
	                    t28_re = o27_re * in[ispan * (istep + 56) + ll] - o27_im * in[ispan * (istep + 56) + ll + 1];
	                    t28_im = o27_re * in[ispan * (istep + 56) + ll + 1] + o27_im * in[ispan * (istep + 56) + ll];
	                    t29_re = o28_re * in[ispan * (istep + 58) + ll] - o28_im * in[ispan * (istep + 58) + ll + 1];
	                    t29_im = o28_re * in[ispan * (istep + 58) + ll + 1] + o28_im * in[ispan * (istep + 58) + ll];
	                    t30_re = o29_re * in[ispan * (istep + 60) + ll] - o29_im * in[ispan * (istep + 60) + ll + 1];
	                    t30_im = o29_re * in[ispan * (istep + 60) + ll + 1] + o29_im * in[ispan * (istep + 60) + ll];
	                    t31_re = o30_re * in[ispan * (istep + 62) + ll] - o30_im * in[ispan * (istep + 62) + ll + 1];
	                    t31_im = o30_re * in[ispan * (istep + 62) + ll + 1] + o30_im * in[ispan * (istep + 62) + ll];

	                    // From here to the outputs the arithmetic is identical to the forward case. Only the
	                    // signs and rows in the out lines differ.
	                    x00z_re = t00_re + t16_re;
	                    x16z_re = t00_re - t16_re;
	                    x00z_im = t00_im + t16_im;
	                    x16z_im = t00_im - t16_im;
	                    x01z_re = t01_re + t17_re;
	                    x17z_re = t01_re - t17_re;
	                    x01z_im = t01_im + t17_im;
	                    x17z_im = t01_im - t17_im;
	                    x02z_re = t02_re + t18_re;
	                    x18z_re = t02_re - t18_re;
	                    x02z_im = t02_im + t18_im;
	                    x18z_im = t02_im - t18_im;
	                    x03z_re = t03_re + t19_re;
	                    x19z_re = t03_re - t19_re;
	                    x03z_im = t03_im + t19_im;
	                    x19z_im = t03_im - t19_im;
	                    x04z_re = t04_re + t20_re;
	                    x20z_re = t04_re - t20_re;
	                    x04z_im = t04_im + t20_im;
	                    x20z_im = t04_im - t20_im;
	                    x05z_re = t05_re + t21_re;
	                    x21z_re = t05_re - t21_re;
	                    x05z_im = t05_im + t21_im;
	                    x21z_im = t05_im - t21_im;
	                    x06z_re = t06_re + t22_re;
	                    x22z_re = t06_re - t22_re;
	                    x06z_im = t06_im + t22_im;
	                    x22z_im = t06_im - t22_im;
	                    x07z_re = t07_re + t23_re;
	                    x23z_re = t07_re - t23_re;
	                    x07z_im = t07_im + t23_im;
	                    x23z_im = t07_im - t23_im;
	                    x08z_re = t08_re + t24_re;
	                    x24z_re = t08_re - t24_re;
	                    x08z_im = t08_im + t24_im;
	                    x24z_im = t08_im - t24_im;
	                    x09z_re = t09_re + t25_re;
	                    x25z_re = t09_re - t25_re;
	                    x09z_im = t09_im + t25_im;
	                    x25z_im = t09_im - t25_im;
	                    x10z_re = t10_re + t26_re;
	                    x26z_re = t10_re - t26_re;
	                    x10z_im = t10_im + t26_im;
	                    x26z_im = t10_im - t26_im;
	                    x11z_re = t11_re + t27_re;
	                    x27z_re = t11_re - t27_re;
	                    x11z_im = t11_im + t27_im;
	                    x27z_im = t11_im - t27_im;
	                    x12z_re = t12_re + t28_re;
	                    x28z_re = t12_re - t28_re;
	                    x12z_im = t12_im + t28_im;
	                    x28z_im = t12_im - t28_im;
	                    x13z_re = t13_re + t29_re;
	                    x29z_re = t13_re - t29_re;
	                    x13z_im = t13_im + t29_im;
	                    x29z_im = t13_im - t29_im;
	                    x14z_re = t14_re + t30_re;
	                    x30z_re = t14_re - t30_re;
	                    x14z_im = t14_im + t30_im;
	                    x30z_im = t14_im - t30_im;
	                    x15z_re = t15_re + t31_re;
	                    x31z_re = t15_re - t31_re;
	                    x15z_im = t15_im + t31_im;
	                    x31z_im = t15_im - t31_im;
	                    x00c_re = x00z_re + x08z_re;
	                    x08c_re = x00z_re - x08z_re;
	                    x00c_im = x00z_im + x08z_im;
	                    x08c_im = x00z_im - x08z_im;
	                    x02c_re = x02z_re + x10z_re;
	                    x10e_re = x02z_re - x10z_re;
	                    x02c_im = x02z_im + x10z_im;
	                    x10e_im = x02z_im - x10z_im;
	                    x04c_re = x04z_re + x12z_re;
	                    x12c_re = x04z_re - x12z_re;
	                    x04c_im = x04z_im + x12z_im;
	                    x12c_im = x04z_im - x12z_im;
	                    x06c_re = x06z_re + x14z_re;
	                    x14e_re = x06z_re - x14z_re;
	                    x06c_im = x06z_im + x14z_im;
	                    x14e_im = x06z_im - x14z_im;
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
	                    x01c_re = x01z_re + x09z_re;
	                    x09f_re = x01z_re - x09z_re;
	                    x01c_im = x01z_im + x09z_im;
	                    x09f_im = x01z_im - x09z_im;
	                    x03c_re = x03z_re + x11z_re;
	                    x11f_re = x03z_re - x11z_re;
	                    x03c_im = x03z_im + x11z_im;
	                    x11f_im = x03z_im - x11z_im;
	                    x05e_re = x05z_re + x13z_re;
	                    x13e_re = x05z_re - x13z_re;
	                    x05e_im = x05z_im + x13z_im;
	                    x13e_im = x05z_im - x13z_im;
	                    x07e_re = x07z_re + x15z_re;
	                    x15f_re = x07z_re - x15z_re;
	                    x07e_im = x07z_im + x15z_im;
	                    x15f_im = x07z_im - x15z_im;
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
	                    // Rows 0 and 16 match the forward case. Rows 8 and 24 reverse the sign of the x03a
	                    // term because the quarter-turn factor is +j here.
	                    out[kk * ispan + 0 * ospan + ll] = x00a_re + x01a_re;
	                    out[kk * ispan + 0 * ospan + ll + 1] = x00a_im + x01a_im;
	                    out[kk * ispan + 16 * ospan + ll] = x00a_re - x01a_re;
	                    out[kk * ispan + 16 * ospan + ll + 1] = x00a_im - x01a_im;
	                    out[kk * ispan + 8 * ospan + ll] = x02a_re - x03a_im;
	                    out[kk * ispan + 8 * ospan + ll + 1] = x02a_im + x03a_re;
	                    out[kk * ispan + 24 * ospan + ll] = x02a_re + x03a_im;
	                    out[kk * ispan + 24 * ospan + ll + 1] = x02a_im - x03a_re;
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
	                    // Compared with the forward case, rows 4/28 and 12/20 each trade which row takes the
	                    // sum.
	                    out[kk * ispan + 4 * ospan + ll] = x04a_re - x06a_re;
	                    out[kk * ispan + 4 * ospan + ll + 1] = x04a_im + x06a_im;
	                    out[kk * ispan + 28 * ospan + ll] = x04a_re + x06a_re;
	                    out[kk * ispan + 28 * ospan + ll + 1] = x04a_im - x06a_im;
	                    out[kk * ispan + 12 * ospan + ll] = x05a_re + x07a_re;
	                    out[kk * ispan + 12 * ospan + ll + 1] = x05a_im - x07a_im;
	                    out[kk * ispan + 20 * ospan + ll] = x05a_re - x07a_re;
	                    out[kk * ispan + 20 * ospan + ll + 1] = x05a_im + x07a_im;
	                    x09e_re = x09f_re - x15f_re;
	                    x15e_re = x09f_re + x15f_re;
	                    x09e_im = x09f_im - x15f_im;
	                    x15e_im = x09f_im + x15f_im;
	                    x11e_re = x11f_re - x13e_re;
	                    x13d_re = x11f_re + x13e_re;
	                    x13d_re = x13d_re - x15e_re;
	                    x15d_re = s2 * x15e_re;
	                    x13c_re = x13d_re + x15d_re;
	                    x15c_re = x13d_re - x15d_re;
	                    x11e_im = x11f_im - x13e_im;
	                    x13d_im = x11f_im + x13e_im;
	                    x13d_im = x13d_im - x15e_im;
	                    x15d_im = s2 * x15e_im;
	                    x13c_im = x13d_im + x15d_im;
	                    x15c_im = x13d_im - x15d_im;
	                    x14d_re = x10e_re + x14e_re;
	                    x10d_re = x10e_re - x14e_re;
	                    x10c_re = s1 * x10d_re;   //sin(2pi/8) = cos(2pi/8) = .707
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
	                    x12a_im = x12b_im - x13b_re; // w = -j*x13b_re
	                    x13a_im = x12b_im + x13b_re;
	                    // These are the same mirror pairs as in the forward case with sum and difference
	                    // exchanged, so row 2 now gets x08a - x12a.
	                    out[kk * ispan + 2 * ospan + ll] = x08a_re - x12a_re;
	                    out[kk * ispan + 2 * ospan + ll + 1] = x08a_im - x12a_im;
	                    out[kk * ispan + 30 * ospan + ll] = x08a_re + x12a_re;
	                    out[kk * ispan + 30 * ospan + ll + 1] = x08a_im + x12a_im;
	                    out[kk * ispan + 14 * ospan + ll] = x09a_re + x13a_re;
	                    out[kk * ispan + 14 * ospan + ll + 1] = x09a_im + x13a_im;
	                    out[kk * ispan + 18 * ospan + ll] = x09a_re - x13a_re;
	                    out[kk * ispan + 18 * ospan + ll + 1] = x09a_im - x13a_im;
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
	                    x14a_im = x14b_im - x15b_re; // w = -j*x15b_re
	                    x15a_im = x14b_im + x15b_re;
	                    // Rows 6/26 and 10/22 are likewise exchanged relative to the forward case.
	                    out[kk * ispan + 6 * ospan + ll] = x10a_re + x14a_re;
	                    out[kk * ispan + 6 * ospan + ll + 1] = x10a_im + x14a_im;
	                    out[kk * ispan + 26 * ospan + ll] = x10a_re - x14a_re;
	                    out[kk * ispan + 26 * ospan + ll + 1] = x10a_im - x14a_im;
	                    out[kk * ispan + 10 * ospan + ll] = x11a_re - x15a_re;
	                    out[kk * ispan + 10 * ospan + ll + 1] = x11a_im - x15a_im;
	                    out[kk * ispan + 22 * ospan + ll] = x11a_re + x15a_re;
	                    out[kk * ispan + 22 * ospan + ll + 1] = x11a_im + x15a_im;
	                    x17g_re = x17z_re - x31z_re;
	                    x31g_re = x17z_re + x31z_re;
	                    x17g_im = x17z_im - x31z_im;
	                    x31g_im = x17z_im + x31z_im;
	                    x21g_re = x21z_re - x27z_re;
	                    x27g_re = x21z_re + x27z_re;
	                    x21g_im = x21z_im - x27z_im;
	                    x27g_im = x21z_im + x27z_im;
	                    x23g_re = x23z_re - x25z_re;
	                    x25g_re = x23z_re + x25z_re;
	                    x23g_im = x23z_im - x25z_im;
	                    x25g_im = x23z_im + x25z_im;
	                    x17f_re = x17g_re - x23g_re;
	                    x21f_re = s2 * x21g_re;
	                    x17e_re = x17f_re + x21f_re;
	                    x21e_re = x17f_re - x21f_re;
	                    x17f_im = x17g_im - x23g_im;
	                    x21f_im = s2 * x21g_im;
	                    x17e_im = x17f_im + x21f_im;
	                    x21e_im = x17f_im - x21f_im;
	                    x18f_re = x18z_re - x30z_re;
	                    x30f_re = x18z_re + x30z_re;
	                    x18f_im = x18z_im - x30z_im;
	                    x30f_im = x18z_im + x30z_im;
	                    x22f_re = x22z_re - x26z_re;
	                    x26f_re = x22z_re + x26z_re;
	                    x22f_im = x22z_im - x26z_im;
	                    x26f_im = x22z_im + x26z_im;
	                    x18e_re = x18f_re - x22f_re;
	                    x22e_re = s2 * x22f_re;
	                    x18d_re = x18e_re + x22e_re;
	                    x22d_re = x18e_re - x22e_re;
	                    x18e_im = x18f_im - x22f_im;
	                    x22e_im = s2 * x22f_im;
	                    x18d_im = x18e_im + x22e_im;
	                    x22d_im = x18e_im - x22e_im;
	                    x19g_im = x19z_im - x29z_im;
	                    x29g_im = x19z_im + x29z_im;
	                    x19g_re = x19z_re - x29z_re;
	                    x29g_re = x19z_re + x29z_re;
	                    x19f_re = x19g_re - x21g_re;
	                    x23f_re = s2 * x23g_re;
	                    x19e_re = x19f_re + x23f_re;
	                    x23e_re = x19f_re - x23f_re;
	                    x19f_im = x19g_im - x21g_im;
	                    x23f_im = s2 * x23g_im;
	                    x19e_im = x19f_im + x23f_im;
	                    x23e_im = x19f_im - x23f_im;
	                    x17d_re = x17e_re - x19e_re;
	                    x19d_re = s5 * x19e_re;
	                    x17c_re = x17d_re + x19d_re;
	                    x19c_re = x17d_re - x19d_re;
	                    x17d_im = x17e_im - x19e_im;
	                    x19d_im = s5 * x19e_im;
	                    x17c_im = x17d_im + x19d_im;
	                    x19c_im = x17d_im - x19d_im;
	                    x21d_re = x21e_re - x23e_re;
	                    x23d_re = s6 * x23e_re;
	                    x21c_re = x21d_re + x23d_re;
	                    x23c_re = x21d_re - x23d_re;
	                    x21d_im = x21e_im - x23e_im;
	                    x23d_im = s6 * x23e_im;
	                    x21c_im = x21d_im + x23d_im;
	                    x23c_im = x21d_im - x23d_im;
	                    x25f_re = x25g_re - x31g_re;
	                    x29f_re = s2 * x29g_re;
	                    x25e_re = x25f_re + x29f_re;
	                    x29e_re = x25f_re - x29f_re;
	                    x25f_im = x25g_im - x31g_im;
	                    x29f_im = s2 * x29g_im;
	                    x25e_im = x25f_im + x29f_im;
	                    x29e_im = x25f_im - x29f_im;
	                    x26e_re = x26f_re - x30f_re;
	                    x30e_re = s2 * x30f_re;
	                    x26d_re = x26e_re + x30e_re;
	                    x30d_re = x26e_re - x30e_re;
	                    x26e_im = x26f_im - x30f_im;
	                    x30e_im = s2 * x30f_im;
	                    x26d_im = x26e_im + x30e_im;
	                    x30d_im = x26e_im - x30e_im;
	                    x27f_re = x27g_re - x29g_re;
	                    x31f_re = s2 * x31g_re;
	                    x27e_re = x27f_re + x31f_re;
	                    x31e_re = x27f_re - x31f_re;
	                    x27f_im = x27g_im - x29g_im;
	                    x31f_im = s2 * x31g_im;
	                    x27e_im = x27f_im + x31f_im;
	                    x31e_im = x27f_im - x31f_im;
	                    x25d_re = x25e_re - x27e_re;
	                    x27d_re = s5 * x27e_re;
	                    x27c_re = x25d_re - x27d_re;
	                    x25c_re = x25d_re + x27d_re;
	                    x25d_im = x25e_im - x27e_im;
	                    x27d_im = s5 * x27e_im;
	                    x27c_im = x25d_im - x27d_im;
	                    x25c_im = x25d_im + x27d_im;
	                    x29d_re = x29e_re - x31e_re;
	                    x31d_re = s6 * x31e_re;
	                    x29c_re = x29d_re + x31d_re;
	                    x31c_re = x29d_re - x31d_re;
	                    x29d_im = x29e_im - x31e_im;
	                    x31d_im = s6 * x31e_im;
	                    x29c_im = x29d_im + x31d_im;
	                    x31c_im = x29d_im - x31d_im;
	                    x20e_re = x20z_re - x28z_re;
	                    x28e_re = x20z_re + x28z_re;
	                    x20e_im = x20z_im - x28z_im;
	                    x28e_im = x20z_im + x28z_im;
	                    x28d_im = s1 * x28e_im;
	                    x24c_re = x24z_im + x28d_im;
	                    x28c_re = x24z_im - x28d_im;
	                    x26c_im = s3 * x26d_im;
	                    x24b_re = x24c_re + x26c_im;
	                    x26b_re = x24c_re - x26c_im;
	                    x25b_im = s7 * x25c_im;
	                    x24a_re = x24b_re + x25b_im;
	                    x25a_re = x24b_re - x25b_im;
	                    x28d_re = s1 * x28e_re;
	                    x24c_im = x28d_re + x24z_re;
	                    x28c_im = x28d_re - x24z_re;
	                    x26c_re = s3 * x26d_re;
	                    x24b_im = x26c_re + x24c_im;
	                    x26b_im = x26c_re - x24c_im;
	                    x25b_re = s7 * x25c_re;
	                    x24a_im = x25b_re + x24b_im;
	                    x25a_im = x25b_re - x24b_im;
	                    x20d_re = s1 * x20e_re;
	                    x20c_re = x16z_re - x20d_re;
	                    x16c_re = x16z_re + x20d_re;
	                    x18c_re = s3 * x18d_re;
	                    x16b_re = x16c_re + x18c_re;
	                    x18b_re = x16c_re - x18c_re;
	                    x17b_re = s7 * x17c_re;
	                    x16a_re = x16b_re + x17b_re;
	                    x17a_re = x16b_re - x17b_re;
	                    x20d_im = s1 * x20e_im;
	                    x20c_im = x16z_im - x20d_im;
	                    x16c_im = x16z_im + x20d_im;
	                    x18c_im = s3 * x18d_im;
	                    x16b_im = x16c_im + x18c_im;
	                    x18b_im = x16c_im - x18c_im;
	                    x17b_im = s7 * x17c_im;
	                    x16a_im = x16b_im + x17b_im;
	                    x17a_im = x16b_im - x17b_im;
	                    // Row 1 now subtracts the _re part and adds the _im part of x24a. Rows 15
	                    // and 17 trade places with the forward case.
	                    out[kk * ispan + 1 * ospan + ll] = x16a_re - x24a_re;
	                    out[kk * ispan + 1 * ospan + ll + 1] = x16a_im + x24a_im;
	                    out[kk * ispan + 31 * ospan + ll] = x16a_re + x24a_re;
	                    out[kk * ispan + 31 * ospan + ll + 1] = x16a_im - x24a_im;
	                    out[kk * ispan + 17 * ospan + ll] = x17a_re - x25a_re;
	                    out[kk * ispan + 17 * ospan + ll + 1] = x17a_im - x25a_im;
	                    out[kk * ispan + 15 * ospan + ll] = x17a_re + x25a_re;
	                    out[kk * ispan + 15 * ospan + ll + 1] = x17a_im + x25a_im;
	                    x27b_im = s8 * x27c_im;
	                    x26a_re = x26b_re + x27b_im;
	                    x27a_re = x26b_re - x27b_im;
	                    x27b_re = s8 * x27c_re;
	                    x26a_im = x26b_im - x27b_re; // w = -j*x27b_re
	                    x27a_im = x26b_im + x27b_re;
	                    x19b_re = s8 * x19c_re;
	                    x18a_re = x18b_re + x19b_re;
	                    x19a_re = x18b_re - x19b_re;
	                    x19b_im = s8 * x19c_im;
	                    x18a_im = x18b_im + x19b_im;
	                    x19a_im = x18b_im - x19b_im;
	                    // Rows 7/25 and 9/23 take the opposite member of each sum and difference
	                    // pair compared with the forward case.
	                    out[kk * ispan + 7 * ospan + ll] = x18a_re + x26a_re;
	                    out[kk * ispan + 7 * ospan + ll + 1] = x18a_im + x26a_im;
	                    out[kk * ispan + 25 * ospan + ll] = x18a_re - x26a_re;
	                    out[kk * ispan + 25 * ospan + ll + 1] = x18a_im - x26a_im;
	                    out[kk * ispan + 9 * ospan + ll] = x19a_re - x27a_re;
	                    out[kk * ispan + 9 * ospan + ll + 1] = x19a_im - x27a_im;
	                    out[kk * ispan + 23 * ospan + ll] = x19a_re + x27a_re;
	                    out[kk * ispan + 23 * ospan + ll + 1] = x19a_im + x27a_im;
	                    x30c_im = s4 * x30d_im;
	                    x28b_re = x28c_re + x30c_im;
	                    x30b_re = x28c_re - x30c_im;
	                    x29b_im = s9 * x29c_im;
	                    x28a_re = x28b_re + x29b_im;
	                    x29a_re = x28b_re - x29b_im;
	                    x30c_re = s4 * x30d_re;
	                    x28b_im = x28c_im - x30c_re; // w = -j*x30c_re
	                    x30b_im = x28c_im + x30c_re;
	                    x29b_re = s9 * x29c_re;
	                    x28a_im = x28b_im - x29b_re; // w = -j*x29b_re
	                    x29a_im = x28b_im + x29b_re;
	                    x22c_re = s4 * x22d_re;
	                    x20b_re = x20c_re + x22c_re;
	                    x22b_re = x20c_re - x22c_re;
	                    x21b_re = s9 * x21c_re;
	                    x20a_re = x20b_re + x21b_re;
	                    x21a_re = x20b_re - x21b_re;
	                    x22c_im = s4 * x22d_im;
	                    x20b_im = x20c_im + x22c_im;
	                    x22b_im = x20c_im - x22c_im;
	                    x21b_im = s9 * x21c_im;
	                    x20a_im = x20b_im + x21b_im;
	                    x21a_im = x20b_im - x21b_im;
	                    // Rows 3/29 and 13/19 are exchanged relative to the forward case.
	                    out[kk * ispan + 3 * ospan + ll] = x20a_re + x28a_re;
	                    out[kk * ispan + 3 * ospan + ll + 1] = x20a_im + x28a_im;
	                    out[kk * ispan + 29 * ospan + ll] = x20a_re - x28a_re;
	                    out[kk * ispan + 29 * ospan + ll + 1] = x20a_im - x28a_im;
	                    out[kk * ispan + 13 * ospan + ll] = x21a_re - x29a_re;
	                    out[kk * ispan + 13 * ospan + ll + 1] = x21a_im - x29a_im;
	                    out[kk * ispan + 19 * ospan + ll] = x21a_re + x29a_re;
	                    out[kk * ispan + 19 * ospan + ll + 1] = x21a_im + x29a_im;
	                    x23b_re = s10 * x23c_re;
	                    x22a_re = x22b_re + x23b_re;
	                    x23a_re = x22b_re - x23b_re;
	                    x23b_im = s10 * x23c_im;
	                    x22a_im = x22b_im + x23b_im;
	                    x23a_im = x22b_im - x23b_im;
	                    x31b_im = s10 * x31c_im;
	                    x30a_re = x30b_re + x31b_im;
	                    x31a_re = x30b_re - x31b_im;
	                    x31b_re = s10 * x31c_re;
	                    x31a_im = x30b_im + x31b_re;
	                    x30a_im = x30b_im - x31b_re;
	                    // Rows 5/27 and 11/21 are exchanged relative to the forward case.
	                    out[kk * ispan + 5 * ospan + ll] = x22a_re - x30a_re;
	                    out[kk * ispan + 5 * ospan + ll + 1] = x22a_im - x30a_im;
	                    out[kk * ispan + 27 * ospan + ll] = x22a_re + x30a_re;
	                    out[kk * ispan + 27 * ospan + ll + 1] = x22a_im + x30a_im;
	                    out[kk * ispan + 11 * ospan + ll] = x23a_re + x31a_re;
	                    out[kk * ispan + 11 * ospan + ll + 1] = x23a_im + x31a_im;
	                    out[kk * ispan + 21 * ospan + ll] = x23a_re - x31a_re;
	                    out[kk * ispan + 21 * ospan + ll + 1] = x23a_im - x31a_im;
	                }
	            }
	            break;
	        }

	        // only unit twiddles left: no multiplications
	        for (ll = 0; ll < ispan * 2; ll += 2) {
	            // Unit-twiddle counterpart of the default branch: one group, no multiplies,
	            // default output signs.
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
	            t16_re = in[32 * ispan + ll];
	            t16_im = in[32 * ispan + ll + 1];
	            t17_re = in[34 * ispan + ll];
	            t17_im = in[34 * ispan + ll + 1];
	            t18_re = in[36 * ispan + ll];
	            t18_im = in[36 * ispan + ll + 1];
	            t19_re = in[38 * ispan + ll];
	            t19_im = in[38 * ispan + ll + 1];
	            t20_re = in[40 * ispan + ll];
	            t20_im = in[40 * ispan + ll + 1];
	            t21_re = in[42 * ispan + ll];
	            t21_im = in[42 * ispan + ll + 1];
	            t22_re = in[44 * ispan + ll];
	            t22_im = in[44 * ispan + ll + 1];
	            t23_re = in[46 * ispan + ll];
	            t23_im = in[46 * ispan + ll + 1];
	            t24_re = in[48 * ispan + ll];
	            t24_im = in[48 * ispan + ll + 1];
	            t25_re = in[50 * ispan + ll];
	            t25_im = in[50 * ispan + ll + 1];
	            t26_re = in[52 * ispan + ll];
	            t26_im = in[52 * ispan + ll + 1];
	            t27_re = in[54 * ispan + ll];
	            t27_im = in[54 * ispan + ll + 1];
	            t28_re = in[56 * ispan + ll];
	            t28_im = in[56 * ispan + ll + 1];
	            t29_re = in[58 * ispan + ll];
	            t29_im = in[58 * ispan + ll + 1];
	            t30_re = in[60 * ispan + ll];
	            t30_im = in[60 * ispan + ll + 1];
	            t31_re = in[62 * ispan + ll];
	            t31_im = in[62 * ispan + ll + 1];

	            x00z_re = t00_re + t16_re;
	            x16z_re = t00_re - t16_re;
	            x00z_im = t00_im + t16_im;
	            x16z_im = t00_im - t16_im;
	            x01z_re = t01_re + t17_re;
	            x17z_re = t01_re - t17_re;
	            x01z_im = t01_im + t17_im;
	            x17z_im = t01_im - t17_im;
	            x02z_re = t02_re + t18_re;
	            x18z_re = t02_re - t18_re;
	            x02z_im = t02_im + t18_im;
	            x18z_im = t02_im - t18_im;
	            x03z_re = t03_re + t19_re;
	            x19z_re = t03_re - t19_re;
	            x03z_im = t03_im + t19_im;
	            x19z_im = t03_im - t19_im;
	            x04z_re = t04_re + t20_re;
	            x20z_re = t04_re - t20_re;
	            x04z_im = t04_im + t20_im;
	            x20z_im = t04_im - t20_im;
	            x05z_re = t05_re + t21_re;
	            x21z_re = t05_re - t21_re;
	            x05z_im = t05_im + t21_im;
	            x21z_im = t05_im - t21_im;
	            x06z_re = t06_re + t22_re;
	            x22z_re = t06_re - t22_re;
	            x06z_im = t06_im + t22_im;
	            x22z_im = t06_im - t22_im;
	            x07z_re = t07_re + t23_re;
	            x23z_re = t07_re - t23_re;
	            x07z_im = t07_im + t23_im;
	            x23z_im = t07_im - t23_im;
	            x08z_re = t08_re + t24_re;
	            x24z_re = t08_re - t24_re;
	            x08z_im = t08_im + t24_im;
	            x24z_im = t08_im - t24_im;
	            x09z_re = t09_re + t25_re;
	            x25z_re = t09_re - t25_re;
	            x09z_im = t09_im + t25_im;
	            x25z_im = t09_im - t25_im;
	            x10z_re = t10_re + t26_re;
	            x26z_re = t10_re - t26_re;
	            x10z_im = t10_im + t26_im;
	            x26z_im = t10_im - t26_im;
	            x11z_re = t11_re + t27_re;
	            x27z_re = t11_re - t27_re;
	            x11z_im = t11_im + t27_im;
	            x27z_im = t11_im - t27_im;
	            x12z_re = t12_re + t28_re;
	            x28z_re = t12_re - t28_re;
	            x12z_im = t12_im + t28_im;
	            x28z_im = t12_im - t28_im;
	            x13z_re = t13_re + t29_re;
	            x29z_re = t13_re - t29_re;
	            x13z_im = t13_im + t29_im;
	            x29z_im = t13_im - t29_im;
	            x14z_re = t14_re + t30_re;
	            x30z_re = t14_re - t30_re;
	            x14z_im = t14_im + t30_im;
	            x30z_im = t14_im - t30_im;
	            x15z_re = t15_re + t31_re;
	            x31z_re = t15_re - t31_re;
	            x15z_im = t15_im + t31_im;
	            x31z_im = t15_im - t31_im;
	            x00c_re = x00z_re + x08z_re;
	            x08c_re = x00z_re - x08z_re;
	            x00c_im = x00z_im + x08z_im;
	            x08c_im = x00z_im - x08z_im;
	            x02c_re = x02z_re + x10z_re;
	            x10e_re = x02z_re - x10z_re;
	            x02c_im = x02z_im + x10z_im;
	            x10e_im = x02z_im - x10z_im;
	            x04c_re = x04z_re + x12z_re;
	            x12c_re = x04z_re - x12z_re;
	            x04c_im = x04z_im + x12z_im;
	            x12c_im = x04z_im - x12z_im;
	            x06c_re = x06z_re + x14z_re;
	            x14e_re = x06z_re - x14z_re;
	            x06c_im = x06z_im + x14z_im;
	            x14e_im = x06z_im - x14z_im;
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
	            x01c_re = x01z_re + x09z_re;
	            x09f_re = x01z_re - x09z_re;
	            x01c_im = x01z_im + x09z_im;
	            x09f_im = x01z_im - x09z_im;
	            x03c_re = x03z_re + x11z_re;
	            x11f_re = x03z_re - x11z_re;
	            x03c_im = x03z_im + x11z_im;
	            x11f_im = x03z_im - x11z_im;
	            x05e_re = x05z_re + x13z_re;
	            x13e_re = x05z_re - x13z_re;
	            x05e_im = x05z_im + x13z_im;
	            x13e_im = x05z_im - x13z_im;
	            x07e_re = x07z_re + x15z_re;
	            x15f_re = x07z_re - x15z_re;
	            x07e_im = x07z_im + x15z_im;
	            x15f_im = x07z_im - x15z_im;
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
	            // Row signs match the default twiddled loop, e.g. row 8 gets x02a + j*x03a.
	            out[0 * ospan + ll] = x00a_re + x01a_re;
	            out[0 * ospan + ll + 1] = x00a_im + x01a_im;
	            out[16 * ospan + ll] = x00a_re - x01a_re;
	            out[16 * ospan + ll + 1] = x00a_im - x01a_im;
	            out[8 * ospan + ll] = x02a_re - x03a_im;
	            out[8 * ospan + ll + 1] = x02a_im + x03a_re;
	            out[24 * ospan + ll] = x02a_re + x03a_im;
	            out[24 * ospan + ll + 1] = x02a_im - x03a_re;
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
	            out[4 * ospan + ll] = x04a_re - x06a_re;
	            out[4 * ospan + ll + 1] = x04a_im + x06a_im;
	            out[28 * ospan + ll] = x04a_re + x06a_re;
	            out[28 * ospan + ll + 1] = x04a_im - x06a_im;
	            out[12 * ospan + ll] = x05a_re + x07a_re;
	            out[12 * ospan + ll + 1] = x05a_im - x07a_im;
	            out[20 * ospan + ll] = x05a_re - x07a_re;
	            out[20 * ospan + ll + 1] = x05a_im + x07a_im;
	            x09e_re = x09f_re - x15f_re;
	            x15e_re = x09f_re + x15f_re;
	            x09e_im = x09f_im - x15f_im;
	            x15e_im = x09f_im + x15f_im;
	            x11e_re = x11f_re - x13e_re;
	            x13d_re = x11f_re + x13e_re;
	            x13d_re = x13d_re - x15e_re;
	            x15d_re = s2 * x15e_re;
	            x13c_re = x13d_re + x15d_re;
	            x15c_re = x13d_re - x15d_re;
	            x11e_im = x11f_im - x13e_im;
	            x13d_im = x11f_im + x13e_im;
	            x13d_im = x13d_im - x15e_im;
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
	            out[2 * ospan + ll] = x08a_re - x12a_re;
	            out[2 * ospan + ll + 1] = x08a_im - x12a_im;
	            out[30 * ospan + ll] = x08a_re + x12a_re;
	            out[30 * ospan + ll + 1] = x08a_im + x12a_im;
	            out[14 * ospan + ll] = x09a_re + x13a_re;
	            out[14 * ospan + ll + 1] = x09a_im + x13a_im;
	            out[18 * ospan + ll] = x09a_re - x13a_re;
	            out[18 * ospan + ll + 1] = x09a_im - x13a_im;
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
	            out[6 * ospan + ll] = x10a_re + x14a_re;
	            out[6 * ospan + ll + 1] = x10a_im + x14a_im;
	            out[26 * ospan + ll] = x10a_re - x14a_re;
	            out[26 * ospan + ll + 1] = x10a_im - x14a_im;
	            out[10 * ospan + ll] = x11a_re - x15a_re;
	            out[10 * ospan + ll + 1] = x11a_im - x15a_im;
	            out[22 * ospan + ll] = x11a_re + x15a_re;
	            out[22 * ospan + ll + 1] = x11a_im + x15a_im;
	            x17g_re = x17z_re - x31z_re;
	            x31g_re = x17z_re + x31z_re;
	            x17g_im = x17z_im - x31z_im;
	            x31g_im = x17z_im + x31z_im;
	            x21g_re = x21z_re - x27z_re;
	            x27g_re = x21z_re + x27z_re;
	            x21g_im = x21z_im - x27z_im;
	            x27g_im = x21z_im + x27z_im;
	            x23g_re = x23z_re - x25z_re;
	            x25g_re = x23z_re + x25z_re;
	            x23g_im = x23z_im - x25z_im;
	            x25g_im = x23z_im + x25z_im;
	            x17f_re = x17g_re - x23g_re;
	            x21f_re = s2 * x21g_re;
	            x17e_re = x17f_re + x21f_re;
	            x21e_re = x17f_re - x21f_re;
	            x17f_im = x17g_im - x23g_im;
	            x21f_im = s2 * x21g_im;
	            x17e_im = x17f_im + x21f_im;
	            x21e_im = x17f_im - x21f_im;
	            x18f_re = x18z_re - x30z_re;
	            x30f_re = x18z_re + x30z_re;
	            x18f_im = x18z_im - x30z_im;
	            x30f_im = x18z_im + x30z_im;
	            x22f_re = x22z_re - x26z_re;
	            x26f_re = x22z_re + x26z_re;
	            x22f_im = x22z_im - x26z_im;
	            x26f_im = x22z_im + x26z_im;
	            x18e_re = x18f_re - x22f_re;
	            x22e_re = s2 * x22f_re;
	            x18d_re = x18e_re + x22e_re;
	            x22d_re = x18e_re - x22e_re;
	            x18e_im = x18f_im - x22f_im;
	            x22e_im = s2 * x22f_im;
	            x18d_im = x18e_im + x22e_im;
	            x22d_im = x18e_im - x22e_im;
	            x19g_im = x19z_im - x29z_im;
	            x29g_im = x19z_im + x29z_im;
	            x19g_re = x19z_re - x29z_re;
	            x29g_re = x19z_re + x29z_re;
	            x19f_re = x19g_re - x21g_re;
	            x23f_re = s2 * x23g_re;
	            x19e_re = x19f_re + x23f_re;
	            x23e_re = x19f_re - x23f_re;
	            x19f_im = x19g_im - x21g_im;
	            x23f_im = s2 * x23g_im;
	            x19e_im = x19f_im + x23f_im;
	            x23e_im = x19f_im - x23f_im;
	            x17d_re = x17e_re - x19e_re;
	            x19d_re = s5 * x19e_re;
	            x17c_re = x17d_re + x19d_re;
	            x19c_re = x17d_re - x19d_re;
	            x17d_im = x17e_im - x19e_im;
	            x19d_im = s5 * x19e_im;
	            x17c_im = x17d_im + x19d_im;
	            x19c_im = x17d_im - x19d_im;
	            x21d_re = x21e_re - x23e_re;
	            x23d_re = s6 * x23e_re;
	            x21c_re = x21d_re + x23d_re;
	            x23c_re = x21d_re - x23d_re;
	            x21d_im = x21e_im - x23e_im;
	            x23d_im = s6 * x23e_im;
	            x21c_im = x21d_im + x23d_im;
	            x23c_im = x21d_im - x23d_im;
	            x25f_re = x25g_re - x31g_re;
	            x29f_re = s2 * x29g_re;
	            x25e_re = x25f_re + x29f_re;
	            x29e_re = x25f_re - x29f_re;
	            x25f_im = x25g_im - x31g_im;
	            x29f_im = s2 * x29g_im;
	            x25e_im = x25f_im + x29f_im;
	            x29e_im = x25f_im - x29f_im;
	            x26e_re = x26f_re - x30f_re;
	            x30e_re = s2 * x30f_re;
	            x26d_re = x26e_re + x30e_re;
	            x30d_re = x26e_re - x30e_re;
	            x26e_im = x26f_im - x30f_im;
	            x30e_im = s2 * x30f_im;
	            x26d_im = x26e_im + x30e_im;
	            x30d_im = x26e_im - x30e_im;
	            x27f_re = x27g_re - x29g_re;
	            x31f_re = s2 * x31g_re;
	            x27e_re = x27f_re + x31f_re;
	            x31e_re = x27f_re - x31f_re;
	            x27f_im = x27g_im - x29g_im;
	            x31f_im = s2 * x31g_im;
	            x27e_im = x27f_im + x31f_im;
	            x31e_im = x27f_im - x31f_im;
	            x25d_re = x25e_re - x27e_re;
	            x27d_re = s5 * x27e_re;
	            x27c_re = x25d_re - x27d_re;
	            x25c_re = x25d_re + x27d_re;
	            x25d_im = x25e_im - x27e_im;
	            x27d_im = s5 * x27e_im;
	            x27c_im = x25d_im - x27d_im;
	            x25c_im = x25d_im + x27d_im;
	            x29d_re = x29e_re - x31e_re;
	            x31d_re = s6 * x31e_re;
	            x29c_re = x29d_re + x31d_re;
	            x31c_re = x29d_re - x31d_re;
	            x29d_im = x29e_im - x31e_im;
	            x31d_im = s6 * x31e_im;
	            x29c_im = x29d_im + x31d_im;
	            x31c_im = x29d_im - x31d_im;
	            x20e_re = x20z_re - x28z_re;
	            x28e_re = x20z_re + x28z_re;
	            x20e_im = x20z_im - x28z_im;
	            x28e_im = x20z_im + x28z_im;
	            x28d_im = s1 * x28e_im;
	            x24c_re = x24z_im + x28d_im;
	            x28c_re = x24z_im - x28d_im;
	            x26c_im = s3 * x26d_im;
	            x24b_re = x24c_re + x26c_im;
	            x26b_re = x24c_re - x26c_im;
	            x25b_im = s7 * x25c_im;
	            x24a_re = x24b_re + x25b_im;
	            x25a_re = x24b_re - x25b_im;
	            x28d_re = s1 * x28e_re;
	            x24c_im = x28d_re + x24z_re;
	            x28c_im = x28d_re - x24z_re;
	            x26c_re = s3 * x26d_re;
	            x24b_im = x26c_re + x24c_im;
	            x26b_im = x26c_re - x24c_im;
	            x25b_re = s7 * x25c_re;
	            x24a_im = x25b_re + x24b_im;
	            x25a_im = x25b_re - x24b_im;
	            x20d_re = s1 * x20e_re;
	            x20c_re = x16z_re - x20d_re;
	            x16c_re = x16z_re + x20d_re;
	            x18c_re = s3 * x18d_re;
	            x16b_re = x16c_re + x18c_re;
	            x18b_re = x16c_re - x18c_re;
	            x17b_re = s7 * x17c_re;
	            x16a_re = x16b_re + x17b_re;
	            x17a_re = x16b_re - x17b_re;
	            x20d_im = s1 * x20e_im;
	            x20c_im = x16z_im - x20d_im;
	            x16c_im = x16z_im + x20d_im;
	            x18c_im = s3 * x18d_im;
	            x16b_im = x16c_im + x18c_im;
	            x18b_im = x16c_im - x18c_im;
	            x17b_im = s7 * x17c_im;
	            x16a_im = x16b_im + x17b_im;
	            x17a_im = x16b_im - x17b_im;
	            out[1 * ospan + ll] = x16a_re - x24a_re;
	            out[1 * ospan + ll + 1] = x16a_im + x24a_im;
	            out[31 * ospan + ll] = x16a_re + x24a_re;
	            out[31 * ospan + ll + 1] = x16a_im - x24a_im;
	            out[17 * ospan + ll] = x17a_re - x25a_re;
	            out[17 * ospan + ll + 1] = x17a_im - x25a_im;
	            out[15 * ospan + ll] = x17a_re + x25a_re;
	            out[15 * ospan + ll + 1] = x17a_im + x25a_im;
	            x27b_im = s8 * x27c_im;
	            x26a_re = x26b_re + x27b_im;
	            x27a_re = x26b_re - x27b_im;
	            x27b_re = s8 * x27c_re;
	            x26a_im = x26b_im - x27b_re;
	            x27a_im = x26b_im + x27b_re;
	            x19b_re = s8 * x19c_re;
	            x18a_re = x18b_re + x19b_re;
	            x19a_re = x18b_re - x19b_re;
	            x19b_im = s8 * x19c_im;
	            x18a_im = x18b_im + x19b_im;
	            x19a_im = x18b_im - x19b_im;
	            out[7 * ospan + ll] = x18a_re + x26a_re;
	            out[7 * ospan + ll + 1] = x18a_im + x26a_im;
	            out[25 * ospan + ll] = x18a_re - x26a_re;
	            out[25 * ospan + ll + 1] = x18a_im - x26a_im;
	            out[9 * ospan + ll] = x19a_re - x27a_re;
	            out[9 * ospan + ll + 1] = x19a_im - x27a_im;
	            out[23 * ospan + ll] = x19a_re + x27a_re;
	            out[23 * ospan + ll + 1] = x19a_im + x27a_im;
	            x30c_im = s4 * x30d_im;
	            x28b_re = x28c_re + x30c_im;
	            x30b_re = x28c_re - x30c_im;
	            x29b_im = s9 * x29c_im;
	            x28a_re = x28b_re + x29b_im;
	            x29a_re = x28b_re - x29b_im;
	            x30c_re = s4 * x30d_re;
	            x28b_im = x28c_im - x30c_re;
	            x30b_im = x28c_im + x30c_re;
	            x29b_re = s9 * x29c_re;
	            x28a_im = x28b_im - x29b_re;
	            x29a_im = x28b_im + x29b_re;
	            x22c_re = s4 * x22d_re;
	            x20b_re = x20c_re + x22c_re;
	            x22b_re = x20c_re - x22c_re;
	            x21b_re = s9 * x21c_re;
	            x20a_re = x20b_re + x21b_re;
	            x21a_re = x20b_re - x21b_re;
	            x22c_im = s4 * x22d_im;
	            x20b_im = x20c_im + x22c_im;
	            x22b_im = x20c_im - x22c_im;
	            x21b_im = s9 * x21c_im;
	            x20a_im = x20b_im + x21b_im;
	            x21a_im = x20b_im - x21b_im;
	            out[3 * ospan + ll] = x20a_re + x28a_re;
	            out[3 * ospan + ll + 1] = x20a_im + x28a_im;
	            out[29 * ospan + ll] = x20a_re - x28a_re;
	            out[29 * ospan + ll + 1] = x20a_im - x28a_im;
	            out[13 * ospan + ll] = x21a_re - x29a_re;
	            out[13 * ospan + ll + 1] = x21a_im - x29a_im;
	            out[19 * ospan + ll] = x21a_re + x29a_re;
	            out[19 * ospan + ll + 1] = x21a_im + x29a_im;
	            x23b_re = s10 * x23c_re;
	            x22a_re = x22b_re + x23b_re;
	            x23a_re = x22b_re - x23b_re;
	            x23b_im = s10 * x23c_im;
	            x22a_im = x22b_im + x23b_im;
	            x23a_im = x22b_im - x23b_im;
	            x31b_im = s10 * x31c_im;
	            x30a_re = x30b_re + x31b_im;
	            x31a_re = x30b_re - x31b_im;
	            x31b_re = s10 * x31c_re;
	            x31a_im = x30b_im + x31b_re;
	            x30a_im = x30b_im - x31b_re;
	            out[5 * ospan + ll] = x22a_re - x30a_re;
	            out[5 * ospan + ll + 1] = x22a_im - x30a_im;
	            out[27 * ospan + ll] = x22a_re + x30a_re;
	            out[27 * ospan + ll + 1] = x22a_im + x30a_im;
	            out[11 * ospan + ll] = x23a_re + x31a_re;
	            out[11 * ospan + ll + 1] = x23a_im + x31a_im;
	            out[21 * ospan + ll] = x23a_re - x31a_re;
	            out[21 * ospan + ll + 1] = x23a_im - x31a_im;
	        }
	        // Ends the default case; as in the forward case, every float of out in the 2*size
	        // range has been written exactly once.
	        break;
	    }

	}  // End:  radixpass_32()

    /* =============================================================================
     *
     * Generic radix pass - applies the twiddles to each input row, then
     * multiplies by the radix wave table (wn) to form the output rows.
     *
     * ============================================================================= */

    void radixpass_generic(float in[], float out[], float twids[], int size, int la, int dirflag,
                           int radixsize, float tt[], float wn[])
        {
        // Same early exit as the fixed radices: a length below the radix or a zero span writes
        // nothing.
        if (size < radixsize || la < 1)
            return;

        // ospan = 2*size/radixsize floats; for 14 points and radix 7, la is 2, ospan 4 and mm 2,
        // so only group 0 runs and its twiddles are entry 0, the value 1.
        int ospan = 2 * size / radixsize;
        int ispan = la;
        int mm = ospan / ispan;

        // Only the FORWARD value selects the conjugate path; any other dirflag takes the else
        // branch.
        if (dirflag == FFT_FLAGS_FORWARD)
            {
            for (int kk = 0; kk < mm; kk += 2)
                {
                // Group kk/2 starts at float ispan*kk*radixsize; row r sits 2*r*ispan floats
                // further on.
                int istep = kk * radixsize;
                for (int ll = 0; ll < ispan * 2; ll += 2)
                    {
                    // tt holds the radixsize twiddled inputs of one butterfly; row 0 needs no
                    // twiddle, so it is copied as is.
                    tt[0] = in[ispan * (istep + 0) + ll];
                    tt[1] = in[ispan * (istep + 0) + ll + 1];

                    /* Apply conjugate twiddles to the remaining rows */
                    for (int irow = 1; irow < radixsize; irow++)
                        {
                        // The twiddle for row irow is read at float irow*kk*ispan, the same
                        // pattern the fixed radices use.
                        float wxx_re = twids[irow * kk * ispan];
                        float wxx_im = twids[irow * kk * ispan + 1];
                        float xxx_re = in[ispan * (istep + irow * 2) + ll];
                        float xxx_im = in[ispan * (istep + irow * 2) + ll + 1];
                        // Conjugate product conj(w)*x, as in the fixed forward passes.
                        tt[irow * 2]     = wxx_re * xxx_re + wxx_im * xxx_im;
                        tt[irow * 2 + 1] = wxx_re * xxx_im - wxx_im * xxx_re;
                        }

                    // A direct matrix-vector product: each output row sums radixsize products, so
                    // one butterfly costs radixsize squared complex multiplies, 10201 for the
                    // largest accepted leftover of 101.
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
                            // wn holds the negative-exponent roots, so this branch multiplies by
                            // them as stored.
                            yxx_re += wxx_re * txx_re - wxx_im * txx_im;
                            yxx_im += wxx_re * txx_im + wxx_im * txx_re;
                            }
                        // Output row irow of group kk lands at float kk*ispan + irow*ospan, the
                        // same layout as the fixed radices, so generic and fixed passes can follow
                        // one another.
                        out[kk * ispan + irow * ospan + ll]     = yxx_re;
                        out[kk * ispan + irow * ospan + ll + 1] = yxx_im;
                        }
                    }
                }
            }
        else
            {
            // Same loops as above with the unconjugated twiddle and the conjugated matrix.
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
                        // Plain product o*x for the non-forward direction.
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
                            // Conjugate product conj(w)*t, which turns the stored
                            // negative-exponent roots into positive-exponent ones.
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
     * Scale Transform - 1/n for complex; 1/(4n) = 1/(2N) for real (n = N/2), since the
     * packed real forward carries 2X. An UNPACKED real forward also scales its Nyquist pair.
     * ============================================================================= */

    void fft_func_scale(float c[], int n, int sign, int type, int packflag)
        {
        // For a 64-point complex plan each value is multiplied by 1/64; for a real plan with n 4,
        // eight samples, the factor is 0.25/4 = 1/16.
        float scale = (float) ((type == FFT_FLAGS_REAL) ? 0.25 / n : 1.0 / n);
        // Only a forward real unpacked result extends to 2n+2 floats, so the Nyquist pair moved to
        // a[2n] is scaled too; every other case scales the 2n floats of n complex values.
        int len = (type == FFT_FLAGS_REAL && sign == FFT_FLAGS_FORWARD && packflag == FFT_FLAGS_UNPACKED) ? 2*n + 2 : 2*n;
        // Scaling runs in place over the leading len floats of c.
        for (int i = 0; i < len; i++)
            c[i] *= scale;
        } /* end fft_func_scale */

    /* =============================================================================
     *
     * Pack/unpack data for real-to-complex and complex-to-real FFT's.
     *
     * ============================================================================= */

    void fft_pack(float a[], float twids[], int n, int sign, int packflag)
        {
        float xr, xi;
        float yr, yi;
        float xrpyr, xrmyr, xipyi, ximyi;
        float wr, wi;
        float tr, ti;
        int ij, fij, ikmk, krk2mi;

        // n is the half length planSize, and a holds n complex values: 2n floats, or 2n+2 when
        // unpacked. n below 1 does nothing.
        if (n < 1)
            return;

        // sign is compared with the plan's direction flag values, not with +1 or -1.
        switch (sign)
            {
            case FFT_FLAGS_FORWARD:  /* interleaved - real to hermitian complex */

                // Entry 0 of the half-length result mixes the DC and Nyquist terms: their sum and
                // difference, doubled, are packed as real values into a[0] and a[1]. With a[0]=3
                // and a[1]=1 the packed pair becomes 8 and 4.
                xr = a[0];
                xi = a[1];
                a[0] = 2.0F * (xr + xi);
                a[1] = 2.0F * (xr - xi);

                // Entries k and n-k are processed together, k running from 1 to n/2: ij walks up
                // from float 2, ikmk down from 2n-2, and krk2mi down the upper half of the table
                // from float 4n-2. With n 4 the loop runs for k 1 and 2, and k 2 pairs with
                // itself.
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

                    // w is table entry 2n-1 for k 1 and one entry lower for each further k; with n
                    // 4 these are entries 7 and 6 of the 8-entry table, angles 7/8 and 6/8 of a
                    // turn.
                    wr = twids[krk2mi];
                    wi = twids[krk2mi + 1];

                    // tr and ti form the twiddled cross term from the imaginary sum and real
                    // difference; adding it to and subtracting it from the plain sums gives
                    // entries k and n-k at once.
                    tr = wr*xipyi + wi*xrmyr;
                    ti = wi*xipyi - wr*xrmyr;

                    xr = (xrpyr + tr);
                    yr = (xrpyr - tr);

                    xi = (ti + ximyi);
                    yi = (ti - ximyi);

                    // When k equals n-k, the second pair of writes lands on the same floats, so
                    // the middle entry ends with the yr and yi values.
                    a[ij]   = xr;
                    a[ij+1] = xi;

                    a[ikmk]   = yr;
                    a[ikmk+1] = yi;

                    } /* end normal form process */

                switch (packflag)
                    {
                    // When unpacked, a must hold 2n+2 floats, because the Nyquist real moves to a[2n].
                    case FFT_FLAGS_UNPACKED:
                        /* Move the n-th real element into the upper slot */
                        a[2*n]   = a[1];
                        a[2*n+1] = 0.0F;

                        // a[1] is cleared so entry 0 reads as a purely real DC value once the
                        // Nyquist real has moved to a[2n].
                        a[1]   = 0.0F;

                        break;
                    // With NONYQUIST, the Nyquist value is dropped. Any other flag leaves it packed
                    // in a[1].
                    case FFT_FLAGS_NONYQUIST:
                        a[1]   = 0.0F;
                        break;
                    default:
                        break;
                    } /* end packflag switch */

                break;  /* end of forward case */

            case FFT_FLAGS_INVERSE: /* interleaved - hermitian complex to real */

                // This restore must run before a[1] is read below, so the data must have been
                // packed with the same packflag.
                if (packflag == FFT_FLAGS_UNPACKED)
                    {
                    a[1]     = a[2*n];
                    a[2*n]   = 0.0F;
                    a[2*n+1] = 0.0F;
                    }

                // Entry 0 is split back from its packed sum and difference.
                xr = a[0];
                xi = a[1];
                // Unlike the forward case, no factor of 2 is applied here.
                a[0] = xr + xi;
                a[1] = xr - xi;

                // This direction reads the twiddles upward from 2n+2, while the forward case reads them
                // downward from 4n-2. For even n, both stop at index 3n (24 when n=8).
                for (fij = 2, ikmk = (2*n - 2), krk2mi = (2*n + 2); 
                     fij <= n; 
                     fij += 2, ikmk -= 2, krk2mi += 2)
                    {
                    // Same pairing of k and n-k as in the forward case, with the twiddles of the
                    // upper table half walked upward; the result is then handed to the complex
                    // passes.
                    xr    = a[fij];
                    yr    = a[ikmk];
                    xrpyr = (xr + yr);
                    xrmyr = (xr - yr);

                    xi    = a[fij + 1];
                    yi    = a[ikmk + 1];
                    xipyi = (xi + yi);
                    ximyi = (xi - yi);

                    // For k 1 the forward walk uses entry 2n-1 and this one entry n+1; with n 4
                    // those are entries 7 and 5, angles 7/8 and 5/8 of a turn.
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
                // No scaling happens here; fft_work applies fft_func_scale afterwards only when
                // SCALE is set.
                break;

            // Any other sign leaves a unchanged.
            default:
                break;
            } /* end sign switch */

}  /* end fft_pack */

}
