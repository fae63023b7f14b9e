package com.talrozo.xmlprocessing;

import com.talrozo.Constants;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlFileUpdator {

   // Sets the total number of pages of the store and adds a file element for the file that
   // arrived, with its time and its number of pages.
   public static void updateXmlFile(String directoryName, String timestamp, int numberPages, int newFilePages){
     try{
       File xmlFile = new File(directoryName, Constants.XML_FILE);
       Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile);
       Element pages = document.getDocumentElement();
       pages.setAttribute("totalPages", String.valueOf(numberPages));
       Element file = document.createElement("file");
       file.setAttribute("timestamp", timestamp);
       file.setAttribute("pages", String.valueOf(newFilePages));
       pages.appendChild(file);
       TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xmlFile));
     } catch(Exception e){
       throw new RuntimeException(e);
     }
   }
}
