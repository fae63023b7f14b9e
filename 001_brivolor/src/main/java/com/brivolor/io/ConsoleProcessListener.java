package com.brivolor.io;

import com.brivolor.exception.VetoException;

/**
 * Receives the events of a process run by a ConsoleProcessExecutor. Registering a listener makes
 * the execution asynchronous. Any method may throw a VetoException, which destroys the process
 * (except for input events, where it only stops the remaining listeners).
 * @see ConsoleProcessExecutor#addConsoleProcessListener(ConsoleProcessListener)
 * @see ConsoleProcessPanel
 */
public interface ConsoleProcessListener
{
    /**
     * The process was created; no stream has been read yet.
     * @param filename The file being executed.
     * @param proc The process.
     * @param self The executor running the process.
     * @throws VetoException To destroy the process before it is read.
     */
    public void consoleProcessStarted(String filename, Process proc, ConsoleProcessExecutor self) throws VetoException;

    /**
     * One byte was read from the standard output of the process.
     * @param filename The file being executed.
     * @param proc The process.
     * @param value The byte read.
     * @throws VetoException To destroy the process.
     */
    public void consoleProcessOutput(String filename, Process proc, byte value) throws VetoException;

    /**
     * One byte was read from the standard error of the process.
     * @param filename The file being executed.
     * @param proc The process.
     * @param value The byte read.
     * @throws VetoException To destroy the process.
     */
    public void consoleProcessError(String filename, Process proc, byte value) throws VetoException;

    /**
     * One byte is being sent to the process's input.
     * @param filename The file being executed.
     * @param proc The process.
     * @param value The byte sent.
     * @throws VetoException To skip the remaining listeners.
     */
    public void consoleProcessInput(String filename, Process proc, byte value) throws VetoException;

    /**
     * Reading the process or waiting for it failed.
     * @param filename The file being executed.
     * @param proc The process.
     * @param t The failure.
     * @throws VetoException To destroy the process.
     */
    public void consoleProcessExecutionError(String filename, Process proc, Throwable t) throws VetoException;

    /**
     * The process has exited.
     * @param filename The file that was executed.
     * @param proc The process.
     * @param output Everything the process wrote to its standard output.
     * @param returnCode The exit value of the process.
     * @throws VetoException To skip the remaining listeners.
     */
    public void consoleProcessFinished(String filename, Process proc, byte[] output, int returnCode) throws VetoException;
}
