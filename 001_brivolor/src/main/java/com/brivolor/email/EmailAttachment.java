/*
 * Serializable holder for one attachment's raw bytes, MIME type and name, all null until set;
 * setBytes stores the given array reference.
 */
package com.brivolor.email;

import java.io.Serializable;

/**
*
* This will be the data object that holds the email
* attachments.
*
*/
public final class EmailAttachment
	implements Serializable {
	
	/**
	 * Serialized attachments stay readable only while this value is unchanged.
	 */
	static final long serialVersionUID = 2690589347073916286L;
	
	private byte[] bytes= null;
	
	private String mimeType= null;
	
	private String name= null;
			
	public byte[] getBytes() {
		return this.bytes;	
	}

	public void setBytes( byte[] value ) {
		this.bytes= value;			
	}
	
	public String getMimeType() {
		return this.mimeType;	
	}

	public void setMimeType( String value ) {
		this.mimeType= value;			
	}
	
	public String getName() {
		return this.name;	
	}

	public void setName( String value ) {
		this.name= value;			
	}
}
