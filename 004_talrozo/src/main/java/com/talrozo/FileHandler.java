/*
 * Takes one image file, merges it into the working directory's multi-page TIF record, and
 * refreshes that record's XML metadata and its page and thumbnail images. processFile looks for a
 * file whose name contains the prefix constant to decide between creating a new record and adding
 * to an existing one. It then calls ImageProcessor, XmlBaseFileCreator and XmlFileUpdator in a
 * fixed order. The record is named after the current OS user. main runs a second command after
 * processing.
 */
package com.talrozo;

import com.talrozo.imageprocessing.ImageProcessor;
import com.talrozo.xmlprocessing.XmlBaseFileCreator;
import com.talrozo.xmlprocessing.XmlFileUpdator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHandler {

   public static void processFile(File processFile){

     if(processFile.exists() == false) throw new RuntimeException("File does not exist: " + processFile.getAbsolutePath());

     processFile = processFile.getAbsoluteFile();
     File workingDirectory = new File(processFile.getParent());
     File[] files = workingDirectory.listFiles();
     File existingFile = null;
     boolean fxpTifExists = false;

     // When several names contain the prefix, the last one listed becomes existingFile, and
     // listFiles gives no fixed order.
     for(int i =0;i < files.length; i++){
       if(files[i].getName().indexOf(Constants.FILE_PREFIX) !=-1){
         fxpTifExists = true;
         existingFile = files[i];
       }
     }

     int numberPages = 0;

     // Counted before any rename or merge, so it covers only the incoming file's pages.
     int processFilePageCount = ImageProcessor.getPageCount(processFile);
     File renamedFile = new File(processFile.getParent() + "/FXP-" + System.getProperty("user.name") + ".TIF");

     //this is an initial record creation
     if(fxpTifExists == false){

       renameFile(processFile, renamedFile);

       ImageProcessor.correctResolution(renamedFile);
	   // A new record starts with empty pages and thumbs folders, and either folder is created if
	   // it is missing.
	   cleanDirectory(processFile.getParent() + Constants.PAGES_DIRECTORY);
       cleanDirectory(processFile.getParent() + Constants.THUMBS_DIRECTORY);
       XmlBaseFileCreator.createXmlBaseFile(processFile.getParent());
       numberPages = ImageProcessor.getCurrentNumberPages(processFile.getParent());
       XmlFileUpdator.updateXmlFile(processFile.getParent(), generateTimestamp(), numberPages, processFilePageCount);
       ImageProcessor.generatePagesAndThumbs(numberPages, renamedFile);

     } else {
       //an update on the record with pages.

       File combinedFile = ImageProcessor.combineImageFiles(existingFile, processFile);

       // renameFile deletes the old target first, so the combined image replaces the previous
       // record file.
       renameFile(combinedFile,renamedFile);
       numberPages = ImageProcessor.getCurrentNumberPages(processFile.getParent());
       XmlFileUpdator.updateXmlFile(processFile.getParent(), generateTimestamp(), numberPages, processFilePageCount);
       ImageProcessor.generatePagesAndThumbs(numberPages, processFile);
       processFile.delete();
     }
   }

   private static String generateTimestamp(){
     // Uses a 12-hour clock with an AM/PM marker.
     SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
     return format.format( new Date(System.currentTimeMillis()) );
   }

   // Replaces any existing target file before renaming.
   private static boolean renameFile(File file, File renamedFile){
     if(renamedFile.exists()) renamedFile.delete();
     return file.renameTo( renamedFile );
   }

   // Empties the directory, or creates it when it does not exist.
   public static void cleanDirectory(String directoryName){
     File directory = new File(directoryName);
     if(directory.exists()){
       File[] file = directory.listFiles();
       // Deletes only direct entries, so a subfolder that still holds files stays in place.
       for( int i = 0; i< file.length; i++){
         file[i].delete();
       }
     } else {
       directory.mkdir();
     }
   }

   public static void main(String[] args) {
       File processFile = new File(args[0]);
       processFile(processFile);
       try{
           Runtime runtime = Runtime.getRuntime();
           // Runs args[1] only after processing returns, and an exception from processFile ends
           // main before this line.
           runtime.exec(args[1]);
       } catch(Exception e){
           e.printStackTrace();
       }
   }
}
