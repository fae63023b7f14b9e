package com.brivolor.io.memory;

import java.io.Serializable;

/**
 * A lock held by a source on an id since a start time.
 */
public class LockItem implements Serializable
{
    static final long serialVersionUID = 1L;

    private Serializable source = null;

    private String item = null;

    private long startTime = 0;

    private boolean done = false;

    public LockItem(Serializable _source, String _item, long _startTime)
    {
        source = _source;
        item = _item;
        startTime = _startTime;
    }

    public Serializable getSource()
    {
        return source;
    }

    /**
     * @return The id that is locked.
     */
    public String getItem()
    {
        return item;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long value)
    {
        startTime = value;
    }

    public boolean isDone()
    {
        return done;
    }

    public void setDone(boolean value)
    {
        done = value;
    }
}
