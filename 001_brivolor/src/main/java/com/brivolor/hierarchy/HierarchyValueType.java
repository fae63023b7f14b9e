package com.brivolor.hierarchy;

import com.brivolor.data.Id;

/**
 * Provides a class for holding a lookup structure of the valueTypes using the
 * hierarchy package.
 */
public class HierarchyValueType extends HierarchyDistributedObject
{
    /**
     * Both fields start null. The hierarchy array is kept and returned by reference, so changes to
     * the caller's array or to the getter's result are shared.
     */
    private HierarchyFolder staticFolder = null;
    private HierarchyFolderIndex[] hierarchy = null;
    
    /**
     * Constructor HierarchyValueType which calls the 
     * <CODE>this(null)</CODE>.
     */
    public HierarchyValueType()
    {
        this(null);
    }
    
    /**
     * Constructor for HierarchyValueType which calls the 
     * <CODE>this(inId, null)</CODE>.
     * @param inId An id which is used as an initializer 
     */
    public HierarchyValueType(Id inId)
    {
        this(inId, null);
    }
    
    /**
     * Constructor for the class which sets the id and name
     * @param inId An id which is used as an initializer 
     * @param inName A name which is used as an initializer
     */
    public HierarchyValueType(Id inId, String inName)
    {
        this.setId(inId);
        this.setName(inName);
    }
    
    /**
     * Gets the object's hierarchy attribute
	 *
     * @return The hierarchy associated with the hierarchy attribute of the 
     * object
     */
    public HierarchyFolderIndex[] getHierarchy()
    {
        return this.hierarchy;
    }
    
    /**
     * Sets the object's hierarchy attribute
	 *
     * @param inHierarchy The hierarchy associated with the hierarchy  
     * attribute of the object
     */
    public void setHierarchy(HierarchyFolderIndex[] inHierarchy)
    {
        // Stores the array itself, not a copy.
        this.hierarchy = inHierarchy;
    }
    
    /**
     * Sets the id attribute of the object
	 *
     * @param inId The id attribute of the object
     */
    public void setId(Id inId)
    {
        super.setId(inId);
        // Non-null ids are retyped to 6 in place. Every constructor routes through this override,
        // so an instance built with an id always carries that type; a null id is stored untagged.
        if(inId != null)
        {
            inId.setType(6);
        }
    }
    
    /**
     * Gets the object's staticFolder attribute
	 *
     * @return The HierarchyFolder associated with the object's staticFolder
     * attribute.
     */
    public HierarchyFolder getStaticFolder()
    {
        return this.staticFolder;
    }
    
    /**
     * Sets the object's staticFolder attribute
	 *
     * @param inFolder The HierarchyFolder to associate with the staticFolder
     * attribute
     */
    public void setStaticFolder(HierarchyFolder inFolder)
    {
        this.staticFolder = inFolder;
    }
    
}
