/*
 * Collects zip and deflate helpers. unzipFile extracts archive entries under a destination after
 * checking that each resolved path stays inside it. zipDir walks a directory recursively into a
 * jar stream and turns an existing META-INF/MANIFEST.MF into the jar's manifest. addToZipFile and
 * zipFiles stage files in GUID-named temp folders, zip them elsewhere, and copy the result over
 * the target archive. compress and decompress wrap Deflater and Inflater streams in zlib format,
 * and the object variants serialize through SerialUtility or wrap the result in
 * SelfExtractingCompressor; the overloads without a level share the mutable static default.
 */
package com.brivolor.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class CompressionUtility {
	private CompressionUtility() {
		// non-instantiable
	}
	
	/**
	 * setDefaultCompressionLevel changes this for every later call in the JVM that omits a level.
	 */
	private static CompressionType defaultCompressionLevel = CompressionType.MINIMUM;
	
	
	/**
	 * Streams each entry in 2048-byte chunks after creating its parent directories. Directory
	 * entries become directories, and file entries are written with a new FileOutputStream. An
	 * entry resolving outside destination throws IOException before any of its bytes are written.
	 */
	public final static void unzipFile(final String file, final String destination) throws IOException {
		int BUFFER = 2048;
		BufferedOutputStream dest = null;
		FileOutputStream fos = null;
		ZipFile zipfile = null;
		
		try {
			BufferedInputStream is = null;
			
			zipfile = new ZipFile(file);
			
			// Canonicalized once so that each entry check compares resolved forms; e.g.
			// "/tmp/out/" resolves to "/tmp/out".
			String destinationPath = new File(destination + File.separator).getCanonicalPath();
			
			ZipEntry entry;
			
			Enumeration e = zipfile.entries();
			
			while(e.hasMoreElements()) {
				entry = (ZipEntry)e.nextElement();
				
				String fs = destination + File.separator + entry.getName();
				
				// e.g. an entry named "../x" builds "/tmp/out/../x", which resolves to "/tmp/x"
				// and is rejected.
				checkInsideDirectory(destinationPath, fs, entry.getName());
				
				is = new BufferedInputStream(zipfile.getInputStream(entry));
				
				int count;
				byte data[] = new byte[BUFFER];
				
				FileUtility.createParentDirectories(fs);
				
				if (entry.isDirectory()) {
					FileUtility.createDirectory(fs);
				} else {
					
					fos = new FileOutputStream(fs);
					dest = new BufferedOutputStream(fos, BUFFER);
					
					while ((count = is.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
				
					dest.flush();
					// dest and fos are closed and nulled per entry, so the finally block only
					// closes streams left open by an entry that failed midway.
					dest.close();
					dest = null;
				}
				
				is.close();
				if (fos != null) {
					fos.close();
					fos = null;
				}
			}
		} finally {
			if (dest != null) {
				try {
					dest.flush();
					dest.close();
					dest = null;
					
				} catch (Throwable t) {}
			}
			
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (Throwable t) {}
			}
			
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Accepts the directory itself or any path under directory plus a separator; the added
	 * separator keeps "/tmp/out2/a" from passing as inside "/tmp/out".
	 */
	private static void checkInsideDirectory(final String directoryPath, final String path, final String entryName) throws IOException {
		String targetPath = new File(path).getCanonicalPath();
		String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
		
		if (!targetPath.equals(directoryPath) && !targetPath.startsWith(prefix)) {
			throw new IOException("The zip entry '" + entryName + "' would be extracted outside of the destination directory.");
		}
	}

	public static String[] zipDir(final String dir2zip, final String outputFile) throws FileNotFoundException, java.io.IOException {
		return zipDir(dir2zip, outputFile, false);
	}
	
	/**
	 * Returns the entry names written, relative to dir2zip, in traversal order; writeToStdOut also
	 * prints each name.
	 */
	public static String[] zipDir(final String dir2zip, final String outputFile, final boolean writeToStdOut) throws FileNotFoundException, java.io.IOException {
		
		File of = new File(outputFile);
		FileUtility.createParentDirectories(of);
		FileOutputStream fos = new FileOutputStream(outputFile);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		JarOutputStream zos = null;
		String  mf   = null;

		try {
			// Any failure while handling the manifest is printed and ignored, and the jar is then
			// written without a manifest.
			File manifestFile = new File(dir2zip + File.separator + "META-INF" + File.separator + "MANIFEST.MF");  
			
			if (manifestFile.exists()) {
				Manifest manifest = new Manifest();
				
				FileInputStream manifestStream = new FileInputStream(manifestFile);
				
				try {
					manifest.read(manifestStream);
				
				} finally {
					manifestStream.close();
				}
				
				// The manifest file is removed from the source directory because JarOutputStream
				// writes it itself; otherwise the walk would add it again as an ordinary entry.
				FileUtility.delete(manifestFile);
				
				zos = new JarOutputStream(bos, manifest);  
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		if (zos == null) {
			zos = new JarOutputStream(bos);
		}
	
		zos.setMethod(JarOutputStream.DEFLATED);
		
		String[] vals = new String[0];
		
		try {
			vals = zipDir(vals, dir2zip, dir2zip, zos, writeToStdOut);
			
			zos.flush();
			zos.finish();
	
			bos.flush();
			
			return vals;
		} finally {
			try {
				fos.close();
			} catch (Throwable t) {}
			
			try {
				zos.close();
			} catch (Throwable t) {}
		}
	}
		
	

	/**
	 * originalDir stays the root used to build relative names while dir2zip descends. list()
	 * returns null for a non-directory or an I/O error, and then vals is returned unchanged; empty
	 * directories produce no entries.
	 */
	private static String[] zipDir(String[] vals, final String originalDir, final String dir2zip, final JarOutputStream zos, final boolean writeToStdOut)
	throws java.io.IOException {
		File zipDir = new File(dir2zip);
		String[] dirList = zipDir.list();
		if (dirList == null) {
			return vals;
		}
		byte[] readBuffer = new byte[8192];
		int bytesIn = 0;
		for (int i = 0; i < dirList.length; i++) {
			File f = new File(zipDir, dirList[i]);
			if (f.isDirectory()) {
				String filePath = f.getPath();
				vals = zipDir(vals, originalDir, filePath, zos, writeToStdOut);
				continue;
			}
			FileInputStream fis = new FileInputStream(f);
			BufferedInputStream bis = new BufferedInputStream(fis);
			String fp = f.getPath();
			// e.g. originalDir "/tmp/a" and file "/tmp/a/sub/x.txt" give "/sub/x.txt", then
			// "sub/x.txt"; backslashes become '/' as zip entry names require.
			fp = fp.substring(originalDir.length());
			
			if (fp.charAt(0) == '\\' || fp.charAt(0) == '/') {
				fp = fp.substring(1);
			}
			
			fp = fp.replace('\\', '/');
			
			// The names array grows by exactly one slot per file, with the old names copied over.
			String[] newvals = new String[vals.length + 1];
			
			for (int z = 0; z < vals.length; z++) {
				newvals[z] = vals[z];
			}

			newvals[newvals.length - 1] = fp;
			
			vals = newvals;

			if (writeToStdOut) {
				System.out.println(fp);
			}
			
			// The whole file is read into memory because its size and CRC must be set on the entry
			// before putNextEntry.
			byte[] bytesFromJarEntry;
			try {
				bytesFromJarEntry = ArrayUtility.inputStreamToByteArray(bis);
			} finally {
				fis.close();
			}
			
			CRC32 crc = new CRC32();
			crc.update(bytesFromJarEntry);

			JarEntry entry = new JarEntry(fp);
			entry.setMethod(JarEntry.DEFLATED);
			entry.setSize(bytesFromJarEntry.length);
			entry.setTime(System.currentTimeMillis());
			entry.setCrc(crc.getValue());
			// Each entry uses BEST_COMPRESSION whatever defaultCompressionLevel holds.
			zos.setLevel(Deflater.BEST_COMPRESSION);
			zos.putNextEntry(entry);
			zos.write(bytesFromJarEntry);
			zos.flush();
			zos.closeEntry();
		}
		
		return vals;
	}


	public static void addToZipFile(final String fileName, final String zipFile) throws IOException {
	    final String[] files = new String[]{fileName};

	    addToZipFile(files, zipFile);
	}

	/**
	 * Extracts zipFile into tmpDir, copies the given files or directories over it, rezips into
	 * outputTmpDir, and copies the result onto zipFile. Null or missing names are skipped, and a
	 * null or empty list leaves the archive untouched. Both temp folders are deleted afterwards,
	 * ignoring failures.
	 */
	public static void addToZipFile(final String[] fileNames, final String zipFile) throws IOException {
		if (fileNames == null || fileNames.length <=0) {
			return;
		}
		
		String tmpDir = FileUtility.getTempDirectory() + File.separator + GUIDUtility.generateGUIDString();
		String outputTmpDir = FileUtility.getTempDirectory() + File.separator + GUIDUtility.generateGUIDString();
		
		try {
			unzipFile(zipFile, tmpDir);
			
			for (int i = 0; i < fileNames.length; i++) {
			
				if (fileNames[i] == null) {
					continue;
				}
				
				File fn = new File(fileNames[i]);
				
				if (fn.exists() && fn.isDirectory())	{
					FileUtility.copyDirectory(fn, tmpDir);
				} else	if (fn.exists()) {
					// Plain files land at the archive root under their bare name, whatever their
					// original folder.
					FileUtility.copy(fileNames[i], tmpDir + File.separator + (new File(fileNames[i])).getName());
				}
			}
			
			// Built in a separate folder so that the archive being written is not inside tmpDir
			// while tmpDir is zipped.
			String outputZip = outputTmpDir + File.separator + (new File(zipFile)).getName();
			
			zipDir(tmpDir, outputZip);
			
			FileUtility.copy(outputZip, zipFile);
		} finally {
			if (tmpDir != null) {
				try {
					FileUtility.delete(tmpDir, true);
				} catch(Throwable t) {}
			}
			
			if (outputTmpDir != null) {
				try {
					FileUtility.delete(outputTmpDir, true);
				} catch(Throwable t) {}
			}
		}
	}

	// note: same as addToZipFile, except that the existing zip file's contents are not kept:
	public static void zipFiles(final String[] fileNames, final String zipFile) throws IOException {
		// A null or empty list returns at once and leaves any existing zipFile as it was.
		if (fileNames == null || fileNames.length <= 0) {
			return;
		}
		
		String tmpDir = FileUtility.getTempDirectory() + File.separator + GUIDUtility.generateGUIDString();
		String outputTmpDir = FileUtility.getTempDirectory() + File.separator + GUIDUtility.generateGUIDString();
		
		try {
			for (int i = 0; i < fileNames.length; i++) {
				if (fileNames[i] ==null) {
					continue;
				}
				
				File fn = new File(fileNames[i]);
				
				if (fn.exists() && fn.isDirectory()) {
				
					FileUtility.copyDirectory(fn, tmpDir);
				} else if (fn.exists()) {
					FileUtility.copy(fileNames[i], tmpDir + File.separator + (new File(fileNames[i])).getName());
				}
			}
			
			String outputZip = outputTmpDir + File.separator + (new File(zipFile)).getName();
			
			// Only the staged inputs are zipped, so the new archive holds exactly the files that
			// existed when they were copied.
			zipDir(tmpDir, outputZip);
			
			FileUtility.copy(outputZip,  zipFile);
		} finally {
			if (tmpDir != null) {
				try {
					FileUtility.delete(tmpDir, true);
				} catch (Throwable t) {}
			}
			
			if (outputTmpDir != null)
			{
				try {
					FileUtility.delete(outputTmpDir, true);
				} catch (Throwable t) {}
			}
		}
	}
	
	

	public final static SelfExtractingCompressor compressAsObject(final byte[] bytes) throws IOException {
		return compressAsObject(bytes, defaultCompressionLevel);
	}

	public final static SelfExtractingCompressor compressAsObject(final Serializable object) throws IOException {
		return compressAsObject(object, defaultCompressionLevel);
	}

	/**
	 * The wrapper records the original length and level alongside the compressed bytes.
	 */
	public final static SelfExtractingCompressor compressAsObject(final byte[] bytes, final CompressionType compressionLevel) throws IOException {
		final byte[] compressedData = compress(bytes, compressionLevel);
		return new SelfExtractingCompressor(bytes.length, compressedData, compressionLevel);
	}

	/**
	 * The object is serialized first, so it must serialize through SerialUtility.
	 */
	public final static SelfExtractingCompressor compressAsObject(final Serializable object, final CompressionType compressionLevel) throws IOException {
		return compressAsObject(SerialUtility.serialize(object), compressionLevel);
	}

	public final static CompressionType getDefaultCompressionLevel() {
		return defaultCompressionLevel;
	}

	public final static void setDefaultCompressionLevel(final CompressionType _defaultCompressionLevel) {
		CompressionUtility.defaultCompressionLevel = _defaultCompressionLevel;
	}

	/**
	 * Inverse of compress(Serializable): the bytes are inflated and then deserialized.
	 */
	public final static Serializable decompressAsObject(final byte[] bytes) throws ClassNotFoundException, IOException {
		return SerialUtility.deserialize(decompress(bytes));
	}

	public final static byte[] decompress(final SelfExtractingCompressor compressedObject) throws IOException {
		return decompress(compressedObject.getCompressedData());
	}

	/**
	 * Inflates zlib-format data (nowrap false) fully into memory. The Inflater is passed in
	 * explicitly, and InflaterInputStream does not end such an inflater on close, so end() below
	 * frees it; errors while closing are swallowed.
	 */
	public final static byte[] decompress(final byte[] bytes) throws IOException {
		ByteArrayInputStream bais = null;
		InflaterInputStream compressIn = null;
		BufferedInputStream bis = null;
		Inflater inflater = null;

		try {
			bais = new ByteArrayInputStream(bytes);
			
			inflater = new Inflater(false);
			compressIn = new InflaterInputStream(bais, inflater);
			
			bis = new BufferedInputStream(compressIn);
			
			return ArrayUtility.inputStreamToByteArray(bis);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				
				if (compressIn != null) {
					compressIn.close();
				}
				if (inflater != null) {
					inflater.end();
				}
				if (bais != null) {
					bais.close();
				}
			} catch (Throwable t) {
				
			}
		}
	}

	/**
	 * Uses the wrapper's own decompressSelf rather than the byte-array path.
	 */
	public final static Serializable decompressAsObject(final SelfExtractingCompressor compressedObject) throws ClassNotFoundException, IOException {
		return SerialUtility.deserialize(compressedObject.decompressSelf());
	}
	
	public final static byte[] compress(final byte[] bytes) throws IOException {
		return compress(bytes, defaultCompressionLevel);
	}
	

	/**
	* Compress a serializable object into a compact byte array.
	*/
	public final static byte[] compress(final Serializable object) throws IOException {
		return compress(object, defaultCompressionLevel);
	}
	
	public final static byte[] compress(final Serializable object, final CompressionType compressionLevel) throws IOException {	
		return compress(SerialUtility.serialize(object), compressionLevel);
	}

	
	/**
	* Compress a byte array with the given compression level.
	*/
	public final static byte[] compress(final byte[] bytes, final CompressionType compressionLevel) throws IOException {
		
		// A null compressionLevel throws NullPointerException here, before any stream is opened.
		final int realLevel = compressionLevel.getLevel();
		
		ByteArrayOutputStream baos = null;
		DeflaterOutputStream compressOut = null;
		BufferedOutputStream bufOut = null;
		Deflater deflater = null;
		
		try {
			baos = new ByteArrayOutputStream();
			deflater = new Deflater(realLevel, false);
			compressOut = new DeflaterOutputStream(baos, deflater);
			bufOut = new BufferedOutputStream(compressOut);	
			// Closing the streams in the finally block finishes the deflate stream, so baos holds
			// complete output when toByteArray runs after it. end() is called separately because
			// DeflaterOutputStream does not end a Deflater supplied by the caller.
			bufOut.write(bytes, 0, bytes.length);
		} finally {
			try {
				if (bufOut != null) {
					bufOut.flush();
					bufOut.close();
				}
				
				if (compressOut != null) {
					compressOut.close();
				}
				
				if (baos != null) {
					baos.close();
				}
			} catch(Throwable t) {}
			if (deflater != null) {
				deflater.end();
			}
		}
		
		return baos.toByteArray();
	}
	
}
