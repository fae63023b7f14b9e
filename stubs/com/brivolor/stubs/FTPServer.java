package com.brivolor.stubs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

/**
 * Stands in for the FTP server that FileTransferProtocolEngine uploads to: an Apache FtpServer on 127.0.0.1
 * with one user who may write in his home folder.
 * Usage: FTPServer [port (2121)] [user (ftpuser)] [password (ftppass)] [folder (ftp-root)]
 */
public final class FTPServer {

    private FTPServer() {
    }

    /** Starts the server on 127.0.0.1 at the port (0 picks a free one) with the user and home folder. */
    public static FtpServer start(int port, String user, String password, File home) throws Exception {
        home.mkdirs();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        BaseUser u = new BaseUser();
        u.setName(user);
        u.setPassword(password);
        u.setHomeDirectory(home.getAbsolutePath());
        u.setAuthorities(Collections.singletonList(new WritePermission()));
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(u);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    /** The port the server listens on. */
    public static int getPort(FtpServer server) {
        return ((DefaultFtpServer) server).getListener("default").getPort();
    }

    public static void main(String[] args) throws Exception {
        FtpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 2121,
                args.length > 1 ? args[1] : "ftpuser", args.length > 2 ? args[2] : "ftppass",
                new File(args.length > 3 ? args[3] : "ftp-root"));
        System.out.println("FTP server on 127.0.0.1:" + getPort(server));
        Thread.currentThread().join();
    }
}
