/*
 * Tracks an ActiveThread together with its start time and a snapshot of elapsed time. It matches
 * another object either as its superclass does or through the thread's GUID bytes. The snapshot
 * changes only when setActiveThread or refreshTimeEstimate runs. toString reports it along with
 * the thread's remote address, source, engine, method and, on request, a stack summary.
 */
package com.brivolor.engine;

import com.brivolor.data.ByteArrayValue;

public class ActiveTimedThreadHolder extends TimedThreadHolder
{
	private ActiveThread thread=null;
	private long timeEstimate=0;
	private boolean includeStackTrace;
	public ActiveTimedThreadHolder(ActiveThread _thread)
	{
		this(_thread,System.currentTimeMillis());
	}

	public ActiveTimedThreadHolder(ActiveThread _thread,long _startTime)
	{
		// _thread must be non-null, since its Thread is read here; super sets the start time
		// before setActiveThread computes the first estimate.
		super(_thread.getThread(),_startTime);
		this.setActiveThread(_thread);
	}

	public void setActiveThread(ActiveThread _thread){
		this.thread=_thread;
		this.refreshTimeEstimate();
	}
	
	public boolean getIncludeStackTrace(){
		return this.includeStackTrace;
	}
	
	public void setIncludeStackTrace(boolean b){
		this.includeStackTrace=b;
	}
	public ActiveThread getActiveThread(){
		return this.thread;
	}

	public void refreshTimeEstimate(){
		// Elapsed milliseconds since the start, fixed until the next call; e.g. start 1000 and now
		// 1250 gives 250.
		this.timeEstimate=System.currentTimeMillis()-super.getStartTime();
	}
	public long getTimeEstimate(){
		return this.timeEstimate;
	}

	public boolean equals(Object obj)
	{
		boolean superEq=super.equals(obj);

		if(superEq){
			return true;
		}

		// a byte array is compared against the active thread's GUID
		if(obj instanceof byte[]){

			if(this.thread!=null){
				byte b1[]=(byte[]) obj;
				byte b2[]=this.thread.getGUID();

				if(b2!=null){

					// Both arrays are wrapped in ByteArrayValue and compared through its equals; a
					// null thread or null GUID falls through to false.
					ByteArrayValue bv1=new ByteArrayValue(null,b1);
					ByteArrayValue bv2=new ByteArrayValue(null,b2);

					return bv1.equals(bv2);
				}
			}
		}

		return false;
	}

	public String toString()
	{

		ActiveTimedThreadHolder th=this;
		if(th!=null && th.getActiveThread()!=null){

			StringBuffer val=new StringBuffer();

			String ipAddress=th.getActiveThread().getRemoteIPAddress();
			if(ipAddress!=null){
				val.append(ipAddress);
				val.append("->");
			}

			String sourceURL=th.getActiveThread().getSourceURL();
			if(sourceURL!=null){
				val.append(sourceURL);
				val.append(": ");
			}

			String remoteEngineName=th.getActiveThread().getRemoteEngine();
			if(remoteEngineName==null){
				remoteEngineName="Unknown Remote Engine";
			}
			val.append(remoteEngineName);

			val.append("-");
			String methodName=th.getActiveThread().getMethodName();
			if(methodName==null){
				methodName="Unknown Method";
			}

			val.append("(");
			val.append(methodName);
			
			if(this.includeStackTrace) {
				StackTraceElement[] stack = th.getActiveThread().getThread().getStackTrace();
				if(stack!=null && stack.length>0) {
					val.append("-STACK: ");
					// Frames from index 1 onward are listed as method@line, separated by commas,
					// e.g. "-STACK: run@42,loop@17"; frame 0 is left out.
					for(int i=1;i<stack.length;i++) {
						if(i>1) {
							val.append(",");
						}
						val.append(stack[i].getMethodName());
						val.append("@");
						val.append(stack[i].getLineNumber());
					}
				}
			}
			val.append(")");
			
			// The result looks like "ip->url: engine-(method) ~ 250 ms"; the address and URL parts
			// are left out when null, and "NULL" is returned when there is no active thread.
			String time=String.valueOf(th.getTimeEstimate());
			val.append(" ~ ");
			val.append(time);
			val.append(" ms");
			return val.toString();
		}

		return "NULL";
	}
}
