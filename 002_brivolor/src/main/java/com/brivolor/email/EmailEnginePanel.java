/*
 * Lets a user view and edit email engine settings in a Swing form. setInitializer copies an
 * EmailEngineInitializer's values into the fields and remembers that object. getInitializer writes
 * the fields back into the same remembered object and returns it. showDialog and showGUI each
 * build a fresh panel, load it, show it in a modal OK/CANCEL option pane and take the edited
 * values only when OK is chosen. Any initializer that isn't an EmailEngineInitializer, null
 * included, is replaced with EmailEngine.getStaticInitializer().
 */
package com.brivolor.email;

import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EnginePanel;
import com.brivolor.gui.swing.GUIUtility;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EmailEnginePanel extends EnginePanel
{
	public EmailEnginePanel()
	{
		initComponents();
	}

	/**
	 * Assigned only at the end of setInitializer, after every field has been filled;
	 * getInitializer replaces a null or non-email value here with the static initializer before
	 * writing into it.
	 */
	private EngineInitializer initializer = null;

	/**
	 * Shows the email settings in a dialog and returns the edited initializer
	 * if the user confirmed with OK, otherwise the given one.
	 */
	public static final EngineInitializer showDialog(JFrame parent, EngineInitializer ie)
	{
		// With a null argument the static initializer is used, and a CANCEL returns it; a
		// non-email initializer is swapped only inside setInitializer, so a CANCEL still hands
		// back the caller's own object.
		if (ie == null)
		{
			ie = EmailEngine.getStaticInitializer();
		}
		EmailEnginePanel ip = new EmailEnginePanel();
		ip.setInitializer(ie);
		Object[] options =
		{
			"OK", "CANCEL"
		};

		// create optionPane
		JOptionPane jpz = new JOptionPane(ip);

		jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);

		jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);

		jpz.setOptions(options);

		// setting default
		jpz.setInitialValue(options[0]);

		// The dialog is owned by the parent. JOptionPane dialogs are modal, so setVisible below
		// blocks until the user closes the dialog.
		JDialog jd = jpz.createDialog(parent, "ES Email Settings");

		GUIUtility.setAlwaysOnTop(jd, true);

		jd.setVisible(true);

		Object reslt = jpz.getValue();

		// Starts at 1, which is not OK_OPTION (0), so CANCEL or closing the window keeps it.
		// Because custom options are set, getValue returns the chosen option object, or null when
		// the window is closed, hence the comparison with options[0] rather than with OK_OPTION.
		int result = 1;

		if (reslt != null && reslt.equals(options[0]))
		{
			result = JOptionPane.OK_OPTION;
		}

		if (result == JOptionPane.OK_OPTION)
		{
			// When ie is an EmailEngineInitializer the panel stored that very object, so the
			// returned value is ie itself with its settings overwritten from the form.
			return ip.getInitializer();
		}

		return ie;
	}

	public EngineInitializer getInitializer()
	{
		EmailEngineInitializer ie = null;
		if (!(initializer instanceof EmailEngineInitializer))
		{
			initializer = EmailEngine.getStaticInitializer();
		}

		ie = (EmailEngineInitializer)initializer;

		String to = sendToTextField.getText();

		// setInitializer joins the recipients with ",": each comes back as its own entry.
		String sendTo[] = to.split(",");

		// Entries are not trimmed: "a, b" gives "a" and " b". An empty field gives a single empty
		// string, not an empty array.
		ie.setDefaultSendTo(sendTo);

		ie.setDefaultSentFrom(sentFromTextField.getText());

		ie.setSMTPServerName(smtpServerTextField.getText());

		ie.setDefaultMessageBody(messageTextArea.getText());

		ie.setDefaultSubject(subjectTextField.getText());

		ie.setShowGUI(showSettingsDialogCheckBox.isSelected());

		String s = userNameTextField.getText();

		// authentication is enabled whenever a user name is given
		if (s != null && s.length() > 0){
		    ie.setSMTPAuthentication(true);

		}else{
		    ie.setSMTPAuthentication(false);	
		}
		
		// The name is stored even when empty, so clearing the field also clears the stored user
		// name and turns authentication off.
		ie.setSMTPAuthenticationUserName(s);

		ie.setNotifyAfterSend(notifyAfterSendCheckBox.isSelected());

		// The char array from the password field is turned into a String for the setter. A
		// Throwable from the setter is logged and swallowed, so the other settings still apply and
		// the initializer is still returned.
		String p = new String(passwordTextField.getPassword());

		try
		{
			ie.setSMTPAuthenticationPassword(p);
		}
		catch (Throwable t)
		{
			Engine.log(t);
		}

		return ie;
	}

	public void setInitializer(EngineInitializer ie)
	{
		EmailEngineInitializer eei = null;
		if (!(ie instanceof EmailEngineInitializer))
		{
			ie = EmailEngine.getStaticInitializer();
		}

		eei = (EmailEngineInitializer)ie;

		this.showSettingsDialogCheckBox.setSelected(eei.getShowGUI());

		this.subjectTextField.setText(eei.getDefaultSubject());

		messageTextArea.setText(eei.getDefaultMessageBody());

		this.smtpServerTextField.setText(eei.getSMTPServerName());

		notifyAfterSendCheckBox.setSelected(eei.getNotifyAfterSend());

		passwordTextField.setText(eei.getSMTPAuthenticationPassword());

		userNameTextField.setText(eei.getSMTPAuthenticationUserName());

		sentFromTextField.setText(eei.getDefaultSentFrom());

		// Recipients are joined with commas and no spaces, e.g. {"a","b","c"} gives "a,b,c"; a
		// null or empty array leaves the field blank.
		String st[] = eei.getDefaultSendTo();

		String sendTo = "";

		if (st != null && st.length > 0)
		{
			for (int i = 0; i < st.length; i++)
			{
				sendTo += st[i];
				if (i < st.length - 1)
				{
					sendTo += ",";
				}
			}
		}

		sendToTextField.setText(sendTo);

		initializer = eei;
	}

	/**
	 * Edits a copy: a fresh panel is loaded from this panel's initializer, and only on OK are its
	 * results pushed back through setInitializer, which refreshes this panel's fields and its
	 * remembered initializer.
	 */
	public void showGUI(JFrame parent, boolean isModal)
	{
		if (initializer == null)
		{
			initializer = EmailEngine.getStaticInitializer();
		}

		EmailEnginePanel ip = new EmailEnginePanel();
		ip.setInitializer(this.initializer);
		Object[] options =
		{
			"OK", "CANCEL"
		};

		// create optionPane
		JOptionPane jpz = new JOptionPane(ip);

		jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);

		jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);

		jpz.setOptions(options);

		// setting default
		jpz.setInitialValue(options[0]);

		// Unlike showDialog, this dialog has no owner window.
		JDialog jd = jpz.createDialog(null, "ES Email Settings");

		GUIUtility.setAlwaysOnTop(jd, true);
		jd.setVisible(true);

		Object reslt = jpz.getValue();

		int result = 1;

		if (reslt != null && reslt.equals(options[0]))
		{
			result = JOptionPane.OK_OPTION;
		}

		if (result == JOptionPane.OK_OPTION)
		{
			// ip.getInitializer writes into the same initializer object this panel holds, so the
			// values are already stored before setInitializer reloads them into these fields.
			this.setInitializer(ip.getInitializer());
		}
	}

	private void initComponents()
	{ //GEN-BEGIN:initComponents
		sendToLabel = new JLabel();
		sendToTextField = new JTextField();
		sentFromLabel = new JLabel();
		sentFromTextField = new JTextField();
		smtpServerLabel = new JLabel();
		userNameLabel = new JLabel();
		passwordLabel = new JLabel();
		smtpServerTextField = new JTextField();
		userNameTextField = new JTextField();
		passwordTextField = new JPasswordField();
		showSettingsDialogCheckBox = new JCheckBox();
		// Hidden, yet its selection is still loaded and saved as the show-GUI flag by
		// setInitializer and getInitializer.
		showSettingsDialogCheckBox.setVisible(false);
		notifyAfterSendCheckBox = new JCheckBox();
		subjectLabel = new JLabel();
		subjectTextField = new JTextField();
		messageLabel = new JLabel();
		messageTextArea = new JTextArea();
		//======== this ========
		setLayout(null);
		// With no layout manager, each component is placed by the setBounds calls below, in rows
		// 30 pixels apart: labels at x=20 and fields at x=170.
		setPreferredSize(new Dimension(500, 500));

		//---- sendToLabel ----
		sendToLabel.setText("To Email Address:");
		add(sendToLabel);
		sendToLabel.setBounds(20, 50, 140, 16);
		add(sendToTextField);
		sendToTextField.setBounds(170, 50, 330, 20);

		//---- sentFromLabel ----
		sentFromLabel.setText("From Email Address:");
		add(sentFromLabel);
		sentFromLabel.setBounds(20, 80, 140, 16);
		add(sentFromTextField);
		sentFromTextField.setBounds(170, 80, 330, 20);

		//---- smtpServerLabel ----
		smtpServerLabel.setText("SMTP Server:");
		add(smtpServerLabel);
		smtpServerLabel.setBounds(20, 20, 140, 16);

		//---- smtpServerTextField ----
		add(smtpServerTextField);
		smtpServerTextField.setBounds(170, 20, 330, 20);

		//---- showSettingsDialogCheckBox ----
		showSettingsDialogCheckBox.setText("Show Settings Dialog");
		add(showSettingsDialogCheckBox);
		showSettingsDialogCheckBox.setBounds(20, 390, 160, 24);

		//---- subjectLabel ----
		subjectLabel.setText("Subject:");
		add(subjectLabel);
		subjectLabel.setBounds(20, 110, 140, 16);

		//---- subjectTextField ----
		add(subjectTextField);
		subjectTextField.setBounds(170, 110, 330, 20);

		//---- userNameLabel ----
		userNameLabel.setText("SMTP User Name:");
		add(userNameLabel);
		userNameLabel.setBounds(20, 140, 140, 16);
		add(userNameTextField);
		userNameTextField.setBounds(170, 140, 330, 20);

		//---- passwordLabel ----
		passwordLabel.setText("SMTP Password:");
		add(passwordLabel);
		passwordLabel.setBounds(20, 170, 140, 16);
		add(passwordTextField);
		passwordTextField.setBounds(170, 170, 330, 20);

		//---- notifyAfterSendCheckBox ----
		notifyAfterSendCheckBox.setText("Notify After Send");
		add(notifyAfterSendCheckBox);
		notifyAfterSendCheckBox.setBounds(20, 200, 160, 20);

		//---- messageLabel ----
		messageLabel.setText("Message");
		add(messageLabel);
		messageLabel.setBounds(20, 230, 140, 16);

		// Only the scroll pane is added to the panel, with the text area inside it; the vertical
		// bar's block increment is set to 2.
		JScrollPane jsp = new JScrollPane(messageTextArea);
		jsp.setBounds(20, 255, 480, 75);
		JScrollBar jb = jsp.getVerticalScrollBar();
		jb.setBlockIncrement(2);
		add(jsp);

	} //GEN-END:initComponents

	private JLabel subjectLabel;
	private JTextField smtpServerTextField;
	private JTextField sentFromTextField;
	private JTextArea messageTextArea;
	private JLabel smtpServerLabel;
	private JLabel userNameLabel;
	private JLabel passwordLabel;
	private JLabel messageLabel;
	private JTextField sendToTextField;
	private JTextField userNameTextField;
	private JPasswordField passwordTextField;
	private JLabel sendToLabel;
	private JTextField subjectTextField;
	private JLabel sentFromLabel;
	private JCheckBox showSettingsDialogCheckBox;
	private JCheckBox notifyAfterSendCheckBox;
}
