/*
 * Links one folder to one folder index as a pair of object references, so that pairing can be
 * carried as its own hierarchy object of the folder-index-folder type. Constructors go through
 * setId, which stamps that type on a non-null Id.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyFolderIndexFolder extends HierarchyDistributedObject {
	
	private HierarchyFolder folder = null;
	private HierarchyFolderIndex folderIndex = null;
	
	public HierarchyFolderIndexFolder() {
		this(null);
	}

	public HierarchyFolderIndexFolder(Id id) {
		this(id, null);
	}

	public HierarchyFolderIndexFolder( Id id, String name) {
		setId(id);
		setName(name);
	}
	
	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.FOLDER_INDEX_FOLDER);
	}
	
	public HierarchyFolder getFolder() {
		return(folder);
	}
		
	public void setFolder(HierarchyFolder value) {
		folder = value;
	}

	public HierarchyFolderIndex getFolderIndex() {
		return(folderIndex);
	}
		
	public void setFolderIndex(HierarchyFolderIndex value) {
		folderIndex = value;
	}
}
