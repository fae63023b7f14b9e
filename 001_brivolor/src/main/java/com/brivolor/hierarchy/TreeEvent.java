package com.brivolor.hierarchy;

import java.util.EventObject;

/**
 * Event fired by a Tree to its TreeListeners; the source is the Tree.
 */
public class TreeEvent extends EventObject
{
    public TreeEvent(Tree source)
    {
        super(source);
    }
}
