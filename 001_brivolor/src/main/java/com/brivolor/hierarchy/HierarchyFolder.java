/*
 * Folder node holding a folder type, an optional reference folder and a list of keyword values.
 * Values are appended blindly by addKeywordValue, upserted by setKeywordValue, or removed by
 * removeKeywordValue, which also searches one level into each value's children. Appends and
 * top-level removals store a new array; value updates and child removals change existing objects.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.io.ArrayUtility;

public class HierarchyFolder extends HierarchyDistributedObject {

	final static long serialVersionUID = -609538163794342628L;
	private HierarchyFolderType folderType = null;
	private HierarchyKeywordValue[] keywordValues = null;
	private HierarchyFolder reference = null;

	/**
	 * Transient, like the flag below it that starts true; after Java deserialization both read
	 * false, since field initializers are not rerun.
	 */
	private transient boolean shortcut = false;
	
	//client transient variables
	private transient boolean processDynamicNameOnKeywordChange = true;
	
	public HierarchyFolder() {
		this(null);
	}

	public HierarchyFolder(Id id) {
		this(id, null);
	}

	public HierarchyFolder( Id id, String name) {
		this(id, name, null);
	}

	public HierarchyFolder( Id id, String name, HierarchyObject parent) {
		this(id, name, parent, null);
	}

	public HierarchyFolder( Id id, String name, HierarchyObject parent, HierarchyObject[] children) {
		setId(id);
		setName(name);
		setParent(parent);
		setChildren(children);
	}
	
	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.FOLDER);
	}
	
	public HierarchyFolderType getFolderType() {
		return(folderType);
	}
		
	public void setFolderType(HierarchyFolderType value) {
		folderType = value;
	}
	
	public HierarchyFolder getReference() {
		return(reference);
	}
		
	public void setReference(HierarchyFolder value) {
		reference = value;
	}
	
	public HierarchyKeywordValue[] getKeywordValues() {
		return(keywordValues);
	}
	
	/**
	 * Returns the resulting top-level array. A null obj or empty list returns it unchanged;
	 * otherwise the first top-level entry equal to obj is removed and the shorter array stored.
	 */
	public HierarchyKeywordValue[] removeKeywordValue(HierarchyKeywordValue obj) {
		HierarchyKeywordValue[] hos = keywordValues;
		if(obj ==null)
			return(hos);
		
		if(hos !=null && hos.length>0) {
			for (int i = 0; i < hos.length; i++) {
				if(hos[i]!=null && hos[i].equals(obj)) {
					hos = (HierarchyKeywordValue[])ArrayUtility.removeFromArray(hos, i);
					setKeywordValues(hos);
					return(hos);
				}
			}
			// With no top-level match, each non-null entry's children are searched one level deep
			// and obj is removed from every child list holding it.
			for (int i = 0; i < hos.length; i++) {
				if(hos[i]!=null && hos[i].equals(obj)) {
					hos = (HierarchyKeywordValue[])ArrayUtility.removeFromArray(hos, i);
					//save values
					setKeywordValues(hos);
					return(hos);
				}
				else if(hos[i]!=null) {
					HierarchyObject[] cs =hos[i].getChildren();
					if(cs!=null && cs.length>0) {
						HierarchyKeywordValue[] mv = null;
						//convert hierarchy objects to keyword values
						if(cs instanceof HierarchyKeywordValue[])
							mv = (HierarchyKeywordValue[])cs;
						else {
							// Children held in a wider array type are cast one by one; a
							// non-keyword child throws ClassCastException.
							mv = new HierarchyKeywordValue[cs.length];
							for (int x = 0; x < cs.length; x++) {
								mv[x] = (HierarchyKeywordValue)(cs[x]);
							}
						}
						cs = (HierarchyObject[])removeKeywordValue(obj, mv);
						hos[i].setChildren(cs);
					}
				}
			}
			return(hos);
		}
		return(hos);
	}
	
	/**
	 * Returns removeFromArray's result for the first entry equal to obj, or the input array when
	 * none matches; the caller stores it.
	 */
	private HierarchyKeywordValue[] removeKeywordValue(HierarchyKeywordValue obj, HierarchyKeywordValue[] hos) {
		if(hos !=null && hos.length>0) {
			for (int i = 0; i < hos.length; i++) {
				if(hos[i]!=null && hos[i].equals(obj)) {
					hos = (HierarchyKeywordValue[])ArrayUtility.removeFromArray(hos, i);
					return(hos);
				}
			}
			return(hos);
		}
		return(hos);		
	}
	
	public void setKeywordValues(HierarchyKeywordValue[] values) {
		keywordValues = values;
	}
	
	/**
	 * Appends without checking id or name, so duplicates and null are accepted.
	 */
	public void addKeywordValue(HierarchyKeywordValue obj) {
		HierarchyKeywordValue[] hos = keywordValues;
		if(hos ==null) {
			hos = new HierarchyKeywordValue[0];
		}
		//increment child array size and add value
		hos = (HierarchyKeywordValue[])ArrayUtility.incrementArraySize(hos);
		hos[hos.length-1] = obj;
		//save values
		setKeywordValues(hos);
	}
	
	/**
	 * Per entry, compares id first, then name ignoring case; a match copies only obj's value into
	 * that entry and returns the entry, so obj is not stored. No match appends and returns obj.
	 * Because both tests run per entry, [X(name "a"), Y(id 5)] with obj(id 5, name "A") updates X.
	 * obj must be non-null once any non-null entry exists.
	 */
	public HierarchyKeywordValue setKeywordValue(HierarchyKeywordValue obj) {
		HierarchyKeywordValue[] hos = keywordValues;
		
		//update any keywords with existing ids or names.
		boolean add = true;
		if(hos !=null && hos.length>0) {
			for (int i = 0; i < hos.length; i++) {
				if(hos[i]!=null) {
					Id id = hos[i].getId();
					if(id!=null) {
						Id kid = obj.getId();
						if(kid!=null) {
							if(kid.equals(id)) {
								hos[i].setValue(obj.getValue());
								return(hos[i]);
							}
						}
					}
					String nm = hos[i].getName();
					if(nm!=null) {
						String nm2 = obj.getName();
						if(nm2!=null) {
							if(nm.equalsIgnoreCase(nm2)) {
								hos[i].setValue(obj.getValue());
								return(hos[i]);
							}
						}
					}
				}
			}
		}

		if(add)
			addKeywordValue(obj);
		return(obj);
	}

	public boolean getShortcut() {
		return(shortcut);
	}
		
	public void setShortcut(boolean value) {
		shortcut = value;
	}

	public void setProcessDynamicNameOnKeywordChange(boolean value) {
		processDynamicNameOnKeywordChange = value;
	}
	
	public boolean getProcessDynamicNameOnKeywordChange() {
		return(processDynamicNameOnKeywordChange);
	}

}
