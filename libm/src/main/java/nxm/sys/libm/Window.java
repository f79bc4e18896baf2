/*
 * Builds symmetric cosine-sum windows from a table of coefficients: Hann with two terms and
 * Blackman-Harris with four.
 */
package nxm.sys.libm;

import nxm.sys.lib.MidasException;

/**
 * Data windows for spectra and filter design.
 */
public class Window {

	/**
	 * Make a symmetric window (w[0] == w[n-1]).
	 * @param name HANN (or HANNING), or BH92 (the 4-term 92 dB Blackman-Harris); case is ignored.
	 * @param n the window length.
	 * @param scale the scale applied to every value (1 leaves the peak at about 1).
	 * @return the n window values.
	 */
	public static float[] get(String name, int n, double scale) {
		double a[];
		if (name.equalsIgnoreCase("HANN") || name.equalsIgnoreCase("HANNING")) a = new double[] { 0.5, 0.5 };
		else if (name.equalsIgnoreCase("BH92")) a = new double[] { 0.35875, 0.48829, 0.14128, 0.01168 };
		else throw new MidasException("Unknown window " + name);
		// n 0 gives an empty array.
		float w[] = new float[n];
		for (int i = 0; i < n; i++) {
			// x runs from 0 to 2 pi over the n points, so the two ends match. A single point uses
			// pi, the peak: Hann gives 0.5+0.5 = 1 and BH92 gives the sum of its coefficients,
			// 1.0. Hann with n 5 gives 0 at both ends and 1 in the middle.
			double x = (n > 1) ? 2 * Math.PI * i / (n - 1) : Math.PI;
			double v = 0;
			// the cosine terms alternate in sign: a0 - a1 cos(x) + a2 cos(2x) - a3 cos(3x)
			for (int k = 0; k < a.length; k++)
				v += ((k & 1) == 0 ? a[k] : -a[k]) * Math.cos(k * x);
			w[i] = (float) (v * scale);
		}
		return w;
	}
}
