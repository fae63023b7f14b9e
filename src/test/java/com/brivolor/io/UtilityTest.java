/*
 * Exercises the io helpers and a few neighbours: archive and compression round trips, file
 * copying, natural sorting, GUIDs, encryption with passwords, MemoryResource, LockPoolMap and
 * Lock, ResourceReader loaded from a jar, and XMLFileResource persistence. Each test builds its
 * files in the temporary folder and checks the results by reading them back. The Lock tests depend
 * on a background sweeper started with start() and use sleeps, so their timing matters.
 */
package com.brivolor.io;

import static org.junit.Assert.*;

import com.brivolor.io.memory.Lock;
import com.brivolor.io.memory.LockPoolMap;
import com.brivolor.io.memory.MemoryResource;
import com.brivolor.io.xml.XMLFileInitializer;
import com.brivolor.io.xml.XMLFileResource;
import com.brivolor.security.EncryptionUtility;
import com.brivolor.security.LicenseEngineInitializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipUnzipCompressAndCopy() throws Exception {
        File src = tmp.newFolder("src");
        // The parent folders a and META-INF do not exist yet, and write is expected to create
        // them.
        FileUtility.write(new File(src, "a/b.txt"), "page".getBytes());
        FileUtility.write(new File(src, "META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nMain-Class: x.Y\n".getBytes());
        String zip = tmp.getRoot() + "/out/d.jar";
        // zipDir returns the entries it added and creates the out folder. Only a/b.txt is listed,
        // yet the manifest is in the archive, as the unzip below shows.
        assertEquals(Arrays.asList("a/b.txt"), Arrays.asList(CompressionUtility.zipDir(src.getPath(), zip)));

        String dest = tmp.getRoot() + "/dest";
        CompressionUtility.unzipFile(zip, dest);
        assertEquals("page", new String(FileUtility.read(dest + "/a/b.txt")));
        assertTrue(new String(FileUtility.read(dest + "/META-INF/MANIFEST.MF")).contains("Main-Class: x.Y"));

        File evil = tmp.newFile("evil.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil))) {
            // An entry named ../escape.txt would land beside dest, in the temp root, if its path
            // were followed.
            zos.putNextEntry(new ZipEntry("../escape.txt"));
            zos.write(1);
        }
        try {
            // unzipFile must refuse it with an IOException and write no file outside dest.
            CompressionUtility.unzipFile(evil.getPath(), dest);
            fail("extracted outside the destination");
        } catch (java.io.IOException expected) {
            assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
        }

        // 5000 zero bytes compress well and must come back unchanged.
        byte[] data = new byte[5000];
        assertArrayEquals(data, CompressionUtility.decompress(CompressionUtility.compress(data)));
        // The compressed object goes through Java serialization and back before it is
        // decompressed, so it must survive that trip.
        assertEquals("text", CompressionUtility.decompressAsObject(
                (SelfExtractingCompressor) SerialUtility.deserialize(SerialUtility.serialize(CompressionUtility.compressAsObject("text")))));

        // copy returns the byte count, 4 for page, and creates the copy folder.
        assertEquals(4, FileCopier.copy(dest + "/a/b.txt", tmp.getRoot() + "/copy/c.txt"));
        assertEquals("page", new String(FileUtility.read(tmp.getRoot() + "/copy/c.txt")));
    }

    @Test
    public void naturalSortGuidAndEncryptionRoundTrips() throws Exception {
        // Natural order compares runs of digits by value, so 2 < 10 puts Page 2 of 10 before Page
        // 10 of 2, whereas plain string order would put it after because 1 sorts before 2; Page 1
        // comes first.
        Object[] sorted = ArrayUtility.sortArray(new Object[] {"Page 10 of 2", "Page 2 of 10", "Page 1"});
        assertEquals(Arrays.asList("Page 1", "Page 2 of 10", "Page 10 of 2"), Arrays.asList(sorted));

        String guid = GUIDUtility.generateGUIDString();
        // The 36 characters are 32 hex digits and four hyphens; index 14 holds the version digit,
        // which is 4 for a random UUID.
        assertEquals(36, guid.length());
        assertEquals('4', guid.charAt(14));
        // Converting the GUID to bytes and back must give the same string.
        assertEquals(guid, GUIDUtility.toString(GUIDUtility.toByteArray(guid)));

        // Encrypting with a 20-character password must change the text and decrypt back with the
        // same password; encrypt and decryptAsObject round-trip an object without a password.
        String secret = EncryptionUtility.encryptString("a secret", "twenty-character-pwd");
        assertNotEquals("a secret", secret);
        assertEquals("a secret", EncryptionUtility.decryptString(secret, "twenty-character-pwd"));
        assertEquals("obj", EncryptionUtility.decryptAsObject(EncryptionUtility.encrypt("obj")));
    }

    @Test
    public void encryptionTakesALongPasswordAndKeepsAccents() throws Exception {
        // The password is longer than 32 characters and the text holds non-ASCII letters, and both
        // must survive the round trip.
        String pwd = "a pass phrase of more than thirty-two characters";
        String secret = EncryptionUtility.encryptString("caf\u00e9 cr\u00e8me", pwd);
        assertEquals("caf\u00e9 cr\u00e8me", EncryptionUtility.decryptString(secret, pwd));
    }

    @Test
    public void sortArrayKeepsEqualEntriesAndClearsDroppedNulls() {
        // Both b entries stay, and a sorts before a5 because it is a prefix of it.
        assertEquals(Arrays.asList("a", "a5", "b", "b"), Arrays.asList(ArrayUtility.sortArray(new Object[] {"b", "a5", "b", "a"})));
        // The null input comes out as the last element, so the length stays three.
        assertEquals(Arrays.asList("a", "b", null), Arrays.asList(ArrayUtility.sortArray(new Object[] {null, "b", "a"})));
    }

    @Test
    public void releasedLockStaysWithItsNextHolderAndAddedObjectsExist() throws Exception {
        MemoryResource mr = new MemoryResource();
        Integer item = Integer.valueOf(7);
        mr.addObject(item);
        assertTrue(mr.exists(item));

        // A 60-second timeout cannot expire during the 1.5-second sleep, so the third caller must
        // be refused unless the lock was released by something other than its timeout.
        Lock lock = new Lock(60000);
        lock.start();
        assertTrue(lock.getLock("owner", "doc"));
        lock.removeLock("doc");
        assertTrue(lock.getLock("other", "doc"));
        Thread.sleep(1500);
        assertFalse("the sweeper released the new holder's lock", lock.getLock("third", "doc"));
    }

    @Test
    public void memoryResourceAndLocks() throws Exception {
        MemoryResource mr = new MemoryResource();
        mr.addObject("a", "1");
        mr.addObject("b", "2");
        // A second add under a reuses the key, so the size stays 2. The test then expects index 0
        // to hold b's value, meaning the replaced entry moves behind b.
        mr.addObject("a", "3");
        assertEquals("3", mr.getObject("a"));
        assertEquals(2, mr.getSize());
        assertEquals("2", mr.removeObject(0));
        assertEquals(Arrays.asList("3"), Arrays.asList(mr.getAll()));
        LockPoolMap map = new LockPoolMap();
        map.put("a", "1");
        // getAll fills an array of the given type, so the result can be cast to String[].
        assertArrayEquals(new String[] {"1"}, (String[]) map.getAll(new String[0]));

        // With a 300 ms timeout, the owner may take the lock again, while another caller may not
        // until it is removed or timed out.
        Lock lock = new Lock(300);
        lock.start();
        assertTrue(lock.getLock("owner", "doc"));
        assertFalse(lock.getLock("other", "doc"));
        assertTrue(lock.getLock("owner", "doc"));
        lock.removeLock("doc");
        assertTrue(lock.getLock("other", "doc"));
        // 2.5 seconds is well past the 300 ms timeout of other's lock, which gives the sweeper
        // time to free it for owner.
        Thread.sleep(2500);
        assertTrue("the timed-out lock was not released", lock.getLock("owner", "doc"));
    }

    @Test
    public void resourceMissingFromAnArchiveIsNotFound() throws Exception {
        // The jar holds ResourceReader.class and nothing else, so /missing.xml cannot be found in
        // it.
        File jar = tmp.newFile("io.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("com/brivolor/io/ResourceReader.class"));
            out.write(ArrayUtility.inputStreamToByteArray(ResourceReader.class.getResourceAsStream("ResourceReader.class")));
        }
        // ResourceReader and its resources come from the archive alone, the other classes as usual.
        ClassLoader archive = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null) {
            // With a null parent, super.loadClass finds ResourceReader in the jar, which gives a
            // second class distinct from the one the test was compiled against.
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                return name.equals(ResourceReader.class.getName()) ? super.loadClass(name, resolve)
                        : UtilityTest.class.getClassLoader().loadClass(name);
            }
        };
        // Because it is a different class, it cannot be cast to ResourceReader, so it is built and
        // called through reflection.
        Object reader = archive.loadClass(ResourceReader.class.getName()).getConstructor(String.class).newInstance("/missing.xml");
        try {
            reader.getClass().getMethod("getOutputStream").invoke(reader);
            fail("no error for a resource that cannot be written");
        } catch (InvocationTargetException e) {
            // Reflection wraps the thrown exception, and its cause must be a
            // FileNotFoundException.
            assertTrue(e.getCause().toString(), e.getCause() instanceof FileNotFoundException);
        }
    }

    @Test
    public void xmlFileResourceKeepsItsObjectInTheFile() throws Exception {
        String file = tmp.getRoot() + "/Held.xml";
        // Setting the object on one resource and reading it through a new resource on the same
        // file shows that the value is kept in the file.
        XMLFileResource r = new XMLFileResource(new XMLFileInitializer(file));
        LicenseEngineInitializer lei = new LicenseEngineInitializer("Held");
        lei.setUseProxy(true);
        r.setObject(lei);
        LicenseEngineInitializer read = (LicenseEngineInitializer) new XMLFileResource(new XMLFileInitializer(file)).getObject();
        assertEquals("Held", read.getEngineName());
        assertTrue(read.getUseProxy());
    }
}
