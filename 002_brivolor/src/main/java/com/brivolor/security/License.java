package com.brivolor.security;

import java.io.Serializable;

/**
 * Represents license information for the application.
 *
 */
public final class License implements Serializable
{
	static final long serialVersionUID = -8626349789441320442L;
	public static final transient String OEM = "OEM";
	public static final transient String DEMO = "DEMO";
	public static final transient String SITE = "SITE LICENSE";
	private int numberOfUses = 0;
	private int maxNumberOfUses = 0;
	private String name = null;
	private String transactionId = null;
	
	public License ()
	{
		this (null);
	}
	
	public License (String value)
	{
		this (value, null);
	}
	
	public License (String value, String tranId)
	{
		setName (value);
		setTransactionId (tranId);
	}
	
	public String getName () {return name;}
	public void setName (String value) {name = value;}
	public String getTransactionId () {return transactionId;}
	public void setTransactionId (String value) {transactionId = value;}
	
	public String toString ()
	{
		return getName () + ": " + getTransactionId ();
	}
	
	/** Returns the number of uses **/
	public int getNumberOfUses () {return numberOfUses;}
	
	/** Sets the number of uses **/
	public void setNumberOfUses (int value) {numberOfUses = value;}

	/** Returns the maximum number of uses **/
	public int getMaxNumberOfUses () {return maxNumberOfUses;}
	
	/** Sets the maximum number of uses **/
	public void setMaxNumberOfUses  (int value) {maxNumberOfUses = value;}

}
