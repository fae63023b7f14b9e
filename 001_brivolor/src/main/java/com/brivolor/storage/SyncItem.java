/*
 * Serializable record of one file or folder in a synchronization, holding its file name, id,
 * last-modified text, size and MD5 sum; toString joins the id and the file name.
 */
package com.brivolor.storage;

import java.io.Serializable;

/**
 * This class contains information about a file or folder taking part in a synchronization:
 * its file name, id, last modification, size and MD5 sum.
 */
public class SyncItem implements Serializable
{

   private static final long serialVersionUID = 6464863911006218473L;

   private String fileName = null;
    private String id = null;
    /**
     * Kept as text and never parsed here, so its format is whatever the caller supplies.
     */
    private String lastModified = null;
    private long size = 0L;
    /**
     * Not filled by the four-argument constructor; it stays null until setMD5Sum is called.
     */
    private String md5Sum = null;
    
    public SyncItem()
    {
        
    }
    
    public SyncItem(String fileName, String id, String lastModified, long size)
    {
       setFileName(fileName);
       setId(id);
       setLastModified(lastModified);
       setSize(size);
    }
    
    public String getFileName()
    {
        return this.fileName;
    }
    
    public void setFileName(String value)
    {
        this.fileName = value;
    }
    
    public String getId()
    {
        return this.id;
    }
    
    public void setId(String value)
    {
        this.id = value;
    }

    public String getLastModified()
    {
        return this.lastModified;
    }
    
    public void setLastModified(String value)
    {
        this.lastModified = value;
    }

    public long getSize()
    {
        return this.size;
    }
    
    public void setSize(long value)
    {
        this.size = value;
    }
    
    public String getMD5Sum()
    {
        return this.md5Sum;
    }
    
    public void setMD5Sum(String value)
    {
        this.md5Sum = value;
    }
    
    @Override
    public String toString()
    {
       // For id 42 and file name a.txt this gives 42-a.txt; a null field prints as null.
       return this.id + "-" + this.fileName;
    }
}
