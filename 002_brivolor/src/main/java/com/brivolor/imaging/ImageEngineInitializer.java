package com.brivolor.imaging;

import com.brivolor.distributed.DistributedEngineInitializer;

/**
 * EngineInitializer for ImageEngine, which has no settings of its own.
 */
public class ImageEngineInitializer extends DistributedEngineInitializer
{
    /**
     * Constructor of ImageEngineInitializer.
     * 
     * @param engineName The name of the EngineInitializer.
     */
    public ImageEngineInitializer(String engineName)
    {
        super(engineName);
    }
}
