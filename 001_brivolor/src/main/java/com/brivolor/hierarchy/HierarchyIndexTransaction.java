/*
 * Groups an array of per-level transactions with an array of object ids, a string index id and a
 * keepObjectContainerStructure flag that defaults to false. setId tags ids with code 18.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyIndexTransaction extends HierarchyDistributedObject
{
    private HierarchyIndexLevelTransaction[] indexLevelTransactions = null;
    /**
     * Typed String, unlike the Id-typed indexId in HierarchyIndexLevel.
     */
    private String indexId = null;
    private Id[] objectIds = null;
    private boolean keepObjectContainerStructure = false;

    public HierarchyIndexTransaction() { this(null); }
    public HierarchyIndexTransaction(Id id) { this(id, null); }
    public HierarchyIndexTransaction(Id id, String name) { this.setId(id); this.setName(name); }

    /**
     * Named IndexLevels, but these accessors read and write indexLevelTransactions, and the array
     * is kept by reference.
     */
    public HierarchyIndexLevelTransaction[] getIndexLevels() { return indexLevelTransactions; }
    public void setIndexLevels(HierarchyIndexLevelTransaction[] values) { indexLevelTransactions = values; }
    public Id[] getObjectIds() { return objectIds; }
    public void setObjectIds(Id[] values) { objectIds = values; }
    public String getIndexId() { return indexId; }
    public void setIndexId(String value) { indexId = value; }
    public boolean getKeepObjectContainerStructure() { return keepObjectContainerStructure; }
    public void setKeepObjectContainerStructure(boolean value) { keepObjectContainerStructure = value; }
    
    public void setId(Id value) { super.setId(value); if (value != null) value.setType(18); }
}
