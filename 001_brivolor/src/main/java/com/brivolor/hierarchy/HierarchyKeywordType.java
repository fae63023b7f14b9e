/*
 * Describes a keyword type: the kind of value its keywords hold, given both as an int code and as
 * an Id, plus a control type Id, linked Ids and a system-level flag. The constructors pass the id
 * through setId, which also stamps the Id's own type. An instance built with a non-null Id
 * therefore carries an Id tagged as a keyword type.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.data.Value;

/**
 * The hierarchy node representation of a keyword 'type'. A keyword
 * is an aggregate of attribute and value. The attribute is the 
 * keyword type. The enforcement of value data types must be done
 * at the keyword (type) level.
 *
 */
public class HierarchyKeywordType extends HierarchyDistributedObject
{
    static final long serialVersionUID = 3150701646059473609L;

    private Id [] links = null;
    /**
     * Int code for the kind of value. It is 0 until set, either directly or from a name through
     * setValueType(String).
     */
    private int valueType = 0;
    private Id valueTypeId = null;
    private Id controlTypeId = null;
    private boolean systemLevel = false;
    private boolean multiValue = false;

    public HierarchyKeywordType()
    {
        this(null);
    }

    public HierarchyKeywordType(Id id)
    {
        this(id, null);
    }

    public HierarchyKeywordType(Id id, String name)
    {
        setId(id);
        setName(name);
    }

    public Id [] getLinks()
    {
        return (this.links);
    }

    public void setLinks(Id [] values)
    {
        this.links = values;
    }

    public int getValueType()
    {
        return (this.valueType);
    }

    public void setValueType(int value)
    {
        this.valueType = value;
    }

    public Id getValueTypeId()
    {
        return (this.valueTypeId);
    }

    public void setValueTypeId(Id value)
    {
        this.valueTypeId = value;
    }

    /**
     * Converts the given name to its int code with Value.getIntConst, then stores it through the
     * int setter.
     */
    public void setValueType(String value)
    {
        setValueType(Value.getIntConst(value));
    }

    public Id getControlTypeId()
    {
        return (this.controlTypeId);
    }

    public void setControlTypeId(Id value)
    {
        this.controlTypeId = value;
    }

    public boolean getMultiValue()
    {
        return (this.multiValue);
    }

    public boolean getSystemLevel()
    {
        return (this.systemLevel);
    }

    public void setSystemLevel(boolean value)
    {
        this.systemLevel = value;
    }

    /**
     * Tags the passed Id object itself after storing it, so any other holder of the same Id sees
     * it retagged as KEYWORD_TYPE. A null Id is stored without tagging.
     */
    public void setId(Id value)
    {
        super.setId(value);
        if (value != null)
        {
            value.setType(Id.KEYWORD_TYPE);
        }
    }
}
