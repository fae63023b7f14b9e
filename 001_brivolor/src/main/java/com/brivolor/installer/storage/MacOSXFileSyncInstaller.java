/*
 * Installs a file-sync background service on Mac OS X in two passes. On the first run, main
 * relaunches this same class under sudo with a -ranAsSudo flag. The elevated run does the work: it
 * writes a homepage, a license and a launch agent plist, unloads the agent through launchctl, and
 * extracts the main archive and the user manual into the application folder while keeping any
 * existing engine XML settings. It then seeds an empty ids file, opens up permissions and reloads
 * the agent. executeProgramUsingConsole runs each external command by polling a
 * ConsoleProcessPanel's text and answering password prompts through the process's standard input.
 */
package com.brivolor.installer.storage;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.io.ArrayUtility;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This Mac OS X installer prepares the local file sync installation on the local drive such 
 * as creating a sync id file.
 */
public final class MacOSXFileSyncInstaller 
{
	

	/**
	 * This method installs the appropriate files to the local drive for the Mac OS X 
	 * File Sync driver/service.
	 * 
	 * @param args This String Array can contain the location of the zip file to install.
	 */
	public static void main(String[] args) 
	{
		
		// Any Throwable raised during the install ends here: it is logged, shown in a friendly
		// error dialog, and the JVM exits with status 1.
		try
		{

			
			String customInstallDir = null;
			String customApp		= null;
			boolean alreadySudo = false;
			String installDir = null;
			String params = "";
			if (args != null && args.length > 0)
			{
				
				// Each argument is appended to params, joined by single spaces; for example
				// {"a.zip","x"} yields "a.zip x".
				for (int i = 0; i < args.length; i++)
				{
					
					if (i > 0)
					{
						
						params = params + " ";
					
					}
				
					params = params + args[i];
					
					// The marker argument is matched case-insensitively and taken out of args, so
					// that after the loop args[0] holds the user's first real argument and not the
					// flag.
					if (args[i].equalsIgnoreCase("-ranAsSudo"))
					{
						
						alreadySudo = true;
						args = (String[])ArrayUtility.removeFromArray(args,i);
						// Stepping the index back makes the loop examine position i again, because
						// the shortened array now holds the next element there; without it, the
						// argument right after the flag would be skipped.
						i--;
					
					}
					
				}
			
			}

			// In the first, unelevated pass, control goes no further than this branch: the
			// relaunched process receives the same arguments plus -ranAsSudo and performs the
			// installation, while this one returns.
			if (!alreadySudo)
			{
				
				runWithJavaAsSudo(args,true);
				return;
			
			}
					
			
			if (alreadySudo)
			{
				
				String os = System.getProperty("os.name");
				// The OS name is lowercased and searched for "mac os" as a substring; any other
				// platform gets a warning dialog and exit status 2 before any file is touched.
				if (os != null && os.toLowerCase().indexOf("mac os") >= 0)
				{
					
					GUIEngine.showMessageDialog("NOTE: For the driver to work properly, you must have Java installed as the JDK, and the 'java' executable must be in the system path.","Image Printer Driver Installer",null,300,100,true);
				
				}
				else {
					
					GUIEngine.showMessageDialog("Warning: This installer only works for Mac OS X.  Please find another installer for your appropriate operating system.","Image Printer Driver Installer",null,300,100,true);
					System.exit(2);
				
				}
			
			}
			
			ResourceReader zipReader = null;
			// A remaining first argument overrides the bundled archive location; with no
			// arguments, the archive packaged on the classpath is used.
			if (args != null && args.length > 0)
			{

				zipReader = new ResourceReader(args[0]);

			}
			else {
				
				zipReader = new ResourceReader("/native/macosx/filesync/es_file_sync.zip");
			
			}
			
			ResourceReader userManualReader = new ResourceReader("/native/macosx/filesync/user_manual.zip");
			ResourceReader homepageReader = new ResourceReader("/native/macosx/filesync/brivolor_software_homepage.html");
			ResourceReader licenseReader = new ResourceReader("/native/macosx/filesync/license.txt");
			ResourceReader plistReader = new ResourceReader("/native/macosx/filesync/com.brivolor.storage.FileSystemStorageSyncEngine.plist");
			
			if (!alreadySudo)
			{
				
				GUIEngine.showMessageDialog("ES File Sync will now install.","ES File Sync Installer",null,300,100,true);
			
			}

			customApp = "ES File Sync.app";
			// This is null when neither Mac folder-lookup API can be reached by reflection.
			installDir = getApplicationFolderPath();
			
			// The comparison ignores case. A null result is replaced by "/Applications" before the
			// warning so the message names a concrete path, and the install then continues at that
			// location whether or not it matched.
			if (installDir == null || !installDir.equalsIgnoreCase("/Applications"))
			{
				
				if (installDir == null)
				{
					installDir = "/Applications";
				}
				GUIEngine.showMessageDialog("Warning: The application path for the installer requires '/Applications'.  Create a symbolic link to the '"+installDir+"' path to assure the product will work correctly.","ES File Sync Installer",300,100);
			
			}	
			
			// The product folder is appended, so "/Applications" becomes "/Applications" plus a
			// separator plus the fixed folder name; every later path is built under it.
			installDir = installDir + File.separator + "ES File Sync";
			
			// Temporary archive copies are created in /var/tmp, because the createTempFile calls
			// below read the directory back through FileUtility.getTempDirectory.
			FileUtility.setTempDirectory("/var/tmp");
			
			byte[] bytes = null;
			
			String homepageFile = installDir + File.separator + "brivolor_software_homepage.html";
			
			bytes = homepageReader.getBytes();
			FileUtility.write(homepageFile,bytes);
			
			bytes = null;
			
			String licenseFile = installDir + File.separator + "license.txt";
			
			bytes = licenseReader.getBytes();
			FileUtility.write(licenseFile,bytes);
			
			bytes = null;
					
			// The launch agent plist goes into the system-wide /Library/LaunchAgents folder.
			// Writing there needs root, which is one reason the work runs in the sudo pass.
			String agentsDir = "/Library/LaunchAgents";
			
			String plistFile = agentsDir + File.separator + "com.brivolor.storage.FileSystemStorageSyncEngine.plist";
			
			bytes = plistReader.getBytes();
			
			try
			{

				// A failure to write the plist propagates to the outer handler, which ends the
				// installer with status 1.
				FileUtility.write(plistFile,bytes);
				
			}
			catch (Exception ex)
			{
				
				throw ex;
				
			}
			
			bytes = null;
			
			// The agent is unloaded before its program files are replaced. The boolean result is
			// not checked, so an unload that reports failure does not stop the install.
			String unloadParams[] = new String[]{"unload",plistFile};
			executeProgramUsingConsole("launchctl",unloadParams);
			
			String zipFile = null;
			// createTempFile picks a unique name with the given prefix and the .zip suffix inside
			// the temp directory, so repeated runs do not collide.
			zipFile = File.createTempFile("es_file_sync",".zip",new File(FileUtility.getTempDirectory())).getCanonicalPath();
			bytes = zipReader.getBytes();
			FileUtility.write(zipFile,bytes);
		
			bytes = null;
			
			String userManFile = null;
			userManFile = File.createTempFile("user_manual",".zip",new File(FileUtility.getTempDirectory())).getCanonicalPath();
			bytes = userManualReader.getBytes();
			FileUtility.write(userManFile,bytes);
		
			bytes = null;
			
			// These point at engine settings files that a previous install may have left inside
			// the bundle's Contents/Resources folder; the archive extraction below would overwrite
			// them.
			File oldRemoteEngineXml = new File(installDir+File.separator+customApp+File.separator+"Contents"+File.separator+"Resources"+File.separator+"Remote Storage Engine.xml");
			File oldFileSyncEngineXml = new File(installDir+File.separator+customApp+File.separator+"Contents"+File.separator+"Resources"+File.separator+"File System Storage Sync Engine.xml");

			try
			{
				
				// Each existing settings file is copied to a sibling with ".backup" appended. A
				// missing file is set to null so that the finally block knows there is nothing to
				// restore.
				if (oldRemoteEngineXml != null && oldRemoteEngineXml.exists())
				{
					
					FileUtility.copy(oldRemoteEngineXml,oldRemoteEngineXml.getCanonicalPath()+".backup");
				
				}
				else {
					
					oldRemoteEngineXml = null;
				
				}
				
				if (oldFileSyncEngineXml != null  && oldFileSyncEngineXml.exists())
				{
					
					FileUtility.copy(oldFileSyncEngineXml,oldFileSyncEngineXml.getCanonicalPath()+".backup");
				
				}
				else {
					
					oldFileSyncEngineXml = null;
				
				}

				try	{
	
					// The archive is extracted over the install folder. An IOException is
					// rewrapped with the temp archive path in the message so the failure dialog
					// shows which file failed.
					CompressionUtility.unzipFile(zipFile,installDir);
					
				}
				catch (IOException ioe)	{
						
					throw new DataResourceException("An error occurred while trying to unzip '"+zipFile+"': "+ioe.getMessage(),ioe);
					
				}
				
				// Failing to delete the temp archive is only logged, so the install still goes on.
				try {
					
					File zipToDelete = new File(zipFile);
					zipToDelete.delete();
					
				}
				catch (Throwable ioe2) {
					
					Engine.log(ioe2);
					
				}
				
				// The user manual archive is extracted into the same install folder, and its temp
				// copy is deleted afterwards without checking the result.
				CompressionUtility.unzipFile(userManFile,installDir);
				new File(userManFile).delete();
				
				String parms0[] = null;
				byte[] result = null;
			}
			finally {
				
				// Restore the existing engine settings over the ones from the archive
				if (oldRemoteEngineXml != null)
				{
					
					// Because this runs in finally, the backed-up settings are copied back even
					// when extraction throws, replacing whatever the archive wrote. The ".backup"
					// copies remain on disk.
					FileUtility.copy(oldRemoteEngineXml.getCanonicalPath()+".backup",oldRemoteEngineXml);
					
				}
				
				if (oldFileSyncEngineXml != null)
				{
					
					FileUtility.copy(oldFileSyncEngineXml.getCanonicalPath()+".backup",oldFileSyncEngineXml);
					
				}
				
			}
			
			// The engine's data folder lives inside the application bundle's Resources folder; it
			// is created if the archive did not supply it.
			String baseDir = installDir+File.separator+customApp+File.separator+"Contents"+File.separator+"Resources";
			String engineDir = baseDir + File.separator + "File System Storage Sync Engine";
			if (!new File(engineDir).exists())
			{
		
				FileUtility.createDirectory(engineDir);
						
			}
				
			String idsFile = baseDir + File.separator + "File System Storage Sync Engine" + File.separator + "ids.essync";
			// An empty XML array is written only when no ids file exists, so sync entries from an
			// earlier install are kept across reinstalls.
			if (!new File(idsFile).exists())
			{

				bytes = "<com.brivolor.storage.SyncItem-array></com.brivolor.storage.SyncItem-array>".getBytes();
				FileUtility.write(idsFile,bytes);
				
			}
			
			// chmod runs recursively (-R), follows symbolic links (-L) and sets mode 777 on the
			// whole install folder; the trailing separator makes the target the folder's contents
			// path.
			String chmodParams[] = new String[]{"-R","-L","777",installDir+File.separator};
			executeProgramUsingConsole("chmod",chmodParams);
			
			// The agent is loaded only after every file is in place, so the service starts against
			// the newly installed bundle.
			String loadParams[] = new String[]{"load",plistFile};
			executeProgramUsingConsole("launchctl",loadParams);
	
			GUIEngine.showMessageDialog("Installation is complete!","ES File Sync Installer",null,300,100,true);
			// An explicit exit ends the JVM even though the Swing dialogs shown earlier started
			// AWT threads.
			System.exit(0);

		}
		catch (Throwable t)	{
			
			Engine.log(t);
			GUIEngine.showFriendlyErrorDialog(t,"ES File Sync Installer");
			System.exit(1);

		}

	}



	/**
	 * 
	 * This method will execute the jar as a sudo command in Mac OS X.
	 * 
	 * @param addParms Additional parameters passed on to the relaunched installer.
	 * @param restart Currently unused.
	 * @throws IOException If an I/O error occurs.
	 * @throws DataResourceException If a Data Resource error occurs.
	 */
	private static void runWithJavaAsSudo(String[] addParms, boolean restart) throws IOException, DataResourceException 
	{
	
		
		// The installer jar is looked for by its bare name in the current directory, then under
		// its alternate name, and then under both names inside the working directory. The
		// exception is thrown only when the working directory is known and neither jar is found
		// there.
		String jarPath = "es_macosx_filesync.jar";
		if (!FileUtility.exists(jarPath))
		{
		
			jarPath = "es_macosx_filesync_background.jar";
		
		}
		
		if (!FileUtility.exists(jarPath))
		{
		
			String workingDir = FileUtility.getWorkingDirectory();
			if (workingDir != null && workingDir.length() > 0)
			{
			
				jarPath = workingDir + File.separator + "es_macosx_filesync.jar";
				if (!FileUtility.exists(jarPath))
				{
					
					jarPath = workingDir + File.separator + "es_macosx_filesync_background.jar";
					if (!FileUtility.exists(jarPath))
					{
						
						throw new DataResourceException("Could not execute installer as sudo because 'es_macosx_filesync.jar' nor 'es_macosx_filesync_background.jar' could be found.");
					
					}
				
				}
			
			}
		
		}
		
		// sudo -S reads the password from standard input, which is why executeProgramUsingConsole
		// writes the typed password into the process's output stream. The apple.awt.UIElement
		// property runs the relaunched Java process as a UI element without a Dock icon, and
		// -ranAsSudo sends main into its elevated branch.
		String sudoParams[] = new String[] {"-S",
											"java",
											"-cp",
											jarPath,
											"-Dapple.awt.UIElement=true",
											"com.brivolor.installer.storage.MacOSXFileSyncInstaller",
											"-ranAsSudo"																					
											};
		
		// The original arguments are appended after the flag; for example, {"x.zip"} produces "...
		// -ranAsSudo x.zip", so the elevated run still finds the archive path at args[0] once the
		// flag is removed.
		if (addParms != null && addParms.length > 0)
		{
			
			String allParams[] = new String[sudoParams.length + addParms.length];
			System.arraycopy(sudoParams,0,allParams,0,sudoParams.length);
			System.arraycopy(addParms,0,allParams,sudoParams.length,addParms.length);
			sudoParams = allParams;
			
		}
		
		// The joined command line is only printed to standard output.
		String commandLine = "";
		for (int i = 0; i < sudoParams.length; i++)
		{
			
			if (i > 0)
			{
				commandLine += " ";
			}
			
			commandLine += sudoParams[i];
			
		}
		
		System.out.println("Executing with Java as Sudo: " + commandLine);
		// The result is ignored; main returns right after this call, leaving the installation to
		// the sudo child process.
		executeProgramUsingConsole("sudo",sudoParams);
	
	}



	/**
	 * This method executes an operating system console program.
	 * 
	 * @param program This String contains the command to run.
	 * @param parameters This String Array contains the parameters to pass to the command.
	 * @return Returns true if no errors occurred.
	 * @throws DataResourceException If a Data Resource error occurs.
	 */
	public static boolean executeProgramUsingConsole(String program, String[] parameters)
	throws DataResourceException
	{
		
		try
		{

			// Only the program is checked for null; parameters are passed to
			// ConsoleProcessExecutor as given.
			if (program == null)	{
				
				throw new DataResourceException("Please supply a valid console program to execute.");
						
			}
			
			ConsoleProcessExecutor processExecutor = new ConsoleProcessExecutor(program,parameters);
			processExecutor.setWriteToStandardStream(true);
			
			ConsoleProcessPanel processPanel = new ConsoleProcessPanel(processExecutor);
					      
			String val = null;
			boolean wroteOnce = false;
			
		    processExecutor.addConsoleProcessListener(processPanel);
		    processExecutor.start(false);
		    String password = null;
		    JFrame jf = null;
		    String lastOut = null;
		    // The process output is polled every 10 ms until the panel reports the process
		    // finished. Password prompts are answered from inside this loop while the process
		    // waits.
		    while (true)
		    {
		    
		    	val = processPanel.getText();
		    	if (val != null)
		    	{
			    	
			    	// lastOut holds the text printed last, so the accumulated output is echoed to
			    	// the console only when it changes.
			    	if (val != null && lastOut == null)
			    	{
			    		
			    		System.out.println(val);
			    		lastOut = val;
			    	
			    	}
			    	
			    	if (val != null && !val.equals(lastOut))
			    	{
			    		
			    		System.out.println(val);
						lastOut = val;
			    	
			    	}
			    	
			    	// These texts are matched in lowercase output. "no tty present" and "unknown
			    	// uid" each end the installer with an error dialog and status 2 instead of
			    	// returning.
			    	if (val.toLowerCase().indexOf("no tty present") >= 0)
			    	{
			    		
			    		GUIEngine.showErrorDialog("Please install a JDK and make sure the JAR file is opened with that version of Java.");
			    		System.exit(2);
			    		
			    	}
		    		else if (val.toLowerCase().indexOf("unknown uid") >= 0)
			    	{
			    		
			    		GUIEngine.showErrorDialog("There is a problem with the current user logged in.  Please try rebooting and then launching the installer again.");
			    		System.exit(2);
			    		
			    	}
			    	else if (val.toLowerCase().indexOf("password:") >= 0)
			    	{
			    																																																												
			    		// The first prompt is answered through a modal dialog. A second prompt
			    		// seen after the answer means the password was asked for again, and the
			    		// method returns false.
			    		if (!wroteOnce)
			    		{
			
					    	JPanel outerPanel = new JPanel();
					    	outerPanel.setLayout(new BorderLayout());
					    	
					 	    JPanel userPanel = new JPanel();					 	    
							userPanel.setLayout(new BorderLayout());
							JLabel userLabel = new JLabel("User Name:           ");
							userPanel.add("West",userLabel);

							JTextField userField = new JTextField();
							userField.setColumns(20);
							userPanel.add("East",userField);
							String userName = "";
							userField.setText(userName);
							
							JPanel passwordPanel = new JPanel();	
							passwordPanel.setLayout(new BorderLayout());
							JLabel passwordLabel = new JLabel("Admin Password:           ");
							passwordPanel.add("West",passwordLabel);
	
							JPasswordField passwordField = new JPasswordField();
							passwordField.setColumns(20);
							passwordPanel.add("East",passwordField);
				 	    			
							outerPanel.add("Center",passwordPanel);
	
							JScrollPane scrollPane = new JScrollPane(outerPanel);
							
							JOptionPane optionPane = new JOptionPane(scrollPane);
							
							String buttons[] = new String[]{"Ok","Cancel"};
							optionPane.setOptions(buttons);
							
							if (buttons.length > 0 && buttons[0] != null)
							{
								optionPane.setInitialValue(buttons[0]);
							}
							
							optionPane.setMessage(scrollPane);
							// Because the dialog is modal, setVisible blocks until the user
							// presses a button or closes it, after which getValue holds the chosen
							// option.
							JDialog dialog = optionPane.createDialog(scrollPane,"Please Authenticate To Continue Install");
							dialog.setModal(true);
					
							dialog.setVisible(true);
							Object o = optionPane.getValue();
							dialog.dispose();
							
							// Pressing Cancel, or closing the dialog so that no value is set, ends
							// the installer with status 0.
							if (o != null)
							{
								
								if (o.equals(buttons[0]))
								{
									
									password = passwordField.getText();
								
								}
								else {
									
									System.exit(0);
								
								}
								
							}
							else {
								
								System.exit(0);
							
							}
									    		
			    			wroteOnce = true;
			    			// The panel text is cleared before the password is sent; otherwise the
			    			// next poll would still see the old "password:" text and take the
			    			// return-false branch.
			    			processPanel.setText("");
			    			
			    			// Pass the password to the waiting process
			    			Process proc = processPanel.getProcess();		    	
			    			if (proc != null)
			    			{
			    				
			    				OutputStream outs = proc.getOutputStream();
			    				
			    				// A line separator is appended so that sudo -S reads one complete
			    				// line as the password.
			    				password += ResourceReader.getLineSeparator();
					    		outs.write(password.getBytes());
					    		outs.flush();
				    	
			    			}
				    	
			    		}
			    		else {
			    			
			    			return false;
			    			
			    		}

			    	}
			    	
		    	}
		    	
				// Only exit value 1 is reported as false. Any other exit value, for example 0 or
				// 2, returns true.
				if (processPanel.isFinished())
				{

					int ev = processExecutor.getExitValue();
					if (ev == 1)
					{
						
						processPanel.setText("");
						return false;
					
					}
					
					if (jf != null)
					{
						
						jf.dispose();
					
					}
					return true;
					
				}
				
				Thread.sleep(10);
				
		    }

		}
		catch (DataResourceException t)
		{
			
			throw t;
			
		}
		catch (Throwable t)
		{
			
			throw new DataResourceException(t.getMessage(),t); 
			
		}
		
	}
	
	
	
	/**
	 * This method executes an operating system console program, optionally asking the user for a password when the program requests one.
	 * 
	 * @param program This String contains the 'chmod' program reference.
	 * @param parameters This String Array contains the parameters to pass to the program.
	 * @param sudoCheck This is true to request the user to enter the admin password during the operation of this method.
	 * @param runningAsSudo Currently unused.
	 * @param runningWithJava Currently unused.
	 * @param restart Currently unused.
	 * @throws DataResourceException If a Data Resource error occurs.
	 */	
	public static void chmod(String program, String[] parameters,
												boolean sudoCheck,
												  boolean runningAsSudo,
												  boolean runningWithJava,
												  boolean restart)
	throws DataResourceException
	{
		
		try
		{
	
			// A null parameter array makes the call return without running anything, while a null
			// program is an error.
			if (parameters == null) { return; }
				
			if (program == null)	{
					
				throw new DataResourceException("Please supply a valid console program to execute.");
							
			}
				
			String password = null;
			ConsoleProcessExecutor processExecutor = new ConsoleProcessExecutor(program,parameters);
			processExecutor.setWriteToStandardStream(true);

			ConsoleProcessPanel processPanel = new ConsoleProcessPanel(processExecutor);
				
		    processExecutor.addConsoleProcessListener(processPanel);
			processExecutor.start();
			
		    while (true)
		    {
		    
		    	// With sudoCheck set, the inner loop polls every 10 ms until the process finishes
		    	// or one password prompt has been handled. With it cleared, only the outer 100 ms
		    	// loop runs, waiting for the process to finish.
		    	if (sudoCheck)
		    	{
		    		
		    		do
		    		{
				
				    	String val = processPanel.getText();
				    	if (val != null && val.length() > 0)
				    	{
				    		
					    	// Here "no tty present" only shows the error and returns to the
					    	// caller, while "unknown uid" ends the JVM with status 2.
					    	if (val.toLowerCase().indexOf("no tty present") >= 0)
					    	{
					    	
					    		GUIEngine.showErrorDialog("Please install a JDK and make sure the JAR file is opened with that version of Java.");
					    		return;
					    		
					    	}
					    	else if (val.toLowerCase().indexOf("unknown uid") >= 0)
					    	{
					    		
					    		GUIEngine.showErrorDialog("There is a problem with the current user logged in.  Please try rebooting and then launching the installer again.");
					    		System.exit(2);
					    		
					    	}
						    else if (val.toLowerCase().indexOf("password:") >= 0)
					    	{
										    		 
					    		System.out.println("Prompting for password inside "+program+"...");
								
								JPanel passwordPanel = new JPanel();
								passwordPanel.setLayout(new BorderLayout());
								JLabel passwordLabel = new JLabel("Password:           ");
								passwordPanel.add("West",passwordLabel);
						
								JPasswordField passwordField = new JPasswordField();
								passwordField.setColumns(20);
								
								passwordPanel.add("East",passwordField);
						    		
								JScrollPane scrollPane = new JScrollPane(passwordPanel);
								
								JOptionPane optionPane = new JOptionPane();
								String buttons[] = new String[]{"Ok"};
								optionPane.setOptions(buttons);
								
								if (buttons.length > 0 && buttons[0] != null)
								{
									optionPane.setInitialValue(buttons[0]);
								}
								
								optionPane.setMessage(scrollPane);
								// The dialog offers only Ok; closing it leaves the password null,
								// so nothing is written to the process.
								JDialog dialog = optionPane.createDialog(passwordPanel,"Please Authenticate To Continue Install");
								dialog.setModal(true);
								
								dialog.setVisible(true);
								Object o = optionPane.getValue();
								dialog.dispose();
								
								if (o != null)
								{
							
									if (o.equals(buttons[0]))
									{
									
						    			password = passwordField.getText();
						    		
									}
				    			
								}
							    	  				    
								// Leaving the inner loop after a prompt lets the password be
								// written below while the process is still waiting for it.
								break;
	
							}
					    	
				    	}
				    	
				    	Thread.sleep(10);
			    	
		    		}
		    		while (!processPanel.isFinished());
		    		
					// The password is sent once and then nulled. The panel text is cleared first,
					// so the next pass reacts only to a new prompt.
					if (password != null)
					{
						
						// Pass the password to the waiting process
						Process proc = processPanel.getProcess();		    	
						if (proc != null)
						{
							
							processPanel.setText("");
						
							OutputStream outs = proc.getOutputStream();
							password += ResourceReader.getLineSeparator();
							outs.write(password.getBytes());
							outs.flush();
							password = null;
					    
						}
						
					}
		    	
		    	}
				
				// Once the process has finished, the collected output is printed with the program
				// name and the method returns.
				if (processPanel.isFinished())
				{
	
					String val = processPanel.getText();
					if (val != null) { System.out.println(program+" result: "+val); }
					
					return;
					
				}
				
				Thread.sleep(100);
				
		    }

		}
		catch (DataResourceException t)
		{
			
			throw t;
			
		}
		catch (Throwable t)
		{
			
			throw new DataResourceException(t.getMessage(),t); 
			
		}
		
	}



	/**
	 * This method executes an operating system console program.
	 * 
	 * @param program This String contains the command to run.
	 * @param parameters This String Array contains the parameters to pass to the command.
	 * @throws DataResourceException If a Data Resource error occurs.
	 */	
	public static void chmod(String program, String[] parameters)
			throws DataResourceException
			{
				
				try
				{
					
					// The checks and startup match the six-argument overload, but this version
					// always watches for password prompts and has no "unknown uid" branch.
					if (parameters == null) { return; }
						
					if (program == null)	{
							
						throw new DataResourceException("Please supply a valid console program to execute.");
									
					}
						
					String password = null;
					ConsoleProcessExecutor processExecutor = new ConsoleProcessExecutor(program,parameters);
					processExecutor.setWriteToStandardStream(true);
						
					System.out.println("Executing "+program+"...");
		
					ConsoleProcessPanel processPanel = new ConsoleProcessPanel(processExecutor);
						
				    processExecutor.addConsoleProcessListener(processPanel);
					processExecutor.start();
					
					while (true)
					{
					
					    while (true)
					    {
							
					    	String val = processPanel.getText();
					    	if (val != null)
					    	{
					    		
						    	// "no tty present" returns silently here, without any dialog.
						    	if (val.toLowerCase().indexOf("no tty present") >= 0)
						    	{
						    	
						    		return;
						    		
						    	}
							    if (val.toLowerCase().indexOf("password:") >= 0)
						    	{
													    		 
						    		System.out.println("Asking for password inside "+program+"...");
									
									JPanel passwordPanel = new JPanel();
									passwordPanel.setLayout(new BorderLayout());
									JLabel passwordLabel = new JLabel("Password:           ");
									passwordPanel.add("West",passwordLabel);
							
									JPasswordField passwordField = new JPasswordField();
									passwordField.setColumns(20);
									
									passwordPanel.add("East",passwordField);
							    		
									JScrollPane scrollPane = new JScrollPane(passwordPanel);
									
									JOptionPane optionPane = new JOptionPane();
									String buttons[] = new String[]{"Ok"};
									optionPane.setOptions(buttons);
									
									if (buttons.length > 0 && buttons[0] != null)
									{
										optionPane.setInitialValue(buttons[0]);
									}
									
									optionPane.setMessage(scrollPane);
									JDialog dialog = optionPane.createDialog(passwordPanel,"Please Authenticate To Continue Install");
									dialog.setModal(true);
									
									dialog.setVisible(true);
									Object o = optionPane.getValue();
									dialog.dispose();
									
									if (o != null)
									{
								
										if (o.equals(buttons[0]))
										{
										
							    			password = passwordField.getText();
							    		
										}
					    					 
									}
									
									break;
					
						    	}
						    	
					    	}
							
							Thread.sleep(10);
							
							// The inner loop ends either after a prompt has been answered or once
							// the process has finished.
							if (processPanel.isFinished())
							{
								
								break;
								
							}
							
					    }
						
						// The typed password plus a line separator goes to the process's standard
						// input. The panel text is not cleared here, unlike the six-argument
						// overload.
						if (password != null)
						{
							
							// Pass the password to the waiting process
							Process proc = processPanel.getProcess();		    	
							if (proc != null)
							{
							
								OutputStream outs = proc.getOutputStream();
								password += ResourceReader.getLineSeparator();
								outs.write(password.getBytes());
								outs.flush();
						    
							}
							
						}
						
						// The outer loop re-polls every 100 ms and returns as soon as the process
						// has finished.
						if (processPanel.isFinished())
						{
							
							return;
							
						}
						
						Thread.sleep(100);
					
					}

				}
				catch (DataResourceException t)
				{
					
					throw t;
					
				}
				catch (Throwable t)
				{
					
					throw new DataResourceException(t.getMessage(),t); 
					
				}
				
			}


	
	/**
	 * This method gets a path to a folder defined by the operating system based
	 * on the integer passed into this method.
	 * 
	 * @param folderKind
	 *            This int relates to what type of folder path to return.
	 * @return Returns the path of the folder, or null if it cannot be determined.
	 */
	public static String getFolderPath(int folderKind)
	{

		try {

			// Mac-specific classes are reached by reflection so this class loads and runs on JVMs
			// that lack them. The first attempt calls the static findFolder(int) and returns its
			// String result.
			Class clazz = Class.forName("com.apple.eio.FileManager");
			
			Method m = clazz.getMethod("findFolder",new Class[] { int.class });
			return (String) (m.invoke(null, new Object[] { new Integer(
					folderKind) }));
		
		}
		catch (Throwable t) {

			try {

				// If the first lookup throws anything, a second API is tried: an MRJOSType is
				// built from the same int and passed to the static findFolder, and the returned
				// File is made canonical.
				Class clazz = Class.forName("com.apple.mrj.MRJFileUtils");
				Class macOsTypeClazz = Class.forName("com.apple.mrj.MRJOSType");
				Constructor c = macOsTypeClazz.getConstructor(new Class[] { int.class });
				
				Object macOsType = c.newInstance(new Object[] { new Integer(
						folderKind) });
				
				Method m = clazz.getMethod("findFolder",new Class[] { macOsTypeClazz });
				return ((File) m.invoke(null, new Object[] { macOsType }))
						.getCanonicalPath();
			
			}
			catch (Throwable t1) {

				// When both lookups fail, null is returned, and main then falls back to
				// "/Applications".
				return null;
			
			}
		
		}
	
	}
	
	
	
	/**
	 * This method returns the default application folder for the Mac OS X operating system.
	 */
	public static String getApplicationFolderPath()
	{

		// Four-character code 'apps'
		int kApplicationFolder = 1634758771;
		// The folder-kind code goes to getFolderPath, so the result is the OS-reported application
		// folder or null when neither API is available.
		return getFolderPath(kApplicationFolder);
	
	}
	
	
}
