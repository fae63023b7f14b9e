/*
 * Routes DispatchPackets, each carrying a method name and arguments, to the engine that should run
 * them. That engine is a registered local engine that holds the object or has a matching public
 * method, or a load-balanced remote engine reached through another network engine's protocol
 * engine. As a last resort the packet goes out through this engine's first protocol engine.
 * callNetworkEngine is the static entry point: it fills the packet's object id, hands the packet
 * to call, then turns the collected exceptions into a thrown or logged DataResourceException and
 * commits or rolls back the gathered transactions. A static map from each thread to the network
 * engines it is running a local call through makes call return at once on re-entry, and a
 * per-instance cache maps local engine names to load-balance engine names.
 */
package com.brivolor.distributed;

import com.brivolor.data.DispatchTransaction;
import com.brivolor.data.GUIDId;
import com.brivolor.data.Id;
import com.brivolor.data.RemoteTransaction;
import com.brivolor.data.StringPair;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.SafeRandom;
import com.brivolor.io.SerialUtility;
import com.brivolor.io.memory.MemoryResource;
import com.brivolor.io.xml.XMLUtility;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: The NetworkEngine is the base class used to abstract the
 * services for any type of Distributed Engine.<br>
 */
public class NetworkEngine
    extends DistributedEngine {
  /**
   * Maps each local engine name to the String[] of load-balance engine names configured for it. It
   * stays null until getLoadBalancedRemoteEngines builds it, and no code here rebuilds it once it
   * is assigned.
   */
  private MemoryResource loadBalanceCache = null;
  public static final transient String DEFAULT_NAME = "Network Engine";
  // threads currently dispatching locally, mapped to the network engines they went through
  private static HashMap callingThreads = new HashMap();

  /**
   * Creates a new NetworkEngine.  (For serialization purposes.)
   */
  public NetworkEngine() {
  }

  /**
   * Creates a new NetworkEngine.
   * @param name the name of this NetworkEngine
   * @throws InitializeException
   */
  public NetworkEngine(String name) throws InitializeException {
    super(name);
  }

  /**
   * Creates a new NetworkEngine.
   * @param name the name of this NetworkEngine
   * @param xmlString - a string xml configuration - optional.
   * @throws InitializeException
   */
  public NetworkEngine(String name, String xmlString) throws
      InitializeException {
    super(name, xmlString);
  }

  /**
   * Creates a new NetworkEngine.
   * @param name the name of this NetworkEngine
   * @param dei NetworkEngineInitializer - optional.
   * @throws InitializeException
   */
  public NetworkEngine(String name, NetworkEngineInitializer dei) throws
      InitializeException {
    super(name, dei);
  }

  /**
   * Is this engine type "licensed" for use.  This is just a check that the
   * current user is licensed to use the type of engine activating the check.
   * @return true if the user is licensed for this engine or false if they are
   * not.
   * @throws InitializeException
   */
  public boolean isLicensed() throws InitializeException {
    return true;
  }

  /**
   * The callback method called after properties were set up and
   * initiailizeDatabases was called.
   * @throws InitializeException
   */
  protected void initializeCallback() throws InitializeException {
    boolean checkLoadBalanceEnginesOnStart = false;
    if (checkLoadBalanceEnginesOnStart) {
      getLoadBalancedEngines();
    }
    // Makes sure every configured protocol engine is registered, starting any that is not from its
    // XML configuration, so later callRemote lookups find it in the registry. Null entries are
    // skipped.
    String[] protocols = this.getProtocolEngineNames();
    if (protocols != null && protocols.length > 0) {
      for (int i = 0; i < protocols.length; i++) {
        if (protocols[i] != null) {
          Engine protEngine = EngineRegistry.getEngine(protocols[i]);
          if (protEngine == null) {
            protEngine = XMLEngine.startEngineFromXML(protocols[i]);
          }
        }
      }
    }
  }

  /**
   * Retrive the XML properties for a given engine name.  This is a
   * "safe" method to call properties from an engine on any new
   * sub-class instantiation of this class.
   * @param engineName - the name of the engine to get properties from.
   * @return the EngineInitializer properties for that engine.
   */
  public EngineInitializer getXMLProperties(String engineName) throws DataResourceException {
    return XMLEngine.getEngineInitializerFromXML(engineName);
  }

  /**
   * Returns the NetworkEngine based on the engine name provided.  Throws
   * exceptions for any non-registered engine or if the engine found does
   * not extend from NetworkEngine.
   * @param value - the name of the engine
   * @throws DataResourceException if there is difficulty returning the engine.
   * @return the NetworkEngine object for the name supplied.
   */
  public final static NetworkEngine getNetworkEngine(String value) throws
      DataResourceException {
    Engine en = EngineRegistry.getEngine(value);
    if (en instanceof NetworkEngine) {
      return (NetworkEngine) en;
    }
    else if (en == null) {
      throw new DataResourceException(
          "There is no network engine registered with the name '" + value + "'.");
    }
    else {
      throw new DataResourceException(
          "The engine registered with the name '" + value +
          "' is not a Network Engine.");
    }
  }

  /**
   * Sends a GET for methodName to the engine with that name and GUID, by way of the network engine
   * named by the proxy property. The remote engine is stored as the packet's call engine, so
   * findLocalEngineWithObject can fall back to it by name if it is registered here. Because the
   * calling engine is set, call skips its scan of local engines for a matching method.
   */
  public Serializable callNetworkProxy(String remoteEngineName,
                                        String remoteEngineGUID, String methodName, Serializable[] parms)
      throws DataResourceException {
    DispatchPacket dp = new DispatchPacket();
    dp.setDispatchType(DispatchType.GET);
    dp.setMethodName(methodName);
    dp.setArguments(parms);
    dp.appendCallEngine(remoteEngineName, remoteEngineGUID);
    dp.setCallingEngine(this);
    try {
      // If the proxy name is unregistered, a new NetworkEngine is created under that name. If it
      // names an engine of another type, ne stays null and callNetworkEngine throws for the
      // missing engine.
      String nn = this.getProxyNetworkEngineName();
      Engine eng = EngineRegistry.getEngine(nn);
      NetworkEngine ne = null;
      if (eng instanceof NetworkEngine) {
        ne = (NetworkEngine) eng;
      }
      else if (eng == null) {
        ne = new NetworkEngine(nn);
      }
      return callNetworkEngine(dp, ne);
    }
    catch (InitializeException des) {
      // An InitializeException, such as one from creating the proxy engine, is rewrapped so
      // callers deal with a single exception type.
      throw new DataResourceException(des.getMessage(), des);
    }
  }

  /**
   * Runs the packet on the first registered engine whose hasObject reports the packet's object id.
   * Unlike findLocalEngineWithObject, an exception from hasObject here ends the search and
   * propagates. When no engine reports the object, the null engine is passed on as is.
   */
  protected Serializable callLocal(DispatchPacket dp)
      throws DataResourceException {
    Engine engine = null;
    Engine[] egs = EngineRegistry.getEngines();
    Id id = dp.getObjectId();
    if (egs != null) {
      for (int i = 0; i < egs.length; i++) {
        if (egs[i] != null && egs[i].hasObject(id)) {
          engine = egs[i];
          break;
        }
      }
    }
    return callLocal(dp, engine);
  }

  protected Serializable callLocal(DispatchPacket dp, Engine engine)
      throws DataResourceException {
    Serializable result = null;
    String methodName = dp.getMethodName();
    Serializable[] parameters = dp.getArguments();
    // Marks this engine as active on the current thread before the reflective call. If the target
    // engine calls back into call on the same thread, hasAlreadyCalled then makes it return the
    // packet unchanged instead of dispatching again. The finally block clears the mark even when
    // the call throws.
    NetworkEngine.addCallingThread(this, Thread.currentThread());
    try {
      Object res = SerialUtility.callUsingReflection(engine, methodName,
          parameters);
      // A return value that is not Serializable comes back as null, since the packet can only
      // carry Serializable results.
      if (res instanceof Serializable) {
        result = (Serializable) res;
      }
      return result;
    }
    finally {
      NetworkEngine.removeCallingThread(this, Thread.currentThread());
    }
  }

  /**
   * The public method named mn whose parameters take arguments of the classes cls (null for a null
   * argument), as SerialUtility.callUsingReflection matches the method that callLocal calls.
   */
  private static Method getMethod(Class c, String mn, Class[] cls) throws
      NoSuchMethodException {
    // Takes the first public method, inherited ones included, whose name matches and whose
    // parameter count equals the argument count; a null cls means no arguments. For example,
    // argument classes {String, null} fit m(Object, String) but not m(Object, int), because a null
    // argument cannot fill a primitive parameter.
    Method[] ms = c.getMethods();
    for (int i = 0; i < ms.length; i++) {
      Class[] types = ms[i].getParameterTypes();
      boolean fits = ms[i].getName().equals(mn) &&
          types.length == (cls == null ? 0 : cls.length);
      for (int j = 0; j < types.length && fits; j++) {
        // Each parameter type passes through SerialUtility.wrap before the assignability test, and
        // a null argument accepts any non-primitive parameter type.
        fits = (cls[j] == null) ? !types[j].isPrimitive() :
            SerialUtility.wrap(types[j]).isAssignableFrom(cls[j]);
      }
      if (fits) {
        return ms[i];
      }
    }
    // Callers in call catch this exception and move on to the next engine.
    throw new NoSuchMethodException(mn);
  }

  /**
   * Records that thread td has entered a local call through ne. The list can hold the same engine
   * more than once when calls nest. All access goes through the map's lock because the map is
   * static and shared by every thread.
   */
  protected static void addCallingThread(NetworkEngine ne, Thread td) {
    synchronized (callingThreads) {
      ArrayList obj = (ArrayList) callingThreads.get(td);
      if (obj == null) {
        obj = new ArrayList(2);
        obj.add(ne);
        callingThreads.put(td, obj);
      }
      else {
        obj.add(ne);
      }
    }
  }

  /**
   * Drops one occurrence of ne from the thread's list and removes the thread's entry once the list
   * is empty, so the map holds only threads that are inside a local call.
   */
  protected static void removeCallingThread(NetworkEngine ne, Thread td) {
    synchronized (callingThreads) {
      ArrayList obj = (ArrayList) callingThreads.get(td);
      if (obj != null) {
        obj.remove(ne);
        if (obj.size() <= 0) {
          callingThreads.remove(td);
        }
      }
    }
  }

  /**
   * Reports whether ne is in td's list, comparing by reference rather than by equals. A thread
   * with no entry gives false.
   */
  protected static boolean hasAlreadyCalled(NetworkEngine ne,
                                            Thread td) {
    synchronized (callingThreads) {
      ArrayList obj = (ArrayList) callingThreads.get(td);
      if (obj != null) {
        for (int i = 0; i < obj.size(); i++) {
          if (obj.get(i) == ne) {
            return true;
          }
        }
        return false;
      }
      else {
        return false;
      }
    }
  }

  /**
   * Finds the engine to run a packet on: the first registered engine that reports holding the
   * object id. An engine whose hasObject throws is recorded on the packet and skipped. With a null
   * id, or when no engine reports the object, it falls back to the registered engine named by the
   * packet's call engine, removing that name from the packet before returning the engine. Returns
   * null when neither is found.
   */
  protected Engine findLocalEngineWithObject(DispatchPacket dp) {
    Engine[] egs = EngineRegistry.getEngines();
    Id id = dp.getObjectId();
    if (egs != null && id != null) {
      for (int i = 0; i < egs.length; i++) {
        if (egs[i] != null) {
          try {
            if (egs[i].hasObject(id)) {
              return egs[i];
            }
          }
          catch (DataResourceException dre) {
            dp.appendCallException(dre);
          }
        }
      }
    }
    String ce = dp.getCallEngine();
    if (ce != null) {
      Engine en = EngineRegistry.getEngine(ce);
      if (en != null) {
        dp.removeCallEngine(ce);
        return en;
      }
    }
    return null;
  }

  /**
   * Chooses an engine for saving an object that has no id yet: the first registered engine whose
   * canSaveObject accepts the HierarchyObject in the first argument. Engines whose check throws
   * are recorded on the packet and skipped. Returns null when the first argument is not a
   * HierarchyObject or no engine accepts it.
   */
  protected Engine findLocalEngineToSaveNewObject(DispatchPacket dp) {
    Engine[] egs = EngineRegistry.getEngines();
    Id id = dp.getObjectId();
    if (egs != null) {
      Serializable[] args = dp.getArguments();
      HierarchyObject ho = null;
      if (args != null && args.length > 0 &&
          args[0] instanceof HierarchyObject) {
        ho = (HierarchyObject) args[0];
      }
      if (ho != null) {
        for (int i = 0; i < egs.length; i++) {
          if (egs[i] != null) {
            try {
              if (egs[i].canSaveObject(ho)) {
                return egs[i];
              }
            }
            catch (DataResourceException dre) {
              dp.appendCallException(dre);
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Sends the packet through the named protocol engine, starting it from XML if it is not
   * registered, and returns the packet the protocol engine gives back. The engine must implement
   * ClientProtocolEngineInterface. Any Throwable from the remote call becomes a
   * DataResourceException naming the method and the call engine.
   */
  public DispatchPacket callRemote(DispatchPacket dp,
                                   String remoteProtocolEngineName) throws
      DataResourceException {
    Engine protEng = EngineRegistry.getEngine(remoteProtocolEngineName);
    if (protEng == null) {
      try {
        protEng = XMLEngine.startEngineFromXML(remoteProtocolEngineName);
      }
      catch (InitializeException ie) {
        throw new DataResourceException(ie.getMessage(), ie);
      }
    }
    if (protEng instanceof ClientProtocolEngineInterface) {
      ClientProtocolEngineInterface pe = (
          ClientProtocolEngineInterface) protEng;
      try {
        return pe.callRemote(dp);
      }
      catch (Throwable t) {
        throw new DataResourceException(
            "An error occurred while trying to call '" + dp.getMethodName() +
            "' on remote engine with source engine '" + dp.getCallEngine() +
            "'.  Error: " + t.getMessage());
      }
    }
    else {
      throw new DataResourceException("'" + remoteProtocolEngineName +
                                      "' is not a valid ProtocolEngine.");
    }
  }

  /**
   * Does actual call to engine.  Requires DispatchPacket to be how they
   * want the call to occur.  DispatchType should indicate whether to get
   * data local or full or to put data local or full etc...
   */
  public DispatchPacket call(DispatchPacket dp) throws DataResourceException {
    // localEngine is the calling engine recorded on the packet. Its name selects the load-balanced
    // engines below, and when it is null a GET first tries local engines by method signature.
    DistributedEngine localEngine = dp.getCallingEngine();
    LoadBalanceEngine lb = null;
    boolean existed = false;
    // A call that re-enters on a thread already running a local call through this engine returns
    // the packet untouched. This stops a local engine's own dispatches from looping back through
    // here.
    if (NetworkEngine.hasAlreadyCalled(this, Thread.currentThread())) {
      return dp;
    }
    // existed is true when the packet has already passed through this engine. Such a packet is
    // served by local engines only and is not sent on to load-balanced or protocol engines again.
    if (dp.doesNetworkEngineGuidExist(this.getGUID())) {
      existed = true;
    }
    // Recording this engine on the route before any dispatch means that if the packet comes back
    // here, the check above marks it as existed.
    dp.appendCallNetworkEngine(this);
    try {
      // GET runs locally if a local engine holds the object. Otherwise, on the first pass only, it
      // looks for a local engine with a matching method when there is no calling engine, then
      // tries one load-balanced engine, then this engine's first protocol engine.
      if (dp.getDispatchType().equals(DispatchType.GET)) {
        Engine localRemoteEngine = null;
        localRemoteEngine = findLocalEngineWithObject(dp);
        if (localRemoteEngine != null) {
          Serializable result = null;
          result = callLocal(dp, localRemoteEngine);
          dp.appendResults(result);
          return dp;
        }
        if (!existed) {
          // Without a calling engine, the packet is treated as a plain method call. Argument
          // classes are collected, with null for null arguments, and the first registered engine
          // whose class has a matching public method runs it. Engines lacking the method are
          // passed over silently; any other failure is recorded on the packet and the scan
          // continues.
          if (localEngine == null) {
            Engine[] egs = EngineRegistry.getEngines();
            if (egs != null) {
              String mn = dp.getMethodName();
              Serializable[] args = dp.getArguments();
              Class[] cls = null;
              if (args != null) {
                cls = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                  if (args[i] != null) {
                    cls[i] = args[i].getClass();
                  }
                }
              }
              for (int i = 0; i < egs.length; i++) {
                if (egs[i] != null) {
                  try {
                    Method md = getMethod(egs[i].getClass(), mn, cls);
                    if (md != null) {
                      Serializable result = null;
                      result = callLocal(dp, egs[i]);
                      dp.appendResults(result);
                      return dp;
                    }
                  }
                  catch (NoSuchMethodException t) {}
                  catch (Throwable t) {
                    dp.appendCallException(new DataResourceException(
                        t.getMessage(), t));
                  }
                }
              }
            }
          }
          // at this point either they don't have a calling engine or they did have and it wasn't found
          String[] ignore = new String[0];
          // Each pass asks for one load-balanced engine not yet ignored. An engine with a network
          // engine name ends the loop with one remote attempt, whether it succeeds or fails, so
          // the ignore list grows only for engines with no network engine set. For example, with
          // candidates A (no network engine) and B, picking A records an error and ignores A, and
          // the next pass can only pick B.
          while (true) {
            lb = this.getLoadBalancedRemoteEngine(dp, localEngine, ignore);
            // No candidate is left, so the packet falls back to this engine's own first protocol
            // engine, and any failure is recorded rather than thrown.
            if (lb == null) {
              NetworkEngine ne = this;
              try {
                String[] pes = ne.getProtocolEngineNames();
                if (pes != null && pes.length > 0) {
                  dp = ne.callRemote(dp, pes[0]);
                }
              }
              catch (DataResourceException dre) {
                dp.appendCallException(dre);
              }
              catch (Throwable dre) {
                dp.appendCallException(new DataResourceException(
                    dre.getMessage(), dre));
              }
              return dp; // no available load balance networks worked...
            }
            String netEng = lb.getNetworkEngineName();
            if (netEng != null) {
              NetworkEngine ne = NetworkEngine.getNetworkEngine(netEng);
              try {
                dp = ne.callRemote(dp, lb.getRemoteProtocolEngineName());
                return dp;
              }
              catch (DataResourceException dre) {
                dp.appendCallException(dre);
                return dp;
              }
              catch (Throwable dre) {
                dp.appendCallException(new DataResourceException(
                    dre.getMessage(), dre));
                return dp;
              }
            }
            else {
              DataResourceException dre = new DataResourceException(
                  "The LoadBalanceEngine '" + lb.getName() +
                  "' doesn't have a valid NetworkEngine set.");
              dp.appendCallException(dre);
            }
            ignore = (String[]) ArrayUtility.incrementArraySize(ignore); // add to ignore to next time around.
            ignore[ignore.length - 1] = lb.getName();
          }
        }
      }
      else if (dp.getDispatchType().equals(DispatchType.MULTIPLE_GET) &&
               !existed) {
        // On the first pass, MULTIPLE_GET gathers results from every local engine that has a
        // matching public method, swallowing every failure, and then from the load-balanced remote
        // engines. A MULTIPLE_GET that has already passed through this engine fails the branch
        // test and is handled by the final branch.
        Engine[] egs = EngineRegistry.getEngines();
        if (egs != null) {
          String mn = dp.getMethodName();
          Serializable[] args = dp.getArguments();
          Class[] cls = null;
          if (args != null) {
            cls = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
              if (args[i] != null) {
                cls[i] = args[i].getClass();
              }
            }
          }
          for (int i = 0; i < egs.length; i++) {
            if (egs[i] != null) {
              try {
                Method md = getMethod(egs[i].getClass(), mn, cls);
                if (md != null) {
                  Serializable result = null;
                  result = callLocal(dp, egs[i]);
                  dp.appendResults(result);
                }
              }
              catch (Throwable t) {}
            }
          }
        }
        // Replication-enabled engines are thinned out: after one is called, the following ones are
        // skipped until an engine without replication resets the flag. For example, the order R1,
        // R2, N, R3 (R meaning replication enabled) calls R1, N and R3 and skips R2. Failures are
        // recorded on the packet and the loop goes on.
        boolean foundOneReplicated = false;
        String[] ignore = new String[0];
        LoadBalanceEngine[] remoteEngines = null;
        remoteEngines = this.getLoadBalancedRemoteEngines(dp, localEngine,
            null); // get all possible remote engines.
        if (remoteEngines != null) {
          for (int i = 0; i < remoteEngines.length; i++) {
            lb = remoteEngines[i];
            if (lb != null) {
              boolean rep = lb.isReplicationEnabled();
              if (foundOneReplicated && rep) {
                continue;
              }
              foundOneReplicated = rep;
              String netEng = lb.getNetworkEngineName();
              if (netEng != null) {
                NetworkEngine ne = NetworkEngine.getNetworkEngine(netEng);
                try {
                  dp = ne.callRemote(dp, lb.getRemoteProtocolEngineName());
                }
                catch (DataResourceException dre) {
                  dp.appendCallException(dre);
                }
                catch (Throwable dre) {
                  dp.appendCallException(new DataResourceException(
                      dre.getMessage(), dre));
                }
              }
              else {
                DataResourceException dre = new DataResourceException(
                    "The LoadBalanceEngine '" + lb.getName() +
                    "' doesn't have a valid NetworkEngine set.");
                dp.appendCallException(dre);
              }
              ignore = (String[]) ArrayUtility.incrementArraySize(ignore); // add to ignore to next time around.
              ignore[ignore.length - 1] = lb.getName();
            }
          }
          return dp;
        }
        // Reached when the lookup finds no load-balanced engines for the calling engine; the
        // packet then goes out through this engine's first protocol engine.
        NetworkEngine ne = this;
        try {
          String[] pes = ne.getProtocolEngineNames();
          if (pes != null && pes.length > 0) {
            dp = ne.callRemote(dp, pes[0]);
          }
        }
        catch (DataResourceException dre) {
          dp.appendCallException(dre);
        }
        catch (Throwable dre) {
          dp.appendCallException(new DataResourceException(dre.getMessage(),
              dre));
        }
        return dp; // no available load balance network engines to work...
      }
      else if (dp.getDispatchType().equals(DispatchType.LOCAL_GET)) {
        // LOCAL_GET never leaves this process: a missing object is recorded on the packet as an
        // error rather than thrown.
        Engine localRemoteEngine = null;
        localRemoteEngine = findLocalEngineWithObject(dp);
        if (localRemoteEngine != null) {
          Serializable result = null;
          result = callLocal(dp, localRemoteEngine);
          dp.appendResults(result);
          return dp;
        }
        DataResourceException dre = new DataResourceException(
            "The object '" + dp.getObjectId() +
            "' doesn't exist in any local engines.");
        dp.appendCallException(dre);
        return dp;
      }
      else { // for all else...
        // For delete and save types, a delete needs an object id. A save with an id goes to the
        // engine holding that object, and a save without one goes to the first engine willing to
        // store the new object.
        Engine localRemoteEngine = null;
        if (dp.getDispatchType().equals(DispatchType.LOCAL_DELETE) ||
            dp.getDispatchType().equals(DispatchType.DELETE)) {
          if (dp.getObjectId() == null) {
            throw new DataResourceException(
                "A valid id must be supplied for the object to delete.");
          }
          localRemoteEngine = findLocalEngineWithObject(dp);
        }
        else { // must be put or save...
          if (dp.getObjectId() != null) {
            localRemoteEngine = findLocalEngineWithObject(dp);
          }
          else {
            localRemoteEngine = findLocalEngineToSaveNewObject(dp);
          }
        }
        if (localRemoteEngine != null) {
          Serializable result = null;
          // Only the distributed DELETE and SAVE types open a distributed transaction before the
          // local call. This lets callNetworkEngine commit or roll back the local work together
          // with the remote saves or deletes that follow.
          if (dp.getDispatchType().equals(DispatchType.DELETE) ||
              dp.getDispatchType().equals(DispatchType.SAVE)) {
            DispatchTransaction.registerDistributedTransaction();
          }
          try {
            result = callLocal(dp, localRemoteEngine);
          }
          catch (DataResourceException t) {
            // A failed local call rolls back any remote transaction, recording a rollback failure
            // on the packet. It then clears the thread's transaction and rethrows the original
            // exception.
            RemoteTransaction rt = DispatchTransaction.getRemoteTransaction();
            if (rt != null) {
              try {
                rt.rollback();
              }
              catch (DataResourceException t2) {
                dp.appendCallException(t2);
              }
            }
            DispatchTransaction.removeRemoteTransaction(Thread.currentThread());
            throw t;
          }
          // After success the transaction is detached from the thread. LOCAL_DELETE and LOCAL_SAVE
          // commit it at once. The distributed types attach it to the packet, so callNetworkEngine
          // commits it after the remote calls, or rolls it back when a remote call reports an
          // error.
          RemoteTransaction rt = DispatchTransaction.getRemoteTransaction();
          if (rt != null) {
            DispatchTransaction.removeRemoteTransaction(rt);
            if (dp.getDispatchType().equals(DispatchType.LOCAL_DELETE) ||
                dp.getDispatchType().equals(DispatchType.LOCAL_SAVE)) {
              rt.commit();
            }
            else {
              dp.appendTransaction(rt);
            }
          }
          else {
            DispatchTransaction.removeRemoteTransaction(Thread.currentThread());
          }
          dp.appendResults(result);
        }
        // foundOneReplicated starts true only when a local engine handled a save, so only
        // replication-enabled load-balanced engines are called after it. Otherwise the first
        // engine is called and, for saves, turns the flag on. For example, a save not handled
        // locally with engines N1, R1, N2 calls N1 and R1 and skips N2. Deletes never set the flag
        // and reach every engine.
        boolean foundOneReplicated = false;
        if (localRemoteEngine != null &&
            (
            !dp.getDispatchType().equals(DispatchType.LOCAL_DELETE)
            &&
            !dp.getDispatchType().equals(DispatchType.DELETE))
            ) {
          foundOneReplicated = true;
        }
        if (!existed) { // only if this is the calling engine... do we need to group call...
          // The list holds every load-balanced engine configured for the calling engine that
          // allows saves or deletes, as the dispatch type needs.
          LoadBalanceEngine[] lbs = this.getLoadBalancedRemoteEngines(dp,
              localEngine, null); // null for ignore for now.
          if (lbs != null && lbs.length > 0) {
            for (int i = 0; i < lbs.length; i++) {
              boolean rep = lbs[i].isReplicationEnabled();
              if (!foundOneReplicated || foundOneReplicated && rep) {
                if (
                      (
                             !dp.getDispatchType().equals(DispatchType.LOCAL_DELETE)
                             &&
                             !dp.getDispatchType().equals(DispatchType.DELETE)
                             )
                      ) {
                  foundOneReplicated = true;
                }
                String netEng = lbs[i].getNetworkEngineName();
                if (netEng != null) {
                  NetworkEngine ne = NetworkEngine.getNetworkEngine(netEng);
                  try {
                    dp = ne.callRemote(dp,
                        lbs[i].getRemoteProtocolEngineName());
                  }
                  catch (DataResourceException dre) {
                    // If the load-balanced engine is configured to allow the failure, the error is
                    // downgraded to WARNING, which callNetworkEngine logs instead of rolling back
                    // and throwing; otherwise the error keeps its type. Only DataResourceException
                    // is caught here, so other failures end the call.
                    if (dp.getDispatchType().equals(DispatchType.LOCAL_DELETE)
                        || dp.getDispatchType().equals(DispatchType.DELETE)) {
                      if (lbs[i].getAllowDeleteFailure()) {
                        dre.setType(BaseException.WARNING);
                        dp.appendCallException(dre); // error ignored...
                      }
                      else {
                        dp.appendCallException(dre); // keep it...it's an error
                      }
                    }
                    else {
                      if (lbs[i].getAllowSaveFailure()) {
                        dre.setType(BaseException.WARNING);
                        dp.appendCallException(dre); // error ignored...
                      }
                      else {
                        dp.appendCallException(dre); // keep it...it's an error
                      }
                    }
                  }
                }
                else {
                  // A load-balanced engine without a network engine name is treated like a failed
                  // call, with the same WARNING downgrade.
                  DataResourceException dre = new DataResourceException(
                      "The LoadBalanceEngine '" + lbs[i].getName() +
                      "' doesn't have a valid NetworkEngine set.");
                  if (dp.getDispatchType().equals(DispatchType.LOCAL_DELETE) ||
                      dp.getDispatchType().equals(DispatchType.DELETE)) {
                    if (lbs[i].getAllowDeleteFailure()) {
                      dre.setType(BaseException.WARNING);
                      dp.appendCallException(dre); // error ignored...
                    }
                    else {
                      dp.appendCallException(dre); // keep it...it's an error
                    }
                  }
                  else {
                    if (lbs[i].getAllowSaveFailure()) {
                      dre.setType(BaseException.WARNING);
                      dp.appendCallException(dre); // error ignored...
                    }
                    else {
                      dp.appendCallException(dre);
                    }
                  }
                }
              }
            }
          }
          else if (localRemoteEngine == null) {
            // Nothing handled the packet locally or remotely. The error is recorded instead of
            // thrown, so callNetworkEngine reports it along with any others.
            DataResourceException dre = null;
            if (dp.getDispatchType().equals(DispatchType.LOCAL_DELETE) ||
                dp.getDispatchType().equals(DispatchType.DELETE)) {
              dre = new DataResourceException(
                  "No local or load balanced engines could be found to handle the delete.");
            }
            else {
              dre = new DataResourceException(
                  "No local or load balanced engines could be found to handle the save.");
            }
            dp.appendCallException(dre);
          }
        }
      }
    }
    catch (Throwable e) {
      throw e;
    }
    return dp;
  }

  /**
   * Supplies the initializer type that every property accessor below relies on.
   */
  protected EngineInitializer getDefaultEngineInitializer(String name) throws
      InitializeException {
    return new NetworkEngineInitializer(name);
  }

  /**
   * Each accessor below casts getProperties() to NetworkEngineInitializer, so it throws
   * ClassCastException if the engine holds another initializer type.
   */
  public void setProxyNetworkEngineName(String value) {
    ( (NetworkEngineInitializer) this.getProperties()).
        setProxyNetworkEngineName(value);
  }

  public String getProxyNetworkEngineName() {
    return ( (NetworkEngineInitializer) this.getProperties()).
        getProxyNetworkEngineName();
  }

  public void setLoadBalancedEngines(StringPair[] values) {
    ( (NetworkEngineInitializer) this.getProperties()).
        setLoadBalancedEngines(values);
  }

  /**
   * Each pair names a local engine, and its values are the load-balance engine names for it, as
   * getLoadBalancedRemoteEngines reads them.
   */
  public StringPair[] getLoadBalancedEngines() {
    return ( (NetworkEngineInitializer) this.getProperties()).
        getLoadBalancedEngines();
  }

  public void setProtocolEngineNames(String[] values) {
    ( (NetworkEngineInitializer) this.getProperties()).setProtocolEngineNames(
        values);
  }

  /**
   * call uses only the first protocol engine name as its fallback route, while initializeCallback
   * starts all of them.
   */
  public String[] getProtocolEngineNames() {
    return ( (NetworkEngineInitializer) this.getProperties()).
        getProtocolEngineNames();
  }

  public void setLoadBalanceAlgorithm(String value) {
    ( (NetworkEngineInitializer) this.getProperties()).
        setLoadBalanceAlgorithm(value);
  }

  /**
   * Any value other than RANDOM, matched without case, is treated as RANDOM by
   * chooseLoadBalancedEngine.
   */
  public String getLoadBalanceAlgorithm() {
    return ( (NetworkEngineInitializer) this.getProperties()).
        getLoadBalanceAlgorithm();
  }

  /**
   * Get a list of loadbalanced remote engines.  A list of LoadBalanceEngines
   * that are gauranted to (may not be available right now) have the same objects.  This means that the master file containing the
   * engines associated with this name must be the same.
   * @param dp DispatchPacket
   * @param localEngine - the local engine to get remote engines for.
   * @throws DataResourceException
   * @return the (possible remote engines) for this engine name or null if
   * there is none.
   */
  public DistributedEngine[] getLoadBalancedRemoteEngines(DispatchPacket dp,
      DistributedEngine localEngine
      ) throws DataResourceException {
    // Same as the three-argument form with nothing ignored.
    return this.getLoadBalancedRemoteEngines(dp, localEngine, null);
  }

  /**
   * Get a list of loadbalanced remote engines.  A list of LoadBalanceEngines
   * that are gauranted to (may not be available right now) have the same objects.  This means that the master file containing the
   * engines associated with this name must be the same.
   * @param dp - the dispatch to call by.
   * @param localEngine - the local engine to get remote engines for.
   * @param ignoreEngineNames String[] - the names of the engines to NOT return.
   * @throws DataResourceException
   * @return the (possible remote engines) for this engine name or null if
   * there is none.
   */
  public LoadBalanceEngine[] getLoadBalancedRemoteEngines(DispatchPacket dp,
      DistributedEngine localEngine,
      String[] ignoreEngineNames) throws DataResourceException {
    // A calling engine is required, since the candidates are looked up by its name.
    Object possibleEngines = null;
    LoadBalanceEngine remoteEngine = null;
    LoadBalanceEngine[] remoteEngines = new LoadBalanceEngine[0];
    if (localEngine == null) {
      throw new DataResourceException(
          "The supplied local Distributed Engine must not be null.");
    }
    // The cache is built once under this instance's lock, and every listed load-balance engine
    // that is not registered is started from XML. The cache is assigned only after the whole loop,
    // so a start failure throws, leaves the cache null, and the next call tries again.
    synchronized (this) {
    if (loadBalanceCache == null) { // pull load balanced engines...
      StringPair[] sp = getLoadBalancedEngines();
      MemoryResource cache = new MemoryResource();
      if (sp != null) {
        for (int i = 0; i < sp.length; i++) {
          if (sp[i] != null && sp[i].getValues() != null &&
              sp[i].getValues().length > 0) {
            cache.addObject(sp[i].getName(), sp[i].getValues());
            for (int j = 0; j < sp[i].getValues().length; j++) {
              Engine eng = EngineRegistry.getEngine(sp[i].getValues()[j]);
              if (eng == null) {
                try {
                  XMLEngine.startEngineFromXML(sp[i].getValues()[j]);
                }
                catch (InitializeException ie) {
                  throw new DataResourceException(ie.getMessage(), ie);
                }
              }
            }
          }
        }
      }
      loadBalanceCache = cache;
    }
    }
    // A local engine with no entry gets no String[] back, so the result falls through to null.
    possibleEngines = loadBalanceCache.getObject(localEngine.getName());
    if (possibleEngines instanceof String[]) { // this is the list as given in XML.
      String[] des = (String[]) possibleEngines;
      if (des == null || des.length <= 0) {
        throw new DataResourceException(
            "There are no remote engines to access for '" +
            localEngine.getName() + "'.");
      }
      DispatchType dpt = dp.getDispatchType();
      if (dpt == DispatchType.LOCAL_GET ||
          dpt == DispatchType.GET) { // just choose one for load balancing
        // GET types pick one candidate after dropping ignored names. When every name was ignored
        // this returns null rather than throwing, which sends call to its protocol engine
        // fallback.
        des = removeIgnored(des, ignoreEngineNames);
        if (des.length <= 0) {
          return null;
        }
        // A null choice means no candidate survived the object check, and that is thrown as having
        // no remote engines.
        String result = this.chooseLoadBalancedEngine(dp, des);
        if (result == null) {
          throw new DataResourceException(
              "There are no remote engines to access for '" +
              localEngine.getName() + "'.");
        }
        Engine eng = EngineRegistry.getEngine(result);
        if (eng instanceof LoadBalanceEngine) {
          remoteEngine = (LoadBalanceEngine) eng;
        }
        else if (eng != null) {
          throw new DataResourceException(
              "The engine registered by the name of '" + result +
              "' is not a Distributed Engine.");
        }
        else {
          throw new DataResourceException(
              "There is no engine registered by the name of '" + result +
              "'.");
        }
        remoteEngines = new LoadBalanceEngine[1];
        remoteEngines[0] = remoteEngine;
      }
      else if (dpt == DispatchType.LOCAL_SAVE ||
               dpt == DispatchType.SAVE ||
               dpt == DispatchType.LOCAL_DELETE ||
               dpt == DispatchType.DELETE) {
        // Save and delete types return every listed engine that allows saves or deletes
        // respectively. A name that is not registered, or is not a LoadBalanceEngine, throws and
        // aborts the whole lookup.
        for (int i = 0; i < des.length; i++) {
          String result = des[i];
          if (result != null) {
            Engine eng = EngineRegistry.getEngine(result);
            if (eng instanceof LoadBalanceEngine) {
              remoteEngine = (LoadBalanceEngine) eng;
            }
            else if (eng != null) {
              throw new DataResourceException(
                  "The engine registered by the name of '" + result +
                  "' is not a Distributed Engine.");
            }
            else {
              throw new DataResourceException(
                  "There is no engine registered by the name of '" + result +
                  "'.");
            }
            if (dpt == DispatchType.LOCAL_DELETE ||
                dpt == DispatchType.DELETE) {
              if (remoteEngine.getAllowDeletes()) {
                remoteEngines = (LoadBalanceEngine[]) ArrayUtility.
                    incrementArraySize(remoteEngines);
                remoteEngines[remoteEngines.length - 1] = remoteEngine;
              }
            }
            else if (remoteEngine.getAllowSaves()) {
              remoteEngines = (LoadBalanceEngine[]) ArrayUtility.
                  incrementArraySize(remoteEngines);
              remoteEngines[remoteEngines.length - 1] = remoteEngine;
            }
          }
        }
      }
      else if (dpt == DispatchType.MULTIPLE_GET) {
        // MULTIPLE_GET returns every listed engine in configured order, with the same registration
        // checks.
        for (int i = 0; i < des.length; i++) {
          String result = des[i];
          if (result != null) {
            Engine eng = EngineRegistry.getEngine(result);
            if (eng instanceof LoadBalanceEngine) {
              remoteEngine = (LoadBalanceEngine) eng;
            }
            else if (eng != null) {
              throw new DataResourceException(
                  "The engine registered by the name of '" + result +
                  "' is not a Distributed Engine.");
            }
            else {
              throw new DataResourceException(
                  "There is no engine registered by the name of '" + result +
                  "'.");
            }
            remoteEngines = (LoadBalanceEngine[]) ArrayUtility.
                incrementArraySize(remoteEngines);
            remoteEngines[remoteEngines.length - 1] = remoteEngine;
          }
        }
      }
    }
    // An empty result becomes null, including the result for any dispatch type not handled above.
    if (remoteEngines.length <= 0) {
      remoteEngines = null;
    }
    return remoteEngines;
  }

  /**
   * Get a load balanced remote engine.  A LoadBalanceEngine that
   * is gauranted to (may not be available right now) have the same objects.  This means that the master file containing the
   * engines associated with this name must be the same.
   * @param dp DispatchPacket
   * @param localEngine - the local engine to get remote engines for.
   * @throws DataResourceException
   * @return the remote engine object that was chosen.
   */
  public DistributedEngine getLoadBalancedRemoteEngine(DispatchPacket dp,
      DistributedEngine localEngine
      ) throws DataResourceException {
    // Same as the three-argument form with nothing ignored.
    return this.getLoadBalancedRemoteEngine(dp, localEngine, null);
  }

  /**
   * Get a load balanced remote engine.  A LoadBalanceEngine that
   * is gauranted to (may not be available right now) have the same objects.  This means that the master file containing the
   * engines associated with this name must be the same.
   * @param dp DispatchPacket
   * @param localEngine - the local engine to get remote engines for.
   * @param ignoreEngineNames String[] - the names of the engines to NOT return.
   * @throws DataResourceException
   * @return the remote engine object that was chosen.
   */
  public LoadBalanceEngine getLoadBalancedRemoteEngine(DispatchPacket dp,
      DistributedEngine localEngine,
      String[] ignoreEngineNames) throws DataResourceException {

    // Returns the first candidate: for GET types the single chosen one, for save and delete types
    // the first engine that allows the operation.
    LoadBalanceEngine[] remoteEngines = null;
    remoteEngines = this.getLoadBalancedRemoteEngines(dp, localEngine,
                                             ignoreEngineNames);

    if (remoteEngines != null && remoteEngines.length > 0) {
      return remoteEngines[0];
    }
    return null;
  }

  /**
   * Returns names unchanged when nothing is ignored. Otherwise it returns a new array, in the same
   * order, without any name equal to an ignored one. For example, names {a, b, c} with ignore {b}
   * gives {a, c}.
   */
  private static String[] removeIgnored(String[] names, String[] ignore) {
    if (ignore == null || ignore.length == 0) {
      return names;
    }
    ArrayList kept = new ArrayList(names.length);
    for (int i = 0; i < names.length; i++) {
      boolean skip = false;
      for (int j = 0; j < ignore.length; j++) {
        if (ignore[j] != null && ignore[j].equals(names[i])) {
          skip = true;
        }
      }
      if (!skip) {
        kept.add(names[i]);
      }
    }
    return (String[]) kept.toArray(new String[kept.size()]);
  }

  private String chooseLoadBalancedEngine(DispatchPacket dp, String[] values) {
    String value = null;
    if (values != null && values.length > 0) {
      DispatchType dpt = dp.getDispatchType();
      if (dpt == DispatchType.LOCAL_GET ||
          dpt == DispatchType.GET) { // drop load balance engines that don't hold the requested object
        // Candidates whose hasObject reports the requested object missing are removed, and i steps
        // back so the element shifted into slot i is checked too. A candidate whose check throws
        // is logged and kept, and names not registered as LoadBalanceEngine are kept unchecked.
        for (int i = 0; i < values.length; i++) {
          Engine eng = EngineRegistry.getEngine(values[i]);
          if (eng instanceof LoadBalanceEngine) {
            LoadBalanceEngine lbe = (LoadBalanceEngine) eng;
            try {
              if (!lbe.hasObject(dp.getObjectId())) {
                values = (String[]) ArrayUtility.removeFromArray(values, i);
                i--;
              }
            }
            catch (DataResourceException dre) { // something's wrong with this engine...ignore it.
              Engine.log(dre);
            }
          }
        }
      }
      if (values != null && values.length > 0) {
        String algorithm = getLoadBalanceAlgorithm();
        if (algorithm == null || !algorithm.equalsIgnoreCase("RANDOM")) { // random is the only supported algorithm
          algorithm = "RANDOM";
        }
        if (algorithm.equalsIgnoreCase("RANDOM")) {
          // A single candidate is taken directly. Otherwise SafeRandom.getInt is asked for an
          // index between 0 and values.length - 1, for example between 0 and 2 for three
          // candidates.
          if (values.length == 1) {
            value = values[0];
          }
          else {
            SafeRandom sr = null;
            sr = new SafeRandom();
            int index = sr.getInt(0, values.length - 1);
            value = values[index];
          }
        }
        return value;
      }
    }
    // Returns null when no candidates were given or none survived the object check.
    return null;
  }

  /**
   * Builds the default initializer through a throwaway instance made with the no-argument
   * constructor. A BaseException yields null instead of propagating.
   */
  public static EngineInitializer getStaticInitializer() {
    try {
      EngineInitializer ei = null;
      ei = new NetworkEngine().getDefaultEngineInitializer();
      return ei;
    }
    catch (BaseException ie) {
      return null;
    }
  }

  /**
   * Returns the same initializer as getStaticInitializer, encoded as an XML string by XMLUtility,
   * or null on BaseException.
   */
  public static String getStaticInitializerString() {
    try {
      EngineInitializer ei = null;
      ei = new NetworkEngine().getDefaultEngineInitializer();
      return XMLUtility.encode(ei);
    }
    catch (BaseException ie) {
      return null;
    }
  }

  /**
   * Runs a packet through ne and turns the packet's collected results, exceptions and transactions
   * into one return value or one thrown exception.
   */
  public static Serializable callNetworkEngine(DispatchPacket dp,
      NetworkEngine ne
      ) throws DataResourceException {
    Serializable s = null;
    if (ne == null) {
      throw new DataResourceException(
          "A valid NetworkEngine must be supplied to call.");
    }
    if (dp == null) {
      throw new DataResourceException(
          "A valid DispatchPacket must be supplied to call a Network Engine.");
    }
    // Before dispatch, the object id is filled from the first argument. For GET types this happens
    // only when no id is set and the argument is an Id. For save and delete types it comes from a
    // HierarchyObject's id, only when that id is a GUIDId. MULTIPLE_GET takes an Id argument even
    // if an id is already set.
    if ( (dp.getDispatchType()
          == DispatchType.GET
          || dp.getDispatchType()
          == DispatchType.LOCAL_GET) &&
        dp.getObjectId() == null) {
      Serializable[] args = dp.getArguments();
      if (args != null && args.length > 0 && args[0] instanceof Id) {
        dp.setObjectId( (Id) args[0]);
      }
    }
    else if (dp.getDispatchType() == DispatchType.SAVE
             || dp.getDispatchType() == DispatchType.LOCAL_SAVE
             || dp.getDispatchType() == DispatchType.DELETE
             || dp.getDispatchType() == DispatchType.LOCAL_DELETE) {
      Serializable[] args = dp.getArguments();
      if (args != null && args.length > 0 &&
          args[0] instanceof HierarchyObject) {
        HierarchyObject ho = (HierarchyObject) args[0];
        Id id = ho.getId();
        if (id instanceof GUIDId) {
          dp.setObjectId(id); // for GUID based objects.
        }
      }
    }
    else if (dp.getDispatchType() == DispatchType.MULTIPLE_GET) {
      Serializable[] args = dp.getArguments();
      if (args != null && args.length > 0 && args[0] instanceof Id) {
        dp.setObjectId( (Id) args[0]);
      }
    }
    // call returns the packet, which may be a different instance handed back by a protocol engine,
    // so results and transactions are read from result.
    DispatchPacket result = ne.call(dp);
    if (result != null) {
      Serializable[] ss = result.getResults();
      // For save and delete types, all collected exceptions are joined into one message, such as
      // "2 exceptions occurred: " followed by each message and a newline, wrapped around the first
      // exception. Any exception of type ERROR rolls back every transaction on the packet, logging
      // rollback failures, and throws. If all are warnings, the message is only logged and the
      // call goes on.
      if (dp.getDispatchType() == DispatchType.SAVE
          || dp.getDispatchType() == DispatchType.LOCAL_SAVE
          || dp.getDispatchType() == DispatchType.DELETE
          || dp.getDispatchType() == DispatchType.LOCAL_DELETE) {
        DataResourceException[] des = result.getCallExceptions();
        if (des != null && des.length > 0) {
          boolean criticalError = false;
          StringBuffer sb = new StringBuffer();
          sb.append(des.length);
          if (des.length > 1) {
            sb.append(" exceptions occurred: ");
          }
          else {
            sb.append(" exception occurred: ");
          }
          for (int i = 0; i < des.length; i++) {
            sb.append(des[i].getMessage());
            sb.append("\n");
            if (des[i].getType() == BaseException.ERROR) {
              criticalError = true; // we will rollback because we have certain keepers somewhere...
            }
          }
          DataResourceException wrapped = new DataResourceException(sb.
              toString(), des[0]);
          if (criticalError) {
            // roll back anything not already committed...
            DispatchTransaction[] dts = result.getTransactions();
            if (dts != null) {
              for (int i = 0; i < dts.length; i++) {
                if (dts[i] != null) {
                  try {
                    dts[i].rollback();
                  }
                  catch (Throwable t) {
                    DataResourceException de = new DataResourceException(
                        "A dispatch transaction failed to rollback: " +
                        t.getMessage(), t);
                    Engine.log(de);
                  }
                }
              }
            }
            throw wrapped;
          }
          else {
            Engine.log(wrapped);
          }
        }
      }
      // A single result is returned by itself; more than one is returned as the whole
      // Serializable[] array.
      if (ss != null && ss.length > 0) {
        if (ss != null && ss.length == 1) {
          s = ss[0];
        }
        else {
          s = ss; // return the whole array...
        }
      }
      else if (dp.getDispatchType() == DispatchType.GET
               || dp.getDispatchType() == DispatchType.LOCAL_GET) {
        // A GET or LOCAL_GET with no results throws the joined exceptions. With no results and no
        // exceptions it returns null.
        DataResourceException[] des = result.getCallExceptions();
        if (des != null && des.length > 0) {
          StringBuffer sb = new StringBuffer();
          sb.append(des.length);
          if (des.length > 1) {
            sb.append(" exceptions occurred: ");
          }
          else {
            sb.append(" exception occurred: ");
          }
          for (int i = 0; i < des.length; i++) {
            sb.append(des[i].getMessage());
            sb.append("\n");
          }
          DataResourceException wrapped = new DataResourceException(sb.
              toString(), des[0]);
          throw wrapped;
        }
      }
    }
    // Every transaction on the packet is committed, even after an earlier commit fails. Each
    // failure is logged, and the first one is thrown once the loop ends.
    DataResourceException commitError = null;
    DispatchTransaction[] dts = result.getTransactions();
    if (dts != null) {
      for (int i = 0; i < dts.length; i++) {
        if (dts[i] != null) {
          try {
            dts[i].commit();
          }
          catch (Throwable t) {
            DataResourceException de = new DataResourceException(
                "A dispatch transaction failed to commit: " +
                t.getMessage(), t);
            Engine.log(de);
            if (commitError == null) {
              commitError = de;
            }
          }
        }
      }
    }
    if (commitError != null) {
      throw commitError;
    }
    return s;
  }

  //----------------------------------------------------- Public Static Methods
  public static String getVersion() {
    return "1.0.1";
  }

}
