/*
 * Produces 16-byte identifiers by filling an array from one shared SecureRandom and passing it,
 * with the current default type, to UUID, whose asByteArray gives the result. Conversions go both
 * ways through UUID: toString wraps a 16-byte array with the default type, and toByteArray parses
 * a 36-character string. The default type is one static value, so setDefaultGUIDType changes
 * generateGUID and toString for every later caller.
 */
package com.brivolor.io;

import com.brivolor.exception.ByteArrayFormatException;
import com.brivolor.exception.StringFormatException;

import java.security.SecureRandom;

/**
 * This generates 16 byte array GUID from UUID class
 * A UUID represents a 128-bit value.
 */
public final class GUIDUtility {

	private GUIDUtility() {
	}

	public static final int RANDOM_BASED_GUID = 4;  

	private int NAME_BASED_GUID = 3; 
	private int TIME_BASED_GUID = 1;  
	
	private static int defaultGUIDType = RANDOM_BASED_GUID;
	private static final SecureRandom randomGenerator = new SecureRandom();
	
	/**
	 * Get 16 byte array version of GUID
	 * @return the 16 byte array
	 */
	public static final byte[] generateGUID() {
		byte[] rnd = new byte[16];
		randomGenerator.nextBytes(rnd);
		return new UUID(defaultGUIDType, rnd).asByteArray();
	}
	
	public static final int getDefaultGUIDType() {
		return defaultGUIDType;
	}
	
	/**
	 * No check is made on guidType; the value is handed to UUID as given.
	 */
	public static final void setDefaultGUIDType(int guidType) {
		defaultGUIDType = guidType;
	}
	
	/**
	 * Test driver
	 * @param args are not used.
	 */
	public static void main(String[] args) {
		try {
			System.out.println("GUID: "+GUIDUtility.toString(GUIDUtility.generateGUID()));
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static final String generateGUIDString() {
		try {
			return GUIDUtility.toString(GUIDUtility.generateGUID());
		} catch(Throwable t) {
			// Any failure, including a format exception from toString, yields null instead of an
			// exception.
			return null;
		}
	}
	
	public static final String toString(byte[] guid)
		throws ByteArrayFormatException
	{
		if (guid == null || guid.length != 16) {
			throw new ByteArrayFormatException();
		}
		return new UUID(defaultGUIDType, guid).toString();
	}
	
	public static final byte[] toByteArray(String guid)
		throws StringFormatException
	{
		if (guid == null || guid.length() != 36) {
			throw new StringFormatException();
		}
		try {
			return UUID.valueOf(guid).asByteArray();
		} catch(NumberFormatException nfe) {
			throw new StringFormatException();
		}
	}
}
