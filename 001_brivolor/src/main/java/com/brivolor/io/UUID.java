package com.brivolor.io;

/**
 * A 128-bit id of a given version type (GUIDUtility.RANDOM_BASED_GUID and so on), in its
 * 36-character text form.
 */
public final class UUID
{
	private final byte[] bytes;

	/**
	 * Stamps the version with the type and the variant bits of RFC 4122 into the 16 bytes.
	 */
	public UUID(int type, byte[] value)
	{
		bytes = value.clone();
		bytes[6] = (byte) ((bytes[6] & 0x0f) | ((type & 0x0f) << 4));
		bytes[8] = (byte) ((bytes[8] & 0x3f) | 0x80);
	}

	private UUID(byte[] value)
	{
		bytes = value;
	}

	public byte[] asByteArray()
	{
		return bytes.clone();
	}

	/**
	 * @throws NumberFormatException If the text is not a UUID.
	 */
	public static UUID valueOf(String value)
	{
		java.util.UUID u;
		try
		{
			u = java.util.UUID.fromString(value);
		}
		catch (IllegalArgumentException iae)
		{
			throw new NumberFormatException(iae.getMessage());
		}
		byte[] b = new byte[16];
		long hi = u.getMostSignificantBits();
		long lo = u.getLeastSignificantBits();
		for (int i = 0; i < 8; i++)
		{
			b[i] = (byte) (hi >>> (56 - 8 * i));
			b[i + 8] = (byte) (lo >>> (56 - 8 * i));
		}
		return new UUID(b);
	}

	public String toString()
	{
		long hi = 0;
		long lo = 0;
		for (int i = 0; i < 8; i++)
		{
			hi = (hi << 8) | (bytes[i] & 0xff);
			lo = (lo << 8) | (bytes[i + 8] & 0xff);
		}
		return new java.util.UUID(hi, lo).toString();
	}
}
