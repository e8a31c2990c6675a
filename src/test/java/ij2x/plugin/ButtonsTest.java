/*
 * Drives the Control Bar, Command Bar and Stack Control bars as a user would, through
 * BarTestSupport: each test opens a bar with pick, shows small images whose slice i holds 10 * i,
 * presses buttons on a thread of their own (with macro options where a dialog asks), and then
 * checks the image, the windows or the status line. All tests share one embedded ImageJ, and
 * closeImages runs after each, so every test starts with no images. A check that a command may
 * finish after the press is polled with waitFor instead of asserted at once.
 */
package ij2x.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Roi;
import ij.plugin.frame.ColorPicker;
import ij.text.TextWindow;
import ij2x.plugin.frame.JCalendar;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Every button of the three command bars runs its command; the clock opens and closes a calendar. */
public class ButtonsTest extends BarTestSupport {

    @Test
    public void controlBarCommandsActOnTheCurrentImage() throws Exception {
        ControlBarPanel bar = pick(ControlBarPanel.class);
        final ImagePlus imp = showImage("plain", 30, 20, 1);
        press(bar.selectButton);
        waitFor("Select All selects the whole image", () -> imp.getRoi() != null
                && imp.getRoi().getBounds().equals(new Rectangle(0, 0, 30, 20)));
        // press joins its thread for at most 20 s, so it must return before answer replies to the
        // Duplicate dialog; otherwise the join times out and the test fails.
        press(bar.duplicateButton);
        answer("Duplicate...", true);
        waitFor("Duplicate makes a second image", () -> WindowManager.getImageCount() == 2);
    }

    @Test
    public void stackButtonsChangeTheStack() throws Exception {
        StackControlPanel bar = pick(StackControlPanel.class);
        final ImagePlus imp = showImage("stack", 20, 20, 4);
        // Before the press the slices hold 10, 20, 30 and 40, so a reversal puts 40 first and 10
        // last.
        press(bar.reversButton);
        assertEquals(40, imp.getStack().getProcessor(1).get(0, 0));
        assertEquals(10, imp.getStack().getProcessor(4).get(0, 0));
        press(bar.addSliceButton);
        assertEquals(5, imp.getStackSize());
        // The macro options answer the dialog that removes slices. The asserted 20 on slice 2
        // holds when the added slice sits right after slice 1: removing 2-3 then drops it and the
        // 30 slice, leaving 40, 20, 10.
        press(bar.removeSlicesButton, "slices=2-3 delete do_not");
        assertEquals(3, imp.getStackSize());
        assertEquals(20, imp.getStack().getProcessor(2).get(0, 0));
        // Three slices remain, so splitting gives three images, and the window titled stack must
        // be gone.
        press(bar.spliterButton);
        waitFor("Stack to Images splits the stack", () -> WindowManager.getImageCount() == 3
                && WindowManager.getImage("stack") == null);
    }

    @Test
    public void stackPluginButtonsReachImageJsPlugins() throws Exception {
        StackControlPanel bar = pick(StackControlPanel.class);
        showImage("a", 20, 20, 2);
        showImage("b", 20, 20, 3);
        // a has 2 slices and b has 3, so the joined stack ab must have 5.
        press(bar.addStackButton, "image1=a image2=b title=ab");
        waitFor("Concatenated Stacks joins a and b", () -> WindowManager.getImage("ab") != null
                && WindowManager.getImage("ab").getStackSize() == 5);
        // Called in the middle of the test so that the next command sees only its own images.
        closeImages();

        showImage("source", 5, 5, 1);
        ImagePlus destination = showImage("destination", 20, 20, 1);
        destination.getProcessor().set(0);
        // The 5 x 5 source holds 10 and the destination is zeroed, so the pixel at the insertion
        // point (3, 4) becomes 10 and the pixel just left of it, (2, 4), stays 0.
        press(bar.insertSlicesButton, "source=source destination=destination x=3 y=4");
        assertEquals(10, destination.getProcessor().get(3, 4));
        assertEquals(0, destination.getProcessor().get(2, 4));
        closeImages();

        showImage("montage", 40, 20, 1);
        // Cutting a 40 x 20 montage into 2 columns and 1 row gives 2 slices, each 20 wide, in a
        // window titled Stack.
        press(bar.makeStackButton, "columns=2 rows=1 border=0");
        waitFor("Stack Maker cuts the montage", () -> WindowManager.getImage("Stack") != null
                && WindowManager.getImage("Stack").getStackSize() == 2
                && WindowManager.getImage("Stack").getWidth() == 20);
    }

    @Test
    public void overlayButtonsAddHideShowAndRemoveTheOverlay() throws Exception {
        ControlbarJPanel bar = pick(ControlbarJPanel.class);
        final ImagePlus imp = showImage("overlay", 30, 20, 1);
        // Add Overlay needs a selection, so this rectangle is the one element expected in the
        // overlay.
        imp.setRoi(new Roi(2, 2, 10, 10));
        press(bar.drawOverlayButton);
        waitFor("Add Overlay adds the selection", () -> imp.getOverlay() != null && imp.getOverlay().size() == 1);
        press(bar.hideOverlayButton);
        waitFor("Hide Overlay hides it", () -> imp.getHideOverlay());
        press(bar.showOverlayButton);
        waitFor("Show Overlay shows it", () -> !imp.getHideOverlay());
        press(bar.removeOverlayButton);
        waitFor("Remove Overlay removes it", () -> imp.getOverlay() == null);
    }

    @Test
    public void colourButtonsOpenImageJsColourWindows() throws Exception {
        ControlBarPanel controlBar = pick(ControlBarPanel.class);
        ControlbarJPanel commandBar = pick(ControlbarJPanel.class);
        for (JButton[] buttons : new JButton[][] { { controlBar.roicolorButton, controlBar.colorpickerButton },
                { commandBar.roicolorButton, commandBar.colorpickerButton } }) {
            // The Colors dialog blocks the thread that pressed the button until it is answered, so
            // the press runs with pressLater and the dialog is closed by its close box before the
            // join.
            Thread pressing = pressLater(buttons[0], null);
            answer("Colors", false);
            pressing.join(5000);
            press(buttons[1]);
            waitFor("the colour picker opens", () -> shown(ColorPicker.class, null) != null);
            shown(ColorPicker.class, null).close();
        }
    }

    @Test
    public void theClockShowsTheTimeAndTogglesTheCalendar() throws Exception {
        // Threads that exist before the bar opens are remembered, so clockThread can tell the new
        // clock thread apart from them.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        final ControlbarJPanel commandBar = pick(ControlbarJPanel.class);
        Thread clockThread = clockThread(before);
        final DateFormat format = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        // The tooltip has to match the time formatted now, so polling lets a clock tick catch up
        // with the current second.
        waitFor("the tooltip shows the running time", () ->
                ("Die Zeit:" + format.format(new Date())).equals(commandBar.clockButton.getToolTipText()));

        ControlBarPanel controlBar = pick(ControlBarPanel.class);
        for (JButton clock : new JButton[] { controlBar.clockButton, commandBar.clockButton }) {
            press(clock);
            JCalendar calendar = shown(JCalendar.class, null);
            assertNotNull("a click opens the calendar", calendar);
            // JCalendar.run registers the frame with the WindowManager, so an open calendar must
            // appear among the non-image windows.
            assertTrue(Arrays.asList(WindowManager.getNonImageWindows()).contains(calendar));
            press(clock);
            assertNull("a second click closes it", shown(JCalendar.class, null));
            // The calendar's windowClosed listener removes it from the WindowManager, so a closed
            // calendar must no longer be listed.
            assertFalse(Arrays.asList(WindowManager.getNonImageWindows()).contains(calendar));
            // This round opens another window (the Log) while the calendar is open, so the second
            // click must close the calendar even when it is no longer the newest window.
            press(clock);
            IJ.log("a window opened after the calendar");
            waitFor("the Log window opens", () -> WindowManager.getWindow("Log") != null);
            press(clock);
            assertNull("the second click closes it after another window opened", shown(JCalendar.class, null));
            ((TextWindow) WindowManager.getWindow("Log")).close();
        }
        // Each clock label also toggles the calendar; the mouse press is dispatched directly to
        // the label.
        for (JLabel label : new JLabel[] { controlBar.clockLabel, commandBar.clockLabel }) {
            label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                    2, 2, 1, false, MouseEvent.BUTTON1));
            assertNotNull("a click on the clock label opens the calendar", shown(JCalendar.class, null));
            label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                    2, 2, 1, false, MouseEvent.BUTTON1));
            assertNull(shown(JCalendar.class, null));
        }

        commandBar.stop();
        clockThread.join(2000);
        assertFalse("stop() ends the clock thread", clockThread.isAlive());
    }

    /** The clock thread of a Command Bar that was started after the given threads. */
    static Thread clockThread(Set<Thread> before) {
        // If several new threads are running ControlbarJPanel.run, the last one found is returned.
        Thread clockThread = null;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            if (!before.contains(thread.getKey()) && Arrays.toString(thread.getValue()).contains("ControlbarJPanel.run("))
                clockThread = thread.getKey();
        assertNotNull("the bar runs its clock", clockThread);
        return clockThread;
    }

    @Test
    public void closingTheCommandBarsWindowEndsItsClock() throws Exception {
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        ControlbarJPanel commandBar = pick(ControlbarJPanel.class);
        Thread clockThread = clockThread(before);
        Window window = SwingUtilities.getWindowAncestor(commandBar.clockButton);
        // A closing event is sent to the bar's frame, just as the close box would send it, without
        // calling stop.
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        clockThread.join(2000);
        assertFalse("closing the window ends the clock thread", clockThread.isAlive());
    }

    @Test
    public void hoveringAButtonWritesItsCommandOnTheStatusLine() throws Exception {
        hover(pick(ControlBarPanel.class).selectButton);
        // Control Bar and Command Bar prefix the command with "Command: ".
        assertEquals("Command: Select All", ImageJ.getStatusBarText());
        hover(pick(ControlbarJPanel.class).infoButton);
        assertEquals("Command: Show Info...", ImageJ.getStatusBarText());
        hover(pick(StackControlPanel.class).addSliceButton);
        // The Stack Control bar writes the bare command name, with no prefix.
        assertEquals("Add Slice", ImageJ.getStatusBarText());
    }
}
