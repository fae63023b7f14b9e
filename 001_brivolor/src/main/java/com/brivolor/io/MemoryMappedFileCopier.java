/*
 * Copies a file by mapping the whole input read-only and writing that buffer into the output, then
 * returns the input size.
 */
package com.brivolor.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Copies a file through a memory-mapped buffer.
 */
public final class MemoryMappedFileCopier
{
	private MemoryMappedFileCopier() {}

	/**
	 * @return The number of bytes copied.
	 */
	public static long copy(String inFileName, String outFileName) throws IOException
	{
		try (FileChannel in = new FileInputStream(inFileName).getChannel();
			 RandomAccessFile raf = new RandomAccessFile(outFileName, "rw");
			 FileChannel out = raf.getChannel())
		{
			long size = in.size();
			// Sets the output to the input size first, so an existing longer output file loses its
			// tail.
			raf.setLength(size);
			// An empty input skips the mapping, and the call returns 0.
			if (size > 0)
			{
				MappedByteBuffer buffer = in.map(FileChannel.MapMode.READ_ONLY, 0, size);
				out.write(buffer);
			}
			return size;
		}
	}
}
