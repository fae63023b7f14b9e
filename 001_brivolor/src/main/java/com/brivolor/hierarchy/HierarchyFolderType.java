/*
 * Folder type definition: which folder type ids it allows, which keyword types it carries, an
 * optional dynamic name, and capture and index usage flags. Keyword types can be replaced
 * wholesale or appended one at a time; setId, reached from each constructor, marks a non-null Id
 * with the folder-type type.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyFolderType extends HierarchyDistributedObject {
	
	/**
	 * Allowed folder types are held by Id only, not as HierarchyFolderType objects.
	 */
	private Id[] allowedFolderTypeIds = null;
	private HierarchyKeywordType[] keywordTypes = null;
	private HierarchyDynamicName dynamicName = null;
	private boolean captureUse = false;
	private boolean indexUse = false;
	
	public HierarchyFolderType() {
		this(null);
	}

	public HierarchyFolderType(Id id) {
		this(id, null);
	}

	public HierarchyFolderType( Id id, String name) {
		setId(id);
		setName(name);
	}
	
	public Id[] getAllowedFolderTypeIds() {
		return(allowedFolderTypeIds);
	}
		
	public void setAllowedFolderTypeIds(Id[] values) {
		allowedFolderTypeIds = values;
	}

	public HierarchyKeywordType[] getKeywordTypes() {
		return(keywordTypes);
	}
		
	public void setKeywordTypes(HierarchyKeywordType[] values) {
		keywordTypes = values;
	}

	/**
	 * Copies into an array one longer and writes value to the last slot; a null array starts at
	 * one slot, and duplicates or null are accepted. Example: two types become three, value at
	 * index 2.
	 */
	public void addKeywordType(HierarchyKeywordType value) {
		HierarchyKeywordType[] nk = null;
		if(keywordTypes==null) 
			nk = new HierarchyKeywordType[1];
		else {
			nk = new HierarchyKeywordType[keywordTypes.length+1];
			for (int i = 0; i < keywordTypes.length; i++) {
				nk[i] = keywordTypes[i];		
			}
		}		
		keywordTypes = nk;
		keywordTypes[keywordTypes.length -1] = value;
	}

	public HierarchyDynamicName getDynamicName() {
		return(dynamicName);
	}
		
	public void setDynamicName(HierarchyDynamicName value) {
		dynamicName = value;
	}
	
	public void setCaptureUse(boolean value) {
		captureUse = value;
	}
	
	public boolean getCaptureUse() {
		return(captureUse);
	}
	
	public void setIndexUse(boolean value) {
		indexUse = value;
	}
	
	public boolean getIndexUse() {
		return(indexUse);
	}

	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.FOLDER_TYPE);
	}
}
