package com.brivolor.storage;

import com.brivolor.data.StringValue;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyActionEvent;

import java.util.ArrayList;

/**
 * This is a class that poses as an event.  This event is very similar to the debug event so refer
 * to that class for more information about this class.  The main difference is this class can be used
 * to perform calculations on the fly with the execute event.  The EvaluateEventEndity.getValue()
 * is going to be the string that is evaluated.  The returned value of the event is the value 
 * that is in the getValue field with the %tags% replaced.  
 */
public class EvaluateEvent extends Event
{
	/**
	 * Gets the default settings for this event.  This function will be called before this event has
	 * ever been saved to the database.
	 * @return The default settings for an unsaved instance of this type of event.
	 * @throws DataResourceException A database error occurred.
	 * 
	 */
	public byte [] getEmptySettings() throws DataResourceException
	{
		EvaluateEventEntity ee = new EvaluateEventEntity();
		return getSettingsFromObject(ee);
	}
	
	/**
	 * Gets the settings of this event.  This method will be called before anything has been done on 
	 * the save object method of the hierarchy entity.
	 * @param se The storage engine this event will be saved to.
	 * @param settings The settings for this event before it is saved.
	 * @return The settings that should be saved to the entity for this event.  Note:  If null is 
	 * returned, this event won't be saved.
	 * @throws DataResourceException A database error occurred.
	 */
	public byte [] updateSettingsBeforeSave(StorageEngine se, byte [] settings) throws DataResourceException
	{
		Object o = getObjectFromSettings(settings);
		if(!(o instanceof EvaluateEventEntity))
			throw new DataResourceException("The evaluate event save failed because the supplied settings was not an EvaluateEventEntity object.");
		// The cast result is not used. The type check only guards against wrong settings, and the
		// bytes are returned unchanged.
		EvaluateEventEntity ee = (EvaluateEventEntity)o;
		return settings;
	}
	
	/**
	 * Checks to see if this type of event is applicable to the action we are taking.  This will 
	 * always return true so events that depend on hierarchy entities still work.
	 * @param se The storage engine.
	 * @param source The hierarchy entity this action is being performed on.
	 * @return True if this event works with this entity and false if it doesn't.
	 */
	public boolean isSupported(StorageEngine se, Object source)
	{
		// This returns true for any source, including null and action-name strings.
		return true;
	}
	
	
	/**
	 * Runs the event for the specified action type.
	 * @param se The storage engine the event is taking place in.
	 * @param act The action that is taking place.  This can be null.
	 * @param action The type of action that will be replaced.
	 * @param event The event that triggered this function.
	 * @param before True if this is firing before the action takes place and false if firing after.
	 * @param source The object the action is taking place on.
	 * @param oldSource The old version of the object this action is being performed on.
	 * @param previousResults The results of other events that have been fired that were not the ones
	 * in the ordinal position requested.  If there aren't previous results because this event is the person
	 * it will be null.
	 * @param previousEvents The events that were fired.  This is in the form of an array list of 
	 * array lists.  The first element in each of the arrays is the pattern matched event.  If this
	 * is the one that fired this particular event then you should find this event in this first array list,
	 * otherwise it could actually be more then one event.  If any events are found they should be executed.
	 * If no events are in this return list, do NOT add anything to it.
	 * @return The result of running this event.
	 * @throws DataResourceException A database error occurred.
	 * @throws FriendlyException There is a message the user needs to see.
	 * @throws VetoException The event we are executing is supposed to tell the hierarchy we want to stop 
	 * this action.
	 */
	public Object execute(StorageEngine se, HierarchyActionEvent act, String action, 
	String event, boolean before, Object source, Object oldSource, Object [] previousResults, 
	ArrayList previousEvents) throws DataResourceException, FriendlyException, 
	VetoException
	{
		Object o = getObjectFromSettings(getSettings());
		if(!(o instanceof EvaluateEventEntity))
			throw new DataResourceException("The evaluate event failed because the supplied settings was not an EvaluateEventEntity object.");
		EvaluateEventEntity ee = (EvaluateEventEntity)o;
		String val = ee.getValue();
		// A null value returns the literal "NULL" without running any tag replacement.
		if(val == null)
			return "NULL";
		
		//Lets pass these items to the replacement code.
		String returnValue = replaceTags(se, action, event, before, source, previousResults, val, true);
		
		//Now return the value back to the caller.
		return returnValue.toString();
	}
	
	/**
	 * Replaces any tags in the string with data from the others.
	 * @param se The storage engine.  This can be null.
	 * @param action The action name that triggered this event.  This can be null.
	 * @param event The event that was fired.  This can be null.
	 * @param before True if this function is being called before the action name is performed and false
	 * if it is being called after the action name is performed.
	 * @param source The hierarchy entity of the action name.  This can be null.
	 * @param previousResults The results of other events that computed previously.  This might not be 
	 * filled out if the events depending on it didn't execute before this event ran.
	 * @param value The value to process look for %tags% in.  If a % is in the string it must be proceeded
	 * by a \ character.
	 * @param keepTagOnFailure True if we want to keep a tag if it can't be replaced.  False if we want to replace
	 * the value with "NULL" if not found.
	 * @return The resulting string with any %tags% replaced.  The supplied value will NOT be modified.
	 * @throws DataResourceException 
	 */
	@Override
	protected String replaceTags(StorageEngine se, String action, String event, boolean before, Object source,
	Object [] previousResults, String value, boolean keepTagOnFailure) throws DataResourceException
	{
		//If we are dealing with an array list this is for an advanced query for the serach option.
		if(source instanceof ArrayList)
		{
			// An ArrayList source holds the real source at index 0 and, optionally, a list of
			// parameter values at index 1.
			ArrayList al = (ArrayList)source;
			// An empty list leaves the value untouched, with no tag replacement at all.
			if(al.size() > 0)
			{
				//The first element is the real source object.
				Object realSource = al.get(0);
				// keepTagOnFailure is forced to true here so that %parameter[n]% tags survive long
				// enough to be replaced below.
				value = super.replaceTags(se, action, event, before, realSource, previousResults, value, true);
				if(al.size() > 1)
				{
					//The second element is an array list of values that replace the %parameter[n]% tags.
					ArrayList parms = (ArrayList)al.get(1);
					// Tags are numbered from 1. For example, the list ["a", null] turns
					// %parameter[1]% into "a" and %parameter[2]% into "NULL".
					for(int x = 1; x <= parms.size(); x++)
					{
						// Each element must be a String or null. Any other type throws
						// ClassCastException.
						String val = (String)parms.get(x-1);
						if(val == null)
							val = "NULL";
						// Tags numbered beyond the list size are left in the value as they are.
						value = StringValue.replaceAll(value, "%parameter[" + x +"]%", val);
					}
				}
			}
		}
		else
			value = super.replaceTags(se, action, event, before, source, previousResults, value, keepTagOnFailure);
		// Only the local reference is reassigned, so the caller's string is unchanged.
		return value;
	}
}
