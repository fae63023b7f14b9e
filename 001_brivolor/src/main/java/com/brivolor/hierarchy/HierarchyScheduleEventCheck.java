/*
 * Stores one check attached to a schedule event: its ordered parameters and the id of the event it
 * belongs to. Ids assigned to it are tagged as schedule-event-check ids.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyScheduleEventCheck
  extends HierarchyDistributedObject
{                                                                
  private HierarchyScheduleEventCheckParameter[] parameters = null;
  /**
   * Links back to the owning event by id.
   */
  private Id scheduleEventId = null;
   
  public HierarchyScheduleEventCheck()
  {
    this(null);
  }
  
  public HierarchyScheduleEventCheck(Id id)
  {
    this(id, null);
  }

  public HierarchyScheduleEventCheck(Id id, String name)
  {
    setId(id);
    setName(name);
  }

  public Id getScheduleEventId()
  {
    return scheduleEventId;
  }
  
  public void setScheduleEventId(Id value)
  {
    scheduleEventId = value;
  }

  public HierarchyScheduleEventCheckParameter[] getParameters()
  {
    return parameters;
  }
  
  public void setParameters(HierarchyScheduleEventCheckParameter[] values)
  {
    parameters = values;
  }

  /**
   * Tags the same Id instance passed in, including ids given to the constructors.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SCHEDULE_EVENT_CHECK);
    }
  }
}
