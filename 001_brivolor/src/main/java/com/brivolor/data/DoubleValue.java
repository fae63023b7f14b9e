package com.brivolor.data;

public class DoubleValue extends Value {
	/**
	 * This is just a value holder. You set the value on me
	 * and I'll hold it for you.
	 */
	static final long serialVersionUID = -32009472010493805L;
	
	private double value = 0;
	
	public DoubleValue() {
		this( (double)0 );
	}
	
	public DoubleValue( double value ) {
		// Every constructor sets type code 10, while FloatValue uses 9.
		setType( DOUBLE );
		setValue( value );
	}
	
	public DoubleValue( String name, double value ) {
		setType( DOUBLE );
		setValue( value );
		setName( name );
	}
	
	public double getValue() { return value; }
	
	public void setValue( double value ) { this.value = value; }
	
	public boolean equals( Object value ) {
		if ( value == this )
			return true;
		
		if ( value instanceof DoubleValue ) {
			DoubleValue sv = (DoubleValue)value;
			double s1 = sv.getValue();
			double s2 = getValue();
			// Compared with ==, so two NaN holders are unequal unless they are the same object,
			// and 0.0 equals -0.0.
			if ( s1 == s2 )
				return true;
		}
		
		return false;
	}

	public int hashCode() {
		// 0.0 and -0.0 are equal, so both hash as 0.
		return getValue() == 0 ? 0 : Double.hashCode( getValue() );
	}
	
	public String toString() {
		return String.valueOf( value );
	}
	
	public boolean isContextSensitiveMaskEnabled() { return true; }
	
	public boolean isContextSensitiveValid( String text, char newChar, int newPosition ) {
		// newChar and newPosition are not used; the whole text must already parse, so partial
		// input such as "-" is rejected.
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
			// Accepts forms like " 2.5 ", "1e3", "NaN" and "Infinity"; null or "" throw and give
			// false.
			Double iv = new Double( value );
			iv.doubleValue();
			return true;
		} catch ( Throwable t ) {}
		return false;
	}
}
