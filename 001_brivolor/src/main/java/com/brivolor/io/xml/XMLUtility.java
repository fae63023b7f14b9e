package com.brivolor.io.xml;

import com.brivolor.exception.DataResourceException;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

/**
 A set of encoding/decoding utility methods.
 */
public final class XMLUtility {

   /**
    * The project's own types, which XStream decodes besides its default ones.
    */
   private static final String[] ALLOWED_TYPES = { "com.brivolor.**" };

   //-----------------------Methods--------------------------------
   /**
    * Default private constructor.
    */
   private XMLUtility() {
   }

   /**
    * Decode an XML string into the representative object associated with it.
    *
    * @param xmlString string with XML information.
    * @return Serializable Java object.
    * @throws com.brivolor.exception.DataResourceException
    */
   public final static Serializable decode(String xmlString) throws DataResourceException {
      return decode(xmlString.getBytes());
   }

   /**
    * Decode a byte array into the representative XML object associated with it.
    *
    * @param data data byte array with XML information.
    * @return Serializable Java object.
    * @throws com.brivolor.exception.DataResourceException
    */
   public final static Serializable decode(byte[] data) throws DataResourceException {
      try {
          try {
            XStream xstream = new XStream(new PureJavaReflectionProvider());
            xstream.allowTypesByWildcard(ALLOWED_TYPES);
            return (Serializable)xstream.fromXML(new InputStreamReader(new ByteArrayInputStream(data)));
          } catch(IllegalArgumentException iee) {
            // Fall back to the DOM driver when the XPP3 parser is not available
            if(iee.getMessage().contains("XPP3 pull parser library not present.")) {
                XStream xstream = new XStream(new DomDriver());
                xstream.allowTypesByWildcard(ALLOWED_TYPES);
                return (Serializable)xstream.fromXML(new InputStreamReader(new ByteArrayInputStream(data)));
            } else {
                throw iee;
            }
          }
      } catch(Throwable t) {
          throw new DataResourceException("Error decoding the specified XML string '" + new String(data) + "'.  Specific error message: " + t.getMessage(), t);
      }
   }

   /**
    * Encodes XML information, representative of the Java object passed in.
    *
    * @param object serializable Java object.
    * @return encoded XML string.
    * @throws com.brivolor.exception.DataResourceException
    */
   public final static String encode(Serializable object) throws DataResourceException {
      XStream xstream = new XStream();
      return xstream.toXML(object);
   }

   public static String encodeString(String text) {
      int[] chars = {38, 60, 62, 34, 61, 39 };
      final int size = chars.length;
      for(int i = 0; i < size; i++) {
         text = text.replaceAll(String.valueOf((char)chars[i]), "&#" + chars[i] + ";");
      }
      return text;
   }

   public static String decodeString(String inpValue) {
        String outValue = new String(inpValue);
        outValue = outValue.replaceAll("&lt;", "<");
        outValue = outValue.replaceAll("&gt;", ">");
        outValue = outValue.replaceAll("&apos;", "\\'");
        return outValue;
   }
}
