/*
 * Drives the engine selection dialog from start to finish. It builds an initializer holding one
 * unchecked engine flag and opens the dialog off the test thread. It then clicks the check box and
 * OK on the Swing event thread and reads back the initializer the dialog returns. A second pass
 * opens the same initializer through a panel's showGUI and confirms with OK.
 */
package com.brivolor.engine;

import static org.junit.Assert.*;

import com.brivolor.Screens;
import com.brivolor.data.BooleanValue;
import com.brivolor.gui.swing.GUIUtility;

import java.awt.Dialog;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class EngineSelectionPanelTest {

    @Test
    public void dialogHandsBackTheChosenEngines() throws Exception {
        BooleanValue mail = new BooleanValue();
        mail.setName("Email Engine");
        mail.setValue(false);
        final SelectionEngineInitializer sei = new SelectionEngineInitializer("Engines");
        sei.setEngines(new BooleanValue[] {mail});

        // showDialog runs inside the task from Screens.open, so this thread stays free to find the
        // dialog by its title and press its controls.
        FutureTask<EngineInitializer> shown = Screens.open(() -> EngineSelectionPanel.showDialog(null, sei));
        final Dialog d = Screens.dialog("ES Engines");
        // The clicks go through invokeAndWait so they run on the event thread and are finished
        // before the result is awaited.
        SwingUtilities.invokeAndWait(() -> {
            Screens.find(d, JCheckBox.class, "Email Engine").doClick();
            GUIUtility.findButtonWithText(d, "OK").doClick();
        });

        // The ten-second limit makes a dialog that never closes fail the test instead of hanging
        // it; the engine flag, false when built, must come back true after the click.
        BooleanValue[] engines = ((SelectionEngineInitializer) shown.get(10, TimeUnit.SECONDS)).getEngines();
        assertEquals("Email Engine", engines[0].getName());
        assertTrue(engines[0].getValue());

        // OK in showGUI fills the panel again: its label and one check box, not a second set.
        final EngineSelectionPanel panel = new EngineSelectionPanel();
        panel.setInitializer(sei);
        FutureTask<Void> edited = Screens.open(() -> { panel.showGUI(null, true); return null; });
        final Dialog e = Screens.dialog("ES Engines");
        SwingUtilities.invokeAndWait(() -> GUIUtility.findButtonWithText(e, "OK").doClick());
        edited.get(10, TimeUnit.SECONDS);
        assertEquals(2, panel.getComponentCount());
    }
}
