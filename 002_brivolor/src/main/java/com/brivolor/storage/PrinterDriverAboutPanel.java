package com.brivolor.storage;

import com.brivolor.engine.AboutPanel;

/**
 * The About tab of the printer driver settings: the version and copyright text.
 */
public class PrinterDriverAboutPanel extends AboutPanel
{
	static final long serialVersionUID = 1L;

	public PrinterDriverAboutPanel()
	{
		super();
	}
}
