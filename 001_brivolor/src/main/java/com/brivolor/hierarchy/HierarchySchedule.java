/*
 * Holds a schedule definition: its schedule type, an integer interval, optional start and end
 * timestamps, and the events attached to it. Ids assigned to it are tagged as schedule ids.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.data.TimestampValue;

public class HierarchySchedule
  extends HierarchyDistributedObject
{                                                                
  private HierarchyScheduleType scheduleType = null;
  /**
   * Stored as given, with no range check.
   */
  private int interval = 0;
  private TimestampValue startDate = null;
  private TimestampValue endDate = null;
    
  /**
   * Null until set; the array reference is stored as passed.
   */
  private HierarchyScheduleEvent[] events = null;
 
  public HierarchySchedule()
  {
    this(null);
  }
  
  public HierarchySchedule(Id id)
  {
    this(id, null);
  }

  public HierarchySchedule(Id id, String name)
  {
    setId(id);
    setName(name);
  }

  /**
   * After the superclass stores the id, marks that same Id object as a schedule id. Because
   * constructors route through here, this holds from construction on.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SCHEDULE);
    }
  }
  
  public HierarchyScheduleType getScheduleType()
  {
    return scheduleType;
  }
  
  public void setScheduleType(HierarchyScheduleType value)
  {
    scheduleType = value;
  }
  
  public int getInterval()
  {
    return interval;
  }
  
  public void setInterval(int value)
  {
    interval = value;
  }
    
  public TimestampValue getStartDate()
  {
    return startDate;
  }
  
  public void setStartDate(TimestampValue value)
  {
    startDate = value;
  }
  
  public TimestampValue getEndDate()
  {
    return endDate;
  }
  
  public void setEndDate(TimestampValue value)
  {
    endDate = value;
  }
  
  public HierarchyScheduleEvent[] getEvents()
  {
    return events;
  }
  
  public void setEvents(HierarchyScheduleEvent[] values)
  {
    events = values;
  }
}
