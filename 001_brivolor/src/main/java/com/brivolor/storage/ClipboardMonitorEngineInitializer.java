package com.brivolor.storage;

import com.brivolor.distributed.DistributedEngineInitializer;

/**
 * EngineInitializer for ClipboardMonitorEngine.
 */
public class ClipboardMonitorEngineInitializer extends DistributedEngineInitializer
{
    
    /**
     * Fixed so that serialized initializers stay readable when the class changes.
     */
    static final long serialVersionUID = 1769393215154720378L;
    
    /**
     * The name of the PrinterDriverEngine.
     */
    private String printerDriverEngineName = "Printer Driver Engine";
    
    /**
     * True by default, so the user is asked before each captured image is processed.
     */
    private boolean confirmClipboardCapture = true;

    /**
     * Constructor of ClipboardMonitorEngineInitializer
     */
    public ClipboardMonitorEngineInitializer()
    {
        
    }
    
    /**
     * Constructor of ClipboardMonitorEngineInitializer.
     * 
     * @param engineName The name of the EngineInitializer.
     */
    public ClipboardMonitorEngineInitializer(String engineName)
    {
        super(engineName);
    }
    
    public String getPrinterDriverEngineName()
    {
        return printerDriverEngineName;
    }
    
    public void setPrinterDriverEngineName(String value)
    {
        printerDriverEngineName = value;
    }
    
    public boolean getConfirmClipboardCapture()
    {
        return confirmClipboardCapture;
    }
    
    public void setConfirmClipboardCapture(boolean value)
    {
        confirmClipboardCapture = value;
    }
    
}
