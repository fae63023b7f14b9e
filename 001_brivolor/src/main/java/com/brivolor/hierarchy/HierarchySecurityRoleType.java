package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchySecurityRoleType extends HierarchyDistributedObject 
{
    public HierarchySecurityRoleType()
    {
        this(null);
    }
    
    public HierarchySecurityRoleType(Id inId)
    {
        this(inId, null);
    }
    
    public HierarchySecurityRoleType(Id inId, String inName)
    {
        this.setId(inId);
        this.setName(inName);
    }
    
    /**
     * Sets the id attribute of the object
     * @param inId The id attribute of the object
     */
    public void setId(Id inId)
    {
        super.setId(inId);
        // Retypes the caller's Id object to 37; null ids pass through untagged.
        if(inId != null)
        {
            inId.setType(Id.SECURITY_ROLE_TYPE);
        }
    }
    
}
