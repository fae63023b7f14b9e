/*
 * Writes the license XML bundled on the classpath into an installed application's Resources
 * folder, then builds a LicenseEngine on that folder, reporting each outcome in a dialog. main
 * looks for the target in two passes: first under the Applications folder that getFolderPath
 * resolves through reflection on Mac-specific classes, then by a depth-first scan of the whole
 * file system done by findLicenseEngineFile. chmod runs a console program and answers a single
 * password prompt, but main never calls it. Every exit path, success or failure, ends the JVM with
 * status 0.
 */
package com.brivolor.installer.imaging;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

/******************************************************************************
 * MacOSXPictureFinderEngineRegistration - Registers the ES Picture Finder
 * license on the Mac OS X system.
 *****************************************************************************/

public final class MacOSXPictureFinderEngineRegistration {
    /*************************************************************************
     * 
     * @param args The console arguments.
     *************************************************************************/

    public static void main ( String[] args ) {
        try {
            // The resource name carries a leading slash, so it is resolved from the classpath root
            // rather than from this package.
            ResourceReader licenseFile = new ResourceReader("/License Engine.xml");

            String installDir = null;

            String f = null;

            // A visible, maximized frame is created so the message dialogs below have a parent
            // window to center on.
            JFrame parent = new JFrame();

            parent.setName("Acme Imaging");
            parent.setTitle(parent.getName());

            parent.pack();

            // Maximize frame so stuff can be placed on screen.
            GUIUtility.maximizeFrame(parent);

            parent.setVisible(true);
            GUIUtility.setFocus(parent);

            // Two passes at most: pass 0 tries the standard Applications location, pass 1 searches
            // the disk. The loop is left early once the XML file is found.
            for (int i = 0; i < 2; i++) {
                // Reset the file path to look for the license engine.
                installDir = null;
                boolean different = false;

                if (i >= 1) {
                    // A full scan from the root can take a long time. It returns the folder that
                    // contains the XML file, so that folder is used as it is.
                    installDir = findLicenseEngineFile("/");

                    if (installDir != null) different = true;

                } else {
                    // Determine the /Applications folder if it exists.
                    installDir = getApplicationFolderPath();
                }

                // When the path did not come from the disk search, the fixed bundle subpath is
                // appended. A null Applications folder falls back to "/Applications". For example,
                // pass 0 gives "/Applications/ES Picture Finder/ES Picture
                // Finder.app/Contents/Resources/License Engine.xml".
                if (!different) {
                    if (((installDir != null) && (installDir.equalsIgnoreCase("/Applications")))) {
                    } else if (installDir == null) installDir = "/Applications";

                    installDir += File.separator + "ES Picture Finder/ES Picture Finder.app/Contents/Resources";
                }

                f = installDir + File.separator + "License Engine.xml";

                File ft = new File(f);

                // An existing but read-only file still ends the search. The user is only warned,
                // and the write below is attempted anyway.
                if (ft.exists()) {
                    if (ft.canWrite()) break;

                    GUIEngine.showMessageDialog(
                        "WARNING: May not have write permission to register the driver.  If registration fails, register as the system administrator.",
                        "Problem with Registration",
                        parent,
                        300,
                        100,
                        true
                    );

                    break;

                } else if (i >= 1) {
                    GUIEngine.showMessageDialog(
                        "The picture finder license information could not be found to register.",
                        "Problem with Registration",
                        parent,
                        300,
                        100,
                        true
                    );

                    System.exit(0);
                }
            }

            byte[] bytes = null;

            // A missing bundled resource is the only read failure handled here. Other IO errors
            // reach the outer catch.
            try {
                bytes = licenseFile.getBytes();
            } catch (FileNotFoundException fnfe) {
                GUIEngine.showMessageDialog(
                    "No license could be found inside the registration installer.  Please contact 'info@acme-imaging.example'.",
                    "Problem with Registration",
                    parent,
                    300,
                    100,
                    true
                );

                System.exit(0);
            }

            // Overwrites the XML file found above with the bundled copy.
            FileUtility.write(f, bytes);

            // The engine gets the same folder plus the base name without the ".xml" extension.
            // Only its constructor is run, and the instance is not kept.
            new LicenseEngine(
                installDir + File.separator + "License Engine"
            );

            // Notify user registration is complete.
            GUIEngine.showMessageDialog(
                "Registration is complete!",
                "ES Picture Finder Registration",
                parent,
                300,
                100,
                true
            );

            System.exit(0);

        } catch (Throwable t) {
            // Any failure is logged and shown, and the program still exits with status 0.
            Engine.log(t);

            GUIEngine.showFriendlyErrorDialog(
                t,
                "the Mac OS X ES Picture Finder Registration"
            );

            System.exit(0);
        }
    }

    /**
     * Walks directories depth first and returns the parent folder of the first file named exactly
     * "License Engine.xml", or null. It shows a dialog naming the folder when one is found.
     */
    private static String findLicenseEngineFile(String dir) throws DataResourceException {
        File f = new File(dir);

        // listFiles returns null for a path that is not a readable directory, so such entries add
        // nothing to the search.
        File[] fs = f.listFiles();

        if (fs != null)
            for (int i = 0; i < fs.length; i++) {
            if (fs[i] != null) {
                String res = null;

                if (!fs[i].isFile()) {
                    try {
                        // Recursion uses the canonical path. An entry whose canonical path cannot
                        // be resolved is skipped instead of ending the search.
                        res = findLicenseEngineFile(fs[i].getCanonicalPath());
                    } catch (IOException ioe) {
                        continue;
                    }

                    if (res != null) return res;

                } else {
                    String n = fs[i].getName();

                    if ((n != null) && (n.equals("License Engine.xml"))) {
                        String par = fs[i].getParent();
                        GUIEngine.showMessageDialog("Found license file at '" + par + "'", "Registration", 300, 100);

                        return par;
                    }
                }
            }
            }

        return null;
    }

    /**
     * Starts the program with its output mirrored to the standard streams. Once a "password:"
     * prompt appears, it asks the user for a password in a modal dialog and writes it to the
     * process's standard input. Errors other than DataResourceException are wrapped in one.
     */
    public static void chmod(String program, String[] parameters) throws DataResourceException {
        try {
            if (program == null)
                throw new DataResourceException(
                    "Please supply a valid console program to execute."
                );

            String password = null;

            ConsoleProcessExecutor executor =
                new ConsoleProcessExecutor(program, parameters);

            executor.setWriteToStandardStream(true);

            ConsoleProcessPanel consolePanel =
                new ConsoleProcessPanel(executor);

            executor.addConsoleProcessListener(consolePanel);

            executor.start();

            String text;

            // Polls the captured output every 10 ms until a prompt shows up or the process
            // finishes. Only the first prompt is answered.
            for(;;) {
                text = consolePanel.getText();

                if ((text != null) &&
                    (text.toLowerCase().indexOf("password:") >= 0)) {

                    // Input the password via utility methods.
                    JPanel panel = new JPanel();
                    panel.setLayout(new BorderLayout());

                    JLabel label = new JLabel("Password:           ");
                    panel.add("West", label);

                    JPasswordField passwordField = new JPasswordField();
                    passwordField.setColumns(20);
                    panel.add("East", passwordField);

                    JScrollPane scrollPane = new JScrollPane(panel);

                    JOptionPane optionPane = new JOptionPane();

                    String[] buttons = {"Ok"};

                    optionPane.setOptions(buttons);

                    if ((buttons.length > 0) && (buttons[0] != null))
                        optionPane.setInitialValue(buttons[0]);

                    optionPane.setMessage(scrollPane);

                    JDialog dialog = optionPane.createDialog(
                        panel,
                        "Please Authenticate To Continue Install"
                    );

                    dialog.setModal(true);
                    dialog.setVisible(true);

                    Object choice = optionPane.getValue();

                    dialog.dispose();

                    // Only the Ok button yields a password. Closing the dialog leaves password
                    // null, so nothing is sent.
                    if ((choice != null) && choice.equals(buttons[0]))
                        password = passwordField.getText();

                    break;
                }

                Thread.sleep(10);

                if (consolePanel.isFinished()) break;
            }

            if (password != null) {
                // Send the input back to the process standard in stream.
                java.lang.Process process = consolePanel.getProcess();

                if (process != null) {
                    OutputStream output = process.getOutputStream();

                    // The line separator completes the input line, so the waiting program reads
                    // the password as entered.
                    password += ResourceReader.getLineSeparator();

                    output.write(password.getBytes());
                    output.flush();
                }
            }

        } catch (DataResourceException t) {
            throw t;

        } catch (Throwable t) {
            throw new DataResourceException(t.getMessage(), t);
        }
    }

    /**
     * Gets the path of the folder specified by a "magic folder id".  Examples
     * of IDs:
     * <ul>
     *      <li>'pref'</li>
     *      <li>'apps'</li>
     *      <li>'desk'</li>
     *      <li>'docs'</li>
     *      <li>'cprf'</li>
     * </ul>
     *
     * @param folderKind A "magic folder id".
     * @return The path or canonical path of the folder or <tt>null</tt>.
     */
    public static String getFolderPath(int folderKind) {
        // Tries the newer com.apple.eio.FileManager.findFolder(int) first, which returns a String
        // path. Any failure, such as the class being absent, falls through to the older MRJ API.
        try {
            // find Mac OS X' eio classes
            Class clazz = Class.forName("com.apple.eio.FileManager");

            // find the findFolder method within those classes
            Method m = clazz.getMethod("findFolder", new Class[] {Integer.TYPE});

            // invoke static method with the folder kind
            return (String) m.invoke(null, new Object[] {new Integer(folderKind)});

        } catch (Throwable t) {

            // The MRJ variant takes an MRJOSType built from the same int and returns a File, which
            // is converted to a canonical path.
            try {
                // find MRJ classes
                Class clazz = Class.forName("com.apple.mrj.MRJFileUtils");
                Class macOsTypeClazz = Class.forName("com.apple.mrj.MRJOSType");

                // Look up the int constructor of the folder type.
                Constructor constructor =
                    macOsTypeClazz.getConstructor(
                    new Class[] {Integer.TYPE}
                );

                // Now create the object
                Object macOsType =
                    constructor.newInstance(new Object[] {new Integer(folderKind)});

                // find the findFolder method within those classes
                Method m = clazz.getMethod("findFolder", new Class[] {macOsTypeClazz});

                // invoke static method and return canonical path
                return ((File) m.invoke(null, new Object[] {macOsType})).getCanonicalPath();

            } catch (Throwable ex) {
                // Null here means neither API was usable, and callers substitute a default path.
                return null;
            }
        }
    }

    /**
     * Gets the path to the Applications folder ('apps').
     *
     * @return The path to the Applications folder or <tt>null</tt>.
     */
    public static String getApplicationFolderPath() {
        // The constant is passed straight to getFolderPath as its folder kind.
        int kApplicationFolder = 1634758771;

        return getFolderPath(kApplicationFolder);
    }
}
