package com.brivolor.data;

import java.io.Serializable;

/**<BR>
 * Struct class which is used to transfer multi-value select box definitions.  <BR><BR>
 */
public class MultiValueControl implements Serializable
{
	/**
	 * Every field may be null; the shorter constructors pass null for each argument they omit.
	 */
	private String name = null;
	private String control = null;
	/**
	 * The arrays are stored and returned by reference, not copied, so later changes through any
	 * holder are seen by all.
	 */
	private String[] values = null;
	/**
	 * No check ties the length of ids to the length of values.
	 */
	private String[] ids = null;
	private String callback = null;
	private String adminId = null;
	
	/**
	 * Use setters to set values to this object.
	 */
	public MultiValueControl()
	{
		this(null, null, null, null);
	}
	
	/**
	 * @param name name of select control.
	 * @param control XML fragment of control.
	 * @param values list of values for select control.
	 * @param ids list of id used to reference the select control.
	 */
	public MultiValueControl(
	    String name,
		String control,
		String[] values,
		String[] ids
	) {
	    this( name, control, values, ids, null );
	}

	/**
	 * @param name name of select control.
	 * @param control XML fragment of control.
	 * @param values list of values for select control.
	 * @param ids list of id used to reference the select control.
	 * @param callback the javascript function to call when a select is changed.
	 */
	public MultiValueControl(
	    String name,
		String control,
		String[] values,
		String[] ids,
		String callback
	){
	    this( name, control, values, ids, callback, null );
	}
	
	/**
	 * @param name name of select control.
	 * @param control XML fragment of control.
	 * @param values list of values for select control.
	 * @param ids list of id used to reference the select control.
	 * @param callback the javascript function to call when a select is changed.
	 * @param adminId the top-level admin object id of the object that we're currently viewing.
	 */
	public MultiValueControl(
	    String name,
		String control,
		String[] values,
		String[] ids,
		String callback,
		String adminId
	) {
	    // Every constructor ends here, and all fields are assigned through their public setters,
	    // so an overriding setter in a subclass runs during construction.
	    this.setIds(ids);
		this.setName( name );
	    this.setValues(values);
		this.setControl( control );
		this.setCallback( callback );
		this.setAdminId( adminId );
	}
	
	/**
	 * The name of the control, usually the name of the root
	 * document to be modified.
	 * @return the name of the xml document block.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * The name of the control and root document to be modified.
	 * @param value the name of the xml document block.
	 */
	public void setName( String value )
	{
		this.name = value;
	}
	
	/**
	 * The array of ids.
	 * @return the array of ids values.
	 */
	public String[] getIds()
	{
		return this.ids;
	}

	/**
     * The array of ids.
	 * @param values the array of ids.
	 */
	public void setIds( String[] values )
	{
		this.ids = values;
	}
	
	/**
	 * The array of values to build into the SELECT control.
	 * @return the array of values.
	 */
	public String[] getValues()
	{
		return this.values;
	}

	/**
     * The array of values to build into the SELECT control.
	 * @param values the array of values.
	 */
	public void setValues( String[] values )
	{
		this.values = values;
	}
	
	/**
	 * The XML fragment representing the return or update SELECT control.
	 * @return the XML fragment.
	 */
	public String getControl()
	{
		return this.control;
	}

	/**
	 * The XML fragment representing the return or update SELECT control.
	 * @param value the XML fragment.
	 */
	public void setControl( String value )
	{
		this.control = value;
	}

	/**
	 * The javascript callback string.  This gets called upon
	 * any select chain that is changed.
	 * @return the javascript callback function.
	 */
	public String getCallback()
	{
	    return this.callback;
	}
	
	/**
     * The javascript callback string.  This gets called upon
     * any select chain that is changed.
	 * @param value the javascript callback function.
	 */
	public void setCallback( String value )
	{
	    this.callback = value;
	}

	/**
	 * The top-level admin object id of the object that we are currently viewing.
	 * @return the id.
	 */
	public String getAdminId()
	{
	    return this.adminId;
	}
	
	/**
     * The top-level admin object id of the object that we are currently viewing.
	 * @param value the id.
	 */
	public void setAdminId( String value )
	{
	    this.adminId = value;
	}
}
