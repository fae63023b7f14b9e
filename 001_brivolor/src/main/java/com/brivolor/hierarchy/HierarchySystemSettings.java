package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchySystemSettings extends HierarchyDistributedObject
{
    /**
     * Null until set. The array is kept and returned by reference, so edits to the caller's array
     * show here.
     */
    private String[] defaultSecurityAllowPermissions = null;
    /**
     * All five audit flags start false and stay false until their setters are called.
     */
    private boolean auditSQL = false;
    private boolean auditMethods = false;
    private boolean auditViews = false;
    private boolean auditSaves = false;
    private boolean auditDeletes = false;
    
    /**
     * Constructor HierarchySystemSettings which calls the 
     * <CODE>this(null)</CODE>.
     */
    public HierarchySystemSettings()
    {
        this(null);
    }
    
    /**
     * Constructor for HierarchySystemSettings which calls the 
     * <CODE>this(inId, null)</CODE>.
     * @param inId An id which is used as an initializer 
     */
    public HierarchySystemSettings(Id inId)
    {
        this(inId, null);
    }
    
    /**
     * Constructor for the class which sets the id and name
     * @param inId An id which is used as an initializer 
     * @param inName A name which is used as an initializer
     */
    public HierarchySystemSettings(Id inId, String inName)
    {
        this.setId(inId);
        this.setName(inName);
    }
    
    /**
     * Sets the id attribute of the object
	 *
     * @param inId The id attribute of the object
     */
    public void setId(Id inId)
    {
        super.setId(inId);
        // Non-null ids are retyped to 44 in place; null is stored untagged. Every constructor
        // routes through this override, so an instance built with an id always carries that type.
        if(inId != null)
        {
            inId.setType(Id.SYSTEM_SETTINGS);
        }
    }
    
    public String[] getDefaultSecurityAllowPermissions()
    {
    	return defaultSecurityAllowPermissions;
    }
    
    public void setDefaultSecurityAllowPermissions(String[] inPermissions)
    {
    	defaultSecurityAllowPermissions = inPermissions;
    }
    
    /**
     * The boolean getters here use the get prefix, not is, so lookups by accessor name must use
     * getAudit... names.
     */
    public boolean getAuditSQL()
    {
    	return auditSQL;
    }
    
    public void setAuditSQL(boolean inValue)
    {
    	auditSQL = inValue;
    }
    
    public boolean getAuditMethods()
    {
    	return auditMethods;
    }
    
    public void setAuditMethods(boolean inValue)
    {
    	auditMethods = inValue;
    }
    
    public boolean getAuditViews()
    {
    	return auditViews;
    }
    
    public void setAuditViews(boolean inValue)
    {
    	auditViews = inValue;
    }
    
    public boolean getAuditSaves()
    {
    	return auditSaves;
    }
    
    public void setAuditSaves(boolean inValue)
    {
    	auditSaves = inValue;
    }
    
    public boolean getAuditDeletes()
    {
    	return auditDeletes;
    }
    
    public void setAuditDeletes(boolean inValue)
    {
    	auditDeletes = inValue;
    }
    
}
