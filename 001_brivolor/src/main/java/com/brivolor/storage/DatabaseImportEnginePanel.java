/*
 * Swing form for the settings of a database import engine: a table name, the columns that hold
 * file bytes, file-name prefix, extension and timestamp, a database engine name, and two flags,
 * plus an embedded DatabaseEnginePanel for the nested database settings. setInitializer puts a
 * DatabaseImportEngineInitializer's values into the fields and loads the nested settings from XML
 * by the engine name. getInitializer writes the fields back into that same held object and saves
 * the nested settings to XML under the name in the field. showDialog and showGUI wrap a fresh
 * panel in an OK/CANCEL dialog and call getInitializer only on OK, so cancelling writes neither
 * the initializer nor XML.
 */
package com.brivolor.storage;

import com.brivolor.data.DatabaseEnginePanel;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EnginePanel;
import com.brivolor.engine.XMLEngine;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class DatabaseImportEnginePanel extends EnginePanel
{
	/**
	 * The initializer being edited; it stays null until setInitializer or showGUI assigns it, and
	 * getInitializer mutates this object in place rather than building a new one.
	 */
	private EngineInitializer initializer = null;
    /**
     * Creates new form DatabaseImportEnginePanel
     */
    public DatabaseImportEnginePanel() 
    {
        initComponents();
    }
   
    /**
     * Static entry point that needs no existing panel; a null initializer is replaced by the
     * engine's static one before editing. On OK it returns the edited initializer, on cancel the
     * one it was given.
     */
    public static final EngineInitializer showDialog(JFrame parent, EngineInitializer initializer)
    {
    	if (initializer == null)
    	{
    		initializer = DatabaseImportEngine.getStaticInitializer();
    	}
    	DatabaseImportEnginePanel ip = new DatabaseImportEnginePanel();
    	ip.setInitializer(initializer);
		Object[] options =
		{"OK" , "CANCEL"};
	JOptionPane jpz = new JOptionPane(ip);
	jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
	jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
	jpz.setOptions(options);
	jpz.setInitialValue(options[0]);
	// The dialog blocks at setVisible below until a choice is made, so getValue afterwards holds
	// the button the user picked.
	JDialog jd = jpz.createDialog(null, "ES Database Settings");
	GUIUtility.setAlwaysOnTop(jd, true);
	jd.setVisible(true);
	Object reslt = jpz.getValue();
	// Starts as a value other than OK_OPTION (0), so a null value or the "CANCEL" string both
	// leave the dialog treated as cancelled; only an equal match with "OK" switches it.
	int result = 1;
	if ((reslt != null) && (reslt.equals(options[0]))) result = JOptionPane.OK_OPTION;
		if (result == JOptionPane.OK_OPTION)
		{
			// getInitializer copies the form into the held object and also saves the nested
			// database settings to XML, which is why it runs only on OK.
			return ip.getInitializer();
		}

    	return initializer;
    }

    /**
     * Copies the form fields into the held initializer in place. As a side effect, it also saves
     * the nested database engine settings to XML under the name in the database engine name field.
     */
    @Override
    public EngineInitializer getInitializer()
    {
    	DatabaseImportEngineInitializer ie = null;
    	// A null or foreign initializer fails instanceof and is swapped for the static one, so the
    	// cast below cannot throw.
    	if (!(initializer instanceof DatabaseImportEngineInitializer)) initializer = DatabaseImportEngine.getStaticInitializer();
        ie = (DatabaseImportEngineInitializer) initializer;
		ie.setAbortOnError(abortOnErrorCheckBox.isSelected());
		ie.setShowGUI(showSettingsDialogCheckBox.isSelected());
		ie.setDatabaseEngineName(databaseEngineNameTextField.getText());
		ie.setDatabaseTableName(databaseTableNameTextField.getText());
		ie.setDatabaseFileBytesColumn(databaseFileBytesColumnTextField.getText());
		ie.setDatabaseFileNamePrefixColumn(databaseFileNamePrefixColumnTextField.getText());
		ie.setDatabaseFileNameExtensionColumn(databaseFileNameExtensionColumnTextField.getText());
		ie.setDatabaseTimestampColumn(databaseTimestampColumnTextField.getText());
		
		// The nested panel's settings are saved under the current text of the engine name field,
		// so renaming that field stores them under the new name. A failed write only shows an
		// error dialog; the import settings are still returned.
		EngineInitializer ei = dep.getInitializer();
		if (ei != null)
		{
			try
			{
				XMLEngine.writeEngineInitializer(databaseEngineNameTextField.getText(), ei);

			}catch(Throwable t)
			{
				GUIEngine.showErrorDialog(t);
			}
		}
    	return ie;
    }

    	
    @Override
    public void setInitializer(EngineInitializer value)
    {
    	DatabaseImportEngineInitializer ie = null;
    	// Same instanceof fallback as getInitializer, so a null value shows the static
    	// initializer's settings.
    	if (!(value instanceof DatabaseImportEngineInitializer)) value = DatabaseImportEngine.getStaticInitializer();
        ie = (DatabaseImportEngineInitializer) value;
        
        initializer= ie;
		String den = ie.getDatabaseEngineName();
		// Without a stored database engine name, one is derived from the engine name, e.g.
		// "Import" becomes "Import Database Engine"; the same name is used for the XML lookup
		// below.
		if (den == null) den = ie.getEngineName() + " Database Engine";

		databaseEngineNameTextField.setText(den);
		databaseTableNameTextField.setText(ie.getDatabaseTableName());
		databaseFileBytesColumnTextField.setText(ie.getDatabaseFileBytesColumn());
		databaseFileNamePrefixColumnTextField.setText(ie.getDatabaseFileNamePrefixColumn());
		databaseFileNameExtensionColumnTextField.setText(ie.getDatabaseFileNameExtensionColumn());
		databaseTimestampColumnTextField.setText(ie.getDatabaseTimestampColumn());

		try
		{
			// If no XML exists for the name or it cannot be read, the failure is only logged and
			// the nested panel keeps whatever settings it already had.
			EngineInitializer dii = XMLEngine.getEngineInitializerFromXML(den);
			dep.setInitializer(dii);
		}catch(Throwable t)
		{
			Engine.log("No initializer exists for '" + den + "'");
		}
	
        abortOnErrorCheckBox.setSelected(ie.getAbortOnError());
        showSettingsDialogCheckBox.setSelected(ie.getShowGUI());
        ie.setMoveFiles(ie.getMoveFiles());	
    	initializer = ie;
    }

    @Override
    public void showGUI(JFrame parent, boolean modal)
    {
    	// Edits happen on a separate panel bound to the same initializer, so this panel's fields
    	// stay untouched until OK is chosen.
    	if (initializer == null)
    	{
    		initializer = DatabaseImportEngine.getStaticInitializer();
    	}
    	DatabaseImportEnginePanel ip = new DatabaseImportEnginePanel();
    	ip.setInitializer(initializer);
		Object[] options =
		{"OK" , "CANCEL"};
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
	if ((reslt != null) && (reslt.equals(options[0]))) result = JOptionPane.OK_OPTION;
		if (result == JOptionPane.OK_OPTION)
		{
			// ip.getInitializer updates the shared initializer in place and saves the nested
			// settings; setInitializer then refreshes this panel's fields and nested panel from
			// it.
			setInitializer(ip.getInitializer());
		}
    }

    private void initComponents() 
    {
        abortOnErrorCheckBox = new JCheckBox();
        databaseEngineNameLabel = new JLabel();
        databaseEngineNameTextField = new JTextField();
        databaseTableNameLabel = new JLabel();
        databaseTableNameTextField = new JTextField();
        databaseFileNamePrefixColumnLabel = new JLabel();
        databaseFileNamePrefixColumnTextField = new JTextField();
        databaseFileNameExtensionColumnLabel = new JLabel();
        databaseFileNameExtensionColumnTextField = new JTextField();
        databaseFileBytesColumnLabel = new JLabel();
        databaseFileBytesColumnTextField = new JTextField();
        databaseTimestampColumnLabel = new JLabel();
        databaseTimestampColumnTextField = new JTextField();
        dep = new DatabaseEnginePanel();
        showSettingsDialogCheckBox = new JCheckBox();

        // Absolute positioning: each component needs setBounds after add or it stays zero-sized
        // and invisible.
        setLayout(null);

        // The height of 480 must cover the checkbox row placed at 450 with height 24, ending at
        // 474.
        setPreferredSize(new Dimension(520, 480));
        
        databaseEngineNameLabel.setText("Database Engine Name:");
        add(databaseEngineNameLabel);
        databaseEngineNameLabel.setBounds(20, 20, 180, 16);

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
        // The nested panel starts at y 190 and takes its preferred size; if that height exceeds
        // 260 it reaches the checkbox row at 450.
        dep.setBounds(0, 190, (int) dep.getPreferredSize().getWidth(),  (int) dep.getPreferredSize().getHeight());
        
        abortOnErrorCheckBox.setText("Abort On Recoverable Error");
        add(abortOnErrorCheckBox);
        abortOnErrorCheckBox.setBounds(20, 450, 220, 24);
        showSettingsDialogCheckBox.setText("Show Settings Dialog");
        add(showSettingsDialogCheckBox);
        showSettingsDialogCheckBox.setBounds(250, 450, 200, 24);
    }
  	private JCheckBox abortOnErrorCheckBox;
	private JCheckBox showSettingsDialogCheckBox;
	private JTextField databaseEngineNameTextField;
	private JLabel databaseEngineNameLabel;
	private JTextField databaseTableNameTextField;
	private JLabel databaseTableNameLabel;
	private JTextField databaseFileNamePrefixColumnTextField;
	private JLabel databaseFileNamePrefixColumnLabel;
	private JTextField databaseFileNameExtensionColumnTextField;
	private JLabel databaseFileNameExtensionColumnLabel;
	private JTextField databaseFileBytesColumnTextField;
	private JLabel databaseFileBytesColumnLabel;
	private JTextField databaseTimestampColumnTextField;
	private JLabel databaseTimestampColumnLabel;
	/**
	 * Nested database settings panel; its initializer is read and written as XML keyed by the
	 * engine name field.
	 */
	private DatabaseEnginePanel dep;

}
