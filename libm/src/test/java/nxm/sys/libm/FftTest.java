/*
 * JUnit tests that check the Java path of Fft against a plain O(n^2) DFT, then check that the
 * inverse with SCALE restores the input. Inputs come from a Random with a fixed seed, so any
 * failure repeats. Tolerances grow with n because rounding errors build up over more terms.
 */
package nxm.sys.libm;

import static org.junit.Assert.*;

import java.util.Random;

import nxm.sys.lib.Convert;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.MidasException;
import org.junit.Test;

/** Fft (Java path) against a direct DFT, its SCALE round trips, refused sizes and debug files. */
public class FftTest {

	private final Random rnd = new Random(7);

	/** Direct DFT of n interleaved complex points, sign -1 forward, +1 inverse. */
	private static double[] dft(float[] x, int n, int sign) {
		double[] y = new double[2*n];
		for (int k = 0; k < n; k++) {
			for (int j = 0; j < n; j++) {
				// Reducing k*j modulo n in long keeps the angle below 2 pi, which avoids int
				// overflow and the precision lost at large angles.
				double a = sign*2*Math.PI*((long)k*j % n)/n, c = Math.cos(a), s = Math.sin(a);
				y[2*k]   += x[2*j]*c - x[2*j+1]*s;
				y[2*k+1] += x[2*j]*s + x[2*j+1]*c;
			}
		}
		return y;
	}

	private float[] random(int n) {
		float[] x = new float[n];
		for (int i = 0; i < n; i++) x[i] = rnd.nextFloat() - 0.5f;
		return x;
	}

	private static void assertNear(String what, double want, double got, double tol) {
		assertEquals(what, want, got, tol);
	}

	/** Radix 2, 3, 4, 5, 8, 16 (sizes >= 4000), mixed 60 and generic 101 (202 = 2*101). */
	@Test
	public void complexMatchesDirectDftAndScaleRoundTrips() {
		for (int n : new int[] {2, 3, 4, 5, 8, 4096, 60, 202}) {
			float[] x = random(2*n), y = new float[2*n];
			new Fft(n, Fft.COMPLEX|Fft.FORWARD).XX(x, y, n, Fft.COMPLEX|Fft.FORWARD);
			double[] want = dft(x, n, -1);
			// The forward tolerance grows as sqrt(n): 1e-5*64 for n 4096.
			for (int i = 0; i < 2*n; i++) assertNear("n="+n+" i="+i, want[i], y[i], 1e-5*Math.sqrt(n));
			Fft.process(y, n, Fft.COMPLEX|Fft.INVERSE|Fft.SCALE);
			for (int i = 0; i < 2*n; i++) assertNear("inverse n="+n+" i="+i, x[i], y[i], 1e-5);
		}
	}

	/** Real forward gives 2X: PACKED puts 2*X[N/2] in [1], UNPACKED in [N], NONYQUIST drops it. */
	@Test
	public void realMatchesDirectDftAndScaleRoundTrips() {
		for (int n : new int[] {2, 12, 28}) {
			for (int pack : new int[] {Fft.PACKED, Fft.UNPACKED, Fft.NONYQUIST}) {
				// b has n+2 floats so that UNPACKED can store the Nyquist bin after the n input
				// values. c holds x as real parts for the reference DFT.
				float[] x = random(n), c = new float[2*n], b = new float[n+2];
				for (int j = 0; j < n; j++) c[2*j] = x[j];
				System.arraycopy(x, 0, b, 0, n);
				double[] X = dft(c, n, -1);
				new Fft(n, Fft.REAL|Fft.FORWARD|pack).work(b);
				String at = "n="+n+" pack="+pack;
				for (int k = 1; k < n/2; k++) {
					assertNear(at+" re"+k, 2*X[2*k], b[2*k], 1e-5*n);
					assertNear(at+" im"+k, 2*X[2*k+1], b[2*k+1], 1e-5*n);
				}
				assertNear(at+" dc", 2*X[0], b[0], 1e-5*n);
				// X[n] is the real part of bin n/2, the Nyquist bin. Only PACKED keeps it, in
				// b[1]; the other forms leave 0 there.
				assertNear(at+" nyquist", (pack == Fft.PACKED) ? 2*X[n] : 0, b[1], 1e-5*n);
				if (pack == Fft.UNPACKED) assertNear(at+" nyquist", 2*X[n], b[n], 1e-5*n);
				// The inverse with SCALE returns the input, less its Nyquist part when NONYQUIST dropped it.
				new Fft(n, Fft.REAL|Fft.INVERSE|Fft.SCALE|pack).work(b);
				for (int j = 0; j < n; j++) {
					// The Nyquist bin contributes X[n]/n*(-1)^j to sample j, so dropping it
					// removes exactly that alternating term.
					double nyq = (pack == Fft.NONYQUIST) ? X[n]/n*((j % 2 == 0) ? 1 : -1) : 0;
					assertNear(at+" inverse j="+j, x[j] - nyq, b[j], 1e-5);
				}
			}
		}
	}

	@Test
	public void refusedSizesAndValidSize() {
		try {
			new Fft(103, Fft.COMPLEX|Fft.FORWARD);	// leftover prime 103 > 101
			fail("size 103 accepted");
		} catch (MidasException expected) { }
		// validSize is expected to give a larger size: 104 = 8*13 for 103, and 8 for a real
		// transform of 7.
		assertEquals(104, Fft.validSize(103, Fft.COMPLEX|Fft.FORWARD));
		assertEquals(8, Fft.validSize(7, Fft.REAL|Fft.FORWARD));
	}

	/** work(Data) on complex data; rotate puts bin n/2+1 first and unrotate(n/2-1) undoes it. */
	@Test
	public void dataWorkRotateAndUnrotate() {
		int n = 8;
		float[] x = random(2*n);
		Data d = new Data("CF", n);
		d.uncast(x, true);
		Fft fft = new Fft(n, Fft.COMPLEX|Fft.FORWARD);
		fft.work(d);
		double[] X = dft(x, n, -1);
		fft.rotate(d);
		float[] r = d.castF(true);
		// For n 8, float index 0 expects X float 10, the real part of bin 5 = n/2+1; the index
		// wraps modulo 2n.
		for (int i = 0; i < 2*n; i++) assertNear("rotated i="+i, X[(i + n + 2) % (2*n)], r[i], 1e-5);
		// For n 8 the undo takes n/2-1 = 3, and the test expects the plain DFT order back.
		fft.unrotate(d, n/2 - 1);
		float[] u = d.castF(true);
		for (int i = 0; i < 2*n; i++) assertNear("unrotated i="+i, X[i], u[i], 1e-5);
	}

	/** work(byte[]) with debug files: BLUE type 2000 files of the input (SF) and output (CF) frames. */
	@Test
	public void debugFilesHoldInputAndOutputFrames() {
		int n = 8;
		float[] x = random(n), y = x.clone();
		byte[] b = Convert.o2ba(x);
		// The expected output comes from the static process call on a copy of the same frame.
		Fft.process(y, n, Fft.REAL|Fft.FORWARD);
		Fft fft = new Fft(n, Fft.REAL|Fft.FORWARD);
		fft.setDebugFileIn(new Midas(), "fft_in.tmp");
		fft.setDebugFileOut(new Midas(), "fft_out.tmp");
		fft.work(b);
		fft.free();
		String[] names = { "fft_in.tmp", "fft_out.tmp" }, formats = { "SF", "CF" };
		float[][] want = { x, y };
		for (int f = 0; f < 2; f++) {
			DataFile df = new DataFile(new Midas(), names[f], "2000", formats[f], 1);
			df.open();
			// The input file holds n real points per frame and the output file n/2 complex points,
			// each 4*n bytes.
			assertEquals(n/(f+1), df.getSubsize());
			byte[] got = new byte[4*n];
			assertEquals(4*n, df.read(got, 0, 4*n));
			df.close();
			float[] g = new float[n];
			Convert.bb2ja(got, 0, (byte)'F', g, 0, (byte)'F', n);
			// The frames are compared with tolerance 0.
			assertArrayEquals(names[f], want[f], g, 0f);
		}
	}
}
