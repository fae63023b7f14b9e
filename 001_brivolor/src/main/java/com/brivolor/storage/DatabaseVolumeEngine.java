/*
 * Stores each file's bytes as one row of a database table named by the engine's expanded mount
 * name and found by the file's id, and passes saves, moves and deletes on to any replicated volume
 * engines kept by the VolumeEngine base. initializeCallback sets up the mount name and the backing
 * database engine before handing off to the base class, and createTables then builds the table,
 * its fileId index and the HSQLDB function and triggers. Reads query the table by fileId and, when
 * the caller allows it, fall back to replicated engines if the query fails. Settings, including
 * the database engine's name, live in the DatabaseVolumeEngineInitializer that getProperties
 * returns.
 */
package com.brivolor.storage;

import com.brivolor.data.DatabaseEngine;
import com.brivolor.data.StringValue;
import com.brivolor.data.ValueSet;
import com.brivolor.distributed.NetworkEngineInitializer;
import com.brivolor.engine.ActiveThread;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.xml.XMLUtility;

/**
 * Volume engine that keeps file bytes in a table of a database engine.
 */
public class DatabaseVolumeEngine extends VolumeEngine {

	// Static Variables (cannot be saved in the object)
	transient public static final String DEFAULT_NAME = "Database Default Volume Engine";

	/**
	 * Set by initializeCallback, but getDatabaseEngine replaces it with a registry lookup on every
	 * call, so the data methods never read this field directly.
	 */
	DatabaseEngine databaseEngine = null;

	/**
	 * Needed by getStaticInitializerString, which builds a bare instance only to reach its default
	 * initializer.
	 */
	public DatabaseVolumeEngine() {
	}

	public DatabaseVolumeEngine(String name) throws InitializeException {
		super(name);
	}

	public DatabaseVolumeEngine(String name, String xmlString) throws InitializeException {
		super(name, xmlString);
	}

	public DatabaseVolumeEngine(String name, NetworkEngineInitializer dei) throws InitializeException {
		super(name, dei);
	}

	/**
	 * The cast relies on getProperties holding a DatabaseVolumeEngineInitializer, which
	 * getDefaultEngineInitializer supplies; getDatabaseEngine uses the new name on its next
	 * lookup.
	 */
	public void setDatabaseEngineName(String value) {
		((DatabaseVolumeEngineInitializer)getProperties()).setDatabaseEngineName(value);
	}

	public String getDatabaseEngineName() {
		return ((DatabaseVolumeEngineInitializer)getProperties()).getDatabaseEngineName();
	}

	protected void initializeCallback() throws InitializeException {

		// The mount name is derived only when none is set: the engine name with every space
		// removed and "es_" put in front, so "Docs Volume" becomes "es_DocsVolume". saveProperties
		// stores it so later starts reuse it.
		if (getMountName() == null) {
			String nm = getName();
			nm = StringValue.replaceAll(nm, " ", "");
			setMountName("es_" + nm);

			try{
				saveProperties();
			} catch (DataResourceException dre) {
				// A failed save becomes an initialization failure that keeps the original cause.
				throw new InitializeException(dre.getMessage(), dre);
			}
		}

		try {
			// The database engine is started from its XML by name. If that throws
			// InitializeException, a warning is logged and an internal database engine of the same
			// name is created, so initialization still goes on.
			databaseEngine = (com.brivolor.data.DatabaseEngine)XMLEngine.startEngineFromXML(getDatabaseEngineName());
		} catch (InitializeException ie) {
			log("Database engine '" + getDatabaseEngineName() + "' does not exist.  Creating as Internal Database Engine.", "warning");
			databaseEngine = new com.brivolor.data.InternalDatabaseEngine(getDatabaseEngineName());
		}

		// The base callback runs only after the mount name and database engine are both set.
		super.initializeCallback();
	}

	/**
	 * Each call looks the engine up in the registry by the configured name and keeps the result in
	 * the field. Every data method goes through this lookup, so an engine registered again under
	 * the same name is picked up.
	 */
	public DatabaseEngine getDatabaseEngine() {
		databaseEngine = (com.brivolor.data.DatabaseEngine)EngineRegistry.getEngine(getDatabaseEngineName());
		return databaseEngine;
	}

	public void createTables() throws DataResourceException {
		try {
			// id gets a new GUID for each inserted row, and fileId holds the caller's Id string
			// that every query filters on. bytes holds the whole file, and lastUpdateTime is
			// filled by the triggers that addHSQLDBFunctions adds.
			String sql = "CREATE CACHED TABLE " + getExpandedMountName() + " (id char(36) primary key,fileId char(36),bytes longvarbinary,createTime timestamp,lastUpdateTime datetime)";
			try {
				getDatabaseEngine().execute(sql, false, false);

				// The fileId index backs the WHERE fileId lookups in reads, saves and deletes. It
				// is created only when the table itself was just created.
				sql = "CREATE INDEX " + getExpandedMountName() + "DocumentIndex1 on " + getExpandedMountName() + "(fileId)";
				getDatabaseEngine().execute(sql, false, false);
			} catch (DataResourceException t) {

				String msg = t.getMessage();

				// An existing table counts as an upgrade: the createTime and lastUpdateTime
				// columns are added in case an older table lacks them, and the index step is
				// skipped. Any other creation error is rethrown.
				if (com.brivolor.data.DatabaseEngine.isTableExistsMessage(msg)) {
					addCreateTimeColumn(getDatabaseEngine(), getExpandedMountName());
					StorageEngine.addLastUpdateTimeColumn(getDatabaseEngine(), getExpandedMountName());
				} else {
					throw t;
				}
			}
			// Runs on both the new-table and existing-table paths, so older tables also get the
			// function and triggers; duplicates are tolerated inside.
			addHSQLDBFunctions(getDatabaseEngine(), getExpandedMountName());
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Dialect the given SQL needs on HSQLDB, created once per database. getByteSize asks for
	 * len(bytes), SQL Server's length function, which HSQLDB lacks: the database gets a LEN function
	 * of its own that gives the byte length as an INTEGER. saveBytes writes the bytes alone: the
	 * table's triggers stamp the lastUpdateTime that getLastModifiedDate reads.
	 */
	private void addHSQLDBFunctions(DatabaseEngine de, String table) throws DataResourceException {
		// The function is created once per database, while the two triggers are per table. Each
		// statement runs on its own, so a rerun after a partial setup still creates whatever is
		// missing.
		String[] sqls = {
				"CREATE FUNCTION len(b longvarbinary) RETURNS INTEGER RETURN CAST(OCTET_LENGTH(b) AS INTEGER)",
				"CREATE TRIGGER " + table + "InsertTime BEFORE INSERT ON " + table + " REFERENCING NEW ROW AS n FOR EACH ROW SET n.lastUpdateTime = CURRENT_TIMESTAMP",
				"CREATE TRIGGER " + table + "UpdateTime BEFORE UPDATE ON " + table + " REFERENCING NEW ROW AS n FOR EACH ROW SET n.lastUpdateTime = CURRENT_TIMESTAMP" };
		for (int i = 0; i < sqls.length; i++) {
			try {
				de.execute(sqls[i], false, false);
			} catch (DataResourceException dre) {
				String msg = dre.getMessage();
				// Only an error whose lower-cased message contains EXISTS_MESSAGE is skipped. A
				// null message or any other error stops the remaining statements.
				if (msg == null || msg.toLowerCase().indexOf(DatabaseEngine.EXISTS_MESSAGE) < 0) {
					throw dre;
				}
			}
		}
	}

	/**
	 * Adds a nullable createTime column to an existing table. An error saying the column already
	 * exists is ignored, so calling this on every createTables run does no harm.
	 */
	private void addCreateTimeColumn(DatabaseEngine de, String table) throws DataResourceException {

		StringBuilder sb = new StringBuilder();
		sb.append("ALTER TABLE ");
		sb.append(table);
		sb.append(" ADD COLUMN createTime timestamp NULL");
		try {
			String sql = sb.toString();
			de.execute(sql, false);
		} catch (java.lang.ThreadDeath tdd) {
			throw tdd;
		} catch (Throwable tt) {
			String msg2 = tt.getMessage();
			// An already existing column is not an error
			if (msg2 == null || !com.brivolor.data.DatabaseEngine.isColumnExistsMessage(msg2)) {
				throw new DataResourceException(tt.getMessage(), tt);
			}
		}
	}

	public java.io.InputStream getInputStream(String path, com.brivolor.data.Id id, boolean checkReplicatedVolumes) throws DataResourceException {

		if (id == null) {
			throw new DataResourceException("A valid id must be supplied to obtain an input stream.");
		}

		java.io.InputStream is = null;
		try {
			// The whole file is read into memory (0, 0 means all bytes from the start). Like any
			// getBytes call, it also copies the bytes to the active thread's output stream.
			byte[] bs = getBytes(path, id, 0L, 0L, checkReplicatedVolumes);
			java.io.ByteArrayInputStream bao = new java.io.ByteArrayInputStream(bs);
			is = new java.io.BufferedInputStream(bao);
			return is;
		} catch (DataResourceException dre) {
			// getBytes has already tried the replicated engines when this flag is set, so this
			// second fallback runs only after that attempt failed too. Its own failure is dropped
			// and the local error is thrown.
			if (checkReplicatedVolumes == true && super.getReplicatedVolumeEngineCount() > 0) {

				try {
					is = super.getReplicatedInputStream(path, id);
					return is;
				} catch (java.lang.ThreadDeath tdd) {
					throw tdd;
				} catch (Throwable dre2) {
				}

			}
			throw dre;
		}
	}

	/**
	 * These overloads default maxBytesToRead and index to 0 and checkReplicatedVolumes to true.
	 */
	public final byte[] getBytes(String path, com.brivolor.data.Id id) throws DataResourceException {
		return getBytes(path, id, 0L);
	}

	public byte[] getBytes(String path, com.brivolor.data.Id id, long maxBytesToRead) throws DataResourceException {
		return getBytes(path, id, maxBytesToRead, 0L);
	}

	public byte[] getBytes(String path, com.brivolor.data.Id id, long maxBytesToRead, long index) throws DataResourceException {
		return getBytes(path, id, maxBytesToRead, index, true);
	}

	public byte[] getBytes(String path, com.brivolor.data.Id id, long maxBytesToRead, long index, boolean checkReplicatedVolumes) throws DataResourceException {

		if (id == null) {
			throw new DataResourceException("A valid id must be supplied to obtain bytes.");
		}

		byte[] bytes = null;

		String mountName = getExpandedMountName();
		if (mountName == null) {
			throw new DataResourceException("A mount name must be set in the DatabaseVolumeEngine.");
		}

		try {
			String sql = null;

			// Only the first row returned for the fileId is used.
			sql = "SELECT bytes FROM " + mountName + " WHERE fileId='" + id.toString() + "'";
			ValueSet[] vs = getDatabaseEngine().execute(sql);
			if (vs != null && vs.length > 0) {
				com.brivolor.data.ByteArrayValue bv = (com.brivolor.data.ByteArrayValue)vs[0].getValue("bytes");
				if (bv != null) {
					// A row whose bytes value is null returns null rather than throwing. An empty
					// array is returned unchanged and nothing is written to the thread stream.
					bytes = bv.getValue();
					if (bytes != null && bytes.length > 0) {
						// The 0 passed by the shorter overloads reads all of the bytes.
						if (maxBytesToRead > 0) {
							// index is used only when maxBytesToRead is positive. Both are cast to
							// int, so values above Integer.MAX_VALUE wrap around.
							bytes = (byte[])com.brivolor.io.ArrayUtility.copyArray(bytes, (int)index, (int)maxBytesToRead);
						}

						// Save to the Active Thread Output Stream
						com.brivolor.engine.ActiveThread at = com.brivolor.engine.EngineRegistry.getActiveThread();
						java.io.OutputStream os = null;
						if (at != null) {
							os = at.getOutputStream();
							if (os != null) {
								os.write(bytes, 0, bytes.length);
							}
						}
					}

				}
			} else {
				// The catch below turns this missing-row error, like any other failure, into
				// either the replicated fallback or a wrapped DataResourceException.
				throw new DataResourceException("There is no file with id of '" + id.toString() + "' with volume engine '" + getName() + "'");
			}

		} catch (java.lang.ThreadDeath tdd) {
			throw tdd;
		} catch (Throwable dre) {

			if (checkReplicatedVolumes == true && super.getReplicatedVolumeEngineCount() > 0) {

				try {
					// The replicated engines get the same maxBytesToRead and index. If they fail,
					// that error is dropped and the caller sees the local one.
					return super.getReplicatedBytes(path, id, maxBytesToRead, index);
				} catch (java.lang.ThreadDeath tdd) {
					throw tdd;
				} catch (Throwable dre2) {
				}

			}
			throw new DataResourceException(dre.getMessage(), dre);
		}
		return bytes;
	}

	/**
	 * Rows are found by fileId, not by path, so no local row changes; only the replicated engines
	 * are asked to move. A FriendlyException from them is ignored. Other failures are thrown when
	 * getAbortReplicationOnMoveBytesFailure is set and otherwise only logged.
	 */
	public final void moveBytes(String oldPath, String newPath, com.brivolor.data.Id id) throws DataResourceException {
		try {
			super.moveReplicatedBytes(oldPath, newPath, id);
		} catch (FriendlyException dre2) {
		} catch (java.lang.ThreadDeath tdd) {
			throw tdd;
		} catch (Throwable dre2) {

			if (getAbortReplicationOnMoveBytesFailure() == true) {
				DataResourceException drea = new DataResourceException("moveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " + dre2.getMessage(), dre2);
				throw drea;
			}

			DataResourceException drea = new DataResourceException("moveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Continuing... Replicated volume engine error: " + dre2.getMessage(), dre2);
			log(drea);

		}
	}

	/**
	 * Writes the row for the id, audits the statement, binds the bytes, commits, then copies the
	 * data to the replicated engines. With bytes null, the content comes from the active thread's
	 * input stream. Those bytes are the ones stored, replicated and counted in the returned
	 * length.
	 */
	public final long saveBytes(String path, com.brivolor.data.Id id, byte[] bytes) throws DataResourceException {

		if (id == null) {
			throw new DataResourceException("A valid id must be supplied to save bytes.");
		}

		String mountName = getExpandedMountName();
		if (mountName == null) {
			throw new DataResourceException("A mount name must be set in the DatabaseVolumeEngine.");
		}

		try {
			String sql = null;

			// The existence check only picks UPDATE or INSERT. In both, the bytes are the single ?
			// placeholder, later bound as parameter 1.
			sql = "SELECT id from " + mountName + " where fileId='" + id.toString() + "'";
			ValueSet[] vs = getDatabaseEngine().execute(sql);
			if (vs != null && vs.length > 0) {
				sql = "UPDATE " + mountName + " SET bytes=? WHERE fileId='" + id.toString() + "'";
			} else {
				sql = "INSERT INTO " + mountName + " (id,fileId,bytes) VALUES ('" + com.brivolor.io.GUIDUtility.generateGUIDString() + "','" + id.toString() + "',?)";
			}

			// The audit records the SQL text with its placeholder, plus the active thread's login
			// id and remote IP when there is one. This happens before the statement runs.
			AuditEngine ae = getDatabaseEngine().getAuditEngine();
			if (ae != null) {
				ActiveThread td = EngineRegistry.getActiveThread();

				String userId = null;
				String ipAddress = null;

				if (td != null) {
					userId = td.getLoginId();
					ipAddress = td.getRemoteIPAddress();
				}
				ae.auditSQL(getName(), sql, userId, ipAddress);

			}

			java.sql.Connection conn = getDatabaseEngine().getConnection();
			java.sql.PreparedStatement st = null;
			try {
				st = conn.prepareStatement(sql);

				// The binding mode comes from the database engine's save type, compared ignoring
				// case: "SetBinaryStream", "SetAsciiStream", or setBytes for any other value.
				String binaryDataType = getDatabaseEngine().getBinaryTextSaveType();
				if (binaryDataType.equalsIgnoreCase("SetBinaryStream") == true) {
					// The thread stream is read fully into an array first, so the same bytes can
					// go to the replicated engines and give the returned length. It is wrapped in
					// a BufferedInputStream unless it already is one.
					if (bytes == null) {
						// Grab from the Active Thread Input Stream
						java.io.InputStream is = null;
						com.brivolor.engine.ActiveThread at = com.brivolor.engine.EngineRegistry.getActiveThread();
						if (at != null) {
							is = at.getInputStream();
						}
						java.io.BufferedInputStream bis = null;
						if (!(is instanceof java.io.BufferedInputStream)) {
							bis = new java.io.BufferedInputStream(is);
						} else {
							bis = (java.io.BufferedInputStream)is;
						}

						try {
							bytes = ArrayUtility.inputStreamToByteArray(bis);
						} catch (java.lang.ThreadDeath tdd) {
							throw tdd;
						} catch (Throwable t) {
							throw new DataResourceException(t.getMessage(), t);
						}

						java.io.ByteArrayInputStream ins = new java.io.ByteArrayInputStream(bytes);
						st.setBinaryStream(1, ins);
					} else {
						java.io.ByteArrayInputStream ins = new java.io.ByteArrayInputStream(bytes);
						st.setBinaryStream(1, ins);
					}

				} else if (binaryDataType.equalsIgnoreCase("SetAsciiStream") == true) {
					if (bytes == null) {
						// Grab from the Active Thread Input Stream
						java.io.InputStream is = null;
						com.brivolor.engine.ActiveThread at = com.brivolor.engine.EngineRegistry.getActiveThread();
						if (at != null) {
							is = at.getInputStream();
						}

						java.io.BufferedInputStream bis = null;
						if (!(is instanceof java.io.BufferedInputStream)) {
							bis = new java.io.BufferedInputStream(is);
						} else {
							bis = (java.io.BufferedInputStream)is;
						}

						try {
							bytes = ArrayUtility.inputStreamToByteArray(bis);
						} catch (java.lang.ThreadDeath tdd) {
							throw tdd;
						} catch (Throwable t) {
							throw new DataResourceException(t.getMessage(), t);
						}

						java.io.ByteArrayInputStream ins = new java.io.ByteArrayInputStream(bytes);
						st.setAsciiStream(1, ins);
					} else {
						java.io.ByteArrayInputStream ins = new java.io.ByteArrayInputStream(bytes);
						st.setAsciiStream(1, ins);
					}

				} else {
					// In setBytes mode, the thread stream goes to inputStreamToByteArray without
					// extra buffering.
					if (bytes == null) {
						// Grab from the Active Thread Input Stream
						java.io.InputStream is = null;
						com.brivolor.engine.ActiveThread at = com.brivolor.engine.EngineRegistry.getActiveThread();
						if (at != null) {
							is = at.getInputStream();
						}

						try {
							bytes = ArrayUtility.inputStreamToByteArray(is);
						} catch (java.lang.ThreadDeath tdd) {
							throw tdd;
						} catch (Throwable t) {
							throw new DataResourceException(t.getMessage(), t);
						}
					}

					st.setBytes(1, bytes);
				}

				st.executeUpdate();
				// The commit comes before replication, so the replicated engines only receive
				// bytes already committed here.
				conn.commit();

				// Do save operation to replicated volume engines
				if (super.getReplicatedVolumeEngineCount() > 0) {

					try {
						// A FriendlyException from the replicas is ignored. Other failures are
						// thrown only with the abort flag set. That exception then passes through
						// the outer handler, which rethrows it because the same flag is set.
						super.saveReplicatedBytes(path, id, bytes);
					} catch (FriendlyException dre2) {
					} catch (java.lang.ThreadDeath tdd) {
						throw tdd;
					} catch (Throwable dre2) {

						if (getAbortReplicationOnSaveBytesFailure() == true) {
							DataResourceException drea = new DataResourceException("saveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " + dre2.getMessage(), dre2);
							throw drea;
						}

						DataResourceException drea = new DataResourceException("saveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Continuing... Replicated volume engine error: " + dre2.getMessage(), dre2);
						log(drea);

					}
				}

			} catch (java.sql.SQLException sqe) {
				// The statement is closed, with close errors ignored, and the connection is handed
				// back to the database engine whether or not the save worked.
				throw new DataResourceException(sqe.getMessage(), sqe);
			} finally {
				if (st != null) {
					try {
						st.close();
					} catch (java.sql.SQLException sqe) {
					}
				}
				getDatabaseEngine().closeConnection(conn);
			}

		} catch (DataResourceException dre) {

			// With the abort flag set, the local error is thrown with no replication attempt.
			// Otherwise, when replicas exist, they still get the bytes, and an exception is thrown
			// either way; its message tells whether replication worked.
			if (getAbortReplicationOnSaveBytesFailure() == true) {
				throw dre;
			}

			if (super.getReplicatedVolumeEngineCount() > 0) {
				try {
					super.saveReplicatedBytes(path, id, bytes);
				} catch (java.lang.ThreadDeath tdd) {
					DataResourceException drea = new DataResourceException("saveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
					log(drea);
					throw tdd;
				} catch (Throwable dre2) {
					throw new DataResourceException("saveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
				}
				throw new DataResourceException("saveBytes failed for volume engine '" + getName() + "' but succeeded for replicated volume engines. Original error: " + dre.getMessage(), dre);
			}

			throw dre;
		}
		// The byte count includes data read from the thread stream when bytes was passed as null.
		return bytes.length;
	}

	/**
	 * The ids of the files the table holds; there is no directory structure in a table.
	 */
	public String[] getPathNames() throws DataResourceException {
		// Returns the fileIds held in the table, each trimmed because fixed-width char(36) values
		// can carry trailing pad spaces.
		String mountName = getExpandedMountName();
		if (mountName == null) {
			throw new DataResourceException("A mount name must be set in the DatabaseVolumeEngine.");
		}
		ValueSet[] vs = getDatabaseEngine().execute("SELECT fileId FROM " + mountName);
		String[] names = new String[vs.length];
		for (int i = 0; i < vs.length; i++) {
			names[i] = vs[i].getValue("fileId").toString().trim();
		}
		return names;
	}

	public String[] getDirectoryNames(String parentDirectory) throws DataResourceException {
		// Returns null, not an empty array.
		return null;
	}

	public final String deleteBytes(String path, com.brivolor.data.Id id) throws DataResourceException {
		// removeEmptyParent and shred default to false and are only passed on to the replicated
		// engines.
		return deleteBytes(path, id, false);
	}

	public final String deleteBytes(String path, com.brivolor.data.Id id, boolean removeEmptyParent) throws DataResourceException {
		return deleteBytes(path, id, removeEmptyParent, false);
	}

	public final String deleteBytes(String path, com.brivolor.data.Id id, boolean removeEmptyParent, boolean shred) throws DataResourceException {

		if (id == null) {
			throw new DataResourceException("A valid id must be supplied to delete the bytes.");
		}

		String mountName = getExpandedMountName();
		if (mountName == null) {
			throw new DataResourceException("A mount name must be set in the DatabaseVolumeEngine.");
		}

		// With deletes ignored, neither this table nor the replicas are touched, yet the mount
		// name is returned as on success.
		if (getIgnoreDeletes() == true) {
			return mountName;
		}

		try {

			String sql = null;

			sql = "DELETE FROM " + mountName + " WHERE fileId='" + id.toString() + "'";
			// Removes every row with this fileId. A missing row raises no error here.
			getDatabaseEngine().execute(sql, false);

			// Do delete for replicated volume engines
			try {
				// Replica failures follow the same policy as moveBytes, with its own abort flag.
				super.deleteReplicatedBytes(path, id, removeEmptyParent, shred);
			} catch (FriendlyException dre2) {
			} catch (java.lang.ThreadDeath tdd) {
				throw tdd;
			} catch (Throwable dre2) {

				if (getAbortReplicationOnDeleteBytesFailure() == true) {
					DataResourceException drea = new DataResourceException("deleteBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " + dre2.getMessage(), dre2);
					throw drea;
				}

				DataResourceException drea = new DataResourceException("deleteBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Continuing... Replicated volume engine error: " + dre2.getMessage(), dre2);
				log(drea);
			}

			return mountName;

		} catch (DataResourceException dre) {

			// The local-failure handling matches saveBytes: throw at once when the abort flag is
			// set, otherwise try the replicas and throw an exception saying how they did.
			if (getAbortReplicationOnDeleteBytesFailure() == true) {
				throw dre;
			}

			// Call delete bytes on the replicated volume engines
			if (super.getReplicatedVolumeEngineCount() > 0) {
				try {
					super.deleteReplicatedBytes(path, id, removeEmptyParent, shred);
				} catch (java.lang.ThreadDeath tdd) {
					DataResourceException drea = new DataResourceException("deleteBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
					log(drea);
					throw tdd;
				} catch (Throwable dre2) {
					throw new DataResourceException("deleteBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
				}
				throw new DataResourceException("deleteBytes failed for volume engine '" + getName() + "' but succeeded for replicated volume engines. Original error: " + dre.getMessage(), dre);
			}

			throw dre;
		}
	}

	public String getFullPath(String path, com.brivolor.data.Id id) throws DataResourceException {
		String mountName = getExpandedMountName();
		if (mountName == null) {
			throw new DataResourceException("A mount name must be set in the DatabaseVolumeEngine.");
		}
		// Any path and id give the mount name as the full path.
		return mountName;
	}

	protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException {
		DatabaseVolumeEngineInitializer nei = new DatabaseVolumeEngineInitializer(name);
		// The database engine is named after this engine, not by its name, which would start this
		// engine's own XML again. The mount name is left to initializeCallback, which strips spaces.
		nei.setDatabaseEngineName(name + " Database Engine");
		return nei;
	}

	public static String getStaticInitializerString() {
		try {
			EngineInitializer ei = null;
			// The no-argument getDefaultEngineInitializer is inherited. Any BaseException while
			// building or encoding it yields null.
			ei = new DatabaseVolumeEngine().getDefaultEngineInitializer();
			return XMLUtility.encode(ei);
		} catch (BaseException ie) {
			return null;
		}
	}

	public boolean isLicensed() throws InitializeException {
		// Always reports the engine as licensed.
		return true;
	}

	public com.brivolor.data.TimestampValue getLastModifiedDate(String path, com.brivolor.data.Id id) throws DataResourceException {
		return getLastModifiedDate(path, id, true);
	}

	public com.brivolor.data.TimestampValue getLastModifiedDate(String path, com.brivolor.data.Id id, boolean checkReplicatedVolumes) throws DataResourceException {
		if (id == null) {
			throw new DataResourceException("A valid id must be supplied to obtain the size.");
		}

		String mountName = getExpandedMountName();
		if (mountName == null) {
			throw new DataResourceException("A mount name must be set in the DatabaseVolumeEngine.");
		}

		try {
			// lastUpdateTime is set by the triggers on every insert and update, so it follows
			// saveBytes without being written there.
			String sql = "SELECT lastUpdateTime from " + mountName + " where fileId='" + id.toString() + "'";
			com.brivolor.data.ValueSet[] vs = getDatabaseEngine().execute(sql);
			if (vs != null && vs.length > 0) {
				com.brivolor.data.Value v = vs[0].getValue("lastUpdateTime");
				if (v == null) {
					return null;
				}
				com.brivolor.data.Value iv = v;

				// A TimestampValue is returned as-is and a DateValue is converted. A null or any
				// other value type gives null.
				if (iv instanceof com.brivolor.data.TimestampValue) {
					return (com.brivolor.data.TimestampValue)iv;
				} else if (iv instanceof com.brivolor.data.DateValue) {
					com.brivolor.data.DateValue dv = (com.brivolor.data.DateValue)iv;
					return new com.brivolor.data.TimestampValue(dv.getValue());
				} else {
					return null;
				}
			}
		} catch (java.lang.ThreadDeath tdd) {
			throw tdd;
		} catch (Throwable dre) {
			// The replicas are asked only when the query itself fails. If they fail too, the local
			// error is thrown.
			if (checkReplicatedVolumes == true && super.getReplicatedVolumeEngineCount() > 0) {
				try {
					return super.getReplicatedLastModifiedDate(path, id);
				} catch (java.lang.ThreadDeath tdd) {
					throw tdd;
				} catch (Throwable dre2) {
					throw new DataResourceException(dre.getMessage(), dre);
				}
			}
			throw new DataResourceException(dre.getMessage(), dre);
		}
		// No row for the id gives null rather than an error.
		return null;
	}

	public com.brivolor.data.TimestampValue[] getLastModifiedDates(String[] paths, com.brivolor.data.Id[] ids, boolean checkReplicatedVolumes) throws DataResourceException {
		// Both arrays must be non-empty and the same length. Dates are then fetched one id at a
		// time, so a single failure ends the whole call.
		if (ids == null || ids.length <= 0) {
			throw new DataResourceException("A valid id must be supplied to obtain the size.");
		}
		if (paths == null || paths.length <= 0) {
			throw new DataResourceException("At least one path must be provided.");
		}

		if (paths.length != ids.length) {
			throw new DataResourceException("The number of elements in the paths array must match the ids array.");
		}

		com.brivolor.data.TimestampValue[] res = new com.brivolor.data.TimestampValue[paths.length];
		for (int z = 0; z < paths.length; z++) {
			String path = paths[z];
			com.brivolor.data.Id id = ids[z];
			res[z] = getLastModifiedDate(path, id, checkReplicatedVolumes);
		}
		return res;
	}

	public final long getByteSize(String path, com.brivolor.data.Id id) throws com.brivolor.exception.DataResourceException {
		return getByteSize(path, id, true);
	}

	public final long getByteSize(String path, com.brivolor.data.Id id, boolean checkReplicatedVolumes) throws com.brivolor.exception.DataResourceException {
		if (id == null) {
			throw new com.brivolor.exception.DataResourceException("A valid id must be supplied to obtain the size.");
		}

		String mountName = getExpandedMountName();
		if (mountName == null) {
			throw new com.brivolor.exception.DataResourceException("A mount name must be set in the DatabaseVolumeEngine.");
		}

		try {
			// len is the function that addHSQLDBFunctions creates, and its result is read as an
			// IntValue.
			String sql = "SELECT len(bytes) as ln from " + mountName + " where fileId='" + id.toString() + "'";
			com.brivolor.data.ValueSet[] vs = getDatabaseEngine().execute(sql);
			if (vs != null && vs.length > 0) {
				com.brivolor.data.Value v = vs[0].getValue("ln");
				if (v == null) {
					// A null length gives 0, as does a missing row, so an empty file and an absent
					// one both report 0.
					return 0;
				}
				com.brivolor.data.IntValue iv = (com.brivolor.data.IntValue)v;
				return iv.getValue();
			}
		} catch (java.lang.ThreadDeath tdd) {
			throw tdd;
		} catch (Throwable dre) {
			if (checkReplicatedVolumes == true) {
				if (super.getReplicatedVolumeEngineCount() > 0) {
					try {
						// Any replica failure is replaced by the local error.
						return super.getReplicatedByteSize(path, id);
					} catch (Throwable dre2) {
						throw new com.brivolor.exception.DataResourceException(dre.getMessage(), dre);
					}
				}
			}
			throw new com.brivolor.exception.DataResourceException(dre.getMessage(), dre);
		}
		return 0L;
	}

	public long[] getByteSizes(String[] paths, com.brivolor.data.Id[] ids, boolean checkReplicatedVolumes) throws DataResourceException {
		// The same checks and per-id loop as getLastModifiedDates, so one failure ends the whole
		// call.
		if (ids == null || ids.length <= 0) {
			throw new DataResourceException("A valid id must be supplied to obtain the size.");
		}
		if (paths == null || paths.length <= 0) {
			throw new DataResourceException("At least one path must be provided.");
		}

		if (paths.length != ids.length) {
			throw new DataResourceException("The number of elements in the paths array must match the ids array.");
		}

		long[] res = new long[paths.length];
		for (int z = 0; z < paths.length; z++) {
			String path = paths[z];
			com.brivolor.data.Id id = ids[z];
			res[z] = getByteSize(path, id, checkReplicatedVolumes);
		}
		return res;
	}

	public long getFreeSpace() {
		// Free and total space are both reported as Long.MAX_VALUE, so any comparison against a
		// requested size finds room.
		return Long.MAX_VALUE;
	}

	public long getTotalSpace() {
		return Long.MAX_VALUE;
	}
}
