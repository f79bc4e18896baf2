/*
 * Fills float buffers with test signals. The periodic shapes all go through periodic, which steps
 * the phase per element and asks shape for one value; for complex output it writes the value a
 * quarter cycle ahead first. Noise uses a shared Random. lrs and ramp keep their running state
 * with the caller, who passes each returned value back to continue the sequence across calls.
 */
package nxm.sys.libm;

import java.util.Arrays;
import java.util.Random;

/**
 * Waveform generators that fill float buffers.
 * <p>
 * Phase p and step dp are in cycles: element i has phase p + i*dp. The mode is 1 for real output
 * (one float an element) or 2 for complex output (interleaved re,im). A real periodic shape f runs
 * like a sine (f(p) = amp*sin(2 pi p) for sincos); its complex form is f(p+1/4) + i*f(p), so that the
 * complex sine is amp*e^(i 2 pi p).
 */
public class Waveform {

	private static final int SIN = 0, SQU = 1, TRI = 2, SAW = 3, PUL = 4;

	/** The generator of whitenoise, set by setSeed. */
	private static final Random random = new Random(123456);

	/** Feedback mask of the 32-bit Galois shift register of lrs (taps 32,22,2,1: period 2^32-1). */
	private static final int LRS_MASK = 0x80200003;

	/** Sine: amp*sin(2 pi p) (complex: amp*e^(i 2 pi p)). */
	public static void sincos(float[] buf, double amp, double p, double dp, int n, int mode) {
		periodic(SIN, buf, amp, p, dp, n, mode);
	}

	/** Square: +amp in the first half of each cycle, -amp in the second. */
	public static void square(float[] buf, double amp, double p, double dp, int n, int mode) {
		periodic(SQU, buf, amp, p, dp, n, mode);
	}

	/** Triangle: 0 at the cycle start, amp at 1/4, 0 at 1/2, -amp at 3/4. */
	public static void triangle(float[] buf, double amp, double p, double dp, int n, int mode) {
		periodic(TRI, buf, amp, p, dp, n, mode);
	}

	/** Sawtooth: 0 at the cycle start, rising to amp at 1/2, then from -amp back up to 0. */
	public static void sawtooth(float[] buf, double amp, double p, double dp, int n, int mode) {
		periodic(SAW, buf, amp, p, dp, n, mode);
	}

	/** Pulse: amp on the one element of each cycle where the cycle starts (phase within dp of it), else 0. */
	public static void pulse(float[] buf, double amp, double p, double dp, int n, int mode) {
		periodic(PUL, buf, amp, p, dp, n, mode);
	}

	/** Constant: every float (both parts of a complex element) is amp. */
	public static void constant(float[] buf, double amp, int n, int mode) {
		// The mode multiplies the count, so n complex elements fill 2*n floats.
		Arrays.fill(buf, 0, n * mode, (float) amp);
	}

	/** Gaussian white noise with standard deviation sdev in every float (each part of a complex element). */
	public static void whitenoise(float[] buf, double sdev, int n, int mode) {
		for (int i = 0; i < n * mode; i++)
			buf[i] = (float) (sdev * random.nextGaussian());
	}

	/** Seed the generator of whitenoise, so that a run repeats. */
	public static void setSeed(int seed) {
		random.setSeed(seed);
	}

	/**
	 * Linear recursive sequence: a repeatable pseudo-random binary sequence of +amp and -amp, one
	 * shift of a 32-bit maximal-length shift register per float (white, mean 0, rms amp).
	 * @param state the register, as returned by the previous call (0 is taken as 1).
	 * @return the register for the next call.
	 */
	public static int lrs(float[] buf, double amp, int n, int mode, int state) {
		// A zero register would shift out zeros forever, so it is replaced.
		if (state == 0) state = 1;
		float hi = (float) amp, lo = (float) -amp;
		for (int i = 0; i < n * mode; i++) {
			int bit = state & 1;
			// The unsigned shift keeps the sign bit from being copied into the register.
			state >>>= 1;
			if (bit != 0) state ^= LRS_MASK;
			buf[i] = (bit != 0) ? hi : lo;
		}
		return state;
	}

	/**
	 * Ramp: whole numbers rising by 1 an element from cur; after the largest whole number not above |amp|
	 * it restarts at its negative. Both parts of a complex element hold the same value.
	 * @param cur the next value, as returned by the previous call.
	 * @return the value for the next call.
	 */
	public static int ramp(float[] buf, double amp, int n, int mode, int cur) {
		int max = (int) Math.abs(amp);
		for (int i = 0, j = 0; i < n; i++) {
			// With amp 3 and cur 2 the values run 2, 3, -3, -2, and so on. A start outside the
			// range jumps to -max, and amp below 1 gives all zeros.
			if (cur > max || cur < -max) cur = -max;
			buf[j++] = cur;
			if (mode > 1) buf[j++] = cur;
			cur++;
		}
		return cur;
	}

	/** Fill n elements with a periodic shape (see the class notes). */
	private static void periodic(int kind, float[] buf, double amp, double p, double dp, int n, int mode) {
		for (int i = 0, j = 0; i < n; i++) {
			double x = p + i * dp;
			// For mode 2 the real part is the shape a quarter cycle ahead. For SIN, sin(2 pi
			// (x+1/4)) = cos(2 pi x), which gives amp*e^(i 2 pi x).
			if (mode > 1) buf[j++] = (float) shape(kind, amp, x + 0.25, dp);
			buf[j++] = (float) shape(kind, amp, x, dp);
		}
	}

	/** One value of a periodic shape at phase x (cycles). */
	private static double shape(int kind, double amp, double x, double dp) {
		if (kind == SIN) return amp * Math.sin(2 * Math.PI * x);
		// f is the phase within the cycle, in [0,1), for negative phases too.
		double f = x - Math.floor(x);
		switch (kind) {
		case SQU:
			return (f < 0.5) ? amp : -amp;
		case TRI:
			// Examples: f 0.25 gives amp, f 0.5 gives 0, and f 0.8 gives 4*0.8-4 = -0.8 times amp.
			return amp * ((f < 0.25) ? 4 * f : (f < 0.75) ? 2 - 4 * f : 4 * f - 4);
		case SAW:
			// f 0.25 gives amp/2 and f 0.75 gives -amp/2.
			return amp * ((f < 0.5) ? 2 * f : 2 * f - 2);
		default:
			// With dp 0.1 only phases in [0,0.1) of each cycle give amp. That is one element per
			// cycle when elements are dp apart.
			return (f < Math.abs(dp)) ? amp : 0;
		}
	}
}
