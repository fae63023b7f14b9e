/*
 * Links one event per test to a storage action through EventFixture, performs the action, then
 * checks the effect: log lines, a decrypted or re-encrypted stored file, a mail, a replicated
 * volume, or records synchronised with a second storage engine. Each test gets a fresh fixture
 * with the seeded links removed, so only its own event runs. The fixture's licences are removed
 * after each test. Settings for the decrypt and re-encrypt events pass through
 * updateSettingsBeforeSave before linking; the other events store their settings as built.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.data.EmptyId;
import com.brivolor.data.GUIDId;
import com.brivolor.email.EmailEngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchySecurityUser;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.stubs.MailServer;
import com.brivolor.stubs.StorageWebServiceServer;
import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.io.Serializable;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The events that work on a saved file's bytes, log, mail or volume. */
public class FileEventsTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private EventFixture f;

    @Before
    public void start() throws Exception {
        // With the seed cleared, each test's actions run only the event that test links.
        f = new EventFixture(tmp.getRoot(), false);
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void writeToLogAppendsItsExpandedText() throws Exception {
        File log = new File(tmp.getRoot(), "saves.log");
        WriteToLogEventEntity w = new WriteToLogEventEntity();
        w.setLogFileName(log.getPath());
        // %action% and %name% expand per save, so two saves give "saveFile a.txt;saveFile b.txt;";
        // the second save appends to the log rather than replacing it.
        w.setTextToWrite("%action% %name%;");
        f.link("Log saves", WriteToLogEvent.class, w, "saveFile", false);

        f.save("a.txt", "one".getBytes(), null);
        f.save("b.txt", "two".getBytes(), null);

        assertEquals("saveFile a.txt;saveFile b.txt;", new String(FileUtility.read(log)));
    }

    @Test
    public void decryptStoresTheSavedFileDecrypted() throws Exception {
        DecryptEventEntity d = new DecryptEventEntity();
        d.setPassword("pass1");
        d.setVerifiedPassword("pass1");
        // Settings go through updateSettingsBeforeSave and back to an object, so the stored
        // settings are the ones that method produced.
        f.link("Decrypt", DecryptEvent.class, (Serializable) Event.getObjectFromSettings(
            new DecryptEvent().updateSettingsBeforeSave(f.se, Event.getSettingsFromObject(d))), "saveFile", false);

        // Saved with "pass1", the password the event holds, so the after-save decrypt can open it.
        String id = f.save("secret.txt", "top secret".getBytes(), "pass1").getId().toString();

        assertFalse(f.se.isEncrypted(new GUIDId(id)));
        assertEquals("top secret", new String(f.se.getFileBytes(id)));
    }

    @Test
    public void transientDecryptHandsTheFetchedFileItsPlainBytes() throws Exception {
        DecryptEventEntity d = new DecryptEventEntity();
        d.setPassword("pass1");
        d.setVerifiedPassword("pass1");
        d.setTransientDecrypt(true);
        // Linked to getFile instead of saveFile: the fetched copy's bytes are plain while the
        // stored file stays encrypted.
        f.link("Decrypt", DecryptEvent.class, (Serializable) Event.getObjectFromSettings(
            new DecryptEvent().updateSettingsBeforeSave(f.se, Event.getSettingsFromObject(d))), "getFile", false);
        HierarchyFile saved = f.save("secret.txt", "top secret".getBytes(), "pass1");

        HierarchyFile hf = f.se.getFile(saved.getId(), new String[] {"bytes"});

        assertEquals("top secret", new String(hf.getBytes()));
        assertTrue(f.se.isEncrypted(saved.getId()));
    }

    @Test
    public void reEncryptGivesTheSavedFileItsNewPassword() throws Exception {
        ReEncryptEventEntity r = new ReEncryptEventEntity();
        r.setOldPassword("old");
        r.setPassword("new");
        r.setVerifiedPassword("new");
        f.link("Re-encrypt", ReEncryptEvent.class, (Serializable) Event.getObjectFromSettings(
            new ReEncryptEvent().updateSettingsBeforeSave(f.se, Event.getSettingsFromObject(r))), "saveFile", false);

        // Saved under the event's old password; afterwards only "new" reads it, and "old" throws
        // DataResourceException.
        String id = f.save("secret.txt", "top secret".getBytes(), "old").getId().toString();

        assertTrue(f.se.isEncrypted(new GUIDId(id)));
        assertEquals("top secret", new String(f.se.getFileBytes(id, "new")));
        try {
            f.se.getFileBytes(id, "old");
            fail("the old password still reads the file");
        } catch (DataResourceException expected) {
        }
    }

    @Test
    public void emailMailsThroughItsEngine() throws Exception {
        // An SMTP stub on a free port receives the mail; its bound port goes into the mail
        // engine's settings below.
        GreenMail smtp = MailServer.start(0, null, null);
        LicenseEngine.addAutoLicense("Mail Engine");
        try {
            EmailEngineInitializer ei = new EmailEngineInitializer("Mail Engine");
            ei.setSMTPServerName("127.0.0.1");
            ei.setSMTPPort(smtp.getSmtp().getPort());
            ei.setDefaultSendTo(new String[] {"ops@example.com"});
            ei.setDefaultSentFrom("storage@example.com");
            ei.setDefaultSubject("Saved %name%");
            ei.setDefaultMessageBody("%name% was saved (%action%).");
            // The mail engine's initializer itself is the event's settings, with %name% and
            // %action% in subject and body.
            f.link("Mail saves", EmailEvent.class, ei, "saveFile", false);

            f.save("a.txt", "one".getBytes(), null);

            MimeMessage[] ms = smtp.getReceivedMessages();
            assertEquals(1, ms.length);
            assertEquals("Saved a.txt", ms[0].getSubject());
            // trim drops any whitespace the body gains in sending, so only the expanded text is
            // compared.
            assertEquals("a.txt was saved (saveFile).", String.valueOf(ms[0].getContent()).trim());
        } finally {
            LicenseEngine.removeAutoLicense("Mail Engine");
            smtp.stop();
        }
    }

    @Test
    public void replicateVolumeEngineCopiesTheVolume() throws Exception {
        // Both files are saved before the replicate event is linked, so they are already on the
        // volume when it runs.
        String a = f.save("a.txt", "one".getBytes(), null).getId().toString();
        String b = f.save("b.txt", "two".getBytes(), null).getId().toString();
        DatabaseVolumeEngineInitializer copy = new DatabaseVolumeEngineInitializer("Copy Volume");
        copy.setDatabaseEngineName("Database Engine");
        copy.setMountName("es_copyVolume");
        // The copy shares the fixture's "Database Engine" but has its own mount name,
        // es_copyVolume.
        XMLEngine.writeEngineInitializer("Copy Volume", copy);
        DatabaseVolumeEngine cv = (DatabaseVolumeEngine) XMLEngine.startEngineFromXML("Copy Volume");
        cv.createTables();
        VolumeEngine files = (VolumeEngine) EngineRegistry.getEngine(DatabaseVolumeEngine.DEFAULT_NAME);
        ((VolumeEngineInitializer) files.getProperties()).setReplicatedVolumeEngineNames(new String[] {"Copy Volume"});
        ReplicateVolumeEngineEventEntity r = new ReplicateVolumeEngineEventEntity();
        r.setVolumeEngineName(DatabaseVolumeEngine.DEFAULT_NAME);
        // Triggered by saveFolder, so the folder save below copies the files saved earlier.
        f.link("Replicate", ReplicateVolumeEngineEvent.class, r, "saveFolder", false);

        f.se.saveFolder(new HierarchyFolder(new EmptyId(), "Archive"));

        // Offset and length 0 still return all three bytes, "one".
        assertEquals("one", new String(cv.getBytes("", new GUIDId(a), 0L, 0L)));
        assertEquals("two", new String(cv.getBytes("", new GUIDId(b), 0L, 0L)));
    }

    @Test
    public void synchronizeRecordsPullsTheUpdatedTablesFromTheRemoteStorage() throws Exception {
        // A second storage engine with its own database and volume plays the remote side.
        StorageEngineInitializer ri = new StorageEngineInitializer("Remote Side");
        ri.setDatabaseEngineName("Remote Database");
        ri.setVolumeEngineName("Remote Volume");
        EngineFolder.xml(tmp.getRoot(), "Remote Side", ri);
        LicenseEngine.addAutoLicense("Remote Side");
        ServerSocket server = null, local = null;
        try {
            StorageEngine remote = new StorageEngine("Remote Side");
            HierarchySecurityUser user = new HierarchySecurityUser(new EmptyId(), "Sync");
            user.setLoginId("sync");
            user.setPassword("s3cret");
            remote.saveObject(user);
            HierarchyFile hf = new HierarchyFile(new EmptyId(), "remote.txt");
            hf.setParent(new HierarchyFolder(remote.saveFolder(new HierarchyFolder(new EmptyId(), "Shared")).getId()));
            hf.setBytes("far".getBytes());
            String remoteId = remote.saveFile(hf).getId().toString();
            server = StorageWebServiceServer.start(0, remote, "Local Storage Engine");
            RemoteStorageEngineInitializer rsi = new RemoteStorageEngineInitializer("Remote Storage Engine");
            rsi.setHost("127.0.0.1:" + server.getLocalPort());
            rsi.setWebServicePath(StorageWebServiceServer.PATH);
            rsi.setLoginId("sync");
            rsi.setPassword("s3cret");
            EngineFolder.xml(tmp.getRoot(), "Remote Storage Engine", rsi);
            SynchronizeRecordsEventEntity sync = new SynchronizeRecordsEventEntity();
            sync.setRemoteStorageEngineName("Remote Storage Engine");
            sync.setPush(false);
            f.link("Synchronize", SynchronizeRecordsEvent.class, sync, "saveFile", false);
            // The remote file is absent before any save, so the pull is what brings it in.
            assertNull(f.se.getFile(new GUIDId(remoteId)));

            f.save("local.txt", "near".getBytes(), null);

            assertEquals("remote.txt", f.se.getFile(new GUIDId(remoteId)).getName());
            // After its first run the event keeps a last time in its stored settings.
            SynchronizeRecordsEventEntity kept = (SynchronizeRecordsEventEntity) Event.getObjectFromSettings(
                f.eme.getEventByName("Synchronize", null, false).getSettings());
            assertNotNull(kept.getLastTime());

            // a push has "Remote Side" pull back from here (the pull brought its login over): all updated tables
            local = StorageWebServiceServer.start(0, f.se, null);
            rsi.setEngineName("Local Storage Engine");
            rsi.setHost("127.0.0.1:" + local.getLocalPort());
            EngineFolder.xml(tmp.getRoot(), "Local Storage Engine", rsi);
            kept.setPush(true);
            // The stored settings are overwritten in the table, so the next run uses the kept
            // state with push on.
            f.sql("UPDATE es_event SET settings=? WHERE name='Synchronize'", Event.getSettingsFromObject(kept));
            // Saved before the file, so the push set off by that save carries this folder.
            String folderId = f.se.saveFolder(new HierarchyFolder(new EmptyId(), "Pushed")).getId().toString();

            f.save("pushed.txt", "out".getBytes(), null);

            assertNotNull("the pushed folder is not on the remote side", remote.getObject(folderId));
        } finally {
            // Each server is closed only if it was started.
            if (server != null) {
                server.close();
            }
            if (local != null) {
                local.close();
            }
            LicenseEngine.removeAutoLicense("Remote Side");
        }
    }
}
