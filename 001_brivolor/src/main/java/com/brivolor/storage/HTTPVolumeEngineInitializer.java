package com.brivolor.storage;

/**
HTTPVolumeEngineInitializer class
*/
public class HTTPVolumeEngineInitializer extends VolumeEngineInitializer {

	private static final long serialVersionUID = -4169392262412902794L;
	private String httpEngineName = null;
	/**
	 * 5242880 bytes is 5 × 1024 × 1024.
	 */
	private int maxPostSize = 5242880; // 5 MB
	
	public HTTPVolumeEngineInitializer() { }
	
 /**
  * Constructor.
  *
  * @param engineName
  */
  public HTTPVolumeEngineInitializer(String engineName)
  {
    // Only the engine name is set. The HTTP engine name and post size keep their defaults.
    super(engineName);
  }

  /**
   * Get the HTTPEngineName to use for this volume.
   *
   * @return String
   */
   public String getHTTPEngineName()
   {
	   return httpEngineName;
   }

  /**
   * Set the HTTPEngineName to use for this volume.
   *
   * @param value String
   */
   public void setHTTPEngineName(String value)
   {
	   httpEngineName = value;
   }     
   
   /**
    * Max allowable post size
    * @return int
    */
   public int getMaxPostSize()
   {
	   return maxPostSize;
   }
   
   /**
    * Set max allowable post size.
    * @param value int
    */
   public void setMaxPostSize(int value)
   {
	   this.maxPostSize = value;
   }
}
