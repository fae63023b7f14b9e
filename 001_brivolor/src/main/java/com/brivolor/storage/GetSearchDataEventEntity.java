package com.brivolor.storage;

import com.brivolor.data.SearchGroup;

import java.io.Serializable;

/**
Get Search Data Event Entity class.

@see com.brivolor.storage.Event
*/
public class GetSearchDataEventEntity implements java.io.Serializable
{
	/**
	 * Stored settings are deserialized against this id. Changing it makes saved events unreadable.
	 */
	private static final long serialVersionUID = 6050692921878001636L;

	/**
	 * Required on save. updateSettingsBeforeSave rejects a null group.
	 */
	private SearchGroup searchValue = null;
	/**
	 * Each entry is a tag expression or a keyword name, evaluated against every search result.
	 * Null or empty means no search is run.
	 */
	private String[] fieldsToSelect = null;
	/**
	 * Either a whitelist for search values or extra values appended at the end, depending on
	 * keepOnlyMutuallyIncludedValues.
	 */
	private String[] valuesToInclude = null;
	private boolean keepOnlyMutuallyIncludedValues = false;
	private boolean includeValuesBeforeSearch = false;
	/**
	 * Compared without regard to case against every candidate value.
	 */
	private String[] valuesToExclude = null;
	/**
	 * Names of events whose delimited string results are added, or used as a whitelist, depending
	 * on keepOnlyMutuallyIncludedSearchValues.
	 */
	private String[] searchValuesToInclude = null;
	private boolean keepOnlyMutuallyIncludedSearchValues = false;
	private boolean includeOtherSearchValuesBeforeSearch = false;
	/**
	 * Names of events whose delimited string results are excluded. Each name must resolve to an
	 * existing event.
	 */
	private String[] searchValuesToExclude = null;
	/**
	 * Used both to split multi-valued text and, after tag expansion, to join the output.
	 */
	private String delimiter = "~";
	/**
	 * Null or empty means the result is only returned, not stored as a keyword value.
	 */
	private String keepResultsInKeywordTypeValue = null;
	
 /**
  * Return the search to run.
  *
  * @return SearchGroup the search object to run.
  */	
	public SearchGroup getSearchValue()
	{
		return searchValue;
	}
	
 /**
  * Set the search to run.
  *
  * @param value the search object to run.
  */	
	public void setSearchValue(SearchGroup value)
	{
		searchValue = value;
	}
	
 /**
  * Return fields to output.
  *
  * @return String[] names to output.
  */	
	public String[] getFieldsToSelect()
	{
		return fieldsToSelect;
	}
	
 /**
  * Set the fields to select.
  *
  * @param value String[] the fields to output.
  */	
	public void setFieldsToSelect(String[] value)
	{
		fieldsToSelect = value;
	}	

	/**
   * Return fields to just quietly include in the results.
   *
   * @return String[] 
   */	
	public String[] getValuesToInclude()
	{
		return valuesToInclude;
	}
	 	
	/**
	* Set fields to just quietly include in the results.
	*
	* @param value String[]
	*/	
	public void setValuesToInclude(String[] value)
	{
		valuesToInclude = value;
	}

	/**
   * Return fields or values to remove from the results.
   *
   * @return String[] 
   */	
	public String[] getValuesToExclude()
	{
		return valuesToExclude;
	}
	 	
	/**
	*	Set fields or values to remove from the results.
	*
	* @param value String[]
	*/	
	public void setValuesToExclude(String[] value)
	{
		valuesToExclude = value;
	}

	/**
   * Return fields to just quietly include in the search results.
   *
   * @return String[] 
   */	
	public String[] getSearchValuesToInclude()
	{
		return searchValuesToInclude;
	}
	 	
	/**
	* Set fields to just quietly include in the search results.
	*
	* @param value String[]
	*/	
	public void setSearchValuesToInclude(String[] value)
	{
		searchValuesToInclude = value;
	}

	/**
   * Return fields or values to remove from the search.
   *
   * @return String[] 
   */	
	public String[] getSearchValuesToExclude()
	{
		return searchValuesToExclude;
	}
	 	
	/**
	*	Set fields or values to remove from the search.
	*
	* @param value String[]
	*/	
	public void setSearchValuesToExclude(String[] value)
	{
		searchValuesToExclude = value;
	}

	/**
   * Return an indicator of whether to include other search values
   * before the current search happens.
   *
   * @return boolean 
   */	
	public boolean getIncludeOtherSearchValuesBeforeSearch()
	{
		return includeOtherSearchValuesBeforeSearch;
	}
	 
	/**
   * Set an indicator of whether to include other search values
   * before the current search happens.
   *
   * @param value boolean 
   */	
	public void setIncludeOtherSearchValuesBeforeSearch(boolean value)
	{
		includeOtherSearchValuesBeforeSearch = value;
	}	

	/**
   * Return an indicator of whether to include all values
   * before doing the query.
   *
   * @return boolean 
   */	
	public boolean getValuesBeforeSearch()
	{
		return includeValuesBeforeSearch;
	}
	 
	/**
   * Set an indicator of whether to include all values
   * before doing the query.
   *
   * @param value boolean 
   */	
	public void setIncludeValuesBeforeSearch(boolean value)
	{
		includeValuesBeforeSearch = value;
	}	

 /**
  * Return keyword type value to place the result into.
  *
  * @return the keyword.
  */	
	public String getKeepResultsInKeywordValueWithName()
	{
		return this.keepResultsInKeywordTypeValue;
	}
	
 /**
  * Set the keyword to place the results into 
  * if a file or folder is the source.
  *
  * @param value the keyword.
  */	
	public void setKeepResultsInKeywordValueWithName(String value)
	{
		this.keepResultsInKeywordTypeValue = value;
	}

	/**
   * Return delimiter if more than one output item.
   *
   * @return String
   */	
	public String getDelimiter()
	{
		return delimiter;
	}
	 	
	/**
	* Set the delimiter if more than one output item.
	*
   * @param value String 
	*/	
	public void setDelimiter(String value)
	{
		delimiter = value;
	}
	
	/**
	 * Keep or remove only mutually included search values.
	 * It defaults to false which means to not mutually include them.
	 * @return boolean
	 */
	public boolean getKeepOnlyMutuallyIncludedSearchValues()
	{
		return keepOnlyMutuallyIncludedSearchValues;
	}
	
	/**
	 * Set keep or remove only mutually included search values.
	 * It defaults to false which means to not mutually include them.
	 * @param value boolean
	 */
	public void setKeepOnlyMutuallyIncludedSearchValues(boolean value)
	{
		keepOnlyMutuallyIncludedSearchValues = value;
	}
	
	/**
	 * Keep or remove only mutually included values.
	 * It defaults to false which means to not mutually include them.
	 * @return boolean
	 */
	public boolean getKeepOnlyMutuallyIncludedValues()
	{
		return keepOnlyMutuallyIncludedValues;
	}
	
	/**
	 * Set keep or remove only mutually included values.
	 * It defaults to false which means to not mutually include them.
	 * @param value boolean
	 */
	public void setKeepOnlyMutuallyIncludedValues(boolean value)
	{
		keepOnlyMutuallyIncludedValues = value;
	}
}
