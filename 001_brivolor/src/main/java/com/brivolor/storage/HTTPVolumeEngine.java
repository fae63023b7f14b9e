package com.brivolor.storage;

import com.brivolor.data.Id;
import com.brivolor.data.StringId;
import com.brivolor.data.StringValue;
import com.brivolor.data.TimestampValue;
import com.brivolor.distributed.HyperTextTransferProtocolEngine;
import com.brivolor.distributed.NetworkEngineInitializer;
import com.brivolor.email.Base64Utility;
import com.brivolor.engine.ActiveThread;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.EncryptionUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * <code>HTTPVolumeEngine</code> behaves much like a
 * <code>FTPHTTPVolumeEngine</code>. However, this engine is designed to transfer or
 * download bytes to and from <code>Brivolor</code> servers using the <code>FileServlet</code> servlet. This servlet allows
 * each server participating in a ring to communicate with each other quickly and
 * efficiently over HTTP or HTTPS.
 * It is constructed with an <code>Id</code> that represents the
 * name of the object. This name is the full path relative to a root
 * directory. The root directory and name form a full path. This volume engine
 * sends/receives files inside of the Brivolor Data Centre Client Server
 * environment through an HTTP servlet.
 *
 * @see  Thread
 * @see  VolumeEngine
 * @see  StorageEngine
 */
public class HTTPVolumeEngine extends VolumeEngine {

    /**
     * The name of this class used in multiple locations.
     */
    public final static transient String DEFAULT_NAME = "HTTP Volume Engine";

    /**
     * Constructs a default <code>HTTPVolumeEngine</code>.
     */
    public HTTPVolumeEngine() {
    }

    /**
     * Constructs an <code>HTTPVolumeEngine</code> with the specified name.
     *
     * @param name  The name of the engine instance.
     * @throws InitializeException  If there is a problem initializing the engine.
     */
    public HTTPVolumeEngine(String name) throws InitializeException {
        super(name);
    }

    /**
     * Creates an instance of an <code>HTTPVolumeEngine</code> using the supplied parameters.
     * This provides a method to create an engine from data stored in the database or XML.
     *
     * @param name  The name of the engine instance.
     * @param xmlString  The XML data for the engine.
     * @throws InitializeException  If there is a problem initializing the engine.
     */
    public HTTPVolumeEngine(String name, String xmlString)
            throws InitializeException {
        super(name, xmlString);
    }

    /**
     * Creates an instance of an <code>HTTPVolumeEngine</code> using the supplied parameters. This
     * provides a method to create an engine from data stored in the database
     * or XML.
     *
     * @param name  The name of the engine instance.
     * @param dei  The initializer for the engine.
     * @throws InitializeException  If there is a problem initializing the engine.
     */
    public HTTPVolumeEngine(String name, NetworkEngineInitializer dei)
            throws InitializeException {
        super(name, dei);
    }

    /** {@inheritDoc} */
    protected void initializeCallback() throws InitializeException {
        if (getMountName() == null) {
            setMountName(getName() + "/" + "files");
            try {
                saveProperties();
            } catch (DataResourceException dre) {
                throw new InitializeException(dre.getMessage(), dre);
            }
        }
        super.initializeCallback();
    }

    /**
     * Gets HTTP engine name.
     *
     * @return the HTTP engine name
     */
    public String getHTTPEngineName() {
        return ((HTTPVolumeEngineInitializer) getProperties()).getHTTPEngineName();
    }

    /**
     * Sets max post size for the posted byte array. This is used to determine
     * when a file will be sent in chunks over HTTP.
     *
     * @param value  The max size (i.e. bytes) of the posted byte array.
     */
    public void setMaxPostSize(int value) {
        ((HTTPVolumeEngineInitializer) getProperties()).setMaxPostSize(value);
    }

    /**
     * Gets max post size. This is used when chunking the byte array sent
     * or received.
     *
     * @return  The value of the max post size in bytes.
     */
    public int getMaxPostSize() {
        return ((HTTPVolumeEngineInitializer) getProperties()).getMaxPostSize();
    }

    /**
     * Gets all of the bytes and returns them or <code>null</code> if no bytes are
     * stored under the id.
     *
     * @param id  The id of the object.
     * @return  The bytes stored under the id.
     * @throws DataResourceException  If the bytes cannot be retrieved.
     */
    public final byte[] getBytes(String path, Id id)
            throws DataResourceException {
        return getBytes(path, id, 0);
    }

    /**
     * Gets some of the bytes and returns them or <code>null</code> if
     * no bytes are stored under the id.
     *
     * @param id  				The id of the object.
     * @param maxBytesToRead	The maximum number of bytes to read.
     * @return  The bytes stored under the id.
     * @throws DataResourceException  If the bytes cannot be retrieved.
     */
    public byte[] getBytes(String path, Id id, long maxBytesToRead)
            throws DataResourceException {
        return getBytes(path, id, maxBytesToRead, 0);
    }

    /**
     * Gets some or all of the bytes and returns them or <code>null</code> if
     * no bytes are stored under the id.
     *
     * @param id  				The id of the object.
     * @param maxBytesToRead	The maximum number of bytes to read. If the value is 0 then the entire file for the id will be read.
     * @param index	Start reading the file from this byte.
     * @return  The bytes stored under the id.
     * @throws DataResourceException  If the bytes cannot be retrieved.
     */
    public byte[] getBytes(String path, Id id, long maxBytesToRead, long index)
            throws DataResourceException {
        return getBytes(path, id, maxBytesToRead, index, true);
    }

    /** {@inheritDoc} */
    public byte[] getBytes(String path, Id id, long maxBytesToRead, long index,
            boolean checkReplicatedVolumes)
            throws DataResourceException {
        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to obtain bytes.");
        }
        byte bytes[] = null;
        OutputStream os = null;
        try {
            String filePath = getFullPath(path, id);
            HyperTextTransferProtocolEngine he = getHTTPEngine();
            try {
                ActiveThread at = EngineRegistry.getActiveThread();
                if (at != null) {
                    os = at.getOutputStream();
                }
                String parnames[] = {"loginId",
                    "password",
                    "operation",
                    "fileName",
                    "maxBytesToRead"};
                String pwd = he.getDecryptedPassword();
                pwd = EncryptionUtility.encryptStringXORAsString(pwd);
                String values[] = {he.getLoginId(),
                    pwd,
                    "getFileFromFileSystem",
                    filePath,
                    String.valueOf(maxBytesToRead)};
                String values2[] = {he.getLoginId(),
                    pwd,
                    "getFileFromFileSystemByIndex",
                    filePath,
                    String.valueOf(maxBytesToRead),
                    String.valueOf(index)};
                String parnames2[] = {"loginId",
                    "password",
                    "operation",
                    "fileName",
                    "maxBytesToRead",
                    "index"};
                String valsToUse[] = values;
                String namesToUse[] = parnames;
                if (index > 0) {
                    valsToUse = values2;
                    namesToUse = parnames2;
                }
                if (os == null) {
                    bytes = getHTTPEngine().doPost(he.getLoginId(),
                            pwd,
                            namesToUse,
                            valsToUse);

                    if (bytes != null && bytes.length > 0) {
                        int max = 35;
                        if (bytes != null && bytes.length < max) {
                            max = bytes.length;
                        }
                        byte errorCheck[] = new byte[max];
                        for (int i = 0; i < max; i++) {
                            errorCheck[i] = bytes[i];
                        }
                        String val = new String(errorCheck);
                        DataResourceException dre = checkForException(val);
                        if (dre != null) {
                            val = new String(bytes);
                            dre = checkForException(val);
                            throw dre;
                        }
                    } else {
                        return null;
                    }
                } else {
                    getHTTPEngine().doPostOutputStream(namesToUse, valsToUse, os);
                    if (os instanceof ByteArrayOutputStream) {
                        bytes = ((ByteArrayOutputStream) os).toByteArray();

                        int max = 35;
                        if (bytes != null && bytes.length < max) {
                            max = bytes.length;
                        }
                        byte errorCheck[] = new byte[max];
                        for (int i = 0; i < max; i++) {
                            errorCheck[i] = bytes[i];
                        }
                        String val = new String(errorCheck);
                        DataResourceException dre = checkForException(val);
                        if (dre != null) {
                            val = new String(bytes);
                            dre = checkForException(val);
                            throw dre;
                        }
                    }
                }
            } catch (DataResourceException dre) {
                throw new DataResourceException("Error while trying to download the file '" + filePath + "': " + dre.getMessage(), dre);
            }
            if (bytes != null && bytes.length > 10) {
                String s = null;
                if (bytes.length < 100) {
                    s = new String(bytes);
                } else {
                    byte nb[] = new byte[50];
                    for (int i = 0; i < 50; i++) {
                        nb[i] = bytes[i];
                    }
                    s = new String(nb);
                }
                s = s.toLowerCase();
                if (s.indexOf("400 bad request") >= 0) {
                    throw new DataResourceException("Error while trying to download the file '" + filePath + "': 400 Bad Request.");
                }
            }
            return bytes;
        } catch (DataResourceException dre) {
            if (os != null) {
                String msg = BaseException.getStringFromThrowable(dre);
                if (msg != null && msg.indexOf("ClientAbortException") >= 0) {
                    throw dre;
                } else {
                    if (msg.indexOf("Connection reset by peer") >= 0) {
                        throw dre;
                    }
                }
            }
            if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    return super.getReplicatedBytes(path, id, maxBytesToRead, index);
                } catch (ThreadDeath td) {
                    throw td;
                } catch (Throwable tv) {
                    throw dre;
                }
            }
            throw dre;
        }
    }

    /**
     * Gets the input stream. If the input stream cannot be returned then an exception is thrown.
     *
     * @param path  The file directory
     * @param id  The file name
     * @param checkReplicatedVolumes  A value of <code>true</code> if the replicated volumes should be used.
     * @return  The input stream
     * @throws DataResourceException  An error trying to retrieve the input stream
     */
    public InputStream getInputStream(String path, Id id, boolean checkReplicatedVolumes) throws DataResourceException {
        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to obtain an input stream.");
        }
        try {
            String filePath = getFullPath(path, id);
            HyperTextTransferProtocolEngine he = getHTTPEngine();
            try {
                String parnames[] = {"loginId",
                    "password",
                    "operation",
                    "fileName",
                    "maxBytesToRead"};
                String pwd = he.getDecryptedPassword();
                pwd = EncryptionUtility.encryptStringXORAsString(pwd);
                String values[] = {he.getLoginId(),
                    pwd,
                    "getFileFromFileSystem",
                    filePath,
                    String.valueOf(0)};
                return getHTTPEngine().doPostAsInputStream(parnames, values);
            } catch (DataResourceException dre) {
                throw new DataResourceException("Error while trying to get the input stream to '" + filePath + "': " + dre.getMessage(), dre);
            }
        } catch (DataResourceException dre) {
            if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    return super.getReplicatedInputStream(path, id);
                } catch (ThreadDeath td) {
                    throw td;
                } catch (Throwable tv) {
                    throw dre;
                }
            }
            throw dre;
        }
    }

    /**
     * Gets http engine.  Tries to retrieve the http engine from the engine registry.  If it does not exist within the engine registry then it tries to create a new engine.
     *
     * @return  Returns the http engine.
     * @throws DataResourceException  If the http engine can not be returned.
     */
    private HyperTextTransferProtocolEngine getHTTPEngine()
            throws DataResourceException {
        String hn = getHTTPEngineName();
        HyperTextTransferProtocolEngine he = (HyperTextTransferProtocolEngine) EngineRegistry.getEngine(hn);
        if (he == null) {
            try {
                he = new HyperTextTransferProtocolEngine(hn);
            } catch (InitializeException ie) {
                throw new DataResourceException(ie.getMessage(), ie);
            }
        }
        return he;
    }

    /** {@inheritDoc} */
    public TimestampValue getLastModifiedDate(String path, Id id)
            throws DataResourceException {
        return getLastModifiedDate(path, id, true);
    }

    /** {@inheritDoc} */
    public TimestampValue getLastModifiedDate(String path, Id id, boolean checkReplicatedVolumes)
            throws DataResourceException {
        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to obtain the size.");
        }
        try {
            TimestampValue tv = getLastModifiedDateServlet(path, id);
            if (tv != null) {
                return tv;
            }
        } catch (Throwable tb) {
        }
        try {
            String filePath = getFullPath(path, id);
            HyperTextTransferProtocolEngine he = getHTTPEngine();
            long date = he.getFileDate(filePath);
            return new TimestampValue(new Timestamp(date));
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable dre) {
            if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    return super.getReplicatedLastModifiedDate(path, id);
                } catch (ThreadDeath td) {
                    throw td;
                } catch (Throwable tv) {
                    throw new DataResourceException(dre.getMessage(), dre);
                }

            } else {
                String m = dre.getMessage();
                if (m != null && m.toLowerCase().indexOf("404 - not found") >= 0) {
                    return null;
                } else {
                    throw new DataResourceException(dre.getMessage(), dre);
                }

            }
        }
    }

    /** {@inheritDoc} */
    public TimestampValue[] getLastModifiedDates(String path[], Id id[], boolean checkReplicatedVolumes)
            throws DataResourceException {
        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to obtain the size.");
        }
        try {
            TimestampValue tv[] = getLastModifiedDatesServlet(path, id);
            if (tv != null) {
                return tv;
            }
        } catch (Throwable tb) {
        }
        TimestampValue tv[] = new TimestampValue[path.length];
        for (int z = 0; z < path.length; z++) {
            tv[z] = getLastModifiedDate(path[z], id[z]);
        }
        return tv;
    }

    /**
     * Gets last modified date servlet. This takes the uploaded directory on the server
     * and uses it to extract the last modified date.
     *
     * @param path  The path or directory for the file.
     * @param id  The file name.
     * @return  The last modified date.
     * @throws DataResourceException  If date cannot be extracted.
     */
    private TimestampValue getLastModifiedDateServlet(String path, Id id)
            throws DataResourceException {
        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to obtain the size.");
        }
        try {
            String filePath = getFullPath(path, id);
            HyperTextTransferProtocolEngine he = getHTTPEngine();
            String parnames[] = {"loginId",
                "password",
                "operation",
                "fileName"};
            String pwd = he.getDecryptedPassword();
            pwd = EncryptionUtility.encryptStringXORAsString(pwd);
            String values[] = {he.getLoginId(),
                pwd,
                "getFileLastModifiedDateFromFileSystem",
                filePath};
            byte results[] = getHTTPEngine().doPost(he.getLoginId(),
                    pwd,
                    parnames,
                    values);
            String val = new String(results);
            DataResourceException dre = checkForException(val);
            if (dre != null) {
                throw dre;
            }
            long date = Long.valueOf(val).longValue();
            return new TimestampValue(new Timestamp(date));
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable dre) {
            String m = dre.getMessage();
            if (m != null && m.toLowerCase().indexOf("404 - not found") >= 0) {
                return null;
            } else {
                throw new DataResourceException(dre.getMessage(), dre);
            }

        }
    }

    /**
     * Gets last modified dates servlet.
     *
     * @param paths  The file directories
     * @param ids  The file names
     * @return  The last modified dates
     * @throws DataResourceException  An error trying to retrieve the last modified dates
     */
    private TimestampValue[] getLastModifiedDatesServlet(String paths[], Id ids[])
            throws DataResourceException {
        if (ids == null || ids.length <= 0) {
            throw new DataResourceException("A valid id must be supplied to obtain the size.");
        }
        if (paths == null || paths.length <= 0) {
            throw new DataResourceException("At least one path must be provided.");
        }
        if (paths.length != ids.length) {
            throw new DataResourceException("The number of elements in the paths array must match the ids array.");
        }
        TimestampValue res[] = new TimestampValue[paths.length];
        StringBuilder fz = new StringBuilder();
        for (int z = 0; z < paths.length; z++) {
            String path = paths[z];
            Id id = ids[z];
            String filePath = getFullPath(path, id);
            if (z > 0) {
                fz.append("§");
            }
            fz.append(filePath);
        }
        try {
            HyperTextTransferProtocolEngine he = getHTTPEngine();
            String parnames[] = {"loginId",
                "password",
                "operation",
                "fileName"};
            String pwd = he.getDecryptedPassword();
            pwd = EncryptionUtility.encryptStringXORAsString(pwd);
            String values[] = {he.getLoginId(),
                pwd,
                "getFilesLastModifiedDateFromFileSystem",
                fz.toString()};
            byte results[] = getHTTPEngine().doPost(he.getLoginId(),
                    pwd,
                    parnames,
                    values);
            String val = new String(results);
            DataResourceException dre = checkForException(val);
            if (dre != null) {
                throw dre;
            }
            String subs[] = StringValue.splitIntoSubstrings(val, "§");
            if (subs != null && subs.length > 0) {
                if (subs.length != paths.length) {
                    throw new DataResourceException("The number of elements in the paths array did not match the number of results returned by the server.");
                }
                for (int z = 0; z < subs.length; z++) {
                    long l = Long.valueOf(subs[z]).longValue();
                    if (l < 0) {
                        res[z] = null;
                    } else {
                        res[z] = new TimestampValue(new Timestamp(l));
                    }
                }
            }
            return res;
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable dre) {
            String m = dre.getMessage();
            if (m != null && m.toLowerCase().indexOf("404 - not found") >= 0) {
                return null;
            } else {
                throw new DataResourceException(dre.getMessage(), dre);
            }

        }
    }

    /**
     * Gets the size of the bytes or <code>0</code>
     * if no bytes are stored under the id.
     *
     * @param id  The id of the object.
     * @return  The number of bytes.
     * @throws DataResourceException  If size of bytes cannot be retrieved.
     */
    public final long getByteSize(String path, Id id)
            throws DataResourceException {
        return getByteSize(path, id, true);
    }

    /** {@inheritDoc} */
    public final long getByteSize(String path, Id id, boolean checkReplicatedVolumes)
            throws DataResourceException {
        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to obtain the size.");
        }
        try {
            String filePath = getFullPath(path, id);
            HyperTextTransferProtocolEngine he = getHTTPEngine();
            String parnames[] = {"loginId",
                "password",
                "operation",
                "fileName"};
            String pwd = he.getDecryptedPassword();
            pwd = EncryptionUtility.encryptStringXORAsString(pwd);
            String values[] = {he.getLoginId(),
                pwd,
                "getFileSizeFromFileSystem",
                filePath};
            byte results[] = getHTTPEngine().doPost(he.getLoginId(),
                    pwd,
                    parnames,
                    values);
            String val = new String(results);
            DataResourceException dre = checkForException(val);
            if (dre == null) {
                return Long.valueOf(val).longValue();
            } else {
                if (val.toLowerCase().indexOf("does not exist") >= 0) {
                    if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
                        try {
                            return super.getReplicatedByteSize(path, id);
                        } catch (ThreadDeath td) {
                            throw td;
                        } catch (Throwable tv) {
                            return 0; //File is not there so return zero.
                        }
                    }
                    return 0;
                } else {
                    throw dre;
                }
            }
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable dre) {
            if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    return super.getReplicatedByteSize(path, id);
                } catch (ThreadDeath td) {
                    throw td;
                } catch (Throwable tv) {
                    throw new DataResourceException(dre.getMessage(), dre);
                }

            } else {
                String m = dre.getMessage();
                if (m != null && m.toLowerCase().indexOf("404 - not found") >= 0) {
                    return 0;
                } else {
                    throw new DataResourceException(dre.getMessage(), dre);
                }

            }
        }
    }

    /** {@inheritDoc} */
    public long[] getByteSizes(String paths[], Id ids[], boolean checkReplicatedVolumes)
            throws DataResourceException {
        if (ids == null || ids.length <= 0) {
            throw new DataResourceException("A valid id must be supplied to obtain the size.");
        }
        if (paths == null || paths.length <= 0) {
            throw new DataResourceException("At least one path must be provided.");
        }
        if (paths.length != ids.length) {
            throw new DataResourceException("The number of elements in the paths array must match the ids array.");
        }
        long res[] = new long[paths.length];
        StringBuilder fz = new StringBuilder();
        for (int z = 0; z < paths.length; z++) {
            String path = paths[z];
            Id id = ids[z];
            String filePath = getFullPath(path, id);
            if (z > 0) {
                fz.append("§");
            }
            fz.append(filePath);
        }
        String filePath = fz.toString();
        try {
            HyperTextTransferProtocolEngine he = getHTTPEngine();
            String parnames[] = {"loginId",
                "password",
                "operation",
                "fileName"};
            String pwd = he.getDecryptedPassword();
            pwd = EncryptionUtility.encryptStringXORAsString(pwd);
            String values[] = {he.getLoginId(),
                pwd,
                "getFileSizesFromFileSystem",
                filePath};
            byte results[] = getHTTPEngine().doPost(he.getLoginId(),
                    pwd,
                    parnames,
                    values);
            String val = new String(results);
            DataResourceException dre = checkForException(val);
            if (dre != null) {
                throw dre;
            }
            String dels[] = {"Â", "§"};
            String subs[] = StringValue.splitIntoSubstrings(val, dels);
            if (subs != null && subs.length > 0) {
                if (subs.length != paths.length) {
                    throw new DataResourceException("The number of elements in the paths array did not match the number of results returned by the server.");
                }
                for (int z = 0; z < subs.length; z++) {
                    res[z] = Long.valueOf(subs[z]).longValue();
                    if (res[z] < 0) {
                        if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
                            try {
                                res[z] = super.getReplicatedByteSize(paths[z], ids[z]);
                            } catch (ThreadDeath td) {
                                throw td;
                            } catch (Throwable tv) {
                                res[z] = 0L; //File is not there so return zero.
                            }
                        } else {
                            res[z] = 0L; //File is not there so return zero.
                        }
                    }
                }
            }
            return res;
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable dre) {
            if (checkReplicatedVolumes && super.getReplicatedVolumeEngineCount() > 0) {
                for (int z = 0; z < paths.length; z++) {
                    String path = paths[z];
                    Id id = ids[z];
                    try {
                        res[z] = super.getReplicatedByteSize(path, id);
                    } catch (ThreadDeath td) {
                        throw td;
                    } catch (Throwable tv) {
                        throw new DataResourceException(dre.getMessage(), dre);
                    }
                }
            } else {
                throw new DataResourceException(dre.getMessage(), dre);
            }
        }
        return res;
    }

    /** {@inheritDoc} */
    public String[] getDirectoryNames(String parentDirectory)
            throws DataResourceException {
        return getDirectoryNames(parentDirectory, false);
    }

    /** {@inheritDoc} */
    public String[] getDirectoryNames(String parentDirectory, boolean recurse)
            throws DataResourceException {
        String mountName = getExpandedMountName();
        if (!parentDirectory.equals(".")) {
            if (parentDirectory.equals("..")) {
                throw new DataResourceException("The '..' notation cannot be used to get directory names remotely.");
            }
            mountName += "/" + parentDirectory;
        }
        if (mountName != null) {
            HyperTextTransferProtocolEngine he = getHTTPEngine();
            String parnames[] = {"loginId",
                "password",
                "operation",
                "remoteDirectory",
                "recurse"};
            String pwd = he.getDecryptedPassword();
            pwd = EncryptionUtility.encryptStringXORAsString(pwd);
            String values[] = {he.getLoginId(),
                pwd,
                "getDirectoryNames",
                mountName,
                String.valueOf(recurse)};
            byte results[] = getHTTPEngine().doPost(he.getLoginId(),
                    pwd,
                    parnames,
                    values);
            String val = new String(results);
            DataResourceException dre = checkForException(val);
            if (dre != null) {
                throw dre;
            }
            String fileNames[] = StringValue.splitIntoSubstrings(val, "|");
            File fs[] = null;
            if (fileNames != null && fileNames.length > 0) {
                fs = new File[fileNames.length];
                for (int j = 0; j < fileNames.length; j++) {
                    fs[j] = new File(fileNames[j]);
                }
            }
            if (fs != null) {
                String names[] = new String[fs.length];
                char frontChar = File.separatorChar; //Usually a ‘/’ or ‘\’ character.
                String cp;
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
                    l1:
                    while (true) {
                        pf = pf.getParentFile();
                        if (pf == null) {
                            break;
                        }
                        try {
                            cp = pf.getPath();
                            if (cp.length() > 0) {
                                if (cp.charAt(0) == '/' || cp.charAt(0) == '\\') {
                                    frontChar = cp.charAt(0);
                                    pf = new File(cp.substring(1));
                                }
                            }
                        } catch (ThreadDeath td) {
                            throw td;
                        } catch (Throwable ioe) {
                        }
                        if (f.equals(pf)) {
                            break l1;
                        }
                        ef.add(pf.getName());
                    }
                    StringBuffer sb = new StringBuffer();
                    for (int z = ef.size() - 1; z >= 0; z--) {
                        if (sb.length() > 0) {
                            if (frontChar == '\\' || frontChar == '/') {
                                sb.append(frontChar);
                            } else {
                                sb.append("/");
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
     * Gets all of the pathnames stored within the volume.
     * This includes files only and ignores directories and sub-directories.
     *
     * @return  All of the file pathnames in the volume or <code>null</code> if no files exist.
     * @throws DataResourceException  If there is a problem getting the pathnames.
     */
    public String[] getPathNames() throws DataResourceException {
        String mountName = getExpandedMountName();
        if (mountName != null) {
            HyperTextTransferProtocolEngine he = getHTTPEngine();
            String parnames[] = {"loginId",
                "password",
                "operation",
                "remoteDirectory",
                "recurse"};
            String pwd = he.getDecryptedPassword();
            pwd = EncryptionUtility.encryptStringXORAsString(pwd);
            String values[] = {he.getLoginId(),
                pwd,
                "getFilePathNames",
                mountName,
                "true"};
            byte results[] = getHTTPEngine().doPost(he.getLoginId(),
                    pwd,
                    parnames,
                    values);
            String val = new String(results);
            DataResourceException dre = checkForException(val);
            if (dre != null) {
                throw dre;
            }
            String fileNames[] = StringValue.splitIntoSubstrings(val, "|");
            File fs[] = null;
            if (fileNames != null && fileNames.length > 0) {
                fs = new File[fileNames.length];
                for (int j = 0; j < fileNames.length; j++) {
                    fs[j] = new File(fileNames[j]);
                }
            }
            if (fs != null) {
                String names[] = new String[fs.length];
                char frontChar = File.separatorChar; //Usually a ‘/’ or ‘\’ character.
                String cp;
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
                    l1:
                    while (true) {
                        pf = pf.getParentFile();
                        if (pf == null) {
                            break;
                        }
                        try {
                            cp = pf.getPath();
                            if (cp.length() > 0) {
                                if (cp.charAt(0) == '/' || cp.charAt(0) == '\\') {
                                    frontChar = cp.charAt(0);
                                    pf = new File(cp.substring(1));
                                }
                            }
                        } catch (ThreadDeath td) {
                            throw td;
                        } catch (Throwable ioe) {
                        }
                        if (f.equals(pf)) {
                            break l1;
                        }
                        ef.add(pf.getName());
                    }
                    StringBuffer sb = new StringBuffer();
                    for (int z = ef.size() - 1; z >= 0; z--) {
                        if (sb.length() > 0) {
                            if (frontChar == '\\' || frontChar == '/') {
                                sb.append(frontChar);
                            } else {
                                sb.append("/");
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
     * Moves the bytes from one directory to another within the mount.
     *
     * @param oldPath  The old directory name.
     * @param newPath  The new directory name.
     * @param id  Id of the object.
     * @throws DataResourceException  If the file cannot be moved.
     */
    public final void moveBytes(String oldPath, String newPath, Id id)
            throws DataResourceException {
        String mountName = getExpandedMountName();
        if (mountName == null) {
            throw new DataResourceException("A mount name must be set in the FTPHTTPVolumeEngine.");
        }
        try {
            String oldFilePath = getFullPath(oldPath, id);
            String newFilePath = getFullPath(newPath, id);
            HyperTextTransferProtocolEngine he = getHTTPEngine();

            //Let's see if the new path exists and if it does then let's delete it.
            long existingSize = 0;
            try {
                existingSize = getByteSize(newPath, id, false);
            } catch (ThreadDeath td) {
                throw td;
            } catch (Throwable tv) {
            }
            if (existingSize > 0) {
                try {
                    deleteBytes(newPath, id, true, false);
                } catch (ThreadDeath td) {
                    throw td;
                } catch (Throwable tv) {
                    throw new DataResourceException("'" + oldFilePath + "' could not be moved to '" + newFilePath + "' because there is already a file with the same name and it couldn't be deleted: " + tv.getMessage(), tv);
                }
            }

            String parnames[] = {"loginId",
                "password",
                "operation",
                "oldFilePath",
                "newFilePath",
                "removeEmptyParent"};
            String pwd = he.getDecryptedPassword();
            pwd = EncryptionUtility.encryptStringXORAsString(pwd);
            String values[] = {he.getLoginId(),
                pwd,
                "moveFileOnFileSystem",
                oldFilePath,
                newFilePath,
                "true"};
            byte results[] = getHTTPEngine().doPost(he.getLoginId(),
                    pwd,
                    parnames,
                    values);
            String res = new String(results);
            DataResourceException dre = checkForException(res);
            if (dre != null) {
                throw dre;
            }
            try {
                super.moveReplicatedBytes(oldPath, newPath, id);
            } catch (FriendlyException fe) {
            } catch (ThreadDeath td) {
                DataResourceException drea = new DataResourceException("moveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " + td.getMessage(), td);
                log(drea);
                throw td;
            } catch (Throwable dre2) {
                if (getAbortReplicationOnMoveBytesFailure()) {
                    DataResourceException drea = new DataResourceException("moveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " + dre2.getMessage(), dre2);
                    throw drea;
                }
                DataResourceException drea = new DataResourceException("moveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Continuing... Replicated volume engine error: " + dre2.getMessage(), dre2);
                log(drea);
            }
            return;
        } catch (DataResourceException dre) {
            if (getAbortReplicationOnMoveBytesFailure()) {
                throw dre;
            }
            if (super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    super.moveReplicatedBytes(oldPath, newPath, id);
                } catch (ThreadDeath td) {
                    DataResourceException drea = new DataResourceException("moveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
                    log(drea);
                    throw td;
                } catch (Throwable dre2) {
                    DataResourceException drea = new DataResourceException("moveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
                    throw drea;
                }
                throw new DataResourceException("moveBytes failed for volume engine '" + getName() + "' but succeeded for replicated volume engines. Original error: " + dre.getMessage(), dre);
            } else {
                throw dre;
            }
        }
    }

    /**
     * Saves the bytes to the remote volume and returns the number of bytes
     * stored. When no bytes are supplied, the input stream of the active
     * thread is uploaded in chunks instead.
     *
     * @param id  The id of the object
     * @param bytes  The bytes to save.
     * @return  The number of bytes stored.
     * @throws DataResourceException  If the bytes cannot be saved.
     */
    public final long saveBytes(String path, Id id, byte[] bytes)
            throws DataResourceException {
        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to obtain bytes.");
        }
        try {
            String filePath = getFullPath(path, id);
            long orgSize = 0;
            try {
                orgSize = getByteSize(path, id, false);
            } catch (ThreadDeath td) {
                throw td;
            } catch (Throwable tv) {
            }
            String contents = new TimestampValue(new Timestamp(System.currentTimeMillis())).toString();
            HyperTextTransferProtocolEngine he = getHTTPEngine();
            String parnames[] = {"loginId",
                "password",
                "operation",
                "remoteDirectory",
                "fileName",
                "fileBytes"};
            File f = new File(filePath);
            String safeDir = null;
            String safeFile = null;
            // The directory is sent as the volume names it: it is a path on the server, not here.
            {
                safeDir = FileUtility.getSafeDirectoryName(f.getParent());
                safeFile = FileUtility.getSafeFileName(f.getName());
                String pwd = he.getDecryptedPassword();
                pwd = EncryptionUtility.encryptStringXORAsString(pwd);
                String values[] = {he.getLoginId(),
                    pwd,
                    "saveFileToFileSystem",
                    safeDir,
                    safeFile + ".writing",
                    Base64Utility.encode(contents.getBytes())};
                byte results[] = he.doPost(he.getLoginId(),
                        pwd,
                        parnames,
                        values);
                String res = new String(results);
                DataResourceException dre = checkForException(res);
                if (dre != null) {
                    throw dre;
                }
            }
            try {
                InputStream is = null;
                if (bytes == null) {
                    ActiveThread at = EngineRegistry.getActiveThread();
                    if (at != null) {
                        is = at.getInputStream();
                        if (is == null) {
                            throw new DataResourceException("There are no bytes to save for '" + f.getCanonicalPath() + "'");
                        }
                    }
                }
                if (bytes == null) {
                    int limit = getMaxPostSize();
                    byte buffer[] = new byte[limit];
                    int count = 0;
                    String token;
                    byte results[];
                    DataResourceException dre;

                    //Get a security token...
                    String parnames2a[] = {"loginId",
                        "password",
                        "operation"};
                    String pwd = he.getDecryptedPassword();
                    pwd = EncryptionUtility.encryptStringXORAsString(pwd);
                    String tok[] = {he.getLoginId(),
                        pwd,
                        "getSecurityToken"};
                    results = he.doPost(he.getLoginId(),
                            pwd,
                            parnames2a,
                            tok);
                    token = new String(results);
                    dre = checkForException(token);
                    if (dre != null) {
                        throw dre;
                    }

                    BufferedInputStream bis = new BufferedInputStream(is);
                    l1:
                    try {
                        while (true) {
                            int bytesRead = bis.read(buffer, 0, limit);
                            if (bytesRead <= 0) {
                                break l1;
                            }
                            byte chunk[] = null;
                            if (bytesRead < buffer.length) {
                                chunk = (byte[]) ArrayUtility.copyArray(buffer, 0, bytesRead);
                            } else {
                                chunk = buffer;
                            }
                            String parnames2b[] = {"loginId",
                                "password",
                                "operation",
                                "remoteDirectory",
                                "fileName",
                                "securityToken",
                                "packet",
                                "fileBytes"};
                            String values2[] = {he.getLoginId(),
                                pwd,
                                "saveFileToFileSystemWithToken",
                                safeDir,
                                safeFile,
                                token,
                                String.valueOf(count),
                                Base64Utility.encode(chunk)};
                            results = he.doPost(he.getLoginId(),
                                    pwd,
                                    parnames2b,
                                    values2);
                            count++;
                            String res = new String(results);
                            dre = checkForException(res);
                            if (dre != null) {
                                throw dre;
                            }
                        }
                    } finally {
                        try {
                            bis.close();
                        } catch (Exception ex) {
                        }
                        String pwd2 = he.getDecryptedPassword();
                        pwd2 = EncryptionUtility.encryptStringXORAsString(pwd2);
                        String tok2[] = {he.getLoginId(),
                            pwd2,
                            "releaseSecurityToken",
                            token};
                        String parnames2c[] = {"loginId",
                            "password",
                            "operation",
                            "securityToken"};
                        results = he.doPost(he.getLoginId(),
                                pwd2,
                                parnames2c,
                                tok2);
                        token = new String(results);
                        dre = checkForException(token);
                        if (dre != null) {
                            throw dre;
                        }
                    }
                } else if (bytes != null) {
                    int limit = getMaxPostSize();
                    if (bytes.length < limit) {
                        String parnames2[] = {"loginId",
                            "password",
                            "operation",
                            "remoteDirectory",
                            "fileName",
                            "fileBytes"};
                        String pwd = he.getDecryptedPassword();
                        pwd = EncryptionUtility.encryptStringXORAsString(pwd);
                        String values2[] = {he.getLoginId(),
                            pwd,
                            "saveFileToFileSystem",
                            safeDir,
                            safeFile,
                            Base64Utility.encode(bytes)};
                        byte results2[] = he.doPost(he.getLoginId(),
                                pwd,
                                parnames2,
                                values2);
                        String res2 = new String(results2);
                        DataResourceException dre = checkForException(res2);
                        if (dre != null) {
                            throw dre;
                        }
                    } else {
                        String token;
                        byte results[];
                        DataResourceException dre;

                        //Get a security token...
                        String parnames2a[] = {"loginId",
                            "password",
                            "operation"};
                        String pwd = he.getDecryptedPassword();
                        pwd = EncryptionUtility.encryptStringXORAsString(pwd);
                        String tok[] = {he.getLoginId(),
                            pwd,
                            "getSecurityToken"};
                        results = he.doPost(he.getLoginId(),
                                pwd,
                                parnames2a,
                                tok);
                        token = new String(results);
                        dre = checkForException(token);
                        if (dre != null) {
                            throw dre;
                        }

                        int count = 0;
                        String pwd2 = he.getDecryptedPassword();
                        pwd2 = EncryptionUtility.encryptStringXORAsString(pwd2);
                        try {
                            while (true) {
                                byte chunk[] = (byte[]) ArrayUtility.copyArray(bytes, count * limit, limit);
                                if (chunk.length <= 0) {
                                    break;
                                }
                                String parnames2b[] = {"loginId",
                                    "password",
                                    "operation",
                                    "remoteDirectory",
                                    "fileName",
                                    "securityToken",
                                    "packet",
                                    "fileBytes"};
                                String values2[] = {he.getLoginId(),
                                    pwd2,
                                    "saveFileToFileSystemWithToken",
                                    safeDir,
                                    safeFile,
                                    token,
                                    String.valueOf(count),
                                    Base64Utility.encode(chunk)};
                                byte results2[] = he.doPost(he.getLoginId(),
                                        pwd2,
                                        parnames2b,
                                        values2);
                                String res2 = new String(results2);
                                dre = checkForException(res2);
                                if (dre != null) {
                                    throw dre;
                                }
                                if (chunk.length < limit) {
                                    break;
                                }
                                count++;
                            }
                        } finally {
                            String tok2[] = {he.getLoginId(),
                                pwd2,
                                "releaseSecurityToken",
                                token};
                            String parnames2c[] = {"loginId",
                                "password",
                                "operation",
                                "securityToken"};
                            results = he.doPost(he.getLoginId(),
                                    pwd2,
                                    parnames2c,
                                    tok2);
                            token = new String(results);
                            dre = checkForException(token);
                            if (dre != null) {
                                throw dre;
                            }
                        }
                    }
                }
                try {
                    deleteBytes(path, new StringId(id.toString() + ".writing"), false);
                } catch (ThreadDeath td) {
                    throw td;
                } catch (Throwable tv) {
                    log(tv.getMessage(), "warning");
                }
            } catch (ThreadDeath td) {
                if (orgSize <= 0) { //No file existed before so lets get rid of it.
                    try {
                        deleteBytes(path, id, false);
                    } catch (Throwable t) {
                    }
                }
                throw td;
            } catch (Throwable tv) {
                if (orgSize <= 0) { //No file existed before so lets get rid of it.
                    try {
                        deleteBytes(path, id, false);
                    } catch (ThreadDeath td) {
                        throw td;
                    } catch (Throwable t) {
                    }
                    throw new DataResourceException(tv.getMessage(), tv);
                } else {
                    throw new DataResourceException("An error occurred trying to upload with '" + getName() + "' to '" + filePath + "' for '" + id + "'. The file may be corrupt. It was " + String.valueOf(orgSize) + " bytes before the upload began.", tv);
                }
            }

            try {
                super.saveReplicatedBytes(path, id, bytes);
            } catch (FriendlyException fe) {
            } catch (ThreadDeath td) {
                throw td;
            } catch (Throwable dre) {
                if (getAbortReplicationOnSaveBytesFailure()) {
                    DataResourceException drea = new DataResourceException("saveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " + dre.getMessage(), dre);
                    throw drea;
                }
                DataResourceException drea = new DataResourceException("saveBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Continuing... Replicated volume engine error: " + dre.getMessage(), dre);
                log(drea);
            }
            if (bytes != null) {
                return bytes.length;
            }
            return getByteSize(path, id, false);
        } catch (DataResourceException dre) {
            if (getAbortReplicationOnSaveBytesFailure()) {
                throw dre;
            }
            if (super.getReplicatedVolumeEngineCount() > 0) {
                try {
                    super.saveReplicatedBytes(path, id, bytes);
                } catch (ThreadDeath td) {
                    DataResourceException drea = new DataResourceException("saveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
                    log(drea);
                    throw td;
                } catch (Throwable dre2) {
                    throw new DataResourceException("saveBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
                }
                throw new DataResourceException("saveBytes failed for volume engine '" + getName() + "' but succeeded for replicated volume engines. Original error: " + dre.getMessage(), dre);
            } else {
                throw dre;
            }
        }
    }

    /**
     * Deletes the bytes from storage and returns the full path of the file
     * that was deleted.
     *
     * @param id  The id of the object.
     * @return  The full path of the file it was deleted from.
     * @throws DataResourceException  If the bytes could not be deleted.
     */
    public final String deleteBytes(String path, Id id)
            throws DataResourceException {
        return deleteBytes(path, id, false);
    }

    /**
     * Checks whether the exception text has notated an exception on the server.
     *
     * @param value  The returned value of the operation.
     * @return  A <code>DataResourceException</code> if the value indicated an error
     * occurred or <code>null</code> if no error occurred.
     */
    private DataResourceException checkForException(String value) {
        if (value != null && value.toLowerCase().indexOf("an error occurred on the server:") == 0) {
            return new DataResourceException(value);
        }
        return null; //No error
    }

    /**
     * Deletes the bytes from a directory, removes the parent directory if empty and returns the full path of the file
     * that was deleted.
     *
     * @param id  The id of the object.
     * @param removeEmptyParent <code>true</code> if the parent for the child should be removed if it is empty.
     * @return  The full path of the file it was deleted from.
     * @throws DataResourceException  If the bytes could not be deleted.
     */
    public final String deleteBytes(String path, Id id, boolean removeEmptyParent)
            throws DataResourceException {
        return deleteBytes(path, id, removeEmptyParent, false);
    }

    /**
     * Deletes the bytes from a directory, removes the parent directory if empty and returns the full path of the file
     * that was deleted.
     *
     * @param id  The id of the object.
     * @param removeEmptyParent <code>true</code> if the parent for the child should be removed if it is empty.
     * @param shred  <code>true</code> if the file should be securely erased or shredded. <code>false</code> if the file should be deleted normally.
     * @return  The full path of the file it was deleted from.
     * @throws DataResourceException  If the bytes could not be deleted.
     */
    public final String deleteBytes(String path, Id id, boolean removeEmptyParent, boolean shred)
            throws DataResourceException {
        return deleteBytes(path, id, removeEmptyParent, shred, true);
    }

    /** {@inheritDoc} */
    protected final String deleteBytes(String path, Id id, boolean removeEmptyParent, boolean shred, boolean replicationDelete)
            throws DataResourceException {
        if (id == null) {
            throw new DataResourceException("A valid id must be supplied to delete the bytes.");
        }
        try {
            String filePath = getFullPath(path, id);
            if (getIgnoreDeletes()) {
                return filePath;
            }
            String safeDir = FileUtility.getSafeDirectoryName(filePath);
            HyperTextTransferProtocolEngine he = getHTTPEngine();
            String parnames[] = {"loginId",
                "password",
                "operation",
                "fileName",
                "removeEmptyParent",
                "shred"};
            String pwd = he.getDecryptedPassword();
            pwd = EncryptionUtility.encryptStringXORAsString(pwd);
            String values[] = {he.getLoginId(),
                pwd,
                "deleteFileFromFileSystem",
                safeDir,
                String.valueOf(removeEmptyParent),
                String.valueOf(shred)};
            byte results[] = getHTTPEngine().doPost(he.getLoginId(),
                    pwd,
                    parnames,
                    values);
            String res = new String(results);
            DataResourceException dre = checkForException(res);
            if (dre != null) {
                String msg = dre.getMessage();
                if (msg != null && msg.toLowerCase().indexOf("file not found") >= 0) {
                    throw dre;
                }
                VolumeEngine.addToDeleteQueue(this, path, id);
                if (!filePath.endsWith(".deleted")) {
                    String contents = new TimestampValue(new Timestamp(System.currentTimeMillis())).toString();
                    try {
                        saveBytes(path, new StringId(id.toString() + ".deleted"), contents.getBytes());
                    } catch (ThreadDeath td) {
                        throw td;
                    } catch (Throwable tv) {
                        throw new DataResourceException("'" + getName(false) + "' could not delete '" + filePath + "' or create a '.deleted' stub: " + dre.getMessage(), dre);
                    }
                    throw new DataResourceException("'" + getName(false) + "' could not delete '" + filePath + "' but a '.delete' stub was created so it will be deleted later.  Original error message: " + dre.getMessage(), dre);
                }
            }
            if (replicationDelete) {
                try {
                    super.deleteReplicatedBytes(path, id, removeEmptyParent, shred);
                } catch (FriendlyException fe) {
                } catch (ThreadDeath td) {
                    DataResourceException drea = new DataResourceException("deleteBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " + td.getMessage(), td);
                    log(drea);
                    throw td;
                } catch (Throwable dre2) {
                    if (getAbortReplicationOnDeleteBytesFailure()) {
                        DataResourceException drea = new DataResourceException("deleteBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Replicated volume engine error: " + dre2.getMessage(), dre2);
                        throw drea;
                    }
                    DataResourceException drea = new DataResourceException("deleteBytes succeeded for volume engine '" + getName() + "' but failed for some or all of the replicated volume engines. Continuing... Replicated volume engine error: " + dre2.getMessage(), dre2);
                    log(drea);
                }
            }
            return filePath;
        } catch (DataResourceException dre) {
            if (getAbortReplicationOnDeleteBytesFailure()) {
                throw dre;
            }
            if (replicationDelete) {
                if (super.getReplicatedVolumeEngineCount() > 0) {
                    try {
                        super.deleteReplicatedBytes(path, id, removeEmptyParent, shred);
                    } catch (ThreadDeath td) {
                        DataResourceException drea = new DataResourceException("deleteBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
                        log(drea);
                        throw td;
                    } catch (Throwable dre2) {
                        throw new DataResourceException("deleteBytes failed for volume engine '" + getName() + "' as well as some or all of the replicated volume engines. Original error: " + dre.getMessage(), dre);
                    }
                    throw new DataResourceException("deleteBytes failed for volume engine '" + getName() + "' but succeeded for replicated volume engines. Original error: " + dre.getMessage(), dre);
                } else {
                    throw dre;
                }
            } else {
                throw dre;
            }
        }
    }

    /**
     * Gets the name of the file which consists of the root
     * and the name of the object.
     *
     * @param id  The id of the object.
     * @return  The name of the file.
     * @throws DataResourceException  If there is an error in the file name.
     */
    public final String getFullPath(String path, Id id)
            throws DataResourceException {
        if (id == null) {
            throw new DataResourceException("A valid id must be supplied.");
        }
        String mountName = getExpandedMountName();
        if (mountName == null) {
            throw new DataResourceException("A mount name must be set in the FTPHTTPVolumeEngine.");
        }
        if (path == null) {
            path = "";
        }
        String idString = id.toString();
        String filePath = mountName + "/" + path;
        if (idString.length() > 0) {
            filePath += "/" + id.toString();
        }
        filePath = StringValue.replaceAll(filePath, "\\\\", "\\");
        filePath = StringValue.replaceAll(filePath, "\\", "/");
        filePath = StringValue.replaceAll(filePath, "//", "/");
        return filePath;
    }

    /**
     * Gets engine initializer used to initialize the engine. This method
     * may be overridden by subclasses for special handling.
     *
     * @param name  The name of the initializer.
     * @return  The engine initializer.
     * @throws InitializeException  An error occurred initializing the engine.
     */
    protected EngineInitializer getDefaultEngineInitializer(String name)
            throws InitializeException {
        HTTPVolumeEngineInitializer nei = new HTTPVolumeEngineInitializer(name);
        nei.setInitializerReloadInterval(30L * 1000L);
        if (xmlEngine != null) {
            nei.setMountName(new File(name).getName() + "/" + "files");
        } else {
            nei.setMountName("FTP HTTP Default Volume Engine/files");
        }
        return nei;
    }

    /**
     * Gets static initializer string.
     *
     * @return  XML string or <code>null</code> if the XML string cannot be created.
     */
    public static String getStaticInitializerString() {
        try {
            EngineInitializer ei = null;
            ei = (new HTTPVolumeEngine()).getDefaultEngineInitializer();
            return XMLUtility.encode(ei);
        } catch (BaseException ie) {
            return null;
        }
    }

    /** 
     * Determines whether the engine is licensed.
     * 
     * @return <code>true</code> always
     * @throws InitializeException  Declared for subclasses; not thrown here
     */
    public boolean isLicensed() throws InitializeException {
        return true;
    }

    /** {@inheritDoc} */
    public long getFreeSpace() {
        return Long.MAX_VALUE;
    }

    /** {@inheritDoc} */
    public long getTotalSpace() {
        return Long.MAX_VALUE;
    }
}
