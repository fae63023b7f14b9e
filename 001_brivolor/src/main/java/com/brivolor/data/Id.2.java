package com.brivolor.data;

import java.io.Serializable;

/**
 * Ids compare by identity unless a subclass overrides equals. LongId does, comparing its number
 * and type.
 */
public abstract class Id implements Serializable
{
	// IMPORTANT!  Do not assign these values without verifying order
	public static final transient int FILE          = 0;
	public static final transient int CONTAINER     = 1;
	public static final transient int MIME_TYPE     = 2;
	public static final transient int KEYWORD_TYPE  = 3;
	public static final transient int KEYWORD_VALUE = 4;
	
	static final long serialVersionUID = -2634011373259625081L;

	private String[] engineCallStack = null;
	/**
	 * Holds one of the constants above. The default 0 is the same as FILE.
	 */
	private int type = 0;     // see above
	
	public Id() { }
	
	public String[] getEngineCallStack()
	{
		return engineCallStack;
	}
	
	public void setEngineCallStack(String[] values)
	{
		engineCallStack = values;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setType(int value)
	{
		type = value;
	}
	
	public boolean equals(Object value)
	{
		if (value == this)
			return true;
		return false;
	}
}
