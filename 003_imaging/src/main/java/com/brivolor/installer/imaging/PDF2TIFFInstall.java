/*
 * Installs a command-line PDF-to-TIFF tool. main first shows the bundled license in a yes/no
 * dialog and exits unless Yes is chosen. It then takes the install directory from the first
 * argument or from a directory chooser, and creates that directory if needed. It copies four
 * bundled files from the /install/ resources into it and writes a Windows batch file and a shell
 * script whose classpaths point at that directory. getBytes and inputStreamToByteArray load each
 * resource, falling back to the file system, and writeFile stores it; any Throwable reaching main
 * is printed, shown in a dialog and ends the process with status 1.
 */
package com.brivolor.installer.imaging;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class PDF2TIFFInstall 
{

	public static void main(String[] args) 
	{
		try 
		{
			String installDir = null;
			
			// The license comes before anything else; rejecting it exits inside
			// showLicenseAgreement, so no directory or file is touched.
			showLicenseAgreement("gpl.txt");
			
			//--------------------------------------------------------------------------------------------
			// select the install directory.
			//--------------------------------------------------------------------------------------------
			if (args != null && args.length > 0)
			{
				// A command-line argument skips the chooser and is used exactly as given, without
				// being made canonical.
				installDir = args[0];
			}
			else
			{
				JFileChooser chooser = new JFileChooser();
		             
				chooser.setDialogTitle("Select a destination directory to install to.");
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setMultiSelectionEnabled(false);
				chooser.setApproveButtonText("Install");
				
				// Any result other than APPROVE_OPTION, such as cancel or closing the window, ends
				// the process with -1.
				int returnVal = chooser.showOpenDialog(null);
		        if (returnVal == JFileChooser.APPROVE_OPTION)
		        {
		        	File file = chooser.getSelectedFile();
		        	
					if (file == null)
					{
						System.exit(-1);
					}
					
					try
					{
						// The canonical path is absolute, which matters because this string is
						// pasted into both launcher scripts below.
						installDir = file.getCanonicalPath();
					}
					catch (Throwable ioe)
					{
						ioe.printStackTrace();
						System.exit(-1);
					}
		        }
		        else
		        {
		        	System.exit(-1);
		        }			
			}
			
			
			//--------------------------------------------------------------------------------------------
			// now install.
			//--------------------------------------------------------------------------------------------
			File f = new File(installDir);
			
			if (!f.exists())
			{
				// The return values of both calls are ignored; the exists check below is what
				// decides whether creation worked.
				createParentDirectories(f);
				f.mkdirs();
			}
			
			
			if ( !f.exists() )
			{
				// The exception type only carries the message to the outer catch, which shows it
				// in the error dialog.
				throw new NullPointerException("The directory selected could not be created.  Installation failed.");
			}
			
			// Each name is read from /install/<name>; if one is missing the exception stops the
			// install, and files already written stay in place.
			writeFile(f, "es_pdf2tiff.jar");
			writeFile(f, "jpedal.jar");
			writeFile(f, "jai_imageio.jar"); 
			writeFile(f, "gpl.txt");
			
			//--------------------------------------------------------------------------------------------
			// create the WINDOWS bat file. The default Windows path is replaced with the install directory.
			//--------------------------------------------------------------------------------------------
			String batFile = "java.exe -Xmx800m -cp \"C:\\Program Files\\BrivolorSoftware\\ES PDF2TIFF\\es_pdf2tiff.jar\";\"C:\\Program Files\\BrivolorSoftware\\ES PDF2TIFF\\jpedal.jar\";\"C:\\Program Files\\BrivolorSoftware\\ES PDF2TIFF\\jai_imageio.jar\" com.brivolor.imaging.PDF2TIFF %1 %2";
			
			// String.replace swaps every occurrence, so all three classpath entries change; with
			// installDir D:\Tools the jpedal entry becomes "D:\Tools\jpedal.jar".
			CharSequence searchText = "C:\\Program Files\\BrivolorSoftware\\ES PDF2TIFF";
			CharSequence replacement = installDir;
			batFile  = batFile.replace(searchText, replacement);
			
			// getBytes() encodes with the platform default charset.
			writeFile(f, "pdf2tiff.bat", batFile.getBytes());
			
			//--------------------------------------------------------------------------------------------
			// create the LINUX/MAC script file. The default Windows path is replaced with the install directory.
			//--------------------------------------------------------------------------------------------
			//Assumes java is in path.
			batFile = "#!/bin/sh\njava -Xmx800m -cp \"C:\\Program Files\\BrivolorSoftware\\ES PDF2TIFF/es_pdf2tiff.jar\":\"C:\\Program Files\\BrivolorSoftware\\ES PDF2TIFF/jpedal.jar\":\"C:\\Program Files\\BrivolorSoftware\\ES PDF2TIFF/jai_imageio.jar\" com.brivolor.imaging.PDF2TIFF \"$1\" \"$2\"\n";
			
			// After the prefix is replaced, the entries keep their / separators, so with
			// installDir /opt/pdf2tiff the jpedal entry becomes /opt/pdf2tiff/jpedal.jar.
			searchText = "C:\\Program Files\\BrivolorSoftware\\ES PDF2TIFF";
			replacement = installDir;
			batFile  = batFile.replace(searchText, replacement);
			
			writeFile(f, "pdf2tiff", batFile.getBytes());
			// The result of setExecutable is not checked, so the script may stay non-executable on
			// file systems that refuse it.
			new File(f, "pdf2tiff").setExecutable(true);

			
			//--------------------------------------------------------------------------------------------
			// installation complete.
			//--------------------------------------------------------------------------------------------
			showMessage("ES PDF2TIFF was successfully installed.", "Installation Complete");
			
			System.exit(0);
		} 
		catch (Throwable t) 
		{
			t.printStackTrace();
			showMessage(t);
			System.exit(1);
		}
	}
	
    private static final byte[] getBytes(String resourceName) throws MissingResourceException, IOException
    {
    	// A name starting with / is resolved from the classpath root rather than from this class's
    	// package.
    	InputStream is = (new PDF2TIFFInstall()).getClass().getResourceAsStream(resourceName);
    	
    	if (is == null)
    	{
    		//fall back to the file system when not found as a resource.
    		if (!(new File(resourceName)).exists())
    		{
    			// Turns "/install/gpl.txt" into "install/gpl.txt", relative to the working
    			// directory; the slash is kept only when the absolute path itself exists.
    			resourceName = resourceName.substring(1); //strip leading / off.
    		}
    		    		
			// If neither path exists, FileNotFoundException propagates to main.
			FileInputStream fis = new FileInputStream(resourceName);
			BufferedInputStream bis = new BufferedInputStream(fis);

            try
            {
            	//Stay in this try.  When it exits the file is closed in the finally block.
            	return inputStreamToByteArray(bis);
            }
            finally
            {
	        	try 
	        	{
	        		fis.close();
	        	} 
	        	catch (Throwable t) {}            	
            }
    	}
    	
    	// The resource stream is closed by inputStreamToByteArray in its finally block.
    	return inputStreamToByteArray(is);
    }
    
    //-----------------------------------------------------------------------------------------------------
    // Reads the whole stream into a byte array, for when the size of the data is not known beforehand.
    //-----------------------------------------------------------------------------------------------------
    private static final byte[] inputStreamToByteArray(InputStream is) throws IOException
    {
        ByteArrayOutputStream bos = null;
        BufferedInputStream bis = null;
        int BUFFER_SIZE = 8192;

        try
        {
            int availBytes = 0;

            bos = new ByteArrayOutputStream();

            if (is instanceof BufferedInputStream)
            {
                bis = (BufferedInputStream) is;
            }
            else
            {
                bis = new BufferedInputStream(is);
            }

            byte[] fileBuffer = null;

            // The estimate only sizes the buffer; the loop below reads until end of stream
            // whatever this returns.
            availBytes = bis.available();  //Not guaranteed to return the total number of bytes in the stream.

            // For example, 50000 available bytes give a 50000-byte buffer, but each read is still
            // capped at BUFFER_SIZE, so only its first 8192 bytes are filled per call.
            if (availBytes > BUFFER_SIZE && availBytes < 1000000)
            {
                fileBuffer = new byte[availBytes];
            }
            else
            {
                fileBuffer = new byte[BUFFER_SIZE];
            }

            // ----------------------------------------------------
            // read the entire file from the BufferedInputStream.
            //-----------------------------------------------------
            int numBytesRead = 0;
            for(;;)
            {
                // A read may return fewer than 8192 bytes before the end, so only -1 ends the
                // loop.
                numBytesRead = bis.read(fileBuffer, 0, BUFFER_SIZE);

                if (numBytesRead == -1)
                {
                	//we know that we have read all the bytes if the read length is -1.
                	break;
                }

                //only write what was read.
                bos.write(fileBuffer, 0, numBytesRead);
            }

            return bos.toByteArray();
        }
        finally
        {
        	try
        	{
                // The stream is closed here only when the caller passed a BufferedInputStream; a
                // wrapper created above is left, and the original stream is closed below instead.
                if (bis == is)
                {
                    bis.close(); //Also closes underlying input stream.
                }
         	}
        	catch (Throwable t) {}

        	try
        	{
        		if (bos != null) {bos.close();}
        	}
        	catch (Throwable t) {}

        	try
        	{
        		// A second close of an already closed stream is harmless, and any exception is
        		// swallowed so it cannot hide the returned data or an earlier error.
        		is.close(); //close even if an underlying bufferedinputstream.
        	}
        	catch (Throwable t) {}
        }
    }	
    
    private static void writeFile(File f, String fileName) throws IOException
    {
    	// Every packaged file is loaded from /install/ and written under the same name in the
    	// target directory.
    	writeFile(f, fileName, getBytes("/install/" + fileName));
    }
	
    private static void writeFile(File f, String fileName, byte[] bytes) throws IOException
    {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		
		// An existing file of the same name is truncated and overwritten.
		fos = new FileOutputStream(f.getCanonicalPath() + File.separator + fileName);
		bos = new BufferedOutputStream(fos);
    	    	
		try
		{
			bos.write(bytes);
			bos.flush();
		}
		finally
		{
			try
			{
				// Closing the buffered stream flushes it and closes fos; the inner finally still
				// closes fos if that close throws.
				bos.close();
			}
			finally
			{
				fos.close();
			}
		}
    }
    
    private static void showMessage(Throwable t)
    {
    	showMessage(t.getMessage(), "Error");
    }
    
    private static void showMessage(String message, String title)
    {
     	JLabel lblMessage = new JLabel(message);
     	 	 
    	JPanel pnl = new JPanel();
    	
    	lblMessage.setBackground(pnl.getBackground());
    	lblMessage.setBorder(null);
    	// The fixed 400x300 size applies to the label inside the scroll pane, and a JLabel does
    	// not wrap long text.
    	lblMessage.setPreferredSize(new Dimension(400, 300));
    	 	
    	JScrollPane scrollStack = new JScrollPane(lblMessage);

   	    JOptionPane optionPane = new JOptionPane(scrollStack);
   	    
   	    optionPane.setMessageType(JOptionPane.PLAIN_MESSAGE);
   	    optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);
		  
   	    JDialog dialog = optionPane.createDialog(null, title);

   	    // createDialog builds a modal dialog, so this call blocks until the user closes it; main
   	    // therefore waits here before System.exit(0).
   	    dialog.setVisible(true);   	
    }
    
    
    private static void showLicenseAgreement(String fileName) throws IOException
    {
    	byte[] bytes = getBytes("/install/" + fileName);
    	
     	String message = new String("You must agree to the following license agreement to install ES PDF2TIFF.  If you agree, choose option 'Yes'.  If you do not agree, choose option 'No'.\n\n" + new String(bytes));
     	 	     	 	 
    	JTextArea lblMessage = new JTextArea(message);
    	
    	lblMessage.setLineWrap(true);
    	lblMessage.setWrapStyleWord(true);
    	lblMessage.setEditable(false);
    	 	 
    	JPanel pnl = new JPanel();
    	
    	lblMessage.setBackground(pnl.getBackground());
    	lblMessage.setBorder(null);
    	    	    	 	
    	JScrollPane scrollStack = new JScrollPane(lblMessage);
    	scrollStack.setPreferredSize(new Dimension(400, 300));

   	    JOptionPane optionPane = new JOptionPane(scrollStack);
   	    
   	    optionPane.setMessageType(JOptionPane.PLAIN_MESSAGE);
   	    optionPane.setOptionType(JOptionPane.YES_NO_OPTION);
		  
   	    JDialog dialog = optionPane.createDialog(null, "ES PDF2TIFF License Agreement");
   	    
   	    dialog.setVisible(true);
   	    
   	    // A pressed button gives an Integer, while closing the window leaves null, which keeps the
   	    // NO_OPTION default.
   	    Object reslt = optionPane.getValue();
   	    
   	    int result = JOptionPane.NO_OPTION;
   	    
   	    if (reslt != null)
   	    {
   	    	result = (new Integer(reslt.toString())).intValue();
   	    }
   	    
   	    // Every answer other than Yes ends the process with -1 before any file is written.
   	    if (result != JOptionPane.YES_OPTION)
   	    {
   	    	System.exit(-1);
   	    }
    }
       
	private static final void createParentDirectories(File file) throws NullPointerException, IOException, FileNotFoundException
	{
	     File parent = file.getParentFile();
	    
	     // getParentFile returns null for a root or a bare relative name, and then nothing is
	     // created here.
	     if (parent != null && !parent.exists()) 
	     {	    	
	    	 parent.mkdirs();
	     }
	}	
}
