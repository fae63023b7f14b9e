package com.brivolor.storage;

import com.brivolor.gui.swing.GUIEngine;

/**
 * This is an example of a Printer Driver Engine listener.  It will display a message that a file has 
 * been printed into a arcvitive.
 */
public class ExamplePrinterDriverEngineListener implements PrinterDriverEngineInterface
{
	/**
	 * Notifies the listener that documents have been printed.
	 * @param outputFileNames The names of the archive files that were produced.
	 */
	public void filesPrinted(String [] outputFileNames)
	{
	}

	/**
	 * Notifies the listener that documents are about to be printed.
	 * @param outputFileNames The names of the archive files that will be produced.
	 */
	public void beforeFilesPrinted(String [] outputFileNames)
	{
	}
	
	/**
	 * Notifies the listener that a document has been printed.
	 * @param outputFileNames The names of the archive files that will be produced.
	 * @param documentIndex The index of the file that was just printed.
	 * @param outputFileName The name of the output file that was just produced.
	 */
	public void afterFilePrinted(String [] outputFileNames, int documentIndex, String outputFileName)
	{
		// documentIndex is zero based and is shown one based. For example, index 0 with three
		// names reads "page 1 of 3". A null outputFileNames array throws here.
		GUIEngine.showMessage("The Printer Driver Engine finished processing page " + (documentIndex + 1) + " of " + outputFileNames.length + ".  File produced: " + outputFileName);
	}
}
