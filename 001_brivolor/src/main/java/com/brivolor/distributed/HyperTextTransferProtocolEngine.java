/*
 * Configures and drives HTTP exchanges: the URL, login id, stored password and hashing flag live
 * in a HyperTextTransferProtocolEngineInitializer returned by getProperties(), and every accessor
 * casts to that type. Each request method checks its input, builds a new HyperTextTransferProtocol
 * for the target URL, and hands it a form post, a serialized DispatchPacket round trip, a file
 * download, a length or date query, or a file upload. Overloads without credentials fill in the
 * configured login id and getDecryptedPassword(). At initialization and at reinitialization,
 * checkForPasswordUpdate keeps the stored password in encrypted form and saves it.
 */
package com.brivolor.distributed;

import com.brivolor.data.MD5SumUtility;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.FileUtility;
import com.brivolor.io.Log;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.EncryptionUtility;

import java.io.OutputStream;

public class HyperTextTransferProtocolEngine extends ProtocolEngine implements ClientProtocolEngineInterface
{
  // Fixed key used to obscure the stored password; it is not a real secret.
  private static final String encryptionPassword = "es_imaginghttp";

  /**
   * This no-argument form is what getStaticInitializer and getStaticInitializerString create just
   * to reach getDefaultEngineInitializer.
   */
  public HyperTextTransferProtocolEngine()
  {
  }

  public HyperTextTransferProtocolEngine(final String name) throws com.brivolor.exception.InitializeException
  {
    super(name);
  }

  public HyperTextTransferProtocolEngine(final String name, final String xmlString) throws com.brivolor.exception.InitializeException
  {
    super(name, xmlString);
  }

  public HyperTextTransferProtocolEngine(final String name, final ProtocolEngineInitializer dei) throws com.brivolor.exception.InitializeException
  {
    super(name, dei);
  }

  @Override
  protected void initializeCallback() throws InitializeException
  {
    try
    {
      // Runs during initialization, so a plain-text password from the configuration is encrypted
      // before any request calls getDecryptedPassword. Any failure, checked or not, is rethrown as
      // InitializeException with the original as cause.
      checkForPasswordUpdate();
    }
    catch (java.lang.Throwable t)
    {
      throw new InitializeException(t.getMessage(), t);
    }
  }

  @Override
  public boolean isLicensed() throws com.brivolor.exception.InitializeException
  {
    return true; 
  }

  /**
   * Supplies the initializer used when no configuration is given: a new instance with every
   * setting unset, tagged with the panel class so a settings GUI can be built for it.
   */
  @Override
  protected com.brivolor.engine.EngineInitializer getDefaultEngineInitializer(String name) throws com.brivolor.exception.InitializeException
  {
    HyperTextTransferProtocolEngineInitializer nei = new HyperTextTransferProtocolEngineInitializer(name);

    nei.setGUIClassName(HyperTextTransferProtocolEnginePanel.class.getName());

    return nei;
  }

  /**
   * These accessors assume getProperties() holds a HyperTextTransferProtocolEngineInitializer; any
   * other initializer type makes them fail with ClassCastException.
   */
  public void setURL(final String value)
  {
    ((HyperTextTransferProtocolEngineInitializer) getProperties()).setURL(value);
  }
  public String getURL()
  {
    return ((HyperTextTransferProtocolEngineInitializer) getProperties()).getURL();
  }
  
  public void setLoginId(final String value)
  {
    ((HyperTextTransferProtocolEngineInitializer) getProperties()).setLoginId(value);
  }
  public String getLoginId()
  {
    return ((HyperTextTransferProtocolEngineInitializer) getProperties()).getLoginId();
  }
  
  /**
   * Stores the value as given; it is encrypted only when checkForPasswordUpdate next runs, at
   * initialization or reinitialization.
   */
  public void setPassword(final String value)
  {
    ((HyperTextTransferProtocolEngineInitializer) getProperties()).setPassword(value);
  }
  /**
   * Returns the stored form, normally the encrypted text; request methods use getDecryptedPassword
   * instead.
   */
  public String getPassword()
  {
    return ((HyperTextTransferProtocolEngineInitializer) getProperties()).getPassword();
  }
  public boolean getUseHashedPassword()
  {
    return ((HyperTextTransferProtocolEngineInitializer) getProperties()).getUseHashedPassword();
  }
  

  /**
   * Encodes a fresh default initializer as XML, returning null instead of throwing when a
   * BaseException is raised.
   */
  public static String getStaticInitializerString()
  {
    try
    {
      EngineInitializer ei = null;

      ei = (new HyperTextTransferProtocolEngine()).getDefaultEngineInitializer();

      return XMLUtility.encode(ei);
    }
    catch (com.brivolor.exception.BaseException ie)
    {
      return null;
    }
  }

  @Override
  protected void shutDownCallback() throws DataResourceException
  {
  }

  public java.io.InputStream doPostAsInputStream(String[] names, String[] values) throws DataResourceException
  {
    return doPostAsInputStream(getLoginId(), getDecryptedPassword(), names, values);
  }
  public byte[] doPost(String[] names, String[] values) throws DataResourceException
  {
    return doPost(getLoginId(), getDecryptedPassword(), names, values);
  }
  
  /**
   * getPostString on the new protocol object turns names and values into the post body. A
   * DataResourceException from the exchange is rethrown with a prefixed message and the original
   * as cause.
   */
  public byte[] doPost(String loginId, String password, String[] names, String[] values) throws DataResourceException
  {
    String url = getURL();

    if (url == null)
    {
      throw new DataResourceException("A valid URL must be supplied to call the remote HTTP host.");
    }

    HyperTextTransferProtocol clientSocket = new HyperTextTransferProtocol("HTTP Call Remote", url);

    try
    {
      return clientSocket.doPost(loginId, password, clientSocket.getPostString(names, values));
    }
    catch (DataResourceException des)
    {
      throw new DataResourceException("An error occurred while sending to remote protocol engine: " + des.getMessage(), des);
    }
  }

  public java.io.InputStream doPostAsInputStream(String loginId, String password, String[] names, String[] values) throws DataResourceException
  {
    String url = getURL();

    if (url == null)
    {
      throw new DataResourceException("A valid URL must be supplied to call the remote HTTP host.");
    }

    HyperTextTransferProtocol clientSocket = new HyperTextTransferProtocol("HTTP Call Remote", url);

    try
    {
      // The whole response is read into a byte array before it is wrapped, so the returned stream
      // is entirely in memory.
      return new java.io.ByteArrayInputStream(clientSocket.doPost(loginId, password, clientSocket.getPostString(names, values)));
    }
    catch (DataResourceException des)
    {
      throw new DataResourceException("An error occurred while sending to remote protocol engine: " + des.getMessage(), des);
    }
  }

  public void doPostOutputStream(String[] names, String[] values, java.io.OutputStream os) throws DataResourceException
  {
    doPostOutputStream(getLoginId(), getDecryptedPassword(), names, values, os);
  }
  
  public void doPostOutputStream(String loginId, String password, String[] names, String[] values, java.io.OutputStream os) throws DataResourceException
  {
    String url = getURL();

    if (url == null)
    {
      throw new DataResourceException("A valid URL must be supplied to call the remote HTTP host.");
    }

    HyperTextTransferProtocol clientSocket = new HyperTextTransferProtocol("HTTP Call Remote", url);

    try
    {
      // The protocol object writes the response to os instead of returning it; os is not closed
      // here.
      clientSocket.doPostOutputStream(loginId, password, clientSocket.getPostString(names, values), os);
    }
    catch (DataResourceException des)
    {
      throw new DataResourceException("An error occurred while sending to remote protocol engine: " + des.getMessage(), des);
    }
  }

  /**
   * Posts a raw parameter string to the configured URL.
   */
  public byte[] doPost(String params) throws DataResourceException
  {
    // Unlike the other post methods, this sends params as the body exactly as given, passes no
    // login id or password and skips getPostString.
    String url = getURL();

    if (url == null)
    {
      throw new DataResourceException("A valid URL must be supplied to call the remote HTTP host.");
    }

    HyperTextTransferProtocol clientSocket = new HyperTextTransferProtocol("HTTP Call Remote", url);

    try
    {
      return clientSocket.doPost(params);
    }
    catch (DataResourceException des)
    {
      throw new DataResourceException("An error occurred while sending to remote protocol engine: " + des.getMessage(), des);
    }
  }

  /**
   * Sends dp, then blocks for the reply. A Throwable from the remote side is rethrown as a
   * DataResourceException with it as cause. A DispatchPacket is returned, and any other reply,
   * null included, yields null.
   */
  @Override
  public DispatchPacket callRemote(DispatchPacket dp) throws DataResourceException
  {
    DispatchPacket res = null;
    String url = getURL();

    if (url == null)
    {
      throw new DataResourceException("A valid URL must be supplied to call the remote HTTP host.");
    }

    HyperTextTransferProtocol clientSocket = new HyperTextTransferProtocol("HTTP Call Remote", url);

    try
    {
      clientSocket.sendObject(dp);
    }
    catch (DataResourceException des)
    {
      throw new DataResourceException("An error occurred while sending to remote protocol engine: " + des.getMessage(), des);
    }

    // This call is outside the try above, so a receive failure reaches the caller without the
    // sending-error prefix.
    java.io.Serializable s = clientSocket.receiveObject();
    if (s instanceof Throwable)
    {
      throw new DataResourceException(((Throwable) s).getMessage(), (Throwable) s);
    }
    if (s instanceof DispatchPacket)
    {
      res = (DispatchPacket) s;
    }

    return res;
  }

  /**
   * Returns the same default initializer as getStaticInitializerString, as an object, or null on a
   * BaseException; the settings panel falls back on it whenever it lacks a usable initializer.
   */
  public static EngineInitializer getStaticInitializer()
  {
    try
    {
      EngineInitializer ei = null;

      ei = (new HyperTextTransferProtocolEngine()).getDefaultEngineInitializer();

      return ei;
    }
    catch (com.brivolor.exception.BaseException ie)
    {
      return null;
    }
  }

  /**
   * The getFile overloads lead to the seven-argument form and fill in what is left out:
   * maxBytesToRead defaults to Integer.MAX_VALUE, index to 0, os to null, url to the configured
   * URL, and the credentials to the configured login id and decrypted password.
   */
  public byte[] getFile(String file) throws DataResourceException
  {
    return getFile(file, java.lang.Integer.MAX_VALUE);
  }
  public byte[] getFile(String file, int maxBytesToRead) throws DataResourceException
  {
    return getFile(file, maxBytesToRead, 0);
  }
  public byte[] getFile(String file, int maxBytesToRead, int index) throws DataResourceException
  {
    return getFile(file, maxBytesToRead, index, null); 
  }
  public byte[] getFile(String file, int maxBytesToRead, OutputStream os) throws DataResourceException
  {
    return getFile(file, maxBytesToRead, 0, os);
  }
  public byte[] getFile(String file, int maxBytesToRead, int index, OutputStream os) throws DataResourceException
  {
    String url = getURL();
    
    return getFile(url, file, maxBytesToRead, index, os);
  }
  
  public byte[] getFile(String url, String file) throws DataResourceException
  {
    return getFile(url, file, java.lang.Integer.MAX_VALUE);
  }
  public byte[] getFile(String url, String file, int maxBytesToRead) throws DataResourceException
  {
    return getFile(url, file, maxBytesToRead, 0, null);
  }
  public byte[] getFile(String url, String file, int maxBytesToRead, int index, OutputStream os) throws DataResourceException
  {
    return getFile(url, file, getLoginId(), getDecryptedPassword(), maxBytesToRead, index, os);
  }
  public byte[] getFile(String url, String file, int maxBytesToRead, OutputStream os) throws DataResourceException
  {
    return getFile(url, file, getLoginId(), getDecryptedPassword(), maxBytesToRead, os);
  }
  public byte[] getFile(String url, String file, String loginId, String password) throws DataResourceException
  {
    return getFile(url, file, loginId, password, java.lang.Integer.MAX_VALUE);
  }
  public byte[] getFile(String url, String file, String loginId, String password, int maxBytesToRead) throws DataResourceException
  {
    return getFile(url, file, loginId, password, maxBytesToRead, null);
  }  
  public byte[] getFile(String url, String file, String loginId, String password, int maxBytesToRead, OutputStream os) throws DataResourceException
  {
    return getFile(url, file, loginId, password, maxBytesToRead, 0, os);
  }
  /**
   * The remote path is url, a slash, then file: url "base" with file "a.txt" requests
   * "base/a.txt", so a url ending in a slash gives a double slash. maxBytesToRead, index and os
   * pass unchanged to receiveFile.
   */
  public byte[] getFile(String url, String file, String loginId, String password, int maxBytesToRead, int index, OutputStream os) throws DataResourceException
  {
    if (file == null)
    {
      throw new DataResourceException("A valid filename must be supplied to get from the remote host.");
    }

    HyperTextTransferProtocol clientSocket = new HyperTextTransferProtocol("HTTP Call Remote", url);

    try
    {
      return clientSocket.receiveFile(url + '/' + file, loginId, password, maxBytesToRead, index, os); 
    }
    catch (DataResourceException des)
    {
      // DataResourceException is rethrown as is and anything else is wrapped, so callers see only
      // DataResourceException; getFileLength, getFileDate and sendFiles follow the same pattern.
      throw des;
    }
    catch (java.lang.Throwable des)
    {
      throw new DataResourceException(des.getMessage(), des);
    }
  }

  public int getFileLength(String file) throws DataResourceException
  {
    return getFileLength(getURL(), file, getLoginId(), getDecryptedPassword());
  }

  public int getFileLength(String url, String file, String loginId, String password) throws DataResourceException
  {
    if (file == null)
    {
      throw new DataResourceException("A valid filename must be supplied to get its size from the remote host.");
    }

    HyperTextTransferProtocol clientSocket = new HyperTextTransferProtocol("HTTP Call Remote", url);

    try
    {
      return clientSocket.getContentLength(url + '/' + file, loginId, password); 
    }
    catch (DataResourceException des)
    {
      throw des;
    }
    catch (java.lang.Throwable des)
    {
      throw new DataResourceException(des.getMessage(), des);
    }
  }
  
  /**
   * Uses the configured URL and credentials and returns the long that getContentDate gives for
   * url, slash, file.
   */
  public long getFileDate(String file) throws DataResourceException
  {
    return getFileDate(getURL(), file, getLoginId(), getDecryptedPassword());
  }
  public long getFileDate(String url, String file, String loginId, String password) throws DataResourceException
  {
    if (file == null)
    {
      throw new DataResourceException("A valid filename must be supplied to get its date from the remote host.");
    }

    HyperTextTransferProtocol clientSocket = new HyperTextTransferProtocol("HTTP Call Remote", url);

    try
    {
      return clientSocket.getContentDate(url + '/' + file, loginId, password);
    }
    catch (DataResourceException des)
    {
      throw des;
    }
    catch (java.lang.Throwable des)
    {
      throw new DataResourceException(des.getMessage(), des);
    }
  }

  public void sendFiles(String[] files) throws DataResourceException
  {
    String url = getURL();
    
    sendFiles(files, url);
  }

  /**
   * Uploads each named local file in order, reading it whole into memory and sending its bytes
   * through a new protocol object per file. A null array does nothing. A null entry throws after
   * the earlier files have been sent, and a failure on one file stops the rest.
   */
  public void sendFiles(String[] files, String url) throws DataResourceException
  {
    if (files == null)
    {
      return;
    }

    for (int i = 0; i < files.length; i++)
    {
      String remoteFileName = files[i];

      if (remoteFileName == null)
      {
        throw new DataResourceException("A valid filename must be supplied to call the remote FTP host.");
      }

      remoteFileName = java.lang.String.valueOf(i + 1) + "_" + FileUtility.getFileName(files[i]);

      HyperTextTransferProtocol clientSocket = new HyperTextTransferProtocol("HTTP Call Remote", url);

      try
      {
        byte[] bytes = FileUtility.read(files[i]);

        clientSocket.sendFile(bytes);
      }
      catch (DataResourceException des)
      {
        throw des;
      }
      catch (java.lang.Throwable des)
      {
        throw new DataResourceException(des.getMessage(), des);
      }
    }
  }

  /**
   * Repeats the password check after the properties are replaced, so a plain-text password in the
   * new settings is encrypted and saved.
   */
  @Override
  protected void reinitializePropertiesCallback(EngineInitializer oldInitializer) throws DataResourceException
  {
    checkForPasswordUpdate();
  }

  /**
   * Decrypts the stored password with the fixed key. If decryption throws, the stored value is
   * returned unchanged, and null stays null. When useHashedPassword was set at encryption time,
   * the result is the MD5 sum and not the text first entered.
   */
  public String getDecryptedPassword() throws DataResourceException
  {
    String pass = getPassword();

    if (pass != null)
    {
      try
      {
        pass = EncryptionUtility.decryptString(pass, encryptionPassword);
      }
      catch (java.lang.Throwable t)
      {
      }
    }

    return pass;
  }

  /**
   * If decryption succeeds, the password is taken to be stored encrypted already, and nothing
   * changes. Otherwise the value is treated as plain text, optionally replaced by its MD5 sum,
   * encrypted, stored with setPassword and saved through saveProperties.
   */
  private void checkForPasswordUpdate() throws DataResourceException
  {
    String pass = getPassword();

    if (pass != null)
    {
      String decryptedPassword = null;

      try
      {
        decryptedPassword = EncryptionUtility.decryptString(pass, encryptionPassword);
      }
      catch (ThreadDeath tdd)
      {
        // ThreadDeath is rethrown so that a thread being stopped is not absorbed by the Throwable
        // handler.
        throw tdd;
      }
      catch (java.lang.Throwable t)
      {
        // The stored password does not appear to be encrypted.  Encrypt it.
        try
        {
          decryptedPassword = pass;

          if (getUseHashedPassword())
          {
            // Hashing happens only on this first conversion; a password that already decrypts is
            // never hashed, even if the flag changes later.
            decryptedPassword = MD5SumUtility.getSum(decryptedPassword.getBytes());
          }

          String enc = EncryptionUtility.encryptString(decryptedPassword, encryptionPassword);

          setPassword(enc);

          saveProperties();
        }
        catch (ThreadDeath tdd)
        {
          throw tdd;
        }
        catch (java.lang.Throwable ex2)
        {
          // A failure to encrypt or save is only logged, so the password stays as it was and
          // initialization still completes.
          Log.put(ex2);
        }
      }
    }
  }

  public static String getVersion()
  {
    return "1.0.6";
  }

  @Override
  public String getLicenseName()
  {
    return "Hyper Text Transfer Protocol Engine";
  }
}
