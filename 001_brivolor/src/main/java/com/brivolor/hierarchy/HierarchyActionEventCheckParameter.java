/*
 * Wraps one search parameter used by an action event check, along with the owning check's id and a
 * sequence number. The overridden setId tags any non-null id as an action event check parameter.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.data.SearchParameter;

public class HierarchyActionEventCheckParameter extends HierarchyDistributedObject {
	
	private Id actionEventCheckId = null;
	private SearchParameter parameter = null;
	private int sequence = 0;
	
	public HierarchyActionEventCheckParameter() {
		this(null);
	}
	
	public HierarchyActionEventCheckParameter(Id id) {
		this(id, null);
	}
	
	/**
	 * The name is copied from the parameter's text only here, and a null parameter gives the name
	 * "null". A later setParameter call does not rename the object, while toString always follows
	 * the current parameter, so the two can diverge.
	 */
	public HierarchyActionEventCheckParameter(Id id, SearchParameter value) {
		setId(id);
		if (value != null) {
			setName(value.toString());
		} else {
			setName("null");
		}
		setParameter(value);
	}
	
	public Id getActionEventCheckId() {
		return actionEventCheckId;
	}
	
	public void setActionEventCheckId(Id value) {
		actionEventCheckId = value;
	}
	
	public SearchParameter getParameter() {
		return parameter;
	}
	
	public void setParameter(SearchParameter value) {
		parameter = value;
	}
	
	public int getSequence () {
		return sequence;
	}
	
	public void setSequence(int value) {
		sequence = value;
	}

    public void setId(Id value) {
    	super.setId(value);
    	if (value != null) value.setType(Id.ACTION_EVENT_CHECK_PARAMETER);
    }

    public String toString() {
    	if (parameter != null) {
    		return parameter.toString();
    	}
    	return "null";
    }
}
