/*
 * Holds an engine selection as an array of named BooleanValue flags; the array is stored and
 * returned as given, and is null by default.
 */
package com.brivolor.engine;

import com.brivolor.data.BooleanValue;

public class SelectionEngineInitializer extends EngineInitializer
{
  private BooleanValue[] engines = null;
  
  public SelectionEngineInitializer()
  {
  }

  
  public SelectionEngineInitializer(String engineName)
  {
    super(engineName);
  }


  public BooleanValue[] getEngines()
  {
    return engines;
  }


  public void setEngines(BooleanValue[] values)
  {
    engines = values;
  }
  
}
