package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchySecurityPermissionType extends HierarchyDistributedObject 
{
    public HierarchySecurityPermissionType()
    {
        this(null);
    }
    
    public HierarchySecurityPermissionType(Id inId)
    {
        this(inId, null);
    }
    
    public HierarchySecurityPermissionType(Id inId, String inName)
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
        // Retypes the caller's Id object to 30; a null id reaches the superclass untagged.
        if(inId != null)
        {
            inId.setType(Id.SECURITY_PERMISSION_TYPE);
        }
    }
    
}
