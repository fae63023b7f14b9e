package com.brivolor.io.xml;

import com.brivolor.engine.Initializer;

/**
 * An implementation of {@link com.brivolor.engine.Initializer} that names the XML file used for
 * initialization.
 */
public final class XMLFileInitializer extends Initializer {

   static final long serialVersionUID = 1L;

   /**
    * The full path of the XML file.
    */
   private String fileName = null;

   public XMLFileInitializer(final String fileName) {
      this.fileName = fileName;
   }

   public String getFileName() {
      return fileName;
   }
}
