/*
 * Holds one JDBC connection, and optionally a statement, for the life of a transaction. commit and
 * rollback both unregister the transaction from DispatchTransaction, end it on the connection,
 * return the connection to its pool or close it, and null it. Any later commit or rollback then
 * does nothing.
 */
package com.brivolor.data;

import com.brivolor.exception.DataResourceException;
import com.brivolor.performance.TimerUtility;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/** 
 * A LocalTransaction holds a single JDBC connection for the lifespan of
 * a transaction.  It can commit or roll back the transaction when it is
 * completed, after which the connection is released.
 */
public class LocalTransaction extends DispatchTransaction {	 
	private ConnectionPool connectionPool=null;
	private Connection conn=null;
	private Thread threadUsed=null;
	private Statement statement=null;
	private long creationTime=0;
	
	public LocalTransaction(ConnectionPool _connectionPool, Connection  _conn, Thread _threadUsed){
		this(_connectionPool,_conn,_threadUsed,null);
	}
	
	public LocalTransaction(ConnectionPool _connectionPool, Connection  _conn, Thread _threadUsed, Statement _statement){ 
		rollbackOnGC=true;
		connectionPool=_connectionPool;
		conn=_conn;
		threadUsed=_threadUsed;
		statement=_statement;
		// The creation time is taken from TimerUtility, not the system clock.
		creationTime=TimerUtility.getTime();
	}
	
	public long getCreationTime(){ return creationTime; }
	
	public Thread getThreadUsed(){ return threadUsed; }
	
	
	public void commit()
		throws DataResourceException {
		if (conn!=null){
			// The transaction is unregistered before committing, so a failed commit still leaves
			// it unregistered. The connection is still released in the finally block.
			DispatchTransaction.removeLocalTransaction(this);
			try {
				conn.commit();	
			} catch (SQLException sql){
				throw new DataResourceException(sql.getMessage(),sql);
			} finally {
				if (connectionPool!=null) connectionPool.close(conn);
				else {
					try {
						conn.close();
					} catch (SQLException sql) {
						throw new DataResourceException(sql.getMessage(),sql);
					} finally {
						conn=null;
					}
				}
				conn=null;
			}
		}
	}
	
	public void rollback()
			throws DataResourceException {
		if (conn!=null){
			DispatchTransaction.removeLocalTransaction(this);
			try {
				// Unlike commit, errors while releasing the connection are swallowed, so only the
				// rollback's own failure reaches the caller.
				conn.rollback();
			} catch (SQLException sql){
				throw new DataResourceException(sql.getMessage(),sql);
			} finally {
				/* This is alway closed when rolling back */
				try { 
					if (connectionPool!=null) connectionPool.close(conn);
					else conn.close();
				} catch (Throwable t2){
					
				}
				conn=null;
			}
		}
	}
	
	public void setStatement (Statement value){ statement=value; }
	public Statement getStatement (){ return statement; }
	public Connection getConnection () { return conn; }
	
	public RemoteTransaction makeRemoteTransaction(){
		// The remote form carries only the GUID and the thread, never the connection.
		return new RemoteTransaction(this.getGUID(), this.getThreadUsed());
	}
}
