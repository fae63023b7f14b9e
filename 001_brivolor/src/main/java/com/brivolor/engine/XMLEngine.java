package com.brivolor.engine;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.ResourceReader;
import com.brivolor.io.xml.XMLFileInitializer;
import com.brivolor.io.xml.XMLFileResource;
import com.brivolor.io.xml.XMLMemoryInitializer;
import com.brivolor.io.xml.XMLMemoryResource;
import com.brivolor.io.xml.XMLUtility;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * XMLEngine takes its properties from XML. It reads the engine name's ".xml" from the classpath
 * first, then from the xml directory, or from an XML string passed in. The xml directory is
 * static, so setting it affects every engine in the JVM.
 */
public class XMLEngine extends Engine
{

    /**
     * Shared by all engines. Null means not yet resolved, and getXMLDirectory then falls back to
     * the working directory.
     */
    private static transient String xmlDirectory = null;
    /**
     * Non-null only for engines built from an XML string. It selects the memory-only branches in
     * reinitialize, hasInitializerChanged and saveProperties.
     */
    private String xmlString = null;

    /**
     * Modification time of the XML last loaded or saved. Zero or less means never loaded, which
     * hasInitializerChanged reports as changed.
     */
    private long lastInitializerModifiedTime = 0;
    /**
     *  XML_DIR is the system property name under which
     *  the static xml directory used by the XMLEngine class
     *  is stored whenever it is set.
     */
    public final static transient String XML_DIR = "xml.dir";


    protected XMLEngine()
    {

    }


    protected XMLEngine(String name) throws InitializeException
    {
        super(name);

    }        


    public XMLEngine(String name, String xmlString) throws InitializeException
    {
        // initialize runs startUp, so this constructor throws InitializeException when the XML
        // cannot be loaded.
        super(name, false);

        initialize(name, xmlString);


    }



    /**
     * An XMLEngine reads its own XML, so it reports no separate XML engine and always passes null
     * upward, whatever value is set.
     */
    protected XMLEngine getXMLEngine()
    {
        return null;
    }

    protected void setXMLEngine(XMLEngine value)
    {
        super.setXMLEngine(null);
    }




    public boolean isLicensed() throws InitializeException
    {
        // if this engine is based upon XML, then by default it is
        // licensed.  The inheriting methods can check the value returned here
        // to determine if they need to provide any additional licensing structures.
        return true;
    }




    /**
     *  Starts up this engine from the XML found for the given name.
     *  @exception DataResourceException - is thrown if the engine is
     *  already started or cannot be initialized.
     */

    public final void startUp(String name) throws DataResourceException
    {
        startUp(name, null);
    }
    
          
    
    /**
     *  Starts up this engine either from the XML found for the given name
     *  or, when xmlString is not null, from the supplied XML string.
     *  @exception DataResourceException - is thrown if the engine is
     *  already started or cannot be initialized.
     */

    protected final void startUp(String name, String xmlString) throws DataResourceException
    {
        try
        {
            // reinitialize(fileName) below reads this field, so it has to be assigned before that
            // call.
            this.xmlString = xmlString;
            if(name == null)
                throw new DataResourceException( "The engine to start must have a valid name.");

            // Two start-ups of the same instance are serialized here, so only one can pass the
            // availability check.
            synchronized(this)
            {
                String fileName = null;
                if(xmlString == null)
                {


                    String filePath = null;

                    filePath = getEngineXMLFullPathName(name);
                    fileName = FileUtility.getFileName(name);

                    if(isAvailable())
                    {
                        throw new DataResourceException("The engine called '" + fileName + "' is already started.");
                    }

                    try
                    {

                        if(filePath != null)
                        {
                            // This changes the static xml directory and the xml.dir system
                            // property for every engine, not only this one.
                            setXMLDirectory(filePath);
                            log("Engine Name: '" + fileName + "' using explicit xml Directory: " + filePath, "debug");
                        }
                        else
                        {

                            log("Engine Name: '" + fileName + "' using implicit xml Directory: " + getXMLDirectory(), "debug");
                        }

                        // With xmlString now null, this reloads from the classpath or the xml
                        // directory.
                        reinitialize(fileName);
                    }
                    catch(IOException ioe)
                    {
                        throw new DataResourceException("Error getting xml resource path", ioe);

                    }
                    catch(InitializeException ie)
                    {
                        throw new DataResourceException(ie.getMessage(), ie);
                    }

                }
                else
                {
                    fileName = name;
                    try
                    {
                        reinitialize(fileName, xmlString);
                    }
                    catch(InitializeException ie)
                    {
                        throw new DataResourceException(ie.getMessage(), ie);
                    }
                }


                // startupCallback runs after reinitialize has already called initializeCallback
                // and set the engine available.
                startupCallback();


                setAvailable(true);
            }


        }
        catch(DataResourceException dre)
        {
            // The failure is logged before rethrowing, so it is recorded even if the caller
            // discards it.
            Engine.log(dre);
            throw dre;
        }
    }


    public InitializerResource getResource() throws DataResourceException
    {
        return initializerResource;
    }

    protected void setResource(InitializerResource resource) throws DataResourceException
    {
        initializerResource = resource;
    }



    /**
     *  Method getEngineXMLFullPathName returns the full path name
     *  of the actual XML file for the given engine name.
     *  The engine name shouldn't have the '.xml' extension, but
     *  the file where the engine resides should have it.
     */

    public static String getEngineXMLFullPathName(String engineName)
    {

        String filePath = null;

        String name = engineName;
        String resourcePath = name + ".xml";
        // If name.xml is on the classpath, the result is taken from the canonical path of that
        // resource. Otherwise it comes from the name alone. The result is null if the canonical
        // path cannot be read.
        ResourceReader rr = new ResourceReader(resourcePath);
        if(rr.exists())
        {
            URL url = rr.getURL();
            String urlPath = url.getPath();
            // The URL path is percent-encoded. Decoding turns "/opt/my%20xml/mail.xml" into
            // "/opt/my xml/mail.xml", so File sees the real name. Decoding uses the platform
            // default charset.
            urlPath = URLDecoder.decode(urlPath.replace("+", "%2B"));
            File file = new File(urlPath);
            try
            {
                filePath = FileUtility.getFilePath(file.getCanonicalPath());
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }


        }
        else
        {


            // With no classpath copy, FileUtility.getFilePath(name) decides. Callers keep the
            // current xml directory when the result is null.
            filePath = FileUtility.getFilePath(name);
        }

        return filePath;



    }


    /**
     * getEngineXMLExists returns true if the <engine name>.xml file
     * exists in the classpath or in the xml directory.
     */
    public static boolean getEngineXMLExists(String engineName)
    {
        return XMLInitializerResource.getEngineXMLExists(engineName);
    }

    /**
     *  Subclasses of the XMLEngine class should override this method
     *  if they review an xml engine resource specific to their engine.
     */
    public static String getStaticInitializerString()
    {
        return null;
    }






    /**
     *  Initializes this engine by starting it up from the XML
     *  found for the given name.
     *  @exception InitializeException can be thrown for a variety of reasons.
     */

    protected void initialize(String name) throws InitializeException
    {
        initialize(name, null);

    }


    protected void initialize(String name, String xmlString) throws InitializeException
    {
        try
        {
            startUp(name, xmlString);
        }
        catch(DataResourceException dre)
        {
            throw new InitializeException(dre.getMessage(), dre);
        }

    }






    /**
     *  getRelativeXMLDirectory returns the xml directory
     *  taking into account how the constructor was called,
     *  and also paying attention to whether the specified
     *  path was absolute or relative, and returning the
     *  correct path.
     *  @exception IOException is thrown if there is a file system related error.
     */
    public final static String getRelativeXMLDirectory(String relativePath) throws IOException
    {

        // A null relativePath yields the xml directory itself. An empty string is not allowed,
        // because charAt(0) below throws StringIndexOutOfBoundsException.
        if(relativePath == null)
        {
            return getXMLDirectory();

        }

        // otherwise this is not absolute, make it based from the xml directory.
        if(!(new File(relativePath)).isAbsolute() && relativePath.charAt(0) != '/' && relativePath.charAt(0) != '\\')
        {
            // With xml directory "/opt/xml", "mail.xml" becomes "/opt/xml/mail.xml". A leading '/'
            // or '\' counts as rooted on every platform.
            relativePath = getXMLDirectory() + File.separator + relativePath;

        }

        return relativePath;
    }


    /**
     *  getXMLDirectory returns the xml directory.
     *  If no directory has been set via setXMLDirectory,
     *  the current working directory is used as the directory
     *  to look for XML files.
     *  @exception IOException is thrown if there is a file system related error.
     */
    public final static String getXMLDirectory() throws IOException
    {
        // The directory lazily defaults to the working directory and is published through
        // setXMLDirectory, so xml.dir is set from the first call on.
        if(xmlDirectory == null)
        {
            xmlDirectory = FileUtility.getWorkingDirectory();
            setXMLDirectory(xmlDirectory);



        }

        return xmlDirectory;
    }

    public final static void setXMLDirectory(String value)
    {
        // Null clears the directory but leaves any earlier xml.dir property in place. The next
        // getXMLDirectory then falls back to the working directory.
        xmlDirectory = value;
        if(value != null)
        {
            System.setProperty(XML_DIR, value);
        }
    }

    public void publicReinitialize(String name) throws InitializeException
    {
        reinitialize(name);
    }

    /**
     *  hasInitializerChanged returns true if the XML has changed since reloading initializer
     */

    public boolean hasInitializerChanged(String name) throws InitializeException
    {
        // first check to see if we have memory XML for this object.
        // memory xml has precedence over file system xml.

        if(xmlString == null)
        {
            if(lastInitializerModifiedTime <= 0)
            {
                // assume it is always changed when never initialized
                return true;
            }


            // A classpath copy takes precedence over the xml directory file, the same order
            // XMLInitializerResource loads in.
            XMLMemoryInitializer xmlMemoryInitializer = XMLInitializerResource.getEngineXMLMemoryInitializerForEngineName(name);
            if(xmlMemoryInitializer != null)
            {
                long now = xmlMemoryInitializer.getLastModified();
                // Any difference counts, so a timestamp that moves backwards also reports a
                // change.
                if(now != lastInitializerModifiedTime)
                {
                    return true;

                }

                return false;






            }

            // next, if there is not an xml memory resource, look for an xml file resource.




            XMLFileInitializer xmlFileInitializer = XMLInitializerResource.getEngineXMLFileInitializerForEngineName(name, false);
            // validFilePathOnly is false, so an initializer comes back even for a missing file.
            // The exists check below handles that case.
            if(xmlFileInitializer != null)
            {

                String fileName = xmlFileInitializer.getFileName();
                if(fileName != null)
                {
                    File f = new File(fileName);
                    if(f.exists())
                    {


                        long now = f.lastModified();
                        if(now != lastInitializerModifiedTime)
                        {
                            return true;

                        }

                        return false;




                    }
                    else
                    {

                        // we don't know for sure, so just return true.
                    }



                }
                else
                {
                    // we don't know for sure, so just return true.

                }




            }
            else
            {
                // we don't know for sure, so just return true.

            }

            // Every case without a readable timestamp ends here as changed.
            return true;


        }
        else
        {






            if(lastInitializerModifiedTime <= 0)
            {
                // assume it is always changed when never initialized
                return true;
            }


            // For a string-built engine, only a classpath resource of the same name can report a
            // change.
            XMLMemoryInitializer xmlMemoryInitializer = XMLInitializerResource.getEngineXMLMemoryInitializerForEngineName(name);
            if(xmlMemoryInitializer != null)
            {
                long now = xmlMemoryInitializer.getLastModified();
                if(now != lastInitializerModifiedTime)
                {
                    return true;

                }

                return false;






            }
            else
            {
                // an engine built from an xml string has nothing else to compare against.
                return false;

            }


        }


    }



    protected void reinitialize(String name) throws InitializeException
    {
        // start it up again.
        reinitialize(name, xmlString);
    }


    public void setPublicResource(InitializerResource resource) throws DataResourceException
    {
        setResource(resource);
    }


    public void saveProperties() throws DataResourceException
    {
        synchronized(this)
        {
            // When xmlEngine is set, saving is delegated to it.
            if(xmlEngine != null)
                xmlEngine.saveProperties();
            else
            {
                // Writes the current initializer back through its resource.
                initializerResource.setInitializer(initializerResource.getInitializer(), true);
                XMLInitializerResource xmlir = null;








                try
                {
                    boolean handled = false;

                        if(xmlString == null)
                        {


                            // This resource is built only to read the new modification time and is
                            // not installed with setResource. Refreshing
                            // lastInitializerModifiedTime keeps hasInitializerChanged from
                            // reporting this save as an outside change.
                            xmlir = new XMLInitializerResource(getName(), false);
                            // if it resolved to a memory initializer, use its modification time,
                            // otherwise use the modification time of the file resource.

                            XMLMemoryResource xf = xmlir.getXMLMemoryResource();
                            if(xf != null)
                            {
                                XMLMemoryInitializer x = xf.getXmlMemoryInitializer();
                                if(x != null)
                                {

                                    lastInitializerModifiedTime = x.getLastModified();
                                    handled = true;


                                }
                            }

                            if(!handled)
                            {
                                XMLFileResource xf2 = xmlir.getXMLFileResource();
                                if(xf2 != null)
                                {
                                    lastInitializerModifiedTime = xf2.getLastModified();


                                }
                            }

                        }
                        else
                        {


                            xmlir = new XMLInitializerResource(xmlString, true);

                            XMLMemoryResource xf = xmlir.getXMLMemoryResource();
                            if(xf != null)
                            {
                                XMLMemoryInitializer x = xf.getXmlMemoryInitializer();
                                if(x != null)
                                {

                                    lastInitializerModifiedTime = x.getLastModified();
                                    handled = true;


                                }
                            }
                            if(!handled)
                            {
                                // The string gives no timestamp, so the current time is recorded.
                                lastInitializerModifiedTime = System.currentTimeMillis();
                            }
                        }

                }
                catch(InitializeException ie)
                {
                    throw new DataResourceException(ie.getMessage(), ie);
                }



            }
        }
    }

    /**
     *  Reinitializes this engine either from the XML found for the given name
     *  or, when xmlString is not null, from the supplied XML string.
     */

    protected void reinitialize(String name, String xmlString) throws InitializeException
    {
        try
        {
            // The engine reports unavailable while reloading and stays so if any later step
            // throws.
            setAvailable(false);
            XMLInitializerResource xmlir = null;
            if(xmlString == null)
            {
                // Looks for a classpath copy first, then the file in the xml directory.
                xmlir = new XMLInitializerResource(name, false);


                // if it resolved to a memory initializer, use its modification time,
                // otherwise use the modification time of the file resource.

                boolean handled = false;


                XMLMemoryResource xf = xmlir.getXMLMemoryResource();
                if(xf != null)
                {
                    XMLMemoryInitializer x = xf.getXmlMemoryInitializer();
                    if(x != null)
                    {

                        // hasInitializerChanged and saveProperties compare against the timestamp
                        // recorded here.
                        lastInitializerModifiedTime = x.getLastModified();
                        handled = true;


                    }
                }


                if(!handled)
                {
                    XMLFileResource xf2 = xmlir.getXMLFileResource();
                    if(xf2 != null)
                    {
                        lastInitializerModifiedTime = xf2.getLastModified();


                    }

                }





            }
            else
            {

                boolean handled = false;


                xmlir = new XMLInitializerResource(xmlString, true);

                XMLMemoryResource xf = xmlir.getXMLMemoryResource();
                if(xf != null)
                {
                    XMLMemoryInitializer x = xf.getXmlMemoryInitializer();
                    if(x != null)
                    {

                        lastInitializerModifiedTime = x.getLastModified();
                        handled = true;


                    }
                }
                if(!handled)
                {
                    lastInitializerModifiedTime = System.currentTimeMillis();
                }
            }



            // The lookup above used the full name. From here on, only
            // FileUtility.getFileName(name) is used as the engine name.
            setResource(xmlir);
            name = FileUtility.getFileName(name);


            // obtain the engine initializer object for this particular Engine object.
            EngineInitializer ie = null;

            // if the Engine has already been initialized, then getProperties
            // will return an engine initializer other than null.

            ie = getProperties();

            // the properties are only resaved when an initializer was already present.
            boolean resaveProperties = true;




            // On first initialization a default initializer is built and resaveProperties is
            // cleared.
            if(ie == null)
            {
                if(name != null)
                    ie = getDefaultEngineInitializer(name);
                else
                    ie = getDefaultEngineInitializer();
                if(ie == null)
                {
                    // Overrides of getDefaultEngineInitializer must not return null.
                    throw new InitializeException("The " + this.getClass().toString() + " class does not return a valid default engine initializer.");
                }
                resaveProperties = false;


            }

            // ensure the initializer's back reference is correct.
            ie.setOwner(this);


            // The name is checked only after the default initializer was created, so
            // getDefaultEngineInitializer can receive an empty string.
            if(name == null || name.length() == 0)
            {
                throw new InitializeException("A valid name must be supplied.");
            }
            ie.setEngineName(name);

            // load the properties for the Engine object.

            setProperties(ie);


            // set a new globally unique identifier for this engine
            // if it has not already been set.
            String guid = getGUID();
            // An existing GUID survives reinitialization. Only a first load assigns one.
            if(guid == null)
            {
                setGUID(GUIDUtility.generateGUIDString());
            }

            // ensure that the working directory is set correctly for the engine.
            setWorkingDirectory();

            // ensure that the properties are resaved.

            if(resaveProperties && !isReadOnly())
                saveProperties();

            // initialize your engine inside the initializeCallback method.

            initializeCallback();

            // Reached only after initializeCallback returns normally.
            setAvailable(true);

        }
        catch(InitializeException t)
        {
            // InitializeException passes through unchanged. Any other Throwable, including
            // unchecked ones, is logged and wrapped.
            Engine.log(t);
            throw t;
        }
        catch(Throwable t)
        {
            Engine.log(t);
            throw new InitializeException(t.getMessage(), t);
        }
    }



    protected EngineInitializer getDefaultEngineInitializer(String engineName) throws InitializeException
    {
        // Subclasses override this to supply their own initializer type. The engine name is not
        // used here.
        return new XMLEngineInitializer();
    }




    /**
     * Hook for subclasses. It runs while the engine is still unavailable, after properties, GUID
     * and working directory are set.
     */
    protected void initializeCallback() throws InitializeException
    {


    }

    /**
     *  writeEngineInitializer outputs the xml engine initializer to a .xml
     *  file in the currently set xml directory.
     *  @exception DataResourceException can be thrown in the case of an invalid xml path.
     */
    public final static void writeEngineInitializer(String name, EngineInitializer ei) throws DataResourceException
    {
        // A read-only initializer is skipped without writing a file or throwing.
        if(!ei.isReadOnly())
        {
            try
            {
                String dir = getXMLDirectory();
                // Name "mail" with xml directory "/opt/xml" writes "/opt/xml/mail.xml".
                dir = dir + File.separator + name + ".xml";

                String val = XMLUtility.encode(ei);
                // getBytes uses the platform default charset.
                byte[] bs = val.getBytes();
                FileUtility.write(dir, bs);

            }
            catch(IOException ioe)
            {
                throw new DataResourceException(ioe.getMessage(), ioe);
            }
        }

    }


    /**
     *  writeEngineInitializer outputs the xml engine initializer to a .xml
     *  file in the specified directory.
     *  @exception DataResourceException can be thrown in the case of an invalid xml path.
     */
    public final static void writeEngineInitializer(String name, EngineInitializer ei, String outputDir) throws DataResourceException
    {
        if(!ei.isReadOnly())
        {
            try
            {
                String dir = outputDir;
                dir = dir + File.separator + name + ".xml";

                String val = XMLUtility.encode(ei);
                byte[] bs = val.getBytes();
                FileUtility.write(dir, bs);

            }
            catch(IOException ioe)
            {
                throw new DataResourceException(ioe.getMessage(), ioe);
            }
        }

    }


    public final static EngineInitializer[] getEngineInitializersFromXMLDirectory() throws DataResourceException
    {
        try
        {
            String dir = getXMLDirectory();
            File[] fs = FileUtility.getFiles(dir);
            // Stays null when no file matches, so callers get null rather than an empty array.
            EngineInitializer[] es = null;
            if(fs != null)
            {
                for(int i = 0; i < fs.length; i++)
                {
                    if(fs[i] != null)
                    {
                        String fn = fs[i].getName();
                        if(fn != null)
                        {
                            // Any name containing ".xml", in any case and position, is read, so
                            // "notes.xml.bak" also matches.
                            if(fn.toLowerCase().indexOf(".xml") >= 0)
                            {
                                // A single file that is not an initializer throws and aborts the
                                // whole listing.
                                EngineInitializer e = getEngineInitializerFromXMLFile(fs[i].getCanonicalPath());
                                if(es == null)
                                {
                                    es = new EngineInitializer[0];
                                }
                                // Grows the array by one slot per matching file.
                                es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
                                es[es.length-1] = e;
                            }
                        }
                    }
                }
            }

            return es;
        }
        catch(IOException ioe)
        {
            throw new DataResourceException(ioe.getMessage(), ioe);
        }



    }




    /**
     *  getEngineInitializerFromXML returns an EngineInitializer for the engine
     *  specified in the name parameter.  The name parameter determins where
     *  to look for the actual ".xml" file.
     *  @exception DataResourceException can be thrown if the .xml file doesn't exist.
     *  @exception DataResourceException can be thrown if the engine initializer is not
     *  found in the specified .xml file (i.e. the xml file is not a real initializer file).
     */
    public final static EngineInitializer getEngineInitializerFromXML(String name) throws DataResourceException
    {

        try
        {
            // Only the xml directory is searched here, not the classpath.
            String dir = getXMLDirectory();
            dir = dir + File.separator + name + ".xml";

            if(!FileUtility.exists(dir))
                throw new DataResourceException("There is no XML for the engine named '" + name + "' at " + getXMLDirectory());





            byte[] data = FileUtility.read(dir);
            Object o = XMLUtility.decode(data);


            // Decoding accepts any XML-encoded object. This check rejects objects that are not
            // initializers.
            if(!(o instanceof EngineInitializer))
            {
                throw new DataResourceException("The XML for the engine named '" + name + "' at " + getXMLDirectory() + " is not valid Engine XML.");
            }
            return (EngineInitializer)o;

        }
        catch(IOException ioe)
        {
            throw new DataResourceException(ioe.getMessage(), ioe);
        }

    }



    /**
     *  getEngineInitializerFromXMLFile returns an EngineInitializer for the engine
     *  specified in the fileName parameter.  The fileName parameter determins 
     *  the name of a file.
     *  @exception DataResourceException can be thrown if the file doesn't exist.
     *  @exception DataResourceException can be thrown if the engine initializer is not
     *  found in the specified file (i.e. the xml file is not a real initializer file).
     */
    public final static EngineInitializer getEngineInitializerFromXMLFile(String fileName) throws DataResourceException
    {

        try
        {







            if(!FileUtility.exists(fileName))
                throw new DataResourceException("There is no XML file '" + fileName + "'");



            byte[] data = FileUtility.read(fileName);
            Object o = XMLUtility.decode(data);




            if(!(o instanceof EngineInitializer))
            {
                throw new DataResourceException("The XML for the file '" + fileName + "' is not valid Engine XML.");
            }
            return (EngineInitializer)o;

        }
        catch(IOException ioe)
        {
            throw new DataResourceException(ioe.getMessage(), ioe);
        }

    }



 
    /**
     *  getEngineClassFromXML returns the className inside the EngineInitializer object
     *  inside the individual engine's XML file.  getEngineClassFromXML
     *  expects a file called '<engine name>.xml' to exist, either in the
     *  xml directory or in the classpath.
     *  @exception DataResourceException is thrown if no valid
     *  EngineInitializer can be obtained from the XML.
     */
    public final static String getEngineClassFromXML(String name) throws DataResourceException
    {
        return getEngineClassFromXML(name, null);
    }




    /**
     *  getEngineClassFromXML returns the className inside the EngineInitializer object
     *  inside the individual engine's XML, read from the supplied xmlString
     *  when it is not null, otherwise from a file called '<engine name>.xml'
     *  in the xml directory or in the classpath.
     *  @exception DataResourceException is thrown if no valid
     *  EngineInitializer can be obtained from the XML.
     */
    public final static String getEngineClassFromXML(String name, String xmlString) throws DataResourceException
    {

        String filePath = null;


        // When the name resolves to a path, the static xml directory for all engines is changed as
        // a side effect.
        filePath = getEngineXMLFullPathName(name);
        FileUtility.getFileName(name);
        if(filePath != null)
        {
            setXMLDirectory(filePath);
        }

        XMLInitializerResource xmlir = null;
        try
        {
            if(xmlString == null)
            {
                xmlir = new XMLInitializerResource(name, false);
            }
            else
            {
                xmlir = new XMLInitializerResource(xmlString, true);
            }
        }
        catch(InitializeException ie)
        {
            throw new DataResourceException(ie.getMessage(), ie);
        }



        EngineInitializer ei = xmlir.getInitializer();

        if(ei != null)
        {
            String cn = ei.getClassName();


            // must check here for mismatch between
            // the stated className and the actual classname of the initializer.

            String realClass = ei.getClass().getName();

            // Removes the last 11 characters, the length of "initializer", without checking the
            // suffix. Names of 11 characters or fewer are kept whole.
            // "com.brivolor.engine.XMLEngineInitializer" becomes "com.brivolor.engine.XMLEngine".
            String end = "initializer";
            if(realClass.length() > end.length())
                realClass = realClass.substring(0, realClass.length() - end.length());

            // The comparison ignores case. On a mismatch the initializer's own class wins, and the
            // initializer object keeps the new name.
            if(!realClass.equalsIgnoreCase(cn))
            {
                Engine.log("WARNING: The real class name '" + realClass + "' does not match the specified class name of '" + cn + "' in the XML file for engine '" + name + "'.  It has been set to the real class name.");
                ei.setClassName(realClass);
                cn = realClass;
            }



            if(cn != null)
            {
                // An initializer naming the base XMLEngine gets its class name re-derived from the
                // text before "Initializer" and is then saved. For an XMLEngineInitializer this
                // again yields com.brivolor.engine.XMLEngine.
                if(cn.equalsIgnoreCase("com.brivolor.engine.XMLEngine"))
                {
                    // attempt to programmatically fix the wrong class name issue
                    // by deriving it from the initializer's class name.


                    cn = ei.getClass().getName();
                    if(cn != null)
                    {

                        int ind = cn.indexOf("Initializer");
                        // ind > 0 skips class names that lack "Initializer" or start with it.
                        if(ind > 0)
                        {
                            String sub = cn.substring(0, ind);
                            // try to set the engine in the initializer.


                            ei.setClassName(sub);






                        }
                    }

                    ei.save();

                    return ei.getClassName();
                }
                else
                    return cn;
            }
        }
        else
            throw new DataResourceException("Could not obtain a valid EngineInitializer from the XML.");


        return null;
    }


    /**
     *  startEngineFromXML creates the engine named by the name parameter,
     *  using the className found in the engine's XML and its constructor
     *  that takes a single String parameter.
     *  @exception InitializeException is thrown if the engine class
     *  cannot be resolved or instantiated.
     */
    public final static Engine startEngineFromXML(String name) throws InitializeException
    {

        try
        {
            String engineClass = getEngineClassFromXML(name);
            if(engineClass == null)
                throw new InitializeException(name + " does not have a valid 'className' set in the XML.");

            Class engCls = Class.forName(engineClass);
            Class[] conArgs = new Class[] {"".getClass() };
            Constructor cs = null;
            try
            {
                // getConstructor finds only public constructors, so the engine class needs a
                // public constructor taking one String. The protected XMLEngine(String) does not
                // qualify.
                cs = engCls.getConstructor(conArgs);
            }
            catch(Throwable t)
            {
                throw new InitializeException("The specified engine name '" + name + "' had an invalid class name of '" + engineClass + "' set.  Please verify that the XML is not corrupt.", t);
            }

            if(cs == null)
                throw new InitializeException(name + " does not have a constructor that takes a single String parameter.");

            Object[] strValues = new Object[1];
            strValues[0] = name;
            // Exceptions from the constructor arrive wrapped in InvocationTargetException; the
            // engine's own message is handed on below.
            Object engine = cs.newInstance(strValues);
            if(engine instanceof Engine)
            {

                return (Engine)engine;
            }
            else
            {
                throw new InitializeException(name + " is not an instance of an Engine.");
            }


        }
        catch(Throwable t)
        {
            if(t instanceof InvocationTargetException)
                t = t.getCause();
            throw new InitializeException(t.getMessage(), t);
        }


    }



    public static String getVersion()
    {
        return "1.0.2";
    }



}
