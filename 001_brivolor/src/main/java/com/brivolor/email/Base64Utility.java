/*
 * Converts byte arrays and Serializable objects to and from Base64 strings, delegating the
 * encoding to Base64 and object conversion to SerialUtility. Run directly with file arguments, it
 * reads each file and prints its encoded contents. Without arguments and with a display, it asks
 * for a single file through a dialog and shows the result. Without arguments in a headless
 * environment, it prints usage.
 */
package com.brivolor.email;

import com.brivolor.exception.BaseException;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.SerialUtility;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.JFrame;

/**
*
* This is a utility for encoding and decoding of Base 64 encoded
* Java objects. If the main(...)  is called you can encode files via command line or 
* GUI file dialog.
*
* This simply maps over to the Base64 class.
*
*/


public final class Base64Utility {
	
	// prevent construction
	private Base64Utility(){
	}
	
	/**
	 * The object is serialized to bytes and then encoded; decodeAsObject reverses both steps.
	 */
	public static final String encode( Serializable obj ) throws IOException{
		return encode( SerialUtility.serialize(obj));
	}
	
	public static final String encode( byte[] byteArr) {
		return Base64.encodeBytes(byteArr);
	}
	
	public static final byte[] decode( String str ) throws IOException{
		return  Base64.decode(str);
	}
	
	public static final Serializable decodeAsObject( String str )
		throws java.lang.ClassNotFoundException, IOException{

		return SerialUtility.deserialize( decode( str ) );
	}
	
    public static void main( String args[] ) {	
    		
		if (args != null && args.length > 0) {
		
			// An IOException while reading one file is printed, and the loop moves on to the next
			// file.
			for (int i = 0; i < args.length; i++ ) {
				
				try {
					byte[] bs= FileUtility.read( args[i] );
					String s= encode( bs );
						
					System.out.println( args[i]+": ");
					System.out.println( s );	
						
				} catch ( java.io.IOException ioe ) {
					ioe.printStackTrace();			
				}				
			}		
		} else {
	        	
	        if( !GUIUtility.isHeadless() ) {
				
				// setup the frame, make full screen
				JFrame jf = new JFrame();
				jf.setName( "Sample Vendor" );
				jf.setTitle(jf.getName() );
				jf.pack();
				GUIUtility.maximizeFrame( jf );
				jf.setVisible(true);
				GUIUtility.setFocus( jf );
				
				// FileDialog is modal, so setVisible blocks until the user picks a file or
				// cancels.
				FileDialog fd = new FileDialog( jf );
				fd.setVisible( true );
				
				try {
					String file=fd.getFile();
					String dir=fd.getDirectory();
					
					// A cancelled dialog leaves the file or directory null; the return still runs
					// the finally block, so the frame is disposed.
					if (dir == null || file == null) {
						return;
					}
					
					byte[] bs= FileUtility.read( dir+File.separator+file );
					String encodedVal= encode( bs );
					BaseException.showMessageDialog(encodedVal, "Base 64 Encoded Results", jf );
					
				} catch ( java.io.IOException ioe ) {
					ioe.printStackTrace();			
				} finally {
					jf.dispose();				
				}
				return;
			}
			
        	// Reached only when there are no arguments and the environment is headless.
        	System.out.println( "Usage: java com.brivolor.email.Base64Utility FILE1 FILE2 ..." );   
		}
	}
}
