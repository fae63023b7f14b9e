/*
 * Serializable pair of log file name and text that WriteToLogEvent stores as its settings; both
 * start null, which that event's save check rejects.
 */
package com.brivolor.storage;

import java.io.Serializable;

public class WriteToLogEventEntity
	implements Serializable
{
	private static final long serialVersionUID = -4322404197951242447L;

	private String logFileName = null;
	private String textToWrite = null;

	public String getLogFileName()
	{
		return logFileName;
	}

	public void setLogFileName(String values)
	{
		logFileName = values;
	}

	public String getTextToWrite()
	{
		return textToWrite;
	}

	public void setTextToWrite(String value)
	{
		textToWrite = value;
	}
}
