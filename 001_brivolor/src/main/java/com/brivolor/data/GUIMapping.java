/*
 * Serializable holder for a GUI element's display text, tooltip, disabled flag, class and panel
 * names, and associated names to hide or disable, exposed through plain getters and setters.
 * Identity rests on the text alone: equals and hashCode use only text, so two mappings with equal
 * text but different names or panels are equal.
 */
package com.brivolor.data;

import java.io.Serializable;

public class GUIMapping implements Serializable {

	private String text = null;
	private String toolTip = null;
	private boolean disabled = false;
	private String guiClass = null;
	private String panelName = null;
	private String name = null;
	private String associatedName = null;
	private String[] hideAssociatedNames = null;
	private String[] disableAssociatedNames = null;
	
	public GUIMapping()
	{
		// Delegates with null text, so toString returns "null" and equals matches any other
		// mapping whose text is also null.
		this(null);
	}
	
	public GUIMapping(String text)
	{
		this.setText(text);
	}
	
	public String getText() { return text; }
	public void setText(String value) { this.text = value; }
	
	public String getToolTip() { return toolTip; }
	public void setToolTip(String value) { this.toolTip = value; }
	
	public boolean getDisabled() { return disabled; }
	public void setDisabled(boolean value) { this.disabled = value; }
	
	public String getGUIClass() { return guiClass; }
	public void setGUIClass(String value) { this.guiClass = value; }
	
	public String getPanelName() { return panelName; }
	public void setPanelName(String value) { this.panelName = value; }
	
	public String getName() { return name; }
	public void setName(String value) { this.name = value; }
	
	public String getAssociatedName() { return associatedName; }
	public void setAssociatedName(String associatedName) { this.associatedName = associatedName; }
	
	public String[] getHideAssociatedNames() { return hideAssociatedNames; }
	/**
	 * Both arrays are stored and returned as given, with no copy, so later changes to the caller's
	 * array show through here.
	 */
	public void setHideAssociatedNames(String[] values) { this.hideAssociatedNames = values; }
	
	public String[] getDisableAssociatedNames() { return disableAssociatedNames; }
	public void setDisableAssociatedNames(String[] values) { this.disableAssociatedNames = values; }
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object value)
	{
		// If this value is a direct pointer to the object.
		if (value == this)
		{
			return true;
		}
	
		if (value instanceof GUIMapping)
		{
			GUIMapping other = (GUIMapping) value;
			
			String otherText = other.getText();
			String thisText = this.getText();
			
			// If both are null.
			if (otherText == thisText)
			{
				return true;
			}
	
			// Unequal if either is null.
			if ((otherText == null) || (thisText == null))
			{
				return false;
			}
	
			// This match is case-sensitive, unlike GUIDId.equals.
			return otherText.equals(thisText);
		}
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Matches equals: only the text is used.
		return (text == null) ? 0 : text.hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// toString never returns null; a missing text prints as the text "null".
		if (text == null)
			return "null";
		
		return this.text;
	}
}
