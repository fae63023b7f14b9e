package com.brivolor.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * The intent of this class is to make the code for developing GUI applications
 * in Java run under headless conditions.
 */
public final class AdvancedGUIUtility extends JComponent {
	/**
	 * Maximize a frame.
	 */
	public static final void maximizeFrame(Frame frame) {
		// GUIUtility.maximizeFrame wraps this and falls back to screen-sized bounds if it throws.
		frame.setExtendedState(Frame.MAXIMIZED_BOTH);
	} // maximizeFrame

	public static final void setFocusable(Component c, boolean value) {
		c.setFocusable(value);
	} // setFocusable

	/**
	 * Normalize a frame.
	 */
	public static final void normalizeFrame(Frame frame) {
		frame.setExtendedState(Frame.NORMAL);
	} // normalizeFrame

	/**
	 * Returns true if the graphics environment is headless.
	 */
	public static final boolean isHeadless() {
		return GraphicsEnvironment.isHeadless();
	} // isHeadless

	/**
	 * Heavy duty method of setting focus for the element given to all
	 * containers between the parent and the element.
	 * 
	 * @param parent
	 *            Container the component belongs to.
	 * @param cWantingFocus
	 *            Component wanting focus.
	 */
	public static void setFocus(final Container parent, Component cWantingFocus) {
		// Installs the policy on parent and then recursively on each child. Any throwable is
		// swallowed, so this is best effort and may stop partway.
		try {
			final Component cWf = cWantingFocus;
			// Keeps LayoutFocusTraversalPolicy ordering and only overrides which component focus
			// starts on.
			FocusTraversalPolicy customPolicy = new LayoutFocusTraversalPolicy() {
				public Component getInitialComponent(Window window) {
					return cWf;
				} // getInitialComponent

				public Component getDefaultComponent(Container focusCycleRoot) {
					return cWf;
				} // getDefaultComponent
			};

			parent.setFocusTraversalPolicy(customPolicy);

			Component[] cp = parent.getComponents();
			if (cp != null) {
				for (int i = 0; i < cp.length; i++) {
					setFocus((Container) cp[i], cWf);
				} // for
			} // if
		} catch (Throwable t) {
		} // try
	} // setFocus

	/**
	 * Refresh default focus component.
	 */
	public static void refreshFocus() {
		try {
			// Moves focus to the next component; failures are ignored.
			KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.focusNextComponent();
		} catch (Throwable t) {
		} // try
	} // refreshFocus

	/**
	 * Return the parent container for the given component.
	 */
	protected static Container getParentContainer(Component c) {
		return c.getParent();
	} // getParentContainer

	/**
	 * Utility method determines if a a container is a parent of a component.
	 */
	private static boolean isAParent(Container parent, Component cWantingFocus) {
		// Walks up from the component's own parent. Returns true on reaching parent, and false
		// once the chain ends at null.
		Container p = (Container) cWantingFocus;

		do {
			p = getParentContainer(p);
			if (p == parent)
				return true;
		} while (p != null);

		return false;
	}

	/**
	 * Center a window on the screen.
	 */
	public static void center(Window win) {
		win.setLocationRelativeTo(null);
	} // center

	/**
	 * Put frame always on top or not.
	 * 
	 * @param win
	 * @param value
	 */
	public static void setAlwaysOnTop(Window win, boolean value) {
		win.setAlwaysOnTop(value);
	}// setAlwaysOnTop
} // class
