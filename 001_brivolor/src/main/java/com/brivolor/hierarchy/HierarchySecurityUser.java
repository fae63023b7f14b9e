/*
 * Represents a user account: roles, direct permissions, groups, a login id and a password string.
 * Every field is null until set. The constructors set only id and name, and setId tags the id
 * through Id.SECURITY_USER.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchySecurityUser extends HierarchyDistributedObject
{
    private HierarchySecurityUserRole[] roles = null;
    private HierarchySecurityPermission[] permissions = null;
    private HierarchySecurityGroup[] groups = null;
    private String loginId = null;
    /**
     * Kept as exactly the string handed to setPassword; nothing in this class transforms it.
     */
    private String password = null;
    
    public HierarchySecurityUser() { this(null); }
    public HierarchySecurityUser(Id id) { this(id, null); }
    
    public HierarchySecurityUser(Id id, String name)
    {
        super();
        this.setId(id);
        this.setName(name);
    }
    public HierarchySecurityUserRole[] getRoles() { return roles; }
    public void setRoles(HierarchySecurityUserRole[] values) { roles = values; }
    public HierarchySecurityGroup[] getGroups() { return groups; }
    public void setGroups(HierarchySecurityGroup[] values) { groups = values; }
    public HierarchySecurityPermission[] getPermissions() { return permissions; }
    public void setPermissions(HierarchySecurityPermission[] values) { permissions = values; }
    public String getLoginId() { return loginId; }
    public void setLoginId(String value) { loginId = value; }
    public String getPassword() { return password; }
    public void setPassword(String value) { password = value; }
    /**
     * Calls the inherited setter first, then setType(Id.SECURITY_USER) on the caller's Id; a null
     * id is stored untagged.
     */
    public void setId(Id value)
    {
        super.setId(value);
        if (value != null) value.setType(Id.SECURITY_USER);
    }
}
