/*
 * Pairs a security role with an optional condition, as one named entry whose id is tagged as a
 * security-group-role id.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchySecurityGroupRole
  extends HierarchyDistributedObject
{
  /**
   * These fields have package access, so code in this package can set them without going through
   * setRole or setCondition.
   */
  HierarchySecurityRole role = null;
  HierarchySecurityRoleCondition condition = null;
  
  public HierarchySecurityGroupRole()
  {
    this(null);
  }
  
  public HierarchySecurityGroupRole(Id id)
  {
    this(id, null);
  }
  
  public HierarchySecurityGroupRole(Id id, String name)
  {
    setId(id);
    setName(name);
  }
  
  public HierarchySecurityRole getRole()
  {
    return role;  
  }
  
  public void setRole(HierarchySecurityRole value)
  {
    role = value;
  }
  
  public HierarchySecurityRoleCondition getCondition()
  {
    return condition;  
  }
  
  public void setCondition(HierarchySecurityRoleCondition value)
  {
    condition = value;
  }
  
  /**
   * Changes the type on the same Id object the caller passed.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SECURITY_GROUP_ROLE);
    }
  }
}
