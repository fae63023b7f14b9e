/*
 * Tests the on-screen keyboard and a prompt dialog. The keyboard test shows a frame with a text
 * field and opens the keyboard aimed at that field. It clicks two keys with shift between them to
 * type qW, checks that the dialog lies within its screen, then presses backspace with a real mouse
 * click through Robot. The prompt test answers the prompt from another thread and checks that no
 * displayable WindowlessWindow remains.
 */
package com.brivolor.gui.swing;

import static org.junit.Assert.*;

import com.brivolor.Screens;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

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
        // All building and showing of Swing components runs on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            frame.add(field);
            frame.pack();
            frame.setVisible(true);
            GUIKeyboard keyboard = new GUIKeyboard();
            keyboard.setTextComponent(field);
            // setOverrideX(1100) asks for a position far to the right; the bounds check below
            // still requires the dialog to fit inside its screen.
            keyboard.setOverrideX(1100);
            keyboard.showKeyboard(frame);
        });
        Dialog d = Screens.dialog("Keyboard");
        SwingUtilities.invokeAndWait(() -> {
            Screens.find(d, JButton.class, "jBR2B1").doClick();
            Screens.find(d, JToggleButton.class, "jTBSHIFT").doClick();
            // Shift was toggled before this key, so the key types a capital letter.
            Screens.find(d, JButton.class, "jBR2B2_0").doClick();
        });
        assertEquals("qW", field.getText());
        assertTrue(d.getBounds().toString(), d.getGraphicsConfiguration().getBounds().contains(d.getBounds()));
        Point p = Screens.find(d, JButton.class, "jBR1BACKSPACE_0").getLocationOnScreen();
        // Backspace is pressed with a real mouse click 5 pixels inside the button rather than
        // doClick, and waitForIdle lets the events be handled before the text is checked.
        Robot robot = new Robot();
        robot.mouseMove(p.x + 5, p.y + 5);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        assertEquals("q", field.getText());
        assertEquals(new Locale("en"), d.getLocale());
        SwingUtilities.invokeAndWait(() -> {
            d.dispose();
            frame.dispose();
        });
    }

    @Test
    public void promptLeavesNoWindowBehind() throws Exception {
        FutureTask<String> answer = Screens.open(() -> GUIEngine.showPromptMessage("Go on?", "Prompt Test"));
        Dialog d = Screens.dialog("Prompt Test");
        // The button is found by type alone, and the prompt's answer is the text Ok.
        SwingUtilities.invokeAndWait(() -> Screens.find(d, JButton.class, null).doClick());
        assertEquals("Ok", answer.get(10, TimeUnit.SECONDS));
        // After the prompt closes, any WindowlessWindow it used must no longer be displayable.
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof WindowlessWindow && w.isDisplayable());
        }
    }
}
