package com.brivolor.hierarchy;

import com.brivolor.data.Id;

/**
 * Records a permission setting on a single object: a tri-state value, a permission type name, and
 * the target object's id, both held as strings. Ids are tagged as security-object-permission ids.
 */
public class HierarchySecurityObjectPermission
  extends HierarchyDistributedObject
{
  /**
   * The three states stored in value. They fit in a byte, but the constants are ints, so callers
   * of setValue cast them.
   */
  public static final int UNSPECIFIED = 0;
  public static final int ALLOWED = 1;
  public static final int DENIED = 2;
  
  /**
   * Starts as UNSPECIFIED. setValue stores any byte without checking it against the three
   * constants.
   */
  private byte value = UNSPECIFIED;
  private String permissionType = null;
  /**
   * A plain string, not an Id, so no type tag is applied to it.
   */
  private String objectId = null;
  
  public HierarchySecurityObjectPermission()
  {
    this(null);
  }
  
  public HierarchySecurityObjectPermission(Id id)
  {
    this(id, null);
  }
  
  public HierarchySecurityObjectPermission(Id id, String name)
  {
    setId(id);
    setName(name);
  }
 
  public byte getValue()
  {
    return value;
  }

  public void setValue(byte value)
  {
    this.value = value;
  }
 
  public String getPermissionType()
  {
    return permissionType;
  }
 
  public void setPermissionType(String value)
  {
    permissionType = value;
  }

  public String getObjectId()
  {
    return objectId;
  }
 
  public void setObjectId(String value)
  {
    objectId = value;
  }
  
  /**
   * Tags the passed Id as a security-object-permission id.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SECURITY_OBJECT_PERMISSION);
    }
  }
}
