/*
 * Tests the email engine against a local mail stub that asks for a user name and password. setUp
 * writes a Mail Engine XML file with a default recipient, sender, subject, body and one
 * attachment, and grants the engine a licence; tearDown destroys engines, removes the licence and
 * stops the stub. The tests send through main, through sendEmail with the defaults, with an
 * explicit server and with copies, and they open the settings dialogs to check that typed values
 * reach the settings and that a typed login turns on authenticated sending. The last test runs the
 * Base64 tool and captures what it prints.
 */
package com.brivolor.email;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.Screens;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.stubs.MailServer;
import com.icegreen.greenmail.util.GreenMail;

import java.awt.Dialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class EmailEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private File dir;

    private GreenMail smtp;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        // Engines started by name read their XML from this folder.
        XMLEngine.setXMLDirectory(dir.getPath());
        LicenseEngine.addAutoLicense("Mail Engine");
        // The stub accepts these credentials, which the dialog test later uses for authenticated
        // sending.
        smtp = MailServer.start(0, "mailer", "s3cret");
        File att = new File(dir, "report.txt");
        FileUtility.write(att, "quarterly figures".getBytes());
        EmailEngineInitializer ei = new EmailEngineInitializer("Mail Engine");
        ei.setSMTPServerName("127.0.0.1");
        ei.setSMTPPort(smtp.getSmtp().getPort());
        ei.setDefaultSendTo(new String[] {"ops@example.com"});
        ei.setDefaultSentFrom("engine@example.com");
        ei.setDefaultSubject("Report");
        ei.setDefaultMessageBody("See attached.");
        ei.setDefaultAttachments(new String[] {att.getPath()});
        EngineFolder.xml(dir, "Mail Engine", ei);
    }

    @After
    public void tearDown() {
        EngineRegistry.destroyAll();
        LicenseEngine.removeAutoLicense("Mail Engine");
        smtp.stop();
    }

    @Test
    public void mainSendsTheDefaultMailWithItsAttachment() throws Exception {
        // main is given the path of the engine's settings and sends the default message at once.
        EmailEngine.main(new String[] {new File(dir, "Mail Engine").getPath()});

        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        MimeMessage m = smtp.getReceivedMessages()[0];
        assertEquals("Report", m.getSubject());
        MimeMultipart mp = (MimeMultipart) m.getContent();
        // Part 0 is the message text and part 1 the attachment, which keeps its file name and
        // content.
        assertEquals("See attached.", mp.getBodyPart(0).getContent());
        assertEquals("report.txt", mp.getBodyPart(1).getFileName());
        assertEquals("quarterly figures", new String(mp.getBodyPart(1).getInputStream().readAllBytes()));
    }

    @Test
    public void sendingKeepsAnAttachedFileThatLivesInTheTempDirectory() throws Exception {
        // nanoTime keeps the name unique in the shared temp folder.
        File att = new File(FileUtility.getTempDirectory(), "mailed-" + System.nanoTime() + ".txt");
        FileUtility.write(att, "kept".getBytes());
        try {
            EmailEngine engine = new EmailEngine("Mail Engine");
            engine.setDefaultAttachments(new String[] {att.getPath()});
            engine.sendEmail();

            assertTrue(smtp.waitForIncomingEmail(5000, 1));
            // Sending must not delete an attachment just because it sits in the temp folder.
            assertTrue(att.exists());
            assertEquals("kept", new String(FileUtility.read(att)));
        } finally {
            att.delete();
        }
    }

    @Test
    public void sendEmailGoesToTheGivenServerAfterAnEarlierSendToAnother() throws Exception {
        GreenMail other = MailServer.start(0, null, null);
        try {
            EmailEngine engine = new EmailEngine("Mail Engine");
            engine.sendEmail();
            Email email = new Email();
            email.setSendTo(new String[] {"desk@example.com"});
            email.setSentFrom("engine@example.com");
            email.setSubject("Second");
            email.setMessageBody("plain");
            // The server and port given here apply to this message only.
            engine.sendEmail(email, "127.0.0.1", other.getSmtp().getPort());

            assertTrue(other.waitForIncomingEmail(5000, 1));
            assertEquals("Second", other.getReceivedMessages()[0].getSubject());
            // The configured stub still holds only the first, default message.
            assertEquals(1, smtp.getReceivedMessages().length);
        } finally {
            other.stop();
        }
    }

    @Test
    public void panelNamedByTheSettingsHandsBackWhatWasTyped() throws Exception {
        final EngineInitializer ei = EmailEngine.getStaticInitializer();
        assertSame(EmailEnginePanel.class, Class.forName(ei.getGUIClassName()));

        FutureTask<EngineInitializer> shown = Screens.open(() -> EmailEnginePanel.showDialog(null, ei));
        final Dialog d = Screens.dialog("ES Email Settings");
        // Typing and clicking run as one task on the Swing thread.
        SwingUtilities.invokeAndWait(() -> {
            Screens.type(d, "To Email Address:", "a@example.com,b@example.com");
            Screens.type(d, "SMTP Server:", "127.0.0.1");
            GUIUtility.findButtonWithText(d, "OK").doClick();
        });

        EmailEngineInitializer back = (EmailEngineInitializer) shown.get(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("a@example.com", "b@example.com"), Arrays.asList(back.getDefaultSendTo()));
        assertEquals("127.0.0.1", back.getSMTPServerName());
        // Only the recipients and server were typed, and authentication comes back off.
        assertFalse(back.getSMTPAuthentication());
    }

    @Test
    public void propertiesDialogAppliesTheLoginThatAuthenticatedSendingUses() throws Exception {
        final EmailEngine engine = new EmailEngine("Mail Engine");
        FutureTask<Object> shown = Screens.open(() -> {
            engine.showPropertiesDialog();
            return null;
        });
        final Dialog d = Screens.dialog("ES Email Settings");
        SwingUtilities.invokeAndWait(() -> {
            Screens.type(d, "Subject:", "Typed");
            Screens.type(d, "SMTP User Name:", "mailer");
            Screens.type(d, "SMTP Password:", "wrong");
            GUIUtility.findButtonWithText(d, "OK").doClick();
        });
        shown.get(10, TimeUnit.SECONDS);
        // After a user name was typed in the dialog, authentication is on.
        assertTrue(engine.getSMTPAuthentication());
        assertEquals("Typed", engine.getDefaultSubject());
        try {
            engine.sendEmail();
            fail("sent with a wrong password");
        } catch (DataResourceException e) {
            // The stub rejects the typed password, and the failure is reported as a
            // DataResourceException.
            assertTrue(e.getMessage(), e.getMessage().startsWith("SMTP authentication failed"));
        }

        engine.setSMTPAuthenticationPassword("s3cret");
        // The encoded settings must not hold the password in plain text.
        assertFalse("the stored password was not hidden",
                XMLUtility.encode(engine.getProperties()).contains("s3cret"));
        engine.sendEmail();
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        assertEquals("Typed", smtp.getReceivedMessages()[0].getSubject());

        Email copied = new Email();
        copied.setSendTo(new String[] {"desk@example.com"});
        copied.setCC(new String[] {"copy@example.com"});
        copied.setSendBlindCC(new String[] {"hidden@example.com"});
        copied.setSentFrom("engine@example.com");
        copied.setMessageBody("plain");
        engine.sendEmail(copied);
        // The stub counts one message per recipient: the earlier send plus the To, CC and blind
        // copy addresses makes 4.
        assertTrue("the copies were not sent", smtp.waitForIncomingEmail(5000, 4));
    }

    @Test
    public void base64UtilityPrintsEachFileEncoded() throws Exception {
        File f = tmp.newFile("a.bin");
        FileUtility.write(f, new byte[] {0, 1, 2, (byte) 250});
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Output is captured with autoflush, so the tool's prints are in the buffer before the
        // check.
        System.setOut(new PrintStream(bytes, true));
        try {
            Base64Utility.main(new String[] {f.getPath()});
        } finally {
            System.setOut(out);
        }
        // another engine's thread may log while System.out is captured
        String printed = bytes.toString().replace("\r", "");
        // The tool prints the path, a colon, a line break and then the encoded bytes.
        assertTrue(printed, printed.contains(f.getPath() + ": \nAAEC+g==\n"));
    }
}
