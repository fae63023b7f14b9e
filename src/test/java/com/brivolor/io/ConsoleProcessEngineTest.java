/*
 * Tests ConsoleProcessEngine, together with the executor and panel it works with, by running small
 * /bin/sh scripts and cat. The helper run writes an engine initializer as XML into the temporary
 * folder, registers a licence for the engine name, builds the engine from that name alone and
 * executes it, so the XML must exist before the engine is built. Further tests check that standard
 * error is drained, that an ended wait thread can be collected, that a process past its timeout is
 * killed, and how ConsoleProcessPanel handles keys and its dialog.
 */
package com.brivolor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivolor.email.Base64Utility;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.VetoException;
import com.brivolor.security.LicenseEngine;

import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleProcessEngineTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes &lt;name&gt;.xml for a /bin/sh script run in the temp folder, starts the engine from it
     * and executes it.
     */
    private String run(String name, String script, int timeout, OutputInputArray[] values) throws Exception
    {
        // The XML directory is static state pointed at this test's folder, and the engine created
        // below is given only the name.
        XMLEngine.setXMLDirectory(tmp.getRoot().getCanonicalPath());
        LicenseEngine.addAutoLicense(name);
        ConsoleProcessEngineInitializer ei = new ConsoleProcessEngineInitializer(name);
        ei.setProgramFileName("/bin/sh");
        ei.setParameters(new String[] {"-c", script});
        ei.setProgramWorkingDirectory(tmp.getRoot().getCanonicalPath());
        ei.setForceTerminateTimeout(timeout);
        ei.setValues(values);
        XMLEngine.writeEngineInitializer(name, ei);
        ConsoleProcessEngine engine = new ConsoleProcessEngine(name);
        try
        {
            return new String(engine.execute());
        }
        finally
        {
            // destroy runs even when execute throws.
            engine.destroy();
        }
    }

    /**
     * Two questions in the working directory; the second answer comes from a child of the first.
     */
    @Test
    public void answersExpectedOutputsAlongTheTree() throws Exception
    {
        OutputInputArray b = new OutputInputArray();
        b.setOutput("B? ");
        b.setInput("2\n");
        OutputInputArray a = new OutputInputArray();
        a.setOutput(Base64Utility.encode("A? ".getBytes()));
        a.setInput(Base64Utility.encode("1\n".getBytes()));
        a.setBase64Encoded(true);
        a.setChildren(new OutputInputArray[] {b});
        // Traced: the script prints A? , which matches a, so 1 is sent; then it prints B? , which
        // matches a's child b, so 2 is sent; echo prints 12 and pwd prints the working folder. The
        // answers are not echoed, which gives the expected string.
        String out = run("Console Answer Engine", "printf 'A? '; read a; printf 'B? '; read b; echo \"$a$b\"; pwd", 20000,
            new OutputInputArray[] {a});
        assertEquals("A? B? 12\n" + tmp.getRoot().getCanonicalPath() + "\n", out);
    }

    @Test(timeout = 30000)
    public void synchronousStartDrainsStandardErrorAndKeepsTheResult() throws Exception
    {
        // 200000 bytes on standard error is more than a pipe buffer usually holds. Unless stderr
        // is read while the script runs, the script blocks before echo ok and the 30-second
        // timeout fails the test.
        ConsoleProcessExecutor cpe = new ConsoleProcessExecutor("/bin/sh", new String[] {"-c", "head -c 200000 /dev/zero >&2; echo ok"});
        assertEquals("ok\n", new String(cpe.start()));
        // getResult must hand back the same output after start has returned.
        assertEquals("ok\n", new String(cpe.getResult()));
    }

    /**
     * A run with a listener whose result nobody asks for: once its wait thread has ended, neither
     * the thread nor its output stays kept.
     */
    @Test(timeout = 30000)
    public void anAsynchronousRunDoesNotKeepItsWaitThreadOnceEnded() throws Exception
    {
        // A weak reference lets the test see whether the thread that ran the callback can be
        // garbage collected.
        final AtomicReference<WeakReference<Thread>> waiter = new AtomicReference<WeakReference<Thread>>();
        ConsoleProcessExecutor cpe = new ConsoleProcessExecutor("echo", new String[] {"ok"});
        // The listener only records which thread calls consoleProcessFinished.
        cpe.addConsoleProcessListener(new ConsoleProcessPanel(cpe)
        {
            public void consoleProcessFinished(String file, Process proc, byte[] output, int code) throws VetoException
            {
                waiter.set(new WeakReference<Thread>(Thread.currentThread()));
            }
        });
        cpe.start();
        while(waiter.get() == null)
        {
            Thread.sleep(10);
        }
        // Up to 200 rounds of about 10 ms each give the collector roughly two seconds to clear the
        // reference.
        for(int i=0; i<200 && waiter.get().get() != null; i++)
        {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(waiter.get().get());
    }

    @Test
    public void forceTerminatesAfterTheTimeout() throws Exception
    {
        long start = System.currentTimeMillis();
        // exec makes sleep replace the shell, so the process itself runs for 30 seconds unless
        // killed. With a 300 ms timeout the x printed earlier is still returned, and finishing in
        // under 10 seconds shows the engine did not wait out the sleep.
        assertEquals("x\n", run("Console Timeout Engine", "echo x; exec sleep 30", 300, null));
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    /**
     * A key with no character goes nowhere; at its end the panel closes the dialog that holds it,
     * not the dialog's owner.
     */
    @Test(timeout = 30000)
    public void panelSendsOnlyCharactersAndClosesItsOwnDialog() throws Exception
    {
        // No executor is given; the panel is driven directly with a real cat process.
        ConsoleProcessPanel cp = new ConsoleProcessPanel(null);
        Process cat = new ProcessBuilder("cat").start();
        cp.consoleProcessStarted("cat", cat, null);
        // Shift carries CHAR_UNDEFINED and must add nothing, whereas a appears both in the panel
        // text and on cat's input, which cat writes back.
        cp.keyPressed(new KeyEvent(cp, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
        cp.keyPressed(new KeyEvent(cp, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
        assertEquals("cat execution started.\na", cp.getText());
        // read blocks until cat echoes, so this also needs the panel to flush what it sends; the
        // test timeout bounds the wait.
        assertEquals('a', cat.getInputStream().read());
        cat.destroy();

        JFrame owner = new JFrame();
        JDialog dialog = new JDialog(owner);
        dialog.add(cp);
        dialog.pack();
        cp.consoleProcessFinished("cat", cat, null, 0);
        // The dialog holding the panel must be disposed while its owner frame stays displayable.
        assertFalse(dialog.isDisplayable());
        assertTrue(owner.isDisplayable());
        owner.dispose();
    }
}
