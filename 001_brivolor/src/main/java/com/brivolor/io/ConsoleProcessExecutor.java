package com.brivolor.io;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.VetoException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.WeakHashMap;

/**
 * <p>This class can be used to run an executable file and capture the console's output. This is
 * useful for running a Unix (Linux) executable or a Windows executable from Java. If the console
 * process is by default a graphical user interface it may not do anything when executed by this class.
 * </p>
 * <p>
 * <font color="#9966CC">An example of the ConsoleProcessExecutor, used by itself, is shown below:</font>
 * </p>
 * <textarea rows="11" cols="80">
 * // execute the 'ls -la' command, any console program will do.
 * ConsoleProcessExecutor cpe = new ConsoleProcessExecutor("ls", new String[]{"-la"});
 * // start the process, the contents returned by the OUTPUT stream will be collected and
 * // returned as a byte[] array after the process finishes.
 * byte[] result = cpe.start();
 * System.out.println(ArrayUtility.byteArrayToHex(result, 8, 8, 10));
 *</textarea><br />
 * <font color="#9966CC">This example executes an executable file with parameters as a String[] array. Please see using
 * ConsoleProcessListener to use this object asynchronously, or with a GUI that will show the results
 * in realtime.
 * </font>
 * @see ConsoleProcessPanel
 * @see ConsoleProcessListener
 */
public class ConsoleProcessExecutor
{
    /**
     * All listeners bound to handle various situations with the execution of the process.
     */
    protected ConsoleProcessListener[] listeners = new ConsoleProcessListener[0];
    /**
     * The file name currently being executed.
     */
    protected String fileName = null;
    /**
     * Command line parameters for the currently executing process.
     */
    protected String[] parameters = null;
    /**
     *  The current working directory for the process.
     */
    protected String workingDirectory = null;
    /**
     * Holds the results of the last execution.
     * @see #getResult()
     */
    protected byte[] result = null;
    /**
     * Holds the asynchronous execution results, keyed by the thread that waited for the process.
     * An entry goes once that thread has ended and nothing else holds it.
     */
    static WeakHashMap threadResults = new WeakHashMap();
    /**
     * Shared by every instance and overwritten by whichever process finishes last, so it reflects
     * only the most recent completion across all instances.
     */
    static byte[] lastResult = null;
    /**
     * Lock guarding threadResults; every insert, lookup and removal happens inside it.
     */
    static Object criticalSection = new Object();
    private boolean writeToStandardStream = false;
    private OutputStream standardStream = null;
    private Process proc = null;

    /**
     * Construct a new ConsoleProcessExecutor with just the name of the file to be executed.
     * @param fileName The name of the file to be executed. On some systems only files in
     * the PATH can be successfully executed this way. Some console programs can be executed
     * with just the filename and others require the full path.
     */
    public ConsoleProcessExecutor(String fileName)
    {
        this(fileName, null);
    }

    /**
     * Construct a new ConsoleProcessExecutor with the filename to be executed and an array
     * of parameters to supply to the program before execution.
     * @param fileName  The filename to execute (e.g. "java"), in most cases this is also in the
     * system's PATH.
     * @param parameters The command line arguments. For instance if fileName is java then you might
     * supply parameters as new String[]{"-version"} to see the current version of Java installed
     * on the system, or {"Application"} to actually run a Java program, in that case the .class extension
     * is optional, leaving Application.class in the current working directory or in the classpath.
     */
    public ConsoleProcessExecutor(String fileName, String[] parameters)
    {
        this.fileName = fileName;
        this.parameters = parameters;
    }

    /**
     * Get the filename of the process being executed, this is simply the fileName parameter
     * supplied to the constructor.
     * @return The filename to execute; this is very often in the system's PATH and in many cases
     * you can just supply the filename and it will work.
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * If this object is used by static methods, and asynchronous execution is used, then this is the
     * only way that another thread can get the result of the executed console process. Generally if
     * you are using this class as a real object you will use the simple result method.
     * @return The results of the last executed console process.
     * @see #getResult()
     */
    public static final byte[] getLastResult()
    {
        return lastResult;
    }

    /**
     * Writing the data obtained from the standard error and output streams of the process also
     * writes the information to the standard output or error stream.
     * @param value True if information recieved from the process should also be written to the
     * standard streams.
     */
    public void setWriteToStandardStream(boolean value)
    {
        writeToStandardStream = value;
    }

    /**
     * Determines if data is also written to the standard stream for this console process executor.
     * @return True if writing to the standard stream.
     * @see #setWriteToStandardStream(boolean)
     */
    public boolean getWriteToStandardStream()
    {
        return writeToStandardStream;
    }

    /**
     * Obtain the results from the last executed asynchronous console process. This method is
     * used by static methods of this class as well as external classes that use ConsoleProcessExecutor.
     * If this is not an asynchronous execution the result will be null. Important: This method not
     * only returns the result but deletes it, do not call this twice expecting the same result!
     * @param td The Thread to retrieve the results of.
     * @return The final result of the console process or null if the process is still running, or there
     * was no result.
     */
    public static final byte[] getAsynchronousResult(Thread td)
    {
        // Lookup and removal happen under one lock, so an entry is handed out at most once and a
        // second call for the same thread returns null. The key is the wait thread started by
        // processStreams, not the thread that called start. An entry exists only when listeners
        // were registered.
        synchronized(criticalSection)
        {
            Object obj = threadResults.get(td);
            threadResults.remove(td);
            if(obj instanceof byte[])
            {
                return (byte[])obj;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Set the working directory for the process.
     * @param value The new working directory.
     */
    public void setWorkingDirectory(String value)
    {
        workingDirectory = value;
    }

    /**
     * Get the current working directory for the process.
     * @return The current connection working directory, null if the current working directory is used.
     */
    public String getWorkingDirectory()
    {
        return workingDirectory;
    }

    /**
     * Adds the ConsoleProcessListener to the group of registered listeners.
     * @param l The listener to add, if it is already registered it will be added again and receive
     * two events.
     * @see com.brivolor.io.ConsoleProcessListener
     */
    public final void addConsoleProcessListener(ConsoleProcessListener l)
    {
        // Duplicates are not filtered. The new listener takes the last slot, so listeners are
        // notified in the order they were added.
        synchronized(this)
        {
            listeners = (ConsoleProcessListener[])ArrayUtility.incrementArraySize(listeners);
            listeners[listeners.length-1] = l;
        }
    }

    /**
     * Reads one process stream on its own thread until end of stream. It keeps every byte in baos
     * and passes each byte to the listeners.
     */
    static final class StreamGobbler extends Thread
    {
        final InputStream is;
        final BufferedInputStream bis;
        final String type;
        final ConsoleProcessListener[] pel;
        boolean finished = false;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final String file;
        final Process proc;
        final boolean stdout;
        final boolean writeToStandardStream;
        final OutputStream standardStream;

        StreamGobbler(String file, Process proc, ConsoleProcessListener[] pel, InputStream is, String type, boolean stdout, boolean writeToStandardStream, OutputStream standardStream)
        {
            this.file = file;
            this.proc = proc;            
            this.pel = pel;
            this.is = is;
            this.type = type;
            this.stdout = stdout;
            this.writeToStandardStream = writeToStandardStream;
            this.standardStream = standardStream;
            // Wrap only when needed, so an already buffered stream is not buffered twice.
            if(!(is instanceof BufferedInputStream))
            {
                bis = new BufferedInputStream(is);
            }
            else
            {
                bis = (BufferedInputStream)is;
            }
        }

        /**
         * Read only when a read returns 0 bytes; it neither interrupts a blocked read nor makes
         * the loop exit.
         */
        public void finish()
        {
            finished = true;
        }

        /**
         * Shares the monitor that run holds for its whole read loop. This call therefore blocks
         * until that loop has ended (end of stream, veto or error), then returns everything read.
         */
        public byte[] getOutput()
        {
            synchronized(this)
            {
                return baos.toByteArray();
            }
        }

        /**
         * Notifies listeners in registration order. The first veto skips the remaining listeners
         * but leaves the process running.
         */
        public void fireInputEvent(String file, Process proc, byte value)
        {
            if(pel != null)
            {
                for(int x=0; x<pel.length; x++)
                {
                    try
                    {
                        pel[x].consoleProcessInput(file, proc, value);
                    }
                    catch(VetoException ve)
                    {
                        break;
                    }
                }                
            }
        }

        /**
         * Each chunk of up to 1024 bytes is stored, passed byte by byte to every listener, then
         * optionally echoed. A listener veto destroys the process and ends the thread; the stream
         * is then closed in finally.
         */
        public void run()
        {
            int bufsize = 1024;
            try
            {
                synchronized(this)
                {
                    int ch = 0, avail = 0;
                    byte[] bytes = new byte[bufsize];
                    for(;;)
                    {
                        avail = bis.read(bytes, 0, bufsize);
                        if(avail < 0)
                        {
                            break;
                        }
                        else if(avail > 0)
                        {
                            // Bytes are stored before listeners see them, so getOutput still
                            // includes a chunk whose delivery was vetoed.
                            baos.write(bytes, 0, avail);
                            // The first listener gets every byte of the chunk before the next
                            // listener gets any. For a 3-byte chunk and listeners A and B the
                            // order is A,A,A then B,B,B.
                            for(int x=0; x<pel.length; x++)
                            {
                                try
                                {
                                    for(int t=0; t<avail; t++)
                                    {
                                        if(stdout)
                                        {
                                            pel[x].consoleProcessOutput(file, proc, bytes[t]);
                                        }
                                        else
                                        {
                                            pel[x].consoleProcessError(file, proc, bytes[t]);
                                        }
                                    }
                                }
                                catch(VetoException ve)
                                {
                                    proc.destroy();
                                    return;
                                }
                            }
                            // Echoing comes after the listeners, so a vetoed chunk is never
                            // echoed. With no stream given, standard output goes to System.out and
                            // standard error to System.err.
                            if(writeToStandardStream)
                            {
                                if(standardStream == null)
                                {
                                    if(stdout)
                                    {
                                        System.out.write(bytes, 0, avail);
                                    }
                                    else
                                    {
                                        System.err.write(bytes, 0, avail);
                                    }
                                }
                                else
                                {
                                    standardStream.write(bytes, 0, avail);
                                }
                            }
                        }
                        else
                        {
                            // A zero-length read: pause 1 ms before reading again.
                            try
                            {
                                Thread.sleep(1);
                            }
                            catch(Exception ex)
                            {
                            }
                            // After finish has been called, one more read picks up any bytes still
                            // pending. A veto here ends the thread without destroying the process.
                            if(finished)
                            {
                                avail = bis.read(bytes, 0, bufsize);
                                if(avail > 0)
                                {
                                    baos.write(bytes, 0, avail);
                                    for(int x=0; x<pel.length; x++)
                                    {
                                        try
                                        {
                                            for(int t=0; t<avail; t++)
                                            {
                                                if(stdout)
                                                {
                                                    pel[x].consoleProcessOutput(file, proc, bytes[t]);
                                                }
                                                else
                                                {
                                                    pel[x].consoleProcessError(file, proc, bytes[t]);
                                                }
                                            }
                                        }
                                        catch(VetoException ve)
                                        {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch(Throwable t)
            {
                // Any failure, including a listener throwing something other than VetoException,
                // goes to consoleProcessExecutionError. Without listeners it is only printed.
                if(pel.length > 0)
                {
                    for(int x=0; x<pel.length; x++)
                    {
                        try
                        {
                            pel[x].consoleProcessExecutionError(file, proc, t);
                        }
                        catch(VetoException ve)
                        {
                            proc.destroy();
                            break;
                        }
                    }
                }
                else
                {
                    t.printStackTrace();
                }
            }
            finally
            {
                // Closing the buffered wrapper also closes the stream it wraps; failures on close
                // are ignored.
                if(bis != null)
                {
                    try
                    {
                        bis.close();
                    }
                    catch(Throwable t)
                    {
                    }
                }
                else if(is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch(Throwable t)
                    {
                    }
                }
            }
        }
    }

    /**
     * Replaced on each processStreams call; fireInputEvent goes through the latest outputGobbler.
     */
    StreamGobbler errorGobbler = null;
    StreamGobbler outputGobbler = null;
    /**
     * Starts both readers and a wait thread, then returns at once. The readers always get a null
     * stream, so echoing goes to System.out and System.err.
     */
    protected void processStreams(final Process proc)
    {
        // any error message?
        errorGobbler = new StreamGobbler(fileName, proc, listeners, proc.getErrorStream(), "ERROR", false, writeToStandardStream, null);
        outputGobbler = new StreamGobbler(fileName, proc, listeners, proc.getInputStream(), "OUTPUT", true, writeToStandardStream, null);
        // kick them off
        outputGobbler.start();
        outputGobbler.setName("Standard Output Processor");
        errorGobbler.start();
        errorGobbler.setName("Standard Error Processor");

        // Waits for the process to exit, publishes its standard output, then tells the listeners.
        // Only standard output becomes the result; standard error reaches listeners but is not
        // part of it.
        Thread td = new Thread()
        {
            public void run()
            {
                try
                {
                    int ch = 0;
                    int exitValue = -1;
                    for(;;)
                    {
                        try
                        {
                            Thread.sleep(1);
                        }
                        catch(Throwable t) {}
                        try
                        {
                            // Blocks until the process exits; this value is what
                            // consoleProcessFinished receives.
                            exitValue = proc.waitFor();
                        }
                        catch(IllegalThreadStateException ex)
                        {
                            continue;
                        }
                        errorGobbler.finish();
                        outputGobbler.finish();
                        // Blocks until the output reader's loop has ended, so the result holds all
                        // standard output up to end of stream, or up to a veto.
                        byte[] data = outputGobbler.getOutput();
                        // result, lastResult and the thread entry are all set before any listener
                        // is told. A caller that waits for a listener's finished event and then
                        // reads getResult or getAsynchronousResult therefore sees the data.
                        result = data;
                        lastResult = data;
                        if(listeners != null && listeners.length > 0)
                        {
                            synchronized(criticalSection)
                            {
                                // Keyed by this wait thread; the entry stays until
                                // getAsynchronousResult removes it or the thread is gone.
                                threadResults.put(Thread.currentThread(), result);
                            }
                            // A veto from consoleProcessFinished destroys the process and skips
                            // the remaining listeners.
                            for(int x=0; x<listeners.length; x++)
                            {
                                try
                                {
                                    listeners[x].consoleProcessFinished(fileName, proc, data, exitValue);
                                }
                                catch(VetoException ve)
                                {
                                    proc.destroy();
                                    break;
                                }
                            }
                        }
                        // The loop body runs to the end only once; only the continue above repeats
                        // it.
                        break;
                    }
                }
                catch(Throwable t)
                {
                    // On failure, whatever standard output was captured is still published before
                    // listeners get consoleProcessExecutionError. getOutput may block here until
                    // the output reader stops.
                    if(outputGobbler != null)
                    {
                        try
                        {
                            byte[] data = outputGobbler.getOutput();
                            result = data;
                            lastResult = data;
                        }
                        catch(Throwable t2) {}
                    }
                    if(listeners != null && listeners.length > 0)
                    {
                        synchronized(criticalSection)
                        {
                            threadResults.put(Thread.currentThread(), result);
                        }
                        for(int x=0; x<listeners.length; x++)
                        {
                            try
                            {
                                listeners[x].consoleProcessExecutionError(fileName, proc, t);
                            }
                            catch(VetoException ve)
                            {
                                proc.destroy();
                                break;
                            } 
                        }
                    }
                }
                finally
                {
                    // All three streams are closed with failures ignored. The process's input is
                    // closed too, so nothing more can be typed to it.
                    try
                    {
                        proc.getInputStream().close();
                    }
                    catch(Throwable t)
                    {
                    }
                    try
                    {
                        proc.getOutputStream().close();
                    }
                    catch(Throwable t)
                    {
                    }
                    try
                    {
                        proc.getErrorStream().close();
                    }
                    catch(Throwable t)
                    {
                    }
                }
            }            
        };
        td.setName("Console Process Executor Wait Thread");
        td.start();
    }

    /**
     * Forwards an input event to listeners through the current output reader, and does nothing
     * before processStreams has run. A veto only stops further listeners.
     */
    public void fireInputEvent(String file, Process proc, byte value)
    {
        if(outputGobbler != null)
        {
            outputGobbler.fireInputEvent(file, proc, value);
        }
    }

    /**
     * This method returns the result data from the execution if it finished properly. If execution
     * is still running it will return null, check getExitValue over intervals
     * to find out when a process is finished. If the used attached a ConsoleProcessListener to the
     * instance they will get notified when a process finishes with a finished or error event. You will
     * only get the results this way so this method should generally only be used if synchronous execution
     * is used. Important: If the process is terminated before completion (e.g. with destroy) then the
     * result will still be null.
     * @return The result data from the process execution.
     * @see #getLastResult()
     * @see #getProcess()
     * @see #addConsoleProcessListener(ConsoleProcessListener)
     * @see #fireInputEvent(String, Process, byte)
     */
    public byte[] getResult()
    {
        return result;
    }

    /**
     * Returns the process of the last executed console process.
     * @return The process of the last executed console process.
     */
    public Process getProcess()
    {
        return proc;
    }

    /**
     * Obtain the exit value of the console process. If started asynchronously then this method will throw a DataResourceException
     * if the process is still running. If the asynchronous use a finished or error event from the ConsoleProcessListener to get
     * the exit code.
     * @return The exit value integer usually 0 if successful.
     * @throws DataResourceException Thrown if there was an error obtaining the exit code.
     */
    public int getExitValue() throws DataResourceException
    {
        // exitValue throws IllegalThreadStateException while the process runs, which arrives as
        // DataResourceException. With no process started, a NullPointerException is thrown
        // instead.
        if(proc != null)
        {
            try
            {
                return proc.exitValue();
            }
            catch(Throwable t)
            {
                throw new DataResourceException(t.getMessage(), t);
            }
        }
        else
        {
            throw new NullPointerException("No process is currently running.");
        }
    }

    /**
     * Terminate the process execution. Destroy is executed to kill the process if it is running.
     */
    public void destroy()
    {
        if(proc != null)
        {
            proc.destroy();
        }
    }

    /**
     * This method is used to start the execution of the external process. The method will return the output from the
     * process but this is generally useless if asynchronous execution is used. If there are any ConsoleProcessListener
     * attached then those will receive the results of the process. If there are no listeners then the execution is
     * synchronous and the result is obtained on return from this method.
     * @return A byte array representing the results of the execution of the process, if not asynchronous, otherwise
     * this will return a null array.
     * @throws DataResourceException Thrown if there was a critical error executing the external process.
     */
    public byte[] start() throws DataResourceException
    {
        return start(true);
    }

    /**
     * Starts the execution of the external process as start() does.
     * @param waitForOutput If false and there are no listeners, the output is not read and the streams
     * are left open: the method returns null at once and the caller reads the process's streams
     * itself (see getProcess()). With listeners it makes no difference.
     * @return The output of the process when read, otherwise null.
     * @throws DataResourceException Thrown if there was a critical error executing the external process.
     * @see #start()
     */
    public byte[] start(boolean waitForOutput) throws DataResourceException
    {
        try
        {
            // Without parameters the single-string exec form is used, which splits fileName on
            // whitespace: "ls -la" runs ls with the argument -la.
            if(parameters == null)
            {
                if(workingDirectory == null)
                {
                    proc = Runtime.getRuntime().exec(fileName);
                }
                else
                {
                    // A null environment makes the child inherit this process's environment.
                    proc = Runtime.getRuntime().exec(fileName, null, new File(workingDirectory));
                }
            }
            else
            {
                // With parameters, fileName is one array element and is never split. For "java"
                // and {"-version"} the command is {"java", "-version"}.
                String[] fs = new String[parameters.length+1];
                fs[0] = fileName;
                for(int i=0; i<parameters.length; i++)
                {
                    fs[i+1] = parameters[i];
                }
                if(workingDirectory == null)
                {
                    proc = Runtime.getRuntime().exec(fs);
                }
                else
                {
                    proc = Runtime.getRuntime().exec(fs, null, new File(workingDirectory));
                }
            }
            if(proc != null)
            {
                final Process procFinal = proc;
                // With listeners, each one gets consoleProcessStarted before any stream is read. A
                // veto destroys the process and returns null without starting the reader threads.
                if(listeners != null && listeners.length > 0)
                {
                    for(int x=0; x<listeners.length; x++)
                    {
                        try
                        {
                            listeners[x].consoleProcessStarted(fileName, proc, this);
                        }
                        catch(VetoException ve)
                        {
                            procFinal.destroy();
                            try { procFinal.getInputStream().close(); } catch(Throwable t) {}
                            try { procFinal.getOutputStream().close(); } catch(Throwable t) {}
                            try { procFinal.getErrorStream().close(); } catch(Throwable t) {}
                            return null;
                        }
                    }
                    // From here the reader threads own the streams, which is why finally leaves
                    // them open on this path.
                    processStreams(procFinal);
                    return null;
                }
                else if(!waitForOutput)
                {
                    return null;
                }
                else
                {
                    // Blocks until standard output reaches end of stream. Standard error is drained
                    // on its own thread and discarded, and writeToStandardStream has no effect on this path.
                    StreamGobbler errorDrain = new StreamGobbler(fileName, proc, new ConsoleProcessListener[0], proc.getErrorStream(), "ERROR", false, false, null);
                    errorDrain.start();
                    byte[] bytes = ArrayUtility.inputStreamToByteArray(proc.getInputStream());
                    errorDrain.join();
                    result = bytes;
                    return bytes;
                }
            }
            else
            {
                // Caught below and wrapped like every other failure.
                throw new UnknownError("An unknown error occurred while trying to create the process.");
            }
        }
        catch(Throwable t)
        {
            // Every failure, including exec not finding the file, surfaces as
            // DataResourceException with the cause attached.
            throw new DataResourceException(t.getMessage(), t);
        }
        finally
        {
            // Streams are closed here only on the path without listeners, after the result has
            // been read; without waitForOutput the caller owns them.
            if(proc != null)
            {
                if((listeners == null || listeners.length <= 0) && waitForOutput)
                {
                    try
                    {
                        proc.getInputStream().close();
                    }
                    catch(Throwable t)
                    {
                    }
                    try
                    {
                        proc.getOutputStream().close();
                    }
                    catch(Throwable t)
                    {
                    }
                    try
                    {
                        proc.getErrorStream().close();
                    }
                    catch(Throwable t)
                    {
                    }
                }
            }
        }
    }

    /**
     * A static way to execute a console program is available via this method. By default this
     * method executes the program synchronously. This method shows no progress. If you do not
     * want any user interface, use a simple instance of ConsoleProcessExecutor and a modification
     * of the example.<br />
     * <br />
     * Using ConsoleProcessExecutor in its simplest usage: <br /><br />
     * <code>byte[] data = ConsoleProcessExecutor.executeProgram("dir", null);</code><br /><br />
     * <font color="#9966CC">The code above results in the execution of the console program: 'dir' and the result saved in
     * the data variable. Since the Process object is not returned you cannot write data to the program
     * so not all execution of command line interfaces is possible. You can use this method to
     * execute command line / console programs but only in a one-way direction.
     * </font>
     * <table>
     *  <tr>
     *   <td><img src="<%=request.getContextPath()%>/images/tip.gif"></td>
     *   <td>The result is never printed in this example, it's up to you to do
     * that.</td>
     *  </tr>
     * </table>
     * @param program The filename or full path to the console program to start.
     * @param parameters Any parameters to send the executing process, if you do not need any specify null for this parameter.
     * @return The result of the execution.
     * @throws DataResourceException Thrown if there was a critical error occurring obtaining the exit value of the external process.
     */
    public static byte[] executeProgram(String program, String[] parameters) throws DataResourceException
    {
        return executeProgram(program, parameters, false);
    }

    /**
     * Execute the program with the specified parameters waiting for the process to finish only if
     * asynchronous is false.
     * @param program The filename or full path to the console program to start.
     * @param parameters Any parameters to send the executing process, if you do not need any specify null for this parameter.
     * @param asynchronous True to execute the process asynchronously. false by default.
     * @return The result of the execution. If asynchronous this will return null.
     * @throws DataResourceException Thrown if there was a critical error occurring obtaining the exit value of the external process.
     */
    public static byte[] executeProgram(String program, String[] parameters, boolean asynchronous) throws DataResourceException
    {
        return executeProgram(program, parameters, asynchronous, false);
    }

    /**
     * Execute the program with the given parameters. The ConsoleProcessExecutor can also be
     * configured to write back all received data from the output and error streams to the
     * standard streams.
     * @param program The filename or full path to the console program to start.
     * @param parameters Any parameters to send the executing process, if you do not need any specify null for this parameter.
     * @param asynchronous True to execute the process asynchronously. false by default.
     * @param writeToStandardStream Writing the data obtained from the error and output streams of the process also 
     * writes the information to the System.out or System.err stream.
     * @return byte[] The result of the execution. If asynchronous this will return null.
     * @throws DataResourceException Thrown if there was a critical error occurring obtaining the exit value of
     * the external process.
     */
    public static byte[] executeProgram(String program, String[] parameters, boolean asynchronous, boolean writeToStandardStream) throws DataResourceException
    {
        try
        {
            if(program == null)
            {
                throw new DataResourceException("Please supply a valid console program to execute.");
            }
            ConsoleProcessExecutor cpe = new ConsoleProcessExecutor(program, parameters);
            cpe.setWriteToStandardStream(writeToStandardStream);
            // A panel is always registered as a listener, so start takes the asynchronous path and
            // returns null. Synchronous behaviour comes from the polling below.
            ConsoleProcessPanel cp = new ConsoleProcessPanel(cpe);
            cpe.addConsoleProcessListener(cp);
            byte[] res = cpe.start();
            if(!asynchronous)
            {
                // Polls every 10 ms with no timeout until the panel receives a finished or
                // execution-error event.
                while(!cp.isFinished())
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch(Throwable t)
                    {
                    }
                }
                // After an execution-error event this may hold partial output or null.
                res = cpe.getResult();                
            }
            return res;
        }
        catch(DataResourceException t)
        {
            // This class's own exceptions pass through unchanged; anything else is wrapped.
            throw t;
        }
        catch(Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }
    }
}
