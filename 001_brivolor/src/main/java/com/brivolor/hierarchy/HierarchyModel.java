/*
 * Adapts a hierarchy of HierarchyObject nodes to Swing's TreeModel so a JTree can display it,
 * delegating child lookups to the nodes themselves. The displayed root is a
 * HierarchyInternalTreeRoot installed through setRoot, which announces a structure change at once.
 * The Tree given at construction decides which nodes count as top-level items. getPathToRoot
 * relies on that to build the path from the root holder down to a node, and reload sends that path
 * to every registered listener.
 */
package com.brivolor.hierarchy;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A model representation of a heriarchy of objects.
 *
 */
public class HierarchyModel implements TreeModel
{
    protected HierarchyObject rootObject = null;

    protected EventListenerList listenerList =
        new EventListenerList();

    protected Tree tree = null;

    HierarchyModel(Tree value)
    {
        this.tree = value;
    }

    public void addTreeModelListener(TreeModelListener l)
    {
        listenerList.add(javax.swing.event.TreeModelListener.class, l);
    }

    /**
     * Each tree-model query casts its argument to HierarchyObject, so a node of any other type
     * throws ClassCastException.
     */
    public Object getChild(Object parent, int index)
    {
        return (((HierarchyObject)parent).getChild(index));
    }

    public int getChildCount(Object parent)
    {
        return (((HierarchyObject)parent).getChildCount());
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        return (((HierarchyObject)parent).getIndexOfChild(
            (HierarchyObject)child));
    }

    public Object getRoot()
    {
        return (rootObject);
    }

    /**
     * Only a null children array makes a leaf. A node with an empty array is still reported as
     * expandable.
     */
    public boolean isLeaf(Object node)
    {
        HierarchyObject item = (HierarchyObject)node;
        HierarchyObject [] children = item.getChildren();
        if (children != null)
        {
            return (false);
        }
        return (true);
    }

    public void removeTreeModelListener(TreeModelListener l)
    {
        listenerList.remove(javax.swing.event.TreeModelListener.class, l);
    }

    public void valueForPathChanged(TreePath path, Object newValue)
    {
        // not currently as editable tree...
    }

    public void reload()
    {
        reload(this.rootObject);
    }

    /**
     * A null object does nothing. Otherwise listeners are told the structure under that node's
     * path changed, with no child indices or children given.
     */
    public void reload(HierarchyObject object)
    {
        if (object != null)
        {
            fireTreeStructureChanged(this, getPathToRoot(object), null, null);
        }
    }

    protected void fireTreeStructureChanged(Object source, Object [] path,
        int [] childIndices, Object [] children)
    {
        // The list stores class and listener in alternating slots, so stepping back two at a time
        // visits listeners from last added to first. The event is built once, and only if some
        // listener matches.
        Object [] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            if (listeners[i]==javax.swing.event.TreeModelListener.class)
            {
                if(e == null)
                {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
            }
        }
    }

    public HierarchyObject [] getPathToRoot(HierarchyObject aItem)
    {
        HierarchyObject [] pathToRoot =
            getPathToRoot(aItem, 0);
        return (pathToRoot);
    }

    /**
     * Walks upward recursively. Here depth counts the nodes from obj down to the node originally
     * asked for, inclusive. The root item allocates an array one longer than that count, and each
     * caller fills its own slot on the way back.
     */
    protected HierarchyObject [] getPathToRoot(HierarchyObject obj, int depth)
    {
        HierarchyObject [] retNodes = null;

        if (obj == null)
        {
            return (null);
        }

        depth++;

        if (obj == rootObject)
        {
            return (new HierarchyObject[]{rootObject});
        }

        if (tree.isRootItem(obj))
        {
            // the path starts with the rootObject, followed by
            // the real root item; callers fill in the rest
            retNodes = new HierarchyObject [depth +1];
            retNodes[0] = rootObject;
            retNodes[1] = obj;
            return (retNodes);
        }

        // If the parent chain ends in null before reaching a root item, the whole result is null.
        HierarchyObject parentItem = obj.getParent();
        HierarchyObject [] objs =
            getPathToRoot(parentItem, depth);
        if (objs == null)
        {
            return (null);
        }
        // Example: C's parent B is a root item. The call for C passes depth 1, B raises it to 2
        // and returns [root, B, null], and C then writes objs[3-1], giving [root, B, C].
        objs[objs.length-depth] = obj;
        return (objs);
    }

    /**
     * Replaces the displayed root and fires a structure change from it immediately, so attached
     * views rebuild.
     */
    public void setRoot(HierarchyInternalTreeRoot value)
    {
        this.rootObject = value;
        reload(this.rootObject);
    }

}
