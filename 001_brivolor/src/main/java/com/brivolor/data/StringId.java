package com.brivolor.data;

/**
 * An Id that has a String as its ID value.
 */
public final class StringId extends Id {

    /**
     * Default Constructor
     */
	public StringId() { this( new String("")); }

    /**
     * Creates a new StringId using a String value
     * @param id
     */
	public StringId(String id) {
        setValue(id); 
    }

    /**
     * Gets a String representation of this object.
     */
    public String toString() { 
        return this.value; 
    }

    /**
     * Returns the String value of the
     * value of this Id.
     */
    public String getStringValue() { 
        return this.value;
    }

    /**
     * Sets this StringId's value to value.
     * @param id
     */
	public void setValue(String id) {
        // Stored in the inherited field that toString and getStringValue return directly, so a
        // null id makes both return null.
        super.value = id; 
    }

	public boolean equals(Object obj) {
		if( obj == this ) return true;
		
		if( obj instanceof StringId ) {
			StringId other = (StringId) obj;
			// Both value and type must match for equality.
			if( other.getValue().equals(getValue()) && other.getType() == getType() ) return true;
		}
		
		return false;
	}

	public int hashCode() {
		return (getValue() == null) ? 0 : getValue().hashCode();
	}
}
