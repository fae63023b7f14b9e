package com.brivolor.data;

import java.io.Serializable;

/**
 * One row of named values, as returned by the DatabaseEngine execute methods.
 * Each value is named by its column label.
 */
public class ValueSet implements Serializable
{
    private Value[] values = null;

    public ValueSet()
    {
    }

    public Value[] getValues()
    {
        return values;
    }

    public void setValues(Value[] value)
    {
        values = value;
    }

    /**
     * Get the value of a column. The name is matched ignoring case, since databases
     * may report unquoted column labels in upper case.
     *
     * @param name The column name.
     * @return The value, or null if there is no column of that name.
     */
    public Value getValue(String name)
    {
        if (values != null)
        {
            for (int i=0; i<values.length; i++)
            {
                if (values[i] != null && values[i].getName() != null && values[i].getName().equalsIgnoreCase(name))
                {
                    return values[i];
                }
            }
        }

        return null;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        if (values != null)
        {
            for (int i=0; i<values.length; i++)
            {
                if (i > 0)
                {
                    sb.append(", ");
                }

                if (values[i] != null)
                {
                    sb.append(values[i].getName());
                    sb.append("=");
                    sb.append(values[i].toString());
                }
            }
        }

        return sb.toString();
    }
}
