package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchySecurityPermission
  extends HierarchyDistributedObject
{
  // Value of the permission.
  public static final int UNSPECIFIED = 0;
  public static final int ALLOWED = 1;
  public static final int DENIED = 2;
  /**
   * The value is stored as a byte while the constants are int, so setValue needs a cast such as
   * (byte) DENIED. New permissions start unspecified.
   */
  private byte value = UNSPECIFIED;
    
  // Type of the entity being permitted permission, i.e. group.
  public static final int USER = 0;
  public static final int GROUP = 1;
  public static final int ROLE = 2;
  /**
   * A new permission targets a user until setSecurityType changes it. This type says which kind of
   * actor actorId names.
   */
  private int securityType = USER;
  
  // Type of the permission, i.e. view.
  private Id permissionTypeId = null;
  
  // The id of the object the permission applies to.
  private Id objectId = null;
  
  // The id of the group, user, or role being permitted permission.
  private Id actorId = null;
  
  public HierarchySecurityPermission()
  {
    this(null);
  }
  
  public HierarchySecurityPermission(Id id)
  {
    this(id, null);
  }
  
  public HierarchySecurityPermission(Id id, String name)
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
  
  public int getSecurityType()
  {
    return securityType;
  }
  
  public void setSecurityType(int value)
  {
    securityType = value;
  }
  
  public Id getPermissionTypeId()
  {
    return permissionTypeId;  
  }
  
  public void setPermissionTypeId(Id value)
  {
    permissionTypeId = value;  
  }
  
  public Id getObjectId()
  {
    return objectId;
  }
  
  public void setObjectId(Id value)
  {
    objectId = value;
  }
    
  public Id getActorId()
  {
    return actorId;
  }
  
  public void setActorId(Id value)
  {
    actorId = value;
  }
 
  /**
   * Stamps type 29 onto the passed Id instance itself. A null id is passed on unstamped.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SECURITY_PERMISSION);
    }
  }
}
