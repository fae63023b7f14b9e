/*
 * Names a control type that a document index can hold; beyond the inherited fields, it only tags
 * any non-null id passed to setId as a control type.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyControlType extends HierarchyDistributedObject {
	
	public HierarchyControlType() {
		this(null);
	}
	
	public HierarchyControlType(Id id) {
		this(id, null);
	}
	
	public HierarchyControlType(Id id, String name) {
		setId(id);
		setName(name);
	}

    public void setId(Id value) {
    	super.setId(value);
    	if (value != null) value.setType(Id.CONTROL_TYPE);
    }
}
