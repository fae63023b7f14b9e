/*
 * Describes one level of an index: the id of an index, the container type used at the level, a
 * control type, and the same visibility, search and name-override flags and rule or event ids that
 * HierarchyIndex has. All are plain fields with no checks between them.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyIndexLevel extends HierarchyDistributedObject
{
    /**
     * Unlike the other fields it has no initializer, but as an object field it is still null until
     * setIndexId runs.
     */
    private Id indexId;
    private HierarchyContainerType containerType = null;
    private HierarchyControlType controlType = null;
    private boolean visible = true;
    private boolean searchEnabled = true;
    private boolean containerNameOverride = false;
    private Id searchRuleId = null;
    private Id duplicateRuleId = null;
    private Id afterIndexEventId = null;

    public HierarchyIndexLevel() { this(null); }
    public HierarchyIndexLevel(Id id) { this(id, null); }
    public HierarchyIndexLevel(Id id, String name) { this.setId(id); this.setName(name); }

    /**
     * Tags the caller's Id with code 7 after the inherited setter; constructors route through
     * here.
     */
    public void setId(Id value) { super.setId(value); if (value != null) value.setType(7); }
    public HierarchyContainerType getContainerType() { return containerType; }
    public void setContainerType(HierarchyContainerType value) { containerType = value; }
    public HierarchyControlType getControlType() { return controlType; }
    public void setControlType(HierarchyControlType value) { controlType = value; }
    /**
     * Shares controlType with setControlType, so the last of the two calls decides what
     * getControlType returns.
     */
    public void setDynamicContainerType(HierarchyControlType value) { controlType = value; }
    
    public boolean getVisible() { return visible; }
    public void setVisible(boolean value) { visible = value; }
    public boolean getSearchEnabled() { return searchEnabled; }
    public void setSearchEnabled(boolean value) { searchEnabled = value; }
    public boolean getContainerNameOverride() { return containerNameOverride; }
    public void setContainerNameOverride(boolean value) { containerNameOverride = value; }
    public Id getSearchRuleId() { return searchRuleId; }
    public void setSearchRuleId(Id value) { searchRuleId = value; }
    public Id getDuplicateRuleId() { return duplicateRuleId; }
    public void setDuplicateRuleId(Id value) { duplicateRuleId = value; }
    public Id getAfterIndexEventId() { return afterIndexEventId; }
    public void setAfterIndexEventId(Id value) { afterIndexEventId = value; }
    /**
     * Holds only an Id, not a HierarchyIndex object.
     */
    public Id getIndexId() { return indexId; }
    public void setIndexId(Id value) { indexId = value; }
}
