package com.brivolor.engine;

import com.brivolor.data.GUIMapping;

import java.io.Serializable;

/**
 * EngineMapping is used to provide logical associations between engines and gui panels.
 * An EngineMapping contains the name of the engine it refers to, the text to display in the menu
 * and the GUIMappings associated with it.
 */
public class EngineMapping implements Serializable 
{
	private String text = null;
	private String engineName = null;
	private GUIMapping[] guiMappings = null;

	/**
	 * Create an empty Engine Mapping.
	 */
	public EngineMapping()
	{
		// Both fields start null, and two such empty mappings are equal to each other.
		this(null, null);
	}
	
	/**
	 * Construct an Engine Mapping associating text with an engine name.
	 * @param _text
	 * @param _engineName
	 */
	public EngineMapping(String _text, String _engineName)
	{
		setText(_text);
		setEngineName(_engineName);
	}
	
	/**
	 * The text to associate with this mapping in the menu.
	 * @return
	 */
	public String getText()
	{
		return text;
	}
	
	/**
	 * Set the text associated with this mapping.
	 * @param _text
	 */
	public void setText(String _text)
	{
		text = _text;
	}
	
	/**
	 * The name of the engine associated with this mapping.
	 * @return
	 */
	public String getEngineName()
	{
		return engineName;
	}
	
	/**
	 * Set the engine associated with this Engine Mapping.
	 * @param _engineName
	 */
	public void setEngineName(String _engineName)
	{
		engineName = _engineName;
	}
	
	/**
	 * Get the array of possible GUI Mappings available for this engine.
	 * @return
	 */
	public GUIMapping[] getGUIMappings()
	{
		return guiMappings;
	}
	
	/**
	 * Set up the array of possible GUIMappings available for this engine.
	 * @param _guiMappings
	 */
	public void setGUIMappings(GUIMapping[] _guiMappings)
	{
		guiMappings = _guiMappings;
	}
	
	/**
	 * Compare this EngineMapping to another. We test the text and engine name only for equality.
	 */
	public boolean equals(Object anObject) 
	{
		if (anObject == this)
			return true;
		
		if (anObject instanceof EngineMapping)
		{
			EngineMapping sv = (EngineMapping)anObject;
			//test engine name
			String s1 = sv.getEngineName();
			String s2 = getEngineName();
			boolean first = false;
			// Two nulls count as equal and a single null as unequal, so equals never throws on
			// missing names.
			if (s1 == s2)
				first = true;
			else if (s1 == null || s2 == null)
				first = false;
			else
				first = s1.equals(s2);
			
			//now test the texts
			if (first == true)
			{
				// Text is only compared once the engine names match; guiMappings never take part
				// in equality.
				s1 = sv.getText();
				s2 = getText();
				if (s1 == s2)
					first = true;
				else if (s1 == null || s2 == null)
					first = false;
				else
					first = s1.equals(s2);
			}
			return first;
		}
		else
			return false;
	}

	/**
	 * Hash code consistent with equals, using the engine name and text only.
	 */
	public int hashCode()
	{
		int h = (engineName == null) ? 0 : engineName.hashCode();
		return 31 * h + ((text == null) ? 0 : text.hashCode());
	}

	/**
	 * Represent the EngineMapping by the text displayed in the menu.
	 */
	public String toString()
	{
		// A null text still yields the string "null", so a menu label built from toString is never
		// null.
		if (text == null)
			return "null";
		else
			return text; 
	}
}
