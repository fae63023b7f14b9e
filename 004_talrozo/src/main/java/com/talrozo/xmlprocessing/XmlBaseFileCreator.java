package com.talrozo.xmlprocessing;

import com.talrozo.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class XmlBaseFileCreator {

   // Writes an empty XML index into the directory, replacing any earlier one.
   public static void createXmlBaseFile(String directoryName){
     try{
       Files.writeString(new File(directoryName, Constants.XML_FILE).toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pages totalPages=\"0\"/>\n");
     } catch(IOException e){
       throw new RuntimeException(e);
     }
   }
}
