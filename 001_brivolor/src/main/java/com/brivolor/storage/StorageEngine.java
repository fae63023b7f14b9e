/*
 * Keeps a hierarchy of folders and files, their keyword values, folder types, dynamic names,
 * versions and users in es_* tables of a DatabaseEngine, and keeps file bytes in a VolumeEngine;
 * both engines are found by name through EngineRegistry from the StorageEngineInitializer
 * properties. initializeCallback starts or creates the database engine and creates the tables, so
 * the other methods assume both exist. Reads turn ValueSet rows into Hierarchy objects; most saves
 * go through saveRow, which inserts or updates by id and stamps the times. File and folder saves,
 * and file reads, are bracketed by before and after calls to the event monitor engine when one is
 * named. Search turns a SearchGroup into a parameterized WHERE clause, and synchronization copies
 * changed rows from a RemoteStorageEngine.
 */
package com.brivolor.storage;

import com.brivolor.data.Conjunction;
import com.brivolor.data.DatabaseEngine;
import com.brivolor.data.EmptyId;
import com.brivolor.data.FieldType;
import com.brivolor.data.GUIDId;
import com.brivolor.data.Id;
import com.brivolor.data.IntValue;
import com.brivolor.data.InternalDatabaseEngine;
import com.brivolor.data.MD5SumUtility;
import com.brivolor.data.ObjectType;
import com.brivolor.data.OperatorType;
import com.brivolor.data.SearchCriteria;
import com.brivolor.data.SearchGroup;
import com.brivolor.data.SearchParameter;
import com.brivolor.data.StringValue;
import com.brivolor.data.TimestampValue;
import com.brivolor.data.Value;
import com.brivolor.data.ValueSet;
import com.brivolor.distributed.DistributedEngine;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.hierarchy.HierarchyDynamicName;
import com.brivolor.hierarchy.HierarchyDynamicNameField;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchyFolderType;
import com.brivolor.hierarchy.HierarchyKeywordType;
import com.brivolor.hierarchy.HierarchyKeywordValue;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.hierarchy.HierarchySecurityUser;
import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.ImageUtility;
import com.brivolor.imaging.JAIDecoderUtility;
import com.brivolor.imaging.JAIEncoderUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.EncryptionUtility;

import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The engine that keeps the hierarchy of folders and files in its database tables and their bytes
 * in volume engines.
 */
public class StorageEngine extends DistributedEngine {

	// The save option that lets an encrypted file take a new password without the old one.
	private static final String REENCRYPT = "reencrypt";
	/**
	 * Option key: when present, saveFile still runs the before action but skips the after action.
	 * Options are tested with containsKey, so any value works.
	 */
	private static final String SKIP_AFTER_ACTION = "skip afteraction";
	/**
	 * Option key: when present, saveFile passes the bytes through toViewerFormat before they are
	 * hashed, encrypted and stored.
	 */
	private static final String CONVERT_FORMATS = "convert unsupported image viewer formats";

	// The tables of the hierarchy, created by createTables in this order.
	private static final String[] TABLES = {
		"CREATE CACHED TABLE es_folderType (id char(36) primary key,name varchar(255),captureUse int,indexUse int,createTime timestamp,lastUpdateTime datetime)",
		"CREATE CACHED TABLE es_keywordType (id char(36) primary key,name varchar(255),valueType int,createTime timestamp,lastUpdateTime datetime)",
		"CREATE CACHED TABLE es_keywordLinkType (id char(36) primary key,folderTypeId char(36),keywordTypeId char(36),createTime timestamp,lastUpdateTime datetime)",
		"CREATE CACHED TABLE es_dynamicName (id char(36) primary key,name varchar(255),createTime timestamp,lastUpdateTime datetime)",
		"CREATE CACHED TABLE es_dynamicNameField (id char(36) primary key,dynamicNameId char(36),keywordTypeId char(36),fieldValue varchar(255),sequence int,createTime timestamp,lastUpdateTime datetime)",
		"CREATE CACHED TABLE es_folderTypeDynamicName (id char(36) primary key,folderTypeId char(36),dynamicNameId char(36),createTime timestamp,lastUpdateTime datetime)",
		"CREATE CACHED TABLE es_folder (id char(36) primary key,parentId char(36),name varchar(255),typeId char(36),text longvarchar,createTime timestamp,lastUpdateTime datetime)",
		"CREATE CACHED TABLE es_file (id char(36) primary key,parentId char(36),name varchar(255),originalFileName varchar(255),versionName varchar(255),volumeId varchar(255),encrypted int,byteHash varchar(32),text longvarchar,createTime timestamp,lastUpdateTime datetime)",
		"CREATE CACHED TABLE es_version (id char(36) primary key,fileId char(36),versionName varchar(255),volumeId varchar(255),encrypted int,byteHash varchar(32),createTime timestamp,lastUpdateTime datetime)",
		"CREATE CACHED TABLE es_keywordValue (id char(36) primary key,objectId char(36),keywordTypeId char(36),parentId char(36),stringValue varchar(1024),createTime timestamp,lastUpdateTime datetime)",
		"CREATE CACHED TABLE es_user (id char(36) primary key,loginId varchar(255),name varchar(255),password varchar(32),createTime timestamp,lastUpdateTime datetime)"
	};

	/**
	 * INDEXES[i] belongs to TABLES[i]; createTables runs them as pairs, so both arrays must keep
	 * the same length and order.
	 */
	private static final String[] INDEXES = {
		"CREATE INDEX folderTypeIndex1 on es_folderType(name)",
		"CREATE INDEX keywordTypeIndex1 on es_keywordType(name)",
		"CREATE INDEX keywordLinkTypeIndex1 on es_keywordLinkType(folderTypeId)",
		"CREATE INDEX dynamicNameIndex1 on es_dynamicName(name)",
		"CREATE INDEX dynamicNameFieldIndex1 on es_dynamicNameField(dynamicNameId)",
		"CREATE INDEX folderTypeDynamicNameIndex1 on es_folderTypeDynamicName(folderTypeId)",
		"CREATE INDEX folderIndex1 on es_folder(parentId)",
		"CREATE INDEX fileIndex1 on es_file(parentId)",
		"CREATE INDEX versionIndex1 on es_version(fileId)",
		"CREATE INDEX keywordValueIndex1 on es_keywordValue(objectId)",
		"CREATE INDEX userIndex1 on es_user(loginId)"
	};

	/**
	 * Package-visible; getDatabaseEngine overwrites it with a fresh registry lookup on every call.
	 */
	DatabaseEngine databaseEngine = null;

	/**
	 * Needed by the framework, do not call directly.
	 */
	public StorageEngine() {
	}

	public StorageEngine(String name) throws InitializeException {
		super(name);
	}

	/**
	 * Adds the lastUpdateTime column to a table made before the column existed; a column that is
	 * already there is left as it is.
	 */
	public static void addLastUpdateTimeColumn(DatabaseEngine de, String table) throws DataResourceException {
		// The ALTER fails when the column exists. Only that failure, as DatabaseEngine recognizes
		// it, is ignored; a failure with a null message is rethrown.
		try {
			de.execute("ALTER TABLE " + table + " ADD COLUMN lastUpdateTime datetime NULL", false);
		} catch (DataResourceException dre) {
			String msg = dre.getMessage();
			if (msg == null || !DatabaseEngine.isColumnExistsMessage(msg)) {
				throw dre;
			}
		}
	}

	/**
	 * Order matters. The database engine must be registered before createTables, because every
	 * table call looks it up by name. The volume engine is fetched only after the storage tables
	 * exist, and it is written as a database volume engine when it has no XML.
	 */
	protected void initializeCallback() throws InitializeException {
		try {
			if (EngineRegistry.getEngine(getDatabaseEngineName()) == null) {
				try {
					XMLEngine.startEngineFromXML(getDatabaseEngineName());
				} catch (InitializeException ie) {
					// As the database volume engine does, a database engine that cannot be started
					// from XML is created as an internal database engine of that name.
					log("Database engine '" + getDatabaseEngineName() + "' does not exist.  Creating as Internal Database Engine.", "warning");
					new InternalDatabaseEngine(getDatabaseEngineName());
				}
			}
			createTables();
			VolumeEngine ve = getVolumeEngine(getVolumeEngineName());
			// A database volume engine keeps bytes in tables of its own, so those tables are
			// created here as well.
			if (ve instanceof DatabaseVolumeEngine) {
				((DatabaseVolumeEngine)ve).createTables();
			}
		} catch (DataResourceException dre) {
			// Database failures during start are rethrown as InitializeException, keeping the
			// cause.
			throw new InitializeException(dre.getMessage(), dre);
		}
	}

	protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException {
		return new StorageEngineInitializer(name);
	}

	/**
	 * Encodes the default properties of a fresh, unnamed engine as XML, or returns null when
	 * building or encoding them fails.
	 */
	public static String getStaticInitializerString() {
		try {
			EngineInitializer ei = new StorageEngine().getDefaultEngineInitializer();
			return XMLUtility.encode(ei);
		} catch (BaseException ie) {
			return null;
		}
	}

	private StorageEngineInitializer getStorageProperties() {
		// Assumes the engine's properties are a StorageEngineInitializer, as
		// getDefaultEngineInitializer supplies; properties of any other class throw
		// ClassCastException here.
		return (StorageEngineInitializer)getProperties();
	}

	private String getDatabaseEngineName() {
		return getStorageProperties().getDatabaseEngineName();
	}

	private String getVolumeEngineName() {
		return getStorageProperties().getVolumeEngineName();
	}

	public String getDateFormat() {
		return getStorageProperties().getDateFormat();
	}

	public String getTimestampFormat() {
		return getStorageProperties().getTimestampFormat();
	}

	public String getSystemAdminLoginId() {
		return getStorageProperties().getSystemAdminLoginId();
	}

	public boolean getConvertUnsupportedImageFormats() {
		return getStorageProperties().getConvertUnsupportedImageFormats();
	}

	private DatabaseEngine getDatabaseEngine() {
		// Looked up by name on every call instead of reusing the field; a registered engine of
		// another class throws ClassCastException.
		databaseEngine = (DatabaseEngine)EngineRegistry.getEngine(getDatabaseEngineName());
		return databaseEngine;
	}

	/**
	 * The event monitor named in the settings, started from its XML when it is not running; null
	 * when none is named.
	 */
	public EventMonitorEngine getEventMonitorEngine() throws DataResourceException {
		// A null or empty name turns event handling off: beforeAction and afterAction then do
		// nothing.
		String name = getStorageProperties().getEventMonitorEngineName();
		if (name == null || name.length() <= 0) {
			return null;
		}
		Engine e = EngineRegistry.getEngine(name);
		// An engine that is registered but not available is also started again from its XML.
		if (e == null || !e.isAvailable()) {
			try {
				e = XMLEngine.startEngineFromXML(name);
			} catch (InitializeException ie) {
				throw new DataResourceException(ie.getMessage(), ie);
			}
		}
		// Covers both a registered engine of another class and whatever startEngineFromXML
		// returned.
		if (!(e instanceof EventMonitorEngine)) {
			throw new DataResourceException("'" + name + "' is not an Event Monitor Engine.");
		}
		return (EventMonitorEngine)e;
	}

	/**
	 * The monitor is looked up on every action, so any save or read may be the call that starts it
	 * from XML.
	 */
	private void beforeAction(String action, Object source) throws DataResourceException {
		EventMonitorEngine eme = getEventMonitorEngine();
		if (eme != null) {
			eme.beforeAction(action, source);
		}
	}

	private void afterAction(String action, Object source) throws DataResourceException {
		EventMonitorEngine eme = getEventMonitorEngine();
		if (eme != null) {
			eme.afterAction(action, source);
		}
	}

	/**
	 * The volume engine of that name; one that has no XML yet is written as a database volume
	 * engine that keeps its bytes in this engine's database.
	 */
	private VolumeEngine getVolumeEngine(String name) throws DataResourceException {
		// Without a volume name no bytes can be stored or read, so this fails at once.
		if (name == null || name.length() <= 0) {
			throw new DataResourceException("A volume engine name must be set in the StorageEngine '" + getName() + "'.");
		}
		Engine e = EngineRegistry.getEngine(name);
		try {
			if (e == null || !e.isAvailable()) {
				// XML is written only when none exists: a DatabaseVolumeEngine that stores bytes
				// through this engine's database engine. Existing XML is started as it is.
				if (!XMLEngine.getEngineXMLExists(name)) {
					DatabaseVolumeEngineInitializer dvei = new DatabaseVolumeEngineInitializer(name);
					dvei.setDatabaseEngineName(getDatabaseEngineName());
					XMLEngine.writeEngineInitializer(name, dvei);
				}
				e = XMLEngine.startEngineFromXML(name);
			}
		} catch (InitializeException ie) {
			throw new DataResourceException(ie.getMessage(), ie);
		}
		if (!(e instanceof VolumeEngine)) {
			throw new DataResourceException("'" + name + "' is not a Volume Engine.");
		}
		return (VolumeEngine)e;
	}

	/**
	 * Creates the es_* tables of the hierarchy; a table that already exists is given the
	 * lastUpdateTime column when it lacks it.
	 */
	public void createTables() throws DataResourceException {
		// When CREATE TABLE fails because the table exists, the paired index statement is not run
		// for that table; the table only gets the lastUpdateTime column added.
		for (int i = 0; i < TABLES.length; i++) {
			try {
				getDatabaseEngine().execute(TABLES[i], false, false);
				getDatabaseEngine().execute(INDEXES[i], false, false);
			} catch (DataResourceException t) {
				if (DatabaseEngine.isTableExistsMessage(t.getMessage())) {
					// The table name is the text between the fixed prefix and " (": for the first
					// entry it is es_folderType.
					String table = TABLES[i].substring("CREATE CACHED TABLE ".length(), TABLES[i].indexOf(" ("));
					addLastUpdateTimeColumn(getDatabaseEngine(), table);
				} else {
					throw t;
				}
			}
		}
	}

	// SQL helpers; every value goes in as a parameter.

	private ValueSet[] query(String sql, Value[] values) throws DataResourceException {
		// query and update differ only in the last execute flag: query passes true and returns the
		// rows, update passes false and drops any result.
		return getDatabaseEngine().execute(sql, values, true);
	}

	private void update(String sql, Value[] values) throws DataResourceException {
		getDatabaseEngine().execute(sql, values, false);
	}

	private static StringValue sv(String value) {
		return new StringValue(value);
	}

	private static TimestampValue now() {
		return new TimestampValue(DatabaseEngine.getCurrentTime());
	}

	/**
	 * Returns null for a missing column, a null string or a null timestamp. Strings are trimmed,
	 * and other values are printed with toString.
	 */
	private static String str(ValueSet vs, String column) {
		Value v = vs.getValue(column);
		if (v == null) {
			return null;
		}
		if (v instanceof StringValue) {
			String s = ((StringValue)v).getValue();
			return s == null ? null : s.trim();
		}
		if (v instanceof TimestampValue && ((TimestampValue)v).getValue() == null) {
			return null;
		}
		return v.toString();
	}

	/**
	 * The MD5 sum as MD5SumUtility prints it, the same value stored in the varchar(32) byteHash
	 * and password columns; any failure becomes a DataResourceException.
	 */
	private static String sum(byte[] bytes) throws DataResourceException {
		try {
			return MD5SumUtility.getSum(bytes);
		} catch (Exception e) {
			throw new DataResourceException(e.getMessage(), e);
		}
	}

	/**
	 * Returns zero for a missing or non-integer value, so a flag such as encrypted reads as off in
	 * that case.
	 */
	private static int num(ValueSet vs, String column) {
		Value v = vs.getValue(column);
		return v instanceof IntValue ? ((IntValue)v).getValue() : 0;
	}

	/**
	 * An id counts as unsaved when it is null, an EmptyId, or prints as empty or "null"; such
	 * objects get a new GUID when they are saved.
	 */
	private static boolean isNewId(Id id) {
		return id == null || id instanceof EmptyId || id.toString() == null || id.toString().length() <= 0 || id.toString().equals("null");
	}

	/**
	 * Null for a null object or an unsaved one. Save methods treat null as "generate a new id",
	 * and in column values it becomes SQL NULL.
	 */
	private static String idOf(HierarchyObject ho) {
		return ho == null || isNewId(ho.getId()) ? null : ho.getId().toString();
	}

	/**
	 * Case-insensitive lookup; whenNull decides what a null list means. With a null list getFile
	 * loads text but not bytes or versions; an empty array names no optional field.
	 */
	private static boolean hasField(String[] fields, String name, boolean whenNull) {
		if (fields == null) {
			return whenNull;
		}
		for (int i = 0; i < fields.length; i++) {
			if (name.equalsIgnoreCase(fields[i])) {
				return true;
			}
		}
		return false;
	}

	private boolean exists(String table, String id) throws DataResourceException {
		// A null id is never found, so saveRow inserts a row in that case.
		return id != null && query("SELECT id FROM " + table + " WHERE id=?", new Value[] {sv(id)}).length > 0;
	}

	/**
	 * Inserts the row when the id is new to the table, else updates it. The columns come with
	 * their values; createTime is set on insert and lastUpdateTime on both.
	 */
	private void saveRow(String table, String id, String[] columns, Value[] values) throws DataResourceException {
		// Update builds "cols=?,...,lastUpdateTime=? WHERE id=?" with the values plus time and id.
		// Insert builds the columns followed by id, createTime and lastUpdateTime. For example,
		// columns {name} with a new id give INSERT INTO t (name,id,createTime,lastUpdateTime)
		// VALUES (?,?,?,?).
		StringBuilder sb = new StringBuilder();
		// Sized for the insert case; the update branch replaces it with a copy two slots longer.
		Value[] all = Arrays.copyOf(values, values.length + 3);
		if (exists(table, id)) {
			sb.append("UPDATE ").append(table).append(" SET ");
			for (int i = 0; i < columns.length; i++) {
				sb.append(columns[i]).append("=?,");
			}
			sb.append("lastUpdateTime=? WHERE id=?");
			all = Arrays.copyOf(values, values.length + 2);
			all[values.length] = now();
			all[values.length + 1] = sv(id);
		} else {
			sb.append("INSERT INTO ").append(table).append(" (");
			for (int i = 0; i < columns.length; i++) {
				sb.append(columns[i]).append(",");
			}
			sb.append("id,createTime,lastUpdateTime) VALUES (");
			for (int i = 0; i < columns.length; i++) {
				sb.append("?,");
			}
			sb.append("?,?,?)");
			all[values.length] = sv(id);
			all[values.length + 1] = now();
			// createTime and lastUpdateTime share one Value, so a newly inserted row has equal
			// times.
			all[values.length + 2] = all[values.length + 1];
		}
		update(sb.toString(), all);
	}

	// Objects

	/**
	 * The file, folder, folder type or keyword type with that id, or null when there is none.
	 */
	public HierarchyObject getObject(String id) throws DataResourceException {
		// Tables are tried in order file, folder, folder type, keyword type, and the first one
		// holding the id wins. The file lookup runs with empty fields, so it loads no text, bytes
		// or parent and sends no events.
		Id gid = new GUIDId(id);
		HierarchyObject ho = getFile(gid, new String[0], false, null, false, false, false);
		if (ho == null) {
			ho = getFolder(gid, null, false, false);
		}
		if (ho == null) {
			ho = getFolderType(gid, null, true, true);
		}
		if (ho == null) {
			ValueSet[] vs = query("SELECT * FROM es_keywordType WHERE id=?", new Value[] {sv(id)});
			ho = vs.length > 0 ? toKeywordType(vs[0]) : null;
		}
		return ho;
	}

	/**
	 * Saves a file, folder, folder type, keyword type or user and returns it with its id.
	 */
	public HierarchyObject saveObject(HierarchyObject ho) throws DataResourceException {
		// Only these five classes are saved; anything else, including null, is refused, and the
		// message shows the class name, or null for a null object.
		if (ho instanceof HierarchyFile) {
			return saveFile((HierarchyFile)ho);
		} else if (ho instanceof HierarchyFolder) {
			return saveFolder((HierarchyFolder)ho);
		} else if (ho instanceof HierarchyFolderType) {
			return saveFolderType((HierarchyFolderType)ho);
		} else if (ho instanceof HierarchyKeywordType) {
			return saveKeywordType((HierarchyKeywordType)ho);
		} else if (ho instanceof HierarchySecurityUser) {
			return saveUser((HierarchySecurityUser)ho);
		}
		throw new DataResourceException("The StorageEngine doesn't know how to save objects of type '" + (ho == null ? null : ho.getClass().getName()) + "'.");
	}

	/**
	 * Stores the text of a file or folder (such as text read from its image); null clears it.
	 */
	public void saveObjectText(Id id, String text) throws DataResourceException {
		// The values match the SET order: text, time, then the id for the WHERE.
		if (id == null) {
			throw new DataResourceException("A valid id must be supplied to save the text of an object.");
		}
		Value[] vals = {sv(text), now(), sv(id.toString())};
		// An id missing from es_file is taken to be a folder; when it is in neither table, the
		// UPDATE matches no row and nothing changes.
		if (exists("es_file", id.toString())) {
			update("UPDATE es_file SET text=?,lastUpdateTime=? WHERE id=?", vals);
		} else {
			update("UPDATE es_folder SET text=?,lastUpdateTime=? WHERE id=?", vals);
		}
	}

	// Files

	public HierarchyFile getFile(Id id) throws DataResourceException {
		return getFile(id, null);
	}

	public HierarchyFile getFile(String id, String[] fields) throws DataResourceException {
		return getFile(new GUIDId(id), fields);
	}

	/**
	 * The file with its keyword values, its parent and, when named in the fields, its "bytes",
	 * "text" (loaded when fields is null) and "versions".
	 */
	public HierarchyFile getFile(Id id, String[] fields) throws DataResourceException {
		// Bytes and versions are loaded only when named; the parent is always loaded and events
		// always run.
		return getFile(id, fields, hasField(fields, "bytes", false), null, hasField(fields, "versions", false), true, true);
	}

	/**
	 * The file with that id, or null. Bytes are loaded when getBytes is set, decrypted with the
	 * password when one is given; versions become the children of the file; the parent folder is
	 * loaded when getParent is set; the getFile action is told to the event monitor when doEvents
	 * is set.
	 */
	public HierarchyFile getFile(Id id, String[] fields, boolean getBytes, String password, boolean getVersions, boolean getParent, boolean doEvents) throws DataResourceException {
		if (id == null) {
			throw new DataResourceException("A valid id must be supplied to obtain a file.");
		}
		if (doEvents) {
			// The before action gets a bare file holding only the id, because nothing has been
			// loaded yet.
			beforeAction("getFile", new HierarchyFile(new GUIDId(id.toString())));
		}
		ValueSet[] vs = query("SELECT * FROM es_file WHERE id=?", new Value[] {sv(id.toString())});
		// A missing row returns here, so the monitor sees the before action but no after action.
		if (vs.length <= 0) {
			return null;
		}
		HierarchyFile hf = new HierarchyFile(new GUIDId(str(vs[0], "id")), str(vs[0], "name"));
		hf.setOriginalFileName(str(vs[0], "originalFileName"));
		hf.setVersionName(str(vs[0], "versionName"));
		hf.setVolumeId(str(vs[0], "volumeId"));
		// encrypted is stored as 1 or 0; any other value reads as false.
		hf.setEncrypted(num(vs[0], "encrypted") == 1);
		hf.setByteHash(str(vs[0], "byteHash"));
		hf.setCreateTime(str(vs[0], "createTime"));
		hf.setLastUpdateTime(str(vs[0], "lastUpdateTime"));
		if (hasField(fields, "text", true)) {
			hf.setText(str(vs[0], "text"));
		}
		String parentId = str(vs[0], "parentId");
		if (parentId != null) {
			// Without getParent, or when the parent row is gone, the parent is a bare folder
			// holding only its id.
			HierarchyFolder par = getParent ? getFolder(new GUIDId(parentId), new String[0], false, false) : null;
			hf.setParent(par != null ? par : new HierarchyFolder(new GUIDId(parentId)));
		}
		hf.setKeywordValues(getKeywordValues(hf.getId().toString()));
		if (getBytes) {
			// With a password the bytes come back decrypted and checked against byteHash; without
			// one they come back as stored.
			hf.setBytes(password == null ? getFileBytes(hf.getId().toString()) : getFileBytes(hf.getId().toString(), password));
		}
		if (getVersions) {
			ValueSet[] vers = query("SELECT * FROM es_version WHERE fileId=? ORDER BY createTime", new Value[] {sv(hf.getId().toString())});
			for (int i = 0; i < vers.length; i++) {
				// Each version becomes a child file named by its versionName, in createTime order,
				// without bytes.
				HierarchyFile ver = new HierarchyFile(new GUIDId(str(vers[i], "id")), str(vers[i], "versionName"), hf);
				ver.setVersionName(str(vers[i], "versionName"));
				ver.setCreateTime(str(vers[i], "createTime"));
				hf.addChild(ver);
			}
		}
		if (doEvents) {
			afterAction("getFile", hf);
		}
		return hf;
	}

	/**
	 * The bytes of a file, or of one of its versions, as they are stored: encrypted when the file
	 * is encrypted.
	 */
	public byte[] getFileBytes(String id) throws DataResourceException {
		// File ids are tried first, then version ids; keepVersion stores version bytes under the
		// version's own id.
		ValueSet[] vs = query("SELECT volumeId FROM es_file WHERE id=?", new Value[] {sv(id)});
		if (vs.length <= 0) {
			vs = query("SELECT volumeId FROM es_version WHERE id=?", new Value[] {sv(id)});
		}
		if (vs.length <= 0) {
			throw new DataResourceException("There is no file with the id of '" + id + "'.");
		}
		String volume = str(vs[0], "volumeId");
		// A row without a volumeId has no stored bytes, and the result is null.
		if (volume == null) {
			return null;
		}
		return getVolumeEngine(volume).getBytes("", new GUIDId(id), 0L, 0L);
	}

	/**
	 * The plain bytes of an encrypted file; a password that does not give back the bytes that were
	 * saved is refused.
	 */
	public byte[] getFileBytes(String id, String password) throws DataResourceException {
		// When the bytes are not encrypted they are returned as they are, and the password is not
		// used.
		byte[] bs = getFileBytes(id);
		if (bs == null || !isEncrypted(new GUIDId(id))) {
			return bs;
		}
		// The UNION covers both file and version ids. byteHash is the sum of the plain bytes,
		// because saveFile computes it before encrypting.
		ValueSet[] vs = query("SELECT byteHash FROM es_file WHERE id=? UNION SELECT byteHash FROM es_version WHERE id=?", new Value[] {sv(id), sv(id)});
		try {
			// A decryption error is treated the same as a wrong password instead of being passed
			// on.
			bs = EncryptionUtility.decryptData(bs, password);
		} catch (DataResourceException dre) {
			bs = null;
		}
		// A password passes only if decryption gives bytes whose MD5 sum equals byteHash. A wrong
		// password that still decrypts to some bytes fails here on the sum.
		if (bs == null || vs.length <= 0 || !sum(bs).equals(str(vs[0], "byteHash"))) {
			throw new DataResourceException("The password given for the file with the id of '" + id + "' is not correct.");
		}
		return bs;
	}

	public boolean isEncrypted(Id id) throws DataResourceException {
		ValueSet[] vs = query("SELECT encrypted FROM es_file WHERE id=? UNION SELECT encrypted FROM es_version WHERE id=?", new Value[] {sv(id.toString()), sv(id.toString())});
		return vs.length > 0 && num(vs[0], "encrypted") == 1;
	}

	/**
	 * Stores the bytes of an encrypted file decrypted with the password.
	 */
	public void decryptFile(String id, String password) throws DataResourceException {
		// A wrong password throws here, before anything is written. The plain bytes go back under
		// the same id in the file's current volume, and only then is the flag cleared; byteHash
		// stays valid because it is the sum of the plain bytes.
		byte[] bs = getFileBytes(id, password);
		ValueSet[] vs = query("SELECT volumeId FROM es_file WHERE id=?", new Value[] {sv(id)});
		String volume = str(vs[0], "volumeId");
		getVolumeEngine(volume).saveBytes("", new GUIDId(id), bs);
		update("UPDATE es_file SET encrypted=?,lastUpdateTime=? WHERE id=?", new Value[] {new IntValue(0), now(), sv(id)});
	}

	public HierarchyFile saveFile(HierarchyFile hf) throws DataResourceException {
		return saveFile(hf, null, false);
	}

	public HierarchyFile saveFile(HierarchyFile hf, boolean skipEvents) throws DataResourceException {
		return saveFile(hf, null, skipEvents);
	}

	/**
	 * Saves the file and, when it carries bytes, its bytes to the volume engine. Options: "reencrypt"
	 * lets an encrypted file take a new password, "skip afteraction" leaves out the after action,
	 * "convert unsupported image viewer formats" saves such images as PNG.
	 */
	public HierarchyFile saveFile(HierarchyFile hf, HashMap options, boolean skipEvents) throws DataResourceException {
		return saveFile(hf, options, skipEvents, false);
	}

	/**
	 * Replaces the bytes of a file.
	 */
	public void saveFileBytes(String id, byte[] bytes, boolean skipEvents) throws DataResourceException {
		// The file is loaded without bytes, parent, text or events. Only the new bytes are set, so
		// the name, parent and keyword values are written back as they were read.
		HierarchyFile hf = getFile(new GUIDId(id), new String[0], false, null, false, false, false);
		if (hf == null) {
			throw new DataResourceException("There is no file with the id of '" + id + "'.");
		}
		hf.setBytes(bytes);
		saveFile(hf, null, skipEvents, false);
	}

	/**
	 * Keeps the current bytes of the file as a version and saves the new bytes under the version
	 * name given.
	 */
	public void createNewVersionOfFile(String id, String versionName, byte[] bytes, boolean skipEvents) throws DataResourceException {
		HierarchyFile hf = getFile(new GUIDId(id), new String[0], false, null, false, false, false);
		if (hf == null) {
			throw new DataResourceException("There is no file with the id of '" + id + "'.");
		}
		hf.setBytes(bytes);
		hf.setVersionName(versionName);
		// newVersion true makes the private saveFile copy the old bytes into es_version before
		// they are overwritten.
		saveFile(hf, null, skipEvents, true);
	}

	/**
	 * Keeps the event order before action, bytes, row, keyword values, after action; the after
	 * action sees the object with its final id.
	 */
	private HierarchyFile saveFile(HierarchyFile hf, HashMap options, boolean skipEvents, boolean newVersion) throws DataResourceException {
		if (hf == null) {
			throw new DataResourceException("A valid file must be supplied to save.");
		}
		// Options are looked up only by key, and null means no options.
		if (options == null) {
			options = new HashMap();
		}
		if (!skipEvents) {
			beforeAction("saveFile", hf);
		}
		// isNew is decided before a new id is made; a null id never exists, so it counts as new.
		String id = idOf(hf);
		boolean isNew = !exists("es_file", id);
		if (id == null) {
			id = GUIDUtility.generateGUIDString();
		}
		// Without bytes only these four columns change, and the volume, encryption flag and hash
		// of an existing file stay as stored.
		String[] columns = {"parentId", "name", "originalFileName", "versionName"};
		Value[] values = {sv(idOf(hf.getParent())), sv(hf.getName()), sv(hf.getOriginalFileName()), sv(hf.getVersionName())};
		byte[] bytes = hf.getBytes();
		if (bytes != null) {
			// A new file cannot already be encrypted, so no lookup is done for it.
			boolean encrypted = !isNew && isEncrypted(new GUIDId(id));
			String pwd = hf.getEncryptionPassword();
			if (options.containsKey(CONVERT_FORMATS)) {
				bytes = toViewerFormat(bytes, false);
			}
			// Decrypt mode with a password stores the plain bytes and drops the password. An
			// encrypted file without a password is refused. An encrypted file with a password must
			// match the stored bytes unless the reencrypt option is given. Otherwise any password
			// is used to encrypt below.
			if (pwd != null && pwd.length() > 0 && hf.getPasswordModeDecrypt()) {
				bytes = EncryptionUtility.decryptData(bytes, pwd);
				pwd = null;
			} else if (encrypted && (pwd == null || pwd.length() <= 0)) {
				throw new DataResourceException("'" + hf.getName() + "' is encrypted, so its bytes can only be saved with its password.");
			} else if (encrypted && !options.containsKey(REENCRYPT)) {
				// the password must be the one the file was encrypted with
				getFileBytes(id, pwd);
			}
			// Taken before encrypting, so it is the sum of the bytes as supplied after any
			// conversion or decryption; getFileBytes with a password checks against this value.
			String hash = sum(bytes);
			if (pwd != null && pwd.length() > 0) {
				bytes = EncryptionUtility.encryptData(bytes, pwd);
			}
			// Bytes go to the volume named in the properties at the time of the save, which may
			// differ from the file's earlier volumeId; the volumeId column is rewritten below.
			String volume = getVolumeEngineName();
			// The old bytes are copied to a version before saveBytes overwrites them under the
			// same id; a new file has nothing to keep.
			if (newVersion && !isNew) {
				keepVersion(id);
			}
			getVolumeEngine(volume).saveBytes("", new GUIDId(id), bytes);
			columns = new String[] {"parentId", "name", "originalFileName", "versionName", "volumeId", "encrypted", "byteHash"};
			// values[0..3] are reused so the first four columns keep their order; encrypted is 1
			// only when a non-empty password is still set.
			values = new Value[] {values[0], values[1], values[2], values[3], sv(volume), new IntValue(pwd != null && pwd.length() > 0 ? 1 : 0), sv(hash)};
			hf.setVolumeId(volume);
			hf.setByteHash(hash);
			hf.setEncrypted(pwd != null && pwd.length() > 0);
		}
		// The row is written after the bytes, so a failing volume save leaves the row as it was.
		saveRow("es_file", id, columns, values);
		hf.setId(new GUIDId(id));
		// Null keyword values leave the stored ones alone; a non-null array, even an empty one,
		// replaces them all.
		if (hf.getKeywordValues() != null) {
			saveKeywordValues(id, hf.getKeywordValues());
		}
		if (!skipEvents && !options.containsKey(SKIP_AFTER_ACTION)) {
			afterAction("saveFile", hf);
		}
		return hf;
	}

	/**
	 * Copies the stored bytes and fields of a file into a new es_version row.
	 */
	private void keepVersion(String fileId) throws DataResourceException {
		// Called only for an existing file, so vs[0] is present. The bytes are copied as stored,
		// still encrypted if the file was, so the version keeps the file's old hash and encrypted
		// flag under a new GUID.
		ValueSet[] vs = query("SELECT * FROM es_file WHERE id=?", new Value[] {sv(fileId)});
		String volume = str(vs[0], "volumeId");
		String versionId = GUIDUtility.generateGUIDString();
		if (volume != null) {
			getVolumeEngine(volume).saveBytes("", new GUIDId(versionId), getFileBytes(fileId));
		}
		saveRow("es_version", versionId, new String[] {"fileId", "versionName", "volumeId", "encrypted", "byteHash"},
			new Value[] {sv(fileId), sv(str(vs[0], "versionName")), sv(volume), new IntValue(num(vs[0], "encrypted")), sv(str(vs[0], "byteHash"))});
	}

	/**
	 * JPEG, PNG and GIF are the formats returned without conversion.
	 */
	private static boolean isViewerFormat(ImageFormat f) {
		return f == ImageFormat.JPEG || f == ImageFormat.PNG || f == ImageFormat.GIF;
	}

	/**
	 * Images that viewers cannot show (TIFF of one page, BMP, JPEG 2000...) as PNG; other bytes
	 * as they are, or refused when an image is required.
	 */
	private static byte[] toViewerFormat(byte[] bytes, boolean imageRequired) throws DataResourceException {
		// && binds tighter than ||, so the bytes are kept for a viewer format, for PDF, or for a
		// TIFF of more than one page. Everything else is re-encoded as PNG. Any error, in
		// detection or encoding, returns the bytes unchanged unless an image is required.
		try {
			ImageFormat f = JAIDecoderUtility.getImageFormat(bytes);
			if (isViewerFormat(f) || f == ImageFormat.PDF || f == ImageFormat.TIFF && ImageUtility.getTIFFNumPages(bytes) > 1) {
				return bytes;
			}
			return JAIEncoderUtility.encode(bytes, ImageFormat.PNG);
		} catch (Exception e) {
			if (imageRequired) {
				throw new DataResourceException("The file is not an image: " + e.getMessage(), e);
			}
			return bytes;
		}
	}

	/**
	 * The bytes of a file scaled to fit in maxPixels (when it is a number above 0) and encoded in
	 * its own format, or as PNG when viewers cannot show that format.
	 */
	public byte[] getEncodedFileScaledAsByteArray(String id, String maxPixels) throws DataResourceException {
		return getEncodedFileScaledAsByteArray(id, maxPixels, null);
	}

	public byte[] getEncodedFileScaledAsByteArray(String id, String maxPixels, String password) throws DataResourceException {
		// With a password the file is checked and decrypted first; without one, encrypted bytes
		// are passed to the image code as they are stored.
		byte[] bytes = password == null ? getFileBytes(id) : getFileBytes(id, password);
		if (bytes == null) {
			return null;
		}
		// A null or blank maxPixels means no scaling.
		int max = 0;
		if (maxPixels != null && maxPixels.trim().length() > 0) {
			try {
				max = Integer.parseInt(maxPixels.trim());
			} catch (NumberFormatException nfe) {
				throw new DataResourceException("The maximum number of pixels '" + maxPixels + "' is not a number.");
			}
		}
		try {
			ImageFormat f = JAIDecoderUtility.getImageFormat(bytes);
			// Without scaling, a viewer format is returned as stored and other formats go through
			// toViewerFormat, which throws for non-images. With maxPixels 200, a BMP is made into
			// a thumbnail and encoded as PNG, while a JPEG stays JPEG.
			if (max <= 0) {
				return isViewerFormat(f) ? bytes : toViewerFormat(bytes, true);
			}
			BufferedImage bi = ImageUtility.makeThumbnail(max, JAIDecoderUtility.decodeAsBuffered(bytes));
			return JAIEncoderUtility.encode(bi, isViewerFormat(f) ? f : ImageFormat.PNG);
		} catch (DataResourceException dre) {
			throw dre;
		} catch (Exception e) {
			throw new DataResourceException("The file with the id of '" + id + "' is not an image: " + e.getMessage(), e);
		}
	}

	// Folders and folder types

	/**
	 * The folder with that id, with its folder type and keyword values, or null. Its "text" is
	 * loaded when named in the fields or fields is null; getChildren adds its folders and files by
	 * id and name; getParent loads the parent folder.
	 */
	public HierarchyFolder getFolder(Id id, String[] fields, boolean getChildren, boolean getParent) throws DataResourceException {
		if (id == null) {
			throw new DataResourceException("A valid id must be supplied to obtain a folder.");
		}
		ValueSet[] vs = query("SELECT * FROM es_folder WHERE id=?", new Value[] {sv(id.toString())});
		return vs.length > 0 ? toFolder(vs[0], fields, getChildren, getParent) : null;
	}

	/**
	 * The first folder with that name, ignoring case, or null.
	 */
	public HierarchyFolder getFolderByName(String name, String[] fields, boolean getChildren, boolean getParent) throws DataResourceException {
		// Oldest first, so among folders whose names differ only in case, the earliest created is
		// returned.
		ValueSet[] vs = query("SELECT * FROM es_folder WHERE LOWER(name)=LOWER(?) ORDER BY createTime", new Value[] {sv(name)});
		return vs.length > 0 ? toFolder(vs[0], fields, getChildren, getParent) : null;
	}

	private HierarchyFolder toFolder(ValueSet vs, String[] fields, boolean getChildren, boolean getParent) throws DataResourceException {
		HierarchyFolder hf = new HierarchyFolder(new GUIDId(str(vs, "id")), str(vs, "name"));
		hf.setCreateTime(str(vs, "createTime"));
		hf.setLastUpdateTime(str(vs, "lastUpdateTime"));
		if (hasField(fields, "text", true)) {
			hf.setText(str(vs, "text"));
		}
		String typeId = str(vs, "typeId");
		if (typeId != null) {
			// The folder type is loaded without keyword types or dynamic name; a missing type row
			// leaves a bare type holding only its id.
			HierarchyFolderType hft = getFolderType(new GUIDId(typeId), null, false, false);
			hf.setFolderType(hft != null ? hft : new HierarchyFolderType(new GUIDId(typeId)));
		}
		String parentId = str(vs, "parentId");
		if (parentId != null) {
			HierarchyFolder par = getParent ? getFolder(new GUIDId(parentId), new String[0], false, false) : null;
			hf.setParent(par != null ? par : new HierarchyFolder(new GUIDId(parentId)));
		}
		hf.setKeywordValues(getKeywordValues(hf.getId().toString()));
		if (getChildren) {
			Value[] pid = {sv(hf.getId().toString())};
			// Children are bare objects with only id and name: folders first, then files, each
			// group ordered by name.
			ValueSet[] cs = query("SELECT id,name FROM es_folder WHERE parentId=? ORDER BY name", pid);
			for (int i = 0; i < cs.length; i++) {
				hf.addChild(new HierarchyFolder(new GUIDId(str(cs[i], "id")), str(cs[i], "name"), hf));
			}
			cs = query("SELECT id,name FROM es_file WHERE parentId=? ORDER BY name", pid);
			for (int i = 0; i < cs.length; i++) {
				hf.addChild(new HierarchyFile(new GUIDId(str(cs[i], "id")), str(cs[i], "name"), hf));
			}
		}
		return hf;
	}

	/**
	 * Saves the folder with its keyword values and returns it with its id.
	 */
	public HierarchyFolder saveFolder(HierarchyFolder hf) throws DataResourceException {
		if (hf == null) {
			throw new DataResourceException("A valid folder must be supplied to save.");
		}
		// Folder saves always send both actions; there is no option to skip them.
		beforeAction("saveFolder", hf);
		String id = idOf(hf);
		if (id == null) {
			id = GUIDUtility.generateGUIDString();
		}
		// A folder type without a saved id stores NULL in typeId; the type itself is not saved
		// here.
		saveRow("es_folder", id, new String[] {"parentId", "name", "typeId"},
			new Value[] {sv(idOf(hf.getParent())), sv(hf.getName()), sv(idOf(hf.getFolderType()))});
		hf.setId(new GUIDId(id));
		if (hf.getKeywordValues() != null) {
			saveKeywordValues(id, hf.getKeywordValues());
		}
		afterAction("saveFolder", hf);
		return hf;
	}

	/**
	 * The folder type with that id, or null, with its keyword types and its dynamic name when
	 * asked for. A folder type has no optional field, so the fields are not read.
	 */
	public HierarchyFolderType getFolderType(Id id, String[] fields, boolean getKeywordTypes, boolean getDynamicName) throws DataResourceException {
		if (id == null) {
			throw new DataResourceException("A valid id must be supplied to obtain a folder type.");
		}
		ValueSet[] vs = query("SELECT * FROM es_folderType WHERE id=?", new Value[] {sv(id.toString())});
		if (vs.length <= 0) {
			return null;
		}
		HierarchyFolderType hft = new HierarchyFolderType(new GUIDId(str(vs[0], "id")), str(vs[0], "name"));
		// captureUse and indexUse are stored as 1 or 0, and any other value reads as false.
		hft.setCaptureUse(num(vs[0], "captureUse") == 1);
		hft.setIndexUse(num(vs[0], "indexUse") == 1);
		hft.setCreateTime(str(vs[0], "createTime"));
		hft.setLastUpdateTime(str(vs[0], "lastUpdateTime"));
		Value[] ftid = {sv(hft.getId().toString())};
		if (getKeywordTypes) {
			// Keyword types come in the order their links were created.
			vs = query("SELECT t.* FROM es_keywordType t, es_keywordLinkType l WHERE l.keywordTypeId=t.id AND l.folderTypeId=? ORDER BY l.createTime", ftid);
			for (int i = 0; i < vs.length; i++) {
				hft.addKeywordType(toKeywordType(vs[i]));
			}
		}
		if (getDynamicName) {
			// Only the first linked dynamic name is used; saveFolderType keeps at most one link
			// per folder type.
			vs = query("SELECT d.* FROM es_dynamicName d, es_folderTypeDynamicName l WHERE l.dynamicNameId=d.id AND l.folderTypeId=?", ftid);
			if (vs.length > 0) {
				HierarchyDynamicName dn = new HierarchyDynamicName(new GUIDId(str(vs[0], "id")), str(vs[0], "name"));
				vs = query("SELECT * FROM es_dynamicNameField WHERE dynamicNameId=? ORDER BY sequence", new Value[] {sv(dn.getId().toString())});
				HierarchyDynamicNameField[] dfs = new HierarchyDynamicNameField[vs.length];
				for (int i = 0; i < vs.length; i++) {
					// A field carries its keyword type only as a bare object holding the id; its
					// name is not loaded.
					dfs[i] = new HierarchyDynamicNameField(new GUIDId(str(vs[i], "id")));
					dfs[i].setValue(str(vs[i], "fieldValue"));
					dfs[i].setSequence(num(vs[i], "sequence"));
					String kt = str(vs[i], "keywordTypeId");
					if (kt != null) {
						dfs[i].setKeywordType(new HierarchyKeywordType(new GUIDId(kt)));
					}
				}
				dn.setFields(dfs);
				hft.setDynamicName(dn);
			}
		}
		return hft;
	}

	/**
	 * Saves the folder type, its links to its keyword types (saving those that are new) and its
	 * dynamic name.
	 */
	private HierarchyFolderType saveFolderType(HierarchyFolderType hft) throws DataResourceException {
		// Folder type saves send no events.
		String id = idOf(hft);
		if (id == null) {
			id = GUIDUtility.generateGUIDString();
		}
		saveRow("es_folderType", id, new String[] {"name", "captureUse", "indexUse"},
			new Value[] {sv(hft.getName()), new IntValue(hft.getCaptureUse() ? 1 : 0), new IntValue(hft.getIndexUse() ? 1 : 0)});
		hft.setId(new GUIDId(id));
		HierarchyKeywordType[] kts = hft.getKeywordTypes();
		// A null keyword type array leaves the links untouched; an array, even an empty one,
		// deletes and rewrites every link of this type.
		if (kts != null) {
			update("DELETE FROM es_keywordLinkType WHERE folderTypeId=?", new Value[] {sv(id)});
			for (int i = 0; i < kts.length; i++) {
				// Keyword types without an id are saved first so the link has an id to point to.
				// Types that already have an id are linked without being saved, so changes to them
				// are not stored here.
				if (idOf(kts[i]) == null) {
					saveKeywordType(kts[i]);
				}
				saveRow("es_keywordLinkType", GUIDUtility.generateGUIDString(), new String[] {"folderTypeId", "keywordTypeId"},
					new Value[] {sv(id), sv(idOf(kts[i]))});
			}
		}
		HierarchyDynamicName dn = hft.getDynamicName();
		if (dn != null) {
			String dnId = idOf(dn);
			if (dnId == null) {
				dnId = GUIDUtility.generateGUIDString();
			}
			saveRow("es_dynamicName", dnId, new String[] {"name"}, new Value[] {sv(dn.getName())});
			dn.setId(new GUIDId(dnId));
			// Fields are deleted and rewritten, so fields dropped from the array disappear, and
			// kept ids are reused through saveRow's insert.
			update("DELETE FROM es_dynamicNameField WHERE dynamicNameId=?", new Value[] {sv(dnId)});
			HierarchyDynamicNameField[] dfs = dn.getFields();
			for (int i = 0; dfs != null && i < dfs.length; i++) {
				String fid = idOf(dfs[i]) == null ? GUIDUtility.generateGUIDString() : idOf(dfs[i]);
				saveRow("es_dynamicNameField", fid, new String[] {"dynamicNameId", "keywordTypeId", "fieldValue", "sequence"},
					new Value[] {sv(dnId), sv(idOf(dfs[i].getKeywordType())), sv(dfs[i].getValue()), new IntValue(dfs[i].getSequence())});
				dfs[i].setId(new GUIDId(fid));
			}
			// The link row gets a new id on every save, after the old link has been removed.
			update("DELETE FROM es_folderTypeDynamicName WHERE folderTypeId=?", new Value[] {sv(id)});
			saveRow("es_folderTypeDynamicName", GUIDUtility.generateGUIDString(), new String[] {"folderTypeId", "dynamicNameId"},
				new Value[] {sv(id), sv(dnId)});
		}
		return hft;
	}

	/**
	 * Names the folder from the dynamic name of its folder type: the fields in their sequence, each
	 * either the folder's values of a keyword type (joined by commas) or a text whose tags are
	 * expanded. A folder type without a dynamic name leaves the name as it is.
	 */
	public void processDynamicName(HierarchyFolder hf) throws DataResourceException {
		if (hf == null || idOf(hf.getFolderType()) == null) {
			throw new DataResourceException("A folder with a folder type must be supplied to process its dynamic name.");
		}
		HierarchyFolderType hft = getFolderType(hf.getFolderType().getId(), null, false, true);
		if (hft == null || hft.getDynamicName() == null || hft.getDynamicName().getFields() == null) {
			return;
		}
		// Sorted on a clone so the folder type's own array keeps its order; fields with sequence 2
		// and 1 produce field 1's text first.
		HierarchyDynamicNameField[] dfs = hft.getDynamicName().getFields().clone();
		Arrays.sort(dfs, (a, b) -> Integer.compare(a.getSequence(), b.getSequence()));
		StringBuilder sb = new StringBuilder();
		HierarchyKeywordValue[] kvs = hf.getKeywordValues();
		for (int i = 0; i < dfs.length; i++) {
			// A keyword field adds all of the folder's values of that type, joined by commas;
			// values A and B give "A,B", and no value adds nothing.
			Id kt = dfs[i].getKeywordType() == null ? null : dfs[i].getKeywordType().getId();
			if (kt != null) {
				String vals = "";
				for (int j = 0; kvs != null && j < kvs.length; j++) {
					if (kvs[j] != null && kt.equals(kvs[j].getKeywordTypeId()) && kvs[j].getValue() != null) {
						vals += (vals.length() > 0 ? "," : "") + kvs[j].getValue().toString();
					}
				}
				sb.append(vals);
			} else if (dfs[i].getValue() != null) {
				// A text field first goes through StringValue.expandString with the date and
				// timestamp formats, then through this engine's %tag% expansion against the
				// folder, which keeps unknown tags.
				String v = StringValue.expandString(dfs[i].getValue(), true, getDateFormat(), getTimestampFormat());
				sb.append(expandString("processDynamicName", false, hf, v, true, ","));
			}
		}
		// Only the object's name is set; nothing is saved here.
		hf.setName(sb.toString());
	}

	// Keyword types and values

	public HierarchyKeywordType getKeywordTypeByName(String name) throws DataResourceException {
		// Matched ignoring case, and the earliest created type wins.
		ValueSet[] vs = query("SELECT * FROM es_keywordType WHERE LOWER(name)=LOWER(?) ORDER BY createTime", new Value[] {sv(name)});
		return vs.length > 0 ? toKeywordType(vs[0]) : null;
	}

	private static HierarchyKeywordType toKeywordType(ValueSet vs) {
		HierarchyKeywordType kt = new HierarchyKeywordType(new GUIDId(str(vs, "id")), str(vs, "name"));
		kt.setValueType(num(vs, "valueType"));
		kt.setCreateTime(str(vs, "createTime"));
		kt.setLastUpdateTime(str(vs, "lastUpdateTime"));
		return kt;
	}

	private HierarchyKeywordType saveKeywordType(HierarchyKeywordType kt) throws DataResourceException {
		String id = idOf(kt);
		if (id == null) {
			id = GUIDUtility.generateGUIDString();
		}
		saveRow("es_keywordType", id, new String[] {"name", "valueType"}, new Value[] {sv(kt.getName()), new IntValue(kt.getValueType())});
		kt.setId(new GUIDId(id));
		return kt;
	}

	/**
	 * The keyword values of an object, named after their keyword types; a value with a parent value
	 * is a child of it.
	 */
	private HierarchyKeywordValue[] getKeywordValues(String objectId) throws DataResourceException {
		// The LEFT JOIN keeps values whose keyword type row is gone, and their name is then null.
		// The name column comes from t.name, because es_keywordValue has none of its own.
		ValueSet[] vs = query("SELECT v.*,t.name FROM es_keywordValue v LEFT JOIN es_keywordType t ON v.keywordTypeId=t.id WHERE v.objectId=? ORDER BY v.createTime", new Value[] {sv(objectId)});
		// Two passes: the first builds every value and indexes it by id, the second attaches each
		// value to its parent or lists it as top-level. This lets a child row come before its
		// parent, and a parentId that is not among the object's values makes the value top-level.
		HashMap byId = new HashMap();
		ArrayList top = new ArrayList();
		for (int i = 0; i < vs.length; i++) {
			HierarchyKeywordValue kv = new HierarchyKeywordValue(new GUIDId(str(vs[i], "id")), new StringValue(str(vs[i], "stringValue")));
			kv.setName(str(vs[i], "name"));
			kv.setKeywordTypeId(new GUIDId(str(vs[i], "keywordTypeId")));
			kv.setObjectId(new GUIDId(objectId));
			byId.put(kv.getId().toString(), kv);
		}
		for (int i = 0; i < vs.length; i++) {
			HierarchyKeywordValue kv = (HierarchyKeywordValue)byId.get(str(vs[i], "id"));
			HierarchyKeywordValue par = (HierarchyKeywordValue)byId.get(str(vs[i], "parentId"));
			if (par != null) {
				kv.setParent(par);
				par.addChild(kv);
			} else {
				top.add(kv);
			}
		}
		return (HierarchyKeywordValue[])top.toArray(new HierarchyKeywordValue[0]);
	}

	/**
	 * Replaces the keyword values of an object. A value without a keyword type id takes the type
	 * named as the value is.
	 */
	private void saveKeywordValues(String objectId, HierarchyKeywordValue[] kvs) throws DataResourceException {
		// Delete then insert: every value not in the array is removed.
		update("DELETE FROM es_keywordValue WHERE objectId=?", new Value[] {sv(objectId)});
		saveKeywordValues(objectId, null, kvs);
	}

	/**
	 * kvs is typed HierarchyObject[] so a value's children array can be passed in; entries that
	 * are not keyword values are skipped.
	 */
	private void saveKeywordValues(String objectId, String parentId, HierarchyObject[] kvs) throws DataResourceException {
		for (int i = 0; kvs != null && i < kvs.length; i++) {
			if (!(kvs[i] instanceof HierarchyKeywordValue)) {
				continue;
			}
			HierarchyKeywordValue kv = (HierarchyKeywordValue)kvs[i];
			Id kt = kv.getKeywordTypeId();
			// The type found by name is also set on the caller's object; a name with no type fails
			// the whole save partway, after the delete.
			if (kt == null) {
				HierarchyKeywordType hkt = getKeywordTypeByName(kv.getName());
				if (hkt == null) {
					throw new DataResourceException("There is no keyword type of '" + kv.getName() + "'.");
				}
				kt = hkt.getId();
				kv.setKeywordTypeId(kt);
			}
			// Existing ids are reused and new values get a GUID; the id is then set back on the
			// object.
			String id = idOf(kv) == null ? GUIDUtility.generateGUIDString() : idOf(kv);
			saveRow("es_keywordValue", id, new String[] {"objectId", "keywordTypeId", "parentId", "stringValue"},
				new Value[] {sv(objectId), sv(kt.toString()), sv(parentId), sv(kv.getValue() == null ? null : kv.getValue().toString())});
			kv.setId(new GUIDId(id));
			kv.setObjectId(new GUIDId(objectId));
			// Children are saved with this value's id as parentId, recursively to any depth.
			saveKeywordValues(objectId, id, kv.getChildren());
		}
	}

	// Tags

	/**
	 * Expands the tags of the source object in the value: %action%, %before% (true or false), the field names %id%, %name%,
	 * %parentid%, %text%, %typename%, %versionname% and %original file name%, and the name of any
	 * keyword type of the object, whose values are joined by the delimiter. A tag that is none of
	 * these is kept when keepTagOnFailure is set and dropped otherwise.
	 */
	public String expandString(String action, boolean before, Object source, String value, boolean keepTagOnFailure, String delimiter) {
		// Scans for pairs of '%' and treats the text between each pair as a tag. "Doc %name%-%x%"
		// with name A and no x gives "Doc A-%x%" when keepTagOnFailure is set and "Doc A-"
		// otherwise. An unmatched last '%' and the text after it are copied unchanged.
		if (value == null) {
			return null;
		}
		if (delimiter == null) {
			delimiter = ",";
		}
		// For a source that is not a hierarchy object, only %action% and %before% resolve.
		HierarchyObject ho = source instanceof HierarchyObject ? (HierarchyObject)source : null;
		StringBuilder sb = new StringBuilder();
		int start = value.indexOf('%');
		int last = 0;
		while (start >= 0) {
			int end = value.indexOf('%', start + 1);
			if (end < 0) {
				break;
			}
			sb.append(value, last, start);
			String tag = value.substring(start + 1, end);
			String rep = getTagValue(action, before, ho, tag, delimiter);
			if (rep != null) {
				sb.append(rep);
			} else if (keepTagOnFailure) {
				sb.append('%').append(tag).append('%');
			}
			last = end + 1;
			start = value.indexOf('%', last);
		}
		sb.append(value.substring(last));
		return sb.toString();
	}

	private static String getTagValue(String action, boolean before, HierarchyObject ho, String tag, String delimiter) {
		if (tag.equalsIgnoreCase("action")) {
			return action;
		}
		if (tag.equalsIgnoreCase("before")) {
			return String.valueOf(before);
		}
		if (ho == null) {
			return null;
		}
		// Fields are tried first; a tag that matches none of these branches is looked up as a
		// keyword type name.
		FieldType ft = FieldType.getFieldType(tag);
		if (ft.equals(FieldType.ID)) {
			// An object with a null id gives the text "null", not a failed tag.
			return String.valueOf(ho.getId());
		} else if (ft.equals(FieldType.NAME)) {
			return ho.getName();
		} else if (ft.equals(FieldType.PARENT_ID)) {
			return ho.getParent() == null ? null : String.valueOf(ho.getParent().getId());
		} else if (ft.equals(FieldType.TEXT)) {
			return ho.getText();
		} else if (ft.equals(FieldType.TYPE_NAME) && ho instanceof HierarchyFolder) {
			return ((HierarchyFolder)ho).getFolderType() == null ? null : ((HierarchyFolder)ho).getFolderType().getName();
		} else if (ft.equals(FieldType.VERSION_NAME) && ho instanceof HierarchyFile) {
			return ((HierarchyFile)ho).getVersionName();
		} else if (ft.equals(FieldType.ORIGINAL_FILE_NAME) && ho instanceof HierarchyFile) {
			return ((HierarchyFile)ho).getOriginalFileName();
		}
		// Only the values in the object's own array are searched, matched by name ignoring case
		// and joined by the delimiter, with a null value counting as empty. Two Color values red
		// and blue with "," give "red,blue".
		HierarchyKeywordValue[] kvs = ho instanceof HierarchyFolder ? ((HierarchyFolder)ho).getKeywordValues()
			: ho instanceof HierarchyFile ? ((HierarchyFile)ho).getKeywordValues() : null;
		String res = null;
		for (int i = 0; kvs != null && i < kvs.length; i++) {
			if (kvs[i] != null && tag.equalsIgnoreCase(kvs[i].getName())) {
				String v = kvs[i].getValue() == null ? "" : kvs[i].getValue().toString();
				res = res == null ? v : res + delimiter + v;
			}
		}
		return res;
	}

	// Search

	/**
	 * Finds the files or the folders (one object type per search) whose fields match the search
	 * parameters, in name order from the group's start position. Ids only, ids and names, or the
	 * objects with their keyword values (and text with full data) are returned.
	 */
	public HierarchyObject[] search(SearchGroup sg) throws DataResourceException {
		if (sg == null) {
			throw new DataResourceException("A valid search group must be supplied.");
		}
		// The object type comes from the first criteria that names one and defaults to files;
		// criteria naming another type fail later in getSearchCondition.
		ObjectType ot = ObjectType.FILE;
		SearchParameter[] sps = sg.getFlattenedParameters();
		for (int i = 0; sps != null && i < sps.length; i++) {
			if (sps[i].getSearchCriteria() != null && sps[i].getSearchCriteria().getObjectType() != null) {
				ot = sps[i].getSearchCriteria().getObjectType();
				break;
			}
		}
		if (!ot.equals(ObjectType.FILE) && !ot.equals(ObjectType.FOLDER)) {
			throw new DataResourceException("Searching for objects of type '" + ot + "' is not supported.");
		}
		boolean folder = ot.equals(ObjectType.FOLDER);
		ArrayList values = new ArrayList();
		String where = getSearchCondition(sg, ot, values);
		// An empty condition selects every row of the table.
		String sql = "SELECT id,name FROM " + (folder ? "es_folder" : "es_file") + (where.length() > 0 ? " WHERE " + where : "") + " ORDER BY name";
		ValueSet[] vs = query(sql, (Value[])values.toArray(new Value[0]));
		ArrayList res = new ArrayList();
		// Full data passes null fields so text is loaded; otherwise empty fields leave it out.
		String[] fields = sg.getFullData() ? null : new String[0];
		// Rows before the start position are skipped after the query runs. There is no upper
		// limit, so every later row is returned, and a negative start counts as 0.
		for (int i = Math.max(0, sg.getStartPosition()); i < vs.length; i++) {
			GUIDId id = new GUIDId(str(vs[i], "id"));
			String name = sg.getIdsOnly() ? null : str(vs[i], "name");
			if (sg.getIdsOnly() || sg.getIdsAndNamesOnly()) {
				res.add(folder ? (HierarchyObject)new HierarchyFolder(id, name) : new HierarchyFile(id, name));
			} else {
				// Full objects are loaded with one lookup per row, without parent or events.
				res.add(folder ? (HierarchyObject)getFolder(id, fields, false, false) : getFile(id, fields, false, null, false, false, false));
			}
		}
		return (HierarchyObject[])res.toArray(new HierarchyObject[0]);
	}

	/**
	 * values collects the parameters in the order their ? marks appear; this holds because each
	 * part is appended right after its own values are added.
	 */
	private String getSearchCondition(SearchGroup sg, ObjectType ot, ArrayList values) throws DataResourceException {
		StringBuilder sb = new StringBuilder();
		SearchParameter[] sps = sg.getSearchParameters();
		for (int i = 0; sps != null && i < sps.length; i++) {
			String part = null;
			if (sps[i] instanceof SearchGroup) {
				part = getSearchCondition((SearchGroup)sps[i], ot, values);
				// An empty nested group adds no values and is skipped, so it leaves no "()"
				// behind.
				part = part.length() > 0 ? "(" + part + ")" : null;
			} else if (sps[i] != null && sps[i].getSearchCriteria() != null) {
				part = getSearchCondition(sps[i].getSearchCriteria(), ot, values);
			}
			if (part == null) {
				continue;
			}
			if (sb.length() > 0) {
				// A parameter's conjunction joins it to what comes before, so the first one's is
				// ignored; anything other than OR means AND.
				sb.append(Conjunction.OR.equals(sps[i].getConjunction()) ? " OR " : " AND ");
			}
			// The parenthesis flags are applied as given, so the caller must balance them.
			sb.append(sps[i].getOpenParenthesis() ? "(" : "").append(part).append(sps[i].getCloseParenthesis() ? ")" : "");
		}
		return sb.toString();
	}

	private String getSearchCondition(SearchCriteria sc, ObjectType ot, ArrayList values) throws DataResourceException {
		// Each criteria must name the search's object type or none.
		if (sc.getObjectType() != null && !ot.equals(sc.getObjectType())) {
			throw new DataResourceException("A search can only find objects of one type, not '" + ot + "' and '" + sc.getObjectType() + "'.");
		}
		boolean folder = ot.equals(ObjectType.FOLDER);
		FieldType ft = sc.getFieldType() == null ? FieldType.NAME : sc.getFieldType();
		String kv = "id IN (SELECT v.objectId FROM es_keywordValue v, es_keywordType t WHERE v.keywordTypeId=t.id AND ";
		// For these fields FieldType.toString is used as the column name, so those strings must
		// match the es_ column names.
		if (ft.equals(FieldType.ID) || ft.equals(FieldType.PARENT_ID) || ft.equals(FieldType.NAME) || ft.equals(FieldType.TEXT)) {
			return compare(ft.toString(), sc, values);
		} else if (!folder && (ft.equals(FieldType.VERSION_NAME) || ft.equals(FieldType.BYTE_HASH))) {
			return compare(ft.toString(), sc, values);
		} else if (!folder && ft.equals(FieldType.ORIGINAL_FILE_NAME)) {
			return compare("originalFileName", sc, values);
		} else if (folder && ft.equals(FieldType.TYPE_ID)) {
			return compare("typeId", sc, values);
		} else if (folder && ft.equals(FieldType.TYPE_NAME)) {
			// Folder type name is matched through a subquery on es_folderType.
			return "typeId IN (SELECT id FROM es_folderType WHERE " + compare("name", sc, values) + ")";
		} else if (ft.equals(FieldType.CREATE_TIME) || ft.equals(FieldType.LAST_UPDATE_TIME)) {
			return compare(ft.toString(), sc, values);
		} else if (ft.equals(FieldType.PARENT_NAME)) {
			return "parentId IN (SELECT id FROM es_folder WHERE " + compare("name", sc, values) + ")";
		} else if (ft.equals(FieldType.PARENT_TYPE_NAME)) {
			return "parentId IN (SELECT f.id FROM es_folder f, es_folderType t WHERE f.typeId=t.id AND " + compare("t.name", sc, values) + ")";
		} else if (ft.equals(FieldType.KEYWORD_TYPE_NAME)) {
			return kv + compare("t.name", sc, values) + ")";
		} else if (ft.equals(FieldType.KEYWORD_TYPE_ID)) {
			return kv + compare("v.keywordTypeId", sc, values) + ")";
		} else if (ft.equals(FieldType.KEYWORD_TYPE_VALUE)) {
			return kv + compare("v.stringValue", sc, values) + ")";
		}
		// any other field is the name of a keyword type whose value is compared
		values.add(sv(ft.toString()));
		// The keyword type name is added before compare adds the compared value, matching the
		// order of the two ? marks.
		return kv + "LOWER(t.name)=LOWER(?) AND " + compare("v.stringValue", sc, values) + ")";
	}

	/**
	 * A null value with EQUAL or NOT_EQUAL becomes IS NULL or IS NOT NULL with no parameter.
	 * BEGINS_WITH and ENDS_WITH become LIKE with '%' appended or prepended, so "ab" BEGINS_WITH
	 * gives LIKE "ab%". Other operators use their toString as the SQL operator.
	 */
	private static String compare(String column, SearchCriteria sc, ArrayList values) throws DataResourceException {
		OperatorType op = sc.getOperatorType() == null ? OperatorType.EQUAL : sc.getOperatorType();
		Value v = sc.getSearchValue();
		String text = v == null ? null : v instanceof StringValue ? ((StringValue)v).getValue() : v.toString();
		if (text == null && (op.equals(OperatorType.EQUAL) || op.equals(OperatorType.NOT_EQUAL))) {
			return column + (op.equals(OperatorType.EQUAL) ? " IS NULL" : " IS NOT NULL");
		}
		String sqlOp = op.toString();
		if (op.equals(OperatorType.NOT_EQUAL)) {
			sqlOp = "<>";
		} else if (op.equals(OperatorType.BEGINS_WITH)) {
			sqlOp = "LIKE";
			text = text + "%";
		} else if (op.equals(OperatorType.ENDS_WITH)) {
			sqlOp = "LIKE";
			text = "%" + text;
		}
		// Time columns take a timestamp parameter: a TimestampValue as it is, or text that
		// Timestamp.valueOf parses in yyyy-mm-dd hh:mm:ss form. Ignoring case does not apply to
		// them.
		if (column.equalsIgnoreCase(FieldType.CREATE_TIME.toString()) || column.equalsIgnoreCase(FieldType.LAST_UPDATE_TIME.toString())) {
			if (v instanceof TimestampValue) {
				values.add(v);
			} else {
				try {
					values.add(new TimestampValue(Timestamp.valueOf(text.trim())));
				} catch (IllegalArgumentException iae) {
					throw new DataResourceException("'" + text + "' is not a time of the form yyyy-mm-dd hh:mm:ss.");
				}
			}
			return column + " " + sqlOp + " ?";
		}
		values.add(sv(text));
		// Ignoring case lowers both the column and the parameter.
		if (sc.getIgnoreCase()) {
			return "LOWER(" + column + ") " + sqlOp + " LOWER(?)";
		}
		return column + " " + sqlOp + " ?";
	}

	// Users

	private HierarchySecurityUser saveUser(HierarchySecurityUser user) throws DataResourceException {
		if (user.getLoginId() == null || user.getLoginId().length() <= 0) {
			throw new DataResourceException("A user must have a login id.");
		}
		String id = idOf(user);
		if (id == null) {
			id = GUIDUtility.generateGUIDString();
		}
		String[] columns = {"loginId", "name"};
		Value[] values = {sv(user.getLoginId()), sv(user.getName())};
		// A null password keeps the stored one; otherwise its MD5 sum is stored, not the text.
		// login hashes with the same getBytes.
		if (user.getPassword() != null) {
			columns = new String[] {"loginId", "name", "password"};
			values = new Value[] {values[0], values[1], sv(sum(user.getPassword().getBytes()))};
		}
		saveRow("es_user", id, columns, values);
		user.setId(new GUIDId(id));
		// The password is cleared from the returned object once it is saved.
		user.setPassword(null);
		return user;
	}

	/**
	 * The id of the user with that login id, or null when there is none.
	 */
	public String getUserId(String loginId) throws DataResourceException {
		// Matched ignoring case; when several login ids match, the first row returned is used.
		ValueSet[] vs = query("SELECT id FROM es_user WHERE LOWER(loginId)=LOWER(?)", new Value[] {sv(loginId)});
		return vs.length > 0 ? str(vs[0], "id") : null;
	}

	/**
	 * The user id when the password is the user's, else null.
	 */
	public String login(String loginId, String password) throws DataResourceException {
		// Sums are compared ignoring case. Among users whose login ids match ignoring case, the
		// first whose sum matches wins, and a user without a stored password never matches.
		if (loginId == null || password == null) {
			return null;
		}
		ValueSet[] vs = query("SELECT id,password FROM es_user WHERE LOWER(loginId)=LOWER(?)", new Value[] {sv(loginId)});
		String sum = sum(password.getBytes());
		for (int i = 0; i < vs.length; i++) {
			if (sum.equalsIgnoreCase(str(vs[i], "password"))) {
				return str(vs[i], "id");
			}
		}
		return null;
	}

	/**
	 * Whether the user of the active thread of this engine is the system administrator, or the
	 * thread has been given that permission (EngineRegistry.setThreadSysAdminPermission).
	 */
	public boolean isSystemAdministrator() {
		// A thread granted system administrator permission passes without any login check.
		if (EngineRegistry.getThreadSysAdminPermission(this)) {
			return true;
		}
		String loginId = EngineRegistry.getThreadLoginId(this);
		// Login ids are compared ignoring case; a thread with no login id gives false.
		return loginId != null && loginId.equalsIgnoreCase(getSystemAdminLoginId());
	}

	// Synchronization

	/**
	 * Copies into the local tables the rows of a remote storage engine that changed after lastTime
	 * (all rows when it is empty). Tables are separated by ';', or "all" for those the remote
	 * engine reports as updated; only tables and columns of the local database are written, and a
	 * row replaces the local row of the same id.
	 */
	public void synchronizeRecordsIncrementallyForTablesSecurely(String lastTime, String tables, RemoteStorageEngine rse) throws DataResourceException {
		// lastTime is checked with Timestamp.valueOf and printed again, so the WHERE clause gets
		// the normalized form, with seconds followed by ".0".
		String since = null;
		if (lastTime != null && lastTime.trim().length() > 0) {
			try {
				since = Timestamp.valueOf(lastTime.trim()).toString();
			} catch (IllegalArgumentException iae) {
				throw new DataResourceException("The last synchronization time '" + lastTime + "' is not a time of the form yyyy-mm-dd hh:mm:ss.");
			}
		}
		// "all" asks the remote engine which tables changed; otherwise the names are split on ';'
		// and trimmed when matched.
		String[] names = "all".equalsIgnoreCase(tables) ? rse.getUpdatedSynchronizeIncrementalTables(lastTime) : StringValue.splitIntoSubstrings(tables, ";");
		String[] local = getDatabaseEngine().getTableNames();
		for (int i = 0; names != null && i < names.length; i++) {
			String table = null;
			// Names are matched ignoring case and the local spelling is used; if several match,
			// the last one wins.
			for (int j = 0; local != null && j < local.length; j++) {
				if (local[j].equalsIgnoreCase(names[i].trim())) {
					table = local[j];
				}
			}
			if (table == null) {
				log("Table '" + names[i] + "' is not in '" + getDatabaseEngineName() + "', so it is not synchronized.", "warning");
				continue;
			}
			ArrayList columns = getColumnNames(table);
			// Every remote column is fetched; the ones missing from the local table are dropped
			// below.
			ValueSet[] rows = rse.executeSQL("SELECT * FROM " + table + (since == null ? "" : " WHERE lastUpdateTime > '" + since + "'"));
			for (int r = 0; rows != null && r < rows.length; r++) {
				Value[] vals = rows[r].getValues();
				ArrayList cols = new ArrayList();
				ArrayList params = new ArrayList();
				for (int c = 0; vals != null && c < vals.length; c++) {
					// Names are compared in upper case, as getColumnNames stores them.
					if (vals[c] != null && vals[c].getName() != null && columns.contains(vals[c].getName().toUpperCase())) {
						cols.add(vals[c].getName());
						params.add(vals[c]);
					}
				}
				Value id = rows[r].getValue("id");
				// A row with no matching columns is skipped before anything is deleted.
				if (cols.isEmpty()) {
					continue;
				}
				// Delete then insert replaces the local row with the same id. A row without an id
				// is only inserted, so it adds a new row each time it is synchronized.
				if (id != null) {
					update("DELETE FROM " + table + " WHERE id=?", new Value[] {id});
				}
				StringBuilder sb = new StringBuilder("INSERT INTO " + table + " (");
				for (int c = 0; c < cols.size(); c++) {
					sb.append(c > 0 ? "," : "").append(cols.get(c));
				}
				sb.append(") VALUES (");
				for (int c = 0; c < cols.size(); c++) {
					sb.append(c > 0 ? ",?" : "?");
				}
				update(sb.append(")").toString(), (Value[])params.toArray(new Value[0]));
			}
		}
	}

	/**
	 * Reads the column names from JDBC metadata using the local spelling of the table name; the
	 * connection is handed back in finally, even on failure.
	 */
	private ArrayList getColumnNames(String table) throws DataResourceException {
		ArrayList columns = new ArrayList();
		Connection conn = getDatabaseEngine().getConnection();
		try {
			ResultSet rs = conn.getMetaData().getColumns(null, null, table, "%");
			try {
				while (rs.next()) {
					columns.add(rs.getString("COLUMN_NAME").toUpperCase());
				}
			} finally {
				rs.close();
			}
		} catch (SQLException sqe) {
			throw new DataResourceException(sqe.getMessage(), sqe);
		} finally {
			getDatabaseEngine().closeConnection(conn);
		}
		return columns;
	}
}
