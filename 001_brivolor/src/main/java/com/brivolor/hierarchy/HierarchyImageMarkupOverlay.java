/*
 * Adds a separate image byte array to an image markup. Coordinates, kind, color, markup data and
 * the Id tagging come unchanged from the base class.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyImageMarkupOverlay extends HierarchyImageMarkup {
	
	private byte[] imageBytes = null;
	
	public HierarchyImageMarkupOverlay() {
		this(null);
	}
    
	public HierarchyImageMarkupOverlay(Id id) {
		this(id, null);
	}
	
	public HierarchyImageMarkupOverlay(Id id, String name) {
		this(id, name, null);
	}
	
	public HierarchyImageMarkupOverlay(Id id, String name, HierarchyObject parentFolder) {
		this(id, name, parentFolder, null);
	}
	
	/**
	 * Java first runs the base no-argument constructor. That chain calls setId(null), dispatched
	 * to this class's override, along with setName, setParent and setChildren, all with nulls.
	 * These four calls then replace the nulls with the real arguments.
	 */
	public HierarchyImageMarkupOverlay(Id id, String name, HierarchyObject parentFolder, HierarchyObject[] children) {
		setId(id);
		setName(name);
		setParent(parentFolder);
		setChildren(children);
	}
	
	/**
	 * Only delegates, so an overlay's Id is tagged IMAGE_MARKUP like any other markup.
	 */
	public void setId(Id id) {
		super.setId(id);
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}
	
	/**
	 * Stored by reference with null allowed; it is kept apart from the inherited markup data set
	 * by setData.
	 */
	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}
}
