/*
 * Names a kind of schedule; assigning an id tags that Id object as a schedule-type id, including
 * ids given to the constructors.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyScheduleType
  extends HierarchyDistributedObject
{
  public HierarchyScheduleType()
  {
    this(null);
  }
  
  public HierarchyScheduleType(Id id)
  {
    this(id, null);
  }

  public HierarchyScheduleType(Id id, String name)
  {
    setId(id);
    setName(name);
  }

  /**
   * Changes the type on the caller's Id object, not on a copy.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SCHEDULE_TYPE);
    }
  }
}
