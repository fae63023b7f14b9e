/*
 * Holds the settings of a printer driver engine as a bean of fields with getters and setters,
 * built on DistributedEngineInitializer. The fields cover the names of related engines, flags for
 * which engines to use, which tabs are visible, HTTP transaction parameter names, progress display
 * options and a friendly name. Each field starts with the default given in its declaration, and
 * the constructors change only the inherited state or the initializer array. The nested
 * EngineInitializer array is transient and is set only through a constructor or
 * setProtectedEngineInitializers.
 */
package com.brivolor.storage;

import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.EngineInitializer;

/**
* This is a <Code>EngineInitializer</Code> object for creating and configuring instances
* of the printer driver engine.
*/
public class PrinterDriverEngineInitializer extends DistributedEngineInitializer
    {
    /**
     * Java serialization compares this value when it reads a stored instance; changing it makes
     * instances stored earlier unreadable.
     */
    static final long serialVersionUID = 7483194673548518065L;

    /**
     * Default display names for the related engines; each one can be replaced through its setter,
     * and no setter checks for null or empty values.
     */
    private String imageDirectoryImportEngineName =
        "Image Directory Import Engine";

    private String databaseImportEngineName =
        "Database Import Engine";

    private String emailEngineName =
        "Email Engine";

    private String ftpEngineName =
        "File Transfer Protocol Engine";

    private String httpEngineName =
        "Hyper Text Transfer Protocol Engine";

    private String soapEngineName =
        "SOAP Engine";

    private String remoteStorageEngineName =
        "Remote Storage Engine";

    /**
     * Transient, so Java serialization skips it and a deserialized instance has null here until
     * the array is assigned again.
     */
    private transient EngineInitializer[] engineInitializers = null;

    /**
     * Default names of the HTTP parameters for a transaction's event, GUID, file and file path;
     * their setters accept any string.
     */
    private String httpTransactionEventParameterName = "transaction_event";
    private String httpTransactionGUIDParameterName = "transaction_guid";
    private String httpTransactionFileParameterName = "transaction_file";
    private String httpTransactionFilePathParameterName = "transaction_file_path";

    /**
     * Every engine-use flag starts as true, so each related engine is enabled unless its setter
     * turns it off.
     */
    private boolean useEmailEngine = true;
    private boolean useFTPEngine = true;
    private boolean useHTTPEngine = true;
    private boolean useDatabaseImportEngine = true;
    private boolean useSOAPEngine = true;
    private boolean useRemoteStorageEngine = true;

    /**
     * Transaction results are hidden unless enabled.
     */
    private boolean showHTTPTransactionResults = false;

    /**
     * All tab-visibility flags start as true.
     */
    private boolean emailEngineTabVisible = true;
    private boolean ftpEngineTabVisible = true;
    private boolean httpEngineTabVisible = true;
    private boolean databaseImportEngineTabVisible = true;
    private boolean soapEngineTabVisible = true;
    private boolean imageDirectoryImportEngineTabVisible = true;
    private boolean remoteStorageEngineTabVisible = true;
    private boolean engineSelectionTabVisible = true;

    private boolean debugMode = false;

    /**
     * Both strings start as null, and no default is supplied for them anywhere in this class.
     */
    private String interfaceClass = null;

    private String nativeLibraryInterface = null;

    /**
     * Starts with the system tray progress icon shown and the progress dialog hidden.
     */
    private boolean showSystemTrayProgressIcon = true;

    private boolean showProgressDialog = false;

    private String friendlyName = "ES Printer Driver Engine";


    /**
    * Default constructor
    */
    public PrinterDriverEngineInitializer()
        {
        // Leaves every field at its declared default and the initializer array null.
        super();
        }


    /**
    * Constructor
    *
    *@param values The engine initializers
    */
    public PrinterDriverEngineInitializer(EngineInitializer[] values)
        {
        super();

        // The caller's array is stored as given, not copied, so later changes to its elements are
        // seen here.
        engineInitializers = values;
        }


    /**
    * Constructor
    *
    *@param engineName The name of the printer driver engine to be initialized
    */
    public PrinterDriverEngineInitializer(String engineName)
        {
        // Only the engine name is passed to the superclass; every field here keeps its declared
        // default.
        super(engineName);
        }


    /**
     * Replaces the whole array by reference, in the same way as the array constructor.
     */
    public void setProtectedEngineInitializers(EngineInitializer[] values)
        {
        engineInitializers = values;
        }


    /**
     * Returns the stored array itself, or null when none was set or after deserialization.
     */
    public EngineInitializer[] getEngineInitializers()
        {
        return(engineInitializers);
        }


    /**
    *@return Returns the imageDirectoryImportEngineName.
    */
    public String getImageDirectoryImportEngineName()
        {
        return(imageDirectoryImportEngineName);
        }


    /**
    *@param value The imageDirectoryImportEngineName
    * to set.
    */
    public void setImageDirectoryImportEngineName(String value)
        {
        imageDirectoryImportEngineName = value;
        }


    public void setDatabaseImportEngineName(String value)
        {
        databaseImportEngineName = value;
        }


    public String getDatabaseImportEngineName()
        {
        return(databaseImportEngineName);
        }


    public String getEmailEngineName()
        {
        return(emailEngineName);
        }


    public void setEmailEngineName(String value)
        {
        emailEngineName = value;
        }


    public String getFTPEngineName()
        {
        return(ftpEngineName);
        }


    public void setFTPEngineName(String value)
        {
        ftpEngineName = value;
        }


    public String getHTTPEngineName()
        {
        return(httpEngineName);
        }


    public void setHTTPEngineName(String value)
        {
        httpEngineName = value;
        }


    public String getHTTPTransactionEventParameterName()
        {
        return(httpTransactionEventParameterName);
        }


    /**
     * No validation is done, so null or an empty name is stored as given.
     */
    public void setHTTPTransactionEventParameterName(String value)
        {
        httpTransactionEventParameterName = value;
        }


    public String getHTTPTransactionGUIDParameterName()
        {
        return(httpTransactionGUIDParameterName);
        }


    public void setHTTPTransactionGUIDParameterName(String value)
        {
        httpTransactionGUIDParameterName = value;
        }


    public String getHTTPTransactionFileParameterName()
        {
        return(httpTransactionFileParameterName);
        }


    public void setHTTPTransactionFileParameterName(String value)
        {
        httpTransactionFileParameterName = value;
        }


    public String getHTTPTransactionFilePathParameterName()
        {
        return(httpTransactionFilePathParameterName);
        }


    public void setHTTPTransactionFilePathParameterName(String value)
        {
        httpTransactionFilePathParameterName = value;
        }


    /**
     * Reports the flag that controls whether HTTP transaction results are shown, false unless set.
     */
    public boolean getShowHTTPTransactionResults()
        {
        return(showHTTPTransactionResults);
        }


    public void setShowHTTPTransactionResults(boolean value)
        {
        showHTTPTransactionResults = value;
        }


    public boolean getUseEmailEngine()
        {
        return(useEmailEngine);
        }


    public void setUseEmailEngine(boolean value)
        {
        useEmailEngine = value;
        }


    public boolean getUseFTPEngine()
        {
        return(useFTPEngine);
        }


    public void setUseFTPEngine(boolean value)
        {
        useFTPEngine = value;
        }


    public boolean getUseHTTPEngine()
        {
        return(useHTTPEngine);
        }


    public void setUseHTTPEngine(boolean value)
        {
        useHTTPEngine = value;
        }


    public boolean getDebugMode()
        {
        return(debugMode);
        }


    /**
     * Plain assignment, with no side effects here beyond storing the flag.
     */
    public void setDebugMode(boolean value)
        {
        debugMode = value;
        }


    public boolean getUseDatabaseImportEngine()
        {
        return(useDatabaseImportEngine);
        }


    public void setUseDatabaseImportEngine(boolean value)
        {
        useDatabaseImportEngine = value;
        }


    public boolean getUseSOAPEngine()
        {
        return(useSOAPEngine);
        }


    public void setUseSOAPEngine(boolean value)
        {
        useSOAPEngine = value;
        }


    public String getSOAPEngineName()
        {
        return(soapEngineName);
        }


    public void setSOAPEngineName(String value)
        {
        soapEngineName = value;
        }


    /**
     * May return null, since interfaceClass has no default.
     */
    public String getInterfaceClass()
        {
        return(interfaceClass);
        }


    public void setInterfaceClass(String value)
        {
        interfaceClass = value;
        }


    /**
     * May return null when no native library interface has been set.
     */
    public String getNativeLibraryInterface()
        {
        return(nativeLibraryInterface);
        }


    public void setNativeLibraryInterface(String value)
        {
        nativeLibraryInterface = value;
        }


    public boolean getEmailEngineTabVisible()
        {
        return(emailEngineTabVisible);
        }


    public void setEmailEngineTabVisible(boolean value)
        {
        emailEngineTabVisible = value;
        }


    public boolean getFTPEngineTabVisible()
        {
        return(ftpEngineTabVisible);
        }


    public void setFTPEngineTabVisible(boolean value)
        {
        ftpEngineTabVisible = value;
        }


    public boolean getHTTPEngineTabVisible()
        {
        return(httpEngineTabVisible);
        }


    public void setHTTPEngineTabVisible(boolean value)
        {
        httpEngineTabVisible = value;
        }


    public boolean getDatabaseImportEngineTabVisible()
        {
        return(databaseImportEngineTabVisible);
        }


    public void setDatabaseImportEngineTabVisible(boolean value)
        {
        databaseImportEngineTabVisible = value;
        }


    public boolean getSOAPEngineTabVisible()
        {
        return(soapEngineTabVisible);
        }


    public void setSOAPEngineTabVisible(boolean value)
        {
        soapEngineTabVisible = value;
        }


    public boolean getImageDirectoryImportEngineTabVisible()
        {
        return(imageDirectoryImportEngineTabVisible);
        }


    public void setImageDirectoryImportEngineTabVisible(boolean value)
        {
        imageDirectoryImportEngineTabVisible = value;
        }


    public boolean getRemoteStorageEngineTabVisible()
        {
        return(remoteStorageEngineTabVisible);
        }


    public void setRemoteStorageEngineTabVisible(boolean value)
        {
        remoteStorageEngineTabVisible = value;
        }


    public boolean getEngineSelectionTabVisible()
        {
        return(engineSelectionTabVisible);
        }


    /**
     * Controls the engine selection tab, which is visible by default like the other tabs.
     */
    public void setEngineSelectionTabVisible(boolean value)
        {
        engineSelectionTabVisible = value;
        }


    public boolean getShowSystemTrayProgressIcon()
        {
        return(showSystemTrayProgressIcon);
        }


    public void setShowSystemTrayProgressIcon(boolean value)
        {
        showSystemTrayProgressIcon = value;
        }


    /**
     * False unless setShowProgressDialog(true) has been called.
     */
    public boolean getShowProgressDialog()
        {
        return(showProgressDialog);
        }


    public void setShowProgressDialog(boolean value)
        {
        showProgressDialog = value;
        }


    /**
     * Returns "ES Printer Driver Engine" unless setFriendlyName replaced it.
     */
    public String getFriendlyName()
        {
        return(friendlyName);
        }


    public void setFriendlyName(String value)
        {
        friendlyName = value;
        }


    /**
     * Defaults to "Remote Storage Engine".
     */
    public String getRemoteStorageEngineName()
        {
        return(remoteStorageEngineName);
        }


    public void setRemoteStorageEngineName(String value)
        {
        remoteStorageEngineName = value;
        }


    public boolean getUseRemoteStorageEngine()
        {
        return(useRemoteStorageEngine);
        }


    /**
     * Turning this off changes only the stored flag; the remote storage engine name is kept.
     */
    public void setUseRemoteStorageEngine(boolean value)
        {
        useRemoteStorageEngine = value;
        }
    }
