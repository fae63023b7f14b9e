package com.brivolor.io;

import com.brivolor.email.Base64Utility;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.performance.TimerUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFrame;

/**
 * The Console Process Engine runs its configured console program through a
 * ConsoleProcessExecutor. Whenever the program writes an expected output of the current level of
 * the OutputInputArray tree, the matching input is sent to it and the node's children become the
 * outputs expected next. The settings decide on begin and end tags in the log, timing, logging of
 * all output and input, an output window, a force-terminate timeout and the capture of input typed
 * into the output window as new output/input values.
 * @see ConsoleProcessEngineInitializer
 * @see ConsoleProcessEnginePanel
 */
public class ConsoleProcessEngine extends Engine
{
    /**
     * Used by getStaticInitializer only.
     */
    public ConsoleProcessEngine()
    {
    }

    /**
     * Creates the engine from &lt;name&gt;.xml, or from the default settings.
     * @param name The name of the engine.
     * @throws InitializeException
     */
    public ConsoleProcessEngine(String name) throws InitializeException
    {
        super(name);
    }

    /**
     * Runs the program with its parameters in the program working directory, after showing the
     * settings dialog when showGUI is set, and waits for it to exit.
     * @return What the program wrote to its standard output, or null when the settings dialog was
     * cancelled.
     * @throws DataResourceException If no program is set or it cannot be run.
     */
    public byte[] execute() throws DataResourceException
    {
        synchronized (this)
        {
            try
            {
                checkForGUIDisplay();
            }
            catch (VetoException ve)
            {
                return null;
            }
            ConsoleProcessEngineInitializer cpei = (ConsoleProcessEngineInitializer)getProperties();
            String program = cpei.getProgramFileName();
            if (program == null || program.length() <= 0)
                throw new DataResourceException("A valid program file name must be set for '" + getName() + "'.");
            ConsoleProcessExecutor cpe = new ConsoleProcessExecutor(program, cpei.getParameters());
            String dir = cpei.getProgramWorkingDirectory();
            if (dir != null && dir.length() > 0)
                cpe.setWorkingDirectory(dir);
            Feeder feeder = null;
            try
            {
                feeder = new Feeder(cpei);
            }
            catch (IOException ioe)
            {
                throw new DataResourceException(ioe.getMessage(), ioe);
            }
            // Text reaches the log file only when everything is logged.
            if (cpei.getUseLogFile())
                Log.setLogAll(true);
            if (cpei.getDisplayOutputWindow() && GUIUtility.isHeadless() == false)
            {
                ConsoleProcessPanel cp = new ConsoleProcessPanel(cpe);
                JFrame jf = new JFrame(getName());
                jf.getContentPane().add(cp);
                jf.addWindowListener(new FrameCloseListener(this, jf));
                jf.pack();
                jf.setVisible(true);
                cpe.addConsoleProcessListener(cp);
            }
            cpe.addConsoleProcessListener(feeder);
            if (cpei.getOutputBeginAndEnd())
                log("<begin '" + program + "'>");
            long start = TimerUtility.getTime();
            cpe.start();
            if (cpei.getForceTerminateTimeout() > 0)
            {
                ProcessTerminator pt = new ProcessTerminator(this, start, cpei.getForceTerminateTimeout(), cpe);
                // This call waits for the program, so the watchdog need not keep the VM alive after it.
                pt.setDaemon(true);
                pt.start();
            }
            feeder.waitForFinish();
            if (cpei.getTimeExecution())
                log("'" + program + "' executed in " + TimerUtility.getTimeAsUnit(TimerUtility.getTime() - start) + ".");
            if (cpei.getOutputBeginAndEnd())
                log("<end '" + program + "'>");
            if (feeder.captured && isReadOnly() == false)
                saveProperties();
            return cpe.getResult();
        }
    }

    /**
     * The bytes of an output or input value, or null for a null value.
     */
    private static byte[] decode(String value, boolean base64Encoded) throws IOException
    {
        if (value == null)
            return null;
        return base64Encoded ? Base64Utility.decode(value) : value.getBytes();
    }

    /**
     * The output received since the last input, with a cheap test of its end.
     */
    private static final class Buffer extends ByteArrayOutputStream
    {
        boolean endsWith(byte[] value)
        {
            if (value.length <= 0 || value.length > count)
                return false;
            for (int i = 0; i < value.length; i++)
                if (buf[count - value.length + i] != value[i])
                    return false;
            return true;
        }
    }

    /**
     * Answers the expected outputs, logs and captures the exchange, and tells execute when the
     * program has finished. Standard output and standard error both count as output.
     */
    private final class Feeder implements ConsoleProcessListener
    {
        private final ConsoleProcessEngineInitializer cpei;
        private OutputInputArray[] level = null;
        private byte[][] expected = null;
        /**
         * The node last answered or captured; captured nodes become its children.
         */
        private OutputInputArray last = null;
        private final Buffer out = new Buffer();
        private final ByteArrayOutputStream in = new ByteArrayOutputStream();
        private OutputStream stdin = null;
        private boolean finished = false;
        boolean captured = false;

        Feeder(ConsoleProcessEngineInitializer cpei) throws IOException
        {
            this.cpei = cpei;
            setLevel(cpei.getValues());
        }

        private void setLevel(OutputInputArray[] values) throws IOException
        {
            level = values;
            expected = new byte[values == null ? 0 : values.length][];
            for (int i = 0; i < expected.length; i++)
                if (values[i] != null)
                    expected[i] = decode(values[i].getOutput(), values[i].isBase64Encoded());
        }

        public synchronized void consoleProcessStarted(String filename, Process proc, ConsoleProcessExecutor self)
        {
            stdin = proc.getOutputStream();
        }

        public synchronized void consoleProcessOutput(String filename, Process proc, byte value)
        {
            out.write(value);
            for (int i = 0; i < expected.length; i++)
            {
                if (expected[i] != null && out.endsWith(expected[i]))
                {
                    OutputInputArray node = level[i];
                    last = node;
                    try
                    {
                        byte[] input = decode(node.getInput(), node.isBase64Encoded());
                        logExchange(input);
                        if (input != null)
                        {
                            stdin.write(input);
                            stdin.flush();
                        }
                        if (node.getChildren() != null && node.getChildren().length > 0)
                            setLevel(node.getChildren());
                    }
                    catch (IOException ioe)
                    {
                        log(ioe);
                    }
                    return;
                }
            }
        }

        public void consoleProcessError(String filename, Process proc, byte value)
        {
            consoleProcessOutput(filename, proc, value);
        }

        /**
         * Input typed into the output window; a line end closes it.
         */
        public synchronized void consoleProcessInput(String filename, Process proc, byte value)
        {
            in.write(value);
            if (value != '\n' && value != '\r')
                return;
            if (cpei.getCaptureSequences())
            {
                OutputInputArray node = new OutputInputArray();
                node.setOutput(Base64Utility.encode(out.toByteArray()));
                node.setInput(Base64Utility.encode(in.toByteArray()));
                node.setBase64Encoded(true);
                OutputInputArray[] kids = (OutputInputArray[])ArrayUtility.appendToArray(
                    last == null ? cpei.getValues() : last.getChildren(), new OutputInputArray[] {node});
                if (last == null)
                    cpei.setValues(kids);
                else
                    last.setChildren(kids);
                last = node;
                captured = true;
            }
            logExchange(in.toByteArray());
            in.reset();
        }

        public synchronized void consoleProcessExecutionError(String filename, Process proc, Throwable t)
        {
            log(t);
            finish();
        }

        public synchronized void consoleProcessFinished(String filename, Process proc, byte[] output, int returnCode)
        {
            logExchange(null);
            finish();
        }

        /**
         * Logs the output since the last input, then the input, when all output and input is logged.
         */
        private void logExchange(byte[] input)
        {
            if (cpei.getUseLogFile())
            {
                log(out.toByteArray(), false);
                if (input != null)
                    log(input, false);
            }
            out.reset();
        }

        private void finish()
        {
            finished = true;
            notifyAll();
        }

        synchronized void waitForFinish()
        {
            while (finished == false)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException ie)
                {
                }
            }
        }
    }

    protected void initializeCallback() throws InitializeException
    {
    }

    /**
     * The default settings: no program, nothing logged, and this engine's settings panel as the GUI.
     * @param name The name of the engine.
     * @return A ConsoleProcessEngineInitializer.
     */
    protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException
    {
        ConsoleProcessEngineInitializer nei = new ConsoleProcessEngineInitializer(name);
        nei.setGUIClassName("com.brivolor.io.ConsoleProcessEnginePanel");
        return nei;
    }

    /**
     * Returns the default initializer without starting an engine, or null when it cannot be built.
     */
    public static EngineInitializer getStaticInitializer()
    {
        try
        {
            return new ConsoleProcessEngine().getDefaultEngineInitializer();
        }
        catch (BaseException ie)
        {
            return null;
        }
    }
}
