package com.brivolor.data;

/**
 * A boolean entry of the data model. Every constructor sets type code 5 before storing the flag,
 * so instances always carry that type code.
 */
public class BooleanValue extends Value {

	static final long serialVersionUID = 3298194902840815135L;

	private boolean value = false;

	/** Construct a boolean value with a default of false.
	 */
	public BooleanValue()
	{
	    this(false);
	}
	/** Construct a boolean value with a boolean value as the initial value.
	 * @param value boolean The boolean value to use.
	 */
	public BooleanValue(boolean value)
	{
	    super();
	    this.setType(BOOLEAN);
	    this.setValue(value);
	}
	/** Construct an boolean value with a name in addition to a boolean objects.
	 * @param name The name to give the boolean value.
	 * @param value The boolean object to give the boolean value.
	 */
	public BooleanValue(String name, boolean value)
	{
	    super();
	    this.setType(BOOLEAN);
	    this.setValue(value);
	    this.setName(name);
	}

	/**
	 * Gets the value attribute of the BooleanValue object
	 *
	 * @return The value value
	 */
	public boolean getValue(){
		return value;
	}

	/**
	 * Sets the value attribute of the BooleanValue object
	 *
	 * @param value The new value value
	 */
	public void setValue(boolean value){
		this.value = value;
	}

	/**
	 * Compare the value of <code>this</code> with other BooleanValue objects.
	 *
	 * @param value The object to compare this object with.
	 * @return      Boolean representing whether the two objects are similar
	 */
	public boolean equals(Object value)
	{
	    // Only the flags are compared. Names are ignored, so two differently named values holding
	    // the same flag are equal.
	    if (value == this)
	    {
	        return true;
	    }
	    if (value instanceof BooleanValue)
	    {
	        BooleanValue sv = (BooleanValue) value;
	        boolean s1 = sv.getValue();
	        boolean s2 = this.getValue();
	        return (s1 == s2);
	    }
	    else
	    {
	        return false;
	    }
	}

	public int hashCode()
	{
	    return getValue() ? 1 : 0;
	}

	/**
	 * Returns true or false based on the value of the boolean value set.
	 *
	 * @return   String representation of the object
	 */
	public String toString()
	{
	    if (this.value)
	    {
	        return "true";
	    }
	    else
	    {
	        return "false";
	    }
	}


	/**
	 * Five characters wide, the length of "false", the longer of the two values toString can
	 * return.
	 */
	public String getMask()
	{
	    return "?????";
	}

	/**
	 * Blank display mask of the same five-character width.
	 */
	public String getDisplayMask()
	{
		return "     ";
	}

	/**
	 * These are the only two choices, and they match the strings toString returns.
	 */
	public String[] getAvailableMaskValues()
	{
		String[] s = {"true","false"};
		return s;
	}
}
