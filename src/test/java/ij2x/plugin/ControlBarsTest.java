/*
 * Checks build, resources and start-up of the bars. Each plugin listed in plugins.config is opened
 * through pick; the test finds the frame around the bar's panel and checks its title, its button
 * count, and each button's tooltip and icons. Another test loads the plugin classes anew with a
 * class loader that hides the resource bundles, and checks that the Command Bar still opens with
 * all its buttons. The last test checks that AWTImages and ImageIcons return null when an image
 * cannot be found.
 */
package ij2x.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ij.plugin.PlugIn;
import ij2x.util.AWTImages;
import ij2x.util.ImageIcons;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Build, resources and start: each plugin of plugins.config opens its bar in a window. */
public class ControlBarsTest extends BarTestSupport {

    @Test
    public void eachMenuEntryOpensItsBarInAWindowOfItsOwn() throws Exception {
        Map<String, Integer> buttonCounts = new HashMap<String, Integer>();
        // Expected button counts for each class; an entry is removed once checked, so a class
        // listed twice meets a null and fails.
        buttonCounts.put("ij2x.plugin.ControlBarPanel", 19);
        buttonCounts.put("ij2x.plugin.ControlbarJPanel", 23);
        buttonCounts.put("ij2x.plugin.StackControlPanel", 11);
        buttonCounts.put("ij2x.plugin.ToolbarBoxControl", 2);
        BufferedReader config = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/plugins.config"), "UTF-8"));
        int entries = 0;
        for (String line; (line = config.readLine()) != null;) {
            if (line.startsWith("#") || line.trim().isEmpty())
                continue;
            // An entry line reads menu, quoted title, class name, separated by commas; the quotes
            // are stripped from the title.
            String[] entry = line.split(",");
            assertEquals("Plugins>ij2x", entry[0]);
            String title = entry[1].trim().replace("\"", "");
            String className = entry[2].trim();
            Object plugin = pick(Class.forName(className));
            // StackControlPanel exposes its panel as controlPanel; the others are read through a
            // public controlBarPanel field by reflection.
            JPanel bar = plugin instanceof StackControlPanel ? ((StackControlPanel) plugin).controlPanel
                    : (JPanel) plugin.getClass().getField("controlBarPanel").get(plugin);
            JFrame window = (JFrame) SwingUtilities.getWindowAncestor(bar);
            assertEquals(title, window.getTitle());
            assertEquals(true, window.isShowing());
            int count = 0;
            for (JButton button : buttons(window.getContentPane())) {
                count++;
                assertNotNull(title + " tooltip", button.getToolTipText());
                // The Toolbar Box buttons are left out of the icon checks here; ToolbarBoxTest
                // checks them.
                if (!(plugin instanceof ToolbarBoxControl)) {
                    assertNotNull(title + " icon", button.getIcon());
                    assertNotNull(title + " rollover icon", button.getRolloverIcon());
                    assertNotNull(title + " pressed icon", button.getPressedIcon());
                }
            }
            assertEquals(title, buttonCounts.remove(className), Integer.valueOf(count));
            window.dispose();
            entries++;
        }
        // Exactly four entries must be read, one per bar in buttonCounts.
        assertEquals(4, entries);
    }

    @Test
    public void withoutTheirBundlesTheBarsLoadAndTheCommandBarStillOpens() throws Exception {
        // The location of the compiled plugin classes, which the new loader reads again.
        URL classes = ControlbarJPanel.class.getProtectionDomain().getCodeSource().getLocation();
        // the plugin classes loaded anew, by a loader that finds no bundle
        ClassLoader withoutBundles = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader()) {
            // ij2x classes are loaded by this loader rather than by its parent, so they look up
            // resources through it. findLoadedClass stops a second definition of the same class,
            // which would throw a LinkageError.
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("ij2x."))
                    return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }

            public URL getResource(String name) {
                // Anything under ij2x/plugin/resources/ looks absent to the classes of this
                // loader.
                return name.startsWith("ij2x/plugin/resources/") ? null : super.getResource(name);
            }
        };
        // Initializing the classes runs their static initializers, which must not fail when the
        // bundles are missing.
        Class.forName(ControlBarPanel.class.getName(), true, withoutBundles);
        Class.forName(StackControlPanel.class.getName(), true, withoutBundles);
        PlugIn commandBar = (PlugIn) Class.forName(ControlbarJPanel.class.getName(), true, withoutBundles).newInstance();
        commandBar.run("");
        JFrame window = (JFrame) SwingUtilities.getWindowAncestor(
                (JPanel) commandBar.getClass().getField("controlBarPanel").get(commandBar));
        assertEquals("Command Bar", window.getTitle());
        // With no bundles the Command Bar must still build all 23 buttons.
        assertEquals(23, buttons(window.getContentPane()).size());
        window.dispose();
    }

    @Test
    public void aMissingResourceGivesANullIcon() {
        // the images lie beside the plugin classes, not beside a Swing panel
        JPanel elsewhere = new JPanel();
        // A plain JPanel finds no images, because the images are looked up beside the plugin
        // classes.
        assertNull(ImageIcons.getIcons(elsewhere));
        assertNull(AWTImages.createIcon(elsewhere, "s_leer24x24"));
        StackControlPanel bar = new StackControlPanel();
        assertNotNull(ImageIcons.getIcons(bar));
        assertNull(AWTImages.createIcon(bar, "no_such_image"));
        // A missing image name gives null even when a valid border image is passed.
        assertNull(AWTImages.createBufferedIcon(bar, "no_such_image", ImageIcons.getIcons(bar).getImage(), 24));
    }
}
