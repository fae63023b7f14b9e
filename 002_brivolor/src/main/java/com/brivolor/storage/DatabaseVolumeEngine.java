package com.brivolor.storage;

import com.brivolor.data.ByteArrayValue;
import com.brivolor.data.DatabaseEngine;
import com.brivolor.data.Id;
import com.brivolor.data.IntValue;
import com.brivolor.data.InternalDatabaseEngine;
import com.brivolor.data.StringValue;
import com.brivolor.data.Value;
import com.brivolor.data.ValueSet;
import com.brivolor.distributed.NetworkEngineInitializer;
import com.brivolor.engine.ActiveThread;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.xml.XMLUtility;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stores data in a single Database Table.
 */
public class DatabaseVolumeEngine extends VolumeEngine {

   /**
     * The default name to identify this Database Volume Engine.
     */
    public final static transient String DEFAULT_NAME = "Database Default Volume Engine";
    
    /**
     * The internal engine that performs all the storage work.
     */
    	DatabaseEngine databaseEngine = null;
	
    /**
     * Creates a Database Volume Engine with the default name.
     */
    public DatabaseVolumeEngine() {
        super();
    }
    
    /**
     * Creates a Database Volume Engine with the specified name.
     *
     * @param name The name used to identify this Database Volume Engine.
     * @throws InitializeException if a problem occurs initializing volume engine.
     */
    public DatabaseVolumeEngine(String name) throws InitializeException {
        super(name);
    }

    /**
     * Create a new Database Volume Engine from the XML string presentation that
     * encodes the properties.
     *
     * @param name The name used to identify this Database Volume Engine.
     * @param xmlString The XML string that encodes the engine initializer.
     * @throws InitializeException if a problem occurs initializing volume engine.
     */
    public DatabaseVolumeEngine(String name, String xmlString) throws InitializeException {
        super(name, xmlString);
    }

    /**
     * Create a new Database Volume Engine from the specified initializer.
     *
     * @param name The name used to identify this Database Volume Engine.
     * @param ei The initializer used to set the properties.
     * @throws InitializeException if a problem occurs initializing volume engine.
     */
    public DatabaseVolumeEngine(String name, NetworkEngineInitializer ei) throws InitializeException {
        super(name, ei);
    }

	/**
	* Sets the name of the database engine in which to store data.
	*
	* @param value the name of the database engine for this volume.
	*/
	public void setDatabaseEngineName(String value) {
		((DatabaseVolumeEngineInitializer)getProperties()).setDatabaseEngineName(value);
	}
	
	/**
	* Gets the name of the database engine in which to store data.
	*
	* @return name of the database engine for this volume.
	*/
	public String getDatabaseEngineName() {
		return ((DatabaseVolumeEngineInitializer)getProperties()).getDatabaseEngineName();
	}
   
/**
 * Make sure all required properties have been initialized.
 * @throws InitializeException if a problem occurs initializing volume engine.
 */
    protected void initializeCallback() throws InitializeException {
		// On the first start with no mount name, one is derived from the engine name with spaces
		// removed, so "My Volume" becomes "es_MyVolume". It is saved so later starts use the same
		// table, and a save failure aborts initialization.
		if (getMountName() == null) {
			String nm = getName();
			
			nm = StringValue.replaceAll(nm, " ", "");
			setMountName("es_" + nm);
			
			try {
				saveProperties();
			}
			catch (DataResourceException dre) {
				throw new InitializeException(dre.getMessage(), dre);
			}
		}

		try {
			// If no engine can be started from the stored XML for that name, an internal database
			// engine with that name is created instead of failing.
			databaseEngine = (DatabaseEngine)XMLEngine.startEngineFromXML(getDatabaseEngineName());
		}
		catch (InitializeException ie) {
			Engine.log("Database engine '" + getDatabaseEngineName() + "' does not exist.  Creating as Internal Database Engine.");

			databaseEngine = new InternalDatabaseEngine(getDatabaseEngineName());
		}
	}

     /**
	 * Gets the internal database engine.
	 *
	 * @return the Database Engine that is used by this Database Volume Engine.
	 */
	public DatabaseEngine getDatabaseEngine() {
		// Each call looks the engine up again in the registry by name and replaces the field set
		// in initializeCallback.
		databaseEngine = (DatabaseEngine)
			EngineRegistry.getEngine(getDatabaseEngineName());

		return databaseEngine;
	}

     /**
	 * Creates the tables for storing the files.  The mount name property must
	 * be set before calling this method.
	 *
	 * @throws DataResourceException if a problem occurs creating the table.
	 */
	public void createTables() throws DataResourceException {
		// One row per stored file, holding a generated row id, the file id and the bytes. The
		// index on fileId is named from the mount name, for example "es_MyVolumeDocumentIndex1".
		String sql = "CREATE CACHED TABLE " +  getMountName() +
			" (id char(36) primary key,fileId char(36),bytes longvarbinary)";

		try {
			getDatabaseEngine().execute(sql, false, false);

			sql = "CREATE INDEX " +  getMountName() + "DocumentIndex1 on " +
				getMountName() + "(fileId)";
	
			getDatabaseEngine().execute(sql, false, false);
		}
		catch (DataResourceException t) {
			String msg = t.getMessage();

			// A "table exists" error is ignored so repeated calls succeed. Because the index
			// statement comes after the table statement in the same try, it is then skipped.
			if (DatabaseEngine.isTableExistsMessage(msg) == false) {
				throw t;
			}
		}
	}

	/**
	 * Gets the bytes for the specified id.
	 *
	 * @param path the path where the bytes may be located.
	 * @param id the id of the bytes to get.
	 *
	 * @return the bytes as stored in the internally specified database table.
	 * @throws DataResourceException if a problem occurs getting the bytes.
     */
    public final byte[] getBytes(String path, Id id) throws DataResourceException  {
		return getBytes(path, id, 0L);
    }

	/**
	 * Gets the bytes for the specified id.
	 *
	 * @param path the path where the bytes may be located.
	 * @param id the id of the bytes to get.
	 * @param maxBytesToRead not used; all of the bytes are returned.
	 *
	 * @return the bytes as stored in the internally specified database table.
 	* @throws DataResourceException if a problem occurs getting the bytes.
	*/
	public final byte[] getBytes(String path, Id id, long maxBytesToRead)
		throws DataResourceException  {
        if (id == null) {
			throw new DataResourceException("A valid id must be supplied to obtain bytes.");
		}
		
		byte[] bytes = null;

		String mountName = getMountName();

		if (mountName == null) {
			throw new DataResourceException("A mount name must be set in the DatabaseVolumeEngine.");
		}
		
		String sql = null;
		
		sql = "SELECT bytes FROM " + mountName + " WHERE fileId='" + id.toString() + "'";

		ValueSet[] vs = getDatabaseEngine().execute(sql);
    	
		// Only the first matching row is read. A row whose bytes are null returns null, while no
		// row at all throws.
		if ((vs != null) && (vs.length > 0)) {
			ByteArrayValue bv = (ByteArrayValue)vs[0].getValue("bytes");
			
			if (bv != null) {
				bytes = bv.getValue();
			}
		}
		else {
			throw new DataResourceException("There is no file with id of '" +
				id.toString() + "' with volume engine '" + getName() + "'");
		}
		
		return bytes;
    }
    
    /**
     * Does nothing; all bytes are kept in the same table regardless of path.
	 *
	 * @param oldPath the old path to move from.
	 * @param newPath the new path to move to.
	 * @param id the id of the bytes to move.
	 *
     * @throws DataResourceException if a problem occurs moving the bytes.
     */
    public final void moveBytes(String oldPath, String newPath, Id id) throws DataResourceException {
    }


	/**
	 * Saves the bytes for the specified id, updating the existing row or
	 * inserting a new one.
	 *
	 * @param path the path to save the bytes to.
	 * @param id the id to associate with the bytes.
	 * @param bytes the byte array of data to save.
	 *
	 * @throws DataResourceException if a problem occurs saving the bytes.
	 */
	public final void saveBytes(String path, Id id, byte[] bytes)
		throws DataResourceException {
		if (id == null) {
			throw new DataResourceException("A valid id must be supplied to save bytes.");
		}

		String mountName = getMountName();

		if (mountName == null) {
			throw new DataResourceException("A mount name must be set in the DatabaseVolumeEngine.");
		}

		String sql = null;
		
		// Check then write, so a file id keeps one row. An existing row is updated; otherwise a
		// row is inserted with a new GUID as its id. In both statements the bytes are parameter 1.
		sql = "SELECT id from " + mountName + " where fileId='" + id.toString() + "'";

		ValueSet[] vs = getDatabaseEngine().execute(sql);
    	
		if ((vs != null) && (vs.length > 0)) {  //update
			sql = "UPDATE " + mountName + " SET bytes=? WHERE fileId='" + id.toString() + "'";
		}
		else {  //insert
			sql = "INSERT INTO " + mountName + " (id,fileId,bytes) VALUES ('" +
				GUIDUtility.generateGUIDString() + "','" + id.toString() + "',?)";
		}

		// The SQL is audited before it runs. The text holds the "?" placeholder, not the bytes,
		// and the user and address stay null when there is no active thread.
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
			
		Connection conn = getDatabaseEngine().getConnection();
		PreparedStatement st = null;

		try {
			st = conn.prepareStatement(sql);

			// The engine's binary save type decides how the parameter is bound. Any value other
			// than the two names, which are compared case-insensitively, uses setBytes.
			String binaryDataType =  getDatabaseEngine().getBinaryTextSaveType();

			if (binaryDataType.equalsIgnoreCase("SetBinaryStream")) {
				ByteArrayInputStream is = new ByteArrayInputStream(bytes);
				
				st.setBinaryStream(1, is);				
			}
			else if (binaryDataType.equalsIgnoreCase("SetAsciiStream")) {
				ByteArrayInputStream is = new ByteArrayInputStream(bytes);
				
				st.setAsciiStream(1, is);				
			}
			else {
				st.setBytes(1, bytes);				
			}

			st.executeUpdate();
			
			// The commit is explicit, and the connection is closed in the finally block even when
			// the statement fails. An SQLException is wrapped in a DataResourceException.
			conn.commit();
		}
		catch (SQLException sqe) {
			throw new DataResourceException(sqe.getMessage(), sqe);
		}
		finally {
			if (st != null) {
				try {
					st.close();
				}
				catch (SQLException sqe) {
				}
			}
			getDatabaseEngine().closeConnection(conn);
		}
    }

	/**
	 * Deletes the bytes for the specified id.
	 *
	 * @param path the path where the bytes are located to delete.
	 * @param id the id of the bytes to delete.
	 *
	 * @throws DataResourceException if a problem occurs deleting the bytes.
	 *
	 * @return the mount name of the table the bytes were deleted from.
	 */
	public final String deleteBytes(String path, Id id) throws DataResourceException {
		if (id == null) {
			throw new DataResourceException("A valid id must be supplied to delete the bytes.");
		}

		String mountName = getMountName();

		if (mountName == null) {
			throw new DataResourceException("A mount name must be set in the DatabaseVolumeEngine.");
		}

		String sql = null;

		// Removes every row for the file id. The mount name is returned however many rows were
		// removed.
		sql = "DELETE FROM " + mountName + " WHERE fileId='" + id.toString() + "'";

		getDatabaseEngine().execute(sql, false);

		return mountName;
	}
	
	/**
	 * Gets the path for the specified id, which is the mount name for every id.
	 *
	 * @param path the path where the file is located.
	 * @param id the id of the file to get path of.
	 *
	 * @return the mount name.
 	* @throws DataResourceException if a problem occurs getting the path.
	*/
	public String getFullPath(String path, Id id) throws DataResourceException {
		String mountName = getMountName();

		if (mountName == null) {
			throw new DataResourceException("A mount name must be set in the DatabaseVolumeEngine.");
		}
		
		return mountName;
	}
    
    /**
	 * Gets the default engine initializer with default values.  This is used by
	 * the ES Server when creating new ES Engines to have access to the
	 * appropriate configurable properties.
	 *
	 * @param name the name to be used for the new engine.
	 *
	 * @return the newly created default engine initializer.
	 * @throws InitializeException if a problem occurs initializing volume engine.
	 */
    protected EngineInitializer getDefaultEngineInitializer(String name)
		throws InitializeException {
		DatabaseVolumeEngineInitializer nei =
			new DatabaseVolumeEngineInitializer(name);

			// By default the database engine name is the volume's own name, and the mount name is
			// "es_" followed by that name.
			nei.setMountName("es_" + name);
		nei.setDatabaseEngineName(name);

		return nei;
    }

    /**
	 * Gets the default engine initializer with default values.  This is used by
	 * the ES Server when creating new ES Engines to have access to the
	 * appropriate configurable properties.
	 *
	 * @return the newly created default engine initializer as an XML encoded
	 * string.
	 */
    public static String getStaticInitializerString() {
		try {
			EngineInitializer ei = null;

			// Any BaseException while building or encoding the default initializer gives null
			// instead of a string.
			ei = (new DatabaseVolumeEngine()).getDefaultEngineInitializer();

			return XMLUtility.encode(ei);
		}
		catch (BaseException ie) {
			return null;
        }
    }

	/**
	 * Gets a value indicating if this engine is licensed to be used.
	 *
	 * @return always returns true.
	 * @throws InitializeException if a problem occurs initializing volume engine.
	 */
	public boolean isLicensed() throws InitializeException {
		return true;	
    }

	/**
	 * Gets the byte size count of the specified id.
	 *
	 * @param path the path where the bytes are located.
	 * @param id the id of the bytes.
	 *
	 * @return the size of the specified id or 0 if it is not found.
	 * @throws DataResourceException if a problem occurs getting the size.
	 */
	public final long getByteSize(String path, Id id)
		throws DataResourceException {
		if (id == null) {
			throw new DataResourceException("A valid id must be supplied to obtain the size.");
		}

		String mountName = getMountName();

		if (mountName == null) {
			throw new DataResourceException("A mount name must be set in the OperatingSystemVolumeEngine.");
		}

		// The size is the database's length of the stored bytes. A missing row or a null value
		// gives 0.
		String sql = "SELECT len(bytes) as ln from " + mountName +
			" where fileId='" + id.toString() + "'";

		ValueSet[] vs = getDatabaseEngine().execute(sql);

		if ((vs != null) && (vs.length > 0)) {
			Value v = vs[0].getValue("ln");

			if (v != null) {
				IntValue iv = (IntValue)v;

				return iv.getValue();
			}
		}

		return 0;
	}
	
   /**
     * Gets the free space available.
     *
     * @return always Long.MAX_VALUE.
     */
    public long getFreeSpace() {
		// No quota is kept for a table, so the reported space is always Long.MAX_VALUE.
		return Long.MAX_VALUE;
    }

    /**
     * Gets the total space available.
     *
     * @return always Long.MAX_VALUE.
     */
    public long getTotalSpace() {
		return Long.MAX_VALUE;
    }
}
