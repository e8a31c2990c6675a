/*
 * Builds an ImageJ toolbar of borderless icon buttons and runs a background clock thread. The
 * constructor starts the clock. The PlugIn entry run(String) builds the panel with
 * createControlBar and shows it in a frame whose closing stops the thread. Each button press is
 * matched against the button fields and forwarded to an ImageJ command or plugin, and hovering a
 * button shows that command in the status bar. Clicking the clock button or clock label toggles a
 * JCalendar window, using the static isparent flag that all instances share. Button icons come
 * from the ControlBar resource bundle: its "controlbar" key lists icon keys, and each icon key
 * lists three image names.
 */
package ij2x.plugin;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.WindowManager;
import ij.plugin.PlugIn;

import ij2x.util.AWTImages;
import ij2x.util.ImageIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class ControlBarPanel extends JPanel implements PlugIn, ActionListener,
		MouseListener, MouseMotionListener, Runnable {
	protected ImagePlus imp;
	/**
	 * The running ImageJ instance, fetched in the constructor and again each time run(String) is
	 * called.
	 */
	protected ImageJ ij_2;
	private int offset = 60;
	private int offsetHeight;
	public JButton infoButton, draggedButton, closeButton, undecoratedButton,
			action;
	protected JButton newButton, openButton, undoButton, copyButton, cutButton,
			pasteButton, clearButton, fillButton, drawButton, roicolorButton,
			colorpickerButton, selectButton, nonselectButton, splineButton,
			duplicateButton, captureButton, rotateButton, clockButton,
			specifyButton;
	private BevelBorder bb = null;
	private Border lightGrayBorder = BorderFactory.createBevelBorder(
			BevelBorder.RAISED, Color.lightGray, Color.lightGray);
	private long mouseDownTime;
	private static int current;
	/**
	 * Milliseconds between two presses for them to count as a double click, compared against
	 * mouseDownTime.
	 */
	public static final int DOUBLE_CLICK_THRESHOLD = 150;
	/**
	 * Replaced by the panel that createControlBar returns when run(String) executes.
	 */
	public JPanel controlBarPanel = new JPanel();
	public JLabel spaceLabel, clockLabel, label;
	/**
	 * Holds the buttons in one left-aligned row with no gaps and is placed inside the panel that
	 * createControlBar returns.
	 */
	public JPanel panel = new JPanel();
	protected Date date = new Date();
	/**
	 * Loop flag for the clock thread; stop() clears it so run() leaves its loop.
	 */
	private boolean running = false;
	private Thread timer;
	private String time;
	private DateFormat timeFormat;
	/**
	 * Static, so every instance shares it; it is true when the last toggle found and closed a
	 * calendar window, which suppresses opening a new one.
	 */
	private static boolean isparent = false;

	private static ResourceBundle resources;
	static {
		try {
			// The bundle is loaded once per class for the default locale; when it is missing, only
			// a message is printed and resources stays null.
			resources = ResourceBundle
					.getBundle("ij2x.plugin.resources.ControlBar",
							Locale.getDefault());
		} catch (MissingResourceException mre) {
			System.err.println("resources/ControlBar.properties not found");
		}
	}

	private static String fileType = ".gif";
	private static String dir;
	private int index = 0;

	private static int ARRAYLENGTH = 20;
	private static int PARTSLENGTH = 3;

	public static final String cutAction = "cut";
	public static final String copyAction = "copy";
	public static final String openAction = "open";

	/**
	 * Named actions that each run one ImageJ command, under the names held in the constants above.
	 */
	private Action defaultActions[] = { new CopyAction(), new CutAction(),
			new OpenAction() };

	/**
	 * timeFormat must be set before start(), because the clock thread formats with it on its first
	 * pass.
	 */
	public ControlBarPanel() {
		ij_2 = IJ.getInstance();
		timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		start();
	}

	/**
	 * Builds the toolbar and puts it in its own frame; pack() sizes the frame to the preferred
	 * size of the button row.
	 */
	public void run(String arg) {

		ij_2 = IJ.getInstance();
		controlBarPanel = createControlBar();
		JFrame frame = new JFrame("Control Bar");
		frame.add(controlBarPanel);
		// closing the window ends the clock thread
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				stop();
			}
		});
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Returns null instead of throwing when the key is absent from the bundle.
	 */
	protected String getResourceString(String key) {
		String str;
		try {
			str = resources.getString(key);
		} catch (MissingResourceException mre) {
			str = null;
		}
		return str;
	}

	/**
	 * The bundle value is resolved as a resource path relative to this class; returns null when
	 * the key is missing.
	 */
	protected URL getResource(String key) {
		String name = getResourceString(key);
		if (name != null) {
			URL url = this.getClass().getResource(name);
			return url;
		}
		return null;
	}

	/**
	 * Splits on StringTokenizer's default whitespace delimiters, so "a b  c" gives {"a", "b", "c"}
	 * and an empty string gives an empty array.
	 */
	protected String[] tokenize(String input) {
		Vector<String> v = new Vector<String>();
		StringTokenizer t = new StringTokenizer(input);
		String cmd[];

		while (t.hasMoreTokens())
			v.addElement(t.nextToken());
		cmd = new String[v.size()];
		for (int i = 0; i < cmd.length; i++)
			cmd[i] = v.elementAt(i);
		return cmd;
	}

	public JPanel createControlBar() {

		FlowLayout flayout = new FlowLayout(FlowLayout.LEFT);
		flayout.setHgap(0);
		flayout.setVgap(0);
		panel.setLayout(flayout);
		panel.setBorder(lightGrayBorder);

		// The clock label shows "00:00:00" until the clock thread's first update replaces it.
		clockLabel = createLabel(clockLabel, "", "00:00:00");
		setDate(new Date());
		clockLabel.setBorder(lightGrayBorder);
		dir = Prefs.getString("icondir");
		

		ImageIcon defaultIcon = ImageIcons.getIcons(this);

		AWTImages.setImageDir("controlDir");

		// The bundle must hold "controlbar", and its list must have at least 19 names, because the
		// buttons below read icons[0] through icons[18].
		String[] iconAllName = tokenize(getResourceString("controlbar"));
		
		// each icon has a normal, rollover and pressed image
		Image[][] icons = new Image[iconAllName.length][PARTSLENGTH];
		//Create Icon
		for (int i = 0; i < iconAllName.length; i++) {
			// The value of each icon key must tokenize into at least PARTSLENGTH (3) names,
			// otherwise indexing with j fails.
			for (int j = 0; j < PARTSLENGTH; j++) {
				icons[i][j] = ((ImageIcon) AWTImages.createBufferedIcon(
						                                                this, 
								                                        tokenize(getResourceString(iconAllName[i]))[j],
								                                        defaultIcon.getImage(),
								                                        24)
								                                        ).getImage();
			}
		}

		// Icons are handed out in list order, so the i-th name under "controlbar" belongs to the
		// i-th button here: new gets icons[0], open icons[1], up to info at icons[17].
		newButton = createButton(newButton, "New Image", icons[index++]);
		openButton = createButton(openButton, "Open Image", icons[index++]);
		undoButton = createButton(undoButton, "Undo Action", icons[index++]);
		copyButton = createButton(copyButton, "Copy Shape", icons[index++]);
		cutButton = createButton(cutButton, "Cut Shape", icons[index++]);
		pasteButton = createButton(pasteButton, "Paste Shape", icons[index++]);
		clearButton = createButton(clearButton, "Clear Shape", icons[index++]);
		fillButton = createButton(fillButton, "Fill Pixel", icons[index++]);
		drawButton = createButton(drawButton, "Draw Pixel", icons[index++]);
		roicolorButton = createButton(roicolorButton, "Shape Color",
				icons[index++]);
		colorpickerButton = createButton(colorpickerButton, "JColor Picker",
				icons[index++]);
		specifyButton = createButton(specifyButton, "Spezify Roi",
				icons[index++]);
		selectButton = createButton(selectButton, "Select Image",
				icons[index++]);
		nonselectButton = createButton(nonselectButton, "Non Select Image",
				icons[index++]);
		splineButton = createButton(splineButton, "Fit Spline", icons[index++]);
		duplicateButton = createButton(duplicateButton, "Duplicate Image",
				icons[index++]);
		captureButton = createButton(captureButton, "Capture Screen",
				icons[index++]);
		infoButton = createButton(infoButton, "Show Info ...", icons[index++]);

		// The last button reads icons[index] without incrementing, so it takes icons[18].
		clockButton = createButton(clockButton, "Clock Button", icons[index]);
		
		spaceLabel = new JLabel("", SwingConstants.CENTER);

		// The spacer is fixed at offset (60) pixels wide and as tall as the info button's
		// preferred height, so it lines up with the buttons.
		offsetHeight = (int) infoButton.getPreferredSize().getHeight();
		spaceLabel.setMinimumSize(new Dimension(offset, offsetHeight));
		spaceLabel.setMaximumSize(new Dimension(offset, offsetHeight));
		spaceLabel.setPreferredSize(new Dimension(offset, offsetHeight));
		
		spaceLabel.setBorder(lightGrayBorder);

		panel.add(newButton);
		panel.add(openButton);
		panel.add(undoButton);
		panel.add(copyButton);
		panel.add(cutButton);
		panel.add(pasteButton);
		panel.add(clearButton);
		panel.add(fillButton);
		panel.add(drawButton);
		panel.add(roicolorButton);
		panel.add(colorpickerButton);
		panel.add(specifyButton);
		panel.add(selectButton);
		panel.add(nonselectButton);
		panel.add(splineButton);
		panel.add(duplicateButton);
		panel.add(captureButton);
		panel.add(infoButton);
		panel.add(clockButton);

		// Placing the row in the West region keeps it at its preferred width on the left when the
		// frame is wider.
		JPanel stbPanel = new JPanel();
		stbPanel.setLayout(new BorderLayout());
		stbPanel.add("West", panel);
		return stbPanel;
	}

	/**
	 * The label passed in is discarded and a new one is built, so callers must use the returned
	 * label.
	 */
	private JLabel createLabel(JLabel label, String tt, String text) {
		label = new JLabel(text);
		label.setToolTipText(tt);
		label.addMouseListener(new MouseListener() {

			public void mousePressed(MouseEvent e) {
				// Presses with the meta modifier, which AWT also reports for the right mouse
				// button, are ignored.
				if(!e.isMetaDown())
					labelEvent(e);
			}

			public void mouseReleased(MouseEvent e) {}

			public void mouseExited(MouseEvent e) {}

			public void mouseClicked(MouseEvent e) {}

			public void mouseEntered(MouseEvent e) {}

		});
		return label;
	}

	public void labelEvent(MouseEvent e) {
		JLabel label = (JLabel) e.getSource();
		Frame[] editFrame = WindowManager.getNonImageWindows();

		// close an open calendar window, otherwise open a new one below
		if (editFrame.length > 1) {
			// Frames are visited from index 0 up, so the i == 0 reset happens before any match;
			// afterwards isparent is true exactly when some calendar was found, and every calendar
			// frame is hidden and removed. For frames {Log, JCalendar}, i=0 sets false and i=1
			// closes the calendar and sets true.
			for (int i = 0; i < editFrame.length; i++) {
				if ((editFrame[i].getClass().getName())
					.equals("ij2x.plugin.frame.JCalendar")) {
					isparent = true;
					editFrame[i].setVisible(false);
					WindowManager.removeWindow(editFrame[i]);
				} else if (i == 0) {
					isparent = false;
				}
			}
		}else if(editFrame.length == 1){
			if((editFrame[0].getClass().getName())
				.equals("ij2x.plugin.frame.JCalendar")){
					
				isparent = true;
				editFrame[0].setVisible(false);
				WindowManager.removeWindow(editFrame[0]);				
			} else {
				isparent = false;
			}
		}else {			
			isparent = false;
		}

		// A new calendar opens only when the source is the clock label and no calendar was just
		// closed, which makes each click a toggle.
		if (label == clockLabel)
			if (!isparent)
				IJ.runPlugIn("ij2x.plugin.frame.JCalendar", "");
	}

	/**
	 * The button passed in is replaced, so the result must be assigned. Every button registers
	 * this panel as its action, mouse and motion listener, and the handlers tell buttons apart by
	 * comparing references with the fields.
	 */
	private JButton createButton(JButton action, String tt, Image[] image) {
		action = new JButton();
		action.setToolTipText(tt);
		action.addActionListener(this);
		action.addMouseListener(this);
		action.addMouseMotionListener(this);
		setBorderlessButton(action);
		if (image != null)
			setIcon(action, image);
		return action;
	}

	private void setIcon(JButton action, Image[] image) {
		// The array needs three images: index 0 is the normal icon, 1 the rollover icon and 2 the
		// pressed icon.
		action.setIcon(new ImageIcon(image[0]));
		action.setRolloverIcon(new ImageIcon(image[1]));
		action.setPressedIcon(new ImageIcon(image[2]));
	}

	/**
	 * Argument order is maximum, preferred, then minimum size.
	 */
	void setButtonDim(JButton action, Dimension mDim, Dimension pDim,
			Dimension maDim) {
		action.setMaximumSize(mDim);
		action.setPreferredSize(pDim);
		action.setMinimumSize(maDim);
	}

	/**
	 * Removes margin, border, fill and focus ring, so only the icon images are drawn.
	 */
	void setBorderlessButton(JButton b) {
		b.setMargin(new Insets(0, 0, 0, 0));
		b.setBorderPainted(false);
		b.setContentAreaFilled(false);
		b.setFocusPainted(false);
	}

	public void mousePressed(MouseEvent e) {
		// Stores the pressed button in the shared action field and stamps mouseDownTime, which
		// mouseMoved also overwrites.
		action = (JButton) e.getSource();

		int x = e.getX();
		boolean doubleClick = (System.currentTimeMillis() - mouseDownTime) <= DOUBLE_CLICK_THRESHOLD;
		mouseDownTime = System.currentTimeMillis();
	}

	public void mouseReleased(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseDragged(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {
		JButton action = (JButton) e.getSource();
		int x = e.getX();

		boolean doubleClick = (System.currentTimeMillis() - mouseDownTime) <= DOUBLE_CLICK_THRESHOLD;
		mouseDownTime = System.currentTimeMillis();
		// Only the status line changes. The specify and clock buttons have no branch, so hovering
		// them leaves the previous text in place.
		if (action == infoButton)
			IJ.showStatus("Command: Show Info...");
		else if (action == openButton)
			IJ.showStatus("Command: Open...");
		else if (action == newButton)
			IJ.showStatus("Command: Image...");
		else if (action == undoButton)
			IJ.showStatus("Command: Undo");
		else if (action == copyButton)
			IJ.showStatus("Command: Copy");
		else if (action == cutButton)
			IJ.showStatus("Command: Cut");
		else if (action == pasteButton)
			IJ.showStatus("Command: Paste");
		else if (action == clearButton)
			IJ.showStatus("Command: Clear");
		else if (action == fillButton)
			IJ.showStatus("Command: Fill");
		else if (action == drawButton)
			IJ.showStatus("Command: Draw");
		else if (action == duplicateButton)
			IJ.showStatus("Command: Duplicate...");
		else if (action == selectButton)
			IJ.showStatus("Command: Select All");
		else if (action == nonselectButton)
			IJ.showStatus("Select None");
		else if (action == splineButton)
			IJ.showStatus("Command: Fit Spline");
		else if (action == roicolorButton)
			IJ.showStatus("Command: Roi Color");
		else if (action == colorpickerButton)
			IJ.showStatus("Command: JColor Picker...");
		else if (action == captureButton)
			IJ.showStatus("Command: Capture Screen ");
	}

	/**
	 * The command is chosen from the button that sent the ActionEvent, pressed by mouse or key.
	 */
	public void actionPerformed(ActionEvent e) {
		action = (JButton) e.getSource();

		// An exception thrown by any command is caught and discarded below, so a failed command
		// does not propagate out of the event handler.
		try {
			// The ImageJ command is chosen by reference comparison with each button field. The
			// color picker and ROI color buttons start plugins by class name instead of running
			// commands.
			if (action == infoButton)
				IJ.doCommand("Show Info...");
			else if (action == openButton)
				IJ.doCommand("Open...");
			else if (action == newButton)
				IJ.doCommand("Image...");
			else if (action == undoButton)
				IJ.doCommand("Undo");
			else if (action == copyButton)
				IJ.doCommand("Copy");
			else if (action == cutButton)
				IJ.doCommand("Cut");
			else if (action == pasteButton)
				IJ.doCommand("Paste");
			else if (action == clearButton)
				IJ.doCommand("Clear");
			else if (action == fillButton)
				IJ.doCommand("Fill");
			else if (action == drawButton)
				IJ.doCommand("Draw");
			else if (action == duplicateButton)
				IJ.doCommand("Duplicate...");
			else if (action == selectButton)
				IJ.doCommand("Select All");
			else if (action == nonselectButton)
				IJ.doCommand("Select None");
			else if (action == splineButton)
				IJ.doCommand("Fit Spline");
			else if (action == colorpickerButton) {
				if (!IJ.isWindows())
					IJ.runPlugIn("ij.plugin.frame.ColorPicker", "");
				else
					IJ.runPlugIn("ij.plugin.frame.ColorPicker", "");
			} else if (action == roicolorButton)
				IJ.runPlugIn("ij.plugin.Colors", "");
			else if (action == captureButton)
				IJ.doCommand("Capture Screen");
			else if (action == specifyButton)
				IJ.doCommand("Specify...");
			else if (action == clockButton) {
				// Same toggle as labelEvent: existing calendar frames are hidden and removed, and
				// a new JCalendar starts only when none was found.
				Frame[] editFrame = WindowManager.getNonImageWindows();
				if (editFrame.length > 1) {
					for (int i = 0; i < editFrame.length; i++) {
						if ((editFrame[i].getClass().getName())
							.equals("ij2x.plugin.frame.JCalendar")) {
							isparent = true;
							editFrame[i].setVisible(false);
							WindowManager.removeWindow(editFrame[i]);
						} else if (i == 0) {
							isparent = false;
						}
					}
				}else if(editFrame.length == 1){
					if((editFrame[0].getClass().getName())
						.equals("ij2x.plugin.frame.JCalendar")){
							
						isparent = true;
						editFrame[0].setVisible(false);
						WindowManager.removeWindow(editFrame[0]);
						
					} else {
						isparent = false;
					}
				}else {
					isparent = false;
				}

				if (!isparent)
					IJ.runPlugIn("ij2x.plugin.frame.JCalendar", "");
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Runs the Open... command. It and the two actions below are named by the action constants and
	 * stored in defaultActions.
	 */
	class OpenAction extends AbstractAction {

		OpenAction() {
			super(ControlBarPanel.openAction);
		}

		public void actionPerformed(ActionEvent e) {
			IJ.doCommand("Open...");
		}

	}

	class CopyAction extends AbstractAction {

		CopyAction() {
			super(ControlBarPanel.copyAction);
		}

		public void actionPerformed(ActionEvent e) {
			IJ.doCommand("Copy");
		}

	}

	class CutAction extends AbstractAction {

		CutAction() {
			super(ControlBarPanel.cutAction);
		}

		public void actionPerformed(ActionEvent e) {
			IJ.doCommand("Cut");
		}
	}

	/**
	 * Written by the clock thread on every tick and once by createControlBar.
	 */
	public void setDate(Date d) {
		this.date = d;
	}

	/**
	 * The last formatted time text stored by the clock thread, or null before its first tick.
	 */
	public String getTimeFormatToString() {
		return time;
	}

	public void setTimeFormatToString(String timeStr) {
		this.time = timeStr;
	}

	/**
	 * A new Thread is made only when timer is null, as after stop(). Calling start() again while
	 * that thread object is still held throws IllegalThreadStateException, because a Thread can be
	 * started only once.
	 */
	public void start() {
		running = true;
		if (timer == null) {
			timer = new Thread(this);
		}
		timer.start();
	}

	/**
	 * Clearing running ends run()'s loop after its current sleep, and clearing timer lets a later
	 * start() create a fresh thread.
	 */
	public void stop() {
		running = false;
		timer = null;
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * The text is refreshed about every 100 ms, and the label and tooltips are set on the Swing
	 * event thread.
	 */
	public void run() {
		// Each pass formats the current time in the medium style; with an English locale this
		// gives text such as 3:04:05 PM.
		while (running) {
			String tFormat = timeFormat.format(new Date());
			setTimeFormatToString(tFormat);
			setDate(new Date());
			try {
				Thread.sleep(100);
				// Swing components are updated on the event dispatch thread; tFormat is a fresh
				// local on each pass, so the queued update shows the time from that pass.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// clockLabel stays null until createControlBar runs, so ticks before that
						// do nothing on screen.
						if (clockLabel != null) {
							clockLabel.setText(tFormat);
							clockLabel.setToolTipText("Die Zeit:" + tFormat);
							if (clockButton != null)
								clockButton.setToolTipText("Die Zeit:" + tFormat);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Clears the reference once the loop ends, so start() can build a new thread.
		timer = null;
	}
}
