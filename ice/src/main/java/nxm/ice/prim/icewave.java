package nxm.ice.prim;

import nxm.dsp.lib.FilterFIR;
import nxm.ice.lib.FileIO;
import nxm.sys.lib.Convert;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Parser;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Time;
import nxm.sys.libm.Add;
import nxm.sys.libm.Fft;
import nxm.sys.libm.Multiply;
import nxm.sys.libm.Waveform;

/**
 * <pre>
 *  Generate a set of standard test waveforms.
 *  </pre>
 */

public final class icewave extends Primitive {
	// local variables
	private int seed = 123456;
	private int lrs;
	private int cur = 0, tcur = 0;
	private int mode, ntap = 0, nfft = 0, fb = 0, nbins = 0, nbin2;
	private double size, delta, amp, freq, chirp, dfreq, freq1, freq2, poff, var, sdev;
	private double tstart, rate, gain, phase, phase1, phase2, timer;
	private float tbuf[];
	private byte bbuf[], type;
	private boolean filter, wrap, stats;
	private String form;
	private DataFile ho, hf;

	// parameters
	private int shape, throttle;

	// shape strings
	public static final String shapeList = "Sine,Cosine,Square,Triangle,SawTooth,Pulse,"
			+ "Constant,Zero,White,LRS,Ramp,TRamp,"
			+ "Notch,TwoTone,MixLS,MuxLS,MixNS";
	private static final int SIN = 1, COS = 2, SQU = 3, TRI = 4, SAW = 5, PUL = 6;
	private static final int CON = 7, ZER = 8, WHI = 9, LRS = 10, RAM = 11, TRAM = 12;
	private static final int NOTCH = 13, TTONE = 14, MIXLS = 15, MUXLS = 16, MIXNS = 17;

	// throttle strings

	public static final String throttleList = "RealTime,Full,Block";
	private static final int REALTIME = 1, FULL = 2, BLOCK = 3;

	// FFT stuff
	private Fft fft, ifft;
	private float filt[], save[], loop[], work[];
	private long iloop;

	public int open() {

		// The shape index is 1-based and matches the SIN..MIXNS constants, in shapeList order.
		shape = MA.getChoice("SHAPE", shapeList, 0);
		form = MA.getFormat("FORM", "S#,C#");

		size = MA.getD("ELEM");
		freq = MA.getD("FREQ");
		rate = MA.getD("RATE");
		gain = MA.getD("GAIN");

		// Each -6 dB halves amp (amp scales by 2^(gain/6)), so white noise starts at half the tone
		// amplitude.
		if (shape == WHI) gain -= 6.;
		if ((shape == LRS) || (shape == NOTCH) || (shape == MIXNS)) gain -= 3.;
		if ((shape == NOTCH) || (shape == MIXNS)) {
			filter = true;
			gain -= 1.;
		}

		type = (byte) form.charAt(1);
		// Default peak per output type before gain. For example, 'I' at gain -6 gives 30720/2 =
		// 15360.
		amp = (type == 'L' ? 2.e9 : type == 'I' ? 30720. : type == 'B' ? 120. : type == 'N' ? 7. : 1.);
		amp *= Math.pow(2., gain / 6.);

		amp = MA.getD("/AMP", amp);
		poff = MA.getD("/PHASE", 0.);
		chirp = MA.getD("/CHIRP", 0.);
		// 2.3025850929940455 is ln(10). For amp 1 the default variance is about 0.189 and sdev
		// about 0.434.
		var = MA.getD("/VARIANCE", Math.pow((amp / 2.3025850929940455), 2));
		sdev = MA.getD("/SDEV", Math.sqrt(var));
		dfreq = MA.getD("/DFREQ", rate / 50.);

		ntap = MA.getL("/NTAP", (filter ? 512 : 0));
		fb = MA.getL("/FB", 0);

		delta = 1. / rate;
		freq1 = freq - dfreq;
		freq2 = freq + dfreq;

		hf = MA.getDataFile("/FIR", "1000", "S#,C#", 0);
		hf.open(64);

		ho = MA.getDataFile("OUT", "1000", "SF", 0);
		ho.setFormat(form);
		ho.setXDelta(delta);
		ho.setXUnits(1);
		ho.setSize(size);
		ho.open(130);

		// figure out the throttle state
		throttle = MA.getState("/RT") ? REALTIME : FULL;
		throttle = MA.getChoice("/THROTTLE", throttleList, throttle);

		if (throttle == REALTIME) ho.setTimeAt(Time.current());

		wrap = MA.getState("/WRAP");
		if (wrap) {
			double len = (size * delta);
			// Rounds each frequency to a whole number of cycles over the file so a wrapped file
			// loops without a phase jump. With size 1000 at rate 1000, len is 1 s and 10.3 Hz
			// becomes 10 Hz.
			freq = (Math.round((freq * len)) / len);
			freq1 = (Math.round((freq1 * len)) / len);
			freq2 = (Math.round((freq2 * len)) / len);
		}

		// TL =8k bytes
		mode = ho.spa;
		// Sized so one transfer is about 8192 bytes (bpa is bytes per element). For SF that is
		// 8192/4 = 2048 elements, for CF 8192/8 = 1024.
		xfer = 8192 / ho.bpa;
		xfer = MA.getL("/TL", xfer);

		nbins = xfer;
		if (ntap > 0) {
			// With filtering, the FFT length keeps the full transfer and each block carries ntap
			// fewer new elements. For example, 2048 with 512 taps leaves 1536 per block.
			nfft = xfer;
			xfer = xfer - ntap;
			filterPrep();
		}

		// Byte count for floats at 4 bytes each. It must also hold the nbins complex bins that
		// filter() writes back into the buffer, and a transfer of the output type (8 bytes for D).
		int nbuf = Math.max(4 * Math.max(xfer * mode, nbins * 2), xfer * ho.bpa);
		bbuf = (fb > 0 ? FileIO.allocBuffer(nbuf) : new byte[nbuf]);

		// seek to end and then back
		if (fb > 1) {
			ho.seek(size);
			ho.seek(.0);
		}

		todo(size);
		seed = MA.getL("/SEED", seed);
		Waveform.setSeed(seed);
		lrs = ~(seed);

		tbuf = new float[xfer * mode];
		stats = MA.getState("/STATS");
		timer = Time.current();

		return NORMAL;
	}

	public int process() {
		int ndo;
		double p1 = .0, dp1 = .0, p2 = .0, dp2 = .0;
		if (throttle > 0) {
			if (throttle == REALTIME) {
				// Anchors the start so the current output position maps to now. Elements are then
				// released no faster than wall-clock time.
				if (tstart == .0) tstart = (Time.current() - ho.seek() * delta);
				if (Time.current() < tstart + ho.seek() * delta) return NOOP;
			} else {
				tstart = .0;
			}
			if (throttle == BLOCK) return NOOP;
		}

		ndo = todo();
		if (ndo == 0) return FINISH;

		// Once one block has been generated (fb goes from 2 to 3), later blocks resend the same
		// buffer without regenerating it.
		if (fb > 2) {
			ho.write(bbuf, 0, (int) (ndo * ho.dbpe));
			return NORMAL;
		}

		// phase and phase1, phase2

		double p = phase + poff;
		double dp = freq * delta;
		// Only shapes after TRAM use the two extra phase tracks.
		if (shape > TRAM) {
			p1 = phase1 + poff;
			dp1 = freq1 * delta;
			p2 = phase2 + poff;
			dp2 = freq2 * delta;

		}

		// normalize the phase a bit to avoid precision problems

		if (poff != .0) p -= Math.floor(p);

		// only the sine supports a negative frequency

		if (dp < .0 && shape != SIN) dp = -dp;

		float fbuf[] = nxm.sys.lib.Native.castF(bbuf);
		// A real output cannot carry the interleaved pair, so MUXLS permanently becomes MIXLS.
		if ((shape == MUXLS) && (mode == 1)) shape = MIXLS;

		switch (shape) {
		case SIN:
			Waveform.sincos(fbuf, amp, p, dp, ndo, mode);
			break;

		case COS:
			// Phase is in cycles, so +0.25 is a quarter-cycle shift.
			Waveform.sincos(fbuf, amp, p + 0.25, dp, ndo, mode);
			break;

		case SQU:
			Waveform.square(fbuf, amp, p, dp, ndo, mode);
			break;

		case TRI:
			Waveform.triangle(fbuf, amp, p, dp, ndo, mode);
			break;

		case SAW:
			Waveform.sawtooth(fbuf, amp, p, dp, ndo, mode);
			break;

		case PUL:
			Waveform.pulse(fbuf, amp, p, dp, ndo, mode);
			break;

		case CON:
			Waveform.constant(fbuf, amp, ndo, mode);
			break;

		case ZER:
			Waveform.constant(fbuf, .0, ndo, mode);
			break;

		case WHI:
			Waveform.whitenoise(fbuf, sdev, ndo, mode);
			break;

		case LRS:
			lrs = Waveform.lrs(fbuf, amp, ndo, mode, lrs);
			break;

		case RAM:
			cur = Waveform.ramp(fbuf, amp, ndo, mode, cur);
			break;

		case TRAM:
			tcur = testramp(fbuf, type, ndo, mode, tcur);
			break;

		case NOTCH:
			lrs = Waveform.lrs(fbuf, amp, ndo, mode, lrs);
			filter(fbuf, ndo, mode);
			break;

		case TTONE:
			// Two half-amplitude tones keep the combined peak at amp.
			Waveform.sincos(fbuf, amp / 2., p1, dp1, ndo, mode);
			Waveform.sincos(tbuf, amp / 2., p2, dp2, ndo, mode);
			Add.SSS(fbuf, tbuf, fbuf, ndo * mode);
			break;

		case MIXLS:
			lrs = Waveform.lrs(fbuf, amp / 2., ndo, mode, lrs);
			Waveform.sincos(tbuf, amp / 2., p, dp, ndo, mode);
			Add.SSS(fbuf, tbuf, fbuf, ndo * mode);
			break;

		case MUXLS:
			lrs = Waveform.lrs(fbuf, amp, ndo, 1, lrs);
			Waveform.sincos(tbuf, amp, p, dp, ndo, 1);
			mux(fbuf, tbuf, ndo);
			break;

		case MIXNS:
			// Splits amp as 15/16 filtered noise plus 1/16 tone.
			lrs = Waveform.lrs(fbuf, amp * (15. / 16.), ndo, mode, lrs);
			filter(fbuf, ndo, mode);
			Waveform.sincos(tbuf, amp * (1. / 16.), p, dp, ndo, mode);
			Add.SSS(fbuf, tbuf, fbuf, ndo * mode);

			break;

		default:
			break;
		}

		nxm.sys.lib.Native.uncastF(fbuf);

		// convert to the output type
		if (type != 'F') Convert.type(bbuf, 0, (byte) 'F', bbuf, 0, type, ndo * mode);

		ho.write(bbuf, 0, (int) (ndo * ho.dbpe));
		if (fb == 2) fb = 3;

		// bump generator settings
		phase = phase + dp * ndo;
		// Keeps phase in [0,1) cycles so precision does not degrade over long runs.
		phase -= Math.floor(phase);
		// Frequency steps once per block, not per sample. Chirp 100 at rate 1000 with 1000-element
		// blocks adds 100 Hz per block.
		if (chirp != .0) freq += chirp * delta * ndo;

		if (shape > TRAM) {
			phase1 = phase1 + dp1 * ndo;
			phase1 -= Math.floor(phase1);
			phase2 = phase2 + dp2 * ndo;
			phase2 -= Math.floor(phase2);
		}
		return NORMAL;
	}

	public int close() {
		if (stats) {
			float elapse = (float) (Time.current() - timer);
			float size = (float) (ho.getDataSize() / (1024. * 1024.));
			float rate = size / (float) (Math.max(.001, elapse));
			M.info(("Size=" + size + " Mby, Time=" + elapse + " sec, Rate=" + rate + " Mby/s"));
		}
		if (fb > 0) FileIO.freeBuffer(bbuf);
		hf.close();
		ho.close();
		return NORMAL;
	}

	/** reload any changed dynamic parameters. */
	public int restart() {
		ho.close();
		ho = MA.getDataFile("OUT", ho, 0);
		ho.setFormat(form);
		ho.setSize(todo);
		ho.open();
		tstart = .0;
		// The new format sets the output type, the floats per element and the buffers.
		type = (byte) form.charAt(1);
		if (filter && mode != ho.spa) {
			mode = ho.spa;
			filterPrep();
		}
		mode = ho.spa;
		if (fb > 0) FileIO.freeBuffer(bbuf);
		int nbuf = Math.max(4 * Math.max(xfer * mode, nbins * 2), xfer * ho.bpa);
		bbuf = (fb > 0 ? FileIO.allocBuffer(nbuf) : new byte[nbuf]);
		if (fb > 2) fb = 2;
		tbuf = new float[xfer * mode];
		return NORMAL;
	}

	/** Function to test for ready to write data */
	public int processReady() {
		if (state != PROCESS) return 0;
		return ho.processReady(xfer);
	}

	/** Set the waveform shape. */
	public void setShape(String value) {
		shape = Parser.find(shapeList, value, shape, 0, 1);
	}

	/** Set the waveform gain (dB). */
	public void setGain(double value) {
		// Each 6 dB doubles the amplitude, as in open().
		amp *= Math.pow(2., (value - gain) / 6.);
		sdev *= Math.pow(2., (value - gain) / 6.);
		gain = value;
	}

	/** Set the waveform frequency (Hz). */
	public void setFrequency(double value) {
		freq = value;
	}

	/** Set the waveform chirp (Hz/sec). */
	public void setChirp(double value) {
		chirp = value;
	}

	/** Set the waveform initial phase (cycles). */
	public void setPhase(double value) {
		phase = value;
	}

	/** Set the throttle type. */
	public void setThrottle(String value) {
		throttle = Parser.find(throttleList, value, throttle, 0, 1);
	}

	/** Set the output format. */
	public void setFormat(String form) {
		if (this.form.equals(form)) return;
		this.form = form;
		setState(RESTART);
	}

	/** Get the waveform shape. */
	public String getShape() {
		return Parser.get(shapeList, shape);
	}

	/** Get the waveform gain (dB). */
	public double getGain() {
		return gain;
	}

	/** Get the waveform amplitude. */
	public double getAmplitude() {
		return amp;
	}

	/** Get the waveform frequency (Hz). */
	public double getFrequency() {
		return freq;
	}

	/** Get the waveform chirp (Hz/sec). */
	public double getChirp() {
		return chirp;
	}

	/** Get the waveform initial phase (cycles). */
	public double getPhase() {
		return phase;
	}

	/** Get the throttle type. */
	public String getThrottle() {
		return Parser.get(throttleList, throttle);
	}

	/** Get the output format. */
	public String getFormat() {
		return form;
	}

	// local functions ***********************************************************

	/** FIR filter prepare. */
	private void filterPrep() {
		int flags = ((mode == 2) ? Fft.COMPLEX : Fft.REAL | Fft.UNPACKED);
		fft = new Fft(nfft, flags | Fft.FORWARD);
		ifft = new Fft(nfft, flags | Fft.INVERSE);

		double fnyq = rate / 2.0;
		// Clamps the notch centre so the stop band stays in [dfreq, fnyq-dfreq]. At rate 1000,
		// dfreq 20 and freq 600, the band is 440 to 480 Hz.
		double afreq = Math.max(Math.min(freq, fnyq - 2.0 * dfreq), 2.0 * dfreq);

		FilterFIR f = new FilterFIR(M, FilterFIR.FilterType.StopBand, ntap, afreq - dfreq, afreq + dfreq, fnyq, false,
				false, "BH92", 1.0);
		float ftap[] = f.makeFilter(ntap);

		// A real transform yields nfft/2+1 complex bins.
		nbins = (mode == 2) ? nfft : nfft / 2 + 1;
		nbin2 = nbins * 2;

		float scale = (float) (1.0 / ((mode == 2) ? nfft : nfft * 4));

		// copy the taps
		filt = new float[nbin2];
		for (int i = 0; i < nbin2; i++)
			filt[i] = .0f;
		for (int i = 0; i < ntap; i++)
			filt[(i + xfer) * mode] = ftap[i] * scale;

		// forward FFT of the taps
		fft.work(filt);

		save = new float[ntap * mode];
		// Primes the history with noise so the first block has a full set of preceding samples.
		// loop keeps that start for wrapping.
		lrs = Waveform.lrs(save, amp, ntap, mode, lrs);
		loop = new float[ntap * mode];
		System.arraycopy(save, 0, loop, 0, ntap * mode);
		// Goes positive once the last block of the file is reached. From there, filter() splices
		// in the starting history so the end filters into the start.
		iloop = -(long) (size - ntap);
		work = new float[nbin2];
	}

	/** FIR filter element. */
	private void filter(float buf[], int ndo, int mode) {
		// Overlap-save: the previous ntap inputs followed by the new block.
		System.arraycopy(save, 0, work, 0, ntap * mode);
		System.arraycopy(buf, 0, work, ntap * mode, ndo * mode);
		if (wrap) {
			iloop += xfer;
			if (iloop > 0) System.arraycopy(loop, 0, work, (nfft - (int) iloop) * mode, Math.min(ntap, (int) iloop)
					* mode);
		}
		// Keeps the last ntap inputs of this block for the next call. This assumes the block is a
		// full xfer.
		System.arraycopy(buf, (xfer - ntap) * mode, save, 0, ntap * mode);
		fft.work(work);
		// The frequency-domain product is written back into buf, and the inverse FFT restores the
		// samples there.
		Multiply.CCC(work, filt, buf, nbins);
		ifft.work(buf);
	}

	/** Special ramp generator for testing. */
	private int testramp(float buf[], int type, int ndo, int mode, int cur) {
		int i, j, range, max, inc;
		// Values wrap within a signed 8- or 16-bit range. For B, 126+3 reaches 129 >= 128 and
		// becomes -127. For L, the int simply overflows.
		range = (type == 'B' ? 256 : 65536);
		max = range >> 1;
		inc = (type == 'L' ? 50398210 : type == 'B' ? 3 : 769);
		for (i = j = 0; i < ndo; i++) {
			cur += inc;
			if (type != 'L' && cur >= max) cur -= range;
			buf[j++] = cur;
			if (mode > 1) buf[j++] = cur;
		}
		return cur;
	}

	/** Mux random and sine data. */
	private void mux(float fbuf[], float tbuf[], int ndo) {
		int i, j;

		// Runs back to front so the in-place expansion to ndo pairs never overwrites unread noise.
		// Each pair is (tone, noise).
		for (i = ndo - 1, j = ndo * 2; i >= 0;) {
			fbuf[--j] = fbuf[i];
			fbuf[--j] = tbuf[i--];
		}
	}
}
