package com.brivolor.data;

import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;

/** 
 * OracleDatabaseEngine
 **/
public class OracleDatabaseEngine extends DatabaseEngine
{

	/**
	 * Kept in lower case, so matching one of these against an error message only works on a
	 * lowercased copy of that message.
	 */
	public static final transient String TABLE_EXISTS_MESSAGE = "ora-00955";
	public static final transient String COLUMN_EXISTS_MESSAGE = "ora-01430";
	public static final transient String INDEX_EXISTS_MESSAGE = "ora-01408";
	public static final transient String DOCUMENT_INDEX_NOT_POSSIBLE_MESSAGE = "ora-00997";
	public static final transient String TOO_MANY_OPEN_CURSORS_MESSAGE = "ora-01465";

	// our default constructor
	public OracleDatabaseEngine() {}

	// our name constructor
	public OracleDatabaseEngine(String name)
		 throws InitializeException
	{
		super(name);
		// Any failure in init is logged and rethrown, so construction fails when init fails.
		try
		{
			// initialize the database engine
			this.init();
		}
		catch(Throwable t)
		{
			Engine.log(t);
			throw new InitializeException(t.getMessage(),t);
		}
	}

	// our engine configuration constructor
	public OracleDatabaseEngine(String name, String xmlString)
		 throws InitializeException
	{
		super(name,xmlString);
		// Any failure in init is logged and rethrown, so construction fails when init fails.
		try
		{
			// initialize the database engine
			this.init();
		}
		catch(Throwable t)
		{
			Engine.log(t);
			throw new InitializeException(t.getMessage(),t);
		}
	}

	// our engine configuration constructor
	public OracleDatabaseEngine(String name, DistributedEngineInitializer dei)
		 throws InitializeException
	{
		super(name,dei);
		// Any failure in init is logged and rethrown, so construction fails when init fails.
		try
		{
			// initialize the database engine
			this.init();
		}
		catch(Throwable t)
		{
			Engine.log(t);
			throw new InitializeException(t.getMessage(),t);
		}
	}

	/**
	 * Fills each missing connection property with a default and saves it before the base init
	 * runs. The database name must be settled first because the default URL is built from it.
	 */
	protected void init()
		 throws InitializeException
	{
		// default to the jtds jdbc driver
		try
		{
			// Since we are providing a default engine configuration,
			// each missing property gets its default value here.
			if(this.getDatabaseName() == null)
			{
				// The database name defaults to the engine name.
				this.setDatabaseName(this.getName());
				// save the default value to the engine config
				this.saveProperties();
			}

			if(this.getDatabaseDriver() == null)
			{
				this.setDatabaseDriver("net.sourceforge.jtds.jdbc.Driver");
				// save the default value to the engine config
				this.saveProperties();
			}

			// Relies on the database name set above; the name is appended to the end of the
			// default URL.
			if(this.getDatabaseURL() == null)
			{
				// default database url
				this.setDatabaseURL("jdbc:jtds:sqlserver://localhost:1433/"+this.getDatabaseName());
				// save the default value to the engine config
				this.saveProperties();
			}

			if(this.getDatabaseUser() == null)
			{
				// our default user
				this.setDatabaseUser("sa");
				// save the default value to the engine config
				this.saveProperties();
			}

			if(this.getDatabasePassword() == null)
			{
				// default value for our password
				this.setDatabasePassword("");
				// save the default value to the engine config
				this.saveProperties();
			}

			if(this.getDatabaseShutdownStatement() == null)
			{
				// default shutdown statement
				this.setDatabaseShutdownStatement("SHUTDOWN");
				// save the default value to the engine config
				this.saveProperties();
			}

			// initialize the database
			super.init();
		}
		catch(Throwable t)
		{
			// Every failure, including one from the base init, is wrapped in an
			// InitializeException.
			throw new InitializeException(t.getMessage(),t);
		}
	}

	/** the method to call for when a service is being shutdown. **/
	protected void shutDownCallback()
		throws DataResourceException
	{
		super.shutDownCallback();
	}

	
	public String getBinaryTextSaveType(){ return "SetBytes"; }


	public boolean isLowerOnTextAllowed(){ return false; }

    // converts a create table statement to the oracle syntax
    private String fixCreateStatement(String sql)
    {
        // Searches run on this lowercase copy so keyword matches ignore case, while sql keeps its
        // original case.
        String st = sql.toLowerCase();

        // fix cached keyword
        String phrase = "create cached table ";
        int idx = st.indexOf(phrase);
        // An index of 0 means the statement starts with the cached-table phrase.
        if(idx == 0)
        {
            sql = "CREATE TABLE "+sql.substring(idx+phrase.length());
            // The name checks use the lowercase copy taken before the prefix was rewritten. The
            // table name always follows the keyword, so a match is at an index above 0.
            if( st.indexOf("es_imagemarkup") > 0 ||
                st.indexOf("es_auditimagemarkup") > 0
              )
            {
                // Markup tables get varchar(4000) here, before the varchar(65536) to long raw rule
                // below, so these columns stay text within the Oracle varchar limit.
                sql = StringValue.replaceAll(sql,"varchar(65536)","varchar(4000)");
                st = sql.toLowerCase();
            }else
            if(st.indexOf("es_auditdocumentIndexFolderTypeLink".toLowerCase()) > 0)
            {
                // Shortens the table name to fit the Oracle identifier length limit: the old name
                // is 35 characters and the new one is 27.
                sql = StringValue.replaceAll(sql,"es_auditdocumentIndexFolderTypeLink","es_audocIndexFolderTypeLink");
                st = sql.toLowerCase();
            }
        }else
        if(idx > 0)
        {
            // The phrase appears after some prefix, which is kept in front of the rewritten
            // keyword.
            sql = sql.substring(0,idx)+"CREATE TABLE "+sql.substring(idx+phrase.length());
        }
        st = sql.toLowerCase();

        // Type names are matched with a leading space so that only whole column types are
        // replaced.
        sql = StringValue.replaceAll(sql," boolean"," char");
        // number(19) holds every bigint value, since 9223372036854775807 has 19 digits.
        sql = StringValue.replaceAll(sql," bigint"," number(19)");
        sql = StringValue.replaceAll(sql," tinyint"," smallint");
        sql = StringValue.replaceAll(sql," longvarbinary"," longvarbinary");
        // large varchar columns become binary columns
        sql = StringValue.replaceAll(sql,"varchar(65536)","longvarbinary");
        sql = StringValue.replaceAll(sql,"varchar(4096)","varchar(4000)");
        sql = StringValue.replaceAll(sql,"longvarbinary","long raw");
        sql = StringValue.replaceAll(sql," datetime"," timestamp");

        return sql;
    }

	private String fixAlterStatement(String sql)
	{
		String st = sql.toLowerCase();
		// Oracle's ALTER TABLE takes ADD without the COLUMN keyword.
		String phrase = " add column ";
		int idx = st.indexOf(phrase);
		if(idx > 0)
		{
            sql = sql.substring(0,idx)+" ADD "+sql.substring(idx+phrase.length());
		}

		// Applies the same short table name used by the create rewrite, so ALTER statements reach
		// the renamed table.
		if(st.indexOf("alter table es_auditdocumentindexfoldertypelink".toLowerCase()) >= 0)
		{
			sql = StringValue.replaceAll(sql,"es_auditdocumentIndexFolderTypeLink","es_audocIndexFolderTypeLink");
			st = sql.toLowerCase();
		}

		return sql;
	}

	private String fixInsertStatement(String sql)
	{
		String st = sql.toLowerCase();
		String phrase = "insert into ";
		int idx = st.indexOf(phrase);
		// we can do string replacements
		if(idx == 0)
		{
			// we have to handle boolean datatypes
			sql = StringValue.replaceAll(sql,",true",",1");
			sql = StringValue.replaceAll(sql,"(true","(1");
			sql = StringValue.replaceAll(sql,",false",",0");
			sql = StringValue.replaceAll(sql,"(false","(0");
		}
	
		return sql;
	}

	private String fixUpdateStatement(String sql)
	{	
		String st = sql.toLowerCase();
		String phrase = "update ";
		int idx = st.indexOf(phrase);
		// we can do string replacements
		if(idx == 0)
		{
			// we have to handle boolean datatypes
			sql = StringValue.replaceAll(sql,",true",",1");
			sql = StringValue.replaceAll(sql,"(true","(1");
			sql = StringValue.replaceAll(sql,",false",",0");
			sql = StringValue.replaceAll(sql,"(false","(0");
		}		

		return sql;
	}
	
	private String fixSelectStatement(String sql)
	{
		// if the select contains top then we have an issue.
		sql = fixBoolean(sql);
		sql = fixLeft(sql);
		sql = fixTop(sql);

		// strip the distinct keyword
        int idx = sql.toLowerCase().indexOf(" distinct ");
		if(idx > 0)
		{
			// Removes the 9 characters " distinct" and keeps the space after them, e.g. "select
			// distinct a" becomes "select a". Only the first occurrence is removed.
			sql = sql.substring(0,idx)+sql.substring(idx+9);
		}

        return sql;
	}

	private String fixBoolean(String sql)
	{
		// we have to handle boolean datatypes
		sql = StringValue.replaceAll(sql,"=true","=1");
		sql = StringValue.replaceAll(sql,"= true","=1");
		sql = StringValue.replaceAll(sql,"<>true","<>1");
		sql = StringValue.replaceAll(sql,"<> true","<> 1");
		sql = StringValue.replaceAll(sql,"=false","=0");
		sql = StringValue.replaceAll(sql,"= false","=0");
		sql = StringValue.replaceAll(sql,"<>false","<>0");
		sql = StringValue.replaceAll(sql,"<> false","<> 0");

		return sql;
	}

	private String fixLeft(String sql)
	{
		// the MSSQL Left(s,n) method does not exist in Oracle
		// the use of substr(s,1,n) does a substring left instead.
		int idx = sql.toLowerCase().indexOf("left(");
		while (idx >= 0)
		{
			// find the comma that ends the first argument
			int end = idx + 5;
			for (int depth = 0; end < sql.length(); end++)
			{
				char c = sql.charAt(end);
				if (c == '\'')
					end = Math.max(sql.indexOf('\'', end + 1), end);
				else if (c == '(')
					depth++;
				else if (c == ')' && depth-- == 0 || c == ',' && depth == 0)
					break;
			}
			String rest = sql.substring(end);
			if (rest.startsWith(","))
				rest = ",1" + rest;
			sql = sql.substring(0,idx) + "substr(" + sql.substring(idx+5,end) + rest;
			idx = sql.toLowerCase().indexOf("left(",idx+1);
		}

		return sql;
	}

	private String fixTop(String sql)
	{
		// top fix for oracle, rewritten as a rownum limit
		String sl = sql.toLowerCase();
		int idx = sl.indexOf(" top ");

		if(idx < 0)
		{
			return sql;
		}

		// The count runs from just after " top " up to the next space, so a space must follow it.
		// Example: in "select top 10 name from t", idx is 6, the count is "10", and endIdx is 13.
		int endIdx = sl.indexOf(" ", idx+6);
		String count = sl.substring(idx+5,endIdx);

		int whereIdx = sl.indexOf(" where ");
		int orderByIdx = sl.indexOf(" order by ");
		// ROWNUM is assigned before ORDER BY runs, and a second WHERE clause would be invalid, so
		// queries with either clause are wrapped in a subquery and limited outside it.
		if(whereIdx > 0 || orderByIdx > 0)
		{
			// wrap the query so its where and order by stay intact
			return "SELECT * FROM ("+sql.substring(0,idx)+sql.substring(endIdx)+") WHERE ROWNUM <= "+count;
		}
		else
		{
			// Example: "select top 10 name from t" becomes "select name from t WHERE ROWNUM <=
			// 10".
			sql += " WHERE ROWNUM <= "+count;
			return sql.substring(0,idx)+sql.substring(endIdx);
		}

	}

	private String fixStatement(String sql, boolean returnsResultSet)
	{
		// returnsResultSet alone chooses between the select rules and the create, alter, update
		// and insert rules. Each of those four checks its own statement form.
		if(returnsResultSet)
		{
			sql = this.fixSelectStatement(sql);
		}else
		{
			sql = this.fixCreateStatement(sql); 
			sql = this.fixAlterStatement(sql);
			sql = this.fixUpdateStatement(sql);
			sql = this.fixInsertStatement(sql);
		}
				
		return sql;
	}

	/* we clean up mssql statement to work in oracle */
	public ValueSet[] execute(String sql, boolean returnsResultSet, boolean audit, boolean deleteTransaction)
	throws DataResourceException
	{

		// Statements are translated before they are passed to the base engine.
		sql = this.fixStatement(sql,returnsResultSet);

		// call the super method
		return super.execute(sql,returnsResultSet,audit,deleteTransaction);
		
	}

	protected String fixDate(String value)
	{
		// Drops the fractional seconds, which the to_date mask cannot parse. The value must not be
		// null.
		int idx = value.indexOf(".");
		if(idx > 0)
		{
			value = value.substring(0,idx);
		}
		value = "to_date('"+value+"','yyyy-mm-dd HH24:MI:SS')";
		return value;
	}

	 
	/** called when the engine initialization is complete. **/	
    protected void initializeCallback()
		 throws InitializeException
	{
		super.initializeCallback();		
	}
	
	/** our main method to execute something in the database **/
	public static void main(String[] args)
    {
        try
        {
			// args[0] is the engine name. args[1] is an optional statement to execute.
			LicenseEngine.addAutoLicense(args[0]);

            OracleDatabaseEngine ie = new OracleDatabaseEngine(args[0]);

            // now execute a statement
            if(args != null && args.length > 1)
            {
                ie.execute(args[1]);
            }
        }
        catch(Throwable t)
        {
            Engine.log(t);
        }
    }
	
	

	protected EngineInitializer getDefaultEngineInitializer(String name)
	throws InitializeException
	{
		OracleDatabaseEngineInitializer nei = new OracleDatabaseEngineInitializer(name);
		nei.setNetworkEngineName("Network Engine");
		return nei;
	}


	public static String getStaticInitializerString()
	{
		try
		{
			EngineInitializer ei = null;
			// Uses the no-argument constructor, so init is not run while building the default
			// initializer. Returns null if that fails.
			ei = new OracleDatabaseEngine().getDefaultEngineInitializer();
			return XMLUtility.encode(ei);
		}
		catch(BaseException ie)
		{
			return null;
		}
	}
    
 	public static String getVersion(){ return "1.0.0"; }

}
