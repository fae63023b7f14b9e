/*
 * Static helpers for Swing windows and focus that read two settings from a shared GUIEngine
 * created once when the class loads. Most window helpers try AdvancedGUIUtility first and swallow
 * any Throwable, then return false or, in maximizeFrame, fall back to screen-sized bounds. If the
 * engine cannot be built, guiEngine stays null. Dialogs then always get a backing frame, and
 * headless falls back to AdvancedGUIUtility's check alone, or false if that check throws.
 */
package com.brivolor.gui.swing;

import com.brivolor.engine.Engine;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

public final class GUIUtility extends JComponent {

	private static GUIEngine guiEngine = null;

	static {
		try {
			// A failure is logged and not rethrown, so loading the class still succeeds.
			guiEngine = new GUIEngine("GUI Engine");
		} catch (Throwable t) {
			Engine.log(t);
		}
	}

	public final static void disposeAllFrames() {
		Frame[] fs = Frame.getFrames();

		if (fs != null) {
			for (int i = 0; i < fs.length; i++)
				if (fs[i] != null)
					fs[i].dispose();
		}
	}

	/**
	 * Returns true only when AdvancedGUIUtility handled it. On any Throwable the frame is placed
	 * at 0,0 with the full screen size, such as 1920x1080, and laid out again, and false is
	 * returned.
	 */
	public final static boolean maximizeFrame(Frame frame) {
		try {
			AdvancedGUIUtility.maximizeFrame(frame);
			return (true);
		} catch (Throwable t) {
			// fall back to setting the bounds to the screen size
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension screenDim = toolkit.getScreenSize();
			int width = (int) screenDim.getWidth();
			int height = (int) screenDim.getHeight();
			frame.setBounds(0, 0, width, height);
			frame.invalidate();
			frame.validate();
			return (false);
		}
	}

	public final static boolean normalizeFrame(Frame frame) {
		try {
			AdvancedGUIUtility.normalizeFrame(frame);
			return (true);
		} catch (Throwable t) {
		}

		return (false);
	}
	
	public final static boolean showFrameBehindDialog()
			throws UnsupportedOperationException {
		if (guiEngine != null)
			return (guiEngine.getShowFrameBehindDialog());
		
		// Without an engine, a backing frame is always requested.
		return (true);
	}

	public final static boolean isHeadless()
			throws UnsupportedOperationException {

		try {
			// A true from AdvancedGUIUtility wins; otherwise the engine's flag decides, so the
			// setting can force headless but never undo it.
			boolean val = AdvancedGUIUtility.isHeadless();

			if (val)
				return (val);
			else {
				if (guiEngine == null)
					return (val);
				else
					return (guiEngine.getBehaveAsHeadless());
			}

		} catch (Throwable t) {
			// If the check throws, the engine's flag alone decides, with false when there is no
			// engine.
			if (guiEngine != null)
				return (guiEngine.getBehaveAsHeadless());

			return (false);
		}
	}

	public final static void setBehaveAsHeadless(boolean value) {

		if (guiEngine != null) {

			guiEngine.setBehaveAsHeadless(value);

			try {
				// Persists the flag. A save failure is logged, and the value already set is kept.
				guiEngine.saveProperties();
			} catch (Throwable t) {
				Engine.log(t);
			}
		}
	}

	public static void setFocus(Component cWantingFocus) {
		setFocus(cWantingFocus, true);
	}

	public static void setFocus(Component cWantingFocus, boolean resetFocusTraversalPolicy) {
		// The cast requires a Container; any other Component throws ClassCastException.
		Container c = (Container) cWantingFocus;

		Container tmp = c;
		
		// walk up to the enclosing window
		if (!(c instanceof Window)) {
		
			// Climbs the parent chain until it reaches a Window; with no Window ancestor, c ends
			// at the topmost container.
			while (true) {
				tmp = getParentContainer(tmp);

				if (tmp == null)
					break;

				c = tmp;

				if (c instanceof Window)
					break;
			}
		}

		try {
			// refreshFocus runs only if the policy step did not throw, and failures in both steps
			// are ignored.
			if (resetFocusTraversalPolicy)
				AdvancedGUIUtility.setFocus(c, cWantingFocus);

			try {
				AdvancedGUIUtility.refreshFocus();
			} catch (Throwable t) {
			}
		} catch (Throwable t) {
		}

		try {
			cWantingFocus.requestFocusInWindow();
		} catch (Throwable t) {
		}

		// Unlike the steps above, this last request is not guarded.
		cWantingFocus.requestFocus();
	}

	protected static Container getParentContainer(Component c) {
		return (c.getParent());
	}

	public static boolean setAlwaysOnTop(Window win, boolean value) {
		try {
			AdvancedGUIUtility.setAlwaysOnTop(win, value);
			return (true);
		} catch (Throwable t) {
		}

		return (false);
	}

	public static boolean center(Window frame) {
		try {
			AdvancedGUIUtility.center(frame);
			return (true);
		} catch (Throwable t) {
		}

		return (false);
	}
	
	public static boolean center(JDialog frame) {
		try {
			AdvancedGUIUtility.center(frame);
			return (true);
		} catch (Throwable t) {
		}

		return (false);
	}

	public static boolean center(JFrame frame) {
		try {
			AdvancedGUIUtility.center(frame);
			return (true);
		} catch (Throwable t) {
		}

		return (false);
	}
	
	/**
	 * Searches depth-first and case-insensitively. It checks the container itself, then each
	 * child, recursing into child containers, so the first match in component order wins; a null
	 * text matches nothing.
	 */
	public static JButton findButtonWithText(Container parent, String text) {
		JButton result;

		if (parent != null) {

			if (parent instanceof JButton) {
				if (((JButton) parent).getText().equalsIgnoreCase(text))
					return ((JButton) parent);
			}

			Component[] children = parent.getComponents();
			if (children != null) {
				for (int j = 0; j < children.length; j++)
					if (children[j] != null) {
						if (children[j] instanceof JButton) {
							if (((JButton) children[j]).getText()
									.equalsIgnoreCase(text))
								return ((JButton) children[j]);
						}
						if (children[j] instanceof Container) {
							result = findButtonWithText((Container) children[j],
									text);
							if (result != null)
								return (result);
						}
					}
			}
		}
		return (null);
	}
}
