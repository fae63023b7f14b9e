package com.brivolor.gui.swing;

import com.brivolor.engine.XMLEngine;
import com.brivolor.io.FileUtility;
import com.brivolor.io.ResourceReader;
import com.l2fprod.gui.plaf.skin.Skin;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * The default LookAndFeel that should be used when working with Brivolor software.  This class
 * loads and enables a themepack when the class is initialized.
 */
public class SkinLookAndFeelObject {

    static {
		// Runs once, on first initialization of this class; calling init() again applies nothing
		// further.
		setBrivolorSoftwareLookAndFeel();
    }
    
    /**
     * Calling this method forces the class to load, which executes the static
     * block and applies the default themepack.
     */
    public static void init() {}
    
  	private static void setBrivolorSoftwareLookAndFeel() {
  		setLookAndFeel("esthemepack.jar");
  	}
  	
  	/**
  	 * Uses the same lookup order as the default themepack, only with a different file name.
  	 */
  	public static void setSecureBrivolorSoftwareLookAndFeel() {
  		setLookAndFeel("esthemepacksecure.jar");
  	}
  	
	/**
	 * A convenience method to load, set and enable the look and feel themepack and theme.
	 * 
	 * @throws Throwable if the themepack could not be loaded, or the theme is invalid.
	 */
	public static void enable(URL themepackUrl) 
	throws Throwable {		
		// If loadThemePack throws, skin stays null, the current look and feel is kept and the
		// exception reaches the caller.
		Skin skin = null;
		try {
			skin = SkinLookAndFeel.loadThemePack(themepackUrl);
		} finally {
			if (skin != null) {
				SkinLookAndFeel.setSkin(skin);
				SkinLookAndFeel.enable();
			}
		}
	}
	
	/**
	 * Tries the theme as a URL, then in the XML directory, then as a resource,
	 * and finally in the working directory.
	 */
	public static final void setLookAndFeel(String themeUrl) {
		URL themepackURL = null;
        try {
        	try {
            // A bare file name is not a valid URL, so this throws and the XML directory is tried
            // next.
            themepackURL = new URL(themeUrl);
            enable(themepackURL);
        	} catch (Throwable ex) {
	           try {
	        	    String u = "file:///" + XMLEngine.getXMLDirectory() + File.separator + themeUrl;
	        	    // A missing file is rejected here so the lookup falls through to the classpath
	        	    // resource.
	        	    if (!(new File(XMLEngine.getXMLDirectory() + File.separator + themeUrl)).exists()) {
	        	    	throw new IOException();
	        	    }
	                themepackURL = new URL(u);
	            	enable(themepackURL);
	           }catch (Throwable ex2) {
	               try {
		               	ResourceReader rr = new ResourceReader("/" + themeUrl);               	
		               	themepackURL = rr.getURL();
		               	if (themepackURL == null) {
		               		// A missing resource rethrows the first failure, which moves on to the
		               		// working directory.
		               		throw ex;
		               	} else {
		               		enable(themepackURL);               		               		
		               	}		               	
	            	} catch (Throwable t3) {
	                    String u = "file:///" + FileUtility.getWorkingDirectory() + File.separator + themeUrl;
	        	    	if (!(new File(FileUtility.getWorkingDirectory() + File.separator + themeUrl)).exists()) {
	        	    		throw t3;
	        	    	}		                   
	           			themepackURL = new URL(u);
	                	enable(themepackURL); 
	            	}
        		}
        	}
        } catch (Throwable ex) {
        	// Every failure ends here, so this method never throws and callers cannot tell whether
        	// a theme was applied.
        	System.out.println("Error loading theme: " + themeUrl);
        	ex.printStackTrace();
        }
	}	
}
