/*
 * Designs real FIR taps by the windowed-sinc method. The constructor only stores the settings, and
 * ntap becomes the length whenever makeFilter is called with n <= 0. makeFilter combines ideal
 * lowpass responses from lowpass into the stop-band response, multiplies them by the window from
 * Window.get, and can rescale the taps so that they sum to gain. If verbose is set, it reports the
 * design through M.
 */
package nxm.dsp.lib;

import nxm.sys.lib.Midas;
import nxm.sys.libm.Window;

/**
 * Real FIR filter design by the windowed-sinc method.
 */
public class FilterFIR {

	/** The filter responses. */
	public static enum FilterType {
		/** Passes all but the band between the two edge frequencies. */
		StopBand
	}

	private Midas M;
	private FilterType type;
	private int ntap;
	private double f1, f2, fnyq, gain;
	private boolean normalize, verbose;
	private String window;

	/**
	 * Set up a design.
	 * @param M the message channel (for verbose output).
	 * @param type the response.
	 * @param ntap the default number of taps.
	 * @param f1 the lower edge frequency of the stop band.
	 * @param f2 the upper edge frequency of the stop band.
	 * @param fnyq the Nyquist frequency (half the sample rate), in the units of f1 and f2.
	 * @param normalize scale the taps so that the gain at 0 Hz is exactly gain.
	 * @param verbose report the design through M.
	 * @param window the window name (see Window.get), e.g. "BH92".
	 * @param gain the pass-band gain.
	 */
	public FilterFIR(Midas M, FilterType type, int ntap, double f1, double f2, double fnyq, boolean normalize,
			boolean verbose, String window, double gain) {
		this.M = M;
		this.type = type;
		this.ntap = ntap;
		this.f1 = f1;
		this.f2 = f2;
		this.fnyq = fnyq;
		this.normalize = normalize;
		this.verbose = verbose;
		this.window = window;
		this.gain = gain;
	}

	/**
	 * Make the taps: an ideal (sinc) response centred on (n-1)/2, times the window.
	 * <p>
	 * The edges bound the stop band: each cutoff (the half-amplitude point of a windowed sinc) lies half a
	 * transition outside its edge, the transition being the main-lobe half width of BH92, 4 bins of
	 * 2*fnyq/n. With 256 taps at fnyq 500 the cutoffs of a 80..120 stop band are 64.4 and 135.6.
	 * @param n the number of taps (ntap if 0 or less).
	 * @return the n taps.
	 */
	public float[] makeFilter(int n) {
		if (n <= 0) n = ntap;
		// The transition is 4 bins of 2*fnyq/n, that is 8*fnyq/n. For 256 taps at fnyq 500 this is
		// 4000/256 = 15.625, which moves the edges 80 and 120 out to 64.375 and 135.625.
		double edge = 4 * 2 * fnyq / n;
		// Each cutoff is clamped to 0..fnyq, so an edge near 0 or near Nyquist cannot push it out
		// of range.
		double c1 = Math.max(f1 - edge, 0), c2 = Math.min(f2 + edge, fnyq);
		float w[] = Window.get(window, n, gain);
		double h[] = new double[n];
		double sum = 0;
		for (int i = 0; i < n; i++) {
			// m is symmetric about the centre of the filter. With odd n the middle tap has m = 0,
			// which lowpass handles as a special case. With even n every m is a half-integer.
			double m = i - (n - 1) / 2.0;
			// StopBand = all-pass - lowpass(c2) + lowpass(c1)
			h[i] = (lowpass(fnyq, m) - lowpass(c2, m) + lowpass(c1, m)) * w[i];
			// The sum of the taps is the response at 0 Hz, so sum is the DC gain that gets
			// reported and normalised.
			sum += h[i];
		}
		float taps[] = new float[n];
		for (int i = 0; i < n; i++)
			taps[i] = (float) (normalize ? h[i] * gain / sum : h[i]);
		if (verbose) M.info("FilterFIR " + type + " ntap=" + n + " stop=" + f1 + ".." + f2 + " cutoffs=" + c1 + ","
				+ c2 + " window=" + window + " dcgain=" + sum);
		return taps;
	}

	/** The ideal lowpass response with cutoff fc at tap offset m: (fc/fnyq) sinc(m fc/fnyq). */
	private double lowpass(double fc, double m) {
		double x = Math.PI * m * fc / fnyq;
		// At m = 0, x is 0 and sin(x)/(pi*m) would be 0/0, so the limit fc/fnyq is returned
		// instead.
		return (x == 0) ? fc / fnyq : Math.sin(x) / (Math.PI * m);
	}
}
