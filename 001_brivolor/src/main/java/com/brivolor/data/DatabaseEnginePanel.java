/*
 * Lets a user view and change the connection settings held in a DatabaseEngineInitializer, and
 * test them. setInitializer copies the initializer's driver, URL, user, password and show-GUI flag
 * into the form fields, and getInitializer writes the fields back into that same object before
 * returning it. showDialog and showGUI each put a second panel inside a modal JOptionPane and keep
 * the edits only when OK is chosen. The Connect button builds and shuts down a DatabaseEngine
 * using the typed values. A null initializer, or one of another type, is replaced by
 * DatabaseEngine.getStaticInitializer().
 */
package com.brivolor.data;

import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EnginePanel;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.security.LicenseEngine;

/**
 * Edits the driver, URL, user, password and show-GUI flag of a database initializer. It also
 * listens for its own Connect button.
 */
public class DatabaseEnginePanel
	extends EnginePanel
        implements java.awt.event.ActionListener
{

	/**
	 * Object that getInitializer mutates and returns; it stays null until setInitializer or a
	 * fallback assigns it.
	 */
	private EngineInitializer initializer = null;
        /** Creates new form DatabaseEnginePanel */
	public DatabaseEnginePanel()
	{
            // The fields must exist before setInitializer or getInitializer touches them, so the
            // form is built here, first.
            this.initComponents();
        }

        /**
	 * Main test program. This method is only implemented to test the panel.
	 *
	 * @param args  The command line arguments
	 */
	public static void main(String[] args)
	{
		// Passing null makes showDialog fall back to the engine's static initializer.
		DatabaseEnginePanel.showDialog(null, (EngineInitializer) null);
	}

        
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
	  String ac = e.getActionCommand();
	  // Matched ignoring case; initComponents gives the Connect button the command "connect".
	  if ( ac != null && ac.equalsIgnoreCase("connect"))
	  {
		// The fallback covers null as well as other initializer types, so the cast below has an
		// object to work on.
		if (!(initializer instanceof DatabaseEngineInitializer))
		{
			initializer = DatabaseEngine.getStaticInitializer();
		}
		DatabaseEngineInitializer ei = (DatabaseEngineInitializer) initializer;
                // The engine name and field values are set on the shared initializer only for the
                // test and are put back afterwards.
                String oldName = ei.getEngineName();
                String oldDriver = ei.getDatabaseDriver();
                String oldURL = ei.getDatabaseURL();
                String oldUser = ei.getDatabaseUser();
                String oldPassword = ei.getDatabasePassword();
                // The engine name is fixed here so that the license added and the license removed
                // below refer to the same name.
                ei.setEngineName("Database Engine");
                ei.setDatabaseDriver(databaseDriverTextField.getText());
                ei.setDatabaseURL(databaseURLTextField.getText());
                ei.setDatabaseUser(databaseUserTextField.getText());
                ei.setDatabasePassword(databasePasswordTextField.getText());
		if (ei != null)
		{
                    try {
                        // The auto-license is added before the engine is built, and the inner
                        // finally removes it whether construction succeeds or throws.
                        LicenseEngine.addAutoLicense(ei.getEngineName());
                        try {
                        // Building the engine is the connection test; it is shut down at once so
                        // the test leaves nothing running.
                        DatabaseEngine dfe = new DatabaseEngine( ei.getEngineName(), ei );
                        dfe.shutDown();
                        GUIEngine.showMessageDialog("Connection successfully obtained!");
                        } finally {
                            LicenseEngine.removeAutoLicense( ei.getEngineName());
                        }
                    } catch (Throwable ie )
                    {
                        // Any failure, including errors raised while loading the driver, is shown
                        // in a dialog rather than rethrown.
                        GUIEngine.showErrorDialog(ie,this);
                    } finally {
                        // This outer finally runs even after a failed test, so the saved values
                        // always go back into the shared initializer.
                        ei.setEngineName(oldName);
                        ei.setDatabaseDriver(oldDriver);
                        ei.setDatabaseURL(oldURL);
                        ei.setDatabaseUser(oldUser);
                        ei.setDatabasePassword(oldPassword);
                    }
		}
	}

        }
        
        
	public final static EngineInitializer showDialog(javax.swing.JFrame parent,
			EngineInitializer initializer)
	{
		if (initializer == null)
		{
			initializer = DatabaseEngine.getStaticInitializer();
		}
		// A fresh panel is used as the dialog body, and setInitializer fills its fields from the
		// initializer.
		DatabaseEnginePanel ip = new DatabaseEnginePanel();
		ip.setInitializer(initializer);
		Object[] options =
		{
			"OK", "CANCEL"
		};
		javax.swing.JOptionPane jpz = new javax.swing.JOptionPane(ip);
		jpz.setMessageType(javax.swing.JOptionPane.PLAIN_MESSAGE);
		jpz.setOptionType(javax.swing.JOptionPane.OK_CANCEL_OPTION);
		jpz.setOptions(options);
		jpz.setInitialValue(options[0]);
		javax.swing.JDialog jd = jpz.createDialog(null, "ES Database Settings");
		com.brivolor.gui.swing.GUIUtility.setAlwaysOnTop(jd, true);
		// createDialog returns a modal dialog, so this call blocks until the dialog closes, and
		// getValue then reads the button that was pressed.
		jd.setVisible(true);
		Object o = jpz.getValue();
		// result starts as cancel (1) and becomes 0 only when the chosen value equals "OK";
		// closing the window therefore counts as cancel.
		int result = 1;
		if (o != null)
		{
			if (o.equals(options[0]))
			{
				result = 0;
			}
		}

		// On OK, ip.getInitializer writes the edited fields into the panel's initializer object,
		// so the caller's object is changed in place rather than copied.
		if (result == 0)
		{
			// OK option
			return ip.getInitializer();
		}
		else
		{
			// Cancel option
			return initializer;
		}
	}

	/**
	 * Get the engine initializer of the current panel.
	 *
	 * @return   The initializer value
	 */
	public EngineInitializer getInitializer()
	{
		// Need to check initializer for type
		DatabaseEngineInitializer ie = null;
		if (!(initializer instanceof DatabaseEngineInitializer))
		{
			initializer = DatabaseEngine.getStaticInitializer();
		}
		ie = (DatabaseEngineInitializer) initializer;
                // Every field overwrites the stored value, so an empty text field stores an empty
                // string.
                ie.setShowGUI(showSettingsDialogCheckBox.isSelected());
                ie.setDatabaseDriver(databaseDriverTextField.getText());
                ie.setDatabaseURL(databaseURLTextField.getText());
                ie.setDatabaseUser(databaseUserTextField.getText());
                ie.setDatabasePassword(databasePasswordTextField.getText());
                
		return ie;
	}

	/**
	 * <BR>This method sets the engine initializer of the current panel.
	 *
	 * @param value  The initializer to set.
	 */
	public void setInitializer(EngineInitializer value)
	{
		DatabaseEngineInitializer ie = null;
		// Same fallback as in getInitializer, so the cast below never sees null.
		if (!(value instanceof DatabaseEngineInitializer))
		{
			value = DatabaseEngine.getStaticInitializer();
		}
		ie = (DatabaseEngineInitializer) value;
                
                this.initializer   = ie;
		// Field contents always come from the initializer, which replaces whatever the user had
		// typed before.
		databaseDriverTextField.setText(ie.getDatabaseDriver() );
                databaseURLTextField.setText(ie.getDatabaseURL() );
                databaseUserTextField.setText(ie.getDatabaseUser());
                databasePasswordTextField.setText(ie.getDatabasePassword());
                showSettingsDialogCheckBox.setSelected(ie.getShowGUI());
		this.initializer = ie;
	}

	/**
	 * <BR>This method attempts to show a panel in a dialog.
	 *
	 * @param parent  The parent frame.
	 * @param modal   True if modal, false if not.
	 */
	public void showGUI(javax.swing.JFrame parent, boolean modal)
	{
		if (initializer == null)
		{
			initializer = DatabaseEngine.getStaticInitializer();
		}
		// This panel's own fields change only on OK, when the second panel's edits are loaded back
		// in through setInitializer.
		DatabaseEnginePanel ip = new DatabaseEnginePanel();
		ip.setInitializer(initializer);
                 Object[] options =
		{
			"OK", "CANCEL"
		};
		javax.swing.JOptionPane jpz = new javax.swing.JOptionPane(ip);
		jpz.setMessageType(javax.swing.JOptionPane.PLAIN_MESSAGE);
		jpz.setOptionType(javax.swing.JOptionPane.OK_CANCEL_OPTION);
		jpz.setOptions(options);
		jpz.setInitialValue(options[0]);
		javax.swing.JDialog jd = jpz.createDialog(null, "ES Database Settings");
		com.brivolor.gui.swing.GUIUtility.setAlwaysOnTop(jd, true);
		jd.setVisible(true);
		Object o = jpz.getValue();
                int result =1;
		if (o != null)
		{
			if (o.equals(options[0]))
			{
				result =0;
			}
		}

		if (result ==0)
		{
		    // ip.getInitializer writes the edits into ip's initializer, and setInitializer then
		    // shows them in this panel and keeps that object.
		    setInitializer(ip.getInitializer());
		}

		
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        databaseDriverLabel = new javax.swing.JLabel();
        databaseDriverTextField = new javax.swing.JTextField();
        databaseURLLabel = new javax.swing.JLabel();
        databaseURLTextField = new javax.swing.JTextField();
        databaseUserLabel = new javax.swing.JLabel();
        databaseUserTextField = new javax.swing.JTextField();
        databasePasswordLabel = new javax.swing.JLabel();
        databasePasswordTextField = new javax.swing.JPasswordField();
        // The button is not kept in a field; this panel handles its clicks, and the "connect"
        // command set below routes them to actionPerformed.
        javax.swing.JButton connectButton = new javax.swing.JButton("Connect");
        connectButton.addActionListener(this);
        connectButton.setActionCommand("connect");
        showSettingsDialogCheckBox = new javax.swing.JCheckBox();
        this.add(connectButton);
        connectButton.setBounds(417, 20, 100, 20);

        // With no layout manager, each component is placed by its setBounds call. The preferred
        // size of 520 by 263 gives the dialog its size; the Connect button at x 417, width 100,
        // ends at 517, inside that width.
        setLayout(null);

        setPreferredSize(new java.awt.Dimension(520, 263));
        databaseDriverLabel.setText("Database JDBC Driver:");
        add(databaseDriverLabel);
        databaseDriverLabel.setBounds(20, 20, 180, 16);

        databaseDriverTextField.setText("");
        add(databaseDriverTextField);
        databaseDriverTextField.setBounds(210, 20, 205, 20);

        databaseURLLabel.setText("Database URL:");
        add(databaseURLLabel);
        databaseURLLabel.setBounds(20, 50, 180, 16);

        databaseURLTextField.setText("");
        add(databaseURLTextField);
        databaseURLTextField.setBounds(210, 50, 205, 20);

        databaseUserLabel.setText("Database User:");
        add(databaseUserLabel);
        databaseUserLabel.setBounds(20, 80, 180, 16);

        databaseUserTextField.setText("");
        add(databaseUserTextField);
        databaseUserTextField.setBounds(210, 80, 205, 20);

        databasePasswordLabel.setText("Database Password:");
        add(databasePasswordLabel);
        databasePasswordLabel.setBounds(20, 110, 180, 16);

        databasePasswordTextField.setText("");
        add(databasePasswordTextField);
        databasePasswordTextField.setBounds(210, 110, 205, 20);
        showSettingsDialogCheckBox.setText("Show Settings Dialog");
        add(showSettingsDialogCheckBox);
        showSettingsDialogCheckBox.setBounds(20, 140, 200, 24);

}


    private javax.swing.JLabel databaseDriverLabel;
    private javax.swing.JTextField databaseDriverTextField;
    private javax.swing.JLabel databaseURLLabel;
    private javax.swing.JTextField databaseURLTextField;
    private javax.swing.JLabel databaseUserLabel;
    private javax.swing.JTextField databaseUserTextField;
    private javax.swing.JLabel databasePasswordLabel;
    /**
     * getText on this field returns the password as a plain String, which getInitializer then
     * stores.
     */
    private javax.swing.JPasswordField databasePasswordTextField;
    private javax.swing.JCheckBox showSettingsDialogCheckBox;
}
