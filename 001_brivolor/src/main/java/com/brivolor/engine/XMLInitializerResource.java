/*
 * Resolves an engine's initializer XML from one of three sources: a classpath resource named
 * "/<engine name>.xml" read into memory, a file of that name in the XML directory, or an XML
 * string supplied by the caller. The constructor picks the source and wraps it in a memory
 * resource or a file resource. getInitializer decodes the EngineInitializer from that resource on
 * first use and caches it in the base class. setInitializer with saving writes it back to the same
 * resource. The static lookups are also used by XMLEngine to test whether an engine's XML exists
 * and to read modification times.
 */
package com.brivolor.engine;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.ResourceReader;
import com.brivolor.io.xml.XMLFileInitializer;
import com.brivolor.io.xml.XMLFileResource;
import com.brivolor.io.xml.XMLMemoryInitializer;
import com.brivolor.io.xml.XMLMemoryResource;

import java.io.File;
import java.io.IOException;

public final class XMLInitializerResource extends InitializerResource
{

    /**
     * Set when the initializer is backed by a file path; setInitializer and getInitializer check
     * it before the memory resource.
     */
    private XMLFileResource xmlFileResource = null;
    private XMLMemoryResource xmlMemoryResource = null;



    public void initialize(XMLFileInitializer xmlFileInitializer) throws InitializeException
    {
        xmlFileResource = new XMLFileResource(xmlFileInitializer);

    }

    public void initialize(XMLMemoryInitializer xmlMemoryInitializer) throws InitializeException
    {
        try
        {
            xmlMemoryResource = new XMLMemoryResource(xmlMemoryInitializer);
        }
        catch(DataResourceException dre)
        {
            // Rewrapped so that the constructors only have to declare InitializeException.
            throw new InitializeException(dre.getMessage(), dre);
        }
        
    }


    public EngineInitializer getInitializer() throws DataResourceException
    {
        // The base class caches the decoded initializer, so the XML is only decoded on the first
        // call.
        EngineInitializer ie = super.getInitializer();
        if(ie == null)
        {
            if(xmlFileResource != null)
            {
                ie = (EngineInitializer)xmlFileResource.getObject();
            }
            else
            {
                ie = (EngineInitializer)xmlMemoryResource.getObject();

            }


            // Caching here means later calls return this same object, so edits to it stay visible
            // until saved or replaced.
            super.setInitializer(ie);
        }
        return ie;


    }


    public void setInitializer(EngineInitializer initializer) throws DataResourceException
    {
        // Without saving, only the cached initializer in the base class is replaced.
        setInitializer(initializer, false);
    }



    public void setInitializer(EngineInitializer initializer, boolean saveToResource) throws DataResourceException
    {

        // saving to the resource can also mean updating it for the engine
        // that is in the classpath...



        if(saveToResource)
        {


            if(xmlFileResource != null)
            {


                xmlFileResource.setObject(initializer);

            }
            else
            {

                // The classpath path comes from the initializer's engine name; for example, engine
                // "orders" gives "/orders.xml".
                String fileName = initializer.getEngineName() + ".xml";
                String resourcePath = "/" + fileName;
                ResourceReader rr = new ResourceReader(resourcePath);
                if(rr.exists())
                {
                    // let's first overwrite the file xml resource
                    try
                    {


                        // Passing false builds the file initializer even when no file exists yet
                        // at the XML directory path.
                        XMLFileInitializer xmlFileInitializer = getEngineXMLFileInitializerForEngineName(initializer.getEngineName(), false);
                        XMLFileResource xmlf = new XMLFileResource(xmlFileInitializer);
                        xmlf.setObject(initializer);

                    }
                    catch(Throwable t)
                    {
                        // A failed file write is only logged, so the memory resource below is
                        // still updated.
                        Engine.log(t);
                    }






                }
                // The in-memory copy is updated whether or not a classpath resource was found.
                xmlMemoryResource.setObject(initializer);
            }


        }


        super.setInitializer(initializer, saveToResource);

    }








    /**
     *  XMLInitializerResource constructor will attempt
     *  to set up the initializer, and will throw an
     *  InitializeException if it cannot find an appropriate
     *  initializer.
     */
    public XMLInitializerResource( String value ) throws InitializeException
    {
        // With one argument, the value is treated as an engine name, not as XML text.
        this(value, false);

    }

    public XMLInitializerResource(String value, boolean xmlString) throws InitializeException
    {

        // When the flag is false, value is an engine name; when true, it is the XML itself.
        if(!xmlString)
        {
            // A classpath resource takes precedence over a file in the XML directory.
            XMLMemoryInitializer xmlMemoryInitializer = getEngineXMLMemoryInitializerForEngineName(value);
            if(xmlMemoryInitializer != null)
            {
                initialize(xmlMemoryInitializer);

                return;

            }
            // if we don't find a memory XML object, then let's
            // attempt to find a file based object

            XMLFileInitializer xmlFileInitializer = getEngineXMLFileInitializerForEngineName(value, false);
            // The file initializer is used without checking that the file exists.
            initialize(xmlFileInitializer);

            return;




        }
        else
        {
            // Supplied XML text is wrapped directly, with no name lookup.
            XMLMemoryInitializer xmlMemoryInitializer = new XMLMemoryInitializer(value);
            initialize(xmlMemoryInitializer);

        }




    }

    public static XMLMemoryInitializer getEngineXMLMemoryInitializerForEngineName(String engineName)
    {
        // Returns null when the resource is missing, yields no bytes, or fails to read (the
        // failure is logged).
        String fileName = engineName + ".xml";
        String resourcePath = "/" + fileName;

        XMLMemoryInitializer xmlMemoryInitializer = null;

        ResourceReader rr = new ResourceReader(resourcePath);
        if(rr.exists())
        {
            // return a new memory initializer object so that we
            // don't instantiate the file system xml object.
            try
            {
                byte[] data = rr.getBytes();
                if(data != null)
                {
                    String value = new String(data);
                    xmlMemoryInitializer = new XMLMemoryInitializer(value);
                    // The resource's time is copied so that XMLEngine.hasInitializerChanged can
                    // compare it with the time stored at load.
                    xmlMemoryInitializer.setLastModified(rr.getLastModified());


                }


            }
            catch(IOException ioe)
            {
                Engine.log(ioe);
            }

        }

        return xmlMemoryInitializer;


    }

    public static XMLFileInitializer getEngineXMLFileInitializerForEngineName(String engineName, boolean validFilePathOnly) throws InitializeException
    {
        String fileName = engineName + ".xml";
        String resourcePath = "/" + fileName;

        XMLFileInitializer xmlFileInitializer = null;
        try
        {
            // A relative name is placed under the XML directory; for example, "orders.xml" becomes
            // "<xml dir>/orders.xml".
            String fullPath = XMLEngine.getRelativeXMLDirectory(fileName);
            if(validFilePathOnly)
            {    File f = new File(fullPath);
                // Only with validFilePathOnly set does a missing file give null instead of an
                // initializer.
                if(!f.exists())
                {
                    return null;
                }
            }



            xmlFileInitializer = new XMLFileInitializer(fullPath);



        }
        catch(IOException ioe)
        {
            throw new InitializeException(ioe.getMessage(), ioe);
        }



        return xmlFileInitializer;

    }

    /**
     * getEngineXMLExists returns true if the <engine name>.xml file
     * exists in the classpath or in the xml directory.
     */
    public static boolean getEngineXMLExists(String engineName)
    {
        // The classpath is checked first, then the XML directory, where the file must actually
        // exist.
        XMLMemoryInitializer xmlMemoryInitializer = getEngineXMLMemoryInitializerForEngineName(engineName);
        if(xmlMemoryInitializer != null)
        {
            return true;
        }
        try
        {
            XMLFileInitializer xmlFileInitializer = getEngineXMLFileInitializerForEngineName(engineName, true);
            if(xmlFileInitializer == null)
            {
                return false;
            }
            return true;
        }
        catch(InitializeException io)
        {
            // A failure to resolve the XML directory counts as no XML.
            return false;
        }


    }


    public XMLFileResource getXMLFileResource()
    {
        return xmlFileResource;
    }

    private void setXMLFileResource(XMLFileResource value)
    {
        xmlFileResource = value;
    }

    public XMLMemoryResource getXMLMemoryResource()
    {
        return xmlMemoryResource;
    }

    private void setXMLMemoryResource(XMLMemoryResource value)
    {
        xmlMemoryResource = value;
    }



}
