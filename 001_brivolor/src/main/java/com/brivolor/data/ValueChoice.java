package com.brivolor.data;

import java.io.Serializable;

/** * Value choice class allows for the setting of one or more value couples (name,value) * in a reference to a value. */
public class ValueChoice
	implements Serializable
{
	private String name = null;
	/**
	 * May be null. The array is stored and returned as given, so callers share the same array.
	 */
	private Couple[] values = null;

	/**
	 * Both the name and the values start null.
	 */
	public ValueChoice(){ this(null,null); }
	public ValueChoice( String name, Couple[] values )
	{
		setName(name);
		setValues(values);
	}

	public String getName() { return name; }
	public void setName( String n ) {name = n;}

	public Couple[] getValues() { return values; }
	public void setValues( Couple[] values ) { this.values = values; }
}
