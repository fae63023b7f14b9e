package com.brivolor.distributed;

import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.xml.XMLUtility;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import org.hsqldb.lib.HashMap;

/**
 * A client protocol engine whose settings all come from a FileTransferProtocolEngineInitializer;
 * every accessor below casts getProperties() to that type.
 */
public class FileTransferProtocolEngine extends ProtocolEngine implements ClientProtocolEngineInterface {

    /**
     * Created on the first SFTP connect and kept for the engine's lifetime; the known-hosts file
     * is set on it each time a new session is opened.
     */
    private JSch jsch = null;
    /**
     * The SFTP session shared by every SFTP operation; null means the next connectSFTP opens a new
     * one, and disconnectSFTP sets it back to null after closing it.
     */
    private Session session = null;
    /**
     * Key given to EncryptionUtility both to encrypt the stored password and to decrypt it before
     * connecting. A stored password that no longer decrypts with it is treated as plain text by
     * getDecryptedPassword and checkForPasswordUpdate.
     */
    private static final String encryptionPassword = "CHANGE_ME_ENCRYPTION_PASSWORD";
    /**
     * Lock held by connectSFTP and disconnectSFTP while they read or replace jsch and session, so
     * two threads cannot open two sessions at once.
     */
    private Object criticalSection = new Object();
    
/**
* <p>Creates a new protocol engine object.</p>
*   
*/
public FileTransferProtocolEngine(){
    // getStaticInitializer and getStaticInitializerString build a throwaway engine with this
    // constructor, just to reach getDefaultEngineInitializer.
    super();
}
/**
* <p>Creates a new protocol engine object.</p>
* 
* @param name The name of the engine to register on the network.
*/
public FileTransferProtocolEngine(String name) throws InitializeException {
    super(name);
}
/**
* <p>Creates a new protocol engine object.</p>
* 
* @param name The name of the engine to register on the network.
* @param xmlString A correctly generated XML String that will be deserialized into the engine's initializer object.
*/
public FileTransferProtocolEngine(String name, String xmlString) throws InitializeException {
    super(name, xmlString);
}
/**
* <p>Creates a new protocol engine object.</p>
* 
* @param name The name of the engine to register on the network.
* @param properties A ProtocolEngineInitializer object with all the correct properties set.
*/
public FileTransferProtocolEngine(String name, ProtocolEngineInitializer properties) throws InitializeException {
    super(name, properties);
}
/**
 * Runs the password check once the engine is set up, so a plain-text password in the loaded
 * properties is encrypted and saved at start. Any failure, checked or not, is rethrown as
 * InitializeException with the original as its cause.
 */
protected void initializeCallback() throws InitializeException {
    try{
        checkForPasswordUpdate();
    }catch(Throwable t){
        throw new InitializeException(t.getMessage(), t);
    }
}
/**
 * Repeats the password check after the properties are replaced, so a newly supplied plain password
 * is encrypted as well; the old initializer is not consulted.
 */
protected void reinitializePropertiesCallback(EngineInitializer oldInitializer) throws DataResourceException{
    checkForPasswordUpdate();
}
/**
 * Returns the stored password decrypted. If decryption throws, the stored value is returned
 * unchanged, so a password that was never encrypted still works; null when no password is set.
 */
private String getDecryptedPassword() throws DataResourceException{
    String pass = getPassword();
    if(pass != null){
        try{
            pass = com.brivolor.security.EncryptionUtility.decryptString(pass, encryptionPassword);
        }catch(Throwable t){
        }
    }
    
    return pass;
}
/**
 * A password that decrypts is taken as already encrypted and left alone. One that does not decrypt
 * is taken as plain text, encrypted, stored and saved. A failure while encrypting or saving is
 * only logged, so the engine keeps running with the plain value in memory.
 */
private void checkForPasswordUpdate() throws DataResourceException{
    String pass = getPassword();
    if(pass != null){
        String decryptedPassword = null;
        try{
            decryptedPassword = com.brivolor.security.EncryptionUtility.decryptString(pass, encryptionPassword);
        }catch(Throwable t){
            decryptedPassword = pass; //Not encrypted...set the new one
            try{
                String enc = com.brivolor.security.EncryptionUtility.encryptString(decryptedPassword, encryptionPassword);
                setPassword(enc);
                            // Persists the encrypted form, so the next load finds a value that
                            // decrypts and this branch is not taken again.
                            saveProperties();
            }catch(Throwable ex2){
                com.brivolor.io.Log.put(ex2);
            }
        }
    }
}
/**
 * The initializer records the class name of the settings panel. That class is looked up once and
 * cached in the static filePanelClass; if it cannot be loaded, classForName throws
 * NoClassDefFoundError.
 */
protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException{
    FileTransferProtocolEngineInitializer nei = new FileTransferProtocolEngineInitializer(name);
    nei.setGUIClassName((filePanelClass != null ? filePanelClass : (filePanelClass = classForName("com.brivolor.distributed.FileTransferProtocolEnginePanel"))).getName());
    return nei;
}
/**
 * This accessor and the ones that follow read or write one field of the initializer from
 * getProperties(); the cast throws ClassCastException if the engine holds an initializer of
 * another type.
 */
public void setRemotePort(int value){
    ((FileTransferProtocolEngineInitializer)getProperties()).setRemotePort(value);
}
public int getRemotePort(){
    return ((FileTransferProtocolEngineInitializer)getProperties()).getRemotePort();
}
public void setLocalNetworkEngineName(String value){
    ((FileTransferProtocolEngineInitializer)getProperties()).setLocalNetworkEngineName(value);
}
public String getLocalNetworkEngineName(){
    return ((FileTransferProtocolEngineInitializer)getProperties()).getLocalNetworkEngineName();
}
public void setRemoteHostName(String value){
    ((FileTransferProtocolEngineInitializer)getProperties()).setRemoteHostName(value);
}
public String getRemoteHostName(){
    return ((FileTransferProtocolEngineInitializer)getProperties()).getRemoteHostName();
}
/**
 * callRemote requires this name. In sendFiles, when getUseRemoteFileName is true and this is
 * non-empty, it becomes the base of numbered names such as "1_name".
 */
public void setRemoteFileName(String value){
    ((FileTransferProtocolEngineInitializer)getProperties()).setRemoteFileName(value);
}
public String getRemoteFileName(){
    return ((FileTransferProtocolEngineInitializer)getProperties()).getRemoteFileName();
}

public void setRemoteDirectory(String value){
    ((FileTransferProtocolEngineInitializer)getProperties()).setRemoteDirectory(value);
}
/**
 * When true, sendFiles names uploads from getRemoteFileName with a numeric prefix instead of using
 * each local file's base name.
 */
public boolean getUseRemoteFileName(){
    return ((FileTransferProtocolEngineInitializer)getProperties()).getUseRemoteFileName();
}
public void setUseRemoteFileName(boolean value){
    ((FileTransferProtocolEngineInitializer)getProperties()).setUseRemoteFileName(value);
}
/**
 * Chooses SFTP or plain FTP in every transfer method. With it false, getFile(String), deleteFile,
 * removeDirectory, getPathNames and getDirectoryNames throw instead of using FTP.
 */
public boolean getUseSFTP(){
    return ((FileTransferProtocolEngineInitializer)getProperties()).getUseSFTP();
}
public void setUseSFTP(boolean value){
    ((FileTransferProtocolEngineInitializer)getProperties()).setUseSFTP(value);
}
public String getRemoteDirectory(){
    return ((FileTransferProtocolEngineInitializer)getProperties()).getRemoteDirectory();
}
/**
 * When false, sendFiles does not probe the remote host for an existing name and uploads under the
 * first name it builds.
 */
public boolean getDetectExistingRemoteFileNames(){
    return ((FileTransferProtocolEngineInitializer)getProperties()).getDetectExistingRemoteFileNames();
}
public void setDetectExistingRemoteFileNames(boolean value){
    ((FileTransferProtocolEngineInitializer)getProperties()).setDetectExistingRemoteFileNames(value);
}
/**
 * XML encoding of a default initializer, built on a throwaway engine; any BaseException gives null
 * instead of an exception.
 */
public static String getStaticInitializerString(){
    try{
        EngineInitializer ei = null;
        ei = (new FileTransferProtocolEngine()).getDefaultEngineInitializer();
        return XMLUtility.encode(ei);
    }catch(com.brivolor.exception.BaseException ie){
        return null;
    }
}
public String getLocalURL() throws DataResourceException{
    String fullURL = null;
    String hostName = getLocalHostName();

    fullURL = "lbp://" + hostName + ":" + getRemotePort();

    return fullURL;
}



/**
 * Any failure from bind is rethrown as InitializeException with the original as its cause.
 */
private final void startListening() throws InitializeException{
    try{
        bind();
    }catch(Throwable t){
        throw new InitializeException(t.getMessage(), t);
    }
}

/**
 * Asks InetAddress for this machine's host name; a failed lookup or any other Throwable is
 * rethrown as DataResourceException.
 */
public static final String getLocalHostName() throws DataResourceException{
    try{
        InetAddress ia = InetAddress.getLocalHost();
        String hostName = ia.getHostName();
        return hostName;

    }catch(Throwable t){
        throw new DataResourceException(t.getMessage(), t);
    }
}
/**
 * Closes the shared SFTP session, if one is open, when the engine shuts down.
 */
protected void shutDownCallback() throws DataResourceException{
    disconnectSFTP();
}
public String getLoginId(){
    return ((FileTransferProtocolEngineInitializer)getProperties()).getLoginId();
}
public void setLoginId(String value){
    ((FileTransferProtocolEngineInitializer)getProperties()).setLoginId(value);
}
/**
 * Returns the stored form, which after checkForPasswordUpdate is the encrypted one; connecting
 * code uses getDecryptedPassword instead.
 */
public String getPassword(){
    return ((FileTransferProtocolEngineInitializer)getProperties()).getPassword();
}
/**
 * Stores the value exactly as given; it becomes encrypted only when checkForPasswordUpdate next
 * runs. Errors are logged rather than thrown.
 */
public void setPassword(String value){
    try{
        ((FileTransferProtocolEngineInitializer)getProperties()).setPassword(value);
    }catch(Throwable t){
        Engine.log(t);
    }
}
/**
* Sends a DispatchPacket to the remote FTP host.
*
* @param dp The DispatchPacket object to send.
* @return The DispatchPacket that was sent.
* @exception DataResourceException If sending to the remote host fails.
*/
public DispatchPacket callRemote(DispatchPacket dp) throws DataResourceException{
    String remoteHost = getRemoteHostName();
    // The host name may hold expressions that expandString resolves before use.
    if(remoteHost != null) remoteHost = com.brivolor.data.StringValue.expandString(remoteHost);
    String remoteDirectory = getRemoteDirectory();
    String remoteFileName = getRemoteFileName(); //a file name may be supplied to force a destination name
    // Checked before expansion, so an empty name passes this test and is expanded as it stands.
    if(remoteFileName == null) throw new DataResourceException("A valid filename must be supplied to call the remote FTP host.");
    remoteFileName = com.brivolor.data.StringValue.expandString(remoteFileName);
    int remotePort = getRemotePort();

    // A non-empty directory gets a trailing '/' before expansion, e.g. "in" becomes "in/", so it
    // joins the file name directly.
    if(remoteDirectory == null) remoteDirectory = "";
    if(remoteDirectory.length() > 0){
        if(remoteDirectory.charAt(remoteDirectory.length()-1) != '/') remoteDirectory += "/";
        remoteDirectory = com.brivolor.data.StringValue.expandString(remoteDirectory);
    }


        // The credential part of the URL is "login:password", or just the login when no password
        // is stored, or empty when no login is set.
        String lidpw = "";
        String lid = getLoginId();
        if(lid != null && lid.length() > 0){
            lidpw = lid;

            String encpw = getDecryptedPassword();

            if(encpw != null){
                lidpw += ":" + encpw;
            }
        }
        String url = "ftp://" + lidpw + "@" + remoteHost + ":" + String.valueOf(remotePort) + "/" + remoteDirectory + remoteFileName;
        FileTransferProtocol clientSocket = new FileTransferProtocol("FTP Call Remote", url); 

        try{
            // The packet is serialized and sent by FileTransferProtocol; its failures are
            // rewrapped with a prefix naming the remote engine.
            clientSocket.sendObject(dp);
        }catch(DataResourceException des){
            throw new DataResourceException("An error occurred while sending to remote protocol engine: " + des.getMessage(), des);
        }




    // The same packet passed in is returned; no reply is read from the remote host.
    return dp;
}

private final void bind() throws InitializeException{

}
/**
 * Same as getStaticInitializerString but returns the initializer object itself; null on
 * BaseException.
 */
public static EngineInitializer getStaticInitializer(){
    try{
        EngineInitializer ei = null;
        ei = (new FileTransferProtocolEngine()).getDefaultEngineInitializer();
        return ei;
    }catch(com.brivolor.exception.BaseException ie){
        return null;
    }
}
/**
 * Under the lock, closes the shared session and clears the field so the next connectSFTP builds a
 * new one. ThreadDeath is rethrown so a stopped thread still ends; other errors from disconnect
 * are ignored.
 */
private void disconnectSFTP(){
        synchronized(this.criticalSection){
            if(this.session != null){
                try{
                    this.session.disconnect();
                    this.session = null;
                }catch(ThreadDeath tdd){
                    throw tdd;
                    
                }catch(Throwable t2){
                }


            }
        }
}
/**
 * Holds the lock through the whole network handshake, so concurrent callers wait and then reuse
 * the same session instead of opening their own. Only the first call, or the first after
 * disconnectSFTP, creates a session; every call opens a new "sftp" channel on it. The caller must
 * disconnect the returned channel but not the session. Any failure other than ThreadDeath becomes
 * a DataResourceException.
 */
private ChannelSftp connectSFTP(String lid, String encpw, String remoteHost, int remotePort) throws DataResourceException{
        synchronized(this.criticalSection){
            try{
                if(this.jsch == null){
                        this.jsch = new JSch();
                }

                if(this.session == null){
                        // Host keys are checked against the known_hosts file under the user's home
                        // ".ssh" folder.
                        jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
                        this.session = jsch.getSession(lid, remoteHost, remotePort);

                        Properties config = new Properties();
                        // With strict checking, JSch refuses to connect to a host whose key is
                        // missing from known_hosts or differs from it.
                        config.put("StrictHostKeyChecking", "yes");
                        this.session.setConfig(config);


                        this.session.setPassword(encpw);

                        // A daemon thread for the session does not keep the JVM running after the
                        // other threads have ended.
                        this.session.setDaemonThread(true);
                        this.session.connect();
                        // Sends a keep-alive every 2000 ms on the connected session, so an idle
                        // shared session is less likely to be dropped between operations.
                        this.session.setServerAliveInterval(2000);

                }

                Channel channel = null;

                // A fresh channel per call lets each operation change its own working directory
                // and close without affecting other users of the session.
                channel = this.session.openChannel("sftp");
                channel.connect();
                return (ChannelSftp)channel;
            }catch(ThreadDeath tdd){
                throw tdd;
                
            }catch(Throwable t){
                throw new DataResourceException("An error occurred with connecting via SFTP: " + t.getMessage(), t);
            }
         }
}
/**
 * Downloads a whole file over SFTP into memory. It tries twice: the first failure may come from a
 * stale shared session, so that session is dropped before the second try, and a second failure is
 * thrown with the full remote path.
 */
public byte[] getFile(String remoteFileName) throws DataResourceException{
    String remoteHost = getRemoteHostName();
    if(remoteHost != null) remoteHost = com.brivolor.data.StringValue.expandString(remoteHost);
    String remoteDirectory = getRemoteDirectory();
    int remoteTryCount = 1;
    boolean breakOut = false;
    String url = null;
    String lid = getLoginId();
    int remotePort = getRemotePort();
    String encpw = getDecryptedPassword();
    String lidpw = "";
    if(lid != null && lid.length() > 0){
        lid = com.brivolor.data.StringValue.expandString(lid);
        lidpw = lid;
        if(encpw != null){
                lidpw += ":" + encpw;
        }
    }
    if(getUseSFTP()){
	int mode = ChannelSftp.OVERWRITE;

	// The directory fix-ups inside the loop only change the value on the first pass; on the second
	// pass it already ends in '/'.
	for(int i=0; i < 2; i++){ //loop for a 2nd try if we grabbed an old connection
                if(remoteDirectory == null) remoteDirectory = "";
                // e.g. directory "out" and name "a.txt" give "out/a.txt".
                if(remoteDirectory.length() > 0 && remoteDirectory.charAt(remoteDirectory.length()-1) != '/') remoteDirectory += "/";
                String dst = remoteDirectory + remoteFileName;
                try{

                        ChannelSftp c = this.connectSFTP(lid, encpw, remoteHost, remotePort);
                        try{
                            InputStream is = c.get(dst);
                            if(is != null){
                                    try{
                                        // The stream is read to its end into a byte array and
                                        // closed in the finally block even when reading fails.
                                        return com.brivolor.io.ArrayUtility.inputStreamToByteArray(is);
                                    }finally{
                                        if(is != null) is.close();
                                    }
                            }
                        }finally{
                            try{
                                // Only the channel is closed; the session stays open for the next
                                // operation.
                                c.disconnect();
                            }catch(ThreadDeath tdd){
                                throw tdd;
                                
                            }catch(Throwable t){
                            }
                        }
                }catch(ThreadDeath tdd){
                    throw tdd;
                    
                }catch(Throwable t2){
                    if(i > 0){
                        throw new DataResourceException("SFTP failed when trying to download '" + dst + "': " + t2.getMessage(), t2);
                    }else{
                        // Drops the shared session so the second pass opens a new connection.
                        this.disconnectSFTP();
                    }
                }
	}//end FOR
    }
    // Thrown when SFTP is off, since whole-file download is offered only over SFTP here.
    throw new DataResourceException("Only SFTP is supported for downloading files.");
}
/**
* <p>Reads part of a remote file: up to maxBytesToRead bytes (all of them when 0 or less) from the byte at index on.</p>
*
* @param remoteFileName The file: over SFTP it is read under the remote directory; over FTP it is the file that
* sendFile writes, the file name in the login's top folder.
*/
public byte[] getFile(String remoteFileName, int maxBytesToRead, int index) throws DataResourceException{
    // Collects the requested range in memory; the whole range is held at once, so a large
    // maxBytesToRead means a large array.
    java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
    getFileInternal(remoteFileName, maxBytesToRead, index, bos);
    return bos.toByteArray();
}
/**
* <p>Writes part of a remote file to the output stream: up to maxBytesToRead bytes (all of them when 0 or less) from
* the byte at index on. The file is found as getFile(String, int, int) finds it.</p>
*/
public void getFileInternal(String remoteFileName, int maxBytesToRead, int index, java.io.OutputStream os) throws DataResourceException{
    // Over SFTP the remote directory is joined to the name with no separator added, so a non-empty
    // directory must already end in '/'.
    if(getUseSFTP()){
        String dst = getRemoteDirectory() + remoteFileName;
        ChannelSftp c = null;
        InputStream is = null;
        // Repeats until a stream is open. The first failure closes the channel and drops the
        // shared session; the second throws.
        for(int i=0; is == null; i++){ //a 2nd try if we grabbed an old connection
            try{
                c = this.openSFTPChannel();
                is = c.get(dst, null, (long)index);
            }catch(ThreadDeath tdd){
                throw tdd;
            }catch(Throwable t){
                if(c != null) c.disconnect();
                if(i > 0){
                    throw new DataResourceException("SFTP failed when trying to download '" + dst + "': " + t.getMessage(), t);
                }
                this.disconnectSFTP();
            }
        }
        try{
            // Copies from the stream into os, with maxBytesToRead as the limit described above.
            com.brivolor.io.ArrayUtility.copyInputStream(is, os, null, maxBytesToRead);
            is.close();
        }catch(java.io.IOException ioe){
            throw new DataResourceException("SFTP failed when trying to download '" + dst + "': " + ioe.getMessage(), ioe);
        }finally{
            // The channel is closed whether the copy succeeds or fails; the session stays open.
            c.disconnect();
        }
    }else{
        // Over FTP only the last part of the name is kept and looked up in the root of the login,
        // e.g. "a/b/c.txt" becomes "/c.txt", which is where sendFile uploads over FTP.
        String dst = "/" + (new File(remoteFileName)).getName();
        org.apache.commons.net.ftp.FTPClient ftp = this.connectFTP();
        try{
            // Asks the server to begin the next transfer at byte index (the FTP REST command).
            ftp.setRestartOffset(index);
            // A null stream means the server refused the transfer; its reply text goes into the
            // exception.
            InputStream is = ftp.retrieveFileStream(dst);
            if(is == null){
                throw new DataResourceException("FTP failed when trying to download '" + dst + "': " + ftp.getReplyString().trim());
            }
            com.brivolor.io.ArrayUtility.copyInputStream(is, os, null, maxBytesToRead);
            is.close();
            // Commons Net requires this call after a stream transfer to read the server's closing
            // reply before any further command or logout.
            ftp.completePendingCommand();
        }catch(java.io.IOException ioe){
            throw new DataResourceException("FTP failed when trying to download '" + dst + "': " + ioe.getMessage(), ioe);
        }finally{
            // Logs out and closes the connection on every path, including failures.
            this.disconnectFTP(ftp);
        }
    }
}
/**
* <p>The time the remote file was last modified, in milliseconds since 1970. The file is found as
* getFile(String, int, int) finds it.</p>
*/
public long getFileDate(String remoteFileName) throws DataResourceException{
    if(getUseSFTP()){
        // SFTP gives seconds as an int; multiplying by 1000L makes the result a long before it can
        // overflow, e.g. 60 seconds gives 60000 milliseconds.
        return this.statSFTP(remoteFileName).getMTime() * 1000L;
    }
    String dst = "/" + (new File(remoteFileName)).getName();
    org.apache.commons.net.ftp.FTPClient ftp = this.connectFTP();
    try{
        // Uses the FTP MDTM command; a null answer means the server gave no time, and its reply
        // text is reported.
        java.time.Instant date = ftp.mdtmInstant(dst);
        if(date == null){
            throw new DataResourceException("FTP failed when trying to get the date of '" + dst + "': " + ftp.getReplyString().trim());
        }
        return date.toEpochMilli();
    }catch(java.io.IOException ioe){
        throw new DataResourceException("FTP failed when trying to get the date of '" + dst + "': " + ioe.getMessage(), ioe);
    }finally{
        this.disconnectFTP(ftp);
    }
}
/**
* <p>The number of bytes of the remote file. The file is found as getFile(String, int, int) finds it.</p>
*/
public long getFileLength(String remoteFileName) throws DataResourceException{
    if(getUseSFTP()){
        return this.statSFTP(remoteFileName).getSize();
    }
    String dst = "/" + (new File(remoteFileName)).getName();
    org.apache.commons.net.ftp.FTPClient ftp = this.connectFTP();
    try{
        // Uses the FTP SIZE command, which answers with text; null means the server refused it.
        String size = ftp.getSize(dst);
        if(size == null){
            throw new DataResourceException("FTP failed when trying to get the size of '" + dst + "': " + ftp.getReplyString().trim());
        }
        // The reply is trimmed and parsed, e.g. " 2048 " gives 2048.
        return Long.parseLong(size.trim());
    }catch(java.io.IOException ioe){
        throw new DataResourceException("FTP failed when trying to get the size of '" + dst + "': " + ioe.getMessage(), ioe);
    }finally{
        this.disconnectFTP(ftp);
    }
}
/**
* An SFTP channel to the remote host with the engine's login.
*/
private ChannelSftp openSFTPChannel() throws DataResourceException{
    // Expands the host, and the login when it is non-empty, then connects with the decrypted
    // password and the configured port.
    String remoteHost = getRemoteHostName();
    if(remoteHost != null) remoteHost = com.brivolor.data.StringValue.expandString(remoteHost);
    String lid = getLoginId();
    if(lid != null && lid.length() > 0) lid = com.brivolor.data.StringValue.expandString(lid);
    return this.connectSFTP(lid, getDecryptedPassword(), remoteHost, getRemotePort());
}
/**
* The attributes of a file under the remote directory, with a 2nd try if we grabbed an old connection.
*/
private SftpATTRS statSFTP(String remoteFileName) throws DataResourceException{
    // As in getFileInternal, no separator is added between directory and name.
    String dst = getRemoteDirectory() + remoteFileName;
    // Runs at most twice: it returns on success, drops the session after the first failure and
    // throws after the second.
    for(int i=0; ; i++){
        ChannelSftp c = null;
        try{
            c = this.openSFTPChannel();
            return c.stat(dst);
        }catch(ThreadDeath tdd){
            throw tdd;
        }catch(Throwable t){
            if(i > 0){
                throw new DataResourceException("SFTP failed when trying to read the attributes of '" + dst + "': " + t.getMessage(), t);
            }
            this.disconnectSFTP();
        }finally{
            // The attributes are already in hand when the finally block runs, so closing the
            // channel here does not affect the returned value.
            if(c != null) c.disconnect();
        }
    }
}
/**
* A binary, passive FTP connection to the remote host, logged in with the engine's login (anonymous without one).
*/
private org.apache.commons.net.ftp.FTPClient connectFTP() throws DataResourceException{
    String remoteHost = getRemoteHostName();
    if(remoteHost != null) remoteHost = com.brivolor.data.StringValue.expandString(remoteHost);
    String lid = getLoginId();
    String encpw = getDecryptedPassword();
    // An empty or missing login means an anonymous login; a missing password is sent as an empty
    // string.
    if(lid == null || lid.length() <= 0){
        lid = "anonymous";
    }else{
        lid = com.brivolor.data.StringValue.expandString(lid);
    }
    org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    try{
        ftp.connect(remoteHost, getRemotePort());
        // A refused login throws, and the catch below closes the socket before rethrowing.
        if(!ftp.login(lid, encpw == null ? "" : encpw)){
            throw new DataResourceException("FTP login to '" + remoteHost + "' failed: " + ftp.getReplyString().trim());
        }
        // Passive mode makes the client open the data connections, and binary type sends bytes
        // unchanged; both are set after login, before any transfer.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
        return ftp;
    }catch(java.io.IOException ioe){
        // Both failure paths close the connection so a failed connect leaves no open socket
        // behind.
        this.disconnectFTP(ftp);
        throw new DataResourceException("FTP failed when trying to connect to '" + remoteHost + "': " + ioe.getMessage(), ioe);
    }catch(DataResourceException dre){
        this.disconnectFTP(ftp);
        throw dre;
    }
}
/**
 * Logs out and closes only when still connected; IOExceptions are ignored, since the connection is
 * being discarded.
 */
private void disconnectFTP(org.apache.commons.net.ftp.FTPClient ftp){
    try{
        if(ftp.isConnected()){
            ftp.logout();
            ftp.disconnect();
        }
    }catch(java.io.IOException ioe){
    }
}
/**
 * Removes one remote file over SFTP, with one retry after dropping the shared session. The remote
 * directory is joined to the name with no separator added.
 */
public void deleteFile(String remoteFileName) throws DataResourceException{

    String remoteHost = getRemoteHostName();
    if(remoteHost != null) remoteHost = com.brivolor.data.StringValue.expandString(remoteHost);
    String remoteDirectory = getRemoteDirectory();
    int remoteTryCount = 1;
    boolean breakOut = false;
    String url = null;
    String lid = getLoginId();
    int remotePort = getRemotePort();
    String encpw = getDecryptedPassword();
    String lidpw = "";
    if(lid != null && lid.length() > 0){
        lid = com.brivolor.data.StringValue.expandString(lid);
        lidpw = lid;
        if(encpw != null){
                lidpw += ":" + encpw;
        }
    }

    if(getUseSFTP()){
	int mode = ChannelSftp.OVERWRITE;
	
	for(int i=0; i < 2; i++){ //loop for a 2nd try if we grabbed an old connection
                String dst = remoteDirectory + remoteFileName;

                try{
                        ChannelSftp c = this.connectSFTP(lid, encpw, remoteHost, remotePort);
                        try{

                                c.rm(dst);

                        }finally{
                            try{
                                c.disconnect();
                            }catch(ThreadDeath tdd){
                                throw tdd;
                                
                            }catch(Throwable t){
                            }
                        }
                        // Success ends the loop; on the first failure the loop runs once more with
                        // a new session.
                        break; //get out of for loop when no exception occurs
                }catch(ThreadDeath tdd){
                    throw tdd;
                    
                }catch(Throwable t){
                    if(i >= 1){
                        throw new DataResourceException("SFTP failed when trying to delete '" + dst + "': " + t.getMessage(), t);
                    }else{
                        this.disconnectSFTP();
                    }
                }
	}//end FOR
    }else{
        throw new DataResourceException("Only SFTP is supported for deleting files.");
    }
}
/**
 * Adds to al the full path of every file (not directory) under dst, descending into subdirectories
 * when recurse is set. already records each path visited, so a path appears once even after
 * retries or reconnects. The caller's channel is changed by cd but left open; a channel opened
 * here by a reconnect is closed in the finally block.
 */
private void listFiles(ChannelSftp c, String dst, ArrayList al, HashMap already, String lid, String encpw, String remoteHost, int remotePort, boolean recurse) throws Throwable{
    final ChannelSftp original = c;
    try{
    // Up to five attempts to change into dst and list it.
    for(int z=0; z < 5; z++){
        try{
            // The listing is relative to the channel's working directory, so the cd must come
            // first; a recursive call moves it, but names here are built from dst, so the parent's
            // loop is not affected.
            c.cd(dst);
            Vector v = c.ls("*");


            for(int i=0; i < v.size(); i++){
                // Retries one entry. Each success, skip or give-up ends with break; a failure
                // without a reconnect simply tries the same entry again, and a reconnect continues
                // to the next pass with the new channel.
                outerLoop: for(int b=0; b < 10; b++){
                    ChannelSftp.LsEntry le = (ChannelSftp.LsEntry)v.get(i);
                    String n = le.getFilename();
                    // Skipping "." and ".." keeps the walk from listing a directory inside itself
                    // or climbing to its parent.
                    if(n != null && (n.equals(".") || n.equals(".."))){
                            break;
                    }
                    if(n != null){
                            // e.g. dst "/in" and entry "a.txt" give "/in/a.txt".
                            String fullName = dst + "/" + le.getFilename();
                            try{
                                if(!already.containsKey(fullName)){

                                    already.put(fullName, fullName);

                                    // Directories are descended into only when recurse is set and
                                    // never added to the list; other entries are added.
                                    if(le.getAttrs().isDir()){
                                            if(recurse){
                                                this.listFiles(c, fullName, al, already, lid, encpw, remoteHost, remotePort, recurse);
                                            }
                                    }else{
                                            al.add(fullName);
                                    }

                                }

                                break;
                            }catch(ThreadDeath tdd){
                                throw tdd;
                                
                            }catch(Throwable t){
                                //temporarily remove the key, then add later if
                                //no file was actually added in case an error occurs the 
                                //next time based on different levels of recursion
                                if(already.containsKey(fullName) && (!al.contains(fullName))){
                                    already.remove(fullName);
                                }
                                String m = t.getMessage();
                                // The entry vanished between listing and visiting, so it is
                                // skipped.
                                if(m != null && m.toLowerCase().indexOf("no such file") >= 0){
                                    break;
                                }else{
                                    boolean reconnect = false;
                                    // A dropped session gets a five-second pause and then a forced
                                    // reconnect.
                                    if(m != null && m.toLowerCase().indexOf("session is down") >= 0){
                                        Thread.sleep(5000);
                                        reconnect = true;
                                    }                        
                                    // From the fifth failure of the same entry on, a reconnect is
                                    // forced even without a dropped session.
                                    if(b >= 4) reconnect = true;
                                    if(reconnect){
                                        try{
                                            c.disconnect();
                                        }catch(ThreadDeath tdd){
                                            throw tdd;
                                            
                                        }catch(Throwable t2){
                                        }
                                        try{
                                            this.disconnectSFTP();
                                        }catch(ThreadDeath tdd){
                                            throw tdd;
                                            
                                        }catch(Throwable t2){
                                        }
                                        // Up to ten connect attempts, two seconds apart; the first
                                        // success retries the same entry on the new channel.
                                        for(int x=0; x < 10; x++){
                                            try{
                                                c = this.connectSFTP(lid, encpw, remoteHost, remotePort);
                                                continue outerLoop;
                                            }catch(ThreadDeath tdd){
                                                throw tdd;
                                                
                                            }catch(Throwable t2){
                                                c = null;
                                                Thread.sleep(2000);
                                            }
                                        }
                                    }else{
                                        if(z >= 9){
                                            log("Failed 9 times. Continuing on. Original error: " + t.getMessage(), "error");
                                            break;
                                        }
                                    }
                                }
                            }
                        
                    }

                }
            }
            // The listing finished, so no further attempts are needed.
            break; //get out of for loop when no exception occurs
        }catch(ThreadDeath tdd){
            throw tdd;
            
        }catch(Throwable t){
            String m = t.getMessage();
                            // A "no such file" error at the directory level ends the walk quietly
                            // with dst unlisted; any other error is retried.
                            if(m == null || m.toLowerCase().indexOf("no such file") < 0){
                if(m != null && m.toLowerCase().indexOf("session is down") >= 0){
                    Thread.sleep(5000);
                }                        
                // The first failure is retried on the same channel. Later ones close it and
                // reconnect, and the fifth failure is rethrown.
                if(z >= 1){
                    try{
                        c.disconnect();
                    }catch(ThreadDeath tdd){
                        throw tdd;
                        
                    }catch(Throwable t2){
                    }
                    if(z >= 4) throw t;
                    this.disconnectSFTP();
                    c = this.connectSFTP(lid, encpw, remoteHost, remotePort);
                }else{
                    if(z >= 4) throw t;
                }
            }else{
                break;
            }
        }
    }//end FOR 
    }finally{
        // Closes a channel opened here by a reconnect, but never the caller's original one.
        if(c != original && c != null) c.disconnect();
    }
}
/**
 * Works like listFiles but collects directories rather than files, and lists by mask. A directory
 * is added before it is descended into, so parents precede their children in al. Since the mask is
 * applied at every level, a subdirectory not matching it is neither listed nor descended.
 */
private void listDirectories(ChannelSftp c, String dst, ArrayList al, HashMap already, String lid, String encpw, String remoteHost, int remotePort, boolean recurse, String mask) throws Throwable{
    final ChannelSftp original = c;
    try{
    for(int z=0; z < 5; z++){
        try{
            // A null mask lists everything; the default set here stays for the later attempts and
            // for recursive calls.
            if(mask == null) mask = "*";
            
            c.cd(dst);
            Vector v = c.ls(mask);


            for(int i=0; i < v.size(); i++){
                outerLoop: for(int b=0; b < 10; b++){
                    ChannelSftp.LsEntry le = (ChannelSftp.LsEntry)v.get(i);
                    String n = le.getFilename();
                    if(n != null && (n.equals(".") || n.equals(".."))){
                            break;
                    }
                    if(n != null){
                            String fullName = dst + "/" + le.getFilename();
                            try{
                                if(!already.containsKey(fullName)){

                                    already.put(fullName, fullName);

                                    if(le.getAttrs().isDir()){
                                            // Directories are always added, whether or not recurse
                                            // is set.
                                            al.add(fullName);


                                            if(recurse){
                                                this.listDirectories(c, fullName, al, already, lid, encpw, remoteHost, remotePort, recurse, mask);
                                            }
                                    }
                                }

                                break;
                            }catch(ThreadDeath tdd){
                                throw tdd;
                                
                            }catch(Throwable t){
                                //temporarily remove the key, then add later if
                                //no file was actually added in case an error occurs the 
                                //next time based on different levels of recursion
                                if(already.containsKey(fullName) && (!al.contains(fullName))){
                                    already.remove(fullName);
                                }
                                String m = t.getMessage();
                                if(m != null && m.toLowerCase().indexOf("no such file") >= 0){
                                    break;
                                }else{
                                    boolean reconnect = false;
                                    if(m != null && m.toLowerCase().indexOf("session is down") >= 0){
                                        Thread.sleep(5000);
                                        reconnect = true;
                                    }                        
                                    if(b >= 4) reconnect = true;
                                    if(reconnect){
                                        try{
                                            c.disconnect();
                                        }catch(ThreadDeath tdd){
                                            throw tdd;
                                            
                                        }catch(Throwable t2){
                                        }
                                        try{
                                            this.disconnectSFTP();
                                        }catch(ThreadDeath tdd){
                                            throw tdd;
                                            
                                        }catch(Throwable t2){
                                        }
                                        for(int x=0; x < 10; x++){
                                            try{
                                                c = this.connectSFTP(lid, encpw, remoteHost, remotePort);
                                                continue outerLoop;
                                            }catch(ThreadDeath tdd){
                                                throw tdd;
                                                
                                            }catch(Throwable t2){
                                                c = null;
                                                Thread.sleep(2000);
                                            }
                                        }
                                    }else{
                                        if(z >= 9){
                                            log("Failed 9 times. Continuing on. Original error: " + t.getMessage(), "error");
                                            break;
                                        }
                                    }
                                }
                            }
                        
                    }

                }
            }
            break; //get out of for loop when no exception occurs
        }catch(ThreadDeath tdd){
            throw tdd;
            
        }catch(Throwable t){
            String m = t.getMessage();
                            if(m == null || m.toLowerCase().indexOf("no such file") < 0){
                if(m != null && m.toLowerCase().indexOf("session is down") >= 0){
                    Thread.sleep(5000);
                }                        
                if(z >= 1){
                    try{
                        c.disconnect();
                    }catch(ThreadDeath tdd){
                        throw tdd;
                        
                    }catch(Throwable t2){
                    }
                    if(z >= 4) throw t;
                    this.disconnectSFTP();
                    c = this.connectSFTP(lid, encpw, remoteHost, remotePort);
                }else{
                    if(z >= 4) throw t;
                }
            }else{
                break;
            }
        }
    }//end FOR 
    }finally{
        if(c != original && c != null) c.disconnect();
    }
}
public String[] getPathNames(String remoteDirName) throws DataResourceException{
    // Recurses through all subdirectories by default.
    return getPathNames(remoteDirName, true);
}
/**
 * Over SFTP, returns the full paths of the files under the remote directory joined with
 * remoteDirName. Up to five attempts, each failure dropping the shared session. The list and the
 * seen-set are built once, outside the loop, so files found before a failure stay in the result
 * and are not added twice on the next attempt.
 */
public String[] getPathNames(String remoteDirName, boolean recurse) throws DataResourceException{
    String remoteHost = getRemoteHostName();
    if(remoteHost != null) remoteHost = com.brivolor.data.StringValue.expandString(remoteHost);
    String remoteDirectory = getRemoteDirectory();
    int remoteTryCount = 1;
    boolean breakOut = false;
    String url = null;
    String lid = getLoginId();
    int remotePort = getRemotePort();
    String encpw = getDecryptedPassword();
    String lidpw = "";
    if(lid != null && lid.length() > 0){
        lid = com.brivolor.data.StringValue.expandString(lid);
        lidpw = lid;
        if(encpw != null){
                lidpw += ":" + encpw;
        }
    }

    if(getUseSFTP()){
	int mode = ChannelSftp.OVERWRITE;

        ArrayList al = new ArrayList();
        HashMap already = new HashMap();

        // Backslashes become '/', and doubled slashes are collapsed, e.g. "in\sub//x" becomes
        // "in/sub/x".
        remoteDirName = com.brivolor.data.StringValue.replaceAll(remoteDirName, "\\", "/");
        remoteDirName = com.brivolor.data.StringValue.replaceAll(remoteDirName, "//", "/");
        
	for(int i=0; i < 5; i++){ //retry in case we grabbed an old connection
            String dst = remoteDirectory + remoteDirName;
            // The path is made absolute, e.g. "in/x" becomes "/in/x", so the listing does not
            // depend on the login's home directory.
            if(dst.charAt(0) != '/') dst = "/" + dst; 

            try{
                    ChannelSftp c = this.connectSFTP(lid, encpw, remoteHost, remotePort);

                    try{


                            this.listFiles(c, dst, al, already, lid, encpw, remoteHost, remotePort, recurse);                             


                            // Returns as soon as the walk completes; the finally block still
                            // closes the channel.
                            return (String[])al.toArray(new String[0]);

                    }finally{
                        try{
                            c.disconnect();
                        }catch(ThreadDeath tdd){
                            throw tdd;
                            
                        }catch(Throwable t){
                        }
                    }
            }catch(ThreadDeath tdd){
                throw tdd;
                
            }catch(Throwable t){
                if(i >= 4){
                    throw new DataResourceException("SFTP failed when trying to get a list of files in remote directory '" + dst + "': " + t.getMessage(), t);
                }else{
                    this.disconnectSFTP();
                }
            }
	}//end FOR
    }
    // Reached only with SFTP off, since every pass of the loop above either returns or throws.
    throw new DataResourceException("Only SFTP is supported for deleting files.");
}
public String[] getDirectoryNames(String remoteDirName) throws DataResourceException{
    // No mask (everything) and full recursion by default.
    return getDirectoryNames(remoteDirName, null, true);
}
/**
 * Same flow as getPathNames, but collects directories matching mask through listDirectories.
 */
public String[] getDirectoryNames(String remoteDirName, String mask, boolean recurse) throws DataResourceException{
    String remoteHost = getRemoteHostName();
    if(remoteHost != null) remoteHost = com.brivolor.data.StringValue.expandString(remoteHost);
    String remoteDirectory = getRemoteDirectory();
    int remoteTryCount = 1;
    boolean breakOut = false;
    String url = null;
    String lid = getLoginId();
    int remotePort = getRemotePort();
    String encpw = getDecryptedPassword();
    String lidpw = "";
    if(lid != null && lid.length() > 0){
        lid = com.brivolor.data.StringValue.expandString(lid);
        lidpw = lid;
        if(encpw != null){
                lidpw += ":" + encpw;
        }
    }

    if(getUseSFTP()){
	int mode = ChannelSftp.OVERWRITE;

        ArrayList al = new ArrayList();
        HashMap already = new HashMap();

        remoteDirName = com.brivolor.data.StringValue.replaceAll(remoteDirName, "\\", "/");
        remoteDirName = com.brivolor.data.StringValue.replaceAll(remoteDirName, "//", "/");
        
	for(int i=0; i < 5; i++){ //retry in case we grabbed an old connection
            String dst = remoteDirectory + remoteDirName;
            if(dst.charAt(0) != '/') dst = "/" + dst; 

            try{
                    ChannelSftp c = this.connectSFTP(lid, encpw, remoteHost, remotePort);

                    try{


                            this.listDirectories(c, dst, al, already, lid, encpw, remoteHost, remotePort, recurse, mask);                             


                            return (String[])al.toArray(new String[0]);

                    }finally{
                        try{
                            c.disconnect();
                        }catch(ThreadDeath tdd){
                            throw tdd;
                            
                        }catch(Throwable t){
                        }
                    }
            }catch(ThreadDeath tdd){
                throw tdd;
                
            }catch(Throwable t){
                if(i >= 4){
                    throw new DataResourceException("SFTP failed when trying to get a list of files in remote directory '" + dst + "': " + t.getMessage(), t);
                }else{
                    this.disconnectSFTP();
                }
            }
	}//end FOR
    }
    throw new DataResourceException("Only SFTP is supported for deleting files.");
}



/**
 * Deletes a remote directory over SFTP only if it is empty, with one retry after dropping the
 * shared session.
 */
public void removeDirectory(String remoteDirName) throws DataResourceException{
    String remoteHost = getRemoteHostName();
    if(remoteHost != null) remoteHost = com.brivolor.data.StringValue.expandString(remoteHost);
    String remoteDirectory = getRemoteDirectory();
    int remoteTryCount = 1;
    boolean breakOut = false;
    String url = null;
    String lid = getLoginId();
    int remotePort = getRemotePort();
    String encpw = getDecryptedPassword();
    String lidpw = "";
    if(lid != null && lid.length() > 0){
        lid = com.brivolor.data.StringValue.expandString(lid);
        lidpw = lid;
        if(encpw != null){
                lidpw += ":" + encpw;
        }
    }

    if(getUseSFTP()){
	int mode = ChannelSftp.OVERWRITE;

        
	for(int i=0; i < 2; i++){ //loop for a 2nd try if we grabbed an old connection
            String dst = remoteDirectory + remoteDirName;

            try{
                    ChannelSftp c = this.connectSFTP(lid, encpw, remoteHost, remotePort);

                    try{

                        // Listing a directory includes its "." and ".." entries, so two or fewer
                        // entries means it is empty; a non-empty directory is left in place with
                        // no error.
                        Vector v = c.ls(dst);
                        if(v == null || v.size() <= 2){
                            c.rmdir(dst);
                        }


                    }catch(ThreadDeath tdd){
                        throw tdd;
                        
                    }catch(Throwable t){
                        // A missing directory is logged as a warning and counts as success; any
                        // other error goes to the retry logic.
                        String m = t.getMessage();
                            if(m == null || m.toLowerCase().indexOf("no such file") < 0){
                            throw t;
                        }else{
                            log(t, "warning");
                        }
                    }finally{
                        try{
                            c.disconnect();
                        }catch(ThreadDeath tdd){
                            throw tdd;
                            
                        }catch(Throwable t){
                        }
                    }
                    // Reached after success or a logged warning, ending the retries.
                    break; //get out of for loop when no exception occurs
            }catch(ThreadDeath tdd){
                throw tdd;
                
            }catch(Throwable t){
                if(i > 0){
                    throw new DataResourceException("SFTP failed when trying to delete remote directory '" + dst + "': " + t.getMessage(), t);
                }else{ 
                    this.disconnectSFTP();
                }
            }
	}//end FOR
    }else{
        throw new DataResourceException("Only SFTP is supported for deleting files.");
    }

}
/**
 * Moves a remote file. Both names are required and are used as full remote paths, without the
 * remote directory.
 */
public void moveFile(String source, String destination) throws DataResourceException{

    if(source == null || source.length() <= 0) throw new DataResourceException("The file to move with FTP must have a file name supplied.");
    if(destination == null || destination.length() <= 0) throw new DataResourceException("The file to move with FTP must have a file name supplied.");


    String remoteFileName = (new File(source)).getName();

    String remoteHost = getRemoteHostName();
    if(remoteHost != null) remoteHost = com.brivolor.data.StringValue.expandString(remoteHost);
    String url = null;
    String lid = getLoginId();
    int remotePort = getRemotePort();
    String encpw = getDecryptedPassword();
    String lidpw = "";
    if(lid != null && lid.length() > 0){
        lid = com.brivolor.data.StringValue.expandString(lid);
        lidpw = lid;
        if(encpw != null){
                lidpw += ":" + encpw;
        }
    }

    url = "ftp://";
    if(lidpw != null && lidpw.length() > 0){
            url += lidpw + "@";
    }
    url += remoteHost + ":" + String.valueOf(remotePort) + remoteFileName;

    // Over SFTP, up to four rename attempts, each first creating the destination's parent
    // directories. After the fourth failure it falls back to moveFile(byte[], ...) through a
    // download, an upload and a delete.
    if(getUseSFTP()){

            for(int z=0; z < 4; z++){
                String dst = destination;
                try{

                        // The parent comes from java.io.File with backslashes then made '/', e.g.
                        // "out/x/a.txt" gives "out/x".
                        File f = new File(dst);
                        String par = f.getParent();
                        par = com.brivolor.data.StringValue.replaceAll(par, "\\", "/");

                        ChannelSftp c = this.connectSFTP(lid, encpw, remoteHost, remotePort);
                        try{

                            mkdir(par, c);
                            c.rename(source, dst);


                        }finally{
                            try{
                                c.disconnect();
                            }catch(ThreadDeath tdd){
                                throw tdd;
                                
                            }catch(Throwable t){
                            }
                        }
                        break; //get out of for loop when no exception occurs
                }catch(ThreadDeath tdd){
                    throw tdd;
                    
                }catch(Throwable t2){
                    if(z >= 3){
                        //fall back to downloading, re-uploading and deleting the file
                        try{
                            byte[] bs = this.getFile(source);
                            moveFile(bs, source, destination);

                            break;
                        }catch(ThreadDeath tdd){
                            throw tdd;
                            
                        }catch(Throwable t){
                            // If the fallback also fails, the error reported is the one from the
                            // last rename attempt.
                            throw new DataResourceException("SFTP failed when trying to rename '" + source + "' to '" + dst + "' on '" + remoteHost + "': " + t2.getMessage(), t2);
                        }
                    }else{
                        this.disconnectSFTP();
                    }
                }
            }//end FOR
    }else{
        byte[] bs = this.getFile(source);
        moveFile(bs, source, destination);

    }
}
/**
 * Uploads before deleting, so the source survives a failed upload. Afterwards the source's parent
 * directory is removed, which removeDirectory does only when it is empty.
 */
public void moveFile(byte[] bytes, String source, String destination) throws DataResourceException{
    this.sendFile(destination, bytes);

    this.deleteFile(source);
    File sf = new File(source);
    String par = sf.getParent();
    if(par != null && par.length() > 0) removeDirectory(par);
}
/**
 * Wraps one path in an array for sendFiles, so that method's naming rules apply.
 */
public void sendFile(String file) throws DataResourceException{
    String[] files = new String[1];
    files[0] = file;
    this.sendFiles(files);
}
/**
 * Uploads bytes to fileName used as a full remote path over SFTP, or to the base name in the
 * login's root over FTP. SFTP gets up to four attempts, each after creating the parent
 * directories; the first three failures drop the shared session.
 */
public void sendFile(String fileName, final byte[] bytes) throws DataResourceException{

    if(fileName == null || fileName.length() <= 0) throw new DataResourceException("The file to send with FTP must have a file name supplied.");
    if(bytes == null) throw new DataResourceException("The file to send with FTP must have some bytes set.");


    String remoteFileName = (new File(fileName)).getName();

    String remoteHost = getRemoteHostName();
    if(remoteHost != null) remoteHost = com.brivolor.data.StringValue.expandString(remoteHost);
    String url = null;
    String lid = getLoginId();
    int remotePort = getRemotePort();
    String encpw = getDecryptedPassword();
    String lidpw = "";
    if(lid != null && lid.length() > 0){
        lid = com.brivolor.data.StringValue.expandString(lid);
        lidpw = lid;
        if(encpw != null){
                lidpw += ":" + encpw;
        }
    }

    url = "ftp://";
    if(lidpw != null && lidpw.length() > 0){
            url += lidpw + "@";
    }
    url += remoteHost + ":" + String.valueOf(remotePort) + "/" + remoteFileName;

    if(getUseSFTP()){

            for(int z=0; z < 4; z++){

                int mode = ChannelSftp.OVERWRITE;


                // A new stream is made on each attempt because a failed put may have consumed part
                // of the previous one.
                final java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(bytes);
                BufferedInputStream bis = new BufferedInputStream(bais);


                try{
                    String dst = fileName;

                    try{

                        File f = new File(dst);
                        String par = f.getParent();
                        par = com.brivolor.data.StringValue.replaceAll(par, "\\", "/");
                        
                        ChannelSftp c = this.connectSFTP(lid, encpw, remoteHost, remotePort);
                        try{

                            mkdir(par, c);
                            // OVERWRITE replaces any existing file at the destination.
                            c.put(bis, dst, mode);

                        }finally{
                            try{
                                c.disconnect();
                            }catch(ThreadDeath tdd){
                                throw tdd;
                                
                            }catch(Throwable t){
                            }
                        }
                        break; //get out of for loop when no exception occurs
                    }catch(ThreadDeath tdd){
                        throw tdd;

                    }catch(Throwable t2){
                        if(z >= 3){
                            throw new DataResourceException("SFTP failed when trying to upload '" + dst + "' to '" + remoteHost + "': " + t2.getMessage(), t2);
                        }else{
                            this.disconnectSFTP();
                        }
                    }
                }finally{
                    // Both streams are closed after every attempt, success or failure.
                    try{ bis.close(); bais.close(); }catch(ThreadDeath tdd){
                        throw tdd;
                        
                    }catch(Throwable t){}
                }
            }//end FOR
    }else{
        FileTransferProtocol clientSocket = new FileTransferProtocol("FTP Call Remote", url);

        try{
            clientSocket.sendFile(bytes);
        }catch(DataResourceException des){
            throw new DataResourceException("FTP failed when trying to upload '" + fileName + "' to '" + remoteHost + ":" + String.valueOf(remotePort) + "/" + remoteFileName + "': " + des.getMessage(), des);
        }catch(ThreadDeath tdd){
            throw tdd;
            
        }catch(Throwable des){
            throw new DataResourceException("FTP failed when trying to upload '" + fileName + "' to '" + remoteHost + ":" + String.valueOf(remotePort) + "/" + remoteFileName + "': " + des.getMessage(), des);
        }
    }
}
/**
 * Same destinations as the byte[] version, but over SFTP it makes just one attempt, because the
 * stream cannot be rewound for a retry. The stream is not closed here; the caller keeps ownership
 * of it.
 */
public void sendFile(String fileName, final InputStream is) throws DataResourceException{
    if(fileName == null || fileName.length() <= 0) throw new DataResourceException("The file to send with FTP must have a file name supplied.");
    if(is == null) throw new DataResourceException("The file to send with FTP must have an InputStream provided.");


    String remoteFileName = (new File(fileName)).getName();

    String remoteHost = getRemoteHostName();
    if(remoteHost != null) remoteHost = com.brivolor.data.StringValue.expandString(remoteHost);
    String url = null;
    String lid = getLoginId();
    int remotePort = getRemotePort();
    String encpw = getDecryptedPassword();
    String lidpw = "";
    if(lid != null && lid.length() > 0){
        lid = com.brivolor.data.StringValue.expandString(lid);
        lidpw = lid;
        if(encpw != null){
                lidpw += ":" + encpw;
        }
    }

    url = "ftp://";
    if(lidpw != null && lidpw.length() > 0){
            url += lidpw + "@";
    }
    url += remoteHost + ":" + String.valueOf(remotePort) + "/" + remoteFileName;

    if(getUseSFTP()){

            try{
                int mode = ChannelSftp.OVERWRITE;

                String dst = fileName;

                try{
                    File f = new File(dst);
                    String par = f.getParent();
                    par = com.brivolor.data.StringValue.replaceAll(par, "\\", "/");

                    ChannelSftp c = this.connectSFTP(lid, encpw, remoteHost, remotePort);
                    try{

                        mkdir(par, c);
                        c.put(is, dst, mode);


                    }finally{
                        try{
                            c.disconnect();
                        }catch(ThreadDeath tdd){
                            throw tdd;
                            
                        }catch(Throwable t){
                        }
                    }
                }catch(ThreadDeath tdd){
                    throw tdd;
                    
                }catch(Throwable t2){
                        throw new DataResourceException("SFTP failed when trying to upload '" + dst + "' to '" + remoteHost + "': " + t2.getMessage(), t2);
                }
            }finally{
                
            }
    }else{
        FileTransferProtocol clientSocket = new FileTransferProtocol("FTP Call Remote", url);

        byte[] bytes = null;
        try{
            // Plain FTP sends a byte array, so the whole stream is read into memory first.
            bytes = com.brivolor.io.ArrayUtility.inputStreamToByteArray(is);
        }catch(java.io.IOException ioe){
            throw new DataResourceException(ioe.getMessage(), ioe);
        }
        

        try{
            clientSocket.sendFile(bytes);
        }catch(DataResourceException des){
            throw new DataResourceException("FTP failed when trying to upload '" + fileName + "' to '" + remoteHost + ":" + String.valueOf(remotePort) + "/" + remoteFileName + "': " + des.getMessage(), des);
        }catch(ThreadDeath tdd){
            throw tdd;
            
        }catch(Throwable des){
            throw new DataResourceException("FTP failed when trying to upload '" + fileName + "' to '" + remoteHost + ":" + String.valueOf(remotePort) + "/" + remoteFileName + "': " + des.getMessage(), des);
        }
    }
}


/**
 * <p>
 * This method creates the given directory, including missing parent directories, 
 * on the remote server through SFTP.
 * </p>
 * <p>
 * Uses the given ChannelSftp directly instead of creating a new session for every directory.
 * </p>
 * @param remoteDirectory The remote path to create.
 * @param c The ChannelSftp to use.
 * @throws DataResourceException If there was a failure to make the specified directory.
 */
public void mkdir(String remoteDirectory, ChannelSftp c) throws DataResourceException {
   // Starts the walk with the target as both the current and the full path.
   mkdirRecursively(remoteDirectory, remoteDirectory, c);
}
/**
 * <p>
 * This method returns a boolean which is true if the directory or file pointed 
 * to by the input path exists on the remote server.
 * </p>
 * @param path The path of the item to test.
 * @return True if the path exists, and false otherwise.
 */
private boolean exists(String path, ChannelSftp c)  {
   // lstat does not follow symbolic links, so a link counts as existing even if its target does
   // not; any error reads as "does not exist".
   try{
           SftpATTRS s = c.lstat(path);
           if (s == null)  return false;          
       
       	return true;
   }catch(ThreadDeath tdd){
    throw tdd;
    
   }catch(Throwable t){
       return false;
   }
}
/**
* <p>
* This method recursively creates directories.
* </p>
* @param currentDirectory The directory to be created, based on what remains of fullRemoteDirectory.
* @param fullRemoteDirectory The full destination directory.
* @param c Shared ChannelSftp to not open many during mkdir process.
* @throws DataResourceException If there was a failure to make the directory.
*/
private void mkdirRecursively(String currentDirectory, String fullRemoteDirectory, ChannelSftp c) throws DataResourceException
{
   // If currentDirectory exists, creates each missing part below it in order. Otherwise strips the
   // last part and tries again. E.g. full "/a/b/c" with only "/a" present: "/a/b/c" and "/a/b" are
   // missing, "/a" exists, the rest "/b/c" splits to "", "b", "c", empty parts are skipped, and
   // "/a/b/" then "/a/b/c/" are created.
   String remoteFileSeparator = "/";
   if (exists(currentDirectory, c))
   {
       String missingDirectoryPath = fullRemoteDirectory.substring(currentDirectory.length());
       String[] directories = missingDirectoryPath.split(remoteFileSeparator);
       String directory = currentDirectory + remoteFileSeparator;
       for(int i = 0; i < directories.length; i++)
       {
          if(directories[i] != null && directories[i].length() > 0)
           {
              directory += directories[i] + remoteFileSeparator;
              
              try{
                    c.mkdir(directory);
              }catch(ThreadDeath tdd){
                    throw tdd;

              }catch(Throwable t){
                  // A failure on one part is only logged, so the caller learns of it only when its
                  // later SFTP call fails.
                  DataResourceException dre = new DataResourceException("Error creating remote ftp directory: '" + directory + "': " + t.getMessage(), t);

                  Engine.log(dre);

              }
           }
       }
   } 

   else
   {
       //Walk up towards the nearest existing parent directory.
       int nextSeparatorIndex = currentDirectory.lastIndexOf(remoteFileSeparator);
       // With no separator left, or only the leading '/', the top part is created directly and the
       // whole walk restarts from the full path. E.g. relative "a/b" with "a" missing: "a" is
       // made, then the restart finds "a" and creates "a/b/".
       if (nextSeparatorIndex <= 0)
       {
                      try{
                            c.mkdir(currentDirectory);
                            this.mkdirRecursively(fullRemoteDirectory, fullRemoteDirectory, c);
                      }catch(ThreadDeath tdd){
                            throw tdd;

                      }catch(Throwable t){
                          DataResourceException dre = new DataResourceException("Error creating remote ftp directory: '" + currentDirectory + "': " + t.getMessage(), t);
                          
                          Engine.log(dre);
                          
                          // Failing to create the top part ends the walk with an exception, since
                          // nothing below it can be made.
                          throw new DataResourceException("Failed to auto-create directory '" + fullRemoteDirectory + "'");
                      }
       }
       else
       {
           currentDirectory = currentDirectory.substring(0, nextSeparatorIndex);
           mkdirRecursively(currentDirectory, fullRemoteDirectory, c);
       }
   } 
}
/**
 * Uploads each local file in order and stops at the first failure; a null array does nothing.
 * remoteTryCount is shared across the files and rises after each upload. So with a fixed remote
 * name "data.csv", the first file goes to "1_data.csv" and the next starts trying "2_data.csv".
 */
public void sendFiles(String[] files) throws DataResourceException{

    if(files == null) return;

    String remoteHost = getRemoteHostName();
    if(remoteHost != null) remoteHost = com.brivolor.data.StringValue.expandString(remoteHost);
    String remoteDirectory = getRemoteDirectory();
    int remoteTryCount = 1;
    boolean breakOut = false;
    String url = null;
    String lid = getLoginId();
    int remotePort = getRemotePort();
    String encpw = getDecryptedPassword();
    String lidpw = "";
    if(lid != null && lid.length() > 0){
        lid = com.brivolor.data.StringValue.expandString(lid);
        lidpw = lid;
        if(encpw != null){
                lidpw += ":" + encpw;
        }
    }

        for(int i=0; i < files.length; i++){

            String remoteFileName = files[i];

            readBlock:
            while(true){
                // The bound keeps the counter from overflowing; at Integer.MAX_VALUE the loop ends
                // with the last name built.
                if(remoteTryCount < Integer.MAX_VALUE){

                    remoteFileName = files[i];

                    // With detection off, no name is probed and the first name built is used.
                    if(getDetectExistingRemoteFileNames() == false) breakOut = true;

                    if(remoteFileName == null) throw new DataResourceException("A valid filename must be supplied to call the remote FTP host.");

                    if(getUseRemoteFileName()){ //a file name may be supplied to force a destination name
                        if(getRemoteFileName() != null && getRemoteFileName().length() > 0){
                            // e.g. counter 1 and remote file name "data.csv" give "1_data.csv",
                            // then expanded.
                            remoteFileName = String.valueOf(remoteTryCount) + "_" + getRemoteFileName();
                            remoteFileName = com.brivolor.data.StringValue.expandString(remoteFileName);
                        }else{
                            // Without a fixed remote name the local file's base name is used, and
                            // no probing is done.
                            remoteFileName = com.brivolor.io.FileUtility.getFileName(remoteFileName);
                            breakOut = true;
                        }
                    }else{
                        remoteFileName = com.brivolor.io.FileUtility.getFileName(remoteFileName);
                        breakOut = true;
                    }


                    if(remoteDirectory == null) remoteDirectory = "";
                    if(remoteDirectory.length() > 0){
                        // A trailing '/' is added unless the directory already ends in '/' or '\',
                        // e.g. "in" becomes "in/".
                        if(remoteDirectory.charAt(remoteDirectory.length()-1) != '/' && remoteDirectory.charAt(remoteDirectory.length()-1) != '\\') remoteDirectory += '/';
                        remoteDirectory = com.brivolor.data.StringValue.expandString(remoteDirectory);;
                    }


                    url = "ftp://";
                    if(lidpw != null && lidpw.length() > 0){
                            url += lidpw + "@";
                    }

                    boolean leadingSlash = false;

                    // A leading backslash is dropped, leaving a relative path. A leading '/' is
                    // kept and stops the URL from getting a second slash.
                    if(remoteDirectory.length() > 0 && (remoteDirectory.charAt(0) == '\\' || remoteDirectory.charAt(0) == '/')){
                        if(remoteDirectory.charAt(0) == '\\'){
                            remoteDirectory = remoteDirectory.substring(1);
                        }else{
                            leadingSlash = true;
                        }
                    }

                    if(leadingSlash){
                        url += remoteHost + ":" + String.valueOf(remotePort) + remoteDirectory + remoteFileName;
                    }else{
                        url += remoteHost + ":" + String.valueOf(remotePort) + "/" + remoteDirectory + remoteFileName;
                    }

                    if(breakOut == false){
                        // A size of zero or more means a file with this name already exists, so
                        // the counter moves on and the name is rebuilt.
                        int avail = FileTransferProtocol.getAvailableSize(url);
                        if(avail >= 0){ //A file with this name already exists; try the next numeric prefix.
                            remoteTryCount++;
                            continue;
                        }else{

                            break readBlock;
                        }
                    }else{
                        break readBlock;
                    }

                }else{
                    //exit loop
                    break;
                }
            }

            // Moves the counter past the name just chosen, so the next file does not reuse it.
            remoteTryCount++;
            
            byte[] bytes = null;          

            try{
                // The whole local file is read into memory before any connection is made.
                bytes = com.brivolor.io.FileUtility.read(files[i]);
            }catch(ThreadDeath tdd){
                    throw tdd;

            }catch(Throwable t){
                throw new DataResourceException("The file named '" + files[i] + "' could not be read.");
            }

            if(getUseSFTP()){

                for(int z=0; z < 2; z++){
                    int mode = ChannelSftp.OVERWRITE;

                    final java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(bytes);
                    BufferedInputStream bis = new BufferedInputStream(bais);
                   
                    try{
                        // Unlike sendFile, this joins the remote directory and creates no
                        // directories, so the target directory must already exist.
                        String dst = remoteDirectory + remoteFileName;
                        
                        try{

                            ChannelSftp c = this.connectSFTP(lid, encpw, remoteHost, remotePort);
                            try{
                                
                                c.put(bis, dst, mode);


                            }finally{
                                try{
                                    c.disconnect();
                                }catch(ThreadDeath tdd){
                                    throw tdd;

                                }catch(Throwable t){
                                }
                            }
                            break; //get out of for loop when no exception occurs
                        }catch(ThreadDeath tdd){
                                throw tdd;

                        }catch(Throwable t2){
                            if(z > 0){
                                throw new DataResourceException("SFTP failed when trying to upload '" + files[i] + "' to '" + remoteHost + ":" + String.valueOf(remotePort) + "/" + remoteDirectory + remoteFileName + "': " + t2.getMessage(), t2);
                            }else{
                                this.disconnectSFTP();
                            }
                        }
                    }finally{
                        try{ bis.close(); bais.close(); }catch(ThreadDeath tdd){
                            throw tdd;
                            
                        }catch(Throwable t){}
                    }
                }//end FOR
            }else{
                // Plain FTP uploads go to the URL built above.
                FileTransferProtocol clientSocket = new FileTransferProtocol("FTP Call Remote", url);

                try{
                    clientSocket.sendFile(bytes);
                }catch(DataResourceException des){
                    throw new DataResourceException("FTP failed when trying to upload '" + files[i] + "' to '" + remoteHost + ":" + String.valueOf(remotePort) + "/" + remoteDirectory + remoteFileName + "': " + des.getMessage(), des);
                }catch(ThreadDeath tdd){
                    throw tdd;
                    
                }catch(Throwable des){
                    throw new DataResourceException("FTP failed when trying to upload '" + files[i] + "' to '" + remoteHost + ":" + String.valueOf(remotePort) + "/" + remoteDirectory + remoteFileName + "': " + des.getMessage(), des);
                }
            }

        }

}
public static String getVersion(){
    // A fixed version string reported by the engine.
    return "1.1.0";
}
/**
 * Arguments are the engine name, then "send" or another option, then files. Transfers run only
 * when at least one file follows the option. "send" (any case) uploads the files; any other option
 * downloads each one over SFTP into the working directory under its base name. The engine is shut
 * down at the end, and also after an error if it is still available.
 */
public static void main(String[] args){
    if(args.length < 1){
        System.out.println("Usage: FTPEngine <engineName> %option% <file1> <file2> ...");
        System.out.println("%option%=send or receive");
        return;
    }
    
    FileTransferProtocolEngine ne = null;
    try{ 


        com.brivolor.security.LicenseEngine.mp = "ftpe";
        
        ne = new FileTransferProtocolEngine(args[0]);
        
        if(args.length > 2){
            // Removes the first element twice, e.g. ["eng","send","a","b"] becomes
            // ["send","a","b"] and then ["a","b"].
            args = (String[])com.brivolor.io.ArrayUtility.removeFromArray(args, 0);
            String option = args[0];
            args = (String[])com.brivolor.io.ArrayUtility.removeFromArray(args, 0);
            
            if(args.length > 0){

                if(option.equalsIgnoreCase("send")){
                    
                    ne.sendFiles(args);
                }else{
                
                    for(int i=0; i < args.length; i++){
                        String remoteFileName = args[i];
                        byte[] bs = ne.getFile(remoteFileName);
                        com.brivolor.io.FileUtility.write((new File(remoteFileName)).getName(), bs);
                        System.out.println("Downloaded " + bs.length + " bytes.");
                    }
                }
            }
        }
        
        ne.shutDown();
        
    }catch(Throwable t){
        Engine.log(t);
        try{
            if(ne != null && ne.isAvailable()) ne.shutDown();
        }catch(Throwable t2){
            Engine.log(t2);
        }
    }
}

    /**
     * Cache for the settings-panel class, filled on first use by getDefaultEngineInitializer.
     */
    private static Class filePanelClass;

    /**
     * Loads a class by name and turns ClassNotFoundException into an unchecked
     * NoClassDefFoundError with the original as its cause, so callers need not declare it.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
}
