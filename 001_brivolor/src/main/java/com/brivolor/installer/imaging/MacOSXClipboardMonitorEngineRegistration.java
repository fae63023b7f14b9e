/*
 * Copies the bundled "License Engine.xml" resource over the license file of an installed copy,
 * then builds a LicenseEngine on that folder. main first looks in the default Resources folder
 * under the application folder. If no license file is there, it searches the whole file system
 * from the root with findLicenseEngineFile, and when neither finds one it shows a message and
 * exits. getApplicationFolderPath and getFolderPath resolve the application folder by reflection.
 * chmod runs a console program and answers at most one password prompt, but main does not call it.
 * Every path through main, including errors, ends with exit status 0.
 */
package com.brivolor.installer.imaging;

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

/**
 * This class is used during post install process for the
 * ES Clipboard Monitor Engine.
 */

public final class MacOSXClipboardMonitorEngineRegistration
{

    public static void main(String[] args)
    {
        try
        {
            // The license payload is read from the class path root; the FileNotFoundException
            // catch further down handles a missing resource.
            ResourceReader licenseFile = new ResourceReader("/License Engine.xml");

            String licenseInstallPath = null;

            // 2 times, first try default location, then try all
            // locations
            int i = 0;
            // Pass 0 uses the default location and pass 1 the file-system search; finding an
            // existing license file breaks out early.
            for(; i < 2; i++)
            {
                licenseInstallPath = null;
                boolean endtrue = false;
                // the second pass searches the whole file system
                if(i >= 1)
                {
                    // The search starts at "/" and returns the folder holding the first match, so
                    // endtrue skips building the default path.
                    licenseInstallPath = findLicenseEngineFile("/");
                    if(licenseInstallPath != null)
                    {
                        endtrue = true;
                    }
                }
                else
                {
                    licenseInstallPath = getApplicationFolderPath();
                }
                // The default path is built with two separators, e.g. "/Applications//ES Clipboard
                // Monitor/...", which java.io.File collapses into one.
                if(endtrue == false)
                {
                    // A folder other than "/Applications" is kept as it is, with no warning here;
                    // only null is replaced by "/Applications".
                    if(licenseInstallPath == null ||
                            !licenseInstallPath.equalsIgnoreCase("/Applications"))
                    {
                        if(licenseInstallPath == null)
                        {
                            licenseInstallPath = "/Applications";
                        }
                    }
    
                    // default location of the installed resources
                    licenseInstallPath = licenseInstallPath + File.separator + File.separator +
                            "ES Clipboard Monitor/ES Clipboard Monitor.app/Contents/Resources";
                }

                // install license to this location
                String licensePath = licenseInstallPath +
                                File.separator + "License Engine.xml";

                // the license file (ex. Resources/License Engine.xml) must
                // already exist in an installed copy
                File file = new File(licensePath);
                // Registration only overwrites a file that already exists. A missing file on pass
                // 0 moves on to the search; on pass 1 it leads to the message below.
                if(file.exists())
                {
                    // test if this application has write access
                    if(file.canWrite() == false)
                    {
                        // A read-only file only triggers a warning; the loop still breaks and the
                        // write is attempted.
                        GUIEngine.showMessageDialog("WARNING: May not have write " +
                                    "permission to register the driver.  If " +
                                    "registration fails, register " +
                                    "as the system administrator.",
                                    "Problem with Registration", null, 300, 100, true);
                    }

                    break;
                }

                if(i >= 1)
                {
                    // On pass 1, reaching here means no license file was found, so the program
                    // exits with status 0 without writing.
                    GUIEngine.showMessageDialog("The clipboard monitor " +
                            "license information could not be found to register.", 
                            "Problem with Registration", null, 300, 100, true);
                    System.exit(0);
                }

            }

            String licensePath = null;
            byte[] bytes = null;
            try
            {
                // licenseInstallPath is the folder where the loop found an existing license file;
                // any other outcome has already exited.
                licensePath = licenseInstallPath +
                                File.separator + "License Engine.xml";

                bytes = licenseFile.getBytes();
            }
            catch(FileNotFoundException fnfe)
            {
                GUIEngine.showMessageDialog("No license could be found inside the " +
                        "registration installer.  " +
                        "Please contact 'info@vendor.example'.", 
                        "Problem with Registration", null, 300, 100, true);
                System.exit(0);
            }
            // Overwrites the existing license file with the bundled bytes.
            FileUtility.write(licensePath, bytes);

            // The LicenseEngine is given the path without the ".xml" extension; the new instance
            // is not kept.
            new LicenseEngine(licenseInstallPath + File.separator + "License Engine");

            GUIEngine.showMessageDialog("Registration is complete!",
                    "ES Clipboard Monitor Registration", null, 300, 100, true);
            System.exit(0);
        }
        catch(Throwable t)
        {
            // Errors are logged and shown, and then the program exits with status 0, like every
            // other path.
            Engine.log(t);
            GUIEngine.showFriendlyErrorDialog(t, "the Mac OS X ES Clipboard Monitor Registration");
            System.exit(0);
        }
    }

    /**
     * Searches depth-first below dir for a file named exactly "License Engine.xml"
     * (case-sensitive). It returns the parent folder of the first match after a dialog naming it,
     * or null when nothing matches. listFiles gives null for unreadable paths, which are skipped.
     */
    private static String findLicenseEngineFile(String dir)
        throws DataResourceException
    {
        File f = new File(dir);
        File files[] = f.listFiles();
        String result = null;
        String name = null;

        if(files != null)
        {
            for(int i = 0; i < files.length; i++)
            {
                if(files[i] != null)
                {
                    // Anything that is not a plain file is searched recursively through its
                    // canonical path; an IOException while resolving that path skips only that
                    // entry.
                    if(!files[i].isFile())
                    {
                        try
                        {
                            result = findLicenseEngineFile(files[i].getCanonicalPath());
                            if(result != null)
                            {
                                return result;
                            }
                        }
                        catch(IOException ioe)
                        {
                        }
                    }
                    else
                    {
                        name = files[i].getName();
                        if(name != null && name.equals("License Engine.xml"))
                        {
                            result = files[i].getParent();
                            GUIEngine.showMessageDialog("Found license file at '" + result + "'",
                                                        "Registration", 300, 100);
                            return result;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Starts the program and polls the panel text every 10 ms until "password:" appears in any
     * case or the process finishes. It shows one modal password dialog and writes the entered text
     * plus a line separator to the process's standard input. It returns after at most one prompt,
     * without waiting for the process to finish, and closing the dialog without pressing Ok sends
     * nothing. Failures other than DataResourceException are wrapped in one.
     */
    public static void chmod(String program, String[] parameters) 
        throws DataResourceException
    {
        try
        {
            if(program == null)
            {
                throw new DataResourceException("Please supply a valid " +
                    "console program to execute.");
            }

            String password = null;
            ConsoleProcessExecutor executor =
                    new ConsoleProcessExecutor(program, parameters);
            executor.setWriteToStandardStream(true);
            ConsoleProcessPanel panel = new ConsoleProcessPanel(executor);
            executor.addConsoleProcessListener(panel);
            executor.start();
            String val = null; 
            while(true)
            {
                val = panel.getText();
                if(val != null)
                {
                    if(val.toLowerCase().indexOf("password:") >= 0)
                    {
                        JPanel componentPanel = new JPanel();

                        componentPanel.setLayout(new BorderLayout());
                        JLabel label = new JLabel("Password:           ");
                        componentPanel.add(BorderLayout.WEST, label);

                        JPasswordField passwordField =
                            new JPasswordField();
                        passwordField.setColumns(20);
                        componentPanel.add(BorderLayout.EAST, passwordField);

                        JScrollPane scrollPane = new JScrollPane(componentPanel);

                        JOptionPane optionPane = new JOptionPane();

                        String[] options = { "Ok" };
                        optionPane.setOptions(options);
                        if(options.length > 0 && options[0] != null)
                        {
                            optionPane.setInitialValue(options[0]);
                        }
                        optionPane.setMessage(scrollPane);

                        JDialog dialog = optionPane.createDialog(componentPanel,
                            "Please Authenticate To Continue Install");
                        dialog.setModal(true);

                        dialog.setVisible(true);

                        Object selected = optionPane.getValue();
                        dialog.dispose();

                        if(selected != null && selected.equals(options[0]))
                        {
                            password = passwordField.getText();
                        }
                        break;
                    }
                }
                Thread.sleep(10);
                if(panel.isFinished())
                {
                    break;
                }
            }
            if(password != null)
            {
                Process process = panel.getProcess();
                if(process != null)
                {
                    OutputStream stdin = process.getOutputStream();
                    password += ResourceReader.getLineSeparator();
                    stdin.write(password.getBytes());
                    stdin.flush();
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
     * 
     * Find a folder on the OS that has a particular type.
     * @param folderKind The id of the folder kind.
     * @return Returns the folder path.
     */
    public static String getFolderPath(int folderKind)
    {
        try
        {
            // Tries FileManager.findFolder(int) first. On any failure it tries
            // MRJFileUtils.findFolder with an MRJOSType built from the same int and makes the File
            // result canonical.
            Class clazz = Class.forName("com.apple.eio.FileManager");
            Method method = clazz.getMethod("findFolder", new Class[]
                                            {
                                            Integer.TYPE
                                            });
            return (String)method.invoke(null, new Object[]
                     {
                     new Integer(folderKind)
                     });
        }
        catch(Throwable t)
        {
            try
            {
                Class clazz = Class.forName("com.apple.mrj.MRJFileUtils");
                Class macOsTypeClazz = Class.forName("com.apple.mrj.MRJOSType");
                Constructor ctor = macOsTypeClazz.getConstructor(new Class[]
                                                 {
                                                 Integer.TYPE
                                                 });
                Object macOsType = ctor.newInstance(new Object[]
                                         {
                                         new Integer(folderKind)
                                         });

                Method method = clazz.getMethod("findFolder",
                    new Class[] { macOsTypeClazz }
                );

                return ((File)method.invoke(null, new Object[]
                     {
                     macOsType
                     })).getCanonicalPath();
            }
            catch(Throwable t2)
            {
                // null when both lookups fail; main then substitutes "/Applications".
                return null;
            }
        }
    }


    /**
     * 
     * Get the application folder.  The type is the result of:
     * "int kApplicationFolder = 1634758771;".
     */
    public static String getApplicationFolderPath()
    {
        int kApplicationFolder = 1634758771;

        return getFolderPath(kApplicationFolder);
    }

}
