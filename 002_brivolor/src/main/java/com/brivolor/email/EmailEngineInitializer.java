package com.brivolor.email;

import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.exception.DataResourceException;
import com.brivolor.security.EncryptionUtility;
import com.brivolor.security.SelfDecrypter;

public class EmailEngineInitializer extends DistributedEngineInitializer {
	/** A unique serialization id */
	static final long serialVersionUID = 4267561145966354393L;
	
	/** the smtp mail server to send through */
	private String smtpServerName = null;
	
	/** The default subject of the email */
	private String defaultSubject = null;
	
	/** The default message body to send */
	private String defaultMessageBody = null;
	
	/** the default person to send the email from */
	private String defaultFrom = null;
	
	/** The default list of people to send the email to */
	private String [] defaultTo = null;

	/** Default attachment file names. */
	private String [] defaultAttachments = null;

	/** Enable or disable smtp authentication. */
	private boolean smtpAuthentication = false;

	/** User name for smtp authentication */
	private String smtpAuthenticationUserName = null;

	/** Password for smtp authentication */
	private String smtpAuthenticationPassword = null;

	/** Boolean to determine if we are using tls */
	private boolean useTLS = false;

	/** The smtp port to use with this particular smtp server */
	private int smtpPort = 25;

	/** if notify the user on email send */
	private boolean notifyAfterSend = false;
	
	public EmailEngineInitializer () { }

	public EmailEngineInitializer (String name) {
		super (name);
	}
	
	/** the smtp mail server to send through */
	public String getSMTPServerName() {return smtpServerName;}
	public void setSMTPServerName(String sn) { this.smtpServerName = sn;}
	
	/** The default list of people to send the email to */
	public String [] getDefaultSendTo() {return defaultTo;}
	public void setDefaultSendTo(String [] v) { this.defaultTo = v;}

	/** The default message body to send */
	public String getDefaultMessageBody() {return defaultMessageBody;	}
	public void setDefaultMessageBody(String v) { defaultMessageBody = v;}
	/** The default subject of the email */
	public String getDefaultSubject() {return defaultSubject;}
	public void setDefaultSubject(String v) { defaultSubject = v;}
	
	/** the default person to send the email from */
	public String getDefaultSentFrom() {return defaultFrom;}
	public void setDefaultSentFrom(String v) { defaultFrom = v;}

	/** Default attachment file names. */
	public String [] getDefaultAttachments() {return defaultAttachments;}
	public void setDefaultAttachments(String [] v) {this.defaultAttachments = v;}

	/** Enable or disable smtp authentication. */
	public boolean getSMTPAuthentication() {return smtpAuthentication;}
	public void setSMTPAuthentication(boolean value) {smtpAuthentication = value;}

	/** User name for smtp authentication */
	public String getSMTPAuthenticationUserName() { return smtpAuthenticationUserName; }
	public void setSMTPAuthenticationUserName(String value) {smtpAuthenticationUserName = value;}

	/** Password for smtp authentication */
	public String getSMTPAuthenticationPassword() {
		String value = smtpAuthenticationPassword;
		try {
			value = getDecryptedSMTPAuthenticationPassword(value);
		} catch (Throwable t) { }
		return value;
	}
	/** Password for smtp authentication. */
	public void setSMTPAuthenticationPassword(String value) throws DataResourceException {
		String encpw = getDecryptedSMTPAuthenticationPassword(value);
		String rpw = getSMTPAuthenticationPassword();
		if (encpw != null) {
			value = getEncryptedPassword(encpw);
		}
		smtpAuthenticationPassword = value;
	}

	private static String getDecryptedSMTPAuthenticationPassword(String value) throws DataResourceException {
		try {
			String encpw = value;
			if (encpw == null) return null;
			Object o = null;
			try {
				o = Base64Utility.decodeAsObject(encpw);
			} catch (Throwable t) {
				return encpw;
			}
			if (o instanceof SelfDecrypter) {
				SelfDecrypter sd = (SelfDecrypter) o;
				Object od = sd.decryptSelfAsObject();
				if (od instanceof String) {
					return (String) od;
				}			
			}
		} catch (Throwable t) {
			throw new DataResourceException ("Error trying to read SMTP password: " + t.getMessage(), t);
		}
		throw new DataResourceException ("Error trying to read SMTP password.");
	}
	
	/** Boolean to determine if we are using tls */
	public boolean getUseTLS() {return useTLS;}
	public void setUseTLS(boolean value) {useTLS = value;}

	private static final String getEncryptedPassword (String pw) throws DataResourceException {
		SelfDecrypter sd = EncryptionUtility.encrypt(pw);
		try {
			return Base64Utility.encode(sd);
		} catch (Throwable t) {
			throw new DataResourceException (t.getMessage(), t);
		}
	}
	
	/** The smtp port to use with this particular smtp server */
	public int getSMTPPort() { return smtpPort;}
	public void setSMTPPort(int value) {this.smtpPort = value;}

	/** if notify the user on email send */
	public boolean getNotifyAfterSend() {return notifyAfterSend; }
	public void setNotifyAfterSend(boolean value) { notifyAfterSend = value; }
}
