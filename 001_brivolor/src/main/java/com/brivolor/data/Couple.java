package com.brivolor.data;

import java.io.Serializable;

/**
 * A (name,value) couple of a ValueChoice: the id text of a choice and the text shown for it.
 */
public class Couple implements Serializable
{
    private String name = null;
    private String value = null;

    public Couple(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
