/*
 * An abstract base for import engines, built on DistributedEngine, that keeps a list of
 * ImportListeners and uses an ImportEngineInitializer by default. The list is read, replaced and
 * extended under a lock on the engine. Subclasses implement importFiles, and the two-argument form
 * passes only the file names on to it.
 */
package com.brivolor.storage;

import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.ArrayUtility;

public abstract class ImportEngine
                   extends DistributedEngine
{
    /**
     * Null until the first listener is set or added; every access in this class synchronizes on
     * the engine.
     */
    ImportListener importListeners[] = null;

    public ImportEngine()
    {
        super();
    }

    public ImportEngine(String mUID)
           throws InitializeException
    {
        super(mUID);
    }

    public ImportEngine
    (
        String mUID,
        String xmlString
    )
    throws InitializeException
    {
        super(mUID, xmlString);
    }

     public ImportEngine
    (
        String mUID,
        DistributedEngineInitializer mInitializer
    )
    throws InitializeException
    {
        super(mUID, mInitializer);
    }

    /**
     * Supplies an ImportEngineInitializer for the given id when no other initializer is provided.
     */
    protected EngineInitializer getDefaultEngineInitializer
    (
        String mUID
    )
    throws InitializeException
    {
        return new ImportEngineInitializer(mUID);
    }

    protected void initializeCallback()
    throws InitializeException
    {

    }

    public ImportListener[] getImportListeners()
    {
        synchronized (this)
        {
            return importListeners;
        }
    }

    /**
     * Stores the given array itself, so later changes to the caller's array show through here.
     */
    public void setImportListeners(ImportListener values[])
    {
        synchronized (this)
        {
            importListeners = values;
        }
    }

    /**
     * Appends a listener under the engine's lock. A null listener is ignored, and one equal to a
     * listener already in the list is not added again. Otherwise the array is replaced by a larger
     * one from ArrayUtility, or by a one-element array when none exists, and the new listener goes
     * in its last slot.
     */
    public void addImportListener(ImportListener value)
    {
        synchronized (this)
        {
            if (value == null)
                return;

            ImportListener values[] = null;

            if (importListeners != null)
            {
                // Check for existence of the item in the list
                for (int i = 0; i < importListeners.length; i++)
                {
                    if (importListeners[i] != null)
                    {
                        if (importListeners[i].equals(value))
                        {
                            return;
                        }
                    }
                }

                values =
                    (ImportListener [])
                        ArrayUtility.incrementArraySize(importListeners);
            }
            else
            {
                values =
                    new ImportListener[1];
            }

            values[values.length - 1] = value;

            importListeners = values;
        }

    }


    /**
     * Imports the files; what is returned is named by each engine.
     */
    public abstract String[] importFiles(String fileNames[])
    throws DataResourceException;

    /**
     * Imports the files with their text companions; engines that keep no companions import the
     * files alone.
     */
    public String[] importFiles(String fileNames[], String textFiles[])
    throws DataResourceException
    {
        return importFiles(fileNames);
    }

    public static String getVersion()
    {
        return "1.0.1";
    }

}
