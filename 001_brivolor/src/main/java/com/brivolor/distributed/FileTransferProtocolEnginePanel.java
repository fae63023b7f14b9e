/*
 * Swing form for editing FTP engine settings: server, port, login id, password, remote directory
 * and file name, plus a hidden show-dialog flag. setInitializer copies an initializer's values
 * into the fields and keeps that object. getInitializer writes the field text back into the same
 * stored object and returns it. showDialog and showGUI each build a second panel loaded from a
 * starting initializer and show it in a modal OK/CANCEL dialog that stays on top. Only when OK is
 * pressed are the edited values read back.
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

public class FileTransferProtocolEnginePanel extends EnginePanel {
    /**
     * Holds the initializer last given to setInitializer, or the fallback put in its place;
     * getInitializer changes this object in place rather than building a new one.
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
     * The checkbox is hidden right after layout, yet its selected state is still loaded by
     * setInitializer and saved by getInitializer.
     */
    public FileTransferProtocolEnginePanel() {
        initComponents();
        showSettingsDialogCheckBox.setVisible(false);
    }

    /**
     * Because the dialog panel stores the initializer it is given, pressing OK edits that same
     * object and returns it. CANCEL, closing the window or any value other than the OK string
     * returns the argument unchanged, or the engine's static initializer when the argument was
     * null.
     */
    public static final EngineInitializer showDialog(JFrame parent, EngineInitializer initializer) {
        if(initializer == null) {
            initializer = FileTransferProtocolEngine.getStaticInitializer();
        }
        FileTransferProtocolEnginePanel ip = new FileTransferProtocolEnginePanel();

        ip.setInitializer(initializer);

        Object[] options = {"OK", "CANCEL"};
        JOptionPane jpz = new JOptionPane(ip);
        jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
        jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
        jpz.setOptions(options);
        jpz.setInitialValue(options[0]);
        JDialog jd = jpz.createDialog(null, "ES FTP Settings");
        GUIUtility.setAlwaysOnTop(jd, true);
        jd.setVisible(true);
        Object reslt = jpz.getValue();
        // OK_OPTION is 0, so starting from 1 means "not OK" unless the chosen value equals the OK
        // string exactly.
        int result = 1;
        if (reslt != null) {
            if (reslt.equals(options[0])) {
                result = JOptionPane.OK_OPTION;
            }
        }
        if (result == JOptionPane.OK_OPTION) {
            return ip.getInitializer();
        }
        return initializer;
    }

    @Override
    public EngineInitializer getInitializer() {

        FileTransferProtocolEngineInitializer ie = null;
        // A null or foreign initializer is replaced, so the cast below cannot throw
        // ClassCastException.
        if(!(initializer instanceof FileTransferProtocolEngineInitializer)) {
            initializer = FileTransferProtocolEngine.getStaticInitializer();
        }
        ie = (FileTransferProtocolEngineInitializer) initializer;

        ie.setShowGUI(showSettingsDialogCheckBox.isSelected());

        ie.setRemoteDirectory(directoryTextField.getText());

        ie.setRemoteFileName(remoteFileNameTextField.getText());

        String port = portTextField.getText();
        // Empty or non-numeric port text keeps the previous port; the other fields are still written.
        try {
            // For example, "2121" sets port 2121, and "-5" is accepted because no range is
            // checked. " 21" with a leading space throws, because Integer parsing does not trim.
            Integer in = new Integer(port);

            ie.setRemotePort(in.intValue() );
        } catch(NumberFormatException nfe) {
        }

        ie.setRemoteHostName(ftpServerTextField.getText());

        ie.setLoginId(loginIdTextField.getText());

        // Any failure while storing the password is logged and swallowed. The method still returns
        // the initializer with every other field already written.
        try {
            ie.setPassword(passwordField.getText());
        } catch(Throwable des) {
            Engine.log(des);
        }

        return ie;
    }

    @Override
    public void setInitializer(EngineInitializer value) {
        FileTransferProtocolEngineInitializer ie = null;
        // Same fallback as in getInitializer; the substitute, not the argument, becomes the stored
        // initializer.
        if(!(value instanceof FileTransferProtocolEngineInitializer)) {
            value = FileTransferProtocolEngine.getStaticInitializer();
        }
        ie = (FileTransferProtocolEngineInitializer) value;

        showSettingsDialogCheckBox.setSelected(ie.getShowGUI());

        directoryTextField.setText(ie.getRemoteDirectory());

        // The stored port always overwrites the "21" that initComponents puts in the field, so a
        // port of 0 shows as "0".
        portTextField.setText(String.valueOf(ie.getRemotePort()));

        remoteFileNameTextField.setText(ie.getRemoteFileName());

        ftpServerTextField.setText(ie.getRemoteHostName());

        loginIdTextField.setText(ie.getLoginId());

        passwordField.setText(ie.getPassword());

        // This is stored last, after every field is filled, so a later getInitializer writes back
        // into this object.
        initializer = ie;
    }


    @Override
    public void showGUI(javax.swing.JFrame parent, boolean modal) {
        if(initializer == null) {
            initializer = FileTransferProtocolEngine.getStaticInitializer();
        }
        FileTransferProtocolEnginePanel ip = new FileTransferProtocolEnginePanel();

        ip.setInitializer(initializer);

        Object[] options = {"OK", "CANCEL"};
        JOptionPane jpz = new JOptionPane(ip);
        jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
        jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
        jpz.setOptions(options);
        jpz.setInitialValue(options[0]);
        JDialog jd = jpz.createDialog(null, "ES FTP Settings");
        GUIUtility.setAlwaysOnTop(jd, true);
        jd.setVisible(true);
        Object reslt = jpz.getValue();
        int result = 1;
        if (reslt != null) {
            if (reslt.equals(options[0])) {
                result = JOptionPane.OK_OPTION;
            }
        }
        if (result == JOptionPane.OK_OPTION) {
            setInitializer(ip.getInitializer());
        }
    }



    /**
     * The form uses absolute positioning with no layout manager. Labels sit at x=20 and fields at
     * x=170 with width 330. Rows are 30 pixels apart, from the server at y=20 to the file name at
     * y=170.
     */
    private void initComponents() {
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

        //======== this ========
        setLayout(null);
        setPreferredSize(new Dimension(512, 213));

        //---- directoryLabel ----
        directoryLabel.setText("Remote Directory:");
        add(directoryLabel);
        directoryLabel.setBounds(20, 140, 140, 16);
        add(directoryTextField);
        directoryTextField.setBounds(170, 140, 330, 20);

        //---- remoteFileNameLabel ----
        remoteFileNameLabel.setText("Remote File Name:");
        add(remoteFileNameLabel);
        remoteFileNameLabel.setBounds(20, 170, 140, 16);
        add(remoteFileNameTextField);
        remoteFileNameTextField.setBounds(170, 170, 330, 20);

        //---- ftpServerLabel ----
        ftpServerLabel.setText("FTP Server:");
        add(ftpServerLabel);
        ftpServerLabel.setBounds(20, 20, 140, 16);
        add(ftpServerTextField);
        ftpServerTextField.setBounds(170, 20, 330, 20);

        //---- showSettingsDialogCheckBox ----
        showSettingsDialogCheckBox.setText("Show Settings Dialog");
        add(showSettingsDialogCheckBox);
        // At y=210 with height 24, the checkbox extends past the 213-pixel preferred height, but
        // it is hidden by the constructor.
        showSettingsDialogCheckBox.setBounds(20, 210, 160, 24);

        //---- portLabel ----
        portLabel.setText("Port:");
        add(portLabel);
        portLabel.setBounds(20, 50, 140, 16);

        //---- portTextField ----
        portTextField.setText("21");
        add(portTextField);
        portTextField.setBounds(170, 50, 330, 20);

        //---- loginIdLabel ----
        loginIdLabel.setText("Login Id:");
        add(loginIdLabel);
        loginIdLabel.setBounds(20, 80, 140, 16);
        add(loginIdTextField);
        loginIdTextField.setBounds(170, 80, 330, 20);

        //---- passwordLabel ----
        passwordLabel.setText("Password:");
        add(passwordLabel);
        passwordLabel.setBounds(20, 110, 140, 16);
        add(passwordField);
        passwordField.setBounds(170, 110, 330, 20);
    }
}
