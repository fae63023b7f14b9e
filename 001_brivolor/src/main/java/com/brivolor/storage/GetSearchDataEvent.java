/*
 * Builds a delimited string of values from stored folders and files. execute deserializes its
 * GetSearchDataEventEntity settings, runs the configured SearchGroup plus any search groups
 * returned inside the results, and reads each selected field from every hit, either by tag
 * expansion or by a keyword-name match. Values from named events and from fixed lists feed a
 * case-insensitive exclude map and an optional allow map, and every candidate value is checked
 * against them. getEmptySettings and updateSettingsBeforeSave produce and check the serialized
 * settings that execute reads through getSettings. updateExpandedTags rewrites criteria against
 * the source before each search.
 */
package com.brivolor.storage;

import com.brivolor.data.EmptyId;
import com.brivolor.data.FieldType;
import com.brivolor.data.ObjectType;
import com.brivolor.data.OperatorType;
import com.brivolor.data.SearchCriteria;
import com.brivolor.data.SearchGroup;
import com.brivolor.data.SearchParameter;
import com.brivolor.data.StringValue;
import com.brivolor.data.Value;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyActionEvent;
import com.brivolor.hierarchy.HierarchyEvent;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchyKeywordValue;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.hierarchy.HierarchySearchGroup;

import java.util.ArrayList;

import org.hsqldb.lib.HashMap;

/**
Get Search Data Event.

<p>This event returns back a list of data 
values that result from a search you specify<p>
@see com.brivolor.storage.Event
*/
public class GetSearchDataEvent extends Event
{
  /**
  * Get the empty settings object.
  * @exception DataResourceException - an error occurred.
  */
  public byte[] getEmptySettings() throws DataResourceException
  {
    // Default settings hold one criterion (folder name LIKE an empty string, ignoring case), so a
    // new event starts with a non-null search group.
    GetSearchDataEventEntity ee = new GetSearchDataEventEntity();
    SearchGroup sg = new SearchGroup();
    SearchParameter[] parms = new SearchParameter[1];
    parms[0] = new SearchParameter();
    SearchCriteria sc = new SearchCriteria();
    sc.setObjectType(ObjectType.FOLDER);
    sc.setFieldType(FieldType.NAME);
    sc.setOperatorType(OperatorType.LIKE);
    sc.setIgnoreCase(true);
    StringValue val = new StringValue();
    val.setValue("");
    sc.setSearchValue(val);
    parms[0].setSearchCriteria(sc);
    sg.setSearchParameters(parms); 
    ee.setSearchValue(sg);
    return Event.getSettingsFromObject(ee);
  }

  /**
  * Update the settings before they are saved.
  * @param se A reference to the StorageEngine.
  * @param settings The settings array to update.
  * @exception DataResourceException - An error occurred.
  */
  public byte[] updateSettingsBeforeSave(StorageEngine se,
    byte[] settings) throws DataResourceException
  {
    Object o = Event.getObjectFromSettings(settings);
    // Only a GetSearchDataEventEntity with a non-null search group is re-serialized; anything else
    // throws DataResourceException, so settings saved through this method carry a search.
    if (o instanceof GetSearchDataEventEntity == false)
    {
      throw new DataResourceException(
        "The get data event save failed because the "+
        "supplied settings was not a GetDataEventEntity object.");
    }
    GetSearchDataEventEntity ee = (GetSearchDataEventEntity) o;
    EventMonitorEngine eme = se.getEventMonitorEngine();
		SearchGroup sg = ee.getSearchValue();
		if (sg == null)
		{
			throw new DataResourceException(
	      "The get data event save failed because no search value was specified.");
		}
		return Event.getSettingsFromObject(ee);
  }

  /**
  * Returns true always.
  */
  public boolean isSupported(StorageEngine se, Object source)
  {
    // No source is rejected, so the event can run on any object.
    return true;
  }

  /**
  * Return the search results in an expanded tag.
  * @param se The StorageEngine object.
  * @param act The HierarchyActionEvent.
  * @param action The name of the action.
  * @param event The name of the event.
  * @param before Boolean - true if before event occurring.
  * @param source The HierarchyObject or object param or null.
  * @param oldSource If source is an object param, this is the current
  *   folder or file.
  * @param previousResults A list of results up to this point.
  * @param previousEvents A list of previous events up to this point.
	* @exception DataResourceException - an error occurred.
  * @exception FriendlyException - an error occurred.
  * @exception VetoException - an error occurred.
  */
  public Object execute(
		StorageEngine se, HierarchyActionEvent act, 
    String action, String event, boolean before, 
    Object source, Object oldSource,
    Object[] previousResults,
    ArrayList previousEvents)
		throws DataResourceException, FriendlyException, VetoException
	{
    // Same type check as updateSettingsBeforeSave, because getSettings returns serialized bytes
    // that may hold another object.
    Object o = Event.getObjectFromSettings(getSettings());
    if (o instanceof GetSearchDataEventEntity == false)
    {
      throw new DataResourceException(
        "The get data event failed because the "+
        "supplied settings was not a GetDataEventEntity object.");
    }
    GetSearchDataEventEntity ee = (GetSearchDataEventEntity) o;
    SearchGroup sg = ee.getSearchValue(); 
    SearchParameter[] sp = null;
    boolean hasFile = false;
    if (sg != null)
 			sp = sg.getSearchParameters();
		// If any criterion targets files, the group is searched without full data; otherwise it is
		// asked for full data. Example: criteria for FOLDER then FILE stop at the FILE entry and
		// set false.
		if (sp != null && sp.length > 0)
		{
			for (int i = 0; i < sp.length; i++)
			{
				SearchCriteria sc2 = sp[i].getSearchCriteria();
				if (sc2.getObjectType().equals(SearchCriteria.OBJECT_FILE))
				{
					hasFile = true;
					sg.setFullData(false);
					break;
				}
			}
		}
		if (!hasFile && sg != null)
			sg.setFullData(true);
    String[] fields = ee.getFieldsToSelect();
    // Work queue for the level-by-level search loop below; it starts with the configured group, or
    // stays empty when there is none.
    ArrayList moreSearches = new ArrayList();
    SearchGroup[] sgs = null;
    if (sg != null)
    	moreSearches.add(sg);
    int totalCount = 0;
    StringBuffer sb = new StringBuffer();
    String delimiter = ee.getDelimiter();
		ArrayList values = new ArrayList();
		String[] eventNames = ee.getSearchValuesToExclude();
		EventMonitorEngine eme = null;
		if (eme == null)
			eme = se.getEventMonitorEngine();
		ArrayList realEvents = new ArrayList();
		// Resolves the names of events whose results are excluded. An unknown name fails the whole
		// event rather than being skipped, and when no EventMonitorEngine is available the names
		// are ignored.
		if (eme != null && eventNames != null)
		{
			for (int z = 0; z < eventNames.length; z++)
			{
				HierarchyEvent he = eme.getEventByName(eventNames[z],null,false);
				if (he == null)
				{
					throw new DataResourceException(
						"Event failed for '"+event+"': there is no event with the name of "+
						"'"+eventNames[z]+"'.");
				}
				realEvents.add(he);
			}
		}
		HashMap exclude = new HashMap();
		String at = "noActionEvent";
		HierarchyActionEvent[] acts;
		if (realEvents.size() > 0)
		{
			acts = eme.getActionEventsForEventsAndAction(
				(HierarchyEvent[]) realEvents.toArray(new HierarchyEvent[0]),
				at,before,false);
		}
		else
			acts = null;
		if (eme != null && acts != null && acts.length > 0)
		{
			ArrayList previousResultsInner = new ArrayList();
			// Runs the matched action events and collects their results. Each result is cast to
			// String, split on the settings delimiter and stored lowercased, so exclusion is
			// case-insensitive: a result "Red~blue" later excludes "RED" and "Blue".
			eme.actionInternal(at,source,oldSource,false,action,event,
				null,previousResultsInner,previousEvents,acts);	
			if (previousResultsInner.size() > 0)
			{
				for (int x = 0; x < previousResultsInner.size(); x++)
				{
					String s = (String) previousResultsInner.get(x);
					if (s != null)
					{
						String[] mr = StringValue.splitIntoSubstrings(s,delimiter);
						if (mr != null)
						{
							for (int z = 0; z < mr.length; z++)
							{
								exclude.put(mr[z].toLowerCase(),mr[z]);
							}
						}
					}
				}
			}	
		}
    // Fixed exclude values join the same map; null entries are skipped.
    eventNames = ee.getValuesToExclude();
		String[] exvals = eventNames;
		if (exvals != null)
		{
			for (int z = 0; z < exvals.length; z++)
			{
				if (exvals[z] != null)
				{
					exclude.put(exvals[z].toLowerCase(),exvals[z]);
				}
			}
		}
		HashMap muthm = new HashMap();
		boolean mutuallyIncludedValues = ee.getKeepOnlyMutuallyIncludedValues();
		// With keepOnlyMutuallyIncludedValues on, the include list becomes an allow map (minus
		// anything excluded) instead of being appended at the end.
		if (mutuallyIncludedValues)
		{
	    eventNames = ee.getValuesToInclude();
			exvals = eventNames;
			if (exvals != null)
			{
				for (int z = 0; z < exvals.length; z++)
				{
					if (exvals[z] != null && !exclude.containsKey(exvals[z].toLowerCase()))
						muthm.put(exvals[z].toLowerCase(),exvals[z]);
				}
			}
		}
    eventNames = ee.getSearchValuesToInclude();
		boolean mutuallyIncluded = ee.getKeepOnlyMutuallyIncludedSearchValues();
		realEvents = new ArrayList();
		// Same name resolution and failure rule, for the events whose results are included.
		if (eme != null && eventNames != null)
		{
			for (int z = 0; z < eventNames.length; z++)
			{
				HierarchyEvent he = eme.getEventByName(eventNames[z],null,false);
				if (he == null)
				{
					throw new DataResourceException(
						"Event failed for '"+event+"': there is no event with the name of "+
						"'"+eventNames[z]+"'.");
				}
				realEvents.add(he);
			}
		}
    String keep = ee.getKeepResultsInKeywordValueWithName();
		at = "noActionEvent";
		acts = null;
		if (realEvents.size() > 0)
		{
			acts = eme.getActionEventsForEventsAndAction(
				(HierarchyEvent[]) realEvents.toArray(new HierarchyEvent[0]),
				at,before,false);
		}
		else
			acts = null;
		ArrayList innersearch = new ArrayList();
		if (eme != null && acts != null && acts.length > 0)
		{
			ArrayList previousResultsInner = new ArrayList();
			eme.actionInternal(at,source,oldSource,false,action,event,
				null,previousResultsInner,previousEvents,acts);	
			if (previousResultsInner.size() > 0)
			{
				for (int x = 0; x < previousResultsInner.size(); x++)
				{
					String s = (String) previousResultsInner.get(x);
					if (s != null)
					{
						String[] mr = StringValue.splitIntoSubstrings(s,delimiter);
						if (mr != null)
						{
							for (int z = 0; z < mr.length; z++)
							{
								// Each non-excluded include-event result goes one of two ways.
								// With keepOnlyMutuallyIncludedSearchValues on, it only widens the
								// allow map used to filter search values. Otherwise it is kept for
								// output, but only if it passes the allow map when
								// keepOnlyMutuallyIncludedValues is on.
								if (!exclude.containsKey(mr[z].toLowerCase()))
								{
									if (mutuallyIncluded)
									{
										muthm.put(mr[z].toLowerCase(),mr[z]);
									}
									else
									{
										if (!mutuallyIncludedValues || muthm.containsKey(mr[z].toLowerCase()))
										{
											innersearch.add(mr[z]);
										}
									}
								}
							}
						}
					}
				}
			}	
		}    
    // Without fields to select no search runs, and the result holds only include-event values and
    // fixed include values.
    if (fields != null && fields.length > 0)
    {    	
	    // Each pass searches every queued group. Hits that are HierarchySearchGroup queue their
	    // own group for the next pass, and the loop stops once a pass queues none; with an empty
	    // queue a single empty pass runs.
	    do
	    {
	      sgs = (SearchGroup[]) moreSearches.toArray(new SearchGroup[0]);
	      moreSearches.clear();
	      if (sgs != null)
	      {
	        for (int y = 0; y < sgs.length; y++)
	        {
	          sg = sgs[y];
	          
	          // Criteria are rewritten against the event source before each search, so tags in
	          // field types or search values are resolved first.
	          updateExpandedTags(se,action,before,source,delimiter,sg);
	          
	          HierarchyObject[] result = se.search(sg);
	          if (result != null && result.length > 0)
	          {
	          	for (int x = 0; x < result.length; x++)
	          	{
	          		if (result[x] instanceof HierarchySearchGroup)
	          		{
	          			HierarchySearchGroup sg2 = (HierarchySearchGroup) result[x];
	          			moreSearches.add(sg2.getSearchGroup());
	          		}
	          	}
	          }
	          if (result != null && result.length > 0)
	          {	       
	            for (int i = 0; i < result.length; i++)
	            {
                for (int z = 0; z < fields.length; z++)
                {
                  String f = fields[z];
                  // The field is expanded first by StringValue.expandString and then against the
                  // hit itself, so tags resolve per result.
                  f = StringValue.expandString(f,true,
                  	se.getDateFormat(),se.getTimestampFormat());
                  f = se.expandString(action,before,result[i],f,true,delimiter);
                  // A changed expansion that is not "null" is split on the delimiter, and each
                  // non-excluded piece is kept, subject to the allow map when
                  // keepOnlyMutuallyIncludedSearchValues is on. Example: with delimiter "~" and
                  // "b" excluded, "A~B~c" adds A and c.
                  if (f != null && !f.equals(fields[z]) &&
                      !f.equals("null"))
                  { 
                    String[] mr = StringValue.splitIntoSubstrings(f,delimiter);
                    if (mr != null)
                    {
                    	for (int z2 = 0; z2 < mr.length; z2++)
                    	{
	                    	if (!exclude.containsKey(mr[z2].toLowerCase()))
	                    	{
				  										if (mutuallyIncluded)
				  										{
				  											if (muthm.containsKey(mr[z2].toLowerCase()))
				  											{
				  								        totalCount++;
				  								        values.add(mr[z2]);
				  											}
				  										}
				  										else
				  										{	                    	
						                      totalCount++;
						                      values.add(mr[z2]);
				  										}
	                    	}
                    	}
                    }
                  }
                  else
                  {
                    // try for keyword if there are no unexpanded tags.
                    HierarchyKeywordValue[] cur = null;
                    // An unchanged field is treated as a keyword name. Every keyword of a folder
                    // or file hit whose name matches it, ignoring case, contributes its non-empty
                    // value under the same exclude and allow checks; other hit types yield
                    // nothing.
                    if (result[i] instanceof HierarchyFolder)
                      cur = ((HierarchyFolder) result[i]).getKeywordValues();
                    else if (result[i] instanceof HierarchyFile)
                      cur = ((HierarchyFile) result[i]).getKeywordValues();
                    if (cur != null && cur.length > 0)
                    {
                      for (int x = 0; x < cur.length; x++)
                      {
                        String cn = cur[x].getName();
                        if (cn != null && cn.equalsIgnoreCase(f))
                        {
                          Value cval = cur[x].getValue();
                          String cv = null;
                          if (cval != null)
                          {
                            if (cval instanceof StringValue)
                              cv = ((StringValue) cval).getValue();
                            else
                              cv = cval.toString();
                          }
                          if (cv != null && cv.length() > 0 &&
                          		!exclude.containsKey(cv.toLowerCase()))
                          {
			  										if (mutuallyIncluded)
			  										{
			  											if (muthm.containsKey(cv.toLowerCase()))
			  											{
			  								        totalCount++;
			  								        values.add(cv);
			  											}
			  										}
			  										else
			  										{	                    	
				                      totalCount++;
				                      values.add(cv);
			  										}
                          }
                        }
                      }
                    }
                  } 
                }
	            }
	          }                  
	        }
	      }
	    } while (moreSearches.size() > 0);
    }
    // Output order is values from the searches, then include-event values, then fixed include
    // values.
    for (int z = 0; z < innersearch.size(); z++)
    {
    	values.add(innersearch.get(z));
    }
    // When keepOnlyMutuallyIncludedValues is off, fixed include values are expanded against the
    // event source and appended. The expanded text is written back into the include array.
    if (!mutuallyIncludedValues)
    {
	    eventNames = ee.getValuesToInclude();
			exvals = eventNames;
			if (exvals != null)
			{
				for (int z = 0; z < exvals.length; z++)
				{
					if (exvals[z] != null)
					{
				  	exvals[z] = StringValue.expandString(exvals[z],true,
				  		se.getDateFormat(),se.getTimestampFormat());
					  exvals[z] = se.expandString(action,before,source,exvals[z],true,delimiter);
					  if (!exclude.containsKey(exvals[z].toLowerCase()))
					  {
							if (mutuallyIncluded)
							{
								if (muthm.containsKey(exvals[z].toLowerCase()))
								{
								  values.add(exvals[z]);
								}
							}
							else
							{	  
							  values.add(exvals[z]);
							}
					  }					
					}
				}
			} 
    }
    // The delimiter is itself expanded for joining, while the splitting above used the raw
    // delimiter. If "~" expands to itself, values A and c join to "A~c"; no values give an empty
    // string.
    String pdel = StringValue.expandString(delimiter,true,se.getDateFormat(),se.getTimestampFormat());
    pdel = se.expandString(action,before,source,pdel,true,delimiter);
    for (int i = 0; i < values.size(); i++)
		{
	  	if (i > 0)
	  		sb.append(pdel);
	  	String f = (String) values.get(i);
	  	sb.append(f);
		}
    String stringResult = sb.toString();
    // A non-empty keep name is expanded, and the joined result is added to a folder or file source
    // as a new keyword value; for any other source only the string is returned.
    if (keep != null && keep.length() > 0)
    {
    	keep = StringValue.expandString(keep,true,
    		se.getDateFormat(),se.getTimestampFormat());
    	keep = se.expandString(action,before,source,keep,true,delimiter);
    	if (source instanceof HierarchyFolder)
    	{
    		HierarchyFolder hf = (HierarchyFolder) source;
    		HierarchyKeywordValue nv =
    			new HierarchyKeywordValue(new EmptyId());
    		nv.setName(keep);
    		nv.setValue(new StringValue(stringResult));
    		hf.addKeywordValue(nv);
    	}
    	else if (source instanceof HierarchyFile)
    	{
    		HierarchyFile hf = (HierarchyFile) source;
    		HierarchyKeywordValue nv =
    			new HierarchyKeywordValue(new EmptyId());
    		nv.setName(keep);
    		nv.setValue(new StringValue(stringResult));
    		hf.addKeywordValue(nv);
    	}    		
    }
    return stringResult;
  }
  
  /**
   * Update the expanded tags.
   * @param se The StorageEngine object.
   * @param action The action.
   * @param before Is this before the event?
   * @param source The source.
   * @param delimiter the delimiter to use.
   * @param sg SearchGroup to update.
   * @exception DataResourceException - An error occurred.
   */
  public static void updateExpandedTags(
  	StorageEngine se, 
  	String action, 
  	boolean before,
  	Object source,
  	String delimiter,
  	SearchGroup sg)
  	throws DataResourceException
  {
	 	// Modifies each criterion in place. A field type whose text changes under expansion is
	 	// replaced by FieldType.getFieldType on the new text; an unchanged one is set back as it
	 	// was.
	 	SearchParameter[] sps = sg.getSearchParameters();
  	if (sps != null)
  	{
  		for (int q = 0; q < sps.length; q++)
  		{
  			SearchCriteria c = sps[q].getSearchCriteria();
  			if (c != null)
  			{
  				FieldType ft = c.getFieldType();
  				if (ft != null)
  				{
  					String f = ft.toString();
  					String orgf = f;
  	        f = StringValue.expandString(f,true,
  		        se.getDateFormat(),se.getTimestampFormat());
  	        f = se.expandString(action,before,source,f,true,delimiter);
  	        if (!f.equals(orgf))
  	        {
  	        	ft = FieldType.getFieldType(f);
  	        }
  	        c.setFieldType(ft);
  				}
  				Value sv = c.getSearchValue();
  				if (sv != null)
  				{
  					if (sv instanceof StringValue)
  					{
  						StringValue svv = (StringValue) sv;
  						String realv = svv.getValue();
  						String f = realv;
  						// Only non-empty string search values are expanded. When the expansion
  						// yields several delimited pieces only the first is used, so "x~y" becomes
  						// "x" with delimiter "~".
  						if (realv != null && realv.length() > 0)
  						{
  		        	f = StringValue.expandString(f,true,
  			        	se.getDateFormat(),se.getTimestampFormat());
  		        	f = se.expandString(action,before,source,f,true,delimiter);
  		        	if (!f.equals(realv))
  		        	{
  		        		String[] mults = StringValue.splitIntoSubstrings(f,delimiter);
  		        		if (mults != null && mults.length > 1)
  		        			f = mults[0];
  		        		svv.setValue(f);
  		        	}
  						}
  					}
  				}
  			}
  		}
  	}
	}
}
