/*
 * Edits a database import engine initializer in a Swing form. The form has text fields for the
 * database engine name, the table name and four column names, two check boxes, and an embedded
 * panel for the settings of the nested database engine. setInitializer copies an initializer into
 * the fields and loads the nested settings from XML stored under the engine name. getInitializer
 * writes the fields back into that same stored object and saves the nested settings under that
 * name. showDialog and showGUI each show a fresh panel in a modal OK/CANCEL dialog and use the
 * edited values only when OK is chosen.
 */
package com.brivolor.storage;

import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EnginePanel;
import com.brivolor.engine.XMLEngine;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Panel for editing the settings of a database import engine, including the
 * settings of the database engine it reads from.
 */
public class DatabaseImportEnginePanel extends EnginePanel {
	/**
	 * Holds the initializer last passed to setInitializer, or null until then. getInitializer
	 * changes this same object and returns it rather than a copy.
	 */
	private EngineInitializer initializer = null;
	
	/**
	 * Shows the dialog box with the initializer values.
	 *
	 * @param initializer a engine initializer to set.
	 *
	 * @return the engine initializer as set by the user or the given
	 * initializer if the dialog was cancelled.
	 */
	public static final EngineInitializer showDialog(JFrame parent, EngineInitializer initializer) {
		// A null argument is replaced by the static default, so the panel always has an
		// initializer to show.
		if (initializer == null) {
			initializer = DatabaseImportEngine.getStaticInitializer();
		}
		
		// A new panel is built for each call, so an earlier dialog's edits never carry over.
		DatabaseImportEnginePanel ip = new DatabaseImportEnginePanel();
		ip.setInitializer(initializer);

		Object[] options = { "OK", "CANCEL" };
		JOptionPane jpz = new JOptionPane(ip);
		jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
		jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		jpz.setOptions(options);
		jpz.setInitialValue(options[0]);
		// The parent argument is ignored and the dialog is created with a null owner.
		JDialog jd = jpz.createDialog(null, "ES Database Settings");

		GUIUtility.setAlwaysOnTop(jd, true);

		// Dialogs from JOptionPane.createDialog are modal, so this call blocks until the user
		// closes the dialog.
		jd.setVisible(true);

		// getValue returns the chosen option object. Closing the window leaves no option chosen,
		// and the code treats that the same as CANCEL.
		Object reslt = jpz.getValue();
      // The starting value 1 only needs to differ from JOptionPane.OK_OPTION (0). Only the "OK"
      // option changes it.
      int result = 1;
      
      if (reslt != null && reslt.equals(options[0])) {
         result = JOptionPane.OK_OPTION;
      }

		if (result == JOptionPane.OK_OPTION) {
			// The panel stored the given initializer when it was a
			// DatabaseImportEngineInitializer, so the returned object is that same instance, now
			// holding the form's values.
			return ip.getInitializer();
		}
		
		// On cancel getInitializer is never called, so the argument, or the default when it was
		// null, comes back untouched.
		return initializer;
	}
	
	/**
	 * Creates a new form.
	 */
	public DatabaseImportEnginePanel() {
		// Every field is created here, so setInitializer and getInitializer depend on this call
		// having run first.
		initComponents();
	}

	/**
	 * The initializer of the engine.
	 *
	 * @return the engine initializer.
	 */
	public EngineInitializer getInitializer() {
		DatabaseImportEngineInitializer ie = null;

		// Null or any other initializer type is replaced by a fresh static default before the
		// fields are written into it.
		if (!(initializer instanceof DatabaseImportEngineInitializer)) {
			initializer = DatabaseImportEngine.getStaticInitializer();
		}
	
		ie = (DatabaseImportEngineInitializer)initializer;

		ie.setAbortOnError(abortOnErrorCheckBox.isSelected());
		
		ie.setShowGUI(showSettingsDialogCheckBox.isSelected());

		// Field text is stored exactly as typed, so an empty field becomes an empty string, not
		// null.
		ie.setDatabaseEngineName(databaseEngineNameTextField.getText());
		ie.setDatabaseTableName(databaseTableNameTextField.getText());

		ie.setDatabaseFileBytesColumn(databaseFileBytesColumnTextField.getText());
		ie.setDatabaseFileNamePrefixColumn(databaseFileNamePrefixColumnTextField.getText());
		ie.setDatabaseFileNameExtensionColumn(databaseFileNameExtensionColumnTextField.getText());
		ie.setDatabaseTimestampColumn(databaseTimestampColumnTextField.getText());
		
		// The nested database engine settings are not stored in this initializer. They are written
		// separately as XML under the text in the engine name field, the same name used to load
		// them. A write failure is shown to the user, but the import initializer is still
		// returned.
		EngineInitializer ei = dep.getInitializer();
		
		// When the embedded panel has no initializer, no XML is written.
		if (ei != null) {
			try {
				XMLEngine.writeEngineInitializer(databaseEngineNameTextField.getText(), ei);
			}
			catch (Throwable t) {
				GUIEngine.showErrorDialog(t);
			}
		}
		
		// Returns the same object held in the initializer field, now updated.
		return ie;
	}


	/**
	 * The initializer of the engine.
	 *
	 * @param value the initializer to set.
	 */
	public void setInitializer(EngineInitializer value) {
		DatabaseImportEngineInitializer ie = null;

		// Uses the same fallback as getInitializer, so the field only ever holds a
		// DatabaseImportEngineInitializer.
		if (!(value instanceof DatabaseImportEngineInitializer)) {
			value = DatabaseImportEngine.getStaticInitializer();
		}

		ie = (DatabaseImportEngineInitializer)value;
		
		initializer = ie;
		
		String den = ie.getDatabaseEngineName();

		// When no database engine name is set, one is derived from the engine name. For example,
		// "Imports" becomes "Imports Database Engine".
		if (den == null) {
			den = ie.getEngineName() + " Database Engine";
		}

		databaseEngineNameTextField.setText(den);
		databaseTableNameTextField.setText(ie.getDatabaseTableName());
		
		databaseFileBytesColumnTextField.setText(ie.getDatabaseFileBytesColumn());
		databaseFileNamePrefixColumnTextField.setText(ie.getDatabaseFileNamePrefixColumn());
		databaseFileNameExtensionColumnTextField.setText(ie.getDatabaseFileNameExtensionColumn());
		databaseTimestampColumnTextField.setText(ie.getDatabaseTimestampColumn());

		try {
			// The nested settings are looked up by the name now shown in the field. Any failure is
			// only logged, and the embedded panel keeps whatever it held before.
			EngineInitializer dii = XMLEngine.getEngineInitializerFromXML(den);
			
			dep.setInitializer(dii);
		}
		catch (Throwable t) {
			Engine.log("No initializer exists for '" + den + "'");
		}

		abortOnErrorCheckBox.setSelected(ie.getAbortOnError());
		
		showSettingsDialogCheckBox.setSelected(ie.getShowGUI());
		
		ie.setMoveFiles(ie.getMoveFiles());
		
		initializer = ie;
	}


	/**
	 * Changes the initializer of the engine.
	 *
	 * @param parent the parent frame (not used).
	 * @param modal not used.
	 */
	public void showGUI(JFrame parent, boolean modal) {
		// Behaves like showDialog, except that on OK the result is applied back to this panel.
		if (initializer == null) {
			initializer = DatabaseImportEngine.getStaticInitializer();
		}
		
		DatabaseImportEnginePanel ip = new DatabaseImportEnginePanel();

		ip.setInitializer(initializer);

		Object[] options = { "OK", "CANCEL" };
		JOptionPane jpz = new JOptionPane(ip);
		jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
		jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		jpz.setOptions(options);
		jpz.setInitialValue(options[0]);
		JDialog jd = jpz.createDialog(null, "ES Database Settings");

		GUIUtility.setAlwaysOnTop(jd, true);

		jd.setVisible(true);

		Object reslt = jpz.getValue();
      int result = 1;
      
      if (reslt != null && reslt.equals(options[0])) {
         result = JOptionPane.OK_OPTION;
      }
      
		if (result == JOptionPane.OK_OPTION) {
			// ip stored this panel's initializer object, so getInitializer has already updated it.
			// setInitializer then refreshes these fields and reloads the nested settings.
			setInitializer(ip.getInitializer());
		}
	}


    /**
     * Uses absolute positioning with no layout manager. Labels sit at x 20 and fields at x 210,
     * with rows 30 pixels apart starting at y 20.
     */
    private void initComponents() {
        abortOnErrorCheckBox = new javax.swing.JCheckBox();
        databaseEngineNameLabel = new javax.swing.JLabel();
        databaseEngineNameTextField = new javax.swing.JTextField();
        databaseTableNameLabel = new javax.swing.JLabel();
        databaseTableNameTextField = new javax.swing.JTextField();
        databaseFileNamePrefixColumnLabel = new javax.swing.JLabel();
        databaseFileNamePrefixColumnTextField = new javax.swing.JTextField();
        databaseFileNameExtensionColumnLabel = new javax.swing.JLabel();
        databaseFileNameExtensionColumnTextField = new javax.swing.JTextField();
        databaseFileBytesColumnLabel = new javax.swing.JLabel();
        databaseFileBytesColumnTextField = new javax.swing.JTextField();
        databaseTimestampColumnLabel = new javax.swing.JLabel();
        databaseTimestampColumnTextField = new javax.swing.JTextField();
        dep = new com.brivolor.data.DatabaseEnginePanel();
        showSettingsDialogCheckBox = new javax.swing.JCheckBox();

        setLayout(null);

        setPreferredSize(new java.awt.Dimension(520, 480));
        databaseEngineNameLabel.setText("Database Engine Name:");
        add(databaseEngineNameLabel);
        databaseEngineNameLabel.setBounds(20, 20, 180, 16);

        // This starting text is always overwritten once setInitializer runs, because
        // setInitializer sets the field from the initializer or from the derived name.
        databaseEngineNameTextField.setText("c:\\printed");
        add(databaseEngineNameTextField);
        databaseEngineNameTextField.setBounds(210, 20, 205, 20);

        databaseTableNameLabel.setText("Database Table Name:");
        add(databaseTableNameLabel);
        databaseTableNameLabel.setBounds(20, 50, 180, 16);

        databaseTableNameTextField.setText("");
        add(databaseTableNameTextField);
        databaseTableNameTextField.setBounds(210, 50, 205, 20);

        databaseFileNamePrefixColumnLabel.setText("Database File Prefix Column:");
        add(databaseFileNamePrefixColumnLabel);
        databaseFileNamePrefixColumnLabel.setBounds(20, 80, 180, 16);

        databaseFileNamePrefixColumnTextField.setText("");
        add(databaseFileNamePrefixColumnTextField);
        databaseFileNamePrefixColumnTextField.setBounds(210, 80, 205, 20);

        databaseFileNameExtensionColumnLabel.setText("Database File Ext. Column:");
        add(databaseFileNameExtensionColumnLabel);
        databaseFileNameExtensionColumnLabel.setBounds(20, 110, 180, 16);

        databaseFileNameExtensionColumnTextField.setText("");
        add(databaseFileNameExtensionColumnTextField);
        databaseFileNameExtensionColumnTextField.setBounds(210, 110, 205, 20);

        databaseFileBytesColumnLabel.setText("Database File Bytes Column:");
        add(databaseFileBytesColumnLabel);
        databaseFileBytesColumnLabel.setBounds(20, 140, 180, 16);

        databaseFileBytesColumnTextField.setText("");
        add(databaseFileBytesColumnTextField);
        databaseFileBytesColumnTextField.setBounds(210, 140, 205, 20);

        databaseTimestampColumnLabel.setText("Database Timestamp Column:");
        add(databaseTimestampColumnLabel);
        databaseTimestampColumnLabel.setBounds(20, 170, 180, 16);

        databaseTimestampColumnTextField.setText("");
        add(databaseTimestampColumnTextField);
        databaseTimestampColumnTextField.setBounds(210, 170, 205, 20);

        add(dep);
        // The embedded panel starts at y 190 and uses its preferred size. Its bounds must be set
        // before the check boxes, which are placed at its bottom edge.
        dep.setBounds(0, 190, (int) dep.getPreferredSize().getWidth(), (int) dep.getPreferredSize().getHeight());

        abortOnErrorCheckBox.setText("Abort On Recoverable Error");
        add(abortOnErrorCheckBox);
        // The y position is dep.getY() + dep.getHeight(), so with a dep height of 200 both check
        // boxes would sit at y 390.
        abortOnErrorCheckBox.setBounds(20, dep.getY() + dep.getHeight(), 220, 24);

        showSettingsDialogCheckBox.setText("Show Settings Dialog");
        add(showSettingsDialogCheckBox);
        showSettingsDialogCheckBox.setBounds(250, dep.getY() + dep.getHeight(), 200, 24);

    }

  private javax.swing.JCheckBox abortOnErrorCheckBox;
  private javax.swing.JLabel databaseEngineNameLabel;
  private javax.swing.JTextField databaseEngineNameTextField;
  private javax.swing.JLabel databaseFileBytesColumnLabel;
  private javax.swing.JTextField databaseFileBytesColumnTextField;
  private javax.swing.JLabel databaseFileNameExtensionColumnLabel;
  private javax.swing.JTextField databaseFileNameExtensionColumnTextField;
  private javax.swing.JLabel databaseFileNamePrefixColumnLabel;
  private javax.swing.JTextField databaseFileNamePrefixColumnTextField;
  private javax.swing.JLabel databaseTableNameLabel;
  private javax.swing.JTextField databaseTableNameTextField;
  private javax.swing.JLabel databaseTimestampColumnLabel;
  private javax.swing.JTextField databaseTimestampColumnTextField;
  /**
   * The embedded panel whose initializer getInitializer saves, and setInitializer loads, as XML
   * under the database engine name.
   */
  private com.brivolor.data.DatabaseEnginePanel dep;
  private javax.swing.JCheckBox showSettingsDialogCheckBox;

}
