/*
 * Names an event object that a document index can refer to by id; beyond the inherited fields, it
 * only tags any non-null id passed to setId as an after-index event.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyAfterIndexEvent extends HierarchyDistributedObject {
	
	public HierarchyAfterIndexEvent() {
		this(null);
	}
	
	public HierarchyAfterIndexEvent(Id id) {
		this(id, null);
	}
	
	public HierarchyAfterIndexEvent(Id id, String name) {
		setId(id);
		setName(name);
	}

    public void setId(Id value) {
    	super.setId(value);
    	if (value != null) value.setType(Id.AFTER_INDEX_EVENT);
    }
}
