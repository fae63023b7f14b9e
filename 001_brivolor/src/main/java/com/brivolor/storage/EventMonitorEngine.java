package com.brivolor.storage;

import com.brivolor.data.ByteArrayValue;
import com.brivolor.data.DatabaseEngine;
import com.brivolor.data.GUIDId;
import com.brivolor.data.Id;
import com.brivolor.data.IntValue;
import com.brivolor.data.StringValue;
import com.brivolor.data.Value;
import com.brivolor.data.ValueSet;
import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.SkinLookAndFeelObject;
import com.brivolor.hierarchy.HierarchyActionEvent;
import com.brivolor.hierarchy.HierarchyActionType;
import com.brivolor.hierarchy.HierarchyEvent;
import com.brivolor.hierarchy.HierarchyEventType;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.Log;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The Class EventMonitorEngine.
 */
public class EventMonitorEngine extends DistributedEngine
{
	/** The database engine. */
	DatabaseEngine databaseEngine = null;

	/** The event monitor thread. */
	private EventMonitorThread emt = null;

	/**
	 * Instantiates a new event monitor engine.
	 */
	public EventMonitorEngine()
	{
	}

	/**
	 * Instantiates a new event monitor engine.
	 * 
	 * @param name
	 *            the name
	 * 
	 * @throws InitializeException
	 *             the initialize exception
	 */
	public EventMonitorEngine(String name) throws InitializeException
	{
		super(name);
	}

	/**
	 * Instantiates a new event monitor engine.
	 * 
	 * @param name
	 *            the name
	 * @param xmlString
	 *            the xml string
	 * 
	 * @throws InitializeException
	 *             the initialize exception
	 */
	public EventMonitorEngine(String name, String xmlString)
			throws InitializeException
	{
		super(name, xmlString);
	}

	/**
	 * Instantiates a new event monitor engine.
	 * 
	 * @param name
	 *            the name
	 * @param dei
	 *            the dei
	 * 
	 * @throws InitializeException
	 *             the initialize exception
	 */
	public EventMonitorEngine(String name, DistributedEngineInitializer dei)
			throws InitializeException
	{
		super(name, dei);
	}

	/**
	 * Gets the default engine initializer.
	 * 
	 * @param name
	 *            the name
	 * 
	 * @return the default engine initializer
	 * 
	 * @throws InitializeException
	 *             the initialize exception
	 */
	protected EngineInitializer getDefaultEngineInitializer(String name)
			throws InitializeException
	{
		// These defaults are also what getStaticInitializer and getStaticInitializerString return.
		EventMonitorEngineInitializer nei = new EventMonitorEngineInitializer(
				name);
		nei.setGUIClassName(null);
		nei.setInitializerReloadInterval(30000);
		return nei;
	}

	/**
	 * Initialize callback.
	 * 
	 * @throws InitializeException
	 *             the initialize exception
	 */
	protected void initializeCallback() throws InitializeException
	{
		// The storage engine named in the settings is started, which starts its database engine,
		// and the event tables are created and seeded in the database engine.
		try
		{
			if (getStorageEngineName() != null)
			{
				getStorageEngine();
			}
			if (getDatabaseEngine() != null)
			{
				createTables();
			}
		} catch (DataResourceException dre)
		{
			throw new InitializeException(dre.getMessage(), dre);
		}
	}

	/**
	 * Shut down callback.
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	protected void shutDownCallback() throws DataResourceException
	{
	}

	/**
	 * Gets the storage engine.
	 * 
	 * @return the storage engine
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	private StorageEngine getStorageEngine() throws DataResourceException
	{
		// If no engine with this name is registered, one is built on demand after an auto license
		// is added for the name. This method keeps no reference to the engine and looks it up in
		// the registry again on each call.
		String sn = getStorageEngineName();
		StorageEngine ee = (StorageEngine) EngineRegistry.getEngine(sn);
		if (ee == null)
		{
			LicenseEngine.addAutoLicense(sn);
			try
			{
				ee = new StorageEngine(sn);
			} catch (InitializeException ie)
			{
				// The initialize failure is wrapped so callers only handle DataResourceException.
				throw new DataResourceException(ie.getMessage(), ie);
			}
		}
		return ee;
	}

	/**
	 * Sets the sleep time.
	 * 
	 * @param value
	 *            the new sleep time
	 */
	public void setSleepTime(long value)
	{
		((EventMonitorEngineInitializer) getProperties()).setSleepTime(value);
	}

	/**
	 * Gets the sleep time.
	 * 
	 * @return the sleep time
	 */
	public long getSleepTime()
	{
		// The properties must be an EventMonitorEngineInitializer, as getDefaultEngineInitializer
		// supplies; any other initializer fails this cast.
		return ((EventMonitorEngineInitializer) getProperties()).getSleepTime();
	}

	/**
	 * Sets the storage engine name.
	 * 
	 * @param value
	 *            the new storage engine name
	 */
	public void setStorageEngineName(String value)
	{
		((EventMonitorEngineInitializer) getProperties())
				.setStorageEngineName(value);
	}

	/**
	 * Gets the storage engine name.
	 * 
	 * @return the storage engine name
	 */
	public String getStorageEngineName()
	{
		return ((EventMonitorEngineInitializer) getProperties())
				.getStorageEngineName();
	}

	/**
	 * Sets the database engine name.
	 * 
	 * @param value
	 *            the new database engine name
	 */
	public void setDatabaseEngineName(String value)
	{
		((EventMonitorEngineInitializer) getProperties())
				.setDatabaseEngineName(value);
	}

	/**
	 * Gets the database engine name.
	 * 
	 * @return the database engine name
	 */
	public String getDatabaseEngineName()
	{
		return ((EventMonitorEngineInitializer) getProperties())
				.getDatabaseEngineName();
	}

	/**
	 * Execute event.
	 * 
	 * @param eventType
	 *            the event type
	 * @param objectId
	 *            the object id
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public void executeEvent(String eventType, String objectId)
			throws DataResourceException
	{
		StorageEngine se = getStorageEngine();
		// A missing object id is reported as a DataResourceException that names the id.
		HierarchyObject obj = se.getObject(objectId);
		if (obj == null)
		{
			throw new DataResourceException(
					"There is no object with an id of '" + objectId + "'");
		}
	}

	/**
	 * Gets the database engine.
	 * 
	 * @return the database engine
	 */
	public DatabaseEngine getDatabaseEngine()
	{
		// looked up from the registry on every call
		databaseEngine = (DatabaseEngine) EngineRegistry
				.getEngine(getDatabaseEngineName());
		return databaseEngine;
	}

	/**
	 * Adds the create time column.
	 * 
	 * @param table
	 *            the table
	 * 
	 * @throws Throwable
	 *             the throwable
	 */
	private void addCreateTimeColumn(String table) throws Throwable
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ALTER TABLE ");
		sb.append(table);
		sb.append(" ADD COLUMN createTime timestamp NULL");

		try
		{
			String sql = sb.toString();
			getDatabaseEngine().execute(sql, false);
		} catch (Throwable tt)
		{
			String msg2 = tt.getMessage();
			// Only the column-exists message is ignored, so calling this twice on the same table
			// succeeds. Any other failure, or a failure with no message, is rethrown.
			if (msg2 != null && DatabaseEngine.isColumnExistsMessage(msg2))
			{
				// the column already exists, so there is nothing to add
			} else
			{
				throw tt;
			}
		}
	}

	/**
	 * Creates the tables.
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public void createTables() throws DataResourceException
	{
		try
		{
			// existing tables get a create time column added to them
			String id = null;
			// The tables are created and seeded in dependency order. The OCR event type must exist
			// before the default event is added, because that event takes its type id from it.
			// Action types and events must both exist before the links in es_actionEvent can be
			// built. Running this again adds no duplicates, since each default is skipped when a
			// row with the same name, ignoring case, is already present.
			String sql = "CREATE CACHED TABLE es_eventType(" + "id char(36) "
					+ "primary key," + "name varchar(255),"
					+ "className varchar(255)," + "functionName varchar(255),"
					+ "createTime timestamp)";
			try
			{
				// If the table already exists, the index statement in this try is skipped too, and
				// the table instead gets a createTime column.
				getDatabaseEngine().execute(sql, false);
				sql = "CREATE INDEX eventTypeIndex1 on es_eventType(name)";
				getDatabaseEngine().execute(sql, false);
			} catch (DataResourceException t)
			{
				String msg = t.getMessage();
				if (DatabaseEngine.isTableExistsMessage(msg))
				{
					try
					{
						addCreateTimeColumn("es_eventType");
					} catch (Throwable t2)
					{
						throw new DataResourceException(t.getMessage(), t);
					}
				} else
				{
					throw t;
				}
			}
			// default event types
			String name = null;
			ArrayList names = new ArrayList(1);
			names.add("OCR");

			ArrayList classnames = new ArrayList(1);
			classnames.add("com.brivolor.storage.OCREvent");

			ArrayList functionnames = new ArrayList(1);
			functionnames.add("execute");

			// The read of existing rows and the inserts share one lock on this engine, so two
			// callers on the same instance cannot both find a default missing and both insert it.
			synchronized (this)
			{
				HierarchyEventType[] pts = getEventTypes();
				for (int i = 0; i < names.size(); i++)
				{
					name = (String) names.get(i);
					boolean found = false;
					if (pts != null)
					{
						for (int j = 0; j < pts.length; j++)
						{
							if (pts[j] != null)
							{
								String oname = pts[j].getName();
								if (oname != null
										&& oname.equalsIgnoreCase(name))
								{
									found = true;
									break;
								}
							}
						}
					}
					if (!found)
					{
						id = GUIDUtility.generateGUIDString();
						String classname = (String) classnames.get(i);
						String functionname = (String) functionnames.get(i);
						sql = "INSERT INTO es_eventType (id,name,className,functionName) values ('"
								+ id
								+ "','"
								+ name
								+ "','"
								+ classname
								+ "','"
								+ functionname + "')";
						getDatabaseEngine().execute(sql, false);
					}
				}
			}
			// The default event below takes its type id from this lookup. The seeding above has
			// just made sure a row named OCR exists.
			HierarchyEventType et = getEventTypeByName("OCR", null);

			sql = "CREATE CACHED TABLE es_event(" + "id char(36) "
					+ "primary key," + "name varchar(255),"
					+ "eventTypeId char(36)," + "settings longvarbinary,"
					+ "createTime timestamp)";
			try
			{
				getDatabaseEngine().execute(sql, false);
				sql = "CREATE INDEX eventIndex1 on es_event(name)";
				getDatabaseEngine().execute(sql, false);
				sql = "CREATE INDEX eventIndex2 on es_event(eventTypeId)";
				getDatabaseEngine().execute(sql, false);
			} catch (DataResourceException t)
			{
				String msg = t.getMessage();
				if (DatabaseEngine.isTableExistsMessage(msg))
				{
					try
					{
						addCreateTimeColumn("es_event");
					} catch (Throwable t2)
					{
						throw new DataResourceException(t.getMessage(), t);
					}
				} else
				{
					throw t;
				}
			}
			// default events
			name = null;
			// names, types and settingsArray are parallel lists read by the same index i, so they
			// must stay the same length and order.
			names = new ArrayList(1);
			names.add("Tesseract OCR Processing");
			String settings = null;
			// parallel array with names
			ArrayList types = new ArrayList(1);
			types.add(et.getId().toString());

			// parallel array with names
			ArrayList settingsArray = new ArrayList(1);
			settings = "<com.brivolor.nativeos.imaging.TesseractOCREngineInitializer><tesseractParameters/><tesseractBinaryFileName>tesseract.exe</tesseractBinaryFileName><settingsFromNetworkEngine>false</settingsFromNetworkEngine><engineName>Tesseract OCR Engine</engineName><readOnly>false</readOnly><shutDownTimeOut>300000</shutDownTimeOut><className>com.brivolor.nativeos.imaging.TesseractOCREngine</className><showGUI>false</showGUI><licenseEngineName>License Engine</licenseEngineName><initializerReloadInterval>0</initializerReloadInterval></com.brivolor.nativeos.imaging.TesseractOCREngineInitializer>";
			settingsArray.add(settings);

			synchronized (this)
			{
				HierarchyEvent[] pts = getEvents();
				for (int i = 0; i < names.size(); i++)
				{
					name = (String) names.get(i);
					boolean found = false;
					if (pts != null)
					{
						for (int j = 0; j < pts.length; j++)
						{
							if (pts[j] != null)
							{
								String oname = pts[j].getName();
								if (oname != null
										&& oname.equalsIgnoreCase(name))
								{
									found = true;
									break;
								}
							}
						}
					}
					if (!found)
					{
						id = GUIDUtility.generateGUIDString();
						String eventTypeId = (String) types.get(i);
						sql = "INSERT INTO es_event (id,name,eventTypeId,settings) values ('"
								+ id
								+ "','"
								+ name
								+ "','"
								+ eventTypeId
								+ "',?)";
						// Settings are bound as a parameter because the column is longvarbinary.
						// The connection is handed back in the finally block even when the insert
						// fails.
						Connection conn = getDatabaseEngine().getConnection();
						try
						{
							settings = (String) settingsArray.get(i);
							try (PreparedStatement st = conn.prepareStatement(sql))
							{
								// The bytes use the platform default charset. getEvents decodes them
								// with new String(bytes), which also uses the default, so both sides
								// match on the same platform.
								st.setBytes(1, settings.getBytes());
								st.executeUpdate();
							}
						} catch (SQLException sqe)
						{
							throw new DataResourceException(sqe.getMessage(),
									sqe);
						} finally
						{
							getDatabaseEngine().closeConnection(conn);
						}
					}
				}
				// This statement is only built inside the lock. The try below runs it.
				sql = "CREATE CACHED TABLE es_actionType(" + "id char(36) "
						+ "primary key," + "name varchar(255),"
						+ "createTime timestamp)";
			}
			try
			{
				getDatabaseEngine().execute(sql, false);
				sql = "CREATE INDEX actionTypeIndex1 on es_actionType(name)";
				getDatabaseEngine().execute(sql, false);
			} catch (DataResourceException t)
			{
				String msg = t.getMessage();
				if (DatabaseEngine.isTableExistsMessage(msg))
				{
					try
					{
						addCreateTimeColumn("es_actionType");
					} catch (Throwable t2)
					{
						throw new DataResourceException(t.getMessage(), t);
					}
				} else
				{
					throw t;
				}
			}
			// default action types
			name = null;
			names = new ArrayList(2);
			names.add("saveFile");
			names.add("saveFolder");

			synchronized (this)
			{
				HierarchyActionType[] pts = getActionTypes();
				for (int i = 0; i < names.size(); i++)
				{
					name = (String) names.get(i);
					boolean found = false;
					if (pts != null)
					{
						for (int j = 0; j < pts.length; j++)
						{
							if (pts[j] != null)
							{
								String oname = pts[j].getName();
								if (oname != null
										&& oname.equalsIgnoreCase(name))
								{
									found = true;
									break;
								}
							}
						}
					}
					if (!found)
					{
						id = GUIDUtility.generateGUIDString();
						sql = "INSERT INTO es_actionType (id,name) values ('"
								+ id + "','" + name + "')";
						getDatabaseEngine().execute(sql, false);
					}
				}

				// Table es_actionEvent associates actions to events
				sql = "CREATE CACHED TABLE es_actionEvent(" + "id char(36) "
						+ "primary key," + "actionTypeId char(36),"
						+ "eventId char(36)," + "beforeAction boolean,"
						+ "createTime timestamp)";
			}
			try
			{
				getDatabaseEngine().execute(sql, false);
				sql = "CREATE INDEX actionEventIndex1 on es_actionEvent(actionTypeId)";
				getDatabaseEngine().execute(sql, false);
				sql = "CREATE INDEX actionEventIndex2 on es_actionEvent(eventId)";
				getDatabaseEngine().execute(sql, false);
				sql = "CREATE INDEX actionEventIndex3 on es_actionEvent(beforeAction)";
				getDatabaseEngine().execute(sql, false);
			} catch (DataResourceException t)
			{
				String msg = t.getMessage();
				if (DatabaseEngine.isTableExistsMessage(msg))
				{
					try
					{
						addCreateTimeColumn("es_actionEvent");
					} catch (Throwable t2)
					{
						throw new DataResourceException(t.getMessage(), t);
					}
				} else
				{
					throw t;
				}
			}

			// default action events
			name = null;
			// parallel arrays
			ArrayList actionTypes = new ArrayList(2);
			actionTypes.add("saveFile");
			actionTypes.add("saveFolder");

			ArrayList events = new ArrayList(2);
			// by default, we process with Tesseract the ocr engine...
			events.add("Tesseract OCR Processing");
			events.add("Tesseract OCR Processing");

			synchronized (this)
			{
				// All three tables are read once before the loop, so rows inserted during the loop
				// are not seen by later iterations.
				HierarchyActionType[] pts = getActionTypes();
				HierarchyEvent[] ets = getEvents();
				HierarchyActionEvent[] aes = getActionEvents();

				for (int i = 0; i < actionTypes.size(); i++)
				{
					String actionTypeId = null;
					String eventId = null;
					name = (String) actionTypes.get(i);
					// the event we must find...
					String ev = (String) events.get(i);

					boolean found = false;
					if (pts != null)
					{
						for (int j = 0; j < pts.length; j++)
						{
							if (pts[j] != null)
							{
								String oname = pts[j].getName();
								if (oname != null
										&& oname.equalsIgnoreCase(name))
								{
									// find the event...need it's id...
									for (int k = 0; k < ets.length; k++)
									{
										if (ets[k] != null)
										{
											oname = ets[k].getName();
											if (oname != null
													&& oname.equalsIgnoreCase(ev))
											{
												actionTypeId = pts[j].getId()
														.toString();
												eventId = ets[k].getId()
														.toString();
												if (aes != null)
												{
													for (int y = 0; y < aes.length; y++)
													{
														// Ids are compared as strings, ignoring case.
														oname = aes[y]
																.getActionType()
																.getId()
																.toString();
														if (oname
																.equalsIgnoreCase(actionTypeId))
														{
															oname = aes[y]
																	.getEvent()
																	.getId()
																	.toString();
															if (oname
																	.equalsIgnoreCase(eventId))
															{
																found = true;
																break;
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
					if (!found)
					{
						// A link is inserted only when both the action type and the event were
						// found by name. Otherwise this entry adds nothing.
						if (actionTypeId != null && eventId != null)
						{
							id = GUIDUtility.generateGUIDString();
							// beforeAction is left unset here, so getEventsForAction returns these
							// default links only for afterAction calls.
							sql = "INSERT INTO es_actionEvent (id,actionTypeId,eventId) values ('"
									+ id
									+ "','"
									+ actionTypeId
									+ "','"
									+ eventId
									+ "')";
							getDatabaseEngine().execute(sql, false);
						}
					}
				}
			}
		} catch (Throwable e)
		{
			throw e;
		}
	}

	/**
	 * Gets the event types.
	 * 
	 * @return the event types
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyEventType[] getEventTypes() throws DataResourceException
	{
		HierarchyEventType[] types = null;
		Id id = null;
		String sql = "select id,name,className,functionName from es_eventType";
		// An empty result returns null rather than an empty array, so callers must check for null.
		ValueSet[] vs = executeSQL(sql);
		if (vs != null && vs.length > 0)
		{
			types = new HierarchyEventType[vs.length];
			for (int i = 0; i < vs.length; i++)
			{
				types[i] = new HierarchyEventType();
				Object val = vs[i].getValue("id");
				if (val != null)
				{
					id = new GUIDId(val.toString());
					// This is the same type code that getEventType and getEvents set on event type
					// ids.
					id.setType(Id.EVENT_TYPE);
					types[i].setId(id);
				}
				types[i].setName(vs[i].getValue("name").toString());
				types[i].setClassName(vs[i].getValue("className").toString());
				types[i].setFunctionName(vs[i].getValue("functionName")
						.toString());
			}
			return types;
		} else
		{
			return null;
		}
	}

	/**
	 * Gets the action types.
	 * 
	 * @return the action types
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyActionType[] getActionTypes() throws DataResourceException
	{
		HierarchyActionType[] types = null;
		Id id = null;
		String sql = "select id,name from es_actionType";
		ValueSet[] vs = executeSQL(sql);
		if (vs != null && vs.length > 0)
		{
			types = new HierarchyActionType[vs.length];
			for (int i = 0; i < vs.length; i++)
			{
				types[i] = new HierarchyActionType();
				Object val = vs[i].getValue("id");
				if (val != null)
				{
					id = new GUIDId(val.toString());
					id.setType(Id.ACTION_TYPE);
					types[i].setId(id);
				}
				types[i].setName(vs[i].getValue("name").toString());
			}
			return types;
		} else
		{
			return null;
		}
	}

	/**
	 * Gets the action events.
	 * 
	 * @return the action events
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyActionEvent[] getActionEvents()
			throws DataResourceException
	{
		HierarchyActionEvent[] types = null;
		Id id = null;
		String sql = "select es_actionEvent.id,es_actionEvent.actionTypeId,es_actionEvent.eventId from es_actionEvent";
		ValueSet[] vs = executeSQL(sql);
		if (vs != null && vs.length > 0)
		{
			types = new HierarchyActionEvent[vs.length];
			for (int i = 0; i < vs.length; i++)
			{
				// Only ids are filled in for the action type and the event, with no names. Callers
				// match links by id.
				types[i] = new HierarchyActionEvent();
				Object val = vs[i].getValue("id");
				if (val != null)
				{
					id = new GUIDId(val.toString());
					id.setType(Id.ACTION_EVENT);
					types[i].setId(id);
				}
				// actionTypeId
				val = vs[i].getValue("actionTypeId");
				if (val != null)
				{
					id = new GUIDId(val.toString());
					id.setType(Id.ACTION_TYPE);
					HierarchyActionType hit = new HierarchyActionType();
					hit.setId(id);
					types[i].setActionType(hit);
				}
				// eventId
				val = vs[i].getValue("eventId");
				if (val != null)
				{
					id = new GUIDId(val.toString());
					id.setType(Id.EVENT);
					HierarchyEvent hit = new HierarchyEvent();
					hit.setId(id);
					types[i].setEvent(hit);
				}
			}
			return types;
		} else
		{
			return null;
		}
	}

	/**
	 * Gets the events.
	 * 
	 * @return the events
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyEvent[] getEvents() throws DataResourceException
	{
		// inner join approach automatically insures the event table has an eventType...
		String sql = "select es_event.id,es_event.name,es_eventType.id as eventTypeId,es_eventType.name as eventTypeName,es_eventType.className,es_eventType.functionName from es_event inner join es_eventType on (es_eventType.id=es_event.eventTypeId)";
		return getEvents(sql);
	}

	/**
	 * Gets the events returned by the given query, which must select the event
	 * fields together with the fields of its event type.
	 */
	private HierarchyEvent[] getEvents(String sql) throws DataResourceException
	{
		HierarchyEvent[] types = null;
		Id id = null;
		ValueSet[] vs = executeSQL(sql);
		if (vs != null && vs.length > 0)
		{
			types = new HierarchyEvent[vs.length];
			for (int i = 0; i < vs.length; i++)
			{
				types[i] = new HierarchyEvent();
				Object val = vs[i].getValue("id");
				if (val != null)
				{
					id = new GUIDId(val.toString());
					id.setType(Id.EVENT);
					types[i].setId(id);
				}
				types[i].setName(vs[i].getValue("name").toString());
				String etid = vs[i].getValue("eventTypeId").toString();
				if (etid != null)
				{
					HierarchyEventType et = new HierarchyEventType();
					types[i].setEventType(et);
				}
				// getEventsForAction selects es_event.settings, but getEvents() does not.
				val = vs[i].getValue("settings");
				if (val != null && ((ByteArrayValue) val).getValue() != null)
				{
					String settings = new String(((ByteArrayValue) val)
							.getValue());
					types[i].setSettings(settings);
				}

				// event type parts are in query...
				val = vs[i].getValue("eventTypeId");
				// This replaces the empty event type set above with one that carries the id, name,
				// class and function from the joined columns.
				if (val != null)
				{
					id = new GUIDId(val.toString());
					id.setType(Id.EVENT_TYPE);
					HierarchyEventType et = new HierarchyEventType();
					et.setId(id);
					// in query...
					types[i].setEventType(et);
					val = vs[i].getValue("eventTypeName");
					if (val != null)
					{
						et.setName(val.toString());
					}
					val = vs[i].getValue("className");
					if (val != null)
					{
						et.setClassName(val.toString());
					}
					val = vs[i].getValue("functionName");
					if (val != null)
					{
						et.setFunctionName(val.toString());
					}
				}
				val = vs[i].getValue("settings");
				if (val != null && ((ByteArrayValue) val).getValue() != null)
				{
					String bs = new String(((ByteArrayValue) val).getValue());
					types[i].setSettings(bs);
				}

			}
			return types;
		} else
		{
			return null;
		}
	}

	/**
	 * Gets the event type by name.
	 * 
	 * @param name
	 *            the name
	 * @param fields
	 *            the fields
	 * 
	 * @return the event type by name
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyEventType getEventTypeByName(String name, String[] fields)
			throws DataResourceException
	{
		Id id = null;
		Value val = null;
		String sql = null;

		// quotes are doubled so the name stays a string literal
		sql = "SELECT id from es_eventType where lower(name) = '"
				+ name.toLowerCase().replace("'", "''") + "'";
		try
		{
			ValueSet[] vs = getDatabaseEngine().execute(sql);
			if (vs.length <= 0)
			{
				return null;
			}
			val = vs[0].getValue("id");
			if (val == null)
			{
				return null;
			}
			id = new GUIDId(val.toString());
			id.setType(Id.EVENT_TYPE);
			return getEventType(id, fields);
		} catch (DataResourceException t)
		{
			throw t;
		}
	}

	/**
	 * Gets the event type.
	 * 
	 * @param eventTypeId
	 *            the event type id
	 * 
	 * @return the event type
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyEventType getEventType(String eventTypeId)
			throws DataResourceException
	{
		return getEventType(eventTypeId, null);
	}

	/**
	 * Gets the event type.
	 * 
	 * @param eventTypeId
	 *            the event type id
	 * @param fields
	 *            the fields
	 * 
	 * @return the event type
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyEventType getEventType(String eventTypeId, String[] fields)
			throws DataResourceException
	{
		GUIDId guid = new GUIDId();
		guid.setValue(eventTypeId);
		return getEventType(guid, fields);
	}

	/**
	 * Gets the event type.
	 * 
	 * @param id
	 *            the id
	 * 
	 * @return the event type
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyEventType getEventType(Id id) throws DataResourceException
	{
		return getEventType(id, null);
	}

	/**
	 * Gets the event type.
	 * 
	 * @param id
	 *            the id
	 * @param fields
	 *            the fields
	 * 
	 * @return the event type
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyEventType getEventType(Id id, String[] fields)
			throws DataResourceException
	{
		HierarchyEventType hf = null;
		Value val = null;
		String sql = null;

		// the fields parameter is not used here
		sql = "SELECT es_eventType.* from " + "es_eventType "
				+ "where es_eventType.id = '"
				+ String.valueOf(id.toString()).replace("'", "''") + "'";
		try
		{
			ValueSet[] vs = getDatabaseEngine().execute(sql);
			if (vs.length <= 0)
			{
				return null;
			}
			hf = new HierarchyEventType();
			val = vs[0].getValue("id");
			if (val != null)
			{
				id = new GUIDId(val.toString());
				id.setType(Id.EVENT_TYPE);
				hf.setId(id);
			}
			val = vs[0].getValue("name");
			if (val != null)
			{
				hf.setName(val.toString());
			}
			val = vs[0].getValue("className");
			if (val != null)
			{
				hf.setClassName(val.toString());
			}
			val = vs[0].getValue("functionName");
			if (val != null)
			{
				hf.setFunctionName(val.toString());
			}
			return hf;
		} catch (DataResourceException t)
		{
			throw t;
		}
	}

	/**
	 * Gets the event.
	 * 
	 * @param eventId
	 *            the event id
	 * 
	 * @return the event
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyEvent getEvent(String eventId)
			throws DataResourceException
	{
		return getEvent(eventId, null);
	}

	/**
	 * Gets the event.
	 * 
	 * @param eventId
	 *            the event id
	 * @param fields
	 *            the fields
	 * 
	 * @return the event
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyEvent getEvent(String eventId, String[] fields)
			throws DataResourceException
	{
		GUIDId guid = new GUIDId();
		guid.setValue(eventId);
		return getEvent(guid, fields);
	}

	/**
	 * This passes before action events to the event.
	 * 
	 * @param action
	 *            e.g. save or save-folder
	 * @param source
	 *            e.g. the object, folder, dataset, etc. being worked on
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public void beforeAction(String action, Object source)
			throws DataResourceException
	{
		action(action, source, true);

	}

	/**
	 * After action.
	 * 
	 * @param action
	 *            the action
	 * @param source
	 *            the source
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public void afterAction(String action, Object source)
			throws DataResourceException
	{
		action(action, source, false);

	}

	/**
	 * Action.
	 * 
	 * @param action
	 *            the action
	 * @param source
	 *            the source
	 * @param before
	 *            the before
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	private void action(String action, Object source, boolean before)
			throws DataResourceException
	{
		// look up the events registered for this action
		HierarchyEvent[] events = getEventsForAction(action, before);
		if (events != null && events.length > 0)
		{
			StorageEngine se = getStorageEngine();
			ArrayList chain = (ArrayList) running.get();
			for (int i = 0; i < events.length; i++)
			{
				HierarchyEvent e = events[i];
				// An event does not fire again for an action that it takes itself.
				if (isRunning(chain, e))
				{
					continue;
				}
				HierarchyEventType et = e.getEventType();
				String name = et.getClassName();
				try
				{
					// The handler class comes from the className column of the event type. A new
					// instance is made for every event on every call, so the class needs a public
					// no-argument constructor. Events run in query order, and the first failure
					// stops the rest and is passed to the caller.
					Class engCls = Class.forName(name);
					Object engine = null;
					try
					{
						engine = engCls.newInstance();
					} catch (Throwable t)
					{
						throw new DataResourceException(
								"The specified class name '" + name
										+ "' cannot be found.", t);
					}
					// yes, we have been instantiated...set up the properties...
					if (engine instanceof EventInterface)
					{
						EventInterface ei = (EventInterface) engine;
						// Settings are only present when the query selects es_event.settings, as
						// getEventsForAction does.
						ei.setSettings(events[i].getByteSettings() == null ? null : events[i].getSettings());
						if (ei instanceof Event)
						{
							((Event) ei).setContext(action, e.getName(), null, new ArrayList(chain));
						}
						chain.add(e);
						try
						{
							if (before)
							{
								ei.beforeExecute(se, source);
							} else
							{
								ei.afterExecute(se, source);
							}
						} finally
						{
							chain.remove(chain.size() - 1);
						}
						saveChangedSettings(e, ei.getSettings());
					} else
					{
						throw new DataResourceException(
								name
										+ " is not an instance of an EventInterface.");
					}
				} catch (DataResourceException des)
				{
					// A DataResourceException is rethrown unchanged. Any other throwable, such as
					// a class that cannot be loaded, is wrapped so callers only see
					// DataResourceException.
					throw des;
				} catch (Throwable t)
				{
					throw new DataResourceException(t.getMessage(), t);
				}
			} // end for i

		}
	}

	/**
	 * Gets the events for action.
	 * 
	 * @param action
	 *            the action
	 * @param before
	 *            the before
	 * 
	 * @return the events for action
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyEvent[] getEventsForAction(String action, boolean before)
			throws DataResourceException
	{
		// The before flag splits the links. With before true, only rows whose beforeAction is true
		// match. With before false, rows with false or null match, so a link inserted without a
		// flag, as createTables does, fires after the action. For example, action "saveFile" with
		// before false builds "where es_actionType.name='saveFile' and
		// (es_actionEvent.beforeAction=false or es_actionEvent.beforeAction is null)". Quotes in
		// the action are doubled, and a null action becomes the text 'null'.
		String sql = "select es_event.id,es_event.name,es_eventType.id as eventTypeId,es_eventType.name as eventTypeName,es_eventType.className,es_eventType.functionName,es_event.settings from es_event inner join es_eventType on (es_eventType.id=es_event.eventTypeId) "
				+ "inner join es_actionEvent on (es_event.id=es_actionEvent.eventId) "
				+ "inner join es_actionType on (es_actionType.id=es_actionEvent.actionTypeId) where es_actionType.name='"
				+ String.valueOf(action).replace("'", "''")
				+ "' and (es_actionEvent.beforeAction=" + before;
		if (!before)
		{
			sql = sql + " or es_actionEvent.beforeAction is null";
		}
		sql = sql + ")";
		return getEvents(sql);
	}

	/**
	 * Gets the event.
	 * 
	 * @param id
	 *            the id
	 * 
	 * @return the event
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyEvent getEvent(Id id) throws DataResourceException
	{
		return getEvent(id, null);
	}

	/**
	 * Gets the event.
	 * 
	 * @param id
	 *            the id
	 * @param fields
	 *            the fields
	 * 
	 * @return the event
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public HierarchyEvent getEvent(Id id, String[] fields)
			throws DataResourceException
	{
		HierarchyEvent hf = null;
		Value val = null;
		String sql = null;

		// the fields parameter is not used here
		sql = "SELECT es_event.*,es_eventType.id as eventTypeId,es_eventType.name as eventTypeName,es_eventType.className,es_eventType.functionName from es_event inner join es_eventType on (es_eventType.id=es_event.eventTypeId) where es_event.id = '"
				+ String.valueOf(id.toString()).replace("'", "''") + "'";
		try
		{
			ValueSet[] vs = getDatabaseEngine().execute(sql);
			if (vs.length <= 0)
			{
				return null;
			}
			hf = new HierarchyEvent();
			val = vs[0].getValue("id");
			if (val != null)
			{
				id = new GUIDId(val.toString());
				id.setType(Id.EVENT);
				hf.setId(id);
			}
			val = vs[0].getValue("name");
			if (val != null)
			{
				hf.setName(val.toString());
			}

			return hf;
		} catch (DataResourceException t)
		{
			throw t;
		}
	}

	/**
	 * The events running on each thread, outermost first. A thread started while an event runs
	 * starts with a copy of them.
	 */
	private static final InheritableThreadLocal running = new InheritableThreadLocal()
	{
		protected Object initialValue()
		{
			return new ArrayList();
		}

		protected Object childValue(Object parentValue)
		{
			return new ArrayList((ArrayList) parentValue);
		}
	};

	private static boolean isRunning(ArrayList chain, HierarchyEvent e)
	{
		for (int i = 0; i < chain.size(); i++)
		{
			if (((HierarchyEvent) chain.get(i)).getId().equals(e.getId()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the settings an event changed while it ran (such as the time of its last run) as the
	 * settings of the event.
	 */
	private void saveChangedSettings(HierarchyEvent e, String settings)
			throws DataResourceException
	{
		String old = e.getByteSettings() == null ? null : e.getSettings();
		if (settings != null && !settings.equals(old))
		{
			getDatabaseEngine().execute("update es_event set settings=? where id=?",
					new Value[] { new ByteArrayValue(settings.getBytes()), new StringValue(e.getId().toString()) }, false);
			e.setSettings(settings);
		}
	}

	/**
	 * Gets the action type with the name, ignoring case, or null.
	 */
	public HierarchyActionType getActionTypeByName(String name)
			throws DataResourceException
	{
		HierarchyActionType[] pts = getActionTypes();
		for (int i = 0; pts != null && i < pts.length; i++)
		{
			if (pts[i].getName() != null && pts[i].getName().equalsIgnoreCase(name))
			{
				return pts[i];
			}
		}
		return null;
	}

	/**
	 * Gets the event with the name, with its event type and settings, or null. The name is
	 * compared ignoring case when ignoreCase is set. The fields are not used.
	 */
	public HierarchyEvent getEventByName(String name, String[] fields,
			boolean ignoreCase) throws DataResourceException
	{
		String sql = "select es_event.id,es_event.name,es_eventType.id as eventTypeId,es_eventType.name as eventTypeName,es_eventType.className,es_eventType.functionName,es_event.settings from es_event inner join es_eventType on (es_eventType.id=es_event.eventTypeId)";
		HierarchyEvent[] events = getEvents(sql);
		for (int i = 0; events != null && i < events.length; i++)
		{
			String n = events[i].getName();
			if (n != null && (ignoreCase ? n.equalsIgnoreCase(name) : n.equals(name)))
			{
				return events[i];
			}
		}
		return null;
	}

	/**
	 * Gets the links of the events to the action type, in the order of the events, with the
	 * events and their settings. As in getEventsForAction, before false also takes links without
	 * a before flag; with ignoreBefore every link is taken.
	 */
	public HierarchyActionEvent[] getActionEventsForEventsAndAction(
			HierarchyEvent[] events, String action, boolean before,
			boolean ignoreBefore) throws DataResourceException
	{
		ArrayList res = new ArrayList();
		HierarchyActionType at = getActionTypeByName(action);
		if (at == null || events == null)
		{
			return new HierarchyActionEvent[0];
		}
		for (int i = 0; i < events.length; i++)
		{
			if (events[i] == null)
			{
				continue;
			}
			ValueSet[] vs = getDatabaseEngine().execute(
					"select id,case when beforeAction then 1 else 0 end as beforeAction from es_actionEvent where actionTypeId=? and eventId=?",
					new Value[] { new StringValue(at.getId().toString()), new StringValue(events[i].getId().toString()) }, true);
			for (int j = 0; j < vs.length; j++)
			{
				Value b = vs[j].getValue("beforeAction");
				boolean linkBefore = b instanceof IntValue && ((IntValue) b).getValue() == 1;
				if (ignoreBefore || linkBefore == before)
				{
					Id id = new GUIDId(vs[j].getValue("id").toString());
					id.setType(Id.ACTION_EVENT);
					HierarchyActionEvent ae = new HierarchyActionEvent(id);
					ae.setActionType(at);
					ae.setEvent(events[i]);
					ae.setBeforeAction(linkBefore);
					res.add(ae);
				}
			}
		}
		return (HierarchyActionEvent[]) res.toArray(new HierarchyActionEvent[0]);
	}

	/**
	 * Runs the events of the links for the action on the source, in order, and adds the result of
	 * each (as text) to previousResults. parentAction and parentEvent are the action and event
	 * that fired these. An event already running on this thread is left out. The first failure
	 * stops the rest and reaches the caller.
	 */
	public void actionInternal(String action, Object source, Object oldSource,
			boolean before, String parentAction, String parentEvent,
			HierarchyActionEvent act, ArrayList previousResults,
			ArrayList previousEvents, HierarchyActionEvent[] acts)
			throws DataResourceException, FriendlyException, VetoException
	{
		if (acts == null || acts.length <= 0)
		{
			return;
		}
		StorageEngine se = getStorageEngine();
		ArrayList chain = (ArrayList) running.get();
		for (int i = 0; i < acts.length; i++)
		{
			HierarchyEvent e = acts[i].getEvent();
			if (e == null || e.getEventType() == null || isRunning(chain, e))
			{
				continue;
			}
			String name = e.getEventType().getClassName();
			log("Event '" + e.getName() + "' runs for '" + action + "', fired by '" + parentEvent + "' for '" + parentAction + "'.", "debug");
			Object engine = null;
			try
			{
				engine = Class.forName(name).getDeclaredConstructor().newInstance();
			} catch (Throwable t)
			{
				throw new DataResourceException("The specified class name '" + name + "' cannot be found.", t);
			}
			if (!(engine instanceof Event))
			{
				throw new DataResourceException(name + " is not an instance of an Event.");
			}
			Event ev = (Event) engine;
			ev.setSettings(e.getByteSettings() == null ? null : e.getSettings());
			Object res = null;
			chain.add(e);
			try
			{
				res = ev.execute(se, acts[i], action, e.getName(), before, source, oldSource,
						previousResults == null ? null : previousResults.toArray(),
						previousEvents == null ? new ArrayList(chain) : previousEvents);
			} finally
			{
				chain.remove(chain.size() - 1);
			}
			saveChangedSettings(e, ev.getSettings());
			if (previousResults != null)
			{
				previousResults.add(res == null ? null : res.toString());
			}
		}
	}

	/**
	 * Execute sql.
	 * 
	 * @param sql
	 *            the sql
	 * 
	 * @return the value set[]
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public ValueSet[] executeSQL(String sql) throws DataResourceException
	{
		return getDatabaseEngine().execute(sql);
	}

	/**
	 * Start event monitor.
	 * 
	 * @param synchronous
	 *            the synchronous
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public void startEventMonitor(boolean synchronous)
			throws DataResourceException
	{
		startEventMonitor(synchronous, true);
	}

	/**
	 * Start event monitor.
	 * 
	 * @param synchronous
	 *            the synchronous
	 * @param loop
	 *            the loop
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public void startEventMonitor(boolean synchronous, boolean loop)
			throws DataResourceException
	{
		// Each call makes a new thread object and replaces the previous reference. When
		// synchronous is true, the monitor runs on the calling thread and this call returns only
		// when run(loop) returns.
		emt = new EventMonitorThread(this, getSleepTime());
		if (synchronous)
		{
			emt.run(loop);
		} else
		{
			emt.start();
		}
	}

	/**
	 * Check for events to execute.
	 * 
	 * @return true, if successful
	 * 
	 * @throws DataResourceException
	 *             the data resource exception
	 */
	public boolean checkForEventsToExecute() throws DataResourceException
	{
		boolean processed;
		// This takes the same lock as the seeding blocks in createTables.
		synchronized (this)
		{
			processed = false;
		}
		return processed;
	}

	/**
	 * Gets the static initializer string.
	 * 
	 * @return the static initializer string
	 */
	public static String getStaticInitializerString()
	{
		try
		{
			EngineInitializer ei = null;

			// A throwaway unnamed instance supplies the defaults. Any BaseException makes this
			// return null.
			ei = new EventMonitorEngine()
					.getDefaultEngineInitializer();
			return XMLUtility.encode(ei);
		} catch (BaseException ie)
		{
			return null;
		}
	}

	/**
	 * Gets the static initializer.
	 * 
	 * @return the static initializer
	 */
	public static EngineInitializer getStaticInitializer()
	{
		try
		{
			EngineInitializer ei = null;

			ei = new EventMonitorEngine()
					.getDefaultEngineInitializer();
			return ei;
		} catch (BaseException ie)
		{
			return null;
		}
	}

	/**
	 * Gets the version.
	 * 
	 * @return the version
	 */
	public static String getVersion()
	{
		return "1.0.0";
	}

	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args)
	{

		try
		{
			XMLEngine.setXMLDirectory(FileUtility.getWorkingDirectory());
			SkinLookAndFeelObject.init();

			// With no arguments, main runs once more with a default engine name and then exits
			// with status 0. The nested call always has one argument, so it goes only one level
			// deep.
			if (args == null || args.length < 1)
			{
				// try to set up automatically if command arguments were not
				// specified...
				String[] defaultName =
				{ "Event Monitor Engine" };
				EventMonitorEngine.main(defaultName);
				System.exit(0);
			}
			boolean quitAfter = false;
			String outputDir = null;
			boolean importDialog = false;
			// get any parameters
			if (args.length > 0)
			{
				for (int i = 0; i < args.length; i++)
				{
					// "-process" is removed from args, and so is the argument after it, which is
					// taken as outputDir. This leaves the engine name in args[0]. For example,
					// {"-process","out","Name"} becomes {"Name"} with outputDir "out". A lone
					// "-process" leaves args empty, so args[0] below throws and the error is shown
					// by the handler at the end.
					if (args[i] != null
							&& args[i].equalsIgnoreCase("-process"))
					{
						args = (String[]) ArrayUtility.removeFromArray(args, i);
						quitAfter = true;
						if (args.length > i)
						{
							outputDir = args[i];
							args = (String[]) ArrayUtility.removeFromArray(args, i);
						}
						break;
					}
				}
			}
			// mod product for licensing...
			LicenseEngine.mp = "eme";
			LicenseEngine.productVersion = EventMonitorEngine.getVersion();
			String np = null;
			// If the engine's XML file is found, its location becomes the XML directory, and logs
			// go under it.
			np = XMLEngine.getEngineXMLFullPathName(args[0]);
			if (np != null)
			{
				XMLEngine.setXMLDirectory(np);
			}
			// logs go into a logs subdirectory of the xml directory
			String dir = XMLEngine.getXMLDirectory() + File.separator + "logs"
					+ File.separator;
			// Output goes to main.log until the engine's name is known, then to a log file named
			// after the engine.
			String mainLog = dir + "main" + ".log";
			Log.initialize(mainLog);
			SkinLookAndFeelObject.init();

			try
			{
				EventMonitorEngine ie = null;
				// The auto license is present only while the engine is constructed, and it is
				// removed even if the constructor throws.
				LicenseEngine.addAutoLicense(args[0]);
				try
				{
					ie = new EventMonitorEngine(args[0]);
				} finally
				{
					LicenseEngine.removeAutoLicense(args[0]);
				}
				String lf = dir + ie.getName() + ".log";
				Log.initialize(lf);

				// "-process" runs one synchronous pass without looping. Otherwise the monitor
				// loops on this thread.
				if (quitAfter)
				{
					ie.startEventMonitor(true, false);
				} else
				{
					ie.startEventMonitor(true);
				}
			} catch (FriendlyException fe)
			{
				throw fe;
			} finally
			{
				FileUtility.setDeleteDisabled(false);
			}
			System.exit(0);
		} catch (Throwable t)
		{
			// Any failure is logged and shown in a dialog, and no System.exit call follows.
			Engine.log(t);
			GUIEngine.showFriendlyErrorDialog(t, "the ES Event Monitor Engine");
		}
	}
}
