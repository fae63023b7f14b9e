/*
 * Pairs one container with one index level; both references start null and are set independently,
 * and setId tags the id with code 14.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyIndexLevelContainer extends HierarchyDistributedObject
{
    private HierarchyContainer container = null;
    private HierarchyIndexLevel indexLevel = null;

    public HierarchyIndexLevelContainer() { this(null); }
    public HierarchyIndexLevelContainer(Id id) { this(id, null); }
    public HierarchyIndexLevelContainer(Id id, String name) { this.setId(id); this.setName(name); }

    public void setId(Id value) { super.setId(value); if (value != null) value.setType(14); }
    
    public HierarchyContainer getContainer() { return container; }
    public void setContainer(HierarchyContainer value) { container = value; }
    public HierarchyIndexLevel getIndexLevel() { return indexLevel; }
    public void setIndexLevel(HierarchyIndexLevel value) { indexLevel = value; }
}
