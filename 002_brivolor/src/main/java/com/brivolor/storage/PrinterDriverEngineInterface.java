package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;

/**
 * A Java listener of the printer driver engine, named by its interfaceClass setting and built
 * with its public no-argument constructor. It hears about each print job: before the files are
 * imported, after each output file and once all output files are produced.
 *
 * @see ExamplePrinterDriverEngineListener
 */
public interface PrinterDriverEngineInterface
{
	/**
	 * Notifies the listener that documents are about to be printed.
	 * @param fileNames The names of the files being printed.
	 */
	public void beforeFilesPrinted(String[] fileNames);

	/**
	 * Notifies the listener that a document has been printed.
	 * @param fileNames The names of the files being printed.
	 * @param documentIndex The zero based index of the file that was just printed.
	 * @param outputFileName The name of the output file that was just produced.
	 */
	public void afterFilePrinted(String[] fileNames, int documentIndex, String outputFileName);

	/**
	 * Notifies the listener that documents have been printed.
	 * @param outputFileNames The names of the output files that were produced.
	 */
	public void filesPrinted(String[] outputFileNames) throws DataResourceException;
}
