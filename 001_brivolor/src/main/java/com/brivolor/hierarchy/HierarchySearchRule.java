/*
 * Names a search rule; any id assigned to it, including through the constructors, is tagged as a
 * search-rule id.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchySearchRule
  extends HierarchyDistributedObject
{
  public HierarchySearchRule()
  {
    this(null);
  }
  
  public HierarchySearchRule(Id id)
  {
    this(id, null);
  }

  public HierarchySearchRule(Id id, String name)
  {
    setId(id);
    setName(name);
  }

  /**
   * Tags the Id in place after the superclass setter runs.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SEARCH_RULE);
    }
  }
}
