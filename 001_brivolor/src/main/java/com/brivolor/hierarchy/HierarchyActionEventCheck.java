/*
 * Holds one check attached to an action event: an array of check parameters plus the id of the
 * owning action event. The overridden setId tags any non-null id as an action event check.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyActionEventCheck extends HierarchyDistributedObject {
	
	private HierarchyActionEventCheckParameter [] parameters = null;
	private Id actionEventId = null;
	
	public HierarchyActionEventCheck() {
		this(null);
	}
	
	public HierarchyActionEventCheck(Id id) {
		this(id, null);
	}
	
	public HierarchyActionEventCheck(Id id, String name) {		
		setId(id);
		setName(name);
	}
	
	public Id getActionEventId() {
		return actionEventId;
	}
	
	public void setActionEventId(Id value) {
		actionEventId = value;
	}
	
	public HierarchyActionEventCheckParameter [] getParameters() {
		return parameters;
	}
	
	public void setParameters(HierarchyActionEventCheckParameter [] values) {
		parameters = values;
	}
    
    /**
     * Describes the check by its parameter count only, so a null array and an empty array both
     * give "Action Trigger Check with 0 parameters".
     */
    public String toString() {
    	String value = "Action Trigger Check";
    	if (parameters != null && parameters.length > 0) {
    		value += " with " + parameters.length + " parameters";
    	} else {
    		value += " with 0 parameters";
    	}
    	return value;
    }

    public void setId(Id value) {
    	super.setId(value);
    	if (value != null) value.setType(Id.ACTION_EVENT_CHECK);
    }
}
