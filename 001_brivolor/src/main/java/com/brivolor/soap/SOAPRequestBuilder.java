package com.brivolor.soap;

import com.brivolor.exception.DataResourceException;

import java.util.Vector;

/**
 * Builds a SOAP envelope with the method wrapped in the axis2wrapped prefix and posts it over a
 * raw socket. With closeSocketAfter false, the socket and its streams are kept for later calls.
 */
public class SOAPRequestBuilder {
public String Server = "";
    public String WebServicePath = "";
    public String SoapAction = "";
    public String MethodName = "";
    public String XmlNamespace = "";
    public int Port = 80;
    
    /**
     * ParamNames and ParamData are parallel: index t of one belongs to index t of the other. A
     * null name means the data is appended as raw XML.
     */
    private Vector ParamNames = new Vector();
    private Vector ParamData = new Vector();
    
    //Variables for a persistent socket connection:
    private java.net.Socket sock = null;
    private java.io.PrintWriter output = null;
    private java.io.BufferedReader input = null;

    public SOAPRequestBuilder() {
    }
    
    /**
     * Name and Data go into the envelope verbatim, without escaping.
     */
    public void AddParameter(String Name, String Data) {
        ParamNames.addElement(Name);
        ParamData.addElement(Data);
    }
    
    public void ClearParameters() {
        ParamNames.clear();
        ParamData.clear();
    }
    
    /**
     * The default closes the connection after each request.
     */
    public String sendRequest() throws DataResourceException
    {
        return sendRequest(true);
    }

    //SOAPRequestBuilder.sendRequest - this request sends a SOAP request using the Web Service
    //params that have been passed into the object and the Method Name.
    //It returns a string result.
    public String sendRequest(boolean closeSocketAfter) throws DataResourceException {
        String retval = "";
        java.net.Socket socket = null;

        // The socket read timeout and both elapsed-time checks wait this many seconds.
        int wait_seconds = 30;

        // Serializes requests on this object, since a kept socket, writer and reader are shared
        // between calls.
        synchronized (this) {
            // A kept socket is reused as is, so changing Server or Port takes effect only after it
            // has been dropped.
            if (sock != null) {
                socket = sock;
            } else {
                try {
                    boolean secure = false;
                    String sv = String.valueOf(Port);
                    // SSL is chosen for exactly 443, or for a port of four or more digits ending
                    // in 443, for example 8443 or 10443.
                    if (sv != null && sv.length() > 3) {
                        if (sv.endsWith("443")) {
                            secure = true;
                        }
                    } else {
                        if (Port == 443) {
                            secure = true;
                        }
                    }

                    if (secure) {
                        java.security.Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());

                        javax.net.ssl.SSLSocketFactory factory = (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
                        javax.net.ssl.SSLSocket sslSocket = (javax.net.ssl.SSLSocket) factory.createSocket(Server, Port);
                        javax.net.ssl.SSLParameters sslParams = sslSocket.getSSLParameters();
                        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                        sslSocket.setSSLParameters(sslParams);
                        socket = sslSocket;
                        // Only a persistent request keeps the new socket; otherwise it lives for
                        // this call only.
                        if (!closeSocketAfter) {
                            sock = socket;
                        }
                    } else {
                        socket = new java.net.Socket(Server, Port);

                        if (!closeSocketAfter) {
                            sock = socket;
                        }

                    }

                } catch (Throwable t) {
                    throw new DataResourceException(t.getMessage(), t);
                }

                try {
                    socket.setSoTimeout(wait_seconds * 1000);
                } catch (Throwable t) {
                    throw new DataResourceException(t.getMessage(), t);
                }
            }
            // Build Envelope...
            StringBuilder sbin = new StringBuilder();

            sbin.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            sbin.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
            sbin.append("<SOAP-ENV:Body SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
            sbin.append("<axis2wrapped:" + MethodName + " xmlns:axis2wrapped=\"" + XmlNamespace + "\">");

            for (int t = 0; t < ParamNames.size(); t++) {
                String name = (String) ParamNames.elementAt(t);
                //See if this is a content-only param:

                if (name == null) {

                    String data = (String) ParamData.elementAt(t);

                    //xml
                    sbin.append(data);
                } //Else its a standard param:
                else {
                    String data = (String) ParamData.elementAt(t);
                    sbin.append("<");
                    sbin.append(name);
                    sbin.append(">");
                    sbin.append(data);
                    sbin.append("</");
                    sbin.append(name);
                    sbin.append(">");
                }
            }

            sbin.append("</axis2wrapped:");
            sbin.append(MethodName);
            sbin.append(">");
            sbin.append("</SOAP-ENV:Body>");
            sbin.append("</SOAP-ENV:Envelope>");
            String xml = sbin.toString();

            try {
                // Get the socket's output stream...
                java.io.OutputStream os = socket.getOutputStream();

                boolean autoflush = true;
                java.io.PrintWriter out = null;
                // The writer and reader are cached only when the connection is persistent.
                if (output != null) {
                    out = output;
                } else {
                    out = new java.io.PrintWriter(new java.io.OutputStreamWriter(os, java.nio.charset.StandardCharsets.UTF_8), autoflush);
                    if (!closeSocketAfter) {
                        output = out;
                    }
                }

                long m = 0;

                // Get the socket's input stream to be able to
                // read the response back from the HTTP server:
                java.io.BufferedReader in = null;

                if (input != null) {
                    in = input;
                } else {
                    // One character per byte, so a chunk's size counts characters; the body is
                    // decoded as UTF-8 once read.
                    in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(), java.nio.charset.StandardCharsets.ISO_8859_1));

                    if (!closeSocketAfter) {
                        input = in;
                    }

                }

                String inputLine;
                int lastLength = 0;
                int val = 0;

                //Start HTTP Header generation:
                int length = 0;
                out.println("POST " + WebServicePath + " HTTP/1.1");
                out.println("Host: " + Server + ":" + Port);
                out.println("Content-Type: text/xml; charset=utf-8");
                // The length counts the UTF-8 bytes of the body plus the bytes of the line
                // terminator that println writes after the body.
                length = xml.getBytes(java.nio.charset.StandardCharsets.UTF_8).length
                        + System.lineSeparator().getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
                out.println("Content-Length: " + String.valueOf(length));
                out.println("SOAPAction: \"" + SoapAction + "\"");
                // The Connection header mirrors closeSocketAfter, so the server keeps the
                // connection open exactly when the socket is cached.
                if (closeSocketAfter) {
                    out.println("Connection: Close");
                } else {
                    out.println("Connection: Keep-Alive");
                }
                out.println("");
                out.println(xml);
                out.flush();

                int bufSize = 1000;
                StringBuffer sb = new StringBuffer(bufSize);

                boolean timeout = false;
                m = System.currentTimeMillis();

                int nextBytes = 0;

                boolean done = false;

                int blankReads = 0;
                String lastInputLine = null;

                // Reads the header lines, then the chunk-size line (hex), then the chunked body.
                // The loop body runs to completion only once.
                while (!done) {

                    boolean skip = false;
                    boolean forceRead = false;

                    inputLine = in.readLine();

                    // A null line means the stream ended before a response arrived.
                    if (inputLine == null) {
                        throw new DataResourceException("No bytes available from connection.");
                    }

                    lastLength = inputLine.length();

                    // On a persistent connection the end of the response is not signalled by
                    // close. Two blank lines end it, and a blank line after a Date header is taken
                    // as the point where the chunk size follows.
                    if (!closeSocketAfter) {
                        if (lastLength == 0) {

                            //When using a persistent connection, assume that
                            //  when we receive 2 blank lines, we have
                            //  reached the end of the result.
                            if (++blankReads >= 2) {
                                done = true;
                                break;
                            } else //Force the next read to get the number of bytes...
                            if (blankReads == 1) {
                                if (lastInputLine != null && lastInputLine.toLowerCase().indexOf("date: ") == 0) {
                                    forceRead = true;
                                }
                            }

                        } else //Else see if this is a new result coming in.
                        if (inputLine.toLowerCase().indexOf("HTTP/".toLowerCase()) == 0) {
                            // A new status line resets the blank-line count for the next response.
                            blankReads = 0;
                        }
                    }

                    //See if the next line needs to read the byte length of the next block.
                    if (inputLine.toLowerCase().indexOf("connection: ") >= 0) {
                        //Skip ahead past the remaining headers and get the length:
                        do {
                            inputLine = in.readLine();
                        } while (inputLine != null && inputLine.length() > 0);
                        forceRead = true;
                    }

                    //Check again if its time to go to the next line which
                    //  specifies the number of bytes to expect next.
                    if (forceRead) {

                        //check for the beginning of the next result block.
                        inputLine = in.readLine();
                        try {
                            // A size line that does not parse as hex ends the request with an
                            // error.
                            val = Integer.parseInt(inputLine, 16);
                            nextBytes = val;
                        } catch (Throwable t) {
                            throw new DataResourceException("Unable to read the response size line: " + inputLine, t);
                        }
                    } //Else check for a timeout.
                    else {
                        // Elapsed time is checked only between lines; a single readLine can still
                        // block up to the socket timeout.
                        if (System.currentTimeMillis() - m > (1000 * wait_seconds)) {
                            timeout = true;
                        }

                        //Keep reading header lines.
                        if (!timeout) {
                            lastInputLine = inputLine;
                            continue;
                        }
                    }

                    // A chunk ends when as many bytes as the chunk size have been read. For
                    // example, size line "1F4" = 500 matches after 500 bytes; the line end after
                    // them is skipped before the next size line.
                    if (!timeout && nextBytes > 0) {
                        int count = 0;

                        //Now read the entire data between the current and next block:
                        do {
                            int c = in.read();

                            if (c < 0) {
                                break;
                            }

                            count++;

                            //See if the size of the data matches to assume a full
                            //  block of data has been received.
                            if (count == nextBytes) {
                                count = 0;

                                //Catenate the data.
                                sb.append((char) c);

                                //Check for the next block size.
                                in.readLine();
                                inputLine = in.readLine();

                                if (inputLine == null) {
                                    break;
                                }

                                try {
                                    val = Integer.parseInt(inputLine, 16);
                                    nextBytes = val;
                                    // A zero-size chunk is the terminating chunk and ends the
                                    // body.
                                    if (nextBytes <= 0) {
                                        break;
                                    }
                                } catch (Throwable t) {
                                }
                            }//Else just catenate the data.
                            else {
                                sb.append((char) c);
                            }

                            //Check for a timeout.
                            if (System.currentTimeMillis() - m > (1000 * wait_seconds)) {
                                timeout = true;
                            }

                        } while (!timeout);
                    }

                    // Only the reader of a per-call connection is closed here; a cached reader
                    // stays open.
                    if (closeSocketAfter) {
                        in.close();
                    }
                    break;
                }

                if (!timeout) {
                    //Get the return parameter for the method.
                    String returnparam =  MethodName + "Return";
                    

                    String res = new String(sb.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_8);
                    
                    int end = res.indexOf("</" + returnparam + ">");
                    int start = res.indexOf(returnparam);

                    if (start >= 0) {
                        for (int j = start; j < res.length(); j++) {
                            if (res.charAt(j) == '>') {
                                // Moves start past the end of the opening tag, skipping any
                                // attributes.
                                start = j + 1;
                                break;
                            }
                        }
                    }
                    
                    //See if the response contains a <FaultString>, which would
                    //  indicate that an error has occurred:
                    String reslow = res.toLowerCase();
                    // A fault is detected case-insensitively and is thrown with both the response
                    // and the request envelope.
                    if (reslow.toLowerCase().contains("<faultstring>")) {
                        throw new DataResourceException("An error occurred while calling the web service: '" + res + ".  SOAP envelope: " + xml);
                    }
                    
                    if (start >= 0 && end > 0) {
                        retval = res.substring(start, end);

                    }
                } else {
                    // A timeout produces this string as the result rather than an exception.
                    retval = "Error: response timed out.";
                }
            } catch(ThreadDeath tdd) {
                //The thread has been killed, which evidently means that
                //    this socket is destroyed as well.
                try {
                    if (sock != null) {
                        sock.close();
                    }
                } catch (java.io.IOException ioe) {
                }
                sock = null;
                output = null;
                input = null;
                
                throw tdd;
            }catch (Throwable t) {
                //There was an error, so close this socket:
                try {
                    if (sock != null) {
                        sock.close();
                    }
                } catch (java.io.IOException ioe) {
                }
                sock = null;
                output = null;
                input = null;
                
                throw new DataResourceException(t.getMessage(), t);
            } finally {
                //Make sure we nullify the socket variable if it is closed
                    //  after we're done.
                if (socket != null) {
                    // A per-call socket is always closed, and the cached reference is cleared as
                    // well.
                    if (closeSocketAfter) {
                        try {
                            socket.close();
                        } catch (java.io.IOException ioe) {
                        }
                        sock = null;
                        output = null;
                        input = null;
                    }
                }
            }
        }
     //Return the result:
        return retval;
    }
    
    
}
