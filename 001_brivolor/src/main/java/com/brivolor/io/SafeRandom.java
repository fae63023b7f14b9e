package com.brivolor.io;

import java.security.SecureRandom;

/**
 * Random numbers from a cryptographically strong generator.
 */
public final class SafeRandom
{
	private final SecureRandom random = new SecureRandom();

	/**
	 * @return A number from min to max, both included.
	 */
	public int getInt(int min, int max)
	{
		return min + random.nextInt(max - min + 1);
	}
}
