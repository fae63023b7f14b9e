/*
 * Holds the settings of a SOAP engine on top of the distributed engine settings it extends: the
 * name of an HTTP engine, a method name, three variable names (for the value, the file name and
 * the id), the id value, the host, the SOAPAction, an XML namespace and a web service path. Each
 * setting is a String field that starts at the default written beside it and has a plain getter
 * and setter.
 */
package com.brivolor.soap;

import com.brivolor.distributed.DistributedEngineInitializer;

public class SOAPEngineInitializer extends DistributedEngineInitializer {


    public SOAPEngineInitializer() {
        super();
    }


    public SOAPEngineInitializer(String engineName) {
        super(engineName);
    }



	/**
	 * Returns the name last set, or the default name set on the field further down.
	 */
	public String getHTTPEngineName() {
		return this.httpEngineName;
	}

	/**
	 * Any String is stored as given, null included; nothing here checks the value.
	 */
	public void setHTTPEngineName(String value) {
		this.httpEngineName = value;
	}


	public String getMethodName() {
		return this.methodName;
	}

	public void setMethodName(String value) {
		this.methodName = value;
	}


	public String getVariableName() {
		return this.variableName;
	}

	public void setVariableName(String value) {
		this.variableName = value;
	}


	public String getFileVariableName() {
		return this.fileVariableName;
	}

	public void setFileVariableName(String value) {
		this.fileVariableName = value;
	}


	/**
	 * The host starts as the empty string, so it stays empty until a caller sets one.
	 */
	public String getHost() {
		return this.host;
	}

	public void setHost(String value) {
		this.host = value;
	}


	public String getSOAPAction() {
		return this.soapAction;
	}

	public void setSOAPAction(String value) {
		this.soapAction = value;
	}


	public String getIDVariableName() {
		return this.idVariableName;
	}

	public void setIDVariableName(String value) {
		this.idVariableName = value;
	}


	/**
	 * The id value starts empty, like the host.
	 */
	public String getIDValue() {
		return this.idValue;
	}

	public void setIDValue(String value) {
		this.idValue = value;
	}


	/**
	 * Returns the namespace last set, or the fixed default on the field below.
	 */
	public String getXMLNameSpace() {
		return this.xmlNameSpace;
	}

	public void setXMLNameSpace(String value) {
		this.xmlNameSpace = value;
	}


	public String getWebServicePath() {
		return this.webServicePath;
	}

	public void setWebServicePath(String value) {
		this.webServicePath = value;
	}



    /**
     * Field defaults are set when an instance is built, so both constructors start from the same
     * values.
     */
    private String httpEngineName = "SOAP Hyper Text Transfer Protocol Engine";

    // default:  setImage
	private String methodName = "setImage";

    // default:  image
	private String variableName = "image";

    // default:  fileName
    private String fileVariableName = "fileName";

    // default is empty
	private String host = "";

     // default is es_soap
	private String soapAction = "es_soap";

     // default is id
	private String idVariableName = "id";

     // default is empty
	private String idValue = "";

	private String xmlNameSpace = "http://storage.webservice.vendor.example";

    // default /axis/services/StorageWebService
	private String webServicePath = "/axis/services/StorageWebService";

}
