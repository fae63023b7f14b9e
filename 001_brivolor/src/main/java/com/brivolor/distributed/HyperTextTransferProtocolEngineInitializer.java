/*
 * Plain property holder for the HTTP engine's settings: URL, login id, password and a flag for
 * hashing the password, all null or false until assigned. The engine reads and writes each field
 * through getProperties() and encodes the whole object with XMLUtility.
 */
package com.brivolor.distributed;

/**
 * Holds the settings of the HTTP protocol engine.
 *  @see ProtocolEngineInitializer
 *  @see ProtocolEngine
 */
public class HyperTextTransferProtocolEngineInitializer extends com.brivolor.distributed.ProtocolEngineInitializer
{
  private String url = null;
  private String loginId = null;
  /**
   * Holds whatever the engine last set: plain text when first configured, the encrypted form once
   * the engine's password check has run.
   */
  private String password = null;
  private boolean useHashedPassword = false;

  public HyperTextTransferProtocolEngineInitializer()
  {
  }

  public HyperTextTransferProtocolEngineInitializer(String engineName)
  {
    super(engineName);
  }

  public String getURL()
  {
    return url;
  }
  public void setURL(String value)
  {
    url = value;
  }

  public String getLoginId()
  {
    return loginId;
  }
  public void setLoginId(String value) 
  {
    loginId = value;
  }
  
  public String getPassword()
  {
    return password;
  }
  public void setPassword(String value) 
  {
    password = value;
  }
  
  public boolean getUseHashedPassword()
  {
    return useHashedPassword;
  }
  public void setUseHashedPassword(boolean value)
  {
    useHashedPassword = value;
  }
}
