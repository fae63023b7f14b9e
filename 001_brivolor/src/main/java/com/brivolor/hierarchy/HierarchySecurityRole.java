/*
 * Holds a security role: an id tagged as a role, a name, its permissions and its role type, all
 * kept through plain accessors.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchySecurityRole extends HierarchyDistributedObject 
{
	private HierarchySecurityPermission[] permissions = null;
	private HierarchySecurityRoleType roleType = null;
	
    public HierarchySecurityRole()
    {
        this(null);
    }
    
    public HierarchySecurityRole(Id inId)
    {
        this(inId, null);
    }
    
    /**
     * The other constructors end here; setId runs through this class's override, so a non-null id
     * is tagged as a role when the object is built.
     */
    public HierarchySecurityRole(Id inId, String inName)
    {
        this.setId(inId);
        this.setName(inName);
    }
    
    /**
     * Returns the stored array itself, so changes the caller makes reach this role.
     */
    public HierarchySecurityPermission[] getPermissions()
    {
    	return permissions;
    }

    public void setPermissions(HierarchySecurityPermission[] inPermissions)
    {
    	permissions = inPermissions;
    }
    
    public HierarchySecurityRoleType getRoleType()
    {
    	return roleType;
    }

    public void setRoleType(HierarchySecurityRoleType inRoleType)
    {
    	roleType = inRoleType;
    }
    
    /**
     * Sets the id attribute of the object
     * @param inId The id attribute of the object
     */
    public void setId(Id inId)
    {
        super.setId(inId);
        if(inId != null)
        {
            inId.setType(Id.SECURITY_ROLE);
        }
    }
    
}
