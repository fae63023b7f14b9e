/*
 * Keeps function permissions in an es_functions table held by a database engine whose name comes
 * from a SecurityEngineInitializer. initializeCallback creates an InternalDatabaseEngine under
 * that name and creates the table. Every later query goes through getDatabaseEngine, which looks
 * the engine up in EngineRegistry by the same name. hasPermission and getPermissions read the
 * table, and executeSql and outputData format its rows as "name: 'value'" pairs. The object
 * methods handle FILE and FOLDER ids through the engine's cache and throw DataResourceException
 * for other id types.
 */
package com.brivolor.security;

import com.brivolor.data.DatabaseEngine;
import com.brivolor.data.EmptyId;
import com.brivolor.data.GUIDId;
import com.brivolor.data.Id;
import com.brivolor.data.InternalDatabaseEngine;
import com.brivolor.data.Value;
import com.brivolor.data.ValueSet;
import com.brivolor.distributed.DispatchPacket;
import com.brivolor.distributed.DispatchType;
import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.distributed.NetworkEngine;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.xml.XMLUtility;

import java.io.Serializable;

public class SecurityEngine extends DistributedEngine
{

	/**
	 * Set by initializeCallback, replaced by the registry lookup on each getDatabaseEngine call,
	 * and set back to null by shutDownCallback.
	 */
	DatabaseEngine databaseEngine = null;
	
	public  SecurityEngine()
	{
	}
	
	public  SecurityEngine( String drivePath ) throws InitializeException
	{
		super(drivePath);
	}

	public  SecurityEngine( String name, String xmlString ) throws InitializeException
	{
		super(name,xmlString);
	}
	
	public  SecurityEngine( String drivePath, DistributedEngineInitializer dei ) throws InitializeException
	{
		super(drivePath, dei);
	}
	
	/**
	 * Writes into the properties object, so getProperties must return a SecurityEngineInitializer
	 * or the cast throws ClassCastException; the new name takes effect on the next
	 * getDatabaseEngine call.
	 */
	public void setDatabaseEngineName( String value )
	{
		((SecurityEngineInitializer)getProperties()).setDatabaseEngineName( value );
	}
	
	public String getDatabaseEngineName()
	{
		return ((SecurityEngineInitializer)getProperties()).getDatabaseEngineName();
	}

	/**
	 * Builds one line per row in which each non-null value appears as its name and quoted text,
	 * joined by " | ", so a row with id a and permission 1 becomes "id: 'a' | permission: '1'";
	 * rows with no values add no line, and a query error is returned as the text of the exception
	 * instead of being thrown.
	 */
	public String executeSql( String sql )
	{
		StringBuffer result = new StringBuffer("");
		
		try
		{
			ValueSet[] vs = getData(sql);
			if ( vs.length > 0 ) 
			{
				for ( int i = 0; i < vs.length; i++ )
				{				
					Value[] vv = vs[i].getValues();
					
					StringBuffer row = new StringBuffer("");
					
					if ( vv != null && vv.length > 0 )
					{
						for ( int j = 0; j < vv.length; j++ )
						{
							if ( vv[j] != null )
							{
								if ( j > 0 )
									row.append(" | ");								
								row.append( vv[j].getName() );
								row.append(": '");
								row.append( vv[j].toString() );
								row.append("'");
							}
						}							
						result.append(row.toString());
						result.append("\n");
					}
				}				
			}
		}
		catch ( DataResourceException t )
		{
			result.append(t.toString());
		}
				
		return result.toString();
	}
	
	/**
	 * Any failure, whether building the database engine or creating the table, reaches the caller
	 * as an InitializeException that keeps the original cause.
	 */
	protected void initializeCallback() throws InitializeException
	{
		try
		{
			databaseEngine = new InternalDatabaseEngine( getDatabaseEngineName() );
			// Must run after the assignment above, because createTables uses the field directly
			// instead of going through the registry.
			createTables();		
		}
		catch ( Throwable dre )
		{
			throw new InitializeException( dre.getMessage(), dre );
		}
	}
	
	/**
	 * Each call overwrites the field with whatever engine is registered under the current name, so
	 * later queries follow any rename made through setDatabaseEngineName.
	 */
	public DatabaseEngine getDatabaseEngine()
	{
		databaseEngine = ( DatabaseEngine )EngineRegistry.getEngine( getDatabaseEngineName() );
		return databaseEngine;
	}
	
	private void createTables() throws DataResourceException
	{
		// The functions that hasPermission and getPermissions read; a permission of 1 allows one.
		String sql = "CREATE CACHED TABLE es_functions (id char(36) primary key,name varchar(255),permission int,createTime timestamp,lastUpdateTime datetime)";
		try
		{
			databaseEngine.execute( sql, false, false );
		}
		catch ( DataResourceException t )
		{
			// An error saying the table already exists is swallowed so that a restart reuses the
			// existing table, and any other error propagates to initializeCallback.
			if ( !DatabaseEngine.isTableExistsMessage( t.getMessage() ) )
			{
				throw t;
			}
		}
	}
	
	public Serializable callNetworkEngine( DispatchType dt, String methodName, Serializable[] pars ) throws DataResourceException
	{
		return callNetworkEngine( dt, methodName, pars, getNetworkEngine());
	}
	
	/**
	 * Packs the method name, arguments and dispatch type into a packet that names this engine as
	 * the caller, then hands it to the given network engine; the shorter overload passes
	 * getNetworkEngine().
	 */
	public Serializable callNetworkEngine( DispatchType dt, String methodName, Serializable[] pars, NetworkEngine ne ) throws DataResourceException
	{
		DispatchPacket dp = new DispatchPacket();
		dp.setMethodName( methodName );
		dp.setArguments( pars );
		dp.setDispatchType( dt );
		dp.setCallingEngine( this );
		
		return NetworkEngine.callNetworkEngine( dp, ne );		
	}

	public HierarchyObject getObject( Id id ) throws DataResourceException
	{	
		return getObject( id, null );
	}
	
	/**
	 * The fields argument is not read. A cache hit is returned whatever its type, a miss for a
	 * FILE or FOLDER id returns null, and a miss for any other type throws.
	 */
	public HierarchyObject getObject( Id id, String[] fields ) throws DataResourceException
	{		
		if ( id == null )
		{
			throw new DataResourceException( "A valid id must be supplied to obtain an object.");
		}
		
		HierarchyObject hf = null;

		// Look the object up in the cache.
		hf = this.getCacheObject( id );
		
		// Only types 0 and 1 are handled by this engine.
		if ( hf == null && (id.getType() == Id.FILE || id.getType() == Id.FOLDER ) )
		{
			// ok to leave null, it is a valid 'get' but a cache miss.
		}
		else
		{
			if ( hf == null )
			{
				// We do not know how to build other types of objects.
				throw new DataResourceException( "The SecurityEngine doesn't know how to handle objects of type '" + id.getType() + "'." );
			}
		}
			
		return hf;
	}
	
	public HierarchyObject getObjectByName( String name, int type ) throws DataResourceException
	{
		return getObjectByName( name, type, null );
	}
	
	public HierarchyObject getObjectByName( String name, int type, String[] fields ) throws DataResourceException
	{
		if ( name == null )
		{
			throw new DataResourceException( "A valid name must be supplied to obtain an object.");
		}

		HierarchyObject hf = null;
		
		if ( hf == null && (type == Id.FILE || type == Id.FOLDER ) )
		{
			// ok to leave null, it is a valid 'get' but a cache miss.
		}
		else
		{
			if ( hf == null )
			{
				// We do not know how to build other types of objects.
				throw new DataResourceException( "The SecurityEngine doesn't know how to handle objects of type '" + type + "' by name." );
			}
		}		
		
		return hf;
	}
	
	/**
	 * Clearing the field after shutDown makes a second call do nothing.
	 */
	protected void shutDownCallback() throws DataResourceException
	{
		if ( this.databaseEngine != null )
		{
			this.databaseEngine.shutDown();
			this.databaseEngine = null;
		}
	}
	
	public HierarchyObject saveObject( HierarchyObject value ) throws DataResourceException
	{
		if ( value == null )
		{
			throw new DataResourceException( "A valid object must be supplied to save.");
		}
		Id id = value.getId();
		
		if ( id == null )
		{
			throw new DataResourceException( "A valid id must be supplied to save an object.");
		}

		if ( id instanceof EmptyId )
		{
			id = new GUIDId( GUIDUtility.generateGUIDString() );			
		}
		
		if ( id.getType() == Id.FILE || id.getType() == Id.FOLDER )
		{
		}
		else
		{
			// We do not know how to build other types of objects.
			throw new DataResourceException( "The SecurityEngine doesn't know how to handle objects of type '" + id.getType() + "'." );
		}
		
		return value;
	}

	public HierarchyObject deleteObject( HierarchyObject value ) throws DataResourceException
	{		
		if ( value == null )
		{
			throw new DataResourceException( "A valid object must be supplied to delete.");
		}
		
		Id id = value.getId();
		
		if ( id == null )
		{
			throw new DataResourceException( "A valid id must be supplied to delete an object.");
		}

		// EmptyId and every other non-GUID id are rejected before the type is checked.
		if ( !( id instanceof GUIDId ) )
		{
			throw new DataResourceException( "A valid id must be supplied to delete an object.");			
		}

		if ( id.getType() == Id.FILE || id.getType() == Id.FOLDER )
		{
			// Deleting only drops the object from the engine's cache; no table row is touched.
			removeCacheObject( value );
		}
		else
		{
			// We do not know how to build other types of objects.
			throw new DataResourceException( "The SecurityEngine doesn't know how to handle objects of type '" + id.getType() + "'." );
		}
		
		return value;
	}
	
	
	
	public ValueSet[] getData( String sql ) throws DataResourceException
	{
		return getDatabaseEngine().execute(sql);
	}
	
	/**
	 * Formats rows the same way as executeSql, but logs each one through Engine.log and lets query
	 * errors reach the caller.
	 */
	public void outputData( String sql ) throws DataResourceException
	{
		try
		{
			ValueSet[] vs = getData(sql);
			if ( vs.length > 0 ) 
			{
				for ( int i = 0; i < vs.length; i++ )
				{				
					Value[] vv = vs[i].getValues();
					
					StringBuffer row = new StringBuffer("");
					
					if ( vv != null && vv.length > 0 )
					{
						for ( int j = 0; j < vv.length; j++ )
						{
							if ( vv[j] != null )
							{
								if ( j > 0 )
									row.append(" | ");								
								row.append( vv[j].getName() );
								row.append(": '");
								row.append( vv[j].toString() );
								row.append("'");
							}
						}							
						Engine.log(row.toString());
					}
				}
			}
		}
		catch ( DataResourceException t )
		{
			throw t; 
		}
	}
	
	public boolean hasObject( Id value ) throws DataResourceException
	{
		return false;
	}
	
	public boolean canSaveObject( HierarchyObject value ) throws DataResourceException
	{
		if ( isReadOnly() )
		{
			return false;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Only the network engine name is set here, so the database engine name stays at the
	 * initializer's default.
	 */
	protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException
	{		
		SecurityEngineInitializer nei = new SecurityEngineInitializer(name);
		nei.setNetworkEngineName( "Network Engine" );
		
		return nei;
	}
	
	public ValueSet[] executeSQL(String sql) throws DataResourceException
	{
		return getDatabaseEngine().execute(sql);
	}

	/**
	 * A null name becomes the text null in the query. Only the first returned row counts, and it
	 * grants permission only when its permission value's text is exactly "1", so a stored 2 or a
	 * missing row gives false.
	 */
	public boolean hasPermission(String loginId, String functionName ) throws DataResourceException
	{
		// Escape quotes so the name can't break out of the literal.
		String escapedName = functionName == null ? null : functionName.replace( "'", "''" );
		ValueSet[] vs = getData("select permission from es_functions where name='"+ escapedName + "'" );
		
		if ( vs != null && vs.length > 0 )
		{
			Value v = vs[0].getValue("permission");
			if ( v != null )
			{
				String s = v.toString();
				
				if ( "1".equals( s ) )
					return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns the names of all functions whose permission is 1, comma-separated in query order, so
	 * rows a and b give "a,b"; with no matches it returns an empty string.
	 */
	public String getPermissions( String loginId ) throws DataResourceException
	{
		ValueSet[] vs = getData("select name from es_functions where permission=1");
		
		StringBuffer sb = new StringBuffer();
		
		if ( vs != null && vs.length > 0 )
		{
			for ( int i = 0; i < vs.length; i++ )
			{
				Value v = vs[i].getValue("name");
				if ( v != null )
				{
					if ( sb.length() > 0 )
					{
						sb.append(",");
					}
					
					sb.append( v.toString() );
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Encodes the default initializer of a freshly constructed engine as XML; a BaseException is
	 * logged and the method returns null.
	 */
	public static String getStaticInitializerString()
	{
		try
		{
			EngineInitializer ei = null;
			
			ei = new SecurityEngine().getDefaultEngineInitializer();

			return XMLUtility.encode( ei );		
		}
		catch ( BaseException ie )
		{
			Engine.log( "Unable to build the default SecurityEngine initializer: " + ie.toString() );
		}
		
		return null;
	}
	
	public static void main(String[] args)
	{
		try
		{
			LicenseEngine.addAutoLicense("Security Web Service Security Engine");
			 SecurityEngine se = new SecurityEngine("C:\\Tomcat\\Security Web Service Security Engine");
			 
			 System.out.println( se.executeSql( "SELECT * FROM es_file" ) );
		}
		catch ( Throwable t )
		{
			t.printStackTrace();
		}
	}
	
	public static String getVersion()
	{
		return "1.0.0";
	}
	
}
