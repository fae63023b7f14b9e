package com.brivolor.storage;

import com.brivolor.data.MD5SumUtility;
import com.brivolor.data.StringValue;
import com.brivolor.data.Value;
import com.brivolor.data.ValueSet;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.io.Log;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.EncryptionUtility;
import com.brivolor.soap.SOAPRequestBuilder;

import java.io.File;

public class RemoteStorageEngine extends ImportEngine 
{
	// This value is used to encrypt and decrypt the remote login/administrator password.
	public static final String encryptionPassword = "<encryption-password>";
		
	private boolean firstCall = true;
	
	/**
	  * Creates an instance of the RemoteStorageEngine.
	  */
	public RemoteStorageEngine() 
	{
	}
	
	/**
	  * Creates an instance of the RemoteStorageEngine.
	  * @param name The name of the properties to load.
	  * @throws InitializeException
	  */
	public RemoteStorageEngine(String name) throws InitializeException
	{
		// Pass the properties name on to the super initializer to be completed.
		super(name);
	}

	/**
	  * Creates an instance of the RemoteStorageEngine.
	  * @param name The name to assign to this instance.
	  * @param propertiesXml The XML properties to load.
	  * @throws InitializeException
	  */
	public RemoteStorageEngine(String name, String propertiesXml) throws InitializeException
	{
		// Pass the properties name and xml on to the super initializer to be completed.
		super(name, propertiesXml);
	}

	/**
	  * Creates an instance of the RemoteStorageEngine.
	  * @param name The name of the properties to load.
	  * @param distributedInitializer Initializer data provided from a special provider.
	  * @throws InitializeException
	  */
	public RemoteStorageEngine(String name, DistributedEngineInitializer distributedInitializer) 
		throws InitializeException
	{
		// Pass the properties name and distributed initializer on to the super initializer to be completed.
		super(name, distributedInitializer);
	}
	
	/**
	  * Fetches the default <b>EngineInitializer</b>.
	  * @param name The name of the <b>EngineInitializer</b> to load.
      * @throws InitializeException
      * @return Returns the default instance of the <b>EngineInitializer</b>.
      */
    protected EngineInitializer getDefaultEngineInitializer(String name) 
    	throws InitializeException
	{
    	// Create and configure a new instance of the RemoteStorage initializer.
		RemoteStorageEngineInitializer engineInitializer = new RemoteStorageEngineInitializer(name);
		
        // Set the GUI class name to the engine panel.
        engineInitializer.setGUIClassName("com.brivolor.storage.RemoteStorageEnginePanel");
		
		// Return the configured EngineInitializer.
		return engineInitializer;
	}
	
    /**
      * Manages custom initialization by checking for a password update.
      * @throws InitializeException
      */
    protected void initializeCallback() 
    	throws InitializeException
	{
    	try 
    	{
    		checkForPasswordUpdate();

    	}
    	catch(Throwable t)
    	{
    		throw new InitializeException(t.getMessage(), t);
    	}
	}
    
    /**
      * Occurs when the properties for a running instance of the engine are changed programmatically.
      * @param prevInitializer The previous EngineInitializer for comparison.
      * @throws DataResourceException
      */
    protected void reinitializePropertiesCallback(EngineInitializer prevInitializer)
    	throws DataResourceException
	{
    	checkForPasswordUpdate();
    }

    /**
     * Fetches the decrypted password.
     * @return Returns the password for this engine.
     * @throws DataResourceException
     */
    private String getDecryptedPassword() 
    		throws DataResourceException
    {
    	// First retrieve the encrypted password from the engine parameters.
    	String pass = getPassword();
    	
    	// Return the decrypted portion of this password.
    	return getDecryptedPassword(pass);
    }

    /**
     * Takes an encrypted password and decrypts it.
     * @param password The encrypted password.
     * @return Returns the password for this engine.
     * @throws DataResourceException
     */
    private static String getDecryptedPassword(String password) 
    		throws DataResourceException
	{
    	// Check if the password is present.
    	if (password != null) 
    	{
        	try 
        	{
        		// Try to decrypt the password.
        		password = EncryptionUtility.decryptString(
        				password, encryptionPassword);
        	}
        	catch(Throwable t)
        	{
        		// We failed to decrypt the password.
        		// We will assume that the password is not encrypted then
        		// and return the original value.
        	}
    	}
    	
		return password;
	}
    
    private void checkForPasswordUpdate() 
    	throws DataResourceException
	{
    	// Get the password currently stored in the parameters.
    	String password = getPassword();
		
		// Check for password that is not null.
		if ( password != null )
		{
			// Declare & initialize a variable to store the administrator password.
			String systemAdministratorPassword = null;
			
        	try 
        	{
				// Decrypt the password.
        		systemAdministratorPassword = EncryptionUtility.decryptString(
        				password, encryptionPassword);
        	}
        	catch(Throwable t)
        	{
        		// We failed to decrypt the password.
        		// We will assume that the password is not encrypted then
        		// and use the original value.
        		systemAdministratorPassword = password;
        		
        		// The password is stored as plain-text.
				// We will update it now.
				try
				{
					// A password that is not 32 characters long is not yet an MD5 sum.
					if ( systemAdministratorPassword.length() != 32 )
					{
						// Generate an MD5 sum of the administrator password.
						systemAdministratorPassword = 
							MD5SumUtility.getSum(systemAdministratorPassword.getBytes());
					}
					
					// Encrypt the password.
					String encryptedAdministratorPassword = 
						EncryptionUtility.encryptString(systemAdministratorPassword, encryptionPassword);
						
					// Store the updated data.
					setPassword(encryptedAdministratorPassword);
					
					// Save the properties.
					saveProperties();
				}
				catch(Throwable te)
				{
					// Log an error.
					Log.put(te);
				}
        	}
		}		
	}
	
	/**
	 * Helper method to set the value of the <tt>host</tt> property.
	 * @param value The new value.
	 */
	public void setHost(String value)
	{
		((RemoteStorageEngineInitializer)getProperties()).setHost(value);
	}

	/**
	 * Helper method to fetch the value of the <b>host</b> property.
	 * @return Returns the value of the <b>host</b> property.
	 */
	public String getHost()
	{
		return((RemoteStorageEngineInitializer)getProperties()).getHost();
	}	

	/**
	 * Helper method to set the web service path.
	 * @param value The new value.
	 */
	public void setWebServicePath(String value)
	{
		((RemoteStorageEngineInitializer)getProperties()).setWebServicePath(value);
	}

	/**
	  * Helper method to fetch the value of the <b>webServicePath</b> property.
	  * @return Returns the value of the <b>webServicePath</b> property.
	  */
	public String getWebServicePath()
	{
		return((RemoteStorageEngineInitializer)getProperties()).getWebServicePath();
	}	
	
	/**
	  * Helper method for getting the capture queue id where newly imported files are placed.
	  * @return Returns the capture queue id.
	  */
	public String getCaptureQueue()
	{
		return((RemoteStorageEngineInitializer)getProperties()).getCaptureQueue();
	}
	
	/**
	  * Helper method for setting the capture queue id where newly imported files are placed.
	  * @param value The new capture queue id.
	  */
	public void setCaptureQueue(String value)
	{
		((RemoteStorageEngineInitializer)getProperties()).setCaptureQueue(value);
	}
	
	/**
	 * Helper method to set the folder object type name.
	 * @param value The new value of the folder object type name.
	 */
	public void setFolderTypeName(String value)
	{
		((RemoteStorageEngineInitializer)getProperties()).setFolderType(value);
	}
	
	/**
	  * Helper method to fetch the value of the <b>folderType</b> property.
	  * @return Returns the value of the <b>folderType</b> property.
	  */
	public String getFolderType()
	{
		return((RemoteStorageEngineInitializer)getProperties()).getFolderType();
	}	
	
	/**
	 * Helper method to set the user login id which is used for the main system administrator.
	 * @param value The new value to assign to the user id.
	 */
	public void setLoginId(String value)
	{
		((RemoteStorageEngineInitializer)getProperties()).setLoginId(value);
	}
	
	/**
	 * Helper method to fetch the value of the <b>loginId</b> property.
	 * @return Returns the value of the <b>loginId</b> property.
	 */
	public String getLoginId()
	{
		return((RemoteStorageEngineInitializer)getProperties()).getLoginId();
	}
	
	/**
	 * Helper method to set the main system administrators password.
	 * @param value The new value to assign to the password.
	 */
	public void setPassword(String value)
	{
		((RemoteStorageEngineInitializer)getProperties()).setPassword(value);
	}
	
	/**
	 * Helper method to fetch the <b>password</b> property for this engine.
	 * @return Returns the <b>password</b> property for this engine.
	 */
	public String getPassword()
	{
		return((RemoteStorageEngineInitializer)getProperties()).getPassword();
	}	
		
    /**
     * Method for generating the initializer XML string.
     * @return Returns the static initialization XML string.
     */
	public static String getStaticInitializerString()
	{
    	// Declare a variable to represent the engine.
    	EngineInitializer engineInitializer = null;
		
    	try
		{
			// In order to retrieve the engine initializer we must first create an instance of the engine.
			engineInitializer = (new RemoteStorageEngine()).getDefaultEngineInitializer();
			
			// Enable this property so we can display the GUI when we perform the creation gui wizard.
			engineInitializer.setShowGUI(true);
			
			return(XMLUtility.encode(engineInitializer));
		}
		catch(BaseException e)
		{
			// Return a null value.
			return(null);
		}
	}

    /**
     * Method for fetching the default initializer.
     * @return Returns the static default initializer.
     */
	public static EngineInitializer getStaticInitializer()
	{
    	// Declare a variable to represent the engine.
    	EngineInitializer engineInitializer = null;
		
    	try
		{
			// In order to retrieve the engine initializer we must first create an instance of the engine.
			engineInitializer = (new RemoteStorageEngine()).getDefaultEngineInitializer();
		}
		catch(BaseException e)
		{
			// Return a null value.
			return(null);
		}
		
		return(engineInitializer);
	}
	
	/**
	 * Fetches the synchronize incremental tables updated since the supplied time.
	 * @return Returns an array of incremental tables.
	 */
	public String[] getUpdatedSynchronizeIncrementalTables(String timestamp) 
		throws DataResourceException
	{
		// Define the parameters necessary for the web service.
		String[] parms = { timestamp };
		
		// Call the web service method.
		String res = callMethod("getUpdatedSynchronizeIncrementalTables", parms, "byte[]");
		
		if ((res != null) && (res.length() > 0))
		{
			// Declare a variable to represent the serialized data.
			byte[] bytes = null;
			
			try 
			{
				// Decode the returned string to get the byte array.
				bytes = com.brivolor.email.Base64Utility.decode(res);
				
				// The bytes should represent the serialized object.
				Object result = deserializeStringArray(bytes);
				
				// Check if the result is the correct type.
				if ( !(result instanceof String[]) ) return(null);
				
				// Return the table names.
				return((String[])result);
			}
			catch(Throwable t)
			{
				throw new DataResourceException(t.getMessage() + ": " + res, t);
			}
		}
		
		// If we reached this place, we cannot get the tables.
		return(null);
	}
	
	/**
	 * Reads a serialized string array, refusing any other class.
	 * @param bytes The serialized bytes.
	 * @return Returns the deserialized object.
	 */
	private static Object deserializeStringArray(byte[] bytes) 
		throws java.io.IOException, ClassNotFoundException
	{
		java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes))
		{
			protected Class<?> resolveClass(java.io.ObjectStreamClass desc) 
				throws java.io.IOException, ClassNotFoundException
			{
				if ( !"[Ljava.lang.String;".equals(desc.getName()) )
					throw new java.io.InvalidClassException(desc.getName(), "Class not allowed");
				return super.resolveClass(desc);
			}
		};
		try
		{
			return in.readObject();
		}
		finally
		{
			in.close();
		}
	}
	
	/**
	 * Executes an SQL request and returns a ValueSet of the result.
	 * @param sql The Sql to execute.
	 * @return Returns a ValueSet as the result of the SQL call.
	 * @throws DataResourceException Throws this exception when the SQL cannot
	 *   be executed.
	 */
	public ValueSet[] executeSQL(String sql) 
		throws DataResourceException
	{
		// Define the parameters necessary for the web service.
		String[] parms = { sql };
		
		// Call the web service method.
		String res = callMethod("executeSqlAsCompressedValueSetByteArray", parms, "byte[]");
		
		// Declare a variable to represent the serialized data.
		byte[] bytes = null;
		
		try 
		{
			// Decode the returned string to get the byte array.
			bytes = com.brivolor.email.Base64Utility.decode(res);
			
			// Check if the byte array is valid.
			if ( (bytes == null) || (bytes.length <= 0) ) return(null);
			
			try
			{
				// The bytes should represent the compressed object.
				ValueSet[] vs = (ValueSet[])com.brivolor.io.CompressionUtility.decompressAsObject(bytes);
				
				// Return the result value set.
				return(vs);
			}
			catch(OutOfMemoryError oe)
			{
				throw oe;
			}
			catch(Throwable t)
			{
				// The response is not a compressed value set, so check it for a remote error.
				
				// Convert the response to a string.
				String ev = new String(bytes);
				// Look for an out of memory exception from the agent.
				if ( ev.indexOf("java.lang.OutOfMemoryError") >= 0 )
					throw new OutOfMemoryError(t.getMessage());
				
				if ( ev.indexOf("com.brivolor.exception") >= 0 )
				{
					// Throw the remote error as an exception.
					throw new DataResourceException(ev);
				}
				
				return(null);
			}
		}
		catch(OutOfMemoryError oe)
		{
			throw oe;
		}
		catch(Throwable t)
		{
			throw new DataResourceException("Error executing SQL '" + sql + 
					"'. Error message: " + t.getMessage(), t);
		}
	}
	
	/**
	 * Executes an SQL request and returns a ValueSet of the result.
	 * @param sql The Sql to execute.
	 * @return Returns a ValueSet as the result of the SQL call.
	 * @throws DataResourceException Throws this exception when the SQL cannot
	 *   be executed.
	 */
	public ValueSet[] executeSQLAsXMLValueSet(String sql) 
		throws DataResourceException
	{
		// Define the parameters necessary for the web service.
		String[] parms = { sql };
		
		// Call the web service method.
		String res = callMethod("executeSqlAsXML", parms);
		
		try
		{
			// Decode the byte array from the return value.
			byte[] bytes = com.brivolor.email.Base64Utility.decode(res);
			
			// Decode the XML string representing the value set array.
			Object result = com.brivolor.io.xml.XMLUtility.decode(bytes);
			
			// Return the value set array.
			return((ValueSet[])result);
		}
		catch(Throwable t)
		{
			throw new DataResourceException(t.getMessage(), t);
		}
	}
	
	/**
	 * Primary call method which can be used to perform web service methods.
	 * @param method The method to call.
	 * @param additionalParms A string array of parameters.
	 * @return Returns the resulting string.
	 */
	public String callMethod(String method, String[] additionalParms) 
		throws DataResourceException
	{
		return(callMethod(method, additionalParms, null));
	}
	
	/**
	 * Primary call method which can be used to perform web service methods.
	 * @param method The method to call.
	 * @param additionalParms A string array of parameters.
	 * @param returnFormat The format of the return string.
	 * @return Returns the resulting string.
	 */
	public String callMethod(String method, String[] additionalParms, 
			String returnFormat) 
		throws DataResourceException
	{
		// Check for password change.
		checkForPasswordUpdate();
		
		// Lock this method to the current instance of this engine.
		synchronized(this)
		{
			// Check that we have a host.
			String host = getHost();
			if ( (host == null) || (host.length() <= 0) )
			{
				// Throw an exception.
				throw new DataResourceException("A valid host must be set to import the supplied files.");
			}
			
			try
			{
				// Check if we should display the GUI.
				checkForGUIDisplay();
			}
			catch(VetoException veto)
			{
				// If we got here, the user vetoed the execution of the engine.
				return(null);
			}
			
			if ( firstCall )
			{
				// Set the first call flag to false so we don't
				// go through this block again.
				firstCall = false;
				
				// Execute the ping method first to connect to the web service.
				callMethod("ping", new String[]{});
			}
			
			try
			{
				// Declare a variable to represent the parms we will pass to the web service layer.
				StringValue[] parms = new StringValue[4];
				
				// Create the parameter which provides the login id.
				parms[0] = new StringValue("loginId", getLoginId());
				
				// Create a parameter with the main system administrator password.
				parms[1] = new StringValue("password", getDecryptedPassword());
				
				// Declare and initialize a variable to represent the xmlized value.
				String xml = null;
				
				// Create a parameter for the method to call.
				parms[2] = new StringValue("method", method);
				
				// Create a parameter of the string array.
				String literal = "<parameters SOAP-ENC:arrayType=\":string[]\" xsi:type=\"SOAP-ENC:Array\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\">";
				
				// Loop through each additional parameter.
				for(int i=0;i<additionalParms.length;++i)
				{
					// Retrieve the xml encoded value.
					xml = com.brivolor.io.xml.XMLUtility.encodeString(additionalParms[i]);
					
					// Append the string xml encoded value.
					literal = literal + "<item xsi:type=\"xsd:string\">" + xml + "</item>";
				}
				
				// Close off the list.
				literal = literal + "</parameters>";
				
				// Add the literal xml.
				parms[3] = new StringValue((String) null, literal);
				
				// Declare a String to represent the webservice result.
				String result = null;
				
				if ( (returnFormat != null ) &&
					 (returnFormat.equalsIgnoreCase("byte[]")) )
				{
					// Call the remote webservice method.
					result = callWebService("callRemoteByteArray", parms);
				}
				else
				{
					// Call the remote webservice method.
					result = callWebService("callRemote", parms);
				}
				
				// Return the response from the call.
				return(result);
			}
			catch(Throwable t)
			{
				throw new DataResourceException(t.getMessage(), t);
			}
		}
	}
	
	/**
	 * Method which actually imports the supplied files into the storage server.
	 * @param fileNames An array of full path names to the files to import.
	 * @throws DataResourceException Throws this exception if there is a problem importing
	 *   the supplied files.
	 */
	public String[] importFiles(String[] fileNames) 
		throws DataResourceException
	{
		// Check for password change.
		checkForPasswordUpdate();
	
		// Lock this method to the current instance of this engine.
		synchronized(this)
		{
			// Check that we have a fileNames array.
			if ( (fileNames == null) || (fileNames.length <= 0) )
			{
				// Throw an exception.
				throw new DataResourceException("At least one filename must be supplied to import.");
			}
			
			// Check that we have a host.
			String host = getHost();
			if ( (host == null) || (host.length() <= 0) )
			{
				// Throw an exception.
				throw new DataResourceException("A valid host must be set to import the supplied files.");
			}
			
			try
			{
				// Check if we should display the GUI.
				checkForGUIDisplay();
			}
			catch(VetoException veto)
			{
				// If we got here, the user vetoed the execution of the engine.
				return(null);
			}
			
			// Initialize a variable to represent the output file.
			String outputFile = null;
			
			// Initialize an output array of filenames based on the
			// input fileNames array.
			String[] outputFiles = new String[fileNames.length];
			
			// Declare a variable to represent the folder containing the file.
			String folderId = null;
			
			// Loop through each element in the filenames array.
			for(int i=0;i<fileNames.length;++i)
			{
				// Retrieve the base filename only.
				outputFile = com.brivolor.io.FileUtility.getFileName(fileNames[i]);
				
				// Expand the filename.
				outputFile = StringValue.expandString(outputFile);
				
				// Set the output file into the outputFiles array.
				outputFiles[i] = outputFile;
				
				try
				{
					// Ensure the input file name is set before we try adding.
					if ( fileNames[i] != null )
					{
						// Check that we have a folder.
						if ( folderId == null )
						{
							// Declare a variable to represent the parms we will pass to the web service layer.
							StringValue[] parms = new StringValue[4];
							
							// Create the parameter which provides the login id.
							parms[0] = new StringValue("loginId", getLoginId());
							
							// Create a parameter with the main system administrator password.
							parms[1] = new StringValue("password", getDecryptedPassword());
							
							// Declare and initialize a variable to represent the xmlized value.
							String xml = null;
							
							// Retrieve the current date.
							java.util.Date dt = new java.util.Date(System.currentTimeMillis());
							
							// Create the date parser for the folder name.
							java.text.DateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							
							// Format the date.
							String folderName = df.format(dt);
							
							// Retrieve the capture queue id.
							String captureQueueId = getCaptureQueue();
							
							// Retrieve the folder type id to store.
							String folderTypeId = getFolderType();
							
							// Build the xml string.
							xml = "<java.io.Serializable-array>" + 
								  "<com.brivolor.data.ValueControl>" +
								  "<name>Object Type</name><control>hidden</control><value>Folder</value><required>false</required>" +
								  "</com.brivolor.data.ValueControl>" +
								  "<com.brivolor.data.ValueControl>" + 
								  "<name>Name</name><control>hidden</control><value>" + 
								  folderName + 
								  "</value><required>false</required>" +
								  "</com.brivolor.data.ValueControl>" +
								  "<com.brivolor.data.ValueControl>" +
								  "<name>Parent</name><id>" +
								  captureQueueId +
								  "</id>" +
								  "<required>false</required>" +
								  "</com.brivolor.data.ValueControl>" +
								  "<com.brivolor.data.ValueControl>" +
								  "<name>Id</name><control>hidden</control><required>false</required>" +
								  "</com.brivolor.data.ValueControl>" + 
								  "<com.brivolor.data.ValueControl>" +
								  "<name>Folder Type</name>" +
								  "<id>" + folderTypeId + "</id>" +
								  "<required>false</required>" +
								  "</com.brivolor.data.ValueControl>" +
								  "</java.io.Serializable-array>";
							
							// Xml encode the folder type xml string.
							xml = com.brivolor.io.xml.XMLUtility.encodeString(xml);
							
							// Create a parameter for the method to call.
							parms[2] = new StringValue("method", "saveObjectAsDisplayXML");
							
							// Create a parameter of the string array.
							String literal = "<parameters SOAP-ENC:arrayType=\":string[]\" xsi:type=\"SOAP-ENC:Array\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"><item xsi:type=\"xsd:string\">" + xml + "</item></parameters>";
							
							// Create a parameter with the xml value added.
							parms[3] = new StringValue((String) null, literal);
							
							// Declare a String to represent the webservice result.
							String result = null;
							
							// Call the remote webservice method.
							result = callWebService("callRemote", parms);
							
							// Set the folder id.
							folderId = result;
							
							// Ensure the result succeeded before continuing.
							if ( folderId == null )
							{
								// Stop the import when no folder id was returned.
								throw new DataResourceException("The folder id was not returned from the Storage Web Service.");
							}
							else
							if ( folderId.length() != 36 )
							{
								// Anything other than an id is the remote error message.
								throw new DataResourceException(folderId);
							}
						}

						// Read the bytes of the file.
						byte[] bytes = com.brivolor.io.FileUtility.read(
								fileNames[i]);
						
						// Create a byte array value for the file content.
						com.brivolor.data.ByteArrayValue val = new 
							com.brivolor.data.ByteArrayValue(outputFile, bytes);
						
						// Declare a Value array which will store the 'variables' to be used
						// for the storage add.
						Value[] vc = new Value[1];
						vc[0] = val;
						
						// Declare a variable to represent the parms we will pass to the web service layer.
						StringValue[] parms = new StringValue[4];
						
						// Create the parameter which provides the login id.
						parms[0] = new StringValue("loginId", getLoginId());
						
						// Create a parameter with the main system administrator password.
						parms[1] = new StringValue("password", getDecryptedPassword());
						
						// Declare and initialize a variable to represent the xmlized value.
						String fileXml = null;
						
						// Data to calculate for each call.
						String mimeTypeId = null;
						String encoded = null;
						
						// Calculate the base64 encoded string.
						encoded = com.brivolor.email.Base64Utility.encode(bytes);

						File f = new File(fileNames[i]);
						String fileName = f.getName();
						
						// Build and xml encode the document xml; the base64 bytes are added unencoded.
						fileXml = com.brivolor.io.xml.XMLUtility.encodeString(
								  "<java.io.Serializable-array>" + 
								  "<com.brivolor.data.ValueControl>" +
								  "<name>Object Type</name><control>hidden</control><value>File</value>" +
								  "</com.brivolor.data.ValueControl>" + 
								  "<com.brivolor.data.ValueControl>" +
								  "<name>Parent</name><id>" + folderId + "</id>" + 
								  "</com.brivolor.data.ValueControl>" +
								  "<com.brivolor.data.ValueControl>" + 
								  "<name>Id</name><control>hidden</control>" +
								  "</com.brivolor.data.ValueControl>" +
								  "<com.brivolor.data.ValueControl>" +  
								  "<name>Name</name><control>hidden</control><value>" + 
								  com.brivolor.io.xml.XMLUtility.encodeString(fileName) + 
								  "</value>" +
								  "</com.brivolor.data.ValueControl>" +
								  "<com.brivolor.data.ValueControl>" + 
								  "<name>Mime Type</name>" +
								  "<id>" + mimeTypeId + "</id>" +
								  "</com.brivolor.data.ValueControl>" +
								  "<com.brivolor.data.ValueControl>" +
								  "<name>Bytes</name><control>hidden</control><value>") + 
								  encoded +
								  com.brivolor.io.xml.XMLUtility.encodeString(
								  "</value>" +
								  "</com.brivolor.data.ValueControl>" +
								  "<com.brivolor.data.ValueControl>" +
								  "<name>Original Filename</name><control>hidden</control><value>" + 
								  com.brivolor.io.xml.XMLUtility.encodeString(f.getName())+"</value>" +
								  "</com.brivolor.data.ValueControl>" +
								  "</java.io.Serializable-array>");
						
						// Create a parameter for the method to call.
						parms[2] = new StringValue("method", "saveObjectAsDisplayXML");
						
						// Create a parameter of the string array.
						String literal = "<parameters SOAP-ENC:arrayType=\":string[]\" xsi:type=\"SOAP-ENC:Array\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"><item xsi:type=\"xsd:string\">" + fileXml + "</item></parameters>";
						
						// Create a parameter with the xml value added.
						parms[3] = new StringValue((String) null, literal);
						
						// Declare a String to represent the webservice result.
						String result = null;
						
						// Call the remote webservice method.
						result = callWebService("callRemote", parms);
						
						// Ensure the result succeeded before continuing.
						if ( result == null )
						{
							// Stop the import when no file id was returned.
							throw new DataResourceException("The file id was not returned from the Storage Web Service.");
						}
						else
						if ( result.length() != 36 )
						{
							// Anything other than an id is the remote error message.
							throw new DataResourceException(result);
						}
					}
				}
				catch(Throwable t)
				{
					throw new DataResourceException(t.getMessage(), t);
				}
			}
			
			// Return the output files array.
			return(outputFiles);
		}
	}
	
	/**
	 * Call web service method.
	 */
	public String callWebService(String methodName, StringValue[] parameters) 
		throws DataResourceException
	{
		try
		{
			// Create an instance of the SOAPRequestBuilder object.
			// This class is responsible for communicating to the web service.
			SOAPRequestBuilder builder = new SOAPRequestBuilder();
			
			// Declare a variable to represent the host.
			String host = getHost();
			
			// Declare a variable to represent the port.
			int port = 80;
			
			// Check for a colon in the host string.
			if ( host != null )
			{
				int idx = host.indexOf(":");
				if ( idx > 0 )
				{
					// Retrieve the port string.
					String portString = host.substring(idx + 1);
					
					try
					{
						// Remove all forward slashes.
						portString = portString.replaceAll("/", "");
						// Convert to an integer.
						port = Integer.valueOf(portString).intValue();
					}
					catch(Throwable t)
					{
						throw new DataResourceException("Error trying to convert the port '" + portString + 
								"' to an integer.");
					}
					
					host = host.substring(0, idx);
				}
			}
			
			// Set the port into the builder object.
			builder.Port = port;
			
			// Set the server name into the builder object.
			builder.Server = host;
			
			// Set the method name into the builder object.
			builder.MethodName = methodName;
			
			// Set the xml namespace into the builder object.
			builder.XmlNamespace = "http://storage.webservice.brivolor.com";
			
			// Set the web service path into the builder object.
			builder.WebServicePath = getWebServicePath();
			
			// Set the soap action into the builder object.
			builder.SoapAction = "es_soap";
			
			// Check that we have parameters to add.
			if ( parameters != null )
			{
				// Loop through the parameters.
				for(int i=0;i<parameters.length;++i)
				{
					if ( parameters[i] != null )
					{
						// Add the parameter into the builder object.
						builder.AddParameter(parameters[i].getName(), parameters[i].getValue());
					}
				}
			}
			
			// Call the SOAP method.
			String response = builder.sendRequest();
			
			// Return the response.
			return(response);
		}
		catch(Throwable t)
		{
			throw new DataResourceException(t.getMessage(), t);
		}
	}
	
	/**
	  * Determines if this engine is licensed.
	  * @return Returns true if the engine is licensed; otherwise false.
	  * @throws InitializeException
	  */
	public boolean isLicensed() 
		throws InitializeException
	{
		return(true);
	}
	
	/**
     * Allows command line execution of the engine. The engine will be 
     * launched with the supplied parameters file name and then process any
     * other supplied command line parameters.
	  * @param args The command line arguments.
	  */
	public static void main(String[] args) 
	{
		// Declare a variable to represent the engine.
		RemoteStorageEngine engine = null;
		
		// Exit status of the process.
		int status = 1;
		
		try 
		{
			// Check that we have a properties name parameter.
			if ( (args == null) || (args.length <= 1) ) return;
			
			// Create an instance of the engine.
			engine = new RemoteStorageEngine(args[0]);
			
			// Declare an array of files to process.
			String[] files = new String[args.length - 1];
			
			// Loop through the array of files and assign their values from the args array.
			for(int i=0;i<files.length;++i)
			{
				files[i] = args[i + 1]; 
			}
			
			// Call the engine initiation method.
			engine.importFiles(files);
			
			status = 0;
		}
		catch(Throwable t) 
		{
			Engine.log(t);
		} 
		finally 
		{
			if (engine != null)
			{
				try 
				{
					engine.shutDown();
				}
				catch (Throwable t) 
				{
					Engine.log(t);
				}
			}
		}
		
		System.exit(status);
	}
}
