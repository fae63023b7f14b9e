package com.brivolor.hierarchy;

/**
 * Event fired by a Tree to its TreeListeners while an item is dragged.
 */
public class TreeDragEvent extends TreeEvent
{
    public TreeDragEvent(Tree source)
    {
        super(source);
    }
}
