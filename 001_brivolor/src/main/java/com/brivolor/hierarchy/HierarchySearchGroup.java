/*
 * Wraps a SearchGroup as a hierarchy entry whose id is tagged as a search-group id. When only an
 * id is given, the display name defaults to "More Results...".
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.data.SearchGroup;

public class HierarchySearchGroup
  extends HierarchyDistributedObject
{
  private SearchGroup searchGroup = null;
  
  public HierarchySearchGroup()
  {
    this(null);
  }
  
  /**
   * The no-argument constructor also passes through here, so it gets the "More Results..." name
   * too. Only the two-argument form can set a different name or null.
   */
  public HierarchySearchGroup(Id id)
  {
    this(id, "More Results...");
  }

  public HierarchySearchGroup(Id id, String name)
  {
    setId(id);
    setName(name);
  }
  
  /**
   * Marks the passed Id as a search-group id.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SEARCH_GROUP);
    }
  }
  
  public void setSearchGroup(SearchGroup value)
  {
    searchGroup = value;
  }
  
  public SearchGroup getSearchGroup()
  {
    return searchGroup; 
  }
}
