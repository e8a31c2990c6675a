package ij2x.plugin;

import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.gui.GenericDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonListener;

import org.junit.After;
import org.junit.BeforeClass;

/** A real ImageJ under Xvfb, and the user's moves on the bars. */
abstract class BarTestSupport {

    @BeforeClass
    public static void startImageJ() {
        if (IJ.getInstance() == null)
            new ImageJ(ImageJ.EMBEDDED);
    }

    @After
    public void closeImages() {
        int[] ids = WindowManager.getIDList();
        for (int i = 0; ids != null && i < ids.length; i++) {
            ImagePlus imp = WindowManager.getImage(ids[i]);
            imp.changes = false;
            imp.close();
        }
    }

    /** Runs a plugin the way ImageJ's Plugins menu does. */
    static <T> T pick(Class<T> plugin) {
        return plugin.cast(IJ.runPlugIn(plugin.getName(), ""));
    }

    /**
     * Presses a button as a user does, a mouse press and then its action, on a thread of its own
     * whose name lets ImageJ's dialogs read the given macro options; a modal dialog blocks only
     * that thread.
     */
    static Thread pressLater(final JButton button, final String options) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Macro.setOptions(options);
                MouseEvent press = new MouseEvent(button, MouseEvent.MOUSE_PRESSED,
                        System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false,
                        MouseEvent.BUTTON1);
                // the bar's own listeners; Swing's look and feel would race with focus events
                for (MouseListener listener : button.getMouseListeners())
                    if (!(listener instanceof BasicButtonListener))
                        listener.mousePressed(press);
                for (ActionListener listener : button.getActionListeners())
                    listener.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
            }
        }, "Run$_press");
        thread.start();
        return thread;
    }

    static void press(JButton button, String options) throws InterruptedException {
        Thread thread = pressLater(button, options);
        thread.join(20000);
        assertTrue("the button's action ended", !thread.isAlive());
    }

    static void press(JButton button) throws InterruptedException {
        press(button, null);
    }

    static void hover(JButton button) {
        button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_MOVED,
                System.currentTimeMillis(), 0, 2, 2, 0, false));
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(what, condition.getAsBoolean());
    }

    /** The first shown window of the given class and title, or null. */
    static <T extends Window> T shown(Class<T> type, String title) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(titleOf(w))))
                return type.cast(w);
        return null;
    }

    private static String titleOf(Window w) {
        return w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle()
                : w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : null;
    }

    /** Waits for ImageJ's dialog of that title and answers it with OK or by its close box. */
    static void answer(final String title, boolean ok) throws InterruptedException {
        waitFor("the dialog " + title + " opens", () -> shown(GenericDialog.class, title) != null);
        GenericDialog dialog = shown(GenericDialog.class, title);
        if (ok)
            dialog.actionPerformed(new ActionEvent(dialog.getButtons()[0], 0, "OK"));
        else
            dialog.windowClosing(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
    }

    static List<JButton> buttons(Container container) {
        List<JButton> found = new ArrayList<JButton>();
        for (Component c : container.getComponents()) {
            if (c instanceof JButton)
                found.add((JButton) c);
            else if (c instanceof Container)
                found.addAll(buttons((Container) c));
        }
        return found;
    }

    /** A shown image of the given size whose slice i holds the value 10 * i. */
    static ImagePlus showImage(String title, int width, int height, int slices) {
        ImagePlus imp = IJ.createImage(title, "8-bit black", width, height, slices);
        for (int i = 1; i <= slices; i++)
            imp.getStack().getProcessor(i).set(10 * i);
        imp.show();
        return imp;
    }
}
