package com.brivolor.storage;

import com.brivolor.data.SearchParameter;

import java.io.Serializable;

/**
 * An item to control whether a set of files are included in a merge.
 */
public class MergeItem implements Serializable
{
	/**
	 * Stored items are deserialized against this id. Changing it breaks reading them.
	 */
	private static final long serialVersionUID = -442049301762990226L;
	
	/**
	 * Stored as plain text. The accepted values are interpreted elsewhere.
	 */
	private String errorHandling = null;
	private String sourceName = null;
	private SearchParameter[] criteria = null;
	/**
	 * Optional. Null means no until criteria is set.
	 */
	private SearchParameter[] untilCriteria = null;
	private boolean includeStopPage = false;
	
	// Internal use
	private transient Throwable[] errors = null;
	
	/**
	 * Get the criteria of the item.
	 * @return SearchParameter[]
	 */
	public SearchParameter[] getCriteria()
	{
		return criteria;
	}
	/**
	 * Set the criteria of the item.
	 * @param value SearchParameter[]
	 */	
	public void setCriteria(SearchParameter[] value)
	{
		this.criteria = value;
	}

	/**
	 * Get an optional until criteria.
	 * @return SearchParameter[]
	 */
	public SearchParameter[] getUntilCriteria()
	{
		return untilCriteria;
	}
	/**
	 * Set an optional until criteria.
	 * @param value SearchParameter[]
	 */	
	public void setUntilCriteria(SearchParameter[] value)
	{
		this.untilCriteria = value;
	}		
	
	/**
	 * Get the error handling method to use.
	 * @return String
	 */
	public String getErrorHandling()
	{
		return errorHandling;
	}
	
	/**
	 * Set the error handling method to use.
	 * @param value String
	 */
	public void setErrorHandling(String value)
	{
		this.errorHandling = value;
	}
	
	/**
	 * Get errors associated with the item.
	 * @return Throwable[]
	 */
	public Throwable[] getErrors()
	{
		return errors;
	}
	
	/**
	 * Set errors associated with the item.
	 * @param value Throwable[]
	 */
	public void setErrors(Throwable[] value)
	{
		this.errors = value;
	}
	
	/**
	 * Get the source name
	 * @return String
	 */
	public String getSourceName()
	{
		return sourceName;
	}
	
	/**
	 * Set the source name
	 * @param value String
	 */
	public void setSourceName(String value)
	{
		this.sourceName = value;
	}
	
	/**
	 * Get the option to include the stop page.
	 * @return boolean
	 */
	public boolean getIncludeStopPage()
	{
		return includeStopPage;
	}
	
	/**
	 * Set the option to include the stop page.
	 * @param value boolean
	 */
	public void setIncludeStopPage(boolean value)
	{
		this.includeStopPage = value;
	}
}
