/*
 * Holds compressed bytes together with their uncompressed length and compression type.
 * decompressSelf passes only the bytes to CompressionUtility.decompress, so the length is used
 * only in toString.
 */
package com.brivolor.io;

import java.io.IOException;
import java.io.Serializable;

/**
 * Compressed bytes that can inflate themselves, so that they can be sent as one object.
 */
public class SelfExtractingCompressor implements Serializable
{
	static final long serialVersionUID = 1L;

	private int uncompressedLength = 0;
	private byte[] compressedData = null;
	private CompressionType compressionType = null;

	public SelfExtractingCompressor(int _uncompressedLength, byte[] _compressedData, CompressionType _compressionType)
	{
		uncompressedLength = _uncompressedLength;
		compressedData = _compressedData;
		compressionType = _compressionType;
	}

	public byte[] getCompressedData()
	{
		return compressedData;
	}

	public byte[] decompressSelf() throws IOException
	{
		return CompressionUtility.decompress(compressedData);
	}

	public String toString()
	{
		// For example, 40 compressed bytes of 100 give "SelfExtractingCompressor: 40 of 100
		// bytes". A null array throws NullPointerException here.
		return "SelfExtractingCompressor: " + compressedData.length + " of " + uncompressedLength + " bytes";
	}
}
