/*
 * Picks the platform's toolbar icon: it points the shared image directory at a preference, loads
 * two .gif icons beside the panel's class, and returns one.
 */
package ij2x.util;

import ij.IJ;

import java.awt.Component;

import javax.swing.ImageIcon;

/**
 * This class loads the iconimages.
 *
 */
public class ImageIcons{
	
	//fields
	static ImageIcon icon;
	
	public static ImageIcon getIcons(Component panel){
		
		// createIcon falls back to images/ when this preference lookup yields null.
		AWTImages.setImageDir("tileDir");
		ImageIcon macIcon = (ImageIcon)AWTImages.createIcon(panel, "s_leer24x24");
		ImageIcon winIcon = (ImageIcon)AWTImages.createIcon(panel, "s_spheare_24x24");
		// The chosen icon is null if its resource was not found.
		if(IJ.isMacintosh())icon = macIcon;
		else icon = winIcon;
		return icon;
	}
	
}
