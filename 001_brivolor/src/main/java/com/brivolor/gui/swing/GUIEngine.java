/*
 * Extends the engine with two GUI settings and adds static helpers that show messages, prompts and
 * error dialogs through Swing option panes. Most helpers first ask GUIUtility whether to act
 * headless, and if so they write the text to the log instead. When GUIUtility asks for a frame
 * behind the dialog, a maximized, focused JFrame is built and used as the dialog's owner. That
 * frame is disposed in a finally block once the dialog returns. Most overloads funnel into a few
 * full-argument variants that build a transparent, scrollable label and wrap it in a dialog.
 */
package com.brivolor.gui.swing;

import com.brivolor.distributed.NetworkEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.Log;
import com.brivolor.io.xml.XMLUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GUIEngine extends Engine {

	public GUIEngine() {
	}

	/**
	 * @param name
	 *            The name of the initializer.
	 * @exception InitializeException
	 *                Thrown if initialization fails.
	 */
	public GUIEngine(String name) throws InitializeException {
		super(name);
	}

	/**
	 * @param name
	 *            The name of the initializer.
	 * @param initializerXML
	 *            a string with the XML which describes the initializer for this
	 *            class.
	 * @exception InitializeException
	 *                Thrown if initialization fails.
	 */
	public GUIEngine(String name, String initializerXML)
			throws InitializeException {
		super(name, initializerXML);
	}

	/**
	 * @param name
	 *            The name of the initializer.
	 * @param initializer
	 *            the instance of the initializer for this class.
	 * @exception InitializeException
	 *                Thrown if initialization fails.
	 */
	public GUIEngine(String name, NetworkEngineInitializer initializer)
			throws InitializeException {
		super(name, initializer);
	}

	protected void initializeCallback() throws InitializeException {

	}

	/**
	 * Provides a read-only GUIEngineInitializer with default property values.
	 * 
	 * @param name
	 *            The name of the initializer to be created.
	 */
	protected EngineInitializer getDefaultEngineInitializer(String name)
			throws InitializeException {
		// Marked read-only before it is returned, so callers get fixed defaults with both GUI
		// flags false.
		GUIEngineInitializer nei = new GUIEngineInitializer(name);
		nei.setReadOnly(true);
		return (nei);
	}

	/**
	 * Requires getProperties() to hold a GUIEngineInitializer, as the default one does; any other
	 * initializer type makes the cast throw ClassCastException. The value is only set here,
	 * whereas GUIUtility.setBehaveAsHeadless also saves it.
	 */
	public void setBehaveAsHeadless(boolean value) {
		((GUIEngineInitializer) getProperties())
				.setBehaveAsHeadless(value);
	}

	public boolean getBehaveAsHeadless() {
		return (((GUIEngineInitializer) getProperties())
				.getBehaveAsHeadless());
	}

	public void setShowFrameBehindDialog(boolean value) {
		((GUIEngineInitializer) getProperties())
				.setShowFrameBehindDialog(value);
	}

	public boolean getShowFrameBehindDialog() {
		return (((GUIEngineInitializer) getProperties())
				.getShowFrameBehindDialog());
	}

	// ************ class performance methods

	public boolean isLicensed() throws InitializeException {
		return true;
	}

	// ************ Custom methods

	public static String getStaticInitializerString() {
		// Builds a throwaway engine only to encode its default initializer as XML. Any
		// BaseException during construction or encoding yields null instead of a string.
		try {
			EngineInitializer ei = null;
			ei = new GUIEngine().getDefaultEngineInitializer();
			ei.setReadOnly(true);
			return (XMLUtility.encode(ei));
		} catch (BaseException ie) {
			// just return null
			return (null);
		}
	}

	public static String getVersion() {
		return ("1.0.4");
	}

	// ******* Show Message

	public static void showMessage(byte[] message) {
		showMessage(message, "Message");
	}

	public static void showMessage(byte[] message, String title) {
		// The bytes are decoded with the platform default charset.
		showMessage(new String(message), title);
	}
	
	/**
	 * Shows a modal Ok/Cancel dialog and returns the option text "Ok" when that button is pressed;
	 * Cancel, closing the window or any other value returns null. It does not consult the headless
	 * setting.
	 */
	public static String showPromptMessage(String message, String title) {

		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new BorderLayout());
		JLabel label = new JLabel(message);
		messagePanel.add("Center", label);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add("South", messagePanel);

		JOptionPane optionPane = new JOptionPane(panel);

		String[] options = new String[] { "Ok", "Cancel" };
		optionPane.setOptions(options);
		
		// The owner exists only for this dialog and is disposed right after the dialog.
		WindowlessWindow owner = new WindowlessWindow(title);
		
		JDialog dialog = optionPane.createDialog(owner, title);
		
		// setVisible blocks until the modal dialog is closed, so getValue reads the user's final
		// choice.
		dialog.setModal(true);
		dialog.setVisible(true);
		Object value = optionPane.getValue();
		dialog.dispose();
		owner.dispose();
		// Only an exact match with options[0] counts; anything else, including the value left by
		// closing the window, returns null.
		if (value != null && value.equals(options[0]))
			return value.toString();
		
		return null;
	}
	
	public static void showMessage(String message) {
		showMessage(message, "Message");
	}

	public static void showMessage(String message, String title) {

		if (!GUIUtility.isHeadless()) {

			JFrame jf = null;

			if (GUIUtility.showFrameBehindDialog()) {
				jf = new JFrame();
				jf.setName("Brightline Apps");
				jf.setTitle(jf.getName());
				jf.pack();
				GUIUtility.maximizeFrame(jf);
				jf.setVisible(true);
				GUIUtility.setFocus(jf);
			}

			// The frame is disposed in finally, so it goes away even if showing the dialog throws.
			try {

				showMessage(message, title, jf);

			} finally {

				if (jf != null)
					jf.dispose();
			}
		} else {
			Log.put(message);
		}
	}

	public static void showMessage(String message, String title, JFrame frame) {

		if (!GUIUtility.isHeadless()) {

			AccessibleLabel label = new AccessibleLabel(message);

			label.setOpaque(false);

			int height = 400;

			// The label height grows with the text length: 120 characters gives 100, 200 gives
			// 200, and 301 or more gives 400, while the width stays 500.
			int length = message.length();

			if (length <= 150)
				height = 100;
			else if (length <= 300)
				height = 200;

			label.setPreferredSize(new Dimension(500, height));

			JScrollPane jsp = new JScrollPane(label);

			// A transparent viewport and pane plus an empty border let the option pane's
			// background show through around the label.
			jsp.getViewport().setOpaque(false);
			jsp.setOpaque(false);
			jsp.setBorder(BorderFactory.createEmptyBorder());

			JOptionPane optionPane = new JOptionPane(jsp);

			optionPane.setMessageType(JOptionPane.PLAIN_MESSAGE);
			optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);

			JDialog dialog = optionPane.createDialog(frame, title);

			GUIUtility.setAlwaysOnTop(dialog, true);

			// createDialog returns a modal dialog, so this blocks until it is dismissed; only then
			// does the caller's finally dispose the backing frame.
			dialog.setVisible(true);

		} else
			Log.put(message);
	}

	public final static void showFriendlyErrorDialog(Throwable t,
			String moduleName) {

		// A friendly exception shows only its message; any other throwable shows a full report.
		boolean friendly = BaseException.checkForFriendlyException(t);

		if (friendly) {
			String msg = t.getMessage();
			// A null parent together with modal true lets the callee create its own backing frame
			// when the setting asks for one; 500x400 is the clamp maximum there.
			showMessageDialog(msg, "Error", null, 500, 400, true);
		} else {

			String stackTrace = BaseException.getStringFromThrowable(t);

			// The report combines the module name, the message, the log file path and the full
			// stack trace into one text, which is shown through the String overload.
			showErrorDialog("An error occurred in " + moduleName + ": '"
					+ t.getMessage() + "'.\n\n"
					+ "Please refer to the log file '" + Log.getLogFilePath()
					+ "' for more information.\n"
					+ "For technical support, please email the log file, as well as a description of the problem, "
					+ "to 'support@vendor.example'.\n\nDetailed Stack Trace:\n" + stackTrace);
		}
	}

	// ******* Show Error

	public final static void showErrorDialog(Throwable t, Component parent) {
		// When the owner is not a JFrame, the call falls through to the variant that may build its
		// own backing frame.
		Frame frame = JOptionPane.getFrameForComponent(parent);
		if (frame instanceof JFrame) {
			showErrorDialog(t, (JFrame) frame);
		} else
			showErrorDialog(t);
	}

	public final static void showErrorDialog(Throwable t, JFrame parent) {
		showErrorDialog(t, "Error", parent);
	}

	public final static void showErrorDialog(Throwable t, String title,
			JFrame parent) {

		BaseException.getStringFromThrowable(t);

		// Only the throwable's message reaches the dialog, and a null message shows as "null".
		String msg = "An error occurred: " + t.getMessage();

		showErrorDialog(msg, title, parent);
	}

	public final static void showErrorDialog(String msg) {
		if (!GUIUtility.isHeadless()) {

			JFrame jf = null;

			if (GUIUtility.showFrameBehindDialog()) {
				jf = new JFrame();
				jf.setName("Brightline Apps Error");
				jf.setTitle(jf.getName());
				jf.pack();
				GUIUtility.maximizeFrame(jf);
				jf.setVisible(true);
				GUIUtility.setFocus(jf);
			}

			try {

				// jf is null when no frame was built, and the callee then sees no parent.
				showErrorDialog(msg, jf);

			} finally {
				if (jf != null)
					jf.dispose();
			}

		} else
			Log.put(msg);
	}

	public final static void showErrorDialog(String msg, JFrame parent) {
		showErrorDialog(msg, "Error", parent);
	}

	public final static void showErrorDialog(String msg, String title,
			JFrame parent) {
		// Error dialogs default to modal.
		showErrorDialog(msg, title, parent, true);
	}

	public final static void showErrorDialog(String msg, String title,
			JFrame parent, boolean modal) {
		if (!GUIUtility.isHeadless()) {

			AccessibleLabel label = new AccessibleLabel(msg);

			label.setPreferredSize(new Dimension(500, 400));

			JScrollPane jsp = new JScrollPane(label);

			label.setOpaque(false);

			jsp.setOpaque(false);
			jsp.getViewport().setOpaque(false);

			JOptionPane optionPane = new JOptionPane(jsp);

			optionPane.setMessageType(JOptionPane.ERROR_MESSAGE);
			optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);

			// ownsFrame marks a frame created here, so the finally disposes only that frame and
			// never a caller's parent.
			boolean ownsFrame = false;

			// A backing frame is made only for modal dialogs without a parent. A non-modal dialog
			// returns at once, so disposing its owner in finally would also dispose the dialog.
			if (modal) {
				if (parent == null) {
					if (GUIUtility.showFrameBehindDialog()) {
						parent = new JFrame();
						parent.setName("Brightline Apps Error");
						parent.setTitle(parent.getName());
						parent.pack();
						GUIUtility.maximizeFrame(parent);
						parent.setVisible(true);
						GUIUtility.setFocus(parent);
						ownsFrame = true;
					}
				}
			}

			JDialog dialog = optionPane.createDialog(parent, title);

			// This overrides the modality that createDialog sets, which is what lets modal false
			// return right away.
			dialog.setModal(modal);

			GUIUtility.setAlwaysOnTop(dialog, true);

			try {
				dialog.setVisible(true);
			} finally {
				if (ownsFrame)
					parent.dispose();
			}

		} else
			Log.put(msg);
	}

	// ******* Show Message

	public final static void showMessageDialog(String msg) {
		showMessageDialog(msg, "Message");
	}

	public final static void showMessageDialog(String msg, String title) {
		showMessageDialog(msg, title, 500, 400);
	}

	public final static void showMessageDialog(String msg, String title, int w,
			int h) {

		if (!GUIUtility.isHeadless()) {

			JFrame jf = null;

			if (GUIUtility.showFrameBehindDialog()) {
				jf = new JFrame();
				jf.setName("Brightline Apps");
				jf.setTitle(jf.getName());
				jf.pack();
				GUIUtility.maximizeFrame(jf);
				jf.setVisible(true);
				GUIUtility.setFocus(jf);
			}

			try {

				// The dialog is modal only when a backing frame exists, so the finally disposes
				// the frame after the user closes the dialog rather than immediately.
				showMessageDialog(msg, title, jf, w, h, jf != null);

			} finally {

				if (jf != null)
					jf.dispose();
			}

		} else
			Log.put(msg);
	}

	public final static void showMessageDialog(String msg, JFrame parent) {
		showMessageDialog(msg, "Message", parent);
	}

	public final static void showMessageDialog(String msg, String title,
			JFrame parent) {
		showMessageDialog(msg, title, parent, 500, 400);
	}

	public final static void showMessageDialog(String msg, String title,
			JFrame parent, int w, int h) {
		// Message dialogs with a caller-supplied parent are non-modal, unlike the error variants.
		showMessageDialog(msg, title, parent, w, h, false);
	}

	public final static void showMessageDialog(String msg, String title,
			JFrame parent, int w, int h, boolean modal) {
		if (!GUIUtility.isHeadless()) {

			AccessibleLabel label = new AccessibleLabel(msg);

			// The requested size is clamped to at most 500x400; for example, 800x300 becomes
			// 500x300.
			if (w > 500)
				w = 500;
			if (h > 400)
				h = 400;

			label.setPreferredSize(new Dimension(w, h));

			JScrollPane jsp = new JScrollPane(label);

			label.setOpaque(false);

			jsp.setOpaque(false);
			jsp.getViewport().setOpaque(false);

			JOptionPane optionPane = new JOptionPane(jsp);

			optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
			optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);

			boolean ownsFrame = false;

			if (modal) {
				if (parent == null) {
					if (GUIUtility.showFrameBehindDialog()) {
						parent = new JFrame();
						parent.setName("Brightline Apps");
						parent.setTitle(parent.getName());
						parent.pack();
						GUIUtility.maximizeFrame(parent);
						parent.setVisible(true);
						GUIUtility.setFocus(parent);
						ownsFrame = true;
					}
				}
			}

			JDialog dialog = optionPane.createDialog(parent, title);

			dialog.setModal(modal);

			GUIUtility.setAlwaysOnTop(dialog, true);

			try {
				dialog.setVisible(true);
			} finally {
				if (ownsFrame)
					parent.dispose();
			}

		} else
			Log.put(msg);
	}

	/**
	 * Same frame handling as the String overload, but it goes through the Throwable/JFrame path,
	 * so only t's message is shown; in headless mode the throwable itself is logged.
	 */
	public final static void showErrorDialog(Throwable t) {
		if (!GUIUtility.isHeadless()) {

			JFrame jf = null;

			if (GUIUtility.showFrameBehindDialog()) {
				jf = new JFrame();
				jf.setName("Brightline Apps Error");
				jf.setTitle(jf.getName());
				jf.pack();
				GUIUtility.maximizeFrame(jf);
				jf.setVisible(true);
				GUIUtility.setFocus(jf);
			}

			try {

				showErrorDialog(t, jf);

			} finally {
				if (jf != null)
					jf.dispose();
			}

		} else
			Log.put(t);
	}

}
