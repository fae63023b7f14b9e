/*
 * Tests the storage engine without any XML: saving and reading files, versioning, keyword search,
 * logins, the system administrator check and file encryption. start saves the folder type
 * Invoices, which has a Customer keyword, and a folder of that type. save() puts each test file in
 * that folder. The auto-licence is added before the engine is built and removed after each test.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.data.EmptyId;
import com.brivolor.data.FieldType;
import com.brivolor.data.GUIDId;
import com.brivolor.data.ObjectType;
import com.brivolor.data.OperatorType;
import com.brivolor.data.SearchCriteria;
import com.brivolor.data.SearchGroup;
import com.brivolor.data.SearchParameter;
import com.brivolor.data.StringValue;
import com.brivolor.engine.ActiveThread;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.DataResourceException;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchyFolderType;
import com.brivolor.hierarchy.HierarchyKeywordType;
import com.brivolor.hierarchy.HierarchyKeywordValue;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.hierarchy.HierarchySecurityUser;
import com.brivolor.security.LicenseEngine;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class StorageEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private StorageEngine se;
    private HierarchyFolder folder;

    /** A storage engine with no XML: an internal database and a database volume engine in it. */
    @Before
    public void start() throws Exception {
        // The licence must be on the list before the constructor runs.
        LicenseEngine.addAutoLicense("Storage Engine");
        se = new StorageEngine("Storage Engine");
        HierarchyFolderType invoices = new HierarchyFolderType(new EmptyId(), "Invoices");
        invoices.addKeywordType(new HierarchyKeywordType(new EmptyId(), "Customer"));
        se.saveObject(invoices);
        folder = new HierarchyFolder(new EmptyId(), "2024");
        folder.setFolderType(invoices);
        se.saveObject(folder);
    }

    @After
    public void stop() {
        LicenseEngine.removeAutoLicense("Storage Engine");
    }

    private HierarchyFile save(String name, String bytes, String password) throws Exception {
        HierarchyFile hf = new HierarchyFile(new EmptyId(), name);
        // The parent is referenced by id alone; the read-back below shows the engine resolves it
        // to the full folder with its type.
        hf.setParent(new HierarchyFolder(folder.getId()));
        hf.setBytes(bytes.getBytes());
        // A null password stores the file unencrypted, so plain getFileBytes returns its text.
        hf.setEncryptionPassword(password);
        return (HierarchyFile) se.saveObject(hf);
    }

    @Test
    public void filesAreSavedReadVersionedAndFoundByKeyword() throws Exception {
        HierarchyFile a = save("a.txt", "first", null);
        HierarchyFile b = save("b.txt", "second", null);

        HierarchyFile ra = se.getFile(a.getId().toString(), new String[] {"bytes"});
        assertEquals("a.txt", ra.getName());
        assertEquals("first", new String(ra.getBytes()));
        assertEquals(folder.getId(), ra.getParent().getId());
        assertEquals("Invoices", ((HierarchyFolder) ra.getParent()).getFolderType().getName());
        assertEquals("second", new String(se.getFileBytes(b.getId().toString())));
        assertEquals(2, se.getFolder(folder.getId(), null, true, false).getChildCount());

        // Creating a new version replaces the file's name, version and bytes. The previous content
        // becomes a single child, readable by its own id.
        se.createNewVersionOfFile(a.getId().toString(), "v2", "first, again".getBytes(), false);
        ra = se.getFile(a.getId(), new String[] {"bytes", "versions"});
        assertEquals("v2", ra.getVersionName());
        assertEquals("first, again", new String(ra.getBytes()));
        assertEquals(1, ra.getChildCount());
        assertEquals("first", new String(se.getFileBytes(ra.getChildren()[0].getId().toString())));

        HierarchyKeywordValue kv = new HierarchyKeywordValue(new EmptyId(), new StringValue("ACME"));
        kv.setName("Customer");
        b.setKeywordValues(new HierarchyKeywordValue[] {kv});
        // Clearing the bytes before saving changes only the keywords; the final assertion shows
        // the stored content is still second.
        b.setBytes(null);
        se.saveFile(b);

        SearchCriteria sc = new SearchCriteria();
        sc.setObjectType(ObjectType.FILE);
        sc.setFieldType(FieldType.getFieldType("Customer"));
        sc.setOperatorType(OperatorType.EQUAL);
        // The query value is lowercase acme and the stored value is ACME, yet EQUAL finds the
        // file.
        sc.setSearchValue(new StringValue("acme"));
        SearchGroup sg = new SearchGroup();
        sg.setSearchParameters(new SearchParameter[] {new SearchParameter(sc, null)});
        HierarchyObject[] found = se.search(sg);
        assertEquals(1, found.length);
        assertEquals(b.getId(), found[0].getId());
        // The stored value keeps its original case.
        assertEquals("ACME", ((HierarchyFile) found[0]).getKeywordValueByName("Customer").getValue().toString());
        assertEquals("second", new String(se.getFileBytes(b.getId().toString())));
    }

    private boolean isSystemAdministrator(String loginId) throws Exception {
        // isSystemAdministrator decides for the user of the active thread registered for the
        // current thread, so the helper registers one for the given login.
        ActiveThread at = new ActiveThread(loginId, se.getUserId(loginId), "127.0.0.1", Thread.currentThread(),
            "StorageServlet", null, se.getName(), "setLicenseMaxUsers", null);
        EngineRegistry.addActiveThread(se, at);
        try {
            return se.isSystemAdministrator();
        } finally {
            // Removed in finally, so a later call or a failed check never sees a stale thread for
            // this login.
            EngineRegistry.removeActiveThread(se, Thread.currentThread());
        }
    }

    @Test
    public void usersLogInAndOnlyTheSystemAdministratorIsOne() throws Exception {
        HierarchySecurityUser alice = new HierarchySecurityUser(new EmptyId(), "Alice");
        alice.setLoginId("alice");
        alice.setPassword("secret");
        se.saveObject(alice);
        HierarchySecurityUser admin = new HierarchySecurityUser(new EmptyId(), "Administrator");
        // The administrator is identified by the engine's own admin login id, not by the user's
        // display name.
        admin.setLoginId(se.getSystemAdminLoginId());
        admin.setPassword("root");
        se.saveObject(admin);

        // A wrong password answers null; the right one answers the user's id as a string.
        assertNull(se.login("alice", "root"));
        assertEquals(alice.getId().toString(), se.login("alice", "secret"));
        // An unknown login has no user id.
        assertNull(se.getUserId("bob"));
        assertFalse(isSystemAdministrator("alice"));
        assertTrue(isSystemAdministrator(se.getSystemAdminLoginId()));
    }

    @Test
    public void anEncryptedFileReadsBackOnlyWithItsPassword() throws Exception {
        String id = save("secret.txt", "top secret", "pass1").getId().toString();

        assertTrue(se.isEncrypted(new GUIDId(id)));
        // Without a password, the stored bytes read back differ from the plaintext.
        assertFalse(Arrays.equals("top secret".getBytes(), se.getFileBytes(id)));
        assertEquals("top secret", new String(se.getFileBytes(id, "pass1")));
        try {
            // A wrong password throws a DataResourceException instead of answering garbled bytes.
            se.getFileBytes(id, "pass2");
            fail("a wrong password read the file");
        } catch (DataResourceException expected) {
        }

        // new bytes need the password; "reencrypt" lets them take a new one
        HierarchyFile hf = se.getFile(id, null);
        hf.setBytes("still secret".getBytes());
        try {
            // Saving new bytes on an encrypted file without its password is refused.
            se.saveFile(hf);
            fail("an encrypted file was saved without its password");
        } catch (DataResourceException expected) {
        }
        hf.setEncryptionPassword("pass2");
        HashMap options = new HashMap();
        // The reencrypt option lets this save encrypt the new bytes with the new password.
        options.put("reencrypt", options);
        se.saveFile(hf, options, false);
        // Afterwards the new password, pass2, reads the new content.
        assertEquals("still secret", new String(se.getFileBytes(id, "pass2")));
    }
}
