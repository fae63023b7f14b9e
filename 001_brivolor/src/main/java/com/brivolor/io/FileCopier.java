package com.brivolor.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * FileCopier copies a file to a location.  When enabled it uses memory mapped
 * files; otherwise, or if that fails, it falls back to a byte copy technique,
 * copying the bytes from one file to another.
 */
public class FileCopier
{

    /**
     * Constructor.
     */
    protected FileCopier() {
    }

    /**
     * If a memory mapped copy fails once, it likely will fails again, so use set the
     * boolean to prevent further attempts from occuring.
     */
    private static boolean useMemoryMapped = false;

    /**
     * Copies a source File to the destination File.
     *
     * @param sourceFileName
     * @param destFileName
     *
     * @return bytes written to the file.
     */
    public static long copy(String sourceFileName, String destFileName)
    throws NullPointerException, IOException {
        // A null name makes the File constructor throw NullPointerException before any file work
        // starts.
        return copy(new File(sourceFileName), new File(destFileName));
    }

    /**
     * Copies a source File to the destination File.
     *
     * @param sourceFileName
     * @param destFile
     *
     * @return bytes written to the file.
     */
    public static final long copy(String sourceFileName, File destFile)
    throws NullPointerException, IOException {
        return copy(new File(sourceFileName), destFile);
    }

    /**
     * Copies a source File to the destination File.
     *
     * @param sourceFile
     * @param destFileName
     *
     * @return bytes written to the file.
     */
    public static final long copy(File sourceFile, String destFileName)
    throws NullPointerException, IOException {
        return copy(sourceFile, new File(destFileName));
    }

    /**
     * Copies a source file to the destination file.
     *
     * @param sourceFile
     * @param destFile
     *
     * @return The bytes written to the destination file.
     * @throws NullPointerException
     * @throws IOException
     */
    public static final long copy(File sourceFile, File destFile)
    throws NullPointerException, IOException, FileNotFoundException {
        // Canonical paths are resolved before the existence check. They can throw IOException even
        // for a source that is missing.
        String inFileName = sourceFile.getCanonicalPath();
        String outFileName = destFile.getCanonicalPath();

        long len;

        if (!sourceFile.exists()) {
            throw new FileNotFoundException("Source file does not exist: "
                                            + inFileName);
        }

        // Parent directories are created before either copy strategy, so the destination folder
        // exists for both.
        FileUtility.createParentDirectories(outFileName);

        // The memory-mapped copy runs only while useMemoryMapped is true. Any Throwable, including
        // errors, counts as a failure. After two failed attempts in one call, the flag is cleared.
        // It is static, so every later copy in this JVM takes the byte path.
        if (useMemoryMapped) {
            //Try this once, and if it fails, try it one more time. If it fails
            //after that, set the boolean to false and never try again.
            try {
                len = MemoryMappedFileCopier.copy(inFileName, outFileName);
                //Quick check that the destination file was written.
                FileUtility.verifyFileWrite(destFile);
                return len;
            } catch (Throwable t) {
                try {
                    len = MemoryMappedFileCopier.copy(inFileName, outFileName);
                    //Quick check that the destination file was written.
                    FileUtility.verifyFileWrite(destFile);
                    return len;
                } catch (Throwable t1) {
                    useMemoryMapped = false;
                }
            }
        }

        if (!useMemoryMapped) {
            // The byte path holds the whole source in memory. Files longer than Integer.MAX_VALUE
            // bytes are rejected by FileUtility.read with an IOException. The count returned is
            // the array length.
            byte[] bytes = FileUtility.read(inFileName);
            FileUtility.write(outFileName, bytes);
            return bytes.length;
        }
        return 0;
    }

    /**
     * Moves a source File to the destination File.
     *
     * @param sourceFileName
     * @param destFileName
     *
     * @return bytes written to the file.
     */
    public static long move(String sourceFileName, String destFileName)
    throws NullPointerException, IOException {
        return move(new File(sourceFileName), new File(destFileName));
    }

    /**
     * Moves a source File to the destination File.
     *
     * @param sourceFileName
     * @param destFile
     *
     * @return bytes written to the file.
     */
    public static final long move(String sourceFileName, File destFile)
    throws NullPointerException, IOException {
        return move(new File(sourceFileName), destFile);
    }

    /**
     * Moves a source File to the destination File.
     *
     * @param sourceFile
     * @param destFileName
     *
     * @return bytes written to the file.
     */
    public static final long move(File sourceFile, String destFileName)
    throws NullPointerException, IOException {
        return move(sourceFile, new File(destFileName));
    }

    /**
     * Moves a file to the destination file.
     *
     * @param sourceFile
     * @param destFile
     *
     * @return The bytes written to the destination file.
     * @throws NullPointerException
     * @throws IOException
     */
    public static final long move(File sourceFile, File destFile)
    throws NullPointerException, IOException, FileNotFoundException {
        String inFileName = sourceFile.getCanonicalPath();
        String outFileName = destFile.getCanonicalPath();

        if (!sourceFile.exists()) {
            throw new FileNotFoundException("Source file does not exist: "
                                            + inFileName);
        }

        FileUtility.createParentDirectories(outFileName);

        // renameTo reports failure by returning false rather than throwing. Every false result
        // becomes an IOException, and the source is left where it was.
        boolean value = sourceFile.renameTo(destFile);
        if (!value) {
            throw new IOException("Source file '" + inFileName +
                                  "' could not be moved to '" + destFile.getCanonicalPath() + "'");
        }

        // The length is read after the rename, so it is the size of the file now at the
        // destination.
        return destFile.length();
    }
}
