package com.brivolor.storage;

import java.io.Serializable;

/**
 * This is an entity for containing the information for the decrypt event.
 */
public class DecryptEventEntity implements Serializable
{
	/**
	 * This value is fixed so that settings bytes saved earlier still deserialize into this class.
	 * Changing it stops old settings from loading.
	 */
	private static final long serialVersionUID = -2203155849707289629L;
	/**
	 * The password to decrypt the file with.
	 * <!-- begin-attribute !decrypt:string -->
	 */
	private String password = null;
	/**
	 * The password to verify the file with.
	 * <!-- begin-attribute !decryptverify:string -->
	 */
	private String verifiedPassword = null;
	/**
	 * True if we only want to decrypt this object in memory and false if we want to decrypt it in the
	 * database.
	 * <!-- begin-uiname !decrypt/mode:Decrypt Mode -->
	 * <!-- begin-attribute-uilink !decrypt/mode:decrypt -->
	 */
	private boolean transientDecrypt = false;
	
	/**
	 * Gets the password used to decrypt this file.
	 * @return The password used to decrypt this file.  This can be null if there isn't a password.
	 */
	public String getPassword()
	{
	    // This holds plain text until DecryptEvent.updateSettingsBeforeSave encrypts it, and the
	    // encrypted form after that.
	    return password;
	}

	/**
	 * Sets the password that can be used to decrypt this file.
	 * @param value The new password.
	 */
	public void setPassword(String value)
	{
	    this.password = value;
	}
	
	/**
	 * Gets the password used to verify the password used to decrypt the file.
	 * @return The password used to verify the password used to decrypt the file.  
	 * This can be null if there isn't a password.
	 */
	public String getVerifiedPassword()
	{
	    return verifiedPassword;
	}

	/**
	 * Sets the password that can be used to verify the password used to decrypt the file.
	 * @param value The new password.
	 */
	public void setVerifiedPassword(String value)
	{
	    this.verifiedPassword = value;
	}

	/**
	 * Gets the transient decrypt setting.
	 * @return True if we only want to decrypt this object in memory and false if we want to decrypt it in the
	 * database.
	 */
	public boolean getTransientDecrypt() 
	{
        // The default, false, means the file is decrypted in storage rather than only in memory.
        return transientDecrypt;
    }

	/**
	 * Sets the transient decrypt setting.
	 * @param value True if we only want to decrypt this object in memory and false if we want to decrypt it in the
	 * database.
	 */
    public void setTransientDecrypt(boolean value) 
    {
        this.transientDecrypt = value;
    }
}
