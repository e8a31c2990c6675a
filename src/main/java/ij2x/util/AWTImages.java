package ij2x.util;

import ij.Prefs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * AWT helper methods: create images, icons, buffered-images and
 * icon-style buffered-images with os-color-border 
 */
public class AWTImages{

	/**
	 * Index 0 is the default extension; index 1 is picked only through the overloads that take a
	 * type.
	 */
	private static String[] fileType = {".gif",".png"};
	private static String dir;

	/**
	 * Create icons from images.
	 * 
	 * @param	panel	the component
	 * @param	key	the file
	 * @return	Icon	the generated icon
	 */
	public static Icon createIcon(Component panel, String key){
		Icon icon = null;
		String fileName = (key+getFileType());

		// A null directory, such as Prefs returning nothing for the key, falls back to images/ and
		// stays set for later calls.
		if(getImageDir() == null) dir="images/";

		String path = getImageDir() + fileName;
		try{
			// A path without a leading slash resolves relative to the package of the panel's
			// class, so resources must sit beside that class.
			URL url = panel.getClass().getResource(path);
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			// A missing resource or any exception leaves the icon null, so callers must check for
			// null.
			if(url != null)
				icon = new ImageIcon(image);
		}catch(Exception ex){
		}
		return icon;
	}
	
	/**
	 * Create icons from images.
	 * 
	 * @param	panel	the component
	 * @param	key	the file
	 * @return	Icon	the generated icon
	 */
	public static Icon createIcon(Object panel, String key){
		Icon icon = null;
		String fileName = (key+getFileType());

		if(getImageDir() == null) dir="images/";

		String path = getImageDir() + fileName;
		try{
			// Resolves against the runtime class of whatever object is passed, not against a
			// Component.
			URL url = panel.getClass().getResource(path);
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			if(url != null)
				icon = new ImageIcon(image);
		}catch(Exception ex){
		}
		return icon;
	}
	
	/**
	 * Create icons from images.
	 * 
	 * @param	panel	the component
	 * @param	key	the file
	 * @param	type	the fileType
	 * @return	Icon	the generated icon
	 */
	public static Icon createIcon(Component panel, String key, int type){
		Icon icon = null;
		// A type other than 0 or 1 throws ArrayIndexOutOfBoundsException here, outside the try, so
		// it reaches the caller.
		String fileName = (key+getFileType(type));

		if(getImageDir() == null) dir="images/";

		String path = getImageDir() + fileName;
		try{
			URL url = panel.getClass().getResource(path);
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			if(url != null)
				icon = new ImageIcon(image);
		}catch(Exception ex){
		}
		return icon;
	}
	
	/**
	 * Create buffer icons from images.
	 * 
	 * @param	panel	the component
	 * @param	key	the file
	 * @param	bgImage	the backgroundImage
	 * @param	SIZE	the size of the buffer
	 * @return	Icon	the generated icon
	 */
	public static Icon createBufferedIcon(Component panel, String key, Image bgImage, int SIZE){
		Icon icon = null;
		String fileName = (key+getFileType());
		
		if(getImageDir() == null) dir="images/";
		
		String path = getImageDir() + fileName;
		try{
			URL url = panel.getClass().getResource(path);
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			// A null bgImage yields a null icon, even when the resource exists.
			if(url != null && bgImage != null){
				BufferedImage bimage = toBufferedImage(image, bgImage, SIZE);
				icon = new ImageIcon(bimage);
			}
		}catch(Exception ex){
		}
		return icon;
	}
	
	/**
	 * Create buffer icons from images.
	 * 
	 * @param	panel	the component
	 * @param	key	the file
	 * @param	type	the fileType
	 * @param	SIZE	the size of the buffer
	 * @return	Icon	the generated icon
	 */
	public static Icon createBufferedIcon(Component panel, String key, int SIZE, int type){
		Icon icon = null;
		String fileName = (key+getFileType(type));
		
		if(getImageDir() == null) dir="images/";
		
		String path = getImageDir() + fileName;
		try{
			URL url = panel.getClass().getResource(path);
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			if(url != null){
				BufferedImage bimage = toBufferedImage(image, SIZE);
				icon = new ImageIcon(bimage);
			}
		}catch(Exception ex){
		}
		return icon;
	}
	
	/**
	 * Create buffer icons from images.
	 * 
	 * @param	panel	the component
	 * @param	key	the file
	 * @param	type	the fileType
	 * @param	bgImage	the backgroundImage
	 * @param	SIZE	the size of the buffer
	 * @return	Icon	the generated icon
	 */
	public static Icon createBufferedIcon(Component panel, String key, Image bgImage, int SIZE, int type){
		Icon icon = null;
		String fileName = (key+getFileType(type));
		
		if(getImageDir() == null) dir="images/";
		
		String path = getImageDir() + fileName;
		try{
			URL url = panel.getClass().getResource(path);
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			if(url != null && bgImage != null){
				BufferedImage bimage = toBufferedImage(image, bgImage, SIZE);
				icon = new ImageIcon(bimage);
			}
		}catch(Exception ex){
		}
		return icon;
	}
	
	/**
	 * Create icons from images.
	 * 
	 * @param	panel	the component
	 * @param	key	the file
	 * @param	bgImage	the backgroundImage
	 * @param	imageIcon	the Icon
	 * @return	Icon	the generated icon
	 */
	public static Icon createBufferedIcon(Component panel, String key, Image bgImage, Image imageIcon){
		Icon icon = null;
		String fileName = (key+getFileType());
		
		if(getImageDir() == null) dir="images/";
		
		String path = getImageDir() + fileName;
		try{
			URL url = panel.getClass().getResource(path);
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			if(url != null && bgImage != null){
				// The loaded resource only sets the output size; bgImage and imageIcon are what
				// get painted.
				BufferedImage bimage = toBufferedImage(image, bgImage, imageIcon);
				icon = new ImageIcon(bimage);
			}
		}catch(Exception ex){
		}
		return icon;
	}
	
	public static String   getFileType(){ return fileType[0]; }
	
	/**
	 * 0 gives .gif and 1 gives .png.
	 */
	private static String   getFileType(int i){ return fileType[i]; }
	
	public static String   getImageDir(){ return dir; }
	
	/**
	 * The argument is a Prefs key, not a path; the stored directory is that key's value.
	 */
	public static void setImageDir(String directory){ dir = Prefs.getString(directory); }
	
	/**
	 * split images
	 * @param image 	the grafic
	 * @param count	the tiles you want to have
	 * @param isHorizontal the splitting direction
	 * @return  BufferedImage[]     the array with the subimages
	 */
	public static BufferedImage[] split(Image image, int count, boolean isHorizontal){
		
		BufferedImage src = toBufferedImage(image);
		// A count of 1 returns the source itself, not a copy.
		if(count ==1)return new BufferedImage[]{ src };
		
		BufferedImage[] parts = new BufferedImage[ count ];
		for(int i = 0; i < count; i++){
			if(isHorizontal){
				// Integer division drops the remainder: width 100 and count 3 give tiles 33 wide
				// at x 0, 33 and 66, so the last column is lost.
				parts[i] = src.getSubimage((src.getWidth() / count * i), 0, src.getWidth() / count, src.getHeight());
			}else{
				parts[i] = src.getSubimage( 0, (src.getHeight() / count * i), src.getWidth(), src.getHeight() / count);	
			}
		}
		return parts;
	}
	
	public static BufferedImage[][] splitAll(Image image, int arraycount, int count, boolean isHorizontal){
		
		BufferedImage src = toBufferedImage(image);
		// The outer cut gives arraycount slots in the given direction.
		BufferedImage ssrc[] = split(src, arraycount, isHorizontal);
		BufferedImage parts[][] = new BufferedImage[arraycount][count];
		for(int i = 0; i < arraycount; i++){
			for(int j=0;j<count;j++){
				if(isHorizontal){
					parts[i][j] = ssrc[i].getSubimage((ssrc[i].getWidth() / count * j), 0, ssrc[i].getWidth() / count, ssrc[i].getHeight());
				}else{
					parts[i][j] = ssrc[i].getSubimage( 0, (ssrc[i].getHeight() / count * j), ssrc[i].getWidth(), ssrc[i].getHeight() / count);
					
				}
			}
		}
		return parts;
	}
	
	/**
	 * This method returns a buffered image with the contents of an image
	 */
	public static BufferedImage toBufferedImage(Image image){
		if( image instanceof BufferedImage ) {
			return (BufferedImage)image;
		}
		// Wrapping in ImageIcon waits for loading, so the size below is known.
		image = new ImageIcon(image).getImage();

		// Create a buffered image using the default color model
		BufferedImage bimage = null;
		boolean hasAlpha = false;
		try {
				hasAlpha				= true;
		} catch(IllegalAccessError e) {	}		
		
		// bimage is always null here and hasAlpha always true, so the result is always
		// TYPE_INT_ARGB.
		if (bimage == null) {
			int type = BufferedImage.TYPE_INT_RGB;
			if (hasAlpha) {
				type = BufferedImage.TYPE_INT_ARGB;
			}
			bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
		}
		// Copy image to buffered image
		Graphics g = bimage.createGraphics();
		// Paint the image onto the buffered image
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return bimage;
	}
	
	/**
	 * This method returns a icon-style buffered image
	 * with the contents of an image
	 */
	public static BufferedImage toBufferedImage(Image image, Image icon, int SIZE){

		// Wrapping in ImageIcon waits for loading, so the widths used for centring below are
		// known.
		image = new ImageIcon(image).getImage();
		icon  = new ImageIcon(icon).getImage(); 
		
		// Create a buffered image using the default color model
		BufferedImage bimage = null;
		boolean hasAlpha;
		try {	hasAlpha = hasAlpha(image);
		} catch(IllegalAccessError e) {
				hasAlpha = true; }
		// create compatible image
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		try {
			int transparency = Transparency.OPAQUE;
            if (hasAlpha) 
            	transparency = Transparency.TRANSLUCENT;
			GraphicsDevice gs = ge.getDefaultScreenDevice();
			GraphicsConfiguration gc = gs.getDefaultConfiguration();
			// Headless or failing environments throw here; the exception is swallowed and the
			// plain BufferedImage below is used.
			bimage = gc.createCompatibleImage(SIZE, SIZE, transparency);
		} catch (Exception e) { }
		// create a buffered image using the default color model
		if (bimage == null) {
			int type = BufferedImage.TYPE_INT_RGB;
			if (hasAlpha)
				type = BufferedImage.TYPE_INT_ARGB;
			bimage = new BufferedImage(SIZE, SIZE, type);
		}
		// create the icon
		Graphics2D g2d = bimage.createGraphics();
		UIDefaults uid =UIManager.getLookAndFeel().getDefaults();
		Color osColor = uid.getColor("Panel.background");
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
		// Centres each picture in the square: SIZE 32 and a 24-pixel image give offset 4. A
		// picture larger than SIZE gets a negative offset and is cropped evenly.
		int loci =(SIZE- icon.getWidth(null))/2;
		int loc = (SIZE- image.getWidth(null))/2;
		// The icon is the background, drawn before the border; the image is drawn last and covers
		// the border where they overlap.
		g2d.drawImage(icon, loci,loci,null);
		g2d.setColor(osColor.darker());
		// Width SIZE-1 keeps the one-pixel stroke inside the square, since drawing a shape covers
		// one pixel beyond its width.
		RoundRectangle2D.Double rrect2D = new RoundRectangle2D.Double(0, 0,SIZE-1,SIZE-1, 6, 6);
		g2d.draw(rrect2D);
		g2d.setColor(osColor.brighter());
		// Inset by one pixel, this lighter ring sits just inside the dark one.
		rrect2D = new RoundRectangle2D.Double(1, 1,SIZE-3,SIZE-3, 6, 6);
		g2d.draw(rrect2D);
		g2d.drawImage(image, loc,loc,null);
		g2d.dispose();
		return bimage;
	}
	
	/**
	 * This method returns a icon-style buffered image
	 * with the contents of an image
	 */
	public static BufferedImage toBufferedImage(Image image, int SIZE){

		image = new ImageIcon(image).getImage();
		
		// Create a buffered image using the default color model
		BufferedImage bimage = null;
		boolean hasAlpha;
		try {	hasAlpha = hasAlpha(image);
		} catch(IllegalAccessError e) {
				hasAlpha = true; }
		// create compatible image
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		try {
			int transparency = Transparency.OPAQUE;
            if (hasAlpha) 
            	transparency = Transparency.TRANSLUCENT;
			GraphicsDevice gs = ge.getDefaultScreenDevice();
			GraphicsConfiguration gc = gs.getDefaultConfiguration();
			bimage = gc.createCompatibleImage(SIZE, SIZE, transparency);
		} catch (Exception e) { }
		// create a buffered image using the default color model
		if (bimage == null) {
			int type = BufferedImage.TYPE_INT_RGB;
			if (hasAlpha)
				type = BufferedImage.TYPE_INT_ARGB;
			bimage = new BufferedImage(SIZE, SIZE, type);
		}
		// create the icon
		Graphics2D g2d = bimage.createGraphics();
		UIDefaults uid =UIManager.getLookAndFeel().getDefaults();
		Color osColor = uid.getColor("Panel.background");
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
		int loc = (SIZE- image.getWidth(null))/2;
		// Here the image is drawn first, so the border is painted over its edges.
		g2d.drawImage(image, loc,loc,null);
		g2d.setColor(osColor.darker());
		RoundRectangle2D.Double rrect2D = new RoundRectangle2D.Double(0, 0,SIZE-1,SIZE-1, 6, 6);
		g2d.draw(rrect2D);
		g2d.setColor(osColor.brighter());
		rrect2D = new RoundRectangle2D.Double(1, 1,SIZE-3,SIZE-3, 6, 6);
		g2d.draw(rrect2D);
		g2d.dispose();
		return bimage;
	}
	
	/**
	 * This method returns a icon-style buffered image
	 * with the contents of an image
	 */
	public static BufferedImage toBufferedImage(Image borderImage, Image bgImage, Image imageIcon){

		borderImage  = new ImageIcon(borderImage).getImage();
		bgImage = new ImageIcon(bgImage).getImage(); 
		imageIcon = new ImageIcon(imageIcon).getImage(); 

		// Create a buffered image using the default color model
		BufferedImage bimage = null;
		boolean hasAlpha;
		try {	hasAlpha = hasAlpha(borderImage);
		} catch(IllegalAccessError e) {
				hasAlpha = true; }
		// create compatible image
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		try {
			int transparency = Transparency.OPAQUE;
            if (hasAlpha) 
            	transparency = Transparency.TRANSLUCENT;
			GraphicsDevice gs = ge.getDefaultScreenDevice();
			GraphicsConfiguration gc = gs.getDefaultConfiguration();
			// borderImage supplies only the dimensions; its pixels are never drawn.
			bimage = gc.createCompatibleImage(borderImage.getWidth(null), borderImage.getHeight(null), transparency);
		} catch (Exception e) { }
		// create a buffered image using the default color model
		if (bimage == null) {
			int type = BufferedImage.TYPE_INT_RGB;
			if (hasAlpha)
				type = BufferedImage.TYPE_INT_ARGB;
			bimage = new BufferedImage(borderImage.getWidth(null), borderImage.getHeight(null), type);
		}
		// create the icon
		Graphics2D g2d = bimage.createGraphics();
		UIDefaults uid =UIManager.getLookAndFeel().getDefaults();
		Color osColor = uid.getColor("Panel.background");
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
		//set border
		g2d.setColor(Color.white);
		RoundRectangle2D.Double rect2D = new RoundRectangle2D.Double(0, 0, borderImage.getWidth(null), borderImage.getHeight(null), 8, 8);
		// These three fills, each inset one more pixel, leave a one-pixel white edge, then a
		// one-pixel dark ring, around a panel-coloured interior.
		g2d.fill(rect2D);
		g2d.setColor(osColor.darker());
		rect2D = new RoundRectangle2D.Double(1, 1, borderImage.getWidth(null)-2, borderImage.getHeight(null)-2, 8, 8);
		g2d.fill(rect2D);
		g2d.setColor(osColor);
		rect2D = new RoundRectangle2D.Double(2, 2, borderImage.getWidth(null)-4, borderImage.getHeight(null)-4, 8, 8);
		g2d.fill(rect2D);
		//draw both images
		g2d.drawImage(bgImage, 4, 4, null);
		g2d.drawImage(imageIcon,8,8,null);
		
		g2d.dispose();
		return bimage;
	}
	
	/**
	 * This method returns true if the specified image has transparent pixels
	 *
	 * @param image the specified image
	 * @return true if the specified image has transparent pixels
	 */
	public static boolean hasAlpha(Image image){
		// If buffered image, the color model is readily available
		if (image instanceof BufferedImage) {
		    BufferedImage bimage = (BufferedImage)image;
		    return bimage.getColorModel().hasAlpha();
		}

		// Use a pixel grabber to retrieve the image's color model;
		// grabbing a single pixel is usually sufficient
		 PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
		}

		// Get the image's color model
		ColorModel cm = pg.getColorModel();
		// An interrupted or failed grab leaves no colour model and reports no alpha.
		return ((cm != null) ? cm.hasAlpha() : false);
	}
}
