package com.brivolor.webservice.storage;

/**
 * The storage web service. Only its default storage engine name is held here, which
 * SynchronizeRecordsEvent reads; the service itself is the remote server RemoteStorageEngine calls.
 */
public class StorageWebService
{
	/**
	 * The storage engine a login without a domain ("domain\login") works in.
	 */
	public static String ES_ENGINE = "Storage Engine";
}
