/*
 * Builds a left-aligned strip of icon buttons, each of which starts a stock ImageJ stack plugin
 * through IJ.runPlugIn. When run is called, it opens a frame around the panel that controlButton
 * builds. controlButton reads icon names from the StackBar resource bundle and hands one row of
 * three images to each button in a fixed order. Button clicks arrive in actionPerformed, which
 * finds the pressed button by comparing it with the button fields and calls the matching helper.
 * Mouse movement over a button shows a status line for it. Press and release only record the
 * button, a timestamp and a pressed flag.
 */
package ij2x.plugin;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.plugin.PlugIn;

import ij2x.util.AWTImages;
import ij2x.util.BorderlessButton;
import ij2x.util.ImageIcons;
import ij2x.util.ResourceString;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 *  Stack control bar: a row of borderless buttons that launch
 *  stack editing plugins.
 **/
public class StackControlPanel extends JPanel
    implements PlugIn, MouseListener, MouseMotionListener, ActionListener
{
    private BevelBorder          bevelBorder;
    /**
     * Raised bevel using light gray for both highlight and shadow, applied to the button strip.
     */
    private Border               lightGrayBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.lightGray, Color.lightGray);

    /**
     * Time in milliseconds of the last press, release or move; each of the three handlers
     * overwrites it.
     */
    private long mouseDownTime;
    public boolean startStop = true;
    public boolean flipflop = false;

    /**
     * Milliseconds: two mouse events at most 50 ms apart count as a double click, e.g. a press at
     * 1000 and a release at 1040 give 40 <= 50.
     */
    public final static int DOUBLE_CLICK_THRESHOLD = 50;
    /**
     * Set by mousePressed and cleared by mouseReleased.
     */
    private boolean pressed;

    /**
     * Panel built by the latest controlButton call; each call replaces it.
     */
    public JPanel   buttons; // button panel

    protected ImageJ      ij_2; // ImageJ
    private ImagePlus    imp;
    private ImageStack   stack;


    /**
     * Starts as an empty panel and is replaced in run by the result of controlButton, so after run
     * it refers to the same panel as buttons.
     */
    public JPanel          controlPanel  = new JPanel();
    public JButton         draggedButton; // Dialog drag
    public JButton         closeButton; // Close slicebar background panel
    public JButton         undecoratedButton; // Custom undecorated slicebar background panel

    /**
     * Source of the latest press, release or action event.
     */
    public JButton         action;  // Mouse action of JButtons in slicebar's background panel

    public JButton         tobeginnButton;
    public JButton         revButton;
    public JButton         stopButton;
    public JButton         fwdButton;
    public JButton         toendButton;

    public JButton         addSliceButton;
    public JButton         removeSliceButton;

    public JButton         addStackButton;
    public JButton         makeStackButton;

    public JButton         insertSlicesButton;
    public JButton         removeSlicesButton;

    public JButton         buildStackButton;
    public JButton         splitStackButton;

    public JButton         stackButton;
    public JButton         spliterButton;
    public JButton         reversButton;

    public JButton         to3dButton;
    public JButton         montageButton;

    /**
     * Stays null if the bundle cannot be found; the failure is only reported on the error stream.
     */
    private static ResourceBundle resources;
    static {
        try {
            resources = ResourceBundle.getBundle
                ("ij2x.plugin.resources.StackBar", Locale.getDefault());
        }
        catch(MissingResourceException mre) {
            System.err.println
                ("resources/StackBar.properties not found");
        }
    }

    /**
     * Next row of the icons array to hand out; each createButton call in controlButton advances it
     * by one.
     */
    private int  index  = 0;

    /** Default constructor of StackControlPanel
     */
    public StackControlPanel() {
        // IJ.getInstance returns the running ImageJ frame, or null when no ImageJ window exists.
        ij_2    = IJ.getInstance();
    }

    /** Builds the control panel
     */
    public void run(String arg) {
        // Fetched again here so the value matches the ImageJ instance at the time the plugin runs.
        ij_2    = IJ.getInstance();
        controlPanel = controlButton();
        // A new frame is opened on each call; closing a JFrame with the default close operation
        // only hides it.
        JFrame frame = new JFrame("Stack Control Bar");
        frame.add(controlPanel);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Set up control panel buttons
     * @return JPanel
     **/
    public JPanel  controlButton() {

        // Reset so that a repeated call hands out icon rows from the first row again.
        index = 0;
        buttons = new JPanel();
        buttons.setBorder(lightGrayBorder);
        // Zero horizontal and vertical gaps, so the borderless buttons sit edge to edge.
        FlowLayout buttonsFlowLayout = new FlowLayout(FlowLayout.LEFT, 0, 0);

        buttons.setLayout(buttonsFlowLayout);


        Image[][] icons;//for JButton icons
        ImageIcon baseIcon = ImageIcons.getIcons(this);
        AWTImages.setImageDir("stackDir");
        // The "stackbar" entry lists one name per button; it must hold at least eleven names,
        // because eleven rows are taken below.
        String[] iconAllName = ResourceString.tokenize(ResourceString.getResourceString(resources, "stackbar"));
        // One row per name, with three images per row.
        icons = new Image[iconAllName.length][3];
        for(int i = 0; i < iconAllName.length; i++){
            for(int j = 0; j < 3; j++){
                // Row i comes from the first three tokens of the entry named by the i-th name,
                // each loaded at size 24; for example, row 0 is built from tokens 0, 1 and 2 of
                // the first name's entry.
                icons[i][j] = ((ImageIcon)AWTImages.createBufferedIcon
                               (this, ResourceString.tokenize(ResourceString.getResourceString(resources, iconAllName[i]))[j], baseIcon.getImage(), 24)).getImage();
            }
        }
        //buttons panel
        addSliceButton = BorderlessButton.createButton(this, addSliceButton, "Add Slice", icons[index++]);

        removeSliceButton = BorderlessButton.createButton(this, removeSliceButton, "Remove Slice", icons[index++]);

        insertSlicesButton = BorderlessButton.createButton(this, insertSlicesButton, "Stack Inserter", icons[index++]);

        removeSlicesButton = BorderlessButton.createButton(this, removeSlicesButton, "Slices Remover ", icons[index++]);

        addStackButton = BorderlessButton.createButton(this, addStackButton, "Concatenated Stacks", icons[index++]);

        makeStackButton = BorderlessButton.createButton(this, makeStackButton, "Stack Maker", icons[index++]);

        stackButton = BorderlessButton.createButton(this, stackButton, "Stack Builder", icons[index++]);

        spliterButton = BorderlessButton.createButton(this, spliterButton, "Stack Spliter", icons[index++]);

        reversButton = BorderlessButton.createButton(this, reversButton, "Stack Reverser", icons[index++]);

        to3dButton = BorderlessButton.createButton(this, to3dButton, "Stack to 3D", icons[index++]);

        montageButton = BorderlessButton.createButton(this, montageButton, "Stack to Montage", icons[index++]);

        // The order in which buttons are added sets their left-to-right order on screen, and it
        // differs from the order in which icons are assigned.
        buttons.add(addSliceButton);
        buttons.add(removeSliceButton);
        buttons.add(stackButton);
        buttons.add(montageButton);
        buttons.add(reversButton);
        buttons.add(to3dButton);
        buttons.add(spliterButton);
        buttons.add(addStackButton);
        buttons.add(makeStackButton);
        buttons.add(insertSlicesButton);
        buttons.add(removeSlicesButton);
        return buttons;
    }



    /**
     * Each helper passes a plugin class name and an argument string to IJ.runPlugIn, which creates
     * that plugin and calls its run method with the argument.
     */
    void toBeginn() throws Exception {
        IJ.runPlugIn("ij.plugin.Animator","beginn");
    }

    void toEnd() throws Exception {
        IJ.runPlugIn("ij.plugin.Animator","end");
    }

    void previous() throws Exception {
        IJ.runPlugIn("ij.plugin.Animator","previous");
    }

    void next() throws Exception {
        IJ.runPlugIn("ij.plugin.Animator","next");
    }

    /**
     * Removes the current slice through the StackEditor "delete" argument.
     */
    void delSlice() throws Exception {
        IJ.runPlugIn("ij.plugin.StackEditor","delete");
    }

    /**
     * Uses StackEditor with "add"; this is what addSliceButton triggers.
     */
    void insertSlice() throws Exception {
        IJ.runPlugIn("ij.plugin.StackEditor","add");
    }

    /**
     * The remove-several-slices action runs SubstackMaker with an empty argument.
     */
    void delSlices() throws Exception {
        IJ.runPlugIn("ij.plugin.SubstackMaker","");
    }

    void insertSlices() throws Exception {
        IJ.runPlugIn("ij.plugin.StackInserter","");
    }

    void buildStack() throws Exception {
        IJ.runPlugIn("ij.plugin.ImagesToStack","");
    }

    /**
     * Splits the stack through StackEditor with the "toimages" argument.
     */
    void splitStack() throws Exception {
        IJ.runPlugIn("ij.plugin.StackEditor","toimages");
    }


    /**
     * The concatenated-stacks button runs Concatenator.
     */
    void addStack() throws Exception {
        IJ.runPlugIn("ij.plugin.Concatenator","");
    }

    void reversStack() throws Exception {
        IJ.runPlugIn("ij.plugin.StackReverser","");
    }

    void makeStack() throws Exception {
        IJ.runPlugIn("ij.plugin.StackMaker","");
    }

    void make3D() throws Exception {
        IJ.runPlugIn("ij.plugin.Projector","");
    }

    void makeMontage() throws Exception {
        IJ.runPlugIn("ij.plugin.MontageMaker","");
    }

    /* Handle mouse press event
    */
    public void mousePressed(MouseEvent e) {
        // Records the pressed button. Any non-JButton source throws
        // ClassCastException.
        action = (JButton)e.getSource();
        int x = e.getX();
        float rate = 0;
        // True when this press comes within DOUBLE_CLICK_THRESHOLD ms of the previous press,
        // release or move.
        boolean doubleClick = System.currentTimeMillis()-mouseDownTime<=DOUBLE_CLICK_THRESHOLD;
        mouseDownTime = System.currentTimeMillis();
        pressed = true;

    }


    /* Handle mouse release event
    */
    public void mouseReleased(MouseEvent e) {
        // The cast throws ClassCastException for any source that is not a JButton.
        action = (JButton)e.getSource();
        int x = e.getX();
        float rate = 0;
        boolean doubleClick = System.currentTimeMillis()-mouseDownTime<=DOUBLE_CLICK_THRESHOLD;
        mouseDownTime = System.currentTimeMillis();
        if (pressed) {
        }
        // Cleared after each release, so the next release reads true only if a press came in
        // between.
        pressed = false;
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



    /* Handle mouse move event: show the button's status text
    */
    public void mouseMoved(MouseEvent e) {
        // This local variable hides the field, so hovering does not change the button recorded by
        // press and action events.
        JButton action = (JButton)e.getSource();
        int x = e.getX();
        boolean doubleClick = System.currentTimeMillis()-mouseDownTime<=DOUBLE_CLICK_THRESHOLD;
        // Moving also updates the timestamp, so a later press measures its double-click gap from
        // the last move.
        mouseDownTime = System.currentTimeMillis();

        // Buttons are matched by identity; a button with no branch, or a field that was never
        // assigned, leaves the status text as it was.
        if (action == tobeginnButton) {
            IJ.showStatus("Beginn Slice");
        } else if (action == fwdButton) {
            IJ.showStatus("Next Slice");
        } else if (action == addSliceButton) {
            IJ.showStatus("Add Slice");
        } else if (action == removeSliceButton) {
            IJ.showStatus("Remove Slice");
        } else if (action == insertSlicesButton) {
            IJ.showStatus("Insert Slices");
        } else if (action == addStackButton) {
            IJ.showStatus("Image to Stack");
        } else if (action == makeStackButton) {
            IJ.showStatus("Make Stack");
        } else if (action == revButton) {
            IJ.showStatus("Previous Slice");
        } else if (action == toendButton) {
            IJ.showStatus("End Slice");
        } else if (action == draggedButton) {
            IJ.showStatus("Move...");
        } else if (action == closeButton) {
            IJ.showStatus("Decorated Frame");
        }  else if (action == undecoratedButton) {
            IJ.showStatus("Undecorated Frame");
        } else if (action == montageButton) {
            IJ.showStatus("Make Montage...");
        } else if (action == to3dButton) {
            IJ.showStatus("3D Project...");
        }
    }


    /** Runs the plugin of the button that sent the event
     */
    public void actionPerformed(ActionEvent e) {
        // The cast happens before the try, so a source that is not a JButton throws here instead
        // of being caught.
        action = (JButton)e.getSource();
        // Any exception from launching a plugin is caught below and printed to the error stream,
        // so the panel keeps handling clicks.
        try{
            if (action == tobeginnButton) { // jump to the first slice
                toBeginn();
            } else if (action == revButton) { //Previous Slice
                previous();
            } else if (action == fwdButton) {//Next Slice
                next();
            } else if (action == toendButton) {//jump to the end slice
                toEnd();
            }
            // This chain runs after the navigation chain and does not depend on it; a source that
            // matches neither chain runs nothing.
            if (action == addSliceButton) { //Insert Slice
                insertSlice();
            } else if (action == removeSliceButton) {// Delete Slice
                delSlice();
            } else if (action == insertSlicesButton) { // Insert Slices
                insertSlices();
            } else if (action == removeSlicesButton) { // Remove Slices
                delSlices();
            } else if (action == stackButton) { // Stack Builder
                buildStack();
            } else if (action == spliterButton) { // Stack Spliter
                splitStack();
            } else if (action == addStackButton) { // Add Stacks
                addStack();
            } else if (action == reversButton) { // Revers Stack
                reversStack();
            } else if (action == makeStackButton) { // Make Stack
                makeStack();
            } else if (action == montageButton) { // Montage
                makeMontage();
            } else if (action == to3dButton) { // 3D projection
                make3D();
            }
        }
        catch(Exception ex) { ex.printStackTrace();}
    }
}
