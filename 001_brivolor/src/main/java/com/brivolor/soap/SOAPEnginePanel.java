/*
 * Edits a SOAPEngineInitializer through a Swing form of text fields plus an embedded HTTP engine
 * panel, shown inside an OK/CANCEL option dialog. setInitializer copies the initializer's values
 * into the fields and loads the embedded panel's settings from XML under the HTTP engine name.
 * getInitializer does the reverse: it writes the field values back into the stored initializer
 * object and saves the embedded panel's settings to XML. showDialog and showGUI both build a fresh
 * panel, seed it with setInitializer, and read it back with getInitializer only when OK is chosen.
 * setInitializer must run first, or getInitializer writes into SOAPEngine's static initializer
 * instead of the caller's object.
 */
package com.brivolor.soap;

import com.brivolor.distributed.HyperTextTransferProtocolEnginePanel;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;

import javax.swing.JFrame;

/**
 * <p>SOAPEnginePanel is the control for setting up values for the SOAPEngine.
 * </p>
 */
public class SOAPEnginePanel extends com.brivolor.engine.EnginePanel
{

    /**
     * The object most recently given to setInitializer, and the same object that getInitializer
     * fills with the edited values.
     */
    private EngineInitializer initializer = null;

    /**
     * <p>Constructs a SOAPEnginePanel.</p>
     */
    public SOAPEnginePanel()
    {
        initComponents();
        // The checkbox is never added to the layout, so its selection only carries the showGUI
        // value from setInitializer through to getInitializer.
        showSettingsDialogCheckBox.setVisible(false);
    }

    /**
     * <p>Shows the GUI for the selected method</p>
     */
    public static final EngineInitializer showDialog(JFrame parent, EngineInitializer initializer)
    {
        SOAPEnginePanel ip = null;
        ip = new SOAPEnginePanel();

        // With a null argument the static initializer is used instead, and that same object is
        // what a cancelled dialog returns.
        if (initializer == null)
        {
            initializer = SOAPEngine.getStaticInitializer();
        }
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

        // createDialog returns a modal dialog, so setVisible blocks until OK, CANCEL or the close
        // box ends it. The dialog is built with no owner component.
        javax.swing.JDialog jd = jpz.createDialog(null, "ES SOAP Settings");
        GUIUtility.setAlwaysOnTop(jd, true);
        jd.setVisible(true);
        // getValue holds the chosen option object, or null when the window was closed. Anything
        // other than the "OK" string leaves result unequal to OK_OPTION and counts as a cancel.
        Object reslt = jpz.getValue();
        int result = 1;
        if (reslt != null && reslt.equals(options[0]))
        {
            result = javax.swing.JOptionPane.OK_OPTION;
        }

        if (result == javax.swing.JOptionPane.OK_OPTION)
        {
            // On OK, the edits land in the passed-in object when it is a SOAPEngineInitializer,
            // and the HTTP settings are saved to XML as a side effect.
            return ip.getInitializer();
        }
        else
        {
            // On cancel the panel is never read, so no XML is written and the initializer comes
            // back unchanged.
            return initializer;
        }
    }

    /**
     * <p>Returns the currently displayed EngineInitializer.</p>
     */
    public EngineInitializer getInitializer()
    {
        SOAPEngineInitializer ie = null;

        // This branch is taken only when setInitializer was never called, because setInitializer
        // always stores a SOAPEngineInitializer.
        if (!(initializer instanceof SOAPEngineInitializer))
        {
            initializer = SOAPEngine.getStaticInitializer();
        }
        ie = (SOAPEngineInitializer) initializer;

        ie.setShowGUI(showSettingsDialogCheckBox.isSelected());

        String httpName = null;

        httpName = httpEngineNameTextField.getText();
        ie.setMethodName(methodNameTextField.getText());
        ie.setFileVariableName(fileVariableNameTextField.getText());
        ie.setVariableName(variableNameTextField.getText());
        ie.setSOAPAction(soapActionTextField.getText());
        ie.setIDVariableName(idVariableNameTextField.getText());
        ie.setIDValue(idValueTextField.getText());
        // The name is stored exactly as typed, even when it is empty.
        ie.setHTTPEngineName(httpName);

        // The embedded HTTP panel's initializer is persisted under the HTTP engine name that
        // SOAPEngine reads. A write failure is only shown in a dialog, and the SOAP initializer is
        // still returned.
        EngineInitializer ei = dep.getInitializer();

        //Make sure we save the inner initializer that was created:
        if (ei != null)
        {
            try
            {
                String writeName = httpName;
                if (writeName == null || writeName.length() <= 0)
                {
                    writeName = "SOAP Hyper Text Transfer Protocol Engine";
                }
                com.brivolor.engine.XMLEngine.writeEngineInitializer(writeName, ei);
            }
            catch (Throwable t)
            {
                GUIEngine.showErrorDialog(t);
            }
        }

        return ie;
    }

    /**
     * <p>Sets/displays the currently displayed EngineInitializer.</p>
     */
    public void setInitializer(EngineInitializer value)
    {
        SOAPEngineInitializer ie = null;

        // A null or foreign initializer is replaced by SOAPEngine's static one before the fields
        // are filled.
        if (!(value instanceof SOAPEngineInitializer))
        {
            value = SOAPEngine.getStaticInitializer();
        }
        ie = (SOAPEngineInitializer) value;

        showSettingsDialogCheckBox.setSelected(ie.getShowGUI());
        httpEngineNameTextField.setText(ie.getHTTPEngineName());
        soapActionTextField.setText(ie.getSOAPAction());

        fileVariableNameTextField.setText(ie.getFileVariableName());
        variableNameTextField.setText(ie.getVariableName());
        methodNameTextField.setText(ie.getMethodName());

        idVariableNameTextField.setText(ie.getIDVariableName());
        idValueTextField.setText(ie.getIDValue());

        String den = ie.getHTTPEngineName();

        // A null or empty HTTP engine name loads the default engine's settings into the embedded
        // panel. The text field keeps the empty value, so getInitializer stores the name empty and
        // saves the embedded settings under the default name.
        if (den == null || den.length() <= 0)
        {
            den = "SOAP Hyper Text Transfer Protocol Engine";
        }
        // A failed load, such as a name with no saved settings, is only logged. The embedded panel
        // then keeps whatever settings it already had.
        try
        {
            com.brivolor.engine.EngineInitializer dii =
                com.brivolor.engine.XMLEngine.getEngineInitializerFromXML(den);
            dep.setInitializer(dii);
        }
        catch (Throwable t)
        {
            Engine.log("No initializer exists for '" + den + "'");
        }

        // The field is set only after every field is filled; getInitializer later writes into this
        // same object.
        initializer = ie;
    }

    /**
     * <p>This will show the GUI for the SOAPEngine.</p>
     */
    public void showGUI(JFrame parent, boolean modal)
    {
        SOAPEnginePanel ip = null;
        // Edits run in a separate panel seeded from this panel's initializer, so this panel's own
        // fields change only when OK is chosen.
        ip = new SOAPEnginePanel();
        if (initializer == null)
        {
            initializer = SOAPEngine.getStaticInitializer();
        }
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

        javax.swing.JDialog jd = jpz.createDialog(null, "ES SOAP Settings");
        GUIUtility.setAlwaysOnTop(jd, true);
        jd.setVisible(true);
        Object reslt = jpz.getValue();
        int result = 1;
        if (reslt != null && reslt.equals(options[0]))
        {
            result = javax.swing.JOptionPane.OK_OPTION;
        }


        if (result == javax.swing.JOptionPane.OK_OPTION)
        {
            // setInitializer reloads this panel's fields from the returned object, and reloads the
            // embedded panel from the XML that getInitializer has just saved.
            setInitializer(ip.getInitializer());
        }
    }



    private void initComponents()
    {
        httpEngineNameLabel = new javax.swing.JLabel();
        httpEngineNameTextField = new javax.swing.JTextField();
        soapActionLabel = new javax.swing.JLabel();
        soapActionTextField = new javax.swing.JTextField();
        methodNameLabel = new javax.swing.JLabel();
        methodNameTextField = new javax.swing.JTextField();
        variableNameLabel = new javax.swing.JLabel();
        variableNameTextField = new javax.swing.JTextField();
        fileVariableNameLabel = new javax.swing.JLabel();
        fileVariableNameTextField = new javax.swing.JTextField();
        idVariableNameLabel = new javax.swing.JLabel();
        idVariableNameTextField = new javax.swing.JTextField();
        idValueLabel = new javax.swing.JLabel();
        idValueTextField = new javax.swing.JTextField();
        dep = new HyperTextTransferProtocolEnginePanel();
        showSettingsDialogCheckBox = new javax.swing.JCheckBox();

        // With no layout manager, every component is placed by absolute bounds. Rows are 30 pixels
        // apart starting at y=20, with labels at x=20 and fields at x=170, so the seventh row sits
        // at y=200 and the HTTP panel at y=230.
        setLayout(null);

        setPreferredSize(new java.awt.Dimension(512, 313));
        httpEngineNameLabel.setText("HTTP Engine Name:");
        add(httpEngineNameLabel);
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

        add(dep);
        dep.setBounds(20, 230, 512, 30);

        dep.setURLBounds(0,0);

        showSettingsDialogCheckBox.setText("Show Settings Dialog");

    }




    private javax.swing.JLabel httpEngineNameLabel;
    private javax.swing.JTextField httpEngineNameTextField;
    private javax.swing.JLabel soapActionLabel;
    private javax.swing.JTextField soapActionTextField;
    private javax.swing.JLabel methodNameLabel;
    private javax.swing.JTextField methodNameTextField;
    private javax.swing.JLabel variableNameLabel;
    private javax.swing.JTextField variableNameTextField;
    private javax.swing.JLabel fileVariableNameLabel;
    private javax.swing.JTextField fileVariableNameTextField;
    private javax.swing.JLabel idVariableNameLabel;
    private javax.swing.JTextField idVariableNameTextField;
    private javax.swing.JLabel idValueLabel;
    private javax.swing.JTextField idValueTextField;
    private javax.swing.JCheckBox showSettingsDialogCheckBox;
    /**
     * The embedded HTTP engine panel; its initializer is read from and written to XML under the
     * HTTP engine name, not kept in the SOAP initializer.
     */
    private HyperTextTransferProtocolEnginePanel dep;
}
