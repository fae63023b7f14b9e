/*
 * Records one run of an action event: the event itself, a status string with extra status data,
 * and start and end timestamps. The overridden setId tags any non-null id as an action event
 * transaction. toString summarises progress from whichever timestamps are filled in.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.data.TimestampValue;

public class HierarchyActionEventTransaction extends HierarchyDistributedObject {
	
	private HierarchyActionEvent actionEvent = null;
	private String status = null;
	private String statusData = null;
	private TimestampValue startDate = null;
	private TimestampValue endDate = null;
	
	public HierarchyActionEventTransaction() {
		this(null);
	}
	
	public HierarchyActionEventTransaction(Id id) {
		this(id, null);
	}
	
	public HierarchyActionEventTransaction(Id id, String name) {
		setId(id);
		setName(name);
	}

    public void setId(Id value) {
    	super.setId(value);
    	if (value != null) value.setType(Id.ACTION_EVENT_TRANSACTION);
    }
    
    public HierarchyActionEvent getActionEvent() {
    	return actionEvent;
    }
    
    public void setActionEvent(HierarchyActionEvent value) {
    	actionEvent = value;
    }
    
    public String getStatus() {
    	return status;
    }
    
    public void setStatus(String value) {
    	status = value;
    }
    
    public String getStatusData() {
    	return statusData;
    }
    
    public void setStatusData(String value) {
    	statusData = value;
    }
    
    public TimestampValue getStartDate() {
    	return startDate;
    }
    
    public void setStartDate(TimestampValue value) {
    	startDate = value;
    }
    
    public TimestampValue getEndDate() {
    	return endDate;
    }
    
    public void setEndDate(TimestampValue value) {
    	endDate = value;
    }
    
    /**
     * The end date takes priority over the start date, and a timestamp counts only when both the
     * wrapper and its value are non-null. For example, status "Done" with both dates set gives
     * "Done - Ended " plus the end date's text. With neither date set and a null status, the
     * result is the string "null".
     */
    public String toString() {
    	if (endDate != null && endDate.getValue() != null) {
    		String val = status + " - Ended " + endDate.toString();
    		return val;
    	} else if (startDate != null && startDate.getValue() != null) {
    		String val = status + " - Started " + startDate.toString();
    		return val;
    	} else if (status != null) {
    		return status;
    	}
    	return "null";
    }
}
