/*
 * Serializable data holder for a message's subject, body, sender, recipient lists and attachments.
 * Each field is null until set. The setters store the given array references directly, and the
 * getters return them.
 */
package com.brivolor.email;

import java.io.Serializable;

/**
*
* This will be the data object that holds the Email.
*
*/
public final class Email
	implements Serializable {
	
	/**
	 * Deserialization succeeds across compilations only while this value stays the same.
	 */
	static final long serialVersionUID = -1739123748606098901L;
	
	private String subject= null;
	
	private String messageBody= null;

	private String from= null;
	
	private String[] to= null;
	
	private String[] blindCC= null;
	
	private String[] cc = null;
	
	private EmailAttachment[] attachments= null;
		
	public String[] getCC() {
		return this.cc;	
	}

	public void setCC( String[] value ) {
		this.cc = value;			
	}
	
	/**
	 * This getter and setSendBlindCC read and write the blindCC field.
	 */
	public String[] getSendBlindCC( ) {
		return this.blindCC;	
	}

	public void setSendBlindCC( String[] value ) {
		this.blindCC = value;			
	}

	public String[] getSendTo( ) {
		return this.to;	
	}

	public void setSendTo( String[] value ) {
		this.to= value;			
	}
	
	public String getMessageBody( ) {
		return this.messageBody;	
	}

	public void setMessageBody( String value ) {
		this.messageBody= value;			
	}
	
   public String getSubject( ) {
		return this.subject;	
	}

	public void setSubject( String value ) {
		this.subject= value;			
	}
	
	public String getSentFrom( ) {
		return this.from;	
	}

	public void setSentFrom( String value ) {
		this.from= value;			
	}	
	
	public EmailAttachment[] getAttachments( ) {
		return this.attachments;	
	}

	public void setAttachments( EmailAttachment[] value ) {
		this.attachments= value;			
	}
	
}
