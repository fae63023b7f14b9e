/*
 * Copies every byte written into the in-memory buffer inherited from ByteArrayOutputStream and
 * also into the wrapped stream, always filling the buffer first. An IOException from the wrapped
 * stream in the two synchronized writes is rethrown as a NullPointerException carrying its
 * message.
 */
package com.brivolor.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WrapperByteArrayOutputStream extends ByteArrayOutputStream {

   //****************************** Member Variables ******************************************
   private OutputStream realStream = null;
   //****************************** Constructors ********************************************
   public WrapperByteArrayOutputStream(OutputStream _realStream) {
      realStream = _realStream;
   }
//****************************** Methods ********************************************
   public synchronized void write(byte[] b, int off, int len) {
      super.write(b, off, len);
      try {
         realStream.write(b, off, len);
      } catch(IOException ex) {
         throw new NullPointerException(ex.getMessage());
      }
   }

   public synchronized void write(int b) {
      super.write(b);
      try {
         realStream.write(b);
      } catch(IOException ex) {
         throw new NullPointerException(ex.getMessage());
      }
   }

   public void flush() throws IOException {
      super.flush();
      realStream.flush();
   }

   /**
    * Calling super.write(b) would route through the overridden write(b, off, len) and send the
    * bytes to realStream twice, so the buffer is filled directly and the wrapped stream gets them
    * once.
    */
   public void write(byte[] b) throws IOException {
      super.write(b, 0, b.length);
      realStream.write(b);
   }

}
