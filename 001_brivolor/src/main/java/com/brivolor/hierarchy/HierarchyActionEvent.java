/*
 * Holds the settings of one action event. It links a hierarchy event to an action type and adds a
 * sequence number, a before-action flag, an optional set of checks, a user id to execute as, and
 * flags for disabled, transaction history and asynchronous running. Naming and persistence come
 * from HierarchyDistributedObject. All constructors chain into the two-argument one, which goes
 * through the overridden setId, so a supplied id is tagged as an action event from the start.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyActionEvent extends HierarchyDistributedObject {
	
	private static final long serialVersionUID = 1386764929934604408L;
	private HierarchyEvent event = null;
	private HierarchyActionType actionType = null;
	private int sequence = 0;
	private boolean beforeAction = false;
	private HierarchyActionEventCheck [] checks = null;
	private boolean disabled = false;
	private boolean transactionHistoryEnabled = false;
	private boolean asynchronous = false;
	private Id executeAsUserId = null;
	
	public HierarchyActionEvent() {
		this(null);
	}
	
	public HierarchyActionEvent(Id id) {
		this(id, null);
	}
	
	public HierarchyActionEvent(Id id, String name) {
		setId(id);
		setName(name);
		
	}
	
	public HierarchyEvent getEvent() {
		return event;
	}
	
	public void setEvent(HierarchyEvent value) {
		event = value;
	}
	
	public HierarchyActionType getActionType() {
		return actionType;
	}
	
	public void setActionType(HierarchyActionType value) {
		actionType = value;
	}
	
	public int getSequence() {
		return sequence;
	}
	
	public void setSequence(int value) {
		sequence = value;
	}
	
	public boolean getBeforeAction() {
		return beforeAction;
	}
	
	public void setBeforeAction(boolean value) {
		beforeAction = value;
	}
	
	public boolean getTransactionHistoryEnabled() {
		return transactionHistoryEnabled;
	}
	
	public void setTransactionHistoryEnabled(boolean value) {
		transactionHistoryEnabled = value;
	}
	
	public HierarchyActionEventCheck [] getChecks() {
		return checks;
	}
	
	public void setChecks(HierarchyActionEventCheck [] value) {
		checks = value;
	}
	
	public boolean getDisabled() {
		return disabled;
	}
	
	public void setDisabled(boolean value) {
		disabled = value;
	}
	
	public Id getExecuteAsUserId() {
		return executeAsUserId;
	}
	
	public void setExecuteAsUserId(Id value) {
		executeAsUserId = value;
	}
	
    /**
     * Picks the first usable label: a non-empty name, then the first check's name, then
     * "typeName->eventName". For example, with no name, no checks, type "Email" and event "Saved"
     * it gives "Email->Saved". With type and event both null it gives just "->".
     */
    public String toString() {
    	String name = this.getName();
    	if (name != null && name.length() > 0) {
    		return name;
    	}else if (checks != null && checks.length > 0) {    		
    		return checks[0].getName();
    	}
    	String value = "";
    	if (actionType != null) {
    		value = actionType.getName() + "->";
    	} else {
    		value = "->";
    	}
    	if (event != null) {
    		String nm = event.getName();
    		if (nm != null) { 
    			value += nm;
    		}
    	}
    	return value;
    }

    /**
     * The superclass stores the id first, then the same Id object is tagged in place; a null id is
     * stored without tagging.
     */
    public void setId(Id value) {
    	super.setId(value);
    	if (value != null) value.setType(Id.ACTION_EVENT);
    }

	public boolean getAsynchronous() {
		return asynchronous;
	}

	public void setAsynchronous(boolean asynchronous) {
		this.asynchronous = asynchronous;
	}    
}
