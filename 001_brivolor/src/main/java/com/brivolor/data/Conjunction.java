package com.brivolor.data;

import java.io.Serializable;

/**
 * Joins conditions. AND and OR are the shared instances.
 */
public final class Conjunction implements Serializable
{

	static final long serialVersionUID = -8177144922724286794L;

	public static final transient Conjunction AND = new Conjunction("AND");
	public static final transient Conjunction OR = new Conjunction("OR");

	private String stringRep = null;
    
    /**
     * The no-arg constructor leaves the text null, so toString then returns null.
     */
    public Conjunction() {}

	protected Conjunction( String rep )
	{
		stringRep = rep;
	}

	/**
	* return a descriptive string
	* @return the string representation
	*/
	public String toString()
	{
		return stringRep;
	}

	/**
	* This object is considered equal to itself, or to a Conjunction
	* object whose string representation matches this one's, ignoring case.
	* @param     obj the object to be compared.
	*/
	public boolean equals(Object obj)
	{
		// Equal by identity, or by case-insensitive text match against a Conjunction.
		if (obj == this)
			return true;
		if ( obj instanceof Conjunction )
		{
			if (this.toString() != null && this.toString().equalsIgnoreCase( obj.toString() ))
			{
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}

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
