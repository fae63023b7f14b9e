package com.brivolor.stubs;

import com.brivolor.data.DatabaseEngine;
import com.brivolor.data.EmptyId;
import com.brivolor.data.GUIDId;
import com.brivolor.data.IntValue;
import com.brivolor.data.StringValue;
import com.brivolor.data.TimestampValue;
import com.brivolor.data.Value;
import com.brivolor.data.ValueSet;
import com.brivolor.email.Base64Utility;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchyFolderType;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.hierarchy.HierarchySecurityUser;
import com.brivolor.io.CompressionUtility;
import com.brivolor.io.SerialUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.storage.RemoteStorageEngine;
import com.brivolor.storage.StorageEngine;
import com.brivolor.storage.StorageEngineInitializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands in for the maker's StorageWebService, the SOAP (Axis) server that RemoteStorageEngine calls: an HTTP server
 * on 127.0.0.1 with the endpoint /axis/services/StorageWebService. It answers the outer calls callRemote (a string)
 * and callRemoteByteArray (base64), which carry the loginId, the MD5 sum of the password, the inner method and its
 * parameters as a SOAP string array, from a StorageEngine of this project:
 * ping; saveObjectAsDisplayXML (a folder or a file, with its bytes, as ValueControl XML; answers the new id);
 * executeSqlAsCompressedValueSetByteArray and executeSqlAsXML (the SQL on the storage engine's database);
 * getUpdatedSynchronizeIncrementalTables (the es_ tables with rows changed after a time);
 * synchronizeRecordsIncrementallyForTablesWithTime (the storage engine pulls those tables from the remote storage
 * engine the server is given); getCaptureQueuesWithoutStubsAsTreeXML (the folders under the "Capture Queues" admin
 * node) and getCaptureFolderTypesAsTreeXML (the folder types for capture use). An error is answered with the
 * exception's text, as a string or as its bytes.
 * Usage: StorageWebServiceServer [port (8088)] [user (admin)] [password (admin)] [folder (storage-root)]
 * [remote storage engine to pull from] - the folder is the XML directory of "Storage Engine" (on an internal HSQLDB
 * unless its XML names another database engine); the user, a capture queue and a capture folder type are made when
 * missing, and their ids are printed.
 */
public final class StorageWebServiceServer {

    public static final String PATH = "/axis/services/StorageWebService";

    private StorageWebServiceServer() {
    }

    /**
     * Starts the endpoint on 127.0.0.1 at the port (0 picks a free one) for the storage engine; the remote storage
     * engine of that name (null for none) is the one it pulls from. Closing the socket stops it.
     */
    public static ServerSocket start(int port, StorageEngine se, String remoteStorageEngineName) throws Exception {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        ExecutorService pool = Executors.newCachedThreadPool();
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> serve(socket, se, remoteStorageEngineName));
                } catch (IOException e) {
                    pool.shutdown();
                }
            }
        }, "StorageWebServiceServer");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /**
     * Answers one request. SOAPRequestBuilder ends its header lines with a bare line feed, which the JDK's HTTP server
     * does not take, so the request is read here: the request line, the headers up to an empty line and the body of
     * the Content-Length.
     */
    private static void serve(Socket socket, StorageEngine se, String remoteStorageEngineName) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String path = line(in).split(" ")[1];
            int length = 0;
            for (String header = line(in); header.length() > 0; header = line(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] request = in.readNBytes(length);
            String status = "200 OK";
            String body;
            try {
                if (!path.equals(PATH)) {
                    throw new DataResourceException("There is no service at '" + path + "'.");
                }
                Element call = call(request);
                String outer = localName(call);
                if (!outer.equals("callRemote") && !outer.equals("callRemoteByteArray")) {
                    throw new DataResourceException("The Storage Web Service has no operation '" + outer + "'.");
                }
                Object answer;
                try {
                    answer = answer(se, remoteStorageEngineName, child(call, "loginId"), child(call, "password"),
                            child(call, "method"), items(call));
                } catch (Exception e) {
                    answer = (e instanceof BaseException ? e : new DataResourceException(e.getMessage(), e)).toString();
                }
                byte[] bytes = answer instanceof byte[] ? (byte[]) answer : null;
                if (outer.equals("callRemoteByteArray") && bytes == null) {
                    bytes = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
                }
                String value = bytes != null ? Base64.getEncoder().encodeToString(bytes) : escape(String.valueOf(answer));
                body = "<soapenv:Body><ns1:" + outer + "Response xmlns:ns1=\"http://storage.webservice.brivolor.com\">"
                        + "<" + outer + "Return>" + value + "</" + outer + "Return></ns1:" + outer + "Response></soapenv:Body>";
            } catch (Exception e) {
                status = "500 Internal Server Error";
                body = "<soapenv:Body><soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
                        + escape(String.valueOf(e.getMessage())) + "</faultstring></soapenv:Fault></soapenv:Body>";
            }
            byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope "
                    + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" + body + "</soapenv:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A line of the request head, without its line end (a line feed, with or without a carriage return). */
    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** The element of the outer call: the first element in the SOAP body. */
    private static Element call(byte[] request) throws Exception {
        Element body = null;
        NodeList all = parse(request).getElementsByTagName("*");
        for (int i = 0; i < all.getLength() && body == null; i++) {
            if (localName((Element) all.item(i)).equals("Body")) {
                body = (Element) all.item(i);
            }
        }
        for (Node n = body == null ? null : body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new DataResourceException("The request is not a SOAP call.");
    }

    private static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    private static String localName(Element e) {
        return e.getTagName().substring(e.getTagName().indexOf(':') + 1);
    }

    /** The text of the first child element with that name, or null. */
    private static String child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName((Element) n).equals(name)) {
                return n.getTextContent();
            }
        }
        return null;
    }

    /** The items of the parameters array. */
    private static String[] items(Element call) {
        List<String> items = new ArrayList<>();
        NodeList nl = call.getElementsByTagName("item");
        for (int i = 0; i < nl.getLength(); i++) {
            items.add(nl.item(i).getTextContent());
        }
        return items.toArray(new String[0]);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static DatabaseEngine database(StorageEngine se) {
        return (DatabaseEngine) EngineRegistry.getEngine(((StorageEngineInitializer) se.getProperties()).getDatabaseEngineName());
    }

    private static String text(ValueSet vs, String column) {
        return vs.getValue(column).toString().trim();
    }

    /** The answer of an inner method: a String, or a byte[] that goes out as base64. */
    private static Object answer(StorageEngine se, String remoteStorageEngineName, String loginId, String password,
            String method, String[] parms) throws Exception {
        // RemoteStorageEngine sends the MD5 sum of the password, which is what es_user keeps
        if (database(se).execute("SELECT id FROM es_user WHERE LOWER(loginId)=LOWER(?) AND LOWER(password)=LOWER(?)",
                new Value[] {new StringValue(loginId), new StringValue(password)}, true).length <= 0) {
            throw new DataResourceException("The supplied combination of login id and password is incorrect.");
        }
        switch (String.valueOf(method)) {
            case "ping":
                return "true";
            case "saveObjectAsDisplayXML":
                return saveObject(se, parms[0]);
            case "executeSqlAsCompressedValueSetByteArray":
                return CompressionUtility.compress(database(se).execute(parms[0]));
            case "executeSqlAsXML":
                return XMLUtility.encode(database(se).execute(parms[0])).getBytes();
            case "getUpdatedSynchronizeIncrementalTables":
                return SerialUtility.serialize(updatedTables(se, parms[0]));
            case "synchronizeRecordsIncrementallyForTablesWithTime":
                if (remoteStorageEngineName == null) {
                    throw new DataResourceException("No remote storage engine is set to synchronize from.");
                }
                Engine e = EngineRegistry.getEngine(remoteStorageEngineName);
                se.synchronizeRecordsIncrementallyForTablesSecurely(parms[1], parms[0],
                        e instanceof RemoteStorageEngine ? (RemoteStorageEngine) e : new RemoteStorageEngine(remoteStorageEngineName));
                return "true";
            case "getCaptureQueuesWithoutStubsAsTreeXML":
                return tree("Capture Queues", database(se).execute("SELECT id,name FROM es_folder WHERE parentId=? ORDER BY name",
                        new Value[] {new StringValue(GUIDId.ID_ADMIN_CAPTURE_QUEUES.toString())}, true));
            case "getCaptureFolderTypesAsTreeXML":
                return tree("Folder Types", database(se).execute("SELECT id,name FROM es_folderType WHERE captureUse=? ORDER BY name",
                        new Value[] {new IntValue(1)}, true));
            default:
                throw new DataResourceException("The Storage Web Service has no method '" + method + "'.");
        }
    }

    /** A folder or a file from the ValueControl XML the engine sends; answers its id. */
    private static String saveObject(StorageEngine se, String xml) throws Exception {
        Map<String, Element> controls = new HashMap<>();
        NodeList nl = parse(xml.getBytes(StandardCharsets.UTF_8)).getElementsByTagName("com.brivolor.data.ValueControl");
        for (int i = 0; i < nl.getLength(); i++) {
            controls.put(child((Element) nl.item(i), "name"), (Element) nl.item(i));
        }
        String type = control(controls, "Object Type", "value");
        String name = control(controls, "Name", "value");
        String parent = control(controls, "Parent", "id");
        HierarchyObject ho;
        if ("Folder".equalsIgnoreCase(type)) {
            HierarchyFolder folder = new HierarchyFolder(new EmptyId(), name);
            String folderType = control(controls, "Folder Type", "id");
            if (folderType != null) {
                folder.setFolderType(new HierarchyFolderType(new GUIDId(folderType)));
            }
            ho = folder;
        } else if ("File".equalsIgnoreCase(type)) {
            HierarchyFile file = new HierarchyFile(new EmptyId(), name);
            String bytes = control(controls, "Bytes", "value");
            file.setBytes(bytes == null ? null : Base64Utility.decode(bytes));
            file.setOriginalFileName(control(controls, "Original Filename", "value"));
            ho = file;
        } else {
            throw new DataResourceException("Objects of the type '" + type + "' cannot be saved through the Storage Web Service.");
        }
        if (parent != null) {
            ho.setParent(new HierarchyFolder(new GUIDId(parent)));
        }
        return se.saveObject(ho).getId().toString();
    }

    /** The value or id of a control; null when it is missing, empty or "null". */
    private static String control(Map<String, Element> controls, String name, String field) {
        String value = controls.containsKey(name) ? child(controls.get(name), field) : null;
        return value == null || value.trim().length() <= 0 || value.equals("null") ? null : value.trim();
    }

    /** The tree the settings screen reads: a root with the name, and one node with id and name per row. */
    private static String tree(String root, ValueSet[] rows) {
        StringBuilder sb = new StringBuilder("<tree name='").append(root).append("'>");
        for (ValueSet vs : rows) {
            sb.append("<node id='").append(text(vs, "id")).append("' name='")
                    .append(text(vs, "name")).append("'/>");
        }
        return sb.append("</tree>").toString();
    }

    /** The es_ tables with a lastUpdateTime column that have rows changed after the time (any rows when it is empty). */
    private static String[] updatedTables(StorageEngine se, String time) throws Exception {
        Timestamp since = time == null || time.trim().length() <= 0 ? new Timestamp(0) : Timestamp.valueOf(time.trim());
        List<String> tables = new ArrayList<>();
        DatabaseEngine de = database(se);
        Connection conn = de.getConnection();
        try (ResultSet rs = conn.getMetaData().getColumns(null, null, "%", "%")) {
            while (rs.next()) {
                if (rs.getString("TABLE_NAME").toLowerCase().startsWith("es_")
                        && rs.getString("COLUMN_NAME").equalsIgnoreCase("lastUpdateTime")) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
        } finally {
            de.closeConnection(conn);
        }
        List<String> updated = new ArrayList<>();
        for (String table : tables) {
            if (de.execute("SELECT id FROM " + table + " WHERE lastUpdateTime > ?",
                    new Value[] {new TimestampValue(since)}, true).length > 0) {
                updated.add(table);
            }
        }
        return updated.toArray(new String[0]);
    }

    /** The user, a capture queue and a folder type for capture use, each made when there is none; prints their ids. */
    private static void seed(StorageEngine se, String user, String password) throws Exception {
        if (se.getUserId(user) == null) {
            HierarchySecurityUser hsu = new HierarchySecurityUser(new EmptyId(), user);
            hsu.setLoginId(user);
            hsu.setPassword(password);
            se.saveObject(hsu);
        }
        ValueSet[] queues = database(se).execute("SELECT id,name FROM es_folder WHERE parentId=? ORDER BY name",
                new Value[] {new StringValue(GUIDId.ID_ADMIN_CAPTURE_QUEUES.toString())}, true);
        String queue = queues.length > 0 ? text(queues[0], "id") : null;
        if (queue == null) {
            HierarchyFolder folder = new HierarchyFolder(new EmptyId(), "Capture Queue");
            folder.setParent(new HierarchyFolder(GUIDId.ID_ADMIN_CAPTURE_QUEUES));
            queue = se.saveObject(folder).getId().toString();
        }
        ValueSet[] types = database(se).execute("SELECT id,name FROM es_folderType WHERE captureUse=? ORDER BY name",
                new Value[] {new IntValue(1)}, true);
        String type = types.length > 0 ? text(types[0], "id") : null;
        if (type == null) {
            HierarchyFolderType hft = new HierarchyFolderType(new EmptyId(), "Document");
            hft.setCaptureUse(true);
            type = se.saveObject(hft).getId().toString();
        }
        System.out.println("user '" + user + "', capture queue " + queue + ", folder type " + type);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        File folder = new File(args.length > 3 ? args[3] : "storage-root").getCanonicalFile();
        folder.mkdirs();
        XMLEngine.setXMLDirectory(folder.getPath());
        // the host of a storage engine puts it on the auto-licence list, as StorageServlet does
        LicenseEngine.addAutoLicense("Storage Engine");
        StorageEngine se = new StorageEngine("Storage Engine");
        Runtime.getRuntime().addShutdownHook(new Thread(EngineRegistry::destroyAll));
        seed(se, args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "admin");
        ServerSocket server = start(port, se, args.length > 4 ? args[4] : null);
        System.out.println("StorageWebService on http://127.0.0.1:" + server.getLocalPort() + PATH);
        Thread.currentThread().join();
    }
}
