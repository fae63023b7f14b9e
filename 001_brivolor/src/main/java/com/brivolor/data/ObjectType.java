/*
 * Holds a fixed set of named object-type constants that compare by name, ignoring case. equals and
 * hashCode both fold case, so instances can be used as keys in hashed collections. An instance
 * made with the no-argument constructor has no name. Such an instance returns null from toString,
 * equals only itself and hashes to 0.
 */
package com.brivolor.data;

import java.io.Serializable;

/**
 *  <BR><BR>
 * Value Object Class to store an instance of an object type.  <BR><BR>
 *
 */
public final class ObjectType implements Serializable
{

	public final static transient ObjectType FILE = new ObjectType("FILE");

	public final static transient ObjectType FOLDER = new ObjectType("FOLDER");

	public final static transient ObjectType FOLDER_TYPE = new ObjectType("FOLDER TYPE");

	public final static transient ObjectType DOCUMENT_INDEX = new ObjectType("DOCUMENT INDEX");

	public final static transient ObjectType KEYWORD_TYPE = new ObjectType("KEYWORD TYPE");

	public final static transient ObjectType MIME_TYPE = new ObjectType("MIME TYPE");

	public final static transient ObjectType ICON = new ObjectType("ICON");

	public final static transient ObjectType CONTROL_TYPE = new ObjectType("CONTROL TYPE");

	public final static transient ObjectType FOLDER_INDEX = new ObjectType("FOLDER INDEX");

	public final static transient ObjectType DUPLICATE_RULE = new ObjectType("DUPLICATE RULE");

	public final static transient ObjectType SEARCH_RULE = new ObjectType("SEARCH RULE");

	public final static transient ObjectType AFTER_INDEX_EVENT = new ObjectType("AFTER INDEX EVENT");

	public final static transient ObjectType DYNAMIC_NAME = new ObjectType("DYNAMIC NAME");

	public final static transient ObjectType DYNAMIC_TAG = new ObjectType("DYNAMIC TAG");

    public final static transient ObjectType USER_PROFILE_DATA = new ObjectType("USER PROFILE DATA");

	public final static transient ObjectType ACTION_EVENT = new ObjectType("ACTION EVENT");

	public final static transient ObjectType ACTION_EVENT_TRANSACTION = new ObjectType("ACTION EVENT TRANSACTION");

	public final static transient ObjectType SCHEDULE_EVENT_TRANSACTION = new ObjectType("SCHEDULE EVENT TRANSACTION");

	public final static transient ObjectType EVENT = new ObjectType("EVENT");

	public final static transient ObjectType SCHEDULE_EVENT = new ObjectType("SCHEDULE EVENT");

	public final static transient ObjectType EMAIL = new ObjectType("EMAIL");

    static final long serialVersionUID = 9077044037047293644L;

	/**
	 * The name of the object type to return.
	 */
	private String stringRep = null;

	/**
	 * Leaves stringRep null, so the instance equals only itself and hashes to 0.
	 */
	public ObjectType()
	{
	}

	/**
	 * Constructor so that no one else can use a public constructor
	 * to build an object type.
	 */
	protected ObjectType( String value )
	{
		stringRep = value;
	}

	public String toString()
	{
		return stringRep;
	}

	public boolean equals( Object obj )
	{
        if ( obj == this ) {
            return true;
        }
	    // A candidate whose name is null gives obj.toString() as null, and equalsIgnoreCase(null)
	    // returns false, so null names never match by name.
	    if ( obj instanceof ObjectType && this.toString() != null &&
		   this.toString().equalsIgnoreCase( obj.toString() ) )
		{
			    return true;
		}
	    return false;
	}

	/**
	 * Hash code consistent with the case-insensitive equals.
	 */
	public int hashCode()
	{
		// Returns 0 here because a nameless instance only ever equals itself, so any constant
		// keeps hashCode consistent with equals.
		if ( stringRep == null ) {
			return 0;
		}
		int h = 0;
		for ( int i = 0; i < stringRep.length(); i++ ) {
			// Folds each character to upper case and then lower case, the way equalsIgnoreCase
			// compares characters. This way "file" and "FILE" produce the same h, keeping hashCode
			// consistent with equals.
			h = 31 * h + Character.toLowerCase( Character.toUpperCase( stringRep.charAt( i ) ) );
		}
		return h;
	}

}
