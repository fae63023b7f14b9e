package com.brivolor.stubs;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpFileSystemAccessor;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemProxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

/**
 * Stands in for the SFTP server that FileTransferProtocolEngine uses when useSFTP is set: an Apache MINA SSHD
 * server on 127.0.0.1 with one password user whose "/" is the given folder.
 * Usage: SFTPServer [port (2222)] [user (sftpuser)] [password (sftppass)] [folder (sftp-root)]
 */
public final class SFTPServer {

    private SFTPServer() {
    }

    /** Starts the server on 127.0.0.1 at the port (0 picks a free one) with the user and root folder. */
    public static SshServer start(int port, String user, String password, File root) throws Exception {
        root.mkdirs();
        // The old BouncyCastle that the PDF libraries bring lacks the curves SSHD asks for: use the JDK's.
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        SftpSubsystemFactory sftp = new SftpSubsystemFactory();
        sftp.setFileSystemAccessor(new SftpFileSystemAccessor() {
            @Override
            public Path resolveLocalFilePath(SftpSubsystemProxy subsystem, Path rootDir, String remotePath)
                    throws IOException {
                // Like an OpenSSH server, take "dir/" as "dir" (mkdir "/a/b/" is what clients send).
                String path = remotePath.length() > 1 && remotePath.endsWith("/")
                        ? remotePath.substring(0, remotePath.length() - 1) : remotePath;
                return SftpFileSystemAccessor.super.resolveLocalFilePath(subsystem, rootDir, path);
            }
        });
        sshd.setSubsystemFactories(Collections.singletonList(sftp));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.getAbsoluteFile().toPath()));
        sshd.start();
        return sshd;
    }

    /**
     * Writes the server's host key as the only line of home/.ssh/known_hosts, so that an SFTP client whose user.home
     * is home trusts the server.
     */
    public static void trust(SshServer sshd, File home) throws Exception {
        File knownHosts = new File(home, ".ssh/known_hosts");
        knownHosts.getParentFile().mkdirs();
        Files.write(knownHosts.toPath(), ("[127.0.0.1]:" + sshd.getPort() + " "
                + PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n").getBytes());
    }

    public static void main(String[] args) throws Exception {
        SshServer sshd = start(args.length > 0 ? Integer.parseInt(args[0]) : 2222,
                args.length > 1 ? args[1] : "sftpuser", args.length > 2 ? args[2] : "sftppass",
                new File(args.length > 3 ? args[3] : "sftp-root"));
        System.out.println("SFTP server on 127.0.0.1:" + sshd.getPort());
        Thread.currentThread().join();
    }
}
