/*
 * Reads the bundled files and archives, unpacks them into a product subfolder of the application
 * folder, and grants read and execute access. The application folder comes from
 * getApplicationFolderPath, which falls back to /Applications with a warning when the platform
 * gives nothing. The three plain files are written straight into that subfolder. The two zip
 * resources are first copied to temp files under /private/tmp, then unzipped there and deleted.
 * Between these steps, "sudo -v" is run through chmod(), which watches the process output for a
 * password prompt and answers it from a modal Swing dialog. A recursive chmod 755 runs last.
 */
package com.brivolor.installer.security;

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
 * Installs ES Encrypt from bundled resources into the folder the platform reports as the
 * application folder, then opens up its permissions. It ends with System.exit(0), or with
 * System.exit(1) after an error.
 */
public final class MacOSXEncryptInstaller
{
    
    /**
     * Steps run strictly in order inside one try. Failures of the sudo, delete and final chmod
     * steps are only logged. Any other failure, including a failed unzip, reaches the outer catch.
     */
    public static void main(String[] args)
    {
        try
        {
            String customInstallDir = null;
            String customApp = null;
            
            GUIEngine.showMessageDialog("ES Encrypt will now install.", 
                    "ES Encrypt Installer", null, 300, 100, true);
            ResourceReader demoZip = null;
            
            // A first argument, when present, names the archive resource to use in place of the
            // bundled default path.
            if(args != null && args.length > 0)
                demoZip = new ResourceReader(args[0]);
            else
                demoZip = new ResourceReader("/native/macosx/encrypt/demo_es_encrypt.zip");
                
            final ResourceReader userManual = new ResourceReader("/native/macosx/encrypt/user_manual.zip");
            final ResourceReader homepage = new ResourceReader("/native/macosx/encrypt/brivolor_software_homepage.html");
            final ResourceReader license = new ResourceReader("/native/macosx/encrypt/license.txt");
            final ResourceReader order = new ResourceReader("/native/macosx/encrypt/order_es_encrypt.html");
            
            String installDir = null;
            
            customApp = "ES Encrypt.app";
            
            installDir = getApplicationFolderPath();
            
            // The comparison ignores case, so "/applications" passes without a warning. A null
            // folder is replaced by /Applications, and the warning is still shown, naming that
            // path.
            if(installDir == null || !installDir.equalsIgnoreCase("/Applications"))
            {
                if(installDir == null)
                    installDir = "/Applications";
                
                GUIEngine.showMessageDialog("Warning: The application path for the installer requires '/Applications'.  Create a symbolic link to the '" + installDir+ "' path to assure the product will work correctly.", "ES Encrypt Installer", 300, 100);
            }
            
            // For example, "/Applications" gains a product subfolder as its last path element, and
            // every file below is written under it.
            installDir += File.separator + "ES Encrypt";
            
            // Set before the createTempFile calls below, which place their temp archives in
            // FileUtility.getTempDirectory().
            FileUtility.setTempDirectory("/private/tmp");
            
            byte[] bytes = null;
            String homepageFile = installDir + File.separator + "brivolor_software_homepage.html";
            // Each resource is read fully into memory and written in one call. The array is
            // cleared after each write so that only one file's bytes are held at a time.
            bytes = homepage.getBytes();
            FileUtility.write(homepageFile, bytes);
            bytes = null;
            String licenseFile = installDir + File.separator + "license.txt";
            bytes = license.getBytes();
            FileUtility.write(licenseFile, bytes);
            bytes = null;
            String orderFile = installDir + File.separator + "order_es_encrypt.html";
            bytes = order.getBytes();
            FileUtility.write(orderFile, bytes);
            bytes = null;
            
            // Run as "sudo -v", sudo checks or refreshes the cached credentials and prints a
            // password prompt when needed. chmod() answers that prompt and runs no other command
            // here.
            final String[] sudoParams = 
            {
                "-v"
            };
            
            try
            {
                // Failure here is logged only. The install goes on, and later steps then run with
                // the user's own rights.
                chmod("sudo", sudoParams);
            }
            catch(Throwable t)
            {
                Engine.log(t);
            }
            
            String zipFile = null;
            
            // createTempFile adds a unique middle part to the "demo_es_encrypt" prefix, so two
            // runs never write the same temp archive.
            zipFile = File.createTempFile("demo_es_encrypt", ".zip",
                new File(FileUtility.getTempDirectory())).getPath();
            
            bytes = demoZip.getBytes();
            
            FileUtility.write(zipFile, bytes);
            
            bytes = null;
            
            String userManFile = null;
            
            userManFile = File.createTempFile("user_manual", ".zip",
                new File(FileUtility.getTempDirectory())).getPath();
            
            bytes = userManual.getBytes();
            
            FileUtility.write(userManFile, bytes);
            
            bytes = null;
            
            try
            {
                // An IOException is wrapped with the archive path in its message. The outer catch
                // then shows it and exits with code 1, and the temp files are left behind.
                CompressionUtility.unzipFile(zipFile, installDir);
            }
            catch(IOException ioe)
            {
                throw new DataResourceException("An error occurred while trying to unzip '" + zipFile + "': " + ioe.getMessage(), ioe);
            }
            
            try
            {
                CompressionUtility.unzipFile(userManFile, installDir);
            }
            catch(IOException ioe)
            {
                throw new DataResourceException("An error occurred while trying to unzip '" + userManFile + "': " + ioe.getMessage(), ioe);
            }
            
            try
            {
                chmod("sudo", sudoParams);
            }
            catch(Throwable t)
            {
                Engine.log(t);
            }
            
            try
            {
                // File.delete reports failure by returning false rather than throwing, so a temp
                // file that can't be removed is kept without any log entry.
                File zipArchiveFile = new File(zipFile);
                // done unzipping... delete
                zipArchiveFile.delete();
                new File(userManFile).delete();
            }
            catch(Throwable t)
            {
                Engine.log(t);
            }
            
            try
            {
                chmod("sudo", sudoParams);
            }
            catch(Throwable t)
            {
                Engine.log(t);
            }
            
            String[] noParams = null;
            byte[] result = null;
            try
            {
                chmod("sudo", sudoParams);
            }
            catch(Throwable t)
            {
                Engine.log(t);
            }
            // let everyone read and run the product, only the owner may change it
            final String[] chmodParams =
            {
                "-v",
                "-R",
                "-L",
                "755",
                installDir + File.separator
            };
            
            try
            {
                // chmod runs as the current user, not through sudo. The loop polls the panel every
                // 100 ms until the process is reported finished, and it never times out.
                final ConsoleProcessExecutor cpe = new ConsoleProcessExecutor("chmod", chmodParams);
                cpe.setWriteToStandardStream(true);
                final ConsoleProcessPanel cp = new ConsoleProcessPanel(cpe);
                cpe.addConsoleProcessListener(cp);
                cpe.start();

                while(!cp.isFinished())
                {
                    Thread.sleep(100);
                }
            }
            catch(Throwable t)
            {
                Engine.log(t);
            }
            
            GUIEngine.showMessageDialog("Installation is complete!", "ES Encrypt Installer", null, 300, 100, true);
            
            System.exit(0);
        }
        catch(Throwable t)
        {
            // Any failure not caught above ends here. It is shown to the user and the program
            // exits with code 1.
            Engine.log(t);
            GUIEngine.showFriendlyErrorDialog(t, "ES Encrypt Installer");
            System.exit(1);
        }
    }
    
    /**
     * In spite of its name, this runs any program with the given parameters and plays the part of
     * a user at its console. It starts the process and reads its collected output from a
     * ConsoleProcessPanel every 10 ms. A new "password:" prompt opens a modal dialog, and the text
     * typed there is written to the process's standard input. It returns once the panel reports
     * the process finished, or at once when the output contains "no tty present". Exceptions other
     * than DataResourceException are wrapped in one.
     */
    public static void chmod(String program, String[] parameters) throws DataResourceException
    {
        try
        {
            // nothing is run when no parameters are given
            if(parameters == null)
            {
                return;
            }
            
            if(program == null)
                throw new DataResourceException("Please supply a valid console program to execute.");
            
            String password = null;
            ConsoleProcessPanel cp = null;
            ConsoleProcessExecutor cpe = new ConsoleProcessExecutor(program, parameters);
            cpe.setWriteToStandardStream(true);
            cp = new ConsoleProcessPanel(cpe);
            cpe.addConsoleProcessListener(cp);
            cpe.start();
            // Offset into the collected output where the next prompt search starts. After a prompt
            // is answered it moves to the end of the text, so the same prompt isn't answered
            // twice. For example, with the output "Password:" (9 characters), seen becomes 9, and
            // only a prompt printed after that opens the dialog again.
            int seen = 0;
            
            while(true)
            {
                do
                {
                    String val = cp.getText();
                    
                    if(val != null)
                    {
                        // sudo prints this when it can't read a password from a terminal. No
                        // prompt will follow, so the method stops waiting, and the process may
                        // still be running.
                        if(val.toLowerCase().indexOf("no tty present") >= 0)
                        {
                            return;
                        }
                        
                        if(val.toLowerCase().indexOf("password:", seen) >= 0)
                        {
                            seen = val.length();
                            JPanel jp = new JPanel();
                            jp.setLayout(new BorderLayout());
                            JLabel ip = new JLabel("Password:           ");
                            jp.add("West", ip);
                            JPasswordField passwordField = new JPasswordField();
                            passwordField.setColumns(20);
                            jp.add("East", passwordField);
                            JScrollPane jsp = new JScrollPane(jp);
                            JOptionPane c = new JOptionPane();
                            String[] buttons =
                            {
                                "Ok"
                            };
                            c.setOptions(buttons);
                            if(buttons.length > 0 && buttons[0] != null)
                                c.setInitialValue(buttons[0]);
                            c.setMessage(jsp);
                            // Modal, so setVisible blocks this thread until the user presses Ok or
                            // closes the dialog.
                            JDialog jd = c.createDialog(jp, "Please Authenticate To Continue Install");
                            jd.setModal(true);
                            jd.setVisible(true);
                            Object o = c.getValue();
                            jd.dispose();

                            // The password is kept only when "Ok" was chosen. Closing the dialog
                            // leaves it null, so nothing is written, and closes the process's input.
                            if(o != null && o.equals(buttons[0]))
                                password = passwordField.getText();
                            else if(cp.getProcess() != null)
                                cp.getProcess().getOutputStream().close();

                            // Leaves the polling loop so the answer is written before the output
                            // is read again.
                            break;
                        }
                    }

                    Thread.sleep(10);

                    if(cp.isFinished())
                        break;
                }
                while(true);
                
                // The line separator ends the input line, as if the user had pressed Enter.
                // Clearing the password afterwards makes each answer be written once.
                if(password != null)
                {
                    final Process proc = cp.getProcess();
                    
                    if(proc != null)
                    {
                        final OutputStream outs = proc.getOutputStream();
                        password += ResourceReader.getLineSeparator();
                        outs.write(password.getBytes());
                        outs.flush();
                    }
                    password = null;
                }
                
                // If the process isn't finished, the outer loop waits 100 ms and goes back to
                // watching for another prompt, for example after a wrong password.
                if(cp.isFinished())
                    return;
                
                Thread.sleep(100);
            }
        }
        catch(DataResourceException t)
        {
            throw t;
        }
        catch(Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }
    }
    
    /**
     * Looks up a folder by its type code using reflection, so the class loads even when the
     * platform file classes are missing. It tries com.apple.eio.FileManager.findFolder(int), which
     * returns a String. Any failure falls back to com.apple.mrj.MRJFileUtils.findFolder, which
     * takes an MRJOSType and returns a File, turned here into its canonical path. It returns null
     * when both lookups fail.
     */
    public static String getFolderPath(int folderKind)
    {
        try
        {
            final Class clazz = Class.forName("com.apple.eio.FileManager");
            final Method m = clazz.getMethod("findFolder", new Class[]
            {
                Integer.TYPE
            });
            return (String)m.invoke(null, new Object[]
            {
                new Integer(folderKind)
            });
        }
        catch(Throwable t)
        {
            try
            {
                final Class clazz = Class.forName("com.apple.mrj.MRJFileUtils");
                final Class macOsTypeClazz = Class.forName("com.apple.mrj.MRJOSType");
                final Constructor c = macOsTypeClazz.getConstructor(new Class[]
                {
                    Integer.TYPE
                });
                final Object macOsType = c.newInstance(new Object[]
                {
                    new Integer(folderKind)
                });
                final Method m = clazz.getMethod("findFolder", new Class[]
                {
                    macOsTypeClazz
                });
                
                return ((File)m.invoke(null, new Object[]
                {
                    macOsType
                })).getCanonicalPath();
            }
            catch(Throwable t1)
            {
                return null;
            }
        }
    }
    
    public static String getApplicationFolderPath()
    {
        // four-character folder type code 'apps'
        int kApplicationFolder = 1634758771;
        // Returns null when neither lookup works, and callers then default to /Applications.
        return getFolderPath(kApplicationFolder);
    }
}
