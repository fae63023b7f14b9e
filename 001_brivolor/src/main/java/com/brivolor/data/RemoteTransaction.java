package com.brivolor.data;

import com.brivolor.exception.DataResourceException;

/** 
 * RemoteTransaction
 **/
public class RemoteTransaction
	 extends DispatchTransaction
{

	// the thread currently using this transaction
	private transient Thread threadUsed = null;

	/** our constructor for instantiating a new transaction with our guid **/
	public RemoteTransaction(String guid, Thread _threadUsed)
	{ 
		// Turned off, so this object's rollbackOnGC setting stays false for every instance built
		// here.
		rollbackOnGC = false;
		this.setGUID(guid);
		threadUsed = _threadUsed;
	}
	
	/** gets the active thread using this transaction **/
	public Thread getThreadUsed(){ return threadUsed; }

	/** commits this transaction by removing it from the remote transactions. **/
	public void commit()
		 throws DataResourceException
	{	
		// Commit and rollback behave the same way: both only remove this transaction from the
		// remote transactions.
		DispatchTransaction.removeRemoteTransaction(this);
	}
	
	/** rolls back this transaction by removing it from the remote transactions. **/
	public void rollback()
		 throws DataResourceException
	{	
		DispatchTransaction.removeRemoteTransaction(this);
	}
}
