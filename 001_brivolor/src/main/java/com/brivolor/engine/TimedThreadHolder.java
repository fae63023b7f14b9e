/*
 * Pairs a thread with a start time, which defaults to the current clock in milliseconds; only the
 * time survives serialization, because the thread field is transient.
 */
package com.brivolor.engine;

import java.io.Serializable;

/**
* Used for holding thread objects and their corresponding start time.
*
*/
public class TimedThreadHolder implements Serializable {

  private long startTime = 0;
  /**
   * After deserialization this is null, so equality falls back to identity and the holder equals
   * no other holder.
   */
  private transient Thread thread = null;
  
  
  public TimedThreadHolder(Thread _thread) {
    this(_thread, System.currentTimeMillis());
  }

  
  public TimedThreadHolder(Thread _thread, long _startTime) {
    this.setThread(_thread);
    this.thread = _thread;
    this.startTime = _startTime;
  }

  
  public void setStartTime(long _startTime) {
    this.startTime = _startTime;
  }
  
  
  public long getStartTime() {
    return this.startTime;
  }
  
  
  public void setThread(Thread _thread) {
    this.thread = _thread;
  }
  
  
  public Thread getThread() {
    return this.thread;
  }
  
  
  /**
   * Consistent with equals: the held thread's hash code, or the identity hash with a null thread.
   */
  public int hashCode() {
    return (thread == null) ? super.hashCode() : thread.hashCode();
  }
  
  
  /**
   * Equality depends only on the thread, not the start time, so two holders of one thread with
   * different start times are equal, and a Thread equal to the held one also matches.
   */
  public boolean equals(Object obj) {
    if(obj == (Object)this)
      return true;
    
    if(obj instanceof Thread) {
      if(obj.equals((Object)thread))
        return true;
    }
    else if(obj instanceof TimedThreadHolder) {
      if(this.thread == null)
        return false;
      else if(this.thread.equals((Object)(((TimedThreadHolder)obj).getThread()))) {
        return true;
      }
    }
    
    return false;
  }
  
}
