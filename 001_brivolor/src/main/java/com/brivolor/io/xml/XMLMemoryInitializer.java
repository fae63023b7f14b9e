package com.brivolor.io.xml;

import com.brivolor.engine.Initializer;

/**
 * 
 * An implementation of {@link com.brivolor.engine.Initializer} that specifies the
 * memory contents used for initialization.
 */
public final class XMLMemoryInitializer extends Initializer {

   /**
    * The uid for serialization.
    */
   static final long serialVersionUID = 4644819111650508517L;

   /**
    * The memory used for initialization.
    */
   private String            memory           = null;

   /**
    * When the memory was last modified, in milliseconds.
    */
   private long              lastModified     = 0;

   /**
    * Constructs a <code>XMLMemoryInitializer</code> with the specified
    * <code>memory</code> string.
    * 
    * @param memory
    *           The content string used for initialization.
    */
   public XMLMemoryInitializer(final String memory) {
      setData(memory);
   }

   /**
    * @return The <code>memory</code>.
    */
   public String getData() {
      return memory;
   }

   /**
    * @param _memory
    *           the <code>_memory</code> to set.
    */
   public void setData(final String _memory) {
      memory = _memory;
   }

   public long getLastModified() {
      return lastModified;
   }

   public void setLastModified(final long _lastModified) {
      lastModified = _lastModified;
   }
}
