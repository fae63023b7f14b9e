/*
 * Holds a hierarchy object marked as a duplicate rule; every constructor ends in setId, so a
 * supplied Id gets its type set.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyDuplicateRule extends HierarchyDistributedObject {
	
	public HierarchyDuplicateRule() {
		this(null);
	}

	public HierarchyDuplicateRule(Id id) {
		this(id, null);
	}

	public HierarchyDuplicateRule( Id id, String name) {
		setId(id);
		setName(name);
	}
		
	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.DUPLICATE_RULE);
	}
}
