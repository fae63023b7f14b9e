package com.brivolor.gui.swing;

import com.brivolor.distributed.NetworkEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.Log;
import com.brivolor.io.xml.XMLUtility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Engine subclass whose static helpers show messages and errors in Swing dialogs, or write them to
 * the log when GUIUtility reports headless mode.
 */
public class GUIEngine
	extends Engine
{

	/**
	 * <p>Constructor for GUIEngine.</p>
	 */
	public GUIEngine()
	{
		super();
	}

	/**
	 * <p>Constructor for GUIEngine.</p>
	 *
	 * @param name a {@link java.lang.String} object.
	 * @throws com.brivolor.exception.InitializeException if any.
	 */
	public GUIEngine(String name)
		throws InitializeException
	{
		super(name);
	}

	/**
	 * <p>Constructor for GUIEngine.</p>
	 *
	 * @param name a {@link java.lang.String} object.
	 * @param xmlString a {@link java.lang.String} object.
	 * @throws com.brivolor.exception.InitializeException if any.
	 */
	public GUIEngine(String name, String xmlString)
		throws InitializeException
	{
		super(name, xmlString);
	}

	/**
	 * <p>Constructor for GUIEngine.</p>
	 *
	 * @param name a {@link java.lang.String} object.
	 * @param dei a {@link com.brivolor.distributed.NetworkEngineInitializer} object.
	 * @throws com.brivolor.exception.InitializeException if any.
	 */
	public GUIEngine(String name, NetworkEngineInitializer dei)
		throws InitializeException
	{
		super(name, dei);
	}

	/** {@inheritDoc} */
	@Override
	protected void initializeCallback()
		throws InitializeException
	{
	}

	/** {@inheritDoc} */
	@Override
	protected EngineInitializer getDefaultEngineInitializer(String name)
		throws InitializeException
	{
		// The default initializer is a read-only GUIEngineInitializer. The headless and
		// frame-behind-dialog accessors cast getProperties() to that type, so any other
		// initializer type makes them throw ClassCastException.
		GUIEngineInitializer nei = new GUIEngineInitializer(name);
		nei.setReadOnly(true);
		return nei;
	}

	/**
	 * <p>setBehaveAsHeadless.</p>
	 *
	 * @param value a boolean.
	 */
	public void setBehaveAsHeadless(boolean value)
	{
		((GUIEngineInitializer) getProperties()).setBehaveAsHeadless(value);
	}

	/**
	 * <p>getBehaveAsHeadless.</p>
	 *
	 * @return a boolean.
	 */
	public boolean getBehaveAsHeadless()
	{
		// The cast fails unless the engine's properties are a GUIEngineInitializer.
		return ((GUIEngineInitializer) getProperties()).getBehaveAsHeadless();
	}

	/**
	 * <p>setShowFrameBehindDialog.</p>
	 *
	 * @param value a boolean.
	 */
	public void setShowFrameBehindDialog(boolean value)
	{
		((GUIEngineInitializer) getProperties()).setShowFrameBehindDialog(value);
	}

	/**
	 * <p>getShowFrameBehindDialog.</p>
	 *
	 * @return a boolean.
	 */
	public boolean getShowFrameBehindDialog()
	{
		return ((GUIEngineInitializer) getProperties()).getShowFrameBehindDialog();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isLicensed()
		throws InitializeException
	{
		return true;
	}

	/**
	 * <p>getStaticInitializerString.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public static String getStaticInitializerString()
	{
		try
		{
			// Noninitialized static display object, to initialize parameters
			EngineInitializer ei = null;
			// A throwaway engine is built with the no-argument constructor only to obtain its
			// default initializer, which is then encoded as XML.
			ei = (new GUIEngine()).getDefaultEngineInitializer();
			ei.setReadOnly(true);
			return XMLUtility.encode(ei);
		}
		catch (BaseException ie)
		{
			// Callers get null, not an exception, when the initializer cannot be built or encoded.
			return null;
		}
	}

	/**
	 * <p>getVersion.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public static String getVersion()
	{
		return "1.0.4";
	}

	/**
	 * <p>showMessage.</p>
	 *
	 * @param message an array of {@link byte} objects.
	 */
	public static void showMessage(byte[] message)
	{
		showMessage(message, "Message");
	}

	/**
	 * <p>showMessage.</p>
	 *
	 * @param message an array of {@link byte} objects.
	 * @param title a {@link java.lang.String} object.
	 */
	public static void showMessage(byte[] message, String title)
	{
		// The bytes are decoded with the platform default charset. A null array throws here.
		showMessage(new String(message), title);
	}

	/**
	 * <p>showMessage.</p>
	 *
	 * @param message a {@link java.lang.String} object.
	 */
	public static void showMessage(String message)
	{
		showMessage(message, "Message");
	}

	/**
	 * <p>showMessage.</p>
	 *
	 * @param message a {@link java.lang.String} object.
	 * @param title a {@link java.lang.String} object.
	 */
	public static void showMessage(String message, String title)
	{
		// In headless mode nothing is shown and the text only goes to the log.
		if (!GUIUtility.isHeadless())
		{
			JFrame jf = null;

			// When enabled, a maximized frame is shown as the dialog's owner. The finally block
			// disposes it even if the dialog throws.
			if (GUIUtility.showFrameBehindDialog())
			{
				jf = new JFrame();
				jf.setName("Contoso Suite");
				jf.setTitle(jf.getName());
				jf.pack();
				GUIUtility.maximizeFrame(jf);
				jf.setVisible(true);
				GUIUtility.setFocus(jf);
			}

			try
			{
				// jf is null when the frame-behind-dialog setting is off, so the dialog then has
				// no owner frame.
				GUIEngine.showMessage(message, title, jf);
			}
			finally
			{
				if (jf != null)
				{
					jf.dispose();
				}
			}
		}
		else
		{
			Log.put(message);
		}
	}

	/**
	 * <p>showMessage.</p>
	 *
	 * @param message a {@link java.lang.String} object.
	 * @param title a {@link java.lang.String} object.
	 * @param frame a {@link javax.swing.JFrame} object.
	 */
	public static void showMessage(String message, String title, JFrame frame)
	{
		if (!GUIUtility.isHeadless())
		{
			AccessibleLabel label = new AccessibleLabel(message);
			JPanel jp = new JPanel();
			label.setOpaque(false);

			// Height steps with text length and width stays at 500. Up to 150 characters gives 100
			// px, 151 to 300 gives 200 px, and longer gives 400 px. For example, a 220-character
			// message gets 500x200, and the scroll pane holds any overflow.
			int height = 400;
			// message must not be null, or length() throws.
			int length = message.length();

			if (length <= 150)
			{
				height = 100;
			}
			else if (length <= 300)
			{
				height = 200;
			}

			label.setPreferredSize(new Dimension(500, height));
			JScrollPane jsp = new JScrollPane(label);
			// The viewport, the pane and the label are all made transparent and the border is
			// removed, so the text sits directly on the option pane background.
			jsp.getViewport().setOpaque(false);
			jsp.setOpaque(false);
			jsp.setBorder(BorderFactory.createEmptyBorder());
			JOptionPane jpz = new JOptionPane(jsp);
			jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
			jpz.setOptionType(JOptionPane.DEFAULT_OPTION);
			JDialog jd = jpz.createDialog(frame, title);
			GUIUtility.setAlwaysOnTop(jd, true);
			// Dialogs from JOptionPane.createDialog are modal, so this blocks until closed. That
			// lets callers dispose their frame right afterwards.
			jd.setVisible(true);
		}
		else
		{
			Log.put(message);
		}
	}

	/**
	 * <p>showFriendlyErrorDialog.</p>
	 *
	 * @param t a {@link java.lang.Throwable} object.
	 * @param moduleName a {@link java.lang.String} object.
	 */
	public static final void showFriendlyErrorDialog(Throwable t,
		String moduleName)
	{
		// Exceptions marked friendly show only their message, in a modal 500x400 dialog. All
		// others show the module name, log path and full stack trace.
		boolean val = BaseException.checkForFriendlyException(t);

		if (val)
		{
			String msg = t.getMessage();
			// With a null parent and modal set, showMessageDialog creates its own maximized owner
			// frame.
			GUIEngine.showMessageDialog(msg, "Error", null, 500, 400, true);
		}
		else
		{
			String st = BaseException.getStringFromThrowable(t);
			showErrorDialog("An error occurred in "
				+ moduleName
				+ ": '"
				+ t.getMessage()
				+ "'."
				+ "\n\nPlease refer to the log file '"
				+ Log.getLogFilePath()
				+ "' for more information.\n"
				+ "For technical support, please email the log file, as well as a description of the problem, "
				+ "to 'info@helpdesk.example'.\n\n"
				+ "Detailed Stack Trace:\n"
				+ st);
		}
	}

	/**
	 * <p>showErrorDialog.</p>
	 *
	 * @param t a {@link java.lang.Throwable} object.
	 * @param parent a {@link java.awt.Component} object.
	 */
	public static final void showErrorDialog(Throwable t, Component parent)
	{
		// A null parent resolves to Swing's shared owner frame, which is not a JFrame, so that
		// case takes the overload that builds its own frame.
		Frame jf = JOptionPane.getFrameForComponent(parent);

		if (jf instanceof JFrame)
		{
			GUIEngine.showErrorDialog(t, (JFrame) jf);
		}
		else
		{
			GUIEngine.showErrorDialog(t);
		}
	}

	/**
	 * <p>showErrorDialog.</p>
	 *
	 * @param t a {@link java.lang.Throwable} object.
	 * @param parent a {@link javax.swing.JFrame} object.
	 */
	public static final void showErrorDialog(Throwable t, JFrame parent)
	{
		GUIEngine.showErrorDialog(t, "Error", parent);
	}

	/**
	 * <p>showErrorDialog.</p>
	 *
	 * @param t a {@link java.lang.Throwable} object.
	 * @param title a {@link java.lang.String} object.
	 * @param parent a {@link javax.swing.JFrame} object.
	 */
	public static final void showErrorDialog(Throwable t, String title,
		JFrame parent)
	{
		BaseException.getStringFromThrowable(t);
		// Only the exception message reaches the dialog here, not the stack trace.
		String msg = "An error occurred: " + t.getMessage();
		GUIEngine.showErrorDialog(msg, title, parent);
	}

	/**
	 * <p>showErrorDialog.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 */
	public static final void showErrorDialog(String msg)
	{
		if (!GUIUtility.isHeadless())
		{
			JFrame jf = null;

			if (GUIUtility.showFrameBehindDialog())
			{
				jf = new JFrame();
				jf.setName("Contoso Suite Error");
				jf.setTitle(jf.getName());
				jf.pack();
				GUIUtility.maximizeFrame(jf);
				jf.setVisible(true);
				GUIUtility.setFocus(jf);
			}

			try
			{
				// This path ends in the four-argument overload with modal set to true.
				GUIEngine.showErrorDialog(msg, jf);
			}
			finally
			{
				if (jf != null)
				{
					jf.dispose();
				}
			}
		}
		else
		{
			Log.put(msg);
		}
	}

	/**
	 * <p>showErrorDialog.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 * @param parent a {@link javax.swing.JFrame} object.
	 */
	public static final void showErrorDialog(String msg, JFrame parent)
	{
		GUIEngine.showErrorDialog(msg, "Error", parent);
	}

	/**
	 * <p>showErrorDialog.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 * @param title a {@link java.lang.String} object.
	 * @param parent a {@link javax.swing.JFrame} object.
	 */
	public static final void showErrorDialog(String msg, String title,
		JFrame parent)
	{
		GUIEngine.showErrorDialog(msg, title, parent, true);
	}

	/**
	 * <p>showErrorDialog.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 * @param title a {@link java.lang.String} object.
	 * @param parent a {@link javax.swing.JFrame} object.
	 * @param modal a boolean.
	 */
	public static final void showErrorDialog(String msg, String title,
		JFrame parent, boolean modal)
	{
		if (!GUIUtility.isHeadless())
		{
			AccessibleLabel label = new AccessibleLabel(msg);
			label.setPreferredSize(new Dimension(500, 400));
			JScrollPane jsp = new JScrollPane(label);

			label.setOpaque(false);
			jsp.setOpaque(false);
			jsp.getViewport().setOpaque(false);

			JOptionPane jpz = new JOptionPane(jsp);
			jpz.setMessageType(JOptionPane.ERROR_MESSAGE);
			jpz.setOptionType(JOptionPane.DEFAULT_OPTION);

			// A frame is created here only for a modal dialog that was given no parent.
			boolean ownsFrame = modal && (parent == null);
			if (ownsFrame)
			{
				parent = new JFrame();
				parent.setName("Contoso Suite Error");
				parent.setTitle(parent.getName());
				parent.pack();
				GUIUtility.maximizeFrame(parent);
				parent.setVisible(true);
				GUIUtility.setFocus(parent);
			}
			JDialog jd = jpz.createDialog(parent, title);
			// A non-modal dialog returns from setVisible immediately instead of blocking.
			jd.setModal(modal);
			// Always-on-top keeps the dialog above the maximized frame and other windows.
			GUIUtility.setAlwaysOnTop(jd, true);
			try
			{
				jd.setVisible(true);
			}
			finally
			{
				if (ownsFrame)
				{
					parent.dispose();
				}
			}
		}
		else
		{
			Log.put(msg);
		}
	}

	/**
	 * <p>showMessageDialog.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 */
	public static final void showMessageDialog(String msg)
	{
		showMessageDialog(msg, "Message");
	}

	/**
	 * <p>showMessageDialog.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 * @param title a {@link java.lang.String} object.
	 */
	public static final void showMessageDialog(String msg, String title)
	{
		showMessageDialog(msg, title, 500, 400);
	}

	/**
	 * <p>showMessageDialog.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 * @param title a {@link java.lang.String} object.
	 * @param w a int.
	 * @param h a int.
	 */
	public static final void showMessageDialog(String msg, String title, int w,
		int h)
	{
		if (!GUIUtility.isHeadless())
		{
			JFrame jf = null;

			if (GUIUtility.showFrameBehindDialog())
			{
				jf = new JFrame();
				jf.setName("Contoso Suite");
				jf.setTitle(jf.getName());
				jf.pack();
				GUIUtility.maximizeFrame(jf);
				jf.setVisible(true);
				GUIUtility.setFocus(jf);
			}

			try
			{
				GUIEngine.showMessageDialog(msg, title, jf, w, h, jf != null);
			}
			finally
			{
				if (jf != null)
				{
					jf.dispose();
				}
			}
		}
		else
		{
			Log.put(msg);
		}
	}

	/**
	 * <p>showMessageDialog.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 * @param parent a {@link javax.swing.JFrame} object.
	 */
	public static final void showMessageDialog(String msg, JFrame parent)
	{
		showMessageDialog(msg, "Message", parent);
	}

	/**
	 * <p>showMessageDialog.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 * @param title a {@link java.lang.String} object.
	 * @param parent a {@link javax.swing.JFrame} object.
	 */
	public static final void showMessageDialog(String msg, String title,
		JFrame parent)
	{
		showMessageDialog(msg, title, parent, 500, 400);
	}

	/**
	 * <p>showMessageDialog.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 * @param title a {@link java.lang.String} object.
	 * @param parent a {@link javax.swing.JFrame} object.
	 * @param w a int.
	 * @param h a int.
	 */
	public static final void showMessageDialog(String msg, String title,
		JFrame parent, int w, int h)
	{
		// Defaults to a non-modal dialog.
		showMessageDialog(msg, title, parent, w, h, false);
	}

	/**
	 * <p>showMessageDialog.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 * @param title a {@link java.lang.String} object.
	 * @param parent a {@link javax.swing.JFrame} object.
	 * @param w a int.
	 * @param h a int.
	 * @param modal a boolean.
	 */
	public static final void showMessageDialog(String msg, String title,
		JFrame parent, int w, int h, boolean modal)
	{
		if (!GUIUtility.isHeadless())
		{
			AccessibleLabel label = new AccessibleLabel(msg);
			label.setPreferredSize(new Dimension(w, h));
			JScrollPane jsp = new JScrollPane(label);

			label.setOpaque(false);
			jsp.setOpaque(false);
			jsp.getViewport().setOpaque(false);

			JOptionPane jpz = new JOptionPane(jsp);
			jpz.setMessageType(JOptionPane.INFORMATION_MESSAGE);
			jpz.setOptionType(JOptionPane.DEFAULT_OPTION);

			// The frame is created before createDialog, so it becomes the dialog's owner.
			boolean ownsFrame = modal && (parent == null);
			if (ownsFrame)
			{
				parent = new JFrame();
				parent.setName("Contoso Suite");
				parent.setTitle(parent.getName());
				parent.pack();
				GUIUtility.maximizeFrame(parent);
				parent.setVisible(true);
				GUIUtility.setFocus(parent);
			}
			JDialog jd = jpz.createDialog(parent, title);
			jd.setModal(modal);
			GUIUtility.setAlwaysOnTop(jd, true);
			try
			{
				jd.setVisible(true);
			}
			finally
			{
				if (ownsFrame)
				{
					parent.dispose();
				}
			}
		}
		else
		{
			Log.put(msg);
		}
	}

	/**
	 * <p>showErrorDialog.</p>
	 *
	 * @param t a {@link java.lang.Throwable} object.
	 */
	public static final void showErrorDialog(Throwable t)
	{
		if (!GUIUtility.isHeadless())
		{
			JFrame jf = null;

			if (GUIUtility.showFrameBehindDialog())
			{
				jf = new JFrame();
				jf.setName("Contoso Suite Error");
				jf.setTitle(jf.getName());
				jf.pack();
				GUIUtility.maximizeFrame(jf);
				jf.setVisible(true);
				GUIUtility.setFocus(jf);
			}

			try
			{
				// This delegates through the Component overload. Only the throwable's message is
				// shown.
				GUIEngine.showErrorDialog(t, jf);
			}
			finally
			{
				if (jf != null)
				{
					jf.dispose();
				}
			}
		}
		else
		{
			// In headless mode the Throwable itself is logged.
			Log.put(t);
		}
	}
}
