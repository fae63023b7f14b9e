package com.brivolor.io.memory;

import java.io.Serializable;

/**
 * An entry of a <code>MemoryResource</code>: the object, its id and its place in the insertion
 * order.
 */
public class MemoryResourceItem implements Serializable
{
    static final long serialVersionUID = 1L;

    private String id = null;

    private Serializable object = null;

    private int cacheId = 0;

    public MemoryResourceItem(String _id, Serializable _object)
    {
        id = _id;
        object = _object;
    }

    public Object getObject()
    {
        return object;
    }

    public int getCacheId()
    {
        return cacheId;
    }

    public void setCacheId(int value)
    {
        cacheId = value;
    }
}
