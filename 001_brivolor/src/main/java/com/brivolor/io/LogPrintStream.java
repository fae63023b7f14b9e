/*
 * Stands in for System.out and System.err, which Log sets to it, and hands each string from print,
 * println or write(byte[], int, int) to Log.put with the real-console flag set. threadDepth
 * records which threads are inside write; a nested write on the same thread goes to the real
 * standard out instead of calling Log again. Text is encoded and decoded with the platform default
 * charset.
 */
package com.brivolor.io;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.ConcurrentHashMap;

public class LogPrintStream extends PrintStream {
	
	BufferedOutputStream bos = null;
	ConcurrentHashMap threadDepth = new ConcurrentHashMap();
	
	public LogPrintStream() {
		// Bytes buffered here end in a null stream and are dropped; visible output comes only
		// through Log.
		super(new BufferedOutputStream(OutputStream.nullOutputStream()));
		bos = (BufferedOutputStream) out;
	}
	
	public void flush() {
		try {
			bos.flush();
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public void write(byte[] buffer, int off, int len) {
		try {
			bos.write(buffer, off, len);
			bos.flush();
			String value = new String(buffer, off, len);
			Thread current = Thread.currentThread();
			Integer depth = (Integer) threadDepth.get(current);
			// A non-null depth means this thread is already inside write, so the text is sent to
			// the real standard out rather than back into Log.
			if (depth != null) {
				threadDepth.put(current, new Integer(depth.intValue() + 1));
				synchronized(this) {
					PrintStream currentOut = System.out;
					System.setOut(Log.realStandardOut);
					try {
						// Recursive on same thread so don't go to loop
						System.out.write(buffer,off,len); // Write to real standard out
					} finally {
						try {
							System.setOut(currentOut);
						} catch(Throwable t) {};
						depth = (Integer) threadDepth.get(current);
						// The entry is removed at depth 1, so threadDepth holds only threads that
						// are writing.
						if (depth.intValue() <= 1) {
							threadDepth.remove(current);
						} else {
							threadDepth.put(current, new Integer(depth.intValue() - 1));
						}
					}
				}
			} else {
				// Non re-entrant
				threadDepth.put(current, new Integer(1));
				try {
					synchronized(this) {
						Log.put(value, true, true); // Log for trace - force standard out writing though
					}
				} finally {
					threadDepth.remove(current);
				}
			}
		} catch(IOException ioe) {
			ioe.printStackTrace();
		};
	}
	
	public void println (String x)
	{
		x = x + "\n";
		print (x);
	}
	
	public void print (String x) 
	{
		if (x == null) {
			x = "null";
		}
		byte[] bytes = x.getBytes();
		if (bytes != null) {
			write (bytes, 0, bytes.length);
		}
	}
	
	public void println (Object x) 
	{
		if (x != null) {
			println(x.toString());
		} else {
			println("null");
		}
	}
	
	public void print (Object x)
	{
		if (x != null) {
			print(x.toString());
		} else {
			print("null");
		}
	}
	
}
