/*
 * Installs a macOS product bundle. It finds the Applications folder through reflective calls to
 * Apple file APIs and writes three bundled text and HTML resources into an "ES Picture Finder"
 * subfolder. It then copies the engine and manual archives to temp files, unzips them into that
 * subfolder, and runs sudo commands through chmod to refresh credentials and loosen permissions
 * recursively. chmod mirrors a console process into a ConsoleProcessPanel, polls that text for a
 * password prompt, and writes the typed password to the process's standard input. Any failure in
 * main is logged, shown in a friendly dialog, and ends with exit status 1.
 */
package com.brivolor.installer.printer;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.io.CompressionUtility;
import com.brivolor.io.ConsoleProcessExecutor;
import com.brivolor.io.ConsoleProcessPanel;
import com.brivolor.io.FileUtility;
import com.brivolor.io.ResourceReader;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

/**
 * Installs the product into a folder under the Applications folder, unpacks the engine archive
 * there, and then opens up permissions with sudo. The success path ends the JVM with
 * System.exit(0) and the error path with System.exit(1).
 */
public final class MacOSXPictureFinderEngineInstaller {

    /**
     * An optional first argument replaces the engine archive's resource path; the manual,
     * homepage, license and order resources are always the bundled ones.
     */
    public static void main(String[] args) {
        try {
			ResourceReader engineReader = null;

			if (args != null && args.length > 0)
				engineReader = new ResourceReader(args[0]);
			else
				engineReader = new ResourceReader("/native/macosx/picture_finder/demo_picture_finder_engine.zip");
			
			ResourceReader manualReader = new ResourceReader("/native/macosx/picture_finder/user_manual.zip");
			ResourceReader homepageReader = new ResourceReader("/native/macosx/picture_finder/brivolor_software_homepage.html");
			ResourceReader licenseReader = new ResourceReader("/native/macosx/picture_finder/license.txt");
			ResourceReader orderReader = new ResourceReader("/native/macosx/picture_finder/order_es_picture_finder_engine.html");

			String installDir = null;
			String customApp = null;
			
			 customApp = "ES Picture Finder.app";
			
			// /Applications
			installDir = getApplicationFolderPath();

			// A null lookup becomes "/Applications" and still triggers the warning; any other
			// non-matching path also only warns, and installation continues into that path.
			if (installDir == null || !installDir.equalsIgnoreCase("/Applications"))	{
				if (installDir == null) {
					installDir = "/Applications";
				}
				GUIEngine.showMessageDialog("Warning: The application path for the installer requires '/Applications'.  Create a symbolic link to the '" + 
				installDir + "' path to assure the product will work correctly.", "Picture Finder Installer", 300, 100);
			}
			
			
			// Every later write and extraction targets this subfolder, e.g. "/Applications"
			// becomes "/Applications/ES Picture Finder".
			installDir = installDir + File.separator + "ES Picture Finder";
			
			// The temp archives created below use this directory through
			// FileUtility.getTempDirectory().
			FileUtility.setTempDirectory("/private/tmp");
			
			byte[] bytes = null;
			
			String homepageFile = installDir + File.separator + "brivolor_software_homepage.html";
			bytes = homepageReader.getBytes();
			FileUtility.write(homepageFile, bytes);
			bytes = null;
			
			String licenseFile = installDir + File.separator + "license.txt";
			bytes = licenseReader.getBytes();
			FileUtility.write(licenseFile, bytes);
			bytes = null;
			
			String orderFile = installDir + File.separator + "order_es_picture_finder_engine.html";
			bytes = orderReader.getBytes();
			FileUtility.write(orderFile, bytes);
			bytes = null;
			
			
			
			// "sudo -v" refreshes sudo's cached credentials; each of these calls only logs a
			// failure, so installation goes on even if authentication fails here.
			String[] sudoParams = new String[1];
			sudoParams[0] = "-v";
			
			try {
				chmod("sudo", sudoParams);
			} catch (Throwable t) {
				Engine.log(t);
			}
			
			
			String zipFile = null;

			// The archives are copied out of the resources to uniquely named temp files because
			// CompressionUtility.unzipFile reads from a file path.
			zipFile = File.createTempFile("demo_picture_finder_engine", ".zip", new File(FileUtility.getTempDirectory())).getAbsolutePath();
			bytes = engineReader.getBytes();

			FileUtility.write(zipFile, bytes);

			bytes = null;
			
			String userManFile = null;
			userManFile = File.createTempFile("user_manual", ".zip", new File(FileUtility.getTempDirectory())).getAbsolutePath();
			bytes = manualReader.getBytes();
			FileUtility.write(userManFile, bytes);
			bytes = null;
			


			
			// IOExceptions, including an entry that would land outside installDir, are rethrown as
			// DataResourceException naming the archive, which the outer catch then reports.
			try {
				CompressionUtility.unzipFile(zipFile, installDir);
			} catch (IOException ioe) {
				throw new DataResourceException("An error occurred while trying to unzip '" + zipFile + "': " + ioe.getMessage(), ioe);
			}
			
			try {
				CompressionUtility.unzipFile(userManFile, installDir);
			} catch (IOException ioe) {
				throw new DataResourceException("An error occurred while trying to unzip '" + userManFile + "': " + ioe.getMessage(), ioe);
			}
			
			
			try {
				chmod("sudo", sudoParams);
			} catch (Throwable t) {
				Engine.log(t);
			}
			
			
			// The temp archives are removed only after both extractions; the boolean results of
			// delete are ignored and any throwable is just logged.
			try {
				File f = new File(zipFile);
				
				f.delete();
				new File(userManFile).delete();
				
			} catch(Throwable ioe) {
				Engine.log(ioe);
			}

			
			try {
				chmod("sudo", sudoParams);
			} catch (Throwable t) {
				Engine.log(t);
			}
			
			String[] parms0 = null;
			byte[] result = null;

			

			try {
				chmod("sudo", sudoParams);
			} catch (Throwable t) {
				Engine.log(t);
			}
			


			// -S makes sudo read the password from standard input, which chmod supplies if a
			// prompt appears; -R -L recurse and follow symbolic links; "a+rx,go-w" grants everyone
			// read and execute and removes write for group and others.
			String[] chmodParams = new String[] {
				"-S",
				"chmod",
				"-v",
				"-R",
				"-L",
				"a+rx,go-w",
				installDir + File.separator
			};

			// Unlike the "-v" calls this one is not guarded, so a nonzero exit status aborts to
			// the outer catch and exit status 1.
			chmod("sudo", chmodParams);
			
			
			
			
			GUIEngine.showMessageDialog("Installation is complete!", "Picture Finder Installer", null, 300, 100, true);
			
			System.exit(0);
        } catch(Throwable t) {
        	Engine.log(t);
        	
        	GUIEngine.showFriendlyErrorDialog(t, "Picture Finder Installer");
        	
        	System.exit(1);
        }
    }


	/**
	 * Runs program with parameters and returns once the process has exited with status 0. A null
	 * program, a nonzero status or any other throwable ends in a DataResourceException; other
	 * throwables are wrapped with their message.
	 */
	public static void chmod(final String program, final String[] parameters) throws DataResourceException  {
		try {
			if (program == null) {
				throw new DataResourceException("Please supply a valid console program to execute.");
			}

			String password = null;

	        ConsoleProcessExecutor cpe = new ConsoleProcessExecutor(program, parameters);
			cpe.setWriteToStandardStream(true);

	        // Registering the panel as a listener lets it accumulate the process output that the
	        // loop below polls.
	        ConsoleProcessPanel cp = new ConsoleProcessPanel(cpe);
	        cpe.addConsoleProcessListener(cp);

	        cpe.start();

	        
	        // Checks every 10 ms and stops at the first output containing "password:" in any case,
	        // or when the panel reports the process finished; after a prompt, the loop does not
	        // wait for the process.
	        while(true) {
	        	// check for the password:
	        	String val = cp.getText();
	        	
	        	// if there is a password prompt, ask the user for the password:
	        	if (val != null && val.toLowerCase().indexOf("password:") >= 0) {
	                    JPanel panel = new JPanel();
	                    panel.setLayout(new BorderLayout());
	                    JLabel label = new JLabel("Password:           ");
	                    panel.add("West", label);
	                    JPasswordField passwordField = new JPasswordField();
	                    passwordField.setColumns(20);
	                    panel.add("East", passwordField);

	                    JScrollPane scrollPane = new JScrollPane(panel);
	                    // The modal option pane offers only "Ok"; if the dialog is closed any
	                    // other way, the value differs from "Ok", password stays null, and nothing
	                    // is written to the process.
	                    JOptionPane optionPane = new JOptionPane();

	                    String[] buttons = new String[]{"Ok"};
	                    optionPane.setOptions(buttons);

	                    if (buttons.length > 0 && buttons[0] != null)	{
	                            optionPane.setInitialValue(buttons[0]);
	                    }

	                    optionPane.setMessage(scrollPane);
	                    JDialog dialog = optionPane.createDialog(panel, "Please Authenticate To Continue Install");
	                    dialog.setModal(true);
	                    dialog.setVisible(true);

	                    Object value = optionPane.getValue();
	                    dialog.dispose();

	                    if (value != null && value.equals(buttons[0])) {
	                            password = passwordField.getText();
	                    }
	        		break;
	        	} else {
		        	Thread.sleep(10);
		        	
		        	if (cp.isFinished()) {
		        		break;
		        	}
	        	}

	        }

	        
	        
	        // Whatever output has accumulated so far is logged when non-empty.
	        String result = cp.getText();

	        if (result != null && result.length() > 0) {
	        	Engine.log(result);
	        }

	        if (password != null) {
	        	Process proc = cp.getProcess();

	        	if (proc != null) {
	        		OutputStream outs = proc.getOutputStream();

	        		// The line separator ends the input line so that sudo -S reads the password as
	        		// one complete line.
	        		password = password + ResourceReader.getLineSeparator();
	        		outs.write(password.getBytes());
	        		outs.flush();
	        	}
	        }

	        // Closing standard input signals end of input; waitFor then blocks until exit, and a
	        // nonzero status becomes e.g. "sudo exited with status 1.".
	        Process finished = cp.getProcess();
	        if (finished != null) {
	        	finished.getOutputStream().close();
	        	if (finished.waitFor() != 0) {
	        		throw new DataResourceException(program + " exited with status " + finished.exitValue() + ".");
	        	}
	        }
		} catch(DataResourceException t) {
			// Rethrown as is, so the catch below does not wrap its own exceptions a second time.
			throw t;
		} catch(Throwable t) {
			throw new DataResourceException(t.getMessage(), t);
		}
	}    
	
	
	/**
	 * Tries com.apple.eio.FileManager.findFolder(int) first and then the MRJFileUtils/MRJOSType
	 * pair. Each attempt swallows every throwable, such as a missing class, and null is returned
	 * when both fail.
	 */
	public static String getFolderPath(int folderKind) {
		try {
			Class clazz = Class.forName("com.apple.eio.FileManager");
			Method m = clazz.getMethod("findFolder", new Class[] { int.class });
			
			return (String)m.invoke(null, new Object[] { Integer.valueOf(folderKind) });
			
		} catch(Throwable t) {
			
		}
		try {
			Class clazz = Class.forName("com.apple.mrj.MRJFileUtils");
			Class macOsTypeClazz = Class.forName("com.apple.mrj.MRJOSType");
			Constructor c = macOsTypeClazz.getConstructor(new Class[] { int.class });
			Object macOsType = c.newInstance(new Object[] { Integer.valueOf(folderKind) });
			Method m = clazz.getMethod("findFolder", new Class[] { macOsTypeClazz });
			
			// This older API returns a File, so its canonical path is returned to match the String
			// from the first attempt.
			return ((File)m.invoke(null, new Object[] { macOsType })).getCanonicalPath();
		}
		catch(Throwable t) {
		}
		
		return null;
	}
	
	
	public static String getApplicationFolderPath()	{
		int kApplicationFolder = 1634758771; // hex value 0x61707073 ('apps')

		return getFolderPath(kApplicationFolder);
	}

}
