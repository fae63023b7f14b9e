package com.brivolor.security;

import java.io.Serializable;

/**
 * A named value of the environment, such as a system property.
 */
public class Env implements Serializable
{
	static final long serialVersionUID = 1L;

	private String name = null;
	private String value = null;

	public Env(String _name, String _value)
	{
		name = _name;
		value = _value;
	}

	public String toString()
	{
		return name + "=" + value;
	}
}
