/*
 * Holds a broadcast message with a timestamp and an expiration timeout, each as a plain field. The
 * setters declare DataResourceException, yet here they only store the value, and the two numbers
 * start at 0.
 */
package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;

public class MessageBroadcast {


	public String getMessage() {
		return this.message;
	}


	public void setMessage(String value) throws DataResourceException {
		this.message = value;
	}


	public long getBroadcastTimestamp() {
		return this.broadcastTimestamp;
	}


	public void setBroadcastTimestamp(long value) throws DataResourceException {
		this.broadcastTimestamp = value;
	}


	public long getExpirationTimeout() {
		return this.expirationTimeout;
	}


	public void setExpirationTimeout(long value) throws DataResourceException {
		this.expirationTimeout = value;
	}


	private String message = null;

	private long broadcastTimestamp = 0;

	private long expirationTimeout = 0;

}
