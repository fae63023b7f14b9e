/*
 * Runs ImagingServerSettingsPanel.main in a separate JVM against two files: conf/server.xml with
 * port 8181, and engines/Storage Engine.xml with an admin login and password. This class's main
 * finds the dialog, checks those values were read, types new ones and confirms with OK; the test
 * then checks that both files were rewritten. The run happens twice, once started in bin and once
 * from an unrelated folder with bin passed as the argument.
 */
package com.brivolor.imaging;

import static org.junit.Assert.*;

import com.brivolor.Screens;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImagingServerSettingsPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainReadsAndWritesBackServerAndEngineFiles() throws Exception {
        File server = new File(tmp.newFolder("conf"), "server.xml");
        File engine = new File(tmp.newFolder("engines"), "Storage Engine.xml");
        Files.writeString(server.toPath(), "<Server>\n<Connector port=\"8181\" protocol=\"HTTP/1.1\"/>\n</Server>");
        Files.writeString(engine.toPath(), "<init>\n<systemAdminLoginId>admin</systemAdminLoginId><systemAdminPassword>old</systemAdminPassword></init>");
        // The first run starts in bin, which sits beside conf and engines under the temp root.
        assertEquals(0, TestFiles.run(tmp.newFolder("bin"), ImagingServerSettingsPanelTest.class));
        assertTrue(Files.readString(server.toPath()).contains("<Connector port=\"9090\" protocol"));
        assertTrue(Files.readString(engine.toPath()).contains("<systemAdminLoginId>root</systemAdminLoginId><systemAdminPassword>new</systemAdminPassword>"));
        // Again from another folder, with bin given as the directory: the same files are read and written.
        Files.writeString(server.toPath(), "<Server>\n<Connector port=\"8181\" protocol=\"HTTP/1.1\"/>\n</Server>");
        Files.writeString(engine.toPath(), "<init>\n<systemAdminLoginId>admin</systemAdminLoginId><systemAdminPassword>old</systemAdminPassword></init>");
        // other/place has no files near it, so only the argument leads the program to bin.
        assertEquals(0, TestFiles.run(tmp.newFolder("other", "place"), ImagingServerSettingsPanelTest.class, new File(tmp.getRoot(), "bin").getPath()));
        assertTrue(Files.readString(server.toPath()).contains("<Connector port=\"9090\" protocol"));
        assertTrue(Files.readString(engine.toPath()).contains("<systemAdminLoginId>root</systemAdminLoginId><systemAdminPassword>new</systemAdminPassword>"));
    }

    /** In its own JVM, started in bin or given it: checks what the dialog read, changes it and presses OK. */
    public static void main(String[] args) throws Exception {
        // The program runs on its own thread so this thread can find its dialog and act on it.
        Thread program = new Thread(() -> ImagingServerSettingsPanel.main(args));
        program.start();
        Dialog d = Screens.dialog("ES Imaging Server Configuration");
        ImagingServerSettingsPanel panel = Screens.find(d, ImagingServerSettingsPanel.class, null);
        // The read check is kept for the exit code rather than failing at once, so the program can
        // still be closed and finish.
        boolean read = panel.getPort() == 8181 && "admin".equals(panel.getSystemAdministratorLoginId())
            && "old".equals(panel.getSystemAdministratorPassword());
        SwingUtilities.invokeAndWait(() -> {
            // The port, login id and password fields follow their labels.
            ((JTextField) panel.getComponent(1)).setText("9090");
            ((JTextField) panel.getComponent(3)).setText("root");
            ((JTextField) panel.getComponent(5)).setText("new");
            // Setting the option pane's value to OK closes it as pressing OK would, after which
            // the program writes both files.
            Screens.find(d, JOptionPane.class, null).setValue("OK");
        });
        // main waits for the program to finish writing before exiting, since System.exit would cut
        // the writing short.
        program.join();
        // The exit code is 0 when the dialog showed 8181, admin and old, and 1 otherwise.
        System.exit(read ? 0 : 1);
    }
}
