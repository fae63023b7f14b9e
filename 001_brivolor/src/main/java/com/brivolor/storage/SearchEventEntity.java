/*
 * Serializable holder for one search event's settings, stored as settings bytes and read back by
 * SearchEvent before it saves and before it executes; setters keep values as given and check
 * nothing.
 */
package com.brivolor.storage;

import com.brivolor.data.SearchGroup;

import java.io.Serializable;

/**
 * This entity contains information specified by the user when a search event was created:
 * the search, the events and action type to emulate, and how results are reported.
 */
public class SearchEventEntity implements Serializable
{
   /**
    * A fixed serialVersionUID keeps stored settings bytes readable after a recompile, as long as
    * the fields stay compatible.
    */
   private static final long serialVersionUID = 5301122951056303696L;

   private SearchGroup searchValue = null;
   /**
    * When null or empty, no action events are found, so the search still runs and counts hits but
    * no emulated action is launched.
    */
   private String[] eventNames = null;
   /**
    * Null is set to searchEvent on save, and execution falls back to it when empty; date keywords
    * and tags are expanded before the lookup.
    */
   private String actionTypeToEmulate = null;
   private boolean detailedResults = false;
   /**
    * When true, every hit is gathered into one folder named by the comma-joined hit names, and the
    * action runs once on it instead of once per hit.
    */
   private boolean mergeResultsIntoSingleResult = false;
   
   public SearchEventEntity()
   {
      super();
   }
   
   public SearchGroup getSearchValue()
   {
      return this.searchValue;
   }
   
   public void setSearchValue(SearchGroup value)
   {
      this.searchValue = value;
   }
   
   public String[] getEventNames()
   {
      return this.eventNames;
   }
   
   public void setEventNames(String[] values)
   {
      this.eventNames = values;
   }
   
   public String getActionTypeToEmulate()
   {
      return this.actionTypeToEmulate;
   }
   
   public void setActionTypeToEmulate(String value)
   {
      this.actionTypeToEmulate = value;
   }

   public boolean getDetailedResults()
   {
      return this.detailedResults;
   }
   
   public void setDetailedResults(boolean value)
   {
      this.detailedResults = value;
   }

   public boolean getMergeResultsIntoSingleResult()
   {
      return this.mergeResultsIntoSingleResult;
   }
   
   public void setMergeResultsIntoSingleResult(boolean value)
   {
      this.mergeResultsIntoSingleResult = value;
   }
}
