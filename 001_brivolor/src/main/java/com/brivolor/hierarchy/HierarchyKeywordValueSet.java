/*
 * Groups several keyword values under one node, with the Ids of their keyword type and owning
 * object. Both the name and toString render the array through Arrays.toString, which calls each
 * element's toString. For example, values a and b show as "[a, b]".
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import java.util.Arrays;

/**
 * A hierarchy node representing a key word's set of values.
 *
 */
public class HierarchyKeywordValueSet extends HierarchyDistributedObject
{
    private HierarchyKeywordValue [] values = null;
    private Id keywordTypeId = null;
    private Id objectId = null;

    public HierarchyKeywordValueSet()
    {
        this(null);
    }

    public HierarchyKeywordValueSet(Id id)
    {
        this(id, null);
    }

    /**
     * The name is computed once from the array as given. Later changes to the array or its
     * elements leave the name as it was, and a null array gives the name "null".
     */
    public HierarchyKeywordValueSet(Id id, HierarchyKeywordValue [] value)
    {
        setId(id);
        if (value != null)
        {
            setName(Arrays.toString(value));
        }
        else
        {
            setName("null");
        }
        setValue(value);
    }

    public HierarchyKeywordValue [] getValue()
    {
        return (this.values);
    }

    public void setValue(HierarchyKeywordValue [] value)
    {
        this.values = value;
    }

    /**
     * Stamps the passed Id itself as KEYWORD_VALUE_SET after storing it. A null Id is stored
     * without a type.
     */
    public void setId(Id value)
    {
        super.setId(value);
        if (value != null)
        {
            value.setType(Id.KEYWORD_VALUE_SET);
        }
    }

    public Id getObjectId()
    {
        return (this.objectId);
    }

    public void setObjectId(Id value)
    {
        this.objectId = value;
    }

    public Id getKeywordTypeId()
    {
        return (this.keywordTypeId);
    }

    public void setKeywordTypeId(Id value)
    {
        this.keywordTypeId = value;
    }

    public String toString()
    {
        if (this.values != null)
        {
            return (Arrays.toString(this.values));
        }
        return ("null");
    }
}
