package com.brivolor.soap;

import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.distributed.HyperTextTransferProtocolEngine;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * This is a SOAP client engine.<p>
 * This engine creates a request to call a remote method (like setImage)
 * for each given file.<p>
 * The method being called is specified with the method name.<p>
 * The bytes of each file are passed in the variable given by the
 * variable name, and the file name in the file variable name.<p>
 * Each request is posted to the URL of the configured HTTP engine and
 * the responses are returned to the caller.
 * <p>
 */
public class SOAPEngine extends DistributedEngine
{
    /**
     * Default constructor
     */
    public SOAPEngine()
    {
    }

    /**
     * Create a SOAPEngine with the corresponding names and
     * default initializer.
     *
     * @param name the name of the engine
     * @throws InitializeException if the engine cannot be started
     */
    public SOAPEngine(String name) throws InitializeException
    {
        super(name);
    }

    /**
     * Create a SOAPEngine with the corresponding names and
     * provided initializer as a String of xml.
     *
     * @param name the name of the engine
     * @param xmlString the xml format of the engine to start
     * @throws InitializeException if the engine cannot be started
     *          with the corresponding xml string
     */
    public SOAPEngine(String name, String xmlString) throws InitializeException
    {
        super(name, xmlString);
    }

    /**
     * Create a SOAPEngine with the corresponding name and
     * provided initializer.
     *
     * @param name the name of the engine
     * @param dei the initializer to start up with
     * @throws InitializeException if the engine cannot be started
     *          with the corresponding initializer
     */
    public SOAPEngine(String name, DistributedEngineInitializer dei)
            throws InitializeException
    {
        super(name, dei);
    }

    /**
     * This method is called back after the start engine method has been properly
     * called on the engine.
     *
     * @throws InitializeException if the engine initialization fails
     */
    protected void initializeCallback() throws InitializeException
    {
    }

    /**
     * Get the default engine initializer.
     *
     * @return the engine initializer for this engine
     * @throws InitializeException if the initializer cannot be created
     */
    protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException
    {
        SOAPEngineInitializer nei =
                new SOAPEngineInitializer(name);
        nei.setGUIClassName((soapEnginePanelClass == null ?
                soapEnginePanelClass = classForName("com.brivolor.soap.SOAPEnginePanel") :
                soapEnginePanelClass).getName());
        return (nei);
    }

    /**
     * Set the http engine name to use to post the engine content to the
     * remote server.
     *
     * @param value the name of the http engine to use
     */
    public void setHTTPEngineName(String value)
    {
        ((SOAPEngineInitializer) getProperties()).setHTTPEngineName(value);
    }

    /**
     * Get the http engine name to use to post the engine content to the
     * remote server.
     *
     * @return the name of the http engine to use
     */
    public String getHTTPEngineName()
    {
        return (((SOAPEngineInitializer) getProperties()).getHTTPEngineName());
    }

    /**
     * Set the host to send with the post.  If null or empty, a default host
     * is used.
     *
     * @param value the host to send with the post
     */
    public void setHost(String value)
    {
        ((SOAPEngineInitializer) getProperties()).setHost(value);
    }

    /**
     * Get the host to send with the post.  If null or empty, a default host
     * is used.
     *
     * @return the host to send with the post
     */
    public String getHost()
    {
        return (((SOAPEngineInitializer) getProperties()).getHost());
    }

    /**
     * Set the name of the method to call remotely.
     *
     * @param value the name of the method to call
     */
    public void setMethodName(String value)
    {
        ((SOAPEngineInitializer) getProperties()).setMethodName(value);
    }

    /**
     * Get the name of the method to call remotely.
     *
     * @return the name of the method to call
     */
    public String getMethodName()
    {
        return (((SOAPEngineInitializer) getProperties()).getMethodName());
    }


    /**
     * Set the variable name for the byte[] of a file
     * being uploaded to the remote SOAP server.
     * The default is "image".
     *
     * @param value the variable name
     */
    public void setVariableName(String value)
    {
        ((SOAPEngineInitializer) getProperties()).setVariableName(value);
    }

    /**
     * Get the variable name for the byte[] of a file
     * being uploaded to the remote SOAP server.
     * The default is "image".
     *
     * @return the variable name
     */
    public String getVariableName()
    {
        return (((SOAPEngineInitializer) getProperties()).getVariableName());
    }

    /**
     * Set the variable name used to pass the file name.
     * The default variable is "fileName".
     *
     * @param value the fileName variable name
     */
    public void setFileVariableName(String value)
    {
        ((SOAPEngineInitializer) getProperties()).setFileVariableName(value);
    }

    /**
     * Get the variable name used to pass the file name.
     * The default variable is "fileName".
     *
     * @return the fileName variable name
     */
    public String getFileVariableName()
    {
        return (((SOAPEngineInitializer) getProperties()).getFileVariableName());
    }

    /**
     * Set what the soap action should be for the
     * remote server.  The default is es_soap.
     * If no soap action is specified, none is used at all.
     *
     * @param value the soap action to set
     */
    public void setSOAPAction(String value)
    {
        ((SOAPEngineInitializer) getProperties()).setSOAPAction(value);
    }

    /**
     * Get what the soap action should be for the
     * remote server.  The default is es_soap.
     * If no soap action is specified, none is used at all.
     *
     * @return the soap action to set
     */
    public String getSOAPAction()
    {
        return (((SOAPEngineInitializer) getProperties()).getSOAPAction());
    }

    /**
     * Set the id variable name to specify the id of
     * the object on the remote server.
     *
     * @param value the id variable name
     */
    public void setIDVariableName(String value)
    {
        ((SOAPEngineInitializer) getProperties()).setIDVariableName(value);
    }

    /**
     * Get the id variable name to specify the id of
     * the object on the remote server.
     *
     * @return the id variable name
     */
    public String getIDVariableName()
    {
        return (((SOAPEngineInitializer) getProperties()).getIDVariableName());
    }

    /**
     * Set the id value to identify the object on the
     * remote server.
     *
     * @param value the id value
     */
    public void setIDValue(String value)
    {
        ((SOAPEngineInitializer) getProperties()).setIDValue(value);
    }


    /**
     * Get the id value to identify the object on the
     * remote server.
     *
     * @return the id value
     */
    public String getIDValue()
    {
        return (((SOAPEngineInitializer) getProperties()).getIDValue());
    }

    /**
     * Get the "Static initializer" for this engine.  Basically
     * gets a default engine initializer that can be
     * used to instantiate a new instance of this engine (class)
     * <p>
     * returns a <code>null</code> string if initializer could not
     * be created.
     *
     * @return a newly instantiated engine initializer in string format
     */
    public static String getStaticInitializerString()
    {
        try
        {
            EngineInitializer ei = null;
            ei = new SOAPEngine().getDefaultEngineInitializer();

            return (XMLUtility.encode(ei));
        }
        catch (BaseException ie)
        {
            return (null);
        }
    }

    /**
     * This method is called when the engine is shut down on
     * the engine.
     * <p>
     *
     * @throws DataResourceException if shutdown fails
     */
    protected void shutDownCallback()
            throws DataResourceException
    {
    }

    /**
     * Do a SOAP post to the remote soap servers.
     * The logic of this method is to send a SOAP RPC
     * call via POST to the URL of the http engine of this engine,
     * one call per file.
     *
     * @param fileNames the array of file names to send
     * @param host the host to send with the post
     * @param soapAction the soap action to send with the post
     * @param methodName the name of the remote method
     * @param variableName the variable name to pass to the method
     * @param fileNameVariable the name of the file name variable
     * @return the array of bytes return values from the SOAP posts.
     * @throws DataResourceException if the soap file send fails
     */
    public byte[] doSOAPPost(String[] fileNames, String host, String soapAction, String methodName, String variableName, String fileNameVariable)
            throws DataResourceException
    {
        final String http = getHTTPEngineName();
        if (http == null)
            throw new DataResourceException
                    ("No HTTP Engine Name is set.");
        final String variable = getVariableName();
        if (variable == null)
            throw new DataResourceException
                    ("No variable name is set for the file bytes.");

        if (host == null || host.length() == 0)
            host = "www.soap-host.example";

        Engine en = EngineRegistry.getEngine(http);
        if (en == null)
        {
            try
            {
                en = new HyperTextTransferProtocolEngine(http);
            }
            catch (InitializeException ie)
            {
                throw new DataResourceException(ie.getMessage(), ie);
            }
        }
        else
            en.restart();

        final HyperTextTransferProtocolEngine hp =
                (HyperTextTransferProtocolEngine) en;

        final String url = hp.getURL();
        if (url == null)
            throw new DataResourceException
                    ("A valid URL must be supplied to call the remote HTTP host.");

        final String idVariable = getIDVariableName();
        final String idValue = getIDValue();

        final String[] msg = SOAPUtility.constructRPCMessages(fileNames, host,
                methodName, variableName, fileNameVariable, idVariable, idValue);
        byte[] out = new byte[0];
        for (int i = 0; i < fileNames.length; i++)
        {
            try
            {
                final byte[] res = doSOAPRPCPost(url, msg[i], host, soapAction);
                if (res != null)
                    out = (byte[]) ArrayUtility.appendToArray(out, res);

            }
            catch (DataResourceException des)
            {
                throw new DataResourceException(
                        "An error occurred while sending to remote protocol engine: "
                                + des.getMessage(), des);
            }
        }
        return (out);
    }

    /**
     * Send the bytes of the files to
     * the remote engine for processing.
     *
     * @param fileNames the names of the files to send to the remote
     *               engine for processing.
     * @return byte array representing the responses for
     *         these files from the remote engine
     * @throws DataResourceException if the call to
     *                               remote file send protocol fails
     */
    public byte[] sendFiles(String[] fileNames)
            throws DataResourceException
    {
        return (doSOAPPost(fileNames, getHost(), getSOAPAction(), getMethodName(), getVariableName(), getFileVariableName()));
    }

    /**
     * Do a post of a SOAP RPC call.
     * The logic of this method is to send a SOAP RPC
     * call via POST directly using URLConnection.
     * @param url the URL of the web site to call
     * @param value the soap message to pass in
     * @param host http host param
     * @param soapAction the soap action string
     * @return the result of this post
     * @throws DataResourceException if the post of this content fails
     */
    public byte[] doSOAPRPCPost(String url, String value, String host, String soapAction)
            throws DataResourceException
    {
        try
        {
            final URL u = new URL(url);

            final URLConnection uc = u.openConnection();
            uc.setDoOutput(true);
            uc.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");

            if (host != null)
                uc.setRequestProperty("Host", host);
            if (soapAction != null)
                uc.setRequestProperty("SOAPAction", soapAction);

            final OutputStream os = uc.getOutputStream();
            final BufferedOutputStream bos = new BufferedOutputStream(os);
            final PrintWriter pw = new PrintWriter(new OutputStreamWriter(bos, "UTF-8"));
            try
            {
                pw.println(value);
                pw.flush();
            }
            finally
            {
                pw.close();
                bos.close();
            }

            final InputStream is = uc.getInputStream();
            final BufferedInputStream bis =
                    new BufferedInputStream(is);
            try
            {
                return (ArrayUtility.inputStreamToByteArray(bis));
            }
            finally
            {
                bis.close();
            }
        }
        catch (Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }
    }

    /**
     * Get the "Static initializer" for this engine.  Basically
     * gets a default engine initializer that can be
     * used to instantiate a new instance of this engine (class).
     * <p>
     * A null value indicates an engine initializer could
     * not be constructed.
     *
     * @return a newly instantiated engine initializer
     */
    public static EngineInitializer getStaticInitializer()
    {
        try
        {
            EngineInitializer ei = null;
            ei = new SOAPEngine().getDefaultEngineInitializer();
            return (ei);
        }
        catch (BaseException ie)
        {
            return (null);
        }
    }

    /**
     * Get the version string for this engine.
     *
     * @return the version string for this engine.
     */
    public static String getVersion()
    {
        return ("1.0.0");
    }

    /**
     * Entry point to this engine
     *
     * @param args the command line args
     */
    public static void main(String[] args)
    {
        if (args.length < 1)
        {
            log("Usage: SOAPEngine <engineName> <file1ToUpload> <file2ToUpload> ...");
            return;
        }
        try
        {
            LicenseEngine.mp = "soape";

            final String fileToUpload = null;
            final SOAPEngine engine = new SOAPEngine(args[0]);
            if (args.length > 1)
            {
                String[] names = null;
                names = ((String[]) ArrayUtility.removeFromArray(args, 0));
                final byte[] results = engine.doSOAPPost(names, engine.getHost(),
                        engine.getSOAPAction(),
                        engine.getMethodName(), engine.getVariableName(),
                        engine.getFileVariableName());
                log(new String(results));
            }
        }
        catch (Throwable t)
        {
            log(t);
        }
    }

    static Class soapEnginePanelClass;

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
