/*
 * One field entry of a dynamic name: a keyword type, a literal value and a sequence number, each
 * held by plain accessors. Constructors pass through setId, which marks a non-null Id with the
 * dynamic-name-field type.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyDynamicNameField extends HierarchyDistributedObject {
	
	private HierarchyKeywordType keywordType = null;
	private String value = null;
	/**
	 * Stays 0 until setSequence is called.
	 */
	private int sequence = 0;
	
	public HierarchyDynamicNameField() {
		this(null);
	}

	public HierarchyDynamicNameField(Id id) {
		this(id, null);
	}

	public HierarchyDynamicNameField( Id id, String name) {
		setId(id);
		setName(name);
	}
	
	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.DYNAMIC_NAME_FIELD);
	}
	
	public HierarchyKeywordType getKeywordType() {
		return(keywordType);
	}
		
	public void setKeywordType(HierarchyKeywordType value) {
		keywordType = value;
	}

	public String getValue() {
		return(value);
	}
		
	public void setValue(String value) {
		this.value = value;
	}

	public int getSequence() {
		return(sequence);
	}
		
	public void setSequence(int value) {
		sequence = value;
	}
}
