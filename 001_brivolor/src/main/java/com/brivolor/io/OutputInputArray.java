package com.brivolor.io;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One node of the tree a ConsoleProcessEngine feeds a process from: when the process writes the
 * output, the input is sent to it, and the children are the outputs expected next. Either value
 * may be Base64 encoded to hold characters that cannot be displayed.
 * @see ConsoleProcessEngine
 * @see ConsoleProcessEnginePanel
 */
public class OutputInputArray implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String output = null;
    private String input = null;
    private boolean base64Encoded = false;
    private OutputInputArray[] children = null;

    public OutputInputArray()
    {
    }

    public String getOutput()
    {
        return output;
    }

    public void setOutput(String value)
    {
        output = value;
    }

    public String getInput()
    {
        return input;
    }

    public void setInput(String value)
    {
        input = value;
    }

    public boolean isBase64Encoded()
    {
        return base64Encoded;
    }

    public void setBase64Encoded(boolean value)
    {
        base64Encoded = value;
    }

    public OutputInputArray[] getChildren()
    {
        return children;
    }

    public void setChildren(OutputInputArray[] value)
    {
        children = value;
    }

    /**
     * Finds the node whose children hold the given node itself (not merely an equal one), searching
     * the whole tree.
     * @param roots The top-level nodes.
     * @param child The node to find the parent of.
     * @return The parent, or null when the node is one of the roots or not in the tree.
     */
    public static OutputInputArray findParent(OutputInputArray[] roots, OutputInputArray child)
    {
        if (roots != null)
        {
            for (int i = 0; i < roots.length; i++)
            {
                OutputInputArray[] kids = (roots[i] == null) ? null : roots[i].getChildren();
                if (kids != null)
                {
                    for (int j = 0; j < kids.length; j++)
                    {
                        if (kids[j] == child)
                        {
                            return roots[i];
                        }
                    }
                    OutputInputArray parent = findParent(kids, child);
                    if (parent != null)
                    {
                        return parent;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The tree label, "output:input".
     */
    public String toString()
    {
        return output + ":" + input;
    }

    /**
     * Equal when the output, input, encoding flag and children are equal.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof OutputInputArray))
        {
            return false;
        }
        OutputInputArray other = (OutputInputArray)o;
        return base64Encoded == other.base64Encoded && (output == null ? other.output == null : output.equals(other.output))
            && (input == null ? other.input == null : input.equals(other.input)) && Arrays.equals(children, other.children);
    }

    public int hashCode()
    {
        return toString().hashCode();
    }
}
