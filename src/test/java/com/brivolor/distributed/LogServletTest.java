/*
 * Checks that the log servlet, once started in the test web app, mails the access logs it finds
 * through a mail engine and then moves them to an archive folder. The mail engine's XML points at
 * a local mail stub, and the servlet's init parameters name that engine, two recipients, the log
 * folder, the archive folder and a poll time. The files set up beside the two real logs show which
 * ones are left alone: an empty access log and a file with another name.
 */
package com.brivolor.distributed;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.WebApp;
import com.brivolor.email.EmailEngineInitializer;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.stubs.MailServer;
import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

public class LogServletTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private GreenMail smtp;

    @After
    public void tearDown() {
        // Takes back the licence granted in the test so the next test starts without it.
        LicenseEngine.removeAutoLicense("Mail Engine");
        smtp.stop();
    }

    /**
     * Writes a log file with the given text into the logs folder and returns it, so the test can
     * later check where it ended up.
     */
    private File log(File logs, String name, String text) throws Exception {
        File f = new File(logs, name);
        FileUtility.write(f, text.getBytes());
        return f;
    }

    @Test
    public void mailsTheAccessLogsItFindsAndMovesThemToTheArchive() throws Exception {
        File dir = tmp.getRoot();
        LicenseEngine.addAutoLicense("Mail Engine");
        smtp = MailServer.start(0, null, null);
        EmailEngineInitializer ei = new EmailEngineInitializer("Mail Engine");
        ei.setSMTPServerName("127.0.0.1");
        ei.setSMTPPort(smtp.getSmtp().getPort());
        EngineFolder.xml(dir, "Mail Engine", ei);
        File logs = new File(dir, "logs");
        File archive = new File(dir, "archive");
        File may1 = log(logs, "localhost_access_log.2024-05-01.txt", "127.0.0.1 - - \"GET / HTTP/1.1\" 200");
        File may2 = log(logs, "localhost_access_log.2024-05-02.txt", "127.0.0.1 - - \"GET /x HTTP/1.1\" 404");
        File empty = log(logs, "localhost_access_log.2024-05-03.txt", "");
        File other = log(logs, "catalina.out", "started");

        // The arguments after the folder come in threes: servlet name, init parameter name, value.
        WebApp.start(dir, "StorageServlet", "XML Directory", dir.getPath(), "LogServlet", "Email Engine", "Mail Engine",
            "LogServlet", "Email To", "ops@localhost,audit@localhost", "LogServlet", "Log Directory", logs.getPath(),
            "LogServlet", "Log Archive Directory", archive.getPath(), "LogServlet", "Poll Time", "3600000");

        assertTrue(smtp.waitForIncomingEmail(20000, 1));
        MimeMessage m = smtp.getReceivedMessages()[0];
        // Recipients are compared as sets because their order in the message is not fixed; the
        // comma-separated list yields both addresses.
        assertEquals(new HashSet<>(Arrays.asList("ops@localhost", "audit@localhost")),
            new HashSet<>(Arrays.asList(Arrays.stream(m.getAllRecipients()).map(Object::toString).toArray(String[]::new))));
        MimeMultipart mp = (MimeMultipart) m.getContent();
        HashSet<String> attached = new HashSet<>();
        // Only parts with a file name count as attachments, which leaves the message text out.
        for (int i = 0; i < mp.getCount(); i++) {
            if (mp.getBodyPart(i).getFileName() != null) {
                attached.add(mp.getBodyPart(i).getFileName());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(may1.getName(), may2.getName())), attached);
        File[] moved = {new File(archive, may1.getName()), new File(archive, may2.getName())};
        // The mail can arrive before the files are moved, so this polls every 100 ms, up to 200
        // times, until both archive copies exist and both originals are gone.
        for (int i = 0; i < 200 && !(moved[0].exists() && moved[1].exists() && !may1.exists() && !may2.exists()); i++) {
            Thread.sleep(100);
        }
        assertTrue(moved[0].exists() && moved[1].exists());
        assertFalse(may1.exists() || may2.exists());
        assertTrue(empty.exists() && other.exists());
    }
}
