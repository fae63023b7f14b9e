/*
 * Groups security roles and permissions under one named entry whose id is tagged as a
 * security-group id. Both arrays are stored and returned as given, with null meaning none set.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchySecurityGroup
  extends HierarchyDistributedObject
{
  /**
   * These fields have package access, so other classes in this package can read or replace them
   * directly, bypassing the setters.
   */
  HierarchySecurityGroupRole[] roles = null;
  HierarchySecurityPermission[] permissions = null;
  
  public HierarchySecurityGroup()
  {
    this(null);
  }
  
  public HierarchySecurityGroup(Id id)
  {
    this(id, null);
  }
  
  public HierarchySecurityGroup(Id id, String name)
  {
    setId(id);
    setName(name);
  }
  
  public HierarchySecurityGroupRole[] getRoles()
  {
    return roles;
  }
 
  public void setRoles(HierarchySecurityGroupRole[] values)
  {
    roles = values;
  }
 
  public HierarchySecurityPermission[] getPermissions()
  {
    return permissions;
  }
 
  public void setPermissions(HierarchySecurityPermission[] values)
  {
    permissions = values;
  }
 
  /**
   * Marks the Id as a security-group id, including ids given to the constructors.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SECURITY_GROUP);
    }
  }
}
