package com.brivolor.storage;

import com.brivolor.data.GUIInput;
import com.brivolor.security.Env;

import java.io.Serializable;

/**
 * What the printer driver launcher engine writes as XML beside the first output file of a print
 * job: what the user entered in the GUI mappings, the output directory, the output files and,
 * when asked, the environment.
 */
public class PrinterDriverLauncherEnginePacket implements Serializable
{
	static final long serialVersionUID = 1L;

	private GUIInput[] guiInput = null;
	private String outputDirectory = null;
	private String[] outputFiles = null;
	private Env[] environmentVariables = null;

	public PrinterDriverLauncherEnginePacket()
	{
	}

	public void setGUIInput(GUIInput[] values)
	{
		guiInput = values;
	}

	public void setOutputDirectory(String value)
	{
		outputDirectory = value;
	}

	public void setOutputFiles(String[] values)
	{
		outputFiles = values;
	}

	public void setEnvironmentVariables(Env[] values)
	{
		environmentVariables = values;
	}
}
