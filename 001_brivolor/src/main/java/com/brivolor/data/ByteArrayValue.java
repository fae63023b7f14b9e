package com.brivolor.data;

/**
 * Binary Large BYTE ARRAY.
 *
 */
public class ByteArrayValue extends Value
{
	static final long serialVersionUID = 8940642659623077182L;

	private byte[] value = null;

	public ByteArrayValue()
	{
		this(null);
	}

	public ByteArrayValue(byte[] value)
	{
		setType(BYTE_ARRAY);
		setValue(value);
	}

	/**
	 * Creates a named ByteArrayValue.
	 *
	 * @param name name to assign to the value.
	 * @param value the byte array value
	 */
	public ByteArrayValue(String name, byte[] value)
	{
		setType(BYTE_ARRAY);
		setValue(value);
		setName(name);
	}

	public byte[] getValue()
	{
		return value;
	}

	/**
	 *  Sets the value of the ByteArrayValue
	 *
	 * @param  value  The new value byte[] value
	 */
	public void setValue(byte[] value)
	{
		this.value = value;
	}

	/**
	 * Contents are compared byte by byte. Two instances both holding null are equal, but null
	 * never equals an array, even an empty one.
	 */
	public boolean equals(Object value)
	{
		if (value == this)
		{
			return true;
		}

		if (value instanceof ByteArrayValue)
		{
			ByteArrayValue sv = (ByteArrayValue) value;

			byte[] s1 = sv.getValue();
			byte[] s2 = getValue();
			boolean same = false;
			if (s1 == s2)
				return true;
			if (s1 != null && s2 != null && s1.length == s2.length)
			{
				same = true;
				for (int i = 0; i < s1.length; i++)
				{
					if (s1[i] != s2[i])
					{
						same = false;
						break;
					}
				}
			}
			return same;
		}
		return false;
	}

	public int hashCode()
	{
		return java.util.Arrays.hashCode(getValue());
	}

	public String toString()
	{
		// The bytes are decoded with the platform default charset, so the text can differ between
		// machines.
		if (value != null)
			return new String(value);
		return "null";
	}

}
