package com.brivolor.soap;

import com.brivolor.exception.DataResourceException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Provides utility for SOAP builds.
 *
 */
public class SOAPRequestBuilder {
	public String Server = "";
	public String WebServicePath = "";
	public String SoapAction = "";
	public String MethodName = "";
	public String XmlNamespace = "";
	public int Port = 80;

	private Vector ParamNames = new Vector();
	private Vector ParamData = new Vector();

	/**
	 * Adds a name/value pair of parameters
	 * @param Name
	 * @param Data
	 */
	public void AddParameter(String Name, String Data) {
		ParamNames.addElement(Name);
		ParamData.addElement(Data);
	}

	/**
	 * Sends the web request
	 * @return
	 * @throws DataResourceException 
	 */
	public String sendRequest() 
	throws DataResourceException {
		String retval = "";
		Socket socket = null;

		try {
			if (this.Port == 443) {
				// SSL Required:
				SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
				SSLSocket sslSocket = (SSLSocket) factory.createSocket(this.Server, this.Port);
				SSLParameters sslParams = sslSocket.getSSLParameters();
				sslParams.setEndpointIdentificationAlgorithm("HTTPS");
				sslSocket.setSSLParameters(sslParams);
				socket = sslSocket;

			} else {
				// Not secured:
				socket = new Socket(this.Server, this.Port);
			}
		} catch (Throwable t) {
			throw new DataResourceException (t.getMessage(), t);
		}
		
		// Timeout:
		int wait_seconds = 30;
		try {
			socket.setSoTimeout(wait_seconds * 1000);
		} catch (Throwable t) {
			closeSocket(socket);
			throw new DataResourceException (t.getMessage(), t);
		}

		// Build the XML document:
		StringBuilder sbin = new StringBuilder();
		
		// Use StringBuilder here instead of StringBuffer as this is only local thread 
		// and doesn't need to be synchronized.
		sbin.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sbin.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
		sbin.append("<SOAP-ENV:Body SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
		sbin.append("<axis2wrapped:" + this.MethodName + " xmlns:axis2wrapped=\"" + this.XmlNamespace + "\">");

		// A parameter without a name is appended as raw XML.
		for (int t = 0; t < this.ParamNames.size(); t++) {
			String name = (String)this.ParamNames.elementAt(t);
			
			if (name == null) {
				String data = (String)this.ParamData.elementAt(t);
				sbin.append(data);
			} else {
				String data = (String)this.ParamData.elementAt(t);
				sbin.append("<"); sbin.append(name); sbin.append(">");
				sbin.append(escapeXml(data));
				sbin.append("</"); sbin.append(name); sbin.append(">");
			}
		}

		sbin.append("</axis2wrapped:" + this.MethodName + ">");
		sbin.append("</SOAP-ENV:Body>");
		sbin.append("</SOAP-ENV:Envelope>");
		
		String xml = sbin.toString();
		

		try {
			socket.getOutputStream();
			
			// Head up output:
			boolean autoflush = true;
			PrintWriter out = new PrintWriter(
			new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), autoflush);
			// Get input:
			BufferedReader in = new BufferedReader(
			new InputStreamReader(
			socket.getInputStream())
			);

			// The content length counts one extra byte for the line end after the XML:
			int length = 0;
			// HTTP/1.0, so the server does not send the answer in chunks: it is read as is up to the close.
			out.println("POST " + this.WebServicePath + " HTTP/1.0");
			out.println("Host: " + this.Server + ":" + this.Port);
			out.println("Content-Type: text/xml; charset=utf-8");

			length = xml.getBytes("UTF-8").length + 1;

			out.println("Content-Length: " + String.valueOf(length));
			out.println("SOAPAction: \"" + this.SoapAction + "\"");
			out.println("Connection: Close");
			out.println();
			out.print(xml + "\n");
			out.flush();

			// Read the response:
			StringBuffer sb = new StringBuffer(1000);
			String inputLine;
			boolean timeout = false;
			long m = System.currentTimeMillis();

			while ((inputLine = in.readLine()) != null && timeout == false) {
				sb.append(inputLine+"\n");

				if (System.currentTimeMillis() - m > (1000 * wait_seconds)) {
					timeout = true;
				}
			}
			in.close();

			// No timeout?
			if (timeout == false) {
				// Get the innerText of the method return parameter:

				// Parse the response:
				String returnparam = this.MethodName + "Return";
				String res = sb.toString();
				int end = res.indexOf("</" + returnparam + ">");
				int start = res.indexOf(returnparam);

				if (start >= 0) {
					// skip past the end of the opening tag
					for (int j = start; j < res.length(); j++) {
						if (res.charAt(j) == '>') {
							start = j+1;
							break;
						}
					}
				}

				// error?
				if (res.toLowerCase().contains("<faultstring>")) {
					throw new DataResourceException ("An error occurred while calling the web service: '" + res + ".  SOAP envelope: " + xml);
				}

				if (start >= 0 && end > 0) {
					retval = res.substring(start, end);
				}
			} else {
				retval = "Error: response timed out.";
			}

			socket.close();

		} catch (Throwable t) {
			closeSocket(socket);
			throw new DataResourceException (t.getMessage(), t);
		}

		return retval;
	}

	private static void closeSocket(Socket socket) {
		try {
			socket.close();
		} catch (Throwable t) {
			// ignore
		}
	}

	private static String escapeXml(String s) {
		if (s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
