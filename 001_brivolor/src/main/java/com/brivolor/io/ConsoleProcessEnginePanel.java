/*
 * Swing panel for editing the settings of a console-process engine: the program path, working
 * directory, quoted parameters, several flags, a force-terminate timeout, and a tree of
 * output/input value pairs. setInitializer loads an initializer into the widgets, and
 * getInitializer writes the widgets back into that same held object and returns it. showDialog and
 * showGUI each put a fresh panel inside an OK/CANCEL option dialog and read it back only on OK.
 * The tree is rebuilt from an OutputInputArray array by setTreeObjects after every edit. Tree
 * selections are recorded in lastSelectedPath, and actionPerformed uses that path for the Add,
 * Delete and Set buttons.
 */
package com.brivolor.io;

import com.brivolor.email.Base64Utility;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.exception.VetoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A Engine management panel
 */
public class ConsoleProcessEnginePanel extends com.brivolor.engine.EnginePanel implements TreeSelectionListener,ActionListener
{
  /**
   * The initializer that getInitializer writes into. It is null until setInitializer runs, and
   * getInitializer replaces it with the static default when it is null or of another type.
   */
  private EngineInitializer initializer=null;
  
   /**
   * Creates a ConsoleProcessEnginePanel 
   */
  public ConsoleProcessEnginePanel()
  {
     // The components must exist before setInitializer or the tree methods are called, because
     // those methods write straight into the fields.
     initComponents();
  }
  
  /**
   * Splits a fixed quoted command line with splitIntoQuoteSpaceSubstrings and prints each
   * resulting piece on its own line.
   */
  public static void main(String args[])
  {
    String parms[] = com.brivolor.data.StringValue.splitIntoQuoteSpaceSubstrings("-jar \"D:\\Program Files\\BrivolorSoftware\\ES Image Printer Driver\\es_image_printer_driver.jar\"");
    for (int i=0;i<parms.length;i++)
    {
      System.out.println(parms[i]);
    }
  }
  
  /**
   * Displays the settings dialog for the given initializer.
   * @param parent The parent frame
   * @param initializer An initializer with starting values
   * @return the given initializer if cancelled, otherwise an initializer filled from the panel.
   */
  public static final EngineInitializer showDialog(JFrame parent, EngineInitializer initializer)
  {
    // A null argument falls back to the engine's static default, so the dialog always has values
    // to show.
    if (initializer==null)
    {
      initializer = ConsoleProcessEngine.getStaticInitializer();
    }
    // The dialog edits a separate panel, and setInitializer loads the values into it before it is
    // shown.
    ConsoleProcessEnginePanel panel = new ConsoleProcessEnginePanel();
    panel.setInitializer(initializer);
    Object[] options = { "OK", "CANCEL" };
    int result = JOptionPane.showOptionDialog(parent, panel, "Console Process Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
    // YES_OPTION is 0, which is also the index of "OK" in options, so choosing OK returns 0.
    // CANCEL returns 1 and closing the window returns CLOSED_OPTION (-1), and both of those fall
    // through to the return below.
    if (result==JOptionPane.YES_OPTION)
    {
      // Read the user's entries from the panel.
      return panel.getInitializer();
    }
    // On cancel or close, this returns the initializer that was passed in, or the default chosen
    // above, rather than the panel's values.
    return initializer;
  }
  
  /**
   * Returns the initializer values that are set from the GUI.
   * @return An EngineInitializer with all the initialized values
   */
  public EngineInitializer getInitializer()
  {
    ConsoleProcessEngineInitializer initializer=null;
    // instanceof is false for null, so a null or foreign initializer is replaced by the static
    // default before the cast below.
    if (!(this.initializer instanceof ConsoleProcessEngineInitializer))
    {
      this.initializer = ConsoleProcessEngine.getStaticInitializer();
    }
    initializer = (ConsoleProcessEngineInitializer)this.initializer;
    
    // The text is stored exactly as typed, so an empty field becomes an empty string, not null.
    initializer.setProgramFileName(programFileNameTextField.getText());
    initializer.setProgramWorkingDirectory(programWorkingDirectoryTextField.getText());
    initializer.setShowGUI(showSettingsDialogCheckBox.isSelected());
    initializer.setOutputBeginAndEnd(outputBeginAndEndCheckBox.isSelected());
    initializer.setTimeExecution(timeExecutionCheckBox.isSelected());
    initializer.setDisplayOutputWindow(displayOutputWindowCheckBox.isSelected());
    initializer.setUseLogFile(useLogFileCheckBox.isSelected());
    initializer.setCaptureSequences(captureSequencesCheckBox.isSelected());
    String parametersText = this.parametersTextField.getText();
    String[] parms = null;
    // setInitializer wraps each parameter in double quotes when filling this field, so a parameter
    // holding a space can be read back as one entry, which is what the tooltip's quoting rule
    // relies on.
    parms = com.brivolor.data.StringValue.splitIntoQuoteSpaceSubstrings(parametersText);
    
    initializer.setParameters(parms);
    
    String temp = this.forceTerminateTimeoutTextField.getText();
    int num = 0;
    try
    {
      // Leading and trailing spaces are trimmed, so " 5000 " gives 5000. Any failure, such as an
      // empty or non-numeric text like "abc", is swallowed and leaves num at 0, which the tooltip
      // describes as no forced termination.
      num = new Integer(temp.trim()).intValue();
    }
    catch (Throwable t)
    {
    }
    
    initializer.setForceTerminateTimeout(num);
    
    OutputInputArray[] vals = null;
    // Only the root's direct children come back here. Deeper levels travel inside each entry's own
    // children, and the result is null when the root has no children.
    vals = this.getTreeObjects();
    initializer.setValues(vals);
    
    // The same held object is returned on every call, so each call overwrites the values of the
    // previous one.
    return initializer;
  }
  
  /**
   * Set the initializer values that are used to display in the GUI
   * @param value An initializer
   */
  public void setInitializer(EngineInitializer value)
  {
    ConsoleProcessEngineInitializer initializer=null;
    // A null or wrongly typed value is swapped for the static default before the cast.
    if (!(value instanceof ConsoleProcessEngineInitializer))
    {
      value = ConsoleProcessEngine.getStaticInitializer();
    }
    try
    {
      // The object returned by SerialUtility.copy becomes the panel's working initializer. A
      // Throwable from the copy is only logged.
      initializer = (ConsoleProcessEngineInitializer)SerialUtility.copy((ConsoleProcessEngineInitializer)value);
    }
    catch (Throwable t)
    {
      Engine.log(t);
    }
    this.initializer = initializer;
    
    // A null name leaves the field's current text in place instead of clearing it.
    if (initializer.getProgramFileName()!=null) this.programFileNameTextField.setText(initializer.getProgramFileName());
    if (initializer.getProgramWorkingDirectory()!=null) this.programWorkingDirectoryTextField.setText(initializer.getProgramWorkingDirectory());
    
    this.outputBeginAndEndCheckBox.setSelected(initializer.getOutputBeginAndEnd());
    this.showSettingsDialogCheckBox.setSelected(initializer.getShowGUI());
    this.timeExecutionCheckBox.setSelected(initializer.getTimeExecution());
    this.displayOutputWindowCheckBox.setSelected(initializer.getDisplayOutputWindow());
    this.useLogFileCheckBox.setSelected(initializer.getUseLogFile());
    this.captureSequencesCheckBox.setSelected(initializer.getCaptureSequences());

    // Rebuilds the parameters field by quoting each non-null entry and joining entries with
    // spaces. For example, {"-jar", "a b.jar"} becomes "-jar" "a b.jar". The separator depends on
    // the index rather than on earlier output, so {null, "x"} yields a leading space before "x".
    String[] parms = initializer.getParameters();
    StringBuffer sb = new StringBuffer("");
    if (parms!=null)
    { 
      for (int i=0;i<parms.length;i++)
      {
        if (parms[i]!=null)
        {
          if (i>0)
          {
            sb.append(" ");
          }
          sb.append("\"").append(parms[i]).append("\"");
        }
      }
    }
    this.parametersTextField.setText(sb.toString());
    
    // The timeout is shown as plain decimal text, which is the form getInitializer parses back.
    this.forceTerminateTimeoutTextField.setText(String.valueOf(initializer.getForceTerminateTimeout()));

    OutputInputArray[] vals = initializer.getValues();
    // setTreeObjects also clears the value editor and disables the Add, Delete and Set buttons
    // until the user makes a new selection.
    this.setTreeObjects(vals);

    this.initializer = initializer;
  }

  /**
   * Displays a dialog with this panel on it and control buttons.
   * @param parent A JFrame to display this on.
   * @throws VetoException If the user pushed the cancel button. The exception can be ignored.
   */
  public void showGUI(JFrame parent,boolean modal) throws VetoException
  {
    // This uses the panel's own held initializer, or the static default when none has been set.
    if (initializer==null)
    {
      initializer = ConsoleProcessEngine.getStaticInitializer();
    }
    // A second panel is edited in the dialog, so this panel changes only when OK is chosen.
    ConsoleProcessEnginePanel panel = new ConsoleProcessEnginePanel();
    panel.setInitializer(initializer);
    Object[] options = { "OK", "CANCEL" };
    int result = JOptionPane.showOptionDialog(parent, panel, "Console Process Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
    if (result==JOptionPane.YES_OPTION)
    {
      // Fill the panel with the user's entries.
      this.setInitializer(panel.getInitializer());
    }
    else
    {
      // Both CANCEL and closing the window end here, so the caller can tell a declined edit apart
      // from an accepted one.
      throw new VetoException();
    }
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    tree = new javax.swing.JTree();
    treeLabel = new javax.swing.JLabel();
    outputBeginAndEndCheckBox = new javax.swing.JCheckBox();
    timeExecutionCheckBox = new javax.swing.JCheckBox();
    displayOutputWindowCheckBox = new javax.swing.JCheckBox();
    useLogFileCheckBox = new javax.swing.JCheckBox();
    captureSequencesCheckBox = new javax.swing.JCheckBox();
    programFileNameLabel = new javax.swing.JLabel();
    programFileNameTextField = new javax.swing.JTextField();
    parametersLabel = new javax.swing.JLabel();
    parametersTextField = new javax.swing.JTextField();
    programWorkingDirectoryLabel = new javax.swing.JLabel();
    programWorkingDirectoryTextField = new javax.swing.JTextField();
    showSettingsDialogCheckBox = new javax.swing.JCheckBox();
    forceTerminateTimeoutLabel = new javax.swing.JLabel();
    forceTerminateTimeoutTextField = new javax.swing.JTextField();
    addButton = new javax.swing.JButton("Add");
    deleteButton = new javax.swing.JButton("Delete");
    saveButton = new javax.swing.JButton("Set");
    output = new javax.swing.JLabel("Output");
    input = new javax.swing.JLabel("Input");
    outputBrowse = new javax.swing.JButton("...");
    inputBrowse = new javax.swing.JButton("...");
    programButton = new javax.swing.JButton("...");
    base64Encoded = new javax.swing.JCheckBox("Base 64 Encoded");
    
    outputTextField = new javax.swing.JTextField();
    inputTextField = new javax.swing.JTextField();

    // With a null layout every component is placed by setBounds in absolute pixels. The preferred
    // size gives the option dialog the full 720 by 393 area these bounds need.
    setLayout(null);

    setPreferredSize(new java.awt.Dimension(720, 393));
    programFileNameLabel.setText("Program File Name:");
    add(programFileNameLabel);
    programFileNameLabel.setBounds(20, 20, 220, 16);

    add(programFileNameTextField);
    programFileNameTextField.setBounds(200, 20, 200, 20);

    add(programButton);
    programButton.setBounds(400, 20, 20, 20);
    
    
    
    treeLabel.setText("Output/Input Values:");
    add(treeLabel);
    treeLabel.setBounds(440, 20, 220, 16);
    
    JScrollPane scrollpane = new JScrollPane(tree);
    // This call has to come after the buttons and the value text fields are created, because
    // setTreeObjects disables and clears them.
    this.setTreeObjects(null);
    add(scrollpane);
    scrollpane.setBounds(440, 40, 250, 240);
    
    tree.setBounds(440, 40, 250, 240);
    
    tree.addTreeSelectionListener(this);
    tree.setToolTipText("All output/input values for the program are displayed here.  Children indicate a new path flow for the feeding.");
    scrollpane.setToolTipText("All output/input values for the program are displayed here.  Children indicate a new path flow for the feeding.");
    
    parametersLabel.setText("Parameters:");
    add(parametersLabel);
    parametersLabel.setBounds(20, 40, 140, 16);
    
    parametersTextField.setToolTipText("The parameters to supply the program, space delimited.  Use double quotes to include spaces.");
    add(parametersTextField);
    parametersTextField.setBounds(200, 40, 220, 20);
    
    programWorkingDirectoryLabel.setText("Program Working Directory:");
    add(programWorkingDirectoryLabel);
    programWorkingDirectoryLabel.setBounds(20, 60, 180, 16);

    add(programWorkingDirectoryTextField);
    programWorkingDirectoryTextField.setBounds(200, 60, 220, 20);

    
    outputBeginAndEndCheckBox.setText("Output Begin and End Tags");
    add(outputBeginAndEndCheckBox);
    outputBeginAndEndCheckBox.setBounds(20, 100, 200, 24);
    outputBeginAndEndCheckBox.setToolTipText("If selected, an output and input tag will appear in the log file to indicate when the program started and finished.");
    
    timeExecutionCheckBox.setText("Time Execution");
    add(timeExecutionCheckBox);
    timeExecutionCheckBox.setBounds(20, 120, 200, 24);
    timeExecutionCheckBox.setToolTipText("If selected, a timer will calculate how long the program executed.");
    
    useLogFileCheckBox.setText("Use Log File");
    add(useLogFileCheckBox);
    useLogFileCheckBox.setBounds(20, 140, 220, 24);
    
    try
    {
      // The tooltip names the directory that holds the log file. If the path has no parent,
      // getParentFile returns null and the call below throws. Any such Throwable is logged and the
      // tooltip is left unset.
      File logFile = new File(Log.getLogFilePath());
      File parent= logFile.getParentFile();
      
      useLogFileCheckBox.setToolTipText("If selected, all output and input will be logged to a file in the '"+parent.getCanonicalPath()+"' directory.");
    }
    catch (Throwable t)
    {
      Engine.log(t);
    }
    
    displayOutputWindowCheckBox.setText("Display Output Window");
    add(displayOutputWindowCheckBox);
    displayOutputWindowCheckBox.setBounds(20, 160, 220, 24);
    displayOutputWindowCheckBox.setToolTipText("If selected, a window will be displayed with all output from the program.");
    
    showSettingsDialogCheckBox.setText("Show Settings Dialog");
    add(showSettingsDialogCheckBox);
    showSettingsDialogCheckBox.setBounds(20, 180, 200, 24);
    showSettingsDialogCheckBox.setToolTipText("If selected, this GUI will be displayed before execution.");
    
    captureSequencesCheckBox.setText("Capture Sequences");
    add(captureSequencesCheckBox);
    captureSequencesCheckBox.setBounds(20, 200, 220, 24);
    captureSequencesCheckBox.setToolTipText("If selected, the engine will automatically capture fed input values and output values for the next execution.");
    
    forceTerminateTimeoutLabel.setText("Force Terminate Timeout:");
    add(forceTerminateTimeoutLabel);
    forceTerminateTimeoutLabel.setBounds(20, 230, 220, 16);
    
    forceTerminateTimeoutTextField.setToolTipText("The number of milliseconds to let the program run before terminating it.  If 0, no termination will be done.");
    // The field starts at "0", which getInitializer parses as no forced termination.
    forceTerminateTimeoutTextField.setText("0");
    add(forceTerminateTimeoutTextField);
    forceTerminateTimeoutTextField.setBounds(200, 230, 60, 20);
    
    add(output);
    output.setBounds(440, 290, 180, 16);
    add(outputTextField);
    outputTextField.setBounds(500, 290, 190, 20);
    add(outputBrowse);
    outputBrowse.setBounds(692, 290, 25, 20);
    
    add(input);
    input.setBounds(440, 310, 180, 16);
    add(inputTextField);
    inputTextField.setBounds(500, 310, 190, 20);
    add(inputBrowse);
    inputBrowse.setBounds(692, 310, 25, 20);
    add(base64Encoded);
    base64Encoded.setBounds(440, 330, 190, 20);
    base64Encoded.setToolTipText("If selected, the text entered into the output and input text fields are base 64 encoded to keep non-displayable characters.");
    
    add(addButton);
    addButton.setBounds(450, 355, 80, 20);
    // Add, Delete and Set start disabled, and valueChanged enables them once a tree node is
    // selected.
    addButton.setEnabled(false);
    // actionPerformed dispatches on these command strings, comparing them without regard to case.
    addButton.setActionCommand("add");
    addButton.addActionListener(this);
    addButton.setToolTipText("Add a new set of output/input values");
    
    add(deleteButton);
    deleteButton.setBounds(530, 355, 80, 20);
    deleteButton.setEnabled(false);
    deleteButton.setActionCommand("delete");
    deleteButton.addActionListener(this);
    deleteButton.setToolTipText("Delete the selected output/input values.");
    
    add(saveButton);
    saveButton.setBounds(610, 355, 80, 20);
    saveButton.setEnabled(false);
    saveButton.setActionCommand("save");
    saveButton.addActionListener(this);
    saveButton.setToolTipText("Save the selected output/input values");
    
    outputBrowse.setActionCommand("outputbrowse");
    outputBrowse.addActionListener(this);
    outputBrowse.setToolTipText("Browse for a file to use for output checks.");
    
    inputBrowse.setActionCommand("inputbrowse");
    inputBrowse.addActionListener(this);
    inputBrowse.setToolTipText("Browse for a file to use for feeding input.");
    
    programButton.setActionCommand("program");
    programButton.addActionListener(this);
    programButton.setToolTipText("Browse for a program to execute.");
    
  }
  
  private void refreshButtons()
  {
    
  }
  
  public OutputInputArray[] getTreeObjects()
  {
    // The cast assumes the model was installed by setTreeObjects. The root's own user object, the
    // label string, is never part of the result.
    DefaultTreeModel model = (DefaultTreeModel)this.tree.getModel();
    if (model!=null)
    {
      Object o=model.getRoot();
      if (o!=null)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)o;
        int count = node.getChildCount();
        if (count>0)
        {
          // For example, a root with two children that each have one child yields an array of
          // length 2. The grandchildren stay reachable only through each entry's getChildren.
          OutputInputArray[] objs = new OutputInputArray[count];
          for (int i=0;i<count;i++)
          {
            DefaultMutableTreeNode subnode = (DefaultMutableTreeNode)node.getChildAt(i);
            objs[i] = (OutputInputArray)subnode.getUserObject();
          }
          return objs;
        }
      }
    }
    return null;
  }
  
  public void setTreeObjects(OutputInputArray[] objs)
  {
    // A new root and model are built on every call, so the previous nodes and the previous
    // selection are discarded.
    javax.swing.tree.DefaultMutableTreeNode top = new javax.swing.tree.DefaultMutableTreeNode("Output:Input");
    NodeGenerator(top,objs);
    DefaultTreeModel model = new DefaultTreeModel(top);
    tree.setModel(model);
    tree.setRootVisible(true);
    model.reload();
    deleteButton.setEnabled(false);
    addButton.setEnabled(false);
    saveButton.setEnabled(false);
    // getRowCount is read again on each pass, and expanding row i inserts that node's children as
    // the rows right after it. The loop therefore goes on to expand the nested rows, and the whole
    // tree ends up open.
    for (int i=0;i<tree.getRowCount();i++)
    {
      tree.expandRow(i);
    }
    
    // The value editor is cleared because no node is selected in the new model.
    inputTextField.setText("");
    outputTextField.setText("");
    base64Encoded.setSelected(false);
  }
  
  /**
   * Walks the array depth first, wrapping each non-null entry in a node and recursing into its
   * children before attaching it. Null entries are skipped, and the order of siblings is kept.
   */
  private void NodeGenerator(javax.swing.tree.DefaultMutableTreeNode node,OutputInputArray[] objs)
  {
    if (objs!=null)
    {
      for (int i=0;i<objs.length;i++)
      {
        if (objs[i]!=null)
        {
          javax.swing.tree.DefaultMutableTreeNode subnode = new javax.swing.tree.DefaultMutableTreeNode(objs[i]);
          NodeGenerator(subnode,objs[i].getChildren());
          node.add(subnode);
        }
      }
    }
  }
  
  /**
   * The path from the most recent selection event. It stays null until the first selection, and
   * while it is null the Add, Delete and Set commands do nothing.
   */
  private javax.swing.tree.TreePath lastSelectedPath=null;
  
  public void valueChanged(javax.swing.event.TreeSelectionEvent e)
  {
    javax.swing.tree.TreePath path = e.getPath();
    this.lastSelectedPath = path;
    Object o = path.getLastPathComponent();
    if (o instanceof javax.swing.tree.DefaultMutableTreeNode)
    {
      javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode)o;
      Object userObject = node.getUserObject();
      // An entry node enables all three buttons and fills the editor with its values. The root
      // node holds only the label string, so for it only Add is enabled and the editor is cleared.
      if (userObject instanceof OutputInputArray)
      {
        OutputInputArray obj = (OutputInputArray)userObject;
        this.deleteButton.setEnabled(true);
        this.addButton.setEnabled(true);
        this.saveButton.setEnabled(true);
        this.outputTextField.setText(obj.getOutput());
        this.inputTextField.setText(obj.getInput());
        this.base64Encoded.setSelected(obj.isBase64Encoded());
      }
      else
      {
        this.deleteButton.setEnabled(false);
        this.addButton.setEnabled(true);
        this.saveButton.setEnabled(false);
        this.outputTextField.setText("");
        this.inputTextField.setText("");
        this.base64Encoded.setSelected(false);
      }
    }
    else
    {
      // Any component that is not a DefaultMutableTreeNode disables every button.
      this.deleteButton.setEnabled(false);
      this.addButton.setEnabled(false);
      this.saveButton.setEnabled(false);
    }
  }
  
  // ActionListener 
  public void actionPerformed(ActionEvent e)
  {
    String s = e.getActionCommand();
    if (s!=null)
    {
      // Refer to the last selected path to find the object to work with.
      if (lastSelectedPath!=null)
      {
        if (s.equalsIgnoreCase("add"))
        {
          javax.swing.tree.TreePath path = lastSelectedPath;
          Object o = path.getLastPathComponent();
          if (o instanceof javax.swing.tree.DefaultMutableTreeNode)
          {
            javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode)o;
            Object userObject = node.getUserObject();
            // With an entry selected, Add appends a child to that entry. It grows the entry's
            // children array through incrementArraySize and puts a new "*"/"*" entry in the last
            // slot of the returned array.
            if (userObject instanceof OutputInputArray)
            { // Selected an item.
              OutputInputArray obj = (OutputInputArray)userObject;
              OutputInputArray[] old=obj.getChildren();
              if (old==null) old=new OutputInputArray[0];
              old = (OutputInputArray[])ArrayUtility.incrementArraySize(old);
              OutputInputArray newEntry = new OutputInputArray();
              newEntry.setInput("*");
              newEntry.setOutput("*");
              old[old.length-1]=newEntry;
              obj.setChildren(old);
              // Refresh the tree list.
              OutputInputArray vals[] = getTreeObjects();
              // Changing an entry's children does not change the existing nodes, which are created
              // only in NodeGenerator. The tree is therefore rebuilt from the top-level array so
              // the new child appears.
              this.setTreeObjects(vals);
            }
            else
            { // Selected the root, add to the main list.
              // With the root selected, the new "*"/"*" entry is appended to the top-level list
              // instead.
              OutputInputArray[] old = getTreeObjects();
              if (old==null) old=new OutputInputArray[0];
              old = (OutputInputArray[])ArrayUtility.incrementArraySize(old);
              OutputInputArray newEntry = new OutputInputArray();
              newEntry.setInput("*");
              newEntry.setOutput("*");
              old[old.length-1]=newEntry;
              this.setTreeObjects(old);
            }
          }
        }
        else if (s.equalsIgnoreCase("delete"))
        {
          javax.swing.tree.TreePath path = lastSelectedPath;
          Object o = path.getLastPathComponent();
          if (o instanceof javax.swing.tree.DefaultMutableTreeNode)
          {
            javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode)o;
            Object userObject = node.getUserObject();
            if (userObject instanceof OutputInputArray)
            { // Selected an item.
              OutputInputArray obj = (OutputInputArray)userObject;
              // Find its parent.
              OutputInputArray parent = OutputInputArray.findParent(getTreeObjects(),obj);
              if (parent==null)
              { // The selected item is a direct child of the main list.
                OutputInputArray[] old = getTreeObjects();
                // The first top-level entry for which obj.equals returns true is removed, and the
                // loop stops there.
                for (int i=0;i<old.length;i++)
                {
                  if (obj.equals(old[i]))
                  {
                    old = (OutputInputArray[])ArrayUtility.removeFromArray(old,i);
                    this.setTreeObjects(old);
                    break;
                  }
                }
              }
              else
              {
                // For a nested entry, the match is removed from its parent's children array, and
                // the tree is rebuilt from the top level so the change shows.
                OutputInputArray[] old = parent.getChildren();
                if (old!=null)
                {
                  for (int i=0;i<old.length;i++)
                  {
                    if (obj.equals(old[i]))
                    { // Found the object to delete from the array.
                      old = (OutputInputArray[])ArrayUtility.removeFromArray(old,i);
                      parent.setChildren(old);
                      OutputInputArray[] vals = getTreeObjects();
                      this.setTreeObjects(vals);
                      break;
                    }
                  }
                }
              }
            }
          }
        }
        else if (s.equalsIgnoreCase("save"))
        { // Save the current settings into the object.
          javax.swing.tree.TreePath path = lastSelectedPath;
          Object o = path.getLastPathComponent();
          if (o instanceof javax.swing.tree.DefaultMutableTreeNode)
          {
            javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode)o;
            Object userObject = node.getUserObject();
            if (userObject instanceof OutputInputArray)
            { // Selected an item.
              // The editor's base-64 flag, input text and output text are written into the
              // selected entry. The rebuild then refreshes the node, since its label comes from
              // the entry's toString.
              OutputInputArray obj = (OutputInputArray)userObject;
              obj.setBase64Encoded(this.base64Encoded.isSelected());
              obj.setInput(this.inputTextField.getText());
              obj.setOutput(this.outputTextField.getText());
              OutputInputArray vals[] = getTreeObjects();
              this.setTreeObjects(vals);
            }
          }
          // Set is disabled even when the root was selected, so saving again needs a new
          // selection.
          this.saveButton.setEnabled(false);
        }
      }
  
      // The browse and program commands sit outside the lastSelectedPath check, so they work with
      // nothing selected.
      if (s.equalsIgnoreCase("outputbrowse"))
      {
        JFileChooser chooser = new JFileChooser();
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
          File f = chooser.getSelectedFile();
          try
          {
            // The whole file is read, base-64 encoded into the output field, and the Base 64
            // Encoded box is ticked. The entry itself changes only when Set is pressed. Any read
            // or encode failure is shown in an error dialog.
            byte[] bytes = FileUtility.read(f);
            String str = Base64Utility.encode(bytes);
            this.outputTextField.setText(str);
            this.base64Encoded.setSelected(true);
          }
          catch (Throwable t)
          {
            GUIEngine.showErrorDialog(t);
          }
        }
      }
      else if (s.equalsIgnoreCase("inputbrowse"))
      {
        JFileChooser chooser = new JFileChooser();
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
          File f = chooser.getSelectedFile();
          try
          {
            // This works like output browsing, except that the encoded file goes into the input
            // field.
            byte[] bytes = FileUtility.read(f);
            String str = Base64Utility.encode(bytes);
            this.inputTextField.setText(str);
            this.base64Encoded.setSelected(true);
          }
          catch (Throwable t)
          {
            GUIEngine.showErrorDialog(t);
          }
        }
      }
      else if (s.equalsIgnoreCase("program"))
      { // Find a program to execute.
        String path = this.programWorkingDirectoryTextField.getText();
        JFileChooser chooser = null;
        // The chooser opens in the working directory when that field is not empty, and otherwise
        // in the chooser's default directory.
        if (path!=null&&path.length()>0)
        {
          chooser = new JFileChooser(path);
        }
        else
        {
          chooser = new JFileChooser();
        }
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
          File f = chooser.getSelectedFile();
          try
          {
            File parent = f.getParentFile();
            // The chosen file's canonical path fills the program name field, and its parent
            // directory's canonical path replaces the working directory.
            this.programFileNameTextField.setText(f.getCanonicalPath());
            this.programWorkingDirectoryTextField.setText(parent.getCanonicalPath());
          }
          catch (Throwable t)
          {
            GUIEngine.showErrorDialog(t);
          }
        }
      }
    }
  }
  // GUI components
  private javax.swing.JTextField programFileNameTextField;
  private javax.swing.JLabel programFileNameLabel;
  private javax.swing.JTextField parametersTextField;
  private javax.swing.JLabel parametersLabel;
  private javax.swing.JTextField programWorkingDirectoryTextField;
  private javax.swing.JLabel programWorkingDirectoryLabel;
  private javax.swing.JLabel forceTerminateTimeoutLabel;
  private javax.swing.JTextField forceTerminateTimeoutTextField;
  private javax.swing.JLabel outputDirectoryLabel;
  private javax.swing.JCheckBox outputBeginAndEndCheckBox;
  private javax.swing.JCheckBox showSettingsDialogCheckBox;
  private javax.swing.JCheckBox timeExecutionCheckBox;
  private javax.swing.JCheckBox useLogFileCheckBox;
  private javax.swing.JCheckBox captureSequencesCheckBox;
  private javax.swing.JCheckBox displayOutputWindowCheckBox;
  private javax.swing.JTree tree;
  private javax.swing.JLabel treeLabel;
  private javax.swing.JButton addButton,saveButton,deleteButton;
  private javax.swing.JButton programButton;
  
  private javax.swing.JLabel output;
  private javax.swing.JTextField outputTextField;
  private javax.swing.JButton outputBrowse;
  
  private javax.swing.JLabel input;
  private javax.swing.JButton inputBrowse;
  private javax.swing.JTextField inputTextField;
  
  /**
   * This box tells whether the output and input fields hold base-64 text. Both browse actions tick
   * it, and Set copies its state into the selected entry.
   */
  private javax.swing.JCheckBox base64Encoded;
  
  // End of variables declaration
  
}
