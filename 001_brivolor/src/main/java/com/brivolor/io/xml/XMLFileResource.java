/*
 * Keeps one Serializable object in step with an XML file named by an XMLFileInitializer, encoding
 * and decoding through XMLUtility. Every read and write opens the file with RandomAccessFile and
 * takes an exclusive FileLock over the whole file, retrying failed attempts. getObject rereads the
 * file and writes the object straight back, setObject replaces the object and writes it, and
 * refresh only reads; these synchronize on the instance. The static readXMLFile and writeXMLFile
 * do the same locked read and write for any file name without touching instance state.
 */
package com.brivolor.io.xml;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 XMLFileResource is a container for single java Object that has Set and Get
 methods that read and write the object to a XML representation in the specified
 file.  Changes to the XML file made outside of these methods are detected
 and reread automatically.
 */

public final class XMLFileResource {

   //-----------------------Member Variables --------------------------------
   private XMLFileInitializer xmlFileInitializer = null;
   /**
    * Last decoded or assigned value; readFile assigns it only after decoding succeeds, so a failed
    * read leaves the previous object in place.
    */
   private Serializable object     = null;

   //-----------------------Constructors--------------------------------

   /**
    Create a XMLFileResource object with the specified XMLFileInitializer.
    @param xmlFileInitializer XMLFileInitializer object.
    */
   public XMLFileResource(XMLFileInitializer xmlFileInitializer) throws InitializeException {
      synchronized(this) {
         // The setter rejects null with InitializeException, so a constructed instance always
         // holds a non-null initializer, which readFile and writeFile rely on.
         setXmlFileInitializer(xmlFileInitializer);
      }
   }

   //-----------------------Methods--------------------------------

   /**
    Gets the XMLFileInitializer object for this resource.
    */
   private XMLFileInitializer getXmlFileInitializer() {
      synchronized(this) { 
         return xmlFileInitializer;
      }
   }

   /**
    Gets the file's last modification time, or 0 if the file does not exist.
    */
   public long getLastModified() {
      // Returns 0 when there is no initializer, the file name is null or the file does not exist.
      XMLFileInitializer fx = getXmlFileInitializer();
      if(fx != null) {
         String fileName = fx.getFileName();
         if(fileName != null) {
            File f = new File(fileName);
            if(f.exists())
              return f.lastModified();
         }
      }

      return 0l;
   }

   /**
    Sets the XMLFileInitializer object for this resource.
    @param _xmlFileInitializer XMLFileInitializer
    */
   public void setXmlFileInitializer(XMLFileInitializer _xmlFileInitializer) throws InitializeException {
      synchronized(this) {
         if(_xmlFileInitializer == null) {
            throw new InitializeException("Object can not be set to null '", new NullPointerException());
         }
         xmlFileInitializer = _xmlFileInitializer;
      }
   }

   /**
    * Static read of any XML file with the same lock-retry scheme as readFile, but printing errors
    * to standard error; it returns the decoded object instead of storing it.
    */
   public static Serializable readXMLFile(String fileName) throws DataResourceException {
      File file = new File(fileName);

      try {
         if(!file.exists()) {
            FileNotFoundException fnf = new FileNotFoundException();
            throw new DataResourceException("The specified file '" + fileName + "' does not exist.", fnf);
         }
         
         // The channel must be writable because an exclusive lock (shared = false) is refused on a
         // read-only channel; the existence check above keeps "rw" from creating an empty file
         // here.
         RandomAccessFile raf = new RandomAccessFile(file, "rw");
         FileChannel fc = raf.getChannel();
         byte[] bps = null;
         FileLock fl = null;

         try {
            int fails = 0;
            // Attempts run while fails is 0 through 100, so up to 101 lock calls with a 100 ms
            // sleep after each failure, about 10 seconds in all; a lock already held elsewhere in
            // this JVM makes lock throw rather than wait, which the catch and retry absorb.
            while(true) {
               try {
                  if(fails > 100)
                     break;
                  fl = fc.lock(0l, Long.MAX_VALUE, false);
                  if(fl != null)
                     break;
               } catch(Throwable t) {
                  t.printStackTrace();
               }
               fails++;
               try {
                  Thread.sleep(100l);
               } catch(Throwable t2) {
                  //No log
               }
            }

            // The read goes ahead after the loop even when no lock was obtained; a zero-length
            // file is passed to decode as an empty array.
            int len = (int)file.length();
            if(len > 0) {
                bps = new byte[len];
                raf.read(bps);
            } else {
               bps = new byte[0];
            }
         } finally {
            // The lock is released before the file is closed, and a failing release is ignored so
            // close still runs.
            if(fl != null) {
               try {
                  fl.release();
               } catch(Throwable t) {
                  //No log
               }
            }
            raf.close();
         }
         return XMLUtility.decode(bps);
      } catch(IOException ioe) {
         throw new DataResourceException("Error reading the specified file '" + fileName + "'.", ioe);
      }
   }

   private void readFile() throws DataResourceException {
      synchronized(this) {
         XMLFileInitializer fileInit   = getXmlFileInitializer();
         String fileName = fileInit.getFileName();

         File file = new File(fileName);

         try {
            if(!file.exists()) {
               FileNotFoundException fnf = new FileNotFoundException();
               throw new DataResourceException("The specified file '" + fileName + "' does not exist.", fnf);
            }

            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            FileChannel fc = raf.getChannel();
            byte[] bps = null;
            FileLock fl = null;

            try {
               int fails = 0;
               while(true) {
                  try {
                     if(fails > 100)
                        break;
                     // Same retry scheme as readXMLFile, except each failed attempt is logged
                     // through Engine.log.
                     fl = fc.lock(0l, Long.MAX_VALUE, false);
                     if(fl != null)
                        break;
                  } catch(Throwable t) {
                     DataResourceException des = new DataResourceException("Error reading XML file for '" + fileName + "'.  Trying again...  Specific error message: " + t.getMessage(), t);
                     Engine.log(des);
                  }
                  fails++;
                  try {
                     Thread.sleep(100l);
                  } catch(Throwable t) {
                     //No log
                  }
               }

               int len = (int)file.length();
               if(len > 0) {
                   bps = new byte[len];
                   raf.read(bps);
               } else {
                  bps = new byte[0];
               }
            } finally {
               if(fl != null) {
                  try {
                     fl.release();
                  } catch(Throwable t) {
                     //No log
                  }
               }
               raf.close();
            }
            // Reached only after the lock is released and the file closed; if decode throws, the
            // assignment is skipped and object keeps its old value.
            object =  XMLUtility.decode(bps);
          } catch(IOException ioe) {
            throw new DataResourceException("Error reading the specified file '" + fileName + "'.", ioe);
         }
      }
   }

   private void writeFile() throws DataResourceException {
      synchronized(this) {
         XMLFileInitializer fileInit   = getXmlFileInitializer();
         String fileName = fileInit.getFileName();

         // Encoding happens before the file is opened, so an encoding failure leaves the file
         // untouched.
         String value = XMLUtility.encode(object);

         try {
            // Unlike readFile there is no existence check; "rw" creates the file if it is missing.
            RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
            FileLock fl = null;

            try {
               FileChannel fc = raf.getChannel();
               int fails = 0;
               while(true) {
                  try {
                     if(fails > 100)
                        break;
                     fl = fc.lock(0l, Long.MAX_VALUE, false);
                     if(fl != null)
                        break;
                  } catch(Throwable t) {
                     DataResourceException des = new DataResourceException("Error writing out XML file for '" + fileName + "'.  Trying again...  Specific error message: " + t.getMessage(), t);
                     Engine.log(des);
                  }
                  fails++;
                  try {
                     Thread.sleep(100l);
                  } catch(Throwable t) {
                     //No log
                  }
               }

               // After 101 failed attempts the write is abandoned rather than done unlocked.
               if(fl == null)
                  throw new IOException("Unable to lock the file '" + fileName + "'.");
               // Truncating first drops stale bytes: writing 80 bytes over a 120-byte file without
               // it would leave the last 40 old bytes after the new XML.
               raf.setLength(0l);
               // Encoded with the platform default charset, the same one the InputStreamReader in
               // XMLUtility.decode reads with.
               byte[] bs = value.getBytes();
               raf.write(bs);
            } finally {
               if(fl != null) {
                  try {
                     fl.release();
                  } catch(Throwable t) {
                     //No log
                  }
               }
               raf.close();
            }
          } catch(IOException ioe) {
            throw new DataResourceException("Error writing the specified file '" + fileName + "'.", ioe);
         }
      }
   }

   /**
    * Static counterpart of writeFile for any file name and object, printing lock errors instead of
    * logging them.
    */
   public static void writeXMLFile(String fileName, Serializable object) throws DataResourceException {
      String value = XMLUtility.encode(object);

      try {
         RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
         FileLock fl = null;

         try {
            FileChannel fc = raf.getChannel();
            int fails = 0;
            while(true) {
               try {
                  if(fails > 100)
                     break;
                  fl = fc.lock(0l, Long.MAX_VALUE, false);
                  if(fl != null)
                     break;
               } catch(Throwable t) {
                  t.printStackTrace();
               }
               fails++;
               try {
                  Thread.sleep(100l);
               } catch(Throwable t) {
                  //No log
               }
            }

            if(fl == null)
               throw new IOException("Unable to lock the file '" + fileName + "'.");
            raf.setLength(0l);
            byte[] bs = value.getBytes();
            raf.write(bs);
         } finally {
            if(fl != null) {
               try {
                  fl.release();
               } catch(Throwable t) {
                  //No log
               }
            }
            raf.close();
         }
       } catch(IOException ioe) {
         throw new DataResourceException("Error writing the specified file '" + fileName + "'.", ioe);
      }
   }

   /**
    Refresh the contained object from the specifed resource.
    */
   public void refresh() throws DataResourceException {
      synchronized(this) {
         readFile();
      }
   }

   /**
    Returns the object associated with this contained resource.
    @return decoded XML object
    */
   public Serializable getObject() throws DataResourceException {
      synchronized(this) {
         // Reading first makes the returned object reflect the file's current content; writing
         // back then rewrites the file with encode's output for it, and a failed read means
         // nothing is written.
         readFile();
         writeFile();
         return object;
      }
   }

   /**
    Forces the object associated with this contained resource.
    @param _object
    */
   public void setObject(Serializable _object) throws DataResourceException {
      synchronized(this) {
         if(_object == null) {
            throw new DataResourceException("Object can not be set to null.", new NullPointerException());
         }
         // The object is replaced before writing, so if writeFile throws, the new object stays in
         // memory while the file keeps its old content.
         object  = _object;
         writeFile();
      }
   }
}
