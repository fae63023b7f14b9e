package com.brivolor.data;

/**
 * This class is used for holding the specific properties necessary for an InternalDatabaseEngine. 
 *
 * This is used as a Initializer for the registry. 
 */

public class InternalDatabaseEngineInitializer extends DatabaseEngineInitializer {
	/**
	 * Changing this value makes previously serialized initializers unreadable.
	 */
	static final long serialVersionUID = 467073158931014363L;

	/**
	 * 600000 ms is 10 minutes. Zero or less turns off checkpoints in the checkpoint thread.
	 */
	private long checkPointInterval=600000;
	private boolean replicateOnCheckPoint=false;
	private String  replicateVolumeEngine=null;
	
	public InternalDatabaseEngineInitializer(){
		super();
	}
	
	public InternalDatabaseEngineInitializer(String engineName){
		super(engineName);
	}
	
	
	public long getCheckPointInterval(){ return checkPointInterval; }
	public void setCheckPointInterval(long value){ checkPointInterval=value; }
	
	public boolean getReplicateOnCheckPoint(){ return replicateOnCheckPoint; }
	public void setReplicateOnCheckPoint(boolean value){ replicateOnCheckPoint=value; }
	
	public String  getReplicateVolumeEngine(){ return replicateVolumeEngine; }
	public void setReplicateVolumeEngine(String value){ replicateVolumeEngine=value; }
}
