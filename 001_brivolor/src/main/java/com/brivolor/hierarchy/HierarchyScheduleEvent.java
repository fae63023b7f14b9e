/*
 * Represents one event bound to a schedule: the event to run, its parent schedule id, ordering
 * sequence, last and next trigger times, optional checks, and the user id it runs as. Ids assigned
 * to it are tagged as schedule-event ids. toString builds a display label from the name, the first
 * check, or a fixed fallback text.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.data.TimestampValue;

public class HierarchyScheduleEvent
  extends HierarchyDistributedObject
{
  /**
   * The serial version UID.
   */
  private static final long serialVersionUID = -5876345058859079399L;
  
  private HierarchyEvent event = null;
  /**
   * Refers to the owning schedule by id rather than by object reference.
   */
  private Id scheduleId = null;
  private TimestampValue lastTriggered = null;  
  private int sequence = 0;
  
  /**
   * Conditions attached to this event. Null or empty means there are no checks.
   */
  private HierarchyScheduleEventCheck[] checks = null;
  
  /**
   * Starts as true, unlike the other flags, which start as false or null.
   */
  private boolean transactionHistoryEnabled = true;
  private boolean disabled = false;
  private Id executeAsUserId = null;
  
  private TimestampValue nextTriggerDate = null;
 
  public HierarchyScheduleEvent()
  {
    this(null);
  }
  
  public HierarchyScheduleEvent(Id id)
  {
    this(id, null);
  }

  public HierarchyScheduleEvent(Id id, String name)
  {
    setId(id);
    setName(name);
  }

  /**
   * Marks the passed Id as a schedule-event id. The constructors call this method as well.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SCHEDULE_EVENT);
    }
  }
  
  public Id getScheduleId()
  {
    return scheduleId;
  }
  
  public void setScheduleId(Id value)
  {
    scheduleId = value;
  }

  public HierarchyEvent getEvent()
  {
    return event;
  }
  
  public void setEvent(HierarchyEvent value)
  {
    event = value;
  }  
  
  public int getSequence()
  {
    return sequence;
  }
  
  public void setSequence(int value)
  {
    sequence = value;
  }
  
  public TimestampValue getLastTriggered()
  {
    return lastTriggered;
  }
  
  public void setLastTriggered(TimestampValue value)
  {
    lastTriggered = value;
  }
  
  public TimestampValue getNextTriggerDate()
  {
    return nextTriggerDate;
  }
  
  public void setNextTriggerDate(TimestampValue value)
  {
    nextTriggerDate = value;
  }

  public HierarchyScheduleEventCheck[] getChecks()
  {
    return checks;
  }
  
  public void setChecks(HierarchyScheduleEventCheck[] value)
  {
    checks = value;
  }
  
  public boolean getTransactionHistoryEnabled()
  {
    return transactionHistoryEnabled;
  }
  
  public void setTransactionHistoryEnabled(boolean value)
  {
    transactionHistoryEnabled = value;
  }
  
  public boolean getDisabled()
  {
    return disabled;
  }
  
  public void setDisabled(boolean value)
  {
    disabled = value;
  }
  
  public Id getExecuteAsUserId()
  {
    return executeAsUserId;
  }
  
  public void setExecuteAsUserId(Id value)
  {
    executeAsUserId = value;
  }
    
  /**
   * Chooses the label in order. A non-empty name wins, otherwise the first check's name is used.
   * With no name and no checks the result is "Schedule Trigger (Unconditionally)".
   */
  public String toString()
  {
    String name = getName();
    if (name != null && name.length() > 0)
    {
      return name;
    }
    
    // Returns the first check's name even when that name is null.
    if (checks != null && checks.length > 0)
    {
      return checks[0].getName();
    }
    
    String value = null;
    value = "Schedule Trigger";
    if (checks != null && checks.length > 0)
    {
      value += " (Conditionally with " + checks.length + " checks)";
    }
    else
    {
      value += " (Unconditionally)";
    }
    
    return value;
  }
}
