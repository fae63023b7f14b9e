package com.brivolor.distributed;

import com.brivolor.data.StringPair;

/**
 * Initializes the default values for a Network Engine.
 * <p>
 * The values are:
 * <p>
 * <pre>
 * private StringPair[] loadBalancedEngines = new StringPair[0];
 * private String loadBalanceAlgorithm = "RANDOM";
 * private String[] protocolEngineNames = {"Large Buffer Protocol Engine"};
 *</pre>
 *
 *
 */
public class NetworkEngineInitializer extends DistributedEngineInitializer {

  public static final transient String ALGORITHM_RANDOM  = "RANDOM";
  /**
   * The default is an empty array, not null, so callers can iterate it without a null check.
   */
  private StringPair[] loadBalancedEngines = new StringPair[0];
  private String loadBalanceAlgorithm = ALGORITHM_RANDOM;
  /**
   * By default one protocol engine is listed.
   */
  private String[] protocolEngineNames = {"Large Buffer Protocol Engine"};
  private String guid = null;
  private String proxyNetworkEngineName = null;

  /**
   * Constructor
   */
  public NetworkEngineInitializer() {}

  /**
   * Constructor will name the Engine.  Engine names must be unique within an application.
   *
   * @param   engineName    The name of the Engine
   */
  public NetworkEngineInitializer(String engineName) {
    super(engineName);
  }

  /**
   * Arrays are stored and returned as given, not copied, so a caller's later changes to them show
   * through here.
   */
  public String[]  getProtocolEngineNames  () {return this.protocolEngineNames;}
  public void      setProtocolEngineNames  (String [] values) { protocolEngineNames = values; }
  public StringPair[] getLoadBalancedEngines() { return loadBalancedEngines; }
  public void setLoadBalancedEngines(StringPair[] value) { loadBalancedEngines = value; }
  public String getLoadBalanceAlgorithm() { return loadBalanceAlgorithm; }
  public void setLoadBalanceAlgorithm(String value) {loadBalanceAlgorithm = value; }
  public String getProxyNetworkEngineName() { return proxyNetworkEngineName; }
  public void setProxyNetworkEngineName(String value) {proxyNetworkEngineName = value;}
}
