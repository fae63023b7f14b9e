package com.brivolor.data;

import java.io.Serializable;

/**
 * A Name - Value pair where the
 * Name is a string value and the Value is a single 
 * or a series of String values.
 */
public class StringPair implements Serializable {
	static final long serialVersionUID = 9054339765460379003L;
	private String name= null;
	private String[] values= null;
	
	public StringPair() { }

	public StringPair(String name, String value) {
		setName(name);
		setValues(value);
	}

	public StringPair(String name,String[] values) {
		setName(name);
		setValues(values);
	}

	public String[] getValues() {
		return values;
	}

	public void setValues(String value) {
		// A single value becomes a one-element array; a null value gives {null}, not a null array.
		String[] values = {value};
		setValues(values);
	}

	public void setValues(String[] value) {
		// Stored by reference, so later changes to the caller's array show through.
		this.values = value;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String value) {
		this.name = value;
	}

}
