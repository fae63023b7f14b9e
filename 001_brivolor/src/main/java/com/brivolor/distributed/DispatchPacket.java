package com.brivolor.distributed;

import com.brivolor.data.DispatchTransaction;
import com.brivolor.data.Id;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.ArrayUtility;

import java.io.Serializable;

public final class DispatchPacket implements java.io.Serializable {
    static final long serialVersionUID = -8454371523667847388L;

        /** 
         * transient because it won't make it over the network.
         */
	private transient DistributedEngine callingEngine = null;
                
	private String	methodName = null;
	private Serializable[]	arguments = null;
	private Serializable[] results = null;    
	private DispatchTransaction[] transactions = null;
	private String[] callNetworkEngineNames = null;
	private String[] callNetworkEngineGUIDS = null;
	private String[] callEngineNames = null;
	private String[] callEngineGUIDS = null;
	private DataResourceException[] callExceptions = null;
	private DispatchType dispatchType = null;
	private Id objectId = null;

    /**
     * DispatchPacket constructor
     */
    public DispatchPacket() {
		this.dispatchType = DispatchType.GET;
	}

	/**
	 * Return the engine that is making this call.
	 * Not transported over the network.
	 *
	 * @access public
	 * @return DistributedEngine The calling engine
	 */
    public DistributedEngine getCallingEngine()
    {
        return callingEngine;
    }


    /**
     * Sets the callingEngine for this packet.<br><br>
     *
     * @access public
     * @param value A DistributedEngine
     *
     */
    public void setCallingEngine(DistributedEngine value)
    {
        this.callingEngine = value;
    }

    /**
     * Return the name of the method on the <code>DistributedEngine</code>
     * that we want to call.
     *
     * @access public
     * @return String The method name
     *
     */

    public String getMethodName()
    {
        return methodName;
    }


    /**
     * Set the name of the method on the <code>DistributedEngine</code>
     * that we want to call.
     *
     * @access public
	 * @param value The name of the method
     *
     */
    public void setMethodName(String value)
    {
        this.methodName = value;
    }


	/**
	 * Return an array of arguments to be passed to the method
	 * signified by the <code>getMethodName</code> method.<br><br>
	 *
	 * @access public
	 * @return arguments  An array of arguments
	 *
	 */
	public Serializable[] getArguments()
	{
		return arguments;
	}

	/**
	 * Set the arguments to be passed to the method
	 * signified by the <code>getMethodName</code> method.
	 * The arguments must be <code>Serializable</code> because
	 * they will have to be transported over the network.<br><br>
	 *
	 * @access public
	 * @param values An array of arguments
	 *
	 */
	public void setArguments(Serializable[] values)
	{
		this.arguments = values;
	}

	/**
	 * An array of exceptions that may have occurred.
	 * This array gets filled in as the <code>DispatchPacket</code>
	 * winds it's way down the chain of <code>ClientProtocolEngineInterface</code>
	 * instances.
	 *
	 * @access public
	 * @return DataResourceException[] An array of <code>DataResourceException</code>
	 *
	 * @see DataResourceException
	 */
	public DataResourceException[] getCallExceptions()
	{
		return callExceptions;
	}

	/**
	 * An array of exceptions that may have occurred.
	 * This array gets filled in as the <code>DispatchPacket</code>
	 * winds it's way down the chain of <code>ClientProtocolEngineInterface</code>
	 * instances.
	 *
	 * @access public
	 * @param values An array of <code>DataResourceException</code>
	 *
	 * @see DataResourceException
	 */
	public void setCallExceptions(DataResourceException[] values)
	{
		this.callExceptions = values;
	}

	/**
	 * An enumeration of the high-level types of functions
	 * being requested.
	 *
	 * @access public
	 * @return DispatchType
	 *
	 * @see DispatchType
	 */
	public DispatchType getDispatchType()
	{
		return dispatchType;
	}

	/**
	 * An enumeration of the high-level types of functions
	 * being requested.
	 *
	 * @access public
	 * @param value The <code>DispatchType</code>
	 *
	 * @see DispatchType
	 */
	public void setDispatchType(DispatchType value)
	{
		this.dispatchType = value;
	}


	/**
	 * Set the object we are interested in (when performing GET or SAVE).
	 *
	 * @access public
	 * @param value The <code>Id</code> of the object
	 *
	 */
    public void setObjectId(Id value) {
		this.objectId = value;
	}


	/**
	 * Get the object we are interested in (when performing GET or SAVE).
	 *
	 * @access public
	 * @return Id The <code>Id</code> 
	 *
	 */
    public Id getObjectId() {
		return objectId;
	}

	/**
     * Adds an exception to the list of exceptions.
	 *
	 * @access public
     * @param dre The DataResourceException
	 *
	 */
	public void appendCallException(DataResourceException dre)
	{
		if (callExceptions == null)
			callExceptions = new DataResourceException[1];
		else
			callExceptions = (DataResourceException[])ArrayUtility.incrementArraySize(callExceptions);
		callExceptions[callExceptions.length - 1] = dre;
	}


	/**
     * Adds a <code>NetworkEngine</code> to the list of call engines.
	 *
	 * @access public
     * @param ne The NetworkEngine
	 *
	 */
	public void appendCallNetworkEngine(NetworkEngine ne)
	{
		if (ne != null)
		{
			if (callNetworkEngineNames == null)
				callNetworkEngineNames = new String[1];
			else
				callNetworkEngineNames = (String[])ArrayUtility.incrementArraySize(callNetworkEngineNames);

			if (callNetworkEngineGUIDS == null)
				callNetworkEngineGUIDS = new String[1];
			else
				callNetworkEngineGUIDS = (String[])ArrayUtility.incrementArraySize(callNetworkEngineGUIDS);

			callNetworkEngineNames[callNetworkEngineNames.length - 1] = ne.getName();
			callNetworkEngineGUIDS[callNetworkEngineGUIDS.length - 1] = ne.getGUID();
		}
	}

    /**
     * Return the name of the most recently added call engine.
     * 
     * @access public
     * @return String The name of the last engine to make this call, or null if there is none.
     */
    public String getCallEngine()
    {
        if (this.callEngineNames == null || this.callEngineNames.length <= 0)
        {
            return null;
        }

        String currentEngineName = this.callEngineNames[this.callEngineNames.length - 1];

        return (currentEngineName);
    }

	/**
     * Adds a <code>DistributedEngine</code> instance to the packet's 
     * list of engines that will be called to fulfill the client request.
	 *
	 * @access public
     * @param ne The DistributedEngine
	 *
	 */
	public void appendCallEngine(DistributedEngine ne)
	{
		if (ne != null)
		{
			if (callEngineNames == null)
				callEngineNames = new String[1];
			else
				callEngineNames = (String[])ArrayUtility.incrementArraySize(callEngineNames);

			if (callEngineGUIDS == null)
				callEngineGUIDS = new String[1];
			else
				callEngineGUIDS = (String[])ArrayUtility.incrementArraySize(callEngineGUIDS);

			callEngineNames[callEngineNames.length - 1] = ne.getName();
			callEngineGUIDS[callEngineGUIDS.length - 1] = ne.getGUID();
		}
    }

    /**
     * Removes the first <code>DistributedEngine</code> with the given name (ignoring case)
     * from the list of <code>DistributedEngine</code> instances that will be used to
     * fulfill this client request.
     *
     * @access public
     * @param name
     *            The engine to remove.
     */
    public void removeCallEngine(String name)
    {
        if (name == null || this.callEngineNames == null || this.callEngineNames.length <= 0)
        {
            return;
        }

        for (int i = 0; i < this.callEngineNames.length; i ++)
        {
            if (this.callEngineNames[i] != null && this.callEngineNames[i].equalsIgnoreCase(name))
            {
                this.callEngineNames = (String[])ArrayUtility.removeFromArray(this.callEngineNames, i);
                this.callEngineGUIDS = (String[])ArrayUtility.removeFromArray(this.callEngineGUIDS, i);

                return;
            }
        }
    }

	/**
     * Adds a DistributedEngine to the list of call engines.
	 *
	 * @access public
     * @param name
     *            The name
     *            of the engine
     * @param guid
     *            The guid
     *            of the engine
	 *
	 */
	public void appendCallEngine(String name, String guid)
	{
		if (name != null)
		{
			if (callEngineNames == null)
				callEngineNames = new String[1];
			else
				callEngineNames = (String[])ArrayUtility.incrementArraySize(callEngineNames);

			if (callEngineGUIDS == null)
				callEngineGUIDS = new String[1];
			else
				callEngineGUIDS = (String[])ArrayUtility.incrementArraySize(callEngineGUIDS);

			callEngineNames[callEngineNames.length - 1] = name;
			callEngineGUIDS[callEngineGUIDS.length - 1] = guid;
		}
	}


	/**
     * Answers the question: Has this packet been going through this <code>NetworkEngine</code>
     * instance already? (Prevent infinite loops).
	 *
	 * 
	 * @access public
	 * @return boolean
     * @param guid of the engine
	 *
	 */
	public boolean doesNetworkEngineGuidExist(String guid)
	{
		if (callNetworkEngineGUIDS != null)
		{
			for (int i = 0; i < callNetworkEngineGUIDS.length; i ++)
				if (callNetworkEngineGUIDS[i] != null && callNetworkEngineGUIDS[i].equalsIgnoreCase(guid))
					return true;
		}
		return false;
	}


	/**
	 * Return an array of objects constituting the results of the
	 * method call.  Generally, you will only want to look at the
	 * first member of this array.<br><br>
	 *
	 * @access public
	 * @return Serializable[] The results of the method call
	 *
	 */
	public Serializable[] getResults()
	{
		return results;
	}

	/**
	 * Set an array of objects constituting the results of the
	 * method call.  Generally, only the first member of this array
     * is looked at.<br><br>
	 *
	 * @access public
	 * @param values The array
     * 
	 */
    public void setResults(Serializable[] values)
	{
		this.results = values;
	}

	/**
	 * Safely adds a serializable object to the results.<br><br>
	 *
	 * @access public
     * @param result The object we want to append to existing results.
	 *
	 */
    public void appendResults(Serializable result)
	{
		if (results == null)
			results = new Serializable[1];
		else
			results = (Serializable[])ArrayUtility.incrementArraySize(results);

		results[results.length - 1] = result;
	}



	/**
	 * Return a list of the <code>DispatchTransaction</code> instances.
	 *
	 * @access public
	 * @return DispatchTransaction[] The list of transactions
	 *
	 * @see DispatchTransaction
	 */
	public DispatchTransaction[] getTransactions()
	{
		return transactions;
	}

	/**
	 * Sets the list of <code>DispatchTransaction</code> instances.
	 *
	 *
	 * @access public
	 * @param values An array of <code>DispatchTransaction</code> instances.
	 *
	 * @see DispatchTransaction
	 */
	public void setTransactions(DispatchTransaction[] values)
	{
		this.transactions = values;
	}

	/**
	 * Safely adds a transaction to the list of transactions.<br><br>
	 *
	 * @access public
     * @param transaction The transaction we want to append to existing transactions.
	 *
	 */
    public void appendTransaction(DispatchTransaction transaction)
	{
		if (transactions == null)
			transactions = new DispatchTransaction[1];
		else
			transactions = (DispatchTransaction[])ArrayUtility.incrementArraySize(transactions);

		transactions[transactions.length - 1] = transaction;
	}


}
