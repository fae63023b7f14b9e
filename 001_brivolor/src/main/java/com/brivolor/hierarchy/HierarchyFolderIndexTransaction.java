/*
 * Bundles a folder index with keyword values, a folder name, a folder id string and a
 * client-generated id string. It holds state only; setId, called from every constructor, marks a
 * non-null Id with the folder-index-transaction type.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyFolderIndexTransaction extends HierarchyDistributedObject {
	
	private HierarchyFolderIndex folderIndex = null;
	private HierarchyKeywordValue[] keywordValues = null;
	private String folderName = null;
	/**
	 * The folder is referenced by a plain String here, not by an Id like this object's own id.
	 */
	private String folderId = null;
	private String clientGeneratedId = null;

	public HierarchyFolderIndexTransaction() {
		this(null);
	}

	public HierarchyFolderIndexTransaction(Id id) {
		this(id, null);
	}

	public HierarchyFolderIndexTransaction( Id id, String name) {
		setId(id);
		setName(name);
	}
		
	public HierarchyFolderIndex getFolderIndex() {
		return(folderIndex);
	}
		
	public void setFolderIndex(HierarchyFolderIndex value) {
		folderIndex = value;
	}

	public HierarchyKeywordValue[] getKeywordValues() {
		return(keywordValues);
	}
		
	/**
	 * The array is stored as given, so later changes to it show through.
	 */
	public void setKeywordValues(HierarchyKeywordValue[] values) {
		keywordValues = values;
	}

	public String getFolderName() {
		return(folderName);
	}
		
	public void setFolderName(String value) {
		folderName = value;
	}
	
	public String getFolderId() {
		return(folderId);
	}
		
	public void setFolderId(String value) {
		folderId = value;
	}

	//client generated id of this transaction
	public String getClientGeneratedId() {
		return(clientGeneratedId);
	}
		
	public void setClientGeneratedId(String value) {
		clientGeneratedId = value;
	}
	
	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.FOLDER_INDEX_TRANSACTION);
	}
}
