/*
 * Edits email engine settings in a Swing form. setInitializer copies an EmailEngineInitializer's
 * values into the text fields and check box, and getInitializer writes the edited values back into
 * that same initializer and returns it. showDialog and showGUI each build a fresh panel, load it
 * with the current initializer, and show it in an OK/CANCEL option dialog. They keep the edits
 * only when OK is chosen. Any initializer that is not an EmailEngineInitializer is first replaced
 * with EmailEngine's static initializer, so the casts to EmailEngineInitializer cannot fail.
 */
package com.brivolor.email;

import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EnginePanel;

import java.awt.Dimension;

import javax.swing.JCheckBox;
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

	/**
	 * Initializer last loaded by setInitializer; getInitializer sets its values on this same
	 * object instead of building a new one.
	 */
	private EngineInitializer initializer = null;

	public EmailEnginePanel()
	{
		initComponents();
	}

	/**
	 * Returns the edited initializer on OK. On CANCEL or when the dialog is closed, it returns the
	 * initializer it was given, or the static default when that was null. Edits are written only
	 * through getInitializer, so a cancelled dialog leaves the passed initializer unchanged.
	 */
	public final static EngineInitializer showDialog(JFrame parent, EngineInitializer initializer)
	{
		if (initializer == null)
			initializer = EmailEngine.getStaticInitializer();

		EmailEnginePanel sc = new EmailEnginePanel();
		sc.setInitializer(initializer);
		Object[] options =
			{"OK", "CANCEL"};
		int answer = JOptionPane.showOptionDialog(parent, sc, "Email Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		// Index 0 is the OK entry of options; CANCEL yields 1 and closing the window yields
		// JOptionPane.CLOSED_OPTION (-1).
		if (answer == 0)
		{
			return sc.getInitializer();
		}

		return initializer;
	}

	public EngineInitializer getInitializer()
	{
		EmailEngineInitializer emailInitializer = null;
		// Covers a panel that was never loaded through setInitializer.
		if (!(initializer instanceof EmailEngineInitializer))
		{
			initializer = EmailEngine.getStaticInitializer();
		}
		emailInitializer = (EmailEngineInitializer)initializer;

		String to = sendToTextField.getText();
		// The whole field text becomes a single recipient entry, so the comma-joined text shown by
		// setInitializer, such as "a@x,b@y", is stored as the one string "a@x,b@y".
		String[] sendTo =
		{ to };
		emailInitializer.setDefaultSendTo(sendTo);
		emailInitializer.setDefaultSentFrom(sentFromTextField.getText());
		emailInitializer.setSMTPServerName(smtpServerTextField.getText());
		emailInitializer.setDefaultMessageBody(messageTextArea.getText());
		emailInitializer.setDefaultSubject(subjectTextField.getText());
		emailInitializer.setShowGUI(showSettingsDialogCheckBox.isSelected());
		String userName = userNameTextField.getText();
		// Authentication is switched on exactly when a user name was typed. The empty name and the
		// password are still stored below either way.
		if ((userName == null) || (userName.length() <= 0))
		{
			emailInitializer.setSMTPAuthentication(false);
		}
		else
		{
			emailInitializer.setSMTPAuthentication(true);
		}
		emailInitializer.setSMTPAuthenticationUserName(userName);
		// getPassword returns a char array, which is converted for the setter. A failure in that
		// setter is logged and the other values are still returned.
		String password = new String(passwordTextField.getPassword());
		try
		{
			emailInitializer.setSMTPAuthenticationPassword(password);
		}
		catch (Throwable t)
		{
			Engine.log(t);
		}

		return emailInitializer;
	}

	/**
	 * Loads the form from value and remembers it, so a later getInitializer writes into the same
	 * object.
	 */
	public void setInitializer(EngineInitializer value)
	{
		EmailEngineInitializer emailInitializer = null;
		if (!(value instanceof EmailEngineInitializer))
		{
			value = EmailEngine.getStaticInitializer();
		}
		emailInitializer = (EmailEngineInitializer)value;
		showSettingsDialogCheckBox.setSelected(emailInitializer.getShowGUI());
		subjectTextField.setText(emailInitializer.getDefaultSubject());
		messageTextArea.setText(emailInitializer.getDefaultMessageBody());
		smtpServerTextField.setText(emailInitializer.getSMTPServerName());
		passwordTextField.setText(emailInitializer.getSMTPAuthenticationPassword());
		userNameTextField.setText(emailInitializer.getSMTPAuthenticationUserName());

		sentFromTextField.setText(emailInitializer.getDefaultSentFrom());
		String[] sendToArray = emailInitializer.getDefaultSendTo();
		String sendTo = "";
		// Joins recipients with commas and no spaces, e.g. {"a@x","b@y"} gives "a@x,b@y". A null
		// or empty array leaves the field empty.
		if ((sendToArray != null) && (sendToArray.length > 0))
		{
			for (int i = 0; i < sendToArray.length; i++)
			{
				sendTo += sendToArray[i];
				if (i < sendToArray.length - 1)
				{
					sendTo += ",";
				}
			}
		}

		sendToTextField.setText(sendTo);

		initializer = emailInitializer;
	}

	/**
	 * Edits through a second panel and, on OK, reloads this panel from the edited initializer so a
	 * later getInitializer reflects the change. The modal flag is not read; the option dialog
	 * blocks either way.
	 */
	public void showGUI(JFrame parent, boolean modal)
	{
		if (initializer == null)
		{
			initializer = EmailEngine.getStaticInitializer();
		}
		EmailEnginePanel sc = new EmailEnginePanel();
		sc.setInitializer(initializer);
		Object[] options =
			{"OK", "CANCEL"};
		int answer = JOptionPane.showOptionDialog(parent, sc, "Email Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		if (answer == 0)
		{
			setInitializer(sc.getInitializer());
		}
	}

	/**
	 * Absolute positioning with a null layout inside a 500x500 preferred size. Labels sit at x=20
	 * and fields at x=170 with a width of 330, in rows 30 pixels apart from the SMTP server at
	 * y=20 down to the password at y=170. The message area scrolls in a 480x75 pane at y=225, and
	 * the check box sits at y=390.
	 */
	private void initComponents()
	{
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
		subjectLabel = new JLabel();
		subjectTextField = new JTextField();
		messageLabel = new JLabel();
		messageTextArea = new JTextArea();

		setLayout(null);

		setPreferredSize(new Dimension(500, 500));
		sendToLabel.setText("To Email Address:");
		add(sendToLabel);
		sendToLabel.setBounds(20, 50, 140, 16);

		add(sendToTextField);
		sendToTextField.setBounds(170, 50, 330, 20);

		sentFromLabel.setText("From Email Address:");
		add(sentFromLabel);
		sentFromLabel.setBounds(20, 80, 140, 16);

		add(sentFromTextField);
		sentFromTextField.setBounds(170, 80, 330, 20);

		smtpServerLabel.setText("SMTP Server:");
		add(smtpServerLabel);
		smtpServerLabel.setBounds(20, 20, 140, 16);

		add(smtpServerTextField);
		smtpServerTextField.setBounds(170, 20, 330, 20);

		showSettingsDialogCheckBox.setText("Show Settings Dialog");
		add(showSettingsDialogCheckBox);
		showSettingsDialogCheckBox.setBounds(20, 390, 160, 24);

		subjectLabel.setText("Subject:");
		add(subjectLabel);
		subjectLabel.setBounds(20, 110, 140, 16);

		add(subjectTextField);
		subjectTextField.setBounds(170, 110, 330, 20);

		userNameLabel.setText("SMTP User Name:");
		add(userNameLabel);
		userNameLabel.setBounds(20, 140, 140, 16);

		add(userNameTextField);
		userNameTextField.setBounds(170, 140, 330, 20);

		passwordLabel.setText("SMTP Password:");
		add(passwordLabel);
		passwordLabel.setBounds(20, 170, 140, 16);

		add(passwordTextField);
		passwordTextField.setBounds(170, 170, 330, 20);

		messageLabel.setText("Message");
		add(messageLabel);
		messageLabel.setBounds(20, 200, 140, 16);

		JScrollPane scrollPane = new JScrollPane(messageTextArea);
		scrollPane.setBounds(20, 225, 480, 75);

		// An explicit block increment of 2 overrides the text area's own page-sized step, so a
		// click on the scroll track moves only 2 units.
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		scrollBar.setBlockIncrement(2);
		add(scrollPane);
	}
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
}
