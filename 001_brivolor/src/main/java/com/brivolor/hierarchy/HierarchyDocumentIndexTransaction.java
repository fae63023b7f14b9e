/*
 * Groups the inputs of a document index transaction: the folder index transactions, the document
 * index id, the ids of the objects involved, and a flag for keeping those objects' folder
 * structure. The overridden setId tags any non-null id as a document index transaction.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyDocumentIndexTransaction extends
		HierarchyDistributedObject {
	
	private HierarchyFolderIndexTransaction [] folderIndexTransactions = null;
	/**
	 * Unlike the other identifiers in this class, the document index id is held as a String, not
	 * an Id.
	 */
	private String documentIndexId = null;
	private Id [] objectIds = null;
	private boolean keepObjectFolderStructure = false;
	
	public HierarchyDocumentIndexTransaction() {
		this(null);
	}
	
	public HierarchyDocumentIndexTransaction(Id id) {
		this(id, null);
	}
	
	public HierarchyDocumentIndexTransaction(Id id, String name) {
		setId(id);
		setName(name);
	}
	
	public HierarchyFolderIndexTransaction [] getFolderIndexes() {
		return folderIndexTransactions;
	}
	
	public void setFolderIndexes(HierarchyFolderIndexTransaction [] values) {
		folderIndexTransactions = values;
	}

	public Id [] getObjectIds() {
		return objectIds;
	}
	
	public void setObjectIds(Id [] values) {
		objectIds = values;
	}
	
	public String getDocumentIndexId() {
		return documentIndexId;
	}
	
	public void setDocumentIndexId(String value) {
		documentIndexId = value;
	}
	
	public boolean getKeepObjectFolderStructure() {
		return keepObjectFolderStructure;
	}
	
	public void setKeepObjectFolderStructure(boolean value) {
		keepObjectFolderStructure = value;
	}
	
    public void setId(Id value) {
    	super.setId(value);
    	if (value != null) value.setType(Id.DOCUMENT_INDEX_TRANSACTION);
    }

}
