/*
 * Checks the static image helpers of AWTImages and ControlbarJPanel on solid-colour pictures,
 * reading single pixels at points where the picture, background, border or bevel must lie. Each
 * check runs twice: once with ready BufferedImages and once with the same pictures as Toolkit
 * images that have not loaded yet, so every helper has to cope with an image whose size is not yet
 * known.
 */
package ij2x.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import ij2x.util.AWTImages;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

import org.junit.Test;

/** The image helpers of AWTImages and ControlbarJPanel compose and split valid images right. */
public class ImageHelpersTest {

    static BufferedImage plain(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    /** The same picture as a Toolkit image that has not loaded yet. */
    static Image unloaded(BufferedImage image) throws Exception {
        // The picture is encoded as PNG bytes, so Toolkit.createImage returns an image that loads
        // on its own and reports no size until then.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Toolkit.getDefaultToolkit().createImage(png.toByteArray());
    }

    static int rgb(BufferedImage image, int x, int y) {
        // The alpha byte is masked off, so colours compare as 0xRRGGBB.
        return image.getRGB(x, y) & 0xffffff;
    }

    @Test
    public void composingAButtonFaceDrawsTheBorderAndThePictures() throws Exception {
        // The look and feel's panel background is the colour expected on the bevel's inner ring at
        // x = 2.
        int panel = UIManager.getLookAndFeel().getDefaults().getColor("Panel.background").getRGB() & 0xffffff;
        BufferedImage red = plain(16, 16, Color.red), blue = plain(24, 24, Color.blue), border = plain(32, 32, Color.green);
        for (boolean loaded : new boolean[] { true, false }) {
            Image picture = loaded ? red : unloaded(red);
            Image face = loaded ? border : unloaded(border);
            // The 16-pixel red picture is centred on the 24-pixel blue background in a 32-pixel
            // image: red at the centre (16, 16), blue at x = 5, and a ring in the outer 4 pixels
            // where x = 2 and x = 0 differ.
            BufferedImage sized = AWTImages.toBufferedImage(picture, blue, 32);
            assertEquals(32, sized.getWidth());
            assertEquals(0xff0000, rgb(sized, 16, 16));
            assertEquals(0x0000ff, rgb(sized, 5, 16));
            assertNotEquals("the border ring", rgb(sized, 2, 16), rgb(sized, 0, 16));
            BufferedImage ringed = AWTImages.toBufferedImage(picture, 32);
            assertEquals(32, ringed.getHeight());
            assertEquals(0xff0000, rgb(ringed, 16, 16));
            BufferedImage[] bevelled = { AWTImages.toBufferedImage(face, blue, red),
                    ControlbarJPanel.toBufferedImage(face, blue, red) };
            for (BufferedImage bevel : bevelled) {
                assertEquals(32, bevel.getWidth());
                assertEquals(0xffffff, rgb(bevel, 0, 16));
                assertEquals(panel, rgb(bevel, 2, 16));
                assertEquals(0x0000ff, rgb(bevel, 5, 16));
                assertEquals(0xff0000, rgb(bevel, 12, 16));
            }
            BufferedImage overlaid = ControlbarJPanel.toBufferedImage(face, red);
            // The green face shows at the corner (2, 2) and the centred red picture at (12, 12).
            assertEquals(0x00ff00, rgb(overlaid, 2, 2));
            assertEquals(0xff0000, rgb(overlaid, 12, 12));
        }
    }

    @Test
    public void splittingAStripGivesEachSlotItsOwnParts() throws Exception {
        for (boolean horizontal : new boolean[] { true, false }) {
            // 4 slots of 3 states, each part 6 x 5 pixels of its own colour
            BufferedImage strip = horizontal ? plain(72, 5, Color.black) : plain(6, 60, Color.black);
            Graphics g = strip.getGraphics();
            for (int part = 0; part < 12; part++) {
                // Part p is filled with red p * 20, so the 12 parts run from 0 to 220 and each has
                // its own colour.
                g.setColor(new Color(part * 20, 0, 0));
                // Horizontal strips lay the 12 parts side by side, 72 x 5; vertical strips stack
                // them, 6 x 60.
                g.fillRect(horizontal ? part * 6 : 0, horizontal ? 0 : part * 5, 6, 5);
            }
            for (boolean loaded : new boolean[] { true, false }) {
                BufferedImage[][][] cuts = { AWTImages.splitAll(loaded ? strip : unloaded(strip), 4, 3, horizontal),
                        ControlbarJPanel.splitAll(loaded ? strip : unloaded(strip), 4, 3, horizontal) };
                for (BufferedImage[][] parts : cuts) {
                    assertEquals(4, parts.length);
                    for (int slot = 0; slot < 4; slot++) {
                        assertEquals(3, parts[slot].length);
                        for (int state = 0; state < 3; state++) {
                            BufferedImage part = parts[slot][state];
                            assertEquals(6, part.getWidth());
                            assertEquals(5, part.getHeight());
                            // Slot s, state t must be part s * 3 + t; for slot 1, state 2 that is
                            // part 5, red 100, which is 0x640000. Checking opposite corners shows
                            // that each cut is exactly 6 x 5 and aligned.
                            assertEquals((slot * 3 + state) * 20 << 16, rgb(part, 0, 0));
                            assertEquals((slot * 3 + state) * 20 << 16, rgb(part, 5, 4));
                        }
                    }
                }
            }
        }
    }
}
