/*
 * Mime type node that lists the keyword types applying to it. The constructors pass the id through
 * setId, which stamps a non-null Id as MIME_TYPE.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

/**
 * The hierarchy node representation of a mime type.
 *
 */
public class HierarchyMimeType extends HierarchyDistributedObject
{
    private HierarchyKeywordType [] keywordTypes = null;

    public HierarchyMimeType()
    {
        this(null);
    }

    public HierarchyMimeType(Id id)
    {
        this(id, null);
    }

    public HierarchyMimeType(Id id, String name)
    {
        setId(id);
        setName(name);
    }

    public HierarchyKeywordType [] getKeywordTypes()
    {
        return (this.keywordTypes);
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array show
     * through getKeywordTypes.
     */
    public void setKeywordTypes(HierarchyKeywordType [] values)
    {
        this.keywordTypes = values;
    }

    public void setId(Id value)
    {
        super.setId(value);
        if (value != null)
        {
            value.setType(Id.MIME_TYPE);
        }
    }
}
