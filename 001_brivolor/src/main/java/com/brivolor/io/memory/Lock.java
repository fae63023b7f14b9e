package com.brivolor.io.memory;

import java.io.Serializable;
import java.util.ArrayList;

/**
 The Lock class provides a simple mutex lock, controlled
 by any java object.  A designated timeout marks the time
 after the acquired lock becomes automatically invalid.
 */

public final class Lock extends Thread {

   public static final int DEFAULT_TIMEOUT = (1000 * 60 * 5); // 5 Minutes.
   public static final int DEFAULT_SLEEP_TIME = 1000; // 1 Second.

   //------------------------Member Variables-------------------------
   private int timeoutValue = 0;
   private MemoryResource cache = null;
   private ArrayList lockedObjectTimes = null;

   //------------------------Constructors-------------------------
   public Lock() {
      this(DEFAULT_TIMEOUT);
   }

   public Lock(int timeout) {
      cache = new MemoryResource();
      lockedObjectTimes = new ArrayList();
      setTimeout(timeout);
      setDaemon(true);
   }

   //------------------------Methods-------------------------
   /**
    Sets the timeout of this Lock object.
    @param value Timeout value.
    */
   public void setTimeout(int value) {
      timeoutValue = value;
   }

   /**
    Gets the timeout of this Lock object.
    @return Timeout value.
    */
   public int getTimeout() {
      return timeoutValue;
   }

   /**
    Method controlled by Thread interface so that the internal
    timeout list can be checked every second.
    */
   public void run() {
      int i = 0;
      LockItem li = null;
      while(true) {
         synchronized(this) {
            for(i = 0;i < lockedObjectTimes.size();i++) {
               li = (LockItem)lockedObjectTimes.get(i);
               if(li.isDone() || System.currentTimeMillis() - li.getStartTime() >= timeoutValue) {
                  lockedObjectTimes.remove(i);
                  // Decrement i since an item in the array was just removed.
                  i--;
                  if(!li.isDone())
                     cache.removeObject(li.getItem());
               }
            }
         }
         try {
            Thread.sleep(DEFAULT_SLEEP_TIME);
         } catch(Throwable t) {
         }
      }
   }

   /**
    Attempts to acquire a lock for this object, held by the identified
    source.
    @param source The source taking the lock.
    @param id the unique resource id.
    @return lock was acquired successfully.
    */
   public boolean getLock(Serializable source, String id) {
      synchronized(this) {
         LockItem li;
         Object obj = cache.getObject(id);
         if(obj == null) {
            li = new LockItem(source, id, System.currentTimeMillis());
            cache.addObject(id, li);
            lockedObjectTimes.add(li);
            return true;
         } else {
            li = (LockItem)obj;
            if(source.equals(li.getSource())) {
               li.setStartTime(System.currentTimeMillis());
               li.setDone(false);
               return true;
            }
         }
         return false;
      }
   }

   /**
    Releases the lock held on the specified id.
    @param id the unique resource id.
    */
   public void removeLock(String id) {
      synchronized(this) {
         LockItem li = (LockItem)cache.removeObject(id);
         if(li != null)
            li.setDone(true);
      }
   }
}
