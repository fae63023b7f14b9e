package com.brivolor.stubs;

import com.brivolor.email.Base64Utility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.security.EncryptionUtility;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stands in for the file servlet that HTTPVolumeEngine posts its operations to and that FTPHTTPVolumeEngine reads
 * files from: an HTTP server on 127.0.0.1 that keeps the bytes in a local folder. A form POST to /FileServlet
 * carries loginId, password (as EncryptionUtility.encryptStringXORAsString scrambles it) and operation, and is
 * answered from the files under the folder that the posted paths name; an error is answered as StorageServlet
 * answers one, "An error occurred on the server: " and the message. A GET of /FileServlet/path returns the file
 * with its length and date.
 * Usage: FileServletServer [port (8087)] [user (fileuser)] [password (filepass)] [folder (file-root)] - the endpoint
 * is http://127.0.0.1:port/FileServlet
 */
public final class FileServletServer {

    /** What joins the paths and values of the operations on several files. */
    private static final String SEPARATOR = "§";

    private FileServletServer() {
    }

    /** Starts the endpoint on 127.0.0.1 at the port (0 picks a free one) for the user, on the folder. */
    public static HttpServer start(int port, String user, String password, File folder) throws Exception {
        folder.mkdirs();
        Path root = folder.getCanonicalFile().toPath();
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/FileServlet", exchange -> {
            byte[] answer;
            try {
                if ("GET".equals(exchange.getRequestMethod())) {
                    Path file = resolve(root, exchange.getRequestURI().getPath().substring("/FileServlet".length()));
                    if (!Files.isRegularFile(file)) {
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                    }
                    exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                            Files.getLastModifiedTime(file).toInstant().atOffset(ZoneOffset.UTC)));
                    answer = Files.readAllBytes(file);
                } else {
                    answer = answer(root, tokens, user, password, form(exchange.getRequestBody().readAllBytes()));
                }
            } catch (Exception e) {
                answer = ("An error occurred on the server: " + e.getMessage()).getBytes();
            }
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
        return server;
    }

    /** The form values of a posted body, "&amp;name=value&amp;...". */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : new String(body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), Charset.defaultCharset()),
                        URLDecoder.decode(pair.substring(eq + 1), Charset.defaultCharset()));
            }
        }
        return values;
    }

    /** The file a posted path names, under the folder. */
    private static Path resolve(Path root, String path) throws IOException {
        Path file = root.resolve(path.replace('\\', '/').replaceAll("^/+", "")).normalize();
        if (!file.startsWith(root)) {
            throw new IOException("'" + path + "' is outside the folder of the file servlet.");
        }
        return file;
    }

    private static Path existing(Path root, String path) throws IOException {
        Path file = resolve(root, path);
        if (!Files.isRegularFile(file)) {
            throw new IOException("404 - Not Found: '" + path + "' does not exist.");
        }
        return file;
    }

    private static byte[] answer(Path root, Set<String> tokens, String user, String password, Map<String, String> form)
            throws Exception {
        String operation = String.valueOf(form.get("operation"));
        String token = form.get("securityToken");
        if (token != null && token.length() > 0) {
            if (!tokens.contains(token)) {
                throw new IOException("The supplied token is not valid.  It may have already been released.");
            }
        } else if (!user.equals(form.get("loginId")) || form.get("password") == null
                || !password.equals(new String(EncryptionUtility.decrypt(Base64Utility.decode(form.get("password")))))) {
            throw new IOException("The supplied combination of login id and password is incorrect.");
        }
        switch (operation) {
            case "getSecurityToken":
                token = GUIDUtility.generateGUIDString();
                tokens.add(token);
                return token.getBytes();
            case "releaseSecurityToken":
                tokens.remove(token);
                return new byte[0];
            case "saveFileToFileSystem":
            case "saveFileToFileSystemWithToken":
                return save(root, form, operation.endsWith("WithToken") && !"0".equals(form.get("packet")));
            case "getFileFromFileSystem":
            case "getFileFromFileSystemByIndex":
                return read(existing(root, form.get("fileName")), Long.parseLong(form.getOrDefault("index", "0")),
                        Long.parseLong(form.get("maxBytesToRead")));
            case "getFileSizeFromFileSystem":
                return String.valueOf(Files.size(existing(root, form.get("fileName")))).getBytes();
            case "getFileLastModifiedDateFromFileSystem":
                return String.valueOf(Files.getLastModifiedTime(existing(root, form.get("fileName"))).toMillis()).getBytes();
            case "getFileSizesFromFileSystem":
            case "getFilesLastModifiedDateFromFileSystem":
                StringBuilder sb = new StringBuilder();
                for (String path : form.get("fileName").split(SEPARATOR, -1)) {
                    Path file = resolve(root, path);
                    sb.append(sb.length() > 0 ? SEPARATOR : "").append(!Files.isRegularFile(file) ? -1
                            : operation.startsWith("getFileSizes") ? Files.size(file) : Files.getLastModifiedTime(file).toMillis());
                }
                return sb.toString().getBytes();
            case "getDirectoryNames":
            case "getFilePathNames":
                return list(root, form.get("remoteDirectory"), "true".equals(form.get("recurse")),
                        operation.equals("getDirectoryNames")).getBytes();
            case "moveFileOnFileSystem":
                Path from = existing(root, form.get("oldFilePath"));
                Path to = resolve(root, form.get("newFilePath"));
                Files.createDirectories(to.getParent());
                Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
                removeEmptyParent(root, from, form.get("removeEmptyParent"));
                return new byte[0];
            case "deleteFileFromFileSystem":
                Path file = resolve(root, form.get("fileName"));
                if (!Files.isRegularFile(file)) {
                    throw new IOException("'" + form.get("fileName") + "': file not found.");
                }
                if ("true".equals(form.get("shred"))) {
                    Files.write(file, new byte[(int) Files.size(file)]);
                }
                Files.delete(file);
                removeEmptyParent(root, file, form.get("removeEmptyParent"));
                return new byte[0];
            default:
                throw new IOException("The operation '" + operation + "' is not supported.");
        }
    }

    /** Writes the posted bytes, or appends them for a packet after the first of a chunked upload. */
    private static byte[] save(Path root, Map<String, String> form, boolean append) throws IOException {
        byte[] bytes = Base64Utility.decode(String.valueOf(form.get("fileBytes")));
        if (bytes == null || bytes.length <= 0) {
            throw new IOException("The file uploaded must not be empty.");
        }
        String fileName = form.get("fileName");
        if (fileName == null || fileName.length() <= 0) {
            throw new IOException("The file uploaded must have a name specified.");
        }
        Path file = resolve(root, form.get("remoteDirectory") + "/" + fileName);
        Files.createDirectories(file.getParent());
        if (append) {
            Files.write(file, bytes, StandardOpenOption.APPEND);
        } else {
            Files.write(file, bytes);
        }
        return new byte[0];
    }

    /** Up to max bytes (all when 0 or less) of the file from the byte at index on. */
    private static byte[] read(Path file, long index, long max) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
            long count = Math.max(0, raf.length() - index);
            if (max > 0) {
                count = Math.min(count, max);
            }
            byte[] bytes = new byte[(int) count];
            raf.seek(Math.min(index, raf.length()));
            raf.readFully(bytes);
            return bytes;
        }
    }

    /** The directories or the files under the directory, as the paths the volume names them, joined by "|". */
    private static String list(Path root, String directory, boolean recurse, boolean directories) throws IOException {
        Path dir = resolve(root, directory);
        if (!Files.isDirectory(dir)) {
            return "";
        }
        try (Stream<Path> paths = recurse ? Files.walk(dir) : Files.list(dir)) {
            return paths.filter(p -> !p.equals(dir) && (directories ? Files.isDirectory(p) : Files.isRegularFile(p)))
                    .map(p -> root.relativize(p).toString().replace(File.separatorChar, '/')).sorted()
                    .collect(Collectors.joining("|"));
        }
    }

    private static void removeEmptyParent(Path root, Path file, String removeEmptyParent) throws IOException {
        Path parent = file.getParent();
        if ("true".equals(removeEmptyParent) && !parent.equals(root)) {
            try (Stream<Path> children = Files.list(parent)) {
                if (children.findAny().isEmpty()) {
                    Files.delete(parent);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8087,
                args.length > 1 ? args[1] : "fileuser", args.length > 2 ? args[2] : "filepass",
                new File(args.length > 3 ? args[3] : "file-root"));
        System.out.println("File servlet http://127.0.0.1:" + server.getAddress().getPort() + "/FileServlet");
    }
}
