package com.brivolor.storage;

import com.brivolor.distributed.DistributedEngineInitializer;

/**
 * The AuditEngineInitializer class is used to store properties of the AuditEngine.
 */
public class AuditEngineInitializer extends DistributedEngineInitializer
{
    public AuditEngineInitializer()
    {
    }

    public AuditEngineInitializer(String engineName)
    {
        super(engineName);
    }
}
