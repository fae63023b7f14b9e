package com.brivolor.imaging;

import com.brivolor.distributed.DistributedEngineInitializer;

/**
 * EngineInitializer for ImageAcquisitionEngine.
 */
public class ImageAcquisitionEngineInitializer extends DistributedEngineInitializer
{
    /**
     * The acquisition mode of the scanner.
     */
    private String acquisitionMode = null;
    
    /**
     * The name of the PrinterDriverEngine the acquired images are handed to.
     */
    private String printerDriverEngineName = "Printer Driver Engine";

    /**
     * Constructor of ImageAcquisitionEngineInitializer.
     * 
     * @param engineName The name of the EngineInitializer.
     */
    public ImageAcquisitionEngineInitializer(String engineName)
    {
        super(engineName);
    }
    
    public String getAcquisitionMode()
    {
        return acquisitionMode;
    }
    
    public void setAcquisitionMode(String value)
    {
        acquisitionMode = value;
    }
    
    public String getPrinterDriverEngineName()
    {
        return printerDriverEngineName;
    }
    
    public void setPrinterDriverEngineName(String value)
    {
        printerDriverEngineName = value;
    }
}
