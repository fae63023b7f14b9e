package com.brivolor.io.memory;

import com.brivolor.engine.Initializer;

/**
 * Configures a <code>MemoryResource</code>: a growable map (the default) or a fixed-size
 * <code>LockPoolMap</code> of the initial size.
 */
public class MemoryResourceInitializer extends Initializer
{
    static final long serialVersionUID = 1L;

    private boolean growable = true;

    private int initialSize = 16;

    public boolean isGrowable()
    {
        return growable;
    }

    public int getInitialSize()
    {
        return initialSize;
    }
}
