/*
 * Describes a condition for a security role as a distributed hierarchy object with a tagged id, a
 * name, and a class name and function name stored as strings that nothing here checks or resolves.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchySecurityRoleCondition extends HierarchyDistributedObject 
{
	private String className = null;
	private String functionName = null;
	
    public HierarchySecurityRoleCondition()
    {
        this(null);
    }
    
    public HierarchySecurityRoleCondition(Id inId)
    {
        this(inId, null);
    }
    
    /**
     * Both shorter constructors end here, passing null for missing values; a null id stays
     * untagged because setId only tags non-null ids.
     */
    public HierarchySecurityRoleCondition(Id inId, String inName)
    {
        this.setId(inId);
        this.setName(inName);
    }
    
    public String getClassName()
    {
    	return className;
    }

    public void setClassName(String inClassName)
    {
    	className = inClassName;
    }

    public String getFunctionName()
    {
    	return functionName;
    }

    public void setFunctionName(String inFunctionName)
    {
    	functionName = inFunctionName;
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
            inId.setType(Id.SECURITY_ROLE_CONDITION);
        }
    }
    
}
