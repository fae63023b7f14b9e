/*
 * Carries a SecurityEngine's settings on top of the distributed-engine ones, adding the name of
 * the database engine it creates and looks up, which defaults to "Security Database Engine" until
 * set.
 */
package com.brivolor.security;

import com.brivolor.distributed.DistributedEngineInitializer;

public class SecurityEngineInitializer extends DistributedEngineInitializer
{
	static final long serialVersionUID = -4541965845277696956L;

	private String databaseEngineName = "Security Database Engine";

	public SecurityEngineInitializer()
	{		
	}
	
	public SecurityEngineInitializer( String engineName )
	{
		super( engineName );
	}
	
	public String getDatabaseEngineName()
	{
		return databaseEngineName;
	}

	public void setDatabaseEngineName( String value )
	{
		databaseEngineName = value;
	}
	
}
