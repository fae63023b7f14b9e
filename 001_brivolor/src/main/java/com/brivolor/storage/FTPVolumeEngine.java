package com.brivolor.storage;

import com.brivolor.data.Id;
import com.brivolor.data.StringValue;
import com.brivolor.data.TimestampValue;
import com.brivolor.distributed.FileTransferProtocolEngine;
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
 * Provides a pluggable storage engine that will store and retrieve data store on persistent storage that must be accessed via FTP.
 *
 * @see com.brivolor.storage.FTPVolumeEngineInitializer
 */
public class FTPVolumeEngine extends VolumeEngine {

    /**
     * The default name of the FTPVolumeEngine
     */
    public static final transient String DEFAULT_NAME = "FTP Volume Engine";

    /**
     * Constructor for use with BrivoLor deserialization.
     */
    public FTPVolumeEngine()
    {

        super();

    }

    /**
     * Constructor for use when an FTPVolumeEngine is to be initialized via a configuration file and starting name.
     * @param name The starting name of the VolumeEngine configuration.
     * @throws InitializeException In case of an error while trying to initialize.
     */
    public FTPVolumeEngine( String name )

        throws InitializeException

    {

        super(name);

    }

    /**
     * Constructor for use when an FTPVolumeEngine is to be initialized via an XML string and starting name.
     * @param name The starting name of the VolumeEngine configuration.
     * @param xmlString The XML string.
     * @throws InitializeException In case of an error while trying to initialize.
     */
    public FTPVolumeEngine( String name, String xmlString )

        throws InitializeException

    {

        super(name, xmlString);

    }

    /**
     * Constructor for use when an FTPVolumeEngine is to be initialized via a configuration file.
     * @param name The starting name of the NetworkEngine configuration.
     * @param dei An optional NetworkEngineInitializer to initialize the FTPVolumeEngine with.
     * @throws InitializeException In case of an error while trying to initialize.
     */
    public FTPVolumeEngine( String name, NetworkEngineInitializer dei )

        throws InitializeException

    {

        super(name, dei);

    }

    /**
     * Performs initialization for the FTPVolumeEngine.
     * @throws InitializeException In case there was an error during initialization.
     */
    @Override
    protected void initializeCallback()

        throws InitializeException

    {

        // On the first start without a mount name, the mount name defaults to "<engine
        // name>/files". It is saved so later starts use the same location. A save failure stops
        // initialization.
        if (getMountName() == null) {
            setMountName(getName() + "/" + "files");
            try {
                saveProperties();
            } catch (DataResourceException dre) {
                throw new InitializeException(dre.getMessage(), dre);
            }
        }

        // The mount name is set before the superclass initializes, because the superclass may
        // already use it.
        super.initializeCallback();

        // An FTP engine that cannot be reached is only logged, so this engine still starts. Each
        // later operation looks the FTP engine up again and fails on its own if it is still
        // missing.
        try {
            getFTPEngine();
        } catch (DataResourceException dre) {
            DataResourceException dre2 = new DataResourceException("Error trying to initialize the FTP Engine: " + dre.getMessage(), dre);
            log(dre2, "warning");
        }

    }

    /**
     * After a properties reload the FTP engine name may differ, so it is looked up again; failure
     * is only logged.
     */
    protected void reinitializePropertiesCallback(EngineInitializer oldInitializer)
        throws DataResourceException
    {

        try {
            getFTPEngine();
        } catch (DataResourceException dre) {
            DataResourceException dre2 = new DataResourceException("Error trying to initialize the FTP Engine: " + dre.getMessage(), dre);
            log(dre2, "warning");
        }

    }

    public String getFTPEngineName()
    {

        return ((FTPVolumeEngineInitializer)getProperties()).getFTPEngineName();

    }

    /**
     * Tries to obtain an InputStream for the specified path from the VolumeEngine.
     *
     * @param path the path to the data minus the mount name and id (e.g. test.txt)
     * @param id the id of the data
     * @param checkReplicatedVolumes whether to check the replicated volumes or not
     * @return the input stream of the InputStreamable object
     * @throws DataResourceException if it wasn't possible to open an InputStream
     */
    public InputStream getInputStream(String path, Id id, boolean checkReplicatedVolumes)

        throws DataResourceException

    {

        // The whole file is read into memory before the stream is built, so memory use grows with
        // file size.
        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to obtain an input stream.");
        }

        try {
            byte bs[] = getFTPEngine().getFile(getFullPath(path, id), 0, 0);
            ByteArrayInputStream bao = new ByteArrayInputStream(bs);
            return new BufferedInputStream(bao);
        } catch (DataResourceException dre) {

            // If the replicas fail too, the original error from this volume is rethrown rather
            // than the replica's.
            if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    return super.getReplicatedInputStream(path, id);
                } catch (ThreadDeath tdd) {
                    throw tdd;
                } catch (Throwable ex) {
                    throw dre;
                }
            }
            throw dre;
        }

    }

    /**
     * Whole file from offset 0, with replica fallback.
     */
    public final byte[] getBytes(String path, Id id)

        throws DataResourceException

    {

        return getBytes(path, id, 0);

    }

    /**
     * Tries to get the specified number of bytes from the internal storage engine.
     *
     * @param path the path to the data minus the mount name and id (e.g. test.txt)
     * @param id the id of the data
     * @param maxBytesToRead the maximum number of bytes to read. If <= 0 then no max.
     *
     * @return the byte array
     *
     * @throws com.brivolor.exception.DataResourceException If the bytes could not be obtained.
     */
    public byte[] getBytes(String path, Id id, long maxBytesToRead)

        throws DataResourceException

    {

        return getBytes(path, id, maxBytesToRead, 0);

    }

    /**
     * Tries to get the specified number of bytes from the internal storage engine.
     *
     * @param path the path to the data minus the mount name and id (e.g. test.txt)
     * @param id the id of the data
     * @param maxBytesToRead the maximum number of bytes to read. If <= 0 then no max.
     * @param index an optional offset from which to start reading bytes.
     *
     * @return the byte array
     *
     * @throws com.brivolor.exception.DataResourceException If the bytes could not be obtained.
     */
    public byte[] getBytes(String path, Id id, long maxBytesToRead, long index)

        throws DataResourceException

    {

        return getBytes(path, id, maxBytesToRead, index, true);

    }

    /**
     * Tries to get the specified number of bytes from the internal storage engine.
     *
     * @param path the path to the data minus the mount name and id (e.g. test.txt)
     * @param id the id of the data
     * @param maxBytesToRead the maximum number of bytes to read. If <= 0 then no max.
     * @param index an optional offset from which to start reading bytes.
     * @param checkReplicatedVolumes whether to check the replicated volumes or not
     *
     * @return the byte array
     *
     * @throws com.brivolor.exception.DataResourceException If the bytes could not be obtained.
     */
    public byte[] getBytes(String path, Id id, long maxBytesToRead, long index, boolean checkReplicatedVolumes)

        throws DataResourceException

    {

        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to obtain bytes.");
        }
        // Stays null when the data is streamed to the active thread's output.
        byte bytes[] = null;
        OutputStream os = null;
        try {
            String filePath = getFullPath(path, id);
            FileTransferProtocolEngine ftpe = getFTPEngine();

            try {

                ActiveThread at = EngineRegistry.getActiveThread();
                if (at != null) {
                    os = at.getOutputStream();
                }

                // When the active thread has an output stream, the file goes straight to it and
                // null is returned. Only without such a stream are the bytes gathered into an
                // array.
                if (os != null) {
                    // Limit and offset are narrowed to int, so both must stay below 2,147,483,648.
                    // For example, 3,000,000,000 would become a negative value.
                    ftpe.getFileInternal(filePath, (int)maxBytesToRead, (int)index, os);
                } else {
                    bytes = ftpe.getFile(filePath, (int)maxBytesToRead, (int)index);
                }

                return bytes;

            } catch (DataResourceException dre) {
                throw new DataResourceException("Error while trying to download the file '" + filePath + "': " + dre.getMessage(), dre);
            }

        } catch (DataResourceException dre) {

            // While streaming to the active thread's output, client-abort and connection-reset
            // errors are rethrown without trying replicas. Part of the data may already have
            // reached the client, and a retry cannot start that output over.
            if (os != null) {
                String msg = BaseException.getStringFromThrowable(dre);
                if ( (msg != null && msg.indexOf("ClientAbortException") >= 0) || (msg.indexOf("Connection reset by peer") >= 0)) {
                    throw dre;
                }
            }

            // Any other download failure falls back to the replicas when there are any; if they
            // also fail, this volume's error is thrown.
            if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    return super.getReplicatedBytes(path, id, maxBytesToRead, index);
                } catch (ThreadDeath tdd) {
                    throw tdd;
                } catch (Throwable ex) {
                    throw dre;
                }
            }
            throw dre;
        }

    }

    /**
     * Looks up the FTP engine by its configured name. If none is registered, a new engine is
     * created with that name. Construction errors are rethrown as DataResourceException.
     */
    private FileTransferProtocolEngine getFTPEngine()

        throws DataResourceException

    {

        String ftpEngineName = getFTPEngineName();
        FileTransferProtocolEngine ftpe = (FileTransferProtocolEngine)EngineRegistry.getEngine(ftpEngineName);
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
     * Returns the date when the data was stored.
     *
     * @param path the path to the data minus the mount name and id (e.g. test.txt)
     * @param id the id of the data
     *
     * @return the date of the last modified/stored date.
     *
     * @throws com.brivolor.exception.DataResourceException If the date could not be obtained.
     */
    public TimestampValue getLastModifiedDate(String path, Id id)

        throws DataResourceException

    {

        return getLastModifiedDate(path, id, true);

    }

    /**
     * Returns the date when the data was stored.
     *
     * @param path the path to the data minus the mount name and id (e.g. test.txt)
     * @param id the id of the data
     * @param checkReplicatedVolumes whether to check the replicated volumes or not
     *
     * @return the date of the last modified/stored date.
     *
     * @throws com.brivolor.exception.DataResourceException If the date could not be obtained.
     */
    public TimestampValue getLastModifiedDate(String path, Id id, boolean checkReplicatedVolumes)

        throws DataResourceException

    {

        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to obtain the size.");
        }

        try {

            String filePath = getFullPath(path, id);

            FileTransferProtocolEngine ftpe = getFTPEngine();

            // A date that fails to load, or a missing file, is asked of the replicas first.
            long date = ftpe.getFileDate(filePath);
            return new TimestampValue(new Timestamp(date));

        } catch (ThreadDeath tdd) {
            throw tdd;
        } catch (Throwable dre) {

            // Replicas are asked before the not-found check, so a replica's date takes the place
            // of a null result.
            if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    return super.getReplicatedLastModifiedDate(path, id);
                } catch (Throwable ex) {
                    throw new DataResourceException(dre.getMessage(), dre);
                }
            }

            String m = dre.getMessage();
            // A message containing "404 - not found" means no file, giving null; any other error
            // is thrown.
            if (m != null && m.toLowerCase().indexOf("404 - not found") >= 0) {
                return null;
            }
            throw new DataResourceException(dre.getMessage(), dre);
        }

    }

    /**
     * Calculates the last modified dates for the specified ids.
     *
     * @param paths the array of paths to use
     * @param ids The array of ids to obtain the dates for.
     * @param checkReplicatedVolumes whether to check the replicated volumes or not
     *
     * @return An array of TimestampValue objects representing the last modified dates.
     *
     * @throws DataResourceException If there was a problem while trying to obtain the dates.
     */
    public TimestampValue[] getLastModifiedDates(String paths[], Id[] ids, boolean checkReplicatedVolumes)

        throws DataResourceException

    {

        // Both arrays must be non-empty and of equal length; paths[i] is paired with ids[i]. A
        // null id inside the array throws from the single-item call.
        if (ids == null || ids.length <= 0) {
            throw new DataResourceException("A valid id must be supplied to obtain the size.");
        }

        if (paths == null || paths.length <= 0) {
            throw new DataResourceException("At least one path must be provided.");
        }

        if (paths.length != ids.length) {
            throw new DataResourceException("The number of elements in the paths array must match the ids array.");
        }

        TimestampValue[] res = new TimestampValue[paths.length];
        for (int z = 0; z < paths.length; z++) {

            String path = paths[z];
            Id id = ids[z];
            // Each entry is fetched separately, and the first failure aborts the whole batch.
            res[z] = getLastModifiedDate(path, id, checkReplicatedVolumes);

        }
        return res;

    }

    /**
     * This method calculates the total number of bytes taken by the specified Id.
     *
     * @param id The id to obtain the size for.
     *
     * @return The size in bytes.
     *
     * @throws DataResourceException If there was a problem while trying to calculate the size.
     */
    public final long getByteSize(String path, Id id)

        throws DataResourceException

    {

        return getByteSize(path, id, true);

    }

    /**
     * This method calculates the total number of bytes taken by the specified Id.
     *
     * @param id The id to obtain the size for.
     * @param checkReplicatedVolumes whether to check the replicated volumes or not
     *
     * @return The size in bytes.
     *
     * @throws DataResourceException If there was a problem while trying to calculate the size.
     */
    public final long getByteSize(String path, Id id, boolean checkReplicatedVolumes)

        throws DataResourceException

    {

        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to obtain the size.");
        }

        try {

            String filePath = getFullPath(path, id);

            FileTransferProtocolEngine ftpe = getFTPEngine();

            return ftpe.getFileLength(filePath);

        } catch (ThreadDeath tdd) {
            throw tdd;
        } catch (Throwable dre) {

            if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    return super.getReplicatedByteSize(path, id);
                } catch (Throwable ex) {
                    throw new DataResourceException(dre.getMessage(), dre);
                }
            }

            String m = dre.getMessage();
            // A missing file reports size 0 instead of an error.
            if (m != null && m.toLowerCase().indexOf("404 - not found") >= 0) {
                return 0;
            }
            throw new DataResourceException(dre.getMessage(), dre);
        }

    }

    /**
     * Calculates the total number of bytes taken by the specified ids.
     *
     * @param paths the array of paths to use
     * @param ids The array of ids to obtain the size for.
     * @param checkReplicatedVolumes whether to check the replicated volumes or not
     *
     * @return An array of long values representing the sizes.
     *
     * @throws DataResourceException If there was a problem while trying to calculate the sizes.
     */
    public long[] getByteSizes(String paths[], Id[] ids, boolean checkReplicatedVolumes)

        throws DataResourceException

    {

        // The same pairing rules apply as for getLastModifiedDates.
        if (ids == null || ids.length <= 0) {
            throw new DataResourceException("A valid id must be supplied to obtain the size.");
        }

        if (paths == null || paths.length <= 0) {
            throw new DataResourceException("At least one path must be provided.");
        }

        if (paths.length != ids.length) {
            throw new DataResourceException("The number of elements in the paths array must match the ids array.");
        }

        long[] res = new long[paths.length];
        for (int z = 0; z < paths.length; z++) {

            String path = paths[z];
            Id id = ids[z];
            // Each size is fetched separately, and the first failure aborts the batch.
            res[z] = getByteSize(path, id, checkReplicatedVolumes);

        }
        return res;

    }

    public String[] getDirectoryNames(String parentDirectory)

        throws DataResourceException

    {

        // Lists directories under the mount plus parentDirectory and returns each name relative to
        // that directory. For example, mount "/vol/files" with parent "a" and entry
        // "/vol/files/a/x/y" gives "x/y". Returns null when nothing is listed.
        String mountName = getExpandedMountName() + "/" + parentDirectory;

        if (mountName != null) {

            String fileNames[] = getFTPEngine().getDirectoryNames(mountName, null, false);
            File fs[] = null;
            if (fileNames != null && fileNames.length > 0) {
                fs = new File[fileNames.length];
                for (int i = 0; i < fileNames.length; i++) {
                    fs[i] = new File(fileNames[i]);
                }
            }

            if (fs != null) {

                String[] names = new String[fs.length];
                // The join separator comes from the leading character of the mount name, or of a
                // parent path that starts with a slash. Any other leading character joins with
                // "/".
                char frontChar = File.separatorChar;
                if (mountName.length() > 0) {
                    frontChar = mountName.charAt(0);
                    if (frontChar == '/' || frontChar == '\\') {
                        // A leading slash is stripped so the mount can be compared with parent
                        // paths that are stripped the same way.
                        mountName = mountName.substring(1);
                    }
                }
                File f = new File(mountName);
                for (int i = 0; i < names.length; i++) {
                    File pf = fs[i];
                    ArrayList ef = new ArrayList();
                    ef.add(pf.getName());
                    // Walks up from each entry, collecting names until the mount directory is
                    // reached. An entry outside the mount keeps every component up to the root.
                    do {
                        pf = pf.getParentFile();
                        if (pf == null) {
                            break;
                        }
                        try {
                            String cp = pf.getPath();
                            if (cp.length() > 0 && (cp.charAt(0) == '/' || cp.charAt(0) == '\\')) {
                                frontChar = cp.charAt(0);
                                // The leading slash is removed so File.equals can match the
                                // stripped mount directory.
                                pf = new File(cp.substring(1));
                            }
                        } catch (ThreadDeath tdd) {
                            throw(tdd);
                        } catch (Throwable ioe) {
                        }
                        if (f.equals(pf)) {
                            break;
                        }
                        ef.add(pf.getName());
                    } while (true);
                    StringBuffer sb = new StringBuffer();
                    // Names were collected leaf first, so they are joined in reverse order.
                    for (int z = ef.size() - 1; z >= 0; z--) {
                        if (sb.length() > 0) {
                            if (frontChar != '\\' && frontChar != '/') {
                                sb.append("/");
                            } else {
                                sb.append(frontChar);
                            }
                        }
                        sb.append(ef.get(z));
                    }
                    names[i] = sb.toString();
                }
                return names;
            }

        }

        return null;

    }

    /**
     * Same as getDirectoryNames but relative to the mount root, using the FTP engine's path
     * listing.
     */
    public String[] getPathNames()

        throws DataResourceException

    {

        String mountName = getExpandedMountName();

        if (mountName != null) {

            String fileNames[] = getFTPEngine().getPathNames(mountName);
            File fs[] = null;
            if (fileNames != null && fileNames.length > 0) {
                fs = new File[fileNames.length];
                for (int i = 0; i < fileNames.length; i++) {
                    fs[i] = new File(fileNames[i]);
                }
            }

            if (fs != null) {

                String[] names = new String[fs.length];
                char frontChar = File.separatorChar;
                if (mountName.length() > 0) {
                    frontChar = mountName.charAt(0);
                    if (frontChar == '/' || frontChar == '\\') {
                        mountName = mountName.substring(1);
                    }
                }
                File f = new File(mountName);
                for (int i = 0; i < names.length; i++) {
                    File pf = fs[i];
                    ArrayList ef = new ArrayList();
                    ef.add(pf.getName());
                    do {
                        pf = pf.getParentFile();
                        if (pf == null) {
                            break;
                        }
                        try {
                            String cp = pf.getPath();
                            if (cp.length() > 0 && (cp.charAt(0) == '/' || cp.charAt(0) == '\\')) {
                                frontChar = cp.charAt(0);
                                pf = new File(cp.substring(1));
                            }
                        } catch (ThreadDeath tdd) {
                            throw(tdd);
                        } catch (Throwable ioe) {
                        }
                        if (f.equals(pf)) {
                            break;
                        }
                        ef.add(pf.getName());
                    } while (true);
                    StringBuffer sb = new StringBuffer();
                    for (int z = ef.size() - 1; z >= 0; z--) {
                        if (sb.length() > 0) {
                            if (frontChar != '\\' && frontChar != '/') {
                                sb.append("/");
                            } else {
                                sb.append(frontChar);
                            }
                        }
                        sb.append(ef.get(z));
                    }
                    names[i] = sb.toString();
                }
                return names;
            }

        }

        return null;

    }

    /**
     * Moves data within the internal storage engine.
     *
     * @param oldPath the old path to the data minus the mount name and id (e.g. test.txt)
     * @param newPath the new path to the data minus the mount name and id (e.g. test.txt)
     * @param id the id of the data to move.
     *
     * @throws com.brivolor.exception.DataResourceException If the data could not be moved.
     */
    public final void moveBytes(String oldPath, String newPath, Id id)

        throws DataResourceException

    {

        String mountName = getExpandedMountName();
        if (mountName == null) {
            throw new DataResourceException("A mount name must be set in the FTPVolumeEngine.");
        }

        try {

            String oldFilePath = getFullPath(oldPath, id);
            String newFilePath = getFullPath(newPath, id);

            // The size of any file already at the destination path is read without replica
            // fallback. Any error counts as size 0, meaning nothing to replace.
            long existingSize = 0;
            try {
                existingSize = getByteSize(newPath, id, false);
            } catch (ThreadDeath tdd) {
                throw tdd;
            } catch (Throwable ex) {
                // ignore.
            }

            FileTransferProtocolEngine ftpe = getFTPEngine();

            // An existing destination is deleted before the move. If that delete fails, the move
            // is not attempted and the source stays where it was.
            if (existingSize > 0) {
                try {
                    ftpe.deleteFile(newFilePath);
                } catch (ThreadDeath tdd) {
                    throw tdd;
                } catch (Throwable deleteError) {
                    throw new DataResourceException("'" + oldFilePath + "' could not be moved to '" + newFilePath + "' because there is already a file with the same name and it couldn't be deleted: " + deleteError.getMessage(), deleteError);
                }
            }

            // The primary volume is moved before the replicas, so a replica failure below leaves
            // this volume already changed.
            ftpe.moveFile(oldFilePath, newFilePath);

            // Replica FriendlyExceptions are ignored. Other replica failures throw only when the
            // abort flag is set; otherwise they are logged and the move counts as successful.
            try {
                super.moveReplicatedBytes(oldPath, newPath, id);
            }
            catch (FriendlyException replicationError) { /* ignore */ }
            catch (ThreadDeath tdd) {
                throw tdd;
            }
            catch (Throwable replicationError) {

                if (getAbortReplicationOnMoveBytesFailure()) {
                    DataResourceException drea =
                        new DataResourceException("moveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " +  replicationError.getMessage(), replicationError);
                    throw drea;
                }
                else {
                    DataResourceException drea =
                        new DataResourceException("moveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Continuing... Replicated volume engine error: " +  replicationError.getMessage(), replicationError);
                    log(drea);
                }
            }
        } catch (DataResourceException dre) { // for the replicated volumes:

            // With the abort flag set, a failure on this volume is rethrown and the replicas are
            // left unchanged.
            if (getAbortReplicationOnMoveBytesFailure()) {
                throw dre;
            }

            // This volume failed, but the replicas are still moved so they stay consistent with
            // each other; the call ends with an exception in every case.
            if (super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    super.moveReplicatedBytes(oldPath, newPath, id);
                }
                catch (ThreadDeath tdd) {
                    // ThreadDeath is logged and then rethrown so the thread can still stop.
                    DataResourceException drea =
                        new DataResourceException("moveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " +  dre.getMessage(), dre);
                    log(drea);
                    throw tdd;
                }
                catch (Throwable ex) {
                    throw new DataResourceException("moveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " +  dre.getMessage(), dre);
                }
                throw new DataResourceException("moveBytes failed for volume engine '" + getName() + "' but succeeded for replicated volume engines. Original error: " + dre.getMessage(), dre);
            }
            throw dre;
        }

    }

    /**
     * Saves the data to the internal storage engine.
     *
     * @param path the path to the data minus the mount name and id (e.g. test.txt)
     * @param id the id of the data
     * @param bytes the bytes representing the data to store. Can be null.
     *
     * @return the number of bytes stored.
     *
     * @throws com.brivolor.exception.DataResourceException If the data could not be stored in the internal storage engine.
     */
    @Override
    public final long saveBytes(String path, Id id, byte[] bytes)

        throws DataResourceException

    {

        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to obtain bytes.");
        }
        try {

            String filePath = getFullPath(path, id);

            FileTransferProtocolEngine ftpe = getFTPEngine();

            long orgSize = 0;
            // The earlier size decides whether a failed upload deletes the file. Any error counts
            // as 0, meaning a new file.
            try {
                orgSize = getByteSize(path, id, false);
            } catch (ThreadDeath tdd) {
                throw tdd;
            } catch (Throwable ex) { }

            // Before the upload a marker file named after the target plus ".writing", holding the
            // current timestamp, is written. It is removed only after the data has been sent, so a
            // leftover marker shows an upload that never finished. If the marker cannot be
            // written, the upload is not attempted.
            String contents = (new TimestampValue(new Timestamp(System.currentTimeMillis()))).toString();

            try {
                ftpe.sendFile(filePath + ".writing", contents.getBytes());
            } catch (ThreadDeath tdd) {
                throw tdd;
            } catch (Throwable ex) {
                throw new DataResourceException("Error in '" + getName() + "' trying to write the temporary file '" + filePath + ".writing" + "': " + ex.getMessage(), ex);
            }

            try {

                InputStream is = null;
                // With no byte array, the data comes from the active thread's input stream. When
                // replicas exist, the stream is first read fully into memory, because a stream can
                // be consumed only once and the same content must go to the replicas. The thread's
                // stream is then cleared because it has been used up.
                if (bytes == null) {

                    ActiveThread at = EngineRegistry.getActiveThread();
                    if (at != null) {
                        is = at.getInputStream();
                        if (super.getReplicatedVolumeEngineCount() > 0) {
                            bytes = ArrayUtility.inputStreamToByteArray(is);
                            at.setInputStream(null);
                        }
                    }
                }
                // Reaching the stream branch means there are no replicas or no active thread; in
                // the latter case the stream is null.
                if (bytes == null) {
                    ftpe.sendFile(filePath, is);
                } else {
                    ftpe.sendFile(filePath, bytes);
                }

                // The marker is removed only after a successful upload. A failure to remove it is
                // just logged, because the data is already stored.
                try {
                    ftpe.deleteFile(filePath + ".writing");
                } catch (ThreadDeath tdd) {
                    throw tdd;
                } catch (Throwable ex) {
                    log(ex.getMessage(), "warning");
                }

            } catch (ThreadDeath tdd) {
                throw tdd;
            } catch (Throwable ex) {
                // A target that was empty or missing before the upload (size 0) is deleted so no
                // partial file is left. A target that held data is left in place, and the error
                // reports its earlier size because its contents are now uncertain.
                if (orgSize <= 0) {
                    try {
                        ftpe.deleteFile(filePath);
                    } catch (Throwable deleteError) {
                    }
                    throw new DataResourceException(ex.getMessage(), ex);
                } else {
                    DataResourceException drea =
                        new DataResourceException("An error occurred trying to upload with '" + getName() + "' to '" + filePath + "' for '" + id + "'. The file may be corrupt. It was " + String.valueOf(orgSize) + " bytes before the upload began.", ex);
                    throw drea;
                }
            }

            // Replicas get the same bytes; with streamed input and replicas, the bytes were
            // buffered above for this purpose.
            if (super.getReplicatedVolumeEngineCount() > 0) {

                try {
                    super.saveReplicatedBytes(path, id, bytes);

                } catch (FriendlyException replicationError) { /* ignore */ }
                catch (ThreadDeath tdd) {
                    throw tdd;
                } catch (Throwable replicationError) {

                    // With the abort flag set, a replica failure fails the call even though this
                    // volume already holds the data.
                    if (getAbortReplicationOnSaveBytesFailure()) {
                        DataResourceException drea =
                            new DataResourceException("saveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " +  replicationError.getMessage(), replicationError);
                        throw drea;
                    }
                    else {
                        DataResourceException drea =
                            new DataResourceException("saveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Continuing... Replicated volume engine error: " +  replicationError.getMessage(), replicationError);
                        log(drea);
                    }
                }
            }

            // The count comes from the array when there is one; a streamed upload has no known
            // length, so the size is read back from the server.
            if (bytes != null) {
                return bytes.length;
            }

            return getByteSize(path, id, false);

        } catch (DataResourceException dre) { // for the replicated volumes:

            // With the abort flag set, a failure on this volume is rethrown without touching the
            // replicas.
            if (getAbortReplicationOnSaveBytesFailure()) {
                throw dre;
            }

            // This volume failed but replicas exist, so the data is still saved to them; the call
            // fails either way.
            if (super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    super.saveReplicatedBytes(path, id, bytes);
                }
                catch (ThreadDeath tdd) {
                    DataResourceException drea =
                        new DataResourceException("saveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " +  dre.getMessage(), dre);
                    log(drea);
                    throw tdd;
                }
                catch (Throwable ex) {
                    throw new DataResourceException("saveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " +  dre.getMessage(), dre);
                }
                throw new DataResourceException("saveBytes failed for volume engine '" + getName() + "' but succeeded for replicated volume engines. Original error: " + dre.getMessage(), dre);
            }
            throw dre;
        }

    }

    public final String deleteBytes(String path, Id id)

        throws DataResourceException

    {

        return deleteBytes(path, id, false);

    }

    public final String deleteBytes(String path, Id id, boolean removeEmptyParent)

        throws DataResourceException

    {

        return deleteBytes(path, id, removeEmptyParent, false);

    }

    public final String deleteBytes(String path, Id id, boolean removeEmptyParent, boolean shred)

        throws DataResourceException

    {

        return deleteBytes(path, id, removeEmptyParent, shred, true);

    }

    protected final String deleteBytes(String path, Id id, boolean removeEmptyParent, boolean shred, boolean deleteWriting)

        throws DataResourceException

    {

        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to delete the bytes.");
        }

        try {

            String filePath = getFullPath(path, id);

            // When deletes are ignored, nothing is removed on this volume or its replicas, and the
            // computed path is still returned.
            if (getIgnoreDeletes() == true) {
                return filePath;
            }

            FileTransferProtocolEngine ftpe = getFTPEngine();

            try {
                ftpe.deleteFile(filePath);
            } catch (ThreadDeath tdd) {
                throw tdd;
            } catch (Throwable deleteError) {

                // Unless the message contains "no such file", the id is queued for a later delete
                // and a ".deleted" stub is written. The call then throws whether or not the stub
                // could be created.
                String msg = deleteError.getMessage();
                if (msg == null || msg.toLowerCase().indexOf("no such file") < 0) {

                    VolumeEngine.addToDeleteQueue(this, path, id);

                    String contents = (new TimestampValue(new Timestamp(System.currentTimeMillis()))).toString();

                    // A path already ending in ".deleted" gets no stub of its own, and the method
                    // carries on as if the delete had succeeded.
                    if (!filePath.endsWith(".deleted")) {
                        try {
                            ftpe.sendFile(filePath + ".deleted", contents.getBytes());
                        } catch (ThreadDeath tdd) {
                            throw tdd;
                        } catch (Throwable stubError) {
                            throw new DataResourceException("'" + getName(false) + "' could not delete '" + filePath + "' or create a '.deleted' stub: " + deleteError.getMessage(), deleteError);
                        }

                        throw new DataResourceException("'" + getName(false) + "' could not delete '" + filePath + "' but a '.delete' stub was created so it will be deleted later.  Original error message: " + deleteError.getMessage(), deleteError);
                    }
                }
            }

            // Leftover ".writing" and ".deleted" markers are removed as well. Errors are ignored
            // because the markers usually do not exist.
            if (deleteWriting) {
                try {
                    ftpe.deleteFile(filePath + ".writing");
                } catch (ThreadDeath tdd) {
                    throw tdd;
                } catch (Throwable ex) { }
                try {
                    ftpe.deleteFile(filePath + ".deleted");
                } catch (ThreadDeath tdd) {
                    throw tdd;
                } catch (Throwable ex) { }
            }


            // The parent directory path is changed to forward slashes for the FTP server. A failed
            // removal is only logged and does not fail the delete.
            if (removeEmptyParent) {
                try {
                    File dir = new File(filePath);
                    String parDir = dir.getParent();
                    parDir = StringValue.replaceAll(parDir, "\\", "/");
                    parDir = StringValue.replaceAll(parDir, "//", "/");
                    ftpe.removeDirectory(parDir);
                } catch (ThreadDeath tdd) {
                    throw tdd;
                } catch (Throwable ex) {
                    log(ex, "warning");
                }
            }

            // Replica deletion follows the same rules as in moveBytes: FriendlyException is
            // ignored, and other errors throw only with the abort flag set.
            try {
                super.deleteReplicatedBytes(path, id, removeEmptyParent, shred);
            }
            catch (FriendlyException replicationError) { /* ignore */ }
            catch (ThreadDeath tdd) {
                throw tdd;
            }
            catch (Throwable replicationError) {

                if (getAbortReplicationOnDeleteBytesFailure()) {
                    DataResourceException drea =
                        new DataResourceException("deleteBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " +  replicationError.getMessage(), replicationError);
                    throw drea;
                }
                else {
                    DataResourceException drea =
                        new DataResourceException("deleteBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Continuing... Replicated volume engine error: " +  replicationError.getMessage(), replicationError);
                    log(drea);
                }
            }

            return filePath;

        } catch (DataResourceException dre) { // for the replicated volumes:

            // With the abort flag set, this volume's failure is rethrown and the replicas keep
            // their copies.
            if (getAbortReplicationOnDeleteBytesFailure()) {
                throw dre;
            }

            if (super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    super.deleteReplicatedBytes(path, id, removeEmptyParent, shred);
                }
                catch (ThreadDeath tdd) {
                    DataResourceException drea =
                        new DataResourceException("deleteBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " +  dre.getMessage(), dre);
                    log(drea);
                    throw tdd;
                }
                catch (Throwable ex) {
                    throw new DataResourceException("deleteBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " +  dre.getMessage(), dre);
                }
                throw new DataResourceException("deleteBytes failed for volume engine '" + getName() + "' but succeeded for replicated volume engines. Original error: " + dre.getMessage(), dre);
            }
            throw dre;
        }

    }

    /**
     * Builds mount + "/" + path + "/" + id with all separators turned into "/" and doubled slashes
     * collapsed. For example, mount "vol/files", path "a\\b" and id "42" give "vol/files/a/b/42".
     * With a null path the result is "vol/files/42".
     */
    public final String getFullPath(String path, Id id)

        throws DataResourceException

    {

        if (id == null) {
            throw new DataResourceException("A valid id must be supplied.");
        }

        String mountName = getExpandedMountName();
        if (mountName == null) {
            throw new DataResourceException("A mount name must be set in the FTPVolumeEngine.");
        }
        if (path == null) {
            path = "";
        }
        String idString = id.toString();
        String filePath = mountName + "/" + path;
        // An id whose text is empty adds no final segment, so the path ends at the directory.
        if (idString.length() > 0) {
            filePath += "/" + id.toString();
        }

        // Backslashes are collapsed and turned into forward slashes before the doubled slashes are
        // reduced, so mixed separators end up as single "/".
        filePath = StringValue.replaceAll(filePath, "\\\\", "\\");
        filePath = StringValue.replaceAll(filePath, "\\", "/");
        filePath = StringValue.replaceAll(filePath, "//", "/");

        return filePath;

    }

    /**
     * Default settings: a reload interval of 30000, and a mount of "<last part of name>/files"
     * when an XML engine is present, otherwise a fixed default mount.
     */
    protected EngineInitializer getDefaultEngineInitializer(String name)

        throws InitializeException

    {

        FTPVolumeEngineInitializer nei = new FTPVolumeEngineInitializer(name);
        nei.setInitializerReloadInterval(30000);
        if (xmlEngine != null) {
            nei.setMountName(new File(name).getName() + "/" + "files");
        } else {
            nei.setMountName("FTP HTTP Default Volume Engine/files");
        }
        return nei;

    }

    /**
     * The default initializer encoded as XML, or null if it cannot be built.
     */
    public static String getStaticInitializerString()
    {

        try {
            EngineInitializer ei = null;
            ei = ( (new FTPVolumeEngine()).getDefaultEngineInitializer() );
            return XMLUtility.encode(ei);
        } catch (BaseException ie) {
            return null;
        }

    }

    /**
     * Always licensed.
     */
    public boolean isLicensed()

        throws InitializeException

    {

        return true;

    }

    /**
     * Remote space is not queried; unlimited space is reported.
     */
    public long getFreeSpace()

    {

        return Long.MAX_VALUE;

    }

    /**
     * Total space is reported as unlimited as well.
     */
    public long getTotalSpace()

    {

        return Long.MAX_VALUE;

    }

}
