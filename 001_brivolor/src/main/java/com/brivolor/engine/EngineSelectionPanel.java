/*
 * Shows a panel of check boxes, one per engine entry of a selection initializer, inside an
 * OK/Cancel option dialog, and turns the states of the boxes back into an initializer.
 * setInitializer builds the boxes from the initializer's BooleanValue entries, and getInitializer
 * reads their names and selections back into new BooleanValue entries on the held initializer.
 * showDialog and showGUI both fill a fresh panel, block on the dialog, and keep the panel's result
 * only when OK was chosen.
 */
package com.brivolor.engine;

import com.brivolor.data.BooleanValue;
import com.brivolor.gui.swing.GUIUtility;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class EngineSelectionPanel extends EnginePanel
{
  private EngineInitializer initializer = null;
  private JCheckBox[] comps;


  /**
   * Creates new form EngineSelectionPanel
   */
  public EngineSelectionPanel()
  {
    super();
    initComponents();
  }


  /**
   * Returns the edited initializer on OK. On cancel or close it returns the argument, or a new
   * empty SelectionEngineInitializer when the argument was null.
   */
  public static final EngineInitializer showDialog(JFrame parent, EngineInitializer initializer)
  {
    if(initializer == null)
      initializer = new SelectionEngineInitializer();
    EngineSelectionPanel ip = new EngineSelectionPanel();
    ip.setInitializer(initializer);

    Object[] options = {"OK", "CANCEL"};
      
    JOptionPane jpz = new JOptionPane(ip);
    jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
    jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
    jpz.setOptions(options);
    jpz.setInitialValue(options[0]);
    
    JDialog jd = jpz.createDialog(null, "ES Engines"); 

    GUIUtility.setAlwaysOnTop(jd, true);
    // createDialog makes a modal dialog, so this blocks until a button is pressed or the window is
    // closed.
    jd.setVisible(true);
    Object reslt = jpz.getValue();
    int result = 1;
    // Any value other than the OK option object, including null, leaves the result unequal to OK.
    if(reslt != null)
      if(reslt.equals(options[0]))
        result = JOptionPane.OK_OPTION;

      
    if(result == JOptionPane.OK_OPTION)
    {
      return ip.getInitializer();
    }
    
    // Else return the initializer given.
    return initializer;
  }


  @Override
  public EngineInitializer getInitializer()
  {
    // Any other initializer type is replaced, so the result is always a
    // SelectionEngineInitializer.
    SelectionEngineInitializer ie = null;
    if(!(initializer instanceof SelectionEngineInitializer))
      initializer = new SelectionEngineInitializer();
    ie = (SelectionEngineInitializer)initializer;

    BooleanValue[] es = null;
    // Without check boxes the engines are set to null; a null box leaves a null slot at its index,
    // so positions match the boxes.
    if(comps != null)
    {
      es = new BooleanValue[comps.length];
      for(int i = 0; i < comps.length; i++)
      {
        if(comps[i] != null)
        {
          String n = comps[i].getName();
          boolean val = comps[i].isSelected();
          es[i] = new BooleanValue();
          es[i].setName(n);
          es[i].setValue(val);
        }
      }
    }
    // This writes onto the held initializer itself, so a SelectionEngineInitializer passed to
    // setInitializer is changed in place.
    ie.setEngines(es);

    // Return the initializer.
    return ie;
  }
  

  @Override
  public void setInitializer(EngineInitializer value)
  {
    SelectionEngineInitializer ie = null;
    if(!(value instanceof SelectionEngineInitializer))
      value = new SelectionEngineInitializer();
    ie = (SelectionEngineInitializer)value;
    this.initializer = ie;

    // A panel filled before is cleared first, so its label and check boxes are not stacked twice.
    this.removeAll();
    JLabel al = new JLabel("Select the engines to utilize:");
    al.setBounds(20, 10, 200, 24);
    this.add(al);
    
    BooleanValue[] es = ie.getEngines();
    // Boxes are placed top down from y 50 in steps of 30 pixels, so the third shown box sits at y
    // 110.
    int y = 50;
    if(es != null)
    {
      comps = new JCheckBox[es.length];
      for(int i = 0; i < es.length; i++)
      {      
        comps[i] = new JCheckBox();
        // A null entry still gets an unselected box that is not added to the panel, so
        // getInitializer reports an unselected BooleanValue at that index rather than null.
        if(es[i] != null)
        {
          comps[i].setName(es[i].getName());
          comps[i].setSelected(es[i].getValue());
          comps[i].setText(es[i].getName());
          this.add(comps[i]);
          comps[i].setBounds(20, y, 200, 24);
          y += 30;
        }
      }
    }
    
    initializer = ie;
  }
  

  @Override
  public void showGUI(JFrame parent, boolean modal)
  {
    if(initializer == null)
      initializer = new SelectionEngineInitializer();
    // A separate panel is edited; on OK this panel is rebuilt from that panel's result.
    EngineSelectionPanel ip = new EngineSelectionPanel();
    ip.setInitializer(initializer);

    Object[] options = {"OK", "CANCEL"};
      
    JOptionPane jpz = new JOptionPane(ip);
    jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
    jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
    jpz.setOptions(options);
    jpz.setInitialValue(options[0]);
    
    JDialog jd = jpz.createDialog(null, "ES Engines"); 

    GUIUtility.setAlwaysOnTop(jd, true);
    jd.setVisible(true);
    Object reslt = jpz.getValue();
    int result = 1;
    if(reslt != null)
      if(reslt.equals(options[0]))
        result = JOptionPane.OK_OPTION;

      
    if(result == JOptionPane.OK_OPTION)
    {
      this.setInitializer(ip.getInitializer());
    }
  }



  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {

    // With no layout manager, the bounds set in setInitializer alone place each component.
    setLayout(null);

    setPreferredSize(new Dimension(400, 293));
  }
}
