package com.brivolor.engine;

import com.brivolor.exception.DataResourceException;

import java.io.Serializable;

/**
* Holds an EngineInitializer object.
*
*/
public class InitializerResource implements Serializable {

  /** The EngineInitializer object. */
  protected EngineInitializer ei = null;



  /**
  * Gets EngineInitializer object.
  *
  */
  public EngineInitializer getInitializer() throws DataResourceException {
    // Null when made with the no-argument constructor and never set.
    return ei;
  }



  /**
  * Sets EngineInitializer object.
  *
  */
  public void setInitializer(EngineInitializer initializer) throws DataResourceException {
    // Same as passing false for saveToResource.
    setInitializer(initializer, false);
  }



  /**
  * Sets EngineInitializer object.
  *
  */
  public void setInitializer(EngineInitializer initializer, boolean saveToResource) throws DataResourceException {
    this.ei = initializer;
  }



  /**
  * Constructor.
  *
  */
  public InitializerResource() {}



  /**
  * Constructor.
  * Associates with an EngineInitializer.
  *
  */
  public InitializerResource(EngineInitializer ei) {
    // Stores the reference as given. Null is accepted.
    this.ei = ei;
  }

}
