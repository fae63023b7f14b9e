/*
 * Builds a Swing settings panel for a remote storage engine and fills an engine initializer from
 * it. The panel holds host, web service path, login and password fields, plus two combo boxes for
 * capture queue and folder type. Those combo boxes are loaded by calling the remote web service
 * and scanning the returned tree XML text for id and name attributes. setInitializer copies an
 * initializer into the fields and then starts a background refresh of the combo boxes.
 * getInitializer writes the fields back into that same initializer object, and showDialog and
 * showGUI wrap the panel in an OK/Cancel option dialog.
 */
package com.brivolor.storage;

import com.brivolor.data.MD5SumUtility;
import com.brivolor.data.StringValue;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EnginePanel;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.xml.XMLUtility;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** Interface that allows a user to configure a Remote Storage Engine. */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class RemoteStorageEnginePanel extends EnginePanel implements ActionListener {

	/** Contructor. */
	public RemoteStorageEnginePanel() {
		// The components must exist before setInitializer or any refresh touches them, so they are
		// built and placed here first.
		initComponents();
	}

	/** Allows this editor to execute independently.
	@param args The command line arguments. */
	public static void main(String[] args) {
		// Passing a null initializer makes showDialog fall back to a default one, so the panel
		// opens with no saved settings.
		RemoteStorageEnginePanel.showDialog(null, null);
	}

	/** Executes an action.
	@param e The event. */
	public void actionPerformed(ActionEvent e) {
		// Only the Refresh button registers this listener. It passes false, so a selection that
		// the server no longer lists is dropped instead of being re-added.
		this.refreshDropDowns(false);
	}

	/** Loads the drop down values. */
	private void refreshDropDowns() {
		// This is the overload run by the background thread that setInitializer starts. It passes
		// true, so a saved queue or folder type stays selected even when the server does not list
		// it.
		this.refreshDropDowns(true);
	}

	/** Loads the drop down values.
	@param addMissingSelectedItems Whether to add the currently selected item as a drop down value if it's missing. */
	private void refreshDropDowns(boolean addMissingSelectedItems) {

		// Capture queues load before folder types. If the first call throws, the second is
		// skipped, and the error is logged and shown in a dialog instead of escaping.
		try {
			this.refreshCaptureQueues(addMissingSelectedItems);
			this.refreshFolderTypes(addMissingSelectedItems);
		} catch (Throwable t) {
			Engine.log(t);
			GUIEngine.showFriendlyErrorDialog(t, "Remote Storage Engine Panel");
		}
	}

	/** Loads the capture queue drop down values.
	@param addMissingSelectedItems Whether to add the currently selected item as a drop down value if it's missing.
	@throws InitializeException
	@throws DataResourceException */
	private void refreshCaptureQueues(boolean addMissingSelectedItems) throws InitializeException, DataResourceException {

		// Returns quietly when the combo box is hidden, or when host, path or login id is empty.
		// No call is made and the current items stay as they are.
		if (!this.captureQueueTextField.isVisible()) return;

		if (this.hostNameTextField.getText().length() <= 0 || this.webServicePathTextField.getText().length() <= 0) return;

		String loginId = this.loginIdTextField.getText();
		String pwd = this.passwordTextField.getText();
		if (loginId.length() <= 0) return;

		boolean getMD5 = false;

		// The password is hashed with an MD5 sum only when it was typed or changed since
		// setInitializer. A field still holding the loaded value is sent as it stands.
		if (this.initialPassword == null) getMD5 = true;
		else if (!this.initialPassword.equals(pwd)) getMD5 = true;

		if (getMD5) {
			try {
				pwd = MD5SumUtility.getSum(pwd.getBytes());
			} catch (Throwable t) {
				// Hashing failures are rethrown unchecked and reach the catch in refreshDropDowns.
				throw new RuntimeException(t.getMessage(), t);
			}
		}

		RemoteStorageEngineInitializer rsei = new RemoteStorageEngineInitializer();
		rsei.setLoginId(loginId);
		rsei.setPassword(pwd);
		rsei.setHost(this.hostNameTextField.getText());
		rsei.setWebServicePath(this.webServicePathTextField.getText());

		StringValue[] parms = new StringValue[3];
		parms[0] = new StringValue("loginId", loginId);
		parms[1] = new StringValue("password", pwd);
		parms[2] = new StringValue("method", "getCaptureQueuesWithoutStubsAsTreeXML");

		// A throwaway engine with a GUID-suffixed name is built for this single call, so each
		// refresh gets its own engine instance.
		RemoteStorageEngine rse = new RemoteStorageEngine("Remote Storage Engine " + GUIDUtility.generateGUIDString(), rsei);
		String captureQueues = rse.callWebService("callRemote", parms);

		captureQueues = XMLUtility.decodeString(captureQueues);

		// The current selection is read before removeAllItems clears it, so it can be restored
		// after reloading.
		StringValue cc = (StringValue) this.captureQueueTextField.getSelectedItem();
		this.captureQueueTextField.removeAllItems();

		String id, name, before;
		StringBuilder sb;
		ArrayList idsal, namesal;
		String ids, names;
		char c, bracket = '\'';
		int x, j;
		boolean firstName = true;
		boolean ok;

		if (captureQueues != null && captureQueues.length() > 0) {

			idsal = new ArrayList();
			namesal = new ArrayList();

			// Scans the decoded text one character at a time. At each index it tests for an id
			// attribute and then a name attribute, and it collects them into two parallel lists
			// that are paired by position later.
			for (x = 0;x < captureQueues.length();x++) {

				if (x + 3 < captureQueues.length() - 1) {

					ids = captureQueues.substring(x, x + 4);

					// A match needs the literal id=' with any letter case, a value character at x
					// + 5 other than 's', and no "parent" directly before it. That last rule keeps
					// parentid=' attributes out of the list.
					if (ids.equalsIgnoreCase("id='") && captureQueues.charAt(x + 5) != 's') {

						ok = false;

						if (x < 6) ok = true;
						else {
							before = captureQueues.substring(x - 6, x).toLowerCase();

							if (!before.equalsIgnoreCase("parent")) ok = true;
						}

						if (ok) {
							// The id value is taken as exactly 36 characters after the quote, so
							// an id of any other length or one containing a quote is not
							// collected. For example, at x = 10 the id is substring(14, 50), its
							// closing quote sits at 50, and x jumps to 51 before the name test.
							if (x + 40 < captureQueues.length()) {
								id = captureQueues.substring(x + 4, x + 4 + 36);

								if (id.length() == 36 && id.indexOf("'") < 0) {
									idsal.add(id);
									x = x + 41;
								}
							}
						}
					}
				}

				if (x + 5 < captureQueues.length() - 1) {

					names = captureQueues.substring(x, x + 6);

					if (names.equalsIgnoreCase("name='")) {

						// The first name=' found in the text is skipped and never added, so names
						// pair with ids starting from the second name attribute.
						if (!firstName) {

							sb = new StringBuilder();

							// Reads the name up to the next single quote. If no quote follows, the
							// name runs to the end of the text.
							for (j = x + 6;j < captureQueues.length();j++) {
								c = captureQueues.charAt(j);

								if (c == bracket) break;

								sb.append(c);
							}

							name = sb.toString();

							namesal.add(name);
							// Moves x onto the closing quote; the loop's increment then steps past
							// it. For example, name='Inbox' at x = 60 sets x to 71, the quote, and
							// the next test starts at 72.
							x = x + name.length() + 6; continue;
						} else firstName = false;
					}
				}
			}

			// Builds one StringValue from the id and the name at each index of the two lists.
			for (x = 0;x < idsal.size();x++) {
				id = (String) idsal.get(x);
				name = (String) namesal.get(x);

				StringValue sv = new StringValue(id, name);

				this.captureQueueTextField.addItem(sv);
			}
		}

		if (cc != null) {

			StringValue val = null;
			StringValue iv;

			int ic = this.captureQueueTextField.getItemCount();
			for (x = 0;x < ic;x++) {
				iv = (StringValue) this.captureQueueTextField.getItemAt(x);

				// The old selection is matched by getName with case ignored, and the first match
				// wins.
				if (iv != null && iv.getName() != null && cc.getName().equalsIgnoreCase(iv.getName())) {
					val = iv; break;
				}
			}

			if (val != null) this.captureQueueTextField.setSelectedItem(val);
			else {
				// When no match exists, the old item is appended and reselected only when the
				// caller asked for missing items to be kept.
				if (addMissingSelectedItems) {
					val = cc;
					this.captureQueueTextField.addItem(val);
					this.captureQueueTextField.setSelectedItem(val);
				}
			}
		}
	}

	/** Loads the document folder type drop down values.
	@param addMissingSelectedItems Whether to add the currently selected item as a drop down value if it's missing.
	@throws InitializeException
	@throws DataResourceException */
	private void refreshFolderTypes(boolean addMissingSelectedItems) throws InitializeException, DataResourceException {

		// This mirrors refreshCaptureQueues step for step, differing only in the combo box and the
		// remote method name. Changes to the parsing or selection rules likely belong in both.
		if (!this.folderTypeTextField.isVisible()) return;

		if (this.hostNameTextField.getText().length() <= 0 || this.webServicePathTextField.getText().length() <= 0) return;

		String loginId = this.loginIdTextField.getText();
		String pwd = this.passwordTextField.getText();
		if (loginId.length() <= 0) return;

		boolean getMD5 = false;

		if (this.initialPassword == null) getMD5 = true;
		else if (!this.initialPassword.equals(pwd)) getMD5 = true;

		if (getMD5) {
			try {
				pwd = MD5SumUtility.getSum(pwd.getBytes());
			} catch (Throwable t) {
				throw new RuntimeException(t.getMessage(), t);
			}
		}

		RemoteStorageEngineInitializer rsei = new RemoteStorageEngineInitializer();
		rsei.setLoginId(loginId);
		rsei.setPassword(pwd);
		rsei.setHost(this.hostNameTextField.getText());
		rsei.setWebServicePath(this.webServicePathTextField.getText());

		StringValue[] parms = new StringValue[3];
		parms[0] = new StringValue("loginId", loginId);
		parms[1] = new StringValue("password", pwd);
		parms[2] = new StringValue("method", "getCaptureFolderTypesAsTreeXML");

		RemoteStorageEngine rse = new RemoteStorageEngine("Remote Storage Engine " + GUIDUtility.generateGUIDString(), rsei);
		String folderTypes = rse.callWebService("callRemote", parms);

		folderTypes = XMLUtility.decodeString(folderTypes);

		StringValue cc = (StringValue) this.folderTypeTextField.getSelectedItem();
		this.folderTypeTextField.removeAllItems();

		String id, name, before;
		StringBuilder sb;
		ArrayList idsal, namesal;
		String ids, names;
		char c, bracket = '\'';
		int x, j;
		boolean firstName = true;
		boolean ok;

		if (folderTypes != null && folderTypes.length() > 0) {

			idsal = new ArrayList();
			namesal = new ArrayList();

			// The same attribute scan as for capture queues: 36-character ids not preceded by
			// "parent", the first name skipped, and ids and names paired by list position.
			for (x = 0;x < folderTypes.length();x++) {

				if (x + 3 < folderTypes.length() - 1) {

					ids = folderTypes.substring(x, x + 4);

					if (ids.equalsIgnoreCase("id='") && folderTypes.charAt(x + 5) != 's') {

						ok = false;

						if (x < 6) ok = true;
						else {
							before = folderTypes.substring(x - 6, x).toLowerCase();

							if (!before.equalsIgnoreCase("parent")) ok = true;
						}

						if (ok) {
							if (x + 40 < folderTypes.length()) {
								id = folderTypes.substring(x + 4, x + 4 + 36);

								if (id.length() == 36 && id.indexOf("'") < 0) {
									idsal.add(id);
									x = x + 41;
								}
							}
						}
					}
				}

				if (x + 5 < folderTypes.length() - 1) {

					names = folderTypes.substring(x, x + 6);

					if (names.equalsIgnoreCase("name='")) {

						if (!firstName) {

							sb = new StringBuilder();

							for (j = x + 6;j < folderTypes.length();j++) {
								c = folderTypes.charAt(j);

								if (c == bracket) break;

								sb.append(c);
							}

							name = sb.toString();

							namesal.add(name);
							x = x + name.length() + 6; continue;
						} else firstName = false;
					}
				}
			}

			for (x = 0;x < idsal.size();x++) {
				id = (String) idsal.get(x);
				name = (String) namesal.get(x);

				StringValue sv = new StringValue(id, name);

				this.folderTypeTextField.addItem(sv);
			}
		}

		// Restores the earlier folder type selection by case-insensitive getName match. It is
		// re-added only when addMissingSelectedItems is true.
		if (cc != null) {

			StringValue val = null;
			StringValue iv;

			int ic = this.folderTypeTextField.getItemCount();
			for (x = 0;x < ic;x++) {
				iv = (StringValue) this.folderTypeTextField.getItemAt(x);

				if (iv != null && iv.getName() != null && cc.getName().equalsIgnoreCase(iv.getName())) {
					val = iv; break;
				}
			}

			if (val != null) this.folderTypeTextField.setSelectedItem(val);
			else {
				if (addMissingSelectedItems) {
					val = cc;
					this.folderTypeTextField.addItem(val);
					this.folderTypeTextField.setSelectedItem(val);
				}
			}
		}
	}


	/** Displays the GUI.
	@param parent The parent that is calling this dialog.
	@param initializer An engine initializer to use to initialize the dialog.
	@return The user approved engine initializer. */
	public static final EngineInitializer showDialog(JFrame parent, EngineInitializer initializer) {

		// With no initializer given, a static DatabaseImportEngine initializer is used.
		// setInitializer swaps it for RemoteStorageEngine's static one unless it already is a
		// RemoteStorageEngineInitializer, but Cancel still returns this original object.
		if (initializer == null) initializer = DatabaseImportEngine.getStaticInitializer();

		RemoteStorageEnginePanel ip = new RemoteStorageEnginePanel();
		ip.setInitializer(initializer);

		Object[] options = {"OK", "CANCEL"};
		JOptionPane jpz = new JOptionPane(ip);
		jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
		jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		jpz.setOptions(options);
		jpz.setInitialValue(options[0]);
		// The dialog is created with no parent, whatever parent was passed. It is modal, so
		// setVisible blocks until OK or CANCEL is chosen or the dialog is closed.
		JDialog jd = jpz.createDialog(null, "ES Remote Storage Engine Settings");

		GUIUtility.setAlwaysOnTop(jd, true);

		jd.setVisible(true);
		Object reslt = jpz.getValue();
		int result = JOptionPane.NO_OPTION;
		// Closing the window leaves a value that is not the OK string, so it counts the same as
		// Cancel.
		if(reslt != null && reslt.equals(options[0])) result = JOptionPane.YES_OPTION;

		// On OK the panel's initializer is returned, already updated from the fields by
		// getInitializer.
		if (result == JOptionPane.YES_OPTION) return ip.getInitializer();
		else return initializer;
	}

	/** Gets the engine initializer associated with the Engine Panel.
	@return The initializer. */
	public EngineInitializer getInitializer() {

		RemoteStorageEngineInitializer ie = null;
		// Any initializer that is not a RemoteStorageEngineInitializer is replaced by the engine's
		// static one before the fields are written in.
		if (!(this.initializer instanceof RemoteStorageEngineInitializer)) {
			this.initializer = RemoteStorageEngine.getStaticInitializer();
		}
		ie = (RemoteStorageEngineInitializer)this.initializer;

		ie.setShowGUI(this.showSettingsDialogCheckBox.isSelected());

		StringValue cap = (StringValue)this.captureQueueTextField.getSelectedItem();
		// Stores the selected item's getName value, or null when nothing is selected.
		if(cap != null) ie.setCaptureQueue(cap.getName());
		else ie.setCaptureQueue(null);

		cap = (StringValue)this.folderTypeTextField.getSelectedItem();
		if(cap != null) ie.setFolderType(cap.getName());
		else ie.setFolderType(null);

		ie.setHost(this.hostNameTextField.getText());
		ie.setWebServicePath(this.webServicePathTextField.getText());

		ie.setLoginId(this.loginIdTextField.getText());

		String pwd = this.passwordTextField.getText();
		boolean getMD5 = false;

		if (this.initialPassword == null) getMD5 = true;
		else if (!this.initialPassword.equals(pwd)) getMD5 = true;

		// Uses the same rule as the refresh methods: only a password that differs from the one
		// loaded by setInitializer is replaced by its MD5 sum. An unchanged password is stored as
		// loaded.
		if (getMD5) {
			try {
				pwd = MD5SumUtility.getSum(pwd.getBytes());
			} catch (Throwable t) {
				throw new RuntimeException(t.getMessage(), t);
			}
		}

		ie.setPassword(pwd);

		// The returned object is the same instance this panel holds, changed in place rather than
		// copied.
		return ie;
	}

	/** Sets the engine initializer.
	@param value The initializer. */
	public void setInitializer(EngineInitializer value) {

		RemoteStorageEngineInitializer ie = null;

		if (!(value instanceof RemoteStorageEngineInitializer)) {
			value = RemoteStorageEngine.getStaticInitializer();
		}
		ie = (RemoteStorageEngineInitializer) value;
		this.initializer = ie;

		this.hostNameTextField.setText(ie.getHost());

		this.webServicePathTextField.setText(ie.getWebServicePath());

		StringValue val = null;

		int x, ic;
		ic = this.captureQueueTextField.getItemCount();
		String old = ie.getCaptureQueue();
		StringValue iv;

		// A saved capture queue not present in the current items is added as a StringValue with
		// both parts set to the saved text. That keeps it selectable before the remote list
		// arrives.
		if (old != null && old.length() > 0) {
			for (x = 0;x < ic;x++) {
				iv = (StringValue) this.captureQueueTextField.getItemAt(x);

				if (iv != null && iv.getName() != null && old.equalsIgnoreCase(iv.getName())) {
					val = iv; break;
				}
			}
		}

		if (val != null) this.captureQueueTextField.setSelectedItem(val);
		else if (old != null && old.length() > 0) {
			val = new StringValue(old, old);
			this.captureQueueTextField.addItem(val);
			this.captureQueueTextField.setSelectedItem(val);
		}

		val = null;

		ic = this.folderTypeTextField.getItemCount();
		old = ie.getFolderType();

		if (old != null && old.length() > 0) {
			for (x = 0;x < ic;x++) {
				iv = (StringValue) this.folderTypeTextField.getItemAt(x);

				if (iv != null && iv.getName() != null && old.equalsIgnoreCase(iv.getName())) {
					val = iv; break;
				}
			}
		}

		if (val != null) this.folderTypeTextField.setSelectedItem(val);
		else if (old != null && old.length() > 0) {
			val = new StringValue(old, old);
			this.folderTypeTextField.addItem(val);
			this.folderTypeTextField.setSelectedItem(val);
		}

		this.loginIdTextField.setText(ie.getLoginId());
		// initialPassword records the loaded password so later reads can tell whether the user
		// edited the field.
		this.passwordTextField.setText(ie.getDecryptedPassword());
		this.initialPassword = ie.getDecryptedPassword();

		this.showSettingsDialogCheckBox.setSelected(ie.getShowGUI());

		this.initializer = ie;

		// The combo boxes are loaded on a new thread, so setInitializer returns without waiting
		// for the two web service calls.
		Thread td = new Thread() {
			public void run() {
				refreshDropDowns();
			}
		};
		td.start();
	}

	/** Displays the GUI.
	@param parent The parent that is calling this dialog.
	@param modal Whether the dialog should be modal. */
	public void showGUI(JFrame parent, boolean modal) {

		// A default initializer is set up here before it is copied into the dialog's separate
		// panel instance.
		if (this.initializer == null) this.initializer = RemoteStorageEngine.getStaticInitializer();

		RemoteStorageEnginePanel ip = new RemoteStorageEnginePanel();
		ip.setInitializer(initializer);

		Object[] options = {"OK", "CANCEL"};
		JOptionPane jpz = new JOptionPane(ip);
		jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
		jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		jpz.setOptions(options);
		jpz.setInitialValue(options[0]);
		JDialog jd = jpz.createDialog(null, "ES Remote Storage Engine Settings");

		GUIUtility.setAlwaysOnTop(jd, true);

		jd.setVisible(true);
		Object reslt = jpz.getValue();
		int result = JOptionPane.NO_OPTION;
		if(reslt != null && reslt.equals(options[0])) result = JOptionPane.YES_OPTION;

		// On OK the other panel's settings are applied to this one through setInitializer, which
		// also starts another background refresh.
		if (result == JOptionPane.YES_OPTION) this.setInitializer(ip.getInitializer());
	}

	/** Initializes the GUI components. */
	private void initComponents() {

		abortOnErrorCheckBox = new JCheckBox();
		captureQueueLabel = new JLabel();
		captureQueueTextField = new JComboBox();
		folderTypeLabel = new JLabel();
		folderTypeTextField = new JComboBox();
		hostNameLabel = new JLabel();
		hostNameTextField = new JTextField();
		webServicePathLabel = new JLabel();
		webServicePathTextField = new JTextField();
		loginIdLabel = new JLabel();
		loginIdTextField = new JTextField();
		passwordLabel = new JLabel();
		passwordTextField = new JPasswordField();
		refreshButton = new JButton();
		showSettingsDialogCheckBox = new JCheckBox();

		// With a null layout each component is placed by setBounds: labels at x 20 and 180 wide,
		// inputs at x 210 and 205 wide, in rows 30 pixels apart from y 20. The preferred size is
		// set because a null layout does not supply one.
		setLayout(null);

		setPreferredSize(new Dimension(520, 250));

		hostNameLabel.setText("Host:");
		add(hostNameLabel);

		hostNameLabel.setBounds(20, 20, 180, 16);

		hostNameTextField.setText("");
		add(hostNameTextField);

		hostNameTextField.setBounds(210, 20, 205, 20);

		webServicePathLabel.setText("Web Service Path:");
		add(webServicePathLabel);

		webServicePathLabel.setBounds(20, 50, 180, 16);

		webServicePathTextField.setText("/axis/services/StorageWebService");
		add(webServicePathTextField);

		webServicePathTextField.setBounds(210, 50, 205, 20);

		loginIdLabel.setText("Login Id:");
		add(loginIdLabel);

		loginIdLabel.setBounds(20, 80, 180, 16);

		loginIdTextField.setText("");
		add(loginIdTextField);

		loginIdTextField.setBounds(210, 80, 205, 20);

		passwordLabel.setText("Password:");
		add(passwordLabel);

		passwordLabel.setBounds(20, 110, 180, 16);

		passwordTextField.setText("/axis/services/StorageWebService");
		add(passwordTextField);

		passwordTextField.setBounds(210, 110, 205, 20);

		captureQueueLabel.setText("Capture Queue:");
		add(captureQueueLabel);

		captureQueueLabel.setBounds(20, 140, 180, 16);

		add(captureQueueTextField);

		captureQueueTextField.setBounds(210, 140, 205, 20);

		folderTypeLabel.setText("Document Folder Type:");
		add(folderTypeLabel);

		folderTypeLabel.setBounds(20, 170, 180, 16);

		add(folderTypeTextField);

		folderTypeTextField.setBounds(210, 170, 205, 20);

		add(refreshButton);
		refreshButton.setText("Refresh");

		refreshButton.setBounds(420, 170, 90, 20);

		// Registering this panel as the listener routes Refresh clicks to actionPerformed.
		refreshButton.addActionListener(this);
		refreshButton.setActionCommand("refresh");

		abortOnErrorCheckBox.setText("Abort On Recoverable Error");

		showSettingsDialogCheckBox.setText("Show Settings Dialog");
	}


	// Holds the initializer the fields were loaded from. getInitializer writes the fields back
	// into it.
	private EngineInitializer initializer = null;

	// Holds the password as loaded by setInitializer, and stays null until then. A null or
	// different value makes the refresh methods and getInitializer hash the field's text.
	private String initialPassword = null;

	private JCheckBox abortOnErrorCheckBox;
	private JCheckBox showSettingsDialogCheckBox;
	public JButton refreshButton;
	public JComboBox captureQueueTextField;
	public JLabel captureQueueLabel;
	public JComboBox folderTypeTextField;
	public JLabel folderTypeLabel;

	private JTextField hostNameTextField;
	private JLabel hostNameLabel;
	private JTextField webServicePathTextField;
	private JLabel webServicePathLabel;
	private JTextField loginIdTextField;
	private JLabel loginIdLabel;
	private JTextField passwordTextField;
	private JLabel passwordLabel;
}
