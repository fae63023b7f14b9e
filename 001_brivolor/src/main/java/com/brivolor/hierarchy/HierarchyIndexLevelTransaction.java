/*
 * Holds data for a single index level: the level itself, its keyword values, and a container name
 * and container id, both given as strings. Every field is null until set, and setId tags ids with
 * code 19.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyIndexLevelTransaction extends HierarchyDistributedObject
{
    private HierarchyIndexLevel indexLevel = null;
    private HierarchyKeywordValue[] keywordValues = null;
    private String containerName = null;
    /**
     * A String rather than an Id, so setId's tagging never touches it and it is kept exactly as
     * given.
     */
    private String containerId = null;

    public HierarchyIndexLevelTransaction() { this(null); }
    public HierarchyIndexLevelTransaction(Id id) { this(id, null); }
    public HierarchyIndexLevelTransaction(Id id, String name) { this.setId(id); this.setName(name); }

    public HierarchyIndexLevel getIndexLevel() { return indexLevel; }
    public void setIndexLevel(HierarchyIndexLevel value) { indexLevel = value; }
    public HierarchyKeywordValue[] getKeywordValues() { return keywordValues; }
    public void setKeywordValues(HierarchyKeywordValue[] values) { keywordValues = values; }
    public String getContainerName() { return containerName; }
    public void setContainerName(String value) { containerName = value; }
    public String getContainerId() { return containerId; }
    public void setContainerId(String value) { containerId = value; }
    
    public void setId(Id value) { super.setId(value); if (value != null) value.setType(19); }
}
