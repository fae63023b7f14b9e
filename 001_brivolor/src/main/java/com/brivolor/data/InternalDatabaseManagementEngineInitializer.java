package com.brivolor.data;

/**
 * This class is used for holding the specific properties necessary for an InternalDatabaseManagementEngine. 
 *
 * This is the Initializer used in the registry. 
 */

public class InternalDatabaseManagementEngineInitializer extends DatabaseEngineInitializer {

	/**
	 * Changing this value makes previously serialized initializers unreadable.
	 */
	private static final long serialVersionUID = 5640892619922560924L;
	
	/**
	 * Stays null until set.
	 */
	private String  databaseDirectory=null;
	
	public InternalDatabaseManagementEngineInitializer(){
		super();
	}
	
	public InternalDatabaseManagementEngineInitializer(String engineName){
		super(engineName);
	}
	
	
	public String getDatabaseDirectory(){ return databaseDirectory; }
	public void setDatabaseDirectory(String value){ databaseDirectory=value; }
}
