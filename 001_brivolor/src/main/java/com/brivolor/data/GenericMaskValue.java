package com.brivolor.data;

/**
 * This sub class of StringValue will allow us to define 
 * a generic mask value with an optional display mask
 * available that can be used for GUI data values
 */
public class GenericMaskValue extends StringValue {

    private String mask = null;
    private String displayMask = null;
    private String availableMaskedValues[] = null;
    
	static final long serialVersionUID = -7732999569775418002L;
	public GenericMaskValue()
    {
        // No mask, no display mask, type 0.
        this(null, null, STRING);
    }
    
    public GenericMaskValue(String mask, String displayMask, int type)
    {
        // The type is set before the masks.
        this.setType(type);
        this.setMask(mask);
        this.setDisplayMask(displayMask);
    }
    
    public String getMask()
    {
        return this.mask;
    }
    
    public String getDisplayMask()
    {
        return this.displayMask;
    }
    
    public void setMask(String value)
    {
        this.mask = value;
    }
    
    public void setDisplayMask(String value)
    {
        this.displayMask = value;
    }

    public String[] getAvailableMaskValues() {
        return this.availableMaskedValues;
    }
    
    public void setAvailableMaskValues(String[] values) {
        // The caller's array is kept, not copied. Later edits to it change what
        // getAvailableMaskValues returns.
        this.availableMaskedValues = values;
    }
}
