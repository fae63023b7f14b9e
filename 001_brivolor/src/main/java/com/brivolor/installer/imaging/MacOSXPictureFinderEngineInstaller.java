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

/******************************************************************************
 * MacOSXPictureFinderEngineInstaller - Installs ES Picture Finder on the
 * Mac OS X system.
 *****************************************************************************/

public final class MacOSXPictureFinderEngineInstaller {
    /*************************************************************************
     * 
     * @param args The console arguments.  An optional first argument names
     *             the zip resource to install.
     *************************************************************************/

    public static void main ( String[] args ) {
        // Any failure past this point is logged and shown in a friendly error dialog, and the JVM
        // then exits with status 1, so a failed install can be told apart from a successful one.
        try {
            String customInstallDir = null;
            String customApp = null;

            GUIEngine.showMessageDialog(
                "ES Picture Finder will now install.",
                "ES Picture Finder Installer",
                null,
                300,100,
                true
            );

            ResourceReader zip = null;

            // Only args[0] is read. With null or empty arguments, the bundled demo archive is
            // installed.
            if ((args != null) && (args.length > 0))
                zip = new ResourceReader(args[0]);

            else
                zip = new ResourceReader(
                    "/native/macosx/picture_finder/demo_picture_finder_engine.zip"
                );

            ResourceReader userMan = new ResourceReader(
                "/native/macosx/picture_finder/user_manual.zip"
            );
            ResourceReader homepage = new ResourceReader(
                "/native/macosx/picture_finder/brivolor_software_homepage.html"
            );
            ResourceReader license = new ResourceReader(
                "/native/macosx/picture_finder/license.txt"
            );
            ResourceReader order = new ResourceReader(
                "/native/macosx/picture_finder/order_es_picture_finder_engine.html"
            );

            String installDir = null;

            customApp = "ES Picture Finder.app";

            // Determine the /Applications folder if it exists.
            installDir = getApplicationFolderPath();

            // A non-standard Applications path only triggers a warning, and installation still
            // goes into that path. Only a null lookup result is replaced by /Applications.
            if (
                (installDir == null) ||
                (!installDir.equalsIgnoreCase("/Applications"))
            ) {
                if (installDir == null) installDir = "/Applications";

                GUIEngine.showMessageDialog(
                    "Warning: The application path for the installer requires '/Applications'.  Create a symbolic link to the '" + installDir + "' path to assure the product will work correctly.",
                    "Picture Finder Installer",
                    300,
                    100
                );
            }

            // For example, "/Applications" becomes "/Applications/ES Picture Finder".
            installDir += File.separator + "ES Picture Finder";

            // Both zip archives below are staged in this temp directory rather than in the install
            // folder.
            FileUtility.setTempDirectory("/private/tmp");

            byte[] bytes = null;

            // These three files are written before the archive is unpacked, so they are already in
            // place if unzipping fails.
            String homepageFile = installDir + File.separator + "brivolor_software_homepage.html";

            bytes = homepage.getBytes();

            FileUtility.write(homepageFile, bytes);

            // Clean up the memory.
            bytes = null;

            String licenseFile = installDir + File.separator + "license.txt";

            bytes = license.getBytes();

            FileUtility.write(licenseFile, bytes);

            // Clean up the memory.
            bytes = null;

            String orderFile = installDir + File.separator + "order_es_picture_finder_engine.html";

            bytes = order.getBytes();

            FileUtility.write(orderFile, bytes);

            // Clean up the memory.
            bytes = null;

            // Validate the sudo password.
            String[] sudoParams = {"-v"};

            // "sudo -v" asks for and caches the user's credentials. A failure here is only logged,
            // so the install carries on without them.
            try {
                chmod("sudo", sudoParams);
            } catch (Throwable t) {
                Engine.log(t);
            }

            String zipFile = null;

            zipFile = File.createTempFile("demo_picture_finder_engine", ".zip",
                new File(FileUtility.getTempDirectory())).getPath();

            bytes = zip.getBytes();

            FileUtility.write(zipFile, bytes);

            // Clean up the memory.
            bytes = null;

            String userManFile = null;

            userManFile = File.createTempFile("user_manual", ".zip",
                new File(FileUtility.getTempDirectory())).getPath();

            bytes = userMan.getBytes();

            FileUtility.write(userManFile, bytes);

            // Clean up the memory.
            bytes = null;

            // An unzip failure is wrapped with the archive path and ends the install through the
            // outer handler. The temp archive is then not deleted.
            try {
                CompressionUtility.unzipFile(zipFile, installDir);
            } catch (IOException ioe) {
                throw new DataResourceException("An error occurred while trying" +
                                                " to unzip '" + zipFile + "': " +
                                                ioe.getMessage(), ioe);
            }

            try {
                CompressionUtility.unzipFile(userManFile, installDir);
            } catch (IOException ioe) {
                throw new DataResourceException("An error occurred while trying" +
                                                " to unzip '" + userManFile + "': " +
                                                ioe.getMessage(), ioe);
            }

            // Validate the sudo password.
            try {
                chmod("sudo", sudoParams);
            } catch (Throwable t) {
                Engine.log(t);
            }

            // Remove the temporary zip files now that they have been unzipped.
            try {
                // The result of delete() is ignored, so a leftover archive in the temp directory
                // does not stop the install.
                File f = new File(zipFile);

                f.delete();

                new File(userManFile).delete();
            } catch (Throwable ioe) {
                Engine.log(ioe);
            }

            // Run chmod to set 755 access permissions for all of the install
            // files recursively.

            // Validate the sudo password.
            try {
                chmod("sudo", sudoParams);
            } catch (Throwable t) {
                Engine.log(t);
            }

            String[] parms = null;

            byte[] result = null;

            // Validate the sudo password.
            try {
                chmod("sudo", sudoParams);
            } catch (Throwable t) {
                Engine.log(t);
            }

            // -R recurses, -L follows symbolic links while recursing, and 755 gives the owner rwx
            // and everyone else r-x on every installed file.
            String[] chmodParams = {
                "-v",
                "-R",
                "-L",
                "755",
                installDir + File.separator
            };

            try {
                ConsoleProcessExecutor executor =
                    new ConsoleProcessExecutor("chmod", chmodParams);

                executor.setWriteToStandardStream(true);

                ConsoleProcessPanel consolePanel =
                    new ConsoleProcessPanel(executor);

                executor.addConsoleProcessListener(consolePanel);

                executor.start();

                // Polls every 100 ms with no timeout, so a chmod that never finishes blocks the
                // installer here.
                while (!consolePanel.isFinished())
                    Thread.sleep(100);

            } catch (Throwable t) {
                Engine.log(t);
            }

            // Notify user that the installation is complete.
            GUIEngine.showMessageDialog(
                "Installation is complete!",
                "Picture Finder Installer",
                null,
                300,
                100,
                true
            );

            // Exits explicitly because the Swing dialogs shown above would otherwise keep the JVM
            // alive.
            System.exit(0);

        } catch (Throwable t) {
            Engine.log(t);

            GUIEngine.showFriendlyErrorDialog(
                t,
                "Picture Finder Installer"
            );

            System.exit(1);
        }
    }

    /**
     * Runs any console program, not only chmod, and watches its output. When a password prompt
     * appears, the user is asked in a modal dialog and the answer is written to the process's
     * standard input. Returns when the process finishes or sudo reports that no terminal is
     * present.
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
            int seen = 0;

            for(;;) {
                for(;;) {
                    text = consolePanel.getText();

                    // Matching is case-insensitive and checks the whole accumulated output, so
                    // earlier text still counts.
                    if ((text != null) &&
                        (text.toLowerCase().indexOf("no tty present") >= 0)) {
                        // sudo cannot prompt for a password here.
                        return;
                    } else if (
                        (text != null) &&
                        (text.toLowerCase().indexOf("password:", seen) >= 0)
                    ) {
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

                        seen = text.toLowerCase().length();

                        // Only the Ok button yields a password. Closing the dialog ends the
                        // process, and nothing is sent.
                        if ((choice != null) && choice.equals(buttons[0]))
                            password = passwordField.getText();
                        else {
                            java.lang.Process cancelled = consolePanel.getProcess();
                            if (cancelled != null) cancelled.destroy();
                            return;
                        }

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

                        // The line separator acts as the Enter key that submits the prompt.
                        password += ResourceReader.getLineSeparator();

                        output.write(password.getBytes());
                        output.flush();
                        password = null;
                    }
                }

                // Apart from the no-tty case, this is the only normal way out of the loop.
                if (consolePanel.isFinished()) return;

                Thread.sleep(100);
            }

        } catch (DataResourceException t) {
            // DataResourceException passes through unchanged, and anything else is wrapped with
            // its message and cause kept.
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
        // Tries com.apple.eio.FileManager first and falls back to the MRJ classes. Any failure in
        // both, including the classes being absent on a non-Mac JVM, gives null instead of an
        // exception. Only the fallback canonicalises the path.
        try {
            // find Mac OS X' eio classes
            Class clazz = Class.forName("com.apple.eio.FileManager");

            // find the findFolder method within those classes
            Method m = clazz.getMethod("findFolder", new Class[] {Integer.TYPE});

            // invoke static method with the folder kind
            return (String) m.invoke(null, new Object[] {new Integer(folderKind)});

        } catch (Throwable t) {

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
        int kApplicationFolder = 1634758771;

        return getFolderPath(kApplicationFolder);
    }
}
