/*
 * Holds one keyword value together with the Ids of its keyword type and of the object it belongs
 * to, plus a multi-value flag. The node's name is taken from the value when the node is built.
 * toString reports the value the same way, and a value set uses that text when it builds its own
 * name.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.data.Value;

/**
 * A hierarchy node representing a single key word's value.
 *
 */
public class HierarchyKeywordValue extends HierarchyDistributedObject
{
    static final long serialVersionUID = -674802564437161673L;

    private Value value = null;
    private Id keywordTypeId = null;
    private Id objectId = null;
    private boolean multiValue = false;

    public HierarchyKeywordValue()
    {
        this(null);
    }

    public HierarchyKeywordValue(Id id)
    {
        this(id, null);
    }

    /**
     * The name is fixed from the value's text at construction, or the literal "null" when no value
     * is given. Later setValue calls do not change it.
     */
    public HierarchyKeywordValue(Id id, Value value)
    {
        setId(id);
        if (value != null)
        {
            setName(value.toString());
        }
        else
        {
            setName("null");
        }
        setValue(value);
    }

    public Value getValue()
    {
        return (this.value);
    }

    public void setValue(Value value)
    {
        this.value = value;
    }

    /**
     * Stores the Id, then tags that same Id object as KEYWORD_VALUE. A null Id is stored untagged.
     */
    public void setId(Id value)
    {
        super.setId(value);
        if (value != null)
        {
            value.setType(Id.KEYWORD_VALUE);
        }
    }

    public boolean getMultiValue()
    {
        return (this.multiValue);
    }

    public void setMultiValue(boolean value)
    {
        this.multiValue = value;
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

    /**
     * Reads the current value, so unlike the name it follows setValue. It gives "null" when no
     * value is held.
     */
    public String toString()
    {
        if (this.value != null)
        {
            return (this.value.toString());
        }
        return ("null");
    }
}
