package com.brivolor.engine;

import com.brivolor.io.GUIDUtility;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Describes a thread that serves a call: who made it, from where, to which engine and method, and
 * the streams of the request. It is registered in EngineRegistry while the call runs.
 */
public class ActiveThread
{
	private String loginId = null;
	private String userId = null;
	private String remoteIPAddress = null;
	private Thread thread = null;
	private String sourceURL = null;
	private String originName = null;
	private String remoteEngine = null;
	private String methodName = null;
	private Serializable[] parameters = null;
	private byte[] guid = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	public ActiveThread(String _loginId, String _userId, String _remoteIPAddress, Thread _thread,
						String _sourceURL, String _originName, String _remoteEngine, String _methodName,
						Serializable[] _parameters)
	{
		loginId = _loginId;
		userId = _userId;
		remoteIPAddress = _remoteIPAddress;
		thread = _thread;
		sourceURL = _sourceURL;
		originName = _originName;
		remoteEngine = _remoteEngine;
		methodName = _methodName;
		parameters = _parameters;
	}

	public Thread getThread() { return thread; }

	public String getLoginId() { return loginId; }

	public String getUserId() { return userId; }

	public String getRemoteIPAddress() { return remoteIPAddress; }

	public String getSourceURL() { return sourceURL; }

	public String getRemoteEngine() { return remoteEngine; }

	public String getMethodName() { return methodName; }

	/**
	 * The id of this call, made on first use.
	 */
	public synchronized byte[] getGUID()
	{
		if (guid == null)
			generateGUID();
		return guid;
	}

	public synchronized void generateGUID()
	{
		guid = GUIDUtility.generateGUID();
	}

	public InputStream getInputStream() { return inputStream; }

	public void setInputStream(InputStream value) { inputStream = value; }

	public OutputStream getOutputStream() { return outputStream; }

	public void setOutputStream(OutputStream value) { outputStream = value; }
}
