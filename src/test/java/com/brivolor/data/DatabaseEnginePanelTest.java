package com.brivolor.data;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.Screens;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.gui.swing.AccessibleLabel;
import com.brivolor.gui.swing.GUIUtility;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class DatabaseEnginePanelTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    @Test
    public void connectReachesHsqldbAndTheDialogHandsBackItsInitializer() throws Exception {
        final DatabaseEngineInitializer ei = (DatabaseEngineInitializer) DatabaseEngine.getStaticInitializer();
        ei.setNetworkEngineName(null);
        ei.setDatabaseDriver("org.hsqldb.jdbcDriver");
        ei.setDatabaseURL("jdbc:hsqldb:file:" + tmp.getRoot() + "/panel/db");
        ei.setDatabaseUser("SA");
        ei.setDatabasePassword("");
        ei.setShowGUI(true);

        FutureTask<EngineInitializer> shown = Screens.open(() -> DatabaseEnginePanel.showDialog(null, ei));
        final Dialog d = Screens.dialog("ES Database Settings");
        // a Connect that fails does not hold back the next one
        SwingUtilities.invokeAndWait(() -> Screens.type(d, "Database URL:", "jdbc:hsqldb:file:" + tmp.getRoot() + "/none/db;ifexists=true"));
        SwingUtilities.invokeLater(() -> GUIUtility.findButtonWithText(d, "Connect").doClick());
        Screens.dialog("Error").dispose();
        SwingUtilities.invokeAndWait(() -> Screens.type(d, "Database URL:", "jdbc:hsqldb:file:" + tmp.getRoot() + "/panel/db"));
        SwingUtilities.invokeLater(() -> GUIUtility.findButtonWithText(d, "Connect").doClick());
        Dialog message = Screens.dialog("Message");
        assertEquals("Connection successfully obtained!", Screens.find(message, AccessibleLabel.class, null).getText());
        message.dispose();
        DatabaseEnginePanel p = Screens.find(d, DatabaseEnginePanel.class, null);
        JCheckBox box = Screens.find(p, JCheckBox.class, null);
        assertNotNull(box);
        assertTrue(box.isSelected() && box.isShowing());
        assertTrue(new Rectangle(p.getSize()).contains(box.getBounds()));
        SwingUtilities.invokeAndWait(() -> Screens.find(d, JOptionPane.class, null).setValue("OK"));

        DatabaseEngineInitializer back = (DatabaseEngineInitializer) shown.get(10, TimeUnit.SECONDS);
        assertEquals("Database Engine", back.getEngineName());
        assertEquals("jdbc:hsqldb:file:" + tmp.getRoot() + "/panel/db", back.getDatabaseURL());
        assertTrue(back.getShowGUI());
        assertTrue(new File(tmp.getRoot(), "Database Engine Audit Engine.xml").exists());
    }
}
