/*
 * Wraps an optional Id and defers printing, hashing and equality to it; an empty wrapper prints
 * "null", hashes to 0 and equals only itself.
 */
package com.brivolor.data;

public final class EmptyId extends Id {
	static final long serialVersionUID = -936048265526857597L;
	
	private Id internalId = null;
	
	public EmptyId() { this( null ); }
	
	public EmptyId( Id value ) {
		setValue( value );
	}
	
	public String toString() {
		return String.valueOf( internalId );
	}
	
	public Id getEmptyValue() { return internalId; }
	
	public void setValue( Id value ) {
		this.internalId = value;
	}
	
	public boolean equals( Object value ) {
		if ( value == this )
			return true;
		
		// Hands the inner Id the other object's string form, not the object itself.
		if ( value != null && internalId != null )
			return internalId.equals( value.toString() );
		
		return false;
	}
	
	public int hashCode() {
		return ( internalId == null ) ? 0 : internalId.hashCode();
	}
}
