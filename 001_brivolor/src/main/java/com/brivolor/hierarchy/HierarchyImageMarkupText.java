/*
 * Image markup node that carries a free-form text string alongside the identity, name, parent and
 * children it inherits. Each shorter constructor passes null for its missing arguments down to the
 * four-argument one.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

/**
 * A general description of the image markup text.
 *
 */
public class HierarchyImageMarkupText extends HierarchyImageMarkup
{
    private String text = null;

    public HierarchyImageMarkupText()
    {
        this(null);
    }

    public HierarchyImageMarkupText(Id id)
    {
        this(id, null);
    }

    public HierarchyImageMarkupText(Id id, String name)
    {
        this(id, name, null);
    }

    public HierarchyImageMarkupText(Id id, String name, HierarchyObject parent)
    {
        this(id, name, parent, null);
    }

    /**
     * Applies id, name, parent and children through the setters in that order. The text is not set
     * here and stays null until setText is called.
     */
    public HierarchyImageMarkupText(Id id, String name, HierarchyObject parent, 
        HierarchyObject[] children)
    {
        setId(id);
        setName(name);
        setParent(parent);
        setChildren(children);
    }

    public void setId(Id value)
    {
        super.setId(value);
    }

    public String getText()
    {
        return (this.text);
    }

    public void setText(String value)
    {
        this.text = value;
    }
}
