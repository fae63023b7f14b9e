package com.brivolor.storage;

/**
 * Import engine properties.
 */
public class DirectoryImportEngineInitializer extends ImportEngineInitializer {
 /**
  * Keep this value fixed; changing it makes previously serialized initializers fail to
  * deserialize.
  */
 static final long serialVersionUID = -1353113826089388047L;
    /**
    * Path of the output directory.
    */
    String outputDirectory = "c:\\imported";
    /**
    * When auto naming a file, this prefix is used in the naming.
    */
    String autoRenameFileNamePrefix = "imported";
    /**
    * When auto naming a file, this extension is used in the naming.
    */
    String autoRenameFileNameExtension = "tif";
    /**
    * Auto rename imported files (uses prefix and extension, uses prefix_count.extension)?
    */
    boolean autoRenameFiles = true;
    /**
    * Move files to output directory (true) or copy them over (false)?
    */
    boolean moveFiles = false;
    /**
    * Abort on error
    */
    boolean abortOnError = true;
    /**
    * Automatically number imported files with a counter that depends on the last stored file found in the output directory.  This is different from auto renaming because it implies we want to keep the same file names but just append numbering.
    */
    boolean autoNumberFiles = true;

/**
 * Constructor.
 **/
public DirectoryImportEngineInitializer() {
  super();
}

/**
 * Constructor.
 * @param engineName the name of the engine.
 **/
public DirectoryImportEngineInitializer(final String engineName) {
  super(engineName);
}

/**
 * Sets the output directory for the import operation.
 *
 * @param value The new property value.
 */
public void setOutputDirectory(final String value) {
  // A null directory makes importFiles throw. The value is not otherwise checked here, and the
  // default is a Windows path.
  this.outputDirectory = value;
}

/**
 * The path of the directory where all imported files will be written to.
 *
 * @return String The property value.
 */
public String getOutputDirectory() {
  return this.outputDirectory;
}

/**
 * When auto naming a file, this prefix is used in the naming.
 *
 * @param value The new property value.
 */
public void setAutoRenameFileNamePrefix(final String value) {
  // With null, importFiles falls back to the prefix "imported".
  this.autoRenameFileNamePrefix = value;
}

/**
 * When auto naming a file, this prefix is used in the naming.
 *
 * @return String The property value.
 */
public String getAutoRenameFileNamePrefix() {
  return this.autoRenameFileNamePrefix;
}

/**
 * When auto naming a file, this extension is used in the naming.
 *
 * @param value The new property value.
 */
public void setAutoRenameFileNameExtension(final String value) {
  // With null, importFiles falls back to "dat", not to this class's default "tif".
  this.autoRenameFileNameExtension = value;
}

/**
 * When auto naming a file, this extension is used in the naming.
 *
 * @return String The property value.
 */
public String getAutoRenameFileNameExtension() {
  return this.autoRenameFileNameExtension;
}

/**
 * Move files to output directory (true) or copy them over (false)?
 *
 * @param value The new property value.
 */
public void setMoveFiles(final boolean value) {
  // When true, importFiles moves the source files away. When false it reads each file and writes a
  // copy, leaving the sources in place.
  this.moveFiles = value;
}

/**
 * Move files to output directory (true) or copy them over (false)?
 *
 * @return boolean The property value.
 */
public boolean getMoveFiles() {
  return this.moveFiles;
}

/**
 * Auto rename imported files (uses prefix and extension, uses prefix_count.extension)?
 *
 * @param value The new property value.
 */
public void setAutoRenameFiles(final boolean value) {
  this.autoRenameFiles = value;
}

/**
 * Auto rename imported files (uses prefix and extension, uses prefix_count.extension)?
 *
 * @return boolean The property value.
 */
public boolean getAutoRenameFiles() {
  return this.autoRenameFiles;
}

/**
 * Automatically number imported files with a counter that depends on the last stored file found in the output directory.  This is different from auto renaming because it implies we want to keep the same file names but just append numbering.
 *
 * @param value The new property value.
 */
public void setAutoNumberFiles(final boolean value) {
  this.autoNumberFiles = value;
}

/**
 * Automatically number imported files with a counter that depends on the last stored file found in the output directory.  This is different from auto renaming because it implies we want to keep the same file names but just append numbering.
 *
 * @return boolean The property value.
 */
public boolean getAutoNumberFiles() {
  return this.autoNumberFiles;
}

/**
 * Abort on error
 *
 * @param value The new property value.
 */
public void setAbortOnError(final boolean value) {
  // When true, the first failing file stops importFiles with a DataResourceException. When false,
  // failures are printed and the remaining files are still imported.
  this.abortOnError = value;
}

/**
 * Abort on error
 *
 * @return boolean The property value.
 */
public boolean getAbortOnError() {
  return this.abortOnError;
}
}
