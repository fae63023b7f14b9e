package com.brivolor.storage;

import com.brivolor.distributed.DistributedEngineInitializer;

/**
 * Properties for the File System Monitor Engine.
 */
public class FileSystemMonitorEngineInitializer
  extends DistributedEngineInitializer {
  /**
   * Keep this value fixed; changing it makes earlier serialized copies of these properties
   * unreadable.
   */
  static final long serialVersionUID = -5457596160988448347L;
  /**
    * Name of the Printer Driver engine to use.
    */
  private String printerDriverEngineName = "Printer Driver Engine";
  /**
    * If false (default), process the directory transparently.
    * If true, for every new document found create a dialog on the screen the
    * user will behavior on.
    */
  private boolean confirmFileSystemCapture = false;
  /**
    * Sub directory for the document index.
    */
  private String documentIndexSubDir = "es_image_printer_driver";
  /**
    * Index name for the document index.
    */
  private String documentIndexFileName =
    "es_image_printer_driver_documentIndex.dat";
  /**
    * Process string used to start the processing operation.
    */
  private String processString = "process";
  /**
    * The wait time before checking the file system again.
    */
  private long sleepTime = 20;
  /**
    * If true, deleting the parent directory after processing the process dir.  The parent directory is always present to check but can be deleted after it has been checked and has no children left.
    */
  private boolean deleteParentDirectory = false;
  /**
    * Path where to store the document index and when a file is found with that name use it.
    */
  private String documentIndexFilePath = "%temp%";
  /**
    * If true, ignore the document index file if it exists and delete it.
    */
  private boolean ignoreDocumentIndexFile = false;
  /**
    * If true, the engine quits after processing the next directory.  If false, the engine will continue to monitor the file system directory.
    */
  private boolean quitAfterProcess = false;
  /**
    * If true, deletes the document index subdir when finished processing.
    */
  private boolean deleteDocumentIndexSubDir = true;
  /**
    * Use sub directories?
    */
  private boolean useSubDirectories = true;
  /**
    * Show system tray icon
    */
  private boolean showSystemTrayIcon = true;

  /**
     * Constructor.
     */
  public FileSystemMonitorEngineInitializer() {
    super();
  }

  /**
     * Constructor.
     * @param engineName the name of the engine.
     */
  public FileSystemMonitorEngineInitializer(final String engineName) {
    super(engineName);
  }

  /**
     * Returns the process string used to start the processing operation.
     * @return String
     */
  public String getProcessString() {
    return this.processString;
  }

  /**
     * Sets the process string used to start the processing operation.
     * @param value the new property value.
     */
  public void setProcessString(final String value) {
    this.processString = value;
  }

  /**
    * The index name for the document index file.
    * @return String
    */
  public String getDocumentIndexFileName() {
    return this.documentIndexFileName;
  }

  /**
    * Sets the sub directory for the document index.
    * @param value the new property value.
    */
  public void setDocumentIndexSubDir(final String value) {
    // The default "es_image_printer_driver" is also the start of the default index file name.
    this.documentIndexSubDir = value;
  }

  /**
    * Returns the sub directory for the document index.
    * @return String
    */
  public String getDocumentIndexSubDir() {
    return this.documentIndexSubDir;
  }

  /**
    * Sets the index name for the document index.
    * @param value the new property value.
    */
  public void setDocumentIndexFileName(final String value) {
    this.documentIndexFileName = value;
  }

  /**
    * Name of the Printer Driver Engine to use.
    * @return String
    */
  public String getPrinterDriverEngineName() {
    return this.printerDriverEngineName;
  }

  /**
    * Sets the name of the Printer Driver Engine to use.
    * @param value the new property value.
    */
  public void setPrinterDriverEngineName(final String value) {
    this.printerDriverEngineName = value;
  }

  /**
    * If false (default), process the directory transparently.
    * If true, for every new document found create a dialog on the screen the
    * user will behavior on.
    * @return boolean
    */
  public boolean getConfirmFileSystemCapture() {
    return this.confirmFileSystemCapture;
  }

  /**
    * Sets the confirm dialog behavior so that if false (default),
    * process the directory transparently.  If true, for every new
    * document found create a dialog on the screen the
    * user will behavior on.
    * @param value the new property value.
    */
  public void setConfirmFileSystemCapture(final boolean value) {
    this.confirmFileSystemCapture = value;
  }

  /**
    * The wait time before checking the file system again.
    * @return long
    */
  public long getSleepTime() {
    // FileSystemMonitorThread passes its sleep time to Thread.sleep, so a value given to it is
    // read as milliseconds.
    return this.sleepTime;
  }

  /**
    * Sets the wait time before checking the file system again.
    * @param value the new property value.
    */
  public void setSleepTime(final long value) {
    // Not validated: zero or negative values are stored as given. When passed to
    // FileSystemMonitorThread, anything below 100 is raised to 100, so the default of 20 ends up
    // as 100 there.
    this.sleepTime = value;
  }

  /**
    * If true, deleting the parent directory after processing the process dir.
    * The parent directory is always present to check but can be
    * deleted after it has been checked and has no children left.
    * @return boolean
    */
  public boolean getDeleteParentDirectory() {
    return this.deleteParentDirectory;
  }

  /**
    * Sets the delete flag of the parent directory after processing the process dir.  If true, deleting the parent directory after processing the process dir, otherwise leave it.  The parent directory is always present to check but can be deleted after it has been checked and has no children left.
    * @param value the new property value.
    */
  public void setDeleteParentDirectory(final boolean value) {
    this.deleteParentDirectory = value;
  }

  /**
    * Path where to store the document index and when a file is found with that name use it.
    * @return String
    */
  public String getDocumentIndexFilePath() {
    // Returned exactly as stored; this class does not expand the "%temp%" default.
    return this.documentIndexFilePath;
  }

  /**
    * Sets the path where to store the document index and when a file is found with that name use it.
    * @param value the new property value.
    */
  public void setDocumentIndexFilePath(final String value) {
    // No check is made here that the path exists.
    this.documentIndexFilePath = value;
  }

  /**
    * If true, ignore the document index file if it exists and delete it.
    * @return boolean
    */
  public boolean getIgnoreDocumentIndexFile() {
    return ignoreDocumentIndexFile;
  }

  /**
    * Sets the ignore document index flag.  If true, ignore the document index file if it exists and delete it.
    * @param value the new property value.
    */
  public void setIgnoreDocumentIndexFile(final boolean value) {
    this.ignoreDocumentIndexFile = value;
  }

  /**
    * If true, the engine quits after processing the next directory.  If false, the engine will continue to monitor the file system directory.
    * @return boolean
    */
  public boolean getQuitAfterProcess() {
    return quitAfterProcess;
  }

  /**
    * Sets the flag to quit the process thread after processing the next process directory.  If true, the engine quits after processing the next directory.  If false, the engine will continue to monitor the file system directory.
    * @param value the new property value.
    */
  public void setQuitAfterProcess(final boolean value) {
    // FileSystemMonitorThread reads the engine's quit-after-process flag. Once a check processes
    // something while it is true, the thread's loop ends.
    this.quitAfterProcess = value;
  }

  /**
     * If true, deletes the document index subdir when finished processing.
     * @param value the new property value.
     */
  public void setDeleteDocumentIndexSubDir(final boolean value) {
    this.deleteDocumentIndexSubDir = value;
  }

  /**
     * If true, deletes the document index subdir when finished processing.
     * @return boolean
     */
  public boolean getDeleteDocumentIndexSubDir() {
    return this.deleteDocumentIndexSubDir;
  }

  /**
     * Use sub directories when processing?
     * @return boolean
     */
  public boolean getUseSubDirectories() {
    return this.useSubDirectories;
  }

  /**
     * Use sub directories when processing?
     * @param value the new property value.
     */
  public void setUseSubDirectories(final boolean value) {
    this.useSubDirectories = value;
  }

  /**
     * Shows the system tray icon?
     * @return boolean
     */
  public boolean getShowSystemTrayIcon() {
    return this.showSystemTrayIcon;
  }

  /**
     * Show the system tray icon?
     * @param value the new property value.
     */
  public void setShowSystemTrayIcon(final boolean value) {
    this.showSystemTrayIcon = value;
  }
}
