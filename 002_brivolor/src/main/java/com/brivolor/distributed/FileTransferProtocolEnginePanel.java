/*
 * Swing editor for the FTP engine settings. setInitializer copies a
 * FileTransferProtocolEngineInitializer into the form fields, and getInitializer writes the fields
 * back into that same object and returns it. showDialog and showGUI each put a fresh panel in an
 * OK/CANCEL JOptionPane dialog and keep the edits only when OK is chosen. showDialog returns the
 * resulting initializer, while showGUI loads it into this panel. A missing or wrong-typed
 * initializer is replaced by FileTransferProtocolEngine.getStaticInitializer().
 */
package com.brivolor.distributed;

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
import javax.swing.JTextField;

/**
 * This class implements a GUI for the FTPEngine.
 * 
 */
public class FileTransferProtocolEnginePanel extends EnginePanel
{

	/**
	 * Holds the initializer last loaded by setInitializer; getInitializer mutates this same object
	 * rather than creating a new one.
	 */
	private EngineInitializer initializer = null;
	private JLabel directoryLabel;
	private JTextField directoryTextField;
	private JLabel loginIdLabel;
	private JPasswordField passwordField;
	private JTextField portTextField;
	private JTextField remoteFileNameTextField;
	private JTextField loginIdTextField;
	private JLabel remoteFileNameLabel;
	private JLabel portLabel;
	private JLabel ftpServerLabel;
	private JTextField ftpServerTextField;
	private JCheckBox showSettingsDialogCheckBox;
	private JLabel passwordLabel;

	/**
	 * Creates new form
	 */
	public FileTransferProtocolEnginePanel()
	{
		super();
		initComponents();

		// The checkbox stays hidden but still carries the showGUI flag: setInitializer sets it and
		// getInitializer reads it back, so the value survives an edit unchanged.
		this.showSettingsDialogCheckBox.setVisible(false);
	}

	static public final EngineInitializer showDialog(JFrame parent,
			EngineInitializer initializer)
	{
      
		// A null argument falls back to the default settings, so the form always has values to
		// show.
		if (initializer == null)
			initializer = FileTransferProtocolEngine.getStaticInitializer();
      
		
		FileTransferProtocolEnginePanel ip = new FileTransferProtocolEnginePanel();
		ip.setInitializer(initializer);

		Object[] options =
		{
			"OK", "CANCEL"};
		JOptionPane jpz = new JOptionPane(ip);
		jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
		jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		jpz.setOptions(options);
		jpz.setInitialValue(options[0]);

		JDialog jd = jpz.createDialog(
			null, "ES FTP Settings");
		GUIUtility.setAlwaysOnTop(jd, true);
		jd.setVisible(true);

		Object reslt = jpz.getValue();

		// Only a pressed "OK" matches options[0] and yields OK_OPTION (0); closing the dialog
		// leaves another value, so result stays 1 and counts as cancel.
		int result = 1;
		if (reslt != null && reslt.equals(options[0]))
			result = JOptionPane.OK_OPTION;

		if (result == JOptionPane.OK_OPTION)
		{
			// Because the panel writes into the initializer it was given, OK returns that object
			// with the edits; on cancel getInitializer is never called and the initializer in hand
			// comes back unedited.
			return ip.getInitializer();
		}
		else
			return initializer;
	}

	public EngineInitializer getInitializer()
	{
		FileTransferProtocolEngineInitializer ie = null;
		// Starts from the defaults if setInitializer was never called or was given a wrong type.
		if (! (initializer instanceof FileTransferProtocolEngineInitializer))
			initializer = FileTransferProtocolEngine.getStaticInitializer();

		ie = (FileTransferProtocolEngineInitializer) initializer;

		ie.setShowGUI(this.showSettingsDialogCheckBox.isSelected());
		ie.setRemoteDirectory(this.directoryTextField.getText());
		ie.setRemoteFileName(this.remoteFileNameTextField.getText());
		String port = this.portTextField.getText();
		// Non-numeric or empty port text keeps the previous port.
		try {
			// The text is not trimmed before parsing, so " 21" is also treated as invalid.
			Integer in = new Integer(port);
			ie.setRemotePort(in.intValue());
		} catch (NumberFormatException nfe)
		{
		}
		ie.setRemoteHostName(this.ftpServerTextField.getText());
		ie.setLoginId(this.loginIdTextField.getText());
		
		try {
			// An error while storing the password is logged, and the remaining settings are still
			// returned.
			ie.setPassword(this.passwordField.getText());
		} catch (Throwable des)
		{
			Engine.log(des);
		}
		
		return ie;
	}

	public void setInitializer(EngineInitializer value)
	{
		FileTransferProtocolEngineInitializer ie = null;
		
		if (! (value instanceof FileTransferProtocolEngineInitializer))
			value = FileTransferProtocolEngine.getStaticInitializer();

		ie = (FileTransferProtocolEngineInitializer) value;
		
		this.showSettingsDialogCheckBox.setSelected(ie.getShowGUI());
		this.directoryTextField.setText(ie.getRemoteDirectory());
		// The stored int port is shown as text, replacing the "21" placed by initComponents.
		this.portTextField.setText(String.valueOf(ie.getRemotePort()));
		this.remoteFileNameTextField.setText(ie.getRemoteFileName());
		this.ftpServerTextField.setText(ie.getRemoteHostName());
		this.loginIdTextField.setText(ie.getLoginId());
		this.passwordField.setText(ie.getPassword());

		// Stored only after every field is filled, so the panel refers to the object its fields
		// came from.
		initializer = ie;
	}

	public void showGUI(JFrame parent, boolean modal)
	{
		if (initializer == null)
			initializer = FileTransferProtocolEngine.getStaticInitializer();

		FileTransferProtocolEnginePanel ip = new FileTransferProtocolEnginePanel();
		// Edits happen on a separate panel; this panel changes only on OK, through setInitializer
		// with the edited object.
		ip.setInitializer(initializer);

		Object[] options =
		{
			"OK", "CANCEL"};
		JOptionPane jpz = new JOptionPane(ip);
		jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
		jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		jpz.setOptions(options);
		jpz.setInitialValue(options[0]);

		JDialog jd = jpz.createDialog(
			null, "ES FTP Settings");
		GUIUtility.setAlwaysOnTop(jd, true);
		jd.setVisible(true);

		Object reslt = jpz.getValue();

		int result = 1;
		if (reslt != null && reslt.equals(options[0]))
			result = JOptionPane.OK_OPTION;

		if (result == JOptionPane.OK_OPTION)
			this.setInitializer(ip.getInitializer());
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		directoryLabel = new JLabel();
		directoryTextField = new JTextField();
		remoteFileNameLabel = new JLabel();
		remoteFileNameTextField = new JTextField();
		ftpServerLabel = new JLabel();
		ftpServerTextField = new JTextField();
		showSettingsDialogCheckBox = new JCheckBox();
		portLabel = new JLabel();
		portTextField = new JTextField();
		loginIdLabel = new JLabel();
		loginIdTextField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		// With a null layout each component is placed by setBounds, labels at x=20 and fields at
		// x=170, in rows 30 pixels apart from y=20 (server) to y=170 (file name).
		setLayout(null);

		setPreferredSize(new Dimension(512, 213));
		directoryLabel.setText("Remote Directory:");
		add(directoryLabel);
		directoryLabel.setBounds(20, 140, 140, 16);

		add(directoryTextField);
		directoryTextField.setBounds(170, 140, 330, 20);

		remoteFileNameLabel.setText("Remote File Name:");
		add(remoteFileNameLabel);
		remoteFileNameLabel.setBounds(20, 170, 140, 16);

		add(remoteFileNameTextField);
		remoteFileNameTextField.setBounds(170, 170, 330, 20);

		ftpServerLabel.setText("FTP Server:");
		add(ftpServerLabel);
		ftpServerLabel.setBounds(20, 20, 140, 16);

		add(ftpServerTextField);
		ftpServerTextField.setBounds(170, 20, 330, 20);

		showSettingsDialogCheckBox.setText("Show Settings Dialog");
		add(showSettingsDialogCheckBox);
		showSettingsDialogCheckBox.setBounds(20, 210, 160, 24);

		portLabel.setText("Port:");
		add(portLabel);
		portLabel.setBounds(20, 50, 140, 16);

		portTextField.setText("21");
		add(portTextField);
		portTextField.setBounds(170, 50, 330, 20);

		loginIdLabel.setText("Login Id:");
		add(loginIdLabel);
		loginIdLabel.setBounds(20, 80, 140, 16);

		add(loginIdTextField);
		loginIdTextField.setBounds(170, 80, 330, 20);

		passwordLabel.setText("Password:");
		add(passwordLabel);
		passwordLabel.setBounds(20, 110, 140, 16);

		add(passwordField);
		passwordField.setBounds(170, 110, 330, 20);

	}
}
