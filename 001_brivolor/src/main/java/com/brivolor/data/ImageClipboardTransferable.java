/*
 * Wraps another Transferable and passes flavor listing, flavor checks and data retrieval straight
 * to it, so it offers exactly what the wrapped object offers.
 */
package com.brivolor.data;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ImageClipboardTransferable
	implements Transferable
{
	/**
	 * Every method dereferences this, so wrapping null makes each call throw NullPointerException.
	 */
	Transferable org = null;
	
	public ImageClipboardTransferable(Transferable original)
	{
		org = original;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return org.getTransferDataFlavors();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return org.isDataFlavorSupported(flavor);
	}

	public Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, IOException
	{
		return org.getTransferData(flavor);
	}
}
