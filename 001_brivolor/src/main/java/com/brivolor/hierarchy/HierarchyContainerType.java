/*
 * Describes a kind of container with plain fields and no checks between them: the container type
 * ids it allows, the keyword types it carries, an optional dynamic name, and capture and index
 * flags that both default to false.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyContainerType extends HierarchyDistributedObject
{
    /**
     * Held as ids rather than as HierarchyContainerType objects, unlike keywordTypes, and null
     * until set.
     */
    private Id[] allowedContainerTypeIds = null;
    private HierarchyKeywordType[] keywordTypes = null;
    private HierarchyDynamicName dynamicName = null;
    private boolean captureUse = false;
    private boolean indexUse = false;

    public HierarchyContainerType() { this(null); }
    public HierarchyContainerType(Id id) { this(id, null); }
    public HierarchyContainerType(Id id, String name) { this.setId(id); this.setName(name); }

    public Id[] getAllowedContainerTypeIds() { return allowedContainerTypeIds; }
    public void setAllowedContainerTypeIds(Id[] values) { allowedContainerTypeIds = values; }

    public HierarchyKeywordType[] getKeywordTypes() { return keywordTypes; }
    public void setKeywordTypes(HierarchyKeywordType[] values) { keywordTypes = values; }
    
    public HierarchyDynamicName getDynamicName() { return dynamicName; }
    public void setDynamicName(HierarchyDynamicName value) { dynamicName = value; }
    
    public void setCaptureUse(boolean value) { captureUse = value; }
    public boolean getCaptureUse() { return captureUse; }
    
    public void setIndexUse(boolean value) { indexUse = value; }
    public boolean getIndexUse() { return indexUse; }
    
    /**
     * Stamps type code 5 onto the caller's Id after the inherited setter runs. The constructors
     * call this, so an id given at construction is tagged too.
     */
    public void setId(Id value) { super.setId(value); if (value != null) value.setType(5); }
}
