/*
 * Describes a kind of hierarchy object: a named, id-tagged entry that carries an integer constant.
 * Whenever an id is assigned, the Id object is marked as an object type.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyObjectType
  extends HierarchyDistributedObject
{
  private int constant = 0;
  
  public HierarchyObjectType()
  {
    this(null);
  }
  
  public HierarchyObjectType(Id id)
  {
    this(id, null);
  }

  public HierarchyObjectType(Id id, String name)
  {
    setId(id);
    setName(name);
  }

  public int getConstant()
  {
    return constant;
  }
  
  public void setConstant(int value)
  {
    constant = value;
  }
  
  /**
   * The constructor also calls this override, so ids given at construction are tagged. The passed
   * Id instance is itself modified.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.OBJECT_TYPE);
    }
  }
}
