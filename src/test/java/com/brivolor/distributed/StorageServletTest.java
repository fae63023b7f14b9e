/*
 * Drives the storage servlet over HTTP against a storage engine holding two users and an Inbox
 * folder. The test uploads a file, reads it back, overwrites it, saves a new version, gets a
 * security token to write a file into the server's file system, and checks the refusals. Each
 * result is checked through the servlet's reply or directly in the storage engine, and errors come
 * back as reply text beginning "An error occurred on the server:".
 */
package com.brivolor.distributed;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.WebApp;
import com.brivolor.data.EmptyId;
import com.brivolor.data.GUIDId;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.hierarchy.HierarchySecurityUser;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.storage.StorageEngine;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;

public class StorageServletTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    /**
     * Saves a security user with the given login id and password, so the servlet has a login to
     * check.
     */
    private void user(StorageEngine se, String loginId, String password) throws Exception {
        HierarchySecurityUser user = new HierarchySecurityUser(new EmptyId(), loginId);
        user.setLoginId(loginId);
        user.setPassword(password);
        se.saveObject(user);
    }

    @Test
    public void uploadsReadsAndVersionsFilesSavesToTheServerWithATokenAndRefusesAWrongPassword() throws Exception {
        File dir = tmp.getRoot();
        LicenseEngine.addAutoLicense("Storage Engine");
        StorageEngine se = new StorageEngine("Storage Engine");
        user(se, "admin", "adm1n");
        user(se, "clerk", "cl3rk");
        // The folder's id, kept as text, becomes the parentId of the upload.
        String inbox = se.saveObject(new HierarchyFolder(new EmptyId(), "Inbox")).getId().toString();
        String url = WebApp.start(dir, "StorageServlet", "XML Directory", dir.getPath()) + "/StorageServlet";

        // An upload with no operation creates a file under the given parent and answers with an
        // empty body.
        assertEquals("", new String(WebApp.upload(url, "letter.txt", "dear sir".getBytes(),
            "loginId", "clerk", "password", "cl3rk", "parentId", inbox, "fileName", "letter.txt")));
        HierarchyObject[] files = se.getFolder(new GUIDId(inbox), null, true, false).getChildren();
        assertEquals(1, files.length);
        String id = files[0].getId().toString();
        assertEquals("dear sir", new String(WebApp.post(url, "operation", "getFile", "loginId", "clerk", "password", "cl3rk", "id", id)));

        WebApp.upload(url, "letter.txt", "dear madam".getBytes(),
            "operation", "saveFileBytes", "loginId", "clerk", "password", "cl3rk", "id", id);
        assertEquals("dear madam", new String(se.getFileBytes(id)));
        // Saving as a new version puts the new bytes on the file and keeps the earlier bytes as
        // its one child version.
        WebApp.upload(url, "letter.txt", "dear all".getBytes(),
            "operation", "saveFileBytesAsNewVersion", "loginId", "clerk", "password", "cl3rk", "id", id, "versionName", "v2");
        HierarchyFile hf = se.getFile(id, new String[] {"bytes", "versions"});
        assertEquals("dear all", new String(hf.getBytes()));
        assertEquals("v2", hf.getVersionName());
        assertEquals(1, hf.getChildCount());
        assertEquals("dear madam", new String(se.getFileBytes(hf.getChildren()[0].getId().toString())));

        String out = new File(dir, "out").getPath();
        // The admin's login buys a token that stands in for the login on a later call.
        String token = new String(WebApp.post(url, "operation", "getSecurityToken", "loginId", "admin", "password", "adm1n"));
        assertEquals(36, token.length());
        assertEquals("", new String(WebApp.upload(url, "client.jar", "PK".getBytes(),
            "operation", "saveFileToFileSystem", "securityToken", token, "fileName", "client.jar", "remoteDirectory", out)));
        assertEquals("PK", new String(FileUtility.read(new File(out, "client.jar").getPath())));
        // Reusing the same token is refused, so each token serves one call.
        assertTrue(new String(WebApp.upload(url, "again.jar", "PK".getBytes(), "operation", "saveFileToFileSystem",
            "securityToken", token, "fileName", "again.jar", "remoteDirectory", out)).contains("token is not valid"));
        // A valid login that is not an administrator may not write to the server's file system.
        assertEquals("An error occurred on the server: Only system administrators can upload files to the server.",
            new String(WebApp.upload(url, "c.jar", "PK".getBytes(), "operation", "saveFileToFileSystem",
            "loginId", "clerk", "password", "cl3rk", "fileName", "c.jar", "remoteDirectory", out)));

        assertEquals("An error occurred on the server: The supplied combination of login id and password is incorrect.",
            new String(WebApp.post(url, "operation", "getFile", "loginId", "clerk", "password", "guess", "id", id)));
    }
}
