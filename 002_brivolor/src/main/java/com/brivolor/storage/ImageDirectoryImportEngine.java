/*
 * Converts batches of image or PDF files into one target image format and stores them in an output
 * directory, as a directory import engine whose settings all live in an
 * ImageDirectoryImportEngineInitializer reached through getProperties(). importFiles notifies the
 * import listeners and finds the next free number among the files already in the output directory.
 * It then takes one of four encoding paths: a single PDF, a single multi-page TIFF, a single
 * animated GIF, or one output per input with each PDF page written to its own file. The outputs
 * may then be zipped, opened in the platform viewer, joined by their text files, passed through
 * the after-listeners and handed to a console program. Encoder and decoder settings are pushed
 * into JAIEncoderUtility and JAIDecoderUtility through their static setters on every encoding run,
 * and main drives one import from the command line.
 */
package com.brivolor.storage;

import com.brivolor.data.StringValue;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.ImageException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.ImageUtility;
import com.brivolor.imaging.JAIDecoderUtility;
import com.brivolor.imaging.JAIEncoderUtility;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.CompressionUtility;
import com.brivolor.io.ConsoleProcessPanel;
import com.brivolor.io.FileUtility;
import com.brivolor.io.Log;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.nativeos.windows.WindowsUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.splash.Splash;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

public class ImageDirectoryImportEngine extends DirectoryImportEngine {
  /**
   * Builds the engine with no name; getStaticInitializer and getStaticInitializerString use this
   * form only to reach getDefaultEngineInitializer.
   */
  public ImageDirectoryImportEngine() {
    super();
  }
  /**
   * Each named constructor hands its arguments to DirectoryImportEngine, which sets up the
   * properties that every accessor below casts to ImageDirectoryImportEngineInitializer.
   */
  public ImageDirectoryImportEngine(String name) throws InitializeException {
    super(name);
  }
  public ImageDirectoryImportEngine(String name, String xmlString) throws InitializeException {
    super(name,xmlString);
  }
  public ImageDirectoryImportEngine(String name, DistributedEngineInitializer dei) throws InitializeException {
    super(name,dei);
  }
  
  /**
   * Supplies the settings a new engine starts with: the properties panel class, the viewer opened
   * on all outputs, files stored locally in c:\printed as PNG named printed_<n>.png, auto renaming
   * and numbering on, move mode on (so sources are deleted after encoding), the network engine
   * name, the "default" color format, and the GUI shown. Encode images is not set here, so it
   * keeps whatever the initializer itself starts with.
   */
  protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException {
    ImageDirectoryImportEngineInitializer nei = new ImageDirectoryImportEngineInitializer(name);
        
    nei.setGUIClassName("com.brivolor.storage.ImageDirectoryImportEnginePanel");
          
    nei.setLaunchDefaultViewer(true);
    nei.setPassAllFilesToDefaultViewer(true);
    
    nei.setStoreFilesLocally(true);
    
    nei.setOutputDirectory("c:\\printed");
    
    nei.setEncodeFormat(ImageFormat.PNG.toString());
    
    nei.setAutoRenameFileNamePrefix("printed");
    nei.setAutoRenameFileNameExtension("png");
    nei.setAutoRenameFiles(true);
    nei.setAutoNumberFiles(true);
    
    nei.setMoveFiles(true);
    
    nei.setNetworkEngineName("Network Engine");
    nei.setColorFormat("default");
    
    nei.setShowGUI(true);
    
    return nei;
  }

  /**
   * This engine adds no steps to initialization beyond what the superclass does.
   */
  protected void initializeCallback() throws InitializeException {
  }
  
  /**
   * Every accessor from here on casts getProperties() to ImageDirectoryImportEngineInitializer, so
   * a properties object of any other type makes each of them throw ClassCastException. Viewer
   * launching is only acted on when os.name contains "windows" or "mac".
   */
  public void setLaunchDefaultViewer(boolean value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setLaunchDefaultViewer(value);
  }
  public boolean getLaunchDefaultViewer() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getLaunchDefaultViewer();
  }
  /**
   * When true, importFiles opens every output in the viewer; when false, only outputFiles[0],
   * which is the zip file when packaging is on.
   */
  public void setPassAllFilesToDefaultViewer(boolean value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setPassAllFilesToDefaultViewer(value);
  }
  public boolean getPassAllFilesToDefaultViewer() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getPassAllFilesToDefaultViewer();
  }
  /**
   * The program, when non-empty, is run after the after-listeners with the final output paths,
   * including any appended text-file paths.
   */
  public void setConsoleProgramToExecute(String value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setConsoleProgramToExecute(value);
  }
  public String getConsoleProgramToExecute() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getConsoleProgramToExecute();
  }
  public boolean getShowConsoleProgramOutput() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getShowConsoleProgramOutput();
  }
  public void setShowConsoleProgramOutput(boolean value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setShowConsoleProgramOutput(value);
  }
  
  public boolean getStoreFilesLocally() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getStoreFilesLocally();
  }
  public void setStoreFilesLocally(boolean value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setStoreFilesLocally(value);
  }
  
  /**
   * Matched case-insensitively against the names from ImageFormat.getFormats(); a null value is
   * read as "tiff", and a name with no match makes importFiles throw before any file is written.
   */
  public void setEncodeFormat(String value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setEncodeFormat(value);
  }
  public String getEncodeFormat() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getEncodeFormat();
  }
  
  /**
   * When false, importFiles hands the whole import to DirectoryImportEngine.importFiles without
   * encoding; the no-flag importFiles overloads read this value.
   */
  public void setEncodeImages(boolean value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setEncodeImages(value);
  }
  public boolean getEncodeImages() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getEncodeImages();
  }
  
  /**
   * With this on, each encoding path passes getMaxImageSize() to the encoder, raised to 10 when
   * smaller; with it off they pass 0 instead of a size.
   */
  public boolean getForceImageSize() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getForceImageSize();
  }
  public void setForceImageSize(boolean value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setForceImageSize(value);
  }
  public int getMaxImageSize() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getMaxImageSize();
  }
  public void setMaxImageSize(int value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setMaxImageSize(value);
  }
  
  /**
   * The two TIFF compressions and the JPEG 2000 value are copied into JAIEncoderUtility through
   * its static setters at the start of each encoding import, not when these setters are called.
   */
  public String getBinaryTiffCompression() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getBinaryTiffCompression();
  }
  public void setBinaryTiffCompression(String value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setBinaryTiffCompression(value);
  }
  public String getColorTiffCompression() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getColorTiffCompression();
  }
  public void setColorTiffCompression(String value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setColorTiffCompression(value);
  }
  public float getJPEG2000Compression() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getJPEG2000Compression();
  }
  public void setJPEG2000Compression(float value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setJPEG2000Compression(value);
  }
  /**
   * Passed to the encoders and to ImageUtility.convertColor; in the per-file path "argb_int" and
   * "gray_ushort" are refused for BMP, JPEG and PNM targets.
   */
  public void setColorFormat(String value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setColorFormat(value);
  }
  public String getColorFormat() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getColorFormat();
  }
  
  /**
   * When true, all outputs are zipped into one numbered archive and the separate outputs deleted,
   * so importFiles returns the archive path in their place.
   */
  public boolean getPackageInZipFile() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getPackageInZipFile();
  }
  public void setPackageInZipFile(boolean value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setPackageInZipFile(value);
  }
  
  /**
   * Delay and repeat flag are read only by the animated GIF path and passed unchanged to its
   * encoder calls.
   */
  public int getAnimatedGifFrameDelay() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getAnimatedGifFrameDelay();
  }
  public void setAnimatedGifFrameDelay(int value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setAnimatedGifFrameDelay(value);  
  }
  
  public boolean getAnimatedGifRepeat() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getAnimatedGifRepeat();
  }
  public void setAnimatedGifRepeat(boolean value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setAnimatedGifRepeat(value);  
  }
  
  /**
   * The DPI and the PDF decoder plugin and path are copied into JAIDecoderUtility through its
   * static setters before any PDF is decoded in an encoding import.
   */
  public void setPDFExtractionDPI(int value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setPDFExtractionDPI(value);
  }
  public int getPDFExtractionDPI() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getPDFExtractionDPI();
  }
  
  public void setPDFDecoderPlugin(String value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setPDFDecoderPlugin(value);
  }
  public String getPDFDecoderPlugin() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getPDFDecoderPlugin();
  }
  
  public void setPDFDecoderPluginPath(String value) {
    ( (ImageDirectoryImportEngineInitializer) getProperties()).setPDFDecoderPluginPath(value);
  }
  public String getPDFDecoderPluginPath() {
    return ( (ImageDirectoryImportEngineInitializer) getProperties()).getPDFDecoderPluginPath();
  }
  
  
  /**
   * Uses no text files and the engine's encode-images setting.
   */
  public String[] importFiles(String[] fileNames) throws DataResourceException {
    return importFiles(fileNames, null);    
  }
  public String[] importFiles(String[] fileNames, String[] textFiles) throws DataResourceException {
    return importFiles(fileNames, textFiles, getEncodeImages());
  }
  /**
   * Returns the written output paths, or null if checkForGUIDisplay vetoes the import. The whole
   * body holds the engine's lock, so two imports on one engine cannot both scan the output
   * directory and pick the same next number; files written by other engines or processes are not
   * covered by this lock.
   */
  public String[] importFiles(String[] fileNames, String[] textFiles, boolean encodeImages) throws DataResourceException {    
    synchronized (this) {
      // Rejected before any listener is told, so a null or empty list never reaches
      // beforeImportFiles.
      if ( (fileNames == null) || (fileNames.length <= 0) )
        throw new DataResourceException("At least one filename must be supplied to import.");
            
      
      // The same listener array is used for the before, per-file and after notifications, so they
      // all reach the same set of listeners.
      ImportListener[] ils = getImportListeners();
      
      if (ils != null) {
        // notify before listeners
        for (int i = 0; i < ils.length; i++) {
          if (ils[i] != null)
            ils[i].beforeImportFiles(this, fileNames, textFiles);
        }        
      }    
          
      // This return comes before the try block, so the after-listeners and console program below
      // do not run on this path; they only run when encoding.
      if (!encodeImages) {
        return super.importFiles(fileNames, textFiles);
      }
      
      String outputDir = getOutputDirectory();
      if (outputDir == null)
        throw new DataResourceException("A valid output directory must be set to import the supplied files.");
      
      String outputFiles[] = null;
      
      // The output directory is expanded through StringValue.expandString before it is listed or
      // used to build paths.
      outputDir = StringValue.expandString(outputDir);
      
      String newTextFiles[] = null;
      // Sized to match textFiles so the per-file path can store each input's text copy at the
      // input's own index; the single-output paths replace it with a one-element array.
      if (textFiles != null)
        newTextFiles = new String[textFiles.length];
      
      // These starting values are overwritten from the properties inside the try before they are
      // used.
      boolean autoNumberFiles = true;
      boolean autoRenameFiles = true;
      boolean packageInZipFile = false;
                   
      try {
        try {
          // A veto ends the import with null; the finally block still runs, but the value returned
          // stays null because Java fixes it before the finally reassigns outputFiles.
          checkForGUIDisplay();
        }
        catch (VetoException ve) {
          return null;
        }

        autoNumberFiles = getAutoNumberFiles();
        autoRenameFiles = getAutoRenameFiles();
        
        packageInZipFile = getPackageInZipFile();
      
        // if the file name already exist in the directory then we need to renumber the import
        File[] oldFiles = null;
        try {
          // A missing directory is not an error: oldFiles stays null and numbering starts at 1.
          // Any other IOException aborts the import.
          oldFiles = FileUtility.getFiles(outputDir);
        }
        catch (FileNotFoundException ioe) {        
        }
        catch (IOException ioe) {
          throw new DataResourceException(ioe.getMessage(),ioe);
        }

        // figure out the new number of the incoming files
        String prefix = getAutoRenameFileNamePrefix();
        String extension = getAutoRenameFileNameExtension();
        // A null extension becomes "dat" and a null prefix "imported", so path building never
        // meets null.
        if (extension == null)
          extension = "dat";
        
        if (prefix == null) {        
          prefix = "imported";
        }
            
        int count = 0;

        // Finds the highest number already used after the prefix; the prefix is compared without
        // case and without StringValue expansion, even though new names are written with the
        // expanded prefix.
        if (oldFiles != null) {
          for (int i = 0; i < oldFiles.length; i++) {            
            if ( (oldFiles[i] != null) && (!oldFiles[i].isDirectory() ) ) {
              String oldFileName = oldFiles[i].getName();
              // The name must reach past the prefix and one separator character; that character is
              // skipped whatever it is, and the number runs up to the first dot.
              if ( (oldFileName.toLowerCase().startsWith(prefix.toLowerCase())) && (oldFileName.length() > (prefix.length() + 1) ) ) {
                int idx = oldFileName.indexOf(".");
                // For prefix "printed" and "printed_12.png", idx is 10 and substring(8, 10) gives
                // "12", so count becomes 12. Names like "printed_x.png" fail to parse and are
                // ignored, and a prefix holding a dot puts idx inside the prefix, so this test
                // skips the file.
                if (idx >= (prefix.length() + 1) ) {
                  String numberString = oldFileName.substring(prefix.length()+1, idx);
                  try {
                    Integer in = new Integer(numberString);
                    int inValue = in.intValue();
                    if (inValue > count) {
                      count = inValue;
                    }
                  }
                  catch (NumberFormatException nfe) {                    
                  }
                }
              }
            }
          }
        }
        // One past the highest number found, or 1 when nothing matched; with printed_3.png and
        // printed_12.png present the next output is printed_13.
        count++;
        
        boolean moveFiles = getMoveFiles();
        boolean abortOnError = getAbortOnError();
        String encodeFormat = getEncodeFormat();
        String outputFile = null;
        
        // A null encode format falls back to "tiff".
        if (encodeFormat == null)
          encodeFormat = "tiff";
        
        // convert the encode format to ImageFormat
          
        ImageFormat imageFormat = null;
        // Finds the ImageFormat whose name equals encodeFormat ignoring case; the first match
        // wins.
        ImageFormat imageFormats[] = ImageFormat.getFormats();
        
        if (imageFormats != null) {
          for (int i = 0; i < imageFormats.length; i++) {
            if (imageFormats[i] != null) {
              String sr = imageFormats[i].toString();
              if ( (sr != null) && (sr.equalsIgnoreCase(encodeFormat))  ) {
                imageFormat = imageFormats[i];
                break;
              }
            }
          }
        }
        
        if (imageFormat == null)
          throw new DataResourceException("The encode format of '" + encodeFormat + "' is invalid.");        
        
        // May be null or empty; the per-file path only converts colors when it is non-empty.
        String colorFormat = getColorFormat();
              
        // set the tiff compression formats
        JAIEncoderUtility.setBinaryTiffCompression(getBinaryTiffCompression());
        JAIEncoderUtility.setColorTiffCompression(getColorTiffCompression());
        JAIEncoderUtility.setJPEG2000Compression(getJPEG2000Compression());
        
        JAIDecoderUtility.setPDFExtractionDPI(getPDFExtractionDPI());
        JAIDecoderUtility.setPDFDecoderPlugin(getPDFDecoderPlugin());
        JAIDecoderUtility.setPDFDecoderPluginPath(getPDFDecoderPluginPath());
        
          // All inputs become one PDF, so outputFiles has a single entry.
          if (encodeFormat.equalsIgnoreCase("pdf")) {

            outputFiles = new String[1];

            // With renaming on the name is <prefix>_<count>.<ext>, or <prefix>.<ext> without
            // numbering, both expanded through StringValue; with renaming off it is the first
            // input's name as FileUtility.getPrefix returns it, plus "." and the encode format.
            if (autoRenameFiles) {
              String newPrefix = prefix;
              newPrefix = StringValue.expandString(prefix);

              String newExtension = StringValue.expandString(extension);

              if (autoNumberFiles)
                outputFile = outputDir + File.separator + newPrefix + "_" + String.valueOf(count) + "." + newExtension;
              else
                outputFile = outputDir + File.separator + newPrefix + "." + newExtension;

            }
            else {
              String fn = FileUtility.getFileName(fileNames[0]);
              String fpre = FileUtility.getPrefix(fn);
              outputFile = outputDir + File.separator + fpre + "." + encodeFormat;
            }

            outputFiles[0] = outputFile;

            try {

              byte[] encodedBytes = null;

              boolean forceImageSize = getForceImageSize();
              if (forceImageSize) {
                int maxSize = getMaxImageSize();

                // Sizes below 10 are raised to 10, so a configured 0 or 5 becomes 10 when forcing
                // is on.
                if (maxSize < 10) {
                  maxSize = 10;
                }
                encodedBytes = JAIEncoderUtility.encodePDF(fileNames, maxSize, colorFormat);
              }
              else {
                encodedBytes = JAIEncoderUtility.encodePDF(fileNames, 0, colorFormat);
              }


              // Sources and text files are deleted only after this write, so a failure before it
              // leaves all inputs in place.
              FileUtility.write(outputFile, encodedBytes);

              // Every text file is appended in input order to one file named after the output plus
              // ".txt"; with append mode on, an existing file of that name keeps its old content.
              if (textFiles != null) {
                String f = outputFile + ".txt";
                File of = new File(f);
                newTextFiles = new String[1];
                newTextFiles[0] = f;
                // append every text file to the single output text file
                for (int i = 0; i < textFiles.length; i++) {
                  if (textFiles[i] != null) {
                    byte[] fb = FileUtility.read(textFiles[i]);
                    FileUtility.write(of, fb, true);
                  }
                }
              }

              if (moveFiles) {
                for (int i = 0; i < fileNames.length; i++) {
                  FileUtility.delete(fileNames[i]);
                }
              }
              if ( (textFiles != null) && (moveFiles) ) {
                for (int i = 0; i < textFiles.length; i++) {
                  if (textFiles[i] != null)
                    FileUtility.delete(textFiles[i]);
                }
              }
            }
            catch (Throwable t2) {

              // With abortOnError the failure ends the import; otherwise it is only logged and the
              // planned output path is still returned.
              if (abortOnError)
                throw new DataResourceException(t2.getMessage(), t2);
              else {
                Engine.log(t2);
              }
            }
          }
          else if (encodeFormat.equalsIgnoreCase(ImageFormat.MULTI_PAGE_TIFF.toString())) {
            outputFiles = new String[1];

            if (autoRenameFiles) {
              String newPrefix = prefix;
              newPrefix = StringValue.expandString(prefix);

              String newExtension = StringValue.expandString(extension);

              if (autoNumberFiles)
                outputFile = outputDir + File.separator + newPrefix + "_" + String.valueOf(count) + "." + newExtension;
              else
                outputFile = outputDir + File.separator + newPrefix + "." + newExtension;

            }
            else {
              String fn = FileUtility.getFileName(fileNames[0]);
              String fpre = FileUtility.getPrefix(fn);
              outputFile = outputDir + File.separator + fpre + "." + encodeFormat;
            }

            outputFiles[0] = outputFile;

            try {
              
              // Stays -1 unless exactly one input is given and its first bytes identify it as a
              // PDF, which selects the PDF-to-TIFF encoder below.
              int pdfPageCount = -1;
              byte[] pb = null;
              
              if (fileNames.length == 1) {
                // Only the first 15 bytes are read to detect the format; the full file is read
                // only for a PDF.
                byte[] bs = new byte[15];
            
                bs = FileUtility.read(fileNames[0], bs);
                
                ImageFormat fileFormat = JAIDecoderUtility.getImageFormat(bs);
                 
                if (fileFormat.equals(ImageFormat.PDF) ) {
                  pb = FileUtility.read(fileNames[0]);
                                   
                  pdfPageCount = JAIDecoderUtility.getPDFPageCount(pb);                
                }
              }
               
           
              if (pdfPageCount > 0) { // encode it as a tiff with one page per original pdf page
                 
                boolean forceImageSize = getForceImageSize();
                if (forceImageSize) {
                  int maxSize = getMaxImageSize();

                  if (maxSize < 10) {
                    maxSize = 10;
                  }
                  
                  // The PDF encoder also gets the listeners, this engine and the input names, so
                  // it can report to them while it encodes.
                  JAIEncoderUtility.encodePdfToMultiPageTiff(pb, outputFile, maxSize, colorFormat, ils, this, fileNames);
                }
                else {
                  JAIEncoderUtility.encodePdfToMultiPageTiff(pb, outputFile, 0, colorFormat, ils, this, fileNames);
                }
              }
              else {
            
  
                boolean forceImageSize = getForceImageSize();
                if (forceImageSize) {
                  int maxSize = getMaxImageSize();
  
                  if (maxSize < 10) {
                    maxSize = 10;
                  }
  
                  JAIEncoderUtility.encodeMultiPageTiffToFile(fileNames, outputFile, maxSize, colorFormat);
                }
                else {
                  JAIEncoderUtility.encodeMultiPageTiffToFile(fileNames, outputFile, 0, colorFormat);
                }
              }

              if (textFiles != null) {
                String f = outputFile + ".txt";
                File of = new File(f);
                newTextFiles = new String[1];
                newTextFiles[0] = f;
                // append every text file to the single output text file
                for (int i = 0; i < textFiles.length; i++) {
                  if (textFiles[i] != null) {
                    byte[] fb = FileUtility.read(textFiles[i]);
                    FileUtility.write(of, fb, true);
                  }
                }
              }

              // Each delete is caught on its own here, so one locked file does not stop the rest
              // from being deleted.
              if (moveFiles) {
                for (int i = 0; i < fileNames.length; i++) {
                  try {
                    FileUtility.delete(fileNames[i]);
                  }
                  catch (Throwable t) {
                    // just catch this exception in case 1 file cannot be deleted and the others should still ok
                  }
                }
              }

              if ( (textFiles != null) && (moveFiles) ) {
                for (int i = 0; i < textFiles.length; i++) {
                  if (textFiles[i] != null)
                    try {
                      FileUtility.delete(textFiles[i]);
                    }
                    catch (Throwable t) {
                      // just catch this exception in case 1 file cannot be deleted and the others should still ok
                    }
                }
              }
            }
            catch (Throwable t2) {

              if (abortOnError)
                throw new DataResourceException(t2.getMessage(), t2);
              else {
                Engine.log(t2);
              }
            }
          }          
          else if (encodeFormat.equalsIgnoreCase(ImageFormat.ANIMATED_GIF.toString())) {
            outputFiles = new String[1];

            if (autoRenameFiles) {
              String newPrefix = prefix;
              newPrefix = StringValue.expandString(prefix);

              String newExtension = StringValue.expandString(extension);

              if (autoNumberFiles)
                outputFile = outputDir + File.separator + newPrefix + "_" + String.valueOf(count) + "." + newExtension;
              else
                outputFile = outputDir + File.separator + newPrefix + "." + newExtension;

            }
            else {
              String fn = FileUtility.getFileName(fileNames[0]);
              String fpre = FileUtility.getPrefix(fn);
              outputFile = outputDir + File.separator + fpre + "." + encodeFormat;
            }

            outputFiles[0] = outputFile;

            try {
              
              int pdfPageCount = -1;
              byte[] pb = null;
              
              if (fileNames.length == 1) {
                byte[] bs = new byte[15];
            
                bs = FileUtility.read(fileNames[0], bs);
                
                ImageFormat fileFormat = JAIDecoderUtility.getImageFormat(bs);
                 
                if (fileFormat.equals(ImageFormat.PDF) ) {
                  pb = FileUtility.read(fileNames[0]);
                                   
                  pdfPageCount = JAIDecoderUtility.getPDFPageCount(pb);                
                }
              }
              
              // Delay and repeat flag are read once and used by both encoder calls below.
              int frameDelay = getAnimatedGifFrameDelay();
              boolean repeat = getAnimatedGifRepeat();
              
              if (pdfPageCount > 0) { // encode it as an animated gif with one frame per original pdf page
                 
                boolean forceImageSize = getForceImageSize();
                if (forceImageSize) {
                  int maxSize = getMaxImageSize();

                  if (maxSize < 10) {
                    maxSize = 10;
                  }
                  
                  JAIEncoderUtility.encodePdfToAnimatedGif(pb, outputFile, maxSize, frameDelay, repeat);                  
                }
                else {
                  JAIEncoderUtility.encodePdfToAnimatedGif(pb, outputFile, 0, frameDelay, repeat);
                }
              }
              else {
                boolean forceImageSize = getForceImageSize();
                if (forceImageSize) {
                  int maxSize = getMaxImageSize();

                  if (maxSize < 10) {
                    maxSize = 10;
                  }

                  JAIEncoderUtility.encodeAnimatedGifToFile(fileNames, outputFile, maxSize, frameDelay, repeat);
                }
                else {
                  JAIEncoderUtility.encodeAnimatedGifToFile(fileNames, outputFile, 0, frameDelay, repeat);
                }
              }

              if (textFiles != null) {
                String f = outputFile + ".txt";
                File of = new File(f);
                newTextFiles = new String[1];
                newTextFiles[0] = f;
                // append every text file to the single output text file
                for (int i = 0; i < textFiles.length; i++) {
                  if (textFiles[i] != null) {
                    byte[] fb = FileUtility.read(textFiles[i]);
                    FileUtility.write(of, fb, true);
                  }
                }
              }

              if (moveFiles) {
                for (int i = 0; i < fileNames.length; i++) {
                  FileUtility.delete(fileNames[i]);
                }
              }
              if ( (textFiles != null) && (moveFiles) ) {
                for (int i = 0; i < textFiles.length; i++) {
                  if (textFiles[i] != null)
                    FileUtility.delete(textFiles[i]);
                }
              }
            }
            catch (Throwable t2) {

              if (abortOnError)
                throw new DataResourceException(t2.getMessage(), t2);
              else {
                Engine.log(t2);
              }
            }
          }
          else {        
            // The general branch makes one output per input (one per page of a PDF), in order.
            outputFiles = new String[fileNames.length];    
            // How many places the outputs of the later inputs move down for the extra PDF pages.
            int shift = 0;
            for (int i = 0; i < fileNames.length; i++) {
            
              if (autoRenameFiles) {
                String newPrefix = prefix;
                newPrefix = StringValue.expandString(prefix);

                String newExtension = StringValue.expandString(extension);
              
                if (autoNumberFiles)
                  outputFile = outputDir + File.separator + newPrefix + "_" + String.valueOf(count) + "." + newExtension;
                else
                  outputFile = outputDir + File.separator + newPrefix + "." + newExtension;
                
              }
              else {
                String fn = FileUtility.getFileName(fileNames[i]);        
                String fpre = FileUtility.getPrefix(fn);        
                outputFile = outputDir + File.separator + fpre + "." + encodeFormat;
              }
              
              // The slot is filled before the input is read; for a PDF the splice below overwrites
              // it with the first page's path.
              outputFiles[i + shift] = outputFile;
              
              try {
                // A null input is skipped after its slot is filled, and count is not advanced, so
                // the next input gets the same number.
                if (fileNames[i] == null)
                  continue;
                            
                boolean dontDelete = false;        
                              
                int pdfPageCount = -1;
                
                byte[] pb = null;
                
                // The format is detected from the first 15 bytes; only a PDF is read in full.
                byte[] bs = new byte[15];
            
                bs = FileUtility.read(fileNames[i], bs);
                
                ImageFormat fileFormat = JAIDecoderUtility.getImageFormat(bs);
                 
                if (fileFormat.equals(ImageFormat.PDF) ) {
                  pb = FileUtility.read(fileNames[i]);
                                   
                  pdfPageCount = JAIDecoderUtility.getPDFPageCount(pb);                
                }
        
                if (dontDelete) {
                }                          
                else {
                                    
                  // Page files are always named <prefix>_<count>.<ext>, whatever the rename and
                  // numbering settings say, and count advances once per page.
                  if (pdfPageCount > 0) { // write each original pdf page to its own file
                 
                    // extract each page to its own numbered output file
                    
                    String files[] = new String[pdfPageCount];
                    
                    for (int z = 0; z < pdfPageCount; z++) {                   
                    
                      String newPrefix = prefix;
                      newPrefix = StringValue.expandString(prefix);

                      String newExtension = StringValue.expandString(extension);

                      outputFile = outputDir + File.separator + newPrefix + "_" + String.valueOf(count) + "." + newExtension;
                    
                      files[z] = outputFile;
                      count++;
                    
                    }
                    
                    boolean forceImageSize = getForceImageSize();
                    if (forceImageSize) {
                      int maxSize = getMaxImageSize();

                      if (maxSize < 10) {
                        maxSize = 10;
                      }
                      // Each page is rendered with the target format's MIME type into its own path
                      // from files.
                      JAIDecoderUtility.PDFToFiles(pb, imageFormat.getMimeType(), files, maxSize, colorFormat);
                    }                    
                    else {
                      JAIDecoderUtility.PDFToFiles(pb, imageFormat.getMimeType(), files, 0, colorFormat);
                    }
                    
                    // This PDF's page paths take its place in outputFiles, so the later zip,
                    // viewer and listener steps get the outputs of every input.
                    String[] spliced = new String[outputFiles.length + pdfPageCount - 1];
                    System.arraycopy(outputFiles, 0, spliced, 0, i + shift);
                    System.arraycopy(files, 0, spliced, i + shift, pdfPageCount);
                    outputFiles = spliced;
                    shift += pdfPageCount - 1;
                  }                        
                  else {
                    // Advanced after the name was built, so this image uses the current number and
                    // the next input gets the following one.
                    count++;
            
            
                    BufferedImage bi = JAIDecoderUtility.decodeAsBufferedFileStream(fileNames[i]);
        
                    boolean forceImageSize = getForceImageSize();
                    if (forceImageSize) {
                      int maxSize = getMaxImageSize();

                      if (maxSize < 10) {
                        maxSize = 10;
                      }
                    
                      // makeThumbnail receives the clamped size; the result replaces bi for the
                      // color step and encoding.
                      bi = ImageUtility.makeThumbnail(maxSize, bi);
                    }
                
                    try {
                
                      /* Try to output the picture as a color, gray scale, or binary at this point
                       * depending on the user's setting.
                       */
                      if ( (colorFormat != null) && (colorFormat.length() > 0) ) {
                      
                        if (imageFormat == ImageFormat.BMP) {
                          if (colorFormat.equalsIgnoreCase("argb_int") ) {
                            throw new ImageException("32 Bit Color is not a valid color format for bitmaps.");
                          }
                          else if (colorFormat.equalsIgnoreCase("gray_ushort") ) {
                            throw new ImageException("16 Bit Gray Scale is not a valid color format for bitmaps.");
                          }
                        }                  
                        else if (imageFormat == ImageFormat.JPEG) {
                          if (colorFormat.equalsIgnoreCase("argb_int") ) {
                            throw new ImageException("32 Bit Color is not a valid color format for jpegs.");
                          }
                          else if (colorFormat.equalsIgnoreCase("gray_ushort") ) {
                            throw new ImageException("16 Bit Gray Scale is not a valid color format for jpegs.");
                          }
                        }
                        else if (imageFormat == ImageFormat.PNM) {
                          if (colorFormat.equalsIgnoreCase("argb_int") ) {
                            throw new ImageException("32 Bit Color is not a valid color format for pnms.");
                          }
                          else if (colorFormat.equalsIgnoreCase("gray_ushort") ) {
                            throw new ImageException("16 Bit Gray Scale is not a valid color format for pnms.");
                          }
                        }
                        BufferedImage bim = ImageUtility.convertColor(bi, colorFormat);
                        // A converted copy replaces bi and the old image is flushed; when
                        // convertColor returns the same image nothing is flushed here.
                        if (bim != bi) {
                          bi.flush();
                          bi = bim;
                        }                      
                      }
                    
                      JAIEncoderUtility.encodeToFile(bi, imageFormat, outputFile);
                    }
                    finally {              
                      // make sure the image is flushed from memory when we are done
                      if (bi != null)
                        bi.flush();
                    }
                  }
                    
                 
        
                  // Each input's text file is copied to its own output name plus ".txt" and stored
                  // at the input's index, not the shifted one; for a PDF, outputFile is the last
                  // page's path.
                  if (textFiles != null) {
                    if (textFiles[i] != null) {
                      String f = outputFile + ".txt";
                      File of = new File(f);
                      newTextFiles[i] = f;
                    
                      byte[] fb = FileUtility.read(textFiles[i]);
                      FileUtility.write(of, fb, true);
                    }
                  }
                
                  // The source is deleted only after its output and text copy were written; a
                  // failure earlier leaves it in place.
                  if (moveFiles) {
                    if (!dontDelete)
                      FileUtility.delete(fileNames[i]);
                  }
            
                  if ( (textFiles != null) && (moveFiles) ) {
                    if (textFiles[i] != null)
                      FileUtility.delete(textFiles[i]);
                  }

                  // Each listener gets the input index and the path last written for it, which for
                  // a PDF is its final page.
                  if (ils != null) {
                    for (int z = 0; z < ils.length; z++) {
                      if (ils[z] != null) {
                        String tf = null;
                        if (textFiles != null) {
                          if (textFiles[i] != null) {
                            tf = textFiles[i];
                          }
                        }
                        ils[z].afterImportFile(this, fileNames, i, fileNames[i], tf, outputFile);                        
                      }
                    }
                  }
                }
              }
              catch (Throwable t2) {
              
                // Without abortOnError a failing input is logged and the loop goes on with the
                // next one.
                if (abortOnError)
                  throw new DataResourceException(t2.getMessage(),t2);
                else {
                  Engine.log(t2);
                }
              }
            }
          }
          
          // The archive number is found separately from the image numbers, looking only at names
          // containing ".zip".
          if (packageInZipFile) {
            File[] oldFiles2 = null;
            try {
              oldFiles2 = FileUtility.getFiles(outputDir);
            }
            catch (FileNotFoundException ioe) {        
            }
            catch (IOException ioe) {
              throw new DataResourceException(ioe.getMessage(),ioe);
            }

            // figure out the new number of the zip file
            prefix = getAutoRenameFileNamePrefix();
            extension = "zip";
            
            if (prefix == null) {        
              prefix = "imported";
            }

            count = 0;

            if (oldFiles2 != null) {
              for (int i = 0; i < oldFiles2.length; i++) {            
                if ( (oldFiles2[i] != null) && (!oldFiles2[i].isDirectory() ) ) {
                  String oldFileName = oldFiles2[i].getName();
                  if ( (oldFileName.toLowerCase().startsWith(prefix.toLowerCase())) && (oldFileName.length() > (prefix.length() + 1) ) ) {
                    // For prefix "printed" and "printed_4.zip", substring(8, 9) gives "4"; image
                    // files like printed_13.png have no ".zip", so they never count here.
                    int idx = oldFileName.indexOf(".zip");
                    if (idx >= (prefix.length() + 1) ) {
                      String numberString = oldFileName.substring(prefix.length()+1, idx);
                      try {
                        Integer in = new Integer(numberString);
                        int inValue = in.intValue();
                        if (inValue > count) {
                          count = inValue;
                        }
                      }
                      catch (NumberFormatException nfe) {                    
                      }
                    }
                  }
                }
              }
            }
            count++;
            
            outputFile = null;
            
            // The archive is named like the images, <prefix>_<count>.zip or <prefix>.zip, or after
            // the first input's prefix when renaming is off.
            if (autoRenameFiles) {
              String newPrefix = prefix;
              newPrefix = StringValue.expandString(prefix);

              String newExtension = StringValue.expandString(extension);

              if (autoNumberFiles)
                outputFile = outputDir + File.separator + newPrefix + "_" + String.valueOf(count) + "." + newExtension;
              else
                outputFile = outputDir + File.separator + newPrefix + "." + newExtension;

            }
            else {
              String fn = FileUtility.getFileName(fileNames[0]);
              String fpre = FileUtility.getPrefix(fn);
              outputFile = outputDir + File.separator + fpre + ".zip";
            }

            try {
              
              // Each packed output is then deleted; a failed delete is logged and does not stop
              // the rest, and the list shrinks to the one archive path.
              CompressionUtility.zipFiles(outputFiles, outputFile);
              
              for (int z = 0; z < outputFiles.length; z++) {
                try {
                  FileUtility.delete(outputFiles[z]);
                }
                catch (Throwable t) {
                  Engine.log(t);
                }
              }
              
              outputFiles = new String[1];
              outputFiles[0] = outputFile;
            }
            catch (IOException ioe) {
              throw new DataResourceException("Error while trying to zip the image files: " + ioe.getMessage(), ioe);
            }
          }
          
           
          // Taken from the target image format, so the viewer gets the image MIME type even when
          // the output is a zip.
          String mimeType = imageFormat.getMimeType(); 
          
          if (getLaunchDefaultViewer()) {
            // Viewers are opened only when os.name contains "windows" or "mac"; other systems open
            // nothing.
            String os = System.getProperty("os.name");
            
            if (os.toLowerCase().indexOf("windows") >= 0) {  
              if (getPassAllFilesToDefaultViewer()) {
                
                for (int i = 0; i < outputFiles.length; i++)
                  WindowsUtility.openFile(outputFiles[i], mimeType);
              }
              else
                WindowsUtility.openFile(outputFiles[0], mimeType);
            }
            else if (os.toLowerCase().indexOf("mac") >= 0) { 
              // use a MacOS java call
              try {
                if (getPassAllFilesToDefaultViewer()) {
                  for (int i = 0; i < outputFiles.length; i++) {                  
                    Class macClass = Class.forName("com.apple.eio.FileManager");

                    Method openURL = macClass.getDeclaredMethod("openURL", new Class[]{String.class});

                    openURL.invoke(null, new Object[] { "file://" + outputFiles[i]} );
                    
                  }
                }
                else {
                  Class macClass = Class.forName("com.apple.eio.FileManager");

                  Method openURL = macClass.getDeclaredMethod("openURL", new Class[]{String.class});

                  openURL.invoke(null, new Object[] { "file://" + outputFiles[0]} );
                    
                }
              }
              catch (Throwable t) {
                Engine.log(t);
              }
            }
          }
          
          // Text-file paths are appended after the images or archive; in the per-file path an
          // input without a text file leaves a null entry.
          if ( (newTextFiles != null) && (newTextFiles.length > 0) ) {
            // append the array of newly processed text files the rendered images or packaged zip files
            outputFiles = (String[]) ArrayUtility.appendToArray(outputFiles, newTextFiles);          
          }
      }
      finally {
        
      
        // notify after listeners
        if (ils != null) {
          // Runs even when an exception or veto ends the try. Each listener's return value
          // replaces outputFiles, so each later listener sees what the one before it returned.
          for (int i = 0; i < ils.length; i++) {        
            if (ils[i] != null) {
              outputFiles = ils[i].afterImportFiles(this, fileNames, textFiles, outputFiles);
            }
          }
        }
      }
      
      // Runs only when the import was not vetoed or failed, and gets the outputs as returned by
      // the last listener.
      String cp = getConsoleProgramToExecute();
      
      if ( (cp != null) && (cp.length() > 0) ) {
        boolean showFrame = getShowConsoleProgramOutput();
        ConsoleProcessPanel.executeProgram(cp, outputFiles, showFrame, false);
      }
            
      return outputFiles;
    }
    
  }

  /**
   * Expects args[0] as the engine name and at least one file path after it; with fewer arguments
   * nothing happens.
   */
  public static void main(String[] args) {
 
    try {
      if ( (args == null) || (args.length <= 1) )
        return;

      LicenseEngine.mp = "idie";
      LicenseEngine.productVersion = getVersion();
      // Logging starts in main.log so that building the engine is logged, then moves to a log
      // named after the engine.
      String lftmp = XMLEngine.getXMLDirectory() + File.separator + "logs" + File.separator + "main" + ".log";
      Log.initialize(lftmp);
      
      ImageDirectoryImportEngine ie = new ImageDirectoryImportEngine(args[0] );

      String lf = XMLEngine.getXMLDirectory() + File.separator + "logs" + File.separator + ie.getName() + ".log";
      Log.initialize(lf);
      
      String[] files = new String[args.length - 1];
      // Missing paths and directories become null and are then dropped, so only existing files are
      // imported; if none remain, importFiles throws and the error dialog shows it.
      for (int i = 0; i < files.length ; i++) {
      
        File f = new File(args[i + 1]);
        if ( ( !f.exists() ) || (f.isDirectory()) )
          files[i] = null;  
        else
          files[i] = args[i + 1];
      }
      
      String[] newArray = new String[0];
      for (int i = 0; i < files.length; i++) {
        if (files[i] != null) {
          newArray = (String[]) ArrayUtility.incrementArraySize( (Object[]) newArray);
          newArray[newArray.length - 1] = files[i];
        }
      }
      files = newArray;
       
      // Errors while hiding the splash screen are ignored so they cannot stop the import.
      try {
        Splash.hide();
      }
      catch (Throwable t) {      
      }
      
      ie.importFiles(files);
    }
    catch (Throwable t) {
      Engine.log(t);
      
      GUIEngine.showFriendlyErrorDialog(t, "the ES Image Directory Import Engine");
    }
    
  }
  
  
  /**
   * Returns the default settings with the GUI turned on, encoded as XML through XMLUtility, or
   * null if building them throws a BaseException.
   */
  public static String getStaticInitializerString(){
    try {
      EngineInitializer ei = null;
            
      ei = (new ImageDirectoryImportEngine()).getDefaultEngineInitializer();      
            
      ei.setShowGUI(true);
      return XMLUtility.encode(ei);
    }
    catch (BaseException ie) {
    }
    return null;
  }
  
  /**
   * Opens the properties panel on the current settings and blocks until it is closed; a null from
   * the panel leaves the current properties in place.
   */
  public void showPropertiesDialog() {
    ImageDirectoryImportEnginePanel ip = new ImageDirectoryImportEnginePanel();
    ip.setInitializer(getProperties());
    
    ip.showGUI(null, true);
    
    EngineInitializer ie = ip.getInitializer();
    
    if (ie != null)
      setProperties(ie);
  }
  
  public static String getVersion() {
    return "1.2.8";
  }
  
  /**
   * Returns the default settings for a new engine, or null if building them throws a
   * BaseException.
   */
  public static EngineInitializer getStaticInitializer() {
    try {
      EngineInitializer ei = null;
            
      ei = (new ImageDirectoryImportEngine()).getDefaultEngineInitializer();
      return ei;
    }
    catch (BaseException ie) {
    }
    return null;
  }

  
}
