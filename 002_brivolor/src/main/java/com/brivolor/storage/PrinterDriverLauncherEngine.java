package com.brivolor.storage;

import com.brivolor.data.GUIInput;
import com.brivolor.data.GUIMapping;
import com.brivolor.data.StringPair;
import com.brivolor.data.StringValue;
import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.distributed.FileTransferProtocolEngine;
import com.brivolor.distributed.HyperTextTransferProtocolEngine;
import com.brivolor.email.EmailEngine;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineMapping;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.swing.BrowseButton;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.gui.swing.SkinLookAndFeelObject;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.Log;
import com.brivolor.io.ResourceReader;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.soap.SOAPEngine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * The PrinterDriverLauncherEngine class relies on the PrinterDriverEngine to 
 * move and translate image files from a particular source to a specific
 * requirement.
 * 
 * The difference between using this Engine and the PrinterDriverEngine is
 * that the PrinterDriverLauncherEngine displays a simple GUI which provides the
 * user the ability to select an engine (created in the past using the 
 * PrinterDriverEngine's GUI screen) to perform the image processing work on,
 * in essence "launching" the appropriate PrinterDriverEngine to perform the
 * actual work.
 */
@SuppressWarnings("deprecation")
public class PrinterDriverLauncherEngine extends DistributedEngine implements ActionListener, ImportListener
{
    
    /**
     * System property key that receives the text of the engine mapping chosen for a launch.
     * Launching from a bare engine name leaves it unchanged, so it can still hold the text from an
     * earlier launch in the same process.
     */
    public static final transient String LAUNCH_TEXT = "launch.text";

    /**
     * System property key that receives the name of the printer driver engine about to run. Each
     * launch path overwrites it just before starting that engine.
     */
    public static final transient String LAUNCH_ENGINE = "launch.engine";

    /**
     * Components built from the GUI mappings of the selected engine mapping, in mapping order. It
     * is reset to null and rebuilt on every engine_mapping action. afterImportFiles reads it to
     * find the output directory and to record the user's input.
     */
    private Component[] guiMappingComponents = null;

    /**
     * The engine mapping matched by the last engine_mapping action. It is null when nothing
     * matched.
     */
    private EngineMapping selectedEngineMapping = null;
    
    public PrinterDriverLauncherEngine()
    {
        super();
    }

    /**
     * Captures the name of the printer driver launcher engine.
     * Always load from the local store XML file.
     */
    public PrinterDriverLauncherEngine(String name) throws InitializeException
    {
        super(name);
    }

    /**
     * Captures the name of this engine, and uses the passed XML to determine
     * how the current engine should act.
     * @throws InitializeException
     */
    public PrinterDriverLauncherEngine(String name, String xmlString) throws InitializeException
    {
        super(name, xmlString);
    }

    /**
     * Captures the name of the printer driver launcher engine.
     */
    public PrinterDriverLauncherEngine(String name, DistributedEngineInitializer dei) throws InitializeException
    {
        super(name, dei);
    }

    /**
     * Builds the initializer used when no stored configuration exists. Its default mapping points
     * at the engine named "Printer Driver Engine" with the text "Default", which launch falls back
     * to when no dialog is shown.
     */
    protected EngineInitializer getDefaultEngineInitializer(String name)
    		throws InitializeException
    {
        // Generate the initializer with any necessary default options
        // set, such as the default engine mapping ...
        PrinterDriverLauncherEngineInitializer nei = new PrinterDriverLauncherEngineInitializer(name);
        
        // all the other values are defaulted as null for now ...
        EngineMapping em = new EngineMapping();
        em.setEngineName("Printer Driver Engine");
        em.setText("Default");

        nei.setDefaultEngineMapping(em);

        return nei;
    }

    protected void initializeCallback() throws InitializeException
    {
        // nothing to do here really ...
    }
    
    /**
     * Sets the mappings to different predefined printer driver engines.
     * 
     * @param value The mapping of predefined names to engine names.
     */
    public void setEngineMappings(EngineMapping[] value)
    {
        ((PrinterDriverLauncherEngineInitializer) getProperties()).setEngineMappings(value);
    }

    /**
     * The default engine mapping to use if no engine should be specified
     * and a user GUI is not available to choose the engine to launch.
     * 
     * @param value The default EngineMapping to use.
     */
    public void setDefaultEngineMapping(EngineMapping value)
    {
        ((PrinterDriverLauncherEngineInitializer) getProperties()).setDefaultEngineMapping(value);
    }

    /**
     * The default engine mapping to use if no engine should be specified
     * and a user GUI is not available to choose the engine to launch.
     * 
     * @return The default mapping to use when an engine is not specifically
     * provided.
     */
    public EngineMapping getDefaultEngineMapping()
    {
        return ((PrinterDriverLauncherEngineInitializer) getProperties()).getDefaultEngineMapping();
    }

    /**
     * Gets the mappings between user friendly names and printer driver
     * engine names.  This is used to select different sets of 
     * parameters loaded into the GUI.
     * 
     * @return The set of mappings between user friendly string names
     * and the engine names.
     */
    public EngineMapping[] getEngineMappings()
    {
        return ((PrinterDriverLauncherEngineInitializer) getProperties()).getEngineMappings();
    }

    public void setLabelText(String value)
    {
        ((PrinterDriverLauncherEngineInitializer) getProperties()).setLabelText(value);
    }

    public String getLabelText()
    {
        return ((PrinterDriverLauncherEngineInitializer) getProperties()).getLabelText();
    }

    public void setImageTextEngineMappings(StringPair[] values)
    {
        ((PrinterDriverLauncherEngineInitializer) getProperties())
        		.setImageTextEngineMappings(values);
    }

    public StringPair[] getImageTextEngineMappings()
    {
        return ((PrinterDriverLauncherEngineInitializer) getProperties())
        		.getImageTextEngineMappings();
    }

    public void setImageTextIndividualFiles(boolean value)
    {
        ((PrinterDriverLauncherEngineInitializer) getProperties())
        		.setImageTextIndividualFiles(value);
    }

    public boolean getImageTextIndividualFiles()
    {
        return ((PrinterDriverLauncherEngineInitializer) getProperties())
        		.getImageTextIndividualFiles();
    }

    /**
     * Sets whether or not the body of text files should be sent off over the
     * pipeline along with the actual image files.
     * 
     * @param value Boolean indicator to send the text files.
     */
    public void setSendTextFiles(boolean value)
    {
        ((PrinterDriverLauncherEngineInitializer) getProperties())
        		.setSendTextFiles(value);
    }

    /**
     * Gets whether or not the body of text files should be sent off over the
     * pipeline along with the actual image files.
     * 
     * @return Boolean indicator to send the text files.
     */
    public boolean getSendTextFiles()
	{
		return ((PrinterDriverLauncherEngineInitializer) getProperties())
				.getSendTextFiles();
	}

    /**
     * Sets whether or not to generate an XML output file in the output directory
     * with all the settings and components selected placed in it.
     * 
     * @param value Boolean indicator to generate XML files.
     */
    public void setGenerateXMLFile(boolean value)
    {
        ((PrinterDriverLauncherEngineInitializer) getProperties())
        		.setGenerateXMLFile(value);
    }

    /**
     * Gets whether or not to generate an XML output file in the output directory
     * with all the settings and components selected placed in it.
     * 
     * @return Boolean indicator to generate XML file.
     */
    public boolean getGenerateXMLFile()
    {
        return ((PrinterDriverLauncherEngineInitializer) getProperties())
        		.getGenerateXMLFile();
    }

    public void setOutputEnvironmentVariablesToXML(boolean value)
    {
        ((PrinterDriverLauncherEngineInitializer) getProperties())
        		.setOutputEnvironmentVariablesToXML(value);
    }

    public boolean getOutputEnvironmentVariablesToXML()
    {
        return ((PrinterDriverLauncherEngineInitializer) getProperties())
        		.getOutputEnvironmentVariablesToXML();
    }
    
    /**
     * Sets whether or not to pass the XML file produced to any further
     * processing steps.
     * 
     * @param value Boolean indicator to pass the XML file to further
     * processing steps.
     */
    public void setPassXMLForProcessing(boolean value)
    {
        ((PrinterDriverLauncherEngineInitializer) getProperties())
        		.setPassXMLForProcessing(value);
    }

    /**
     * Gets whether or not to pass the XML file produced to any further
     * processing steps.
     * 
     * @return Boolean indicator to pass the XML file to further
     * processing steps.
     */
    public boolean getPassXMLForProcessing()
    {
        return ((PrinterDriverLauncherEngineInitializer) getProperties())
        		.getPassXMLForProcessing();
    }

    /**
     * Returns the default initializer of this engine encoded as XML.
     */
    public static String getStaticInitializerString()
    {
        // Any BaseException while building the initializer yields null instead of XML, so callers
        // must handle a null result.
        try
        {
            EngineInitializer ei = null;

            ei = (new PrinterDriverLauncherEngine()).getDefaultEngineInitializer();

            return XMLUtility.encode(ei);
        }
        catch (BaseException ie)
        {
            return null;
        }
    }

    /**
     * Shows a modal dialog to pick an engine configuration and opens the printer driver engine
     * settings for it, or creates a new configuration when the NEW entry is chosen. Returns true
     * when a settings screen was opened and false on Cancel or when the dialog is closed. Throws
     * VetoException when there is no display.
     */
    public boolean showSettings() throws VetoException, DataResourceException
    {
        // Show the settings available for this particular engine ...
        // such as mapping engine names, etc. if available ...
        // if no GUI is available, throw an exception to indicate why ...
        if (!GUIUtility.isHeadless())
        {
            // Do a lookup in the local or organizational XML file store
            // to see which engines fit the specified printer driver engine
            // object.
            JPanel jp = new JPanel();
            jp.setLayout(new BorderLayout());
            
            // Get any text string to display ...
            String labelText = getLabelText();
            if (labelText == null)
                labelText = "Choose a print configuration:           ";
            
            JLabel ip = new JLabel(labelText);
            jp.add("West", ip);
            
            // Add the choices available to the GUI ...
            JComboBox jcb = new JComboBox();
            // This combo box is given no action command, so actionPerformed ignores its events and
            // no GUI mapping panel is built in this dialog.
            jcb.addActionListener(this);

            // Force display of the available engine names as either objects
            // or simple mappings between localized values and the engine
            // classes themselves ...
            EngineMapping[] vals = getEngineMappings();
            
            // Configured mappings take precedence. The XML directory is only scanned when there
            // are none, and any failure of that scan is reported as a DataResourceException.
            if ((vals != null) && (vals.length > 0))
            {
                for (int i = 0; i < vals.length; i++)
                    if (vals[i] != null)
                        jcb.addItem(vals[i]);
            }
            else
            {
                // No mappings, so list the printer driver engines found
                // in the XML directory ...
                try
                {
                    String[] names = getLocalPrinterDriverEngineNames();
                    if (names != null)
                    {
                        for (int i = 0; i < names.length; i++)
                        {
                            if (names[i] != null)
                            {
                                jcb.addItem(names[i]);
                            }
                        }
                    }
                }
                catch (Throwable dre)
                {
                    throw new DataResourceException(dre.getMessage(), dre);
                }
            }

            // Sentinel entry added last so it follows every real choice. Picking it starts the
            // creation of a new configuration instead of opening an existing one.
            String newItem = "<NEW>";
            
            jcb.addItem(newItem);
            
            jp.add("East", jcb);

            JScrollPane jsp = new JScrollPane(jp);

            JOptionPane c = new JOptionPane();
            
            String[] buttons = { "Ok", "Cancel" };
            c.setOptions(buttons);
            
            if ((buttons.length > 0) && (buttons[0] != null))
                c.setInitialValue(buttons[0]);
            
            c.setMessage(jsp);

            JDialog jd = c.createDialog(null, "Printer Driver Launcher Engine");

            // Index 0 is the first configured or discovered engine, or the NEW entry when the list
            // is otherwise empty.
            jcb.setSelectedIndex(0);
            
            jd.setModal(true);
            GUIUtility.setAlwaysOnTop(jd, true);
            jd.setVisible(true);

            // getValue returns the label of the pressed button, or null when the dialog was closed
            // from its frame.
            Object o = c.getValue();
            jd.dispose();

            String name = null;
            
            if (o != null)
            {
                if (o.equals(buttons[0]))
                {
                    // Launch name ...
                    Object ob = jcb.getSelectedItem();
                    
                    if (ob.equals(newItem))
                    {
                        // New item ... ask for the name and text of the new
                        // mapping, then launch the PrinterDriverEngine
                        // in settings mode to configure it ...
                        JOptionPane c2 = new JOptionPane();
                        
                        String[] buttons2 = { "Ok", "Cancel" };
                        c2.setOptions(buttons2);
                        
                        if ((buttons2.length > 0) && (buttons2[0] != null))
                            c2.setInitialValue(buttons2[0]);

                        JPanel msg = new JPanel();
                        msg.setLayout(new BorderLayout());
                        
                        JLabel ip2 = new JLabel("New engine name:           ");
                        msg.add("West", ip2);
                        
                        JTextField jt = new JTextField();
                        jt.setColumns(30);
    
                        msg.add("East", jt);

                        JPanel msg2 = new JPanel();
                        msg2.setLayout(new BorderLayout());
                        JLabel ip3 = new JLabel("Text Value:           ");
                        msg2.add("West", ip3);
                        
                        JTextField jt3 = new JTextField();
                        jt3.setColumns(30);

                        msg2.add("East", jt3);
                        
                        JPanel msg3 = new JPanel();
                        msg3.setLayout(new BorderLayout());
                        msg3.add("North", msg2);
                        msg3.add("South", msg);

                        c2.setMessage(msg3);

                        JDialog jd2 = c2.createDialog(jd, "New Engine Mapping");
                        jd2.setModal(true);
                        jd2.setVisible(true);
                        
                        Object o2 = c2.getValue();
                        jd2.dispose();
                        
                        if ((o2 != null) && (o2.equals(buttons2[0])))
                        {
                            // Create a mapping ...
                            String newName = jt.getText();
                            // An empty name rejects the entry with a VetoException. The text value
                            // is stored exactly as typed, even when empty.
                            if ((newName != null) && (newName.length() > 0))
                            {
                                String text = jt3.getText();
                                
                                if ((newName != null) && (newName.length() > 0))
                                {
                                    // Create a new engine mapping and set the properties
                                    // accordingly ...
                                    EngineMapping newMap = new EngineMapping();
                                    newMap.setText(text);
                                    newMap.setEngineName(newName);
                                   
                                    // A null list is treated as empty, so the first new mapping
                                    // produces a one-element array.
                                    EngineMapping[] em = getEngineMappings();
                                    if (em == null)
                                        em = new EngineMapping[0];
                                    em = (EngineMapping[]) ArrayUtility.incrementArraySize(em);
                                    em[em.length - 1] = newMap;
                                     
                                    // Save the updated engine mapping
                                    // back into the properties ...
                                    setEngineMappings(em);
                                    // The mapping list is saved before the engine files are
                                    // written, so a failure in the writes below still leaves the
                                    // new mapping listed.
                                    saveProperties();
                                    
                                    String nn = null;
                                    EngineInitializer ei = null;
                                    
                                    PrinterDriverEngineInitializer pei = null;
                                    
                                    nn = newName;
                                    pei = (PrinterDriverEngineInitializer) PrinterDriverEngine.getStaticInitializer();
                                    pei.setEngineName(newName);
                                        
                                    // Each companion engine is named after the new name plus a
                                    // fixed suffix, e.g. "Office" gives "Office Image Directory
                                    // Import Engine". The same name is stored in the printer
                                    // driver initializer so the two stay linked.
                                    nn = newName + " " + "Image Directory Import Engine";
                                    ei = ImageDirectoryImportEngine.getStaticInitializer();
                                    ei.setEngineName(nn);
                                    pei.setImageDirectoryImportEngineName(nn);
                                    XMLEngine.writeEngineInitializer(nn, ei);

                                    nn = newName + " " + "File Transfer Protocol Engine";
                                    ei = FileTransferProtocolEngine.getStaticInitializer();
                                    ei.setEngineName(nn);
                                    pei.setFTPEngineName(nn);
                                    XMLEngine.writeEngineInitializer(nn, ei);
                                        
                                    nn = newName + " " + "Email Engine";
                                    ei = EmailEngine.getStaticInitializer();
                                    ei.setEngineName(nn);
                                    pei.setEmailEngineName(nn);
                                    XMLEngine.writeEngineInitializer(nn, ei);

                                    nn = newName + " " + "Hyper Text Transfer Protocol Engine";
                                    ei = HyperTextTransferProtocolEngine.getStaticInitializer();
                                    ei.setEngineName(nn);
                                    pei.setHTTPEngineName(nn);
                                    XMLEngine.writeEngineInitializer(nn, ei);

                                    nn = newName + " " + "SOAP Engine";
                                    ei = SOAPEngine.getStaticInitializer();
                                    ei.setEngineName(nn);
                                    pei.setSOAPEngineName(nn);
                                    XMLEngine.writeEngineInitializer(nn, ei);

                                    nn = newName + " " + "Remote Storage Engine";
                                    ei = RemoteStorageEngine.getStaticInitializer();
                                    ei.setEngineName(nn);
                                    pei.setRemoteStorageEngineName(nn);
                                    XMLEngine.writeEngineInitializer(nn, ei);

                                    nn = newName + " " + "Database Import Engine";
                                    ei = DatabaseImportEngine.getStaticInitializer();
                                    ei.setEngineName(nn);
                                    pei.setDatabaseImportEngineName(nn);
                                    XMLEngine.writeEngineInitializer(nn, ei);
                                    
                                    // ok, now end by writing out the printer driver
                                    // engine specifically.  Once it is written out
                                    // then launch the appropriate GUI to get it
                                    // configured ...
                                    XMLEngine.writeEngineInitializer(newName, pei);
                                        
                                    try
                                    {
                                        String en = null;
                                        
                                        // A bare name is resolved inside the XML directory. A name
                                        // that already contains a slash or backslash is used as a
                                        // path as it stands.
                                        if ((newName.indexOf("\\") < 0) && (newName.indexOf("/") < 0))
                                            en = XMLEngine.getXMLDirectory() + File.separator + newName;
                                        else
                                            en = newName;
                                        
                                        // Open the printer driver engine
                                        // properties GUI in order to configure
                                        // the new engine.
                                        String[] args = { en, "-settings" };
                                        // Runs the printer driver engine's own command line entry
                                        // with -settings, which opens its settings GUI for the new
                                        // file.
                                        PrinterDriverEngine.main(args);
                                        
                                        return true;
                                    }
                                    catch (IOException ioe)
                                    {
                                        throw new DataResourceException(ioe.getMessage(), ioe);
                                    }
                                }
                                else
                                    throw new VetoException("Please supply a valid text value to map.");
                            }
                            else
                                throw new VetoException("Please supply a valid engine name.");
                        }
                        else
                            return false;
                    }
                    else
                    {
                        // An existing engine, just show its printer driver
                        // settings screen ...
                        if (ob instanceof EngineMapping)
                        {
                            EngineMapping sv = (EngineMapping) ob;
                            name = sv.getEngineName();

                            System.setProperty(LAUNCH_TEXT, sv.getText());
                            System.setProperty(LAUNCH_ENGINE, name);
                        }
                        else if (ob instanceof String)
                        {
                            name = ob.toString();
                            System.setProperty(LAUNCH_ENGINE, name);
                        }

                        // Same argument form as for a new configuration, except that the name here
                        // is passed without being resolved against the XML directory.
                        String[] args = { name };
                        String[] addargs = { "-settings" };
                        args = (String[]) ArrayUtility.appendToArray(args, addargs);

                        PrinterDriverEngine.main(args);
                        
                        return true;
                    }
                }
                else
                {
                    // Cancelled dialog/window ...
                    return false;
                }
            }
            else
            {
                // Dialog closed without a choice ...
                return false;
            }
        }
        else
        {
            // A headless environment is reported as a veto, which is distinct from the false
            // returned for a cancelled dialog.
            throw new VetoException("This environment doesn't have a "
                                    + "graphical user interface enabled "
                                    + "to select the printer driver engine.");
        }    
    }

    /**
     * Returns the default initializer object, or null when building it throws a BaseException.
     */
    public static EngineInitializer getStaticInitializer()
    {
        try
        {
            EngineInitializer ei = null;

            ei = (new PrinterDriverLauncherEngine()).getDefaultEngineInitializer();

            return ei;
        }
        catch (BaseException ie)
        {
            return null;
        }
    }

    public static String getVersion()
    {
        return "1.2.5";
    }

    public void beforeImportFiles(ImportEngine ie, String[] fileNames, 
    		String[] textFiles)	throws DataResourceException
	{
		// do nothing for now ...
	}

    public void afterImportFile(ImportEngine ie, String[] allFileNames, 
    		int documentIndex, String fileName, String textFile, 
    		String outputFile) 	throws DataResourceException
	{
		// do nothing for now ...
	}

    /**
     * Called after the printer driver engine has produced its output files. When XML generation is
     * on, it writes an XML packet describing the dialog input and output files next to the first
     * output file and may append that file to the result. Otherwise it returns outputFiles
     * unchanged.
     */
    public String[] afterImportFiles(ImportEngine ie, String[] fileNames, 
    		String[] textFiles, String[] outputFiles) 
    		throws DataResourceException
	{
		// ok ... final hook available for the engine ... need to write
    	// out the importing engine data for each set of files if so
    	// desired by the users GUI input ...
    	String[] newFileNames = null;
    	
    	String dir = null;
    	
    	// With no output files there is no directory to look up, and dir stays null.
    	if ((outputFiles != null) && (outputFiles.length > 0))
    	{
    		File f = new File(outputFiles[0]);
    		File parentDir = f.getParentFile();
    		
    		if ((parentDir != null) && (guiMappingComponents != null)
    				&& (guiMappingComponents.length > 0))
    		{
    			// ok ... we have the parent directory ... look to
    			// see if any gui mapping spots indicate the
    			// directory itself (such as the browse button
    			// or related fields of type javax.swing.text.JTextComponent ...
    			// Find it by associations between names ...
    			
    			// determine the associated name of any browse buttons, if
    			// defined ...
    			BrowseButton bb = null;
    			
    			// NOTE: Only the first available browse button will be
    			// processed for now ...
    			for (int i = 0; i < guiMappingComponents.length; i++)
    			{
    				if ((guiMappingComponents[i] != null) 
    						&& (guiMappingComponents[i] instanceof BrowseButton))
    				{
    					bb = (BrowseButton) guiMappingComponents[i];
    					break;
    				}
    			}
    			
    			// Without a browse button ascName stays null, equalsIgnoreCase(null) is always
    			// false, and no directory is read.
    			String ascName = null;
    			
    			if (bb != null)
    				ascName = bb.getAssociatedName();
    			
    			for (int i = 0; i < guiMappingComponents.length; i++)
    			{
    				if (guiMappingComponents[i] != null)
    				{
        				String n = guiMappingComponents[i].getName();
        				
        				// The text component whose name matches the browse button's associated
        				// name, compared case-insensitively, holds the directory. Only the first
        				// match is used.
        				if ((n != null) && (n.equalsIgnoreCase(ascName))
        						&& (guiMappingComponents[i] instanceof JTextComponent))
        				{
        					dir = ((JTextComponent) guiMappingComponents[i]).getText();
        					// An empty field counts as no directory. Any other value is expanded
        					// through StringValue.expandString.
        					if ((dir != null) && (dir.length() <= 0))
        						dir = null;
        					else
        						dir = StringValue.expandString(dir);
        					
        		    		// Peel off any trailing slashes or backslashes at
		    				// the end of the directory name for cosmetic purposes
		    				// when creating a new directory or path to a file ...
        					if (dir != null)
        					{
    				            // Strips trailing slashes and backslashes, then appends one
    				            // platform separator. On Unix "/out//" becomes "/out" and then
    				            // "/out/". The loop stops before index 0, so a value that is only
    				            // "/" keeps its slash and becomes "//".
    				            for (int z = dir.length() - 1; z > 0; z--)
    				            {
    				                char c = dir.charAt(z);
    				                
    				                if ((c == '\\')
    				                        || (c == '/'))
    				                {
                                        dir = dir.substring(0, dir.length() - 1);
    				                }
    				                else
    				                {
    				                    break;
    				                }
    				            }
    				            
    					    	dir += File.separator;
        					}
        					
        					break;
        				}
    				}
    			}
    		}
    	}
    	
    	// Optionally write an XML file describing the GUI input and the
    	// output files ...
		boolean xml = getGenerateXMLFile();
		
		// Nothing below runs unless XML generation is enabled, in which case the result is
		// outputFiles.
		if (xml)
		{
			// generate the output directory or file XML ...
			PrinterDriverLauncherEnginePacket pp
			= new PrinterDriverLauncherEnginePacket();
			
			GUIInput[] gi = null;
			
			if ((guiMappingComponents != null) && (guiMappingComponents.length > 0))
			{
				// Text components record name and text, and other buttons record name, text and
				// selection. Browse buttons, combo boxes and labels are not recorded, and entries
				// keep the order of guiMappingComponents.
				for (int i = 0; i < guiMappingComponents.length; i++)
				{
					if (guiMappingComponents[i] != null)
					{
						Component c = guiMappingComponents[i];
						
						if (c instanceof JTextComponent)
						{
							// Record the name and text of the GUI Component.
							if (gi == null)
								gi = new GUIInput[0];
							
							gi = (GUIInput[]) ArrayUtility.incrementArraySize(gi);
							gi[gi.length - 1] = new GUIInput();
							
							String name = c.getName();
							gi[gi.length - 1].setName(name);
							gi[gi.length - 1].setText(((JTextComponent) c).getText());
						}
						else if ((c instanceof AbstractButton)
								&& (!(c instanceof BrowseButton)))
						{
							// Record the name, text and selection of the
							// GUI Component.
							if (gi == null)
								gi = new GUIInput[0];
							
							gi = (GUIInput[]) ArrayUtility.incrementArraySize(gi);
							gi[gi.length - 1] = new GUIInput();
							
							String name = c.getName();
							gi[gi.length - 1].setName(name);
							gi[gi.length - 1].setText(((AbstractButton) c).getText());
							gi[gi.length - 1].setSelected(((AbstractButton) c).isSelected());
						}
					}
				}
			}
			
    		// The packet is named after the first output file and placed beside it, so this branch
    		// expects outputFiles to hold at least one entry.
    		File f = new File(outputFiles[0]);
    		File p = f.getParentFile();
    		String orgDir = null;
    		
    		if (p != null)
    		{
    			try
    			{
    				// A failure to resolve the canonical path is only logged and leaves orgDir
    				// null.
    				orgDir = p.getCanonicalPath();
    			}
    			catch (IOException ioe)
    			{
    				Engine.log(ioe);
    			}
    		}
    		
			pp.setGUIInput(gi);
			
			if (newFileNames != null)
			{
				pp.setOutputDirectory(dir);
				pp.setOutputFiles(newFileNames);
			}
			else
			{
				pp.setOutputDirectory(orgDir);
				pp.setOutputFiles(outputFiles);
			}
			
			// Optionally embeds the result of ResourceReader.getSystemProperties in the packet.
			if (getOutputEnvironmentVariablesToXML())
			{
				// Output all the required environment variables
				pp.setEnvironmentVariables(ResourceReader.getSystemProperties());
			}
			
			// output the XML file to the same directory as the reference
			// XML file ...
			String xmlString = XMLUtility.encode(pp);
			// Example: the output "/scans/page1.tif" gives "/scans/page1.tif.xml", with the
			// directory in canonical form.
			String xmlFile = (orgDir == null) ? (f.getPath() + ".xml")
					: (orgDir + File.separator + f.getName() + ".xml");
			
			try
			{
    			// getBytes encodes the XML with the platform default charset.
    			FileUtility.write(xmlFile, xmlString.getBytes());
			}
			catch (IOException ioe)
			{
				// A write failure aborts the hook with a DataResourceException that names the
				// file.
				throw new DataResourceException("Error writing XML file '"
						+ xmlFile + "': " + ioe.getMessage(), ioe);
			}
			
			// When enabled, the XML path is appended after the output files. For example, two
			// images give a three-element result with the XML last.
			if (getPassXMLForProcessing())
			{
				// add the XML file name into the list to send off for further
				// processing ...
				String[] ta = new String[] { xmlFile };
				
				if (newFileNames != null)
					newFileNames = (String[]) ArrayUtility.appendToArray(newFileNames, ta);
				else
					newFileNames = (String[]) ArrayUtility.appendToArray(outputFiles, ta);
			}
		}
		
		// Return the set of file names provided ...
		if (newFileNames != null)
			return newFileNames;
		else
			return outputFiles;
	}

	/**
	 * Rebuilds the GUI mapping panel below the engine choice whenever the combo box or a radio
	 * button fires the engine_mapping command, then resizes the dialog to fit. Other action
	 * commands are ignored, and the command itself is compared case-insensitively.
	 */
	public void actionPerformed(ActionEvent e)
    {
        // Rebuild the GUI mapping components whenever an engine mapping
        // is chosen.
        String ac = e.getActionCommand();
        if ((ac != null) && (ac.equalsIgnoreCase("engine_mapping")))
        {
            // Clear out any currently held GUI mapping components ...
    	    selectedEngineMapping = null;
    	    // Cleared before matching, so a selection that matches no mapping leaves
    	    // afterImportFiles with no components.
    	    guiMappingComponents = null;
    	    
            // The source may be a combo box or a radio button ...
            Object o = e.getSource();

            // Get the list of engine mapping names to utilize in order
            // to choose the appropriate mapping of GUI component sets ...
            EngineMapping[] vals = getEngineMappings();

            EngineMapping selectedMapping = null;

            Container cn = null;

            // With no configured mappings nothing is rebuilt, although the previous components
            // were already dropped above.
            if (vals != null)
            {
                // The event source is cast to Container, so only Swing components may fire this
                // command.
                cn = (Container) o;
                
                if (o instanceof JComboBox)
                {
                    // Choose the appropriate engine mapping from the combo
                    // box's selected item ...
                    JComboBox c = (JComboBox) o;
    
                    // Compares each mapping's toString with the selected item's toString, ignoring
                    // case. The first match wins.
                    for (int j = 0; j < vals.length; j++)
                    {
                        if (vals[j] != null)
                        {
                            Object item = c.getSelectedItem();
                            
                            if ((item != null)
                                    && (vals[j].toString().equalsIgnoreCase(item.toString())))
                            {
                                selectedMapping = vals[j];
                                break;
                            }
                        }
                    }
                }
                else if (o instanceof JRadioButton)
                {
                    // Choose the appropriate engine mapping from the radio
                    // button ...
                    JRadioButton c = (JRadioButton) o;
    
                    // Get the text of the radio button and use a case insensitive
                    // comparison to determine which is selected ....
                    String t = c.getText();
                    // Radio buttons are matched the same way, by their text.
                    for (int j = 0; j < vals.length; j++)
                    {
                        if (vals[j] != null)
                        {
                            if (vals[j].toString().equalsIgnoreCase(t))
                            {
                                selectedMapping = vals[j];
                                break;
                            }
                        }
        			}
                }
            
                selectedEngineMapping = selectedMapping;
                
                // Utilize a mapping between the panel names and JPanel
                // types so that all the GUI mappings can be rendered
                // in the order they are specified with related grouped
                // panels kept together.
                HashMap panels = new HashMap();
                
                if (selectedMapping != null)
                {
                    // Figure out what kind of object is available or
                    // needed and render accordingly ...
                    GUIMapping[] gms = selectedMapping.getGUIMappings();

                    // Clear out the existing components ...
                    String gmn = "gui_mapping";
                    // The combo box sits in the label row, and that row's size is recorded here.
                    // The container one level higher holds both the row and the mapping panel.
                    Container parent = cn.getParent();
                    
                    if (parent != null)
                    {
                        Dimension upperPanel = null;
                        upperPanel = parent.getSize();

                        parent = parent.getParent();
                        
                        // An earlier mapping panel is found by its name "gui_mapping" and removed,
                        // so repeated selections never stack panels.
                        Component[] children = parent.getComponents();
                        if (children != null)
                        {
                            for (int j = 0; j < children.length; j++)
                            {
                                if (children[j] != null)
                                {
                                    String cName = children[j].getName();
                                    if ((cName != null) && (cName.equalsIgnoreCase(gmn)))
                                    {
                                        parent.remove(children[j]);
                                    }
                                }
                            }
                        }
                        
                        // Lays out the container again after the removal so the old panel's space
                        // is released before the new one is added.
                        parent.invalidate();
                        parent.validate();
                        
                        if ((gms != null) && (gms.length > 0))
                        {
                            // Get the appropriate label and GUI
                            // objects associated with each as
                            // found in the engine mapping ...
                            // Keep track of how much additional
                            // vertical space should be added to
                            // the basic set of items.
                            
                            int lowerHeight = 0;
                            
                            // Create a panel and set its name to be
                            // the one expected and that can be
                            // deleted on future passes when the
                            // engine choice combo box is selected
                            // once again ...
                            JPanel sp = new JPanel();
                            // Use a grid layout since if only one
                            // item is shown it will display correctly!
                            sp.setLayout(new GridLayout(1, 1));
    
                            // Base height for the mapping panel. Each row added below adds 20 to
                            // it.
                            lowerHeight = 30;
                            
                            JComboBox jc = null;
    
                            // One ButtonGroup is shared by every button created for this mapping.
                            ButtonGroup bg = new ButtonGroup();
                            
                            // Keep track of which GUI mapping components
                            // need to be disabled in particular situations
                            // and enabled in others.  This difference can
                            // only be known after the GUI was created and
                            // an action has occurred associated with the
                            // user input.  Keyed by the name of the GUI
                            // component itself ...
                            HashMap dis = new HashMap();
                            // Names are stored as both key and value, so a name listed by several
                            // mappings is kept only once.
                            HashMap hide = new HashMap();

                            // Track the gui mapping and allocated components
                            // relationship after generation and adding of listeners
                            // to the GUI components according to whether or not
                            // they are at the GUIMapping level ...
                            HashMap map = new HashMap();
                            
                            // Each GUI mapping yields at most one component. A mapping whose class
                            // is missing, cannot be instantiated or is not a Component is skipped
                            // without affecting the rest.
                            for (int j = 0; j < gms.length; j++)
                            {
                                String t = gms[j].getText();
                                // Label text is expanded through StringValue.expandString before
                                // use.
                                t = StringValue.expandString(t);
                                
                                String gc = gms[j].getGUIClass();
                                
                                // Get any associated name defined in the
                                // mapping ...
                                String assc = gms[j].getAssociatedName();
                                
                                String name = gms[j].getName();
                                
                                // Collect the names of the items to hide or
                                // disable ...
                                String[] hideAsc = gms[j].getHideAssociatedNames();
                                String[] disAsc = gms[j].getDisableAssociatedNames();

                                if (hideAsc != null)
                                {
                                    for (int z = 0; z < hideAsc.length; z++)
                                    {
                                        if (hideAsc[z] != null)
                                        {
                                            hide.put(hideAsc[z], hideAsc[z]);
                                        }
                                    }
                                }

                                if (disAsc != null)
                                {
                                    for (int z = 0; z < disAsc.length; z++)
                                    {
                                        if (disAsc[z] != null)
                                        {
                                            dis.put(disAsc[z], disAsc[z]);
                                        }
                                    }
                                }

                                Class cls = null;
                                
                                // Get the class associated with the given GUI
                                // components so that the appropriate GUI
                                // components can be instantiated.
                                if ((gc != null) && (gc.length() > 0))
                                {
                                    try
                                    {
                                        // The class name must be fully qualified and present on
                                        // the classpath.
                                        cls = Class.forName(gc);
                                    }
                                    catch (ClassNotFoundException cnfe)
                                    {
                                        try
                                        {
                                            // The exception is created and caught here only so
                                            // that it gets logged. A missing class leaves cls
                                            // null, and the mapping produces no component.
                                            throw new DataResourceException(
                                                    "The specified class '" + gc
                                                    + "' cannot be found in the "
                                                    + "classpath.", cnfe);
                                        }
                                        catch (Throwable t2)
                                        {
                                            Engine.log(t2);
                                        }
                                    }
                                }
                                    
                                // Instantiate the object ...
                                Component jr = null;
                                
                                if (cls != null)
                                {
                                    try
                                    {
                                        // Requires an accessible no-argument constructor. Failures
                                        // are logged and the mapping is skipped.
                                        Object go = cls.newInstance();
                                        
                                        // Determine the type and any field mappings
                                        // if appropriate ...
                                        if (go instanceof Component)
                                        {
                                            // Only Component instances are kept; any other object
                                            // leaves jr null.
                                            jr = (Component) go;
                                        
                                            // Map the GUIMapping object over to the GUI object
                                            // for potential future use ...
                                            map.put(jr, gms[j]);
                                            
                                            // The name links this component to other mappings'
                                            // hide and disable lists and to a browse button's
                                            // associated name in afterImportFiles. All of these
                                            // are matched case-insensitively.
                                            jr.setName(name);
                                            
                                            if (guiMappingComponents == null)
                                                guiMappingComponents = new Component[0];
                                            
                                            // The array grows by one, and the new component takes
                                            // the last slot, which keeps creation order.
                                            guiMappingComponents 
                                            	= (Component[]) ArrayUtility.incrementArraySize(
																	guiMappingComponents);
                                            guiMappingComponents[(guiMappingComponents.length - 1)] = jr;
                                        }
                                        
                                        // A browse button keeps the associated name that
                                        // identifies the text field holding its directory.
                                        if (jr instanceof BrowseButton)
                                        {
                                            ((BrowseButton) jr).setAssociatedName(assc);
                                            ((AbstractButton) jr).setText(t);
                                        }
                                        else if (jr instanceof JComboBox)
                                        {
                                            // All combo box mappings feed one combo box. The first
                                            // creates it, and later ones only add their text as
                                            // another item to it. That shared box then takes their
                                            // tooltip, disabled state and panel placement, while
                                            // the later instances stay in guiMappingComponents and
                                            // map.
                                            if (jc != null)
                                                jr = jc;
                                            else
                                                jc = (JComboBox) jr;
                                            
                                            ((JComboBox) jr).addItem((Object) t);
                                        }
                                        else if (jr instanceof AbstractButton)
                                        {
                                            ((AbstractButton) jr).setText(t);
                                        }
                                        else if (jr instanceof JTextComponent)
                                        {
                                            ((JTextComponent) jr).setText(t);
                                            
                                            // Text fields are sized to 25 columns.
                                            if (jr instanceof JTextField)
                                                ((JTextField) jr).setColumns(25);
                                        }
                                        else if (jr instanceof JLabel)
                                        {
                                            ((JLabel) jr).setText(t);
                                        }
                                    }
                                    catch (IllegalAccessException ie)
                                    {
                                        Engine.log(ie);
                                    }
                                    catch (InstantiationException ie)
                                    {
                                        Engine.log(ie);
                                    }
                                }
                            
                                if (jr != null)
                                {
                                    // Check to see if anything should be disabled
                                    // by default ...
                                    boolean disabled = gms[j].getDisabled();
                                    // Every button created here gets a listener that enables all
                                    // components. A default-disabled component therefore stays
                                    // disabled only until a button fires, including the initial
                                    // click on the first radio button, unless that button's own
                                    // list disables it again.
                                    if (disabled)
                                        jr.setEnabled(false);
                                    
                                    // Check each item for a tooltip and apply as accordingly ...
                                    String tt = gms[j].getToolTip();
                                    tt = StringValue.expandString(tt);
                                    
                                    // Tooltips apply only to JComponent subclasses and only when
                                    // the expanded text is non-empty.
                                    if ((tt != null) && (tt.length() > 0)
                                            && (jr instanceof JComponent))
                                    {
                                        ((JComponent) jr).setToolTipText(tt);
                                    }
                                    
                                    // Putting every button in one group makes them mutually
                                    // exclusive, browse buttons and check boxes included.
                                    if (jr instanceof AbstractButton)
                                        bg.add(((AbstractButton) jr));
                                    
                                    // Check and see if a panel name has been
                                    // specified and reuse the same panel
                                    // to display the related components ...
                                    
                                    String pn = gms[j].getPanelName();
                                    // Components with the same panel name share one FlowLayout
                                    // row, created at the position of their first occurrence. That
                                    // row adds 20 to the height only once.
                                    if ((pn != null) && (pn.length() > 0))
                                    {
                                        // Check for an existing JPanel to be
                                        // created ...
                                        JPanel jp = (JPanel) panels.get(pn);
                                        if (jp == null)
                                        {
                                            // Reset the layout to be of a
                                            // GridLayout and specify this
                                            // new panel as another row
                                            // in the background ...
                                            sp.setLayout(new GridLayout(sp.getComponentCount() + 1, 1));
                                            
                                            jp = new JPanel();
                                            jp.setLayout(new FlowLayout());
                                            
                                            jp.setName(pn);
                                            
                                            panels.put(pn, jp);
                                            
                                            sp.add(jp);
                                            
                                            lowerHeight += 20;
                                        }
                                        
                                        // load the rendered component into
                                        // the specified panel ...
                                        jp.add(jr);
                                    }
                                    else
                                    {
                                        // A component without a panel name gets a row of its own.
                                        sp.setLayout(new GridLayout(sp.getComponentCount() + 1, 1));
                                        sp.add(jr);
                                        
                                        lowerHeight += 20;
                                    }
                                }
                            }

                            // Add all the necessary listeners to properly hide
                            // or disable the allocated components from the GUI
                            // as is necessary ...
                            if (guiMappingComponents != null)
                            {
                                for (int y = 0; y < guiMappingComponents.length; y++)
                                {
                                    if (guiMappingComponents[y] != null)
                                    {
                                        // map holds the GUI mapping for every component created
                                        // above, keyed by the component itself.
                                        GUIMapping gm = (GUIMapping) map.get(guiMappingComponents[y]);

                                        String[] hv = gm.getHideAssociatedNames();
                                        
                                        if ((hv != null) && (hv.length > 0))
                                        {
                                            // if hidden components exist, add the appropriate GUI listeners ...
                                            if (guiMappingComponents[y] instanceof AbstractButton)
                                            {
                                                AbstractButton ab = (AbstractButton) guiMappingComponents[y];
                                            
                                                // Everything is shown first and only then are the
                                                // listed names hidden, so switching from one button
                                                // to another undoes the previous button's hiding.
                                                // Only the first component carrying each name is
                                                // hidden.
                                                ab.addActionListener(new ActionListener()
                                                {
                                                    public void actionPerformed(ActionEvent e)
                                                    {
                                                        // Show all the items possible ...
                                                        for (int y = 0; y < guiMappingComponents.length; y++)
                                                        {
                                                            if (guiMappingComponents[y] != null)
                                                            {
                                                                guiMappingComponents[y].setVisible(true);
                                                            }
                                                        }
                                                        
                                                        // hide all the ones specified ...
                                                        for (int z = 0; z < hv.length; z++)
                                                        {
                                                            if (hv[z] != null)
                                                            {
                                                                // find the corresponding item and hide it ...
                                                                for (int y = 0; y < guiMappingComponents.length; y++)
                                                                {
                                                                    if (guiMappingComponents[y] != null)
                                                                    {
                                                                        String n = guiMappingComponents[y].getName();
                                                                        if ((n != null) && (n.equalsIgnoreCase(hv[z])))
                                                                        {
                                                                            // Hide this one ...
                                                                            guiMappingComponents[y].setVisible(false);
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        else
                                        {
                                            // no hidden components, so just show everything
                                            // again when this button is used ...
                                            if (guiMappingComponents[y] instanceof AbstractButton)
                                            {
                                                AbstractButton ab = (AbstractButton) guiMappingComponents[y];
                                            
                                                // A button with no hide list still restores
                                                // visibility, so choosing it clears whatever another
                                                // button hid.
                                                ab.addActionListener(new ActionListener()
                                                {
                                                    public void actionPerformed(ActionEvent e)
                                                    {
                                                        // Show all the items possible ...
                                                        for (int y = 0; y < guiMappingComponents.length; y++)
                                                        {
                                                            if (guiMappingComponents[y] != null)
                                                            {
                                                                guiMappingComponents[y].setVisible(true);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        
                                        // Apply any disable-related listeners
                                        String[] hv2 = gm.getDisableAssociatedNames();
                                        if ((hv2 != null) && (hv2.length > 0))
                                        {
                                            if (guiMappingComponents[y] instanceof AbstractButton)
                                            {
                                                AbstractButton ab = (AbstractButton) guiMappingComponents[y];
                                            
                                                // Same order for enabling: everything is enabled
                                                // first, then only the listed names are disabled
                                                // again.
                                                ab.addActionListener(new ActionListener()
                                                {
                                                    public void actionPerformed(ActionEvent e)
                                                    {
                                                        // Enable all the items possible ...
                                                        for (int y = 0; y < guiMappingComponents.length; y++)
                                                        {
                                                            if (guiMappingComponents[y] != null)
                                                            {
                                                                guiMappingComponents[y].setEnabled(true);
                                                            }
                                                        }
                                                        
                                                        // disable all the ones specified ...
                                                        for (int z = 0; z < hv2.length; z++)
                                                        {
                                                            if (hv2[z] != null)
                                                            {
                                                                // find the corresponding item and disable it ...
                                                                for (int y = 0; y < guiMappingComponents.length; y++)
                                                                {
                                                                    if (guiMappingComponents[y] != null)
                                                                    {
                                                                        String n = guiMappingComponents[y].getName();
                                                                        if ((n != null) && (n.equalsIgnoreCase(hv2[z])))
                                                                        {
                                                                            // Disable this one ...
                                                                            guiMappingComponents[y].setEnabled(false);
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        else
                                        {
                                            // no disabled components, so just enable everything
                                            // again when this button is used ...
                                            if (guiMappingComponents[y] instanceof AbstractButton)
                                            {
                                                AbstractButton ab = (AbstractButton) guiMappingComponents[y];
                                            
                                                // A button with no disable list still re-enables
                                                // everything, so choosing it clears whatever another
                                                // button disabled.
                                                ab.addActionListener(new ActionListener()
                                                {
                                                    public void actionPerformed(ActionEvent e)
                                                    {
                                                        // Enable all the items possible ...
                                                        for (int y = 0; y < guiMappingComponents.length; y++)
                                                        {
                                                            if (guiMappingComponents[y] != null)
                                                            {
                                                                guiMappingComponents[y].setEnabled(true);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                            
                            // Name the panel so it can be removed the next
                            // time a mapping is chosen.
                            sp.setName(gmn);
                            // The named panel goes to the south of the same container that was
                            // searched for the old panel.
                            parent.add("South", sp);
                            
                            if (guiMappingComponents != null)
                            {
                                // Clicking the first radio button selects it and fires the
                                // listeners above, so its hide and disable rules take effect right
                                // away. Without a radio button, every component keeps the state it
                                // was created with.
                                for (int y = 0; y < guiMappingComponents.length; y++)
                                {
                                    if (guiMappingComponents[y] != null)
                                    {
                                        if (guiMappingComponents[y] instanceof JRadioButton)
                                        {
                                            ((JRadioButton) guiMappingComponents[y]).doClick();
                                            break;
                                        }
                                    }
                                }
                            }

                            // w and pw both start at the width of the label row. w is replaced by
                            // the dialog's width when a JDialog is found above.
                            int w = (int) upperPanel.getWidth();
                            int pw = (int) upperPanel.getWidth();
                            
                            // Walks up from the container holding the label row and the mapping
                            // panel. It stops one level below the dialog and leaves parent there,
                            // or it stops at the top when there is no dialog above.
                            while (true)
                            {
                                Container pc = parent.getParent();
                                if (pc == null)
                                {
                                    break;
                                }
                                else
                                {
                                    if (pc instanceof JDialog)
                                    {
                                        w = pc.getWidth();
                                        break;
                                    }
                                }
                                
                                parent = pc;
                            }
                            
                            // Example: a label row 30 high and three mapping rows give lowerHeight
                            // 30 + 3 * 20 = 90 and h = 120, so the dialog is set to 240 high.
                            int h = (int) upperPanel.getHeight() + lowerHeight;
                            
                            // Starts where the width search stopped. When a dialog is present, the
                            // first step already reaches it, so only the dialog itself is resized.
                            while (true)
                            {
                                Container pc = parent.getParent();
                                if (pc == null)
                                {
                                    break;
                                }
                                else
                                {
                                    if (pc instanceof JDialog)
                                    {
                                        pc.setSize(new Dimension(w, h + 120));
                                        break;
                                    }
                                    else
                                    {
                                        pc.setSize(new Dimension(pw, h));
                                    }
                                }
                                
                                parent = pc;
                            }
                        }
                        else
                        {
                            // A mapping without GUI mappings resets the dialog height to 122 and
                            // keeps its width.
                            while (true)
                            {
                                Container pc = parent.getParent();
                                if (pc == null)
                                {
                                    break;
                                }
                                else
                                {
                                    if (pc instanceof JDialog)
                                    {
                                        pc.setSize(new Dimension(pc.getWidth(), 122));
                                        break;
                                    }
                                }
                                
                                parent = pc;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Launches the appropriate associated engine and parent GUI as is 
     * required ...
     * 
     * @param files The files to operate on.
     * 
     * @return A boolean value indicating if the operation was continued
     * or not.  If false is returned, then the particular operation should
     * be and was aborted.
     */
    public boolean launch(String[] files) throws VetoException, 
    		DataResourceException
    {
		// Call the launch method with the text files associated with the files
		String[] textFiles = PrinterDriverEngine.getAssociatedTextFiles(files);
		// Text files are looked up through PrinterDriverEngine.getAssociatedTextFiles for the
		// given images.
		return launch(files, textFiles);
    }
    
    /**
     * Launches the appropriate associated engine and parent GUI as is 
     * required ...
     * 
     * @param files The files to operate on.
     * 
     * @param textFiles The text files that may be associated with
     * the image files provided.
     * 
     * @return A boolean value indicating if the operation was continued
     * or not.  If false is returned, then the particular operation should
     * be and was aborted.
     */
    public boolean launch(String[] files, String[] textFiles)  throws VetoException, 
    		DataResourceException
    {
        // Defaults: images are encoded, no rename extension is used, and files are renamed
        // automatically.
        return launch(files, textFiles, true, null, true);
    }

    /**
     * Launches the appropriate associated engine and parent GUI as is 
     * required ...
     * 
     * @param files The files to operate on.
     * 
     * @param textFiles The text files that may be associated with
     * the image files provided.
     * 
     * @param encodeImages Boolean to indicate if images should be encoded or not.
     * 
     * @param autoRenameExtension String name of any auto rename extension to use
     * within the PrinterDriverEngine.
     * 
     * @param autoRenameFiles Boolean indicator to rename files automatically.
     * 
     * @return A boolean value indicating if the operation was continued
     * or not.  If false is returned, then the particular operation should
     * be and was aborted.
     */
    public boolean launch(String[] files, String[] textFiles, 
    		boolean encodeImages, String autoRenameExtension,
    		boolean autoRenameFiles)
    			throws VetoException, DataResourceException
    {
        // Set once the selection dialog has been shown. From then on the default mapping is no
        // longer used, even when the dialog is closed without pressing a button.
        boolean guishown = false;
        
        // Look to see if any text configurations match the text files ...
        EngineMapping[] vals = getEngineMappings();

        // load all the mappings for each engine to a numerical index
        // of the engine mappings ...
        HashMap textMappings = null;
        
        // Text-based routing: each text file is scanned for the values of the image text engine
        // mappings. A hit maps that file's index to the engine mappings whose text equals the
        // pair's name.
        if ((textFiles != null) && (textFiles.length > 0))
        {
            // Parse the individual files associated with the configured
            // engine to see if any can be directly accommodated ...
            StringPair foundMapping = null;
            
            StringPair[] sp = getImageTextEngineMappings();
            
            if ((sp != null) && (sp.length > 0))
            {
                loop:
                for (int i = 0; i < textFiles.length; i++)
                {
                    if (textFiles[i] != null)
                    {
                        // Scan the text file for any value of the
                        // image text engine mappings ...
                        FileReader fr = null;
                        BufferedReader br = null;
                        foundMapping = null;
                        
                        try
                        {
                            fr = new FileReader(textFiles[i]);
                            br = new BufferedReader(fr);
                            
                            // Lines and values are both lower-cased, so matching is a
                            // case-insensitive substring test. Empty values never match.
                            while (true)
                            {
                                String ln = br.readLine();
                                
                                if (ln != null)
                                {
                                    // Lower case the text line value ...
                                    String lv = ln.toLowerCase();
                                    
                                    // parse against all the various values ...
                                    match:
                                    for (int j = 0; j < sp.length; j++)
                                    {
                                        if (sp[j] != null)
                                        {
                                            String[] vs = sp[j].getValues();
                                            if (vs != null)
                                            {
                                                for (int k = 0; k < vs.length; k++)
                                                {
                                                    if (vs[k] != null)
                                                    {
                                                        String v = vs[k].toLowerCase();
                                                        
                                                        if (v.length() > 0)
                                                        {
                                                            // Determine if the line value contains the 
                                                            // matched text ... if it does, then select
                                                            // the related machine name as a mapping 
                                                            // candidate ...
                                                            int pos = lv.indexOf(v);
                                                            
                                                            if (pos >= 0)
                                                            {
                                                                // The first pair in configured order with a value
                                                                // found in the line wins, and the scan of this file
                                                                // stops at the first matching line.
                                                                foundMapping = sp[j];
                                                                break match;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    break;
                                }
                                
                                if (foundMapping != null)
                                    break;
                            }
                            
                            // When individual files are off, the loop over text files ends after
                            // the first file that matches.
                            if (foundMapping != null)
                            {
                                // Map this file to every engine mapping whose
                                // text matches the name of the found mapping ...
                                EngineMapping realMap = null;
                                
                                // Every engine mapping whose text equals the pair's name, ignoring
                                // case, is stored under this file's index. When several match, the
                                // last one replaces the others.
                                if (vals != null)
                                {
                                    for (int j = 0; j < vals.length; j++)
                                    {
                                        if (vals[j] != null)
                                        {
                                            String t = vals[j].getText();
                                            if (t.equalsIgnoreCase(foundMapping.getName()))
                                            {
                                                if (textMappings == null)
                                                    textMappings = new HashMap();
                                                
                                                // Keys are decimal index strings, e.g. "0" for the
                                                // first text file.
                                                textMappings.put(String.valueOf(i), vals[j]);
                                            }
                                        }
                                    }
                                }
                                
                                // If only one file must be mapped to this
                                // engine, then we are done ...
                                if (!getImageTextIndividualFiles())
                                    break;
                            }
                        }
                        catch (FileNotFoundException fnfe)
                        {
                            // Missing or unreadable text files are logged and skipped, and the
                            // remaining files are still scanned.
                            Engine.log(fnfe);
                        }
                        catch (IOException ioe)
                        {
                            Engine.log(ioe);
                        }
                        finally
                        {
                            try
                            {
                                // Closing the BufferedReader also closes the FileReader beneath
                                // it.
                                if (br != null)
                                    br.close();
                                else if (fr != null)
                                    fr.close();
                            }
                            catch (IOException ioe) {}
                        }
                    }
                }
            }
        }
        
        ArrayList handledFiles = new ArrayList();


        if (textMappings != null)
        {
            EngineMapping em = null;
            HashMap engineNames = new HashMap();
            
            boolean indiv = getImageTextIndividualFiles();
            
            if (indiv)
            {
                // Collect the engine of every mapped file ...
                for (int i = 0; i < files.length; i++)
                {
                    // textMappings is keyed by text file index but read here with the image file
                    // index, so textFiles must be parallel to files.
                    em = (EngineMapping) textMappings.get(String.valueOf(i));
                    
                    if (em != null)
                    {
                        engineNames.put(em.getEngineName(), em.getEngineName());
                    }
                }
            }
            else
            {
                // The scan stops after the first matching file when individual files are off, so
                // only one index is stored and obj holds a single mapping.
                Object[] obj = textMappings.values().toArray();
                if ((obj != null) && (obj.length > 0))
                {
                    em = (EngineMapping) obj[0];
                    engineNames.put(em.getEngineName(), em.getEngineName());
                }
            }

            // Engine names are collected as map keys, so duplicates collapse to one entry.
            String[] objs = (String[]) engineNames.values().toArray(new String[0]);

            // Instantiate all the necessary engines and store them accordingly ...
            HashMap engines = new HashMap();
            HashMap engineFullNames = new HashMap();

            for (int i = 0; i < objs.length; i++)
            {
                if (objs[i] != null)
                {
                    // A registered engine is restarted and reused. Only a newly created engine
                    // gets this object as its import listener, which afterImportFiles depends on.
                    PrinterDriverEngine pde = 
                        (PrinterDriverEngine) EngineRegistry.getEngine(objs[i]);
                    
                    if (pde == null)
                    {
                        try
                        {
                            pde = new PrinterDriverEngine(objs[i]);
                            pde.addImportListener(this);
                        }
                        catch (InitializeException ie)
                        {
                            throw new DataResourceException(ie.getMessage(), ie);
                        }
                    }
                    else
                    {
                        pde.restart();
                    }
                    
                    // Keyed by the engine itself, so each engine appears once. engineFullNames
                    // maps it back to the name it was looked up with.
                    engines.put(pde, pde);
                    engineFullNames.put(pde, objs[i]);
                }
            }
            
            if (indiv)
            {
                // Dispatch the files mapped to each engine ...
                Object[] obj = engines.values().toArray();
                if ((obj != null) && (obj.length > 0))
                {
                    for (int i = 0; i < obj.length; i++)
                    {
                        PrinterDriverEngine pde = (PrinterDriverEngine) obj[i];

                        // Set the system property before firing off the engine ...
                        String name = (String) engineFullNames.get(pde);
                        // The property is process-wide, and each dispatch overwrites it before the
                        // printFiles call that follows.
                        System.setProperty(PrinterDriverLauncherEngine.LAUNCH_ENGINE, name);

                        // Get the actual set of files that should be mapped to
                        // this engine ...
                        ArrayList al = new ArrayList();
                        ArrayList tl = new ArrayList();
                        
                        // Collects the images mapped to this engine and marks them as handled.
                        for (int z = 0; z < files.length; z++)
                        {
                            em = (EngineMapping) textMappings.get(String.valueOf(z));
                            
                            if ((em != null) && (name.equals(em.getEngineName())))
                            {
                                al.add(files[z]);
                                tl.add(textFiles[z]);
                                handledFiles.add(files[z]);
                            }
                        }
                        
                        String[] fs = (String[]) al.toArray(new String[0]);
                        
                        if (fs != null)
                        {
                            // Only pass text files if they were passed into this
                            // method call alongside the individual files ...
                            if (getSendTextFiles())
                            {
                                pde.printFiles(fs, (String[]) tl.toArray(new String[0]), encodeImages,
                                        autoRenameExtension, autoRenameFiles);
                            }
                            else
                            {
                                // Delete the text files before passing on ...
                                if (textFiles != null)
                                {
                                    // When text files are not sent, only the text files for fs
                                    // are deleted. Deletion errors are ignored.
                                    for (int z = 0; z < tl.size(); z++)
                                    {
                                        if (tl.get(z) != null)
                                        {
                                            try
                                            {
                                                FileUtility.delete((String) tl.get(z));
                                            }
                                            catch (Throwable t) {}
                                        }
                                    }
                                }
                                
                                // send the true files on to be shipped off from
                                // printer driver pipeline ...
                                pde.printFiles(fs, encodeImages, autoRenameExtension,
                                        autoRenameFiles);
                            }
                        }
                    }
                    
                    // If every file was handled, we are done ...
                    String[] hf = (String[]) handledFiles.toArray(new String[0]);

                    // Each handled image was added exactly once, so equal counts mean every image
                    // went to a mapped engine.
                    if (hf.length == files.length)
                    {
                        return true;
                    }
                    else
                    {
                        // Remove the files already handled by the
                        // mapped engines ...
                        for (int i = 0; i < files.length; i++)
                        {
                            if (files[i] != null)
                            {
                                for (int j = 0; j < hf.length; j++)
                                {
                                    if ((hf[j] != null) && (hf[j].equals(files[i])))
                                    {
                                        // Removing an entry shifts the later ones down, so i is
                                        // stepped back to test the entry that now sits at i. The
                                        // text file at the same index is removed with it to keep
                                        // both arrays parallel.
                                        files = (String[]) ArrayUtility.removeFromArray(
                                                (Object[]) files, i);
                                        
                                        textFiles = (String[]) ArrayUtility.removeFromArray(
                                                (Object[]) textFiles, i);
                                        
                                        i--;
                                        break;
                                    }
                                }
                            }
                        }
                        
                        // Any remaining files are handled below ....
                    }
                }
            }
            else
            {
                // Send all the files to the single mapped engine ...
                Object[] obj = engines.values().toArray();
                // engines holds one entry here, so every file goes to that engine and the method
                // returns without showing a dialog.
                if ((obj != null) && (obj.length > 0))
                {
                    PrinterDriverEngine pde = (PrinterDriverEngine) obj[0];
                    String name = (String) engineFullNames.get(pde);
                    System.setProperty(PrinterDriverLauncherEngine.LAUNCH_ENGINE, name);

                    // Only pass text files if they were passed into this
                    // method call alongside the individual files ...
                    if (getSendTextFiles())
                    {
                        pde.printFiles(files, textFiles, encodeImages, autoRenameExtension,
                                autoRenameFiles);
                    }
                    else
                    {
                        // Delete the text files before passing on ...
                        if (textFiles != null)
                        {
                            for (int z = 0; z < textFiles.length; z++)
                            {
                                if (textFiles[z] != null)
                                {
                                    try
                                    {
                                        FileUtility.delete(textFiles[z]);
                                    }
                                    catch (Throwable t) {}
                                }
                            }
                        }
                        
                        // send the true files on to be shipped off from
                        // printer driver pipeline ...
                        pde.printFiles(files, encodeImages, autoRenameExtension,
                                autoRenameFiles);
                    }
                    
                    return true;
                }
            }
        }
        
        // Show a GUI to choose the configuration if one is available ...
        if (!GUIUtility.isHeadless())
        {
            // Whether a GUI may be shown to choose the configuration.
            boolean showgui = getShowGUI();
            
            // single is true for zero or one configured mapping and becomes false when any mapping
            // defines GUI mappings. A single plain choice skips the dialog and falls through to
            // the default mapping.
            boolean single = false;
            
            if ((vals != null) && (vals.length > 0))
            {
                if (vals.length == 1)
                    single = true;
            }
            else
            {
                single = true;
            }
            
            if (vals != null)
            {
                for (int i = 0; i < vals.length; i++)
                {
                    if (vals[i] != null)
                    {
                        GUIMapping[] gm = vals[i].getGUIMappings();
                        if ((gm != null) && (gm.length > 0))
                        {
                            // there is more to show than just a button
                            // to select ...
                            single = false;
                            break;
                        }
                    }
                }
            }

            // The dialog is shown only when getShowGUI is true and there is more than a single
            // plain choice.
            if ((showgui) && (!single))
            {
                guishown = true;

                // Do a lookup in the local or organizational XML file store
                // to see which engines fit the specified printer driver engine
                // object.
                JPanel bigPanel = new JPanel();
                bigPanel.setLayout(new BorderLayout());
                
                JPanel jp = new JPanel();
                jp.setLayout(new BorderLayout());
                
                // Get any text string to display ...
                String labelText = getLabelText();
                if (labelText == null)
                    labelText = "Choose a print configuration:           ";
                
                JLabel ip = new JLabel(labelText);
                jp.add("West", ip);
                
                // Add the choices available to the GUI ...
                JComboBox jcb = new JComboBox();
                // This is the command actionPerformed checks for, so choosing an entry rebuilds
                // the GUI mapping panel inside bigPanel.
                jcb.setActionCommand("engine_mapping");
                jcb.addActionListener(this);

                // Force display of the available engine names as either objects
                // or simple mappings between localized values and the engine
                // classes themselves ...
                if ((vals != null) && (vals.length > 0))
                {
                    for (int i = 0; i < vals.length; i++)
                        if (vals[i] != null)
                            jcb.addItem(vals[i]);
                }
                else
                {
                    // No mappings, so list the printer driver engines found
                    // in the XML directory ...
                    try
                    {
                        String[] names = getLocalPrinterDriverEngineNames();
                        if (names != null)
                        {
                            for (int i = 0; i < names.length; i++)
                            {
                                if (names[i] != null)
                                {
                                    jcb.addItem(names[i]);
                                }
                            }
                        }
                    }
                    catch (Throwable dre)
                    {
                        throw new DataResourceException(dre.getMessage(), dre);
                    }
                }
                
                jp.add("East", jcb);
                
                bigPanel.add("North", jp);
                
                JScrollPane jsp = new JScrollPane(bigPanel);
                // Fixed initial size. actionPerformed resizes the dialog afterwards.
                jsp.setPreferredSize(new Dimension(500, 250));

                JOptionPane c = new JOptionPane();
                
                String[] buttons = { "Ok", "Cancel" };
                c.setOptions(buttons);
                
                if ((buttons.length > 0) && (buttons[0] != null))
                    c.setInitialValue(buttons[0]);
                
                c.setMessage(jsp);
    
                JDialog jd = c.createDialog(null, "Printer Driver Engine");
    
                // setSelectedIndex always fires an action event, and by now the combo box sits
                // inside the dialog. actionPerformed therefore builds the panel for the first
                // entry before the dialog is shown.
                jcb.setSelectedIndex(0);
                
                jd.invalidate();
                jd.validate();
                
                jd.setModal(true);
                GUIUtility.setAlwaysOnTop(jd, true);
                jd.setVisible(true);
    
                Object o = c.getValue();
                jd.dispose();
    
                String name = null;
                
                if (o != null)
                {
                    if (o.equals(buttons[0]))
                    {
                        // Launch name ...
                        Object ob = jcb.getSelectedItem();
                        
                        // LAUNCH_TEXT is set only when an engine mapping was chosen. A bare name
                        // sets LAUNCH_ENGINE alone.
                        if (ob instanceof EngineMapping)
                        {
                            EngineMapping sv = (EngineMapping) ob;
                            name = sv.getEngineName();
                            System.setProperty(PrinterDriverLauncherEngine.LAUNCH_TEXT, 
                                    sv.getText());
                            System.setProperty(PrinterDriverLauncherEngine.LAUNCH_ENGINE, name);
                        }
                        else if (ob instanceof String)
                        {
                            name = ob.toString();
                            System.setProperty(PrinterDriverLauncherEngine.LAUNCH_ENGINE, name);
                        }
                        
                        try
                        {
                            String n = null;
                            
                            // A bare name is resolved inside the XML directory. A name that
                            // already contains a slash or backslash is used as a path.
                            if ((name.indexOf("\\") < 0) && (name.indexOf("/") < 0))
                                n = XMLEngine.getXMLDirectory() + File.separator + name;
                            else
                                n = name;
                            
                            PrinterDriverEngine pde = (PrinterDriverEngine)
                                EngineRegistry.getEngine(n);
                            
                            if (pde == null)
                            {
                                try
                                {
                                    pde = new PrinterDriverEngine(n);
                                    
                                    // Add our import listener to the
                                    // printer driver engine so that
                                    // we know whenever it completely
                                    // imports files ...
                                    pde.addImportListener(this);
                                }
                                catch (InitializeException ie)
                                {
                                    throw new DataResourceException(ie.getMessage(), ie);
                                }
                            }
                            else
                            {
                                pde.restart();
                            }
                            
                            pde.printFiles(files, textFiles, encodeImages, 
                                    autoRenameExtension, autoRenameFiles);
                            
                            return true;
                        }
                        catch (IOException ioe)
                        {
                            throw new DataResourceException(ioe.getMessage(), ioe);
                        }
                    }
                    else if (o.equals(buttons[1]))
                    {
                        return false;
                    }
                }
            }
        }
        
        if (!guishown)
        {
            // no GUI was shown ... use the default engine mapping
            // in the configurations provided ...
            EngineMapping em = getDefaultEngineMapping();
            if (em != null)
            {
                
                // The default mapping's engine name is used as given, without resolving it against
                // the XML directory as the dialog choice is.
                String name = em.getEngineName();
                System.setProperty(PrinterDriverLauncherEngine.LAUNCH_TEXT, em.getText());
                System.setProperty(PrinterDriverLauncherEngine.LAUNCH_ENGINE, name);

                PrinterDriverEngine pde = (PrinterDriverEngine)
                    EngineRegistry.getEngine(name);
                
                if (pde == null)
                {
                    try
                    {
                        pde = new PrinterDriverEngine(name);
                        // Add our import listener to the
                        // printer driver engine so that
                        // we know whenever it completely
                        // imports files ...
                        pde.addImportListener(this);
                    }
                    catch (InitializeException ie)
                    {
                        throw new DataResourceException(ie.getMessage(), ie);
                    }
                }
                else
                {
                    pde.restart();
                }
                
                pde.printFiles(files, textFiles, encodeImages, 
                        autoRenameExtension, autoRenameFiles);
                
                return true;
            }
            else
            {
                // Thrown when no dialog was shown and there is no default mapping to fall back on.
                throw new DataResourceException("No default engine mapping was "
                        + "specified and GUI cannot be shown to choose configuration.");
            }
        }
        
        return false;
    }
    
    /**
     * Lists the printer driver engine configurations found in the XML directory. Returns null
     * rather than an empty array when none is found.
     */
    private static String[] getLocalPrinterDriverEngineNames()
    		throws DataResourceException, IOException
    {
        String xmlDir = XMLEngine.getXMLDirectory();
        
        // All of the files in the directory should represent complete and
        // valid engines of one sort or another, 
        String[] names = null;
        
        File[] fs = FileUtility.getFiles(xmlDir);
        if (fs != null)
        {
            for (int i = 0; i < fs.length; i++)
            {
                // Keep the readable XML files holding a printer driver
                // engine initializer ...
                try
                {
                    // The ".xml" test is a substring check on the lower-cased name, so "a.XML.bak"
                    // also qualifies. Files that fail to read or parse are skipped silently.
                    if ((fs[i] != null) && (fs[i].isFile())
                            && (fs[i].canRead())
                            && (fs[i].getName().toLowerCase().indexOf(".xml") >= 0))
                    {
                        EngineInitializer ei = XMLEngine.getEngineInitializerFromXMLFile(
                                fs[i].getCanonicalPath());
                        
                        // Only files whose initializer is a PrinterDriverEngineInitializer are
                        // listed.
                        if (ei instanceof PrinterDriverEngineInitializer)
                        {
                            if (names == null)
                                names = new String[0];
                            
                            names = (String[]) ArrayUtility.incrementArraySize(names);
                            
                            // Use the full path of the file without its
                            // extension ...
                            String fileName = FileUtility.getFilePath(fs[i].getCanonicalPath());
                            fileName = fileName + File.separator
                            		+ FileUtility.getFileName(fs[i].getCanonicalPath(), false);
                            names[(names.length - 1)] = fileName;
                        }
                    }
                }
                catch (Throwable t) {}
            }
        }
        
        return names;
    }

    /**
     * Main method to invoke the engine for the given input file.
     * 
     * @param args The various arguments to use in order to control the
     * behavior of the engine.
     */
    public static void main(String[] args)
    {
        // Any failure is logged and shown in an error dialog; main does not rethrow.
        try
        {
            // Set the name of the working directory as the XMLEngine default
            // directory ...
            XMLEngine.setXMLDirectory(FileUtility.getWorkingDirectory());
            
            // Always call the Skin Look and Feel initializers as necessary
            SkinLookAndFeelObject.init();
            
            // With no arguments, the default launcher engine's settings are shown, then the
            // process exits with status 0.
            if ((args == null) || (args.length < 1))
            {
                // No engine name given ... show the settings of the
                // default engine and exit afterwards.
                String[] defaultName = new String[] { "Printer Driver Launcher Engine", "-settings" };
                PrinterDriverLauncherEngine.main(defaultName);

                // Exit after finishing the GUI screen ...
                System.exit(0);
            }
            
            // A single argument is taken as an engine name, and its settings are shown before
            // exiting. The recursion ends because the nested call passes two arguments.
            if (args.length == 1)
            {
                // Only an engine name given ... show its settings and
                // exit afterwards.
                String[] defaultName = new String[] { args[0], "-settings" };
                PrinterDriverLauncherEngine.main(defaultName);

                // Exit after finishing the GUI screen ...
                System.exit(0);
            }

            // Override the product being produced ...
            LicenseEngine.mp = "pde";

            // Set the product version used for licensing ...
            LicenseEngine.productVersion = PrinterDriverEngine.getVersion();

            // Override the default XMLEngine location with the canonical
            // pathname to resolve the proper XML when the engine is created.
            String np = XMLEngine.getEngineXMLFullPathName(args[0]);
            // The XML directory is switched to the path resolved from the engine argument before
            // the engine is constructed, so its configuration is read from there.
            XMLEngine.setXMLDirectory(np);
            
            // Set the main application log file name to something nice and clean
            String lftmp = XMLEngine.getXMLDirectory() + File.separator
                    + "logs" + File.separator + "main" + ".log";
            // main.log is opened before the engine is built so construction messages are logged.
            // It is replaced by a log named after the engine once that name is known.
            Log.initialize(lftmp);
            
            PrinterDriverLauncherEngine ie = new PrinterDriverLauncherEngine(args[0]);

            // Override the log file name
            String lf = XMLEngine.getXMLDirectory() + File.separator + "logs"
                    + File.separator + ie.getName() + ".log";
            Log.initialize(lf);
            
            // Delete the first argument now that we are done with it ...
            args = (String[]) ArrayUtility.removeFromArray(args, 0);
            
            // Parse options as necessary ...
            boolean showSettings = false;
            
            // Only the first -settings is honoured and removed. The remaining arguments are
            // treated as file paths.
            for (int i = 0; i < args.length; i++)
            {
                String v = args[i];
                
                if ((v != null) && (v.equalsIgnoreCase("-settings")))
                {
                    // show the settings GUI and exit after configuration ...
                    showSettings = true;
                    
                    // remove the elements from any array as is necessary ...
                    args = (String[]) ArrayUtility.removeFromArray(args, i);
                    break;
                }
            }
            
            if (showSettings)
            {
                // override any built-in methods or actions, and just simply
                // show the program settings
                ie.showSettings();
                
                return;
            }
                        
            if (args.length > 0)
            {
                // Use the command line argument style scheme and act
                // or process everything according to ...
                if (args.length > 0)
                {
                    String[] files = new String[args.length];
                    
                    // Missing paths and directories are dropped. If none remain, launch receives
                    // an empty array rather than null.
                    for (int i = 0; i < files.length; i++)
                    {
                        File f = new File(args[i]);
                        if ((f.exists()) && (!f.isDirectory()))
                            files[i] = args[i];
                        else
                            files[i] = null;
                    }
                    
                    // Keep only the files that exist ...
                    String[] newArray = new String[0];
                    for (int i = 0; i < files.length; i++)
                    {
                        if (files[i] != null)
                        {
                            newArray = (String[]) ArrayUtility.incrementArraySize(newArray);
                            newArray[newArray.length - 1] = files[i];
                        }
                    }
                    
                    files = newArray;
                    
                    ie.launch(files);
                }
            }
            else
            {
                ie.launch(null);
            }
        }
        catch (Throwable t)
        {
            Engine.log(t);
            GUIEngine.showFriendlyErrorDialog(t, "the ES Printer Driver Launcher Engine");
        }
    }
}
