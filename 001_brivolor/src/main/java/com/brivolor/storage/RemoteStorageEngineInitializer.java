/*
 * Holds connection settings for a remote storage engine: host, web service path, capture queue,
 * folder type, login and password. The host defaults to empty and the path to a fixed service
 * path. The password is meant to be kept encrypted under a fixed key. encryptPassword converts a
 * plain value in place, and getDecryptedPassword returns the plain form for use.
 */
package com.brivolor.storage;

import com.brivolor.io.Log;
import com.brivolor.security.EncryptionUtility;

public class RemoteStorageEngineInitializer extends ImportEngineInitializer{

	private String host = "";
	private String webServicePath = "/axis/services/StorageWebService";
	private String captureQueue = null;
	private String folderType = null;
	private String loginId = null;
	private String password = null;

	public RemoteStorageEngineInitializer(){
		
	}

	public RemoteStorageEngineInitializer(String engineName){
	
		super(engineName);
		
	}
	
	public void setHost(String value){
		
		host = value;
		
	}
	
	public String getHost(){
		
		return host;
		
	}
	
	public void setWebServicePath(String value){
		
		webServicePath = value;
		
	}
	
	public String getWebServicePath(){
		
		return webServicePath;
		
	}
	
	public void setCaptureQueue(String value){
		
		captureQueue = value;
		
	}
	
	public String getCaptureQueue(){
		
		return captureQueue;
		
	}

	public void setFolderType(String value){
		
		folderType = value;
		
	}
	
	public String getFolderType(){
		
		return folderType;
		
	}
	
	public void setLoginId(String value){
		
		loginId = value;
		
	}
	
	public String getLoginId(){
		
		return loginId;
		
	}
	
	public void setPassword(String value){
		
		password = value;
		
	}
	
	public String getPassword(){
		
		return password;
		
	}
	
	/**
	 * Falls back to the stored value when it can't be decrypted, so a password that was never
	 * encrypted still comes back usable. A null password stays null.
	 */
	public String getDecryptedPassword(){
		
		String pass = password;
		
		if (pass != null){
			
			try{
			
				pass = EncryptionUtility.decryptString(pass,"es_imagingrse");
			
			}catch(Throwable t){
				
				//password was not or could not be encrypted.
				
			}
			
		}
		
		return pass;
		
	}
	
	/**
	 * A value that already decrypts is left untouched, so repeated calls never encrypt twice. Only
	 * when decryption throws is the value encrypted and stored again, and a failure there is just
	 * logged, leaving the password unchanged.
	 */
	public void encryptPassword(){
		
		String pass = this.getPassword();
		
		if (pass != null){
			
			String decryptedSystemAdministratorPassword = null;
			
			try{
				
				decryptedSystemAdministratorPassword = EncryptionUtility.decryptString(pass,"es_imagingrse");
				
			}catch(Throwable t1){
				
				//password may not have been encrypted or the decrypt failed.
				
				decryptedSystemAdministratorPassword = pass;
				
				try{
				
					String enc = EncryptionUtility.encryptString(decryptedSystemAdministratorPassword,"es_imagingrse");
					
					setPassword(enc);
					
				}catch(Throwable ex2){
					
					Log.put(ex2);
					
				}
				
			}
		
		}
		
	}

}
