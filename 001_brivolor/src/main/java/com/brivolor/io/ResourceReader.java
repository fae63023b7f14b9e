package com.brivolor.io;

import com.brivolor.exception.DataResourceException;
import com.brivolor.security.Env;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;

/*
* This a simple data resource class. A resource can be either a file or a class resource.
* 
*/
public final class ResourceReader
{
	 // Data structure for environment variables
	private static HashMap instanceEnvironmentVariables = new HashMap();
	
	private String resourceName = null;
	/**
	 * The fully qualified name of the resource.
	 * @return the name of the resource or null if error.
	 */
	public final String getResourceName()  
	{
		return resourceName;
	}
	
	/**
	 * The fully qualified name of the resource.
	 * @param _resourceName is the fully qualified name of the resource
	 * @throws MissingResourceException thrown in case of resource obect can't be created
	 */
	public final void setResourceName(String _resourceName) throws MissingResourceException 
	{
		this.resourceName = _resourceName;
	}
	
	public static final String getUserName ()
	{
		return System.getProperty ("user.name");
	}
	
	/**
	 * Public Constructor
	 * 
	 * @param resourceName is the fully qualified path to the resource
	 * @throws MissingResourceException is thrown if resouce has not been found.
	 */
	public ResourceReader(String resourceName) 
		throws MissingResourceException 
	{
		setResourceName(resourceName);
	}
	
	/**
	 * Get the size of the data resource
	 * @return the size of bytes of the resource
	 */
	public final int getLength() throws MissingResourceException, IOException
	{
		InputStream is = getInputStream();
		if (is == null)
			throw new MissingResourceException("Resource not found: " + resourceName, getClass().getName(), resourceName);
		try {
			int length = 0;
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1)
				length += read;
			return length;
		} finally {
			is.close();
		}
	}
	
	public final boolean exists() {
		InputStream is = getInputStream();
		if (is != null) {
			try {
				is.close();
			} catch(IOException ioe) {}
			return true;
		}
		return false;
	}
	
	public final URL getURL() throws MissingResourceException
	{
		return getClass().getResource(resourceName);
	}
	
	/**
	 * When the resource was last modified, or 0 when it is not known.
	 */
	public final long getLastModified() throws IOException
	{
		URL url = getURL();
		if (url == null) {
			return 0;
		}
		URLConnection urlCon = url.openConnection();
		long lastModified = urlCon.getLastModified();
		urlCon.getInputStream().close();
		return lastModified;
	}
	
	public final InputStream getInputStream() throws MissingResourceException
	{
		// Class.getResourceAsStream returns null for a missing resource. exists and getBytes rely
		// on that.
		return getClass().getResourceAsStream(resourceName);
	}
	
	public final OutputStream getOutputStream() throws IOException
	{
		// Class.getResource resolves names relative to this class's package unless they start with
		// "/".
		URL url = getClass().getResource(resourceName);
		URLConnection urc = null;
		if (url == null) {
			url = getClass().getResource(".");
			// Classes read from an archive have no package directory to create the resource in.
			if (url == null)
				throw new FileNotFoundException("Resource not found: " + resourceName);
			String protocol = url.getProtocol();
			if (protocol != null && protocol.equalsIgnoreCase("file")) {
				String subs = "com/brivolor/io";
				String path = url.getPath();
				path = SerialUtility.replaceAll(path, "%20", " ");
				// For a name starting with "/", cuts the package directory off this class's file
				// URL to reach the classpath root, so ".../classes/com/brivolor/io/" becomes
				// ".../classes/". The new resource file is created there. Other names stay in
				// the package directory.
				if (resourceName.startsWith("/"))
					path = path.substring(0, path.indexOf(subs));
				File f = new File(path+"/"+resourceName);
				FileOutputStream fos = new FileOutputStream(f);
				return new BufferedOutputStream(fos);
			}
		}
		if (url != null) {
			urc = url.openConnection();
		}
		urc.connect();
		// When the connection refuses output but points at a file, the file is opened directly,
		// with "%20" turned back into spaces.
		if (!urc.getDoOutput()) {
			url = urc.getURL();
			String protocol = url.getProtocol();
			if (protocol != null && protocol.equalsIgnoreCase("file")) {
				String path = url.getPath();
				path = SerialUtility.replaceAll(path, "%20", " ");
				File f = new File(path);
				FileOutputStream fos = new FileOutputStream(f);
				return new BufferedOutputStream(fos);
			}
		}
		return urc.getOutputStream();
	}
	
	/**
	 * Get binary representation of the resource.
	 * @return the resource as byte array
	 * @throws IOException in case of general disk file problem.
	 */
	public final byte[] getBytes() throws MissingResourceException, IOException
	{
		InputStream is = getInputStream();

		if (is == null)
			return null;

		return ArrayUtility.inputStreamToByteArray (is);
	}		
	
	/**
	 * Retrieve an object from the resource.
	 * @return the object 
	 * @throws IOException is thrown for general disk file problems
	 * @throws ClassNotFoundException is thrown in case class information
	 * not present in classloader to create object instance.
	 */
	public final Serializable getObject() throws IOException, ClassNotFoundException
	{
		return SerialUtility.deserialize (getBytes());
	}
	
	/**
	 * Get platform specific line separator.
	 * @return line separator string
	 */
	public static final String getLineSeparator()
	{
		return System.getProperty ("line.separator");
	}
	
	public static final void setSystemProperty (String name, String value)
	{
		// Passing null removes a stored value.
		if (value == null)
			instanceEnvironmentVariables.remove (name);
		else
			instanceEnvironmentVariables.put (name, value);
	}
	
	/**
	 * Get platform system environment variable.
	 * @param value is the environment variable key
	 * @return the variable of null if not found
	 */
	public static final String getSystemProperty (String value) 
	throws DataResourceException 
	{
		if (value == null) {
			return null;
		}
		// The lookup order is a real system property first, then the three host keys (matched
		// ignoring case), then values stored by setSystemProperty. A stored value therefore never
		// shadows the first two.
		String sysVal = System.getProperty(value);
		if (sysVal != null) {
			return sysVal;
		}
		try {
			if (value.equalsIgnoreCase("host.name")) {
				InetAddress ia = InetAddress.getLocalHost();
				return ia.getHostName();
			} else if (value.equalsIgnoreCase("host.address")) {
				InetAddress ia = InetAddress.getLocalHost();
				return ia.getHostAddress();
			} else if (value.equalsIgnoreCase("canonicalhost.name")){
				InetAddress ia = InetAddress.getLocalHost();
				return ia.getCanonicalHostName();
			}
			return (String) instanceEnvironmentVariables.get (value);
		} catch(Throwable t) {
			// Host lookup failures and any other errors are wrapped in DataResourceException.
			throw new DataResourceException(t.getMessage(), t);
		}
	}
	
	/**
	 * Get platform environment variables.
	 * @return the environment variable mapping 
	 */
	public static final Env[] getSystemProperties ()
	throws DataResourceException 
	{
		Env[] env = new Env[0];
		Properties p = System.getProperties();
		if (p != null) {
			Enumeration e = p.propertyNames();
			while(e.hasMoreElements()) {
				Object o = e.nextElement();
				// The slot is added before the null check, so a null name leaves a null entry.
				// printSystemProperties skips those.
				env = (Env[]) ArrayUtility.incrementArraySize(env);
				if (o != null) {
					String val = p.getProperty(o.toString());
					env[env.length - 1] = new Env(o.toString(), val);
				}
			}
		}
		// Host entries and stored values are appended without removing duplicates, so a name can
		// appear twice.
		try {
			InetAddress ia = InetAddress.getLocalHost();
			env = (Env[]) ArrayUtility.incrementArraySize(env);
			env[env.length - 1] = new Env("host.name", ia.getHostName());
			env = (Env[]) ArrayUtility.incrementArraySize(env);
			env[env.length - 1] = new Env("host.address", ia.getHostAddress());
			env = (Env[]) ArrayUtility.incrementArraySize(env);
			env[env.length - 1] = new Env("canonicalhost.name", ia.getCanonicalHostName());
			Set s = instanceEnvironmentVariables.keySet();
			if (s != null) {
				Object[] keys = s.toArray();
				for(int i = 0; i < keys.length; i++) {
					if (keys[i] != null) {
						Object o = instanceEnvironmentVariables.get(keys[i]);
						if (o != null) {
							env = (Env[]) ArrayUtility.incrementArraySize(env);
							env[env.length - 1] = 
								new Env(keys[i].toString(), (String) o);
						}
					}
				}
			}
			return env;
		} catch(Throwable t) {
			throw new DataResourceException(t.getMessage(), t);
		}
	}
	
	public static String getHostName() throws DataResourceException {
		try {
			InetAddress ia = InetAddress.getLocalHost();
			return ia.getHostName();
		} catch(Throwable t) {
			throw new DataResourceException(t.getMessage(), t);
		}
	}
	
	/**
	 * Print platform environment variables to standard out.
	 */
	public static final void printSystemProperties ()
	{
		try {
			Env[] p = getSystemProperties();
			if (p != null) {
				for(int i = 0; i < p.length; i++) {
					if (p[i] != null) {
						System.out.println(p[i].toString());
					}
				}
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		printSystemProperties();
	}
	
}
