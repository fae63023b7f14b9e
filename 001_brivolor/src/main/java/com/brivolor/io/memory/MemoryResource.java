/*
 * Stores Serializable objects, wrapped in MemoryResourceItem, under String ids. An id is either
 * given directly, built from an object's hashCode, or built from an (id, type) pair joined by a
 * space. The initializer's isGrowable flag, checked on every call, picks one of two backends. One
 * is a HashMap plus an ArrayList of keys in insertion order, guarded by this instance's monitor;
 * the other is a fixed-bucket LockPoolMap that does its own locking. In the growable backend each
 * item's cacheId is its position in the key list, and every add and remove keeps these positions
 * in step; reads unwrap the items back to the stored objects.
 */
package com.brivolor.io.memory;

import com.brivolor.io.ArrayUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-memory store of serializable objects keyed by String ids.
 * Depending on its initializer it is backed either by a growable map
 * or by a fixed-size <code>LockPoolMap</code>.
 *
 */
public final class MemoryResource implements Serializable
{

    static final long serialVersionUID = 623315909909778259L;

    /**
     * Decides the backend for the whole lifetime of the instance; only the fields of the chosen
     * backend are created, and the others stay null.
     */
    private MemoryResourceInitializer memoryInitializer = null;

    private HashMap growableObjects = null;

    private LockPoolMap objects = null;

    /**
     * Ids in insertion order for the growable backend; for each key k, the item stored under k in
     * growableObjects has a cacheId equal to k's index in this list.
     */
    private ArrayList growableObjectKeys = null;
    
    private MemoryResourceInitializer getMemoryInitializer()
    {
        return memoryInitializer;
    }

    private void setMemoryInitializer(MemoryResourceInitializer _memoryInitializer)
    {
        this.memoryInitializer = _memoryInitializer;
    }


    public MemoryResource()
    {
        this(null);
    }

    /** Create an instance configured by the given initializer; a default one is used when it is null.
     */
    public MemoryResource(MemoryResourceInitializer memoryInitializer)
    {

        // A null initializer falls back to a default MemoryResourceInitializer, whose growable
        // flag and initial size then apply.
        if (memoryInitializer == null)
        {
            memoryInitializer = new MemoryResourceInitializer();
        }
        
        if (memoryInitializer.isGrowable())
        {
            // Here the initial size is only a starting capacity, whereas for LockPoolMap it fixes
            // the bucket count (values below 1 become 1).
            growableObjects = new HashMap(memoryInitializer.getInitialSize());
            growableObjectKeys = new ArrayList(memoryInitializer.getInitialSize());
        }
        else
        {
            objects = new LockPoolMap(memoryInitializer.getInitialSize());
        }
        setMemoryInitializer(memoryInitializer);
    }

    public long getSize()
    {
        if (memoryInitializer.isGrowable())
        {
            synchronized (this)
            {
                return growableObjects.size();
            }
        } else
        {
            return (long) objects.size();
        }
    }

    public String addObject(Serializable object) throws NullPointerException
    {
        if (object == null)
        {
            throw new NullPointerException();
        }
        // Example: an object whose hashCode is 42 is stored under "42". Distinct objects with
        // equal hash codes therefore share one id, and the later add replaces the earlier one.
        String id = String.valueOf(object.hashCode());
        return addObject(id, object);
    }

    /*
     * Stores objectToAdd under the hash code of object.
     */
    public String addObject(Serializable object, Serializable objectToAdd) throws NullPointerException
    {
        if (object == null)
        {
            throw new NullPointerException();
        }
        String id = String.valueOf(object.hashCode());
        return addObject(id, objectToAdd);
    }


    public String addObject(String id, Serializable object) throws NullPointerException
    {
        if ((object == null) || (id == null))
        {
            throw new NullPointerException();
        }

        MemoryResourceItem mr = new MemoryResourceItem(id, object);

        if (memoryInitializer.isGrowable())
        {
            synchronized (this)
            {
                // Removing any previous entry first keeps ids unique in growableObjectKeys and
                // renumbers the later cacheIds. The re-added item then goes to the end, with
                // cacheId equal to the list size, e.g. 3 when three ids are already held.
                removeObject(id);
                mr.setCacheId(growableObjectKeys.size());
                growableObjectKeys.add(growableObjectKeys.size(), id);
                growableObjects.put(id, mr);
            }
            return id;
        } 
        else
        {
            // LockPoolMap.put returns false when the id already existed. The value is still
            // replaced, but this method then returns null instead of the id.
            if (objects.put(id, mr))
            {
                return id;
            } 
            else
            {
                return null;
            }
        }
    }

    public String addObject(final int id, final int type, Serializable object) throws NullPointerException
    {
        // Composite key: id 5 with type 2 becomes "5 2"; exists, getObject and removeObject build
        // the same format.
        StringBuffer sb = new StringBuffer();
        sb.append(id);
        sb.append(" ");
        sb.append(type);

        return addObject(sb.toString(), object);
    }


    public boolean exists(int id, int type)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(id);
        sb.append(" ");
        sb.append(type);
        return exists(sb.toString());
    }


    public boolean exists(String id)
    {
        if (memoryInitializer.isGrowable())
        {
            synchronized (this)
            {
                // Stored values are always MemoryResourceItem instances, never null, so a null
                // lookup means the id is absent.
                if (growableObjects.get(id) != null)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        else
        {
            if (objects.get(id) == null)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    public boolean exists(Serializable value)
    {
        // Looks up the id derived from hashCode, matching addObject(Serializable). A null value
        // yields a null key, which the growable HashMap reports as absent because addObject never
        // stores a null id.
        Object key = (value != null) ? String.valueOf(value.hashCode()) : null;
        if (memoryInitializer.isGrowable())
        {
            synchronized (this)
            {
                return growableObjects.containsKey(key);
            }
        }
        else
        {
            if (objects.get(key) == null)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    public Object getObject(Serializable obj)
    {
        if (obj != null)
        {
            return getObject(String.valueOf(obj.hashCode()));
        } 
        else
        {

            return null;
        }
    }

    public Object getObject(int id, int type)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(id);
        sb.append(" ");
        sb.append(type);
        return getObject(sb.toString());
    }

    public Object getObject(String id)
    {
        if (memoryInitializer.isGrowable())
        {
            synchronized (this)
            {
                MemoryResourceItem mr = (MemoryResourceItem) growableObjects.get(id);
                if (mr != null)
                {
                    return mr.getObject();
                } 
                else
                {
                    return null;
                }
            }
        } 
        else
        {
            MemoryResourceItem mr = (MemoryResourceItem) objects.get(id);
            if (mr != null)
            {
                return mr.getObject();
            } 
            else
            {
                return null;
            }
        }
    }

    public Object removeObject(Serializable obj)
    {
        if (obj != null)
        {
            return removeObject(String.valueOf(obj.hashCode()));
        } 
        else
        {
            return null;
        }
    }

    public Object removeObject(int index)
    {
        if (memoryInitializer.isGrowable())
        {
            synchronized (this)
            {
                // index is a position in insertion order; ArrayList.get throws
                // IndexOutOfBoundsException when it is out of range.
                Object key = growableObjectKeys.get(index);
                MemoryResourceItem obj = (MemoryResourceItem) growableObjects.get(key);
                growableObjects.remove(key);
                growableObjectKeys.remove(index);
                Object[] objs = growableObjects.values().toArray();
                if (objs != null)
                {
                    MemoryResourceItem mri = null;
                    int oldId = 0;
                    for(int i = 0; i< objs.length; i++)
                    {
                        mri = (MemoryResourceItem) objs[i];
                        oldId = mri.getCacheId();
                        // Items after the removed position shift down by one. Example: ids a, b
                        // and c have cacheIds 0, 1 and 2; removing index 1 leaves a at 0 and moves
                        // c from 2 to 1, matching the shortened key list.
                        if (oldId >= index)
                        {
                            mri.setCacheId(oldId - 1);
                        }
                    }
                }
                if (obj != null)
                {
                    return obj.getObject();
                } 
                else
                {
                    return null;
                }
            }
        }
        else
        {
            // In LockPoolMap mode index counts nodes in bucket order, which does not follow
            // insertion order.
            MemoryResourceItem obj = (MemoryResourceItem) objects.remove(index);
            if (obj != null)
            {
                return obj.getObject();
            }
            else
            {

                return null;
            }
        }
    }

    public Object removeObject(String id)
    {
        if (memoryInitializer.isGrowable())
        {
            synchronized (this)
            {
                MemoryResourceItem mr = (MemoryResourceItem) growableObjects.remove(id);
                if (mr != null)
                {
                    // The item's cacheId gives its key-list position directly, so the list is not
                    // searched; growableObjectKeys.remove(int) removes by position, not by value.
                    int index = mr.getCacheId();
                    growableObjectKeys.remove(index);
                    Object[] objs = growableObjects.values().toArray();
                    if (objs != null)
                    {
                        MemoryResourceItem mri = null;
                        int oldId = 0;
                        for(int i = 0; i< objs.length; i++)
                        {
                            mri = (MemoryResourceItem) objs[i];
                            oldId = mri.getCacheId();
                            if (oldId >= index)
                            {
                                mri.setCacheId(oldId - 1);
                            }
                        }
                    }
                    return mr.getObject();
                } 
                else
                {
                    return null;
                }
            }
        } 
        else
        {
            MemoryResourceItem mr = (MemoryResourceItem) objects.remove(id);
            if (mr != null)
            {
                return mr.getObject();
            } 
            else
            {
                return null;
            }
        }
    }

    public Object removeObject(int id, int type)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(id);
        sb.append(" ");
        sb.append(type);
        return removeObject(sb.toString());
    }

    public Object[] getAll()
    {
        if (memoryInitializer.isGrowable())
        {
            synchronized (this)
            {
                // HashMap.values().toArray() never returns null, so growable mode returns an empty
                // array when nothing is stored, while LockPoolMap mode returns null.
                Object[] vals = growableObjects.values().toArray();

                if (vals != null)
                {
                    for (int i = 0; i < vals.length; i++)
                    {
                        // Each MemoryResourceItem is overwritten in place by the object it wraps.
                        vals[i] = ((MemoryResourceItem) vals[i]).getObject();
                    }
                }
                return vals;
            }
        } 
        else
        {
            Object[] vals = objects.getAll();
            if (vals != null)
            {
                for (int i = 0; i < vals.length; i++)
                {
                    vals[i] = ((MemoryResourceItem) vals[i]).getObject();
                }
            }
            return vals;
        }

    }

    public Object[] getAll(Object[] arrayType)
    {
        if (memoryInitializer.isGrowable())
        {
            synchronized (this)
            {
                Object[] vals = growableObjects.values().toArray();
                if (vals != null)
                {
                    // The array returned by ArrayUtility.changeArraySizeTo for vals.length is
                    // filled with the unwrapped objects.
                    arrayType = (Object[]) ArrayUtility.changeArraySizeTo(arrayType, vals.length);
                    for (int i = 0; i < vals.length; i++)
                    {
                        arrayType[i] = ((MemoryResourceItem) vals[i]).getObject();
                    }
                } // end if
                else
                {
                    arrayType = null;
                }
                return arrayType;
            }
        } 
        else
        {
            Object[] vals = objects.getAll();
            if (vals != null)
            {
                arrayType = (Object[]) ArrayUtility.changeArraySizeTo(arrayType, vals.length);
                for (int i = 0; i < vals.length; i++)
                {
                    arrayType[i] = ((MemoryResourceItem) vals[i]).getObject();
                }
            } // end if
            else
            {
                // An empty LockPoolMap makes its getAll return null, so null is returned here
                // instead of arrayType.
                arrayType = null;
            }
            return arrayType;
        }
    }


    public void removeAll()
    {
        if (memoryInitializer.isGrowable())
        {
            synchronized (this)
            {
                // Both collections are cleared together under the monitor, so the key list and the
                // cacheIds cannot fall out of step.
                growableObjects.clear();
                growableObjectKeys.clear();
            }
        } 
        else
        {
            // LockPoolMap.clear swaps in fresh bucket and lock arrays of the same length, so the
            // bucket count set at construction is kept.
            objects.clear();
        }
    }

}
