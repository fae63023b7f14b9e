/*
 * Provides the initializer type that the Oracle database engine creates as its default
 * configuration; both constructors pass straight through to the database initializer base.
 */
package com.brivolor.data;

/** 
 * OracleDatabaseEngineInitializer
 **/
public class OracleDatabaseEngineInitializer extends DatabaseEngineInitializer
{
	/** test for serialization compatibility **/
	private static final long serialVersionUID = 6649773391417755998L;


	public OracleDatabaseEngineInitializer(){}

	public OracleDatabaseEngineInitializer(String engineName){ super(engineName); }


}
