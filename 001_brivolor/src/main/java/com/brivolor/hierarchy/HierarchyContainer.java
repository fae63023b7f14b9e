/*
 * Models a container node in the hierarchy. Every constructor overload funnels into the
 * four-argument constructor, which sets id, name, parent and children through the setters, so the
 * overridden setId tags the id. Besides its tree links, it holds a container type, an optional
 * reference to another container and a keyword-value array that addKeywordValue grows one slot per
 * call.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.io.ArrayUtility;

public class HierarchyContainer extends HierarchyDistributedObject
{
    /**
     * If instances are serialized, this fixed value keeps older serialized forms readable after
     * compatible field changes.
     */
    static final long serialVersionUID = -609538163794342628L;

    private HierarchyContainerType containerType = null;
    private HierarchyKeywordValue[] keywordValues = null;
    private HierarchyContainer reference = null;

    public HierarchyContainer() { this(null); }
    public HierarchyContainer(Id id) { this(id, null); }
    public HierarchyContainer(Id id, String name) { this(id, name, null); }
    public HierarchyContainer(Id id, String name, HierarchyObject parent) { this(id, name, parent, null); }
    
    public HierarchyContainer(Id id, String name, HierarchyObject parent, HierarchyObject[] children)
    {
        this.setId(id);
        this.setName(name);
        this.setParent(parent);
        this.setChildren(children);
    }

    /**
     * Runs the inherited setter first, then calls setType(Id.CONTAINER) on the caller's own Id
     * object; a null id is stored with no tag.
     */
    public void setId(Id value) { super.setId(value); if (value != null) value.setType(Id.CONTAINER); }
    public HierarchyContainerType getContainerType() { return containerType; }
    public void setContainerType(HierarchyContainerType value) { containerType = value; }
    public HierarchyContainer getReference() { return reference; }
    public void setReference(HierarchyContainer value) { reference = value; }
    public HierarchyKeywordValue[] getKeywordValues() { return keywordValues; }
    public void setKeywordValues(HierarchyKeywordValue[] values) { keywordValues = values; }
    /**
     * Relies on incrementArraySize returning a HierarchyKeywordValue array one slot longer with
     * the old entries kept. With two values already present, obj lands at index 2. A null array
     * starts from length zero, giving a one-element array. A null obj is appended as null.
     */
    public void addKeywordValue(HierarchyKeywordValue obj)
    {
        HierarchyKeywordValue[] hos = keywordValues;
        
        // Get a new array.
        if (hos == null) hos = new HierarchyKeywordValue[0];
        hos = (HierarchyKeywordValue[])ArrayUtility.incrementArraySize(hos);
        
        // Update last entry.
        hos[hos.length - 1] = obj;
        
        // Update object.
        this.setKeywordValues(hos);
    }
}
