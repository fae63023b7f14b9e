/*
 * Holds the email engine's settings as plain fields that EmailEngine reads and writes: SMTP host,
 * authentication flag and credentials, TLS flag, and the default subject, body, sender, recipients
 * and attachment paths. The password is handled differently from the rest. The setter reduces its
 * input to plain text, then encrypts it into a SelfDecrypter and stores that encoded with
 * Base64Utility. The getter reverses this and falls back to the raw stored text when decryption
 * fails.
 */
package com.brivolor.email;

import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.exception.DataResourceException;

public class EmailEngineInitializer extends DistributedEngineInitializer
{
  /**
   * A fixed serialVersionUID keeps serialized initializers readable after recompiling, as long as
   * the fields stay compatible.
   */
  static final long serialVersionUID = 4267561145966354393L;

  private String smtpServerName;

  private String defaultSubject;

  private String defaultMessageBody;

  private String defaultFrom;

  private String[] defaultTo;

  private String[] defaultAttachments;

  private boolean smtpAuthentication;

  private String smtpAuthenticationUserName;

  private String smtpAuthenticationPassword;

  private boolean useTLS;

  public EmailEngineInitializer()
  {
    this.smtpServerName = null;
    this.defaultSubject = null;
    this.defaultMessageBody = null;
    this.defaultFrom = null;
    this.defaultTo = null;
    this.defaultAttachments = null;
    this.smtpAuthentication = false;
    this.smtpAuthenticationUserName = null;
    this.smtpAuthenticationPassword = null;
    this.useTLS = false;
  }
  /**
   * The fields are not assigned here; Java's defaults leave them null and false, the same as the
   * no-argument constructor.
   */
  public EmailEngineInitializer(String engineName)
  {
    super(engineName);
  }
  public String getSMTPServerName()
  {
    return smtpServerName;
  }
  public void setSMTPServerName(String value)
  {
    this.smtpServerName = value;
  }
  public String[] getDefaultSendTo()
  {
    return this.defaultTo;
  }
  /**
   * Stores the caller's array itself, so later changes to that array show through
   * getDefaultSendTo; setDefaultAttachments behaves the same way.
   */
  public void setDefaultSendTo(String[] values)
  {
    this.defaultTo = values;
  }
  public String getDefaultMessageBody()
  {
    return this.defaultMessageBody;
  }
  public void setDefaultMessageBody(String value)
  {
    this.defaultMessageBody = value;
  }
  public String getDefaultSubject()
  {
    return this.defaultSubject;
  }
  public void setDefaultSubject(String value)
  {
    this.defaultSubject = value;
  }
  public String getDefaultSentFrom()
  {
    return this.defaultFrom;
  }
  public void setDefaultSentFrom(String value)
  {
    this.defaultFrom = value;
  }
  public String[] getDefaultAttachments()
  {
    return this.defaultAttachments;
  }
  public void setDefaultAttachments(String[] values)
  {
    this.defaultAttachments = values;
  }
  public boolean getSMTPAuthentication()
  {
    return this.smtpAuthentication;
  }
  public void setSMTPAuthentication(boolean value)
  {
    this.smtpAuthentication = value;
  }
  public String getSMTPAuthenticationUserName()
  {
    return this.smtpAuthenticationUserName;
  }
  public void setSMTPAuthenticationUserName(String value)
  {
    this.smtpAuthenticationUserName = value;
  }
  /**
   * Decryption errors are swallowed here, so this getter never throws; a null stored password
   * returns null.
   */
  public String getSMTPAuthenticationPassword()
  {
    String value = this.smtpAuthenticationPassword;
    try
    {
      value = getDecryptedSMTPAuthenticationPassword(value);
    }
    catch(Throwable t)
    {
      // the stored value is returned as it is
    }
    return value;
  }

  /**
   * Accepts plain text or an already encoded SelfDecrypter string. Both are first reduced to plain
   * text and then encrypted once, so passing back a stored value does not encrypt it twice. Null
   * stores null, and a decryption error propagates with the field unchanged.
   */
  public void setSMTPAuthenticationPassword(String value) throws DataResourceException
  {
    // The password is always stored encrypted.
    String encpw = getDecryptedSMTPAuthenticationPassword(value);
    String rpw = this.getSMTPAuthenticationPassword();
    if(encpw != null)
    {
      value = getEncryptedPassword(encpw);
    }
    this.smtpAuthenticationPassword = value;
  }

  /**
   * Returns null for null, the input unchanged when decodeAsObject rejects it, or the String from
   * a decoded SelfDecrypter. Any other decoded object reaches the final throw, which lies outside
   * the try, so it is not wrapped a second time.
   */
  private static String getDecryptedSMTPAuthenticationPassword(String value)
    throws DataResourceException
  {
    try
    {
      String encpw = value;
      if(encpw == null)
      {
        return null;
      }
      Object o = null;
      try
      {
        o = Base64Utility.decodeAsObject(encpw);
      }
      catch(Throwable t)
      {
        // not an encoded value, treat it as plain text
        return encpw;
      }
      if(o instanceof com.brivolor.security.SelfDecrypter)
      {
        com.brivolor.security.SelfDecrypter sd = (com.brivolor.security.SelfDecrypter) o;
        Object od = sd.decryptSelfAsObject();
        if(od instanceof String)
        {
          return (String) od;
        }
      }
    }
    catch(Throwable t)
    {
      throw new DataResourceException("Error trying to read SMTP password: " +
                                      t.getMessage(), t);
    }
    throw new DataResourceException("Error trying to read SMTP password.");
  }

  public boolean getUseTLS()
  {
    return this.useTLS;
  }
  public void setUseTLS(boolean value)
  {
    this.useTLS = value;
  }

  /**
   * Encrypts the password into a SelfDecrypter and encodes that with Base64Utility; only failures
   * from the encoding step are wrapped here.
   */
  private static final String getEncryptedPassword(String pw)
    throws DataResourceException
  {
    com.brivolor.security.SelfDecrypter sd = com.brivolor.security.EncryptionUtility.encrypt(pw);
    String val = null;
    try
    {
      val = Base64Utility.encode(sd);
    }
    catch(Throwable t)
    {
      throw new DataResourceException(t.getMessage(), t);
    }
    return val;
  }

}
