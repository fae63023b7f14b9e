/*
 * Mails web server access logs out and then archives them. init copies the servlet init parameters
 * into Properties and reads the email engine name, the recipients, the log and archive directories
 * and the poll interval from them. If an email engine can be found or made, init starts a
 * background thread. On each pass that thread sends every non-empty matching log file in one
 * email, moves the sent files to the archive directory, then sleeps. destroy interrupts the
 * thread, which ends its loop. GET and POST requests are only logged.
 */
package com.brivolor.distributed;

import com.brivolor.data.StringValue;
import com.brivolor.email.Email;
import com.brivolor.email.EmailAttachment;
import com.brivolor.email.EmailEngine;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.SerialUtility;
import com.brivolor.storage.StorageEngine;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Emails logs out and ages them.
 * 
 */

public final class LogServlet extends HttpServlet
{
	/**
	 * Runs once, when the class is loaded, so this log entry appears before any instance is
	 * initialised.
	 */
	static
	{
		Engine.log("Initializing LogServlet static block...");
	}
	/**
	 * The lock is static, so init calls on separate servlet instances run one at a time, never at
	 * once.
	 */
	private static final Object criticalSection = new Object();
	private StorageEngine se = null;
	/**
	 * Kept so destroy can interrupt the poller; it stays null when no email engine was configured,
	 * and then no thread is started.
	 */
	private Thread pollThread = null;
	
	public void init(ServletConfig c) throws ServletException
	{
		synchronized (criticalSection)
		{
			try
			{
				super.init(c);
				

				Properties props = new Properties();
				Enumeration keys = c.getInitParameterNames();
				String key = null;
				while (keys.hasMoreElements())
				{
					key = (String)keys.nextElement();
					props.setProperty(key, c.getInitParameter(key));
				}
				

				final String eeName = props.getProperty("Email Engine");
				final String emailTo = props.getProperty("Email To");
				String dir = props.getProperty("Log Directory");
				if (dir == null)
					dir = "c:\\tomcat\\logs";
				final String finalDir = dir;
				String archiveDir = props.getProperty("Log Archive Directory");
				if (archiveDir == null)
					archiveDir = "c:\\tomcat\\logs\\archive";
				final String finalArchiveDir = archiveDir;
				// The default is 3600000 ms, one hour. For "abc", new Long throws before the
				// assignment and the catch keeps one hour; for "0" or "-5", the check resets it to
				// one hour.
				long pollTime = 3600000L;
				String pt = props.getProperty("Poll Time");
				if ((pt != null) && (pt.length() > 0))
				{
					try
					{
						pollTime = new Long(pt).longValue();
						if (pollTime <= 0)
							pollTime = 3600000L;
					}
					catch (Throwable t)
					{
					}
				}
				
				EmailEngine ee = null;
				// The engine is looked up by name in the registry, and a new engine with that name
				// is made if none is registered. A missing or empty name leaves ee null, so the
				// poller is never started.
				if ((eeName != null) && (eeName.length() > 0))
				{
					ee = (EmailEngine)EngineRegistry.getEngine(eeName);
					if (ee == null)
					{
						ee = new EmailEngine(eeName);
					}
				}
				// These final copies exist because the anonymous thread class below can only
				// capture final locals.
				final EmailEngine finalEe = ee;
				final long finalPollTime = pollTime;
				
				Engine.log("Log Servlet set to poll '" + finalDir + "' and using Email Engine '" + eeName + "'");
				
				//
				// Periodically mails the access logs and moves them to the archive directory.
				Thread td = new Thread()
				{
					public void run()
					{
						boolean keepRunning = true;
						while (keepRunning)
						{
							try
							{
								// The directory is listed again on each pass, so files added
								// between passes are picked up.
								File[] fs = FileUtility.getFiles(finalDir);
								if (fs != null)
								{
									ArrayList files = new ArrayList();
									ArrayList fileNames = new ArrayList();
									boolean send = false;
									for (int i = 0; i < fs.length; i++)
									{
										if (fs[i] != null)
										{
											String fn = fs[i].getName();
											// The match is a case-insensitive substring test, so
											// "LOCALHOST_ACCESS_LOG.txt" and
											// "old_localhost_access_log" both qualify.
											if ((fn != null) && (fn.toLowerCase().indexOf("localhost_access_log") >= 0))
											{
												Engine.log("Log Servlet processing " + fn + ".");
												
												try
												{
													EmailAttachment ea = new EmailAttachment();
													byte[] bs = FileUtility.read(fs[i]);
													// Empty files are skipped and left in place; a read
													// failure is logged and that file is left for the
													// next pass. Only files added to fileNames are moved
													// later.
													if ((bs != null) && (bs.length > 0))
													{
														ea.setBytes(bs);
														ea.setMimeType("text/plain");
														ea.setName(fs[i].getName());
														files.add(ea);
														fileNames.add(fs[i]);
														send = true;
													}
												} 
												catch (Throwable t) 
												{
													Engine.log(t);
												}
											}
										}
									}
									// send is true only when at least one attachment was built, so
									// no empty email goes out.
									if (send)
									{
										Email email = new Email();
										email.setSentFrom("info@northwind.example");
										String[] et = null;
										// Recipients are split on commas; when "Email To" is
										// missing or empty, et stays null and null is passed to
										// setSendTo.
										if ((emailTo != null) && (emailTo.length() > 0))
											et = StringValue.splitIntoSubstrings(emailTo, ",");
										if (et != null)
										{
											for (int j = 0; j < et.length; j++)
											{
												Engine.log("Sending email to " + et[j] + "...");
											}
										}
										email.setSendTo(et);
										email.setSubject("Northwind Systems Access Logs");
										email.setMessageBody("Northwind Systems access logs have been archived and the logs have been attached to this email.");
										email.setAttachments((EmailAttachment[])files.toArray(new EmailAttachment[0]));
										// If sending throws, control jumps to the outer catch and
										// skips the move loop, so the files stay in the log
										// directory and are sent again on the next pass.
										finalEe.sendEmail(email);
										Engine.log("Email to " + emailTo + ".");
										// Each move is tried on its own; a failed move is logged,
										// the rest go on, and the unmoved file would be mailed
										// again next time.
										for (int i = 0; i < fileNames.size(); i++)
										{
											File f = (File)fileNames.get(i);
											try
											{
												// The archived copy keeps its file name under the
												// archive directory.
												String destFile = finalArchiveDir + File.separator + f.getName();
												FileUtility.move(f, destFile);
												Engine.log(f.getCanonicalPath() + " was moved to " + destFile + ".");
											}
											catch (Throwable tt)
											{
												Engine.log(tt);
											}
										}
									}
								}
							} 
							catch (Throwable t) 
							{
								Engine.log(t);
							}
							// An interrupt from destroy ends the loop. If it arrives during a
							// pass, the interrupt flag stays set, so this sleep throws at once and
							// the loop still stops.
							try
							{
								Thread.sleep(finalPollTime);
							} 
							catch (Throwable t) 
							{
								keepRunning = false;
							}
						}
					}
				};
				
				// The thread object is always built, but it is started and stored only when an
				// email engine exists.
				if (finalEe != null)
				{
					pollThread = td;
					td.start();
				}
				
			} 
			catch (Throwable ex) 
			{
				Engine.log(ex);
				// Any setup failure is logged and rethrown as ServletException, so the container
				// sees init fail.
				throw new ServletException(ex.getMessage(), ex);
			}
		}
	}
	
    /**
     * Only writes two log lines; no status or body is set here.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException
    {
		Engine.log("Processing LogServlet Get...");
		Engine.log("Finished processing LogServlet Get...");
	}
	
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException
    {
		Engine.log("Processing LogServlet Post...");
		Engine.log("Finished processing LogServlet Post...");
	}

	/**
	 * Builds one log entry holding each header name followed by all of its values, each quoted and
	 * prefixed with "- ", with one line per header.
	 */
	private void logRequestHeaders(HttpServletRequest req)
	{
		Enumeration namesEnum = req.getHeaderNames();
		StringBuffer sb = new StringBuffer();
		sb.append("Headers Found:\n");
		while (namesEnum.hasMoreElements())
		{
			String name = (String)namesEnum.nextElement();
			Enumeration headerEnum = req.getHeaders(name);
			sb.append("HeaderName: '");
			sb.append(name);
			sb.append("' Values: ");
			while (headerEnum.hasMoreElements())
			{
				sb.append("- '");
				sb.append((String)headerEnum.nextElement());
				sb.append("' ");
			}
			sb.append("\n");
		}
		Engine.log(sb.toString());
	}
	
	
	/**
	 * Reads the parameter names, then sends a 200 response from the finally block. With
	 * javaRequest false, the body comes from createDataStream; when response is null, no bytes are
	 * written and the client gets 200 with an empty body.
	 */
	private void processRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException
	{
		ServletOutputStream sos = null;
		BufferedOutputStream bos = null;
		Serializable response = null;
		byte[] bytes = null;
		boolean javaRequest = true;
		Serializable[] parameters = null;
		
		try
		{
			String[] names = null;
			String queryString = req.getQueryString();
			Engine.log("RegisterServlet query String: '" + queryString + "'");

			if (queryString != null)
			{
				javaRequest = false;
				names = getParameterNames(req);
			}
			else
			{
				javaRequest = false;
				names = getParameterNames(req);
				
			}
			
			//
			// Process Java serialized object.
			
			if (javaRequest)
			{
				bytes = ArrayUtility.inputStreamToByteArray(req.getInputStream());
				Object obj = null;
								
				//
				// Deserialize the request.
				
				try
				{
					obj = SerialUtility.deserialize(bytes);
				}
				catch (Throwable t)
				{
					response = "RegisterServlet requires serialized Java objects for communication.";
				}

			}
		}
		catch (Throwable ex)
		{
			Engine.log(ex);
			response = ex;
		}
		finally
		{
			//
			// Return results
			
			if (javaRequest)
			{
				// This branch serializes response with SerialUtility and writes those bytes; a
				// failure here is rethrown as ServletException.
				res.setStatus(HttpServletResponse.SC_OK);
				try 
				{
					sos = res.getOutputStream();
					bos = new BufferedOutputStream(sos);
					bytes = SerialUtility.serialize(response);
					if (bytes != null)
					{
						bos.write(bytes, 0, bytes.length);
						bos.flush();
					}
				} 
				catch (Throwable t) 
				{
					Engine.log(t);
					throw new ServletException(t.getMessage(), t);
				}
				if (bos != null)
				{
					try
					{
						bos.close();
					} 
					catch (Throwable t) 
					{
					}
				}
				if (sos != null)
				{
					try
					{
						sos.close();
					} 
					catch (Throwable t) 
					{
					}
				}
			}
			else
			{
				res.setStatus(HttpServletResponse.SC_OK);
				try 
				{
					// An exception caught above becomes the response, so the caller gets its stack
					// trace as plain text.
					if (response != null)
						bytes = createDataStream(res, response);
					sos = res.getOutputStream();
					bos = new BufferedOutputStream(sos);
					if (bytes != null) 
					{
						bos.write(bytes, 0, bytes.length);
						bos.flush();
					}
				} 
				catch (Throwable t) 
				{
					Engine.log("Error when attempting to send results back to caller:");
					Engine.log(t);
					throw new ServletException(t.getMessage(), t);
				}
				if (bos != null)
				{
					try
					{
						bos.close();
					} 
					catch (Throwable t) 
					{
					}
				}
				if (sos != null)
				{
					try
					{
						sos.close();
					} 
					catch (Throwable t) 
					{
					}
				}
			}
		}
	}
	
	/**
	 * Prints the stack trace into an in-memory buffer and returns those bytes. It also sets
	 * text/plain and the content length to match.
	 */
	private byte[] throwableDataStream(HttpServletResponse res, Throwable value)
	{
		byte[] bytes = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bos);
		value.printStackTrace(ps);
		bytes = bos.toByteArray();
		res.setContentType("text/plain");
		if (bytes != null)
			res.setContentLength(bytes.length);
		return bytes;
	}
	
	/**
	 * Passes a null MIME type, so no content type or length header is set.
	 */
	private byte[] getByteDataStream(HttpServletResponse res, byte[] value)
	{
		return getByteDataStream(res, value, null);
	}
	
	/**
	 * Returns the given array as it is. Headers are set only when a MIME type is given, and errors
	 * while setting them are swallowed.
	 */
	private byte[] getByteDataStream(HttpServletResponse res, byte[] value, String mimeType)
	{
		byte[] bytes = null;
		bytes = value;
		try
		{
			if (mimeType != null)
			{
				res.setContentType(mimeType);
				if (bytes != null)
					res.setContentLength(bytes.length);
			}
		}
		catch (Throwable ie)
		{

		}
		return bytes;
	}
	
	/**
	 * Throwables become stack-trace text, Strings become bytes in the platform default charset
	 * marked text/plain, and byte arrays pass through with no content type. Any other type gives
	 * null, so nothing is written.
	 */
	private byte[] createDataStream(HttpServletResponse res, Serializable result) throws DataResourceException
	{
		byte[] bytes = null;

		if (result instanceof Throwable)
		{
			bytes = throwableDataStream(res, (Throwable)result);
		} 
		else if (result instanceof String)
		{
			bytes = getByteDataStream(res, ((String)result).getBytes(), "text/plain");
		} 
		else if (result instanceof byte[])
		{
			bytes = getByteDataStream(res, (byte[])result);
		} 
		return bytes;
	}

    /**
     * Before each name, the array is grown by ArrayUtility.incrementArraySize, and the name is
     * stored in its last slot. A null element gets no value stored, and no names give an empty
     * array, never null.
     */
    private String[] getParameterNames(HttpServletRequest req)
    {
		Enumeration en = req.getParameterNames();
		String[] result = new String[0];
		if (en != null)
		{
			while (en.hasMoreElements())
			{
				result = (String[])ArrayUtility.incrementArraySize(result);
				Object obj = en.nextElement();
				if (obj != null)
					result[(result.length - 1)] = obj.toString();
			}
		}
		return result;
    }

    private String[] getParameterValues(HttpServletRequest req, String parameterName)
    {
		return req.getParameterValues(parameterName);
    }

    private String getParameterValue(HttpServletRequest req, String parameterName)
    {
		return req.getParameter(parameterName);
    }
    
    /**
     * Interrupts the poller so its sleep ends and its loop exits, then drops the reference.
     */
    public void destroy()
    {
    	super.destroy();
    	
    	if (pollThread != null)
    	{
    		pollThread.interrupt();
    		pollThread = null;
    	}
    }
}
