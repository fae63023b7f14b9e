/*
 * Turns a stored file's PDF bytes into one or more image files saved beside it, then stores text
 * for the original file. execute does not do the work itself: it starts a thread that takes a
 * class-wide lock, registers itself with EngineRegistry, calls executeSynchronously and
 * unregisters in a finally block. executeSynchronously reloads the file's bytes when they are
 * absent, checks that the content is a PDF, and renders each page into an image. A one-page PDF
 * also gets its extracted text attached to the new image. Every file that reaches the end, PDF or
 * not, passes through processFile.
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

public class PDFExtractEvent extends Event
    {
    /**
     * Static, so one lock is shared by every instance: two events fired together run their
     * extractions one after the other, never at once.
     */
    private static Object criticalSection = new Object();

    /**
     * Only HierarchyFile sources are accepted; any other type, and null, gives false.
     */
    public boolean isSupported(StorageEngine se, Object source)
        {
        if (source instanceof HierarchyFile)
            return (true);
        else
            return (false);
        }

    /**
     * Returns null and never throws a veto, so this event does not block the operation it is
     * attached to.
     */
    public Object beforeExecute(StorageEngine se, Object source)
        throws VetoException, DataResourceException, FriendlyException
        {
        return (null);
        }

    /**
     * Returns null at once, before any work is done; the extraction runs later on its own thread,
     * so its errors are logged there and never reach the caller.
     */
    public Object execute(StorageEngine se, Object source)
        throws DataResourceException, FriendlyException
        {
        // The anonymous Thread subclass needs this reference because inside run, this is the
        // thread and not the event.
        final PDFExtractEvent me = this;

        //run the extraction on a background thread
        Thread td = new Thread()
            {
            public void run()
                {
                synchronized(criticalSection)
                    {
                    Thread td = null;
                    // getName() here is the thread's own name, giving for example "PDFExtractEvent
                    // Thread-3".
                    String name = "PDFExtractEvent " + getName();

                    try
                        {
                        String sysLogin = se.getSystemAdminLoginId();

                        // td is set only after the login lookup succeeds, so if that lookup
                        // throws, the finally block skips removing a registration that was never
                        // made.
                        td = Thread.currentThread();

                        ActiveThread at = new ActiveThread(
                        sysLogin,
                        sysLogin,
                        "127.0.0.1",
                        td,
                            se.getName(),
                            null,
                        name,
                        "pdfExtractEventExecute",
                        null
                        );

                        EngineRegistry.addActiveThread(se.getName(), at, true);

                        me.executeSynchronously(se, source);
                        }
                    catch(Throwable t)
                        {
                        Engine.log(t);
                        }
                    finally
                        {
                        // The registration is removed even after a failure, so a dead thread is
                        // not left in EngineRegistry's active list.
                        if(td != null)
                            EngineRegistry.removeActiveThread(se.getName(), td);
                        }
                    }//end synchronized
                }//end run
            };//end thread

        td.start();

        return(null);
        }

    /**
    *This method supports the synchronous execution of this class
    */
    public Object executeSynchronously(StorageEngine se, Object source)
        throws DataResourceException, FriendlyException
        {
        try
            {
            // Non-file sources, and ids that are null or not of type FILE, return null with
            // nothing saved and processFile not called.
            if(!(source instanceof HierarchyFile))
                {
                return(null);
                }
            HierarchyFile file = (HierarchyFile) source;
            Id id = file.getId();
            if(id == null || id.getType() != Id.FILE)
                {
                return(null);
                }
            byte[] bytes = file.getBytes();
            // A file passed in without its content is fetched again with only the "bytes" field;
            // file is replaced by that copy, and a null result ends the method at the next check.
            if(bytes == null || bytes.length <= 0)
                {
                String[] fields = new String[] {"bytes"};

                file = se.getFile(id, fields);
                if(file != null)
                    bytes = file.getBytes();
                }
            if(file == null)
                return(null);

            // The parent is needed because the new images are saved under the same parent as the
            // PDF; a file with no parent produces nothing.
            HierarchyObject parent = file.getParent();
            if(parent == null)
                return(null);

            // The format is detected from the bytes themselves, so any non-PDF content skips
            // straight to processFile.
            ImageFormat im = JAIDecoderUtility.getImageFormat(bytes);

            if(im != null && im.equals(ImageFormat.PDF))
                {
                int pages = JAIDecoderUtility.getPDFPageCount(bytes);
                // Exactly one page takes this branch; any other count, including 0, goes to the
                // loop, which for 0 pages runs no times.
                if(pages == 1)
                    {
                    byte[] bs = null;

                    // A failure here is logged and bs stays null, so the page image is still
                    // saved, only without text.
                    try
                        {
                        bs = PDF2Text.extractText(bytes);
                        }
                    catch(Throwable t)
                        {
                        DataResourceException des = new DataResourceException(
                            "Error while extracting text from PDF: " +
                            t.getMessage(),
                            t);
                        Engine.log(des);
                        }

                    BufferedImage bi = JAIDecoderUtility.PDFToBufferedImage(
                        bytes, 1);

                    // The rendered page goes through makeThumbnailAsImage with 2800. If the result
                    // is not already a BufferedImage it is converted, and the intermediate image
                    // is flushed. In both cases the first render is flushed.
                    Image mi = ImageUtility.makeThumbnailAsImage(2800,
                        bi);

                    if(mi instanceof BufferedImage)
                        {
                        bi.flush();

                        bi = (BufferedImage) mi;
                        }
                    else
                        {
                        bi.flush();

                        bi = ImageUtility.makeBufferedImage(mi);
                        mi.flush();
                        }
                    byte[] bsi = JAIEncoderUtility.encode(bi, ImageFormat.PNG);

                    byte[] bsi2 = JAIEncoderUtility.encode(bi, ImageFormat.JPEG);

                    String ext = ".png";

                    // The JPEG is kept only when both encodings exist and it is strictly smaller.
                    // For example, a 500000-byte PNG and a 120000-byte JPEG give the JPEG and
                    // ".jpg", while equal sizes keep the PNG.
                    if(bsi2 != null && bsi != null && bsi2.length < bsi.length)
                        {
                        bsi = bsi2;
                        bsi2 = null;
                        ext = ".jpg";
                        }

                    bi.flush();

                    HierarchyFile newhf = new HierarchyFile(new EmptyId());

                    // The name joins the source name and page number, for example "report.pdf
                    // (Image 1).png".
                    newhf.setName(file.getName() + " (Image " + String.valueOf(1) + ")" + ext);
                    newhf.setBytes(bsi);
                    newhf.setParent(parent);
                    HashMap hm = new HashMap();

                    hm.put("get dimensions", hm);
                    hm.put("skip afteraction", hm);
                    // The saved file returned here replaces newhf, so the text below is stored
                    // under the id it gets when saved.
                    newhf = se.saveFile(newhf, hm, true);
                    // Text is stored only when extraction produced bytes. new String(bs) decodes
                    // with the platform default charset.
                    if(bs != null && bs.length > 0)
                        {
                        //save the text extracted from the PDF with the new image
                        se.saveObjectText(newhf.getId(),
                            new String(bs));
                        }
                    }
                else
                    {
                    // Pages are numbered from 1 for PDFToBufferedImage. Each page has its own try,
                    // so a failing page is logged and the rest are still saved. These pages use
                    // plain saveFile with no options map and get no text.
                    for(int i=0; i<pages; i++)
                        {
                        try
                            {
                            BufferedImage bi = JAIDecoderUtility.PDFToBufferedImage(
                                bytes, (i + 1));

                            Image mi = ImageUtility.makeThumbnailAsImage(2800,
                                bi);

                            if(mi instanceof BufferedImage)
                                {
                                bi.flush();

                                bi = (BufferedImage) mi;
                                }
                            else
                                {
                                bi.flush();

                                bi = ImageUtility.makeBufferedImage(mi);
                                mi.flush();
                                }
                            try
                                {
                                byte[] bsi = JAIEncoderUtility.encode(bi,
                                ImageFormat.PNG);

                                byte[] bsi2 = JAIEncoderUtility.encode(bi,
                                ImageFormat.JPEG);

                                String ext = ".png";

                                if(bsi2 != null && bsi != null && bsi2.length < bsi.length)
                                    {
                                    bsi = bsi2;
                                    bsi2 = null;
                                    ext = ".jpg";
                                    }

                                bi.flush();

                                // Clearing bi after the flush means the finally block flushes only
                                // when an exception came before this point.
                                bi = null;

                                HierarchyFile newhf = new HierarchyFile(new EmptyId());

                                newhf.setName(file.getName() + " (Image " + String.valueOf(i + 1) + ")" + ext);
                                newhf.setBytes(bsi);
                                newhf.setParent(parent);
                                se.saveFile(newhf);
                                }
                            finally
                                {
                                //ensure the memory is freed
                                if(bi != null)
                                    {
                                    bi.flush();
                                    }
                                }
                            }
                        catch(Throwable t)
                            {
                            Engine.log(t);
                            }
                        }
                    }
                }
            // Reached for every valid file with a parent, whether or not its content was a PDF.
            return (processFile(se, file));
            }
        catch(Throwable t)
            {
            // Any failure, including a FriendlyException, is rethrown wrapped as a
            // DataResourceException.
            throw new DataResourceException(t.getMessage(), t);
            }
        }

    /**
     * Stores a null text value for the original file's id and returns that same null.
     */
    private String processFile(StorageEngine se, HierarchyFile file) throws DataResourceException, FriendlyException
        {
        String val = null;

        se.saveObjectText(file.getId(), val);

        return(val);
        }

    /**
     * Starts the same background extraction as execute and returns null without waiting for it.
     */
    public Object afterExecute(StorageEngine se, Object source)
        throws DataResourceException, FriendlyException
        {
        return (execute(se, source));
        }
    }
