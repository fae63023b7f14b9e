/*
 * Wraps a primitive short as a Value tagged with the SHORT type, compares and hashes it by its
 * number, and checks typed text for input masks by parsing it as a whole.
 */
package com.brivolor.data;

/**
 * This class maps into a short data type
 */
public class ShortValue extends Value {
	static final long serialVersionUID = -6426900174153259079L;
	private short value = 0;
	public ShortValue() {
		this((short) 0);
	}

	public ShortValue(short value) {
		setType(SHORT);
		setValue(value);
	}

	public short getValue() {
		return value;
	}

	/**
	 * Sets short value.
	 * @param value
	 */
	public void setValue(short value) {
		this.value = value;
	}

	public boolean equals(Object obj) {
		if( obj == this ) return true;
		
		// Only another ShortValue can match, so any other Value type holding the same number is
		// unequal.
		if( obj instanceof ShortValue ) {
			ShortValue other = (ShortValue) obj;
			short t1 = other.getValue();
			short t2 = getValue();
			if( t1 == t2 ) return true;
		}
		return false;
	}

	public int hashCode() {
		return getValue();
	}
	
	public String toString() {
		return String.valueOf(value);
	}
	
	public boolean isContextSensitiveMaskEnabled() {
		return true;
	}

	/**
	 * newChar and newPosition are ignored; a partial entry such as a lone "-" fails.
	 */
	public boolean isContextSensitiveValid(String text, char newChar, int newPosition) {
		if( text == null ) return false;
		if( isValid(text) ) return true;
		return false;
	}

	/**
	 * Tests if the specified string is a valid
	 * short.
	 * @param text
	 */
	public static boolean isValid(String text) {
		try {
			// Text outside the short range, such as "40000", throws here and so returns false.
			new Short(text).shortValue();
		} catch(Throwable t) { return false; }
		return true;
	}
}
