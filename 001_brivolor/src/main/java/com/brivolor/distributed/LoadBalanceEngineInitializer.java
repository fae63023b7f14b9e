package com.brivolor.distributed;

/**
 * Initializes the default values for a Network Engine load-balance engine.
 * <p>
 * The values are:
 * <p>
 * <pre>
 * private String databaseEngineName =     "Load Balance Database Engine";
 * private boolean replicationEnabled =    true;
 * private boolean allowSaveFailure =      false;
 * private boolean allowDeleteFailure =    false;
 * private boolean allowSaves =            true;
 * private boolean allowDeletes =          true;
 * private String remoteProtocolEngineName = "Large Buffer Protocol Engine";
 * private String[] subscribers =          null;
 * <p>
 *
 *
 */
public class LoadBalanceEngineInitializer extends DistributedEngineInitializer {

  /**
   * These defaults apply to both constructors; setters replace them one by one, and nothing here
   * checks the values they receive.
   */
  private String databaseEngineName =        "Load Balance Database Engine";
  private boolean replicationEnabled =       true;
  private boolean subscriber =               true;
  private boolean publisher =                true;
  private boolean allowSaveFailure =         false;
  private boolean allowDeleteFailure =       false;
  private boolean allowSaves =               true;
  private boolean allowDeletes =             true;
  private String remoteProtocolEngineName =  "Large Buffer Protocol Engine";
  /**
   * Subscribers and publishers stay null until set, so callers must handle null rather than an
   * empty array.
   */
  private String[] subscribers =             null;
  private String[] publishers =              null;

  /**
   * Constructor, set defaults
   */
  public LoadBalanceEngineInitializer() {}

  /**
   * Constructor, set defaults.  Set the provided engine name.  Note that the
   * engine name is required to be unique within a single application
   *
   * @param engineName  The name of the engine to be created
   */
  public LoadBalanceEngineInitializer(String engineName) {
    // The name goes to the parent initializer and must be unique within one application.
    super(engineName);
  }

  public String    getDatabaseEngineName           () { return databaseEngineName; }
  public void      setDatabaseEngineName           (String value) {databaseEngineName = value;}
  public boolean   isReplicationEnabled            () { return replicationEnabled; }
  public void      setReplicationEnabled           (boolean value) {replicationEnabled = value;}
  public boolean   getAllowSaveFailure             () { return allowSaveFailure; }
  public void      setAllowSaveFailure             (boolean value) {allowSaveFailure = value;}
  public boolean   getAllowDeleteFailure           () { return allowDeleteFailure; }
  public void      setAllowDeleteFailure           (boolean value) {allowDeleteFailure = value;}
  public boolean   getAllowSaves                   () { return allowSaves; }
  public void      setAllowSaves                   (boolean value) {allowSaves = value;}
  public boolean   getAllowDeletes                 () { return allowDeletes; }
  public void      setAllowDeletes                 (boolean value) {allowDeletes = value;}
  public String    getRemoteProtocolEngineName     () { return remoteProtocolEngineName; }
  public void      setRemoteProtocolEngineName     (String value) {remoteProtocolEngineName = value;}
  /**
   * The subscriber and publisher arrays are stored and returned as given, not copied, so changing
   * the caller's array also changes this initializer.
   */
  public String[]  getSubscribers                  () { return subscribers; }
  public void      setSubscribers                  (String[] values) { subscribers = values; }
  public String[]  getPublishers                   () { return publishers; }
  public void      setPublishers                   (String[] values) { publishers = values; }

}
