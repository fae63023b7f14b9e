/*
 * Pairs a named hierarchy object with an ActiveTimedThreadHolder and tags any non-null id passed
 * to setId as an activity thread.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.engine.ActiveTimedThreadHolder;

public class HierarchyActivityThread extends HierarchyDistributedObject {
	
	private static final long serialVersionUID = -8228931045905261543L;
	/**
	 * Because the field is transient, Java serialization leaves the holder out, and a deserialized
	 * copy has a null thread until setThread is called.
	 */
	private transient ActiveTimedThreadHolder thread = null;
	
	public HierarchyActivityThread() {
		this(null);
	}
	
	public HierarchyActivityThread(Id id) {
		this(id, null);
	}
	
	public HierarchyActivityThread(Id id, String name) {
		setId(id);		
		setName(name);		
	}
	
	public void setThread(ActiveTimedThreadHolder value) {
		thread = value;
	}
	
	public ActiveTimedThreadHolder getThread() {
		return thread;
	}
	
    public void setId(Id value) {
    	super.setId(value);
    	if (value != null) value.setType(Id.ACTIVITY_THREAD);
    }
}
