/*
 * Holds one search condition as a serializable bean: the kind of object to search, which field of
 * it, how to compare and the value to compare against, plus an ignore-case flag and an old-value
 * flag. The public constants repeat the ObjectType, FieldType and OperatorType values under
 * prefixed names, so callers can reach them through this class. A new instance starts as a
 * case-insensitive equality test on the name of a file with no value set; callers adjust it
 * through the setters, and toString renders the field, object and value as text.
 */
package com.brivolor.data;

import java.io.Serializable;

/**
 * SearchCriteria defines one condition of a search: the object,
 * field, operator and value to search for.
 **/
public class SearchCriteria implements Serializable
{	

	/**
	 * Fixed serial version, so criteria serialized earlier can still be read while the stored
	 * fields keep compatible types; changing this number makes those saved forms fail to
	 * deserialize.
	 */
	static final long serialVersionUID = -5620330291133502951L;

	/**
	 * Prefixed aliases for ObjectType values; transient has no effect on static fields, and static
	 * fields are never part of an instance's serialized form anyway.
	 */
	public final static transient ObjectType OBJECT_FILE = ObjectType.FILE;
	public final static transient ObjectType OBJECT_FOLDER = ObjectType.FOLDER;
	public final static transient ObjectType OBJECT_FOLDER_TYPE = ObjectType.FOLDER_TYPE;
	public final static transient ObjectType OBJECT_DOCUMENT_INDEX = ObjectType.DOCUMENT_INDEX;
	public final static transient ObjectType OBJECT_KEYWORD_TYPE = ObjectType.KEYWORD_TYPE;
	public final static transient ObjectType OBJECT_MIME_TYPE = ObjectType.MIME_TYPE;
	public final static transient ObjectType OBJECT_ICON = ObjectType.ICON;
	public final static transient ObjectType OBJECT_CONTROL_TYPE = ObjectType.CONTROL_TYPE;
	public final static transient ObjectType OBJECT_FOLDER_INDEX = ObjectType.FOLDER_INDEX;
	public final static transient ObjectType OBJECT_DUPLICATE_RULE = ObjectType.DUPLICATE_RULE;
	public final static transient ObjectType OBJECT_SEARCH_RULE = ObjectType.SEARCH_RULE;
	public final static transient ObjectType OBJECT_AFTER_INDEX_EVENT = ObjectType.AFTER_INDEX_EVENT;
	public final static transient ObjectType OBJECT_DYNAMIC_NAME = ObjectType.DYNAMIC_NAME;
	public final static transient ObjectType OBJECT_DYNAMIC_TAG = ObjectType.DYNAMIC_TAG;
	public final static transient ObjectType OBJECT_USER_PROFILE_DATA = ObjectType.USER_PROFILE_DATA;
	public final static transient ObjectType OBJECT_ACTION_EVENT = ObjectType.ACTION_EVENT;
	public final static transient ObjectType OBJECT_ACTION_EVENT_TRANSACTION = ObjectType.ACTION_EVENT_TRANSACTION;
	public final static transient ObjectType OBJECT_SCHEDULE_EVENT_TRANSACTION = ObjectType.SCHEDULE_EVENT_TRANSACTION;
	public final static transient ObjectType OBJECT_EVENT = ObjectType.EVENT;
	public final static transient ObjectType OBJECT_SCHEDULE_EVENT = ObjectType.SCHEDULE_EVENT;


	/**
	 * Prefixed aliases for FieldType values, so callers can write SearchCriteria.FIELD_NAME and
	 * similar instead of naming FieldType directly.
	 */
	public final static transient FieldType FIELD_ID = FieldType.ID;
	public final static transient FieldType FIELD_PARENT_ID = FieldType.PARENT_ID;
	public final static transient FieldType FIELD_PARENT_NAME = FieldType.PARENT_NAME;
	public final static transient FieldType FIELD_HIERARCHY_PARENT_ID = FieldType.HIERARCHY_PARENT_ID;
	public final static transient FieldType FIELD_HIERARCHY_PARENT_NAME = FieldType.HIERARCHY_PARENT_NAME;
	public final static transient FieldType FIELD_NAME = FieldType.NAME;
	public final static transient FieldType FIELD_TEXT = FieldType.TEXT;
	public final static transient FieldType FIELD_IMAGE_MARKUP_TEXT = FieldType.IMAGE_MARKUP_TEXT;
	public final static transient FieldType FIELD_KEYWORD_TYPE_NAME = FieldType.KEYWORD_TYPE_NAME;
	public final static transient FieldType FIELD_KEYWORD_TYPE_ID = FieldType.KEYWORD_TYPE_ID;
	public final static transient FieldType FIELD_KEYWORD_TYPE_VALUE = FieldType.KEYWORD_TYPE_VALUE;
	public final static transient FieldType FIELD_KEYWORD_TYPE_INT_VALUE = FieldType.KEYWORD_TYPE_INT_VALUE;
	public final static transient FieldType FIELD_KEYWORD_TYPE_DATE_VALUE = FieldType.KEYWORD_TYPE_DATE_VALUE;
	public final static transient FieldType FIELD_TYPE_ID = FieldType.TYPE_ID;
	public final static transient FieldType FIELD_TYPE_NAME = FieldType.TYPE_NAME;
	public final static transient FieldType FIELD_PARENT_TYPE_NAME = FieldType.PARENT_TYPE_NAME;
	public final static transient FieldType FIELD_VERSION_NAME = FieldType.VERSION_NAME;
	public final static transient FieldType FIELD_CHECKED_OUT_LOGIN_ID = FieldType.CHECKED_OUT_LOGIN_ID;
	public final static transient FieldType FIELD_SECURITY_OBJECT_PERMISSION = FieldType.SECURITY_OBJECT_PERMISSION;
	public final static transient FieldType FIELD_SECURITY_PERMISSION_TYPE = FieldType.SECURITY_PERMISSION_TYPE;
	public final static transient FieldType FIELD_CAPTURE_USE = FieldType.CAPTURE_USE;
	public final static transient FieldType FIELD_INDEX_USE = FieldType.INDEX_USE;

	public final static transient FieldType FIELD_CREATE_TIME = FieldType.CREATE_TIME;
	public final static transient FieldType FIELD_LAST_UPDATE_TIME = FieldType.LAST_UPDATE_TIME;
	public final static transient FieldType FIELD_ACTION_EVENT_ID = FieldType.ACTION_EVENT_ID;
	public final static transient FieldType FIELD_SCHEDULE_EVENT_ID = FieldType.SCHEDULE_EVENT_ID;
	public final static transient FieldType FIELD_SEQUENCE = FieldType.SEQUENCE;
	public final static transient FieldType FIELD_EVENT_ID = FieldType.EVENT_ID;
	public final static transient FieldType FIELD_SCHEDULE_ID = FieldType.SCHEDULE_ID;
	public final static transient FieldType FIELD_SCHEDULE_NAME = FieldType.SCHEDULE_NAME;
	public final static transient FieldType FIELD_SCHEDULE_TYPE_ID = FieldType.SCHEDULE_TYPE_ID;
	public final static transient FieldType FIELD_ACTION_TYPE_ID = FieldType.ACTION_TYPE_ID;
	public final static transient FieldType FIELD_FIELD_TYPE = FieldType.FIELD_TYPE;
	public final static transient FieldType FIELD_OPERATOR_TYPE = FieldType.OPERATOR_TYPE;
	public final static transient FieldType FIELD_CONJUNCTION = FieldType.CONJUNCTION;
	public final static transient FieldType FIELD_VALUE = FieldType.VALUE;
	public final static transient FieldType FIELD_DISABLED = FieldType.DISABLED;



	/**
	 * Three operator aliases are defined here: equal, like and not equal.
	 */
	public final static transient OperatorType OPERATOR_EQUAL = OperatorType.EQUAL;
	public final static transient OperatorType OPERATOR_LIKE = OperatorType.LIKE;
	public final static transient OperatorType OPERATOR_NOT_EQUAL = OperatorType.NOT_EQUAL;




	// our private data
	private Value searchValue = null;
	/**
	 * These defaults make a fresh instance compare file names for equality, while searchValue
	 * stays null until a value is set.
	 */
	private ObjectType objectType = OBJECT_FILE;
	private FieldType fieldType = FIELD_NAME;
	private OperatorType operatorType = OPERATOR_EQUAL;
	/**
	 * Case is ignored unless a caller turns this off with setIgnoreCase(false).
	 */
	private boolean ignoreCase = true;


	/**
	 * Defaults to false; this class only stores and returns the flag and never reads it itself.
	 */
	private boolean oldValue = false;

	/**
	 * Leaves every field at its default, so callers configure an instance only through the
	 * setters.
	 */
	public SearchCriteria(){}

	/**
	 * Each setter stores whatever it is given, null included, with no checks.
	 */
	public ObjectType getObjectType(){ return objectType; }
	public void setObjectType(ObjectType value){ objectType = value; }

	public FieldType getFieldType(){ return fieldType; }
	public void setFieldType(FieldType value){ fieldType = value; }

	public OperatorType getOperatorType(){ return operatorType; }
	public void setOperatorType(OperatorType value){ operatorType = value; }

	/**
	 * The Value is stored as given, not copied.
	 */
	public Value getSearchValue(){ return searchValue; }
	public void setSearchValue(Value value){ searchValue = value; }

	public boolean getIgnoreCase(){ return ignoreCase; }
	public void setIgnoreCase(boolean value){ this.ignoreCase = value; }

	public boolean getOldValue(){ return oldValue; }
	public void setOldValue(boolean value){ this.oldValue = value; }

	/**
	 * Builds "Search Criteria: " followed by the field, object and value joined by single spaces.
	 * With the value still null the result ends in a trailing space, because the empty string
	 * takes its place. The operator and both flags are left out, so two criteria that differ only
	 * in those print the same text.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		String ft = "";
		String ot = "";
		String sv = "";

		// A null part keeps the empty string set above, so toString still works on an instance
		// whose field, object or value was set to null.
		if(this.fieldType != null){ ft = fieldType.toString(); }
		if(this.objectType != null){ ot = objectType.toString(); }
		if(this.searchValue != null){ sv = searchValue.toString(); }

		sb.append("Search Criteria: "+ft+" "+ot+" "+sv);

		return sb.toString();
	}

}
