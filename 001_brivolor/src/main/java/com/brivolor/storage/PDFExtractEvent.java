/*
 * Turns a stored PDF file into image files saved beside it, under the same parent, each picture
 * taking the smaller of its PNG and JPEG encodings. When a single-page PDF is converted, its
 * extracted text is saved for the new image. Calls to execute, and afterExecute through it, return
 * null at once and do the work on a new thread. That thread registers itself as an active thread
 * of the storage engine and runs executeSynchronously under one lock shared by all instances, so
 * only one extraction runs at a time.
 */
package com.brivolor.storage;

import com.brivolor.data.EmptyId;
import com.brivolor.data.Id;
import com.brivolor.engine.ActiveThread;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.ImageUtility;
import com.brivolor.imaging.JAIDecoderUtility;
import com.brivolor.imaging.JAIEncoderUtility;
import com.brivolor.imaging.PDF2Text;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;

public class PDFExtractEvent extends Event {


    public boolean isSupported(StorageEngine se, Object source) {

        if(source instanceof HierarchyFile) {
            return true;
        } else {
            return false;
        }
    }


	public Object beforeExecute(StorageEngine se, Object source) throws VetoException, DataResourceException, FriendlyException {
		return null;
	}


	/**
	 * Static, so the lock spans every PDFExtractEvent in the JVM, not just one instance.
	 */
	private static Object criticalSection = new Object();
	
	public Object execute(final StorageEngine se, final Object source) throws DataResourceException, FriendlyException {

		final PDFExtractEvent me = this;
		
		Thread td = new Thread() {
			
			public void run() {
				synchronized(criticalSection) {
					Thread td = null;
					String name = "PDFExtractEvent "+getName();
					try {						
						String sysLogin = se.getSystemAdminLoginId();
						
						// td stays null if getting the admin login throws, so the finally block
						// only removes a thread that was registered.
						td = Thread.currentThread();
						ActiveThread at = new ActiveThread(sysLogin, sysLogin,
								"127.0.0.1", td, se.getName(),
								null, name,
								"pdfExtractEventExecute", null);
						
						EngineRegistry.addActiveThread(se.getName(), at, true);
						
						// Any failure is logged, not thrown, because the caller of execute has
						// already returned.
						me.executeSynchronously(se, source);
					} catch(Throwable t) {
						Engine.log(t);
					} finally {
						if(td != null) {
							EngineRegistry.removeActiveThread(se.getName(), td);
						}
					}
				}
			} 
			
			
		};
		
		td.start();
		
		return null;
	}
	
	/**
	 * Does the work on the calling thread, and any Throwable is wrapped in a DataResourceException
	 * at the end.
	 */
	public Object executeSynchronously(StorageEngine se, Object source)
        throws DataResourceException, FriendlyException {

        try {
			if(!(source instanceof HierarchyFile))
				return null;

			HierarchyFile file = (HierarchyFile)source;
			Id id = file.getId();
			if(id == null || id.getType() != Id.FILE)
				return null;

			// A file passed in without bytes is read again with only the "bytes" field loaded.
			byte[] bytes = file.getBytes();
			if(bytes == null || bytes.length <= 0) {
				String[] fields = {"bytes"};
				file = se.getFile(id, fields);
				if(file == null)
					return null;
				bytes = file.getBytes();
			}
			
			if(file == null)
				return null;

			HierarchyObject parent = file.getParent();
			if(parent == null)
				return null;

			// Sources that are not PDFs skip conversion and go straight to processFile.
			ImageFormat im = JAIDecoderUtility.getImageFormat(bytes);
			if(im != null && im.equals(ImageFormat.PDF)) {
				int pages = JAIDecoderUtility.getPDFPageCount(bytes);

				// A page count of 0 or less takes the else branch, where the loop runs no times.
				if(pages == 1) {

                    byte[] bs = null;
					// A failure in text extraction is only logged, so the image is still made and
					// saved without text.
					try {
						bs = PDF2Text.extractText(bytes);
					} catch(Throwable t) {
						DataResourceException des = new DataResourceException("Error while extracting text from PDF: "+t.getMessage(), t);
						Engine.log(des);
					}

					int i = 0;
					BufferedImage bi = JAIDecoderUtility.PDFToBufferedImage(bytes, (i+1));

					Image mi = ImageUtility.makeThumbnailAsImage(2800, bi);
					if(mi instanceof BufferedImage) {
						bi.flush();
						bi = (BufferedImage)mi;
					} else {
						bi.flush();
						bi = ImageUtility.makeBufferedImage(mi);
						mi.flush();
					}

					byte[] bsi = JAIEncoderUtility.encode(bi, ImageFormat.PNG);
					byte[] bsi2 = JAIEncoderUtility.encode(bi, ImageFormat.JPEG);
					String ext = ".png";

					// The smaller encoding wins. For example, PNG 500000 bytes and JPEG 120000
					// bytes give the JPEG and ".jpg". If either encoding is null, the PNG and
					// ".png" stay.
					if(bsi2 != null && bsi != null) {
						if(bsi2.length < bsi.length) {
							bsi = bsi2;
							bsi2 = null;
							ext = ".jpg";
						}
					}

					bi.flush();
					HierarchyFile newhf = new HierarchyFile(new EmptyId());
					// The name is built from the source name, so "scan.pdf" becomes "scan.pdf
					// (Image 1).png".
					newhf.setName(file.getName()+" (Image "+String.valueOf((i+1))+")"+ext);
					newhf.setBytes(bsi);
					newhf.setParent(parent);
					// The storage engine is passed the keys "get dimensions" and "skip
					// afteraction" as options for this save.
					HashMap hm = new HashMap();
					hm.put("get dimensions", hm);
					hm.put("skip afteraction", hm);
					// The saved file is kept because its id is needed to store the text.
					newhf = se.saveFile(newhf, hm, true);

                    if(bs != null && bs.length > 0) {
                        // save the text
                        se.saveObjectText(newhf.getId(), new String(bs));
                    }

				} else { // more than 1 page
					for(int i=0;i<pages;i++) {
						// Each page has its own try, so a failed page is logged and the next page
						// is still tried.
						try {
							BufferedImage bi = JAIDecoderUtility.PDFToBufferedImage(bytes, (i+1));

							// resample
							Image mi = ImageUtility.makeThumbnailAsImage(2800, bi);
							if(mi instanceof BufferedImage) {
								bi.flush();
								bi = (BufferedImage)mi;
							} else {
								bi.flush();
								bi = ImageUtility.makeBufferedImage(mi);
								mi.flush();
							}


		    				try {
								byte[] bsi = JAIEncoderUtility.encode(bi, ImageFormat.PNG);
								byte[] bsi2 = JAIEncoderUtility.encode(bi, ImageFormat.JPEG);
								String ext = ".png";

								if(bsi2 != null && bsi != null) {
									if(bsi2.length < bsi.length) {
										bsi = bsi2;
										bsi2 = null;
										ext = ".jpg";
									}
								}

								bi.flush();
								bi = null;
								HierarchyFile newhf = new HierarchyFile(new EmptyId());
								newhf.setName(file.getName()+" (Image "+String.valueOf((i+1))+")"+ext);
								newhf.setBytes(bsi);
								newhf.setParent(parent);
								// Pages of a multi-page PDF are saved without the options map and
								// without text.
								se.saveFile(newhf);
		    				} finally {
		    					if(bi != null)
		    						bi.flush();
		    				}
						} catch(Throwable t) {
							Engine.log(t);
						}
					}
				}
			}

        return processFile(se, file);
        } catch(Throwable t) {
            throw new DataResourceException(t.getMessage(), t);
        }
    }


    private String processFile(StorageEngine se, HierarchyFile file) throws DataResourceException, FriendlyException {

        String val = null;

        se.saveObjectText(file.getId(), val);

        return val;
    }


	public Object afterExecute(StorageEngine se, Object source)
		throws DataResourceException, FriendlyException {
		
		return execute(se, source);
	}
}
