package com.brivolor.data;

import com.brivolor.io.ArrayUtility;

/** 
 * SearchGroup
 **/
public class SearchGroup extends SearchParameter
{
	/**
	 * Must stay unchanged so that previously serialized groups can still be read.
	 */
	static final long serialVersionUID = 5383596559999978445L;

	private SearchParameter[] searchParameters = null;
	private boolean getFullData = false;
	private boolean getIdsOnly = false;
	private boolean getIdsAndNamesOnly = false;
	private int startPosition = 0;

	public SearchGroup(){}

	public void setSearchParameters(SearchParameter[] values)
	{
		searchParameters = values;
	}

	public SearchParameter[] getSearchParameters()
	{
		return searchParameters;
	}

	/* returns the parameters of this group and its nested groups as one list, or null if there are none */
	public SearchParameter[] getFlattenedParameters()
	{
		// Starts empty so parts can be appended. It only becomes null at the end if nothing was
		// collected.
		SearchParameter[] sc = new SearchParameter[0];
		if(searchParameters == null || searchParameters.length <= 0)
		{
			return null;
		}

		for(int i=0;i<searchParameters.length;i++)
		{
			if(searchParameters[i] instanceof SearchGroup)
			{
				SearchGroup sg = (SearchGroup)searchParameters[i];
				// Recurses into nested groups depth-first and keeps their order, so a group must
				// never contain itself.
				SearchParameter[] innerSc = sg.getFlattenedParameters();
				if(innerSc != null && innerSc.length > 0)
				{
					sc = (SearchParameter[])ArrayUtility.appendToArray(sc,innerSc);
				}
			}else{
				// Null entries are skipped.
				if(searchParameters[i] != null)
				{
					sc = (SearchParameter[])ArrayUtility.incrementArraySize(sc);
					sc[sc.length-1] = searchParameters[i];
				}
			}
		}

		// A group with no non-null parameters at any depth returns null, never an empty array.
		if(sc.length <= 0){ sc = null; }

		return sc;
	}

	/** gets whether the search should get the full data. **/
	public boolean getFullData(){ return this.getFullData; }
	/** sets whether the search should get the full data. **/
	public void setFullData(boolean value){ this.getFullData = value; }

	/** gets whether the search should get the ids only. **/
	public boolean getIdsOnly(){ return this.getIdsOnly; }
	/** sets whether the search should get the ids only. **/
	public void setIdsOnly(boolean value){ this.getIdsOnly = value; }

	/** gets whether the search should get the ids and names only. **/
	public boolean getIdsAndNamesOnly(){ return this.getIdsAndNamesOnly; }
	/** sets whether the search should get the ids and names only. **/
	public void setIdsAndNamesOnly(boolean value){ this.getIdsAndNamesOnly = value; }

	/** gets the start position **/
	public int getStartPosition(){ return this.startPosition; }
	/** sets the start position **/
	public void setStartPosition(int value){ this.startPosition = value; }



}
