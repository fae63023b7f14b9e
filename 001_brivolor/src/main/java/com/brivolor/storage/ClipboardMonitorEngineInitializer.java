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
     * Whether the tray icon with its Settings, Disable and Shutdown menu is shown.
     */
    private boolean showSystemTrayIcon = true;

    /**
     * Whether the clipboard is emptied once its contents are captured.
     */
    private boolean clearClipboardAfterCapture = false;

    /**
     * Which kinds of clipboard contents are captured besides images.
     */
    private boolean captureHtml = true;
    private boolean captureText = true;
    private boolean captureFiles = true;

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
    
    public boolean getShowSystemTrayIcon()
    {
        return showSystemTrayIcon;
    }
    
    public void setShowSystemTrayIcon(boolean value)
    {
        showSystemTrayIcon = value;
    }
    
    public boolean getClearClipboardAfterCapture()
    {
        return clearClipboardAfterCapture;
    }
    
    public void setClearClipboardAfterCapture(boolean value)
    {
        clearClipboardAfterCapture = value;
    }
    
    public boolean getCaptureHtml()
    {
        return captureHtml;
    }
    
    public void setCaptureHtml(boolean value)
    {
        captureHtml = value;
    }
    
    public boolean getCaptureText()
    {
        return captureText;
    }
    
    public void setCaptureText(boolean value)
    {
        captureText = value;
    }
    
    public boolean getCaptureFiles()
    {
        return captureFiles;
    }
    
    public void setCaptureFiles(boolean value)
    {
        captureFiles = value;
    }
    
}
