/*
 * Imports a batch of files into a database table, where each file's bytes, and optionally its name
 * prefix, extension and an insert timestamp, become one inserted row. The accessors read and write
 * settings held on the DatabaseImportEngineInitializer reached through getProperties. importFiles
 * reads those settings and builds a parameterized insert for each file, run through a
 * DatabaseEngine looked up by name in the EngineRegistry. The static helpers produce a default
 * initializer, plain or XML-encoded, and main runs one import from the command line, shuts the
 * engine down and exits with a status code.
 */
package com.brivolor.storage;

import com.brivolor.data.DatabaseEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.xml.XMLUtility;

/**
 * DatabaseImportEngine imports files by inserting their contents into a database table.
 */
public class DatabaseImportEngine extends ImportEngine {

    /**
     * The no-argument form is what the static initializer helpers below instantiate to reach the
     * default initializer.
     */
    public DatabaseImportEngine() {
    }

    public DatabaseImportEngine( String engineName ) throws InitializeException {
        super( engineName );
    }

    public DatabaseImportEngine( String engineName,
                                 String engineInitializerXMLString )
            throws InitializeException {
        super( engineName, engineInitializerXMLString );
    }

    public DatabaseImportEngine( String engineName, DistributedEngineInitializer des )
            throws InitializeException {
        super( engineName, des );
    }

    /**
     * Returns the initializer type that every accessor below casts getProperties to.
     */
    protected EngineInitializer getDefaultEngineInitializer( String engineName )
            throws InitializeException {
        return new DatabaseImportEngineInitializer( engineName );

    }

    protected void initializeCallback() throws InitializeException {

    }

    /**
     * Each accessor delegates to the object returned by getProperties and throws
     * ClassCastException if that object is not a DatabaseImportEngineInitializer. Values set here
     * take effect on the next importFiles call, which reads them at its start or per file.
     */
    public void setMoveFiles( boolean moveFiles ) {
        ( ( DatabaseImportEngineInitializer ) getProperties() ).setMoveFiles( moveFiles );
    }

    public boolean getMoveFiles() {
        return ( ( DatabaseImportEngineInitializer ) getProperties() ).getMoveFiles();
    }

    public void setAbortOnError( boolean abortOnError ) {
        ( ( DatabaseImportEngineInitializer ) getProperties() ).setAbortOnError( abortOnError );
    }

    public boolean getAbortOnError() {
        return ( ( DatabaseImportEngineInitializer ) getProperties() ).getAbortOnError();
    }

    public void setDatabaseEngineName( String databaseEngineName ) {
        ( ( DatabaseImportEngineInitializer ) getProperties() ).setDatabaseEngineName( databaseEngineName );
    }

    public String getDatabaseEngineName() {
        return ( ( DatabaseImportEngineInitializer ) getProperties() ).getDatabaseEngineName();
    }

    public void setDatabaseFileNamePrefixColumn( String databaseFileNamePrefixColumn ) {
        ( ( DatabaseImportEngineInitializer ) getProperties() ).setDatabaseFileNamePrefixColumn( databaseFileNamePrefixColumn );
    }

    public String getDatabaseFileNamePrefixColumn() {
        return ( ( DatabaseImportEngineInitializer ) getProperties() ).getDatabaseFileNamePrefixColumn();
    }

    public void setDatabaseFileNameExtensionColumn( String databaseFileNameExtensionColumn ) {
        ( ( DatabaseImportEngineInitializer ) getProperties() ).setDatabaseFileNameExtensionColumn( databaseFileNameExtensionColumn );
    }

    public String getDatabaseFileNameExtensionColumn() {
        return ( ( DatabaseImportEngineInitializer ) getProperties() ).getDatabaseFileNameExtensionColumn();
    }

    public void setDatabaseFileBytesColumn( String databaseFileBytesColumn ) {
        ( ( DatabaseImportEngineInitializer ) getProperties() ).setDatabaseFileBytesColumn( databaseFileBytesColumn );
    }

    public String getDatabaseFileBytesColumn() {
        return ( ( DatabaseImportEngineInitializer ) getProperties() ).getDatabaseFileBytesColumn();
    }

    public void setDatabaseTimestampColumn( String databaseTimestampColumn ) {
        ( ( DatabaseImportEngineInitializer ) getProperties() ).setDatabaseTimestampColumn( databaseTimestampColumn );
    }

    public String getDatabaseTimestampColumn() {
        return ( ( DatabaseImportEngineInitializer ) getProperties() ).getDatabaseTimestampColumn();
    }

    public void setDatabaseTableName( String databaseTableName ) {
        ( ( DatabaseImportEngineInitializer ) getProperties() ).setDatabaseTableName( databaseTableName );
    }

    public String getDatabaseTableName() {
        return ( ( DatabaseImportEngineInitializer ) getProperties() ).getDatabaseTableName();
    }

    /**
     * Builds a default initializer from a throwaway instance, turns its GUI flag on and returns it
     * XML-encoded; any BaseException on the way yields null rather than an exception.
     */
    public static String getStaticInitializerString() {
        try {
            EngineInitializer ei = null;

            ei = new DatabaseImportEngine().getDefaultEngineInitializer();
            ei.setShowGUI( true );

            return XMLUtility.encode( ei );

        } catch ( com.brivolor.exception.BaseException be ) {
            return null;
        }
    }

    /**
     * Same as getStaticInitializerString but returns the initializer object itself, unencoded and
     * with the GUI flag untouched; a BaseException yields null.
     */
    public static EngineInitializer getStaticInitializer() {
        try {
            EngineInitializer ei = null;

            ei = new DatabaseImportEngine().getDefaultEngineInitializer();

            return ei;

        } catch ( com.brivolor.exception.BaseException be ) {
            return null;
        }
    }

    /**
     * importFiles imports each of the files supplied.
     *
     * @return imported filenames in the same order they are supplied, null for a file that failed.
     */
    public String[] importFiles( String[] fullFilePaths ) throws DataResourceException {
        // Only one importFiles call per instance runs at a time.
        synchronized ( this ) {
            if ( ( fullFilePaths == null ) || ( fullFilePaths.length <= 0 ) ) {
                throw new DataResourceException( "At least one filename must be supplied to import." );
            }
            // The database engine name is checked once for the whole batch, whereas the table and
            // column names are checked per file inside the loop's try block.
            String dbEngineName = getDatabaseEngineName();
            if ( dbEngineName == null ) {
                throw new DataResourceException( "A valid database engine name must be set to import the supplied files." );
            }

            try {
                // A veto here returns null instead of an array, before any file is read or
                // inserted.
                checkForGUIDisplay();

            } catch ( com.brivolor.exception.VetoException ve ) {
                return null;
            }

            // Both flags are read once, so setter calls made during the batch do not change how
            // this batch behaves.
            boolean moveFiles = getMoveFiles();
            boolean abortOnError = getAbortOnError();

            String outputFileName = null;
            // One result slot per input, in input order. The name is stored before the import is
            // tried, and cleared again when the file fails without abort. A null entry still passes
            // through getFileName here but is skipped at insert time.
            String[] importedFileNames = new String[ fullFilePaths.length ];
            for ( int i = 0; i < fullFilePaths.length; i++ ) {
                outputFileName = com.brivolor.io.FileUtility.getFileName( fullFilePaths[ i ] );
                outputFileName = com.brivolor.data.StringValue.expandString( outputFileName );
                importedFileNames[ i ] = outputFileName;

                try {
                    if ( fullFilePaths[ i ] != null ) {
                        // Get a valid database engine.
                        Engine e = com.brivolor.engine.EngineRegistry.getEngine( dbEngineName );
                        // The engine is resolved again for every file: when none is registered,
                        // one is created under the same name; a registered DatabaseEngine is
                        // restarted before use; any other registered type fails that file.
                        if ( e == null ) {
                            e = new DatabaseEngine( dbEngineName );

                        } else if ( e instanceof DatabaseEngine ) {
                            e.restart();
                        }
                        if ( !( e instanceof DatabaseEngine ) ) {
                            throw new DataResourceException( "'" + dbEngineName + "' is not a valid DatabaseEngine." );
                        }
                        DatabaseEngine de = ( DatabaseEngine ) e;

                        // These checks throw inside the per-file try, so with abort off a missing
                        // table or bytes column fails every file in turn and the result holds only
                        // nulls.
                        String tableName = getDatabaseTableName();
                        if ( ( tableName == null ) || ( tableName.length() <= 0 ) ) {
                            throw new DataResourceException( "The database table name must be supplied to import the supplied files." );
                        }

                        String fileBytesColumnName = getDatabaseFileBytesColumn();
                        if ( ( fileBytesColumnName == null ) || ( fileBytesColumnName.length() <= 0 ) ) {
                            throw new DataResourceException( "The column name must be supplied for the database file bytes column." );
                        }

                        String fileNamePrefixColumnName = getDatabaseFileNamePrefixColumn();
                        String fileNameExtensionColumnName = getDatabaseFileNameExtensionColumn();
                        String timestampColumnName = getDatabaseTimestampColumn();

                        byte[] fileBytes = null;
                        fileBytes = com.brivolor.io.FileUtility.read( fullFilePaths[ i ] );

                        com.brivolor.data.ByteArrayValue v = new com.brivolor.data.ByteArrayValue( outputFileName, fileBytes );

                        com.brivolor.data.Value[] insertValues = new com.brivolor.data.Value[]{v};
                        // With table "files", bytes column "data" and only the timestamp column
                        // "ts" set, this builds "insert into files (data,ts) values (?,?)" bound
                        // to the file bytes and the current time.
                        StringBuffer sql = new StringBuffer( "insert into " + tableName + " (" );
                        sql.append( fileBytesColumnName );
                        if ( ( fileNamePrefixColumnName != null ) && ( fileNamePrefixColumnName.length() > 0 ) ) {
                            sql.append( "," );
                            sql.append( fileNamePrefixColumnName );
                        }
                        if ( ( fileNameExtensionColumnName != null ) && ( fileNameExtensionColumnName.length() > 0 ) ) {
                            sql.append( "," );
                            sql.append( fileNameExtensionColumnName );
                        }
                        if ( ( timestampColumnName != null ) && ( timestampColumnName.length() > 0 ) ) {
                            sql.append( "," );
                            sql.append( timestampColumnName );
                        }
                        sql.append( ") values (?" );

                        // Values are appended in the same optional order as the column names above
                        // (prefix, extension, timestamp), so each placeholder lines up with its
                        // column; changing one sequence without the other binds values to the
                        // wrong columns.
                        if ( ( fileNamePrefixColumnName != null ) && ( fileNamePrefixColumnName.length() > 0 ) ) {
                            sql.append( ",?" );
                            insertValues = ( com.brivolor.data.Value[] ) com.brivolor.io.ArrayUtility.incrementArraySize( insertValues );
                            // Prefix and suffix come from the expanded file name, not from the
                            // path as supplied.
                            String prefix = com.brivolor.io.FileUtility.getPrefix( outputFileName );
                            insertValues[ insertValues.length - 1 ] = new com.brivolor.data.StringValue( prefix );
                        }

                        if ( ( fileNameExtensionColumnName != null ) && ( fileNameExtensionColumnName.length() > 0 ) ) {
                            sql.append( ",?" );
                            insertValues = ( com.brivolor.data.Value[] ) com.brivolor.io.ArrayUtility.incrementArraySize( insertValues );
                            String suffix = com.brivolor.io.FileUtility.getSuffix( outputFileName );
                            insertValues[ insertValues.length - 1 ] = new com.brivolor.data.StringValue( suffix );
                        }

                        if ( ( timestampColumnName != null ) && ( timestampColumnName.length() > 0 ) ) {
                            sql.append( ",?" );
                            insertValues = ( com.brivolor.data.Value[] ) com.brivolor.io.ArrayUtility.incrementArraySize( insertValues );
                            // The timestamp is taken as each file's statement is built, so files
                            // in one batch get different times.
                            insertValues[ insertValues.length - 1 ] = new com.brivolor.data.TimestampValue( timestampColumnName, new java.sql.Timestamp( System.currentTimeMillis() ) );
                        }

                        sql.append( ")" );

                        try {
                            de.execute( sql.toString(), insertValues, false );

                        } catch ( java.lang.Throwable t ) {
                            // The wrapped message carries the full SQL text, which then reaches
                            // the caller as the DataResourceException message when abort is on.
                            throw new com.brivolor.exception.FriendlyException( "Error executing statement '" + sql.toString() + "': " + t.getMessage(), t );
                        }

                        // The source file is deleted only after the insert returned without error,
                        // so a failed insert never removes its file.
                        if ( moveFiles ) {
                            com.brivolor.io.FileUtility.delete( fullFilePaths[ i ] );
                        }

                    }

                } catch ( java.lang.Throwable t ) {
                    // Every failure for a file lands here, including configuration errors. Abort
                    // stops the batch, but earlier inserts stay done. Otherwise the trace is
                    // printed, the file is not reported as imported and the next file is tried.
                    if ( abortOnError ) {
                        throw new DataResourceException( t.getMessage(), t );

                    } else {
                        t.printStackTrace();
                        importedFileNames[ i ] = null;
                    }
                }
            }

            return importedFileNames;
        }
    }


    public static void main( String[] args ) {
        DatabaseImportEngine dc = null;
        int exitStatus = 1;

        try {
            // At least two arguments are needed: the first is the engine name and the rest are
            // file paths.
            if ( args == null || args.length <= 1 ) {
                return;
            }
            com.brivolor.security.LicenseEngine.mp = "die";

            // The engine is built from its name alone, so the import settings come from whatever
            // the superclass constructor loads for that name.
            dc = new DatabaseImportEngine( args[ 0 ] );

            // Copies every argument after the first into the list of files to import, keeping
            // their order.
            String[] files = new String[ args.length - 1 ];
            for ( int i = 0; i < files.length; i++ ) {
                files[ i ] = args[ i + 1 ];
            }

            dc.importFiles( files );
            exitStatus = 0;

        } catch ( java.lang.Throwable t ) {
            // Errors are logged and the exit status stays 1.
            Engine.log( t );

        } finally {
            // shutDown runs in its own try, so a shutdown failure is logged and cannot replace the
            // exit status already set.
            try {
                if ( dc != null ) {
                    dc.shutDown();
                }

            } catch ( java.lang.Throwable t ) {
                Engine.log( t );
            }
        }

        // Every path that gets this far exits with status 0 if the import call returned
        // normally, otherwise 1.
        System.exit( exitStatus );
    }
}
