/*
 * Runs a background thread that scans a log directory, emails the access-log files it finds as
 * attachments through an email engine, and then moves each emailed file into an archive directory.
 * init copies the servlet's init parameters into Properties, resolves the directories, poll
 * interval and email engine, and starts the thread only when an email engine name was given.
 * destroy interrupts that thread, which ends its sleep and so its loop. The request helpers turn a
 * Serializable result into response bytes and pick the content type from the result's runtime
 * type.
 */
package com.brivolor.distributed;

import com.brivolor.data.StringValue;
import com.brivolor.email.Email;
import com.brivolor.email.EmailAttachment;
import com.brivolor.email.EmailEngine;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.SerialUtility;
import com.brivolor.storage.StorageEngine;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet will poll a directory for log files.  If a log file is found
 * it will archive the log file (after sending it via email).
 *
 *
 */
public final class LogServlet extends HttpServlet {

  /**
   * Static lock shared by every instance, so init runs for one servlet instance at a time.
   */
  private static final Object criticalSection = new Object();

  static {
    Engine.log("Initializing LogServlet static block...");
  }

  private StorageEngine se = null;

  /**
   * Holds the thread started by init so destroy can interrupt it; it stays null when no email
   * engine was configured.
   */
  private Thread pollThread = null;

  public void init(ServletConfig config) throws ServletException {
    synchronized(criticalSection) {
      try {
        super.init(config);
        // Copying the init parameters into Properties lets later lookups use getProperty, which
        // returns null for an absent key.
        Properties props = new Properties();
        Enumeration keys = config.getInitParameterNames();
        String key = null;
        while (keys.hasMoreElements()) {
          key = (String) keys.nextElement();
          props.setProperty(key, config.getInitParameter(key));
        }

        final String eeName = props.getProperty("Email Engine");
        final String emailTo = props.getProperty("Email To");
        String dir = props.getProperty("Log Directory");
        // An absent directory parameter falls back to a fixed Windows path; the archive directory
        // default works the same way.
        if (dir == null) {
          dir = "c:\\tomcat\\logs";
        }
        // Final copies are made because the anonymous thread class can only capture final locals.
        final String finalDir = dir;
        String archiveDir = props.getProperty("Log Archive Directory");
        if (archiveDir == null) {
          archiveDir = "c:\\tomcat\\logs\\archive";
        }
        final String finalArchiveDir = archiveDir;
        // The default poll interval is one hour: 1000 ms * 60 * 60 = 3,600,000 ms. A "Poll Time"
        // value is taken as milliseconds; a non-numeric value is swallowed by the empty catch, and
        // zero or a negative number resets to the hour, so "0" gives 3,600,000.
        long pollTime = 1000l * 60 * 60;
        String pt = props.getProperty("Poll Time");
        if (pt != null && pt.length() > 0) {
          try {
            pollTime = new Long(pt).longValue();
            if (pollTime <= 0) pollTime = 1000l * 60 * 60;
          } catch (Throwable t) {}
        }

        EmailEngine ee = null;
        // An engine already registered under the name is reused, otherwise a new one is built;
        // with no name, ee stays null and the thread is never started.
        if (eeName != null && eeName.length() > 0) {
          ee = (EmailEngine) EngineRegistry.getEngine(eeName);
          if (ee == null) {
            ee = new EmailEngine(eeName);
          }
        }
        final EmailEngine finalEe = ee;
        final long finalPollTime = pollTime;
        Engine.log("Log Servlet set to poll '" + finalDir + "' and using Email Engine '" + eeName + "'");
        Thread td = new Thread() {
          public void run() {
            // Loops until the sleep below is interrupted.
            while (true) {
              try {

                File[] fs = FileUtility.getFiles(finalDir);
                if (fs != null) {
                  ArrayList files = new ArrayList();
                  ArrayList fileNames = new ArrayList();
                  boolean send = false;
                  for (int i = 0; i < fs.length; i++) {
                    if (fs[i] != null) {
                      String fn = fs[i].getName();
                      // Only files whose lowercased name contains "localhost_access_log" are
                      // picked, and empty files are skipped; a read failure is logged for that
                      // file alone, so the remaining files are still processed.
                      if (fn != null && fn.toLowerCase().indexOf("localhost_access_log") >= 0) {
                        Engine.log("Log Servlet processing " + fn + ".");
                        try {
                          EmailAttachment ea = new EmailAttachment();
                          byte[] bs = FileUtility.read(fs[i]);
                          if (bs != null && bs.length > 0) {
                            ea.setBytes(bs);
                            ea.setMimeType("text/plain");
                            ea.setName(fs[i].getName());
                            files.add(ea);
                            // files and fileNames grow together, so the files moved later are
                            // exactly the ones attached.
                            fileNames.add(fs[i]);
                            send = true;
                          }
                        } catch (Throwable t) {
                          Engine.log(t);
                        }
                      }
                    }
                  }
                  // send is true only after at least one attachment was added, so no email goes
                  // out when no matching non-empty file is found.
                  if (send) {
                    Email email = new Email();
                    email.setSentFrom("info@acme-systems.example");
                    // Recipients come from the comma-separated "Email To" value; when it is absent
                    // or empty, et stays null and is passed on as null.
                    String[] et = null;
                    if (emailTo != null && emailTo.length() > 0) {
                      et = StringValue.splitIntoSubstrings(emailTo, ",");
                    }
                    if (et != null) {
                      for (int j = 0; j < et.length; j++) {
                        Engine.log("Sending email to " + et[j] + "...");
                      }
                    }
                    email.setSendTo(et);
                    email.setSubject("Acme Systems Access Logs");
                    email.setMessageBody("Acme Systems access logs have been archived and the logs have been attached to this email.");
                    email.setAttachments((EmailAttachment[]) files.toArray(new EmailAttachment[0]));
                    // Files are moved only after sendEmail returns; if it throws, the outer catch
                    // logs the error and the files stay in place to be sent again on the next
                    // poll.
                    finalEe.sendEmail(email);
                    Engine.log("Email to " + Arrays.toString(et) + ".");
                    for (int i = 0; i < fileNames.size(); i++) {
                      File f = (File) fileNames.get(i);
                      try {
                        // The destination keeps the file's own name under the archive directory; a
                        // failed move is logged and the loop goes on with the next file.
                        String destFile = finalArchiveDir + File.separator + f.getName();
                        FileUtility.move(f, destFile);
                        Engine.log(f.getCanonicalPath() + " was moved to " + destFile + ".");
                      } catch (Throwable tt) {
                        Engine.log(tt);
                      }
                    }
                  }
                }

              } catch (Throwable t) {
                // Any failure during a scan is logged, so one bad cycle does not stop the polling
                // thread.
                Engine.log(t);
              }
              try {
                // An interrupt during this sleep, as sent by destroy, lands in the catch and
                // breaks out of the loop, ending the thread.
                Thread.sleep(finalPollTime);
              } catch (Throwable t) {
                break;
              }
            }

          }
        };
        // The thread object is always built, but it is started and kept only when an email engine
        // exists.
        if (finalEe != null) {
          pollThread = td;
          td.start();
        }
      } catch (Throwable ex) {
        // Any setup failure is logged and rethrown as ServletException, so the container sees init
        // fail.
        Engine.log(ex);
        throw new ServletException(ex.getMessage(), ex);
      }
    }
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException {
    Engine.log("Processing LogServlet Get...");
    Engine.log("Finished processing LogServlet Get...");
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException {
    Engine.log("Processing LogServlet Post...");
    Engine.log("Finished processing LogServlet Post...");
  }

  /**
   * Builds one log entry with a line per header: the header name followed by each of its values in
   * quotes.
   */
  private void logRequestHeaders(HttpServletRequest req) {
    Enumeration namesEnum = req.getHeaderNames();
    StringBuffer sb = new StringBuffer();
    sb.append("Headers Found:\n");
    while (namesEnum.hasMoreElements()) {
      String name = (String) namesEnum.nextElement();
      Enumeration headerEnum = req.getHeaders(name);
      sb.append("HeaderName: '");
      sb.append(name);
      sb.append("' Values: ");
      while (headerEnum.hasMoreElements()) {
        sb.append("- '");
        sb.append((String) headerEnum.nextElement());
        sb.append("' ");
      }
      sb.append("\n");
    }
    Engine.log(sb.toString());
  }

  /**
   * Both response branches set status 200, write any bytes through a buffered stream, and then
   * close the buffered and underlying streams, ignoring close failures; a failure while writing is
   * logged and rethrown as ServletException.
   */
  private void processRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException {
    //Get the input from the caller, and the parameters
    ServletOutputStream sos = null;
    BufferedOutputStream bos = null;
    Serializable response = null;
    byte[] bytes = null;
    boolean javaRequest = true;
    Serializable[] parameters = null;
    try {
      String[] names = null;
      String queryString = req.getQueryString();
      Engine.log("RegisterServlet query String: '" + queryString + "'");
      if (queryString != null) {
        javaRequest = false;
        names = getParameterNames(req);
      }
      else {
        javaRequest = false;
        names = getParameterNames(req);
      }

      // In the serialized branch the body is read and deserialized; if that fails, a text message
      // becomes the response.
      if (javaRequest) {
        bytes = ArrayUtility.inputStreamToByteArray(req.getInputStream());
        Object obj = null;
        try {
          obj = SerialUtility.deserialize(bytes);
        }
        catch (Throwable t) {
          response = "RegisterServlet requires serialized Java objects for communication.";
        }
      }
    }
    catch (Throwable ex) {
      Engine.log(ex);
      // The exception itself becomes the response, which createDataStream renders as a stack
      // trace.
      response = ex;
    }
    finally {
      if (javaRequest) {
        res.setStatus(HttpServletResponse.SC_OK);
        try {
          sos = res.getOutputStream();
          bos = new BufferedOutputStream(sos);
          bytes = SerialUtility.serialize(response);
          if (bytes != null) {
            bos.write(bytes, 0, bytes.length);
            bos.flush();
          }
        }
        catch (Throwable t) {
          Engine.log(t);
          throw new ServletException(t.getMessage(), t);
        }
        if (bos != null) {
          try {
            bos.close();
          }
          catch (Throwable t) {}
        }
        if (sos != null) {
          try {
            sos.close();
          }
          catch (Throwable t) {}
        }
      }
      else {
        res.setStatus(HttpServletResponse.SC_OK);
        try {
          // A null response skips conversion, so no content type is set.
          if (response != null) {
            bytes = createDataStream(res, response);
          }

          sos = res.getOutputStream();
          bos = new BufferedOutputStream(sos);

          if (bytes != null) {
            bos.write(bytes, 0, bytes.length);
            bos.flush();
          }
        }
        catch (Throwable t) {
          Engine.log("Error when attempting to send results back to caller:");
          Engine.log(t);
          throw new ServletException(t.getMessage(), t);
        }
        if (bos != null) {
          try {
            bos.close();
          }
          catch (Throwable t) {}
        }
        if (sos != null) {
          try {
            sos.close();
          }
          catch (Throwable t) {}
        }
      }
    }
  }

  /**
   * Prints the full stack trace into memory and returns it as plain text, with the content length
   * set to its byte count.
   */
  private byte[] throwableDataStream(HttpServletResponse res, Throwable value) {
    byte[] bytes = null;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(bos);
    value.printStackTrace(ps);
    bytes = bos.toByteArray();
    res.setContentType("text/plain");
    if (bytes != null) res.setContentLength(bytes.length);
    return bytes;
  }

  private byte[] getByteDataStream(HttpServletResponse res, byte[] value) {
    return getByteDataStream(res, value, null);
  }

  /**
   * Content type and length are set only when a mime type is given; the two-argument overload
   * passes null, so raw byte arrays go out without either header. Errors while setting headers are
   * ignored and the bytes are still returned.
   */
  private byte[] getByteDataStream(HttpServletResponse res, byte[] value, String mimeType) {
    byte[] bytes = null;
    bytes = value;
    try {
      if (mimeType != null) {
        res.setContentType(mimeType);
        if (bytes != null) {
          res.setContentLength(bytes.length);
        }
      }
    }
    catch (Throwable ie) {}
    return bytes;
  }

  /**
   * Picks the rendering by runtime type: a Throwable becomes its stack trace, a String becomes
   * plain text in the platform default charset, and a byte[] passes through unchanged; any other
   * type returns null, so nothing is written.
   */
  private byte[] createDataStream(HttpServletResponse res, Serializable result) throws DataResourceException {
    byte[] bytes = null;
    if (result instanceof Throwable) {
      bytes = throwableDataStream(res, (Throwable) result);
    }
    else if (result instanceof String) {
      bytes = getByteDataStream(res, ((String) result).getBytes(), "text/plain");
    }
    else if (result instanceof byte[]) {
      bytes = getByteDataStream(res, (byte[]) result);
    }
    return bytes;
  }

  /**
   * Starts from an empty array and, for each enumerated name, calls incrementArraySize before
   * writing the name into the last slot; a request with no parameters returns the empty array, and
   * a null element leaves its slot unset.
   */
  private String[] getParameterNames(HttpServletRequest req) {
    Enumeration en = req.getParameterNames();
    String[] result = new String[0];
    if (en != null) {
      while (en.hasMoreElements()) {
        result = (String[]) ArrayUtility.incrementArraySize(result);
        Object obj = en.nextElement();
        if (obj != null) {
          result[result.length - 1] = obj.toString();
        }
      }
    }
    return result;
  }

  private String[] getParameterValues(HttpServletRequest req, String parameterName) {
    return req.getParameterValues(parameterName);
  }

  private String getParameterValue(HttpServletRequest req, String parameterName) {
    return req.getParameter(parameterName);
  }

  public void destroy() {
    super.destroy();
    // This interrupts the polling thread so it ends when the container destroys the servlet.
    if (pollThread != null) {
      pollThread.interrupt();
      // Clearing the field makes a second destroy call skip the interrupt.
      pollThread = null;
    }
  }
}
