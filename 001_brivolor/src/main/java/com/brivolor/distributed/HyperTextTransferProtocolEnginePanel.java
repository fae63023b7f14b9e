/*
 * Swing settings editor for the HTTP engine that lets the user edit only the server URL; the
 * show-settings flag is carried by a checkbox that stays hidden. setInitializer copies an
 * initializer's values into the widgets and keeps the object, and getInitializer writes the widget
 * values back into that same object and returns it. showDialog and showGUI each put a fresh panel
 * in an OK/CANCEL JOptionPane dialog and accept its edits only when OK is chosen.
 */
package com.brivolor.distributed;

import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EnginePanel;

public class HyperTextTransferProtocolEnginePanel extends EnginePanel
{
  private EngineInitializer initializer = null;

  private javax.swing.JLabel urlLabel;
  private javax.swing.JTextField urlTextField;
  private javax.swing.JCheckBox showSettingsDialogCheckBox;
  
  public HyperTextTransferProtocolEnginePanel()
  {
    initComponents();

    // The hidden checkbox is still read and written by the initializer methods, so the
    // show-settings flag passes through unchanged.
    showSettingsDialogCheckBox.setVisible(false);
  }

  /**
   * Returns the edited initializer on OK. On CANCEL or a closed window it returns the initializer
   * passed in, or the default when null was passed, untouched.
   */
  public static final EngineInitializer showDialog(final javax.swing.JFrame parent, EngineInitializer initializer)
  {
    if (initializer == null)
    {
      initializer = HyperTextTransferProtocolEngine.getStaticInitializer();
    }

    HyperTextTransferProtocolEnginePanel ip = new HyperTextTransferProtocolEnginePanel();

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

    javax.swing.JDialog jd = jpz.createDialog(null, "ES HTTP Settings");

    com.brivolor.gui.swing.GUIUtility.setAlwaysOnTop(jd, true);
    jd.setVisible(true);

    // Any value other than the OK option string, including null from closing the window, counts as
    // cancel.
    Object reslt = jpz.getValue();

    int result = javax.swing.JOptionPane.NO_OPTION; // 1

    if (reslt == null || !reslt.equals(options[0]))
    {
    }
    else
    {
      result = javax.swing.JOptionPane.YES_OPTION;  // 0
    }

    if (result == javax.swing.JOptionPane.YES_OPTION)
    {
      return ip.getInitializer();
    }

    return initializer;
  }

  /**
   * Falls back to a new default when the held initializer is null or of another type. It then
   * overwrites the URL and show flag with the widget values and returns the held object itself,
   * not a copy.
   */
  @Override
  public EngineInitializer getInitializer()
  {
    HyperTextTransferProtocolEngineInitializer ie = null;

    if (!(initializer instanceof HyperTextTransferProtocolEngineInitializer))
    {
      initializer = HyperTextTransferProtocolEngine.getStaticInitializer();
    }

    ie = (HyperTextTransferProtocolEngineInitializer) initializer;

    ie.setShowGUI(showSettingsDialogCheckBox.isSelected());
    ie.setURL(urlTextField.getText());

    return ie;
  }

  @Override
  public void setInitializer(EngineInitializer value)
  {
    HyperTextTransferProtocolEngineInitializer ie = null;

    if (!(value instanceof HyperTextTransferProtocolEngineInitializer))
    {
      value = HyperTextTransferProtocolEngine.getStaticInitializer();
    }

    ie = (HyperTextTransferProtocolEngineInitializer) value;

    showSettingsDialogCheckBox.setSelected(ie.getShowGUI());
    urlTextField.setText(ie.getURL());

    initializer = ie;
  }

  /**
   * Edits through a second panel, so this panel's widgets change only on OK; setVisible blocks
   * here because JOptionPane.createDialog builds a modal dialog.
   */
  @Override
  public void showGUI(final javax.swing.JFrame parent, boolean modal)
  {
    if (initializer == null)
    {
      initializer = HyperTextTransferProtocolEngine.getStaticInitializer();
    }

    HyperTextTransferProtocolEnginePanel ip = new HyperTextTransferProtocolEnginePanel();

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

    javax.swing.JDialog jd = jpz.createDialog(null, "ES HTTP Settings");

    com.brivolor.gui.swing.GUIUtility.setAlwaysOnTop(jd, true);
    jd.setVisible(true);

    Object reslt = jpz.getValue();

    int result = javax.swing.JOptionPane.NO_OPTION; // 1

    if (reslt == null || !reslt.equals(options[0]))
    {
    }
    else
    {
      result = javax.swing.JOptionPane.YES_OPTION;  // 0
    }

    if (result == javax.swing.JOptionPane.YES_OPTION)
    {
      setInitializer(ip.getInitializer());
    }
  }
  
  private void initComponents()
  {
    urlLabel = new javax.swing.JLabel();
    urlTextField = new javax.swing.JTextField();
    showSettingsDialogCheckBox = new javax.swing.JCheckBox();

    // With a null layout manager nothing places the widgets, so each one needs an explicit
    // setBounds after add.
    setLayout(null);

    setPreferredSize(new java.awt.Dimension(512, 213));
    urlLabel.setText("Server URL:");
    add(urlLabel);
    urlLabel.setBounds(20, 140, 140, 16);

    add(urlTextField);
    urlTextField.setBounds(170, 140, 330, 20);

    showSettingsDialogCheckBox.setText("Show Settings Dialog");
    add(showSettingsDialogCheckBox);
    showSettingsDialogCheckBox.setBounds(20, 210, 160, 24);
  }

  /**
   * Sets the bounds for the URL label and field.
   */
  public void setURLBounds(int x, int y)
  {
    // The field is placed 150 pixels right of the label: x 20, y 140 puts it at 170, 140, the same
    // spot initComponents uses.
    urlLabel.setBounds(x, y, 140, 16);
    urlTextField.setBounds(x + 150, y, 330, 20);
  }
}
