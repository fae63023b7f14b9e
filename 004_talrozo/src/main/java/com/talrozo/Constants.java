package com.talrozo;

// Names of the FXP page store: the TIFF file, the folders of page and thumbnail images (appended
// to the store's folder) and the XML index file.
public class Constants {

   public static final String FILE_PREFIX = "FXP-";
   public static final String PAGES_DIRECTORY = "/pages";
   public static final String THUMBS_DIRECTORY = "/thumbs";
   public static final String XML_FILE = "index.xml";
}
