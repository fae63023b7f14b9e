package com.brivolor.storage;

/**
 * The DatabaseVolumeEngineInitializer class is used to store properties of the DatabaseVolumeEngine.
 */
public class DatabaseVolumeEngineInitializer extends VolumeEngineInitializer {

	// Properties
	private String databaseEngineName = null;

	/**
	 * databaseEngineName stays null until it is set. The engine's default initializer sets it to
	 * the engine's own name.
	 */
	public DatabaseVolumeEngineInitializer() {
	}

	/**
	 * The EngineInitializer Constructor.
	 */
	public DatabaseVolumeEngineInitializer(String engineName) {
		super(engineName);
	}

	/**
	 * Return the name of the DatabaseEngine to be stored in.
	 */
	public String getDatabaseEngineName() {
		return databaseEngineName;
	}

	/**
	 * Set the name of the DatabaseEngine to be stored in.
	 */
	public void setDatabaseEngineName(String value) {
		databaseEngineName = value;
	}

}
