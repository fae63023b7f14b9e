/*
 * Adds persistence to a hierarchy object by handing delete, save and lock to a ModifyInterface,
 * which must be set first. Each of the three calls passes this object to the matching interface
 * method. Without an interface, each call throws a DataResourceException rather than doing
 * nothing. The constructors chain down to the four-argument HierarchyObject constructor, filling
 * any omitted arguments with null.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.data.ModifyInterface;
import com.brivolor.data.ModifyInterfaceObject;
import com.brivolor.exception.DataResourceException;

public class HierarchyDistributedObject extends HierarchyObject implements
		ModifyInterfaceObject {

	static final long serialVersionUID = -5991540590867202700L;
	/**
	 * Stays null until setModifyInterface is called; each persistence call checks it before
	 * delegating.
	 */
	private ModifyInterface mi = null;
	
	public HierarchyDistributedObject() {
		this(null);
	}
	
	public HierarchyDistributedObject(Id id) {
		this(id, null);
	}
	
	public HierarchyDistributedObject(Id id, String name) {
		this(id, name, null);
	}
	
	public HierarchyDistributedObject(Id id, String name, HierarchyObject parent) {
		this(id, name, parent, null);
	}
	
	public HierarchyDistributedObject(Id id, String name, HierarchyObject parent, HierarchyObject [] children) {
		super(id, name, parent, children);
	}
	
	public ModifyInterface getModifyInterface() {
		return mi;
	}
	
	public void setModifyInterface(ModifyInterface value) {
		mi = value;
	}
	
	/**
	 * A DataResourceException from the interface reaches the caller unchanged.
	 */
	public void delete() throws DataResourceException {
		if (mi != null) {
			try {
				mi.delete(this);
			} catch (DataResourceException e) {
				throw e;
			}
		} else {
			throw new DataResourceException("No ModifyInterface has been set for a delete.");
		}
	}
	
	public void save() throws DataResourceException {
		if (mi != null) {
			try {
				mi.save(this);
			} catch (DataResourceException e) {
				throw e;
			}
		} else {
			throw new DataResourceException("No ModifyInterface has been set for a save.");
		}
	}
	
	public void lock() throws DataResourceException {
		if (mi != null) {
			try {
				mi.lock(this);
			} catch (DataResourceException e) {
				throw e;
			}
		} else {
			throw new DataResourceException("No ModifyInterface has been set for a lock.");
		}
	}
}
