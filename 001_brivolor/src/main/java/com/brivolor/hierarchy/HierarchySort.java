package com.brivolor.hierarchy;

import com.brivolor.data.Id;

import java.io.Serializable;

/**
 * Wraps a HierarchyObject and provides a toString method, based on the
 * object's id, that can be used as a sort key.
 */
public class HierarchySort implements Serializable
{
    private HierarchyObject item = null;
    
    /**
     * Default constructor for the class.  Calls <CODE>this(null)</CODE>
     */
    public HierarchySort()
    {
        this(null);
    }
    
    /**
     * Constructor for the class.  Sets the object to be sorted by toString
     * which is basically just the toString of the id.
     */
    public HierarchySort(HierarchyObject item)
    {
        // The item is held by reference, and the key is rebuilt on every call, so changing the
        // item's id changes its key.
        this.item = item;
    }

    /**
     * Builds the key for the item.  This corresponds to the id.
     * @return String The key associated with the HierarchySort object
     */
    public String toString()
    {
        // A null item or id yields the empty key. It compares below every non-empty string, so
        // such items sort first and tie with one another.
        String keyString = "";
        
        if(item != null)
        {
            Id id = this.item.getId();
            if(id != null)
            {
                keyString = id.toString();
            }
        }
        
        return(keyString);
    }
    
    /**
     * Returns the item associated with the sorted key
     * @return HierarchyObject The associated item
     */
    public HierarchyObject getItem()
    {
        return(item);
    }
    
}
