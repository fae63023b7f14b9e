package com.brivolor.io.xml;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.ResourceReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 XMLClasspathResource is a container for single java Object that has Set and Get
 methods that read and write the object to a XML representation in
 the specified classpath resource.  Changes to the XML resource made
 outside of these methods are detected and reread automatically.
 */

public final class XMLClasspathResource {

    //-----------------------Member Variables --------------------------------
    private XMLClasspathInitializer xmlClasspathInitializer = null;
    private Serializable object     = null;

    //-----------------------Constructors--------------------------------

    /**
     * Create a XMLClasspathResource object with the specified XMLClasspathInitializer.
     *
     * @param xmlClasspathInitializer XMLClasspathInitializer object.
     * @throws com.brivolor.exception.DataResourceException
     */
    public XMLClasspathResource(XMLClasspathInitializer xmlClasspathInitializer) throws DataResourceException {
        synchronized(this) {
            setXmlClasspathInitializer(xmlClasspathInitializer);
        }
    }

    //-----------------------Methods--------------------------------

    /**
     * Gets the XMLClasspathInitializer object for this resource.
     *
     * @return the XMLClasspathInitializer object.
     */
    public XMLClasspathInitializer getXmlClasspathInitializer() {
        synchronized(this) {
            return xmlClasspathInitializer;
        }
    }

    /**
     * Sets the XMLClasspathInitializer object for this resource.
     *
     * @param _xmlClasspathInitializer
     * @throws com.brivolor.exception.DataResourceException
     */
    public void setXmlClasspathInitializer(XMLClasspathInitializer _xmlClasspathInitializer) throws DataResourceException {
        synchronized(this) {
            if(_xmlClasspathInitializer == null) {
                throw new DataResourceException("Object can not be set to null '", new NullPointerException());
            }
            xmlClasspathInitializer = _xmlClasspathInitializer;
        }
    }

    private void readResource() throws DataResourceException {
        synchronized(this) {
            XMLClasspathInitializer classpathInit   = getXmlClasspathInitializer();
            String resourceName = classpathInit.getResourceName();
            byte[] bytes = null;
            try {
                bytes = (new ResourceReader(resourceName)).getBytes();
                if(bytes == null) {
                    throw new FileNotFoundException();
                }
                object = XMLUtility.decode(bytes);
            } catch(Throwable ioe) {
                throw new DataResourceException("Error reading the specified resource '" + resourceName + "'.", ioe);
            }
        }
    }

    private void writeResource() throws DataResourceException {
        synchronized(this) {
            XMLClasspathInitializer classpathInit   = getXmlClasspathInitializer();
            String resourceName = classpathInit.getResourceName();

            String value = XMLUtility.encode(object);

            try {
                OutputStream os = (new ResourceReader(resourceName)).getOutputStream();
                if(os != null) {
                    try {
                        os.write(value.getBytes());
                        os.flush();
                    } finally {
                        os.close();
                    }
                }
            } catch(IOException ioe) {
                throw new DataResourceException("Error writing the specified resource '" + resourceName + "'.", ioe);
            }
        }
    }

    /**
     * Refresh the contained object from the specifed resource.
     *
     * @throws com.brivolor.exception.DataResourceException
     */
    public void refresh() throws DataResourceException {
        synchronized(this) {
            readResource();
        }
    }

    /**
     * Returns the object associated with this contained resource.
     *
     * @return decoded XML object
     * @throws com.brivolor.exception.DataResourceException
     */
    public Serializable getObject() throws DataResourceException {
        synchronized(this) {
            readResource();
            writeResource();
            return object;
        }
    }

    /**
     * Forces the object associated with this contained resource.
     *
     * @param _object Bean style java object
     * @throws com.brivolor.exception.DataResourceException
     */
    public void setObject(Serializable _object) throws DataResourceException {
        synchronized(this) {
            if(_object == null) {
                throw new DataResourceException("Object can not be set to null.", new NullPointerException());
            }
            object  = _object;
            // Check its format is in a writable bean format
            try {
                Class c = object.getClass();
                c.newInstance();
            } catch(Throwable e) {
                throw new DataResourceException("Can not write object to resource.  Object is not in correct bean format.", e);
            }
            writeResource();
        }
    }
}
