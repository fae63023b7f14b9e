package com.brivolor.io;

import com.brivolor.exception.BaseException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class provides a static way to write log output to a file. 
 */
public final class Log 
{
	/**
	 * Not meant to be instantiated; all members are static.
	 */
	protected Log() { super(); }
	
	private static LogPrintStream logPrintStream = new LogPrintStream();
	private static long MAX_LOG_SIZE = 32767;
	private static String logFile = null;
	private static String originalLogFile = null;
	private static PrintWriter writer = null;
	private static boolean logAll = false;
	private static Object lock = new Object();
	/**
	 * Static fields initialize in textual order, so these capture the console streams before the
	 * static block replaces them with logPrintStream.
	 */
	public static final PrintStream realStandardError = System.err;
	public static final PrintStream realStandardOut = System.out;
	
	// System property naming the log directory.
	public static final transient String LOG_DIR = "log.dir";
	
	static {
		// From class load on, everything printed to System.out or System.err passes through
		// LogPrintStream and back into put.
		System.setErr(logPrintStream);
		System.setOut(logPrintStream);
	}
	
	public static final String getLogFilePath() {
		return logFile;
	}
	/**
	 * Initialize the log. This method will used to define the log default store and
	 * will be used by log writings to determine the target file.
	 * The log directory will be automatically created if does not exist.
	 * @param logFilename is the file location of the log. Can be fully qualified path or just the filename.
	 * @throws IOException in case of general disk file problem.
	 */
	public static final void initialize(String logFilename)
		throws IOException
	{
		synchronized(lock) {
			// The next put then opens a new file based on the new name.
			if (writer != null) {
				writer.close();
				writer = null;
			}
			logFile = logFilename;
			originalLogFile = logFile;
			File file = new File(logFilename);
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			System.setProperty(LOG_DIR, parent.getCanonicalPath());
		}
	}
	
	public static void setLogAll(boolean value) {
		logAll = value;
	}
	
	public static void put(byte[] value)
	{
		put(value, false);
	}
	
	public static void put(int value)
	{
		put(String.valueOf(value));
	}
	
	public static void put(float value)
	{
		put(String.valueOf(value));
	}
	
	public static void put(double value)
	{
		put(String.valueOf(value));
	}
	
	public static void put(boolean value)
	{
		put(String.valueOf(value));
	}
	
	public static void put(byte value)
	{
		put(String.valueOf(value));
	}
	
	public static void put(char value)
	{
		put(String.valueOf(value));
	}
	
	public static void put(long value)
	{
		put(String.valueOf(value));
	}
	
	public static void put(short value)
	{
		put(String.valueOf(value));
	}
	
	public static void put(Object value)
	{
		put(value, true);
	}
	
	/**
	 * Writes the value to the log file.
	 */
	public static void put(Object value, boolean endline)
	{
		put(value, endline, false);
	}
	
	/**
	 * Writes the value to the log file.
	 */
	public static void put(Object value, boolean endline, boolean forceRealStandardOut)
	{
		// Null values are dropped without output.
		if (value == null) {
			return;
		}
		boolean toConsole = false;
		FileNotFoundException openFailure = null;
		try {
			synchronized(lock) {
				// Until the finally below, the console fallbacks write to the real streams instead
				// of looping back into LogPrintStream.
				if (forceRealStandardOut) {
					System.setOut(realStandardOut);
					System.setErr(realStandardError);
				}
				// Without logAll, only Throwables reach the file, and other values go to
				// System.out.
				if (logFile != null && (value instanceof Throwable || logAll)) {
					{ 
						if (writer == null) {
							try {
								String pre = FileUtility.getPrefix(originalLogFile);
								String post = FileUtility.getSuffix(originalLogFile);
								// Built from originalLogFile, because logFile by now holds the
								// previously generated timestamped name.
								logFile = pre + "_" + String.valueOf(System.currentTimeMillis()) + "." + post;
								FileOutputStream fos = new FileOutputStream(logFile, true);
								BufferedOutputStream bos = new BufferedOutputStream(fos);
								writer = new PrintWriter(bos);
							} catch (FileNotFoundException fe) {
								openFailure = fe;
							}
						}
						if (writer != null) {
							if (value instanceof Throwable) {
								writer.println(BaseException.getStringFromThrowable((Throwable) value));
							} else if (endline){
								writer.println(value.toString());
							} else {
								writer.print(value.toString());
							}
							writer.flush();
							File f = new File(logFile);
							long len = f.length();
							// Once the file reaches MAX_LOG_SIZE bytes, the writer is dropped, and
							// the next write opens a fresh timestamped file.
							if (len >= MAX_LOG_SIZE) {
								writer.close();
								writer = null;
							}
						} else {
							toConsole = true;
						}
					}
				} else {
					toConsole = true;
				}
			}
			// The console is written outside the lock: System.out may be the LogPrintStream, which
			// takes its own lock and then this one, so holding both here could deadlock.
			if (openFailure != null) {
				openFailure.printStackTrace(forceRealStandardOut ? realStandardError : System.err);
			}
			if (toConsole) {
				if (value instanceof Throwable) {
					((Throwable) value).printStackTrace(forceRealStandardOut ? realStandardError : System.err);
				} else {
					(forceRealStandardOut ? realStandardOut : System.out).println(value);
				}
			}
		} finally {
			// This always restores the redirection, whatever the streams pointed to before the
			// call.
			if (forceRealStandardOut) {
				System.setErr(logPrintStream);
				System.setOut(logPrintStream);
			}
		}
	}
	
	public static void put(byte[] value, boolean endline) {
		put(value, endline, false);
	}
	
	public static void put(byte[] value, boolean endline, boolean forceRealStandardOut) {
		boolean toConsole = false;
		FileNotFoundException openFailure = null;
		try {
			synchronized(lock) {
				if (forceRealStandardOut) {
					System.setOut(realStandardOut);
					System.setErr(realStandardError);
				}
				// Byte arrays go to the file only with logAll set. Unlike put(Object), Throwables
				// are no exception here.
				if (logFile != null && logAll) {
					{ 
						if (writer == null) {
							try {
								String pre = FileUtility.getPrefix(originalLogFile);
								String post = FileUtility.getSuffix(originalLogFile);
								logFile = pre + "_" + String.valueOf(System.currentTimeMillis()) + "." + post;
								FileOutputStream fos = new FileOutputStream(logFile, true);
								BufferedOutputStream bos = new BufferedOutputStream(fos);
								writer = new PrintWriter(bos);
							} catch (FileNotFoundException fe) {
								openFailure = fe;
							}
						}
						if (writer != null) {
							if (endline){
								char[] chars = new String(value).toCharArray();
								writer.write(chars);
								writer.println("");
							} else {
								char[] chars = new String(value).toCharArray();
								writer.write(chars);
							}
							writer.flush();
							File f = new File(logFile);
							long len = f.length();
							if (len >= MAX_LOG_SIZE) {
								writer.close();
								writer = null;
							}
						} else {
							toConsole = true;
						}
					}
				} else {
					toConsole = true;
				}
			}
			// Outside the lock, as in put(Object, boolean, boolean).
			if (openFailure != null) {
				openFailure.printStackTrace(forceRealStandardOut ? realStandardError : System.err);
			}
			if (toConsole) {
				try {
					(forceRealStandardOut ? realStandardOut : System.out).write(value);
				} catch(IOException ioe) {
					(forceRealStandardOut ? realStandardOut : System.out).println("Failed to write: "+value);
				}
			}
		} finally {
			if (forceRealStandardOut) {
				System.setErr(logPrintStream);
				System.setOut(logPrintStream);
			}
		}
	}
}
