/*
 * Swing progress window that a worker thread steers through setProgress. The constructor builds
 * the window on the event thread and waits for it. Button presses also run on the event thread and
 * meet the worker on this object's monitor: press sets paused or aborted, and notifyAll wakes a
 * worker waiting in setProgress. Bar and label updates are posted to the event thread without
 * waiting.
 */
package nxm.sys.libg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import nxm.sys.lib.Convert;
import nxm.sys.lib.Midas;
import nxm.sys.lib.MidasException;

/**
 * A progress window (Swing): a title, a line of text, a bar with its label, and a row of buttons
 * named by the caller. The work that reports to setProgress is steered by the buttons: Pause holds
 * it inside setProgress until Run is pressed, and Abort closes the window and ends the work with an
 * error at its next setProgress. It needs a display.
 */
public class GProgress {

	private final Midas M;
	private final Object handler;
	private JFrame frame;
	private JLabel label;
	private JProgressBar bar;
	/**
	 * The bar value last posted; it starts at -1 so the first setProgress always posts.
	 */
	private int shown = -1;
	/**
	 * Both flags are read and written only while holding this object's monitor.
	 */
	private boolean paused, aborted;

	/**
	 * Open the window.
	 *
	 * @param ref the owner (a command or Midas context) whose error channel ends an aborted work
	 * @param title the window title
	 * @param buttons the button names, comma-separated (Run, Pause and Abort act)
	 * @param text the line of text
	 * @param x the window's left edge on the screen (0 with y 0 centres it)
	 * @param y the window's top edge on the screen
	 * @param width the window width in pixels (0 for the natural width)
	 * @param handler the work the buttons act on (it calls setProgress)
	 */
	public GProgress(Object ref, String title, String buttons, String text, int x, int y, int width, Object handler) {
		this.M = Convert.ref2Midas(ref);
		this.handler = handler;
		// The headless check comes before any Swing component is made.
		if (GraphicsEnvironment.isHeadless()) M.error("No display for the window " + title);
		onEDT(() -> {
			frame = new JFrame(title);
			JPanel p = new JPanel(new BorderLayout(6, 6));
			p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			p.add(new JLabel(text), BorderLayout.NORTH);
			label = new JLabel();
			bar = new JProgressBar(0, 1000);
			bar.setStringPainted(true);
			p.add(label, BorderLayout.WEST);
			p.add(bar, BorderLayout.CENTER);
			JPanel row = new JPanel(new FlowLayout());
			for (String name : buttons.split(",")) {
				JButton b = new JButton(name.trim());
				// press compares the trimmed name, so " Pause " in the list acts as Pause.
				b.addActionListener(e -> press(name.trim()));
				row.add(b);
			}
			p.add(row, BorderLayout.SOUTH);
			frame.setContentPane(p);
			frame.pack();
			// A given width replaces the packed width and keeps the packed height.
			if (width > 0) frame.setSize(new Dimension(width, frame.getHeight()));
			if (x == 0 && y == 0) frame.setLocationRelativeTo(null);
			else frame.setLocation(x, y);
			frame.setVisible(true);
		});
	}

	/** Act on a button: Run resumes, Pause holds, Abort ends the work. */
	private synchronized void press(String name) {
		if (name.equalsIgnoreCase("Run")) paused = false;
		else if (name.equalsIgnoreCase("Pause")) paused = true;
		else if (name.equalsIgnoreCase("Abort")) {
			aborted = true;
			frame.dispose();
		}
		// Wakes a worker held in setProgress. Any other button name changes nothing and only wakes
		// the worker.
		notifyAll();
	}

	/** Set the label beside the bar. */
	public void setLabel(String text) {
		SwingUtilities.invokeLater(() -> label.setText(text));
	}

	/** Move the bar to a fraction (0 to 1) done; waits here while paused, and ends the work after Abort. */
	public synchronized void setProgress(double fraction) {
		// The bar runs from 0 to 1000, so 0.4567 shows as 457; values outside 0 to 1 are clamped.
		int v = (int) Math.round(1000 * Math.max(0, Math.min(1, fraction)));
		// Repeated calls with the same value post nothing, so frequent calls do not fill the event
		// queue.
		if (v != shown) {
			shown = v;
			SwingUtilities.invokeLater(() -> bar.setValue(v));
		}
		while (paused && !aborted) {
			try {
				// wait releases the monitor, which lets press on the event thread change paused or
				// aborted.
				wait();
			} catch (InterruptedException e) {
				// An interrupt of the worker is treated like Abort.
				aborted = true;
			}
		}
		if (aborted) M.error("Aborted " + (handler == null ? "" : handler.getClass().getSimpleName()));
	}

	/** Close the window. */
	public void close() {
		onEDT(() -> frame.dispose());
	}

	private static void onEDT(Runnable r) {
		// invokeAndWait may not be called from the event thread itself, so on that thread the task
		// runs directly.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException | InvocationTargetException e) {
			throw new MidasException("Progress window failed: " + e);
		}
	}
}
