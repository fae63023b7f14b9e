/*
 * Checks that ConsoleProcessEnginePanel loses nothing of an engine initializer: after
 * setInitializer, getInitializer must encode to the same XML, which covers every setting and the
 * tree of expected outputs and answers.
 */
package com.brivolor.io;

import static org.junit.Assert.assertEquals;

import com.brivolor.io.xml.XMLUtility;

import org.junit.Test;

public class ConsoleProcessEnginePanelTest
{
    /**
     * Every setting, quoted parameters and a nested output/input tree come back from the panel.
     */
    @Test
    public void getInitializerHandsBackWhatWasSet() throws Exception
    {
        ConsoleProcessEngineInitializer ei = new ConsoleProcessEngineInitializer("Panel Test");
        ei.setProgramFileName("/bin/echo");
        ei.setProgramWorkingDirectory("/tmp");
        ei.setParameters(new String[] {"a b", "c"});
        ei.setShowGUI(true);
        ei.setOutputBeginAndEnd(true);
        ei.setTimeExecution(true);
        ei.setDisplayOutputWindow(true);
        ei.setUseLogFile(true);
        ei.setCaptureSequences(true);
        ei.setForceTerminateTimeout(500);
        // The child holds plain text, while the root holds Base64 text with its flag set, so both
        // kinds must survive the panel.
        OutputInputArray child = new OutputInputArray();
        child.setOutput("B?");
        child.setInput("2");
        OutputInputArray root = new OutputInputArray();
        root.setOutput("QT8=");
        root.setInput("MQo=");
        root.setBase64Encoded(true);
        root.setChildren(new OutputInputArray[] {child});
        ei.setValues(new OutputInputArray[] {root});

        ConsoleProcessEnginePanel panel = new ConsoleProcessEnginePanel();
        panel.setInitializer(ei);
        // Comparing the XML encodings covers every written property, including the nested values.
        assertEquals(XMLUtility.encode(ei), XMLUtility.encode(panel.getInitializer()));
    }
}
