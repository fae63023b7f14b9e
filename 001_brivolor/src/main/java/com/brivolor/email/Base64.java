package com.brivolor.email;

import java.io.IOException;

/**
 * Base 64 encoding and decoding of bytes. Decoding skips line breaks.
 */
public final class Base64 {
	private Base64 () { }

	public static String encodeBytes (byte [] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	public static byte [] decode (String data) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException iae) {
			throw new IOException(iae.getMessage(), iae);
		}
	}
}
