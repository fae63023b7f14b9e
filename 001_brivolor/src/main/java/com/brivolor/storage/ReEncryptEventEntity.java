/*
 * A serializable holder for the event's settings: an old password, a new password and its verify
 * copy. All three are null until set, and ReEncryptEvent stores them encrypted.
 */
package com.brivolor.storage;

import java.io.Serializable;

public class ReEncryptEventEntity implements Serializable{

	private String oldPassword = null;
	private String password = null;
	private String verifiedPassword = null;
	
	public ReEncryptEventEntity(){
		
	}
	
	public String getOldPassword(){
		
		return oldPassword;
		
	}
	
	public void setOldPassword(String value){
	
		oldPassword = value;
		
	}
	
	public String getPassword(){
		
		return password;
		
	}
	
	public void setPassword(String value){
	
		password = value;
		
	}
	
	public String getVerifiedPassword(){
		
		return verifiedPassword;
		
	}
	
	public void setVerifiedPassword(String value){
	
		verifiedPassword = value;
		
	}

}
