package com.brivolor.data;

/**
 * Byte value type.
 *
 */
public class ByteValue extends Value
{
	static final long serialVersionUID = -303571373769150435L;

	private byte value = 0;

	public ByteValue()
	{
		this((byte) 0);
	}

	public ByteValue(byte value)
	{
		setType(BYTE);
		setValue(value);
	}

/**
 * Creates a named ByteValue.
 *
 * @param name name to assign to the value.
 * @param value the byte value
 */
	public ByteValue(String name, byte value)
	{
		setType(BYTE);
		setValue(value);
		setName(name);
	}

	public byte getValue()
	{
		return value;
	}

	/**
	 *  Sets the value of the ByteValue
	 *
	 * @param  value  The new byte value
	 */
	public void setValue(byte value)
	{
		this.value = value;
	}

	public boolean equals(Object value)
	{
		if (value == this)
		{
			return true;
		}

		if (value instanceof ByteValue)
		{
			ByteValue sv = (ByteValue) value;

			byte s1 = sv.getValue();
			byte s2 = getValue();

			if (s1 == s2)
				return true;
		}
		return false;
	}

	public int hashCode()
	{
		return getValue();
	}

	public String toString()
	{
		return String.valueOf(value);
	}

	public boolean isContextSensitiveMaskEnabled() {
		return true;
	}

	/**
	 * Only the whole text is checked, and newChar and newPosition are ignored. Null text is
	 * rejected.
	 */
	public boolean isContextSensitiveValid(String text, char newChar, int newPosition) {
		if (text == null) return false;
		if (isValid(text)) return true;
		return false;
	}

	/**
	 * Accepts whatever Byte parsing accepts: "-128" to "127" pass, while "128", "", null or "0x1"
	 * fail.
	 */
	public static boolean isValid(String value) {

		try {
			new Byte(value).byteValue();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}


}
