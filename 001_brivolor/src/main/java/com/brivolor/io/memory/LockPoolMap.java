/*
 * Keeps key-value pairs in a fixed array of chained buckets, each guarded by its own lock object,
 * so threads working on different buckets don't block each other. The hash method maps a key to a
 * bucket index. The put, get and both remove methods lock that bucket's entry in locks while they
 * walk or edit its Node chain. The element count is kept apart from the buckets, under the map's
 * own monitor. The bucket count is set at construction and stays the same; clear swaps in fresh
 * bucket and lock arrays of the same length.
 */
package com.brivolor.io.memory;

import com.brivolor.io.ArrayUtility;
import com.brivolor.io.SerialObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This is a thread safe HashMap implementation that provides
 * minimal locking on a per bucket basis -- so a thread is never
 * locking it's own work; only it's actual bucket.
 *
 */
public final class LockPoolMap implements Serializable
{

    static final long serialVersionUID = 8652493108351189228L;

    /**
     * Number of stored nodes; it is changed and read only under this map's monitor, not under the
     * bucket locks.
     */
    private int size = 0;

    /**
     * Heads of the per-bucket singly linked Node chains; the length of this array is the bucket
     * count used by hash.
     */
    private Node[] buckets = null;

    /**
     * One lock object per bucket, with the same length as buckets, so locks[i] guards buckets[i];
     * it is filled with SerialObject instances.
     */
    private Serializable[] locks = null;

    /** Constructor
     * @param size the number of buckets of this map
     */
    public LockPoolMap(final int size)
    {
        super();
        // A zero or negative bucket count becomes 1, which keeps the modulo in hash from dividing
        // by zero.
        int realSize = (size > 0) ? size : 1;
        buckets = new Node[realSize];
        locks = new Serializable[realSize];
        for (int i = 0; i < realSize; i++)
        {
            locks[i] = new SerialObject();
        }
    }

    public LockPoolMap()
    {
        this(16);
    }

    //-- Entry Object

    private final static class Node implements Serializable
    {

        /** Constructor
         */
        public Node(Object key)
        {
            super();
            this.key = key;
        }

        public final Object key;
        public Object value;
        public Node next;

    }
    
    private final int hash(Object key)
    {
        // Example: with 16 buckets, hashCode -37 gives -37 % 16 = -5, which is flipped to bucket
        // 5. The remainder's magnitude is always below buckets.length, so the result lies in
        // 0..length-1. A null key throws NullPointerException here.
        int hash = key.hashCode() % buckets.length;
        return hash < 0 ? (hash *= -1) : hash;
    }


    /** Put something into the hash map.
     * @param key Key of the value
     * @param value Value to add
     * @return boolean true if successfully added, false if the key already existed and its value was replaced.
     */
    public boolean put(final Object key, final Object value)
    {
        
        int hash = hash(key);
        synchronized(locks[hash])
        {
            // The chain is searched for an equal key first, so each key is stored at most once;
            // for an existing key only the value is swapped and size stays the same.
            Node m = buckets[hash];
            while (m != null)
            {
                if (m.key.equals(key))
                {
                    m.value = value;
                    return false;
                }
                m = m.next;
            }
            m = new Node(key);
            m.value = value;
            // New nodes are pushed onto the head of the chain.
            m.next = buckets[hash];
            buckets[hash] = m;
            // size is shared by all buckets, so it is changed under the map's monitor rather than
            // under the bucket lock.
            synchronized (this)
            {
                size++;
            }
            return true;
        }
    }

    public Object[] getAll()
    {
        Object obj = null;

        ArrayList al = new ArrayList();
        // Collect the value of every node.

        for (int i = 0; i < buckets.length; i++)
        {
            // Each bucket is locked only while its own chain is copied, so the result is not one
            // atomic snapshot across all buckets.
            synchronized (locks[i])
            {
                Node m = buckets[i];
                while (m != null)
                {
                    al.add(m.value);
                    m = m.next;
                }
            }
        }
        Object[] aa = al.toArray();
        // An empty map yields null rather than a zero-length array; MemoryResource checks for this
        // null.
        if (aa != null && aa.length <= 0)
        {
            aa = null;
        }
        return aa;
    }

    public Object[] getAll(Object[] arrayType)
    {
        Object[] obs = getAll();
        if (arrayType == null)
        {
            return obs;
        }
        return (Object[]) ArrayUtility.changeArrayType(obs, arrayType);

    }

    public Object get(Object key)
    {
        int hash = hash(key);

        synchronized (locks[hash])
        {
            Node m = buckets[hash];
            while (m != null)
            {
                if (m.key.equals(key))
                {
                    return m.value;
                } else
                {
                    m = m.next;
                }
            }
            return null;
        }
    }

    public void clear()
    {
        synchronized (this)
        {
            int origSize = buckets.length;
            buckets = new Node[origSize];
            locks = new SerialObject[origSize];
            for (int i = 0; i < origSize; i++)
            {
                locks[i] = new SerialObject();
            }
            size = 0;
        }
    }

    public Object remove(Object key)
    {

        int hash = hash(key);
        synchronized (locks[hash])
        {
            Object value = null;
            Node previousM = null;
            Node m = buckets[hash];
            while (m != null)
            {
                if (m.key.equals(key))
                {
                    value = null;
                    value = m.value;
                    m.value = null;
                    synchronized (this)
                    {
                        size--;
                    }
                    // Unlinking the head node requires updating the bucket slot itself; for any
                    // other node the predecessor is linked past it.
                    if (previousM == null)
                    {
                        buckets[hash] = m.next;
                    }
                    else
                    {
                        previousM.next = m.next;
                    }
                    return value;
                }
                previousM = m;
                m = m.next;
            }
            return null;
        }
    }

    public Object remove(final int index) throws ArrayIndexOutOfBoundsException
    {
        if (index > size)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        // count is a running position across all buckets, in bucket-then-chain order, so index 0
        // is the head of the first non-empty bucket and not the first key inserted.
        int count = 0;

        // Find the node and remove it.

        for (int i = 0; i < buckets.length; i++)
        {
            synchronized (locks[i])
            {
                Node previousM = null;
                Node m = buckets[i];
                while (m != null)
                {
                    if (count == index)
                    {
                        Object value = m.value;
                        // A node is removed only if its value is non-null. Once count passes index
                        // no other node can match, so a null value at the target position ends in
                        // returning null.
                        if (value != null)
                        {
                            m.value = null;
                            synchronized (this)
                            {
                                size--;
                            }
                            if (previousM == null)
                            {
                                buckets[i] = m.next;
                            }
                            else
                            {
                                previousM.next = m.next;
                            }
                            return value;
                        }
                    }
                    previousM = m;
                    m = m.next;
                    count++;
                }
            }
        }
        // Reached when index lies beyond the last node, or when the node at that position held a
        // null value.
        return null;
    }

    public int size()
    {
        synchronized (this)
        {
            return size;
        }
    }
    

}
