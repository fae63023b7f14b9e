package com.brivolor.gui.swing;

import static org.junit.Assert.*;

import com.brivolor.Screens;

import java.awt.Dialog;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class GUIKeyboardTest {

    @Test
    public void showKeyboardTypesIntoTheTargetField() throws Exception {
        JFrame frame = new JFrame();
        JTextField field = new JTextField(20);
        SwingUtilities.invokeAndWait(() -> {
            frame.add(field);
            frame.pack();
            frame.setVisible(true);
            GUIKeyboard keyboard = new GUIKeyboard();
            keyboard.setTextComponent(field);
            keyboard.showKeyboard(frame);
        });
        Dialog d = Screens.dialog("Keyboard");
        SwingUtilities.invokeAndWait(() -> {
            Screens.find(d, JButton.class, "jBR2B1").doClick();
            Screens.find(d, JToggleButton.class, "jTBSHIFT").doClick();
            Screens.find(d, JButton.class, "jBR2B2_0").doClick();
        });
        assertEquals("qW", field.getText());
        assertEquals(new Locale("en"), d.getLocale());
        SwingUtilities.invokeAndWait(() -> {
            d.dispose();
            frame.dispose();
        });
    }
}
