/*
 * Wraps an ActiveThread in a TimedThreadHolder, handing the parent the underlying thread and a
 * start time, and caches an elapsed-time estimate that changes only when refreshTimeEstimate runs,
 * which setting the active thread also does. equals widens the parent's comparison so a holder
 * also matches a byte array compared against the thread's GUID. toString builds a one-line
 * description from the thread's address, login, source URL, remote engine, method name and the
 * cached estimate.
 */
package com.brivolor.engine;

import com.brivolor.data.ByteArrayValue;

/**
 * A ThreadHolder for keeping track of what Threads a ActiveThread is using.
 *
 */
    
public class ActiveTimedThreadHolder extends TimedThreadHolder {
                
    public ActiveTimedThreadHolder(ActiveThread _thread) {
        // Uses the current clock as the start, so the first estimate is close to zero.
        this(_thread, System.currentTimeMillis());                        
    }
    
    
    public ActiveTimedThreadHolder(ActiveThread _thread, long _startTime) {
        // _thread must not be null, since getThread is called on it before anything else.
        super(_thread.getThread(), _startTime);     
        setActiveThread(_thread);        
    }
            
    public void setActiveThread(ActiveThread _thread) {
        this.thread = _thread;
        // Each new thread resets the estimate to the time elapsed since the start time.
        refreshTimeEstimate();
    }
    
    public boolean getIncludeStackTrace() {
        return this.includeStackTrace;
    }
    
    public void setIncludeStackTrace(boolean value) {
        this.includeStackTrace = value;
    }
    
        
    public ActiveThread getActiveThread() {
        return this.thread;
    }
        
    public void refreshTimeEstimate() {
        // Snapshot only: start 1000 and now 1250 give 250, kept until the next refresh.
        this.timeEstimate = System.currentTimeMillis()-super.getStartTime();
    }
    
    public long getTimeEstimate() {
        return this.timeEstimate;
    }
    
    public boolean equals(Object obj) {
        
        boolean superEq = super.equals(obj);
        // A match by the parent's rules wins without looking at the GUID.
        if(superEq) {return true;}
        
        // Arrays are wrapped in ByteArrayValue for comparison, because a byte array's own equals
        // is identity only.
        if(obj instanceof byte[]) {
            if(this.thread != null) {            
                byte[] b1 = (byte[])obj;
                byte[] b2 = this.thread.getGUID();
                if(b2 != null) {
                    ByteArrayValue bv1 = new ByteArrayValue(null, b1);
                    ByteArrayValue bv2 = new ByteArrayValue(null, b2);
                    return bv1.equals(bv2);        
                }
            }
        }
        
        // Any other object, a missing thread or a missing GUID gives false.
        return false;   
    }
    
    
    public String toString() {
                    
        ActiveTimedThreadHolder th = this;
        
        if(th == null || th.getActiveThread() == null) {
            return "NULL";
        } else {
            StringBuffer val = new StringBuffer();
            
            
            String ipAddress = this.thread.getRemoteIPAddress();
            String loginId = this.thread.getLoginId();
            
            // Address A with login L gives "A (L)->", while login L alone gives "(L)" with no
            // arrow.
            if(ipAddress != null) {
                val.append(ipAddress);
                                
                if(loginId != null) {                    
                    val.append(" (");
                    val.append(loginId);
                    val.append(")");                    
                }                
                                
                val.append("->");   
                   
            } else if(loginId != null) {
                val.append("(");
                val.append(loginId);
                val.append(")");
            } 
            
            String sourceURL = this.thread.getSourceURL();
            
            if(sourceURL != null) {
                
                val.append(sourceURL);
                val.append(": ");
            }
            
            String remoteEngineName = this.thread.getRemoteEngine();
            // Missing engine and method names get fixed text, so the engine-(method) part always
            // appears.
            if(remoteEngineName == null) {
                remoteEngineName = "Unknown Remote Engine";
            }
            val.append(remoteEngineName);
            
            val.append("-");
            
            String methodName = this.thread.getMethodName();
            if(methodName == null) {
                methodName = "Unknown Method";
            }
            
            val.append("("); val.append(methodName); val.append(")");
                                                                        
            // Shows the cached estimate rather than the current clock, so the time is as of the
            // last refresh.
            String time = String.valueOf(this.getTimeEstimate());
  
            // Full example: "A (L)->S: E-(m) ~ 250 ms".
            val.append(" ~ "); val.append(time); val.append(" ms"); 
            
            return val.toString();
            
        }     
    }
            
    private ActiveThread thread = null;
    private long timeEstimate = 0L;
    /**
     * Only stored and returned here.
     */
    private boolean includeStackTrace = false;
}
