package com.brivolor.storage;

import com.brivolor.data.FieldType;
import com.brivolor.data.ObjectType;
import com.brivolor.data.OperatorType;
import com.brivolor.data.SearchCriteria;
import com.brivolor.data.SearchGroup;
import com.brivolor.data.SearchParameter;
import com.brivolor.data.StringValue;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyActionEvent;
import com.brivolor.hierarchy.HierarchyActionType;
import com.brivolor.hierarchy.HierarchyEvent;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchyKeywordValue;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.hierarchy.HierarchySearchGroup;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.SerialUtility;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This is a search event object that can be used to do a search and then execute an action type
 * against the search results.
 */
public class SearchEvent extends Event
{
    /**
     * Builds the settings a new search event starts with: the action type "searchEvent" and one
     * case-insensitive LIKE parameter on file names with an empty value, for the user to fill in.
     * The entity is returned in serialized form, as the same helper produces for saved settings.
     */
    public byte[] getEmptySettings() throws DataResourceException
    {
        SearchEventEntity ee = new SearchEventEntity();
        ee.setActionTypeToEmulate("searchEvent");  // setup a default action type - this can be changed by the user
        SearchGroup sg = new SearchGroup();
        SearchParameter spa[] = new SearchParameter[1];
        spa[0] = new SearchParameter();
        SearchCriteria sc = new SearchCriteria();
        sc.setObjectType(ObjectType.FILE);
        sc.setFieldType(FieldType.NAME);
        sc.setOperatorType(OperatorType.LIKE);
        sc.setIgnoreCase(true);
        StringValue val = new StringValue();
        val.setValue("");
        sc.setSearchValue(val);
        spa[0].setSearchCriteria(sc);
        sg.setSearchParameters(spa);
        ee.setSearchValue(sg);
        
        return Event.getSettingsFromObject(ee);
        
    }

    /**
     * This method is called right before an event is saved.  It validates the settings and
     * fills in a default action type if none was given.  If the settings are not valid,
     * a DataResourceException describing the problem is thrown.
     * 
     * @param se the storage engine this method is being executed within.
     * @param settings the event settings.
     * @return any possibly changed value to the settings
     * @throws DataResourceException if the settings are not valid.
     */
    public byte[] updateSettingsBeforeSave(com.brivolor.storage.StorageEngine se, byte[] settings) throws com.brivolor.exception.DataResourceException
    {
        // The checks run in this order: the settings must be a SearchEventEntity, then have a
        // search group, then at least one parameter. The first one that fails throws, and nothing
        // is saved.
        Object o = Event.getObjectFromSettings(settings);
        if (o instanceof SearchEventEntity == false)
           throw new DataResourceException("The search event save failed because the supplied settings was not a SearchEventEntity object.");
        SearchEventEntity ee = (SearchEventEntity)o;
        EventMonitorEngine eme = se.getEventMonitorEngine();
        SearchGroup sg = ee.getSearchValue();
        if (sg == null)
           throw new DataResourceException("The search event save failed because no search value was specified.");
        SearchParameter sc[] = sg.getSearchParameters();
        if ( sc == null || sc.length <= 0)
           throw new DataResourceException("The search event save failed because no search parameters were specified.");

        String at = ee.getActionTypeToEmulate();
        if (at != null) { 
           // if there is an action type specified, verify that the tags will resolve
           // and if they do, verify that the name is valid.  If not, defer until
           // actual execution time.
           at = StringValue.expandString(at, true, se.getDateFormat(), se.getTimestampFormat());
           at = replaceTags(se, null, null, false, null, null, at);
           // The name is checked against the system only when tag replacement left it unchanged.
           // Replacement here runs without an action, event or source, so a name that still
           // changes depends on runtime context and is looked up at execution instead.
           if (at.equals(ee.getActionTypeToEmulate())) {
           
              HierarchyActionType hat = eme.getActionTypeByName(at);
              if (hat == null)
                 throw new DataResourceException("The search event save failed because there is no action type '" + at + "' in the system.");
           }
        } else { // if no action specified, set one now
           at = "searchEvent";
           ee.setActionTypeToEmulate(at);
        }
        
        return Event.getSettingsFromObject(ee);
    }

   /**
    * Determines whether this event applies to the given source object.  A search event
    * supports every source.
    * 
    * @param se the storage engine this event may be executed within.  
    * @param source the source object this event may be executed against.
    * 
    * @return always true.  
    */
    public boolean isSupported(com.brivolor.storage.StorageEngine se, Object source)
    {
       return true;
    }
    
   /**
    * Runs the configured search and executes the emulated action type against the results.
    * 
    * @param se the storage engine this method is being executed within.
    * @param act the hierarchy action that caused this event to fire.
    * @param action the action being executed that caused the event to be raised.
    * @param event the name of the event that caused this event to be raised.  
    * @param before set to true if this event was raised before the action was taken; false otherwise.
    * @param source the source (context) object - can be null.
    * @param oldSource the source object before it was changed.
    * @param previousResults is an array containing any previous results that may have occurred prior
    *                        to this event.
    * @param previousEvents is a list of HierarchyEvent objects that have already fired.  It is
    *                       copied before being handed on.
    * @throws DataResourceException if the settings are invalid or the execution fails.
    * @throws VetoException this exception can be thrown to prevent an action from occurring.
    * @throws FriendlyException this exception will prevent the action from occurring and show
    *		 a friendly message to the user.
    * @return a text describing the results of the search.
    */
    public Object execute(StorageEngine se, HierarchyActionEvent act, String action, String event, boolean before, Object source, Object oldSource, Object[] previousResults, ArrayList previousEvents ) throws  DataResourceException, FriendlyException, VetoException
    {

// here we simply unwrap any needed parms from the settings object
        Object o = Event.getObjectFromSettings(getSettings());
        if (o instanceof SearchEventEntity == false)
           throw new DataResourceException("The search event failed because the supplied settings was not a SearchEventEntity object.");
        SearchEventEntity ee = (SearchEventEntity)o;
        String[] eventNames = ee.getEventNames();
        SearchGroup sg = ee.getSearchValue();
        if (sg == null)
           throw new DataResourceException("The search event failed because no search value was specified.");
        SearchParameter sc[] = sg.getSearchParameters();
        if ( sc == null || sc.length <= 0)
           throw new DataResourceException("The search event failed because no search parameters were specified.");

     // expand the date and time keywords in the action type
        String at = ee.getActionTypeToEmulate();
        if (at == null || at.length() <= 0)
           at = "searchEvent";
        // Date and time keywords are expanded before tag replacement, and the replacement now gets
        // the real action, event and source.
        at = StringValue.expandString(at, true, se.getDateFormat(), se.getTimestampFormat());
     // we've expanded and formalized the action name, and thus we can do tag replacement now
        at = replaceTags(se, action, event, before,  source, previousResults, at);
        
        EventMonitorEngine eme = null;

        if (eme == null)
           eme = se.getEventMonitorEngine();

   // convert the list of event names to actual objects    
        ArrayList realEvents = new ArrayList();
        // locate (and thus validate) the specified events
        if (eme != null && eventNames != null) {
           for (int z = 0; z < eventNames.length; z++) {
              HierarchyEvent he = eme.getEventByName(eventNames[z], null, false);
              realEvents.add(he);
           }
        }
        
       // look up the action events for the emulated events and action type
       HierarchyActionEvent acts[] = null;
       // gather up real events if we have anything
       if (realEvents.size() > 0)
          acts = eme.getActionEventsForEventsAndAction((HierarchyEvent[])realEvents.toArray(new HierarchyEvent[0]), at, before, false);

       SearchParameter[] sp = sg.getSearchParameters();
       boolean hasFile = false;
       // full data is only requested when no search phrase targets files
       if (sp != null && sp.length > 0) {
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
       
       if (hasFile == false)
          sg.setFullData(true);
          
     // setup a list of searches we will do now and as we go
       ArrayList moreSearches = new ArrayList();
     // setup the first search.
       SearchGroup[] sgs = null;
       // moreSearches works as a queue. A result that is a HierarchySearchGroup is not counted;
       // its group is searched on the next pass, until a pass queues nothing.
       moreSearches.add(sg);
       
      // actually do the search - while there are more results
       int totalCount = 0;
       StringBuffer sb = new StringBuffer();
       StringBuffer finalOut = new StringBuffer();
       boolean merge = ee.getMergeResultsIntoSingleResult();
       
       // In merged mode all results are folded into one HierarchyFolder and the action fires once
       // for it. For example, results "a" and "b" give the folder name "a,b", and their keyword
       // values are appended in result order.
       if (merge) // if we are merging results we will just do these all now
       {
          HierarchyFolder hfn = null;
          StringBuffer namesb = new StringBuffer();
          do{ // process nested searches
             sgs = (SearchGroup[])moreSearches.toArray(new SearchGroup[0]);
             moreSearches.clear();
             if (sgs != null) {
                for (int y = 0; y < sgs.length; y++) {
                   sg = sgs[y];

                   // expand any active keywords specified
                   GetSearchDataEvent.updateExpandedTags(se, action, before, source, "~", sg);

                   HierarchyObject[] result = se.search(sg);
                   if (result != null && result.length > 0) {

                      // The folder is created only once some search returns results. If nothing is
                      // found it stays null, and no action runs.
                      if (hfn == null)
                         hfn = new HierarchyFolder();
                      for (int x = 0; x < result.length; x++) {
                         if (result[x] instanceof HierarchySearchGroup) {
                            HierarchySearchGroup sg2 = (HierarchySearchGroup) result[x];
                            moreSearches.add(sg2.getSearchGroup());
                         } else {
                            if (namesb.length() > 0)
                               namesb.append(",");
                            namesb.append(result[x].getName());
                            HierarchyKeywordValue[] kvs = null;
                            if (result[x] instanceof HierarchyFolder) {
                               HierarchyFolder rf = (HierarchyFolder) result[x];
                               kvs = rf.getKeywordValues();
                            } else if (result[x] instanceof HierarchyFile) {
                               HierarchyFile rf = (HierarchyFile) result[x];
                               kvs = rf.getKeywordValues();
                            }
                            
                            // now update internal event object with contents
                            if (kvs != null && kvs.length > 0) {
   
                               HierarchyKeywordValue[] cur = hfn.getKeywordValues();
                               if (cur == null)
                                  hfn.setKeywordValues(kvs);
                               else {
                                  cur = (HierarchyKeywordValue[]) ArrayUtility
                                     .appendToArray(cur, kvs);
                                  hfn.setKeywordValues(cur);
                               }
                            }
                            // Only objects that are not search groups are counted, summed across
                            // every nested pass.
                            totalCount++;
                         }
                      }
                   }
                }
             }
          } while (moreSearches.size() > 0);
          
          if (hfn != null) {
             hfn.setName(namesb.toString());
            if (ee.getDetailedResults()) {
               sb.append(": ");
               sb.append("'");
               sb.append(hfn.getName());
               // get any keywords
               HierarchyKeywordValue[] cur = hfn.getKeywordValues();
               if (cur != null && cur.length > 0) {
                  sb.append(" with keywords (");
                  for (int x = 0; x < cur.length; x++) {
                     if (x > 0)
                        sb.append(",");
                     sb.append(cur[x].getName());
                     sb.append(":");
                     if (cur[x].getValue() != null)
                        sb.append(cur[x].getValue().toString());
                  }
                  sb.append(")");
               }
               sb.append("'");
            }
            // pass on a copy of the events list
               
            if (eme != null && acts != null && acts.length > 0) {
               ArrayList orgpe = null;
               try {
                  // Every action call gets its own copy of previousEvents, so changes made during
                  // one action do not reach the caller's list. A copy failure is rethrown as a
                  // DataResourceException.
                  orgpe = (ArrayList) SerialUtility.copy(previousEvents);
               } catch (IOException ioe) {
                  throw new DataResourceException(ioe.getMessage(), ioe);
               }
             
               // The merged folder is passed as both the source and the old source.
               eme.actionInternal(at, hfn, hfn, false, action, event, null, new ArrayList(), orgpe, acts);
            }
         }

         // For example, three merged objects give "3 objects were found: 'a,b,c'" in detailed
         // mode, or "3 objects were found" otherwise.
         if (totalCount > 0) {
            finalOut.append(totalCount);
            finalOut.append(" objects were found");
            finalOut.append(sb.toString());
            return finalOut.toString();
         } else
         return "No results were found.";
       }
       
       // In unmerged mode the action fires once for each entry in a result array, each with its
       // own copy of the events list.
       do{
          sgs = (SearchGroup[])moreSearches.toArray(new SearchGroup[0]); 
          moreSearches.clear(); // clear it for new searches
          if ( sgs != null) {
             for (int y = 0; y < sgs.length; y++) {

                sg = sgs[y]; 
                
                    // expand any active keywords specified
                GetSearchDataEvent.updateExpandedTags(se, action, before, source, "~", sg);
                
                 HierarchyObject[] result = se.search(sg);
                 if (result != null && result.length > 0)
                 {
                    for(int x = 0; x < result.length; x++)
                    {
                       if (result[x] instanceof HierarchySearchGroup) {
                          HierarchySearchGroup sg2 = (HierarchySearchGroup)result[x];
                          moreSearches.add( sg2.getSearchGroup() );
                       } else
                          totalCount++;
                    }
                 }
                 
                 // each action gets its own copy of the events list
                 ArrayList orgpe = null;
               
                 if (result != null && result.length > 0) {
                    if (eme == null)
                       eme = se.getEventMonitorEngine();
                    // In detailed mode the names are quoted and separated by commas, and each name
                    // is followed by its keywords. For example: "2 objects were found: 'a' with
                    // keywords (k:v),'b'".
                    if (ee.getDetailedResults()) {
                       if (sb.length() == 0)
                          sb.append(": ");
                       for (int i = 0; i < result.length; i++) {
                          if (result[i] instanceof HierarchySearchGroup)
                             continue;
                          // launch the emulated action for this result
                          if (eme != null && acts != null && acts.length > 0) {
                             try {
                                orgpe = (ArrayList) SerialUtility.copy(previousEvents);
                             } catch (IOException ioe) {
                                throw new DataResourceException(ioe.getMessage(),
                                      ioe);
                             }
                             eme.actionInternal(at, result[i], result[i], false,
                                action, event, null, new ArrayList(),
                                orgpe, acts);
                          }
                          if (sb.length() > 2)
                             sb.append(",'");
                          else
                             sb.append("'");
                          sb.append(result[i].getName());
                          sb.append("'");
                          HierarchyKeywordValue[] cur = null;
                          if (result[i] instanceof HierarchyFolder)
                             cur = ((HierarchyFolder) result[i]).getKeywordValues();
                          else if (result[i] instanceof HierarchyFile)
                             cur = ((HierarchyFile) result[i]).getKeywordValues();
                          if (cur != null && cur.length > 0) {
                             sb.append(" with keywords (");
                             for (int x = 0; x < cur.length; x++) {
                               if (x > 0)
                                  sb.append(",");
                             
                               sb.append(cur[x].getName());
                               sb.append(":");
                               if (cur[x].getValue() != null)
                                 sb.append(cur[x].getValue().toString());
                             }
                             sb.append(")");
                          }
                       }
                    } else {
                       // In the plain format the count is followed only by a period, as in "2
                       // objects were found.".
                       if (sb.length() == 0)
                          sb.append(".");
                       for (int i = 0; i < result.length; i++) {
                          if (result[i] instanceof HierarchySearchGroup)
                             continue;
                          // launch the emulated action for this result
                          if (eme != null && acts != null && acts.length > 0) {
                             try {
                                orgpe = (ArrayList) SerialUtility.copy(previousEvents);
                             } catch (IOException ioe) {
                                throw new DataResourceException(ioe.getMessage(),
                                      ioe);
                             }
                             eme.actionInternal(at, result[i], result[i], false,
                                action, event, null, new ArrayList(),
                                orgpe, acts);
                          }
                       }
                    }

                }
            }
         }    
      } while (moreSearches.size() > 0);

            // This is reached once every pass has run.
            if (totalCount > 0) {
               finalOut.append(totalCount);
               finalOut.append(" objects were found");
               finalOut.append(sb.toString());
               return finalOut.toString();
         } else
            return "No results were found.";
   }
}
