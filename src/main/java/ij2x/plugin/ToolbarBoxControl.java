package ij2x.plugin;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.plugin.PlugIn;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/** Toolbar box control bar with decorated and undecorated buttons
*/
public class ToolbarBoxControl extends JPanel implements PlugIn, ActionListener, MouseListener, MouseMotionListener{

    protected ImagePlus    imp;
    protected ImageJ       ij_2;
    public JButton         infoButton;
    public JButton         draggedButton; // Dialog drag
    public JButton         closeButton; // Close slicebar background panel
    public JButton         undecoratedButton; // Custom undecorated slicebar background panel
    protected JButton         brightnesContButton;
    protected JButton         winLevelButton;
    protected JButton         resizeCanButton;
    protected JButton         colorBalButton;
    protected JButton         thresholdButton;
    private JButton         action;
    private BevelBorder          bevelBorder;
    private Border               lightGrayBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.lightGray, Color.lightGray);
    private int                  actionCount = 0;
    private static int current;

    private long mouseDownTime;

    /**
     * Time window in milliseconds, 150 here, between successive mouse events.
     */
    public final static int DOUBLE_CLICK_THRESHOLD = 150;

    public JPanel          controlBarPanel  = new JPanel();
    public JPanel          panel  = new JPanel();

    private GridBagLayout        gblayout = new GridBagLayout();

    public ToolbarBoxControl() {

    }

    public void run(String arg) {
        ij_2    = IJ.getInstance();
        controlBarPanel = createControlBar();
        JFrame frame = new JFrame("Toolbar Box");
        frame.add(controlBarPanel);
        frame.pack();
        frame.setVisible(true);
    }
    public JPanel createControlBar() {

        FlowLayout flayout = new FlowLayout(FlowLayout.LEFT);

        flayout.setHgap(0);
        flayout.setVgap(0);

        // Buttons are added to the shared panel field, so calling this twice adds a second pair to
        // the same panel.
        panel.setLayout(flayout);

        panel.setBorder(lightGrayBorder);

        //buttons panel
        closeButton = createButton(closeButton, "Decorated Button");
        closeButton.setIcon(createIcon("newplayer/player_a_09"));
        closeButton.setPressedIcon(createIcon("newplayer/player_a_09_press"));
        closeButton.setRolloverIcon(createIcon("newplayer/player_a_09_rolover"));

        undecoratedButton = createButton(undecoratedButton, "Undecorated Button");
        undecoratedButton.setIcon(createIcon("newplayer/player_a_10"));
        undecoratedButton.setPressedIcon(createIcon("newplayer/player_a_10_press"));
        undecoratedButton.setRolloverIcon(createIcon("newplayer/player_a_10_rolover"));

        panel.add(closeButton);
        panel.add(undecoratedButton);
        return panel;
    }

    /**
     * The passed-in button is ignored and replaced, so the caller must use the returned one.
     * Registering this object for action, mouse and motion events ties the button to this bar's
     * handlers.
     */
    private JButton createButton(JButton action, String tooltip){
        action = new JButton();
        action.setToolTipText(tooltip);
        action.addActionListener(this);
        action.addMouseListener(this);
        action.addMouseMotionListener(this);
        setBorderlessButton(action);
        return action;
    }

    /**
     * The path is the "icondir" preference with the key and ".gif" appended and no separator
     * inserted, so the directory must end with "/". For example, "/icons/" and
     * "newplayer/player_a_09" give "/icons/newplayer/player_a_09.gif". Lookup goes through this
     * class's resources, so a path without a leading "/" is resolved relative to the class's
     * package. With the preference unset, the directory is "images/".
     */
    private Icon createIcon(String key){
        Icon icon = null;
        String dir = Prefs.getString("icondir", "images/");
        String fileName = key + ".gif";
        String path = dir + fileName;
        URL url = getClass().getResource(path);
        if (url!=null) {
            icon = new ImageIcon(url);
        }
        return icon;
    }

    // ++++++++++++++++++++++++Utility++++++++++++++++++++

    void setButtonDim(JButton action, Dimension maxDim, Dimension preDim, Dimension minDim){
        action.setMaximumSize(maxDim);
        action.setPreferredSize(preDim);
        action.setMinimumSize(minDim);
    }
    /**
     * With no margin, border, fill or focus ring, only the icons are painted, and the pressed and
     * rollover icons give the visual feedback.
     */
    void setBorderlessButton(JButton button){
        button.setMargin(new Insets(0,0,0,0));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
    }

    public void  setMoviePanel(boolean isMoviepanel) {
    }

    public void  setButtonPanel(boolean isButtonpanel) {
    }

    /* Handle mouse press event
     */
    public void mousePressed(MouseEvent e) {
        // The cast means this listener must only be attached to JButtons, as createButton does.
        action = (JButton)e.getSource();
        int x = e.getX();
        boolean doubleClick = System.currentTimeMillis()-mouseDownTime<=DOUBLE_CLICK_THRESHOLD;
        mouseDownTime = System.currentTimeMillis();
    }

    /* Handle mouse release event
     */
    public void mouseReleased(MouseEvent e) {

    }

    /* Handle mouse exit event
     */
    public void mouseExited(MouseEvent e) {  }

    /* Handle mouse click event
     */
    public void mouseClicked(MouseEvent  e) {  }

    /* Handle mouse enter event
     */
    public void mouseEntered(MouseEvent e) { }

    /* Handle mouse drag event
     */
    public void mouseDragged(MouseEvent e) {}

    /* Handle mouse move event
     */
    public void mouseMoved(MouseEvent e) {
        JButton action = (JButton)e.getSource();
        int x = e.getX();
        boolean doubleClick = System.currentTimeMillis()-mouseDownTime<=DOUBLE_CLICK_THRESHOLD;
        mouseDownTime = System.currentTimeMillis();
    }

    /** Shows the window that holds the bar again, with or without its title bar and border
     */
    public void actionPerformed(ActionEvent e){
        action = (JButton)e.getSource();
        if (action == closeButton || action == undecoratedButton) {
            JFrame frame = (JFrame)SwingUtilities.getWindowAncestor(action);
            frame.dispose();
            frame.setUndecorated(action == undecoratedButton);
            frame.pack();
            frame.setVisible(true);
        }
    }

}
