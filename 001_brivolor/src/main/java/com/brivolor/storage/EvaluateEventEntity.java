package com.brivolor.storage;

import java.io.Serializable;

/**
 * The settings of an EvaluateEvent: the text whose %tags% it replaces and returns.
 */
public class EvaluateEventEntity
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String value = null;

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
