/*
 * Imports local files into a remote storage web service over SOAP, keeping its host, path, login
 * and target settings in a RemoteStorageEngineInitializer that is read back through
 * getProperties(). importFiles checks its input and host, lets the GUI run, then on the first
 * non-null file creates one remote folder under the capture queue, named with the current
 * timestamp. It uploads each file base64-encoded into that folder. Every remote call goes through
 * callWebService, which splits host and port and builds the SOAP request. main takes an engine
 * name followed by file paths and exits with 0 on success or 1 on failure.
 */
package com.brivolor.storage;

import com.brivolor.data.ByteArrayValue;
import com.brivolor.data.StringValue;
import com.brivolor.data.Value;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.email.Base64Utility;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.io.FileUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.soap.SOAPRequestBuilder;

import java.io.File;

/**
 * <p>
 * This class is used to add files in a directory to the document management
 * system.
 * </p>
 */
public class RemoteStorageEngine extends ImportEngine {

	/**
	 * Used by the static initializer getters to reach the default initializer without a configured
	 * name.
	 */
	public RemoteStorageEngine() {
		super();
	}

	public RemoteStorageEngine(String name) throws InitializeException {
		super(name);
	}

	public RemoteStorageEngine(String name, String xmlString)
			throws InitializeException {
		super(name, xmlString);
	}

	public RemoteStorageEngine(String name, DistributedEngineInitializer dei)
			throws InitializeException {
		super(name, dei);
	}

	protected EngineInitializer getDefaultEngineInitializer(String name)
			throws InitializeException {
		// Supplies the initializer type that the property accessors below cast getProperties() to.
		RemoteStorageEngineInitializer nei = new RemoteStorageEngineInitializer(
				name);
		nei.setGUIClassName("com.brivolor.storage.RemoteStorageEnginePanel");
		return nei;
	}

	// no custom code needs to be executed here. Override the
	// initializeCallback method in the parent.
	protected void initializeCallback() throws InitializeException {
	}

	// Configuration
	// Network
	public void setHost(String value) {
		((RemoteStorageEngineInitializer) getProperties()).setHost(value);
	}

	/**
	 * All accessors cast getProperties(), so an engine built with an initializer of another type
	 * throws ClassCastException here.
	 */
	public String getHost() {
		return ((RemoteStorageEngineInitializer) getProperties()).getHost();
	}

	public void setWebServicePath(String value) {
		((RemoteStorageEngineInitializer) getProperties()).setWebServicePath(value);
	}

	public String getWebServicePath() {
		return ((RemoteStorageEngineInitializer) getProperties())
				.getWebServicePath();
	}


	// Remote Support		
	public String getCaptureQueue() {
		return ((RemoteStorageEngineInitializer) getProperties())
				.getCaptureQueue();
	}

	public void setCaptureQueue(String value) {
		((RemoteStorageEngineInitializer) getProperties())
				.setCaptureQueue(value);
	}

	/**
	 * Writes the same folderType property that getFolderType reads and importFiles sends as the
	 * folder type id.
	 */
	public void setFolderTypeName(String value) {
		((RemoteStorageEngineInitializer) getProperties()).setFolderType(value);
	}

	public String getFolderType() {
		return ((RemoteStorageEngineInitializer) getProperties())
				.getFolderType();
	}
	
	// Login Information
	public void setLoginId(String value) {
		((RemoteStorageEngineInitializer) getProperties()).setLoginId(value);
	}

	public String getLoginId() {
		return ((RemoteStorageEngineInitializer) getProperties()).getLoginId();
	}

	public void setPassword(String value) {
		((RemoteStorageEngineInitializer) getProperties()).setPassword(value);
	}

	public String getPassword() {
		return ((RemoteStorageEngineInitializer) getProperties()).getPassword();
	}


	// used by the GUI to find out what the name of the InitializerClassName is
	// to help it refresh in a remote environment
	public static String getStaticInitializerString() {
		// Any BaseException while building or encoding the initializer gives null instead of an
		// exception.
		try {

			EngineInitializer ei = null;

			// get the initializer from the Engine Class
			ei = new RemoteStorageEngine().getDefaultEngineInitializer();
			// Only this encoded copy is marked to show the GUI; getStaticInitializer returns an
			// unmarked one.
			ei.setShowGUI(true);

			// encode it as a xml string
			return XMLUtility.encode(ei);

		} catch (BaseException ie) {
			return null;
		}
	}

	// used by the GUI to find out what the name of the InitializerClassName is
	// in order to pass a serializable version to the server controller
	public static EngineInitializer getStaticInitializer() {
		try {

			EngineInitializer ei = null;

			// get the initializer from the Engine Class
			ei = new RemoteStorageEngine().getDefaultEngineInitializer();

			return ei;

		} catch (BaseException ie) {
			return null;
		}
	}
	
	/**
	 * Method to import files into the remote storage web service.  It is called from the GUI or remotely by a client
	 * program.
	 * @param fileNames
	 * @throws DataResourceException
	 */
	public String[] importFiles(String[] fileNames) throws DataResourceException {

		// Serializes imports on the same engine instance so their remote calls do not interleave.
		synchronized (this) {
			

			//*******************************************************************
			//Check to see that files were passed in to be imported
			//*******************************************************************
			if (fileNames == null || fileNames.length <= 0)throw new DataResourceException("At least one filename must be supplied to import.");
		
			String en = getHost();
			// The host is checked here because callWebService parses it for every call; an empty
			// host fails before any network work.
			if (en == null || en.length()<=0)throw new DataResourceException("A valid host must be set to import the supplied files.");
			
			
			try {
				
                //****************************************************
			    // let the GUI be displayed if needed
			    checkForGUIDisplay();
			    
			} catch (VetoException ve){
				//just don't continue if the user cancels
				return null;
			}
			
			String outputFile = null;

			// Parallel to fileNames, so entry i is the expanded output name for input i.
			String[] outputFiles = new String[fileNames.length];	
			

			int i;
			String folderId = null;
            
            
			for (i = 0; i < fileNames.length; i++) {

				// The name is recorded before the null check on fileNames[i].
				outputFile = FileUtility.getFileName(fileNames[i]);
				outputFile = StringValue.expandString(outputFile);
				outputFiles[i] = outputFile;

				try {

					if (fileNames[i] != null) {

						// create a new folder for this image if one has not
						// been created already
						if (folderId == null) {
							// create a folder with today's date in the default folder for the file
							// call the remote
							StringValue[] parms = new StringValue[4];
							// This block runs once per importFiles call, for the first non-null
							// file; every later file reuses folderId.
							parms[0] = new StringValue("loginId",getLoginId());
							parms[1] = new StringValue("password",getPassword());

	            			

	            			String xml = null;
		                	java.util.Date dt = new java.util.Date(System.currentTimeMillis());
		                	java.text.DateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		                	
		                	// The folder name has one-second resolution from the local clock.
		                	String folderName = df.format(dt);
		                	String captureQueueId = getCaptureQueue();
		                	String folderTypeId = getFolderType();
		    				// Describes a Folder object whose Parent is the capture queue id and
		    				// whose Folder Type is the configured id; the values are inserted
		    				// without escaping.
		    				xml = "<java.io.Serializable-array><com.brivolor.data.ValueControl><name>Object Type</name>" +
		    				"<control>hidden</control><value>Folder</value><required>false</required></com.brivolor.data.ValueControl>" +
		    				"<com.brivolor.data.ValueControl><name>Name</name><control>hidden</control><value>" + 
		    				folderName + "</value><required>false</required></com.brivolor.data.ValueControl>" + 
		    				"<com.brivolor.data.ValueControl><name>Parent</name><id>" + 
		    				captureQueueId +"</id><required>false</required></com.brivolor.data.ValueControl>" + 
		    				"<com.brivolor.data.ValueControl><name>Id</name><control>hidden</control><required>false</required></com.brivolor.data.ValueControl>" +
		    				"<com.brivolor.data.ValueControl><name>Folder Type</name><id>" + folderTypeId +
		    				"</id><required>false</required></com.brivolor.data.ValueControl></java.io.Serializable-array>";
		    				// The whole descriptor is escaped so it can sit as text inside the
		    				// SOAP item element below.
		    				xml = XMLUtility.encodeString(xml);
		    				parms[2] = new StringValue("method", "saveObjectAsDisplayXML");
		    				String literal = "<parameters SOAP-ENC:arrayType=\":string[]\" xsi:type=\"SOAP-ENC:Array\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
									"<item xsi:type=\"xsd:string\">" + xml + "</item></parameters>";
		        			// A parameter with a null name carries the prebuilt parameters
		        			// element; callWebService passes that null name unchanged.
		        			parms[3] = new StringValue(null, literal);
		        			folderId = this.callWebService( "callRemote",parms);
		        			if (folderId == null)throw new DataResourceException("The folder id was not returned from the Storage Web Service.");			        			
		        			// Any reply that is not exactly 36 characters long is treated as an
		        			// error text and thrown with that text as the message.
		        			if (folderId.length() != 36)throw new DataResourceException(folderId);
							
							
						}
							



						byte[] bytes = null;

						//***************************************************************
						// read in the bytes
				    	//***************************************************************
				        bytes = FileUtility.read(fileNames[i]);
				        
				        
				    	
						ByteArrayValue val = new ByteArrayValue(outputFile,
								bytes);
						Value[] vc = { val };

						
						{
							// call the remote
							StringValue[] parms = new StringValue[4];
							parms[0] = new StringValue("loginId",getLoginId());
							parms[1] = new StringValue("password",getPassword());

	            			

	            			String fileXml = null;
	            			String mimeTypeId = null;
	            			

	            			String encoded = null;
	            			
				        	encoded = Base64Utility.encode(bytes);
		            	    
					    	File f = new File(fileNames[i]);
			            	String fileName = f.getName();			            	
			            	
		            		// The descriptor is escaped in two pieces around the base64 text,
		            		// which needs no escaping because base64 uses only letters, digits,
		            		// '+', '/' and '='. The file name is escaped twice, so it stays
		            		// escaped once the outer layer is read back.
		            		fileXml = XMLUtility.encodeString("<java.io.Serializable-array><com.brivolor.data.ValueControl><name>Object Type</name>" +
		            		"<control>hidden</control><value>File</value></com.brivolor.data.ValueControl>" +
		            		"<com.brivolor.data.ValueControl><name>Parent</name><id>" + 
		            		folderId + "</id></com.brivolor.data.ValueControl><com.brivolor.data.ValueControl><name>Id</name><control>hidden</control>" +
		            		"</com.brivolor.data.ValueControl><com.brivolor.data.ValueControl><name>Name</name><control>hidden</control><value>" +
		            		XMLUtility.encodeString(fileName) + "</value></com.brivolor.data.ValueControl><com.brivolor.data.ValueControl><name>Mime Type</name><id>" +
		            		mimeTypeId + "</id></com.brivolor.data.ValueControl><com.brivolor.data.ValueControl><name>Bytes</name>" +
		            		"<control>hidden</control><value>") + encoded + 
		            		XMLUtility.encodeString("</value></com.brivolor.data.ValueControl><com.brivolor.data.ValueControl>" +
		            		"<name>Original Filename</name><control>hidden</control><value>" + XMLUtility.encodeString(f.getName()) + 
		            		"</value></com.brivolor.data.ValueControl></java.io.Serializable-array>");		        			
		        			parms[2] = new StringValue("method", "saveObjectAsDisplayXML");
		        			String literal = "<parameters SOAP-ENC:arrayType=\":string[]\" xsi:type=\"SOAP-ENC:Array\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
		        					"<item xsi:type=\"xsd:string\">" + fileXml + "</item></parameters>";
		        			
		        			parms[3] = new StringValue(null, literal);
		        			String fileId = this.callWebService( "callRemote",parms);
		        			if (fileId == null)throw new DataResourceException("The file id was not returned from the Storage Web Service.");
		        			// The same 36-character check used for the folder id.
		        			if (fileId.length() != 36)throw new DataResourceException(fileId);
			            
						}
					}
					

				} catch (Throwable t2) {
					// Any failure in one file, including the checks above, ends the whole import
					// with the original message. No earlier upload or the created folder is
					// removed, and no names are returned.
					throw new DataResourceException(t2.getMessage(),t2);
				}

			}
			
			//return the output file names
			return outputFiles;
		}


	}

	/**
	 * Splits a host such as "server:8080/" into the server "server" and port 8080, removing
	 * slashes from the port part. Without a colon the port is 80, and a colon at index 0 is not
	 * treated as a port separator.
	 */
	public String callWebService(String methodName, StringValue[] parameters)
			throws DataResourceException {
		try {

			SOAPRequestBuilder s = new SOAPRequestBuilder();

			String host = getHost();
			int port = 80;
	        if (host != null){
	        	int idx = host.indexOf(":");
	        	if (idx > 0){
	        		
	        		String portString = host.substring(idx+1);
	        		
	        		try{
	        			portString = portString.replaceAll("/", "");
	        			port = Integer.valueOf(portString);
	        		}catch (Throwable t){
	        			// This exception is wrapped again by the outer catch, keeping its message.
	        			throw new DataResourceException("Error trying to convert the port '" + 
	        					portString + "' to an integer.");
	        		}
	        		
	        		host = host.substring(0,idx);
	        	}
	        }

			s.Port = port; 
			s.Server = host; 
			s.MethodName = methodName; 
			// The namespace and SOAP action are fixed; only the path comes from configuration.
			s.XmlNamespace = "http://storage.webservice.brivolor.com";
			s.WebServicePath = getWebServicePath();
			s.SoapAction = "es_soap";

			// Bind all the parameters to the controller.
			if (parameters != null) {

				for (int i = 0; i < parameters.length; i++) {
					// Null entries in the array are skipped.
					if (parameters[i] != null)
						s.AddParameter(parameters[i].getName(), parameters[i]
								.getValue());
				}

			}

			// call the method and get the returned xml
			String response = s.sendRequest();

			return response;

		} catch (Throwable t) {
			throw new DataResourceException(t.getMessage(), t);
		}
	}

	
	public boolean isLicensed() throws InitializeException {
	    // Reports the engine as licensed without any check.
	    return true;
	}

	//standard main method
	public static void main(String[] args) {

		RemoteStorageEngine ie = null;
		int status = 1;

		try {

			// At least an engine name and one file are required; otherwise main returns without
			// calling System.exit.
			if (args == null || args.length <= 1) {
				return;
			}

			ie = new RemoteStorageEngine(args[0]);
			
			//create the files array
			String[] files = new String[args.length - 1];
			// Every argument after the engine name is taken as a file path.
			for (int i = 0; i < files.length; i++)files[i] = args[i + 1];
			
			//import the images
			ie.importFiles(files);
			// A GUI veto makes importFiles return null, which still counts as success here.
			status = 0;

		} catch (Throwable t) {
			Engine.log(t);
		} finally {
			// shutDown runs after success or failure, and its own errors are only logged.
			if (ie != null) {
				try {
					ie.shutDown();
				} catch (Throwable t) {
					Engine.log(t);
				}
			}
		}

		// Exits with status 1 when any exception was caught before the import completed.
		System.exit(status);

		return;
	}

}
