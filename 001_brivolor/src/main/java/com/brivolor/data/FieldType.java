/*
 * Defines a fixed set of named field keys as instances of a final string-backed type, and turns
 * arbitrary names into field types. getFieldType maps a name to the matching constant by
 * case-insensitive comparison, or wraps it in a new instance when none matches. equals and
 * hashCode both ignore case, so constants and looked-up or newly built instances with the same
 * name act as one key in hash maps. Only stringRep is serialized, since the constants are static.
 */
package com.brivolor.data;

import java.io.Serializable;

public final class FieldType 
	implements Serializable 
{	
	/**
	 * Each constant's string is the name that getFieldType and equals match, ignoring case,
	 * including names with spaces or a dot. KEYWORD_TYPE_DATE_VALUE, CREATE_TIME,
	 * LAST_UPDATE_TIME, SCHEDULE_NAME, DATE and TIME are not checked in getFieldType, so their
	 * names come back as new instances that are equal to these constants but are not the same
	 * objects.
	 */
	public static final transient FieldType ID = new FieldType( "ID" );
	public static final transient FieldType PARENT_ID = new FieldType( "PARENTID" );
	public static final transient FieldType PARENT_NAME = new FieldType( "PARENTNAME" );
	public static final transient FieldType HIERARCHY_PARENT_ID = new FieldType( "HIERARCHYPARENTID" );
	public static final transient FieldType HIERARCHY_PARENT_NAME = new FieldType( "HIERARCHYPARENTNAME" );
	public static final transient FieldType NAME = new FieldType( "NAME" );
	public static final transient FieldType TEXT = new FieldType( "TEXT" );
	public static final transient FieldType IMAGE_MARKUP_TEXT = new FieldType( "IMAGE MARKUP TEXT" );
	public static final transient FieldType ORIGINAL_FILE_NAME = new FieldType( "ORIGINAL FILE NAME" );
	public static final transient FieldType KEYWORD_TYPE_NAME = new FieldType( "KEYWORDTYPENAME" );
	public static final transient FieldType KEYWORD_TYPE_ID = new FieldType( "KEYWORDTYPEID" );
	public static final transient FieldType KEYWORD_TYPE_VALUE = new FieldType( "STRINGVALUE" );
	public static final transient FieldType KEYWORD_TYPE_INT_VALUE = new FieldType( "INTVALUE" );
	public static final transient FieldType KEYWORD_TYPE_DATE_VALUE = new FieldType( "DATEVALUE" );
	public static final transient FieldType SECURITY_OBJECT_PERMISSION = new FieldType( "permission" );
	public static final transient FieldType SECURITY_PERMISSION_TYPE = new FieldType( "es_permissionType.name" );
	public static final transient FieldType TYPE_ID = new FieldType( "TYPEID" );
	public static final transient FieldType CAPTURE_USE = new FieldType( "CAPTUREUSE" );
	public static final transient FieldType INDEX_USE = new FieldType( "INDEXUSE" );
	public static final transient FieldType VERSION_NAME = new FieldType( "VERSIONNAME" );
	public static final transient FieldType TYPE_NAME = new FieldType( "TYPENAME" );
	public static final transient FieldType PARENT_TYPE_NAME = new FieldType( "PARENTTYPENAME" );
	public static final transient FieldType CHECKED_OUT_LOGIN_ID = new FieldType( "CHECKEDOUTLOGINID" );
	public static final transient FieldType LOGIN_ID = new FieldType( "LOGINID" );
	public static final transient FieldType CREATE_TIME = new FieldType( "CREATETIME" );
	public static final transient FieldType LAST_UPDATE_TIME = new FieldType( "LASTUPDATETIME" );	
	public static final transient FieldType ACTION_EVENT_ID = new FieldType( "ACTIONEVENTID" );
	public static final transient FieldType SCHEDULE_EVENT_ID = new FieldType( "SCHEDULEEVENTID" );
	public static final transient FieldType SEQUENCE = new FieldType( "SEQUENCE" );
	public static final transient FieldType EVENT_ID = new FieldType( "EVENTID" );
	public static final transient FieldType ACTION_TYPE_ID = new FieldType( "ACTIONTYPEID" );
	public static final transient FieldType SCHEDULE_ID = new FieldType( "SCHEDULEID" );
	public static final transient FieldType SCHEDULE_NAME = new FieldType( "SCHEDULENAME" );
	public static final transient FieldType SCHEDULE_TYPE_ID = new FieldType( "SCHEDULETYPEID" );
	public static final transient FieldType FIELD_TYPE = new FieldType( "FIELDTYPE" );
	public static final transient FieldType OPERATOR_TYPE = new FieldType( "OPERATORTYPE" );
	public static final transient FieldType CONJUNCTION = new FieldType( "CONJUNCTION" );
	public static final transient FieldType VALUE = new FieldType( "VALUE" );
	public static final transient FieldType DISABLED = new FieldType( "DISABLED" );
	public static final transient FieldType DATE = new FieldType( "DATE" );
	public static final transient FieldType TIME = new FieldType( "TIME" );
	public static final transient FieldType ACTION_TYPE_NAME = new FieldType( "ACTIONTYPENAME" );
	public static final transient FieldType EVENT_NAME = new FieldType( "EVENTNAME" );
	public static final transient FieldType EXCEPTION = new FieldType( "EXCEPTION" );
	public static final transient FieldType BYTE_HASH = new FieldType( "BYTEHASH" );
	
	static final long serialVersionUID = 4066149421577530408L;
	
	/**
	 * The name held by this instance and its only serialized state; the public no-argument
	 * constructor leaves it null, so toString returns null, hashCode gives 0 and equals is true
	 * only for the same object.
	 */
	private String stringRep = null;
	
	/**
	 * Creates a field type without a string representation.
	 */
	public FieldType() {}
	
	/**
	 * Because the class is final, this constructor is usable only inside the package; other code
	 * gets named instances through the constants or getFieldType.
	 */
	protected FieldType( String value ) {
		stringRep = value;
	}
	
	public String toString() {
		return stringRep;
	}
	
	/**
	 * Returns the predefined field type whose name matches the value, ignoring
	 * case, or a new field type for the value when none matches.
	 * @param value Value to get the field type from.
	 */
	public static FieldType getFieldType( String value ) {
		// Fails fast with a message, rather than with a message-less NullPointerException from the
		// first equalsIgnoreCase call.
		if ( value == null )
			throw new NullPointerException( "A valid value must be provided to obtain a field type." );
		
		// All constant names differ, so the order of these independent checks does not change the
		// result; a match returns the shared constant itself, e.g. "parentid" yields PARENT_ID,
		// which then compares true with == as well as equals.
		if ( value.equalsIgnoreCase( ID.toString() ) )						return ID;
		if ( value.equalsIgnoreCase( PARENT_ID.toString() ) )				return PARENT_ID;
		if ( value.equalsIgnoreCase( PARENT_TYPE_NAME.toString() ) )		return PARENT_TYPE_NAME;
		if ( value.equalsIgnoreCase( PARENT_NAME.toString() ) )				return PARENT_NAME;
		if ( value.equalsIgnoreCase( HIERARCHY_PARENT_ID.toString() ) )		return HIERARCHY_PARENT_ID;
		if ( value.equalsIgnoreCase( HIERARCHY_PARENT_NAME.toString() ) )	return HIERARCHY_PARENT_NAME;
		if ( value.equalsIgnoreCase( NAME.toString() ) )					return NAME;
		if ( value.equalsIgnoreCase( TEXT.toString() ) )					return TEXT;
		if ( value.equalsIgnoreCase( IMAGE_MARKUP_TEXT.toString() ) )		return IMAGE_MARKUP_TEXT;
		if ( value.equalsIgnoreCase( ORIGINAL_FILE_NAME.toString() ) )		return ORIGINAL_FILE_NAME;
		if ( value.equalsIgnoreCase( KEYWORD_TYPE_NAME.toString() ) )		return KEYWORD_TYPE_NAME;
		if ( value.equalsIgnoreCase( KEYWORD_TYPE_ID.toString() ) )			return KEYWORD_TYPE_ID;
		if ( value.equalsIgnoreCase( KEYWORD_TYPE_VALUE.toString() ) )		return KEYWORD_TYPE_VALUE;
		if ( value.equalsIgnoreCase( KEYWORD_TYPE_INT_VALUE.toString() ) )	return KEYWORD_TYPE_INT_VALUE;
		if ( value.equalsIgnoreCase( SECURITY_OBJECT_PERMISSION.toString() ) ) 	return SECURITY_OBJECT_PERMISSION;
		if ( value.equalsIgnoreCase( SECURITY_PERMISSION_TYPE.toString() ) ) 	return SECURITY_PERMISSION_TYPE;
		if ( value.equalsIgnoreCase( TYPE_ID.toString() ) )					return TYPE_ID;
		if ( value.equalsIgnoreCase( ACTION_EVENT_ID.toString() ) )			return ACTION_EVENT_ID;
		if ( value.equalsIgnoreCase( SCHEDULE_EVENT_ID.toString() ) )		return SCHEDULE_EVENT_ID;
		if ( value.equalsIgnoreCase( CAPTURE_USE.toString() ) )				return CAPTURE_USE;
		if ( value.equalsIgnoreCase( INDEX_USE.toString() ) )				return INDEX_USE;
		if ( value.equalsIgnoreCase( VERSION_NAME.toString() ) )			return VERSION_NAME;
		if ( value.equalsIgnoreCase( TYPE_NAME.toString() ) )				return TYPE_NAME;		
		if ( value.equalsIgnoreCase( CHECKED_OUT_LOGIN_ID.toString() ) )	return CHECKED_OUT_LOGIN_ID;
		if ( value.equalsIgnoreCase( LOGIN_ID.toString() ) )				return LOGIN_ID;
		if ( value.equalsIgnoreCase( SEQUENCE.toString() ) )				return SEQUENCE;
		if ( value.equalsIgnoreCase( EVENT_ID.toString() ) )				return EVENT_ID;
		if ( value.equalsIgnoreCase( FIELD_TYPE.toString() ) )				return FIELD_TYPE;
		if ( value.equalsIgnoreCase( OPERATOR_TYPE.toString() ) )			return OPERATOR_TYPE;
		if ( value.equalsIgnoreCase( CONJUNCTION.toString() ) )				return CONJUNCTION;
		if ( value.equalsIgnoreCase( VALUE.toString() ) )					return VALUE;
		if ( value.equalsIgnoreCase( ACTION_TYPE_ID.toString() ) )			return ACTION_TYPE_ID;
		if ( value.equalsIgnoreCase( SCHEDULE_ID.toString() ) )				return SCHEDULE_ID;
		if ( value.equalsIgnoreCase( SCHEDULE_TYPE_ID.toString() ) )		return SCHEDULE_TYPE_ID;
		if ( value.equalsIgnoreCase( DISABLED.toString() ) )				return DISABLED;
		if ( value.equalsIgnoreCase( EVENT_NAME.toString() ) )				return EVENT_NAME;
		if ( value.equalsIgnoreCase( ACTION_TYPE_NAME.toString() ) )		return ACTION_TYPE_NAME;
		if ( value.equalsIgnoreCase( EXCEPTION.toString() ) )				return EXCEPTION;
		if ( value.equalsIgnoreCase( BYTE_HASH.toString() ) )				return BYTE_HASH;
		// Each unmatched call builds a fresh instance, so calling getFieldType("Foo") twice gives
		// two distinct objects that are equal and hash alike but are not ==.
		return new FieldType( value );
	}
	
	public boolean equals( Object obj ) {
		if ( obj == this )
			return true;
		
		// Matches another FieldType or a plain String by name ignoring case, so ID.equals("id") is
		// true, while "id".equals(ID) is false because String.equals never accepts a FieldType. A
		// null name on either side makes the result false.
		if ( obj instanceof FieldType ) {
			if ( toString() != null && toString().equalsIgnoreCase( obj.toString() ) )
				return true;
		} else if ( obj instanceof String ) {
			if ( toString() != null && toString().equalsIgnoreCase( obj.toString() ) )
				return true;
		}
		return false;
	}
	
	/**
	 * Hashes the name ignoring case, consistent with equals.
	 */
	public int hashCode() {
		// Folds each character up and then down, the same per-character folding
		// String.equalsIgnoreCase uses, and feeds it into the 31 * hash + c formula of
		// String.hashCode, so names that are equal ignoring case share one hash: "ID" and "id"
		// both give 31 * 105 + 100 = 3355.
		int hash = 0;
		if ( stringRep != null )
			for ( int i = 0; i < stringRep.length(); i++ )
				hash = 31 * hash + Character.toLowerCase( Character.toUpperCase( stringRep.charAt( i ) ) );
		return hash;
	}
}
