/*
 * Sends plain-text email, with optional file attachments, through JavaMail over SMTP. The server,
 * sender, recipients, subject, body, attachment paths and authentication settings come from the
 * engine's EmailEngineInitializer properties. The no-argument sendEmail builds an Email from those
 * defaults and reads each attachment file into memory. It then passes the Email to
 * sendEmail(Email), which adds the configured server name and calls sendEmail(Email, String). That
 * method validates the message, opens a JavaMail Session with or without authentication, writes
 * each attachment to a temporary file so it gets a content type, sends, and deletes the temporary
 * files. main loads an engine from a named initializer, sets up logging and sends the default
 * email once.
 */
package com.brivolor.email;

import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.gui.swing.GUIUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Every property accessor below casts getProperties() to EmailEngineInitializer, so the properties
 * object must be of that type; any other type makes them throw ClassCastException.
 */
public class EmailEngine extends DistributedEngine
{
  /**
   * getStaticInitializerString and getStaticInitializer use this constructor to reach
   * getDefaultEngineInitializer without loading an initializer file.
   */
  public EmailEngine()
  {
  }

  public EmailEngine(String initializerFileName)    throws InitializeException
  {
    //  This calls the DistributedEngine constructor.
    super(initializerFileName);
  }

  public EmailEngine(String initializerFileName, String encodedEngineInitializer)    throws InitializeException
  {
    // This calls the DistributedEngine constructor.
    super(initializerFileName, encodedEngineInitializer);
  }

  public EmailEngine(String initializerFileName, DistributedEngineInitializer distInit)    throws InitializeException
  {
    // This calls the DistributedEngine constructor.
    super(initializerFileName, distInit);
  }

  protected void initializeCallback()    throws InitializeException
  {
    // Stubbed method.
  }

  /**
   * Builds an EmailEngineInitializer for the given name with the network engine name and GUI panel
   * class preset; all mail settings keep their unset values (null strings, false flags).
   */
  protected EngineInitializer getDefaultEngineInitializer(String initializerFileName)    throws InitializeException
  {
    EmailEngineInitializer nei = new EmailEngineInitializer(initializerFileName);
    nei.setNetworkEngineName("Network Engine");
    nei.setGUIClassName(EmailEnginePanel.class.toString());
    return nei;
  }

  public void setSMTPServerName(String value)
  {
    ((EmailEngineInitializer) getProperties()).setSMTPServerName(value);
  }

  public String getSMTPServerName()
  {
    return ((EmailEngineInitializer) this.getProperties()).getSMTPServerName();
  }

  public String[] getDefaultSendTo()
  {
    return ((EmailEngineInitializer) this.getProperties()).getDefaultSendTo();
  }

  public void setDefaultSendTo(String[] values)
  {
    ((EmailEngineInitializer) this.getProperties()).setDefaultSendTo(values);
  }

  public String getDefaultMessageBody()
  {
    return ((EmailEngineInitializer) this.getProperties()).getDefaultMessageBody();
  }

  public void setDefaultMessageBody(String value)
  {
    ((EmailEngineInitializer) this.getProperties()).setDefaultMessageBody(value);
  }

  public String getDefaultSubject()
  {
    return ((EmailEngineInitializer) this.getProperties()).getDefaultSubject();
  }

  public void setDefaultSubject(String value)
  {
    ((EmailEngineInitializer) this.getProperties()).setDefaultSubject(value);
  }

  public String getDefaultSentFrom()
  {
    return ((EmailEngineInitializer) this.getProperties()).getDefaultSentFrom();
  }

  public void setDefaultSentFrom(String value)
  {
    ((EmailEngineInitializer) this.getProperties()).setDefaultSentFrom(value);
  }

  public String[] getDefaultAttachments()
  {
    return ((EmailEngineInitializer) getProperties()).getDefaultAttachments();
  }

  public void setDefaultAttachments(String[] value)
  {
    ((EmailEngineInitializer) getProperties()).setDefaultAttachments(value);
  }

  public boolean getSMTPAuthentication()
  {
    return ((EmailEngineInitializer) getProperties()).getSMTPAuthentication();
  }

  public void setSMTPAuthentication(boolean value)
  {
    ((EmailEngineInitializer) getProperties()).setSMTPAuthentication(value);
  }

  public String getSMTPAuthenticationUserName()
  {
    return ((EmailEngineInitializer) getProperties()).getSMTPAuthenticationUserName();
  }

  public void setSMTPAuthenticationUserName(String value)
  {
    ((EmailEngineInitializer) getProperties()).setSMTPAuthenticationUserName(value);
  }

  public String getSMTPAuthenticationPassword()
  {
    return ((EmailEngineInitializer) getProperties()).getSMTPAuthenticationPassword();
  }

  /**
   * The initializer's setter can throw the checked DataResourceException, so the failure is logged
   * and rethrown unchecked to keep this setter's plain signature.
   */
  public void setSMTPAuthenticationPassword(String value)
  {
    try
    {
      ((EmailEngineInitializer) getProperties()).setSMTPAuthenticationPassword(value);
    }
    catch(Throwable t)
    {
      Engine.log(t);
      throw new IllegalStateException("Unable to set the SMTP authentication password.", t);
    }

  }

  public boolean getUseTLS()
  {
    return ((EmailEngineInitializer) getProperties()).getUseTLS();
  }

  public void setUseTLS(boolean value)
  {
    ((EmailEngineInitializer) getProperties()).setUseTLS(value);
  }

  /**
   * Returns the XML encoding of a fresh engine's default initializer, or null when building it
   * throws BaseException; main calls this and discards the result.
   */
  public static String getStaticInitializerString()
  {
    try
    {
      EngineInitializer ei = null;
      ei = (new EmailEngine()).getDefaultEngineInitializer();
      return com.brivolor.io.xml.XMLUtility.encode(ei);
    }
    catch(BaseException ie)
    {
      return null;
    }
  }

  /**
   * Every default attachment path is read fully into memory before sending, so one unreadable file
   * aborts the whole send with a DataResourceException. With no default attachments the email
   * carries null attachments and goes out as plain text.
   */
  public void sendEmail()
    throws DataResourceException
  {
    com.brivolor.email.Email email = new com.brivolor.email.Email();
    email.setMessageBody(this.getDefaultMessageBody());
    email.setSendTo(this.getDefaultSendTo());
    email.setSentFrom(this.getDefaultSentFrom());
    email.setSubject(this.getDefaultSubject());
    EmailAttachment[] ats = null;
    String[] as = this.getDefaultAttachments();
    if(as != null && as.length > 0)
    {
      ats = new EmailAttachment[as.length];
      for(int i = 0; i < as.length; i++)
      {
        ats[i] = new EmailAttachment();
        // The path itself becomes the attachment name; sendEmail(Email, String) later shows only
        // its last element, e.g. "/tmp/report.pdf" is shown as "report.pdf".
        ats[i].setName(as[i]);
        try
        {
          byte[] bytes = com.brivolor.io.FileUtility.read(as[i]);
          ats[i].setBytes(bytes);
        }
        catch(IOException ioe)
        {
          throw new DataResourceException("An error occurred while trying to add email attachments: " + ioe.getMessage(), ioe);
        }

      }
    }
    email.setAttachments(ats);
    sendEmail(email);
  }

  public void sendEmail(Email email)
    throws DataResourceException
  {
    this.sendEmail(email, this.getSMTPServerName());
  }

  /**
   * A new MimetypesFileTypeMap looks the type up by file extension only; an unknown or missing
   * extension gives application/octet-stream.
   */
  public static String getMimeTypeFromFileName(String fileName)
  {
    MimetypesFileTypeMap ftm = new MimetypesFileTypeMap();
    return ftm.getContentType(fileName);
  }

  public void sendEmail(Email email, String smtp)
    throws DataResourceException
  {
    if(email == null)
    {
      throw new DataResourceException("Please supply a valid email.");
    }
    String[] to = email.getSendTo();
    String subject = email.getSubject();
    String messageText = email.getMessageBody();
    EmailAttachment[] attachments = email.getAttachments();
    String from = email.getSentFrom();

    if(smtp == null)
    {
      throw new DataResourceException("Please supply a valid smtp server.");
    }

    // Only the first recipient is checked for an '@'. Later ones are checked when parsed into
    // InternetAddress, where a malformed address raises AddressException.
    if(to == null || to.length <= 0 || to[0] == null || to[0].indexOf('@') < 0)
    {
      throw new DataResourceException("Please supply at least one valid email addreess to send to.");
    }

    if(from == null || from.length() <= 0 || from.indexOf('@') < 0)
    {
      throw new DataResourceException("Please supply a valid from email address.");
    }



    try
    {
      // create some properties and get the default Session
      Session mailSession = null;
      Properties mailProps = new Properties();

      mailProps.put("mail.smtp.host", smtp);

      // The password is read once, so the session authenticator and the explicit transport connect
      // below use the same value.
      String rpw = null;

      if (this.getSMTPAuthentication()) {
        mailProps.put("mail.smtp.auth", "true");
        // STARTTLS is turned on only together with authentication; when authentication is off, the
        // useTLS flag has no effect.
        if(this.getUseTLS())
        {
          mailProps.put("mail.smtp.starttls.enable", "true");
        }
        rpw = this.getSMTPAuthenticationPassword();
        mailSession = Session.getInstance(mailProps,
                                                 new MailAuthenticator(
                                                   this.
                                                   getSMTPAuthenticationUserName(),
                                                   rpw));
      }
      else
      {
        mailSession = Session.getInstance(mailProps, null);
      }

      // create a message
      int toCount = to.length;
      InternetAddress[] toAddrs = new InternetAddress[toCount];
      for(int i = 0; i < toCount; i++)
      {
        toAddrs[i] = new InternetAddress(to[i]);
      }

      InternetAddress fromAddr = new InternetAddress(from);

      Message message = new MimeMessage(mailSession);
      message.setSentDate(new java.util.Date());
      message.setFrom(fromAddr);
      message.setRecipients(Message.RecipientType.TO,
                            toAddrs);
      String[] cc = email.getCC();
      // cc and bcc may be null; the null test sits in the loop condition, so a null list adds no
      // recipients.
      for(int i = 0; cc != null && i < cc.length; i++)
      {
        message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc[i]));
      }
      String[] bcc = email.getSendBlindCC();
      for(int i = 0; bcc != null && i < bcc.length; i++)
      {
        message.addRecipient(Message.RecipientType.BCC, new InternetAddress(bcc[i]));
      }
      message.setSubject(subject);

      ArrayList filesToDelete = new ArrayList();

      if(messageText == null)
      {
        throw new DataResourceException("A valid message body must be supplied for the email.");
      }
      // The plain-text content is set first. When attachments exist it is replaced below by a
      // multipart message whose first part repeats this text.
      message.setContent(messageText.toString(), "text/plain");

      // Locking on this engine makes concurrent sends through the same instance run one at a time,
      // including temp-file creation and transport use.
      synchronized(this)
      {
        try
        {
          // A non-null but empty attachments array still produces a multipart message that holds
          // only the text part.
          if(attachments != null)
          {
            MimeBodyPart mbp1 = new MimeBodyPart();
            mbp1.setText(messageText.toString());
            Multipart mp = new MimeMultipart();
            mp.addBodyPart(mbp1);
            for(int i = 0; i < attachments.length; i++)
            {
              EmailAttachment eao = attachments[i];
              // attach the file to the message
              InternetHeaders ih = new InternetHeaders();
              ih.addHeader("Content-Transfer-Encoding", "BASE64");

              MimeBodyPart mbpAt = new MimeBodyPart(ih, eao.getBytes());
              String filename = eao.getName();
              if(filename == null)
              {
                filename = "attachment";
              }
              // Unnamed attachments, and ones named "attachment" in any case, get a 1-based index
              // so they keep distinct file names; e.g. an unnamed third attachment becomes
              // "attachment3".
              if(filename.equalsIgnoreCase("attachment"))
              {
                filename = filename + String.valueOf(i + 1);
              }
              mbpAt.setDisposition(Part.ATTACHMENT);
              // the attachment is written to a temporary file that is deleted after sending
              File file = null;
              try
              {
                // Only the extension of the display name is kept for the temp file, so its type
                // can be looked up: "docs/report.pdf" gives the suffix ".pdf". A name with no dot
                // passes null, and createTempFile then uses ".tmp".
                String shortName = new File(filename).getName();
                int dot = shortName.lastIndexOf('.');
                file = File.createTempFile("attachment", dot >= 0 ? shortName.substring(dot) : null);
                // The file is recorded before it is written, so the finally block still deletes it
                // if the write fails.
                filesToDelete.add(file);
                com.brivolor.io.FileUtility.write(file.getPath(), eao.getBytes());
              }
              catch(IOException ioe)
              {
                throw new DataResourceException(ioe.getMessage(), ioe);
              }
              FileDataSource fds = new FileDataSource(file);
              MimetypesFileTypeMap ftm = new MimetypesFileTypeMap();

              // A supplied MIME type is mapped to this temp file's extension. For example, type
              // "application/pdf" with temp file "attachment123.pdf" registers "application/pdf
              // pdf".
              if(eao.getMimeType() != null)
              {
                ftm.addMimeTypes(eao.getMimeType() + " " + file.getName().substring(file.getName().lastIndexOf('.') + 1));
              }
              fds.setFileTypeMap(ftm);
              mbpAt.setDataHandler(new DataHandler(fds));
              // The recipient sees the last path element of the attachment name, not the temp
              // file's generated name.
              mbpAt.setFileName(new File(filename).getName());
              mp.addBodyPart(mbpAt);
            }

            message.setContent(mp);
          }
          // send the message
          if (this.getSMTPAuthentication())
            {

              // With authentication, the transport is opened explicitly with host, user name and
              // password and is closed in finally even if sending fails; without it, the static
              // Transport.send connects using the session properties.
              Transport transport = mailSession.getTransport("smtp");
              transport.connect(smtp,
                                this.
                                getSMTPAuthenticationUserName(),
                                rpw);
              try
              {
                transport.sendMessage(message,
                                      message.getAllRecipients());
              }
              finally
              {
                transport.close();
              }
            }
            else
            {
              Transport.send(message);
            }
          }
          finally
          {
            // Temp files are removed whether or not the send succeeded, since this runs in the
            // finally block.
            for(int i = 0; i < filesToDelete.size(); i++)
            {
              File file = (File) filesToDelete.get(i);
              file.delete();
            }
          }
        }
      }
      catch(AuthenticationFailedException ex)
      {
        // AuthenticationFailedException and AddressException are both MessagingException
        // subclasses, so their catches must come before the general one. Every mail failure leaves
        // as DataResourceException.
        throw new DataResourceException("SMTP authentication failed: " + ex.getMessage(), ex);
      }
      catch(AddressException ex)
      {
        throw new DataResourceException(ex.getMessage(), ex);
      }
      catch(MessagingException mex)
      {
        throw new DataResourceException(mex.getMessage(), mex);
      }
  }

  /**
   * Works like getStaticInitializerString but returns the initializer object itself instead of its
   * XML encoding.
   */
  public static EngineInitializer getStaticInitializer()
  {
    try
    {
      EngineInitializer ei = null;
      ei = (new EmailEngine()).getDefaultEngineInitializer();
      return ei;
    }
    catch(BaseException ie)
    {
      return null;
    }
  }

  /**
   * Edits the current properties in an EmailEnginePanel shown over a maximized frame. The frame is
   * disposed even if showGUI throws, and a null result from the panel leaves the engine's
   * properties unchanged.
   */
  public void showPropertiesDialog()
  {
    EmailEnginePanel ip = new EmailEnginePanel();
    ip.setInitializer(getProperties());
    javax.swing.JFrame jf = new javax.swing.JFrame();
    jf.setName("ES Email Engine");
    jf.setTitle(jf.getName());
    jf.pack();
    GUIUtility.maximizeFrame(jf);
    jf.setVisible(true);
    GUIUtility.setFocus(jf);
    try
    {
      ip.showGUI(jf, true);
    }
    finally
    {
      jf.dispose();
    }
    EngineInitializer ie = ip.getInitializer();
    if(ie != null)
    {
      setProperties(ie);
    }
  }

  /**
   * args[0] must name the engine's initializer; a missing argument, like any other failure, is
   * caught and only printed.
   */
  public static void main(String[] args)
  {
    EmailEngine.getStaticInitializerString();
    try
    {
      com.brivolor.security.LicenseEngine.mp = "ee";
      String np = XMLEngine.getEngineXMLFullPathName(args[0]);
      XMLEngine.setXMLDirectory(np);
      // Logging starts in logs/main.log under the XML directory and is re-initialized to
      // logs/<engine name>.log once the engine, and so its name, exists.
      String lftmp = XMLEngine.getXMLDirectory() +
        File.separator +
        "logs" +
        File.separator +
        "main" +
        ".log";
      com.brivolor.io.Log.initialize(lftmp);

      com.brivolor.gui.swing.SkinLookAndFeelObject.init();

      EmailEngine ne = new EmailEngine(args[0]);
      String lf = XMLEngine.getXMLDirectory() +
        File.separator +
        "logs" +
        File.separator +
        ne.getName() +
        ".log";
      com.brivolor.io.Log.initialize(lf);

      ne.sendEmail();

    }
    catch(Throwable t)
    {
      t.printStackTrace();
    }

  }

  public static String getVersion()
  {
    return "1.0.0";
  }

}
