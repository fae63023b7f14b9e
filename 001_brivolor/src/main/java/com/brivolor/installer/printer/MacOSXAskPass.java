/*
 * Shows a modal password prompt and passes the typed text to the launching process through
 * standard output. Before any window is built, main turns on antialiasing and, on macOS or when
 * reading os.name fails, clears headless mode so Swing can open a window. It then puts a labelled
 * password field inside a scroll pane, wraps that in a one-button option pane dialog and blocks
 * until the dialog closes.
 */
package com.brivolor.installer.printer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

public class MacOSXAskPass {
	private static Dialog d = null;

	public static void main(String[] args) {
		System.setProperty("apple.awt.textantialiasing", "on");
		System.setProperty("apple.awt.antialiasing", "on");
		try {
			String os = System.getProperty("os.name");
			if (os != null) {
				// The match ignores case, so an os.name such as "Mac OS X" qualifies; other
				// systems keep their existing headless setting.
				if (os.toLowerCase().indexOf("mac os") >= 0) {
					System.setProperty("java.awt.headless", "false");
				}
			}
		} catch (Exception ex) {
			System.setProperty("java.awt.headless", "false");
		}

		String password = null;

		JPanel pwdPanel = new JPanel();
		pwdPanel.setLayout(new BorderLayout());

		JLabel label1 = new JLabel("Password:           ");
		pwdPanel.add(BorderLayout.WEST, label1);

		JPasswordField userPassText = new JPasswordField();
		userPassText.setColumns(20);
		pwdPanel.add(BorderLayout.EAST, userPassText);

		userPassText.setEnabled(true);
		userPassText.setEditable(true);

		pwdPanel.setFocusable(true);
		userPassText.setFocusable(true);
		label1.setFocusable(true);

		JScrollPane scroller = new JScrollPane(pwdPanel);
		scroller.setFocusable(true);

		JOptionPane optionPane = new JOptionPane();
		String[] options = new String[] { "Ok" };
		optionPane.setOptions(options);
		if (options.length > 0 && options[0] != null) {
			optionPane.setInitialValue(options[0]);
		}
		optionPane.setMessage(scroller);
		optionPane.setFocusable(true);
		// The dialog created here closes itself when its option button is pressed.
		JDialog dialog = optionPane.createDialog(pwdPanel, "Please Authenticate");
		dialog.setFocusable(true);
		dialog.setModal(true);
		// Because the dialog is modal, setVisible blocks here until Ok is pressed or the window is
		// closed.
		dialog.setVisible(true);
		Object value = optionPane.getValue();
		dialog.dispose();

		// After Ok, getValue returns the chosen option string; after the window is closed it is
		// null, so password stays null and println writes the text "null".
		if (value != null && value.equals(options[0])) {
			password = userPassText.getText();
		}

		// The password is written to standard output for the calling process, with status 0 after
		// Ok and 1 when the dialog was closed.
		System.out.println(password);

		System.exit(password == null ? 1 : 0);
	}

	private static final class HideDialogListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Hide the dialog
			e.getSource();
			d.setVisible(false);
		}
	}

}
