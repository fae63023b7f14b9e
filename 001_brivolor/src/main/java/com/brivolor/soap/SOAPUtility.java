/*
 * Builds SOAP request text that carries file contents as base64. constructMessage packs every file
 * into one MIME multipart/related message behind an empty SOAP envelope part. constructRPCMessages
 * builds one RPC-style envelope per file, with the content as an element value. Both read files
 * with FileUtility, encode them with Base64Utility and skip null file names. Both also wrap a read
 * failure in DataResourceException, which discards any parts already built.
 */
package com.brivolor.soap;

import com.brivolor.email.Base64Utility;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.FileUtility;

public class SOAPUtility {

	private SOAPUtility() {

	}

	public static String constructMessage(String[] fileNames, String webContext,
			String host, String soapAction) throws DataResourceException {
		int contentLength = 0;

		StringBuffer totalMsg = new StringBuffer();
		StringBuffer content = new StringBuffer();

		// The first part is the root that the outer header's start="<es_soap>" refers to; its
		// envelope has an empty body.
		content.append("--MIME_boundary\n");
		content.append("Content-Type: text/xml; charset=UTF-8\n");
		content.append("Content-Transfer-Encoding: 8bit\n");
		content.append("Content-ID: <es_soap>\n\n");
		content.append("<?xml version='1.0' ?>\n");
		content.append("<SOAP-ENV:Envelope\n");
		content.append("xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">\n");
		content.append("<SOAP-ENV:Body>\n");
		content.append("</SOAP-ENV:Body>\n");
		content.append("</SOAP-ENV:Envelope>\n\n");

		// Null entries are skipped, so there can be fewer file parts than array entries.
		for (int i = 0; i < fileNames.length; i++) {
			if (fileNames[i] != null) {
				content.append("--MIME_boundary\n");
				content.append("Content-Type: ");

				String mimeType = null;

				mimeType = com.brivolor.email.EmailEngine
						.getMimeTypeFromFileName(fileNames[i]);

				content.append(mimeType);

				content.append("\n");

				content.append("Content-Transfer-Encoding: base64\n");

				// Each file part's Content-ID is the file name exactly as given.
				content.append("Content-ID: <");
				content.append(fileNames[i]);
				content.append(">\n\n");

				byte[] fileBytes = null;
				try {
					fileBytes = FileUtility.read(fileNames[i]);
				} catch (java.io.IOException ioe) {
					throw new DataResourceException(ioe.getMessage());
				}

				content.append(Base64Utility.encode(fileBytes));

				content.append("\n");
			}

		}

		content.append("--MIME_boundary");

		String con = content.toString();

		// The length is the character count of the assembled parts. It is taken before the MIME
		// headers are prepended, so it does not include them.
		contentLength = con.length();

		totalMsg.append("MIME-Version: 1.0\n");
		totalMsg.append("Content-Type: Multipart/Related; boundary=MIME_boundary; type=text/xml;\n");
		totalMsg.append("        start=\"<es_soap>\"\n");
		totalMsg.append("Content-Length: ");
		totalMsg.append(contentLength);
		totalMsg.append("\n");

		return totalMsg.toString() + con;
	}

	public static String[] constructRPCMessages(String[] fileNames,
			String host, String method, String variableName,
			String fileNameVariable, String idVariable, String idValue)
			throws DataResourceException {
		// The result has one slot per input name. A null name leaves its slot null, so callers
		// must check each entry.
		String[] msgs = new String[fileNames.length];
		// The originals are kept because the parameter variables are overwritten with expanded
		// values for each file.
		String originalMethod = method, originalHost = host, originalIdVariable = idVariable;
		String originalIdValue = idValue, originalFileNameVariable = fileNameVariable;
		String originalVariableName = variableName;

		for (int i = 0; i < fileNames.length; i++) {
			if (fileNames[i] != null) {
				StringBuffer totalMsg = new StringBuffer();

				String mimeType = null;

				mimeType = com.brivolor.email.EmailEngine
						.getMimeTypeFromFileName(fileNames[i]);

				byte[] fileBytes = null;

				try {
					fileBytes = com.brivolor.io.FileUtility.read(fileNames[i]);
				} catch (java.io.IOException ioe) {
					throw new DataResourceException(ioe.getMessage());
				}

				String val = Base64Utility.encode(fileBytes);

				totalMsg.append("<SOAP-ENV:Envelope\n");
				totalMsg.append("  xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n");
				totalMsg.append("  SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");

				totalMsg.append("        <SOAP-ENV:Body>");

				totalMsg.append("<m:");
				// A null method name falls back to the element name setImage.
				if (originalMethod != null) {
					// The parameters are reassigned with their expanded values inside the loop.
					// Each file expands the original parameter values.
					method = com.brivolor.data.StringValue.expandString(originalMethod);
					totalMsg.append(method);
				} else {
					totalMsg.append("setImage");
				}

				totalMsg.append(" xmlns:m=\"");
				host = com.brivolor.data.StringValue.expandString(originalHost);
				totalMsg.append(host);
				totalMsg.append("\">");

				// The ID element is written only when an ID variable name is given; both its name
				// and its value are expanded again for each file.
				if (originalIdVariable != null && originalIdVariable.length() > 0) {
					totalMsg.append("<");
					idVariable = com.brivolor.data.StringValue.expandString(originalIdVariable);
					totalMsg.append(idVariable);
					totalMsg.append(">");
					idValue = com.brivolor.data.StringValue.expandString(originalIdValue);
					totalMsg.append(idValue);
					totalMsg.append("</");
					totalMsg.append(idVariable);
					totalMsg.append(">");
				}

				// The file name element is written only when its variable name is non-empty.
				if (originalFileNameVariable != null && originalFileNameVariable.length() > 0) {
					totalMsg.append("<");
					fileNameVariable = com.brivolor.data.StringValue.expandString(originalFileNameVariable);
					totalMsg.append(fileNameVariable);
					totalMsg.append(">");
					// The file name is inserted with XML special characters escaped.
					totalMsg.append(escapeXml(fileNames[i]));
					totalMsg.append("</");
					totalMsg.append(fileNameVariable);
					totalMsg.append(">");
				}

				// The content element is always written, and it holds the whole base64 text of the
				// file.
				totalMsg.append("<");
				variableName = com.brivolor.data.StringValue.expandString(originalVariableName);
				totalMsg.append(variableName);
				totalMsg.append(">");
				totalMsg.append(val);
				totalMsg.append("</");
				totalMsg.append(variableName);
				totalMsg.append(">");
				totalMsg.append("</m:");
				//Close with the same element name that was opened.
				totalMsg.append(method != null ? method : "setImage");
				totalMsg.append(">");
				totalMsg.append("</SOAP-ENV:Body>");
				totalMsg.append("</SOAP-ENV:Envelope>");

				msgs[i] = totalMsg.toString();
			}

		}

		return msgs;
	}

	/**
	 * The ampersand is replaced first so the entities made by the later replacements are not
	 * escaped twice. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are,
	 * which element text permits.
	 */
	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
