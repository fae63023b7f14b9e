/*
 * Event object that points to an event type and keeps its settings in one byte array. The String
 * and byte[] accessor pairs read and write that same field, so setting either replaces the other.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyEvent extends HierarchyDistributedObject {
	
	private HierarchyEventType eventType = null;
	
	private byte[] byteSettings = null;
	
	public HierarchyEvent() {
		this(null);
	}

	public HierarchyEvent(Id id) {
		this(id, null);
	}

	public HierarchyEvent( Id id, String name) {
		setId(id);
		setName(name);
	}
		
	//settings are kept as bytes and converted on access
	public String getSettings() {
		// Decodes with the platform default charset, matching getBytes in setSettings; with no
		// bytes set this throws NullPointerException.
		return( new String( byteSettings ) );
	}
		
	public void setSettings(String value) {
		byteSettings = value.getBytes();
	}
	
	public byte[] getByteSettings() {
		return( byteSettings );
	}
		
	public void setByteSettings(byte[] value) {
		byteSettings = value;
	}

	public HierarchyEventType getEventType() {
		return(eventType);
	}
		
	public void setEventType(HierarchyEventType value) {
		eventType = value;
	}

	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.EVENT);
	}
}
