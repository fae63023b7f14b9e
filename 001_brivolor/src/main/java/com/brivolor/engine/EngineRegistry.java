package com.brivolor.engine;

import com.brivolor.exception.InitializeException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.memory.MemoryResource;

/**
 *  A static registry of all loaded Engines.
 */

public final class EngineRegistry {
    /**
     * Null, not zero-length, when nothing has been registered or after removeAll.
     */
    private static Engine[] engines = null;
    private static Object criticalSection = new Object ();
    private static MemoryResource activeThreads = new MemoryResource ();

    private EngineRegistry () {
        super ();
    }

    public static void removeAll () {
        synchronized (criticalSection) {
            Engine[] all = engines;
            if (all != null) {
                for (int i = 0; i < all.length; i++) {
                    try {
                        // A failing deregister is swallowed, so removeAll never throws.
                        EngineRegistry.deregister (all[i]);
                    } catch (Throwable t) {
                    }
                }
            }
            // The registry is emptied whatever the loop above managed to remove.
            engines = null;
        }
    }

    /**
     * This method will destroy all of the engines and return afterwards.
     *
     * Nothing is done with the system.exit() though.
     */
    public static void destroyAll () {
        synchronized (criticalSection) {
            Engine[] all = engines;
            if (all != null) {
                for (int i = 0; i < all.length; i++) {
                    // Engines are destroyed first and only deregistered afterwards by removeAll.
                    all[i].destroy();
                }
            }
        }
        
        EngineRegistry.removeAll ();
    }

    /**
     *  Adds an engine to the registry.
     *
     *  @param  engine  an instance of the engine to be added to the registry.  The
     *      engine must be a greated instance of the Engine class.
     *  @exception  InitializeException thrown if the engine is already registered,
     *      within this VM.
     *  @exception  NullPointerException thrown if the supplied parameter is null.
     */
    public final static void register (Engine engine)
    throws InitializeException, NullPointerException {
        // Null is rejected before the lock is taken; deregister, by contrast, ignores null.
        if (engine == null)
            throw new NullPointerException ();

        synchronized (criticalSection) {
            if (engines != null) {
                for (int i = 0; i < engines.length; i++) {
                    // Uniqueness is by Engine.equals, so a second instance equal to a registered
                    // one is refused too.
                    if (engine.equals (engines[i])) {
                        throw new InitializeException (
                            engine.getName () + " is already registered in this JVM.");
                    }
                }
            }

            // Grows the array by one; the new last slot is filled below.
            if (engines == null)
                engines = new Engine[1];
            else
                engines = (Engine[]) ArrayUtility.incrementArraySize (engines);

            Engine.log ("Registered engine '" + engine.getName () + "' in the EngineRegistry." );
            engines[engines.length - 1] = engine;
        }
    }

    /**
     *  Removes an engine from the registry.  However, the engine is not stopped or
     *  destroyed.
     *
     *  @param  engine  an instance of the engine to be removed from the registry.
     *      Nothing is done if it is null or not registered.
     */
    public final static void deregister (Engine engine)
    throws InitializeException, NullPointerException {
        if (engine == null)
            return;

        synchronized (criticalSection) {
            if (engines == null)
                return;
            for (int i = 0; i < engines.length; i++) {
                if (engine.equals (engines[i])) {
                    Engine.log ("Unregistered engine '" + engine.getName () + "' from the EngineRegistry.");
                    // Only the first match is removed; register keeps entries unique.
                    engines = (Engine[]) ArrayUtility.removeFromArray (engines, i);
                    return;
                }
            }
        }
    }

    /**
     *  Gets a list of registered engines.
     *
     *  This array may be NULL.
     */
    public final static Engine[] getEngines () {
        // This is the registry's own array, returned without the lock; callers must not write into
        // it.
        return engines;
    }

    
    /**
     *  Gets the registered engine with the given GUID (case-insensitive),
     *  or null if there is none.
     */
    public final static Engine getEngineByGUID (String guid) {
        if (guid == null)
            return null;
        
        synchronized (criticalSection) {
            if (engines == null)
                return null;

            String eg = null;
            for (int i = 0; i < engines.length; i++) {
                eg = engines[i].getGUID ();
                // Engines whose GUID is null never match, since equalsIgnoreCase returns false for
                // null.
                if (guid.equalsIgnoreCase (eg))
                    return engines[i];
            }
        }
        return null;
    }
    
    
    /**
     *  Gets the registered engine with the given name (case-insensitive),
     *  or null if there is none.
     */
    public final static Engine getEngine (String engineName) {
        // The lookup key is whatever FileUtility.getFileName makes of the argument, so a path-like
        // name is matched by that result; a null result means no match.
        engineName = FileUtility.getFileName (engineName);
        if (engineName == null)
            return null;
        
        synchronized (criticalSection) {
            if (engines == null)
                return null;

            String name = null;
            for (int i = 0; i < engines.length; i++) {
                name = engines[i].getName ();
                if (engineName.equalsIgnoreCase (name))
                    return engines[i];
            }
        }
        return null;
    }
}
