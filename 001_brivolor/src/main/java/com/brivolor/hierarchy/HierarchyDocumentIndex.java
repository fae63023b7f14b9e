/*
 * Carries the configuration of one document index as plain fields. These are a static folder, an
 * ordered array of folder indexes, the allowed folder types, a control type, several flags, and
 * the ids of a related search rule, duplicate rule and after-index event. Each setter stores its
 * argument directly, so a passed array is shared with the caller, not copied. The overridden setId
 * tags any non-null id as a document index.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

/**
 * DocumentIndexes define or redeclare the folder structure of portions of
 * the data Hierarchy.  This class provides the static folder for the index,
 * the hierarchy of folder indexes that should be followed,
 * and the allowed folder types that can be defined under
 * the hierarchy.
 */
public class HierarchyDocumentIndex extends HierarchyDistributedObject {
	
	private HierarchyFolder staticFolder = null;
	private HierarchyFolderIndex [] hierarchy = null;
	private HierarchyFolderType [] allowedFolderTypes = null;
	private HierarchyControlType controlType = null;
	/**
	 * Defaults: the index starts visible and searchable, and folder-name override starts off.
	 */
	private boolean visible = true;
	private boolean searchEnabled = true;
	private boolean folderNameOverride = false;
	/**
	 * The search rule, duplicate rule and after-index event are held only by Id. The static folder
	 * and control type, by contrast, are held as objects.
	 */
	private Id searchRuleId = null;
	private Id duplicateRuleId = null;
	private Id afterDocumentIndexEventId = null;
	private boolean keywordSharingEnabled = false;
	
	public HierarchyDocumentIndex() {
		this(null);
	}
	
	public HierarchyDocumentIndex(Id id) {
		this(id, null);
	}
	
	public HierarchyDocumentIndex(Id id, String name) {
		setId(id);
		setName(name);
	}
	
	public HierarchyFolderType [] getAllowedFolderTypes() {
		return allowedFolderTypes;
	}
	
	public void setAllowedFolderTypes(HierarchyFolderType [] value) {
		allowedFolderTypes = value;
	}
	
	public HierarchyFolderIndex [] getHierarchy() {
		return hierarchy;
	}
	
	public void setHierarchy(HierarchyFolderIndex [] value) {
		hierarchy = value;
	}
	
    public void setId(Id value) {
    	super.setId(value);
    	if (value != null) value.setType(Id.DOCUMENT_INDEX);
    }
    
    public HierarchyFolder getStaticFolder() {
    	return staticFolder;
    }
    
    public void setStaticFolder(HierarchyFolder value) {
    	staticFolder = value;
    }
    
    public HierarchyControlType getControlType() {
    	return controlType;
    }
    
    public void setControlType(HierarchyControlType value) {
    	controlType = value;
    }
    
    public boolean getVisible() {
    	return visible;
    }
    
    public void setVisible(boolean value) {
    	visible = value;
    }
    
    public boolean getSearchEnabled() {
    	return searchEnabled;
    }
    
    public void setSearchEnabled(boolean value) {
    	searchEnabled = value;
    }
    
    public boolean getFolderNameOverride() {
    	return folderNameOverride;
    }
    
    public void setFolderNameOverride(boolean value) {
    	folderNameOverride = value;
    }
    
    public Id getSearchRuleId() {
    	return searchRuleId;
    }
    
    public void setSearchRuleId(Id value) {
    	searchRuleId = value;
    }
    
    public Id getDuplicateRuleId() {
    	return duplicateRuleId;
    }
    
    public void setDuplicateRuleId(Id value) {
    	duplicateRuleId = value;
    }
    
    /**
     * This getter and its setter are named for the after-index event, while the field they share
     * is named afterDocumentIndexEventId; both read and write that same value.
     */
    public Id getAfterIndexEventId() {
    	return afterDocumentIndexEventId;
    }
    
    public void setAfterIndexEventId(Id value) {
    	afterDocumentIndexEventId = value;
    }
    
    public boolean getKeywordSharingEnabled() {
    	return keywordSharingEnabled;
    }
    
    public void setKeywordSharingEnabled(boolean value) {
    	keywordSharingEnabled = value;
    }
    
}
