package com.brivolor.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Hands the SMTP user name and password to the mail session.
 */
public class MailAuthenticator extends Authenticator {
	private String userName = null;

	private String password = null;

	public MailAuthenticator(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(userName, password);
	}
}
