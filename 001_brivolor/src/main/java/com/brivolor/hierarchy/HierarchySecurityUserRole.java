/*
 * Links a security role to an optional role condition under its own id, tagged as a user role, and
 * a name; the links are stored as given and never checked.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchySecurityUserRole extends HierarchyDistributedObject 
{
	/**
	 * These have no access modifier, so other classes in this package can read or replace both
	 * links directly, bypassing the setters.
	 */
	HierarchySecurityRole role = null;
	HierarchySecurityRoleCondition condition = null;
	
    public HierarchySecurityUserRole()
    {
        this(null);
    }
    
    public HierarchySecurityUserRole(Id inId)
    {
        this(inId, null);
    }
    
    /**
     * All constructors end here; setId runs through the override that tags a non-null id.
     */
    public HierarchySecurityUserRole(Id inId, String inName)
    {
        this.setId(inId);
        this.setName(inName);
    }
    
    public HierarchySecurityRole getRole()
    {
    	return role;
    }

    public void setRole(HierarchySecurityRole inRole)
    {
    	role = inRole;
    }

    public HierarchySecurityRoleCondition getCondition()
    {
    	return condition;
    }

    public void setCondition(HierarchySecurityRoleCondition inCondition)
    {
    	condition = inCondition;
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
            inId.setType(Id.SECURITY_USER_ROLE);
        }
    }
    
}
