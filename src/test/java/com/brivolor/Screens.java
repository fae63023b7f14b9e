package com.brivolor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Test helper for the screens: opens a modal dialog on its own thread, finds it by title and finds
 * components in it.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs the call on a new thread; its result is read with get. */
    public static <T> FutureTask<T> open(Callable<T> call) {
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        return task;
    }

    /**
     * Waits up to 10 s for a showing dialog whose title holds the text, then lets its shown event
     * pass: a JOptionPane clears its value on that event, which would undo an OK clicked before it.
     */
    public static Dialog dialog(String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().contains(title)) {
                    Thread.sleep(200);
                    java.awt.EventQueue.invokeAndWait(() -> { });
                    return (Dialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog '" + title + "'");
    }

    /** The first component of the type, depth first, whose name is the name (any name when null). */
    public static <T extends Component> T find(Container parent, Class<T> type, String name) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the field added right after the label whose text is the label. */
    public static boolean type(Container parent, String label, String text) {
        Component[] cs = parent.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof javax.swing.JLabel && label.equals(((javax.swing.JLabel) cs[i]).getText())) {
                ((javax.swing.text.JTextComponent) cs[i + 1]).setText(text);
                return true;
            }
            if (cs[i] instanceof Container && type((Container) cs[i], label, text)) {
                return true;
            }
        }
        return false;
    }
}
