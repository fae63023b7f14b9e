/*
 * Sends email over SMTP with JavaMail, using settings kept in an EmailEngineInitializer that
 * serves as the engine's properties object. The accessors forward to that initializer, so every
 * send reads the current settings. sendEmail() fills an Email from the stored defaults and reads
 * the attachment files into memory. The overload chain then ends in sendEmail(email, smtp, port),
 * which validates the input, expands strings, builds a MimeMessage, stages attachments as
 * temporary files, sends, optionally shows a notice and then deletes the temporary files. main
 * loads a named engine, sets up logging and sends its default email.
 */
package com.brivolor.email;

import com.brivolor.data.StringValue;
import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.SkinLookAndFeelObject;
import com.brivolor.io.FileUtility;
import com.brivolor.io.Log;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Every accessor casts getProperties() to EmailEngineInitializer, so this engine works only while
 * its properties object is of that type.
 */
public class EmailEngine extends DistributedEngine {


/**
 * Used by the static helpers to get at getDefaultEngineInitializer without naming or loading an
 * engine.
 */
public EmailEngine() { }

public EmailEngine (String name) throws InitializeException {
    super (name);
}

public EmailEngine (String name, String xml) throws InitializeException {
    super (name, xml);
}

public EmailEngine (String name, DistributedEngineInitializer nei) throws InitializeException {
    super (name, nei);
}

protected void initializeCallback () throws InitializeException {
	
}

/**
 * Default settings name the network engine and make EmailEnginePanel the GUI class; that class is
 * looked up through loadClass on first use and cached in emailEnginePanelClass afterwards.
 */
protected EngineInitializer getDefaultEngineInitializer (String name) throws InitializeException {
	EmailEngineInitializer nei = new EmailEngineInitializer (name);
	nei.setNetworkEngineName ("Network Engine");
	nei.setGUIClassName ((emailEnginePanelClass == null ? emailEnginePanelClass = loadClass("com.brivolor.email.EmailEnginePanel") : emailEnginePanelClass).getName());
	return nei;
}


/** the smtp mail server to send through */
public void setSMTPServerName(String sn) {((EmailEngineInitializer) getProperties()).setSMTPServerName(sn);}
public String getSMTPServerName() { return ((EmailEngineInitializer) getProperties()).getSMTPServerName(); }

/** The default list of people to send the email to */
public String [] getDefaultSendTo() { return ((EmailEngineInitializer) getProperties()).getDefaultSendTo();}
public void setDefaultSendTo(String [] values) { ((EmailEngineInitializer) getProperties()).setDefaultSendTo(values);}

/** The default message body to send */
public String getDefaultMessageBody() {return ((EmailEngineInitializer) getProperties()).getDefaultMessageBody();}
public void setDefaultMessageBody(String value) { ((EmailEngineInitializer) getProperties()).setDefaultMessageBody(value);}

/** The default subject to use for the email */
public String getDefaultSubject() {return ((EmailEngineInitializer) getProperties()).getDefaultSubject();}
public void setDefaultSubject(String value) {((EmailEngineInitializer) getProperties()).setDefaultSubject(value);}

/** The default person to send the email from */
public String getDefaultSentFrom() {return ((EmailEngineInitializer) getProperties()).getDefaultSentFrom();}
public void setDefaultSentFrom(String value) {((EmailEngineInitializer) getProperties()).setDefaultSentFrom(value);}

/** Default attachment file names. */
public String [] getDefaultAttachments() {return ((EmailEngineInitializer) getProperties()).getDefaultAttachments();}
public void setDefaultAttachments(String [] v) {((EmailEngineInitializer) getProperties()).setDefaultAttachments(v);}

/** Enable or disable smtp authentication. */
public boolean getSMTPAuthentication() {return ((EmailEngineInitializer) getProperties()).getSMTPAuthentication();}
public void setSMTPAuthentication(boolean value) {((EmailEngineInitializer) getProperties()).setSMTPAuthentication(value);}

/** User name for smtp authentication */
public String getSMTPAuthenticationUserName() { return ((EmailEngineInitializer) getProperties()).getSMTPAuthenticationUserName(); }
public void setSMTPAuthenticationUserName(String value) {((EmailEngineInitializer) getProperties()).setSMTPAuthenticationUserName(value);}

/** Password for smtp authentication */
public String getSMTPAuthenticationPassword() {
	// Returns the decrypted password; when decryption fails, the initializer hands back the stored
	// value unchanged.
	return ((EmailEngineInitializer) getProperties()).getSMTPAuthenticationPassword();
}

/** Password for smtp authentication */
public void setSMTPAuthenticationPassword(String value) {
	// The initializer encrypts the value before storing it and declares a checked
	// DataResourceException; any failure is logged and rethrown unchecked so that this setter
	// keeps a plain signature.
	try {
		((EmailEngineInitializer) getProperties()).setSMTPAuthenticationPassword(value);
	} catch (Throwable t) {
		Engine.log(t);
		throw new IllegalStateException("Unable to set the SMTP authentication password.", t);
	}
}

/** Boolean to determine if we are using tls */
public boolean getUseTLS() {return ((EmailEngineInitializer) getProperties()).getUseTLS();}
public void setUseTLS(boolean value) {((EmailEngineInitializer) getProperties()).setUseTLS(value);}

/** The smtp port to use with this particular smtp server */
public int getSMTPPort() { return ((EmailEngineInitializer) getProperties()).getSMTPPort();}
public void setSMTPPort(int value) {((EmailEngineInitializer) getProperties()).setSMTPPort(value);}

/** if notify the user on email send */
public boolean getNotifyAfterSend() {return ((EmailEngineInitializer) getProperties()).getNotifyAfterSend(); }
public void setNotifyAfterSend(boolean value) { ((EmailEngineInitializer) getProperties()).setNotifyAfterSend(value); }

/**
 * Builds a default initializer on a throwaway engine and returns it XML-encoded, or null when
 * construction raises a BaseException.
 */
public static String getStaticInitializerString () {
	try {
		EngineInitializer ei = null;
		ei = new EmailEngine ().getDefaultEngineInitializer();
		return XMLUtility.encode (ei);
	} catch (BaseException ie) {
		return null;
	}
}

/** 
 * Send the default email with the default attachments.
 * @throws DataResourceException If an error occurred while sending the e-mails.
 */
public void sendEmail () throws DataResourceException {
	// Each default is copied into a new Email, so later changes to the settings do not affect this
	// message once built.
	Email email = new Email ();
	email.setMessageBody(getDefaultMessageBody());
	email.setSendTo(getDefaultSendTo());
	email.setSentFrom(getDefaultSentFrom());
	email.setSubject(getDefaultSubject());

	EmailAttachment[] ats = null;
	String[] as = getDefaultAttachments();
	// A null or empty attachment list leaves ats null, and the message is then sent as a single
	// text/plain body with no multipart.
	if (as != null && as.length > 0) {
		ats = new EmailAttachment [as.length];
		for (int i=0; i < as.length; i++) {
			ats [i] = new EmailAttachment ();
			ats[i].setName(as[i]);
			try {
				byte [] bytes = FileUtility.read(as[i]);
				ats[i].setBytes(bytes);
			} catch (IOException ioe) {
				// One unreadable attachment file aborts the whole call before anything is sent.
				throw new DataResourceException ("An error occurred while trying to add email attachments: " + ioe.getMessage(), ioe);
			}
		}
	}
	email.setAttachments(ats);
	
	sendEmail (email);
}

/** 
 * Send the given email.  
 * @param email The email to send.
 * @throws DataResourceException If an error occurred while sending the email.
 */
public void sendEmail (Email email) throws DataResourceException {
	// Uses the configured server and port rather than the fixed port 25 of the two-argument
	// overload.
	sendEmail (email, getSMTPServerName(), getSMTPPort());
}

/**
 * Checks the .html, .htm and .txt endings ignoring case, so "Report.HTM" gives "text/html"; any
 * other name goes to the default MimetypesFileTypeMap table.
 */
public static String getMimeTypeFromFileName (String fn) {
	if (fn != null) {
		String fl = fn.toLowerCase();
		if (fl.endsWith(".html") || fl.endsWith(".htm")) {
			return "text/html";
		} else if (fl.endsWith(".txt")) {
			return "text/plain";
		} 
	}
	MimetypesFileTypeMap ftm = new MimetypesFileTypeMap ();

	return ftm.getContentType(fn);
}

/** 
 * Send the given email.  
 * @param email The email to send.
 * @param smtp The smtp server name to send through.
 * @throws DataResourceException If an error occurred while sending the email.
 */
public void sendEmail (Email email, String smtp) throws DataResourceException {
    // Always sends on port 25, whatever port is configured.
    sendEmail (email, smtp, 25);
}  

/** 
 * Send the given email.
 * @param email The email to send.  
 * @param smtp The smtp server name to send through.
 * @param port The port to send the email on.
 * @throws DataResourceException If an error occurred while sending the email.
 */
public void sendEmail (Email email, String smtp, int port) throws DataResourceException {
	// Validation runs before any JavaMail work, so bad input fails fast with a
	// DataResourceException and no session is created.
	if (email == null) throw new DataResourceException ("Please supply a valid email.");
	String [] to = email.getSendTo();
	String subject = email.getSubject();
	String messageText = email.getMessageBody();
	EmailAttachment[] attachments = email.getAttachments();
	String from = email.getSentFrom();
	
	if (smtp == null) throw new DataResourceException ("Please supply a valid smtp server.");
	// Only the first recipient is checked for an '@' here; every other To entry is checked later,
	// when it is parsed into an InternetAddress.
	if (to == null || to.length <= 0 || to[0] == null || to[0].indexOf('@') < 0) throw new DataResourceException ("Please supply at least one valid email addreess to send to.");
	if (from == null || from.length() <= 0 || from.indexOf('@') < 0) throw new DataResourceException ("Please supply a valid from email address.");
	// StringValue.expandString runs on the subject, body, sender and every non-null recipient
	// before address parsing, so the expanded form is what gets parsed and sent.
	if (subject != null) subject = StringValue.expandString(subject);
	if (messageText != null) messageText = StringValue.expandString(messageText);
	from = StringValue.expandString(from);
	if (to != null) {
		for (int x=0; x < to.length; x++) {
			if (to[x] != null) {
				to[x] = StringValue.expandString(to[x]);
			}
		}
	}
	
	try {
	    Session mailSession = null;
	    
	    Properties mailProps = new Properties();
	    mailProps.put("mail.smtp.host", smtp);
	    
	    // Port 25 is JavaMail's SMTP default, so the port property is set only for other values.
	    if (port != 25) {
	    	mailProps.put("mail.smtp.port", String.valueOf(port));
	    }
	    
	    String rpw = null;
	    // STARTTLS is turned on only together with authentication. The password is decrypted once
	    // into rpw and reused both for the session authenticator and for the explicit connect
	    // below.
	    if (getSMTPAuthentication()) {
	    	mailProps.put("mail.smtp.auth", "true");
	    	if (this.getUseTLS()) {
		    	mailProps.put("mail.smtp.starttls.enable","true");
	    	}	    	
	        rpw = getSMTPAuthenticationPassword();
	        mailSession = Session.getInstance(mailProps, new MailAuthenticator (getSMTPAuthenticationUserName(), rpw));
	    	mailSession.setDebug(true);
	    } else {
	    	mailSession = Session.getInstance(mailProps, null);
	    }
	    
	    // Every To entry becomes an InternetAddress; a malformed one raises an AddressException,
	    // which is wrapped at the end of this method.
	    int toCount = to.length;
	    InternetAddress[] toAddrs = new InternetAddress[toCount];
	    for (int i=0; i < toCount; i++) {
	        toAddrs[i] = new InternetAddress(to[i]);
	    }
	    
	    InternetAddress fromAddr = new InternetAddress(from);
	    Message message = new MimeMessage(mailSession);
	    message.setSentDate(new Date());
	    message.setFrom(fromAddr);
	    message.setRecipients(Message.RecipientType.TO, toAddrs);
	    String [] cc = email.getCC();
	    // Each loop tests for null inside its condition, so an Email without CC or BCC lists
	    // simply adds none; these addresses are not expanded.
	    for (int i=0; cc != null && i < cc.length; i++) {
	        message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc[i]));
	    }
	    String [] bcc = email.getSendBlindCC();
	    for (int i=0; bcc != null && i < bcc.length; i++) {
	        message.addRecipient(Message.RecipientType.BCC, new InternetAddress(bcc[i]));
	    }
	    message.setSubject(subject);
	    
	    // Temporary attachment files to delete after sending
	    ArrayList filesToDelete = new ArrayList ();
	    ArrayList onlyFileNames = new ArrayList ();
	    
	    // A body is required. The text/plain content set here is replaced by a multipart when
	    // attachments exist.
	    if (messageText == null) {
	    	throw new DataResourceException ("A valid message body must be supplied for the email.");
	    } else {
		    message.setContent(messageText.toString(), "text/plain");
	    }
	    
	    // Locking on the engine means sends through one instance run one at a time, including the
	    // creation and deletion of their temporary files.
	    synchronized (this) {
		    try {
			    // The first body part carries the message text; each attachment then adds one more
			    // part in array order.
			    if (attachments != null) {
			        MimeBodyPart mbp1 = new MimeBodyPart();
			        mbp1.setText(messageText.toString());
			        Multipart mp = new MimeMultipart();
			        mp.addBodyPart(mbp1);
			        
			        for (int i = 0; i < attachments.length; i++) {
				        EmailAttachment eao = attachments[i];
				        InternetHeaders ih = new InternetHeaders();
				        ih.addHeader("Content-Transfer-Encoding", "BASE64");
				        MimeBodyPart mbpAt = new MimeBodyPart(ih, eao.getBytes());
				        String filename = eao.getName();
				        // A null name becomes "attachment", and any name equal to "attachment"
				        // ignoring case gets its 1-based position appended, so an unnamed third
				        // attachment is sent as "attachment3".
				        if (filename == null) {
				        	filename = "attachment";
				        }
				        if (filename.equalsIgnoreCase("attachment")) {
				        	filename = filename + String.valueOf(i + 1);
				        }
				        
				        mbpAt.setDisposition("attachment");
				        
				        // Recipients see only the file name without its directory, and the same
				        // name is collected for the notice after sending.
				        String onlyFile = FileUtility.getFileName(filename);
				        onlyFileNames.add(onlyFile);
				        
				        String tmpFile = null;
				
				        // create the file on the real file system
				        try {
				        	// The bytes are written to a temporary file in FileUtility's temp
				        	// directory, and JavaMail reads them from there when sending. The
				        	// suffix keeps the extension with its dot, so "report.pdf" gives
				        	// ".pdf"; with no dot the suffix is null and createTempFile uses
				        	// ".tmp".
				        	tmpFile = File.createTempFile("attachment", onlyFile.lastIndexOf('.') >= 0 ? onlyFile.substring(onlyFile.lastIndexOf('.')) : null, new File(FileUtility.getTempDirectory())).getPath();
				        	FileUtility.write(tmpFile, eao.getBytes());
				        } catch (IOException ioe) {
				        	throw new DataResourceException (ioe.getMessage(), ioe);
				        }
				    	FileDataSource fds = new FileDataSource(tmpFile);
				        MimetypesFileTypeMap ftm = new MimetypesFileTypeMap();
				        
				        // An explicit MIME type is registered for the file's extension in a map
				        // private to this attachment, for example "application/pdf pdf". Without
				        // one, the map's default table decides from the extension.
				        if (eao.getMimeType() != null) {
					        ftm.addMimeTypes(eao.getMimeType() + " " + onlyFile.substring(onlyFile.lastIndexOf('.') + 1));
				        }
				        
				        fds.setFileTypeMap(ftm);
				        mbpAt.setDataHandler(new DataHandler(fds));
				        mbpAt.setFileName(onlyFile);
				        
				        // Recording the temporary file here lets the finally block remove it even
				        // if a later attachment or the send fails.
				        File file = new File (tmpFile);
				        filesToDelete.add(file);
				        
				        mp.addBodyPart(mbpAt);
				    }
			        
			        message.setContent(mp);
			    }
				
			    // With authentication, the transport is opened explicitly with the user name and
			    // password and closed in finally even if sending fails; without it, the static
			    // Transport.send uses the session properties alone.
			    if (getSMTPAuthentication()) {
			    	Transport transport = mailSession.getTransport("smtp");
			    	try {
			    	if (port != 25) {
			    		transport.connect(smtp, port, getSMTPAuthenticationUserName(), rpw);
			    	} else {
			    		transport.connect(smtp, getSMTPAuthenticationUserName(), rpw);
			    	}
			        transport.sendMessage(message, message.getAllRecipients());
			    	} finally {
			        transport.close();
			    	}
			    } else {
			    	Transport.send(message);
			    }
			    
				// get if we are notifying the user that the email has been sent
				boolean notify = getNotifyAfterSend();
				
				// The attachment names are joined with commas, for example "a.txt,b.pdf"; the list
				// is empty when there were no attachments.
				if (notify) {
					StringBuffer at = new StringBuffer ();
					for (int i=0; i < onlyFileNames.size(); i++) {
						at.append((String) onlyFileNames.get(i));
						if (i < onlyFileNames.size() - 1) {
							at.append (",");
						}
					}
					GUIEngine.showMessageDialog ("Email sent with attachment(s): " + at.toString(), "Email Sent");
				}
				
		    } finally {
		    	// Temporary files are removed whether the send succeeded or not; the result of
		    	// each delete is not checked.
		    	for (int i=0; i < filesToDelete.size(); i++) {
		    		File file = (File) filesToDelete.get(i);
		    		file.delete();
		    	}    	
		    }
	    }
	} catch (AuthenticationFailedException ex) {
	    throw new DataResourceException ("SMTP authentication failed: " + ex.getMessage(), ex);
	} catch (AddressException ex) {
		throw new DataResourceException (ex.getMessage(), ex);		
	} catch (MessagingException mex) {
		throw new DataResourceException (mex.getMessage(), mex);
	}
}

/**
 * Same as getStaticInitializerString but returns the initializer object itself, or null on a
 * BaseException.
 */
public static EngineInitializer getStaticInitializer () {
	try {
		EngineInitializer ei = null;
		ei = new EmailEngine ().getDefaultEngineInitializer();
		return ei;
	} catch (BaseException ie) {
		return null;
	}
}

/**
 * The engine's properties are replaced only when the panel returns a non-null initializer; a null
 * result leaves the current settings untouched.
 */
public void showPropertiesDialog () {
	EmailEnginePanel ip = new EmailEnginePanel ();
	ip.setInitializer(this.getProperties());
	ip.showGUI(null, true);
	EngineInitializer ie = ip.getInitializer();
	if (ie != null) {
		this.setProperties (ie);
	}
}


/**
 * Loads the engine named by the first argument and sends its default email.
 */
public static void main(String[] args) {
	EmailEngine.getStaticInitializerString();

	try {
		LicenseEngine.mp = "ee";
		// args[0] names the engine; when it is missing, the resulting exception is caught below
		// and printed. Logging first goes to main.log under the XML directory, then switches to a
		// per-engine log once the engine's name is known.
		String np = XMLEngine.getEngineXMLFullPathName(args[0]);
		XMLEngine.setXMLDirectory(np);
		String lftmp =  XMLEngine.getXMLDirectory()	+ File.separator + "logs" + File.separator + "main" + ".log";
		Log.initialize(lftmp);

		SkinLookAndFeelObject.init();

		EmailEngine ne = new EmailEngine (args[0]);

		String lf =  XMLEngine.getXMLDirectory()	+ File.separator + "logs" + File.separator + ne.getName() + ".log";
		Log.initialize(lf);		
		ne.sendEmail();
		
	} catch (Throwable t) {
		t.printStackTrace();
	}
}

public static String getVersion() {
	return "1.0.3";
}




/**
 * Caches the panel class after its first lookup in getDefaultEngineInitializer.
 */
static java.lang.Class emailEnginePanelClass;

/**
 * Turns a ClassNotFoundException into a NoClassDefFoundError that carries it as the cause, so
 * callers need not handle a checked exception.
 */
static java.lang.Class loadClass(String className) {
      try {
          return java.lang.Class.forName(className);
      } catch (java.lang.ClassNotFoundException x) {
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
      }
  }




}
