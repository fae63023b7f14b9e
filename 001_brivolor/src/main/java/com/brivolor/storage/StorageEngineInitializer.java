package com.brivolor.storage;

import com.brivolor.distributed.DistributedEngineInitializer;

/**
 * The StorageEngineInitializer class is used to store properties of the StorageEngine.
 */
public class StorageEngineInitializer extends DistributedEngineInitializer {

	// Properties
	private String databaseEngineName = "Database Engine";
	private String volumeEngineName = DatabaseVolumeEngine.DEFAULT_NAME;
	private String eventMonitorEngineName = null;
	private String dateFormat = "yyyy-MM-dd";
	private String timestampFormat = "yyyy-MM-dd HH:mm:ss";
	private String systemAdminLoginId = "admin";
	private boolean convertUnsupportedImageFormats = false;

	public StorageEngineInitializer() {
	}

	public StorageEngineInitializer(String engineName) {
		super(engineName);
	}

	/**
	 * The DatabaseEngine whose database holds the es_* tables.
	 */
	public String getDatabaseEngineName() {
		return databaseEngineName;
	}

	public void setDatabaseEngineName(String value) {
		databaseEngineName = value;
	}

	/**
	 * The VolumeEngine that new file bytes are saved to.
	 */
	public String getVolumeEngineName() {
		return volumeEngineName;
	}

	public void setVolumeEngineName(String value) {
		volumeEngineName = value;
	}

	/**
	 * The EventMonitorEngine told before and after each action; none when null or empty.
	 */
	public String getEventMonitorEngineName() {
		return eventMonitorEngineName;
	}

	public void setEventMonitorEngineName(String value) {
		eventMonitorEngineName = value;
	}

	/**
	 * The SimpleDateFormat pattern of %date% tags.
	 */
	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String value) {
		dateFormat = value;
	}

	/**
	 * The SimpleDateFormat pattern of %datetime% and %timestamp% tags.
	 */
	public String getTimestampFormat() {
		return timestampFormat;
	}

	public void setTimestampFormat(String value) {
		timestampFormat = value;
	}

	/**
	 * The login id of the user who is the system administrator.
	 */
	public String getSystemAdminLoginId() {
		return systemAdminLoginId;
	}

	public void setSystemAdminLoginId(String value) {
		systemAdminLoginId = value;
	}

	/**
	 * Whether images that viewers cannot show are saved as PNG.
	 */
	public boolean getConvertUnsupportedImageFormats() {
		return convertUnsupportedImageFormats;
	}

	public void setConvertUnsupportedImageFormats(boolean value) {
		convertUnsupportedImageFormats = value;
	}
}
