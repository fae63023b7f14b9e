/*
 * Configures an index with plain fields: an array of index levels, the container types it allows,
 * an optional static container and control type, three flags and three rule or event ids. Flags
 * default to visible and searchable with no container-name override, and every object field starts
 * null. HierarchyIndexLevel carries the same set of flags and ids for each level.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyIndex extends HierarchyDistributedObject
{
    private HierarchyContainer staticContainer = null;
    /**
     * Stored and returned as the same array reference that setHierarchy received, so changes a
     * caller makes to that array show through.
     */
    private HierarchyIndexLevel[] hierarchy = null;
    private HierarchyContainerType[] allowedContainerTypes = null;
    private HierarchyControlType controlType = null;
    /**
     * These three defaults hold until the setters below change them.
     */
    private boolean visible = true;
    private boolean searchEnabled = true;
    private boolean containerNameOverride = false;
    private Id searchRuleId = null;
    private Id duplicateRuleId = null;
    private Id afterIndexEventId = null;

    public HierarchyIndex() { this(null); }
    public HierarchyIndex(Id id) { this(id, null); }
    public HierarchyIndex(Id id, String name) { this.setId(id); this.setName(name); }

    public HierarchyContainerType[] getAllowedContainerTypes() { return allowedContainerTypes; }
    public void setAllowedContainerTypes(HierarchyContainerType[] value) { allowedContainerTypes = value; }

    public HierarchyIndexLevel[] getHierarchy() { return hierarchy; }
    public void setHierarchy(HierarchyIndexLevel[] value) { hierarchy = value;  }
    
    /**
     * Tags the caller's Id with code 6 after the inherited setter; a null id is stored untagged.
     */
    public void setId(Id value) { super.setId(value); if (value != null) value.setType(6); }
    public HierarchyContainer getStaticContainer() { return staticContainer; }
    public void setStaticContainer(HierarchyContainer value) { staticContainer = value; }
    public HierarchyControlType getControlType() { return controlType; }
    public void setControlType(HierarchyControlType value) { controlType = value; }
    /**
     * Writes the same controlType field as setControlType, since there is no separate dynamic
     * container type field. getControlType returns whichever of the two setters ran last.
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
}
