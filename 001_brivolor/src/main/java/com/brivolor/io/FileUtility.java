package com.brivolor.io;

import com.brivolor.nativeos.windows.WindowsUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;

/**
 * File utilities for the com.brivolor.io package.
 */
public final class FileUtility {

    /**
     * Do not allow construction.
     */
    private FileUtility() {
    }

    /**
     * Used for sorting the files in native order.
     */
    public static final byte NATIVE_ORDER = 0;

    /**
     * Used for sorting files in date order.
     */
    public static final byte DATE_ORDER = 1;

    /**
     * A safe character for creating valid file names from binary data.
     */
    public static final char SAFE_CHAR = '_';

    /**
     * Returns the windows file extension character, which is a period.
     */
    public static final char WINDOWS_FILE_EXTENSION_CHAR = '.';

    /**
     * Returns the temporary storage directory for the profile user, if applicable,
     * or the system if not.
     * The result will be the "java.io.tmpdir" system property value.  This is off
     * the user's profile on Windows.
     *
     * @return A string with the absolutely path to the temp directory.
     */
    public static final String getProfileTempDirectory() {
        // This reads java.io.tmpdir on every call and caches nothing, unlike getTempDirectory.
        return System.getProperty("java.io.tmpdir");
    }

    /**
     * The cached temporary directory for this system.
     */
    private static String tempDirectory = null;

    /**
     * Sets the temp directory that getTempDirectory returns from now on.
     */
    public static final void setTempDirectory(String value) {
        tempDirectory = value;
    }

    /**
     * Returns the temp directory for this system.
     * @return A string with the path to the temp directory.
     */
    public static final String getTempDirectory() {

        // Once set, the cached value is returned for the rest of the JVM, and later property
        // changes are ignored. A null from the last fallback is not cached, so the next call tries
        // again.
        if (tempDirectory == null) {
            // Throwable is caught so that any error from the native lookup, not only exceptions,
            // falls through to the property fallbacks.
            try {
                // The lookup order is the Windows native directory, then the "system.temp"
                // property, then the parent of a newly created temp file.
                String os = System.getProperty("os.name");
                if (os.toLowerCase().indexOf("windows") >= 0) {
                    tempDirectory = WindowsUtility.getWindowsSystemTempDirectory();
                }
            } catch (Throwable t) {
                //It is fine if the native temp cannot be obtained.
            }
            if ((tempDirectory == null) || (tempDirectory.length() <= 0)) {
                tempDirectory = System.getProperty("system.temp");
                if ((tempDirectory == null) || (tempDirectory.length() <= 0)) {
                    try {
                        // A probe file is created only to learn where the JVM places temp files.
                        // It is deleted at once, and only its parent path is kept.
                        File f = File.createTempFile("brivolor", null);
                        File p = f.getParentFile();
                        f.delete();

                        tempDirectory = p.getCanonicalPath();
                    } catch (IOException ioe) {
                        return null;
                    }
                }
            }
        }
        return tempDirectory;
    }

    /**
     * Generates a new system temporary file name, starting with "es_".
     *
     * @return A valid new temporary file name.
     */
    public static final String getTempFileName() {
        String td = getTempDirectory();
        if (td == null) {
            // With no temp directory the name starts at the root, e.g. File.separator + "es_" +
            // GUID.
            td = "";
        }
        td = td + File.separator;
        td += "es_" + GUIDUtility.generateGUIDString();
        return td;
    }

    /**
     * Retrieves the suffix (i.e. everything after the
     * last "." (excluded)) of a chosen file.
     *
     * @param file
     * @return a string that is the suffix or an empty string if none exists.
     */
    public static final String getSuffix(File file) {
        return getSuffix(file.getName());
    }

    /**
     * Retrieves the suffix (i.e. everything after the
     * last "." (excluded)) of a chosen file.
     *
     * @param fileName
     * @return a string that is the suffix or an empty string if none exists.
     */
    public static final String getSuffix(String fileName) {
        if (fileName != null) {
            // The scan runs from the end, so only the last dot counts. "a.tar.gz" gives "gz",
            // "name." gives "" and "README" gives "". The File overload passes only getName(), so
            // dots in directory names never count there.
            for (int i = fileName.length() - 1; i >= 0; i--) {
                if (fileName.charAt(i) == '.') {
                    if (i != fileName.length() - 1) {
                        return fileName.substring(i + 1);
                    } else {
                        return "";
                    }
                }
            }
        }
        return "";
    }

    /**
     * Retrieves the prefix (i.e. everything before the
     * last "." (excluded)) of a chosen file.
     *
     * @param file
     * @return a string that is the prefix (i.e. name without suffix) or an empty string if no suffix exists.
     */
    public static final String getPrefix(File file) {
        return getPrefix(file.getName());
    }

    /**
     * Retrieves the prefix (i.e. everything before the
     * last "." (excluded)) of a chosen file.
     *
     * @param fileName
     * @return a string that is the prefix (i.e. name without suffix) or an empty string if no suffix exists.
     */
    public static final String getPrefix(String fileName) {
        if (fileName != null) {
            // "a.tar.gz" gives "a.tar". A name with no dot, one ending in a dot, or one whose only
            // dot comes first (".cfg") gives "", not the name itself.
            for (int i = fileName.length() - 1; i >= 0; i--) {
                if (fileName.charAt(i) == '.') {
                    if (i != fileName.length() - 1) {
                        return fileName.substring(0, i);
                    } else {
                        return "";
                    }
                }
            }
        }
        return "";
    }

    /**
     * Checks to see if a file exists.
     *
     * @param value
     * @return a boolean initialised as false which is turned
     * to true if the file exists. If the file doesn't exist or the path
     * is invalid false is returned.
     */
    public static final boolean exists(String value) {
        // Null is not guarded here, because the File constructor throws NullPointerException for
        // it. Only the File overload returns false for null.
        return exists(new File(value));
    }

    /**
     * Checks to see if the file exists.
     *
     * @param value
     * @return a boolean initialised as false which is turned
     * to true if the file exists. If the file doesn't exist or the path
     * is invalid false is returned.
     */
    public static final boolean exists(File value) {
        if (value != null) {
            return value.exists();
        }
        return false;
    }

    /**
     * the file directory path minus the file name,
     * or null if a problem occurs.
     *
     * @param fileName
     * @return a string that represents the path to the folder that holds the file passed in.
     */
    public static final String getFilePath(String fileName) {
        // Only File.separatorChar is recognised here, unlike getFileName, which accepts both '/'
        // and '\\'. On Unix "/tmp/a.txt" gives "/tmp", "/tmp/" gives "" and "a.txt" gives null.
        if (fileName != null) {
            for (int i = fileName.length() - 1; i >= 0; i--) {
                if (fileName.charAt(i) == File.separatorChar) {
                    if (i != fileName.length() - 1) {
                        return fileName.substring(0, i);
                    } else {
                        return "";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Converts a full file name into a suffix-included file name.
     *
     * @param fileName
     * @return A valid file name (suffix included), or null if fileName is null.
     */
    public static final String getFileName(String fileName) {
        return getFileName(fileName, true);
    }

    /**
     * Converts a full file name (\ or / character), with or without the suffix into
     * just a file name (suffix or not).
     *
     * @param fileName
     * @param includeSuffix If true the suffix is kept, otherwise it is removed.
     * @return A valid file name, or null if fileName is null.
     */
    public static final String getFileName(String fileName, boolean includeSuffix) {
        if (fileName != null) {
            for (int i = fileName.length() - 1; i >= 0; i--) {
                // Both '/' and '\\' count as separators. "C:\\d\\a.txt" gives "a.txt", and a name
                // with no separator is returned whole. A trailing separator returns "" at once,
                // whatever includeSuffix says.
                if ((fileName.charAt(i) == '/') || (fileName.charAt(i) == '\\')) {
                    if (i != fileName.length() - 1) {
                        fileName = fileName.substring(i + 1);
                        break;
                    } else {
                        return "";
                    }
                }
            }
        }
        if (!includeSuffix && (fileName != null)) {
            // This goes through getPrefix, so a name without a dot becomes "", e.g. "README" gives
            // "".
            fileName = getPrefix(fileName);
        }
        return fileName;
    }

    /**
     * The file name with every character that a file name cannot hold (a separator, a control
     * character or one of : * ? " < > |) replaced by SAFE_CHAR. For example "a:b?.txt" gives
     * "a_b_.txt".
     *
     * @param fileName
     * @return the safe file name, or null if fileName is null.
     */
    public static final String getSafeFileName(String fileName) {
        return getSafeName(fileName, "/\\:*?\"<>|");
    }

    /**
     * The directory name with every character that a directory name cannot hold replaced by
     * SAFE_CHAR, as getSafeFileName does; the separators and the colon of a drive letter stay.
     * For example "C:\a|b/c" gives "C:\a_b/c".
     *
     * @param directoryName
     * @return the safe directory name, or null if directoryName is null.
     */
    public static final String getSafeDirectoryName(String directoryName) {
        if (directoryName == null || directoryName.length() < 2 || directoryName.charAt(1) != ':') {
            return getSafeName(directoryName, ":*?\"<>|");
        }
        return directoryName.substring(0, 2) + getSafeName(directoryName.substring(2), ":*?\"<>|");
    }

    private static String getSafeName(String name, String unsafe) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name);
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) < ' ' || unsafe.indexOf(sb.charAt(i)) >= 0) {
                sb.setCharAt(i, SAFE_CHAR);
            }
        }
        return sb.toString();
    }

    /**
     * The current working/build directory as defined by
     * the user directory property settings.
     * @return A string with the name of our starting path.
     * @throws IOException In theory this will not throw.
     */
    public static final String getWorkingDirectory() throws IOException {
        return System.getProperty("user.dir");
    }

    /**
     * The current user dir/building directory as defined by
     * the user.home property settings.
     * @return A string with the name of our starting path.
     * @throws IOException In theory this will not throw.
     */
    public static final String getUserDirectory() throws IOException {
        return System.getProperty("user.home");
    }

    /**
     * Determines the product directory, which is the brivolor directory
     * under the current working directory.
     *
     * @return a string that represents the product directory.
     * @throws IOException
     */
    public static final String getProductDirectory()
    throws IOException {
        // This appends a fixed sub-folder to user.dir, so "/opt/app" becomes "/opt/app" plus
        // separator plus that folder name.
        return getWorkingDirectory() + File.separator + "brivolor";
    }

    /**
     * Create the parent directories(s) of the supplied file path.
     * @param fileName An absolute file name for which we need to create directories(s).
     * @throws NullPointerException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final void createParentDirectories(String fileName)
    throws NullPointerException, IOException, FileNotFoundException {
        createParentDirectories(new File(fileName));
    }

    /**
     * Return all the es_*.jar files in the specified directory.
     * @param directory A file directory to start at.
     * @return An array of files, which would be the es_*.jar files, or null if there are none.
     * @throws IOException
     */
    public static final File[] getESJarFiles(String directory)
    throws IOException {
        File[] fs = getJarFiles(directory);
        File[] newfs = new File[0];
        if (fs != null) {
            for (int i = 0; i < fs.length; i++) {
                if (fs[i].isFile()) {
                    String n = fs[i].getName();
                    // Only names starting with "es_", ignoring case, are kept from the .jar list.
                    // An empty result is turned into null, not an empty array.
                    if ((n != null) && (n.toLowerCase().indexOf("es_") == 0)) {
                        newfs = (File[]) ArrayUtility.incrementArraySize(newfs);
                        newfs[newfs.length - 1] = fs[i];
                    }
                }
            }
        }
        if (newfs.length <= 0) {
            newfs = null;
        }
        return newfs;
    }

    /**
     * Return all the *.jar files in the specified directory.
     * @param directory A file directory to start at.
     * @return An array of files, which would be the *.jar files, or null if there are none.
     * @throws IOException
     */
    public static final File[] getJarFiles(String directory)
    throws IOException {
        File[] fs = getFiles(directory);
        File[] newfs = new File[0];
        if (fs != null) {
            for (int i = 0; i < fs.length; i++) {
                if (fs[i].isFile()) {
                    String n = fs[i].getName();
                    // ".jar" anywhere in the lower-cased name passes, e.g. "lib.JAR" and
                    // "lib.jar.bak". Entries that are not files are skipped, and the array grows
                    // by one slot per match.
                    if ((n != null) && (n.toLowerCase().indexOf(".jar") >= 0)) {
                        newfs = (File[]) ArrayUtility.incrementArraySize(newfs);
                        newfs[newfs.length - 1] = fs[i];
                    }
                }
            }
        }
        // Callers must treat null as "no jars", since no empty array is returned.
        if (newfs.length <= 0) {
            newfs = null;
        }
        return newfs;
    }

    /**
     * Get a list of File objects that are children of the supplied file.
     * @param directory The directory to list in native order.
     * @return an array of objects that are the children of the supplied file.
     * @throws IOException If there is a problem listing the directory.
     */
    public static final File[] getFiles(String directory)
    throws IOException {
        return getFiles(directory, NATIVE_ORDER);
    }

    /**
     * Get a list of File objects that are children of the supplied file.
     * @param directory The directory to list.
     * @param order Either NATIVE_ORDER or DATE_ORDER.
     * @return an array of objects that are the children of the supplied file.
     * @throws IOException If there is a problem listing the directory.
     */
    public static final File[] getFiles(String directory, byte order)
    throws IOException {
        return getFiles(new File(directory), order);
    }

    /**
     * Determines if the files exist in the folder recursively.
     *
     * @param directory
     * @return true if any non-directory file exists in the folder or its sub-folders.
     * @throws IOException
     */
    public static final boolean getFilesExist(File directory)
    throws IOException {
        // Each level of this recursion goes through getFiles(File), so each level is date-sorted
        // before it is scanned. The method returns true at the first entry that is not a
        // directory. A tree holding only empty directories gives false.
        File[] files = getFiles(directory);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    return true;
                }
                if (getFilesExist(files[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get a list of File objects that are children of the supplied file.
     * @param directory The directory to list in date order.
     * @return an array of objects that are the children of the supplied file.
     * @throws IOException If there is a problem listing the directory.
     */
    public static final File[] getFiles(File directory)
    throws IOException {
        // This overload defaults to DATE_ORDER, unlike getFiles(String), which uses NATIVE_ORDER.
        // Callers passing a File get sorted output.
        return getFiles(directory, DATE_ORDER);
    }

    /**
     * Get a list of File objects that are children of the supplied file.
     * @param directory The directory to list.
     * @param order Either NATIVE_ORDER or DATE_ORDER.
     * @return an array of objects that are the children of the supplied file.
     * @throws IOException If there is a problem listing the directory.
     */
    public static final File[] getFiles(File directory, byte order)
    throws IOException {
        return getFiles(directory, order, false);
    }

    /**
     * Get a list of File objects that are children of the supplied file.
     * @param directory The directory to list.
     * @param order DATE_ORDER or NATIVE_ORDER.
     * @param recurse If true recursively compile a list, otherwise just the files in that
     * directory.
     * @return an array of objects that are the children of the supplied file.
     * @throws IOException If there is a problem listing the directory.
     */
    public static final File[] getFiles(File directory, byte order,
                                        boolean recurse)
    throws IOException {
        return getFiles(directory, order, recurse, true);
    }

    /**
     * Get a list of File objects that are children of the supplied file.
     * @param directory The directory to list.
     * @param order DATE_ORDER or NATIVE_ORDER.
     * @param recurse If true recursively compile a list, otherwise just the files in that
     * directory.
     * @param topLevel If true, this is the top-level of the recursion.
     * @return an array of objects that are the children of the supplied file.
     * @throws IOException If there is a problem listing the directory.
     */
    private static final File[] getFiles(File directory, byte order,
                                         boolean recurse, boolean topLevel)
    throws IOException {
        if (directory == null) {
            throw new NullPointerException("Please supply a valid directory"
                                           + " to get files.");
        }
        // A missing directory raises FileNotFoundException. An existing path that is not a
        // directory raises a plain IOException further down.
        if (!directory.exists()) {
            throw new FileNotFoundException("The specified directory '"
                                            + directory.getCanonicalPath() + "' does not exist.");
        }

        File[] files = null;

        if (directory.isDirectory()) {
            // listFiles returns null on an I/O error. The method then returns null rather than
            // throwing.
            files = directory.listFiles();
            if (recurse && (files != null)) {
                // The original length is captured so entries appended by recursion are not walked
                // again by this loop. The recursive call has already descended into them.
                int orgLength = files.length;
                for (int i = 0; i < orgLength; i++) {
                    if (files[i].isDirectory()) {
                        File[] more = getFiles(files[i], order, recurse, false);
                        if ((more != null) && (more.length > 0)) {
                            // A sub-directory's contents follow all direct children, not their own
                            // directory entry. For example, [a, d1, b] with d1 holding x becomes
                            // [a, d1, b, x].
                            files = (File[]) ArrayUtility.appendToArray(files, more);
                        }
                    }
                }
            }
        } else {
            throw new IOException("The specified path is not a directory.");
        }

        //If the topLevel and they want date order...sort by last modified date
        if (topLevel && (files != null) && (order == DATE_ORDER)) {
            // The sort runs only at the top level, so a recursive listing is ordered once as a
            // whole. Each sub-directory's part is not sorted separately.
            File file = null;
            if (files != null) {
                // Each outer pass swaps slot i with any entry newer than it. After all passes the
                // array is in ascending lastModified order, oldest first. This takes n*n
                // comparisons, each reading two timestamps from the file system, so 1,000 entries
                // mean a million comparisons.
                for (int i = 0; i < files.length; i++) {
                    for (int j = 0; j < files.length; j++) {
                        if (files[j].lastModified() > files[i].lastModified()) {
                            file = files[i];
                            files[i] = files[j];
                            files[j] = file;
                        }
                    }
                }
            }
        }
        return files;
    }

    /**
     * Create the parent directories(s) of the supplied file.
     * This is needed before _writing_ a file to a (non-existing)
     * destination.
     * @param file An absolute file name for which we need to create directories(s).
     * @throws NullPointerException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final void createParentDirectories(File file)
    throws NullPointerException, IOException, FileNotFoundException {
        // getParentFile is null for a bare relative name, and then nothing is created. The result
        // of mkdirs is not used. Existence is checked again instead, so a directory created by
        // someone else in the meantime still passes.
        File parent = file.getParentFile();
        if ((parent != null) && !parent.exists()) {
            parent.mkdirs();
            if (!parent.exists()) {
                throw new
                FileNotFoundException("Invalid path for file: "
                                      + file.getPath());
            }
        }
    }

    /**
     * Create the supplied directory, including any missing parent
     * directories.
     *
     * @param fileName
     * @throws NullPointerException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final void createDirectory(String fileName)
    throws NullPointerException, IOException, FileNotFoundException {
        createDirectory(new File(fileName));
    }

    /**
     * Create the supplied directory, including any missing parent
     * directories.
     *
     * @param file
     * @throws NullPointerException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final void createDirectory(File file)
    throws NullPointerException, IOException, FileNotFoundException {
        createParentDirectories(file);
        // Only existence is checked afterwards, not that the path is a directory.
        file.mkdirs();
        if (!file.exists()) {
            throw new FileNotFoundException("Invalid path for file: "
                                            + file.getPath());
        }
    }

    /**
     * Delete the supplied file; for a directory only the files directly in it
     * are deleted, not its sub-directories.
     *
     * @param file
     * @throws SecurityException if not allowed to perform
     * action.
     * @throws NullPointerException if parameter is invalid.
     * @throws IOException
     * @throws FileNotFoundException if the file cannot be found.
     */
    public static final void delete(File file)
    throws SecurityException, NullPointerException,
           IOException, FileNotFoundException {
        // This overload is not recursive but still registers deleteOnExit. delete(String, boolean)
        // also defaults deleteOnExit to true.
        delete(file, false);
    }

    /**
     * Only delete files (not even recursive).
     *
     * @param fileName
     * @throws SecurityException if not allowed to perform
     * action.
     * @throws NullPointerException if parameter is invalid.
     * @throws IOException
     * @throws FileNotFoundException if the file cannot be found.
     */
    public static final void delete(String fileName)
    throws SecurityException, NullPointerException,
           IOException, FileNotFoundException {
        delete(new File(fileName));
    }

    /**
     * If set to true delete will be disabled.
     */
    private static boolean deleteDisabled = false;

    /**
     * Set to true to disable the delete commands, or visa versa.  The commands
     * will still work, but they won't actually delete anything.
     * @param value
     */
    public static final void setDeleteDisabled(boolean value) {
        // The flag is static and affects every delete overload in the JVM, since all of them end
        // in delete(File, boolean, boolean).
        deleteDisabled = value;
    }

    /**
     * Delete the supplied file.
     *
     * @param file
     * @param recursive If true will delete all sub-directories and files,
     * otherwise only the files directly in the directory are deleted.
     * @throws SecurityException if not allowed to perform
     * action.
     * @throws NullPointerException if parameter is invalid.
     * @throws IOException
     * @throws FileNotFoundException if the file cannot be found.
     */
    public static final void delete(File file, boolean recursive)
    throws SecurityException, NullPointerException,
           IOException, FileNotFoundException {
        delete(file, recursive, true);
    }

    /**
     * Delete the supplied file.
     *
     * @param file
     * @param recursive If true will delete all sub-directories and files,
     * otherwise only the files directly in the directory are deleted.
     * @param deleteOnExit If true each file and sub-directory is also marked to
     * be deleted when the JVM exits, in case it cannot be deleted right now
     * (for example because a handle on it is still open).
     *
     * @throws SecurityException if not allowed to perform
     * action.
     * @throws NullPointerException if parameter is invalid.
     * @throws IOException
     * @throws FileNotFoundException if the file cannot be found.
     */
    public static final void delete(File file, boolean recursive,
                                    boolean deleteOnExit)
    throws SecurityException, NullPointerException,
           IOException, FileNotFoundException {

        //If this value is true, the caller really doesn't want deletions to occur.
        if (deleteDisabled)
         return;

        // With deletion disabled, the method returns before this check, so even a missing path
        // raises nothing.
        if (!file.exists()) {
            throw new FileNotFoundException("File not Found: "
                                            + file.getPath());
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Without recursive, sub-directories are skipped, and the final delete of the
            // directory then fails if any remain. Results of delete are not checked, so no failure
            // is reported.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // deleteOnExit is registered only when the immediate delete fails, so a file
                    // that cannot be removed now is still removed when the JVM exits.
                    if (!files[i].delete() && deleteOnExit) {
                        files[i].deleteOnExit();
                    }
                } else if (files[i].isDirectory() && recursive) {
                    // Children are removed first, because a directory can only be deleted once it
                    // is empty.
                    delete(files[i], true, deleteOnExit);
                    if (!files[i].delete() && deleteOnExit) {
                        files[i].deleteOnExit();
                    }
                }
            }
            file.delete();
        } else {
            if (!file.delete() && deleteOnExit) {
                file.deleteOnExit();
            }
        }
    }

    /**
     * Delete the supplied file.
     *
     * @param fileName
     * @param recursive If true will delete all sub-directories and files,
     * otherwise only the files directly in the directory are deleted.
     * @throws SecurityException if not allowed to perform
     * action.
     * @throws NullPointerException if parameter is invalid.
     * @throws IOException
     * @throws FileNotFoundException if the file cannot be found.
     */
    public static final void delete(String fileName, boolean recursive)
    throws SecurityException, NullPointerException,
           IOException, FileNotFoundException {
        delete(fileName, recursive, true);
    }

    /**
     * Delete the supplied file.
     *
     * @param fileName
     * @param recursive If true will delete all sub-directories and files,
     * otherwise only the files directly in the directory are deleted.
     * @param deleteOnExit If true, each file that cannot be deleted now will
     * be set to delete itself the next time the JVM closes.  This helps when
     * file handles have not been closed.
     * @throws SecurityException if not allowed to perform
     * action.
     * @throws NullPointerException if parameter is invalid.
     * @throws IOException
     * @throws FileNotFoundException if the file cannot be found.
     */
    public static final void delete(String fileName, boolean recursive,
                                    boolean deleteOnExit)
    throws SecurityException, NullPointerException,
           IOException, FileNotFoundException {
        delete(new File(fileName), recursive, deleteOnExit);
    }

    /**
     * Write length bytes from the array, starting at bytesOffset, to the file.
     * @param file File object to write to.
     * @param bytes Bytes to write
     * @param bytesOffset Offset from the bytes array to start writing.
     * @param length Number of bytes to write.
     * @throws IndexOutOfBoundsException If the offset or length is incorrect for the bytes.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(File file, byte[] bytes,
                                   int bytesOffset, int length)
    throws IndexOutOfBoundsException, NullPointerException, IOException {
        createParentDirectories(file);
        FileOutputStream out = null;
        BufferedOutputStream bufout = null;
        try {
            // Without append mode the existing content is truncated. A 100-byte file written with
            // 10 bytes ends up 10 bytes long.
            out = new FileOutputStream(file);
            bufout = new BufferedOutputStream(out);
            bufout.write(bytes, bytesOffset, length);
            bufout.flush();
            // Only existence is checked, not size or content. It runs after the buffered bytes
            // are flushed.
            verifyFileWrite(file);
        } finally {
            if (bufout != null) {
                // A flush failure propagates from the try block. Close failures are swallowed.
                try {
                    bufout.close();
                } catch (Exception e) {
                }
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Write x number of bytes starting from file offset y.
     * @param file File object to write to.
     * @param fileOffset Offset of the file to start writing.
     * @param bytes Bytes to write
     * @param length Number of bytes to write.
     * @throws IndexOutOfBoundsException If the length is incorrect for the bytes.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(File file, int fileOffset,
                                   byte[] bytes, int length)
    throws IndexOutOfBoundsException, NullPointerException, IOException,
           FileNotFoundException {
        createParentDirectories(file);
        // "rw" mode does not truncate, so bytes outside the written range are kept. A 10-byte file
        // given 3 bytes at offset 4 stays 10 bytes long, with bytes 4 to 6 replaced. An offset
        // past the end lengthens the file.
        RandomAccessFile raFile = new RandomAccessFile(file, "rw");
        try {
            raFile.seek(fileOffset);
            raFile.write(bytes, 0, length);
            verifyFileWrite(file);
        } finally {
            try {
                raFile.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Write all the bytes starting at file offset zero.
     * @param file File object to write to.
     * @param bytes Bytes to write.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(File file, byte[] bytes)
    throws NullPointerException, IOException {
        write(file, bytes, 0, bytes.length);
    }

    /**
     * Write all the bytes starting at file offset zero.
     * @param fileName Path to file to write to.
     * @param bytes Bytes to write.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(String fileName, byte[] bytes)
    throws NullPointerException, IOException {
        write(new File(fileName), bytes);
    }

    /**
     * Write all the bytes available in the input stream,
     * wherein this method will _not_ close the input stream
     *
     * @param fileName Path to file to write to.
     * @param inputStream input stream to write to the file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(String fileName, InputStream inputStream)
    throws NullPointerException, IOException {
        write(new File(fileName), inputStream);
    }

    /**
     * Write all the bytes available in the input stream,
     * wherein this method will _not_ close the input stream
     *
     * @param file File object to write to.
     * @param inputStream input stream to write to the file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(File file, InputStream inputStream)
    throws NullPointerException, IOException {
        // The stream is left open and fully buffered in memory. The file is then replaced from
        // offset zero.
        write(file, ArrayUtility.inputStreamToByteArray(inputStream));
    }

    /**
     * Write all the bytes to the file, and append or replace as specified.
     * @param fileName Path to file to write to.
     * @param bytes Bytes to write.
     * @param append If true, the byte array object supplied
     * will be appended to the bytes that currently exist
     * in the file if it exists, otherwise only this byte array
     * will be written to the file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(String fileName, byte[] bytes,
                                   boolean append)
    throws NullPointerException, IOException {
        write(new File(fileName), bytes, append);
    }

    /**
     * Write all the bytes to the file, and append or replace as specified.
     * @param file File object to write to.
     * @param bytes Bytes to write.
     * @param append If true, the byte array object supplied
     * will be appended to the bytes that currently exist
     * in the file if it exists, otherwise only this byte array
     * will be written to the file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(File file, byte[] bytes,
                                   boolean append)
    throws NullPointerException, IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Append is done by reading the whole file, joining the new bytes, and rewriting from
        // offset zero, so memory holds both. A 100-byte file with 20 bytes appended is written as
        // 120 bytes.
        if (append && file.exists()) {
            byte[] bytesFromFile = read(file);
            baos.write(bytesFromFile);
        }
        baos.write(bytes);
        write(file, baos.toByteArray());
    }

    /**
     * Write all the bytes to the file, and append or replace as specified.
     * @param fileName Path to file to write to.
     * @param inputStream stream to write to the file.
     * @param append If true, the byte array object supplied
     * will be appended to the bytes that currently exist
     * in the file if it exists, otherwise only this byte array
     * will be written to the file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(String fileName, InputStream inputStream,
                                   boolean append)
    throws NullPointerException, IOException {
        write(new File(fileName), inputStream, append);
    }

    /**
     * Write all the bytes to the file, and append or replace as specified.
     * @param file File object to write to.
     * @param inputStream to write to the file.
     * @param append If true, the byte array object supplied
     * will be appended to the bytes that currently exist
     * in the file if it exists, otherwise only this byte array
     * will be written to the file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(File file, InputStream inputStream,
                                   boolean append)
    throws NullPointerException, IOException {
        write(file, ArrayUtility.inputStreamToByteArray(inputStream), append);
    }

    /**
     * Write all the bytes starting from offset byteOffset from the beginning of
     * file offset zero.  If the byteOffset is zero, all bytes will be written.
     * @param fileName Path to file to write to.
     * @param bytes Bytes to write.
     * @param byteOffset Offset from the array to write to the file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(String fileName, byte[] bytes,
                                   int byteOffset)
    throws NullPointerException, IOException {
        // The length is derived from the offset. A 10-byte array with offset 3 writes 7 bytes
        // (indices 3 to 9) at file start, replacing existing content.
        write(new File(fileName), bytes, byteOffset,
              bytes.length - byteOffset);
    }

    /**
     * Write all the bytes starting at the supplied file offset.
     * @param fileName Path to file to write to.
     * @param fileOffset Offset for the FileUtility file at which to
     * begin writing.
     * @param bytes Bytes to write.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(String fileName, int fileOffset,
                                   byte[] bytes)
    throws NullPointerException, IOException {
        write(new File(fileName), fileOffset, bytes, bytes.length);
    }

    /**
     * Write all the bytes starting from offset streamOffset from the beginning of
     * file offset zero.  If the streamOffset is zero, all bytes will be written.
     * @param fileName Path to file to write to.
     * @param inputStream to write to the file.
     * @param streamOffset Offset from the array to write to the file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(String fileName, InputStream inputStream,
                                   int streamOffset)
    throws NullPointerException, IOException {
        write(new File(fileName), inputStream, streamOffset);
    }

    /**
     * Write all the bytes starting at the supplied file offset.
     * @param fileName Path to file to write to.
     * @param fileOffset Offset for the FileUtility file at which to
     * begin writing.
     * @param inputStream to write to the file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(String fileName, int fileOffset,
                                   InputStream inputStream)
    throws NullPointerException, IOException {
        write(new File(fileName), fileOffset, inputStream);
    }

    /**
     * Write all the bytes starting from offset streamOffset from the beginning of
     * file offset zero.  If the streamOffset is zero, all bytes will be written.
     * @param file File object to write to.
     * @param inputStream to write to the file.
     * @param streamOffset Offset from the array to write to the file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(File file, InputStream inputStream,
                                   int streamOffset)
    throws NullPointerException, IOException {
        byte[] bytes = ArrayUtility.inputStreamToByteArray(inputStream);
        // The whole stream is read into memory before the first streamOffset bytes are skipped.
        // The stream is read to its end but not closed.
        write(file, bytes, streamOffset, bytes.length - streamOffset);
    }

    /**
     * Write all the bytes starting at the supplied file offset.
     * @param file File object to write to.
     * @param fileOffset Offset for the FileUtility file at which to
     * begin writing.
     * @param inputStream to write to the file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(File file, int fileOffset,
                                   InputStream inputStream)
    throws NullPointerException, IOException {
        byte[] bytes = ArrayUtility.inputStreamToByteArray(inputStream);
        // The stream is fully buffered first. The file is then written in place from fileOffset
        // without truncation.
        write(file, fileOffset, bytes, bytes.length);
    }

    /**
     * Read the bytes into an array starting at file offset zero.
     * @param file
     * @param byteBuffer Buffer to read the file into.
     * @return byte array read from the file file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the access error.
     * @throws FileNotFoundException If the file cannot be found.
     */
    public static final byte[] read(File file, byte[] byteBuffer)
    throws NullPointerException, IOException, FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException("Could not find file '" +
                                            file.getPath() + "' to read.");
        }
        // The length is clamped to the buffer. With an 8-byte buffer and a 5-byte file only 5
        // bytes are read, and indices 5 to 7 keep their old values.
        long length = file.length();
        if (byteBuffer.length < length) {
            length = byteBuffer.length;
        }

        FileInputStream in = null;
        BufferedInputStream bufin = null;
        try {
            in = new FileInputStream(file);
            bufin = new BufferedInputStream(in);
            // The count returned by read is not used, so callers get the buffer without knowing
            // how much was filled.
            bufin.read(byteBuffer, 0, (int) length);
        } finally {
            if (bufin != null) {
                bufin.close();
            }
            if (in != null) {
                in.close();
            }
        }

        return byteBuffer;
    }

    /**
     * Read the bytes into an array starting at file offset zero.
     * @param file
     * @return byte array read from the file file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the access error.
     */
    public static final byte[] read(File file)
    throws NullPointerException, IOException {
        // A missing file reports length 0 here, so the FileNotFoundException comes from the buffer
        // overload given an empty array. Files longer than Integer.MAX_VALUE get an IOException
        // with no message, because arrays are int-indexed.
        long length = file.length();
        if (length > Integer.MAX_VALUE) {
            throw new IOException();
        }
        byte[] bytes = new byte[(int) length];
        return read(file, bytes);
    }

    /**
     * Read the bytes into an array starting at file offset zero.
     * @param fileName Path to file to read from.
     * @return byte array read from the filename file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final byte[] read(String fileName)
    throws NullPointerException, IOException {
        return read(new File(fileName));
    }

    /**
     * Read the bytes into an array starting at file offset zero.
     * @param fileName Path to file to read from.
     * @param byteBuffer Buffer to read the file into.
     * @return byte array read from the filename file.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final byte[] read(String fileName, byte[] byteBuffer)
    throws NullPointerException, IOException {
        return read(new File(fileName), byteBuffer);
    }

    /**
     * Read the first bytes of a file, starting at file offset zero.
     * @param fileName Path to file to read from.
     * @param length Number of bytes to read.
     * @return byte array of the given length read from the filename file.
     * @throws NullPointerException If filename is invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final byte[] read(String fileName, long length)
    throws NullPointerException, IOException {
        return read(fileName, new byte[(int) length]);
    }

    /**
     * Deserializes a file that was originally serialized.
     * @param fileName Name of the file to deserialize.
     * @return The deserialized object.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     * @throws ClassNotFoundException If the cached class to deserialize
     * cannot be found.
     */
    public static final Serializable readObject(String fileName)
    throws NullPointerException, IOException, ClassNotFoundException {
        return readObject(new File(fileName));
    }

    /**
     * Deserializes the contents of a file that was originally serialized.
     * @param file The file to read, which has been serialized.
     * @return The deserialized object.
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     * @throws ClassNotFoundException If the cached class to deserialize
     * cannot be found.
     */
    public static final Serializable readObject(File file)
    throws NullPointerException, IOException, ClassNotFoundException {
        // The whole file is read into memory before deserialising.
        return SerialUtility.deserialize(read(file));
    }

    /**
     * Copies a source file.
     *
     * @param sourceFileName
     * @param destFileName
     *
     * @throws NullPointerException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final long copy(String sourceFileName, String destFileName)
    throws NullPointerException, IOException {
        return FileCopier.copy(sourceFileName, destFileName);
    }

    /**
     * Copies a source file.
     *
     * @param sourceFileName
     * @param destFile
     *
     * @throws NullPointerException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final long copy(String sourceFileName, File destFile)
    throws NullPointerException, IOException {
        return FileCopier.copy(sourceFileName, destFile);
    }

    /**
     * Copies a root directory with subdirectories to a destination.
     *
     * @param source
     * @param destination
     * @throws IOException
     */
    public static final void copyDirectory(File source, String destination)
    throws IOException {
        // A fresh map is made for each top-level call, so no state is kept between separate
        // directory copies.
        copyDirectory(source, destination, new HashMap());
    }

    /**
     * Copies a root directory with subdirectories to a destination.
     *
     * @param source
     * @param destination
     * @param created the destination directories already created, so that
     * a source directory that is one of them is not copied again (which
     * would otherwise loop when the destination lies inside the source).
     * @throws IOException
     */
    private static final void copyDirectory(File source, String destination, HashMap created)
    throws IOException {
        if ((source == null) || (destination == null)) {
            throw new IOException("A valid source and destination must be supplied.");
        }
        // A source that is not a directory is ignored without any error.
        if (source.isDirectory()) {

            // A source equal to a destination directory already made during this copy is skipped.
            // This keeps a copy into a sub-folder of the source from descending into its own
            // output. Keys are compared with File.equals, which compares path strings, so a match
            // needs the same spelling of the path.
            Object o = created.get(source);
            if (o != null) {
                return;
            }
            createDirectory(destination);
            File sf = new File(destination);
            created.put(sf, sf);

            File[] fs = source.listFiles();
            if (fs != null) {
                for (int i = 0; i < fs.length; i++) {
                    if (!fs[i].isDirectory()) {
                        String fn = fs[i].getName();
                        String dd = destination + File.separator + fn;
                        // Each file goes through FileCopier, so parents are created and the
                        // memory-mapped path may be used.
                        copy(fs[i], dd);
                    } else {
                        //Otherwise, strip the base file source off and just
                        //append the last subdir made.
                        File parf = fs[i].getParentFile();
                        // The canonical parent's length is cut off the child's canonical path,
                        // leaving only the child's own name with its leading separator. For
                        // example, parent "/src" and child "/src/sub" give "/sub".
                        int offset = 0;
                        if (parf != null) {
                            String cp = parf.getCanonicalPath();
                            offset = cp.length();
                        }
                        String cf = fs[i].getCanonicalPath();
                        cf = cf.substring(offset);
                        String newDest = destination + File.separator + cf;
                        copyDirectory(fs[i], newDest, created);
                    }
                }
            }
        }
    }

    /**
     * Copies a source file.
     *
     * @param sourceFile
     * @param destFileName
     *
     * @throws NullPointerException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final long copy(File sourceFile, String destFileName)
    throws NullPointerException, IOException {
        return FileCopier.copy(sourceFile, destFileName);
    }

    /**
     * Copies a source file.
     *
     * @param sourceFile
     * @param destFile
     *
     * @throws NullPointerException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final long copy(File sourceFile, File destFile)
    throws NullPointerException, IOException {
        return FileCopier.copy(sourceFile, destFile);
    }

    /**
     * Serializes the chosen object to the File chosen
     * replacing any existing bytes in that file.
     *
     * @param fileName
     * @param object
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(String fileName, Serializable object)
    throws NullPointerException, IOException {
        write(fileName, object, false);
    }

    /**
     * Serializes the chosen object to the File chosen
     * replacing any existing bytes in that file.
     *
     * @param file
     * @param object
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(File file, Serializable object)
    throws NullPointerException, IOException {
        write(file, object, false);
    }

    /**
     * Serializes the chosen object to the File chosen and
     * either replaces any existing bytes in that file or
     * appends to it.
     *
     * @param fileName
     * @param object
     * @param append
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(String fileName, Serializable object, boolean append)
    throws NullPointerException, IOException {
        write(new File(fileName), object, append);
    }

    /**
     * Serializes the chosen object to the File chosen and
     * either replaces any existing bytes in that file or
     * appends to it.
     *
     * @param file
     * @param object
     * @param append
     * @throws NullPointerException If filename or bytes are invalid.
     * @throws IOException If the file cannot be found or there is an access error.
     */
    public static final void write(File file, Serializable object, boolean append)
    throws NullPointerException, IOException {
        // With append, the new serialized bytes are placed after the existing file content, and
        // the file is then rewritten as a whole.
        write(file, SerialUtility.serialize(object), append);
    }

    /**
     * Verifies that the file exists after it has been written.
     *
     * @param file
     * @throws NullPointerException
     * @throws IOException if there was an error writing the file.
     */
    public static final void verifyFileWrite(File file)
    throws NullPointerException, IOException {
        // Only existence is tested. An empty or partly written file still passes.
        if (!file.exists()) {
            throw
                    new IOException("Error writing to file: "
                                    + file.getPath() + ". Check to make sure the path is valid.");
        }
    }

    /**
     * Moves a source file.
     *
     * @param sourceFileName
     * @param destFileName
     *
     * @throws NullPointerException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final long move(String sourceFileName, String destFileName)
    throws NullPointerException, IOException {
        return FileCopier.move(sourceFileName, destFileName);
    }

    /**
     * Moves a source file.
     *
     * @param sourceFileName
     * @param destFile
     *
     * @throws NullPointerException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final long move(String sourceFileName, File destFile)
    throws NullPointerException, IOException {
        return FileCopier.move(sourceFileName, destFile);
    }

    /**
     * Moves a source file.
     *
     * @param sourceFile
     * @param destFileName
     *
     * @throws NullPointerException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final long move(File sourceFile, String destFileName)
    throws NullPointerException, IOException {
        return FileCopier.move(sourceFile, destFileName);
    }

    /**
     * Moves a source file.
     *
     * @param sourceFile
     * @param destFile
     *
     * @throws NullPointerException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final long move(File sourceFile, File destFile)
    throws NullPointerException, IOException {
        return FileCopier.move(sourceFile, destFile);
    }

    /**
     * Reads the file into the supplied buffer, up to the length of the buffer.
     *
     * @param file
     * @param byteBuffer
     *
     * @return The bytes buffer supplied filled with bytes read from the start of the file.
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static final byte[] readFillBuffer(File file, byte[] byteBuffer)
    throws IOException, FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException("Could not find file: "
                                            + file.getPath());
        }

        // Same clamp as read(File, byte[]). The buffer size caps how much is read from the start
        // of the file.
        long length = file.length();
        if (length > byteBuffer.length) {
            length = byteBuffer.length;
        }

        FileInputStream in = null;
        BufferedInputStream bufin = null;
        try {
            in = new FileInputStream(file);
            bufin = new BufferedInputStream(in);
            bufin.read(byteBuffer, 0, (int) length);
        } finally {
            if (bufin != null) {
                bufin.close();
            }
            if (in != null) {
                in.close();
            }
        }

        return byteBuffer;
    }
}
