package com.brivolor.data;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.GUIDUtility;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;

/**
 * A transactional wrapper that can be used with various different databases at the
 * same time.
 */
public abstract class DispatchTransaction implements Serializable {
	
	/**if true when this transaction is garbage collected
	 * a rollback will be attempted.
	 */
	protected boolean rollbackOnGC = false;
	
	private String guid = null;
	
	/**
	 * Maps each thread to itself; only the presence of the key matters, and it marks the thread as
	 * taking part in a distributed transaction.
	 */
	private static HashMap threadsToCommit = new HashMap();
	
	/**
	 * Keyed by Thread in addLocalTransaction but by Connection in registerTransaction, so both
	 * kinds of key live in this one map.
	 */
	private static HashMap localTransactions = new HashMap();
	
	/**
	 * Always read and written while holding the localTransactions lock, never its own, so both
	 * maps change under one monitor.
	 */
	private static HashMap remoteTransactions = new HashMap();
	
	protected void setGUID( String value ) {
		guid = value;
	}
	
	public String getGUID() {
		return guid;
	}
	
	public static void registerDistributedTransaction() throws DataResourceException {
		registerDistributedTransaction( Thread.currentThread() );
	}
	
	public static void registerDistributedTransaction(Thread t ) throws DataResourceException {		
		synchronized( threadsToCommit ) {
			// Registering the same thread again only replaces the entry with itself.
			threadsToCommit.put( t, t );
		}
	}
	
	public static RemoteTransaction getRemoteTransaction() {
		return getRemoteTransaction( Thread.currentThread() );
	}
	
	public static RemoteTransaction getRemoteTransaction( Thread ct ) {
		RemoteTransaction rt = null;
		synchronized( localTransactions ) {
			// Locks localTransactions because that monitor guards remoteTransactions everywhere in
			// this class.
			rt = (RemoteTransaction)remoteTransactions.get( ct );
		}
		return rt;
	}
	
	/**
	 * Gets the local transaction currently associated with this thread.
	 * Big assumption is this: each thread will only have one active
	 * transaction.
	 * @return The local transaction of this thread, or null if there is none.
	 */
	public static LocalTransaction getLocalTransaction() {
		return getLocalTransaction( Thread.currentThread() );
	}
	
	public static LocalTransaction getLocalTransaction( Thread ct ) {
		LocalTransaction lt = null;
		synchronized( localTransactions ) {
			lt = (LocalTransaction)localTransactions.get( ct );			
		}
		return lt;
	}
	
	public static void removeRemoteTransaction( RemoteTransaction rt ) {
		removeRemoteTransaction( rt.getThreadUsed() );
	}
	
	public static void removeRemoteTransaction( Thread td ) {
		synchronized( localTransactions ) {
			remoteTransactions.remove( td );
		}
		synchronized( threadsToCommit ) {
			threadsToCommit.remove( td );
		}
	}
	
	public static void removeLocalTransaction( LocalTransaction lt ) {
		synchronized( localTransactions ) {
			localTransactions.remove( lt.getThreadUsed() );
			localTransactions.values().remove( lt );
		}
	}
	
	public static void removeLocalTransaction( Thread td ) {
		synchronized( localTransactions ) {
			localTransactions.remove( td );			
		}
	}
	
	/**
	 * Adds a local transaction.
	 * @param connectionPool The connection pool to which the transaction is linked.
	 * @param conn The connection of this local transaction.
	 * @param td The thread using this transaction.
	 * @param statement The statement that actually started this whole thing.
	 * @return The local transaction placed into the queue.
	 */
	public static LocalTransaction addLocalTransaction( ConnectionPool connectionPool, Connection conn,
														Thread td, Statement statement ) {
		synchronized( localTransactions ) {
			LocalTransaction lt = null;
			// An existing transaction for the thread is returned as is; the passed pool,
			// connection and statement are then ignored.
			lt = (LocalTransaction)localTransactions.get( td );
			if ( lt == null ) {
				lt = new LocalTransaction( connectionPool, conn, td, statement );
				localTransactions.put( td, lt );
			}
			return lt;
		}
	}
	
	/**
	 * Returns a local transaction for the connection when a distributed
	 * transaction is registered for the current thread; otherwise the
	 * connection is committed.
	 * @param connectionPool A built connection pool so that the local transaction can be
	 * linked to a connection pool if necessary.
	 * @param conn The connection that will be used with the returned local transaction.
	 * @return Either the local transaction already built or a newly created one depending
	 * on wether or not one is already in progress for this thread. Returns null if there
	 * is no transaction in progress.  This must also be remembered to make sure the connection
	 * is valid.
	 * @throws DataResourceException Thrown when committing the connection fails.
	 */
	public static DispatchTransaction registerTransaction(ConnectionPool connectionPool, Connection conn) 
		throws DataResourceException
	{
		return registerTransaction( connectionPool, conn, Thread.currentThread() );
	}
	
	
	/**
	 * 
	 * @param connectionPool A connection pool to which the rollback/commit will take place.
	 * @param conn The connection we're checking on.
	 * @param t The thread used to find out whether a distributed transaction is registered.
	 * @return The local transaction being used when the thread takes part in a
	 * distributed transaction, otherwise null.
	 * @throws DataResourceException Thrown when committing the connection fails.
	 */
	public static DispatchTransaction registerTransaction(ConnectionPool connectionPool, Connection conn,
														  Thread t)
		throws DataResourceException 
	{
		Thread ct = t;
		// Only checked for null; the thread found is not used further.
		Thread td = null;
		boolean distributed = false;
		synchronized( threadsToCommit ) {
			td = (Thread)threadsToCommit.get( ct );
			if ( td != null )
				distributed = true;
		}
		
		if ( distributed ) {
			synchronized( localTransactions ) {
				// Looked up by connection, so reusing a connection on a distributed thread returns
				// the same transaction and keeps its first GUID.
				LocalTransaction lt = (LocalTransaction)localTransactions.get( conn );
				if ( lt == null ) {
					lt = new LocalTransaction( connectionPool, conn, ct );
					String guid = GUIDUtility.generateGUIDString();
					lt.setGUID( guid );
					localTransactions.put( conn, lt );
					
					// One remote transaction per thread, made from the first local transaction
					// registered; later connections on that thread share it.
					RemoteTransaction rt = (RemoteTransaction)remoteTransactions.get( ct );
					if ( rt == null ) {
						rt = lt.makeRemoteTransaction();
						remoteTransactions.put( ct, rt );
					}					
				}			
				return lt;
			}
		} else {
			// No distributed transaction, so commit the connection directly.
			try {
				// Outside a distributed transaction the work is committed at once and null is
				// returned, so callers must treat null as already committed.
				conn.commit();
			} catch ( Throwable t1 ) {
				// Any failure, including errors, is wrapped with its original message and cause.
				throw new DataResourceException( t1.getMessage(), t1 );
			}
		}
		return null;
	}
	
	public abstract void commit() throws DataResourceException;
	
	public abstract void rollback() throws DataResourceException;
	
	/**
	 * If this is a rollback on GC, then we execute this on the
	 * finalize method on finished objects.
	 */
	protected void finalize() {
		// Exceptions are swallowed because one thrown from finalize is ignored by the collector
		// anyway.
		if( rollbackOnGC ) {
			try {
				rollback();
			} catch ( Throwable t ) {}
		}
	}
}
