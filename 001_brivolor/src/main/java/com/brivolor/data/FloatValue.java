package com.brivolor.data;

public class FloatValue extends Value {
	/**
	 * This is just a value holder. You set the value on me
	 * and I'll hold it for you.
	 */
	static final long serialVersionUID = -7832043373708636642L;
	
	private float value = 0;
	
	public FloatValue() {
		this( (float)0 );
	}
	
	public FloatValue( float value ) {
		// Every constructor sets type code 9, while DoubleValue uses 10.
		setType( FLOAT );
		setValue( value );
	}
	
	public FloatValue( String name, float value ) {
		setType( FLOAT );
		setValue( value );
		setName( name );
	}
	
	public float getValue() { return value; }
	
	public void setValue( float value ) { this.value = value; }
	
	public boolean equals( Object value ) {
		if ( value == this )
			return true;
		
		if ( value instanceof FloatValue ) {
			FloatValue sv = (FloatValue)value;
			float s1 = sv.getValue();
			float s2 = getValue();
			// Compared with ==, so NaN holders are unequal unless identical, and 0.0f equals
			// -0.0f.
			if ( s1 == s2 )
				return true;
		}
		
		return false;
	}

	public int hashCode() {
		// 0.0f and -0.0f are equal, so both hash as 0.
		return getValue() == 0 ? 0 : Float.hashCode( getValue() );
	}
	
	public String toString() {
		return String.valueOf( value );
	}
	
	public boolean isContextSensitiveMaskEnabled() { return true; }
	
	public boolean isContextSensitiveValid( String text, char newChar, int newPosition ) {
		// newChar and newPosition are not used; only complete parseable text passes.
		if ( text == null )
			return false;
		if ( isValid( text ) )
			return true;
		return false;		
	}
	
	/**
	 * @param value String that needs testing
	 * @return True if the string can be transfered to this value holder.
	 */
	public static boolean isValid( String value ) {
		try {
			// Out-of-range text still passes: "1e39" parses to Infinity and returns true; null or
			// "" give false.
			Float iv = new Float( value );
			iv.floatValue();
			return true;
		} catch ( Throwable t ) {}
		return false;
	}
}
