package com.brivolor.email;

import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.SerialUtility;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.JFrame;

/**
 * This is a simple utility class to use when using the Base 64 encoding algorithm.
 */
public final class Base64Utility {
	private Base64Utility () { }
	
	/////////////////////////////
	// Encoders
	/////////////////////////////
	/**
	 * Serializes an object and sends back the encoded data
	 * @param so The object to encode
	 * @return The Base 64 encoded object
	 * @throws IOException
	 */
	public static final String encode (Serializable so) throws IOException {
		return encode (SerialUtility.serialize(so));
	}
	/**
	 * Encodes a byte array and returns it
	 * @param bytes A byte array to encode
	 * @return The Base 64 encoded byte array
	 */
	public static final String encode (byte [] bytes) {
		return Base64.encodeBytes(bytes);
	}
	
	/////////////////////////////
	// Decoders
	/////////////////////////////
	/**
	 * Decodes a Base 64 encoded string and returns the byte array it represents.
	 * @param data The encoded data.
	 * @return The decoded byte array.
	 * @throws IOException failed to decode data.
	 */
	public static final byte[] decode(String data) throws IOException {
		return com.brivolor.email.Base64.decode(data);
	}
	public static final Serializable decodeAsObject(String data) throws ClassNotFoundException, IOException {
		return SerialUtility.deserialize(decode(data));
	}
	
	/**
	 * Prints the encoded contents of the given files, or lets the user pick a file when no arguments are given.
	 */
	public static void main(String[] args) {
		if (args != null && args.length > 0) {
			for (int i=0; i < args.length; i++) {
				try {
					byte [] bs = FileUtility.read(args[i]);
					String s = encode (bs);
					System.out.println (args[i] + ": ");
					System.out.println (s);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		} else {
			if (!GUIUtility.isHeadless()) {
				JFrame jf = new JFrame();
				jf.setName ("Brivolor Software");
				jf.setTitle(jf.getName());
				jf.pack();
				GUIUtility.maximizeFrame(jf);
				jf.setVisible(true);
				GUIUtility.setFocus(jf);
	
				FileDialog fd = new FileDialog(jf);
				fd.setVisible(true);
				try {
					String file = fd.getFile();
					String dir = fd.getDirectory();
	
					if (dir != null && file != null) {
						byte [] bs = FileUtility.read (dir + File.separator + file);
						String s = encode (bs);
						GUIEngine.showMessageDialog(s, "Base 64 Encoded Results", jf);
					}
	
				} catch (IOException ioe) {
					ioe.printStackTrace();			
				} finally {
					jf.dispose();
				}
			} else {
				System.out.println ("Usage: java com.brivolor.email.Base64Utility FILE1 FILE2 ...");
			}
		}

	}

}
