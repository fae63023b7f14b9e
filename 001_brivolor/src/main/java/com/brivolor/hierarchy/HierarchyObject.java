/*
 * Models one node of a named tree: each object has an id, an optional icon id, a parent reference,
 * an array of children, and free-form text and time fields. The children array is grown and shrunk
 * by replacing it with new arrays via ArrayUtility, and every path that installs a new array goes
 * through setChildren, which removes null entries. The static convert methods flatten arrays of
 * nodes (or plain strings) into StringPair or ValueChoice objects keyed by the given name.
 * Checkout state and propagated permissions are transient, so they are not serialized and come
 * back as false or null after deserialization.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Couple;
import com.brivolor.data.GUIDId;
import com.brivolor.data.Id;
import com.brivolor.data.StringPair;
import com.brivolor.data.ValueChoice;
import com.brivolor.io.ArrayUtility;

import java.io.Serializable;

public class HierarchyObject
  implements Serializable
{
  /**
   * The serial version UID.
   */
  static final long serialVersionUID = -5778871885074172587L;
  
  /**
   * Returned by toString, so it is the label used wherever a node is shown as a string, including
   * the choice text built in convertToValueChoice.
   */
  private String name = null;
  private HierarchyObject parent = null;
  /**
   * Null means no children; getChildCount treats null as zero.
   */
  private HierarchyObject[] children = null;
  
  private Id id = null;
  private Id iconId = null;
  
  private boolean transaction = false;
  private String text = null;
  private String createTime = null;
  private String lastUpdateTime = null;
  
  // Variable settings that do not need to go over the wire.
  transient private boolean checkedOut = false;
  transient private String checkedOutLoginId = null;
  transient private HierarchySecurityPermission[] propagate = null;
     
  public HierarchyObject()
  {
    this(null);
  }
  
  public HierarchyObject(Id id)
  {
    this(id, null);
  }

  public HierarchyObject(Id id, String name)
  {
    this(id, name, null);
  }
  
  public HierarchyObject(Id id, String name, HierarchyObject parent)
  {
    this(id, name, parent, null);
  }
  
  public HierarchyObject(Id id, String name, HierarchyObject parent, HierarchyObject[] children)
  {
    this(id, name, parent, children, false);
  }
  
  /**
   * Every shorter constructor ends here, passing null for the omitted arguments and false for
   * addChildToParent. When the flag is true and a parent is given, this node is appended to the
   * parent's children with no duplicate check.
   */
  public HierarchyObject(Id id, String name, HierarchyObject parent, HierarchyObject[] children, boolean addChildToParent)
  {
    setId(id);
    setName(name);
    setParent(parent);
    setChildren(children);
    if (addChildToParent == true && parent != null)
    {
      parent.addChild(this);
    }
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String value)
  {
    name = value;
  }
  
  public HierarchyObject getParent()
  {
    return parent;
  }
  
  public void setParent(HierarchyObject value)
  {    
    parent = value;
  }
  
  public HierarchyObject[] getChildren()
  {
    return children;
  }
  
  public void addChild(HierarchyObject obj)
  {
    addChild(obj, false);
  }

  /**
   * Appends obj after copying the children into a larger array. The duplicate check runs only when
   * children already exist and skipIfDuplicate is true, and it compares ids only, so a child or
   * new object with a null id never counts as a duplicate. Returns false only when an existing
   * child has an equal id.
   */
  public boolean addChild(HierarchyObject obj, boolean skipIfDuplicate)
  {
    HierarchyObject[] hos = getChildren();
    if (hos == null)
    {
      hos = new HierarchyObject[0];
    }
    else if (skipIfDuplicate == true)
    {
      Id newId = obj.getId();
      if (newId != null)
      {
        for (int i = 0; i < hos.length; i++)
        {
          Id id = hos[i].getId();
          if (id != null)
          {
            if (id.equals(newId)) 
            {
              return false;
            }
          }
        }
      }
    }

    // The last slot of the returned array receives obj, so the code relies on the array being one
    // element longer than hos.
    hos = (HierarchyObject[])ArrayUtility.incrementArraySize(hos);
    hos[hos.length - 1] = obj;
    setChildren(hos);
    
    return true;
  }
  
  /**
   * Stores the array, then removes nulls in place by rebuilding it. The index is stepped back
   * after each removal so the element that shifted into slot i is checked too. For example, [a,
   * null, null, b] becomes [a, b]: at i = 1 the first null is removed, i returns to 1, and the
   * second null is removed.
   */
  public void setChildren(HierarchyObject[] values)
  {
    children = values;
    
    // Drop any null entries from the children.
    if (children != null)
    {      
      for (int i = 0; i < children.length; i++)
      {        
        if (children[i] == null)
        {
          children = (HierarchyObject[])ArrayUtility.removeFromArray(children, i);
          i--;
        }
      }
    }
  }

  /**
   * Does nothing when there are no children or when idx is at or past the end.
   */
  public void removeChild(int idx)
  {
    if (children != null && idx < children.length)
    {
      children = (HierarchyObject[])ArrayUtility.removeFromArray(children, idx);
    }
  }
  
  /**
   * Removes only the first child that equals the argument according to equals. Nothing changes
   * when no child matches.
   */
  public void removeChild(HierarchyObject child)
  {
    HierarchyObject[] hos = getChildren();
    if (hos != null)
    {
      for (int i = 0; i < hos.length; i++)
      {
        if (hos[i].equals(child))
        {
          removeChild(i);
          return;
        }
      }
    }
  }
  
  public Id getId()
  {
    return id;
  }
  
  public void setId(Id value)
  {
    id = value;
  }
  
  /**
   * Wraps the string in a new GUIDId before storing it, so the stored Id is a fresh object rather
   * than one shared with a caller.
   */
  public void setId(String value)
  {
    GUIDId guid = new GUIDId();
    guid.setValue(value);
    setId(guid);
  }
  
  public Id getIconId()
  {
    return iconId;
  }
  
  public void setIconId(Id value)
  {
    iconId = value;
  }
  
  public void setIconId(String value)
  {
    GUIDId guid = new GUIDId();
    guid.setValue(value);
    setIconId(guid);
  }

  /**
   * Expects 0 <= index < getChildCount(), because the array is indexed directly.
   */
  public Object getChild(int index)
  {
    HierarchyObject[] children = getChildren();
    return children[index];
  }

  public int getChildCount()
  {
    if (children == null)
    {
      return 0;
    }
    return children.length;
  }

  /**
   * Returns the position of the first equal child, or -1 when there are no children or no match.
   */
  public int getIndexOfChild(Object child)
  {
    HierarchyObject[] children = getChildren();
    if (children != null)
    {
      for (int i = 0; i < children.length; i++)
      {
        if (children[i] != null && children[i].equals(child))
        {
          return i;
        }   
      }
    }
    return -1;
  }
  
  /**
   * The result holds the node names in array order. When values is null or empty, only the name is
   * set on the pair.
   */
  public static StringPair convertToStringPair(String name, HierarchyObject[] values)
  {
    StringPair sp = new StringPair();
    sp.setName(name);
    if (values != null && values.length > 0)
    {
      String[] vs = new String[values.length];
      for (int i = 0; i < values.length; i++)
      {
        vs[i] = values[i].getName(); 
      }                           
      sp.setValues(vs);
    }          
    return sp;
  }
 
  /**
   * Each Couple pairs the node's id string with its toString, which is its name. A node in the
   * array with a null id therefore cannot be converted.
   */
  public static ValueChoice convertToValueChoice(String name, HierarchyObject[] values)
  {
    ValueChoice v = new ValueChoice();
    v.setName(name);
    if (values != null && values.length > 0)
    {
      Couple[] vs = new Couple[values.length];
      for (int i = 0; i < values.length; i++)
      {
        vs[i] = new Couple(values[i].getId().toString(), values[i].toString()); 
      }                           
      v.setValues(vs);
    }          
    return v;
  }
 
  /**
   * Builds couples with a null first element and the raw string as the second element.
   */
  public static ValueChoice convertToValueChoice(String name, String[] values)
  {
    ValueChoice v = new ValueChoice();
    v.setName(name);
    if (values != null && values.length > 0)
    {
      Couple[] vs = new Couple[values.length];
      for (int i = 0; i < values.length; i++)
      {
        vs[i] = new Couple(null, values[i]); 
      }                           
      v.setValues(vs);
    }          
    return v;
  }
 
  public String toString()
  {
    return name;
  }
  
  public boolean getTransaction()
  {
    return transaction;
  }
  
  public void setTransaction(boolean value)
  {
    transaction = value;
  }
  
  public String getText()
  {
    return text;
  }
  
  public void setText(String value)
  {
    text = value;
  }  
  
  public String getCreateTime()
  {
    return createTime;
  }
  
  public void setCreateTime(String value)
  {
    createTime = value;
  }

  public String getLastUpdateTime()
  {
    return lastUpdateTime;
  }
  
  public void setLastUpdateTime(String value)
  {
    lastUpdateTime = value;
  }
  
  public boolean getCheckedOut()
  {
    return checkedOut;
  }
  
  public void setCheckedOut(boolean value)
  {
    checkedOut = value;
  }  
  
  public String getCheckedOutLoginId()
  {
    return checkedOutLoginId;
  }
  
  public void setCheckedOutLoginId(String value)
  {
    checkedOutLoginId = value;
  }  
  
  public HierarchySecurityPermission[] getPropagate()
  {
    return propagate;
  }
  
  public void setPropagate(HierarchySecurityPermission[] values)
  {
    propagate = values;
  }
  
  /**
   * Treats null, an empty string, or the literal text "null" in any letter case as missing, and
   * returns "Unknown" in those cases.
   */
  public String getFriendlyCreateTime()
  {
    if (createTime != null && createTime.length() > 0 && !createTime.equalsIgnoreCase("null"))
    {
      return createTime;
    }
    return "Unknown";
  }
  
  public String getFriendlyLastUpdateTime()
  {
    if (lastUpdateTime != null && lastUpdateTime.length() > 0 && !lastUpdateTime.equalsIgnoreCase("null"))
    {
      return lastUpdateTime;
    }
    return "Unknown";
  }
}
