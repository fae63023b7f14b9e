/*
 * Wraps one SearchParameter used by a schedule event check, along with the owning check's id and a
 * sequence number. The name is derived from the parameter at construction, and toString uses the
 * parameter's text, falling back to the literal "null".
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.data.SearchParameter;

public class HierarchyScheduleEventCheckParameter
  extends HierarchyDistributedObject
{                                                                
  private Id scheduleEventCheckId = null;
  private SearchParameter parameter = null;
  /**
   * Ordering value within the check. It is stored as given and not validated.
   */
  private int sequence = 0;
  
  public HierarchyScheduleEventCheckParameter()
  {
    this(null);
  }
  
  public HierarchyScheduleEventCheckParameter(Id id)
  {
    this(id, null);
  }

  /**
   * The name is fixed at construction from value.toString(), or set to "null" when value is null.
   * Calling setParameter later changes toString but not the name.
   */
  public HierarchyScheduleEventCheckParameter(Id id, SearchParameter value)
  {
    setId(id);
    if (value != null)
    {
      setName(value.toString());
    }
    else
    {
      setName("null");
    }
    
    setParameter(value);
  }

  public Id getScheduleEventCheckId()
  {
    return scheduleEventCheckId;
  }
  
  public void setScheduleEventCheckId(Id value)
  {
    scheduleEventCheckId = value;
  }
 
  public SearchParameter getParameter()
  {
    return parameter;
  }
  
  public void setParameter(SearchParameter value)
  {
    parameter = value;
  }
 
  public int getSequence()
  {
    return sequence;
  }
  
  public void setSequence(int value)
  {
    sequence = value;
  }

  /**
   * Marks the Id as a schedule-event-check-parameter id after the superclass stores it.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SCHEDULE_EVENT_CHECK_PARAMETER);
    }
  }
  
  public String toString()
  {
    if (parameter != null)
    {
      return parameter.toString();
    }
    else
    {
      return "null";
    }
  }
}
