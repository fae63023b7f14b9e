/*
 * Describes an event type by a class name and a function name, both plain strings that
 * HierarchyEvent reaches through its eventType field. Constructors go through setId, which marks a
 * non-null Id as an event type.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyEventType extends HierarchyDistributedObject {
	
	private String className = null;
	private String functionName = null;
	
	public HierarchyEventType() {
		this(null);
	}

	public HierarchyEventType(Id id) {
		this(id, null);
	}

	public HierarchyEventType( Id id, String name) {
		setId(id);
		setName(name);
	}
		
	public String getClassName() {
		return(className);
	}
		
	public void setClassName( String value) {
		className = value;
	}

	public String getFunctionName() {
		return(functionName);
	}
		
	public void setFunctionName( String value) {
		functionName = value;
	}

	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.EVENT_TYPE);
	}
}
