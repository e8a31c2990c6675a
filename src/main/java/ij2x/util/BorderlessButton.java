package ij2x.util;

import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Creates the borderless icon buttons of the control bars.
 */
public class BorderlessButton{

	/**
	 * The passed button is replaced by a new one, so callers must use the return value. The panel
	 * listens for its actions, mouse presses and mouse movement; images holds the normal, rollover
	 * and pressed images, in that order.
	 */
	public static <T extends ActionListener & MouseListener & MouseMotionListener> JButton createButton(
			T panel, JButton button, String tooltip, Image[] images){
		button = new JButton();
		button.setToolTipText(tooltip);
		button.addActionListener(panel);
		button.addMouseListener(panel);
		button.addMouseMotionListener(panel);
		// With no border, margin or fill, only the icon shows.
		button.setMargin(new Insets(0,0,0,0));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
		if(images != null){
			button.setIcon(new ImageIcon(images[0]));
			button.setRolloverIcon(new ImageIcon(images[1]));
			button.setPressedIcon(new ImageIcon(images[2]));
		}
		return button;
	}
}
