package com.brivolor.io.memory;

import com.brivolor.data.ImageClipboardTransferable;
import com.brivolor.email.Base64Utility;
import com.brivolor.exception.ImageException;
import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.JAIEncoderUtility;
import com.brivolor.io.SerialUtility;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import sun.awt.datatransfer.TransferableProxy;

/**
 * Provides multiple utility features for system clipboard handling -- in the areas of Serialization (<code>Serializable</code>),
 * <code>String</code>, <code>java.awt.Image</code>, etc.
 * All Serializable objects are stored in the clipboard as String objects with an encoding option of Base64.
 * 
 * Image checks go through AdvancedClipboardUtility when it is available.
 *
 */
public final class ClipboardUtility
{

    private ClipboardUtility()
    {
        super();
    }

    /**
     * Copy a serializable Java Object to the clipboard.
     *
     * @param object The Java object to copy to the clipboard.
     * @throws java.io.IOException If a problem occurs while serializing the object to a byte array.
     */
    public static final void copyToClipboard(Serializable object) throws NullPointerException, IOException
    {
        if (object == null)
        {
            throw new NullPointerException();
        }
        String base64String = Base64Utility.encode(object);
        StringSelection ss = new StringSelection(base64String);
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        cb.setContents(ss, new StringSelection("javaObject"));
    }
    
    public static boolean hasFastClipboardCheck()
    {
        try
        {
            AdvancedClipboardUtility.containsImage();
            return true;
        } 
        catch (Throwable t)
        {   
            return false;
        }
    }
    
    public static boolean containsImage()
    {
        try
        {
            return AdvancedClipboardUtility.containsImage();
        } 
        catch (Throwable t)
        {   
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable contents = cb.getContents(new StringSelection("javaObject"));
            if (contents != null && contents.isDataFlavorSupported(DataFlavor.imageFlavor))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    public static boolean containsText()
    {
        return AdvancedClipboardUtility.containsFlavor(DataFlavor.stringFlavor);
    }

    public static boolean containsHTML()
    {
        return AdvancedClipboardUtility.containsFlavor(DataFlavor.allHtmlFlavor);
    }

    public static boolean containsFileList()
    {
        return AdvancedClipboardUtility.containsFlavor(DataFlavor.javaFileListFlavor);
    }

    public static final File[] getFileList() throws UnsupportedFlavorException, IOException
    {
        List files = (List) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.javaFileListFlavor);
        return (File[]) files.toArray(new File[files.size()]);
    }

    public static final String getHtml() throws UnsupportedFlavorException, IOException
    {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.allHtmlFlavor);
    }

    public static final Transferable getRawContents()
    {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        return cb.getContents(new StringSelection("javaObject"));
    }
    
    public static final Object getRawClipboardData() throws ClassNotFoundException, UnsupportedFlavorException, IOException
    {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = cb.getContents(new StringSelection("javaObject"));

        if (contents != null)
        {
            contents.getTransferDataFlavors();

            if (contents.isDataFlavorSupported(DataFlavor.imageFlavor))
            {
                return (Image) contents.getTransferData(DataFlavor.imageFlavor);
            }
            else if (contents.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                return (String) contents.getTransferData(DataFlavor.stringFlavor);
            }
        }
        return null;
    }
    
    public static final void replaceCompatibleImageClipboardData()
    {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = cb.getContents(new StringSelection("javaObject"));
        replaceCompatibleImageClipboardData(contents);
    }
    
    public static final void replaceCompatibleImageClipboardData(ClipboardOwner co)
    {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = cb.getContents(new StringSelection("javaObject"));
        replaceCompatibleImageClipboardData(contents, co);
    }
    
    public static final void replaceCompatibleImageClipboardData(Transferable contents)
    {
        replaceCompatibleImageClipboardData(contents, null);
    }
    
    public static final void replaceCompatibleImageClipboardData(Transferable contents, ClipboardOwner co)
    {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        if (contents != null && containsImage())
        {
            ImageClipboardTransferable ict = new ImageClipboardTransferable(contents);
            cb.setContents(ict, co);
        }
    }
    
    /**
     * Puts the image on the clipboard in the compatible form.
     */
    public static final void replaceCompatibleImageClipboardData(final Image image, ClipboardOwner co)
    {
        Transferable contents = new Transferable()
        {
            public DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[] { DataFlavor.imageFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor)
            {
                return DataFlavor.imageFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
            {
                if (!isDataFlavorSupported(flavor))
                {
                    throw new UnsupportedFlavorException(flavor);
                }
                return image;
            }
        };
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageClipboardTransferable(contents), co);
    }

    public static final boolean isCompatibleImageClipboardData()
    {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = cb.getContents(new StringSelection("javaObject"));
        if (contents instanceof TransferableProxy)
        {
            return true;
        }
        return false;
    }

    public static final boolean isCompatibleImageClipboardData(Transferable contents)
    {
        if (contents instanceof TransferableProxy)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Retrieve a value from the clipboard.
     * String contents that hold a Base64-encoded serialized object are returned as that object;
     * other String contents are returned as they are.
     * A <code>java.awt.image.BufferedImage</code> on the clipboard is returned as a BMP-encoded byte array.
     *
     * @return The contents of the clipboard as an object, String or byte array.
     * @throws java.lang.ClassNotFoundException When Java was expecting to create a class that was not present.
     * @throws java.awt.datatransfer.UnsupportedFlavorException When the clipboard data type is not
     *         supported.
     * @throws java.io.IOException When general system I/O error occurs.
     */
    public static final Serializable pasteFromClipboard() throws ClassNotFoundException, UnsupportedFlavorException, IOException
    {

        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = cb.getContents(new StringSelection("javaObject"));

        if (contents != null)
        {
            if (contents.isDataFlavorSupported(DataFlavor.imageFlavor))
            {
                Image img = (Image) contents.getTransferData(DataFlavor.imageFlavor);
                if (img instanceof BufferedImage)
                {
                    BufferedImage bi = (BufferedImage) img;
                    try
                    {
                        return JAIEncoderUtility.encode(bi, ImageFormat.BMP);
                    } catch (ImageException ie)
                    {
                        throw new IOException(ie.getMessage());
                    }
                }
                return null;
            } else if (contents.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                String value = (String) contents.getTransferData(DataFlavor.stringFlavor);
                try
                {
                    byte[] bytes = Base64Utility.decode(value);
                    if (bytes == null)
                    {
                        return null;
                    }
                    return SerialUtility.deserialize(bytes);
                } catch (Throwable t)
                {
                    // Not a serialized object; hand back the plain text
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Get the string contents from the clipboard.
     */
    public static final String getText() throws UnsupportedFlavorException, IOException
    {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = cb.getContents(new StringSelection("javaObject"));

        if ((contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor))
        {
            return (String) contents.getTransferData(DataFlavor.stringFlavor);
        }
        return null;
    }

    public static void clearClipboard()
    {
        StringSelection ss = new StringSelection("");
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        cb.setContents(ss, new StringSelection("javaObject"));

    }

    /**
     * Paste the clipboard contents, clear the clipboard and print what was found.
     *
     * @param args Command line arguments. Not used currently.
     */
    public static void main(String[] args)
    {
        try
        {
            Object o = ClipboardUtility.pasteFromClipboard();
            clearClipboard();
            if (o instanceof byte[])
            {
                System.out.println("TIFF of size " + ((byte[]) o).length + " found on clipboard.");
            } else if (o instanceof Object)
            {
                System.out.println(o);
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

}
