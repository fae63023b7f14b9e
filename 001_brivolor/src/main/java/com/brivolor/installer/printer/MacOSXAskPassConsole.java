/*
 * Runs sudo -v through a console process executor and answers its password prompt with a Swing
 * dialog. main clears headless mode on macOS and turns the boolean result into the exit status.
 * executeProgramUsingConsole registers a ConsoleProcessPanel as listener, starts the process, then
 * polls the panel text every 10 ms and echoes each change to standard output. On a prompt it
 * writes the entered password and a line separator to the process's standard input, and the loop
 * ends once the panel reports the process finished.
 */
package com.brivolor.installer.printer;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.ConsoleProcessExecutor;
import com.brivolor.io.ConsoleProcessPanel;
import com.brivolor.io.ResourceReader;

import java.awt.BorderLayout;
import java.io.OutputStream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public final class MacOSXAskPassConsole {

	public static void main(String[] args) {
		System.setProperty("apple.awt.textantialiasing", "on");
		try {
			String os = System.getProperty("os.name");
			if (os != null) {
				if (os.toLowerCase().indexOf("mac os") >= 0) {
					System.setProperty("java.awt.headless", "false");
				}
			}
		} catch (Exception ex) {
			System.setProperty("java.awt.headless", "false");
		}

		try {
			final String program = "sudo";
			final String[] parameters = new String[] { "-v" };
			// The command is fixed to sudo -v, and any command-line arguments are discarded.
			args = new String[0];
			boolean authenticated = executeProgramUsingConsole(program, parameters);
			// The exit status is 0 when the call returns true; a false result or a thrown error
			// gives 1.
			System.exit(authenticated ? 0 : 1);
		}

		catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Writes the current thread's stack trace to standard error on every call.
	 */
	private static void printStack() {
		Thread.dumpStack();
	}

	/**
	 * Returns false on exit code 1 or a second password prompt, and true for any other finish. A
	 * null program raises DataResourceException, and other failures are wrapped in one that keeps
	 * the cause.
	 */
	public static boolean executeProgramUsingConsole(final String program, final String[] parameters) throws DataResourceException {
		try {
			printStack();
			if (program == null) {
				throw new DataResourceException("Please supply a valid console program to execute.");
			}
			printStack();
			final ConsoleProcessExecutor executor = new ConsoleProcessExecutor(program, parameters);
			executor.setWriteToStandardStream(true);
			printStack();

			// Set once a password has been sent, so a later prompt counts as a rejection.
			boolean wroteOnce = false;

			printStack();
			ConsoleProcessPanel panel = new ConsoleProcessPanel(executor);
			executor.addConsoleProcessListener(panel);
			executor.start(false);

			printStack();

			String password = null;

			printStack();

			JFrame f = null;

			String lastOut = null;

			while (true) {
				String val = null;
				val = panel.getText();
				if (val != null) {
					if (val != null) {
						// The first text is printed once; afterwards only changed text is echoed,
						// so polls reading A, A, AB print A then AB.
						if (lastOut == null) {
							System.out.println(val);
							lastOut = val;
						}
					}
					if (val != null) {
						if (!val.equals(lastOut)) {
							System.out.println(val);
							lastOut = val;
						}
					}

					if (val.toLowerCase().indexOf("password:") >= 0) {
						// A second prompt means the password was rejected
						if (wroteOnce == true) {
							return false;
						}

						JPanel outerPanel = new JPanel();
						outerPanel.setLayout(new BorderLayout());

						JPanel userNamePanel = new JPanel();
						userNamePanel.setLayout(new BorderLayout());

						JLabel userLabel = new JLabel("User Name:           ");
						userNamePanel.add(BorderLayout.WEST, userLabel);

						JTextField textField = new JTextField();
						textField.setColumns(20);
						userNamePanel.add(BorderLayout.EAST, textField);

						String defaultTextForAuth = "";

						textField.setText(defaultTextForAuth);

						JPanel pwdPanel = new JPanel();
						pwdPanel.setLayout(new BorderLayout());

						JLabel label1 = new JLabel("Admin Password:           ");
						pwdPanel.add(BorderLayout.WEST, label1);

						JPasswordField userPassText = new JPasswordField();
						userPassText.setColumns(20);
						pwdPanel.add(BorderLayout.EAST, userPassText);

						outerPanel.add(BorderLayout.CENTER, pwdPanel);

						JScrollPane scroller = new JScrollPane(outerPanel);

						JOptionPane optionPane = new JOptionPane(scroller);
						String[] options = new String[] { "Ok", "Cancel" };
						optionPane.setOptions(options);
						if (options.length > 0 && options[0] != null) {
							optionPane.setInitialValue(options[0]);
						}
						optionPane.setMessage(scroller);
						JDialog dialog = optionPane.createDialog(scroller, "Please Authenticate To Continue Install");

						dialog.setModal(true);

						dialog.setVisible(true);

						Object value = optionPane.getValue();
						dialog.dispose();
						// Cancel or closing the window ends the JVM with status 0 rather than
						// returning false.
						if (value != null) {
							if (value.equals(options[0])) {
								password = userPassText.getText();
							} else {
								System.exit(0);
							}
						}

						else {
							System.exit(0);
						}

						wroteOnce = true;

						// Clear the prompt text, then answer it on the process's standard input
						panel.setText("");
						Process prc = panel.getProcess();
						if (prc != null) {
							OutputStream outs = prc.getOutputStream();
							// The separator ends the line so the process reads the answer as one
							// input line.
							password = password + ResourceReader.getLineSeparator();
							outs.write(password.getBytes());
							outs.flush();
						}
					}

				}
				// The exit value is read only after completion; every code other than 1 leaves the
				// loop and reaches return true.
				if (panel.isFinished()) {
					// Check the process exit code.
					int exitValue = executor.getExitValue();
					if (exitValue == 1) {
						panel.setText("");
						return false;
					}
					if (f != null) {
						f.dispose();
					}
					break;
				}
				Thread.sleep(10);
			}

		}

		catch (DataResourceException t) {
			// Rethrown unchanged so the catch below does not wrap it again.
			throw t;
		}

		catch (Throwable t) {
			throw new DataResourceException(t.getMessage(), t);
		}

		return true;

	}
}
