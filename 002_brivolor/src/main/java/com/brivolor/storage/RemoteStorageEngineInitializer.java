package com.brivolor.storage;

/**
 * The RemoteStorageEngineInitializer allows for a means to store all the properties
 * necessary for one instance of a RemoteStorageEngine.
 */
public class RemoteStorageEngineInitializer extends ImportEngineInitializer {

	private String host = "";
	private String webServicePath = "/axis/services/StorageWebService";    
    private String captureQueue = null;
    private String folderType = null;
	private String loginId = null;
	private String password = null;
    
	/**
	 * No argument constructor
	 */
	public RemoteStorageEngineInitializer() {
		super();
	}

	/**
	 * Constructs a RemoteStorageEngineInitializer with a given String
	 * engineName
	 * 
	 * @param engineName
	 *            value for this RemoteStorageEngineInitializer object
	 */
	public RemoteStorageEngineInitializer(String engineName) {
		super(engineName);
	}


	
	public void setHost(String value){
		this.host = value;
	}
	
	public String getHost(){
		return this.host;
	}
	
	
	public void setWebServicePath(String value){
		this.webServicePath = value;
	}
	
	public String getWebServicePath(){
		return this.webServicePath;
	}	
	
	public void setCaptureQueue(String value){
		this.captureQueue = value;
	}
	
	public String getCaptureQueue(){
		return this.captureQueue;
	}
	
	public void setFolderType(String value){
		this.folderType = value;
	}
	
	public String getFolderType(){
		return this.folderType;
	}

	
	
	public void setLoginId(String value){
		this.loginId = value;
	}
	
	public String getLoginId(){
		return this.loginId;
	}

	
	
	public void setPassword(String value){
		this.password = value;
	}
	
	public String getPassword(){
		return this.password;
	}

}
