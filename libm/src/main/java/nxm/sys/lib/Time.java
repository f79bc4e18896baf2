/*
 * Holds a time as whole seconds plus a fraction in [0,1), so the fraction keeps its precision at
 * large second counts. set is the one normalising step; parse, fromCurrent, fromJ1950 and addSec
 * all go through it. The text form converts through java.time in UTC, using the J1970 offset.
 */
package nxm.sys.lib;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * A time as whole and fractional seconds since 1950-01-01 (J1950). Text form
 * YYYY:MM:DD::hh:mm:ss.ffffff.
 */
public class Time {

	/** Seconds between 1950-01-01 and 1970-01-01. */
	private static final double J1970 = 631152000.0;

	private double wsec, fsec;

	public Time() {
	}

	public Time(double wsec, double fsec) {
		set(wsec, fsec);
	}

	/** The current time in J1950 seconds. */
	public static double current() {
		return J1970 + System.currentTimeMillis() * 1e-3;
	}

	/** Set from whole and fractional seconds, normalising the fraction into [0,1). */
	public void set(double w, double f) {
		// Example: set(10.7, 0.5) gives wsec 10 and fsec 0.5+0.7 = 1.2, which the carry below
		// turns into 11 and 0.2. set(10, -0.25) gives 9 and 0.75.
		double fw = Math.floor(f);
		wsec = Math.floor(w) + fw;
		fsec = (f - fw) + (w - Math.floor(w));
		if (fsec >= 1.0) {
			fsec -= 1.0;
			wsec += 1.0;
		}
	}

	public void fromCurrent() {
		long ms = System.currentTimeMillis();
		set(J1970 + ms / 1000, (ms % 1000) * 1e-3);
	}

	public void fromJ1950(double sec) {
		set(sec, 0.0);
	}

	public void fromTime(Time t) {
		wsec = t.wsec;
		fsec = t.fsec;
	}

	public void addSec(double sec) {
		set(wsec + Math.floor(sec), fsec + (sec - Math.floor(sec)));
	}

	/** This time less another, in seconds. */
	public double diff(Time t) {
		return (wsec - t.wsec) + (fsec - t.fsec);
	}

	public double toJ1950() {
		return wsec + fsec;
	}

	public double getWSec() {
		return wsec;
	}

	public double getFSec() {
		return fsec;
	}

	/** Total seconds since J1950. */
	public double getSec() {
		return wsec + fsec;
	}

	/** Parse YYYY:MM:DD::hh:mm:ss.fff (the time of day may be left out) or J1950 seconds. */
	public static Time parse(String text) {
		String s = text.trim();
		Time t = new Time();
		// Text without ':' is read as plain J1950 seconds.
		if (s.indexOf(':') < 0) {
			double d = Convert.s2d(s);
			t.set(Math.floor(d), d - Math.floor(d));
			return t;
		}
		String[] parts = s.split("::");
		String[] ymd = parts[0].split(":");
		if (ymd.length != 3) throw new MidasException("Bad time: " + text);
		int h = 0, m = 0;
		String sec = "0";
		if (parts.length > 1) {
			String[] hms = parts[1].split(":");
			if (hms.length != 3) throw new MidasException("Bad time: " + text);
			h = Integer.parseInt(hms[0]);
			m = Integer.parseInt(hms[1]);
			sec = hms[2];
		}
		int dot = sec.indexOf('.');
		// The fraction is read with a leading "0", so seconds "12.5" give whole 12 and fraction
		// 0.5.
		double frac = (dot < 0) ? 0.0 : Convert.s2d("0" + sec.substring(dot));
		int whole = Integer.parseInt(dot < 0 ? sec : sec.substring(0, dot));
		// Out-of-range fields throw java.time's DateTimeException and non-numeric ones throw
		// NumberFormatException, not MidasException.
		LocalDateTime ldt = LocalDateTime.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]),
				Integer.parseInt(ymd[2]), h, m, whole);
		t.set(J1970 + ldt.toEpochSecond(ZoneOffset.UTC), frac);
		return t;
	}

	/** Text form with the given number of fractional digits. */
	public String toString(int digits) {
		double w = wsec;
		long scale = (long) Math.pow(10, digits);
		// Rounding can reach a whole second. fsec 0.9999996 at 6 digits rounds to 1000000, which
		// carries into the seconds and prints .000000.
		long ff = Math.round(fsec * scale);
		if (ff >= scale) {
			ff -= scale;
			w += 1;
		}
		LocalDateTime ldt = LocalDateTime.ofEpochSecond((long) (w - J1970), 0, ZoneOffset.UTC);
		String s = String.format("%04d:%02d:%02d::%02d:%02d:%02d", ldt.getYear(), ldt.getMonthValue(),
				ldt.getDayOfMonth(), ldt.getHour(), ldt.getMinute(), ldt.getSecond());
		// With 0 digits no fraction is printed, but a fraction of 0.5 or more still rounds the
		// seconds up.
		if (digits > 0) s += "." + String.format("%0" + digits + "d", ff);
		return s;
	}

	public String toString() {
		return toString(6);
	}
}
