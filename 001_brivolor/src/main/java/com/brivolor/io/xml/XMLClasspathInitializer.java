package com.brivolor.io.xml;

import com.brivolor.engine.Initializer;

/**
 * An implementation of {@link com.brivolor.engine.Initializer} that names the classpath resource
 * used for initialization.
 */
public final class XMLClasspathInitializer extends Initializer {

   static final long serialVersionUID = 1L;

   private String resourceName = null;

   public XMLClasspathInitializer(final String resourceName) {
      this.resourceName = resourceName;
   }

   public String getResourceName() {
      return resourceName;
   }
}
