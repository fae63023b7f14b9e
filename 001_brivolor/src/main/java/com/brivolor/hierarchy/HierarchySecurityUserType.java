/*
 * Describes a type of user as a distributed hierarchy object with an id tagged as a user type, a
 * name, and the class and function names of its authentication step, held as strings and not
 * resolved here.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchySecurityUserType extends HierarchyDistributedObject 
{
	private String authenticationClassName = null;
	private String authenticationFunctionName = null;
	
    public HierarchySecurityUserType()
    {
        this(null);
    }
    
    public HierarchySecurityUserType(Id inId)
    {
        this(inId, null);
    }
    
    /**
     * Both shorter constructors end here, passing null; setId tags the id only when it is
     * non-null.
     */
    public HierarchySecurityUserType(Id inId, String inName)
    {
        this.setId(inId);
        this.setName(inName);
    }
    
    public String getAuthenticationClassName()
    {
    	return authenticationClassName;
    }

    public void setAuthenticationClassName(String inName)
    {
    	authenticationClassName = inName;
    }
    
    public String getAuthenticationFunctionName()
    {
    	return authenticationFunctionName;
    }

    public void setAuthenticationFunctionName(String inName)
    {
    	authenticationFunctionName = inName;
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
            inId.setType(Id.SECURITY_USER_TYPE);
        }
    }
    
}
