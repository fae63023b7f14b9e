package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyVolume extends HierarchyDistributedObject
{
	
	/**
	 * The engine id is a plain string, not an Id.
	 */
	private String volumeEngineId = null;
	/**
	 * Both sizes default to 0, and the setters store any long as given. Nothing here relates
	 * usedSpace to maxSpace.
	 */
	private long maxSpace = 0;
	private long usedSpace = 0;

    /**
     * Constructor calls the <CODE>this(null)</CODE>.
     */
    public HierarchyVolume()
    {
        this(null);
    }
    
    public HierarchyVolume(Id inId)
    {
        this(inId, null);
    }
    
    /**
     * Creates a HierarchyVolume with the provided id and name
     * @param inId The id attribute of the object
     * @param inName The name attribute of the object
     */
    public HierarchyVolume(Id inId, String inName)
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
        // Non-null ids are retyped to 49 in place. The constructors route through this override.
        if(inId != null)
        {
            inId.setType(Id.VOLUME);
        }
    }
    
    /**
     * Gets the volumeEngineId associated with the HierarchyVolume object
     * @return String The volumeEngineId associated with the HierarchyVolume object
     */
    public String getVolumeEngineId()
    {
        return this.volumeEngineId;
    }
    
    /**
     * Sets the volumeEngineId associated with the HierarchyVolume object
     * @param inVolumeEngineId The volumeEngineId associated with the HierarchyVolume object
     */
    public void setVolumeEngineId(String inVolumeEngineId)
    {
        this.volumeEngineId = inVolumeEngineId;
    }
    
    public long getMaxSpace()
    {
    	return maxSpace;
    }

    public void setMaxSpace(long inMaxSpace)
    {
    	maxSpace = inMaxSpace;
    }
    
    public long getUsedSpace()
    {
    	return usedSpace;
    }

    public void setUsedSpace(long inUsedSpace)
    {
    	usedSpace = inUsedSpace;
    }
    
	
}
