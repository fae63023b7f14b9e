/*
 * Installs the clipboard monitor application under the application folder. It shows a start dialog
 * and picks the engine archive, which is the first command-line argument or else the bundled
 * resource. It writes three bundled pages into the install folder, unpacks the user manual and the
 * engine archive from temporary copies, and then runs a recursive chmod 755. chmod runs a console
 * program through ConsoleProcessExecutor and watches the text gathered by ConsoleProcessPanel,
 * showing a password dialog whenever that text asks for one; main calls it with sudo -v before and
 * after the extraction steps. getApplicationFolderPath resolves the folder through getFolderPath,
 * which tries two Apple classes by reflection and returns null if both fail.
 */
package com.brivolor.installer.imaging;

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
 * Installs the MacOS ES Clipboard Monitor Engine.
 */
public final class MacOSXClipboardMonitorEngineInstaller
{
    /**
     * Writes the bundled pages into the install folder, extracts the engine archive there, then
     * sets its permissions to 755. Any Throwable is logged and shown in a dialog, and the process
     * then exits with status 1.
     */
    public static void main(String[] args)
    {
        try
        {
            String installLibraryPath = null;
            String applicationName = null;

            GUIEngine.showMessageDialog("ES Clipboard Monitor will now install.", "ES Clipboard Monitor Installer", null, 300, 100, true);

            ResourceReader zipReader = null;
            // A non-empty argument list lets the first argument name the engine archive resource
            // instead of the bundled demo archive; any further arguments are ignored.
            if(args != null && args.length > 0)
            {
                zipReader = new ResourceReader(args[0]);
            }
            else
            {
                zipReader = new ResourceReader("/native/macosx/clipboard_monitor/demo_clipboard_monitor_engine.zip");
            }
            ResourceReader userManualReader = new ResourceReader("/native/macosx/clipboard_monitor/user_manual.zip");
            ResourceReader brivolorHomepageReader = new ResourceReader("/native/macosx/clipboard_monitor/brivolor_software_homepage.html");
            ResourceReader licenseReader = new ResourceReader("/native/macosx/clipboard_monitor/license.txt");
            ResourceReader orderReader = new ResourceReader("/native/macosx/clipboard_monitor/order_es_clipboard_monitor_engine.html");

            installLibraryPath = null;
            applicationName = "ES Clipboard Monitor.app";
            installLibraryPath = getApplicationFolderPath();
            // The comparison ignores case, so "/applications" passes with no warning. A null
            // folder falls back to "/Applications" and still shows the warning, which then names
            // that default path.
            if(installLibraryPath == null || !installLibraryPath.equalsIgnoreCase("/Applications"))
            {
                if(installLibraryPath == null)
                {
                    installLibraryPath = "/Applications";
                }
                GUIEngine.showMessageDialog("Warning: The application path "
                        + "for the installer requires '/Applications'.  " +
                        "Create a symbolic link to the '" + installLibraryPath + 
                        "' path to assure the product will work correctly.", 
                        "Clipboard Monitor Installer", 300, 100);
            }

            // Every file below is written under this subfolder, e.g. "/Applications/ES Clipboard
            // Monitor/license.txt".
            installLibraryPath = installLibraryPath + File.separator + "ES Clipboard Monitor";

            // The temporary zip copies below are created in this directory through
            // FileUtility.getTempDirectory.
            FileUtility.setTempDirectory("/private/tmp");

            byte[] bytes = null;
            String path = null;

            // write brivolor_software_homepage
            path = installLibraryPath + File.separator + 
                "brivolor_software_homepage.html";
            // Each page is read whole into memory and written under its fixed name; path and bytes
            // are reset so the next step starts from null.
            bytes = brivolorHomepageReader.getBytes();
            FileUtility.write(path, bytes);
            path = null;
            bytes = null;
            // write license
            path = installLibraryPath + File.separator + "license.txt";
            bytes = licenseReader.getBytes();
            FileUtility.write(path, bytes);
            path = null;
            bytes = null;
            // write order page
            path = installLibraryPath + File.separator + "order_es_clipboard_monitor_engine.html";
            bytes = orderReader.getBytes();
            FileUtility.write(path, bytes);
            path = null;
            bytes = null;

            // validate the administrator credentials
            String[] sudoParams = { "-v", };
            try
            {
                // sudo -v runs through chmod so that any password prompt is answered in a dialog.
                // A failure is only logged, so installation carries on either way.
                chmod("sudo", sudoParams);
            }
            catch(Throwable t)
            {
                Engine.log(t);
            }

            String tempLibraryZipFile = null;

            // write clipboard_monitor_engine_zip
            tempLibraryZipFile = File.createTempFile("demo_clipboard_monitor_engine", ".zip",
                    new File(FileUtility.getTempDirectory())).getPath();

            // The engine archive is only copied here, not unpacked; path keeps its temporary
            // location until the extraction step that follows the user manual.
            bytes = zipReader.getBytes();
            FileUtility.write(tempLibraryZipFile, bytes);
            path = tempLibraryZipFile;
            bytes = null;
            tempLibraryZipFile = null;

            // write user_manual_zip
            tempLibraryZipFile = File.createTempFile("user_manual", ".zip",
                    new File(FileUtility.getTempDirectory())).getPath();
            bytes = userManualReader.getBytes();
            FileUtility.write(tempLibraryZipFile, bytes);
            bytes = null;
            // The manual archive is unpacked straight into the install folder, and its temporary
            // copy is deleted at once.
            CompressionUtility.unzipFile(tempLibraryZipFile, installLibraryPath);
            new File(tempLibraryZipFile).delete();
            tempLibraryZipFile = null;

            // unzip the engine archive
            try
            {
                // An IOException is rewrapped with the archive path in its message and reaches the
                // outer catch of main, which ends the process with status 1.
                CompressionUtility.unzipFile(path, installLibraryPath);
            }
            catch(java.io.IOException ioe)
            {
                throw new DataResourceException("An error occurred while trying to unzip '" +
                        path + "': " + ioe.getMessage(), ioe);
            }

            try
            {
                // Repeats the same sudo -v step, and failures are again only logged.
                chmod("sudo", sudoParams);
            }
            catch(Throwable t)
            {
                Engine.log(t);
            }

            try
            {
                // File.delete reports failure by returning false rather than throwing, so this
                // catch covers only unexpected errors.
                File f = new File(path);
                f.delete();
            }
            catch(Throwable ioe)
            {
                Engine.log(ioe);
            }

            try
            {
                chmod("sudo", sudoParams);
            }
            catch(Throwable t)
            {
                Engine.log(t);
            }
            String[] params = null;
            byte[] result = null;

            try
            {
                chmod("sudo", sudoParams);
            }
            catch(Throwable t)
            {
                Engine.log(t);
            }

            // -R walks the whole install folder, -L follows symbolic links while walking and -v
            // lists each change; 755 gives the owner read, write and execute and everyone else
            // read and execute.
            String[] chmodParams = { "-v", "-R", "-L", "755",
                installLibraryPath + File.separator, };
            try
            {
                // Unlike chmod(...), this run does not watch for a password prompt; main polls
                // isFinished every 100 ms until the process ends.
                ConsoleProcessExecutor executor =
                        new ConsoleProcessExecutor("chmod", chmodParams);
                executor.setWriteToStandardStream(true);
                ConsoleProcessPanel panel = new ConsoleProcessPanel(executor);
                executor.addConsoleProcessListener(panel);
                executor.start();
                while(!panel.isFinished())
                {
                    Thread.sleep(100);
                }
            }
            catch(Throwable t)
            {
                Engine.log(t);
            }

            GUIEngine.showMessageDialog("Installation is complete!",
                    "Clipboard Monitor Installer", null, 300, 100, true);
                    
            // Exiting explicitly also ends the Swing event thread started by the dialogs, which
            // would otherwise keep the JVM running.
            System.exit(0);
        }
        catch(Throwable t)
        {
            // Any failure not caught locally, including the unzip error above, is logged and
            // shown, and the process then exits with status 1.
            Engine.log(t);
            GUIEngine.showFriendlyErrorDialog(t, "Clipboard Monitor Installer");
            System.exit(1);
        }
    }

    /**
     * Runs a console program and asks the user for a password whenever the
     * program prompts for one.
     */
    public static void chmod(String program, String[] parameters) 
        throws DataResourceException
    {
        try
        {
            // A null program is rejected before any process starts; the first catch below rethrows
            // this DataResourceException unchanged.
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
            // scanned marks how much of the panel text has already been checked, so a prompt that
            // was answered is not matched again.
            int scanned = 0;
            // The outer loop runs until the process finishes. The inner loop polls the panel every
            // 10 ms and leaves once a prompt has been handled or the process is done.
            while(true)
            {
                while(true)
                {
                    val = panel.getText();
                    if(val != null)
                    {
                        // Output containing "no tty present" ends the method at once, without
                        // waiting for the process.
                        if(val.toLowerCase().indexOf("no tty present") >= 0)
                        {
                            return;
                        }
                        // Matching is case-insensitive and starts at scanned. Example: the text
                        // "Password:" with scanned 0 matches and sets scanned to 9, so a later
                        // poll of the same 9 characters finds nothing.
                        if(val.toLowerCase().indexOf("password:", scanned) >= 0)
                        {
                            scanned = val.length();
                            JPanel componentPanel = new JPanel();
                            componentPanel.setLayout(new BorderLayout());
                            JLabel label = new JLabel("Password:           ");
                            componentPanel.add(BorderLayout.WEST, label);

                            JPasswordField passwordField = new JPasswordField();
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
                            // The dialog is modal, so setVisible blocks this thread until the user
                            // closes it.
                            dialog.setVisible(true);

                            // getValue holds the option string only when "Ok" was pressed.
                            Object selected = optionPane.getValue();
                            dialog.dispose();

                            // Closing the dialog without pressing Ok leaves password null, so
                            // nothing is sent, and the process's input is closed.
                            if(selected != null && selected.equals(options[0]))
                            {
                                password = passwordField.getText();
                            }
                            else if(panel.getProcess() != null)
                            {
                                panel.getProcess().getOutputStream().close();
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
                // The password plus the line separator is written to the process's standard input
                // as if typed, then set to null so it is sent only once.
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
                    password = null;
                }

                // After a prompt is handled, the loop waits 100 ms and resumes polling for another
                // prompt, until the process finishes.
                if(panel.isFinished())
                {
                    break;
                }
                Thread.sleep(100);
            }
        }
        catch(DataResourceException t)
        {
            throw t;
        }
        catch(Throwable t)
        {
            // Any other failure, such as an interrupted sleep or an I/O error while writing to the
            // process, is wrapped so that callers see only DataResourceException.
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
            // Calls FileManager.findFolder(int) through reflection, so this class loads and runs
            // even where that class is absent.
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
            // On any failure, tries MRJFileUtils.findFolder instead. That method takes an
            // MRJOSType built from the same int and returns a File, which is turned into its
            // canonical path here.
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
                // null means neither lookup worked; main then falls back to "/Applications".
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

        // Returns null when both lookups in getFolderPath fail.
        return getFolderPath(kApplicationFolder);
    }
}
