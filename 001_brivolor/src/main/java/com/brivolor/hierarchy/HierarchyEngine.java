/*
 * Hierarchy object of the engine type holding one settings string. Every constructor reaches
 * setId, which sets that type on a non-null Id.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyEngine extends HierarchyDistributedObject {
	
	private String settings = null;
	
	public HierarchyEngine() {
		this(null);
	}

	public HierarchyEngine(Id id) {
		this(id, null);
	}

	public HierarchyEngine( Id id, String name) {
		setId(id);
		setName(name);
	}
		
	public String getSettings() {
		return(settings);
	}
		
	public void setSettings(String value) {
		settings = value;
	}	

	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.ENGINE);
	}
}
