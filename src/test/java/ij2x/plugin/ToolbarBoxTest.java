/*
 * Opens the Toolbar Box bar, checks that both of its buttons show 24 x 24 normal, rollover and
 * pressed icons on buttons at least that large, and then presses them in turn: the first shows the
 * bar's frame undecorated, the second shows it decorated again, and the frame stays on screen both
 * times.
 */
package ij2x.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Toolbar Box: its two buttons show their icons and make the bar's window undecorated or decorated. */
public class ToolbarBoxTest extends BarTestSupport {

    @Test
    public void itsButtonsUndecorateAndDecorateTheBarsWindow() throws Exception {
        ToolbarBoxControl box = pick(ToolbarBoxControl.class);
        final JFrame window = (JFrame) SwingUtilities.getWindowAncestor(box.controlBarPanel);
        List<JButton> buttons = buttons(window.getContentPane());
        assertEquals(2, buttons.size());
        for (JButton button : buttons) {
            assertTrue(button.isShowing());
            assertEquals(24, button.getIcon().getIconWidth());
            assertEquals(24, button.getIcon().getIconHeight());
            assertEquals(24, button.getRolloverIcon().getIconWidth());
            assertEquals(24, button.getPressedIcon().getIconWidth());
            assertTrue(button.getWidth() >= 24 && button.getHeight() >= 24);
        }
        // Changing the decoration takes effect after the press returns, so the result is polled.
        press(box.undecoratedButton);
        waitFor("Undecorated shows the window without title bar and border",
                () -> window.isUndecorated() && window.isShowing());
        press(box.closeButton);
        waitFor("Decorated shows the window with them again", () -> !window.isUndecorated() && window.isShowing());
        // The frame is disposed here, since closeImages closes only image windows.
        window.dispose();
    }
}
