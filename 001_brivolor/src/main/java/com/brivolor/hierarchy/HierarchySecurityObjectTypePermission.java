package com.brivolor.hierarchy;

import com.brivolor.data.Id;

/**
 * Links a permission type to an object type, forming a named entry whose id is tagged as a
 * security-object-type-permission id. Both links are held as object references, not ids.
 */
public class HierarchySecurityObjectTypePermission
  extends HierarchyDistributedObject
{
  /**
   * Null until set; the getters return the stored references directly.
   */
  private HierarchySecurityPermissionType permissionType = null;
  private HierarchyObjectType objectType = null;
  
  public HierarchySecurityObjectTypePermission()
  {
    this(null);
  }
  
  public HierarchySecurityObjectTypePermission(Id id)
  {
    this(id, null);
  }
  
  public HierarchySecurityObjectTypePermission(Id id, String name)
  {
    setId(id);
    setName(name);
  }
  
  public HierarchySecurityPermissionType getPermissionType()
  {
    return permissionType;  
  }
  
  public void setPermissionType(HierarchySecurityPermissionType value)
  {
    permissionType = value;
  }
  
  public HierarchyObjectType getObjectType()
  {
    return objectType;  
  }
  
  public void setObjectType(HierarchyObjectType value)
  {
    objectType = value;
  }
 
  /**
   * Runs for constructor-supplied ids too and modifies the caller's Id instance.
   */
  public void setId(Id value)
  {
    super.setId(value);
    if (value != null)
    {
      value.setType(Id.SECURITY_OBJECT_TYPE_PERMISSION);
    }
  }
}
