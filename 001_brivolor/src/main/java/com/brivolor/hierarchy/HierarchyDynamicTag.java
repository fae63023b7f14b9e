/*
 * Holds a tag phrase, its replacement text and a user id string as a hierarchy object of the
 * dynamic-tag type. Each constructor reaches setId, so a non-null Id is retyped during
 * construction.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyDynamicTag extends HierarchyDistributedObject {

	/**
	 * A fixed serial version keeps the serialized form's identity unchanged while the class is
	 * edited.
	 */
	private static final long serialVersionUID = 5292231394168931945L;
	private String tagPhrase = null;
	private String tagReplacement = null;
	private String userId = null;
	
	public HierarchyDynamicTag() {
		this(null);
	}

	public HierarchyDynamicTag(Id id) {
		this(id, null);
	}

	public HierarchyDynamicTag( Id id, String name) {
		setId(id);
		setName(name);
	}
		
	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.DYNAMIC_TAG);
	}
		
	public String getTagPhrase() {
		return(tagPhrase);
	}
		
	public void setTagPhrase(String value) {
		tagPhrase = value;
	}
		
	public String getTagReplacement() {
		return(tagReplacement);
	}
		
	public void setTagReplacement(String value) {
		tagReplacement = value;
	}
		
	public String getUserId() {
		return(userId);
	}
		
	public void setUserId(String value) {
		userId = value;
	}
}
