/*
 * Holds the settings of a database import as plain bean properties: the database engine name, the
 * target table, the columns that receive a file's bytes, name prefix, name extension and
 * timestamp, and two flags. Both constructors set the same GUI panel class, so the settings screen
 * is the same whichever one is used.
 */
package com.brivolor.storage;

/**
 * The DatabaseImportEngineInitializer class is used to store the properties of a
 * DatabaseImportEngine: the database engine and the table and columns each imported file is
 * inserted into.
 */
public class DatabaseImportEngineInitializer extends ImportEngineInitializer {

	// Properties
	private String databaseEngineName = "Database Engine";
	/**
	 * The table and the four column names have no default and stay null until they are set.
	 */
	private String databaseTableName = null;
	private String databaseFileBytesColumn = null;
	private String databaseFileNamePrefixColumn = null;
	private String databaseFileNameExtensionColumn = null;
	private String databaseTimestampColumn = null;
	/**
	 * moveFiles starts off and abortOnError starts on.
	 */
	private boolean moveFiles = false;
	private boolean abortOnError = true;

	public DatabaseImportEngineInitializer() {
		setGUIClassName("com.brivolor.storage.DatabaseImportEnginePanel");
	}

	/**
	 * The named constructor passes the engine name up and then sets the same panel as the
	 * no-argument one.
	 */
	public DatabaseImportEngineInitializer(String engineName) {
		super(engineName);
		setGUIClassName("com.brivolor.storage.DatabaseImportEnginePanel");
	}

	public String getDatabaseEngineName() {
		return databaseEngineName;
	}

	public void setDatabaseEngineName(String value) {
		databaseEngineName = value;
	}

	public String getDatabaseTableName() {
		return databaseTableName;
	}

	public void setDatabaseTableName(String value) {
		databaseTableName = value;
	}

	public String getDatabaseFileBytesColumn() {
		return databaseFileBytesColumn;
	}

	public void setDatabaseFileBytesColumn(String value) {
		databaseFileBytesColumn = value;
	}

	public String getDatabaseFileNamePrefixColumn() {
		return databaseFileNamePrefixColumn;
	}

	public void setDatabaseFileNamePrefixColumn(String value) {
		databaseFileNamePrefixColumn = value;
	}

	public String getDatabaseFileNameExtensionColumn() {
		return databaseFileNameExtensionColumn;
	}

	public void setDatabaseFileNameExtensionColumn(String value) {
		databaseFileNameExtensionColumn = value;
	}

	public String getDatabaseTimestampColumn() {
		return databaseTimestampColumn;
	}

	public void setDatabaseTimestampColumn(String value) {
		databaseTimestampColumn = value;
	}

	public boolean getMoveFiles() {
		return moveFiles;
	}

	public void setMoveFiles(boolean value) {
		moveFiles = value;
	}

	public boolean getAbortOnError() {
		return abortOnError;
	}

	public void setAbortOnError(boolean value) {
		abortOnError = value;
	}
}
