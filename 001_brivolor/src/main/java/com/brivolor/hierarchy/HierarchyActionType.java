/*
 * Names one kind of action; beyond the inherited fields, it only tags any non-null id passed to
 * setId as an action type.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyActionType extends HierarchyDistributedObject {
	
	public HierarchyActionType() {
		this(null);
	}
	
	public HierarchyActionType(Id id) {
		this(id, null);
	}
	
	public HierarchyActionType(Id id, String name) {
		setId(id);
		setName(name);
	}

    public void setId(Id value) {
    	super.setId(value);
    	if (value != null) value.setType(Id.ACTION_TYPE);
    }
}
