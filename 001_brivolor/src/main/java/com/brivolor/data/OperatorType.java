package com.brivolor.data;

import java.io.Serializable;

/**
 *  <BR><BR>
 * Value Object Class to store an instance of an operator type.  <BR><BR>
 *
 * Operator Types contain information that is used to build up
 * where statements.<BR><BR>
 *
 * 
 */
public final class OperatorType implements Serializable
{

	/**
	 * Static fields are never serialized, so deserialized instances match these constants only
	 * through equals, not by identity.
	 */
	public final static transient OperatorType EQUAL = new OperatorType("=");

    public final static transient OperatorType NOT_EQUAL = new OperatorType("!=");

	public final static transient OperatorType LIKE = new OperatorType("LIKE");

    public final static transient OperatorType BEGINS_WITH = new OperatorType("BEGINS WITH");

    public final static transient OperatorType ENDS_WITH = new OperatorType("ENDS WITH");

	public final static transient OperatorType NOT_LIKE = new OperatorType("NOT LIKE");

	public final static transient OperatorType GREATER_THAN = new OperatorType(">");

	public final static transient OperatorType LESS_THAN = new OperatorType("<");
  
    static final long serialVersionUID = -6556399314293844778L;

	/**
	 * The name of the operator to return.
	 */
	private String stringRep = null;

	/**
	 * Leaves the text null, so toString returns null; getOperatorType returns the shared constants
	 * instead.
	 */
	public OperatorType()
	{
		// Use getOperatorType method to retrieve an operator type instance.
	}

	/**
	 * Constructor so that no one else can use a public constructor
	 * to build an operator type.
	 */
	protected OperatorType( String value )
	{
		stringRep = value;
	}

	public String toString()
	{
		return stringRep;
	}

	/**
	 * Returns an OperatorType object that is set to the proper value.
	 * @return An object instance that implements Operator Type.
	 */
	public static OperatorType getOperatorType( String value )
	{
		// A null value throws NullPointerException, just like an unknown value does.
		if ( value == null )
		{
		    throw new NullPointerException( "A valid value must be provided to obtain an operator type." );
		}

		// Matching ignores case, e.g. "like" returns LIKE. The shared constant is returned, so
		// results of this method can be compared by identity.
		if ( value.equalsIgnoreCase( EQUAL.toString() ) )
		{
			return EQUAL;
		}
		
        if ( value.equalsIgnoreCase( NOT_EQUAL.toString() ) )
        {
            return NOT_EQUAL;
        }

		if ( value.equalsIgnoreCase( LIKE.toString() ) )
		{
			return LIKE;
		}

        if ( value.equalsIgnoreCase( BEGINS_WITH.toString() ) )
        {
            return BEGINS_WITH;
        }
        
        if ( value.equalsIgnoreCase( ENDS_WITH.toString() ) )
        {
            return ENDS_WITH;
        }

		if ( value.equalsIgnoreCase( NOT_LIKE.toString() ) )
		{
			return NOT_LIKE;
		}

        if ( value.equalsIgnoreCase( GREATER_THAN.toString() ) )
        {
            return GREATER_THAN;
        }

        if ( value.equalsIgnoreCase( LESS_THAN.toString() ) )
        {
            return LESS_THAN;
        }

		// Unknown text also throws NullPointerException, so callers must catch that type to handle
		// bad operator names.
		throw new NullPointerException( "The value of '"+ value +"' is not a valid operator type." );
	}
	
	public boolean equals( Object obj )
	{
	    if ( obj == this ) {
	        return true;
	    }
	    if ( obj instanceof OperatorType && this.toString() != null &&
		   this.toString().equalsIgnoreCase( obj.toString() ) )
		{
			    return true;
		}
	    // A String with the same text in any case also matches, e.g. LIKE.equals("Like") is true.
	    if ( obj instanceof String && this.toString() != null &&
	            this.toString().equalsIgnoreCase( obj.toString() ) )
	    {
	                return true;
	    }
	    return false;
	}

	public int hashCode()
	{
	    if ( stringRep == null ) {
	        return 0;
	    }
	    int h = 0;
	    for ( int i = 0; i < stringRep.length(); i++ ) {
	        h = 31 * h + Character.toLowerCase( Character.toUpperCase( stringRep.charAt( i ) ) );
	    }
	    return h;
	}

}
