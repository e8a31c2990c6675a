package ij2x.plugin.frame;

import ij.WindowManager;
import ij.plugin.PlugIn;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The calendar window that the control bars' clock opens and closes: a
 * com.toedter.calendar.JCalendar in a frame registered with the WindowManager.
 */
public class JCalendar extends JFrame implements PlugIn {

	public JCalendar() {
		super("Calendar");
	}

	/**
	 * Shows the calendar; closing it by its close box disposes it and removes it from the
	 * WindowManager.
	 */
	public void run(String arg) {
		getContentPane().add(new com.toedter.calendar.JCalendar());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				WindowManager.removeWindow(JCalendar.this);
			}
		});
		pack();
		WindowManager.addWindow(this);
		setVisible(true);
	}
}
