/*
 * Holds the settings of a ConsoleProcessEngine as plain fields with a getter and a setter for
 * each, storing every value exactly as given with no checks. The array fields keep the caller's
 * own array rather than a copy, so later changes to it show through here.
 */
package com.brivolor.io;

import com.brivolor.engine.EngineInitializer;

/**
 * The settings of a ConsoleProcessEngine: the program to run, its parameters and working
 * directory, what to log, the output window, the force-terminate timeout and the output/input
 * values fed to the program.
 * @see ConsoleProcessEngine
 * @see ConsoleProcessEnginePanel
 */
public class ConsoleProcessEngineInitializer extends EngineInitializer
{
    private static final long serialVersionUID = 1L;

    private String programFileName = null;
    private String programWorkingDirectory = null;
    private String[] parameters = null;
    /**
     * Every flag starts false, so an engine built from fresh settings turns none of these features
     * on.
     */
    private boolean outputBeginAndEnd = false;
    private boolean timeExecution = false;
    private boolean displayOutputWindow = false;
    private boolean useLogFile = false;
    private boolean captureSequences = false;
    /**
     * Milliseconds to let the program run before it is destroyed; 0 = never.
     */
    private int forceTerminateTimeout = 0;
    /**
     * These are the top-level nodes of the tree of expected outputs and the inputs answered to
     * them. OutputInputArray.findParent takes an array like this as its roots and returns null for
     * any top-level node.
     */
    private OutputInputArray[] values = null;

    /**
     * Leaves every field at its default: null strings and arrays, false flags, and a timeout of 0,
     * meaning the program is never destroyed.
     */
    public ConsoleProcessEngineInitializer()
    {
    }

    /**
     * Passes the name to EngineInitializer and leaves all other fields at the same defaults as the
     * no-argument constructor.
     */
    public ConsoleProcessEngineInitializer(String engineName)
    {
        super(engineName);
    }

    public String getProgramFileName()
    {
        return programFileName;
    }

    public void setProgramFileName(String value)
    {
        programFileName = value;
    }

    public String getProgramWorkingDirectory()
    {
        return programWorkingDirectory;
    }

    public void setProgramWorkingDirectory(String value)
    {
        programWorkingDirectory = value;
    }

    public String[] getParameters()
    {
        return parameters;
    }

    /**
     * Stores the given array itself, so editing its elements afterwards changes these parameters.
     * A null value is kept as null.
     */
    public void setParameters(String[] value)
    {
        parameters = value;
    }

    public boolean getOutputBeginAndEnd()
    {
        return outputBeginAndEnd;
    }

    public void setOutputBeginAndEnd(boolean value)
    {
        outputBeginAndEnd = value;
    }

    public boolean getTimeExecution()
    {
        return timeExecution;
    }

    public void setTimeExecution(boolean value)
    {
        timeExecution = value;
    }

    public boolean getDisplayOutputWindow()
    {
        return displayOutputWindow;
    }

    public void setDisplayOutputWindow(boolean value)
    {
        displayOutputWindow = value;
    }

    public boolean getUseLogFile()
    {
        return useLogFile;
    }

    public void setUseLogFile(boolean value)
    {
        useLogFile = value;
    }

    public boolean getCaptureSequences()
    {
        return captureSequences;
    }

    public void setCaptureSequences(boolean value)
    {
        captureSequences = value;
    }

    public int getForceTerminateTimeout()
    {
        return forceTerminateTimeout;
    }

    public void setForceTerminateTimeout(int value)
    {
        // There is no range check, so a negative value is stored as is.
        forceTerminateTimeout = value;
    }

    public OutputInputArray[] getValues()
    {
        return values;
    }

    /**
     * Keeps the caller's array of root nodes by reference.
     */
    public void setValues(OutputInputArray[] value)
    {
        values = value;
    }
}
