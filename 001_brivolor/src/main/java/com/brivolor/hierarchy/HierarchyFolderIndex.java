/*
 * Configuration record for a folder index: it ties a folder type and a control type to a document
 * index id and optional search-rule, duplicate-rule and after-index-event ids, plus flags for
 * visibility, search, name override, variable depth and keyword sharing. Everything is plain state
 * behind getters and setters; setId, reached from each constructor, marks a non-null Id with the
 * folder-index type.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyFolderIndex extends HierarchyDistributedObject {
	
	/**
	 * Only the Id is kept; the document index object itself is not held here.
	 */
	private Id documentIndexId = null;
	private HierarchyFolderType folderType = null;
	private HierarchyControlType controlType = null;
	/**
	 * visible and searchEnabled start true; the other three flags start false.
	 */
	private boolean visible = true;
	private boolean searchEnabled = true;
	private boolean folderNameOverride = false;
	private boolean variableDepth = false;
	/**
	 * Related rules and events are referenced by Id alone, unlike folderType and controlType,
	 * which are held as objects.
	 */
	private Id searchRuleId = null;
	private Id duplicateRuleId = null;
	/**
	 * Exposed through getAfterIndexEventId and setAfterIndexEventId, whose names drop the word
	 * Document.
	 */
	private Id afterDocumentIndexEventId = null;
	private boolean keywordSharingEnabled = false;
	
	public HierarchyFolderIndex() {
		this(null);
	}

	public HierarchyFolderIndex(Id id) {
		this(id, null);
	}

	public HierarchyFolderIndex( Id id, String name) {
		setId(id);
		setName(name);
	}
	
	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.FOLDER_INDEX);
	}

	public HierarchyFolderType getFolderType() {
		return(folderType);
	}
		
	public void setFolderType(HierarchyFolderType value) {
		folderType = value;
	}

	public HierarchyControlType getControlType() {
		return(controlType);
	}
		
	public void setControlType(HierarchyControlType value) {
		controlType = value;
	}
	
	//same as setControlType
	public void setDynamicFolderType(HierarchyControlType value) {
		controlType = value;
	}
	
	public boolean getVisible() {
		return(visible);
	}
		
	public void setVisible(boolean value) {
		visible = value;
	}

	public boolean getSearchEnabled() {
		return(searchEnabled);
	}
		
	public void setSearchEnabled(boolean value) {
		searchEnabled = value;
	}

	public boolean getFolderNameOverride() {
		return(folderNameOverride);
	}
		
	public void setFolderNameOverride(boolean value) {
		folderNameOverride = value;
	}
	public boolean getVariableDepth() {
		return(variableDepth);
	}
		
	public void setVariableDepth(boolean value) {
		variableDepth = value;
	}

	public Id getSearchRuleId() {
		return(searchRuleId);
	}
		
	public void setSearchRuleId(Id value) {
		searchRuleId = value;
	}
	
	public Id getDuplicateRuleId() {
		return(duplicateRuleId);
	}
		
	public void setDuplicateRuleId(Id value) {
		duplicateRuleId = value;
	}

	public Id getAfterIndexEventId() {
		return(afterDocumentIndexEventId);
	}
		
	public void setAfterIndexEventId(Id value) {
		afterDocumentIndexEventId = value;
	}

	public Id getDocumentIndexId() {
		return(documentIndexId);
	}
		
	public void setDocumentIndexId(Id value) {
		documentIndexId = value;
	}

	public boolean getKeywordSharingEnabled() {
		return(keywordSharingEnabled);
	}
		
	public void setKeywordSharingEnabled(boolean value) {
		keywordSharingEnabled = value;
	}
}
