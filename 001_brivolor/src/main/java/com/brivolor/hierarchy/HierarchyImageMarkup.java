/*
 * Models an image markup as a hierarchy object whose Id is tagged with Id.IMAGE_MARKUP. It records
 * a markup kind string, two coordinate pairs, a color string, a byte payload and the id of the
 * object it refers to. Every constructor ends in the four-argument one, which sets the id, name,
 * parent and children in that order. The other members are plain getters and setters with no
 * checks between fields.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyImageMarkup extends HierarchyDistributedObject {
	
	/**
	 * Fixed kind values for setType; setType accepts any string, including null, so nothing
	 * rejects values outside this list.
	 */
	public static final transient String IMAGE_MARKUP_TEXT_CONST = "text";
	public static final transient String IMAGE_MARKUP_OVERLAY_CONST = "overlay";
	public static final transient String IMAGE_MARKUP_REDACTION_CONST = "redaction";
	public static final transient String IMAGE_MARKUP_FREEHAND_CONST = "freehand";
	public static final transient String IMAGE_MARKUP_FAN_CONST = "fan";
	public static final transient String IMAGE_MARKUP_HIGHLIGHT_CONST = "highlight";
	public static final transient String IMAGE_MARKUP_BLOTTER_CONST = "blotter";
	
	private int x = 0;
	private int y = 0;
	/**
	 * sx and sy are written by setStartX and setStartY and read back through getSX and getSY; all
	 * four coordinates start at 0 and accept negative values.
	 */
	private int sx = 0;
	private int sy = 0;
	
	private String type = null;
	/**
	 * Id of a separate object this markup refers to, kept apart from the markup's own id; the
	 * tagging in setId never touches it.
	 */
	private Id objectId = null;
	private byte[] data = null;	// The image markup data
	private String color = null;
	
	public HierarchyImageMarkup() {
		this(null);
	}
    
	public HierarchyImageMarkup(Id id) {
		this(id, null);
	}
	
	public HierarchyImageMarkup(Id id, String name) {
		this(id, name, null);
	}
	
	public HierarchyImageMarkup(Id id, String name, HierarchyObject parentFolder) {
		this(id, name, parentFolder, null);
	}
	
	/**
	 * setId runs first, so the Id is tagged before the name, parent and children are set.
	 */
	public HierarchyImageMarkup(Id id, String name, HierarchyObject parentFolder, HierarchyObject[] children) {
		setId(id);
		setName(name);
		setParent(parentFolder);
		setChildren(children);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
	
	public int getSX() {
		return sx;
	}

	public int getSY() {
		return sy;
	}
	
	public String getType(){
		return type;
	}
	
	public String getColor() {
		return color;
	}

	public byte[] getData() {
		return data;
	}
	
	public void setX(int v){
		x = v;
	}

	public void setY(int v){
		y = v;
	}
	
	public void setStartX(int v){
		sx = v;
	}

	public void setStartY(int v){
		sy = v;
	}
	
	/**
	 * Sets the markup kind held in this object; it is unrelated to the Id type written in setId.
	 */
	public void setType(String v){
		type = v;
	}
	
	public void setData(byte[] v){
		data = v;
	}
	
	public void setColor(String v){
		color = v;
	}
	
	public Id getObjectId() {
		return objectId;
	}
	
	public void setObjectId(Id objectId) {
		this.objectId = objectId;
	}
	
	/**
	 * After the parent stores the id, setType(Id.IMAGE_MARKUP) is called on that same Id object; a
	 * null id is stored without tagging.
	 */
	public void setId(Id id) {
		super.setId(id);
		if(id != null)
			id.setType(Id.IMAGE_MARKUP);	
	}
}
