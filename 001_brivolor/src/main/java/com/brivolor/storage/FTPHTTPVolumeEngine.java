package com.brivolor.storage;

import com.brivolor.data.Id;
import com.brivolor.data.StringValue;
import com.brivolor.data.TimestampValue;
import com.brivolor.distributed.FileTransferProtocolEngine;
import com.brivolor.distributed.HyperTextTransferProtocolEngine;
import com.brivolor.distributed.NetworkEngineInitializer;
import com.brivolor.engine.ActiveThread;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.xml.XMLUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Reads, sizes and dates go through the HTTP engine; writes, moves, deletes and listings go
 * through the FTP engine. Both engines are looked up by name, and the superclass handles
 * replication.
 */
public class FTPHTTPVolumeEngine extends VolumeEngine {
  public static final transient String DEFAULT_NAME = "FTP HTTP Volume Engine";

  /**
    * Constructor intended for inanimate objects like engine initializers.
    */
   public FTPHTTPVolumeEngine() {

   }

  /**
   * Convenience constructor for initializing an Engine.
   */
  public FTPHTTPVolumeEngine(String name) throws InitializeException {
    super(name);
  }


  /**
   * Convenience constructor for initializing an Engine from a properties string.
   */
  public FTPHTTPVolumeEngine(String name, String xmlString) throws InitializeException {
    super(name, xmlString);
  }

  /**
   * Convenience constructor for initializing an Engine from an initializer.
   */
  public FTPHTTPVolumeEngine(String name, NetworkEngineInitializer initializer) throws InitializeException {
    super(name, initializer);
  }

  @Override
  protected void initializeCallback() throws InitializeException {

    // Set the files mount name for our new engine.
    if(getMountName() == null) {
      // A mount name is given only when none is set, and it is saved at once. An engine named
      // "Vol1" gets "Vol1/files".
      setMountName(getName() + "/files");
      try {
        saveProperties();
      } catch (DataResourceException dre) {
        throw new InitializeException(dre.getMessage(), dre);
      }
    }

    super.initializeCallback();

    // A missing FTP or HTTP engine only logs a warning, so initialisation still completes. Each
    // operation looks the engine up again, so it is retried then.
    try {
      getFTPEngine();
    } catch (DataResourceException dre) {
      DataResourceException dre2 = new DataResourceException("Error trying to initialize the FTP Engine: " + dre.getMessage(), dre);
      log(dre2, "warning");
    }
    
    try {
      getHTTPEngine();
    } catch (DataResourceException dre) {
      DataResourceException dre2 = new DataResourceException("Error trying to initialize the HTTP Engine: " + dre.getMessage(), dre);
      log(dre2, "warning");
    }
  }

  /**
   * Same lookup after a reload of the properties. Failures are only logged.
   */
  protected void reinitializePropertiesCallback(EngineInitializer oldInitializer) throws DataResourceException {
    try {
      getFTPEngine();
    } catch (DataResourceException dre) {
      DataResourceException dre2 = new DataResourceException("Error trying to initialize the FTP Engine: " + dre.getMessage(), dre);
      log(dre2, "warning");
    }
    try {
      getHTTPEngine();
    } catch (DataResourceException dre) {
      DataResourceException dre2 = new DataResourceException("Error trying to initialize the HTTP Engine: " + dre.getMessage(), dre);
      log(dre2, "warning");
    }
  }

  /**
   * The properties must be an FTPHTTPVolumeEngineInitializer, or this cast throws.
   */
  public String getFTPEngineName() {
    return ((FTPHTTPVolumeEngineInitializer) getProperties()).getFTPEngineName();
  }

  public String getHTTPEngineName() {
    return ((FTPHTTPVolumeEngineInitializer) getProperties()).getHTTPEngineName();
  }

  /**
   * The whole file is read into memory before a stream is returned.
   */
  public InputStream getInputStream(String path, Id id, boolean checkReplicatedVolumes) throws DataResourceException {
    if(id == null)
      throw new DataResourceException("A valid id must be supplied to obtain an input stream.");
      
    try { 
      // 0 and 0 ask for the full file from its start; the replicas are left to the fallback below.
      byte[] bytes = getBytes(path, id, 0, 0, false);
      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      return new BufferedInputStream(bais);
    } catch (DataResourceException dre) {
      // The replicas are tried once, through the replica stream, and only when checkReplicatedVolumes is true.
      if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
        try {
          return super.getReplicatedInputStream(path, id);
        } catch (ThreadDeath td) {
          throw td;
        } catch (Throwable t) {
          // If there was an error here, then we don't get to try again.
          // So throw the original exception.
          throw dre;
        }
      } else {
        throw dre;
      }
    }
  }

  /**
   * Returns the full bytes of the file name requested.
   */
  public final byte[] getBytes(String path, Id id) throws DataResourceException {
    return getBytes(path, id, 0);
  }

  public byte[] getBytes(String path, Id id, long maxBytesToRead) throws DataResourceException {
    return getBytes(path, id, maxBytesToRead, 0);
  }

  public byte[] getBytes(String path, Id id, long maxBytesToRead, long index) throws DataResourceException {
    return getBytes(path, id, maxBytesToRead, index, true);
  }
  
  /**
   * Returns the file body from the HTTP engine. If the active thread has an output stream, that
   * stream is handed to the engine along with the request.
   */
  public byte[] getBytes(String path, Id id, long maxBytesToRead, long index, boolean checkReplicatedVolumes) throws DataResourceException {
    if(id == null)
      throw new DataResourceException("A valid id must be supplied to obtain bytes.");

    byte[] bytes = null;
    OutputStream os = null;

    try {
      String fullPath = getFullPath(path, id);

      HyperTextTransferProtocolEngine htpe = getHTTPEngine();
      try {

        // If this thread has an output stream, we will provide it to 
        // HyperTextTransferProtocolEngine so that it can transfer the bytes
        // directly without requiring them to be stored in memory in a byte 
        // array.
        ActiveThread at = EngineRegistry.getActiveThread();
        if (at != null) {
          os = at.getOutputStream();
        }
        if (os != null) {
          // maxBytesToRead and index are cast to int. Values must stay within int range to mean the same
          // thing to the HTTP engine. Both are 0 when the whole file is wanted.
          bytes = htpe.getFile(fullPath, (int) maxBytesToRead, (int) index, os);
        } else {
          bytes = htpe.getFile(fullPath, (int) maxBytesToRead, (int) index);
        }

      } catch (DataResourceException dre) {
        throw new DataResourceException("Error while trying to download the file '" + fullPath + "': " + dre.getMessage(), dre);
      } 

      // An HTTP server can return its error page as the file body. Bodies over 10 bytes are
      // checked case-insensitively for "400 bad request": the whole body if it is under 100 bytes,
      // otherwise only its first 50 bytes. A 60-byte body is scanned in full; a 5000-byte body
      // only at its start.
      if ((bytes != null) && (bytes.length > 10)) {
        String start = null;
        if (bytes.length < 100) {
          start = new String(bytes);
        } else {
          byte[] startBytes = new byte[50];
          for (int i=0; i<50; i++) {
            startBytes[i] = bytes[i];
          }
          start = new String(startBytes);
        } // if
        start = start.toLowerCase();
        if ( (start.indexOf("400 bad request") >= 0)) {
          throw new DataResourceException("Error while trying to download the file '" + fullPath + "': 400 Bad Request.");
        } // if 400 Bad Request
      } // if bytes appears to contain an error message.
      return bytes;
    } catch (DataResourceException dre) {
      // When the content goes straight to the caller's output stream, a client abort or a
      // connection reset is a failure of the client connection, not of this volume. Such errors
      // are rethrown without trying the replicas. The match is on the full text from
      // getStringFromThrowable, so a wrapped cause also counts.
      if (os != null) {
        // If the client connection itself failed, rethrow the exception
        // rather than trying the replicated volume engines.
        String err = BaseException.getStringFromThrowable(dre);
        if ((err != null) && ((err.indexOf("ClientAbortException") >= 0) || (err.indexOf("Connection reset by peer") >= 0))) {
          throw dre;
        }
      }

      // The replicas are tried only when checkReplicatedVolumes is true. If they fail too, the first error is
      // rethrown and the replica error is dropped. ThreadDeath always passes through.
      if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
        try {
          return super.getReplicatedBytes(path, id, maxBytesToRead, index);
        } catch (ThreadDeath td) {
          throw td;
        } catch (Throwable t) {
          // If there was an error here, then we don't get to try again.
          // So throw the original exception.
          throw dre;
        }
      } else {
        throw dre;
      }
    }

  }

  /**
   * Returns the engine registered under the configured name. If none is registered, a new one is
   * built with that name.
   */
  private HyperTextTransferProtocolEngine getHTTPEngine() throws DataResourceException {
    // Prepare the HTTP engine that may be used.
    String httpEngineName = getHTTPEngineName();
    HyperTextTransferProtocolEngine hdce = (HyperTextTransferProtocolEngine)
        EngineRegistry.getEngine(httpEngineName);
    if (hdce == null) {
      try {
        hdce = new HyperTextTransferProtocolEngine(httpEngineName);
      } catch (InitializeException ie) {
        throw new DataResourceException(ie.getMessage(), ie);
      }
    }

    return hdce;
  }

  /**
   * Same as getHTTPEngine, for the FTP engine name.
   */
  private FileTransferProtocolEngine getFTPEngine() throws DataResourceException {
    // Prepare the FTP engine that may be used.
    String ftpEngineName = getFTPEngineName();
    FileTransferProtocolEngine ftpe = (FileTransferProtocolEngine)
        EngineRegistry.getEngine(ftpEngineName);
    if (ftpe == null) {
      try {
        ftpe = new FileTransferProtocolEngine(ftpEngineName);
      } catch (InitializeException ie) {
        throw new DataResourceException(ie.getMessage(), ie);
      }
    }

    return ftpe;
  }  
  /**
  * Retrieve the last modified date of the path and id.
  */
  public TimestampValue getLastModifiedDate(String path, Id id) throws DataResourceException {
    return getLastModifiedDate(path, id, true);
  }

  public TimestampValue getLastModifiedDate(String path, Id id, boolean checkReplicatedVolumes) 
      throws DataResourceException {
	   
    if(id == null)
      throw new DataResourceException("A valid id must be supplied to obtain the size.");

    try {
      String fullPath = getFullPath(path, id);
      HyperTextTransferProtocolEngine hdce = getHTTPEngine(); 
      long dateMilliseconds = hdce.getFileDate(fullPath);
      return new TimestampValue(new Timestamp(dateMilliseconds));
    } catch (ThreadDeath td) {
      throw td;
    } catch (Throwable th1) {
      // With checkReplicatedVolumes set and replicas present, a missing file goes to the replicas instead of
      // returning null. If they fail, the first error is thrown.
      if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
        try {
          return super.getReplicatedLastModifiedDate(path, id);
        } catch (Throwable t) {
          throw new DataResourceException(th1.getMessage(), th1);
        }
      } else {
        // Short-circuit the error if the file does not exist.
        String msg = th1.getMessage();
        // The replicas are not consulted here: checkReplicatedVolumes is false or none exist. A "404 - not found"
        // message then returns null rather than throwing, so callers must handle a null date.
        if ((msg != null) && (msg.toLowerCase().indexOf("404 - not found") >= 0)) {
          return null;
        } else {
          throw new DataResourceException(th1.getMessage(), th1);
        }
      }
    }
  }

  /**
  * Get multiple last modified dates in a single operation.
  */
  public TimestampValue[] getLastModifiedDates(String[] paths, Id[] ids, boolean checkReplicatedVolumes)
      throws DataResourceException {
    // Both arrays must be non-empty and of equal length. Each entry is fetched on its own, so one
    // failure aborts the whole call. An entry is null where the file was not found.
    if ((ids == null) || (ids.length <= 0)) {
      throw new DataResourceException("A valid id must be supplied to obtain the size.");
    }
	
    if ((paths == null) || (paths.length <= 0)) {
      throw new DataResourceException("At least one path must be provided.");
    }
	
    if ((paths.length != ids.length)) {
      throw new DataResourceException("The number of elements in the paths array must match the ids array.");
    }

    TimestampValue[] res = new TimestampValue[paths.length];
    for (int i=0; i<paths.length; i++) {
      String path = paths[i];
      Id id = ids[i];
      res[i] = getLastModifiedDate(path, id, checkReplicatedVolumes);
    }
    return res;
  }

  /**
  * Retrieves the byte size.  This saves us from having to load the entire byte array into memory.
  */
  public final long getByteSize(String path, Id id) throws DataResourceException {
    return getByteSize(path, id, true);
  }

  public final long getByteSize(String path, Id id, boolean checkReplicatedVolumes) throws DataResourceException {
    if(id == null)
      throw new DataResourceException("A valid id must be supplied to obtain the size.");

    try {
      String fullPath = getFullPath(path, id);
      HyperTextTransferProtocolEngine hdce = getHTTPEngine(); 
      return hdce.getFileLength(fullPath);
    } catch (ThreadDeath td) {
      throw td;
    } catch (Throwable th1) {
      if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
        try {
          return super.getReplicatedByteSize(path, id);
        } catch (Throwable t) {
          throw new DataResourceException(th1.getMessage(), th1);
        }
      } else {
        // Short-circuit the error if the file does not exist.
        String msg = th1.getMessage();
        if ((msg != null) && (msg.toLowerCase().indexOf("404 - not found") >= 0)) {
          // A missing file returns 0, the same as an empty file. moveBytes and saveBytes pass
          // checkReplicatedVolumes=false so that this check stays local.
          return 0;
        } else {
          throw new DataResourceException(th1.getMessage(), th1);
        }
      }
    }
  }

  /**
  * Get multiple byte sizes in a single operation.
  */
  public long[] getByteSizes(String[] paths, Id[] ids, boolean checkReplicatedVolumes)
      throws DataResourceException {
    // Same rules as getLastModifiedDates. An entry of 0 can mean a missing file.
    if ((ids == null) || (ids.length <= 0)) {
      throw new DataResourceException("A valid id must be supplied to obtain the size.");
    }
	
    if ((paths == null) || (paths.length <= 0)) {
      throw new DataResourceException("At least one path must be provided.");
    }
	
    if ((paths.length != ids.length)) {
      throw new DataResourceException("The number of elements in the paths array must match the ids array.");
    }

    long[] res = new long[paths.length];
    for (int i=0; i<paths.length; i++) {
      String path = paths[i];
      Id id = ids[i];
      res[i] = getByteSize(path, id, checkReplicatedVolumes);
    }
    return res;
  }

  /**
  * Returns a list of full directory names under a parent directory.
  */
  public String[] getDirectoryNames(String parentDirectory) throws DataResourceException {
    String mountName = getExpandedMountName();
    // Names are returned relative to the parent directory. With '/' as separator, mount
    // "/Vol1/files", parent "a" and a listed entry "/Vol1/files/a/b/c" give "b/c".
    parentDirectory = mountName + "/" + parentDirectory;
    if(parentDirectory != null) {
      String[] ns = getFTPEngine().getDirectoryNames(parentDirectory, null, false);
      File[] dir = null; 

      if ((ns != null) && (ns.length > 0)) {
        dir = new File[ns.length];
        for (int i=0; i<ns.length; i++) {
          dir[i] = new File(ns[i]);
        }
      }

      if (dir != null) {
        String[] value = new String[dir.length];
        char foundSlash = File.separatorChar;
        // Skip the slash in the name for the parent directory.
        if (parentDirectory.length() > 0) {
          foundSlash = parentDirectory.charAt(0);
          if ((foundSlash == '/') || (foundSlash == '\\')) {
            parentDirectory = parentDirectory.substring(1);
          }
        }
        File file = new File(parentDirectory);
        for(int i = 0; i < value.length; i++) {
          File myFile = dir[i];
          ArrayList nameList = new ArrayList();
          nameList.add(myFile.getName());
          while ((myFile = myFile.getParentFile()) != null) {
            try {
              String mypath = myFile.getPath();
              if ((mypath.length() > 0) && 
                  ((mypath.charAt(0) == '/') || (mypath.charAt(0) == '\\'))) {
                foundSlash = mypath.charAt(0);
                myFile = new File(mypath.substring(1));
              }
            } catch (ThreadDeath td) {
              throw td;
            } catch (Throwable ignore) {;}
            if(file.equals(myFile))
              break;
            else
              nameList.add(myFile.getName());
          }
          StringBuffer sb = new StringBuffer();
          for(int j = nameList.size() - 1; j >= 0; j--) {
            if(sb.length() > 0) {
              // The rejoining separator is the last leading slash seen, or '/' if none was seen.
              if ((foundSlash == '\\') || (foundSlash == '/')) {
                sb.append(foundSlash);
              } else {
                sb.append("/");
              }
            }
            sb.append(nameList.get(j));
          }
          value[i] = sb.toString();
        }
        return value;
      }
    }

    return null;
  }
  
  /**
  * Returns a list of the path names under the mount name.
  */
  public String[] getPathNames() throws DataResourceException {
    String mountName = getExpandedMountName();
    // Same walk as getDirectoryNames, but relative to the mount name. Mount "/Vol1/files" and
    // entry "/Vol1/files/x/y" give "x/y".
    if(mountName != null) {
      String[] ns = getFTPEngine().getPathNames(mountName);
      File[] dir = null; 

      if ((ns != null) && (ns.length > 0)) {
        dir = new File[ns.length];
        for (int i=0; i<ns.length; i++) {
          dir[i] = new File(ns[i]);
        }
      }

      if (dir != null) {
        String[] value = new String[dir.length];
        char foundSlash = File.separatorChar;
        // Skip the slash in the name for the parent directory.
        if (mountName.length() > 0) {
          foundSlash = mountName.charAt(0);
          if ((foundSlash == '/') || (foundSlash == '\\')) {
            mountName = mountName.substring(1);
          }
        }
        File file = new File(mountName);
        for(int i = 0; i < value.length; i++) {
          File myFile = dir[i];
          ArrayList nameList = new ArrayList();
          nameList.add(myFile.getName());
          while ((myFile = myFile.getParentFile()) != null) {
            try {
              String mypath = myFile.getPath();
              if ((mypath.length() > 0) && 
                  ((mypath.charAt(0) == '/') || (mypath.charAt(0) == '\\'))) {
                foundSlash = mypath.charAt(0);
                myFile = new File(mypath.substring(1));
              }
            } catch (ThreadDeath td) {
              throw td;
            } catch (Throwable ignore) {;}
            if(file.equals(myFile))
              break;
            else
              nameList.add(myFile.getName());
          }
          StringBuffer sb = new StringBuffer();
          for(int j = nameList.size() - 1; j >= 0; j--) {
            if(sb.length() > 0) {
              if ((foundSlash == '\\') || (foundSlash == '/')) {
                sb.append(foundSlash);
              } else {
                sb.append("/");
              }
            }
            sb.append(nameList.get(j));
          }
          value[i] = sb.toString();
        }
        return value;
      }
    }

    return null;
  }  
  
  /**
  * Save bytes with a different name.
  */
  public final void moveBytes(String oldPath, String newPath, Id id) throws DataResourceException {
    String mountName = getExpandedMountName();
    if(mountName == null)
      throw new DataResourceException("A mount name must be set in the FTPHTTPVolumeEngine.");    

    try {
      String path1 = getFullPath(oldPath, id);
      // Both paths use the same id, so only the path part changes.
      String path2 = getFullPath(newPath, id);

      long path2Size = 0;
      try {
        path2Size = getByteSize(newPath, id, false);
      } catch (ThreadDeath td) {
        throw td;
      } catch (Throwable t) {;}
      FileTransferProtocolEngine ftpe = getFTPEngine();
      // The existing target is deleted first only when its size reads above 0. An empty or missing
      // target, or an error while reading the size, skips the delete and leaves it to moveFile.
      if (path2Size > 0) {
        try {
          ftpe.deleteFile(path2);
        } catch (ThreadDeath td) {
          throw td;
        } catch (Throwable th) {
          throw new DataResourceException("'" + path1 + "' could not be moved to '" + path2 +
              "' because there is already a file with the same name and it couldn't be deleted: "
              + th.getMessage(), th);
        }
      }
      ftpe.moveFile(path1, path2);

      // This runs only after the local move succeeded. The abort flag then decides whether a
      // replica failure fails the call or is only logged.
      try {
        super.moveReplicatedBytes(oldPath, newPath, id);
      } catch (FriendlyException fe) {
        ; // A message has already been logged.
      } catch (ThreadDeath td) {
        throw td;
      } catch (Throwable th) {
        if (getAbortReplicationOnMoveBytesFailure()) {
          DataResourceException dre2 = new DataResourceException("moveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " + th.getMessage(), th);
          throw dre2;
        } else {
          DataResourceException dre2 = new DataResourceException("moveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Continuing... Replicated volume engine error: " + th.getMessage(), th);
          log(dre2);
        }
      }

    } catch (DataResourceException dre) {
      // With the abort flag set, a failure here never reaches the replicas. Without it, the
      // replicas are still moved, and an error is thrown either way, so the caller always learns
      // that this volume failed.
      if (getAbortReplicationOnMoveBytesFailure()) {
        throw dre;
      } else if (super.getReplicatedVolumeEngineCount() > 0) {
        try {
          super.moveReplicatedBytes(oldPath, newPath, id);
        } catch (ThreadDeath td) {
          DataResourceException dre2 = new DataResourceException("moveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
          log(dre2);
          throw td;
        } catch (Throwable t) {
          throw new DataResourceException("moveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
        }
        // Reached only when the replicas moved, so the caller still sees this volume's failure.
        throw new DataResourceException("moveBytes failed for volume engine '" + getName() + "' but succeeded for replicated volume engines. Original error: " + dre.getMessage(), dre);
      } else {
        throw dre;
      }
    }

  }
  
  /**
  * Saves bytes.
  * @param id The id must be provided.
  * @param bytes This may be null to try to obtain the bytes as an InputStream from ActiveThread.
  */
  @Override
  public final long saveBytes(String path, Id id, byte[] bytes) throws DataResourceException {            
    if(id == null) 
      throw new DataResourceException("A valid id must be supplied to obtain bytes.");

    try {

      // A size of 0 means the file is missing, empty or its size could not be read. Any of these
      // counts as "no previous file" when an upload fails.
      long path1Size = 0;

      String path1 = getFullPath(path, id);
      FileTransferProtocolEngine ftpe = getFTPEngine();

      try {
        path1Size = getByteSize(path, id, false);
      } catch (ThreadDeath td) {
        throw td;
      } catch (Throwable t) {;}

      // Store a temporary '.writing' stub file while the save is in progress.

      String timestamp = (new TimestampValue(new Timestamp(System.currentTimeMillis()))).toString();
      try {
        // The '.writing' stub holds the current timestamp and is written before any content. If it
        // cannot be written, nothing is uploaded. On success it is removed only after the content
        // is sent.
        ftpe.sendFile(path1 + ".writing", timestamp.getBytes());
      } catch (ThreadDeath td) {
        throw td;
      } catch (Throwable th1) {
        throw new DataResourceException("Error in '" + getName() + "' trying to write the " +
          "temporary file '" + path1 + ".writing': " + th1.getMessage(), th1);
      }

      try {

        InputStream is = null;
        // With no bytes given, the content comes from the active thread's input stream. That
        // stream can be read only once. When replicas exist it is copied into bytes first, so both
        // this volume and the replicas get the same data. The thread's stream is then cleared, so
        // the used-up stream is not read again.
        if (bytes == null) {
          ActiveThread at = EngineRegistry.getActiveThread();
          if (at != null) {
            is = at.getInputStream();
            // If we want to replicate this file, then we have to store the contents to a byte array.
            if (super.getReplicatedVolumeEngineCount() > 0) {
              // If we're going to replicate the file, we need to post these bytes so that we do not 
              // read the content stream more than one time.
              bytes = ArrayUtility.inputStreamToByteArray(is);
              at.setInputStream(null);
            }
          }
        }
  
        // If there is an input stream and no bytes, send the input stream.
        if (bytes == null) {
          ftpe.sendFile(path1, is);
        } else {
          ftpe.sendFile(path1, bytes);
        }
  
        // Get rid of the stub.
        try {
          ftpe.deleteFile(path1 + ".writing");
        } catch (ThreadDeath td) {
          throw td;
        } catch (Throwable th1) {
          log(th1.getMessage(), "warning");
        }

      } catch (ThreadDeath td) {
        throw td;
      } catch (Throwable th1) {
      
        // If a file was there before, it is left in place and reported as possibly corrupt; its
        // '.writing' stub stays too. If nothing was there, deleteBytes removes the partial upload
        // and its stub, and it also deletes the entry on the replicated engines.
        if(path1Size > 0) { 

          DataResourceException dre = new DataResourceException("An error occurred trying to " +
            "upload with '" + getName() + "' to '" + path1 + "' for '" + 
            id + "'. The file may be corrupt. It was " + String.valueOf(path1Size) + 
            " bytes before the upload began.", th1);
          throw dre;
          
        } else {
          try {
            // completelyRemoved is true here, so the '.writing' stub is removed as well.
            deleteBytes(path, id, false);
          } catch (Throwable th) {;} // Don't want an error to overwrite the error message.
          
          throw new DataResourceException(th1.getMessage(), th1);
        }
      }

      // The replicas receive the buffered bytes. The abort flag decides whether their failure
      // fails the save or is only logged.
      if (super.getReplicatedVolumeEngineCount() > 0) {
        try {
          super.saveReplicatedBytes(path, id, bytes);
        } catch (FriendlyException fe) {
          ; // A message has already been logged.
        } catch (ThreadDeath td) {
          throw td;
        } catch (Throwable th) {
          if (getAbortReplicationOnSaveBytesFailure()) {
            DataResourceException dre2 = new DataResourceException("saveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " + th.getMessage(), th);
            throw dre2;
          } else {
            DataResourceException dre2 = new DataResourceException("saveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Continuing... Replicated volume engine error: " + th.getMessage(), th);
            log(dre2);
          }
        }
      }

      // When the content was streamed, its length is not known here, so it is asked of the HTTP
      // engine. That returns 0 if the file cannot be found.
      if (bytes != null) {
        return bytes.length;
      } else {
        return getByteSize(path, id, false);
      }
    } catch (DataResourceException dre) {
      // Same rule as in moveBytes: the abort flag stops the replicas on a local failure. Otherwise
      // the replicas are still written, and the call fails whatever the replicas return.
      if (getAbortReplicationOnSaveBytesFailure()) {
        throw dre;
      } else if (super.getReplicatedVolumeEngineCount() > 0) {
        try {
          super.saveReplicatedBytes(path, id, bytes);
        } catch (ThreadDeath td) {
          DataResourceException dre2 = new DataResourceException("saveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
          log(dre2);
          throw td;
        } catch (Throwable th) {
          throw new DataResourceException("saveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
        }
        throw new DataResourceException("saveBytes failed for volume engine '" + getName() + "' but succeeded for replicated volume engines. Original error: " + dre.getMessage(), dre);
      } else {
        throw dre;
      }
    }
  }

  /**
  * Deletes bytes.
  * Returns the path that was deleted.
  * @param id The id must be provided.
  */
  public final String deleteBytes(String path, Id id) throws DataResourceException {
    return deleteBytes(path, id, false);
  }

  public final String deleteBytes(String path, Id id, boolean removeEmptyParent) throws DataResourceException {
    return deleteBytes(path, id, removeEmptyParent, false);
  }

  /**
  * Deletes bytes.
  * Returns the path that was deleted.
  * @param path Base path for the bytes.
  * @param id The id must be provided.
  * @param removeEmptyParent Remove the parent directory if there are no other files in it.
  * @param shred Passed on to the replicated volume engines.
  */
  public final String deleteBytes(String path, Id id, boolean removeEmptyParent, boolean shred) 
      throws DataResourceException {
    return deleteBytes(path, id, removeEmptyParent, shred, true);
  }

  protected final String deleteBytes(String path, Id id, boolean removeEmptyParent, boolean shred, 
      boolean completelyRemoved) throws DataResourceException {

    if(id == null) 
      throw new DataResourceException("A valid id must be supplied to delete the bytes.");

    try {
      String fileName = getFullPath(path, id);

      // With deletes ignored, nothing is removed here or on the replicas, yet the path is still
      // returned as if deleted.
      if (getIgnoreDeletes()) {
        return fileName;
      }

      FileTransferProtocolEngine ftpe = getFTPEngine();
      try {
        ftpe.deleteFile(fileName);
      } catch (ThreadDeath td) {
        throw td;
      } catch (Throwable tx) {
	  
        String msg = tx.getMessage();
        // A failure whose message contains "no such file" is taken as the file already being gone,
        // and the delete carries on. Any other failure, including one with no message, queues the
        // delete for a later retry and leaves a '.deleted' stub. It then throws, which sends
        // control to the replica handling below.
        if ((msg == null) || (msg.toLowerCase().indexOf("no such file") < 0)) {

          // Add delete process for deleting later when file is in use.
          VolumeEngine.addToDeleteQueue(this, path, id);
  
          String timestamp = (new TimestampValue(new Timestamp(System.currentTimeMillis())).toString());
    
          // If we get here we want to put a '.deleted' stub so that files being written to can be 
          // deleted at a later time. If we are not already part of a delete operation.
          if (!fileName.endsWith(".deleted")) {
            try {
              ftpe.sendFile(fileName + ".deleted", timestamp.getBytes());
            } catch (ThreadDeath td) {
              throw td;
            } catch (Throwable th1) {
              throw new DataResourceException("'" + getName(false) + "' could not delete '" + fileName + "' or create a '.deleted' stub: " + tx.getMessage(), tx);
            }
    
            throw new DataResourceException("'" + getName(false) + "' could not delete '" + fileName + "' but a '.delete' stub was created so it will be deleted later.  Original error message: " + tx.getMessage(), tx);
          }
        }
      }
      
      // The public overloads always pass true. Passing false keeps any '.writing' and '.deleted'
      // stubs in place.
      if (completelyRemoved) {
        try {
          // Delete any writing or deleted stubs that may be there.
          ftpe.deleteFile(fileName + ".writing");
        } catch (ThreadDeath td) {
          throw td;
        } catch (Throwable th3) {;}
        try {
          ftpe.deleteFile(fileName + ".deleted");
        } catch (ThreadDeath td) {
          throw td;
        } catch (Throwable th3) {;}
      }

      // Separators are normalised to '/' for the FTP server. A failure, such as a directory that
      // is not empty, is only logged.
      if((removeEmptyParent == true)) {
        try {
          File f = new File(fileName);
          String parDir = f.getParent();

          parDir = StringValue.replaceAll(parDir, "\\", "/");
          parDir = StringValue.replaceAll(parDir, "//", "/");

          ftpe.removeDirectory(parDir);
        } catch (ThreadDeath td) {
          throw td;
        } catch (Throwable t2) {
          log(t2, "warning");
        }
      }

      // The replicas get the same shred and removeEmptyParent flags. FriendlyException is already
      // logged, so it is swallowed.
      try {
        super.deleteReplicatedBytes(path, id, removeEmptyParent, shred);
      } catch (FriendlyException fe) {
        ; // A message has already been logged.
      } catch (ThreadDeath td) {
        throw td;
      } catch (Throwable th) {
        if (getAbortReplicationOnDeleteBytesFailure()) {
          DataResourceException dre2 = new DataResourceException("deleteBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " + th.getMessage(), th);
          throw dre2;
        } else {
          DataResourceException dre2 = new DataResourceException("deleteBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Continuing... Replicated volume engine error: " + th.getMessage(), th);
          log(dre2);
        }
      }

      return fileName;
    } catch (DataResourceException dre) {
      // Same rule as for save and move: the abort flag skips the replicas. Otherwise they are
      // still deleted, and an error is thrown either way.
      if (getAbortReplicationOnDeleteBytesFailure()) {
        throw dre;
      } else if (super.getReplicatedVolumeEngineCount() > 0) {
        try {
          super.deleteReplicatedBytes(path, id, removeEmptyParent, shred);
        } catch (ThreadDeath td) {
          DataResourceException dre2 = new DataResourceException("deleteBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
          log(dre2);
          throw td;
        } catch (Throwable th) {
          throw new DataResourceException("deleteBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
        }
        throw new DataResourceException("deleteBytes failed for volume engine '" + getName() + "' but succeeded for replicated volume engines. Original error: " + dre.getMessage(), dre);
      } else {
        throw dre;
      }
    }
  }

  /**
  * Gets the full path of a file and a data resource id.
  */
  public final String getFullPath(String path, Id id) throws DataResourceException {

    // Make sure an id is provided.
    if(id == null)
      throw new DataResourceException("A valid id must be supplied.");

    String mountName = getExpandedMountName();
    if(mountName == null)
      throw new DataResourceException("A mount name must be set in the FTPHTTPVolumeEngine.");    

    if(path == null)
      path = "";

    String idString = id.toString();

    // The full path is mount + "/" + path + "/" + id, and the id part is left out when its text is
    // empty. Mount "Vol1/files", path "docs\\a" and id "42" give "Vol1/files/docs/a/42". A null
    // path gives "Vol1/files/42".
    String pth = mountName + "/" + path;
    if (idString.length() > 0) {
      pth += "/" + id.toString();
    }
    
    // Doubled backslashes are collapsed before backslashes become '/'. Only then are "//" runs
    // collapsed, which also cleans up the join with an empty path.
    pth = StringValue.replaceAll(pth, "\\\\", "\\");
    pth = StringValue.replaceAll(pth, "\\", "/");
    pth = StringValue.replaceAll(pth, "//", "/");
    
    return pth;
  }

  protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException {
    FTPHTTPVolumeEngineInitializer fei = new FTPHTTPVolumeEngineInitializer(name);

    // Give iniialization a reasonable amount of time
    fei.setInitializerReloadInterval(30 * 1000L);

    // Describe the files location in the file system.

    if (xmlEngine != null) {
      // Only the last segment of the name is used: "dir/Vol1" gives "Vol1/files".
      fei.setMountName((new File(name)).getName() + "/files");
    } else {
      fei.setMountName("FTP HTTP Default Volume Engine/files");
    }
    return fei;
  }
   
  /**
   * Returns the default initializer of this engine encoded as an xml
   * string, or null if it could not be created.
   */
  public static String getStaticInitializerString() {
    // Returns null if the default initializer cannot be built or encoded.
    try {
      EngineInitializer ei = null;
      ei = (new FTPHTTPVolumeEngine()).getDefaultEngineInitializer();
      return XMLUtility.encode(ei);
    } catch (BaseException be) {
      return null;
    }
  }

  public boolean isLicensed() throws InitializeException {
    return true;
  }

  /**
  * Not implemented.
  */
  public long getFreeSpace() {
    // Long.MAX_VALUE tells callers that no limit is known.
    return Long.MAX_VALUE;
  }

  /**
  * Not implemented.
  */
  public long getTotalSpace() {
    // Same as getFreeSpace: callers see no limit.
    return Long.MAX_VALUE;
  }

}
