/*
 * Opens the settings screens of the HTTP and FTP protocol engines the way engine code does, types
 * into their fields and presses OK. Each screen is modal, so it is shown through Screens.open as a
 * FutureTask while the test finds the dialog by title, fills it on the Swing thread and then waits
 * at most 10 seconds for the task to return. The type helper finds a field by the label placed
 * just before it in the panel's component order.
 */
package com.brivolor.distributed;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.Screens;
import com.brivolor.engine.EngineGUIInterface;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.gui.swing.GUIUtility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class ProtocolEnginePanelTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    /** Types the text into the field that follows the label. */
    static void type(Container panel, String label, String text) throws Exception {
        // Fields are found by position: the component right after the matching label must be a
        // JTextField, or the cast fails.
        List<Component> cs = Arrays.asList(panel.getComponents());
        for (Component c : cs) {
            if (c instanceof JLabel && label.equals(((JLabel) c).getText())) {
                JTextField field = (JTextField) cs.get(cs.indexOf(c) + 1);
                // The text is set on the Swing event thread, and the call waits until that is
                // done.
                SwingUtilities.invokeAndWait(() -> field.setText(text));
                return;
            }
        }
        fail("no field '" + label + "'");
    }

    @Test
    public void httpSettingsScreenOpensFromTheStoredClassNameAndKeepsTheTypedUrl() throws Exception {
        EngineInitializer ei = HyperTextTransferProtocolEngine.getStaticInitializer();
        // the way Engine.checkForGUIDisplay opens an engine's settings screen
        EngineGUIInterface ui = (EngineGUIInterface) Class.forName(ei.getGUIClassName()).getDeclaredConstructor().newInstance();
        ui.setInitializer(ei);
        // showGUI blocks until the dialog closes, so it runs as a task while the test goes on to
        // fill the dialog.
        FutureTask<Void> shown = Screens.open(() -> {
            ui.showGUI(null, true);
            return null;
        });
        Dialog d = Screens.dialog("ES HTTP Settings");
        type(Screens.find(d, HyperTextTransferProtocolEnginePanel.class, null), "Server URL:", "http://127.0.0.1:8080/x");
        SwingUtilities.invokeAndWait(() -> GUIUtility.findButtonWithText(d, "OK").doClick());
        // Returns once OK has closed the dialog; the initializer then holds what was typed.
        shown.get(10, TimeUnit.SECONDS);
        assertEquals("http://127.0.0.1:8080/x", ((HyperTextTransferProtocolEngineInitializer) ui.getInitializer()).getURL());
    }

    @Test
    public void ftpSettingsDialogHandsBackWhatWasTyped() throws Exception {
        EngineInitializer ei = FileTransferProtocolEngine.getStaticInitializer();
        // The stored GUI class name must resolve to the panel class itself.
        assertSame(FileTransferProtocolEnginePanel.class, Class.forName(ei.getGUIClassName()));
        FutureTask<EngineInitializer> shown = Screens.open(() -> FileTransferProtocolEnginePanel.showDialog(null, ei));
        Dialog d = Screens.dialog("ES FTP Settings");
        Container panel = Screens.find(d, FileTransferProtocolEnginePanel.class, null);
        type(panel, "FTP Server:", "127.0.0.1");
        type(panel, "Port:", "40000");
        type(panel, "Login Id:", "ftpuser");
        type(panel, "Password:", "ftppass");
        type(panel, "Remote Directory:", "/in/");
        SwingUtilities.invokeAndWait(() -> GUIUtility.findButtonWithText(d, "OK").doClick());
        FileTransferProtocolEngineInitializer back = (FileTransferProtocolEngineInitializer) shown.get(10, TimeUnit.SECONDS);
        assertEquals("127.0.0.1", back.getRemoteHostName());
        // The typed port text comes back parsed into a number.
        assertEquals(40000, back.getRemotePort());
        assertEquals("ftpuser", back.getLoginId());
        assertEquals("ftppass", back.getPassword());
        assertEquals("/in/", back.getRemoteDirectory());
        // Port text that is not a number keeps the previous port; the other typed settings still come back.
        FutureTask<EngineInitializer> again = Screens.open(() -> FileTransferProtocolEnginePanel.showDialog(null, back));
        Dialog d2 = Screens.dialog("ES FTP Settings");
        Container panel2 = Screens.find(d2, FileTransferProtocolEnginePanel.class, null);
        type(panel2, "Port:", "abc");
        type(panel2, "Login Id:", "other");
        SwingUtilities.invokeAndWait(() -> GUIUtility.findButtonWithText(d2, "OK").doClick());
        FileTransferProtocolEngineInitializer kept = (FileTransferProtocolEngineInitializer) again.get(10, TimeUnit.SECONDS);
        // "abc" cannot be parsed, so the 40000 from the first dialog stays.
        assertEquals(40000, kept.getRemotePort());
        assertEquals("other", kept.getLoginId());
        assertEquals("127.0.0.1", kept.getRemoteHostName());
    }
}
