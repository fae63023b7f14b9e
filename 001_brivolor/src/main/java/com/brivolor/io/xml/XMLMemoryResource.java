package com.brivolor.io.xml;

import com.brivolor.exception.DataResourceException;

import java.io.Serializable;

/**
 XMLMemoryResource is a container for a single java Object held as XML in the
 data of an <code>XMLMemoryInitializer</code>.
 */
public final class XMLMemoryResource {

   private XMLMemoryInitializer xmlMemoryInitializer = null;

   public XMLMemoryResource(XMLMemoryInitializer xmlMemoryInitializer) throws DataResourceException {
      if(xmlMemoryInitializer == null) {
         throw new DataResourceException("Object can not be set to null '", new NullPointerException());
      }
      this.xmlMemoryInitializer = xmlMemoryInitializer;
   }

   public XMLMemoryInitializer getXmlMemoryInitializer() {
      return xmlMemoryInitializer;
   }

   /**
    Gets the object decoded from the XML data.
    */
   public Serializable getObject() throws DataResourceException {
      synchronized(this) {
         return XMLUtility.decode(xmlMemoryInitializer.getData());
      }
   }

   /**
    Stores the object as the XML data and marks it modified now.
    */
   public void setObject(Serializable object) throws DataResourceException {
      synchronized(this) {
         xmlMemoryInitializer.setData(XMLUtility.encode(object));
         xmlMemoryInitializer.setLastModified(System.currentTimeMillis());
      }
   }
}
