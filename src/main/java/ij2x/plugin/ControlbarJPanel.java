/*
 * Builds a Swing strip of borderless icon buttons that run ImageJ menu commands, plus a clock that
 * ticks on its own thread. The constructor starts the clock thread at once. run(String) then
 * builds the bar through createControlBar, shows it in a frame and stops the thread when that
 * frame is closing. Button icons come from one image strip that splitAll cuts into twenty slots of
 * three states each, while the four overlay buttons get icons painted from several images by the
 * toBufferedImage overloads. Every button reports to this panel, which sets ImageJ status text on
 * mouse moves and dispatches commands in actionPerformed; the clock label and clock button both
 * toggle a calendar window.
 */
package ij2x.plugin;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.WindowManager;
import ij.plugin.PlugIn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**The class <code>ControlbarJPanel</code>
 * a bar of ImageJ command buttons with tooltips and a clock thread.
 */
public class ControlbarJPanel extends JPanel implements PlugIn, ActionListener, MouseListener, MouseMotionListener, Runnable {
	protected ImagePlus imp;
	protected ImageJ ij_2;
	/**
	 * Width in pixels given to spaceLabel; its height is taken from infoButton in
	 * createControlBar.
	 */
	private int offset = 60;
	private int offsetHeight;
	/**
	 * action holds the button behind the last press or action event; infoButton is built in
	 * createControlBar, while draggedButton, closeButton and undecoratedButton are only compared
	 * against in mouseMoved.
	 */
	public JButton infoButton, draggedButton, closeButton, undecoratedButton, action;
	protected JButton newButton;
	protected JButton openButton;
	protected JButton undoButton;
	protected JButton copyButton;
	protected JButton cutButton;
	protected JButton pasteButton;
	protected JButton clearButton;
	protected JButton fillButton;
	protected JButton drawButton;
	protected JButton drawOverlayButton;
	protected JButton removeOverlayButton;
	protected JButton roicolorButton;
	protected JButton colorpickerButton;
	protected JButton selectButton;
	protected JButton nonselectButton;
	protected JButton showOverlayButton;
	protected JButton hideOverlayButton;
	protected JButton splineButton;
	protected JButton duplicateButton;
	protected JButton captureButton;
	protected JButton rotateButton;
	protected JButton clockButton;
	protected JButton specifyButton;
	private BevelBorder bb;
	private Border lightGrayBorder;
	/**
	 * Time in milliseconds of the last press or mouse move, written by both mousePressed and
	 * mouseMoved.
	 */
	private long mouseDownTime;
	private static int current=0; 
	/**
	 * Milliseconds between two mouse events within which they count as a double click.
	 */
	public static final int DOUBLE_CLICK_THRESHOLD = 150;
	public JPanel controlBarPanel;
	public JLabel spaceLabel, clockLabel, label;
	public JPanel panel;
	/**
	 * Last time stamp stored by the clock thread through setDate, replaced about every 100 ms.
	 */
	protected Date date;
	/**
	 * Loop flag of the clock thread: start sets it, stop clears it, and run checks it before each
	 * tick.
	 */
	private boolean running;
	/**
	 * The clock thread; start creates it when null, and both stop and the end of run set it back
	 * to null.
	 */
	private Thread timer;
	/**
	 * Latest formatted time text written by the clock thread; null until the first tick.
	 */
	private String time;
	private DateFormat timeFormat;
	/**
	 * Static, so shared by all instances: true when the last window scan found and hid a calendar
	 * window, which keeps that scan from opening a new one.
	 */
	private static boolean isparent= false;
	/**
	 * Stays null when the bundle cannot be found, since the static block only prints a message.
	 */
	private static ResourceBundle resources;
	
	static {
        try {
        	// Looked up once, when the class loads, for the default locale of the running JVM.
        	resources = ResourceBundle.getBundle("ij2x.plugin.resources.ControlBarPanel",
                                                   Locale.getDefault());
        } catch (MissingResourceException mre) {
            System.err.println("resources/ControlBarPanel.properties not found");
        }
    }
	/**
	 * Suffix appended to every icon key by the icon loaders.
	 */
	private static String fileType=".gif";
	/**
	 * Icon directory shared by all instances; createControlBar reads it from the ImageJ preference
	 * icondir, and the icon loaders fall back to images/ when it is null.
	 */
	private static String dir; 
	/**
	 * Next slot to read from the icon strip; it is 0 from the constructor, and createControlBar
	 * reads slots 0 through 19 in order.
	 */
	private int index;
	/**
	 * Number of button slots in the icon strip, followed by the number of states per slot (normal,
	 * rollover, pressed).
	 */
	private static int ARRAYLENGTH=20;
	private static int PARTSLENGTH=3;
	public static final String cutAction="cut";
	public static final String copyAction="copy";
	public static final String openAction="open";
	/**
	 * Holds the copy, cut and open actions, named by the constants above.
	 */
	private Action[] defaultActions;
	
	/**Constructor <code>ControlbarJPanel</code>*/
	public ControlbarJPanel(){
		super();
		// Raised bevel drawn in light gray on both sides, shared by the panel, the clock label and
		// the spacer.
		this.lightGrayBorder = BorderFactory.createBevelBorder
        (BevelBorder.RAISED, Color.lightGray, Color.lightGray);
		this.controlBarPanel= new JPanel();
		this.panel= new JPanel();
		this.date = new Date();
		this.running= false;
		this.index= 0;
		this.defaultActions =  new Action[]{ new CopyAction(), new CutAction(), new OpenAction()} ;
		// May be null when no ImageJ main window exists; run(String) fetches it again.
		ij_2 = IJ.getInstance();
		this.timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		// The clock thread starts here, before any label exists, which is why each tick checks
		// clockLabel for null.
		start();
	}

	/**This method run Plug-in.
	 * @param arg a argument string from macro.
	 */
	public void run (String arg){
		ij_2 = IJ.getInstance();
		controlBarPanel= createControlBar();
		JFrame frame = new JFrame("Command Bar");
		frame.add(controlBarPanel);
		// closing the window ends the clock thread
		frame.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				// Ends the clock loop; otherwise the thread keeps ticking after the frame is gone.
				stop();
				}
			});
		// pack sizes the frame to the preferred size of the button row.
		frame.pack();
		frame.setVisible(true);
		}
		
	/**This method creates the panel with the command buttons.
	 * @return a JPanel holding the button panel
	 */ 		
	public JPanel createControlBar(){
		// Zero gaps keep the borderless buttons touching, so the icons form one continuous bar.
		FlowLayout flayout = new FlowLayout(FlowLayout.LEFT); 
		flayout.setHgap(0);
		flayout.setVgap(0);
		panel.setLayout (flayout);
		panel.setBorder(lightGrayBorder);
		// The label shows 00:00:00 until the first clock tick after this line replaces the text.
		clockLabel = createLabel(clockLabel, "", "00:00:00");
		setDate(new Date());
		clockLabel.setBorder(lightGrayBorder);
		// Must be set before the first createIcon call, since every loader builds its path from
		// dir.
		dir= Prefs.getString("icondir");

		// The whole strip is one image; with 20 slots of 3 states it must be at least 60 px wide
		// for each state to be at least 1 px wide.
		Image allImage=((ImageIcon)createIcon("i_commandbar")).getImage();
		// Horizontal split, so each row allBi[i] holds the three states of one button from left to
		// right.
		BufferedImage[][] allBi= splitAll(allImage, ARRAYLENGTH, PARTSLENGTH, true);
		newButton = createButton(newButton, "New Image", allBi[index++]);
		openButton = createButton(openButton, "Open Image", allBi[index++]);
		undoButton = createButton(undoButton, "Undo Action", allBi[index++]);
		copyButton = createButton(copyButton, "Copy Shape", allBi[index++]);
		cutButton = createButton(cutButton, "Cut Shape", allBi[index++]);
		pasteButton = createButton(pasteButton, "Paste Shape", allBi[index++]);
		clearButton = createButton(clearButton, "Clear Shape", allBi[index++]);
		fillButton = createButton(fillButton, "Fill Shape", allBi[index++]);
		drawButton = createButton(drawButton, "Draw Shape", allBi[index++]);
		duplicateButton = createButton(duplicateButton, "Duplicate Image", allBi[index++]);
		selectButton = createButton(selectButton, "Select Image", allBi[index++]);
		nonselectButton = createButton(nonselectButton, "Non Select Image", allBi[index++]);
		splineButton = createButton(splineButton, "Fit Spline", allBi[index++]);
		roicolorButton = createButton(roicolorButton, "Shape Color", allBi[index++]);
		colorpickerButton = createButton(colorpickerButton, "JColor Picker", allBi[index++]);
		captureButton = createButton(captureButton, "Capture Screen", allBi[index++]);
		infoButton = createButton(infoButton, "Show Info", allBi[index++]);
		rotateButton = createButton(rotateButton, "Rotate Arbitrarily", allBi[index++]);
		clockButton = createButton(clockButton, "Digital Clock", allBi[index++]);
		// Slot 19, the last one, so index is not advanced again.
		specifyButton = createButton(specifyButton, "Spezify Roi", allBi[index]);
		// Buttons built with null images get no icons from createButton; the composite icons are
		// set just below.
		drawOverlayButton= createButton(drawOverlayButton,"Add Overlay",null);
		ImageIcon aio= (ImageIcon)createIcon("s_opencil");
		// Background tiles, one per overlay button: biio for add, b1iio for remove, b2iio for
		// show, b3iio for hide.
		ImageIcon biio= (ImageIcon)createIcon("kachel/gif_24x24/leer_red_24x24"); 
		ImageIcon b1iio= (ImageIcon)createIcon("kachel/gif_24x24/leer_blue_24x24_01"); 
		ImageIcon b2iio= (ImageIcon)createIcon("kachel/gif_24x24/leer_24x24_01"); 
		ImageIcon b3iio= (ImageIcon)createIcon("kachel/gif_24x24/leer_yellow_24x24_01"); 
		// The three states differ only in the bevel file, whose size sets the image size; each
		// icon paints a rounded bevel, the tile at 4,4 and the pencil image at 8,8.
		drawOverlayButton.setIcon(createBufferedIcon("kachel/s_bevel_leer", biio.getImage(), aio.getImage()));
		drawOverlayButton.setRolloverIcon(createBufferedIcon("kachel/s_bevel_ro", biio.getImage(), aio.getImage()));
		drawOverlayButton.setPressedIcon(createBufferedIcon("kachel/s_bevel_press", biio.getImage(), aio.getImage()));
	    removeOverlayButton= createButton(removeOverlayButton,"Remove Overlay",null);
		ImageIcon rio= (ImageIcon)createIcon("s_ropencil");
		removeOverlayButton.setIcon(createBufferedIcon("kachel/s_bevel_leer", b1iio.getImage(), rio.getImage()));
		removeOverlayButton.setRolloverIcon(createBufferedIcon("kachel/s_bevel_ro", b1iio.getImage(), rio.getImage()));
		removeOverlayButton.setPressedIcon(createBufferedIcon("kachel/s_bevel_press", b1iio.getImage(), rio.getImage()));
		showOverlayButton = createButton(showOverlayButton,"Show Overlay",null);
		ImageIcon sio= (ImageIcon)createIcon("s_sopencil");
		showOverlayButton.setIcon(createBufferedIcon("kachel/s_bevel_leer", b2iio.getImage(), sio.getImage())); 
		showOverlayButton.setRolloverIcon(createBufferedIcon("kachel/s_bevel_ro", b2iio.getImage(), sio.getImage()));
		showOverlayButton.setPressedIcon(createBufferedIcon("kachel/s_bevel_press", b2iio.getImage(), sio.getImage()));
		ImageIcon hio= (ImageIcon)createIcon("s_hopencil");
		hideOverlayButton = createButton(hideOverlayButton,"Hide Overlay",null);
		hideOverlayButton.setIcon(createBufferedIcon("kachel/s_bevel_leer", b3iio.getImage(), hio.getImage())); 
		hideOverlayButton.setRolloverIcon(createBufferedIcon("kachel/s_bevel_ro", b3iio.getImage(), hio.getImage()));
		hideOverlayButton.setPressedIcon(createBufferedIcon("kachel/s_bevel_press", b3iio.getImage(), hio.getImage()));
		spaceLabel= new JLabel("",SwingConstants.CENTER);
		// Spacer height follows the info button so it lines up with the icon row; offset gives its
		// fixed width.
		offsetHeight= (int)infoButton.getPreferredSize().getHeight();
		spaceLabel.setMinimumSize(new Dimension(offset, offsetHeight));
		spaceLabel.setMaximumSize(new Dimension(offset, offsetHeight));
		spaceLabel.setPreferredSize(new Dimension(offset, offsetHeight));		
		spaceLabel.setBorder(lightGrayBorder);
		// The order of adding sets the left-to-right order in the bar, which differs from the slot
		// order in the strip.
		panel.add(newButton);
		panel.add(openButton);
		panel.add(undoButton); 
		panel.add(copyButton);
		panel.add(cutButton);
		panel.add(pasteButton);
		panel.add(clearButton);
		panel.add(fillButton);
		panel.add(drawButton);
		panel.add(drawOverlayButton);
		panel.add(removeOverlayButton);
		panel.add(showOverlayButton);
		panel.add(hideOverlayButton);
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
		// The West constraint of BorderLayout keeps the row at its preferred width on the left
		// when the frame is widened.
		JPanel stbPanel = new JPanel();
		stbPanel.setLayout(new BorderLayout());
		stbPanel.add("West", panel);
		return stbPanel;	
		}
	private JLabel createLabel(JLabel label, String tooltip, String text){
		// The label passed in is replaced by a new one, so callers must use the return value.
		label = new JLabel(text);
		label.setToolTipText(tooltip);
		label.addMouseListener( new MouseListener(){
            public void mousePressed(MouseEvent e){
               // isMetaDown is true for right-button presses, so only other buttons toggle the
               // calendar.
               if (!e.isMetaDown()){
                  labelEvent(e);
               }
            }

            public void mouseReleased(MouseEvent e){
               return;
            }

            public void mouseExited(MouseEvent e){
               return;
            }

            public void mouseClicked(MouseEvent e){}

            public void mouseEntered(MouseEvent e){}
         });
		return label;		
	}
	/**
	 * A click on the clock label hides and unregisters a "ij2x.plugin.frame.JCalendar" window if one is
	 * found. The calendar plugin is launched only when isparent is false after the scan.
	 */
	public void labelEvent(MouseEvent e){
      JLabel label = (JLabel)e.getSource();
      Frame[] editFrame = WindowManager.getNonImageWindows();
      
      // Example: with a log window and then a calendar, i 0 sets isparent false and i 1 sets it
      // true, so the calendar is hidden and not reopened; with no calendar, isparent ends false
      // and the plugin is launched.
      if (editFrame.length > 1){
        for(int i=0; i<editFrame.length; i++){
           if ((editFrame[i].getClass().getName()).equals("ij2x.plugin.frame.JCalendar")){
           	   isparent=true;
	           editFrame[i].setVisible(false);
	           WindowManager.removeWindow(editFrame[i]);
	        }
          else if(i==0)
          	isparent=false;
         }
      }else if (editFrame.length == 1 && ((editFrame[0].getClass().getName()).equals("ij2x.plugin.frame.JCalendar"))){
           	   isparent=true;
	           editFrame[0].setVisible(false);
	           WindowManager.removeWindow(editFrame[0]);
      }else{
         	isparent=false;
      	  }
      // Only the clock label reopens the calendar; a click on any other label made by createLabel
      // can only hide it.
      if(label == this.clockLabel && ! isparent)
           IJ.runPlugIn("ij2x.plugin.frame.JCalendar","");
      }
	private JButton createButton(JButton action, String tooltip, BufferedImage[] images){
		// The action argument is discarded; the caller stores the returned button.
		action = new JButton();
		action.setToolTipText(tooltip);
		// This panel receives every action, press and move event and tells the buttons apart by
		// identity in its handlers.
		action.addActionListener(this);
		action.addMouseListener(this);
		action.addMouseMotionListener(this);
		setBorderlessButton(action);
		// With null images the button gets no icons, and the caller sets them.
		if(images!=null)
			setIcon(action, images);
		return action;
		}
	private Icon createIcon(String key){
		Icon icon=null;
		URL url = null;
		Image image = null;
		// The path is dir plus key plus .gif, e.g. images/i_commandbar.gif when icondir is unset;
		// Class.getResource resolves a path without a leading slash relative to this class's
		// package.
		String fileName= key + getFileType();
		if(getImageDir()==null)
			dir="images/";
		String path= getImageDir()+ fileName;
		// A missing resource or any exception leaves icon null.
		try {
			url = getClass().getResource(path);
			image = Toolkit.getDefaultToolkit().createImage(url);
			if(url != null)
				icon = new ImageIcon(image);
			} catch (Exception e) {}
			return icon;
		}
	private Icon createBufferedIcon(String key, Image bgImage){
		Icon icon=null;
		URL url = null;
		String fileName= key + getFileType();
		if(getImageDir()==null)
			dir="images/";
		String path= getImageDir()+ fileName;
		try {
			url = getClass().getResource(path);
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			// Returns null when the file or the image to draw over it is missing.
			if(url != null && bgImage != null){
				// The loaded file is the base, and bgImage is drawn over it at 8,8.
				BufferedImage bimage= toBufferedImage(image, bgImage);	
				icon = new ImageIcon(bimage);
				}
			} catch (Exception e) {}
			return icon;
		}
	private Icon createBufferedIcon(String key, Image bgImage, Image imageIcon){
		Icon icon=null;
		URL url = null;
		String fileName= key + getFileType();
		if(getImageDir()==null)
			dir="images/";
		String path= getImageDir()+ fileName;
		try {
			url = getClass().getResource(path);
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			// Returns null when the bevel file or the background is missing; imageIcon is not
			// checked here.
			if(url != null && bgImage != null){
				BufferedImage bimage= toBufferedImage(image, bgImage, imageIcon);
				icon = new ImageIcon(bimage);				
				}
			} catch (Exception e) {}
			return icon;			
		}	
	private String getFileType(){
		return fileType;	
		}
	private String getImageDir(){
		return dir;	
		}
	/**This method sets the normal, rollover and pressed icons of a button.
	 *@param image the three icon images of the button*/	
	private void setIcon(JButton action, BufferedImage[] image){
		// Indexes 0 to 2 are normal, rollover and pressed, matching the left-to-right order of
		// states in each strip slot; the array needs at least three entries.
		action.setIcon(new ImageIcon(image[0]));
		action.setRolloverIcon(new ImageIcon(image[1]));
		action.setPressedIcon(new ImageIcon(image[2]));
		}
		
	public static BufferedImage[] split(Image image, int count, boolean isHorizontal){
		BufferedImage src = toBufferedImage(image);
		// A single part is the source image itself, not a copy.
		if(count == 1) 
			return new BufferedImage[] { src };
		BufferedImage[] parts = new BufferedImage[count];
		// Integer division drops leftover pixels: a 1445 px strip cut into 20 gives parts of 72 px
		// at x 0, 72, up to 1368, and the last 5 px are never used. getSubimage parts share pixel
		// data with src.
		for(int i = 0; i < count; i++) {
			if(isHorizontal)
				parts[i] = src.getSubimage(src.getWidth() / count * i, 0, src.getWidth() / count, src.getHeight());
			else
				parts[i] = src.getSubimage(0, src.getHeight() / count * i, src.getWidth(), src.getHeight() / count);
			}
		return parts;
		}
	/**
	 * Cuts the icon strip into a grid of button images. The strip is cut into arraycount equal
	 * slots first, in the given direction. Each slot is then cut
	 * into count states. Example: a 1440 px strip gives 20 slots of 72 px, and each slot gives 3
	 * states of 24 px.
	 */
	public static BufferedImage[][] splitAll(Image image, int arraycount, int count, boolean isHorizontal){
		BufferedImage src = toBufferedImage(image);
		// splits into the images of the single buttons
		BufferedImage[] ssrc= split(src, arraycount, isHorizontal);
		// Vertical example: a strip 24 px wide and 1440 px tall gives slots 72 px tall, each cut
		// into states 24 px tall.
		BufferedImage[][] parts= new BufferedImage[arraycount][count];
		for(int i = 0; i < arraycount; i++) {
			for(int j = 0; j < count; j++) {
				if(isHorizontal)
					parts[i][j] = ssrc[i].getSubimage(ssrc[i].getWidth() / count * j, 0, ssrc[i].getWidth() / count, ssrc[i].getHeight());
				else
					parts[i][j] = ssrc[i].getSubimage(0, ssrc[i].getHeight() / count * j, ssrc[i].getWidth(), ssrc[i].getHeight() / count);
				}
			}
		return parts;
		}	
	public static BufferedImage toBufferedImage(Image image) {
		// A BufferedImage is returned as it is, not copied.
		if(image instanceof BufferedImage)
			return (BufferedImage)image;
		// This code ensures that all the pixels in the image are loaded
		image = new ImageIcon(image).getImage();
		BufferedImage bimage = null;
		boolean hasAlpha=false;
    	try{
        	// hasAlpha becomes true here and bimage is still null below, so the result is always a
        	// new TYPE_INT_ARGB image.
        	hasAlpha = true;
        } catch(IllegalAccessError e){}
		if(bimage == null)
			{
			int type = BufferedImage.TYPE_INT_RGB;
			if(hasAlpha)
				type = BufferedImage.TYPE_INT_ARGB;	
			// An image that failed to load reports a width of -1, and the BufferedImage
			// constructor then throws.
			bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
			}
		Graphics g = bimage.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return bimage;
		}
	/**
	 * Draws the icon at offset 8,8 over the loaded image.
	 */
	public static BufferedImage toBufferedImage(Image image, Image icon) {
       	// This code ensures that all the pixels in the image are loaded
        image = new ImageIcon(image).getImage();
        icon = new ImageIcon(icon).getImage();
       	// Determine if the image has transparent pixels
        BufferedImage bimage = null;
        boolean hasAlpha;
        try{
        	// An IllegalAccessError while probing counts as having alpha, so the result keeps
        	// transparency.
        	hasAlpha = hasAlpha(image);
        } catch(IllegalAccessError e){
        	hasAlpha =true;
        }
   		// Create a buffered image with a format that's compatible with the screen
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
       	// Creating a screen-compatible image can throw, for example in a headless JVM; the
       	// exception is caught, and the fallback below builds a plain image.
       	try {
       		// Determine the type of transparency of the new buffered image
        	int transparency = Transparency.OPAQUE;
        	if(hasAlpha) 
            	transparency = Transparency.TRANSLUCENT;
           	// Create the buffered image
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            // The result takes the size of the base image, so any part of the icon that extends
            // past it after the 8,8 offset is clipped.
            bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);
        } catch (Exception e) {}
		if (bimage == null) {
      		// Create a buffered image using the default color model
           	int type = BufferedImage.TYPE_INT_RGB;
           	if (hasAlpha) 
                	type = BufferedImage.TYPE_INT_ARGB;
           		bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
              	}
		// Copy image to buffered image
       	Graphics g = bimage.createGraphics();
       	// Paint the image onto the buffered image
       	g.drawImage(image, 0, 0, null);
       	// The icon is drawn over the base, so the base shows through the icon's transparent
       	// pixels.
       	g.drawImage(icon, 8, 8, null);
        g.dispose();
        return bimage;
     	}
    public static BufferedImage toBufferedImage(Image borderImage, Image bgImage, Image imageIcon) {
       	// This code ensures that all the pixels in the image are loaded
        borderImage = new ImageIcon(borderImage).getImage();
        bgImage = new ImageIcon(bgImage).getImage();
        imageIcon = new ImageIcon(imageIcon).getImage();
       	// Determine if the image has transparent pixels
        BufferedImage bimage = null;
        boolean hasAlpha;
        try{
        	// Only borderImage decides the alpha and the size; its pixels are not drawn, because
        	// the bevel is painted instead.
        	hasAlpha = hasAlpha(borderImage);
        } catch(IllegalAccessError e){
        	hasAlpha =true;
        }
   		// Create a buffered image with a format that's compatible with the screen
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
       	try {
       		// Determine the type of transparency of the new buffered image
        	int transparency = Transparency.OPAQUE;
        	if(hasAlpha) 
            	transparency = Transparency.TRANSLUCENT;
           	// Create the buffered image
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            bimage = gc.createCompatibleImage
    		(borderImage.getWidth(null), borderImage.getHeight(null), transparency);
        	} catch (Exception e) {}
		if (bimage == null) {
      		// Create a buffered image using the default color model
           	int type = BufferedImage.TYPE_INT_RGB;
           	if (hasAlpha) 
                type = BufferedImage.TYPE_INT_ARGB;
           	bimage = new BufferedImage
           	(borderImage.getWidth(null), borderImage.getHeight(null), type);
           	}
		// Paint a rounded bevel, then the background and the icon
       	Graphics2D g2d = bimage.createGraphics();
		// The panel color of the current look and feel makes the bevel match the bar.
		UIDefaults uid = UIManager.getLookAndFeel().getDefaults();
		Color osColor = uid.getColor("Panel.background");
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Three nested rounded rectangles with arcs of 8 form the bevel. For a 32 by 32 image,
		// white fills 0 to 32, the darker panel color 1 to 31 and the panel color 2 to 30, which
		// leaves 1 px rings of white and dark.
		g2d.setColor(Color.white);
		RoundRectangle2D.Double rect2D = new RoundRectangle2D.Double
			(0,0,borderImage.getWidth(null) ,borderImage.getHeight(null), 8, 8);
		g2d.fill(rect2D);
		g2d.setColor(osColor.darker());
		rect2D = new RoundRectangle2D.Double
		(1,1,borderImage.getWidth(null)-2 ,borderImage.getHeight(null)-2, 8, 8);
		g2d.fill(rect2D);
		g2d.setColor(osColor);
		rect2D = new RoundRectangle2D.Double
		(2,2,borderImage.getWidth(null)-4 ,borderImage.getHeight(null)-4, 8, 8);
		g2d.fill(rect2D);
		// The background tile at 4,4 and the icon at 8,8 sit inside the 2 px bevel; anything past
		// the image size is clipped.
		g2d.drawImage(bgImage, 4, 4, null);
		g2d.drawImage(imageIcon, 8, 8, null);
        g2d.dispose();
        return bimage;
        }
     
    public static boolean hasAlpha(Image image) {
    	// If buffered image, the color model is readily available
        if( image instanceof BufferedImage ) {
            BufferedImage bimage = (BufferedImage)image;
            return bimage.getColorModel().hasAlpha();
            }
        // Use a pixel grabber to retrieve the image's color model;
        // grabbing a single pixel is usually sufficient
        PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
        try { 
            pg.grabPixels(); 
            } catch(InterruptedException e){}
		// Get the image's color model
        ColorModel cm = pg.getColorModel();
        // An interrupted or failed grab can leave no color model, which counts as no alpha.
        return cm != null ? cm.hasAlpha() : false;
   		}
	/**
	 * Sets all three size hints, which fixes a button's size under layouts that honor them.
	 */
	void setButtonDim(JButton action, Dimension maxDim, Dimension preDim, Dimension minDim){
		action.setMaximumSize(maxDim);
		action.setPreferredSize(preDim);
		action.setMinimumSize(minDim);		}
	void setBorderlessButton(JButton button){
		// Ensure a clean button
		// Remove Margin
		button.setMargin(new Insets(0, 0, 0, 0));
		// Remove border
		button.setBorderPainted(false);
		// Turn off the background
		button.setContentAreaFilled(false);
		// No focus painting
		button.setFocusPainted(false);
		}
	
	/**
	 * Stores the pressed button in the action field.
	 */
	public void mousePressed(MouseEvent e) {
 		// action is overwritten by every press and by actionPerformed, so it always names the
 		// latest button.
 		action = (JButton) e.getSource();
 		int x = e.getX();
 		boolean doubleClick = (System.currentTimeMillis() - mouseDownTime) <= DOUBLE_CLICK_THRESHOLD;
  		// Records the press time, which mouseMoved also overwrites on every move.
  		mouseDownTime = System.currentTimeMillis();					
		}
	public void mouseReleased(MouseEvent e) {
    	}
	public void mouseExited(MouseEvent e) {
		}
	public void mouseClicked(MouseEvent e) {
		}
	public void mouseEntered(MouseEvent e) {
    	}
	public void mouseDragged(MouseEvent e) {
    	}
	public void mouseMoved(MouseEvent e) {
 		// This local shadows the action field, so hovering does not change which button is stored.
 		JButton action = (JButton) e.getSource();
 		int x = e.getX();
 		boolean doubleClick = (System.currentTimeMillis() - mouseDownTime) <= DOUBLE_CLICK_THRESHOLD;
		mouseDownTime = System.currentTimeMillis();
 		
 		// Buttons without a branch here, such as the overlay, specify, rotate and clock buttons,
 		// leave the status line as it was.
 		if(action == infoButton )
			IJ.showStatus("Command: Show Info...");
		else if(action == openButton )
			IJ.showStatus("Command: Open...");
		else if(action == newButton )
			IJ.showStatus("Command: Image...");
		else if(action == undoButton )
			IJ.showStatus("Command: Undo");
		else if(action == copyButton )
			IJ.showStatus("Command: Copy");
		else if(action == cutButton )
			IJ.showStatus("Command: Cut");
		else if(action == pasteButton )
			IJ.showStatus("Command: Paste");
		else if(action == clearButton )
			IJ.showStatus("Command: Clear");
		else if(action == fillButton )
			IJ.showStatus("Command: Fill");
		else if(action == drawButton )
			IJ.showStatus("Command: Draw");
		else if(action == duplicateButton )
			IJ.showStatus("Command: Duplicate...");
		else if(action == selectButton )
			IJ.showStatus("Command: Select All");
		else if(action == nonselectButton )
			IJ.showStatus("Select None");
		else if(action == splineButton )
			IJ.showStatus("Command: Fit Spline");
		else if(action == roicolorButton )
			IJ.showStatus("Command: Roi Color");
		else if(action == colorpickerButton )
			IJ.showStatus("Command: JColor Picker...");
		else if (action == captureButton)
			IJ.showStatus("Command: Capture Screen ");
  		else if(action == draggedButton ){
  				IJ.showStatus("Move...");
  				}
  		else if(action == closeButton ){
  				IJ.showStatus("Decorated Frame");
  				}
		else if(action == undecoratedButton ){
				IJ.showStatus("Undecorated Frame");
				}
		}	
	/**
	 * Dispatch depends on the button that sent the event, pressed by mouse or key. Any exception
	 * from a command is swallowed.
	 */
	public void actionPerformed(ActionEvent e){
		// The cast assumes that only buttons made by createButton send events to this listener.
		action = (JButton) e.getSource();
		  try {
 		if(action == infoButton )
			IJ.doCommand("Show Info...");
		else if(action == openButton )
			IJ.doCommand("Open...");
		else if(action == newButton )
			IJ.doCommand("Image...");
		else if(action == undoButton )
			IJ.doCommand("Undo");
		else if(action == copyButton )
			IJ.doCommand("Copy");
		else if(action == cutButton )
			IJ.doCommand("Cut");
		else if(action == pasteButton )
			IJ.doCommand("Paste");
		else if(action == clearButton )
			IJ.doCommand("Clear");
		else if(action == fillButton )
			IJ.doCommand("Fill");
		else if(action == drawButton )
			IJ.doCommand("Draw");
		else if(action == drawOverlayButton )
			IJ.doCommand("Add Selection...");
		else if(action == removeOverlayButton )
			IJ.doCommand("Remove Overlay");
		else if(action == showOverlayButton )
			IJ.doCommand("Show Overlay");
		else if(action == hideOverlayButton )
			IJ.doCommand("Hide Overlay");
		else if(action == duplicateButton )
			IJ.doCommand("Duplicate...");
		else if(action == selectButton )
			IJ.doCommand("Select All");
		else if(action == nonselectButton )
			IJ.doCommand("Select None");
		else if(action == splineButton )
			IJ.doCommand("Fit Spline");
		else if(action == colorpickerButton ){
			if (!IJ.isWindows()) {
				IJ.runPlugIn("ij.plugin.frame.ColorPicker", "");
				}
			else
				IJ.runPlugIn("ij.plugin.frame.ColorPicker", "");
			}
		else if(action == roicolorButton )
			IJ.runPlugIn("ij.plugin.Colors", "");
		else if (action == captureButton)
			IJ.doCommand("Capture Screen");
		else if (action == specifyButton)
			IJ.doCommand("Specify...");
		else if(action == clockButton){
			   // Same calendar toggle as labelEvent: a calendar found among the non-image windows
			   // is hidden and unregistered, and otherwise a new one is launched.
			   Frame[] editFrame = WindowManager.getNonImageWindows();
      
			      // With exactly one window, isparent is set only when that window is a calendar;
			      // with none, it is cleared.
			      if (editFrame.length > 1){
			        for(int i=0; i<editFrame.length; i++){
			           if ((editFrame[i].getClass().getName()).equals("ij2x.plugin.frame.JCalendar")){
			           	   isparent=true;
				           editFrame[i].setVisible(false);
				           WindowManager.removeWindow(editFrame[i]);
				        }else if(i==0)
			          	isparent=false;
			         }
			      }else if (editFrame.length == 1 && ((editFrame[0].getClass().getName()).equals("ij2x.plugin.frame.JCalendar"))){
			           	   isparent=true;
				           editFrame[0].setVisible(false);
				           WindowManager.removeWindow(editFrame[0]);
			      }else{
			         	isparent=false;
			      }
			 	  if(!isparent)
				        IJ.runPlugIn("ij2x.plugin.frame.JCalendar","");
			}
			}catch(Exception ee){}
    }
    
	/**
	 * Named by openAction and runs the Open... command; an instance is kept in defaultActions.
	 */
	class OpenAction extends AbstractAction {
		/**
	 * Constructor for OpenAction.
	 */
		OpenAction() {
			super(openAction);
			}
		public void actionPerformed(ActionEvent e) {
			IJ.doCommand("Open...");
			}
		}
	/**
	 * Named by copyAction and runs the Copy command.
	 */
	class CopyAction extends AbstractAction {
		/**
	 * Constructor for CopyAction.
	 */
		CopyAction() {
			super(copyAction);
			}
		public void actionPerformed(ActionEvent e) {
			IJ.doCommand("Copy");
			}
		}
	/**
	 * Named by cutAction and runs the Cut command.
	 */
	class CutAction extends AbstractAction {
		/**
	 * Constructor for CutAction.
	 */
		CutAction() {
			super(cutAction);
			}
		public void actionPerformed(ActionEvent e) {
			IJ.doCommand("Cut");
			}
		}

	public void setDate(Date date){
		this.date= date;
		}
	/**
	 * Returns the text of the last clock tick, or null before the first tick.
	 */
	public String getTimeFormatToString() {
		return time;
	}
	public void setTimeFormatToString(String time){
		this.time= time;
		}
	/** Starts the clock thread **/
	public void start(){
		// Thread.start throws IllegalThreadStateException on a thread that was already started, so
		// start is called only while no clock thread is alive.
		this.running= true;
	    // A thread is created only when none is held; after stop, timer is null and a fresh thread
	    // is made.
	    if (timer == null)
	      timer = new Thread(this);
	      timer.start();
   		}
    public void stop(){
    	this.running= false;
    	// The running thread finishes its current sleep and exits at the next loop check, within
    	// about 100 ms.
    	timer = null;
    	// notify needs the monitor of this, hence the synchronized block.
    	synchronized(this){
    		notify();
    	}
    }
    public void run(){
    	while (this.running) {
    		// Uses the medium time style of the default locale, set in the constructor.
    		String tFormat= this.timeFormat.format(new Date());
  			setTimeFormatToString(tFormat);
         	setDate(new Date());
           try {
                // Sleeping 100 ms gives about ten ticks per second, so the shown second trails the
                // real one by about 100 ms plus any event-queue delay.
                Thread.sleep(100);
                // The labels stay null until createControlBar runs, because the thread is already
                // running by then, so each tick checks them first, on the Swing event thread.
                SwingUtilities.invokeLater(new Runnable(){
                  public void run(){
                    if (clockLabel != null){
                      clockLabel.setText(tFormat);
                      // The tooltip carries the same time after a fixed prefix.
                      clockLabel.setToolTipText("Die Zeit:"+tFormat);
                      if(clockButton != null){
                      	clockButton.setToolTipText("Die Zeit:"+tFormat);
                     	}
                      }
                    }
                  });
                } catch (Exception e) {
                	e.printStackTrace();
             }
        }
         // Clears the reference when the loop ends, so a later start creates a new thread.
         timer = null;
       }
}
