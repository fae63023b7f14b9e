/*
 * Builds a Swing form for editing a SOAP engine initializer, with an embedded HTTP engine panel
 * for the companion HTTP engine's settings. setInitializer copies the initializer's values into
 * the text fields and loads that HTTP engine's initializer from XML by name. getInitializer writes
 * the field values back onto the same initializer object and saves the HTTP panel's initializer to
 * XML. showDialog and showGUI show a fresh panel in an OK/CANCEL dialog and apply its values only
 * when OK is chosen.
 */
package com.brivolor.soap;

import com.brivolor.distributed.HyperTextTransferProtocolEnginePanel;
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

/**
 * A GUI panel that provides SOAP settings for the engine.
 *
 */
public class SOAPEnginePanel extends EnginePanel {

	/**
	 * Holds the object last passed to setInitializer; getInitializer changes this same object in
	 * place rather than a copy.
	 */
	private EngineInitializer initializer = null;
	// Variables declaration - do not modify
	private JLabel httpEngineNameLabel;
	private JTextField httpEngineNameTextField;
	private JLabel soapActionLabel;
	private JTextField soapActionTextField;
	private JLabel methodNameLabel;
	private JTextField methodNameTextField;
	private JLabel variableNameLabel;
	private JTextField variableNameTextField;
	private JLabel fileVariableNameLabel;
	private JTextField fileVariableNameTextField;
	private JLabel idVariableNameLabel;
	private JTextField idVariableNameTextField;
	private JLabel idValueLabel;
	private JTextField idValueTextField;
	private JCheckBox showSettingsDialogCheckBox;
	private HyperTextTransferProtocolEnginePanel dep;

	// End of variables declaration//GEN-END:variables
	/** Creates new form SOAPEnginePanel */
	public SOAPEnginePanel() {
		initComponents();
		// The checkbox is never added to the layout, so the user cannot change it; getInitializer
		// still reads it, which carries the ShowGUI value loaded by setInitializer through
		// unchanged.
		this.showSettingsDialogCheckBox.setVisible(false);
	}

	/**
	 * Displays the GUI for the SOAP engine.
	 * @param parent
	 * @param initializer
	 * @return
	 */
	public final static EngineInitializer showDialog(
			JFrame parent, EngineInitializer initializer) {
		if (initializer == null) {
			initializer = SOAPEngine.getStaticInitializer();
		}

		// The panel's getInitializer modifies the initializer passed in, but only on OK; on cancel
		// it is never called, so the caller's object keeps its earlier values.
		SOAPEnginePanel ip = new SOAPEnginePanel();
		ip.setInitializer(initializer);

		Object[] options = {"OK", "CANCEL"};

		JOptionPane jpz = new JOptionPane(ip);
		jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
		jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);

		jpz.setOptions(options);
		jpz.setInitialValue(options[0]);

		JDialog jd = jpz.createDialog(null, "ES SOAP Settings");

		GUIUtility.setAlwaysOnTop(jd, true);
		// The dialog from createDialog is modal, so this call blocks until it closes and getValue
		// below holds the chosen option.
		jd.setVisible(true);

		Object reslt = jpz.getValue();

		// Starts at a value other than OK_OPTION (0), so closing the window or pressing CANCEL
		// both count as a cancel.
		int result = 1;

		if (reslt != null && reslt.equals(options[0])) {
			result = JOptionPane.OK_OPTION;
		}

		if (result == JOptionPane.OK_OPTION) {
			// If the original initializer was a SOAPEngineInitializer, this is that same object,
			// now updated with the form's values.
			return ip.getInitializer();
		} else {
			return initializer;
		}
	}


	public EngineInitializer getInitializer() {
		SOAPEngineInitializer ie = null;
		// Any other initializer type, including null, is replaced by the engine's static
		// initializer before the fields are copied onto it.
		if (!(this.initializer instanceof SOAPEngineInitializer)) {
			this.initializer = SOAPEngine.getStaticInitializer();
		}

		ie = (SOAPEngineInitializer) this.initializer;
		ie.setShowGUI(this.showSettingsDialogCheckBox.isSelected());
		String httpName = null;
		httpName = this.httpEngineNameTextField.getText();
		ie.setMethodName(this.methodNameTextField.getText());
		ie.setFileVariableName(this.fileVariableNameTextField.getText());
		ie.setVariableName(this.variableNameTextField.getText());
		ie.setSOAPAction(this.soapActionTextField.getText());
		ie.setIDVariableName(this.idVariableNameTextField.getText());
		ie.setIDValue(this.idValueTextField.getText());
		ie.setHTTPEngineName(httpName);
		// Saving the HTTP engine's settings is a side effect of every getInitializer call; a save
		// failure is shown to the user but the SOAP initializer is still returned.
		EngineInitializer ei = this.dep.getInitializer();
		if (ei != null) {
			try {
				XMLEngine.writeEngineInitializer(ei.getEngineName(), ei);
			} catch (Throwable t) {
				GUIEngine.showErrorDialog(t);
			}
		}

		return ie;
	}

	public void setInitializer(EngineInitializer value) {
		SOAPEngineInitializer ie = null;

		// Same fallback as getInitializer, so the cast below is guarded by the instanceof check.
		if (!(value instanceof SOAPEngineInitializer)) {
			value = SOAPEngine.getStaticInitializer();
		}

		ie = (SOAPEngineInitializer) value;

		this.showSettingsDialogCheckBox.setSelected(ie.getShowGUI());
		this.httpEngineNameTextField.setText(ie.getHTTPEngineName());
		this.soapActionTextField.setText(ie.getSOAPAction());
		this.fileVariableNameTextField.setText(ie.getFileVariableName());
		this.variableNameTextField.setText(ie.getVariableName());
		this.methodNameTextField.setText(ie.getMethodName());
		this.idVariableNameTextField.setText(ie.getIDVariableName());
		this.idValueTextField.setText(ie.getIDValue());

		String den = ie.getHTTPEngineName();
		// An empty or null HTTP engine name falls back to a fixed default name for the lookup
		// below; the text field still shows the empty value.
		if (den != null && den.length () > 0)
				{}
		else {den = "SOAP Hyper Text Transfer Protocol Engine";}
		
		try {
			EngineInitializer dii;
			dii = XMLEngine.getEngineInitializerFromXML(den);
			this.dep.setInitializer(dii);
		} catch (Throwable t) {
			// When no XML initializer can be loaded, the HTTP panel keeps whatever it showed
			// before and the error is only logged.
			Engine.log(
					"No initializer exists for '" + den + "'");
		}
		// Stored last, so if any getter above throws, the panel keeps its previous initializer.
		this.initializer = ie;
	}

	public void showGUI(JFrame parent, boolean modal) {
		if (this.initializer == null) {
			this.initializer = SOAPEngine.getStaticInitializer();
		}

		// A separate panel is edited in the dialog; because it shares this panel's initializer
		// object, OK changes that object and the call below refreshes this panel's fields from it.
		SOAPEnginePanel ip = new SOAPEnginePanel();
		ip.setInitializer(this.initializer);
		Object[] options = {"OK", "CANCEL"};

		JOptionPane jpz = new JOptionPane(ip);
		jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
		jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);

		jpz.setOptions(options);
		jpz.setInitialValue(options[0]);

		JDialog jd = jpz.createDialog(null, "ES SOAP Settings");

		GUIUtility.setAlwaysOnTop(jd, true);
		jd.setVisible(true);
		Object reslt = jpz.getValue();
		int result = 1;

		if (reslt != null && reslt.equals(options[0])) {
			result = JOptionPane.OK_OPTION;
		}

		if (result == JOptionPane.OK_OPTION) {
			this.setInitializer(ip.getInitializer());
		}
	}
	
	private void initComponents()//GEN-BEGIN:initComponents
	{
		httpEngineNameLabel = new JLabel();
		httpEngineNameTextField = new JTextField();
		soapActionLabel = new JLabel();
		soapActionTextField = new JTextField();
		methodNameLabel = new JLabel();
		methodNameTextField = new JTextField();
		variableNameLabel = new JLabel();
		variableNameTextField = new JTextField();
		fileVariableNameLabel = new JLabel();
		fileVariableNameTextField = new JTextField();
		idVariableNameLabel = new JLabel();
		idVariableNameTextField = new JTextField();
		idValueLabel = new JLabel();
		idValueTextField = new JTextField();
		this.dep = new HyperTextTransferProtocolEnginePanel();
		showSettingsDialogCheckBox = new JCheckBox();

		// With no layout manager every child is placed by setBounds, and the preferred size must
		// be set explicitly because nothing computes it.
		setLayout(null);

		setPreferredSize(new Dimension(512, 313));
		httpEngineNameLabel.setText("HTTP Engine Name:");
		add(httpEngineNameLabel);
		// Labels sit in a column at x 20 and fields at x 170, with rows 30 pixels apart starting
		// at y 20.
		httpEngineNameLabel.setBounds(20, 20, 140, 16);

		add(httpEngineNameTextField);
		httpEngineNameTextField.setBounds(170, 20, 330, 20);

		soapActionLabel.setText("SOAP Action:");
		add(soapActionLabel);
		soapActionLabel.setBounds(20, 50, 140, 16);

		add(soapActionTextField);
		soapActionTextField.setBounds(170, 50, 330, 20);

		methodNameLabel.setText("Method Name:");
		add(methodNameLabel);
		methodNameLabel.setBounds(20, 80, 140, 16);

		add(methodNameTextField);
		methodNameTextField.setBounds(170, 80, 330, 20);

		variableNameLabel.setText("Variable Name:");
		add(variableNameLabel);
		variableNameLabel.setBounds(20, 110, 140, 16);

		add(variableNameTextField);
		variableNameTextField.setBounds(170, 110, 330, 20);

		fileVariableNameLabel.setText("File Variable Name:");
		add(fileVariableNameLabel);
		fileVariableNameLabel.setBounds(20, 140, 140, 16);

		add(fileVariableNameTextField);
		fileVariableNameTextField.setBounds(170, 140, 330, 20);

		idVariableNameLabel.setText("ID Variable Name:");
		add(idVariableNameLabel);
		idVariableNameLabel.setBounds(20, 170, 140, 16);

		add(idVariableNameTextField);
		idVariableNameTextField.setBounds(170, 170, 330, 20);

		idValueLabel.setText("ID Value:");
		add(idValueLabel);
		idValueLabel.setBounds(20, 200, 140, 16);

		add(idValueTextField);
		idValueTextField.setBounds(170, 200, 330, 20);

		// The HTTP panel takes the row below the ID Value field, at y 230.
		add(this.dep);
		this.dep.setBounds(20, 230, 512, 30);
		this.dep.setURLBounds(0, 0);

		showSettingsDialogCheckBox.setText("Show Settings Dialog");

	}//GEN-END:initComponents

}
