/*
 * Records one run of a schedule event: the event, a status string with extra status data, and
 * start and end timestamps. Ids are tagged as schedule-event-transaction ids. toString summarizes
 * the run, preferring the end time over the start time.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.data.TimestampValue;

public class HierarchyScheduleEventTransaction
  extends HierarchyDistributedObject
{                                                                
  /**
   * Holds the event object itself, whereas the event refers to its schedule only by id.
   */
  private HierarchyScheduleEvent scheduleEvent = null;
  private String status = null;
  private String statusData = null;
  private TimestampValue startDate = null;
  private TimestampValue endDate = null;
  
  public HierarchyScheduleEventTransaction()
  {
    this(null);
  }
  
  public HierarchyScheduleEventTransaction(Id id)
  {
    this(id, null);
  }

  public HierarchyScheduleEventTransaction(Id id, String name)
  {
    setId(id);
    setName(name);
  }

  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SCHEDULE_EVENT_TRANSACTION);
    }
  }

  public HierarchyScheduleEvent getScheduleEvent()
  {
    return scheduleEvent;
  }
  
  public void setScheduleEvent(HierarchyScheduleEvent value)
  {
    scheduleEvent = value;
  }
  
  public String getStatus()
  {
    return status;
  }
  
  public void setStatus(String value)
  {
    status = value;
  }
   
  public String getStatusData()
  {
    return statusData;
  }
  
  public void setStatusData(String value)
  {
    statusData = value;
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
  
  /**
   * An end timestamp with a non-null value takes priority, giving for example "Failed - Ended "
   * followed by the end timestamp's text. Failing that, a start timestamp gives "... - Started
   * ...". Failing both, the bare status is returned, or "null" when status is null. Because of
   * string concatenation, a null status with a timestamp yields text starting "null - ".
   */
  public String toString()
  {
    if (endDate != null && endDate.getValue() != null)
    {      
      String val = status + " - Ended " + endDate.toString();
      return val;
    }
    else if (startDate != null && startDate.getValue() != null)
    {      
      String val = status + " - Started " + startDate.toString();
      return val;
    }
    else if (status != null)
    {
      return status;
    }
    else
    {
      return "null";
    }
  }

}
