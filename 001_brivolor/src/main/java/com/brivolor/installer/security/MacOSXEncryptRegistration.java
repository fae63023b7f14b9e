/*
 * Copies the bundled license XML over an existing one inside the installed application bundle,
 * then builds a LicenseEngine on that location. The target folder is found in at most two passes.
 * The first pass uses the platform application folder, or /Applications, followed by the bundle's
 * Contents/Resources path. The second pass, taken only if the file isn't there, searches the whole
 * disk from "/" with findLicenseEngineFile. Every exit path, errors included, ends with
 * System.exit(0). chmod and getFolderPath are standalone static helpers that share no state with
 * main.
 */
package com.brivolor.installer.security;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.io.ConsoleProcessExecutor;
import com.brivolor.io.ConsoleProcessPanel;
import com.brivolor.io.FileUtility;
import com.brivolor.io.ResourceReader;
import com.brivolor.security.LicenseEngine;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileNotFoundException;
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

public final class MacOSXEncryptRegistration
{
    
    /**
     * installPath is kept after the loop and gives both the write target and the LicenseEngine
     * path. Either pass that finds an existing license file breaks out with installPath set.
     */
    public static void main(String[] args)
    {
        try
        {
            final ResourceReader licenseFile = new ResourceReader("/License Engine.xml");
            
            String installPath = null;
            boolean applicationTaskCompleted = false;
            
            // Pass 0 tries the standard location. Pass 1 scans the disk, which can take a long
            // time on a large volume.
            for(int i = 0 ; i < 2 ; ++i)
            {
                installPath = null;
                applicationTaskCompleted = false;
                
                if(i >= 1)
                {
                    installPath = findLicenseEngineFile("/");
                    
                    // A path from the search is already the file's parent folder, so the bundle
                    // suffix below is skipped.
                    if(installPath != null)
                        applicationTaskCompleted = true;
                }
                else
                    installPath = getApplicationFolderPath();
                
                if(!applicationTaskCompleted)
                {
                    if(installPath == null || !installPath.equalsIgnoreCase("/Applications"))
                    {
                        if(installPath == null)
                            installPath = "/Applications";
                    }

                    // Example: "/Applications" becomes "/Applications//ES Encrypt/ES
                    // Encrypt.app/Contents/Resources". The doubled separator comes from joining
                    // File.separator twice.
                    installPath = installPath + File.separator + File.separator + "ES Encrypt/ES Encrypt.app/Contents/Resources";
                }

                String licenseFilePath = installPath + File.separator + "License Engine.xml";
                final File targetFile = new File(licenseFilePath);

                // Registration only replaces a license file that already exists. A miss on pass 0
                // moves on to the disk search, and a miss on pass 1 shows a message and exits.
                if(!targetFile.exists())
                {
                    if(i >= 1)
                    {
                        GUIEngine.showMessageDialog("The ES Encrypt license information could not be found to register.",
                            "Problem with Registration", null, 300, 100, true);
                        System.exit(0);
                    }
                    
                    continue;
                }
                
                // Only a warning. The write below is still attempted, and if it fails the outer
                // catch reports it.
                if(!targetFile.canWrite())
                {
                    GUIEngine.showMessageDialog("WARNING: May not have write permission to register the driver.  If registration fails, register as the system administrator.", "Problem with Registration", null, 300, 100, true);
                }
                
                break;
            }
            
            byte[] bytes = null;
            
            try
            {
                // A missing bundled resource is expected to raise FileNotFoundException. The user
                // is then told and the program exits before anything is written.
                bytes = licenseFile.getBytes();
            }
            catch(FileNotFoundException fnfe)
            {
                GUIEngine.showMessageDialog("No license could be found inside the registration installer."+
                    "  Please contact 'info@vendor.example'.",
                    "Problem with Registration", null, 300, 100, true);
                System.exit(0);
            }
            // Overwrites the existing file with the bundled bytes.
            FileUtility.write(installPath + File.separator + "License Engine.xml", bytes);
            // Given the path without the ".xml" extension. The instance isn't kept, so only what
            // its constructor does takes effect.
            new LicenseEngine(installPath + File.separator + "License Engine");
            GUIEngine.showMessageDialog("Registration is complete!", "ES Encrypt Registration", null, 300, 100, true);
            System.exit(0);
        }
        catch(Throwable t)
        {
            Engine.log(t);
            GUIEngine.showFriendlyErrorDialog(t, "the Mac OS X ES Encrypt Registration");
            // Exits with code 0 even after an error, so a caller can't tell success from failure
            // by the exit code.
            System.exit(0);
        }
    }
    
    /**
     * Depth-first search for a file named exactly "License Engine.xml". It returns that file's
     * parent folder from the first match in listFiles order. Any entry that isn't a regular file
     * is searched into, using its canonical path, so symbolic links are followed to their targets.
     * Entries whose canonical path can't be resolved are skipped. A directory that can't be listed
     * gives null, and null means no match anywhere below dir.
     */
    private static String findLicenseEngineFile(String dir) throws DataResourceException
    {
        File dirFile = new File(dir);
        File[] files = dirFile.listFiles();
        
        if(files != null)
        {
            for(int i = 0 ; i < files.length ; ++i)
            {
                if(files[i] != null)
                {
                    if(!files[i].isFile())
                    {
                        try
                        {
                            String res = findLicenseEngineFile(files[i].getCanonicalPath());
                            
                            // No match below this entry, so the scan goes on with its siblings
                            // instead of ending the search.
                            if(res == null)
                                continue;
                            
                            return res;
                        }
                        catch(IOException ioe)
                        {
                            continue;
                        }
                    }
                    
                    String n = files[i].getName();
                    
                    if(n != null && n.equals("License Engine.xml"))
                    {
                        String par = files[i].getParent();
                        // The user sees where the file was found before the search returns.
                        GUIEngine.showMessageDialog("Found license file at '" + par + "'", "Registration", 300, 100);
                        return par;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * A simpler variant of the installer's chmod. It answers at most one password prompt and
     * doesn't check for "no tty present". Once the password is written it returns without waiting
     * for the process to finish. Unlike the installer's chmod, null parameters are passed on to
     * the executor, and a dismissed dialog writes nothing and leaves the process's input open.
     */
    public static void chmod(String program, String[] parameters) throws DataResourceException
    {
        try
        {
            if(program == null)
                throw new DataResourceException("Please supply a valid console program to execute.");
            
            String password = null;
            
            ConsoleProcessPanel cp = null;
            ConsoleProcessExecutor cpe = new ConsoleProcessExecutor(program, parameters);
            cpe.setWriteToStandardStream(true);
            cp = new ConsoleProcessPanel(cpe);
            cpe.addConsoleProcessListener(cp);
            cpe.start();
            
            do
            {
                String val = cp.getText();
                
                if(val != null)
                {
                    // The whole output is searched from the start each time. The loop ends after
                    // the first prompt, so a later prompt is never answered here.
                    if(val.toLowerCase().indexOf("password:") >= 0)
                    {						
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
                        JDialog jd = c.createDialog(jp, "Please Authenticate To Continue Install");
                        jd.setModal(true);
                        jd.setVisible(true);
                        Object o = c.getValue();
                        jd.dispose();

                        if(o != null && o.equals(buttons[0]))
                            password = passwordField.getText();

                        break;
                    }
                }
                
                // Polls every 10 ms. It also stops when the process finishes without ever asking
                // for a password.
                Thread.sleep(10);
                
                if(cp.isFinished())
                    break;
            }
            while(true);
            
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
     * Same lookup as the installer's getFolderPath. It tries com.apple.eio.FileManager first, then
     * the MRJFileUtils and MRJOSType pair, and returns null when both fail.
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
        // A null result makes main fall back to /Applications.
        return getFolderPath(kApplicationFolder);
    }
}
