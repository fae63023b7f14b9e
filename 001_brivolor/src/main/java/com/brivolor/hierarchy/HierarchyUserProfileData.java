/*
 * Stores one profile value for a user as a distributed hierarchy object: raw bytes, the owning
 * user's id as a string and a string naming the value's type, with its own id tagged as user
 * profile data.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyUserProfileData extends HierarchyDistributedObject 
{
	private byte[] value = null;
	private String userId = null;
	private String valueType = null;
	
    public HierarchyUserProfileData()
    {
        this(null);
    }
    
    public HierarchyUserProfileData(Id inId)
    {
        this(inId, null);
    }
    
    /**
     * setId tags a non-null id; the null id passed down by the no-argument constructor is stored
     * untagged.
     */
    public HierarchyUserProfileData(Id inId, String inName)
    {
        this.setId(inId);
        this.setName(inName);
    }
    
    /**
     * Returns the stored byte array itself, so writes by the caller change the stored value.
     */
    public byte[] getValue()
    {
    	return value;
    }

    public void setValue(byte[] inValue)
    {
    	value = inValue;
    }
    
    public String getUserId()
    {
    	return userId;
    }

    public void setUserId(String inUserId)
    {
    	userId = inUserId;
    }
    
    public String getValueType()
    {
    	return valueType;
    }

    public void setValueType(String inValueType)
    {
    	valueType = inValueType;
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
            inId.setType(Id.USER_PROFILE_DATA);
        }
    }
    
}
