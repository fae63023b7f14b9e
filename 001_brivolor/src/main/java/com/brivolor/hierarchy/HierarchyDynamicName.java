/*
 * Hierarchy object of the dynamic-name type that carries an ordered set of field entries.
 * Constructors go through setId, which stamps that type on a non-null Id.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyDynamicName extends HierarchyDistributedObject {
	
	private HierarchyDynamicNameField[] fields = null;
	
	public HierarchyDynamicName() {
		this(null);
	}

	public HierarchyDynamicName(Id id) {
		this(id, null);
	}

	public HierarchyDynamicName( Id id, String name) {
		setId(id);
		setName(name);
	}
	
	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.DYNAMIC_NAME);
	}
	
	public HierarchyDynamicNameField[] getFields() {
		return(fields);
	}
		
	/**
	 * Stores the array as given, without copying it.
	 */
	public void setFields(HierarchyDynamicNameField[] values) {
		fields = values;
	}

}
