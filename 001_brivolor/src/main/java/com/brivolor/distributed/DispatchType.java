/*
 * A fixed set of seven request kinds held as shared constants. Each is told apart by its text
 * label, which equals compares. readResolve maps an instance read from a stream back onto the
 * matching constant, so == keeps working after deserialization.
 */
package com.brivolor.distributed;

import java.io.Serializable;

/**
 * An enumeration of the high-level types of functions
 * being requested.
 *
 * @access public
 */
 public final class DispatchType implements Serializable {
	static final long serialVersionUID = -8774924308278669655L;

    public static final transient DispatchType GET			= new DispatchType("GET");
    public static final transient DispatchType MULTIPLE_GET	= new DispatchType("MULTIPLE_GET");
    public static final transient DispatchType SAVE			= new DispatchType("SAVE");
	public static final transient DispatchType LOCAL_GET	= new DispatchType("LOCAL GET");
    public static final transient DispatchType LOCAL_SAVE	= new DispatchType("LOCAL SAVE");
    public static final transient DispatchType DELETE		= new DispatchType("DELETE");
    public static final transient DispatchType LOCAL_DELETE	= new DispatchType("LOCAL DELETE");

	/**
	 * The label returned by toString and compared by equals; for LOCAL_GET it is "LOCAL GET", with
	 * a space, not the field name.
	 */
	private String stringRep = null;

	protected DispatchType(String value)
	{
		stringRep = value;
	}

	public String toString()
	{
		return stringRep;
	}

	public boolean equals(Object o)
	{
		if (o == this)
			return true;

		// Two distinct instances are equal when their labels match, so a deserialized "SAVE"
		// equals SAVE.
		if (o instanceof DispatchType)
		{
			String s1 = toString();
			String s2 = o.toString();

			if (s1 != null && s2 != null && s1.equals(s2))
				return true;
		}

		return false;
	}

	/**
	 * Hands back the shared constant, so that a type read from a stream still compares with ==.
	 */
	private Object readResolve()
	{
		DispatchType[] types = {GET, MULTIPLE_GET, SAVE, LOCAL_GET, LOCAL_SAVE, DELETE, LOCAL_DELETE};
		// Example: an instance labelled "DELETE" matches the sixth constant and that constant is
		// returned; a label matching none falls through and the read object itself is kept.
		for (int i = 0; i < types.length; i++)
		{
			if (types[i].equals(this))
				return types[i];
		}
		return this;
	}

}
