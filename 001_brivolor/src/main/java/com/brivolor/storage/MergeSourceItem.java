package com.brivolor.storage;

import com.brivolor.data.SearchParameter;
import com.brivolor.hierarchy.HierarchyKeywordValue;

import java.io.InputStream;
import java.io.Serializable;

/**
 * A source item of a merge.
 */
public class MergeSourceItem implements Serializable
{
	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape. Changing the
	 * fields breaks reading previously serialized items.
	 */
	private String name = null;
	private String sourceType = null;	
	private String file = null;
	/**
	 * Serialized along with the other non-transient fields.
	 */
	private String password = null;
	private String errorHandling = null;
	private MergeSourceKeywordItem[] keywordItems = null;
	private SearchParameter[] criteria = null;
	
	// Internal use
	private transient String fileName = null;
	/**
	 * Transient fields exist only in memory. The stream, file name, errors, directory and keywords
	 * are all null after deserialization and must be set again.
	 */
	private transient InputStream inputStream = null;
	private transient Throwable[] errors = null;
	private transient String directory = null;
	/**
	 * Distinct from keywordItems. These runtime keyword values are not serialized.
	 */
	private transient HierarchyKeywordValue[] keywords = null;
	
	/**
	 * Get the input stream to the file.
	 * @return InputStream
	 */
	public InputStream getInputStream()
	{
		return inputStream;
	}
	
	/**
	 * Set the input stream to the file.
	 * @param value InputStream
	 */
	public void setInputStream(InputStream value)
	{
		this.inputStream = value;
	}
	
	/**
	 * Get the source name.
	 * @return String
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Set the source name.
	 * @param value String
	 */
	public void setName(String value)
	{
		this.name = value;
	}
	
	/**
	 * Get the type of the source.
	 * @return String
	 */
	public String getSourceType()
	{
		return sourceType;
	}
	
	/**
	 * Set the type of the source.
	 * @param value String
	 */
	public void setSourceType(String value)
	{
		this.sourceType = value;
	}
	
	/**
	 * Get the file of the source item.
	 * @return String
	 */
	public String getFile()
	{
		return file;
	}
	
	/**
	 * Set the file of the source item.
	 * @param value String
	 */
	public void setFile(String value)
	{
		this.file = value;
	}
	
	/**
	 * The password of the source item.
	 * @return String
	 */
	public String getPassword()
	{
		return password;
	}
	
	/**
	 * The password of the source item.	 
	 * @param value String
	 */
	public void setPassword(String value)
	{
		this.password = value;
	}
	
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
	 * Get the keyword items of the source.
	 * @return Keyword items to include.
	 */
	public MergeSourceKeywordItem[] getKeywordItems()
	{
		return keywordItems;
	}
	
	/**
	 * Set the keyword items of the source.
	 * @param value MergeSourceKeywordItem[]
	 */
	public void setKeywordItems(MergeSourceKeywordItem[] value)
	{
		this.keywordItems = value;
	}
	
	/**
	 * Get the internal file name of the item.
	 * @return String
	 */
	public String getFileName()
	{
		return fileName;
	}
	
	/**
	 * Set the file name of the item.
	 * @param value String
	 */
	public void setFileName(String value)
	{
		this.fileName = value;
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
	 * Returns the directory path if any.
	 * @return String
	 */
	public String getDirectory()
	{
		return directory;
	}
	
	/**
	 * Sets the directory path if any.
	 * @param value String
	 */	
	public void setDirectory(String value)
	{
		this.directory = value;
	}
}
