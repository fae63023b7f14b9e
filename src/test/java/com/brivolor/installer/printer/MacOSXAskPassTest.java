/*
 * Runs MacOSXAskPass in a separate JVM whose main, in this class, fills in its password dialog,
 * and checks that the helper prints the typed password on standard output and exits with 0.
 */
package com.brivolor.installer.printer;

import static org.junit.Assert.*;

import com.brivolor.Screens;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MacOSXAskPassTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void okPrintsThePasswordAndEndsWithSuccess() throws Exception {
        File out = tmp.newFile("askpass.out");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), MacOSXAskPassTest.class.getName()).redirectOutput(out).start();
        assertTrue("the helper did not end", p.waitFor(90, TimeUnit.SECONDS));
        // trim drops the line ending that follows the printed password.
        assertEquals("secret", new String(Files.readAllBytes(out.toPath())).trim());
        assertEquals(0, p.exitValue());
    }

    /** In its own JVM: starts the helper, types the password and presses Ok. */
    public static void main(String[] args) throws Exception {
        new Thread(() -> MacOSXAskPass.main(new String[0])).start();
        Dialog d = Screens.dialog("Please Authenticate");
        Screens.find(d, JPasswordField.class, null).setText("secret");
        // Setting the option pane's value to Ok has the same effect as pressing that button.
        Screens.find(d, JOptionPane.class, null).setValue("Ok");
        Thread.sleep(60000);
    }
}
