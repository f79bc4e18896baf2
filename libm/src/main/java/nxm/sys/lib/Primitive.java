package nxm.sys.lib;

import nxm.sys.inc.MidasReference;

/**
 * A command: the Shell calls open(), then process() until it returns FINISH, then close().
 * process() returns NORMAL (0) when it did work, NOOP (-1) when it has nothing to do yet, and
 * FINISH (9) when it is done.
 */
public class Primitive implements MidasReference {

	public static final int NORMAL = 0, NOOP = -1, FINISH = 9;
	/** State codes: opening, processing, closing, restart pending. */
	public static final int OPEN = 1, PROCESS = 2, CLOSE = 3, RESTART = 7;

	/** The Midas context (messages). */
	public Midas M;
	/** The command's arguments. */
	public Args MA;
	/** The terminal. */
	public Terminal MT;
	/** The results table. */
	public Results MR;
	/** Verbose output (/VERBOSE). */
	public boolean verbose;
	/** Transfer length. */
	public int xfer = 1;
	/** Life cycle state. */
	public int state;
	/** Elements left to do. */
	public double todo;

	public int open() {
		return NORMAL;
	}

	public int process() {
		return FINISH;
	}

	public int close() {
		return NORMAL;
	}

	/** Reload changed settings (state 7). */
	public int restart() {
		return NORMAL;
	}

	/** Ready to process (1), or not yet (0). */
	public int processReady() {
		return 1;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** Set the elements left to do. */
	public void todo(double n) {
		todo = n;
	}

	/** The next transfer: min(xfer, left), counted off. */
	public int todo() {
		// With xfer 1024 and 3000 left this returns 1024, 1024, 952 and then 0. A fractional rest
		// such as 0.5 is cut to 0 and is never counted off.
		int n = (int) Math.max(0, Math.min(xfer, todo));
		todo -= n;
		return n;
	}

	/** Run the life cycle: open, process until finished (restarting on state 7), close. */
	public int run() {
		state = OPEN;
		// The value open returns is ignored; only a thrown exception stops run here.
		open();
		state = PROCESS;
		while (true) {
			// This is checked before every process call, so a setState(RESTART) from another
			// thread takes effect at the next turn of the loop.
			if (state == RESTART) {
				restart();
				state = PROCESS;
			}
			int stat = process();
			if (stat == FINISH) break;
			// NORMAL loops straight back to process without a pause.
			if (stat == NOOP) pause();
		}
		state = CLOSE;
		close();
		return NORMAL;
	}

	private static void pause() {
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			// An interrupt during the pause ends the command as a Midas error, and close is then
			// not called.
			throw new MidasException("Interrupted");
		}
	}
}
