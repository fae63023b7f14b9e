package com.brivolor.storage;

import com.brivolor.data.StringPair;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.EngineMapping;

/**
 * The settings of the printer driver launcher engine: the printer driver engine configurations
 * it offers (engine mappings), the one it uses when no choice can be shown, the routing by the
 * text of a print job's text files, and what it writes beside the output files.
 */
public class PrinterDriverLauncherEngineInitializer extends DistributedEngineInitializer
{
    static final long serialVersionUID = 1L;

    /**
     * The configurations offered in the choice dialog.
     */
    private EngineMapping[] engineMappings = null;

    /**
     * The configuration used when no dialog is shown.
     */
    private EngineMapping defaultEngineMapping = null;

    /**
     * The text in front of the choice; null shows "Choose a print configuration:".
     */
    private String labelText = null;

    /**
     * Each pair names the text of an engine mapping and lists the values that, found in a line
     * of a print job's text file, route the job to that mapping.
     */
    private StringPair[] imageTextEngineMappings = null;

    /**
     * Whether each file is routed by its own text file, or all files by the first that matches.
     */
    private boolean imageTextIndividualFiles = false;

    /**
     * Whether the text files go along with the files to the printer driver engine; otherwise
     * they are deleted.
     */
    private boolean sendTextFiles = false;

    /**
     * Whether "<first output file>.xml" is written with the GUI input and the output files.
     */
    private boolean generateXMLFile = false;

    /**
     * Whether that XML also holds the environment.
     */
    private boolean outputEnvironmentVariablesToXML = false;

    /**
     * Whether that XML file joins the output files handed on.
     */
    private boolean passXMLForProcessing = false;

    public PrinterDriverLauncherEngineInitializer()
    {
        super();
    }

    public PrinterDriverLauncherEngineInitializer(String engineName)
    {
        super(engineName);
    }

    public EngineMapping[] getEngineMappings()
    {
        return engineMappings;
    }

    public void setEngineMappings(EngineMapping[] values)
    {
        engineMappings = values;
    }

    public EngineMapping getDefaultEngineMapping()
    {
        return defaultEngineMapping;
    }

    public void setDefaultEngineMapping(EngineMapping value)
    {
        defaultEngineMapping = value;
    }

    public String getLabelText()
    {
        return labelText;
    }

    public void setLabelText(String value)
    {
        labelText = value;
    }

    public StringPair[] getImageTextEngineMappings()
    {
        return imageTextEngineMappings;
    }

    public void setImageTextEngineMappings(StringPair[] values)
    {
        imageTextEngineMappings = values;
    }

    public boolean getImageTextIndividualFiles()
    {
        return imageTextIndividualFiles;
    }

    public void setImageTextIndividualFiles(boolean value)
    {
        imageTextIndividualFiles = value;
    }

    public boolean getSendTextFiles()
    {
        return sendTextFiles;
    }

    public void setSendTextFiles(boolean value)
    {
        sendTextFiles = value;
    }

    public boolean getGenerateXMLFile()
    {
        return generateXMLFile;
    }

    public void setGenerateXMLFile(boolean value)
    {
        generateXMLFile = value;
    }

    public boolean getOutputEnvironmentVariablesToXML()
    {
        return outputEnvironmentVariablesToXML;
    }

    public void setOutputEnvironmentVariablesToXML(boolean value)
    {
        outputEnvironmentVariablesToXML = value;
    }

    public boolean getPassXMLForProcessing()
    {
        return passXMLForProcessing;
    }

    public void setPassXMLForProcessing(boolean value)
    {
        passXMLForProcessing = value;
    }
}
